/*
 * Describes a pooled turret record with many pooled references. Instances come from a static
 * ObjectPool that the static block builds for Turret.class, and go back through recycle. reset
 * restores level, fireDelay, range, lockedId and firing. clearReferences recycles the fourteen
 * reference fields, twelve ResourceRef and two PooledBytes, before the base class clears its own.
 * liveCount is static, shared by every turret, and changed by neither method.
 */
package app.pool;

public class Turret extends neat.Shadow {
    // Hands this instance back to the shared pool.
    public void recycle() {
        pool.release(this);
    }

    public static neat.Shadow newShadow() {
        return ((neat.Shadow) pool.obtain());
    }

    /**
     * obtain returns the pooled object cast to Turret, while newShadow returns the same kind of
     * object typed as neat.Shadow.
     */
    public static Turret obtain() {
        return ((Turret) pool.obtain());
    }

    public neat.ResourceRef barrel = null;
    public neat.PooledBytes aimTarget = null;
    public int level;
    public int fireDelay;
    public int range;
    public neat.ResourceRef muzzle = null;
    public neat.ResourceRef base = null;
    public neat.ResourceRef head = null;
    public neat.ResourceRef shell = null;
    public neat.ResourceRef smoke = null;
    public neat.ResourceRef light = null;
    public neat.ResourceRef beam = null;
    public neat.ResourceRef laser = null;
    public neat.PooledBytes aim = null;
    public int lockedId;
    public neat.ResourceRef reload = null;
    public boolean firing;
    public neat.ResourceRef sensor = null;
    public neat.ResourceRef shield = null;
    public static int liveCount;
    private static neat.system.ObjectPool pool;
    private static Class turretClass;
    private static String className;

    /**
     * range starts at 75 and lockedId at -1, while level and fireDelay start at 0. No reference
     * field is touched here.
     */
    public void reset() {
        super.reset();
        this.level = 0;
        this.fireDelay = 0;
        this.range = 75;
        this.lockedId = -1;
        this.firing = false;
    }

    /**
     * Each non-null reference is recycled and set to null, so calling this twice recycles nothing
     * the second time. A new reference field needs the same two steps to be released with the
     * rest.
     */
    public void clearReferences() {
        if (barrel != null) {
            barrel.recycle();
            barrel = null;
        }
        if (aimTarget != null) {
            aimTarget.recycle();
            aimTarget = null;
        }
        if (muzzle != null) {
            muzzle.recycle();
            muzzle = null;
        }
        if (base != null) {
            base.recycle();
            base = null;
        }
        if (head != null) {
            head.recycle();
            head = null;
        }
        if (shell != null) {
            shell.recycle();
            shell = null;
        }
        if (smoke != null) {
            smoke.recycle();
            smoke = null;
        }
        if (light != null) {
            light.recycle();
            light = null;
        }
        if (beam != null) {
            beam.recycle();
            beam = null;
        }
        if (laser != null) {
            laser.recycle();
            laser = null;
        }
        if (aim != null) {
            aim.recycle();
            aim = null;
        }
        if (reload != null) {
            reload.recycle();
            reload = null;
        }
        if (sensor != null) {
            sensor.recycle();
            sensor = null;
        }
        if (shield != null) {
            shield.recycle();
            shield = null;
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
            // The key cycles every five characters: index 9 gives 9 % 5 = 4, the default branch,
            // so the key is 123.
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
        // className is set inside the static block just before the pool, since the block runs in
        // textual order once at class initialisation.
        className = loadStringData("");
        pool = new neat.system.ObjectPool(Turret.class);
    }
}
