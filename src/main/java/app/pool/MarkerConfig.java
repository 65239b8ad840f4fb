package app.pool;

import neat.PooledBytes;
import neat.Resource;

/**
 * The guide markers of a track: one every period for the duration, each a
 * sprite of the name fading from the start to the end value and back around
 * the peak fraction of its life, spaced span pixels apart.
 */
public class MarkerConfig implements Resource {
    public int period;
    public int duration;
    public PooledBytes spriteName = null;
    public float startValue;
    public float endValue;
    public float peakFraction;
    public int span;
    public float delayScale;

    /** A configuration has no name of its own. */
    public PooledBytes getName() {
        return null;
    }

    /**
     * The copy takes spriteName.copy() rather than the same reference, since recycle() recycles
     * the name it holds.
     */
    public Resource copy() {
        MarkerConfig config = new MarkerConfig();
        config.period = period;
        config.duration = duration;
        config.spriteName = spriteName == null ? null : spriteName.copy();
        config.startValue = startValue;
        config.endValue = endValue;
        config.peakFraction = peakFraction;
        config.span = span;
        config.delayScale = delayScale;
        return config;
    }

    /**
     * Recycles the sprite name and clears it, so a second call does nothing.
     */
    public void recycle() {
        if (spriteName != null) {
            spriteName.recycle();
            spriteName = null;
        }
    }
}
