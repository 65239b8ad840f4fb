package app.pool;

import neat.ObjectRef;
import neat.Shadow;
import neat.system.ObjectPool;

public class PooledCursor extends Shadow
{
    public ObjectRef handle = null;
    public int widthA;
    public int widthB;
    public int offsetA;
    public int offsetB;
    public int indexA;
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
        widthA = -1;
        widthB = -1;
        offsetA = 0;
        offsetB = 0;
        indexA = -1;
    }

    public void clearReferences()
    {
        if (handle != null) { handle.recycle(); handle = null; }
        super.clearReferences();
    }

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
                case 0: key = 103; break;
                case 1: key = 91; break;
                case 2: key = 30; break;
                case 3: key = 18; break;
                default: key = 96; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        poolClassName = new String(chars).intern();
        pool = new ObjectPool(poolClass != null ? poolClass : (poolClass = loadClass(poolClassName)));
    }
}
