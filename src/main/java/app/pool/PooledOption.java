/*
 * Provides reusable instances of a ShadowBase subclass that adds no instance fields. Instances are
 * taken with obtain() or newShadow() from one static ObjectPool and returned with release().
 */
package app.pool;

import neat.PooledBytes;
import neat.Shadow;
import neat.ShadowBase;
import neat.system.ObjectPool;

public class PooledOption extends ShadowBase
{
    /**
     * Because it is static, one PooledBytes is shared by all PooledOption instances; none of the
     * pool methods here set or recycle it.
     */
    public static transient PooledBytes _default;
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

    public static PooledOption obtain()
    {
        return (PooledOption) pool.obtain();
    }

    /**
     * Wraps the checked ClassNotFoundException in a NoClassDefFoundError that carries its message.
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
                case 0: key = 84; break;
                case 1: key = 62; break;
                case 2: key = 115; break;
                case 3: key = 46; break;
                default: key = 42; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        poolClassName = new String(chars).intern();
        // The pool is created once at class initialization from the class literal, before any
        // obtain() call can reach it.
        pool = new ObjectPool(PooledOption.class);
    }
}
