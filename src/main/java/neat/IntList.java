package neat;

import neat.system.Loadable;
import neat.system.ObjectPool;

/**
 * A pooled growable list of ints.
 */
public class IntList implements Loadable
{
    private static ObjectPool pool = new ObjectPool(IntList.class);

    private int[] values = new int[16];
    private int count;

    public static IntList obtain()
    {
        return (IntList) pool.obtain();
    }

    public void recycle()
    {
        pool.release(this);
    }

    public void reset()
    {
        // Keeps the array's capacity; only the count drops.
        count = 0;
    }

    public void dispose()
    {
    }

    public int size()
    {
        return count;
    }

    public int get(int index)
    {
        if (index >= count)
            throw new ArrayIndexOutOfBoundsException(index);
        return values[index];
    }

    /** Sets the value at the index, growing the list with zeros up to it. */
    public void set(int index, int value)
    {
        if (index >= values.length) {
            // At least doubles, or jumps straight to the index: with 16 slots, set(20) gives 32
            // and set(40) gives 41.
            int[] grown = new int[Math.max(index + 1, values.length * 2)];
            // Only the first count values are in use, so only they are copied.
            System.arraycopy(values, 0, grown, 0, count);
            values = grown;
        }
        if (index >= count)
            count = index + 1;
        values[index] = value;
    }

    public void add(int value)
    {
        set(count, value);
    }

    public void insert(int index, int value)
    {
        // Adds a slot at the end first, then shifts index..end right by one; an index equal to
        // size() appends.
        add(0);
        System.arraycopy(values, index, values, index + 1, count - 1 - index);
        values[index] = value;
    }

    /** Removes length values from the index on. */
    public void remove(int index, int length)
    {
        System.arraycopy(values, index + length, values, index, count - index - length);
        count -= length;
    }

    /** Grows with zeros, or drops the values past the size. */
    public void setSize(int size)
    {
        // set() raises the count to the size; otherwise the count is simply cut.
        if (size > count)
            set(size - 1, 0);
        count = size;
    }

    public void clear()
    {
        count = 0;
    }

    public boolean contains(int value)
    {
        for (int i = 0; i < count; i++)
            if (values[i] == value)
                return true;
        return false;
    }
}
