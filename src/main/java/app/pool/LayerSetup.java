package app.pool;

import neat.PooledBytes;
import neat.PooledState;
import neat.system.ObjectPool;

/**
 * How a layer looks: its texture, rectangle, clip, scale and alpha.
 * A negative width or scale leaves that part as it is.
 */
public class LayerSetup extends PooledState {

	private static ObjectPool pool = new ObjectPool(LayerSetup.class);

	public PooledBytes key = null;
	public int keyMode;
	public int frame;
	public int rectX, rectY, rectW, rectH;
	public int flags;
	public int clipX, clipY, clipW, clipH;
	public float scaleX, scaleY;
	public float alpha;

	public static LayerSetup obtain() {
		return (LayerSetup) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	/**
	 * A fresh setup has width, clip width and both scales at -1, so it leaves those parts as they
	 * are until they are set; alpha starts at 1.
	 */
	public void reset() {
		super.reset();
		keyMode = -1;
		frame = 0;
		rectW = -1;
		clipW = -1;
		scaleX = scaleY = -1f;
		alpha = 1f;
		flags = 0;
	}

	/**
	 * Releases the key and clears it, so a second call does nothing.
	 */
	public void recycle() {
		super.recycle();
		if (key != null) {
			key.release();
			key = null;
		}
	}
}
