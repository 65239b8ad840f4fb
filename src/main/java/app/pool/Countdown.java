/*
 * Pooled countdown object. Instances come from a class-wide ObjectPool built in the static
 * initializer, are handed out by obtain or newShadow, and go back through recycle. reset runs the
 * base reset and then restores lifetime to 1000, so a reused object starts from that known value.
 */
package app.pool;

/*
 * @class Countdown
 *		倒计时
 */
public class Countdown extends neat.Shadow {
	private static neat.system.ObjectPool pool;
	
	public void recycle() {
		// Hands this instance back to the single pool that every Countdown shares.
		pool.release(this);
	}
	
	public static neat.Shadow newShadow() {
		return (neat.Shadow) pool.obtain();
	}
	
	public static Countdown obtain() {
		return (Countdown) pool.obtain();
	}
	
	public void reset() {
		super.reset();

		lifetime		= 1000;
	}

	public void clearReferences() {
		super.clearReferences();

	}
	
	public Countdown() {}
	
	// life time
	public int lifetime;
	
	private static Class countdownClass;
	private static String poolClassName;
	
	static {
		// 解码池对象的类名
		char[] chars = "".toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 40;
					break;
				case 1:
					key = 74;
					break;
				case 2:
					key = 52;
					break;
				case 3:
					key = 52;
					break;
				default:
					key = 49;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		poolClassName = new String(chars).intern();
		// Every pooled method goes through this one pool, which is keyed by Countdown.class.
		pool = new neat.system.ObjectPool(Countdown.class);
	}
	
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
