package app.pool;

import neat.PooledBytes;
import neat.Resource;
import neat.ResourceRef;

/**
 * A view state of a dialog's style: the images of its background, edges,
 * caps and their inner shades, an optional overlay layer with its look, and
 * the area its text and buttons take. Copies share the template's images and
 * look, which the template alone gives back.
 */
public class StateSpec implements Resource {
	/**
	 * Kept under no name of its own, so freed only through recycle() below.
	 */
	public ResourceRef overlay = null;
	public LayerSetup overlayConfig = null;
	public ResourceRef background = null;
	public ResourceRef edgeLeft = null;
	public ResourceRef edgeRight = null;
	public ResourceRef capLeft = null;
	public ResourceRef capRight = null;
	public ResourceRef innerLeft = null;
	public ResourceRef innerRight = null;
	public ResourceRef innerLeftCap = null;
	public ResourceRef innerRightCap = null;
	public int areaX;
	public int areaY;
	public int areaWidth;
	public int areaHeight;
	private boolean copied;

	public Resource copy() {
		StateSpec spec = new StateSpec();
		spec.overlay = overlay;
		spec.overlayConfig = overlayConfig;
		spec.background = background;
		spec.edgeLeft = edgeLeft;
		spec.edgeRight = edgeRight;
		spec.capLeft = capLeft;
		spec.capRight = capRight;
		spec.innerLeft = innerLeft;
		spec.innerRight = innerRight;
		spec.innerLeftCap = innerLeftCap;
		spec.innerRightCap = innerRightCap;
		spec.areaX = areaX;
		spec.areaY = areaY;
		spec.areaWidth = areaWidth;
		spec.areaHeight = areaHeight;
		// Marks the copy as sharing the template's images and look, so its recycle gives nothing
		// back.
		spec.copied = true;
		return spec;
	}

	public void recycle() {
		// A copy returns nothing: recycling the shared references here would give them back under
		// the template and every other copy.
		if (copied) {
			return;
		}
		ResourceRef[] images = {overlay, background, edgeLeft, edgeRight, capLeft, capRight, innerLeft, innerRight, innerLeftCap, innerRightCap};
		for (int i = 0; i < images.length; i++) {
			if (images[i] != null) {
				images[i].recycle();
			}
		}
		// The look is no image reference, so it is let go apart from the loop above.
		if (overlayConfig != null) {
			overlayConfig.release();
		}
	}

	/** A state has no name of its own. */
	public PooledBytes getName() {
		return null;
	}
}
