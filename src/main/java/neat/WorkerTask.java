package neat;

import neat.system.ObjectPool;

/**
 * A pooled worker: runs one Runnable in a thread of its own. recycle() may be
 * called from that thread itself, so it neither joins nor interrupts it.
 */
public class WorkerTask
{
    private static ObjectPool pool = new ObjectPool(WorkerTask.class);

    private String name;
    private boolean daemon;
    private Thread thread;

    public static WorkerTask createWith(PooledBytes name)
    {
        WorkerTask task = (WorkerTask) pool.obtain();
        task.name = name.toString();
        // A reused worker is non-daemon again; setDaemon() has to come before execute() to reach
        // the thread.
        task.daemon = false;
        return task;
    }

    public void setDaemon()
    {
        daemon = true;
    }

    public void execute(Runnable runnable)
    {
        // Each execute() starts a new thread named after the worker.
        thread = new Thread(runnable, name);
        thread.setDaemon(daemon);
        thread.start();
    }

    public void recycle()
    {
        // Only the reference is dropped; the thread goes on running, since recycle() may run on
        // it.
        thread = null;
        pool.release(this);
    }

    public void release()
    {
        recycle();
    }

    /** Sleeps for the given milliseconds; an interrupt only ends the sleep. */
    public static void sleep(long millis)
    {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }
}
