package neat.system;

/**
 * Base of the key event records; release() hands the record to recycle(),
 * which the pooled kinds override.
 */
public class EventInfo implements Task
{
    public void release()
    {
        recycle();
    }

    /**
     * Does nothing here; kinds that are not pooled are simply dropped.
     */
    public void recycle()
    {
    }
}
