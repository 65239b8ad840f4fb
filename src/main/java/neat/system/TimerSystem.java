package neat.system;

/**
 * The clock of the frame loop: while the system runs, each tick hands the
 * system an UpdateEvent with the time since the last tick, polls it, and
 * hands it a DrawEvent.
 */
public class TimerSystem extends SystemComponent {

    public static final Object KEY = TimerSystem.class;
    private static ObjectPool pool = new ObjectPool(TimerSystem.class);

    private long interval;
    private long lastTick;
    /**
     * volatile, since start and stop may run on another thread than the one reading it.
     */
    private volatile boolean running;

    public static TimerSystem create(SystemComponent parent) {
        TimerSystem timer = (TimerSystem) pool.obtain();
        timer.attach(parent, KEY);
        return timer;
    }

    public void recycle() {
        pool.release(this);
    }

    /** Milliseconds between ticks. */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    public long getInterval() {
        return interval;
    }

    public boolean isRunning() {
        return running;
    }

    public void tick() {
        long now = System.currentTimeMillis();
        // The first tick measures from onStart; e.g. a start at 1000 ms and a tick at 1016 ms give
        // a delta of 16.
        long delta = now - lastTick;
        lastTick = now;
        // Update, then poll, then draw, so each frame drawn shows this tick's update.
        dispatch(UpdateEvent.obtain(delta));
        getRoot().poll();
        dispatch(DrawEvent.obtain());
    }

    protected void onStart() {
        lastTick = System.currentTimeMillis();
        // lastTick is set on start, so the first delta never spans the time since the epoch.
        running = true;
    }

    protected void onStop() {
        running = false;
    }

    public void reset() {
        super.reset();
        // Every reused timer starts stopped, with a 10 ms interval.
        interval = 10L;
        running = false;
    }
}
