package app.pool;

/**
 * The screen that runs under the dialogs: a help dialog suspends it.
 */
public class ScreenManager {
	private boolean active = true;

	public boolean isActive() {
		return active;
	}

	public void suspend() {
		active = false;
	}
}
