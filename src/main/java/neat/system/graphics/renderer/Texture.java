package neat.system.graphics.renderer;

import java.awt.Image;

import neat.PooledBytes;

/**
 * An image that layers and elements draw, known by the key it was loaded under.
 */
public class Texture {

    private PooledBytes key;
    private Image image;
    private boolean unused;
    private boolean pinned;
    private boolean ready;
    private int frame;

    Texture(PooledBytes key, Image image) {
        this.key = key;
        this.image = image;
    }

    /** The key it was loaded under, or null for a plain buffer. */
    public PooledBytes getKey() {
        return key;
    }

    public boolean isDisposed() {
        return image == null;
    }

    /** True once it has been handed back and nothing has taken it again. */
    public boolean isUnused() {
        return unused;
    }

    /** Taken into use again. */
    public void init() {
        unused = false;
        ready = false;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /** A pinned texture stays with the element that holds it. */
    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    Image getImage() {
        return image;
    }

    void setUnused(boolean unused) {
        this.unused = unused;
    }

    void dispose() {
        if (key != null) {
            key.recycle();
            key = null;
        }
        if (image != null) {
            image.flush();
            image = null;
        }
    }
}
