package neat.system;

/**
 * A system component with a pooled life: reset() on the way in, dispose() on the way out.
 */
public interface Lifecycle {
}
