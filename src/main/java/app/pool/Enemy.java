/*
 * Describes a pooled enemy record whose instances come from one static ObjectPool built for
 * Enemy.class when the class initialises. Callers take an instance with obtain or newShadow and
 * give it back with recycle. reset restores the numeric and boolean fields to fixed defaults.
 * clearReferences recycles and drops each pooled object the enemy holds, then defers to the base
 * class.
 */
package app.pool;

public class Enemy extends neat.Shadow {
    // Hands this instance back to the shared pool.
    public void recycle() {
        pool.release(this);
    }

    public static neat.Shadow newShadow() {
        // Hands out an instance from the same pool, typed as the base class for callers that only
        // deal in neat.Shadow.
        return ((neat.Shadow) pool.obtain());
    }

    public static Enemy obtain() {
        return ((Enemy) pool.obtain());
    }

    public int health;
    public int armor;
    public int score;
    public int cooldown;
    public int shots;
    public neat.PooledBytes target = null;
    public neat.ResourceRef body = null;
    public int ammo;
    public int moveSpeed;
    public boolean alive;
    public int visionRange;
    public int waypoint;
    public int priority;
    public int lastHit;
    public neat.PooledBytes ai = null;
    public int stun;
    public int angle;
    public boolean enraged;
    private static neat.system.ObjectPool pool;
    private static Class enemyClass;
    private static String className = loadStringData("");

    /**
     * Only scalar fields are reset here; the reference fields are left to clearReferences. Four
     * fields start at -1 and visionRange starts at 1000 rather than zero.
     */
    public void reset() {
        super.reset();
        this.health = 0;
        this.armor = 0;
        this.score = 0;
        this.cooldown = 0;
        this.shots = 0;
        this.ammo = 0;
        this.moveSpeed = -1;
        this.alive = false;
        this.visionRange = 1000;
        this.waypoint = -1;
        this.priority = -1;
        this.lastHit = -1;
        this.stun = 0;
        this.angle = 0;
        this.enraged = false;
    }

    /**
     * Each reference is nulled right after it is recycled, so a second call skips it instead of
     * recycling the same object twice.
     */
    public void clearReferences() {
        if (target != null) {
            target.recycle();
            target = null;
        }
        if (body != null) {
            body.recycle();
            body = null;
        }
        if (ai != null) {
            ai.recycle();
            ai = null;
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
        // The key cycles every five characters: index 7 gives 7 % 5 = 2, so that character is
        // XORed with 55. XOR with the same key is its own inverse.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        pool = new neat.system.ObjectPool(Enemy.class);
    }
}
