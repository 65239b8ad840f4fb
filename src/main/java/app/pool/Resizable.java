package app.pool;

/**
 * A part that scrolls its contents.
 */
public interface Resizable {
}
