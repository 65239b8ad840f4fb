/*
 * Describes a pooled settings object with no instance state of its own, taken from and returned to
 * a static ObjectPool built for Settings.class when the class initialises. It keeps the base reset
 * and clearReferences. Its static _default field is shared by all callers rather than cleared per
 * instance.
 */
package app.pool;

public final class Settings extends neat.ShadowBase {
    // Hands this instance back to the shared pool.
    public void recycle() {
        pool.release(this);
    }

    public static neat.Shadow newShadow() {
        return ((neat.Shadow) pool.obtain());
    }

    public static Settings obtain() {
        return ((Settings) pool.obtain());
    }

    private static neat.system.ObjectPool pool;
    private static Class settingsClass;
    private static String className = loadStringData("");
    public static transient neat.PooledBytes _default;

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
            // Index 4 selects the default key 21, which equals the key for index 2, so those two
            // positions are masked alike.
            switch (index % 5) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 21;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 21;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        pool = new neat.system.ObjectPool(Settings.class);
    }
}
