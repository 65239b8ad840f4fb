package neat;

/**
 * A loaded instruction for the scene: known by its key, given back with release().
 */
public interface Command
{
    /** The key it is known by; the caller copies it to keep it. */
    PooledBytes getKeyRef();

    /**
     * The key from getKeyRef() belongs to the command, so copy it before releasing.
     */
    void release();
}
