package neat;

import neat.system.Loadable;

/**
 * Base of pooled scene items: set up by reset(), cleaned by release(), given
 * back with recycle(), which returnToPool() does for the kinds with a pool.
 */
public class Element implements Loadable, PooledItem
{
    public void reset()
    {
    }

    public void release()
    {
    }

    public void dispose()
    {
        release();
    }

    /**
     * Here this only cleans; the kinds with a pool override it to give themselves back.
     */
    public void returnToPool()
    {
        release();
    }

    public void recycle()
    {
        returnToPool();
    }
}
