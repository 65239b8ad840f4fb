package app.pool;

import neat.system.graphics.renderer.Element;

/**
 * A pointer and a marker that an ActionButton bobs over a target box: the
 * box's centre and half sizes, the sprites and their shades, which of them
 * show above (top) or below (bottom) the box, and the bobbing phase.
 */
public class Effect {
    public Element pointer = null;
    public Element pointerShade = null;
    public Element marker = null;
    public Element markerShade = null;
    /**
     * The centre of the box: with halfWidth 10 and x 50, the box spans 40 to 60.
     */
    public int x;
    public int y;
    public int halfWidth;
    public int halfHeight;
    public boolean pointerTop;
    public boolean markerTop;
    public boolean pointerBottom;
    public boolean markerBottom;
    public float phase;

    public static Effect obtain() {
        // Effects are not pooled: each call makes a new object.
        return new Effect();
    }
}
