/*
 * Wraps one renderer Element showing a rectangle of a texture. attach releases any earlier element
 * and creates a hidden one from the metrics, detach releases it, and most setters do nothing while
 * none is attached. drawClipped copies the matching texture region through a Graphics, clipped to
 * a window. Instances come from a static pool, and reset clears only the stored size.
 */
package app.pool;

import neat.system.Loadable;
import neat.system.ObjectPool;
import neat.system.Recyclable;
import neat.system.graphics.renderer.Element;
import neat.system.graphics.renderer.Graphics;
import neat.system.graphics.renderer.Layer;
import neat.system.graphics.renderer.Rect;
import neat.system.graphics.renderer.Texture;

public class SpriteView implements Loadable, Recyclable {
	
	private static final String SIZE_MISMATCH_TEXT = decode("");
	private static ObjectPool pool = new ObjectPool(SpriteView.class);
	
	private Element view = null;
	private int width;
	private int height;	

	void attach(RenderHost host, ViewMetrics metrics) {
		detach(host);
		view = host.getRenderer().createElement();
		// Example: left 10, right 42, top 0, bottom 16 gives a 32 by 16 source rect, kept as the
		// display size.
		view.setSourceRect(metrics.left, metrics.top, metrics.right - metrics.left, metrics.bottom - metrics.top);
		width = metrics.right - metrics.left;
		height = metrics.bottom - metrics.top;
		view.setVisible(false);
	}

	void detach(RenderHost host) {
		if (view != null) {
			host.getRenderer().releaseElement(view);
			view = null;
		}
	}

	/**
	 * Requires a prior attach, as view is not checked here; the stored size is applied only when
	 * both sides are positive.
	 */
	void setTexture(Texture texture) {
		view.setTexture(texture);
		if (width > 0 && height > 0) {
			view.setSize(width, height);
		}
	}

	void setVisible(boolean visible) {
		if (view != null) {
			view.setVisible(visible);
		}
	}

	void setTransform(float source, float dest) {
		if (view != null) {
			view.setTransform(source, dest);
		}
	}

	void setDepth(int depth) {
		if (view != null) {
			view.setDepth(depth);
		}
	}

	void setPosition(int x, int y) {
		if (view != null) {
			view.setPosition(x, y);
		}
	}

	void translate(int dx, int dy) {
		if (view != null) {
			view.setPosition(view.getX() + dx, view.getY() + dy);
		}
	}

	/**
	 * The size is stored even without an image, so a later setTexture can apply it.
	 */
	void setSize(int width, int height) {
		if (view != null) {
			this.width = width;
			this.height = height;
			if (view.getImage() != null) {
				view.setSize(width, height);
			}
		}
	}

	void setShadow(boolean enabled, int color, float offsetX, float offsetY) {
		if (view != null) {
			if (enabled) {
				view.setShadow(color, offsetX, offsetY);
			} else {
				view.clearShadow(offsetX, offsetY);
			}
		}
	}

	void setFilter(Layer filter) {
		if (view != null) {
			view.addLayer(filter);
		}
	}

	/**
	 * The caller owns the pooled Rect; when detached it is returned as obtained, without set.
	 */
	Rect getBounds() {
		Rect bounds = Rect.obtain();
		if (view != null) {
			bounds.set(view.getX(),
					view.getY(),
					view.getWidth(),
					view.getHeight());
		}
		return bounds;
	}

	/**
	 * cw and ch give the window size and cx, cy its origin in view coordinates; each destination
	 * edge outside the window moves the matching source edge by the same amount.
	 */
	void drawClipped(Graphics g, int cw, int ch, int cx, int cy) {
		if (view == null) {
			return;
		}
		int dwcLeft = 0;
		int dwcTop = 0;
		int dwcRight = dwcLeft + cw;
		int dwcBottom = dwcTop + ch;
		int dsrcLeft = view.getSource().getX();
		int dsrcTop = view.getSource().getY();
		int dsrcRight = dsrcLeft + view.getSource().getWidth();
		int dsrcBottom = dsrcTop + view.getSource().getHeight();
		int ddstLeft = view.getX() - cx;
		int ddstTop = view.getY() - cy;
		int ddstRight = ddstLeft + view.getWidth();
		int ddstBottom = ddstTop + view.getHeight();
		int dsrcWidth = dsrcRight - dsrcLeft;
		int dsrcHeight = dsrcBottom - dsrcTop;
		int ddstWidth = ddstRight - ddstLeft;
		int ddstHeight = ddstBottom - ddstTop;

		// The clipping below moves source and destination edges by equal amounts, which maps
		// pixels one to one only when the two sizes are equal.
		if (ddstWidth != dsrcWidth || ddstHeight != dsrcHeight) {
			// Source and destination sizes must match
			throw new RuntimeException(SIZE_MISMATCH_TEXT);
		}
		if (ddstLeft >= dwcRight || ddstRight <= dwcLeft || ddstTop >= dwcBottom || ddstBottom <= dwcTop) {
			// Reel clipping !!!
			return;
		}
		// Example: destination -10..40 in a 30-wide window with source 100..150 becomes
		// destination 0..30 and source 110..140.
		if (ddstLeft < dwcLeft) {
			// Src clipping...
			dsrcLeft += dwcLeft - ddstLeft;
			ddstLeft = dwcLeft;
		}
		if (ddstTop < dwcTop) {
			// Src clipping...
			dsrcTop += dwcTop - ddstTop;
			ddstTop = dwcTop;
		}
		if (ddstRight	> dwcRight) {
			// Src clipping...
			dsrcRight += dwcRight - ddstRight;
			ddstRight = dwcRight;
		}
		if (ddstBottom > dwcBottom) {
			// Src clipping...
			dsrcBottom += dwcBottom - ddstBottom;
			ddstBottom = dwcBottom;
		}
		// Guards against an empty region on either side after clipping.
		if (ddstLeft >= ddstRight || ddstTop >= ddstBottom || dsrcLeft >= dsrcRight || dsrcTop >= dsrcBottom) {
			// Reel clipping !!!
			return;
		}
		// drawRegion receives right and bottom edges, not widths.
		g.drawRegion(view.getImage(), ddstLeft, ddstTop, ddstRight, ddstBottom, dsrcLeft, dsrcTop, dsrcRight, dsrcBottom);
	}

	public static SpriteView obtain() {
		return (SpriteView)pool.obtain();
	}
	public void recycle() {
		pool.release(this);
	}
	public void reset() {		
		width = 0;
		height = 0;		
	}
		
	/**
	 * Only detach returns the element to the renderer; this just drops the reference.
	 */
	public void dispose() {	
		view=null;
	}

	// Strings are stored XOR-encoded
	private static String decode(String encoded) {
		// Each character is XORed with a key chosen by its index modulo 5, then the result is
		// interned.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 23;
					break;
				case 1:
					key = 95;
					break;
				case 2:
					key = 54;
					break;
				case 3:
					key = 79;
					break;
				default:
					key = 104;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
