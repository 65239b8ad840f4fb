package neat;

import neat.system.ObjectPool;

/**
 * A pooled first-in first-out queue of tasks.
 */
public class TaskQueue extends Queue
{
    private static ObjectPool pool = new ObjectPool(TaskQueue.class);

    public static TaskQueue create()
    {
        return (TaskQueue) pool.obtain();
    }

    public void recycle()
    {
        pool.release(this);
    }

    /** The oldest task, taken out of the queue, or null when it is empty. */
    public Object poll()
    {
        // Checking isEmpty first lets an empty queue give null instead of calling removeAt on
        // nothing.
        return isEmpty() ? null : removeAt(0);
    }
}
