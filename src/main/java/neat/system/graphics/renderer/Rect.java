package neat.system.graphics.renderer;

import neat.system.ObjectPool;

/**
 * A pooled region that views keep as their clip and bounds; it is set once
 * it has an area.
 */
public class Rect extends Region {

    private static ObjectPool pool = new ObjectPool(Rect.class);

    /**
     * Cleared because a pooled rect may still hold the bounds of its last use.
     */
    public static Rect obtain() {
        Rect rect = (Rect) pool.obtain();
        rect.clear();
        return rect;
    }

    public void release() {
        pool.release(this);
    }

    /**
     * Width and height must both be above zero.
     */
    public boolean isSet() {
        return hasArea();
    }

    public void set(int x, int y, int width, int height) {
        setBounds(x, y, width, height);
    }

    public void setPosition(int x, int y) {
        // Keeps the current size.
        setBounds(x, y, width, height);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
