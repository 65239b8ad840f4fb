/*
 * Holds a reusable record of indexes, counts, size hints, a value range, bookkeeping numbers and
 * flags, plus five ResourceRef handles. Instances are shared through one static ObjectPool set up
 * when the class initializes. obtain() or newShadow() takes an instance and release() returns it.
 * reset() zeroes the primitives and clearReferences() recycles the references.
 */
package app.pool;

import neat.ResourceRef;
import neat.Shadow;
import neat.system.ObjectPool;

public class PooledShadow extends Shadow
{
    public int currentIndex;
    public int lastIndex;
    public ResourceRef primaryRef = null;
    public int pendingCount;
    public int totalCount;
    public ResourceRef secondaryRef = null;
    public int offsetX;
    public int offsetY;
    public ResourceRef tertiaryRef = null;
    public int widthHint;
    public int heightHint;
    public ResourceRef quaternaryRef = null;
    public int minValue;
    public int maxValue;
    public int scaleFactor;
    public int sequence;
    public int checksum;
    public int revision;
    public ResourceRef auxRef = null;
    public int flagBits;
    public int limitCount;
    public boolean enabled;
    private static Class poolClass;
    private static String poolClassName;
    private static ObjectPool pool;

    public void release()
    {
        pool.release(this);
    }

    public static Shadow newShadow()
    {
        return (Shadow) pool.obtain();
    }

    public static PooledShadow obtain()
    {
        return (PooledShadow) pool.obtain();
    }

    /**
     * After super.reset(), every int goes back to 0 and enabled to false. Unlike PooledCursor and
     * PooledLayout, no field here starts at -1.
     */
    public void reset()
    {
        super.reset();
        currentIndex = 0;
        lastIndex = 0;
        pendingCount = 0;
        totalCount = 0;
        offsetX = 0;
        offsetY = 0;
        widthHint = 0;
        heightHint = 0;
        minValue = 0;
        maxValue = 0;
        scaleFactor = 0;
        sequence = 0;
        checksum = 0;
        revision = 0;
        flagBits = 0;
        limitCount = 0;
        enabled = false;
    }

    public void clearReferences()
    {
        // Each of the five references is recycled and then nulled, so a repeat call skips them.
        // super.clearReferences() runs only after this class's own fields are released.
        if (primaryRef != null) { primaryRef.recycle(); primaryRef = null; }
        if (secondaryRef != null) { secondaryRef.recycle(); secondaryRef = null; }
        if (tertiaryRef != null) { tertiaryRef.recycle(); tertiaryRef = null; }
        if (quaternaryRef != null) { quaternaryRef.recycle(); quaternaryRef = null; }
        if (auxRef != null) { auxRef.recycle(); auxRef = null; }
        super.clearReferences();
    }

    /**
     * Wraps the checked ClassNotFoundException in a NoClassDefFoundError with the same message, so
     * callers need no try block.
     */
    static Class loadClass(String s)
    {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    static
    {
        // XOR-decodes the class name the pool is created for
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 19; break;
                case 1: key = 90; break;
                case 2: key = 29; break;
                case 3: key = 49; break;
                default: key = 47; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        poolClassName = new String(chars).intern();
        // The pool is created from the class literal during class initialization, before any
        // instance method can use it.
        pool = new ObjectPool(PooledShadow.class);
    }
}
