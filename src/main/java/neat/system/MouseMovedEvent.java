package neat.system;

import java.awt.event.MouseEvent;

/**
 * A pooled "mouse moved" event.
 */
public class MouseMovedEvent extends PooledTask
{
    private static ObjectPool pool = new ObjectPool(MouseMovedEvent.class);

    public static MouseMovedEvent fromEvent(MouseEvent event)
    {
        MouseMovedEvent task = (MouseMovedEvent) pool.obtain();
        // Every field is set from the AWT event, so nothing of the record's last use remains.
        task.readEvent(event);
        return task;
    }

    public static MouseMovedEvent copyOf(MouseMovedEvent copy)
    {
        MouseMovedEvent target = (MouseMovedEvent) pool.obtain();
        // A separate pooled record, so the copy and the original are released apart.
        target.copyFrom(copy);
        return target;
    }

    public void release()
    {
        pool.release(this);
    }
}
