package neat;

import neat.system.Loadable;
import neat.system.ObjectPool;

/**
 * A frame of an effect: the image it shows. Frames are set up by reset(),
 * cleaned by release() and go back with returnToPool().
 */
public class Frame implements Loadable
{
    private static ObjectPool pool = new ObjectPool(Frame.class);

    public PooledBytes image = null;

    public static Frame obtain()
    {
        return (Frame) pool.obtain();
    }

    public void returnToPool()
    {
        pool.release(this);
    }

    public void reset()
    {
    }

    /**
     * The image goes back to its pool and the field is cleared, so a second release does nothing.
     */
    public void release()
    {
        if (image != null) {
            image.recycle();
            image = null;
        }
    }

    public void dispose()
    {
        release();
    }
}
