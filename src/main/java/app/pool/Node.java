package app.pool;

/**
 * A node of the scene graph that actors hang on.
 */
public class Node {
}
