package app.pool;

import neat.PooledList;

/**
 * A script of Pickup items that a ScriptPlayer plays one after another.
 */
public class Script extends Component2 {
	public PooledList items = null;

	/**
	 * Each root made is a ScriptPlayer from its pool.
	 */
	public RootNode createRoot() {
		return ScriptPlayer.obtain();
	}
}
