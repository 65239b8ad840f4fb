package app.pool;

import neat.system.Loadable;
import neat.system.ObjectPool;
import neat.system.Recyclable;
import neat.system.graphics.renderer.Element;

/**
 * A cell of the number card: where it is, its number, whether it is marked,
 * the label that shows the number and the hover sprite over it.
 */
public class Cell implements Loadable, Recyclable {
    /**
     * Cells come from a shared pool, so an obtained cell may hold the values of an earlier use.
     */
    private static ObjectPool pool = new ObjectPool(Cell.class);
    public int x;
    public int y;
    public int centerX;
    public int centerY;
    public int col;
    public int row;
    public int value;
    public boolean done;
    public float progress;
    public Widget sprite = null;
    public Element animSprite = null;

    public static Cell obtain() {
        return (Cell) pool.obtain();
    }

    public void recycle() {
        pool.release(this);
    }

    public void reset() {
        // Only done and progress are cleared; position, value and the sprites keep what was last
        // set.
        done = false;
        progress = 0.0F;
    }

    public void dispose() {
        // The sprites are only dropped here, not released.
        sprite = null;
        animSprite = null;
    }
}
