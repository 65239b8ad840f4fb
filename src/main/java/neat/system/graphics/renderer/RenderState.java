/*
 * Holds per-draw settings (a texture handle, a flip flag and a scale) in instances that are reused
 * through one static object pool rather than allocated per use. Callers take an instance with
 * obtain() and hand it back with recycle(); the pool is expected to call reset() to restore the
 * defaults, and dispose() releases the texture when the instance is torn down.
 */
package neat.system.graphics.renderer;

import neat.Poolable;
import neat.PooledBytes;
import neat.system.ObjectPool;

//---------------------------------------------------------------------------------------------------------------------

public class RenderState extends Poolable {

    /**
     * Shared by every instance and created in the static initializer, so obtain() works as soon as
     * the class is loaded.
     */
    private static ObjectPool pool;

    /**
     * Released and cleared only by dispose(); reset() leaves it as it is, so a recycled instance
     * keeps whatever texture it held.
     */
    public PooledBytes texture = null;
    public boolean flipped;
    public float scale;
    private static Class cachedClass;
    private static String name;

    //-----------------------------------------------------------------------------------------------------------------------------------------

    public static RenderState obtain() {
        // The cast holds because the pool is built for RenderState.class.
        return (RenderState) pool.obtain();
    }

    public void recycle() {
        pool.recycle(this);
    }

    public static Poolable newShadow() {
        // Takes the same pool as obtain() but returns the instance typed only as Poolable.
        return (Poolable) pool.obtain();
    }

    /**
     * Restores defaults for reuse: not flipped and a scale of 1, meaning unscaled.
     */
    public void reset() {
        super.reset();
        flipped = false;
        scale = 1f;
    }

    public void dispose() {
        if (texture != null) {
            texture.release();
            texture = null;
        }
        super.dispose();
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------

    static {
        // The name is interned, so equal names share one String instance.
        name = new String(xorChars("")).intern();
        pool = new ObjectPool(RenderState.class);
    }

    /**
     * Wraps a missing class as NoClassDefFoundError, keeping only the original message.
     */
    static Class loadClass(String x) {
        try {
            return Class.forName(x);
        } catch (ClassNotFoundException e1) {
            throw new NoClassDefFoundError(e1.getMessage());
        }
    }

    /**
     * XORs each character in place with a mask picked from five values by its index modulo 5, then
     * returns the same array.
     */
    private static char[] xorChars(String X) {
        char[] chars = X.toCharArray();
        int i;
        for (i = 0; i < chars.length; i++) {
            int j;
            switch (i % 5) {
                case 0:
                    j = 100;
                    break;
                case 1:
                    j = 99;
                    break;
                case 2:
                    j = 9;
                    break;
                case 3:
                    j = 107;
                    break;
                default:
                    j = 3;
                    break;
            }
            chars[i] = (char) (chars[i] ^ j);
        }
        return chars;
    }
}

//-----------------------------------------------------------------------------------------------------------------------------------------
