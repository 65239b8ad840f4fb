/*
 * A pooled frame that adds four resource references and a width and height to neat.Frame.
 * Instances come from one static ObjectPool through obtain or newShadow and go back through
 * returnToPool. reset sets the size back to 100 by 100, and release recycles and drops each
 * reference that is set before calling the superclass release.
 */
package app.pool;

public class AnimationFrame
        extends neat.Frame {
    public neat.ResourceRef primary = null;
    public neat.ResourceRef secondary = null;
    public neat.ResourceRef tertiary = null;
    public int width;
    public int height;
    public neat.ResourceRef overlay = null;

    ///////////////////////////////////////////////////////////////////////////

    // Pooling

    public void returnToPool() {
        pool.free(this);
    }

    /**
     * Created in the static initializer and shared by obtain and newShadow, so both hand out
     * AnimationFrame instances.
     */
    private static neat.system.ObjectPool pool;

    /**
     * The result comes from the same pool as obtain, so it is an AnimationFrame typed only as its
     * base class.
     */
    public static neat.Frame newShadow() {
        return (neat.Frame) pool.obtain();
    }

    public static AnimationFrame obtain() {
        return (AnimationFrame) pool.obtain();
    }

    /**
     * Only the size is restored here; the four references are cleared in release, not in reset.
     */
    public void reset() {
        super.reset();

        this.width = 100;
        this.height = 100;
    }

    public void release() {
        // Each reference is set to null right after recycling, so a second release does not
        // recycle it again.
        if (this.primary != null) {
            this.primary.recycle();
            this.primary = null;
        }
        if (this.secondary != null) {
            this.secondary.recycle();
            this.secondary = null;
        }
        if (this.tertiary != null) {
            this.tertiary.recycle();
            this.tertiary = null;
        }
        if (this.overlay != null) {
            this.overlay.recycle();
            this.overlay = null;
        }
        super.release();
    }

    private static Class classRef;
    private static final String decodedName;

    static {
        decodedName = unscramble("");
        pool = new neat.system.ObjectPool(AnimationFrame.class);
    }

    // Strings are stored XOR-scrambled with a five-value key.
    private static String unscramble(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 114;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }

    static Class loadClass(String className)
    {
      try
      {
        return Class.forName(className);
      }
      catch (ClassNotFoundException e)
      {
        // Turns the checked ClassNotFoundException into an Error, so callers need no throws
        // clause.
        throw new NoClassDefFoundError(e.getMessage());
      }
    }
}
