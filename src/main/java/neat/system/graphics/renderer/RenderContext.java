package neat.system.graphics.renderer;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import neat.PooledBytes;
import neat.PooledHashtable;

/**
 * The Java2D back end of the scene renderer: frames are drawn into an image
 * of the context's size, textures are java.awt images.
 */
public class RenderContext {

    /**
     * RGB without alpha, so the frame is opaque; pixels nothing paints keep the previous frame.
     */
    private final BufferedImage image;
    private Graphics2D graphics;
    private boolean visible = true;
    private boolean fullRedraw = true;
    private Stats stats;
    /**
     * keys lists the keys whose textures are kept; kept maps each such key to its one unused
     * texture. Both store copies, so recycling a texture's own key on dispose leaves them intact.
     */
    private final PooledHashtable keys = PooledHashtable.obtain();
    private final PooledHashtable kept = PooledHashtable.obtain();

    public RenderContext(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    }

    /** The frame image: what the last render() drew. */
    public Image getImage() {
        return image;
    }

    Graphics2D getGraphics() {
        return graphics;
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    // ---- Frames ----

    public void setVisible(boolean visible) {
        // Only a change from hidden to shown asks for a full redraw.
        if (visible && !this.visible) {
            fullRedraw = true;
        }
        this.visible = visible;
    }

    public boolean isReady() {
        return visible;
    }

    /** True while a frame is being drawn. */
    public boolean isBusy() {
        // graphics is non-null only between beginFrame and endFrame.
        return graphics != null;
    }

    /** True for the first frame, and the first after the context shows again. */
    public boolean needsFullRedraw() {
        return fullRedraw;
    }

    public void beginFrame() {
        // A new Graphics2D each frame; endFrame disposes it, so the two calls go in pairs.
        graphics = image.createGraphics();
    }

    public void endFrame() {
        graphics.dispose();
        graphics = null;
        // The full redraw counts as done only once a frame has ended.
        fullRedraw = false;
    }

    public void flush() {
        Toolkit.getDefaultToolkit().sync();
    }

    public Stats getStats() {
        return stats;
    }

    public void setStats(Stats stats) {
        this.stats = stats;
    }

    // ---- Layers and elements ----

    public Layer createLayer() {
        return Layer.obtain(this);
    }

    public void releaseLayer(Layer layer) {
        layer.recycle();
    }

    public Element createElement() {
        return Element.obtain();
    }

    public void releaseElement(Element element) {
        element.recycle();
    }

    // ---- Textures ----

    public Texture loadTexture(TextureRequest request) {
        TextureHandle handle = request.loader.loadTexture(request.key, request.format, request.upload);
        // Null for anything the loader gives back that is not an ImageBuffer holding a java.awt
        // image, such as wrapped sound.
        if (!(handle instanceof ImageBuffer) || !(((ImageBuffer) handle).getContent() instanceof Image)) {
            return null;
        }
        // The texture gets its own copy of the key, since dispose recycles it.
        return new Texture(request.key.copy(), (Image) ((ImageBuffer) handle).getContent());
    }

    /** A texture handed back under the same key, or else one loaded anew. */
    public Texture loadTextureByKey(TextureRequest request) {
        // Removing it from the table means one kept texture is never handed out twice.
        Texture texture = (Texture) kept.removeByKey(request.key);
        if (texture == null) {
            return loadTexture(request);
        }
        texture.setUnused(false);
        return texture;
    }

    /** Takes back a texture nothing uses: kept for its key if that key was added, else disposed. */
    public void addTexture(Texture texture) {
        PooledBytes key = texture.getKey();
        // Disposed when it has no key, its key was never added, or another texture is already kept
        // under that key; at most one is kept per key.
        if (key == null || !keys.containsKey(key) || kept.containsKey(key)) {
            removeTexture(texture);
            return;
        }
        texture.setUnused(true);
        kept.put(key.copy(), texture);
    }

    public void removeTexture(Texture texture) {
        // Only a kept entry that is this very texture is removed, so disposing a second texture
        // with the same key leaves the kept one in place.
        if (texture.getKey() != null && kept.get(texture.getKey()) == texture) {
            kept.removeByKey(texture.getKey());
        }
        texture.dispose();
    }

    /** Textures handed back under this key are kept for reuse. */
    public void addKey(PooledBytes key) {
        if (!keys.containsKey(key)) {
            keys.put(key.copy(), key.copy());
        }
    }

    /** Stops keeping textures under this key, and disposes the one kept. */
    public void removeKey(PooledBytes key) {
        keys.removeIfPresent(key);
        Texture texture = (Texture) kept.get(key);
        if (texture != null) {
            removeTexture(texture);
        }
    }

    public Texture newBuffer(int width, int height) {
        // No key, so handing it to addTexture always disposes it.
        return new Texture(null, blank(width, height));
    }

    public Texture newFormattedBuffer(int width, int height, int format) {
        Texture texture = newBuffer(width, height);
        texture.setRegister(format);
        return texture;
    }

    // ---- Buffers for the loader ----

    public ImageBuffer createImageBuffer(Image image, int width, int height, int format) {
        // A null image gets a blank one of the asked size.
        return new ImageBuffer(image != null ? image : blank(width, height));
    }

    /** The image the bytes hold, or a blank one of the asked size. */
    public ImageBuffer createByteBuffer(byte[] data, int length, int width, int height, int format) {
        Image decoded = decode(data, length);
        return new ImageBuffer(decoded != null ? decoded : blank(width, height));
    }

    /** The image the bytes hold, or null when they hold none. */
    public ImageBuffer createKeyedBuffer(PooledBytes key, byte[] data, int length, int depth) {
        Image decoded = decode(data, length);
        return decoded == null ? null : new ImageBuffer(decoded);
    }

    public ImageBuffer wrap(Object object) {
        return new ImageBuffer(object);
    }

    private static Image decode(byte[] data, int length) {
        try {
            // Reads only the first length bytes. ImageIO.read also gives null when no reader knows
            // the format.
            return ImageIO.read(new ByteArrayInputStream(data, 0, length));
        } catch (IOException e) {
            return null;
        }
    }

    private static Image blank(int width, int height) {
        // At least 1 by 1, because BufferedImage rejects a zero or negative size; a new ARGB image
        // starts fully transparent.
        return new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_ARGB);
    }
}
