/*
 * Describes a pooled projectile record. One static ObjectPool made for Projectile.class at class
 * initialisation supplies instances through obtain and newShadow and takes them back in recycle.
 * Before an instance is reused, reset zeroes its five int fields and clearReferences recycles the
 * trail, sprite and effect references.
 */
package app.pool;

public class Projectile extends neat.Shadow {
    // Hands this instance back to the shared pool.
    public void recycle() {
        pool.release(this);
    }

    public static neat.Shadow newShadow() {
        return ((neat.Shadow) pool.obtain());
    }

    /**
     * The cast needs the pool to return Projectile objects; anything else throws
     * ClassCastException here.
     */
    public static Projectile obtain() {
        return ((Projectile) pool.obtain());
    }

    public neat.ResourceRef trail = null;
    public int damage;
    public int speed;
    public int lifetime;
    public neat.ResourceRef sprite = null;
    public int frames;
    public int index;
    public neat.ResourceRef effect = null;
    private static neat.system.ObjectPool pool;
    private static Class targetClass;
    private static String className = loadStringData("");

    public void reset() {
        super.reset();
        this.damage = 0;
        this.speed = 0;
        this.lifetime = 0;
        this.frames = 0;
        this.index = 0;
    }

    /**
     * References are recycled and nulled before the base class clears its own, so a second call
     * finds them null and skips them.
     */
    public void clearReferences() {
        if (trail != null) {
            trail.recycle();
            trail = null;
        }
        if (sprite != null) {
            sprite.recycle();
            sprite = null;
        }
        if (effect != null) {
            effect.recycle();
            effect = null;
        }
        super.clearReferences();
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // Undoes the XOR masking of an embedded string constant.
    private static String loadStringData(String data) {
        char[] chars = data.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // Keys follow index % 5: index 4 falls to the default branch and uses 6, and index 5
            // starts the cycle again at 28.
            switch (index % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 6;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        pool = new neat.system.ObjectPool(Projectile.class);
    }
}
