package app.pool;

import neat.system.Loadable;
import neat.system.ObjectPool;
import neat.system.Recyclable;

/**
 * An item of the world on a number: the ball of a called number (kind 0), or
 * a special item of kind 1 to 9 with a score of its own. An item on a track
 * has a position on it, in the track's units, and stands where that puts it.
 */
public class ItemRef implements Loadable, Recyclable {
    private static ObjectPool pool = new ObjectPool(ItemRef.class);
    private int number;
    private int kind;
    private int score;
    private int x;
    private int y;
    private TrackLayout track;
    private int trackIndex;
    private int position;
    private int size;
    private boolean removed;

    public static ItemRef obtain(int number, int kind, int score) {
        // obtain sets only number, kind and score; the track fields keep whatever reset last left.
        ItemRef item = (ItemRef) pool.obtain();
        item.number = number;
        item.kind = kind;
        item.score = score;
        return item;
    }

    public void recycle() {
        pool.release(this);
    }

    // An item of the size on a track, at its start.
    public static ItemRef obtainOnTrack(int number, int kind, int trackIndex, TrackLayout track, int size) {
        // Items on a track start with a score of 0.
        ItemRef item = obtain(number, kind, 0);
        item.trackIndex = trackIndex;
        item.track = track;
        item.size = size;
        // setPosition(int) reads the track, so track must be assigned before this call.
        item.setPosition(track.getStart());
        return item;
    }

    public void reset() {
        x = 0;
        y = 0;
        track = null;
        trackIndex = -1;
        position = 0;
        size = 0;
        removed = false;
    }

    public void dispose() {
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setPosition(int position) {
        this.position = position;
        // x and y follow from the track. An item without a track throws NullPointerException here,
        // so it uses the two-argument form.
        setPosition(track.getX(position), track.getY(position));
    }

    public int getPosition() {
        return position;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public TrackLayout getLayout() {
        return track;
    }

    // Where the item came from: 2 a track, 1 a call (its ball), 0 elsewhere.
    public int getSource() {
        // The track test comes first: a ball of kind 0 on a track gives 2, not 1.
        return track != null ? 2 : kind == 0 ? 1 : 0;
    }

    // An item sets no amount for others to reach.
    public int getThreshold() {
        return -1;
    }

    public int getSize() {
        return size;
    }

    // Items are pushed along; none is fixed to its place.
    public boolean isFixed() {
        return false;
    }

    public void setRemoved() {
        // Only a mark; the item stays in use until it is recycled, and reset clears the mark.
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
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

    public int getType() {
        return getKind();
    }

    public int getScore() {
        return score;
    }

    // The number the item is on.
    public int getCellIndex() {
        // The cell index is the number itself, not a position on the card.
        return number;
    }

    public boolean matchesCell(int value) {
        return value == number;
    }
}
