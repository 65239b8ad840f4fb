package neat;

/**
 * An item that a registry hands out and that goes back with recycle().
 */
public interface PooledItem
{
    /**
     * After this the caller must not use the item.
     */
    void recycle();
}
