package app.pool;

import neat.PooledBytes;

/**
 * The sizes and transforms of a style; a negative float is unset.
 */
public class RenderNode {
	public int minWidth;
	public int widthUnit;
	public int minHeight;
	public int maxWidth;
	/**
	 * The floats start at -1, unset; the ints start at 0.
	 */
	public float lineSpacing = -1;
	public float scaleX = -1;
	public float scaleY = -1;
	public float rotation = -1;
	public float skewX = -1;
	public float skewY = -1;
	public PooledBytes borderImage = null;

	public void recycle() {
		if (borderImage != null) {
			borderImage.recycle();
			borderImage = null;
		}
	}
}
