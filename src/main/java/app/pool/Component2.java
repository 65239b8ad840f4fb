package app.pool;

import neat.Command;
import neat.PooledBytes;

/**
 * Base of the scene's data components: a command known by its key.
 */
public abstract class Component2 implements Command {

	/** The key the component is known by. */
	public PooledBytes keyRef = null;

	public PooledBytes getKeyRef() {
		return keyRef;
	}
}
