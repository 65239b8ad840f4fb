package app.pool;

/**
 * A part that can be clicked.
 */
public interface Clickable {
}
