/*
 * Keeps a reusable cursor record: an optional help resource plus a position, a size and a mode.
 * Instances come from one static ObjectPool created when the class initializes. Callers take an
 * instance with obtain() or newShadow() and give it back with release(). reset() puts the numbers
 * back to their start values, and clearReferences() recycles the help resource.
 */
package app.pool;

import neat.ResourceRef;
import neat.Shadow;
import neat.system.ObjectPool;

public class PooledCursor extends Shadow
{
    public ResourceRef helpRef = null;
    public int x;
    public int y;
    public int width;
    public int height;
    public int mode;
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

    public static PooledCursor obtain()
    {
        return (PooledCursor) pool.obtain();
    }

    public void reset()
    {
        super.reset();
        // x, y and mode start at -1, while width and height start at 0.
        x = -1;
        y = -1;
        width = 0;
        height = 0;
        mode = -1;
    }

    public void clearReferences()
    {
        // helpRef is nulled after recycle, so a second call leaves the already recycled reference
        // alone.
        if (helpRef != null) { helpRef.recycle(); helpRef = null; }
        super.clearReferences();
    }

    static Class loadClass(String s)
    {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException ex) {
            // The checked ClassNotFoundException from Class.forName becomes a NoClassDefFoundError
            // with the same message, so callers need no try block.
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
                case 0: key = 103; break;
                case 1: key = 91; break;
                case 2: key = 30; break;
                case 3: key = 18; break;
                default: key = 96; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        poolClassName = new String(chars).intern();
        pool = new ObjectPool(PooledCursor.class);
    }
}
