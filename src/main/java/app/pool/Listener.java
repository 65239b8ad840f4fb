package app.pool;

public interface Listener {
    public void onBegin(FocusableWidget widget);

    public void onUpdate(FocusableWidget widget);

    public void onFinish(FocusableWidget widget);

    /** Gives the listener back, as a Transition that holds it is cleared. */
    public void dispose();
}
