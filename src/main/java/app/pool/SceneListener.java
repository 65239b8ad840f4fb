package app.pool;

/**
 * Told of a scene's frames, draws, end and errors.
 */
public interface SceneListener {

	void onFrame(int delta);

	void onDraw();

	void onEnd();

	/**
	 * A listener gets both a message and the throwable.
	 */
	void onError(String message, Throwable error);

	void release();
}
