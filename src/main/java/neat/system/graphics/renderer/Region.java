package neat.system.graphics.renderer;

import neat.system.ObjectPool;

/**
 * A pooled rectangular area; an empty region has no area.
 */
public class Region {

    private static ObjectPool pool = new ObjectPool(Region.class);

    public int x, y, width, height;

    public static Region obtain() {
        Region region = (Region) pool.obtain();
        // A pooled region may hold old bounds, so every obtained one starts empty.
        region.clear();
        return region;
    }

    public void release() {
        pool.release(this);
    }

    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void copyFrom(Region other) {
        setBounds(other.x, other.y, other.width, other.height);
    }

    public void clear() {
        setBounds(0, 0, 0, 0);
    }

    public boolean hasArea() {
        return width > 0 && height > 0;
    }

    /** Grows this region to the bounding box of both. */
    public void union(Region other) {
        // An empty operand does not count: union with empty leaves this as it is, and an empty
        // region takes the other whole.
        if (!other.hasArea()) {
            return;
        }
        if (!hasArea()) {
            copyFrom(other);
            return;
        }
        // The box also covers any gap: (0,0,10,10) with (20,5,5,5) gives (0,0,25,10).
        int right = Math.max(x + width, other.x + other.width);
        int bottom = Math.max(y + height, other.y + other.height);
        x = Math.min(x, other.x);
        y = Math.min(y, other.y);
        width = right - x;
        height = bottom - y;
    }

    /** Shrinks this region to the part it shares with the other. */
    public void intersect(Region other) {
        // The far edges are taken before x and y move. (0,0,10,10) with (5,5,10,10) gives
        // (5,5,5,5).
        int right = Math.min(x + width, other.x + other.width);
        int bottom = Math.min(y + height, other.y + other.height);
        x = Math.max(x, other.x);
        y = Math.max(y, other.y);
        width = right - x;
        height = bottom - y;
        if (!hasArea()) {
            // Disjoint regions end as 0,0,0,0, so every empty result compares equal.
            clear();
        }
    }

    public boolean intersects(Region other) {
        // Regions that only touch do not intersect: (0,0,10,10) and (10,0,5,5) give false.
        return hasArea() && other.hasArea()
                && x < other.x + other.width && other.x < x + width
                && y < other.y + other.height && other.y < y + height;
    }

    public boolean equals(Object other) {
        if (!(other instanceof Region)) {
            return false;
        }
        Region region = (Region) other;
        // Any region with the same four numbers is equal, a Rect included.
        return x == region.x && y == region.y && width == region.width && height == region.height;
    }

    public int hashCode() {
        return ((x * 31 + y) * 31 + width) * 31 + height;
    }
}
