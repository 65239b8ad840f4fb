/*
 * Pooled ShadowBase subclass with two class-wide byte handles. Instances are obtained with
 * getInstance or newShadow and returned with register, all through one ObjectPool built when the
 * class loads.
 */
package app.pool;

import neat.PooledBytes;
import neat.Shadow;
import neat.ShadowBase;
import neat.system.ObjectPool;

public class GameSave extends ShadowBase {
    private static ObjectPool factory;

    /**
     * Static, so these handles are shared by every instance and are not touched when instances are
     * pooled or reused.
     */
    public static transient PooledBytes _default;
    public static transient PooledBytes saveData;

    /**
     * Returns this instance to the pool that getInstance and newShadow draw from.
     */
    public void register() { factory.put(this); }

    public static Shadow newShadow() {
        return (Shadow) factory.take();
    }

    public static GameSave getInstance() {
        return (GameSave) factory.take();
    }

    private static Class loadedClass;
    private static String nameKey;
    static {
        // XORs each character with a key picked by index mod 5 (index 4 falls to the default, 56),
        // interns the result into nameKey, and then builds the pool.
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
                case 0: xor = 25; break;
                case 1: xor = 94; break;
                case 2: xor = 119; break;
                case 3: xor = 72; break;
                default: xor = 56; break;
            }
            encoded[k] = (char) (v ^ xor);
            k = k + 1;
            done = k >= len;
            if (done) {
                nameKey = new String(encoded).intern();
                break;
            }
        }
        factory = new ObjectPool(GameSave.class);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
