package app.pool;

import neat.ResourceRef;

/**
 * How a TrackRunner moves its chain: the step, the speeds and accelerations
 * (pixels per millisecond), the slope limit for arrival, the time an item may
 * stay at the end, and the guide markers to show ahead of the chain.
 */
public class RunnerConfig {
    public int stepSize;
    /**
     * Speeds are in pixels a millisecond: 0.05 is 50 pixels a second.
     */
    public float maxSpeed;
    public float acceleration;
    public float brakeLimit;
    public float brakeAccel;
    public int slopeLimit;
    public int timeLimit;
    /**
     * null shows no guide markers.
     */
    public ResourceRef markerSource = null;
}
