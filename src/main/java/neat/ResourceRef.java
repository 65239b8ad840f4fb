package neat;

import neat.system.ObjectPool;

/**
 * A pooled reference to a loaded resource.
 */
public class ResourceRef
{
    private static ObjectPool pool = new ObjectPool(ResourceRef.class);

    public void recycle()
    {
        pool.release(this);
    }
}
