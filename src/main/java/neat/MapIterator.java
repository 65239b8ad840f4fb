package neat;

import neat.system.ObjectPool;
import neat.system.Recyclable;

/**
 * A pooled cursor over a Queue; remove() takes out the element that next()
 * gave last. Give it back with recycle().
 */
public class MapIterator implements Recyclable
{
    private static ObjectPool pool = new ObjectPool(MapIterator.class);

    protected Queue queue;
    protected int position;
    protected int last;

    static MapIterator obtain(Queue queue)
    {
        MapIterator iterator = (MapIterator) pool.obtain();
        iterator.start(queue);
        return iterator;
    }

    void start(Queue queue)
    {
        this.queue = queue;
        position = 0;
        last = -1;
    }

    public void recycle()
    {
        // Drops the queue so the pooled cursor keeps nothing reachable.
        queue = null;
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

    /** Empty (null) slots hold nothing and are passed over. */
    public boolean hasNext()
    {
        while (position < queue.size() && queue.get(position) == null)
            position++;
        return position < queue.size();
    }

    public Object next()
    {
        // next() does not skip null slots itself, so call hasNext() before each call.
        last = position;
        return queue.get(position++);
    }

    /** The index of the element that next() gave last. */
    public int index()
    {
        return last;
    }

    public boolean canRemove()
    {
        return last >= 0;
    }

    public void remove()
    {
        if (last < 0)
            throw new IllegalStateException();
        // Later elements shift down by one, so the cursor moves back onto the element now at that
        // index.
        queue.removeAt(last);
        position = last;
        // Only one remove per next(); a second throws.
        last = -1;
    }
}
