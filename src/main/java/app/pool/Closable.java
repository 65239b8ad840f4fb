package app.pool;

/**
 * A part that shows and hides.
 */
public interface Closable {
}
