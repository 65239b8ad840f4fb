package app.pool;

import neat.PooledHashtable;

/**
 * A model whose canvases are registered by key; a ComponentBinder runs it.
 */
public class PooledBase extends Component2 {
	public PooledHashtable registry = null;

	public RootNode createRoot() {
		return ComponentBinder.obtain();
	}

	/**
	 * Clears the entries before recycling the table, then drops it, so a second release does
	 * nothing.
	 */
	public void release() {
		super.release();
		if (registry != null) {
			registry.clearAll();
			registry.recycle();
			registry = null;
		}
	}
}
