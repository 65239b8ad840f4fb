package app.pool;

import neat.PooledObject;

/**
 * A running dialog, with the state record it is in.
 */
public class Dialog {

	private PooledObject state = null;

	public PooledObject getState() {
		return state;
	}

	public void setState(PooledObject state) {
		this.state = state;
	}
}
