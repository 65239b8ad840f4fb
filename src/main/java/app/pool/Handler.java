package app.pool;

/**
 * Told of the id of an image that an actor picks.
 */
public interface Handler {
	void handle(Object id);
}
