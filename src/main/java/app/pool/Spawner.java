package app.pool;

public class Spawner extends neat.jb {
    // Hands this instance back to the shared pool.
    public void b_3() {
        pool.a(this);
    }

    public static neat.jb newShadow() {
        return ((neat.jb) pool.a());
    }

    public static Spawner obtain() {
        return ((Spawner) pool.a());
    }

    public neat.kb sprite = null;
    public boolean looping;
    public int spawnCount;
    public int maxSpawn;
    public neat.kb marker = null;
    public int spawned;
    public int interval;
    public neat.kb spawnPoint = null;
    public int delay;
    public int batchSize;
    public neat.sb template = null;
    private static neat.system.g pool;
    private static Class spawnerClass;
    private static String className = loadStringData("");

    public void g() {
        super.g();
        this.looping = false;
        this.spawnCount = -1;
        this.maxSpawn = -1;
        this.spawned = -1;
        this.interval = -1;
        this.delay = -1;
        this.batchSize = -1;
    }

    public void h() {
        if (sprite != null) {
            sprite.f();
            sprite = null;
        }
        if (marker != null) {
            marker.f();
            marker = null;
        }
        if (spawnPoint != null) {
            spawnPoint.f();
            spawnPoint = null;
        }
        if (template != null) {
            template.f();
            template = null;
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
        pool = new neat.system.g((spawnerClass != null ? spawnerClass : (spawnerClass = loadClass(className))));
    }
}
