package neat.system.graphics.renderer;

import java.awt.Image;

import neat.PooledBytes;

/**
 * An image that layers and elements draw, known by the key it was loaded under.
 */
public class Texture implements Graphics {

    private PooledBytes key;
    private Image image;
    private boolean unused;
    private boolean pinned;
    private boolean ready;
    private int frame;
    /**
     * -1 means it was not made in a format register.
     */
    private int register = -1;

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
        // Clears ready as well, so a texture taken back into use has to be marked ready again.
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

    public int getWidth() {
        // Throws once disposed; a java.awt image whose size is not known yet gives -1.
        return image.getWidth(null);
    }

    public int getHeight() {
        return image.getHeight(null);
    }

    /** Whether it was made in a format register (see SceneRenderer.newFormattedBuffer). */
    public boolean hasRegister() {
        return register != -1;
    }

    public int getRegister() {
        return register;
    }

    void setRegister(int register) {
        this.register = register;
    }

    public void drawRegion(Image source, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2) {
        // Draws into this texture's own image with a graphics made and disposed per call; throws
        // once disposed.
        java.awt.Graphics graphics = image.getGraphics();
        graphics.drawImage(source, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null);
        graphics.dispose();
    }

    Image getImage() {
        return image;
    }

    void setUnused(boolean unused) {
        this.unused = unused;
    }

    void dispose() {
        // A second dispose does nothing, and isDisposed is true afterwards.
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
