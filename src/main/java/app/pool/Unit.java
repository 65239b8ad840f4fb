package app.pool;

/**
 * The world's unit on a track, told by its runner whether guide markers are
 * showing and when they have passed the end.
 */
public class Unit {
    private boolean markersActive;
    private int markersPassed;

    public void setMarkersActive(boolean active) {
        markersActive = active;
    }

    public void onMarkersPassed() {
        markersPassed++;
    }
}
