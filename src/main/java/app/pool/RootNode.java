package app.pool;

/**
 * A root of the scene graph: a component attached to the controller.
 */
public interface RootNode {
}
