/*
 * Recycles key event objects through a shared ObjectPool. obtain takes an instance and fills it
 * from an AWT event through readEvent, and recycle hands it back. A caller must stop using an
 * event once it has recycled it.
 */
package neat.system;

import java.awt.event.KeyEvent;

/**
 * A pooled key event.
 */
public class PooledKeyEvent
  extends KeyEventInfo {

  /**
   * Created in the static initializer, so obtain works from first use.
   */
  private static ObjectPool pool;

  /**
   * Returns a pooled key event.
   * 
   * @return the pooled event
   */
  public static PooledKeyEvent obtain(KeyEvent event) {
    // No reset is needed before reuse, because readEvent assigns every field.
    PooledKeyEvent e = (PooledKeyEvent) pool.obtain();
    e.readEvent(event);
    return e;
  }

  /**
   * Returns this event to the pool.
   */
  public void recycle() {
    pool.recycle(this);
  }

  private static Class cachedClass;
  private static String key;

  static {
    char s[];
    int i;
    int length;
    int mod;

    s = "".toCharArray();
    length = s.length;
    i = 0;
    while (i < length) {
      mod = (i % 5);
      s[i] = (char) (s[i] ^ (mod == 0 ? 0x7c : mod == 1 ? 0x4b :
        mod == 2 ? 0x6 : mod ==
        3 ? 0x72 : 0x17));
      i++;
    }
    key =  new String(s).intern();
    pool = new ObjectPool(PooledKeyEvent.class);
  }

  /**
   * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so callers
   * need no try block.
   */
  static Class classForName(String cls) {
    try {
      return Class.forName(cls);
    }
    catch (ClassNotFoundException cnfe) {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }
}
