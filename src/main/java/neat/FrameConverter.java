package neat;

import neat.system.ObjectPool;
import neat.system.ResourceLoader2;

/**
 * Turns the text of an effect, its image names separated by commas, into
 * frames, each image resolved against the base key.
 */
public class FrameConverter
{
    private static ObjectPool pool = new ObjectPool(FrameConverter.class);

    public static FrameConverter obtain()
    {
        return (FrameConverter) pool.obtain();
    }

    public void recycle()
    {
        pool.release(this);
    }

    /** The base key comes with each convert call. */
    public void setContext(PooledBytes base)
    {
    }

    /** The frames of the text, or null when it names no image. */
    public PooledList convert(ResourceLoader2 loader, PooledBytes base, PooledBytes text)
    {
        // Empty text gives null, not an empty list, so callers must check.
        if (text.length() == 0)
            return null;
        Queue names = BufferFactory.split(text, ',');
        PooledList frames = PooledList.obtain();
        for (int i = 0; i < names.size(); i++) {
            Frame frame = Frame.obtain();
            // resolveKey gives a new key that the frame owns; Frame.release() recycles it.
            frame.image = BufferFactory.resolveKey((PooledBytes) names.get(i), base);
            frames.add(frame);
        }
        // The split pieces go back to their pool, then the queue. The resolved keys are separate
        // objects, so "a,b" still leaves two frames.
        names.clearAndRecycle();
        names.recycle();
        return frames;
    }
}
