package neat.system;

/**
 * A typed character.
 */
public class CharEvent extends EventInfo {
}
