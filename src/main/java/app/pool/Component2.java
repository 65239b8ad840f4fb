package app.pool;

import neat.Command;
import neat.PooledBytes;
import neat.Shadow;
import neat.system.Loadable;

/**
 * Base of the scene's data components: a record and a command known by its
 * key. Pooled kinds are set up by reset() and cleaned by release(), and go
 * back with returnToPool(); createRoot() makes the actor that runs one.
 */
public abstract class Component2 extends Shadow implements Command, ControlModel, Loadable {

	/** The key the component is known by. */
	public PooledBytes keyRef = null;

	public PooledBytes getKeyRef() {
		return keyRef;
	}

	public void reset() {
	}

	public void release() {
		// The null check lets release run more than once; afterwards getKeyRef returns null.
		if (keyRef != null) {
			keyRef.recycle();
			keyRef = null;
		}
	}

	public void dispose() {
		// Here dispose and returnToPool only clean. A pooled kind overrides returnToPool to hand
		// itself back.
		release();
	}

	/** Gives the component back; one without a pool of its own is only cleaned. */
	public void returnToPool() {
		release();
	}

	/** The actor that runs this component, or null for one that only holds data. */
	public RootNode createRoot() {
		return null;
	}
}
