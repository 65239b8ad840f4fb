/*
 * Pooled element that takes instances from one static pool through obtain or newShadow and gives
 * them back through returnToPool. Release recycles each attached overlay, primary and secondary
 * object and nulls its field, so a reused instance starts without them.
 */
package app.pool;

import neat.Element;
import neat.PooledBytes;
import neat.Shadow;
import neat.system.ObjectPool;

/**
 * A pooled element that recycles its attached objects when it is released.
 */
public class PooledCanvas extends Element {

    public boolean active;
    public PooledBytes primary = null;
    public PooledBytes secondary = null;
    public Element overlay = null;

    @Override
    public void returnToPool() {
        pool.free(this);
    }

    /**
     * Obtains an instance from the shared pool.
     */
    public static Shadow newShadow() {
        return (Shadow) pool.obtain();
    }

    public static PooledCanvas obtain() {
        return (PooledCanvas) pool.obtain();
    }

    @Override
    public void reset() {
        super.reset();
        // Set back to false after the superclass reset, so an instance taken from the pool again
        // starts inactive.
        active = false;
    }

    @Override
    public void release() {
        super.release();
        if (overlay != null) {
            overlay.recycle();
            overlay = null;
        }
        if (primary != null) {
            primary.recycle();
            primary = null;
        }
        if (secondary != null) {
            secondary.recycle();
            secondary = null;
        }
    }

    /**
     * One pool shared by all instances; obtain, newShadow and returnToPool all go through it.
     */
    private static final ObjectPool pool = new ObjectPool(
            PooledCanvas.class);

}
