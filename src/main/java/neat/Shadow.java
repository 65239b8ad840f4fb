package neat;

/**
 * Base of the pooled state records: reset() runs as one leaves its pool,
 * clearReferences() as it goes back.
 */
public class Shadow
{
    public void reset()
    {
    }

    /**
     * Both hooks do nothing at this level.
     */
    public void clearReferences()
    {
    }
}
