package neat.system.graphics.renderer;

/**
 * Something that renders frames.
 */
public interface Drawable {
}
