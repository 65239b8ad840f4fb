/*
 * Pooled particle carrying lifetime, scale, offset, rotation, alpha and frame state. It is
 * obtained from a class-wide ObjectPool and returned with recycle. reset restores every one of
 * these fields after the base reset, so a reused particle starts with unit scale, full alpha, no
 * offset or rotation, frame 0 and a lifetime of 1000.
 */
package app.pool;

/*
 * @class Particle
 *		一个粒子.
 */
public class Particle extends neat.Shadow {
	private static neat.system.ObjectPool pool;
	
	public void recycle() {
		pool.release(this);
	}
	
	public static neat.Shadow newShadow() {
		return (neat.Shadow) pool.obtain();
	}
	
	public static Particle obtain() {
		return (Particle) pool.obtain();
	}
	
	public void reset() {
		super.reset();

		lifetime		= 1000;
		scaleX			= 1;
		scaleY			= 1;
		offsetX			= 0;
		offsetY			= 0;
		rotation		= 0;
		// One is the neutral value for both scales and for alpha, and zero is the neutral value
		// for the offsets, rotation and both frame counters.
		alpha			= 1f;
		frameIndex		= 0;
		frameOffset		= 0;
	}

	public void clearReferences() {
		super.clearReferences();

	}
	
	public Particle() {}
	
	// life time
	public int lifetime;
	
	// scalar
	public float scaleX;
	public float scaleY;
    
	// offset
	public float offsetX;
	public float offsetY;
    
	// rotation
	public float rotation;
    
	// alpha
	public float alpha;
	
	// frame
	public int frameIndex;
	public int frameOffset;
	
	private static Class particleClass;
	private static String poolClassName;
	
	static {
		// 解码池对象的类名
		char[] chars = "".toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 87;
					break;
				case 1:
					key = 38;
					break;
				case 2:
					key = 24;
					break;
				case 3:
					key = 113;
					break;
				default:
					key = 88;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		poolClassName = new String(chars).intern();
		pool = new neat.system.ObjectPool(Particle.class);
	}
	
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
