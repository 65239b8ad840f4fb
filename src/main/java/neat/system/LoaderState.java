package neat.system;

/**
 * The state a loading component is in.
 */
public class LoaderState {

    /**
     * States are compared by identity; each constant is the one instance of its state.
     */
    public static final LoaderState LOADING = new LoaderState();
}
