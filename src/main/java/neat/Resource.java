package neat;

/**
 * A resource that a ResourceRef resolves to; whoever resolves one owns the
 * copy and recycles it.
 */
public abstract class Resource
{
    public abstract Resource copy();

    public abstract void recycle();
}
