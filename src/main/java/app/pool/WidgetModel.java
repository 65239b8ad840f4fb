package app.pool;

import neat.PooledBytes;
import neat.Resource;
import neat.ResourceRef;

/**
 * A button: its image of one to four frames with the display mode that picks
 * them, where it takes hits (a size of 0 or less is the image's), how long a
 * press lasts and whether it then lets go by itself, the blink interval when
 * toggled, and the keys of the roots that play as it is pressed and released.
 * As a resource it is known by its key.
 */
public class WidgetModel extends Component2 implements Resource {
	public ResourceRef image = null;
	public int displayMode;
	public boolean inverted;
	public int hitOffsetX;
	public int hitOffsetY;
	public int hitWidth;
	public int hitHeight;
	public int pressDuration;
	public boolean autoRelease;
	public int blinkInterval;
	public PooledBytes pressEffect = null;
	public PooledBytes releaseEffect = null;

	public RootNode createRoot() {
		return FocusableWidget.obtain();
	}

	public PooledBytes getName() {
		return keyRef;
	}

	public Resource copy() {
		WidgetModel model = new WidgetModel();
		// Each text is copied so that each model recycles only its own.
		model.keyRef = copyOf(keyRef);
		// The copy takes its own reference by the image's name rather than sharing this one, since
		// release recycles it.
		model.image = image == null ? null : ResourceRef.obtain(image.getName(), null);
		model.displayMode = displayMode;
		model.inverted = inverted;
		model.hitOffsetX = hitOffsetX;
		model.hitOffsetY = hitOffsetY;
		model.hitWidth = hitWidth;
		model.hitHeight = hitHeight;
		model.pressDuration = pressDuration;
		model.autoRelease = autoRelease;
		model.blinkInterval = blinkInterval;
		model.pressEffect = copyOf(pressEffect);
		model.releaseEffect = copyOf(releaseEffect);
		return model;
	}

	private static PooledBytes copyOf(PooledBytes text) {
		return text == null ? null : text.copy();
	}

	public void recycle() {
		returnToPool();
	}

	public void release() {
		super.release();
		if (image != null) {
			image.recycle();
			// Fields are cleared after recycling so a second release gives nothing back twice.
			image = null;
		}
		if (pressEffect != null) {
			pressEffect.recycle();
			pressEffect = null;
		}
		if (releaseEffect != null) {
			releaseEffect.recycle();
			releaseEffect = null;
		}
	}
}
