package neat;

import neat.system.Loadable;
import neat.system.ObjectPool;
import neat.system.Recyclable;

/**
 * A pooled growable list of objects in the order they were added.
 */
public class Queue implements Loadable, Recyclable
{
    private static ObjectPool pool = new ObjectPool(Queue.class);

    private Object[] items = new Object[8];
    private int count;

    public static Queue obtain()
    {
        return (Queue) pool.obtain();
    }

    public void recycle()
    {
        pool.release(this);
    }

    public void release()
    {
        recycle();
    }

    public void free()
    {
        recycle();
    }

    public boolean contains(Object item)
    {
        return indexOf(item) >= 0;
    }

    /**
     * get() throws for an index at or past the size, so set() never grows the queue.
     */
    public void set(int index, Object item)
    {
        get(index);
        items[index] = item;
    }

    public void reset()
    {
    }

    public void dispose()
    {
        // Empties the queue without recycling the items.
        clear();
    }

    public void add(Object item)
    {
        if (count == items.length) {
            // Doubling from 8 never starts from zero: 8, 16, 32 and on.
            Object[] grown = new Object[count * 2];
            System.arraycopy(items, 0, grown, 0, count);
            items = grown;
        }
        items[count++] = item;
    }

    public Object get(int index)
    {
        if (index >= count)
            throw new ArrayIndexOutOfBoundsException(index);
        return items[index];
    }

    public int size()
    {
        return count;
    }

    public boolean isEmpty()
    {
        return count == 0;
    }

    public int indexOf(Object item)
    {
        // Matches by equals(), so PooledBytes entries are found by content.
        for (int i = 0; i < count; i++)
            if (item == null ? items[i] == null : item.equals(items[i]))
                return i;
        return -1;
    }

    public boolean remove(Object item)
    {
        int index = indexOf(item);
        if (index < 0)
            return false;
        removeAt(index);
        return true;
    }

    /** Removes the item at index; table iterators kept in this queue move along with it. */
    public Object removeAt(int index)
    {
        Object item = get(index);
        System.arraycopy(items, index + 1, items, index, --count - index);
        // The vacated slot is cleared so the queue holds no stale reference.
        items[count] = null;
        // Table iterators kept here are told the removed index, so their cursors stay on the same
        // elements.
        for (int i = 0; i < count; i++)
            if (items[i] instanceof TableIterator)
                ((TableIterator) items[i]).removed(index);
        return item;
    }

    public void clear()
    {
        for (int i = 0; i < count; i++)
            items[i] = null;
        count = 0;
    }

    public void insert(int index, Object item)
    {
        // add() makes room at the end, then the shift moves index..end right; an index equal to
        // size() appends.
        add(item);
        System.arraycopy(items, index, items, index + 1, count - 1 - index);
        items[index] = item;
    }

    /** Cuts the queue to the size, or pads it with nulls. */
    public void setSize(int size)
    {
        while (count < size)
            add(null);
        // Trimmed slots are nulled, not recycled.
        while (count > size)
            items[--count] = null;
    }

    public Object first()
    {
        return get(0);
    }

    /** Takes out the last item, or null when there is none. */
    public Object pop()
    {
        // A null item at the end also gives null.
        return count == 0 ? null : removeAt(count - 1);
    }

    /** Gives every item back to its pool, then empties the queue. */
    public void clearAndRecycle()
    {
        // Items that are not Recyclable are only dropped.
        for (int i = 0; i < count; i++)
            if (items[i] instanceof Recyclable)
                ((Recyclable) items[i]).recycle();
        clear();
    }

    public MapIterator iterator()
    {
        return MapIterator.obtain(this);
    }
}
