package neat;

import neat.system.ObjectPool;

/**
 * A pooled reference to a resource: the name it is known by, such as the path
 * of an image or the name of a font, and the resource itself where one is
 * held in memory.
 */
public class ResourceRef
{
    private static ObjectPool pool = new ObjectPool(ResourceRef.class);

    private PooledBytes name;
    private Resource resource;

    /** A reference to copies of the name and, where given, the resource. */
    public static ResourceRef obtain(PooledBytes name, Resource resource)
    {
        ResourceRef ref = (ResourceRef) pool.obtain();
        // Both are copied, so the caller keeps and recycles what it passed in.
        ref.name = name == null ? null : name.copy();
        ref.resource = resource == null ? null : resource.copy();
        return ref;
    }

    /** Another reference to copies of the name and the resource. */
    public ResourceRef copy()
    {
        return obtain(name, resource);
    }

    public PooledBytes getName()
    {
        return name;
    }

    /** A copy of the resource, which the caller recycles; null when none is held. */
    public Resource resolve()
    {
        // A fresh copy each call, so the held resource stays valid after the caller recycles its
        // copy.
        return resource == null ? null : resource.copy();
    }

    public void recycle()
    {
        if (name != null) {
            name.recycle();
            name = null;
        }
        if (resource != null) {
            resource.recycle();
            resource = null;
        }
        pool.release(this);
    }

    public String toString()
    {
        // Gives "null" when there is no name.
        return String.valueOf(name);
    }
}
