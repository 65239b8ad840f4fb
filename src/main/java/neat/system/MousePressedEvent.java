/*
 * Hands out mouse-press tasks from one static ObjectPool built in the class initializer. fromEvent
 * fills a pooled instance from an AWT MouseEvent, and copyOf fills one from another task. release
 * returns the instance to that same pool.
 */
package neat.system;

import java.awt.event.MouseEvent;

public class MousePressedEvent extends PooledTask {
	private static ObjectPool pool;
	private static Class holderClass;
	private static String strings;
	static {
		// Decodes a hidden string.
		char[] c = "".toCharArray();
		for(int i=0; i<c.length; i++) {
			c[i] ^= i%5==0 ? 61 : i%5==1 ? 25 : i%5==2 ? 65 : i%5==3 ? 94 : 125;
			}
		strings = new String(c).intern();
		pool = new ObjectPool(MousePressedEvent.class);
		}
	public static MousePressedEvent fromEvent(MouseEvent event) {
		MousePressedEvent task = (MousePressedEvent)pool.obtain();
		task.readEvent(event);
		return(task);
		}
	public static MousePressedEvent copyOf(MousePressedEvent copy) {
		MousePressedEvent target = (MousePressedEvent)pool.obtain();
		target.copyFrom(copy);
		return(target);
		}
	public void release() { pool.release(this); }
	static Class classForName(String name) {
		// Wraps the checked ClassNotFoundException as a NoClassDefFoundError with the same
		// message.
		try { return(Class.forName(name) ); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
		}
	}
