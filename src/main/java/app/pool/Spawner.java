/*
 * Describes a pooled spawner record taken from a static ObjectPool built for Spawner.class at
 * class initialisation, via obtain or newShadow, and returned through recycle. reset clears
 * looping and sets six int counters to -1. clearReferences recycles the three ResourceRef fields
 * and the PooledBytes template before the base class clears its own.
 */
package app.pool;

public class Spawner extends neat.Shadow {
    // Hands this instance back to the shared pool.
    public void recycle() {
        pool.release(this);
    }

    public static neat.Shadow newShadow() {
        return ((neat.Shadow) pool.obtain());
    }

    public static Spawner obtain() {
        return ((Spawner) pool.obtain());
    }

    public neat.ResourceRef sprite = null;
    public boolean looping;
    public int spawnCount;
    public int maxSpawn;
    public neat.ResourceRef marker = null;
    public int spawned;
    public int interval;
    public neat.ResourceRef spawnPoint = null;
    public int delay;
    public int batchSize;
    public neat.PooledBytes template = null;
    private static neat.system.ObjectPool pool;
    private static Class spawnerClass;
    private static String className = loadStringData("");

    /**
     * The counters restart at -1 rather than 0, so a freshly reset spawner has spawned = -1 and
     * maxSpawn = -1 until they are set. The reference fields are left for clearReferences.
     */
    public void reset() {
        super.reset();
        this.looping = false;
        this.spawnCount = -1;
        this.maxSpawn = -1;
        this.spawned = -1;
        this.interval = -1;
        this.delay = -1;
        this.batchSize = -1;
    }

    /**
     * Each reference is nulled after recycling, so calling this twice does not recycle the same
     * object twice.
     */
    public void clearReferences() {
        if (sprite != null) {
            sprite.recycle();
            sprite = null;
        }
        if (marker != null) {
            marker.recycle();
            marker = null;
        }
        if (spawnPoint != null) {
            spawnPoint.recycle();
            spawnPoint = null;
        }
        if (template != null) {
            template.recycle();
            template = null;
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
            // The key pattern repeats every five characters: index 6 gives 6 % 5 = 1 and so key
            // 50.
            switch (index % 5) {
                case 0:
                    key = 81;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 35;
                    break;
                default:
                    key = 94;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        pool = new neat.system.ObjectPool(Spawner.class);
    }
}
