package neat;

import neat.system.ObjectPool;

/**
 * A pooled method signature: the class, the method name and its argument types.
 */
public class MethodEntry
{
    private static ObjectPool pool = new ObjectPool(MethodEntry.class);

    private Class owner;
    private PooledBytes name;
    private Class[] types;

    static MethodEntry create(Class cls, PooledBytes name, Class[] types, int count)
    {
        MethodEntry entry = (MethodEntry) pool.obtain();
        entry.owner = cls;
        entry.name = name.copy();
        entry.types = new Class[count];
        System.arraycopy(types, 0, entry.types, 0, count);
        return entry;
    }

    public void recycle()
    {
        name.recycle();
        name = null;
        owner = null;
        types = null;
        pool.release(this);
    }
}
