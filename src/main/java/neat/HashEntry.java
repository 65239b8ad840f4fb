package neat;

import neat.system.Loadable;
import neat.system.ObjectPool;

/**
 * A pooled entry in a hash table.
 */
public class HashEntry implements Loadable
{
    Object key = null;
    Object value = null;

    /** Hash and next link of the chain */
    int hash;
    HashEntry next = null;

    private static ObjectPool pool;

    /**
     * Create entry instance, typically to insert in table
     * @param hash  hash
     * @param key   key
     * @param value  value
     * @param next  next entry
     * @return entry instance
     */

    static HashEntry create(int hash, Object key, Object value, HashEntry next)
    {
        HashEntry entry = (HashEntry)pool.obtain();
        entry.initialize(hash, key, value, next);
        return entry;
    }

    /**
     * Recycle entry
     */
    public void recycle()
    {
        pool.release(this);
    }

    /**
     * Nothing to set up when taken from the pool
     */
    public void reset() {}

    /**
     * Clear references when returned to the pool
     */
    public void dispose()
    {
        key = value = null;
        next = null;
    }

    /**
     * Set up instance for insertion
     * @param hash  hash
     * @param key   key
     * @param value  value
     * @param next  next entry
     */
    protected void initialize(int hash, Object key, Object value, HashEntry next)
    {
        this.hash = hash;
        this.key = key;
        this.value = value;
        this.next = next;
    }

    /**
     * Get key
     * @return key
     */
    public Object getKey()
    {
        return key;
    }

    /**
     * Get value
     * @return value
     */
    public Object getValue()
    {
        return value;
    }

    /**
     * Is equal to another e entry? Checks if key and value are equal.
     *
     * @param e another entry
     * @return true if this entry is equal to another
     */
    public boolean equals(Object e)
    {
        if (!(e instanceof HashEntry)) {
            return false;
        }
        HashEntry other = (HashEntry)e;

        /* Check key equality */
        if (key == null) {
            if (other.getKey() != null) {
                return false;
            }
        } else {
            if (!key.equals(other.getKey())) {
                return false;
            }
        }

        /* Check value equality */
        if (value == null) {
            if (other.getValue() != null) {
                return false;
            }
        } else {
            if (!value.equals(other.getValue())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Hash code for entry (based on stored hash and hash code of value)
     * @return hash code
     */
    public int hashCode()
    {
        return hash ^ (value == null ? 0 : value.hashCode());
    }

    /**
     * Output entry as a string
     * @return output
     */
    public String toString()
    {
        return key.toString() + "" + value.toString();
    }

    private static Class cachedClass;
    private static String className;
    static {
        HashEntry.className = HashEntry.xorToString("".toCharArray());
        pool = new ObjectPool(HashEntry.class);
    };

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (java.lang.ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }

    /* XOR-decode a constant string in place */
    private static String xorToString(char[] ca) {
        int _caIndex = 0;
        while (_caIndex < ca.length) {
            int key;
            switch (_caIndex % 5) {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 86;
                    break;
            }
            ca[_caIndex] ^= key;
            _caIndex++;
        }
        return (new String(ca)).intern();
    }

}
