package app.pool;

/**
 * A part that is told when it is shown and hidden.
 */
public interface Drawable {
	void show();

	void hide();
}
