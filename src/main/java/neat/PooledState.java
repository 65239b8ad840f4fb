package neat;

/**
 * Base of the pooled state commands: reset() runs as one leaves its pool,
 * recycle() as it goes back.
 */
public abstract class PooledState implements Command
{
    /** The key the state is known by, or null. */
    public PooledBytes keyRef = null;

    public PooledBytes getKeyRef()
    {
        // Returns the held key itself; callers copy it to keep it.
        return keyRef;
    }

    public void reset()
    {
    }

    public void recycle()
    {
        // Cleared after recycling, so a second recycle does nothing.
        if (keyRef != null) {
            keyRef.recycle();
            keyRef = null;
        }
    }
}
