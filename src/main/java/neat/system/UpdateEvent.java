package neat.system;

/**
 * A pooled tick of the frame loop: the milliseconds since the last one.
 */
public class UpdateEvent implements Task {

    private static ObjectPool pool = new ObjectPool(UpdateEvent.class);

    public long delta;

    public static UpdateEvent obtain(long delta) {
        UpdateEvent event = (UpdateEvent) pool.obtain();
        // delta is set after obtain, so the caller never sees the value of its last use.
        event.delta = delta;
        return event;
    }

    public void release() {
        pool.release(this);
    }
}
