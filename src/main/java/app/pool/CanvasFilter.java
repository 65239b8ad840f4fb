package app.pool;

/**
 * Lets the canvases that are active take input.
 */
public class CanvasFilter {
	public boolean accepts(PooledCanvas canvas) {
		// The flag is read on every call, so switching it takes effect at once.
		return canvas.active;
	}
}
