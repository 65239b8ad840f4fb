package app.pool;

public class Pickup extends neat.jb {
    // Hands this instance back to the shared pool.
    public void b_3() {
        pool.a(this);
    }

    public static neat.jb newShadow() {
        return ((neat.jb) pool.a());
    }

    public static Pickup obtain() {
        return ((Pickup) pool.a());
    }

    public neat.sb icon = null;
    public neat.nb effect = null;
    public int count;
    public boolean visible;
    public neat.sb sound = null;
    public neat.nb hitbox = null;
    private static neat.system.g pool;
    private static Class pickupClass;
    private static String className = loadStringData("");

    public void g() {
        super.g();
        this.count = 1;
        this.visible = true;
    }

    public void h() {
        if (icon != null) {
            icon.f();
            icon = null;
        }
        if (effect != null) {
            effect.f();
            effect = null;
        }
        if (sound != null) {
            sound.f();
            sound = null;
        }
        if (hitbox != null) {
            hitbox.f();
            hitbox = null;
        }
        super.h();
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
        pool = new neat.system.g((pickupClass != null ? pickupClass : (pickupClass = loadClass(className))));
    }
}
