package app.pool;

/**
 * The world's unit on a track, at the track's start, told by its runner
 * whether guide markers are showing and when they have passed the end.
 */
public class Unit {
    private int x;
    private int y;
    private boolean markersActive;
    private int markersPassed;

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

    public void onMarkersPassed() {
        markersPassed++;
    }
}
