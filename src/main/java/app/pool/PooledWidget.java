/*
 * Pooled progress element that takes instances from one static pool and frees them back through
 * returnToPool. Its root comes from ComputedStyle.obtain rather than a constructor. Reset puts
 * capacity back to 1000 after the superclass reset. Release recycles the overlay, mask, layer,
 * render and bounds objects and nulls each field.
 */
package app.pool;

import neat.PooledHashtable;
import neat.PooledList;
import neat.Shadow;
import neat.ShadowRef;
import neat.system.ObjectPool;

/**
 * A pooled element that recycles its attached objects when it is released.
 */
public class PooledWidget extends Progress {

    public ShadowRef overlay = null;
    public PooledList mask = null;
    public int capacity;
    public PooledHashtable layer = null;
    public RenderNode render = null;
    public BoundsNode bounds = null;

    @Override
    public RootNode createRoot() {
        return ComputedStyle.obtain();
    }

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

    public static PooledWidget obtain() {
        return (PooledWidget) pool.obtain();
    }

    @Override
    public void reset() {
        super.reset();
        capacity = 1000;
    }

    @Override
    public void release() {
        super.release();
        // The null checks skip fields that were never set. Clearing a field after recycling it
        // stops a second release from recycling the same object twice.
        if (overlay != null) {
            overlay.recycle();
            overlay = null;
        }
        if (mask != null) {
            mask.recycle();
            mask = null;
        }
        if (layer != null) {
            layer.recycle();
            layer = null;
        }
        if (render != null) {
            render.recycle();
            render = null;
        }
        if (bounds != null) {
            bounds.recycle();
            bounds = null;
        }
    }

    private static final ObjectPool pool = new ObjectPool(
            PooledWidget.class);

}
