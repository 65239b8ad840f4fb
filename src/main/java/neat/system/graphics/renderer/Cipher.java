package neat.system.graphics.renderer;

/**
 * Something that turns keys into textures.
 */
public interface Cipher {
}
