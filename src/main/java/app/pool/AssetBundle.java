/*
 * Holds up to eleven pooled byte handles for sprites, sounds and fonts on a control that is
 * recycled through one class-wide ObjectPool. Instances come out of the pool through getInstance
 * or newShadow and go back through returnToPool. dispose releases every handle still held and
 * nulls its field before the superclass disposes, so a reused instance starts with no handles.
 */
package app.pool;

import neat.PooledBytes;
import neat.Shadow;
import neat.system.ObjectPool;

public class AssetBundle extends AbstractControl {
    /**
     * Created once in the static initialiser and shared by every instance; all take and put calls
     * in this class go through it.
     */
    private static ObjectPool factory;

    /**
     * Callers set these public handles directly, and dispose releases any that are non-null, so
     * the bundle owns a handle from the moment it is placed here.
     */
    public PooledBytes spriteA = null;
    public PooledBytes spriteB = null;
    public PooledBytes spriteC = null;
    public PooledBytes spriteD = null;
    public PooledBytes spriteE = null;
    public PooledBytes spriteF = null;
    public PooledBytes spriteG = null;
    public PooledBytes soundA = null;
    public PooledBytes soundB = null;
    public PooledBytes fontA = null;
    public PooledBytes fontB = null;

    public RootNode createRoot() { return Database.getRoot(); }

    /**
     * Puts this instance back into the same pool that getInstance and newShadow draw from.
     */
    public void returnToPool() { factory.put(this); }

    /**
     * Takes from the same pool as getInstance but casts to Shadow instead of AssetBundle.
     */
    public static Shadow newShadow() {
        return (Shadow) factory.take();
    }

    public static AssetBundle getInstance() {
        return (AssetBundle) factory.take();
    }

    public void reset() {
        super.reset();
    }

    /**
     * Releases each held handle once and clears its field, so a second dispose call skips them;
     * super.dispose runs last, after every handle is gone.
     */
    public void dispose() {
        if (spriteA != null) {
            spriteA.release();
            spriteA = null;
        }
        if (spriteB != null) {
            spriteB.release();
            spriteB = null;
        }
        if (spriteC != null) {
            spriteC.release();
            spriteC = null;
        }
        if (spriteD != null) {
            spriteD.release();
            spriteD = null;
        }
        if (spriteE != null) {
            spriteE.release();
            spriteE = null;
        }
        if (soundA != null) {
            soundA.release();
            soundA = null;
        }
        if (soundB != null) {
            soundB.release();
            soundB = null;
        }
        if (spriteF != null) {
            spriteF.release();
            spriteF = null;
        }
        if (spriteG != null) {
            spriteG.release();
            spriteG = null;
        }
        if (fontA != null) {
            fontA.release();
            fontA = null;
        }
        if (fontB != null) {
            fontB.release();
            fontB = null;
        }
        super.dispose();
    }

    private static Class loader;
    private static String nameKey;
    static {
        // Runs once at class load. Each character is XORed with a key chosen by its index mod 5
        // (index 7 gives 7 % 5 = 2, key 56), the result is interned into nameKey, and then the
        // pool is created.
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
                case 0: xor = 74; break;
                case 1: xor = 12; break;
                case 2: xor = 56; break;
                case 3: xor = 66; break;
                default: xor = 89; break;
            }
            encoded[k] = (char) (v ^ xor);
            k = k + 1;
            done = k >= len;
            if (done) {
                nameKey = new String(encoded).intern();
                break;
            }
        }
        factory = new ObjectPool(AssetBundle.class);
    }

    /**
     * Turns a missing class into NoClassDefFoundError, so callers get an Error rather than a
     * checked exception.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
