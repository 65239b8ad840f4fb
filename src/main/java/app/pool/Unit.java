package app.pool;

/**
 * The world's unit on a track, at the track's start, told by its runner
 * whether guide markers are showing and when they have passed the end.
 */
public class Unit {
    private int x;
    private int y;
    private boolean markersActive;

    /**
     * The position is fixed at construction; markers start off and only the runner turns them on.
     */
    public Unit(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public boolean isMarkersActive() {
        return markersActive;
    }

    public void setMarkersActive(boolean active) {
        markersActive = active;
    }

    // Nothing in the world waits for the markers to pass.
    public void onMarkersPassed() {
    }
}
