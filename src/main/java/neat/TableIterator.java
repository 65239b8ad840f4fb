package neat;

import neat.system.ObjectPool;

/**
 * Iterates over the keys of a PooledHashtable. It stands in the table's
 * tracker beside the keys, so keys removed while it is open move it along.
 */
public class TableIterator extends MapIterator
{
    private static ObjectPool pool = new ObjectPool(TableIterator.class);

    private PooledHashtable table;

    static TableIterator obtain(PooledHashtable table, Queue tracker)
    {
        TableIterator iterator = (TableIterator) pool.obtain();
        iterator.table = table;
        iterator.start(tracker);
        return iterator;
    }

    public void recycle()
    {
        // Takes itself out of the tracker first; that removal moves other open iterators along.
        queue.remove(this);
        table = null;
        queue = null;
        pool.release(this);
    }

    public boolean hasNext()
    {
        // Other iterators share the tracker and are skipped; the rest are keys.
        while (position < queue.size() && queue.get(position) instanceof TableIterator)
            position++;
        return position < queue.size();
    }

    public Object next()
    {
        // Runs the skip first, since next() may be called without hasNext().
        hasNext();
        return super.next();
    }

    /** Removes the last key from the table; the tracker moves this iterator. */
    public void remove()
    {
        if (last < 0)
            throw new IllegalStateException();
        // The table's removal reaches this iterator through removed(), which adjusts position and
        // last.
        table.remove(queue.get(last));
    }

    void removed(int index)
    {
        // A removal before the cursor shifts it back: at position 3, a removal at index 1 leaves
        // position 2.
        if (index < position)
            position--;
        // Removing the last key itself blocks remove() until the next call to next().
        if (index == last)
            last = -1;
        else if (index < last)
            last--;
    }
}
