package app.pool;

import neat.system.Loadable;
import neat.system.ObjectPool;
import neat.system.Recyclable;

/**
 * An item of the world on a number: the ball of a called number (kind 0), or
 * a special item of kind 1 to 9 with a score of its own.
 */
public class ItemRef implements Loadable, Recyclable {
    private static ObjectPool pool = new ObjectPool(ItemRef.class);
    private int number;
    private int kind;
    private int score;
    private int x;
    private int y;

    public static ItemRef obtain(int number, int kind, int score) {
        ItemRef item = (ItemRef) pool.obtain();
        item.number = number;
        item.kind = kind;
        item.score = score;
        return item;
    }

    public void recycle() {
        pool.release(this);
    }

    public void reset() {
        x = 0;
        y = 0;
    }

    public void dispose() {
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    // The item is drawn where it stands.
    public int getSpriteX() {
        return x;
    }

    public int getSpriteY() {
        return y;
    }

    public int getKind() {
        return kind;
    }

    public int getScore() {
        return score;
    }

    // The number the item is on.
    public int getCellIndex() {
        return number;
    }

    public boolean matchesCell(int value) {
        return value == number;
    }
}
