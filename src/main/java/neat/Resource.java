package neat;

/**
 * A resource that a ResourceRef resolves to; whoever resolves one owns the
 * copy and recycles it.
 */
public interface Resource
{
    Resource copy();

    void recycle();

    /** The name it is known by, or null. */
    PooledBytes getName();
}
