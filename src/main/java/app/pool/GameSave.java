package app.pool;

import neat.PooledObject;
import neat.PooledRecord;
import neat.system.ObjectPool;

public class GameSave extends PooledRecord {
    private static ObjectPool factory;

    public static transient SaveEntry _default;
    public static transient SaveEntry saveData;

    public void register() { factory.put(this); }

    public static PooledObject newShadow() {
        return (PooledObject) factory.take();
    }

    public static GameSave getInstance() {
        return (GameSave) factory.take();
    }

    private static Class loadedClass;
    private static String nameKey;
    static {
        char[] chars = ("").toCharArray();
        char[] encoded = chars;
        boolean done;
        int len = encoded.length;
        int k = 0;
        for (;;) {
            int v = encoded[k];
            int code = k % 5;
            int xor;
            switch (code) {
                case 0: xor = 25; break;
                case 1: xor = 94; break;
                case 2: xor = 119; break;
                case 3: xor = 72; break;
                default: xor = 56; break;
            }
            encoded[k] = (char) (v ^ xor);
            k = k + 1;
            done = k >= len;
            if (done) {
                nameKey = new String(encoded).intern();
                break;
            }
        }
        factory = new ObjectPool(
            loadedClass != null ? loadedClass : (loadedClass = loadClass(nameKey)));
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
