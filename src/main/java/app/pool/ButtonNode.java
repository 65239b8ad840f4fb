package app.pool;

import neat.PooledBytes;

/**
 * A root that is a button: the key of its hover hint and its centre.
 */
public interface ButtonNode extends RootNode {
	/**
	 * The key of the hint shown while the pointer rests on the button.
	 */
	PooledBytes getHintKey();

	int getCenterX();

	int getCenterY();
}
