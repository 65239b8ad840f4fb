package app.pool;

import neat.system.graphics.renderer.Element;

/**
 * A guide marker of a TrackRunner: its sprite, where it shows, how long it
 * has shown and the values it fades between.
 */
public class Cipher {
    public boolean idle;
    public Element sprite = null;
    public int halfWidth;
    public int halfHeight;
    public int duration;
    public int elapsed;
    public int x;
    public int y;
    public float startValue;
    public float endValue;

    public static Cipher obtain() {
        // Markers are not pooled: each call makes a new object that the garbage collector
        // reclaims.
        return new Cipher();
    }
}
