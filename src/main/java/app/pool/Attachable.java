package app.pool;

/**
 * A controller that owns the roots attached to it.
 */
public interface Attachable {
}
