package neat.system;

/**
 * Finds a part of the running system by the key it was registered under.
 */
public interface Registry {

    /**
     * SystemComponent's version returns null when no part has the key.
     */
    Registry lookup(Object key);
}
