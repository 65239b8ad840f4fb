/*
 * Holds a large reusable record of PooledBytes buffers, ResourceRef handles and int indexes and
 * counts, all public so other code fills and reads them directly. Instances come from one static
 * ObjectPool built at class initialization. obtain() and newShadow() both draw from it, and
 * release() gives the instance back. reset() touches only the int fields and clearReferences()
 * touches only the object fields, so a full clean state needs both.
 */
package app.pool;

import neat.PooledBytes;
import neat.ResourceRef;
import neat.Shadow;
import neat.system.ObjectPool;

public class PooledLayout extends Shadow
{
    /**
     * Every PooledBytes and ResourceRef field in this class starts null and is recycled and nulled
     * in clearReferences(). A new object field needs a matching line there, or its resource is
     * never recycled.
     */
    public PooledBytes bytes1 = null;
    public ResourceRef ref1 = null;
    public PooledBytes bytes2 = null;
    public ResourceRef ref2 = null;
    /**
     * indexA and indexB reset to -1, unlike the count fields, which reset to 0.
     */
    public int indexA;
    public int indexB;
    public ResourceRef ref3 = null;
    public int countA;
    public int countB;
    public int countC;
    public int countD;
    public int countE;
    public int countF;
    public int countG;
    public int countH;
    public PooledBytes bytes3 = null;
    public PooledBytes bytes4 = null;
    public PooledBytes bytes5 = null;
    public PooledBytes bytes6 = null;
    /**
     * Of these four, only indexE and indexF reset to -1; indexC and indexD reset to 0.
     */
    public int indexC;
    public int indexD;
    public int indexE;
    public int indexF;
    public int countI;
    public int countJ;
    public PooledBytes bytes7 = null;
    public PooledBytes bytes8 = null;
    public int countK;
    public int countL;
    public PooledBytes bytes9 = null;
    public PooledBytes bytes10 = null;
    public int countM;
    public int countN;
    public PooledBytes bytes11 = null;
    public PooledBytes bytes12 = null;
    public int countO;
    public int countP;
    public PooledBytes bytes13 = null;
    public PooledBytes bytes14 = null;
    public int countQ;
    public int countR;
    public PooledBytes bytes15 = null;
    public PooledBytes bytes16 = null;
    public int countS;
    public int countT;
    public PooledBytes bytes17 = null;
    public PooledBytes bytes18 = null;
    public PooledBytes bytes19 = null;
    public PooledBytes bytes20 = null;
    public PooledBytes bytes21 = null;
    public PooledBytes bytes22 = null;
    public PooledBytes bytes23 = null;
    public PooledBytes bytes24 = null;
    public PooledBytes bytes25 = null;
    public PooledBytes bytes26 = null;
    public ResourceRef ref4 = null;
    public ResourceRef ref5 = null;
    public ResourceRef ref6 = null;
    public ResourceRef ref7 = null;
    public ResourceRef ref8 = null;
    public int countU;
    public int countV;
    public ResourceRef ref9 = null;
    public ResourceRef ref10 = null;
    public int countW;
    public int countX;
    public int countY;
    public int countZ;
    public int countAa;
    public int countAb;
    public int countAc;
    public PooledBytes bytes27 = null;
    public ResourceRef ref11 = null;
    public int countAd;
    public int countAe;
    public int countAf;
    public ResourceRef ref12 = null;
    public int countAg;
    public int countAh;
    public int countAi;
    public int countAj;
    public int countAk;
    public int countAl;
    public int countAm;
    /**
     * These static fields are shared by all PooledLayout instances, and pool is the single pool
     * that every instance comes from and returns to.
     */
    private static Class poolClass;
    private static String poolClassName;
    private static ObjectPool pool;

    /**
     * The instance goes back into the same static pool that every caller of obtain() draws from.
     */
    public void release()
    {
        pool.release(this);
    }

    /**
     * Draws from the same pool as obtain() but returns the instance typed as Shadow, for code that
     * works with the base class.
     */
    public static Shadow newShadow()
    {
        return (Shadow) pool.obtain();
    }

    public static PooledLayout obtain()
    {
        return (PooledLayout) pool.obtain();
    }

    /**
     * super.reset() runs first. Then each int field gets its fixed start value: -1 for indexA,
     * indexB, indexE and indexF, and 0 for every other int.
     */
    public void reset()
    {
        super.reset();
        indexA = -1;
        indexB = -1;
        countA = 0;
        countB = 0;
        countC = 0;
        countD = 0;
        countE = 0;
        countF = 0;
        countG = 0;
        countH = 0;
        indexC = 0;
        indexD = 0;
        indexE = -1;
        indexF = -1;
        countI = 0;
        countJ = 0;
        countK = 0;
        countL = 0;
        countM = 0;
        countN = 0;
        countO = 0;
        countP = 0;
        countU = 0;
        countV = 0;
        countQ = 0;
        countR = 0;
        countS = 0;
        countT = 0;
        countW = 0;
        countX = 0;
        countY = 0;
        countZ = 0;
        countAa = 0;
        countAb = 0;
        countAc = 0;
        countAd = 0;
        countAe = 0;
        countAf = 0;
        countAg = 0;
        countAh = 0;
        countAi = 0;
        countAj = 0;
        countAk = 0;
        countAl = 0;
        countAm = 0;
    }

    public void clearReferences()
    {
        // Each reference is recycled before it is nulled, because nulling first would lose the
        // handle and leave its resource unrecycled. The null check skips fields that were never
        // set, so a repeat call does nothing.
        if (bytes1 != null) { bytes1.recycle(); bytes1 = null; }
        if (ref1 != null) { ref1.recycle(); ref1 = null; }
        if (bytes2 != null) { bytes2.recycle(); bytes2 = null; }
        if (ref2 != null) { ref2.recycle(); ref2 = null; }
        if (ref3 != null) { ref3.recycle(); ref3 = null; }
        if (bytes3 != null) { bytes3.recycle(); bytes3 = null; }
        if (bytes5 != null) { bytes5.recycle(); bytes5 = null; }
        if (bytes4 != null) { bytes4.recycle(); bytes4 = null; }
        if (bytes6 != null) { bytes6.recycle(); bytes6 = null; }
        if (bytes7 != null) { bytes7.recycle(); bytes7 = null; }
        if (bytes8 != null) { bytes8.recycle(); bytes8 = null; }
        if (bytes9 != null) { bytes9.recycle(); bytes9 = null; }
        if (bytes10 != null) { bytes10.recycle(); bytes10 = null; }
        if (bytes11 != null) { bytes11.recycle(); bytes11 = null; }
        if (bytes12 != null) { bytes12.recycle(); bytes12 = null; }
        if (bytes13 != null) { bytes13.recycle(); bytes13 = null; }
        if (bytes14 != null) { bytes14.recycle(); bytes14 = null; }
        if (bytes15 != null) { bytes15.recycle(); bytes15 = null; }
        if (bytes16 != null) { bytes16.recycle(); bytes16 = null; }
        if (bytes17 != null) { bytes17.recycle(); bytes17 = null; }
        if (bytes18 != null) { bytes18.recycle(); bytes18 = null; }
        if (bytes19 != null) { bytes19.recycle(); bytes19 = null; }
        if (bytes20 != null) { bytes20.recycle(); bytes20 = null; }
        if (bytes21 != null) { bytes21.recycle(); bytes21 = null; }
        if (bytes22 != null) { bytes22.recycle(); bytes22 = null; }
        if (bytes23 != null) { bytes23.recycle(); bytes23 = null; }
        if (bytes24 != null) { bytes24.recycle(); bytes24 = null; }
        if (bytes25 != null) { bytes25.recycle(); bytes25 = null; }
        if (bytes26 != null) { bytes26.recycle(); bytes26 = null; }
        if (ref4 != null) { ref4.recycle(); ref4 = null; }
        if (ref5 != null) { ref5.recycle(); ref5 = null; }
        if (ref6 != null) { ref6.recycle(); ref6 = null; }
        if (ref7 != null) { ref7.recycle(); ref7 = null; }
        if (ref8 != null) { ref8.recycle(); ref8 = null; }
        if (ref9 != null) { ref9.recycle(); ref9 = null; }
        if (ref10 != null) { ref10.recycle(); ref10 = null; }
        if (bytes27 != null) { bytes27.recycle(); bytes27 = null; }
        if (ref11 != null) { ref11.recycle(); ref11 = null; }
        if (ref12 != null) { ref12.recycle(); ref12 = null; }
        // super.clearReferences() comes last, after this class's own references are released.
        super.clearReferences();
    }

    /**
     * Turns the checked ClassNotFoundException of Class.forName into a NoClassDefFoundError with
     * the same message, so callers need no try block.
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
     * Runs once when the class initializes. pool must be set here, because release(), obtain() and
     * newShadow() all use it with no null check.
     */
    static
    {
        // XOR-decodes the class name the pool is created for
        char[] chars = "".toCharArray();
        // The key cycles through five values by i % 5, so index 7 uses the case 2 key, 56. XOR
        // with the same key gives back the original char.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 114; break;
                case 1: key = 73; break;
                case 2: key = 56; break;
                case 3: key = 47; break;
                default: key = 67; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        poolClassName = new String(chars).intern();
        // The pool is built from the class literal PooledLayout.class.
        pool = new ObjectPool(PooledLayout.class);
    }
}
