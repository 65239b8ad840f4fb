package app.pool;

public abstract class Entity implements neat.system.eb {
    private Container owner = null;
    protected RenderBatch batch = null;
    private neat.system.graphics.renderer.m group = null;
    private Timer timer = null;

    public final Container getOwner() {
        return owner;
    }

    protected void releaseTimer() {
        if (timer != null) {
            timer.f();
            timer = null;
        }
    }

    protected void releaseGroup() {
        if (group != null) {
            batch.remove(group);
            group = null;
        }
        releaseTimer();
    }

    public void g() {
    }

    public void h() {
        if (batch != null) {
            batch.remove(this);
            batch = null;
        }

        if (owner != null) {
            owner.remove(this);
            owner = null;
        }
    }

    public abstract void f();
}
