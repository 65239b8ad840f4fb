/*
 * Pooled Effect carrying two optional resource references. newShadow and obtain draw from the same
 * static pool and returnToPool gives instances back; release recycles and nulls each reference
 * that is set before calling the superclass release.
 */
package app.pool;

import neat.Effect;
import neat.ResourceRef;
import neat.system.ObjectPool;

public class ShadowEffect extends Effect {

	private static ObjectPool pool = new ObjectPool(ShadowEffect.class);
	
	public ResourceRef shadowLayer = null;
	public ResourceRef glowLayer = null;

	public void returnToPool() {
		pool.free(this);
	}
	
	public static Effect newShadow() {
		return (Effect)pool.obtain();
	}
	
	public static ShadowEffect obtain() {
		return (ShadowEffect)pool.obtain();
	}		
	
	public void initialize() {
		super.initialize();
	}
	
	public void release() {		
		if (shadowLayer != null) {
			shadowLayer.recycle();
			shadowLayer = null;
		}
		if (glowLayer != null) {
			glowLayer.recycle();
			glowLayer = null;
		}
		super.release();
	}
}
