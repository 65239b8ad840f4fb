package neat.system;

/**
 * A pooled request to draw the frame.
 */
public class DrawEvent implements Task {

    private static ObjectPool pool = new ObjectPool(DrawEvent.class);

    public static DrawEvent obtain() {
        return (DrawEvent) pool.obtain();
    }

    public void release() {
        // The event carries no state, so nothing needs clearing before it goes back.
        pool.release(this);
    }
}
