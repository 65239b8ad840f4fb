package neat;

import neat.system.ObjectPool;

/**
 * A pooled list whose slots are set by index; it grows to the index set,
 * and empty slots are null.
 */
public class IndexedList extends PooledList
{
    private static ObjectPool pool = new ObjectPool(IndexedList.class);

    public static IndexedList obtain()
    {
        return (IndexedList) pool.obtain();
    }

    public void recycle()
    {
        pool.release(this);
    }

    public void set(int index, Object item)
    {
        // Pads with null slots so super.set passes its bounds check; setting index 4 on an empty
        // list makes its size 5.
        if (index >= size())
            setSize(index + 1);
        super.set(index, item);
    }

    /** The number of slots that hold an item. */
    public int count()
    {
        // Unlike size(), this skips empty slots: after that set(4, x), count() is 1.
        int count = 0;
        for (int i = 0; i < size(); i++)
            if (get(i) != null)
                count++;
        return count;
    }
}
