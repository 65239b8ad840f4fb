package neat.system.graphics.renderer;

import neat.system.ObjectPool;

/**
 * The visible part of the scene: its size, and its bounds as a region.
 */
public class Viewport {

    private static ObjectPool pool = new ObjectPool(Viewport.class);

    private Rect bounds;

    public static Viewport obtain(int width, int height) {
        Viewport viewport = (Viewport) pool.obtain();
        viewport.bounds = Rect.obtain();
        // Always placed at the origin, so getX and getY are 0.
        viewport.bounds.setBounds(0, 0, width, height);
        return viewport;
    }

    public void release() {
        // Gives back its rect and then itself; its getters throw until it is obtained again.
        bounds.release();
        bounds = null;
        pool.release(this);
    }

    public int getX() {
        return bounds.x;
    }

    public int getY() {
        return bounds.y;
    }

    public int getWidth() {
        return bounds.width;
    }

    public int getHeight() {
        return bounds.height;
    }

    public Region getBounds() {
        return bounds;
    }

    public Rect getRect() {
        return bounds;
    }
}
