package neat;

import neat.system.ObjectPool;

/**
 * A resource that is a list of texts.
 */
public class TextList implements Resource
{
    private static ObjectPool pool = new ObjectPool(TextList.class);

    /**
     * Each list owns its entries; recycle() clears and recycles them before the list goes back to
     * the pool.
     */
    private PooledList entries = PooledList.obtain();

    public static TextList obtain()
    {
        return (TextList) pool.obtain();
    }

    public void recycle()
    {
        entries.clearAndRecycle();
        pool.release(this);
    }

    /** Adds a copy of the text. */
    public void add(PooledBytes text)
    {
        // The list keeps its own copy, so the text passed in stays the caller's.
        entries.add(text.copy());
    }

    public PooledBytes get(int index)
    {
        return (PooledBytes) entries.get(index);
    }

    public MapIterator elements()
    {
        return entries.iterator();
    }

    public int size()
    {
        return entries.size();
    }

    /** A list has no name of its own. */
    public PooledBytes getName()
    {
        return null;
    }

    public Resource copy()
    {
        TextList list = obtain();
        // Because add() copies, the new list owns separate copies of every text.
        for (int i = 0; i < size(); i++)
            list.add(get(i));
        return list;
    }
}
