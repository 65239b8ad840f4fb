package app.pool;

/*
 * @class Countdown
 *		倒计时
 */
public class Countdown extends neat.jb {
	private static neat.system.g pool;
	
	public void recycle() {
		pool.a(this);
	}
	
	public static neat.jb newShadow() {
		return (neat.jb) pool.a();
	}
	
	public static Countdown obtain() {
		return (Countdown) pool.a();
	}
	
	public void g() {
		super.g();

		lifetime		= 1000;
	}

	public void h() {
		super.h();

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
		pool = new neat.system.g(countdownClass != null ? countdownClass : (countdownClass = loadClass(poolClassName)));
	}
	
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
