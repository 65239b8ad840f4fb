package neat.system;

/**
 * The resource services a loader offers to the game.
 */
public interface ResourceApi {
}
