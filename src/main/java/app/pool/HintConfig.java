package app.pool;

import neat.MediaSet;
import neat.PooledBytes;
import neat.PooledHashtable;

/**
 * A HintPanel's definition: the font of its bubbles' text and the style to
 * select when a script names none, its bubbles by name, the hover targets in
 * their order, how long the pointer must rest on one, and the events posted
 * as a bubble shows and as a hover hint ends.
 */
public class HintConfig extends Component2 {
	public PooledBytes layerSet = null;
	public PooledBytes defaultKey = null;
	public PooledHashtable bubbles = null;
	public MediaSet hoverTargets = null;
	public int hoverDelay;
	public PooledBytes showEvent = null;
	public PooledBytes hideEvent = null;

	public RootNode createRoot() {
		// Each attach gets its own panel from HintPanel.obtain; the config only holds data.
		return HintPanel.obtain();
	}
}
