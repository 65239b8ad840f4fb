package neat.system;

import java.awt.event.MouseEvent;

/**
 * A pooled "mouse released" event.
 */
public class MouseReleasedEvent extends PooledTask
{
    private static ObjectPool pool = new ObjectPool(MouseReleasedEvent.class);

    public static MouseReleasedEvent fromEvent(MouseEvent event)
    {
        MouseReleasedEvent task = (MouseReleasedEvent) pool.obtain();
        // Every field is set from the AWT event, so nothing of the record's last use remains.
        task.readEvent(event);
        return task;
    }

    public void release()
    {
        pool.release(this);
    }
}
