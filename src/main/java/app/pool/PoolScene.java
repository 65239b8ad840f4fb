package app.pool;

import neat.system.ObjectPool;

/**
 * The game's scene: its controller is a RenderBatch.
 */
public class PoolScene extends GameScene {

    /**
     * Every scene comes from and goes back to this one pool, shared by the class.
     */
    private static ObjectPool pool = new ObjectPool(PoolScene.class);

    public static PoolScene obtain() {
        return (PoolScene) pool.obtain();
    }

    public void recycle() {
        pool.release(this);
    }

    protected RenderBatch createController() {
        return RenderBatch.obtain();
    }
}
