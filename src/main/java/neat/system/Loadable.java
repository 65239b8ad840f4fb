package neat.system;

/**
 * An object kept in an ObjectPool: reset() runs as it leaves the pool,
 * dispose() as it goes back.
 */
public interface Loadable
{
    /**
     * ObjectPool.obtain calls this on every object it hands out, new or reused.
     */
    void reset();

    /**
     * ObjectPool.release calls this before the object joins the free list.
     */
    void dispose();
}
