package neat.system;

import neat.PooledState;
import neat.Shadow;

/**
 * Hands out a reused instance of one class, or a new one when none is free.
 * The object's init hook runs on the way out and its cleanup hook on the way
 * back. Safe across threads; nothing is created before it is asked for.
 */
public class ObjectPool
{
    /**
     * Counts creations across all pools; guarded by the class lock, not by any one pool.
     */
    private static int allocated;

    private final Class type;
    /**
     * Both free lists start with eight slots and double when full; they never shrink.
     */
    private Object[] free = new Object[8];
    private int freeCount;
    private char[][] chars = new char[8][];
    private int charCount;

    public ObjectPool(Class type)
    {
        this.type = type;
    }

    public Object obtain()
    {
        Object object = null;
        // Only the list is touched under the lock; creation and the init hook run outside it, so a
        // slow reset() holds up no other thread.
        synchronized (this) {
            if (freeCount > 0) {
                object = free[--freeCount];
                // Clearing the slot keeps the pool from holding a reference to an object in use.
                free[freeCount] = null;
            }
        }
        if (object == null)
            object = create();
        // Only the first matching hook runs: an object that is both Loadable and Shadow gets only
        // reset().
        if (object instanceof Loadable)
            ((Loadable) object).reset();
        else if (object instanceof Shadow)
            ((Shadow) object).reset();
        else if (object instanceof PooledState)
            ((PooledState) object).reset();
        return object;
    }

    public Object acquire()
    {
        return obtain();
    }

    public Object take()
    {
        return obtain();
    }

    public void free(Object object)
    {
        release(object);
    }

    public void put(Object object)
    {
        release(object);
    }

    public void release(Object object)
    {
        // The cleanup hook runs before the object is listed, so no other thread can obtain it half
        // cleaned.
        if (object instanceof Loadable)
            ((Loadable) object).dispose();
        else if (object instanceof Shadow)
            ((Shadow) object).clearReferences();
        else if (object instanceof PooledState)
            ((PooledState) object).recycle();
        synchronized (this) {
            // A full list doubles, e.g. 8 slots become 16, keeping the free objects in order.
            if (freeCount == free.length) {
                Object[] grown = new Object[freeCount * 2];
                System.arraycopy(free, 0, grown, 0, freeCount);
                free = grown;
            }
            free[freeCount++] = object;
        }
    }

    public void recycle(Object object)
    {
        release(object);
    }

    /** Pools hand back what they are given at once, so there is nothing to flush. */
    public static void flush()
    {
    }

    /** A char array of at least the given length. */
    public synchronized char[] acquireChars(int length)
    {
        // Searches newest first and takes the first array long enough, not the shortest; the last
        // entry moves into its slot.
        for (int i = charCount; --i >= 0; ) {
            char[] array = chars[i];
            if (array.length >= length) {
                chars[i] = chars[--charCount];
                chars[charCount] = null;
                return array;
            }
        }
        // With none long enough, a new array of exactly that length is made; it joins the pool
        // only through releaseChars.
        return new char[length];
    }

    public synchronized void releaseChars(char[] array)
    {
        if (charCount == chars.length) {
            char[][] grown = new char[charCount * 2][];
            System.arraycopy(chars, 0, grown, 0, charCount);
            chars = grown;
        }
        // Arrays of any length are kept, and acquireChars hands them out with their old contents.
        chars[charCount++] = array;
    }

    /** How many objects all pools have created. */
    public static synchronized int getAllocatedCount()
    {
        return allocated;
    }

    private Object create()
    {
        try {
            // Needs a no-argument constructor that this class is allowed to call.
            Object object = type.getDeclaredConstructor().newInstance();
            synchronized (ObjectPool.class) {
                // Counted only once the instance exists, so a failed creation is not counted.
                allocated++;
            }
            return object;
        } catch (ReflectiveOperationException e) {
            // A class that can't be built this way fails with its name as the message and the
            // cause kept.
            throw new IllegalStateException(type.getName(), e);
        }
    }
}
