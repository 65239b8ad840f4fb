/*
 * Hands out instances of this class from one shared ObjectPool built in the static block. obtain
 * and newShadow both draw from that pool, newShadow typing the result as Shadow, and dispose
 * returns the instance to it, so a caller should not keep using an instance after disposing it.
 */
package neat;

import neat.system.ObjectPool;

public class PooledObject extends ShadowBase
{
    public void dispose() {
        pool.release(this);
    }

    public static Shadow newShadow() {
        return (Shadow)pool.obtain();
    }

    public static PooledObject obtain() {
        return (PooledObject)pool.obtain();
    }

    public static transient PooledBytes _default;

    private static ObjectPool pool;

    private static Class cachedClass;
    private static String className = PooledObject.xorToString("".toCharArray());

    /**
     * Wraps the checked ClassNotFoundException in the unchecked NoClassDefFoundError, keeping only
     * its message, so callers need no throws clause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (java.lang.ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }

    static {
        // Static initializers run in textual order, so this runs after className is set; obtain
        // and newShadow need the pool to exist first.
        pool = new ObjectPool(PooledObject.class);
    };

    /* XOR-decode a constant string in place */
    private static String xorToString(char[] ca) {
        int _caIndex = 0;
        // Each char is XORed with one of five fixed keys, picked by its index modulo 5; the array
        // is changed in place and the result interned.
        while (_caIndex < ca.length) {
            int key;
            switch (_caIndex % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 87;
                    break;
            }
            ca[_caIndex] ^= key;
            _caIndex++;
        }
        return (new String(ca)).intern();
    }

}
