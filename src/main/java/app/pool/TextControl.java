/*
 * Pooled state holding one text buffer and an int state; acquire and newShadow take from a shared
 * pool, release returns to it, and reset zeroes state.
 */
package app.pool;

import neat.PooledBytes;
import neat.PooledState;
import neat.system.ObjectPool;

public class TextControl extends PooledState {

	private static ObjectPool pool = new ObjectPool(TextControl.class);
	
	public PooledBytes text = null;
	public int state;

	public void release() {
		pool.release(this);
	}

	public static PooledState newShadow() {
		return (PooledState) pool.acquire();
	}

	public static TextControl acquire() {
		return (TextControl) pool.acquire();
	}
	
	public TextControl() {
	}
	
	public void reset() {
		super.reset();
		state = 0;
	}
	
	/**
	 * Unlike CommandLineState, this runs the parent recycle before text is released.
	 */
	public void recycle() {
		super.recycle();
		if(text != null) {
			text.release();
			text = null;
		}
	}
	
}
