/*
 * Pooled player record holding numeric stats plus owned references to an inventory, cursor bytes,
 * two options and an effects list. Instances come from getInstance or newShadow and return through
 * register, all through one ObjectPool created at class load. reset restores the numeric defaults,
 * while dispose releases the references.
 */
package app.pool;

import neat.PooledBytes;
import neat.Poolable;
import neat.PooledList;
import neat.ResourceRef;
import neat.system.ObjectPool;

public class PlayerState extends Poolable {
    /**
     * Shared by all instances and set in the static initialiser before any take or put can run.
     */
    private static ObjectPool runtimeFactory;

    public int hitPoints;
    public int score;
    public int lives;
    public int level;
    public int ammo;
    public ResourceRef inventory = null;
    public PooledBytes cursor = null;
    public int slot;
    public PooledOption statsA = null;
    public PooledOption statsB = null;
    public PooledList effects = null;

    public void register() { runtimeFactory.put(this); }

    public static Poolable newShadow() {
        return (Poolable) runtimeFactory.take();
    }

    public static PlayerState getInstance() {
        return (PlayerState) runtimeFactory.take();
    }

    /**
     * Starts with hitPoints at 9, slot at -1 and the other counters at 0. Reference fields are
     * left alone here; only dispose clears them.
     */
    public void reset() {
        super.reset();
        hitPoints = 9;
        score = 0;
        lives = 0;
        level = 0;
        ammo = 0;
        slot = -1;
    }

    /**
     * inventory is recycled while the other references are released. Each field is nulled, so a
     * repeat call does nothing before super.dispose.
     */
    public void dispose() {
        if (inventory != null) {
            inventory.recycle();
            inventory = null;
        }
        if (cursor != null) {
            cursor.release();
            cursor = null;
        }
        if (statsA != null) {
            statsA.release();
            statsA = null;
        }
        if (statsB != null) {
            statsB.release();
            statsB = null;
        }
        if (effects != null) {
            effects.release();
            effects = null;
        }
        super.dispose();
    }

    private static Class loader;
    private static String nameKey;
    static {
        // XORs each character with 63, 1, 114, 102 or 29 for index mod 5 values 0 to 4, interns
        // the result into nameKey, and then creates the pool.
        char[] chars = ("").toCharArray();
        char[] encoded = chars;
        boolean done;
        int len = encoded.length;
        int k = 0;
        while (k < len) {
            int v = encoded[k];
            int code = k % 5;
            int xor;
            switch (code) {
                case 0: xor = 63; break;
                case 1: xor = 1; break;
                case 2: xor = 114; break;
                case 3: xor = 102; break;
                default: xor = 29; break;
            }
            encoded[k] = (char) (v ^ xor);
            k = k + 1;
            done = k >= len;
            if (done) {
                nameKey = new String(encoded).intern();
                break;
            }
        }
        runtimeFactory = new ObjectPool(PlayerState.class);
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError, so callers need no checked-exception
     * handling.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
