package neat;

import neat.system.Loadable;

/**
 * Base of pooled objects whose pool hooks chain up to their superclass.
 */
public class Poolable implements Loadable
{
    /**
     * Overrides call super so every class level's hook runs.
     */
    public void reset()
    {
    }

    public void dispose()
    {
    }
}
