package neat.system.graphics.renderer;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import neat.Queue;
import neat.system.Loadable;
import neat.system.ObjectPool;

/**
 * A sprite of the scene: where it is and was, its texture, and the layers
 * it is drawn in. Changes report to the renderer, which repaints the areas.
 */
public class Element implements Loadable {

    private static ObjectPool pool = new ObjectPool(Element.class);

    /** 2 paints the element even while it is hidden. */
    public int mode;

    private SceneRenderer renderer;
    private Region bounds;
    /**
     * Where the element was before its first move since clearDirty, so both areas can be
     * repainted.
     */
    private Region oldBounds;
    private Rect source;
    private Queue layers;
    private Texture texture;
    private int order;
    private int flags;
    private int offsetX, offsetY, clipWidth, clipHeight;
    private float scaleX, scaleY, alpha;
    private boolean shadow;
    private boolean darken;
    private int frame;
    private int shadowColor;
    private float shadowX, shadowY;
    private boolean active;
    private boolean visible;
    private boolean moved;
    private boolean dirty;

    /**
     * Package-private: elements come from the renderer's side of the package, not from the game.
     */
    static Element obtain() {
        return (Element) pool.obtain();
    }

    /**
     * release() runs dispose(), which hands back the regions, rect and layer list.
     */
    void recycle() {
        pool.release(this);
    }

    public void reset() {
        // Each use gets its own regions, rect and layer list; dispose() releases them.
        bounds = Region.obtain();
        oldBounds = Region.obtain();
        source = Rect.obtain();
        layers = Queue.obtain();
        mode = 0;
        order = 0;
        flags = 0;
        offsetX = offsetY = 0;
        // A clip of -1 means none; draw() clips only for a width of 0 or more.
        clipWidth = clipHeight = -1;
        // Scale and alpha of 1 draw at the element's own size, fully opaque.
        scaleX = scaleY = alpha = 1f;
        active = true;
        visible = true;
        moved = false;
        dirty = false;
        shadow = false;
        darken = false;
        frame = 0;
    }

    public void dispose() {
        bounds.release();
        oldBounds.release();
        source.release();
        layers.recycle();
        // Released first, then dropped, so the element keeps nothing of its last use.
        bounds = oldBounds = null;
        source = null;
        layers = null;
        texture = null;
        renderer = null;
    }

    public void setRenderer(SceneRenderer renderer) {
        this.renderer = renderer;
    }

    /** Going inactive dirties the area first, so that it is painted over. */
    public void setActive(boolean active) {
        if (this.active && !active) {
            // Marked while still active, so the area it leaves gets repainted.
            markDirty(3);
        }
        this.active = active;
    }

    public void close() {
        renderer = null;
    }

    // ---- Layers ----

    public void addLayer(Layer layer) {
        layers.add(layer);
        markDirty(3);
    }

    /** An element in no layer is drawn in the renderer's top layer. */
    public boolean belongsTo(Layer layer) {
        if (layers.isEmpty()) {
            // With no renderer it is in no layer at all.
            return renderer != null && renderer.getTopLayer() == layer;
        }
        return layers.indexOf(layer) >= 0;
    }

    public boolean intersects(Layer layer) {
        return belongsTo(layer) && layer.overlaps(bounds);
    }

    /** The first layer that holds the element, or null. */
    public Object getOwner() {
        return layers.isEmpty() ? null : layers.get(0);
    }

    public void removeFromOwner() {
        clearLayers();
    }

    public void clearLayers() {
        // Dirtied before the layers go, while they still say where it was drawn.
        markDirty(3);
        layers.clear();
    }

    // ---- Place, look and visibility ----

    public void setPosition(int x, int y) {
        // Keeps the current size.
        move(x, y, bounds.width, bounds.height);
    }

    public void setSize(int width, int height) {
        move(bounds.x, bounds.y, width, height);
    }

    private void move(int x, int y, int width, int height) {
        // Only the first move since clearDirty saves the old bounds, so several moves in one frame
        // repaint from where it was last drawn.
        if (!moved) {
            oldBounds.copyFrom(bounds);
            moved = true;
        }
        bounds.setBounds(x, y, width, height);
        markDirty(3);
    }

    public void setRect(int x, int y, int width, int height) {
        move(x, y, width, height);
    }

    public int getX() {
        return bounds.x;
    }

    public int getY() {
        return bounds.y;
    }

    public int getWidth() {
        return bounds.width;
    }

    public int getHeight() {
        return bounds.height;
    }

    /** The part of the texture that is drawn; unset draws all of it. */
    public void setSourceRect(int x, int y, int width, int height) {
        source.setBounds(x, y, width, height);
        markDirty(3);
    }

    public Rect getSource() {
        return source;
    }

    /** Where the texture is drawn, relative to the element. */
    public void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
        markDirty(3);
    }

    /** Draws only this much of the element. */
    public void setClip(int width, int height) {
        clipWidth = width;
        clipHeight = height;
        markDirty(3);
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        markDirty(3);
    }

    public void resetScale() {
        setScale(1f, 1f);
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        markDirty(3);
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Blends the element as source * element + dest * background: (a, 1 - a)
     * fades it in, (-a, 1) darkens the background by it, as a shade does.
     */
    public void setTransform(float source, float dest) {
        // A negative source sets darken, and its size becomes the alpha; e.g. -0.4 darkens at 0.4.
        darken = source < 0;
        setAlpha(Math.abs(source));
    }

    /** The frames stand side by side in the texture, each as wide as the element. */
    public int getFrameCount() {
        // Integer division: a 128 wide texture and a 32 wide element give 4 frames; no texture or
        // zero width counts as one frame.
        return texture == null || bounds.width == 0 ? 1 : texture.getWidth() / bounds.width;
    }

    public int getFrame() {
        return frame;
    }

    public void setFrame(int frame) {
        this.frame = frame;
        // Frame n starts n element widths in; e.g. frame 2 of 32 wide frames starts at x 64.
        setSourceRect(frame * bounds.width, 0, bounds.width, bounds.height);
    }

    /** Where the element stands in the order of the renderer's elements. */
    public void setDepth(int depth) {
        // The renderer reads this back through getOrder().
        order = depth;
        markDirty(3);
    }

    /** Draws a copy of the element in the colour, moved by the offset, beneath it. */
    public void setShadow(int color, float x, float y) {
        shadow = true;
        shadowColor = color;
        shadowX = x;
        shadowY = y;
        markDirty(3);
    }

    public void clearShadow(float x, float y) {
        shadow = false;
        shadowX = x;
        shadowY = y;
        markDirty(3);
    }

    public void setMode(int mode) {
        this.mode = mode;
        markDirty(3);
    }

    /** A locked element is painted even while hidden (mode 2). */
    public boolean isLocked() {
        return mode == 2;
    }

    public void clearTexture() {
        setTexture(null);
    }

    void draw(Graphics2D graphics, Image image) {
        if (clipWidth >= 0) {
            // The clip starts at the element's corner, before the offset is added.
            graphics.clipRect(bounds.x, bounds.y, clipWidth, clipHeight);
        }
        int x = bounds.x + offsetX;
        int y = bounds.y + offsetY;
        // The size scales the element's bounds, not the texture; e.g. 32 wide at 1.5 draws 48
        // wide.
        int width = Math.round(bounds.width * scaleX);
        int height = Math.round(bounds.height * scaleY);
        int sx = source.x, sy = source.y, sw = source.width, sh = source.height;
        if (!source.hasArea()) {
            sx = sy = 0;
            sw = image.getWidth(null);
            sh = image.getHeight(null);
        }
        // The alpha covers the shadow as well as the element.
        graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
        if (shadow) {
            // The shadow is drawn first, so the element covers it.
            graphics.drawImage(tinted(image, shadowColor, sx, sy, sw, sh), x + Math.round(shadowX), y + Math.round(shadowY), width, height, null);
        }
        if (darken) {
            // Darkening draws the part in black (colour 0) at the alpha, over the background.
            graphics.drawImage(tinted(image, 0, sx, sy, sw, sh), x, y, width, height, null);
        } else {
            graphics.drawImage(image, x, y, x + width, y + height, sx, sy, sx + sw, sy + sh, null);
        }
        // Back to plain source-over for whatever is drawn next.
        graphics.setComposite(AlphaComposite.SrcOver);
    }

    // The part of the image in one colour, keeping its alpha.
    private static Image tinted(Image image, int color, int sx, int sy, int sw, int sh) {
        // A new ARGB image on every call, sized to the source part.
        BufferedImage shade = new BufferedImage(sw, sh, BufferedImage.TYPE_INT_ARGB);
        Graphics2D shading = shade.createGraphics();
        shading.drawImage(image, 0, 0, sw, sh, sx, sy, sx + sw, sy + sh, null);
        // SrcIn keeps the drawn alpha and replaces the colour, so transparent pixels stay
        // transparent.
        shading.setComposite(AlphaComposite.SrcIn);
        // new Color(int) ignores the top byte, so the tint is opaque and alpha comes only from the
        // image.
        shading.setColor(new Color(color));
        shading.fillRect(0, 0, sw, sh);
        shading.dispose();
        return shade;
    }

    /** True once its texture has been disposed, so what it shows is gone. */
    public boolean isInvalidated() {
        // No texture counts as not invalidated.
        return texture != null && texture.isDisposed();
    }

    public void setTexture(Texture texture) {
        this.texture = texture;
        markDirty(3);
    }

    public Texture getTexture() {
        return texture;
    }

    public Image getImage() {
        return texture == null ? null : texture.getImage();
    }

    /** Hiding dirties the area first, so that it is painted over. */
    public void setVisible(boolean visible) {
        if (this.visible && !visible) {
            markDirty(3);
        }
        this.visible = visible;
        // Marked again after the change, so showing the element repaints it too.
        markDirty(3);
    }

    public boolean isVisible() {
        // Shown only when both visible and active.
        return visible && active;
    }

    public int getOrder() {
        return order;
    }

    public boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    public Region getBounds() {
        return bounds;
    }

    public Region getOldBounds() {
        return oldBounds;
    }

    public boolean isMoved() {
        return moved;
    }

    public boolean overlaps(Region region) {
        return bounds.intersects(region);
    }

    // ---- Dirty state ----

    public void markDirty(int reason) {
        // The flag stays set until clearDirty, with or without a renderer.
        dirty = true;
        if (renderer != null) {
            // Without a renderer only the flag is set; nothing is repainted.
            renderer.invalidateElement(this);
        }
    }

    public boolean isDirty() {
        return dirty;
    }

    public void clearDirty() {
        dirty = false;
        // Clearing also ends the move, so the next move saves fresh old bounds.
        moved = false;
    }
}
