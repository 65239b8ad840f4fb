package app.pool;

import neat.PooledBytes;
import neat.PooledState;
import neat.Queue;
import neat.system.ObjectPool;

/**
 * How an element looks: its texture, rectangle, offset, clip, scale and
 * alpha, and the layers it is drawn in (the children, or all but the excluded).
 */
public class ElementSetup extends PooledState {

	private static ObjectPool pool = new ObjectPool(ElementSetup.class);

	public PooledBytes key = null;
	public int keyMode;
	public int frame;
	public int rectX, rectY, rectW, rectH;
	public int flags;
	public int offsetX, offsetY;
	public int clipW, clipH;
	public float scaleX, scaleY;
	public float alpha;
	public Queue children = null;
	public Queue excluded = null;

	public static ElementSetup obtain() {
		return (ElementSetup) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void reset() {
		super.reset();
		// rectW, clipW and scale at -1 and offsetX at -1000 mark those fields unset. rectX, rectY,
		// rectH, offsetY, clipH and key are not reset here.
		keyMode = -1;
		frame = 0;
		rectW = -1;
		offsetX = -1000;
		clipW = -1;
		scaleX = scaleY = -1f;
		alpha = 1f;
		flags = 0;
	}

	public void recycle() {
		super.recycle();
		if (key != null) {
			key.release();
			key = null;
		}
		// The queues are dropped without being recycled, unlike key.
		children = null;
		excluded = null;
	}
}
