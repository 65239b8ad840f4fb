package neat.system.graphics.renderer;

/**
 * A handle on an image, or on other media the renderer wraps (such as a sound).
 */
public class ImageBuffer extends TextureHandle {

    private final Object content;

    /**
     * Package-private, so callers get these from the render context; the content may be any
     * object, not only an image.
     */
    ImageBuffer(Object content) {
        this.content = content;
    }

    /** The wrapped image or media. */
    public Object getContent() {
        return content;
    }
}
