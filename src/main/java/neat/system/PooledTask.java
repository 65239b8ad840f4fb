package neat.system;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

/**
 * Base of the pooled mouse events: where the pointer was, and whether the
 * primary button was involved.
 */
public abstract class PooledTask implements Task
{
    public int x;
    public int y;
    public boolean primary;

    protected void readEvent(MouseEvent event)
    {
        x = event.getX();
        y = event.getY();
        // Only the primary button is recorded; any other button leaves primary false.
        primary = (event.getModifiers() & InputEvent.BUTTON1_MASK) != 0;
    }

    protected void copyFrom(PooledTask other)
    {
        // Copies every field, so the copy matches its source exactly.
        x = other.x;
        y = other.y;
        primary = other.primary;
    }
}
