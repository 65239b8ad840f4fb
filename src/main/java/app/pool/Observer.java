package app.pool;

/**
 * Watches the roots of a controller's scene graph.
 */
public interface Observer {
}
