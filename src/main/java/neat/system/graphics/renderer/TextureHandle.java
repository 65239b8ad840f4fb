package neat.system.graphics.renderer;

/**
 * A loaded piece of media that the renderer can use.
 */
public class TextureHandle {
}
