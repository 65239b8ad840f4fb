/*
 * Holds a reusable scene record on top of PooledBase: many ResourceRef handles, PooledBytes
 * buffers and seven counts. Unlike the Shadow subclasses here, release() does the cleanup: it
 * calls super.release() and then recycles every reference field. returnToPool() is what puts the
 * object back into the static ObjectPool, which obtain() and newShadow() draw from. reset() only
 * zeroes the counts, and createRoot() builds a new root through ParentNode without using any field
 * of the scene.
 */
package app.pool;

import neat.PooledBytes;
import neat.ResourceRef;
import neat.Shadow;
import neat.system.ObjectPool;

public class PooledScene extends PooledBase
{
    /**
     * Every ResourceRef and PooledBytes field starts null and is recycled and nulled in release().
     * A new object field needs a matching line there, or its resource is never recycled.
     */
    public ResourceRef rootRef = null;
    public ResourceRef mixRef = null;
    public ResourceRef secondaryRef = null;
    public PooledBytes bytes1 = null;
    public PooledBytes bytes2 = null;
    public ResourceRef ref1 = null;
    public ResourceRef ref2 = null;
    public ResourceRef ref3 = null;
    public ResourceRef ref4 = null;
    public ResourceRef ref5 = null;
    public ResourceRef ref6 = null;
    public ResourceRef ref7 = null;
    public ResourceRef ref8 = null;
    public ResourceRef ref9 = null;
    public ResourceRef ref10 = null;
    public ResourceRef ref11 = null;
    public ResourceRef ref12 = null;
    /**
     * countA to countG are the only fields reset() restores, and each goes back to 0.
     */
    public int countA;
    public PooledBytes bytes3 = null;
    public PooledBytes bytes4 = null;
    public ResourceRef ref13 = null;
    public int countB;
    public PooledBytes bytes5 = null;
    public ResourceRef ref14 = null;
    public int countC;
    public PooledBytes bytes6 = null;
    public PooledBytes bytes7 = null;
    public PooledBytes bytes8 = null;
    public PooledBytes bytes9 = null;
    public PooledBytes bytes10 = null;
    public ResourceRef ref15 = null;
    public PooledBytes bytes11 = null;
    public ResourceRef ref16 = null;
    public ResourceRef ref17 = null;
    public ResourceRef ref18 = null;
    public ResourceRef ref19 = null;
    public ResourceRef ref20 = null;
    public ResourceRef ref21 = null;
    public int countD;
    public ResourceRef ref22 = null;
    public ResourceRef ref23 = null;
    public ResourceRef ref24 = null;
    public ResourceRef mixRef2 = null;
    public ResourceRef mixRef3 = null;
    public ResourceRef ref25 = null;
    public ResourceRef ref26 = null;
    public ResourceRef ref27 = null;
    public ResourceRef ref28 = null;
    public ResourceRef ref29 = null;
    public ResourceRef mixRef4 = null;
    public ResourceRef ref30 = null;
    public ResourceRef ref31 = null;
    public int countE;
    public int countF;
    public PooledBytes bytes12 = null;
    public PooledBytes bytes13 = null;
    public PooledBytes bytes14 = null;
    public int countG;
    public PooledBytes bytes15 = null;
    private static Class poolClass;
    private static String poolClassName;
    private static ObjectPool pool;

    /**
     * Returns a fresh root from ParentNode.newRoot() on each call. The scene's own rootRef is
     * neither read nor set.
     */
    public RootNode createRoot()
    {
        return ParentNode.newRoot();
    }

    /**
     * In this class, handing the scene back to the pool is done here and not in release().
     */
    public void returnToPool()
    {
        pool.release(this);
    }

    /**
     * Draws from the same pool as obtain() but returns the instance typed as Shadow.
     */
    public static Shadow newShadow()
    {
        return (Shadow) pool.obtain();
    }

    public static PooledScene obtain()
    {
        return (PooledScene) pool.obtain();
    }

    /**
     * super.reset() runs first, then the seven counts are zeroed. Reference fields are left to
     * release().
     */
    public void reset()
    {
        super.reset();
        countA = 0;
        countB = 0;
        countC = 0;
        countD = 0;
        countE = 0;
        countF = 0;
        countG = 0;
    }

    /**
     * super.release() runs before this class recycles its own fields. This is the reverse of the
     * Shadow subclasses' clearReferences(), which call super last.
     */
    public void release()
    {
        super.release();
        // Each field is recycled before it is nulled, so the handle is not lost. The null check
        // skips fields never assigned, and a second call finds all of them null and does nothing.
        if (rootRef != null) { rootRef.recycle(); rootRef = null; }
        if (mixRef != null) { mixRef.recycle(); mixRef = null; }
        if (secondaryRef != null) { secondaryRef.recycle(); secondaryRef = null; }
        if (bytes1 != null) { bytes1.recycle(); bytes1 = null; }
        if (bytes2 != null) { bytes2.recycle(); bytes2 = null; }
        if (ref1 != null) { ref1.recycle(); ref1 = null; }
        if (ref2 != null) { ref2.recycle(); ref2 = null; }
        if (ref3 != null) { ref3.recycle(); ref3 = null; }
        if (ref4 != null) { ref4.recycle(); ref4 = null; }
        if (ref5 != null) { ref5.recycle(); ref5 = null; }
        if (ref6 != null) { ref6.recycle(); ref6 = null; }
        if (ref7 != null) { ref7.recycle(); ref7 = null; }
        if (ref8 != null) { ref8.recycle(); ref8 = null; }
        if (ref9 != null) { ref9.recycle(); ref9 = null; }
        if (ref10 != null) { ref10.recycle(); ref10 = null; }
        if (ref11 != null) { ref11.recycle(); ref11 = null; }
        if (ref12 != null) { ref12.recycle(); ref12 = null; }
        if (bytes3 != null) { bytes3.recycle(); bytes3 = null; }
        if (bytes4 != null) { bytes4.recycle(); bytes4 = null; }
        if (ref13 != null) { ref13.recycle(); ref13 = null; }
        if (bytes5 != null) { bytes5.recycle(); bytes5 = null; }
        if (ref14 != null) { ref14.recycle(); ref14 = null; }
        if (bytes6 != null) { bytes6.recycle(); bytes6 = null; }
        if (bytes7 != null) { bytes7.recycle(); bytes7 = null; }
        if (bytes8 != null) { bytes8.recycle(); bytes8 = null; }
        if (bytes9 != null) { bytes9.recycle(); bytes9 = null; }
        if (bytes10 != null) { bytes10.recycle(); bytes10 = null; }
        if (ref15 != null) { ref15.recycle(); ref15 = null; }
        if (bytes11 != null) { bytes11.recycle(); bytes11 = null; }
        if (ref16 != null) { ref16.recycle(); ref16 = null; }
        if (ref17 != null) { ref17.recycle(); ref17 = null; }
        if (ref18 != null) { ref18.recycle(); ref18 = null; }
        if (ref19 != null) { ref19.recycle(); ref19 = null; }
        if (ref20 != null) { ref20.recycle(); ref20 = null; }
        if (ref21 != null) { ref21.recycle(); ref21 = null; }
        if (ref23 != null) { ref23.recycle(); ref23 = null; }
        if (ref22 != null) { ref22.recycle(); ref22 = null; }
        if (ref24 != null) { ref24.recycle(); ref24 = null; }
        if (mixRef2 != null) { mixRef2.recycle(); mixRef2 = null; }
        if (mixRef3 != null) { mixRef3.recycle(); mixRef3 = null; }
        if (ref25 != null) { ref25.recycle(); ref25 = null; }
        if (ref26 != null) { ref26.recycle(); ref26 = null; }
        if (ref27 != null) { ref27.recycle(); ref27 = null; }
        if (ref28 != null) { ref28.recycle(); ref28 = null; }
        if (mixRef4 != null) { mixRef4.recycle(); mixRef4 = null; }
        if (ref29 != null) { ref29.recycle(); ref29 = null; }
        if (ref30 != null) { ref30.recycle(); ref30 = null; }
        if (ref31 != null) { ref31.recycle(); ref31 = null; }
        if (bytes12 != null) { bytes12.recycle(); bytes12 = null; }
        if (bytes13 != null) { bytes13.recycle(); bytes13 = null; }
        if (bytes14 != null) { bytes14.recycle(); bytes14 = null; }
        if (bytes15 != null) { bytes15.recycle(); bytes15 = null; }
    }

    /**
     * Converts the checked ClassNotFoundException from Class.forName into a NoClassDefFoundError
     * with the same message.
     */
    static Class loadClass(String s)
    {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Runs once at class initialization and must set pool before any obtain(), newShadow() or
     * returnToPool() call, since they use it unchecked.
     */
    static
    {
        // XOR-decodes the class name the pool is created for
        char[] chars = "".toCharArray();
        // The key cycles through five values by i % 5. For example, index 6 takes the case 1 key,
        // 112.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 33; break;
                case 1: key = 112; break;
                case 2: key = 69; break;
                case 3: key = 43; break;
                default: key = 36; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        poolClassName = new String(chars).intern();
        // The pool is built from the class literal PooledScene.class.
        pool = new ObjectPool(PooledScene.class);
    }
}
