package app.pool;

/**
 * A part that takes pointer input.
 */
public interface Visitable {
}
