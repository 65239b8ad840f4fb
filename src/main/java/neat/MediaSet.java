package neat;

import neat.system.ObjectPool;

/**
 * A pooled map that keeps its entries in the order they were put; its
 * iterator goes over the values.
 */
public class MediaSet
{
    private static ObjectPool pool = new ObjectPool(MediaSet.class);

    private PooledList keys = PooledList.obtain();
    private PooledList values = PooledList.obtain();

    public static MediaSet obtain()
    {
        return (MediaSet) pool.obtain();
    }

    /** Gives back the keys and the values that can go back, and the set. */
    public void free()
    {
        // Key copies are recycled; values only when they are Recyclable.
        keys.clearAndRecycle();
        values.clearAndRecycle();
        pool.release(this);
    }

    /** Puts a copy of the key with the value, after the entries there are. */
    public void put(PooledBytes key, Object value)
    {
        // The set keeps its own copy, so the caller still owns and recycles the key. Keys are
        // never replaced: putting a key twice adds a second entry, and get() finds the first.
        keys.add(key.copy());
        values.add(value);
    }

    public Object get(Object key)
    {
        // Matches by content, so any PooledBytes with the same text finds the entry.
        int index = keys.indexOf(key);
        return index < 0 ? null : values.get(index);
    }

    public Object getAt(int index)
    {
        return values.get(index);
    }

    public PooledBytes keyAt(int index)
    {
        return (PooledBytes) keys.get(index);
    }

    public int size()
    {
        return keys.size();
    }

    public MapIterator iterator()
    {
        return values.iterator();
    }
}
