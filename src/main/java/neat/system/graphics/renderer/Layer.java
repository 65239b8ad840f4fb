package neat.system.graphics.renderer;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Image;

import neat.system.Loadable;
import neat.system.ObjectPool;

/**
 * A plane of the scene: its bounds, clip and background texture, and the
 * area of it that has to be painted again.
 */
public class Layer implements Loadable {

    private static ObjectPool pool = new ObjectPool(Layer.class);

    private RenderContext context;
    private SceneRenderer renderer;
    private Rect bounds;
    private Region clip;
    private Region dirtyRegion;
    private Region paintClip;
    private Texture texture;
    private int order;
    private int flags;
    private int state;
    private float scaleX, scaleY, alpha;
    private boolean active;
    private boolean visible;
    private boolean dirty;
    private boolean prepared;

    /**
     * The pool hands out the layer and only then is the context set; getTarget and every paint
     * call read it.
     */
    static Layer obtain(RenderContext context) {
        Layer layer = (Layer) pool.obtain();
        layer.context = context;
        return layer;
    }

    void recycle() {
        pool.release(this);
    }

    /**
     * Takes four new pooled regions each time, so dispose has to run before the next reset or the
     * previous ones are never released. A reset layer is visible but not active, so isVisible
     * stays false until setActive(true).
     */
    public void reset() {
        bounds = Rect.obtain();
        clip = Region.obtain();
        dirtyRegion = Region.obtain();
        paintClip = Region.obtain();
        order = 0;
        flags = 0;
        state = 0;
        scaleX = scaleY = alpha = 1f;
        active = false;
        visible = true;
        dirty = false;
        prepared = false;
    }

    /**
     * Gives the regions back to their pools; until the next reset any call that touches bounds,
     * clip or the dirty area throws a NullPointerException.
     */
    public void dispose() {
        bounds.release();
        clip.release();
        dirtyRegion.release();
        paintClip.release();
        bounds = null;
        clip = dirtyRegion = paintClip = null;
        texture = null;
        renderer = null;
        context = null;
    }

    public void setRenderer(SceneRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * Only the renderer is dropped, so later changes still mark the layer dirty but no longer tell
     * the renderer.
     */
    public void close() {
        renderer = null;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setBounds(int x, int y, int width, int height) {
        bounds.setBounds(x, y, width, height);
    }

    public void setClipBounds(int x, int y, int width, int height) {
        clip.setBounds(x, y, width, height);
    }

    /**
     * Unlike setBounds, this marks the whole layer dirty and notifies the renderer.
     */
    public void setRect(int x, int y, int width, int height) {
        setBounds(x, y, width, height);
        markDirty(3);
    }

    public void setClip(int x, int y, int width, int height) {
        setClipBounds(x, y, width, height);
        markDirty(3);
    }

    public Rect getBounds() {
        return bounds;
    }

    public int getWidth() {
        return bounds.width;
    }

    public int getHeight() {
        return bounds.height;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setState(int state) {
        this.state = state;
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

    public void setVisible(boolean visible) {
        this.visible = visible;
        markDirty(3);
    }

    /** A layer of an animation shows while it plays. */
    public void start() {
        setVisible(true);
    }

    public void stop() {
        setVisible(false);
    }

    /**
     * Both the visible flag and the active flag must be set.
     */
    public boolean isVisible() {
        return visible && active;
    }

    public void setTexture(Texture texture) {
        this.texture = texture;
        markDirty(3);
    }

    public Texture getTexture() {
        return texture;
    }

    public void clearTexture() {
        setTexture(null);
    }

    public int getOrder() {
        return order;
    }

    public boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    public boolean overlaps(Region region) {
        return bounds.intersects(region);
    }

    // ---- Dirty state ----

    /** The whole layer has to be painted again. */
    public void markDirty(int reason) {
        // Replaces any smaller dirty area with the bounds cut to the clip. With the empty clip a
        // reset leaves, the dirty area is empty even though the flag is set.
        dirtyRegion.copyFrom(bounds);
        dirtyRegion.intersect(clip);
        dirty = true;
        if (renderer != null) {
            renderer.invalidateLayer(this);
        }
    }

    public void addDirty(Region region) {
        // Grows to the bounding box without cutting to the clip, and the renderer is not told.
        dirtyRegion.union(region);
        dirty = true;
    }

    public Region getDirtyRegion() {
        return dirtyRegion;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void clearDirty() {
        dirtyRegion.clear();
        dirty = false;
    }

    public void prepare() {
        prepared = true;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void clearPrepared() {
        prepared = false;
    }

    // ---- Painting ----

    /** Where this layer paints, or null while the context has no frame image. */
    public Object getTarget() {
        return context.getImage();
    }

    /** Paints the background over the dirty part of the area being drawn. */
    public void beginPaint(Viewport viewport, Region region) {
        // Set even when nothing is dirty, because paint clips every element to it.
        paintClip.copyFrom(region);
        paintClip.intersect(clip);
        if (!dirty) {
            return;
        }
        // The background only reaches the dirty area within the paint clip.
        Graphics2D graphics = clipTo(dirtyRegion);
        if (texture != null && texture.getImage() != null) {
            graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
            // Stretched from the bounds origin by the scale: width 100 at scaleX 0.5 draws 50
            // pixels wide.
            graphics.drawImage(texture.getImage(), bounds.x, bounds.y,
                    Math.round(bounds.width * scaleX), Math.round(bounds.height * scaleY), null);
            // Back to full opacity so elements drawn afterwards are not faded by the layer's
            // alpha.
            graphics.setComposite(AlphaComposite.SrcOver);
        } else if (renderer != null && renderer.getTopLayer() == this) {
            // Only the top layer is filled black when it has no texture; lower layers without one
            // leave what is already in the frame.
            graphics.setColor(java.awt.Color.BLACK);
            graphics.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
        }
    }

    public void paint(Element element) {
        Image image = element.getImage();
        // An element in mode 2 is drawn even while it is not visible; one without an image never
        // is.
        if ((!element.isVisible() && element.mode != 2) || image == null) {
            return;
        }
        element.draw(clipTo(paintClip), image);
    }

    public void endPaint(Viewport viewport, Region region) {
        // The context has graphics only between beginFrame and endFrame, so all painting must
        // happen inside a frame.
        context.getGraphics().setClip(null);
    }

    private Graphics2D clipTo(Region region) {
        Graphics2D graphics = context.getGraphics();
        // The temporary region can go back to the pool at once because setClip takes the four
        // numbers, not the region. An empty overlap clips to 0 by 0 and draws nothing.
        Region area = Region.obtain();
        area.copyFrom(region);
        area.intersect(paintClip);
        graphics.setClip(area.x, area.y, area.width, area.height);
        area.release();
        return graphics;
    }
}
