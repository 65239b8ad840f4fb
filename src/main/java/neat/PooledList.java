package neat;

import neat.system.ObjectPool;
import neat.system.Recyclable;

/**
 * A pooled list of objects in the order they were added.
 */
public class PooledList extends Queue
{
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

    /** Gives every item back to its pool, then empties the list. */
    public void removeAll()
    {
        for (int i = 0; i < size(); i++)
            if (get(i) instanceof Recyclable)
                ((Recyclable) get(i)).recycle();
        clear();
    }
}
