package neat;

import neat.system.ObjectPool;

/**
 * A pooled list of objects in the order they were added.
 */
public class PooledList extends Queue
{
    /**
     * Its own pool, separate from Queue's.
     */
    private static ObjectPool pool = new ObjectPool(PooledList.class);

    public static PooledList obtain()
    {
        return (PooledList) pool.obtain();
    }

    public void recycle()
    {
        pool.release(this);
    }

    public MapIterator rootIterator()
    {
        return iterator();
    }

    public MapIterator cursor()
    {
        return iterator();
    }

    public void removeAll()
    {
        // Unlike clear(), this also gives each Recyclable item back to its pool.
        clearAndRecycle();
    }
}
