package neat.system;

import java.awt.event.KeyEvent;

/**
 * A pooled "key released" event.
 */
public class KeyReleasedEvent extends KeyEventInfo
{
    private static ObjectPool pool = new ObjectPool(KeyReleasedEvent.class);

    public static KeyReleasedEvent obtain(KeyEvent event)
    {
        KeyReleasedEvent e = (KeyReleasedEvent) pool.obtain();
        e.readEvent(event);
        return e;
    }

    public void recycle()
    {
        // The pool's recycle and release do the same: cleanup hook first, then the free list.
        pool.recycle(this);
    }
}
