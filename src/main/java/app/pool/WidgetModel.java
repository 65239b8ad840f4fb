package app.pool;

import neat.PooledBytes;
import neat.ResourceRef;

/**
 * A button: its image of one to four frames with the display mode that picks
 * them, where it takes hits (a size of 0 or less is the image's), how long a
 * press lasts and whether it then lets go by itself, the blink interval when
 * toggled, and the keys of the roots that play as it is pressed and released.
 */
public class WidgetModel extends Component2 {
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
}
