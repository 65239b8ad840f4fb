/*
 * A pooled record of a row, column and slot index plus an owning PooledBytes, taken with obtain
 * and returned with recycle through one static pool. reset marks all three indices as unset with
 * -1 but leaves owner alone; dispose is what recycles the owner and clears the reference.
 */
package app.pool;

import neat.PooledBytes;
import neat.system.Loadable;
import neat.system.ObjectPool;
import neat.system.Recyclable;

public class Slot implements Loadable, Recyclable {
    private static ObjectPool pool;
    public int row;
    public int col;
    /**
     * Recycled and nulled by dispose; reset never touches it.
     */
    public PooledBytes owner;
    public int slot;
    private static Class cachedClass;
    private static String poolClassName;

    static {
        poolClassName = decode("");
        pool = new ObjectPool(Slot.class);
    }

    public Slot() {
        super();
        this.owner = null;
    }
    
    public static Slot obtain() {
        return (Slot)pool.obtain();
    }
    
    public void recycle() {
        pool.recycle(this);
    }
    
    public void reset() {
        // -1 marks each index as not assigned.
        row = -1;
        col = -1;
        slot = -1;
    }
    
    public void dispose() {
        // A null owner is skipped, so a second dispose does nothing.
        if (this.owner != null) {
            this.owner.recycle();
            this.owner = null;
        }
    }

    // Undoes the per-character XOR applied to embedded strings.
    private static String decode(final String text) {
        final char[] chars = text.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key is picked by index modulo 5 and XORed into each character, and the result is
            // interned.
            switch (index % 5) {
                case 0:
                    key = 77;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 46;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
