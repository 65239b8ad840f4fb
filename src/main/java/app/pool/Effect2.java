/*
 * Pooled two-part effect holding a head and a tail resource reference plus a source dialog.
 * Instances are drawn from a class-wide ObjectPool through obtain or newShadow and returned with
 * recycle. clearReferences recycles both resource references and nulls every reference field, so a
 * pooled object keeps nothing from its previous use.
 */
package app.pool;

/*
 * @class Effect2
 *		两件式的Effect.
 */
public class Effect2 extends neat.Shadow {
	private static neat.system.ObjectPool pool;
	
	public void recycle() {
		pool.release(this);
	}
	
	public static neat.Shadow newShadow() {
		return (neat.Shadow) pool.obtain();
	}
	
	public static Effect2 obtain() {
		return (Effect2) pool.obtain();
	}
	
	public void reset() {
		super.reset();
	}

	public void clearReferences() {
		super.clearReferences();
		source = null;
		// Each reference is recycled once and then set to null, so a second call finds null and
		// skips it instead of recycling it again.
		if (headEffect != null) {
			headEffect.recycle();
			headEffect = null;
		}
		if (tailEffect != null) {
			tailEffect.recycle();
			tailEffect = null;
		}
	}
	
	public Effect2() {}
	
	/*
	 * @property headEffect
	 *			始端特效
	 */
	public neat.ResourceRef headEffect = null;
	
	/*
	 * @property tailEffect
	 *			末端特效
	 */
	public neat.ResourceRef tailEffect = null;

	/** The dialog whose state a scene starts from. */
	public Dialog source = null;
	
	private static Class effectClass;
	private static String poolClassName;
	
	static {
		// 解码池对象的类名
		char[] chars = "".toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 51;
					break;
				case 1:
					key = 84;
					break;
				case 2:
					key = 66;
					break;
				case 3:
					key = 58;
					break;
				default:
					key = 39;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		poolClassName = new String(chars).intern();
		// This pool is keyed by Effect2.class, which is why obtain can cast its result back to
		// Effect2.
		pool = new neat.system.ObjectPool(Effect2.class);
	}
	
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
