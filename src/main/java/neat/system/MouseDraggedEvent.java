package neat.system;

import java.awt.event.MouseEvent;

/**
 * A pooled "mouse dragged" event.
 */
public class MouseDraggedEvent extends PooledTask
{
    private static ObjectPool pool = new ObjectPool(MouseDraggedEvent.class);

    public static MouseDraggedEvent fromEvent(MouseEvent event)
    {
        MouseDraggedEvent task = (MouseDraggedEvent) pool.obtain();
        task.readEvent(event);
        return task;
    }

    public static MouseDraggedEvent copyOf(MouseDraggedEvent copy)
    {
        MouseDraggedEvent target = (MouseDraggedEvent) pool.obtain();
        // The copy is a separate pooled record, so each one can be released on its own.
        target.copyFrom(copy);
        return target;
    }

    public void release()
    {
        // Goes straight back; x, y and primary stay until the next fromEvent or copyOf overwrites
        // them.
        pool.release(this);
    }
}
