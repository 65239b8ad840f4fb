package app.pool;

import neat.PooledBytes;

/**
 * The text limits of a style and the icons at its ends.
 */
public class BoundsNode {
	public int maxLines;
	public int maxLength;
	public PooledBytes endIcon = null;
	public PooledBytes startIcon = null;

	public void recycle() {
		// The null checks let recycle run more than once; each icon is given back and then
		// cleared.
		if (endIcon != null) {
			endIcon.recycle();
			endIcon = null;
		}
		if (startIcon != null) {
			startIcon.recycle();
			startIcon = null;
		}
	}
}
