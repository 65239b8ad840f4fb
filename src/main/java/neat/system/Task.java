package neat.system;

/**
 * A queued unit of input or work; release() gives it back once it is handled.
 */
public interface Task
{
    /**
     * SystemComponent.dispatch calls this after delivery, so receivers must not keep the task.
     */
    void release();
}
