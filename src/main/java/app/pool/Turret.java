package app.pool;

public class Turret extends neat.jb {
    // Hands this instance back to the shared pool.
    public void b_3() {
        pool.a(this);
    }

    public static neat.jb newShadow() {
        return ((neat.jb) pool.a());
    }

    public static Turret obtain() {
        return ((Turret) pool.a());
    }

    public neat.kb barrel = null;
    public neat.sb aimTarget = null;
    public int level;
    public int fireDelay;
    public int range;
    public neat.kb muzzle = null;
    public neat.kb base = null;
    public neat.kb head = null;
    public neat.kb shell = null;
    public neat.kb smoke = null;
    public neat.kb light = null;
    public neat.kb beam = null;
    public neat.kb laser = null;
    public neat.sb aim = null;
    public int lockedId;
    public neat.kb reload = null;
    public boolean firing;
    public neat.kb sensor = null;
    public neat.kb shield = null;
    public static int liveCount;
    private static neat.system.g pool;
    private static Class turretClass;
    private static String className;

    public void g() {
        super.g();
        this.level = 0;
        this.fireDelay = 0;
        this.range = 75;
        this.lockedId = -1;
        this.firing = false;
    }

    public void h() {
        if (barrel != null) {
            barrel.f();
            barrel = null;
        }
        if (aimTarget != null) {
            aimTarget.f();
            aimTarget = null;
        }
        if (muzzle != null) {
            muzzle.f();
            muzzle = null;
        }
        if (base != null) {
            base.f();
            base = null;
        }
        if (head != null) {
            head.f();
            head = null;
        }
        if (shell != null) {
            shell.f();
            shell = null;
        }
        if (smoke != null) {
            smoke.f();
            smoke = null;
        }
        if (light != null) {
            light.f();
            light = null;
        }
        if (beam != null) {
            beam.f();
            beam = null;
        }
        if (laser != null) {
            laser.f();
            laser = null;
        }
        if (aim != null) {
            aim.f();
            aim = null;
        }
        if (reload != null) {
            reload.f();
            reload = null;
        }
        if (sensor != null) {
            sensor.f();
            sensor = null;
        }
        if (shield != null) {
            shield.f();
            shield = null;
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
                    key = 41;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 123;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        className = loadStringData("");
        pool = new neat.system.g((turretClass != null ? turretClass : (turretClass = loadClass(className))));
    }
}
