package neat.system;

/**
 * Told by the loader when its loading has ended for the listener.
 */
public interface LoadListener {

    /**
     * No result is passed; the call only marks that loading has ended.
     */
    void onLoaded();
}
