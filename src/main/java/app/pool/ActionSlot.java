package app.pool;

import neat.ResourceRef;

/**
 * One hint of an ActionButton's template: its type, the bit that marks it
 * shown (slot, -1 for none), the world's source and item slot it points at
 * (1000 for the held item), the track distance the item must reach, the area
 * it points at, its icon and label with their offsets, and its own anchor
 * (anchorX >= 0 overrides the template's).
 */
public class ActionSlot {
    public int type;
    /**
     * Left at -1, no bit marks the hint shown.
     */
    public int slot = -1;
    public int source;
    public int itemSlot = -1;
    public int trackIndex = -1;
    public int areaX;
    public int areaY;
    public int areaWidth;
    public int areaHeight;
    public ResourceRef icon = null;
    public int iconX;
    public int iconY;
    public ResourceRef label = null;
    public int labelX;
    public int labelY;
    /**
     * At -1 the template's anchor is used; any value from 0 up overrides it.
     */
    public int anchorX = -1;
    public int anchorY = -1;
}
