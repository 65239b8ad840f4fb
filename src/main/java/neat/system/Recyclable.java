package neat.system;

/**
 * An object that goes back to its pool with recycle().
 */
public interface Recyclable
{
    /**
     * After this call the object belongs to its pool again.
     */
    void recycle();
}
