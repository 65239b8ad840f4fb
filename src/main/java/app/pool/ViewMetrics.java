/*
 * A pooled Shadow carrying seven integer edges: outer left, top, right and bottom, plus inner
 * left, top and right. obtain and newShadow draw from the same static pool and differ only in
 * return type, and recycle hands the instance back. reset runs the superclass reset and then sets
 * every edge to zero.
 */
package app.pool;

import neat.Shadow;
import neat.system.ObjectPool;
import neat.system.Recyclable;

public class ViewMetrics extends Shadow implements Recyclable {
    private static ObjectPool pool;
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int innerLeft;
    public int innerTop;
    public int innerRight;
    private static Class cachedClass;
    private static String poolClassName;

    static {
        poolClassName = decode("");
        pool = new ObjectPool(ViewMetrics.class);
    }

    public void reset() {
        // Superclass state is reset before the edges of this class are zeroed.
        super.reset();
        left = 0;
        top = 0;
        right = 0;
        bottom = 0;
        innerLeft = 0;
        innerTop = 0;
        innerRight = 0;
    }
    
    public static Shadow newShadow() {
        // Same pool as obtain; only the static return type differs.
        return (Shadow)pool.obtain();
    }
    
    public static ViewMetrics obtain() {
        return (ViewMetrics)pool.obtain();
    }
    
    public void clearReferences() {
        // Adds nothing beyond the superclass, since every field here is a plain int.
        super.clearReferences();
    }
    
    public void recycle() {
        pool.recycle(this);
    }

    // Undoes the per-character XOR applied to embedded strings.
    private static String decode(final String text) {
        final char[] chars = text.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key is picked by index modulo 5 and XORed into each character, so the keys
            // repeat every five characters; the result is interned.
            switch (index % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 27;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    static Class loadClass(String name) {
        try {
            // A missing class surfaces as a NoClassDefFoundError with the original message.
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
