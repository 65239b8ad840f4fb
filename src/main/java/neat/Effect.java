package neat;

import neat.system.Loadable;

/**
 * Base of pooled effects: set up by initialize() and cleaned by release().
 */
public class Effect implements Loadable
{
    public void initialize()
    {
    }

    public void release()
    {
    }

    /**
     * Resetting runs the same setup as initialize().
     */
    public void reset()
    {
        initialize();
    }

    /**
     * Disposing only cleans, as release() does.
     */
    public void dispose()
    {
        release();
    }
}
