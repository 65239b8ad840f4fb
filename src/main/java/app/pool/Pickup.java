/*
 * Describes a pooled pickup record drawn from a static ObjectPool made for Pickup.class at class
 * initialisation. obtain and newShadow take an instance and recycle returns it. reset sets count
 * to 1 and visible to true after the base reset, and clearReferences recycles the two PooledBytes
 * and two TextList references it holds.
 */
package app.pool;

public class Pickup extends neat.Shadow {
    // Hands this instance back to the shared pool.
    public void recycle() {
        pool.release(this);
    }

    public static neat.Shadow newShadow() {
        return ((neat.Shadow) pool.obtain());
    }

    public static Pickup obtain() {
        return ((Pickup) pool.obtain());
    }

    public neat.PooledBytes icon = null;
    public neat.TextList effect = null;
    public int count;
    public boolean visible;
    public neat.PooledBytes sound = null;
    public neat.TextList hitbox = null;
    private static neat.system.ObjectPool pool;
    private static Class pickupClass;
    private static String className = loadStringData("");

    /**
     * A freshly reset pickup is visible with a count of one, not zero. Reference fields are
     * handled only by clearReferences.
     */
    public void reset() {
        super.reset();
        this.count = 1;
        this.visible = true;
    }

    /**
     * Each field is set to null after recycling so repeated calls do not recycle it again; the
     * base class is cleared last.
     */
    public void clearReferences() {
        if (icon != null) {
            icon.recycle();
            icon = null;
        }
        if (effect != null) {
            effect.recycle();
            effect = null;
        }
        if (sound != null) {
            sound.recycle();
            sound = null;
        }
        if (hitbox != null) {
            hitbox.recycle();
            hitbox = null;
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
            // Key choice repeats every five characters: index 3 takes 64, and index 8 (8 % 5 = 3)
            // takes it again.
            switch (index % 5) {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        pool = new neat.system.ObjectPool(Pickup.class);
    }
}
