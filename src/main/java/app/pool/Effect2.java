package app.pool;

/*
 * @class Effect2
 *		两件式的Effect.
 */
public class Effect2 extends neat.jb {
	private static neat.system.g pool;
	
	public void recycle() {
		pool.a(this);
	}
	
	public static neat.jb newShadow() {
		return (neat.jb) pool.a();
	}
	
	public static Effect2 obtain() {
		return (Effect2) pool.a();
	}
	
	public void g() {
		super.g();
	}

	public void h() {
		super.h();
		
		if (headEffect != null) {
			headEffect.f();
			headEffect = null;
		}
		if (tailEffect != null) {
			tailEffect.f();
			tailEffect = null;
		}
	}
	
	public Effect2() {}
	
	/*
	 * @property headEffect
	 *			始端特效
	 */
	public neat.kb headEffect = null;
	
	/*
	 * @property tailEffect
	 *			末端特效
	 */
	public neat.kb tailEffect = null;
	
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
		pool = new neat.system.g(effectClass != null ? effectClass : (effectClass = loadClass(poolClassName)));
	}
	
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
