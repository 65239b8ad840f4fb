package neat.system.graphics.renderer;

/**
 * Frame statistics that the render context holds for its users.
 */
public class Stats {
}
