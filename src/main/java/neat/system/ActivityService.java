package neat.system;

/**
 * Gives the parts of the system the running program, the activity, to finish.
 */
public class ActivityService extends SystemComponent {

    public static final Object KEY = ActivityService.class;
    private static ObjectPool pool = new ObjectPool(ActivityService.class);

    public static ActivityService create(SystemComponent parent) {
        ActivityService service = (ActivityService) pool.obtain();
        // Registered under KEY, so other parts find it with lookup(ActivityService.KEY).
        service.attach(parent, KEY);
        return service;
    }

    public void recycle() {
        pool.release(this);
    }

    /** The whole running system. */
    public SystemComponent getActivity() {
        // The top of the tree it is attached to; the service itself when it has no parent.
        return getRoot();
    }
}
