package app.pool;

/**
 * The runtime of a Screen: the screen that runs under the dialogs, which a
 * help dialog suspends. A controller's node finds it among its roots.
 */
public class ScreenManager implements RootNode {
	/**
	 * A manager starts active. Nothing sets it active again, so once suspended it stays so.
	 */
	private boolean active = true;

	public boolean isActive() {
		return active;
	}

	public void suspend() {
		active = false;
	}

	/**
	 * Each call makes a new, active manager.
	 */
	public static RootNode getRootNode() {
		return new ScreenManager();
	}
}
