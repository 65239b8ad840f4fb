package app.pool;

/**
 * A part that brings what it shows up to date as the frame is drawn.
 */
public interface Clickable {
	/**
	 * ComponentManager.refresh calls this on every root that implements it, once per drawn frame.
	 */
	void flush();
}
