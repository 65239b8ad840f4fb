package app.pool;

/**
 * A definition that an actor binds to.
 */
public interface ControlModel {
}
