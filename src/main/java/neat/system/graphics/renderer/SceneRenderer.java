/*
 * Keeps the scene as two lists, layers in items and elements in sprites, each sorted by descending
 * order, and draws it through a RenderContext that creates and frees layers, elements, textures
 * and buffers. Changes reach the renderer through invalidateLayer and invalidateElement, which add
 * to tempRegion, the area to repaint, and mark the affected layers dirty. render() then marks work
 * either for a full redraw or by spreading dirty areas to lower layers and the elements on them.
 * It paints the visible layers, then clears all dirty state. Instances come from a static pool
 * through create(), and a busy flag lets other threads wait for a frame to finish.
 */
package neat.system.graphics.renderer;

import java.awt.Image;
import java.io.InvalidObjectException;

import neat.MapIterator;
import neat.PooledBytes;
import neat.Queue;
import neat.system.Lifecycle;
import neat.system.ObjectPool;
import neat.system.RenderHost;
import neat.system.ResourceLoader2;
import neat.system.SystemComponent;
import neat.system.graphics.Surface;

//-----------------------------------------------------------------------------------------------------------------------------------------

public class SceneRenderer extends SystemComponent implements Lifecycle, Drawable, Cipher {

    public static final neat.PooledBytes ATTRIBUTE_BLEND;
    public static final neat.PooledBytes ATTRIBUTE_ALPHA;
    public static final neat.PooledBytes ATTRIBUTE_CLIP;
    /**
     * One pool for all renderers; reset() gives each reused instance new queues and regions.
     */
    private static ObjectPool pool;
    public static final Object KEY;

    private Surface surface = null;
    /**
     * Elements, kept sorted by insertElement so that a higher order comes earlier; drawLayers
     * paints in this order.
     */
    private Queue sprites;
    /**
     * Layers, sorted the same way by insertLayer, so index 0 holds the highest order.
     */
    private Queue items;
    private Queue spareSprites;
    private Region dirtyRegion;
    /**
     * Area to repaint in the current frame, built up by the invalidate methods and emptied by
     * finishFrame.
     */
    private Region tempRegion;
    private boolean rendering;
    private Viewport viewport;
    private RenderContext context;
    /**
     * Guarded by this object's monitor; it is true only while render() is between its two
     * synchronized blocks.
     */
    private boolean busy;
    /**
     * Inclusive bounds on element order; drawLayers skips dirty elements outside them.
     */
    private int minOrder;
    private int maxOrder;
    private transient RenderContext spareContext = null;
    private static Class cachedClass;
    private static String[] strings;

    //-----------------------------------------------------------------------------------------------------------------------------------------

    public void resize(Viewport viewport) {
        // The viewport is stored first because later dirty calculations clip against its bounds.
        this.viewport = viewport;
        int width = viewport.getWidth();
        int height = viewport.getHeight();
        dirtyRegion.setBounds(0, 0, width, height);
        // Every resize adds a new layer sized to the context, in addition to the existing ones.
        createLayer();
    }

    public void setSurface(Surface surface) {
        if (this.surface != null) {
            // The previous surface is released before it is replaced.
            this.surface.release();
        }
        this.surface = surface;
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------

    public Layer createLayer() {

        // The layer is appended first, because insertLayer needs it in items in order to find and
        // move it.
        Layer layer = context.createLayer();
        items.add(layer);
        layer.setRenderer(this);
        // Bounds and clip start as the whole context area, from getWidth and getHeight.
        layer.setBounds(0, 0, getWidth(), getHeight());
        layer.setClipBounds(0, 0, getWidth(), getHeight());
        insertLayer(layer);
        layer.setActive(true);

        return layer;
    }

    public void releaseLayer(Layer layer) {

        // The top layer, the one with the highest order at index 0, cannot be released; render()
        // reads it every frame.
        if (getTopLayer() == layer) {
            throw new RuntimeException(strings[3] + strings[2]);
        }
        if (!items.contains(layer)) {
            throw new RuntimeException(strings[3] + strings[4]);
        }

        layer.setActive(false);
        // Marking the layer dirty before closing it fills its dirty region, which is then handed
        // to the layers below.
        layer.markDirty(3);
        layer.close();

        // the layers beneath paint the area it leaves

        Region region = layer.getDirtyRegion();
        MapIterator i = items.iterator();
        while (i.hasNext()) {
            Layer another = (Layer) i.next();
            // Only layers whose order is not higher than the released one's, and that overlap its
            // area, take the area to repaint.
            if (layer != another && layer.getOrder() >= another.getOrder() && another.overlaps(region)) {
                another.addDirty(region);
            }
        }
        i.release();

        // The layer leaves the list only after the loop, so iterating items never sees it being
        // removed.
        items.remove(layer);
        context.releaseLayer(layer);
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------

    public Element createElement() {

        Element element = context.createElement();
        // Appended, then moved into sorted position by insertElement.
        sprites.add(element);
        element.setRenderer(this);
        insertElement(element);

        return element;
    }

    public void releaseElement(Element element) {
        element.setActive(false);
        // Detaches the element from its owner before closing it, if it has one.
        if (element.getOwner() != null) {
            element.removeFromOwner();
        }
        element.close();
        sprites.remove(element);
        context.releaseElement(element);
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------

    public neat.system.graphics.renderer.Texture createTexture(neat.PooledBytes key, int format, boolean upload) {
        // The RenderHost is looked up under ResourceLoader2's key, and the request is passed on to
        // the context to load.
        TextureRequest request = TextureRequest.create((RenderHost) lookup(ResourceLoader2.KEY), key, format, upload);
        return context.loadTexture(request);
    }

    public void addTexture(Texture texture) {
        context.addTexture(texture);
    }

    public void removeTexture(Texture texture) {
        context.removeTexture(texture);
    }

    public Texture createTextureFromKey(neat.PooledBytes key, int format) {
        TextureRequest request = TextureRequest.createForKey((RenderHost) lookup(ResourceLoader2.KEY), key, format);
        return context.loadTextureByKey(request);
    }

    public Texture newBuffer(int width, int height) {
        return context.newBuffer(width, height);
    }

    public Texture newFormattedBuffer(int width, int height, int format) {
        return context.newFormattedBuffer(width, height, format);
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------

    public int getWidth() {
        return context.getWidth();
    }

    public int getHeight() {
        return context.getHeight();
    }

    public Viewport getViewport() {
        return viewport;
    }

    public Layer getTopLayer() {
        // The highest-order layer, since items is sorted by descending order.
        return (Layer)items.get(0);
    }

    public void resetRange() {
        // Widens the painted order range to 0..100000000 inclusive, which is the default set by
        // reset().
        minOrder = 0;
        maxOrder = 100000000;
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------

    public void setVisible(boolean visible) {
        context.setVisible(visible);
    }

    public boolean isBusy() {
        return context.isBusy();
    }

    public void invalidateLayer(Layer layer) {
        // Flag 1 makes the layer be re-sorted first, which is needed after its order changes.
        if (layer.hasFlag(1)) {
            insertLayer(layer);
        }
        tempRegion.union(layer.getDirtyRegion());
        // The added area is clipped to the viewport, so nothing outside it is repainted.
        tempRegion.intersect(viewport.getBounds());
    }

    public void invalidateElement(Element element) {

        if (element.hasFlag(1)) {
            insertElement(element);
        }

        boolean visible = element.isVisible();
        // Mode 2 keeps an invisible element taking part, so the area it covers is still repainted.
        boolean locked = element.mode == 2;

        if (!visible && !locked) {
            return;
        }

        Region region = Region.obtain();
        // A pooled copy is used so that the element's own bounds are not changed by the union
        // below.
        region.copyFrom(element.getBounds());

        // a moved element also dirties its old bounds

        if (element.isMoved()) {
            // Both the frame area and the layers' area take the old bounds, so the spot the
            // element left is repainted.
            tempRegion.union(element.getOldBounds());
            region.union(element.getOldBounds());
        }
        tempRegion.union(element.getBounds());

        // compute dirty area

        if (!tempRegion.intersects(viewport.getBounds())) {
            tempRegion.clear();
            region.release();
            return;
        }
        tempRegion.intersect(viewport.getBounds());

        // marks the layers holding the element

        MapIterator i = items.iterator();
        while (i.hasNext()) {
            Layer layer = (Layer) i.next();
            if (element.belongsTo(layer)) {
                // Layers get the unclipped bounds, not the viewport-clipped tempRegion.
                layer.addDirty(region);
            }
        }
        region.release();
        i.release();
        i = null;
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------

    private void insertElement(Element element) {

        // An empty list or one with a single entry is already sorted, so even the membership check
        // is skipped.
        if (sprites.size() <= 1) {
            return;
        }

        int index = sprites.indexOf(element);
        if (index < 0) {
            throw new RuntimeException(strings[1]);
        }

        boolean move = false;
        // Bubbles the element toward the front while the one before it has a lower order. For
        // example, [5,3,1] with 4 appended gives [5,3,1,4]; the 1 and then the 3 shift right, and
        // 4 lands at index 1, giving [5,4,3,1].
        if (index > 0) {
            Element previous = (Element) sprites.get(index - 1);
            if (previous.getOrder() < element.getOrder()) {
                move = true;
                do {
                    sprites.set(index, previous);
                    if (--index <= 0) {
                        break;
                    }
                    previous = (Element) sprites.get(index - 1);
                } while (previous.getOrder() < element.getOrder());
                sprites.set(index, element);
            }
        }
        // Runs only if the element did not move forward: it shifts toward the end past later
        // entries with a higher order.
        if (!move && index < sprites.size() - 1) {
            Element next = (Element) sprites.get(index + 1);
            if (next.getOrder() > element.getOrder()) {
                move = true;
                do {
                    sprites.set(index, next);
                    if (++index >= sprites.size() - 1) {
                        break;
                    }
                    next = (Element) sprites.get(index + 1);
                } while (next.getOrder() > element.getOrder());
                sprites.set(index, element);
            }
        }
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------

    private void insertLayer(Layer layer) {

        // Same insertion step as insertElement, applied to layers, so that items stays sorted by
        // descending order.
        if (items.size() <= 1) {
            return;
        }

        int index = items.indexOf(layer);
        if (index < 0) {
            throw new RuntimeException(strings[0]);
        }

        boolean move = false;
        if (index > 0) {
            Layer previous = (Layer) items.get(index - 1);
            if (previous.getOrder() < layer.getOrder()) {
                move = true;
                do {
                    items.set(index, previous);
                    if (--index <= 0) {
                        break;
                    }
                    previous = (Layer) items.get(index - 1);
                } while (previous.getOrder() < layer.getOrder());
                items.set(index, layer);
            }
        }
        // The loop stops at the last index, so the layer can land at the end of the list.
        if (!move && index < items.size() - 1) {
            Layer next = (Layer) items.get(index + 1);
            if (next.getOrder() > layer.getOrder()) {
                move = true;
                do {
                    items.set(index, next);
                    if (++index >= items.size() - 1) {
                        break;
                    }
                    next = (Layer)items.get(index + 1);
                } while (next.getOrder() > layer.getOrder());
                items.set(index, layer);
            }
        }
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------

    public void waitIfBusy() {
        synchronized (this) {
            while (busy) {
                try {
                    // Woken by the notify() at the end of render().
                    wait();
                } catch (InterruptedException e1) {
                    // On interrupt the flag is restored and waiting stops, so this can return
                    // while a frame is still being drawn.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
    }

    /**
     * Renders one frame: marks what has to be repainted, paints the visible layers
     * and then clears the dirty state; waitIfBusy() blocks while a frame is rendered.
     */

    public void render() {

        // Without a target on the top layer there is nothing to draw into, so busy is never set
        // and waiters are not blocked.
        if (getTopLayer().getTarget() == null) {
            return;
        }

        synchronized (this) {
            busy = true;
        }

        // A full redraw marks everything dirty; otherwise only the existing dirty areas are
        // spread.
        if (context.needsFullRedraw()) {
            prepareFrame();
        } else {
            sweepOverlaps();
        }

        context.beginFrame();
        drawLayers();
        context.endFrame();

        finishFrame();
        // Cleared here because prepareFrame sets it; the sweep path leaves it as it was.
        rendering = false;

        synchronized (this) {
            busy = false;
            // notify() wakes just one thread blocked in waitIfBusy.
            notify();
        }
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------

    public void prepareFrame() {

        rendering = true;

        MapIterator i = sprites.iterator();
        while (i.hasNext()) {
            Element element = (Element) i.next();
            // Marks only visible elements that are not dirty yet; already-dirty ones keep their
            // current mark.
            if (!element.isDirty() && element.isVisible()) {
                element.markDirty(3);
            }
        }
        i.release();
        i = null;

        MapIterator j = items.iterator();
        while (j.hasNext()) {
            Layer layer = (Layer) j.next();
            // Unprepared layers are prepared and fully marked; finishFrame later clears the
            // prepared flag.
            if (!layer.isPrepared()) {
                layer.prepare();
                layer.markDirty(3);
            }
        }
        j.release();
        j = null;
    }

    private void sweepOverlaps() {

        boolean changed;
        // Repeats whole passes until one changes nothing, because a layer that just became dirty
        // can in turn spread its area to layers below it.
        do {
            changed = false;
            MapIterator i = items.iterator();
            while (i.hasNext()) {
                Layer layer = (Layer) i.next();
                if (layer.isDirty()) {
                    Region region = layer.getDirtyRegion();
                    // Snapshot of the other layer's dirty area, used to tell whether adding the
                    // region really grew it.
                    Region temp = Region.obtain();
                    MapIterator j = items.iterator();
                    while (j.hasNext()) {
                        Layer another = (Layer) j.next();
                        // Spreads only to layers of equal or lower order that overlap the dirty
                        // area, the same rule used by releaseLayer.
                        if (layer != another && layer.getOrder() >= another.getOrder() && another.overlaps(region)) {
                            if (another.isDirty()) {
                                temp.copyFrom(another.getDirtyRegion());
                                another.addDirty(region);
                                if (!temp.equals(another.getDirtyRegion())) {
                                    changed = true;
                                }
                            } else {
                                another.addDirty(region);
                                changed = true;
                            }
                        }
                    }
                    j.release();
                    temp.release();
                    MapIterator k = sprites.iterator();
                    while (k.hasNext()) {
                        Element element = (Element) k.next();
                        // Clean elements on the dirty layer that overlap its area are marked with
                        // 5, so they are painted again too.
                        if (!element.isDirty() && element.belongsTo(layer)) {
                            if (element.overlaps(region)) {
                                element.markDirty(5);
                                changed = true;
                            }
                        }
                    }
                    k.release();
                    k = null;
                }
            }
            i.release();
            i = null;
        } while (changed);
    }

    private void drawLayers() {

        // Nothing accumulated means no layer is painted, but finishFrame still clears the flags.
        if (!tempRegion.hasArea()) {
            return;
        }

        MapIterator i = items.iterator();
        while (i.hasNext()) {
            Layer layer = (Layer) i.next();
            if (!layer.isVisible()) {
                continue;
            }

            // renders elements

            layer.beginPaint(viewport, tempRegion);

            MapIterator j = sprites.iterator();
            while (j.hasNext()) {
                Element element = (Element) j.next();
                if (!element.isDirty()) {
                    continue;
                }
                int order = element.getOrder();
                // Order limits are inclusive; resetRange sets them to 0 and 100000000.
                if (order < minOrder || order > maxOrder) {
                    continue;
                }
                if (!element.intersects(layer)) {
                    continue;
                }
                // Paints in sprites order, that is, from the highest order down.
                layer.paint(element);
            }
            j.release();
            j = null;

            layer.endPaint(viewport, tempRegion);
        }
        i.release();
        i = null;
    }

    private void finishFrame() {
        MapIterator i = items.iterator();
        while (i.hasNext()) {
            Layer layer = (Layer) i.next();
            if (layer.isPrepared()) {
                // Clearing the prepared flag lets the next full redraw prepare the layer again.
                layer.clearPrepared();
            }
            if (layer.isDirty()) {
                layer.clearDirty();
            }
        }
        i.release();
        i = null;

        MapIterator j = sprites.iterator();
        while (j.hasNext()) {
            Element element = (Element) j.next();
            if (element.isDirty()) {
                element.clearDirty();
            }
        }
        j.release();
        j = null;
        // Emptied last, so the next frame builds its area from scratch.
        tempRegion.clear();
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------

    public Stats getStats() {
        return context.getStats();
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------

    public void setStats(Stats stats) {
        context.setStats(stats);
    }

    public ImageBuffer createImageBuffer(Image image, int width, int height, int format) {
        return context.createImageBuffer(image, width, height, format);
    }

    public ImageBuffer createByteBuffer(byte[] data, int length, int width, int height, int format) {
        return context.createByteBuffer(data, length, width, height, format);
    }

    public ImageBuffer createKeyedBuffer(neat.PooledBytes key, byte[] data, int length, int depth) {
        return context.createKeyedBuffer(key, data, length, depth);
    }

    public ImageBuffer wrap(Object object) {
        return context.wrap(object);
    }

    public void addKey(neat.PooledBytes key) {
        context.addKey(key);
    }

    public void removeKey(neat.PooledBytes key) {
        context.removeKey(key);
    }

    public boolean isReady() {
        return context.isReady();
    }

    public void flush() {
        context.flush();
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------

    public void validateObject() throws InvalidObjectException {
    }

    public static SceneRenderer create(SystemComponent parent, RenderContext context) {
        // The pooled instance has gone through reset(); the context must be set before any layer
        // or element method is called.
        SceneRenderer renderer = (SceneRenderer) pool.obtain();
        renderer.context = context;
        // Registers under KEY, the class object, so other components can look it up by that key.
        renderer.attach(parent, KEY);
        return renderer;
    }

    public void release() {
        pool.recycle(this);
    }

    public void reset() {
        viewport = null;
        // Every reuse gets new queues and regions, so no state carries over from an earlier user.
        sprites = Queue.obtain();
        items = Queue.obtain();
        spareSprites = Queue.obtain();
        dirtyRegion = Region.obtain();
        tempRegion = Region.obtain();
        resetRange();
        super.reset();
    }

    public void dispose() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Clearing the queue drops the references it holds before the queue itself goes back to
        // its pool.
        if (items != null) {
            items.clear();
            items.release();
            items = null;
        }
        if (sprites != null) {
            sprites.clear();
            sprites.release();
            sprites = null;
        }
        if (viewport != null) {
            viewport.release();
            viewport = null;
        }
        if (dirtyRegion != null) {
            dirtyRegion.release();
            dirtyRegion = null;
        }
        if (tempRegion != null) {
            tempRegion.release();
            tempRegion = null;
        }
        super.dispose();
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------

    static {
        // Messages for the exceptions thrown by insertLayer, insertElement and releaseLayer,
        // picked by index.
        strings = new String[]{
                xorToString(xorChars("")),
                xorToString(xorChars("")),
                xorToString(xorChars("")),
                xorToString(xorChars("")),
                xorToString(xorChars("")),
                xorToString(xorChars(""))
        };
        ATTRIBUTE_BLEND = PooledBytes.of(xorToString(xorChars("")));
        ATTRIBUTE_ALPHA = PooledBytes.of(xorToString(xorChars("")));
        ATTRIBUTE_CLIP = PooledBytes.of(xorToString(xorChars("")));
        pool = new ObjectPool(SceneRenderer.class);
        // The class object itself is the key used with attach().
        KEY = SceneRenderer.class;
    }

    static Class loadClass(String x) {
        try {
            return Class.forName(x);
        } catch (ClassNotFoundException e1) {
            throw new NoClassDefFoundError(e1.getMessage());
        }
    }

    /**
     * A string of exactly one character is XORed once more with a fixed mask; longer strings pass
     * through unchanged.
     */
    private static char[] xorChars(String X) {
        char[] chars = X.toCharArray();
        // only single-character strings get the extra mask
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 127);
        }
        return chars;
    }

    /**
     * XORs each character in place with a mask picked by its index modulo 5, then interns the
     * result so equal strings share one instance.
     */
    private static String xorToString(char[] chars) {
        int i;
        for (i = 0; i < chars.length; i++) {
            int j = 0;
            switch (i % 5) {
                case 0:
                    j = 23;
                    break;
                case 1:
                case 2:
                    j = 30;
                    break;
                case 3:
                    j = 4;
                    break;
                default:
                    j = 127;
                    break;
            }
            chars[i] = (char) (((int) chars[i]) ^ j);
        }
        return new String(chars).intern();
    }
}

//-----------------------------------------------------------------------------------------------------------------------------------------
