/*
 * Base for objects tied to an owning PooledList and a RenderBatch, with an optional Layer and
 * Countdown. dispose detaches the object from the batch and removes it from the owner, nulling
 * each link so a repeat call does nothing.
 */
package app.pool;

public abstract class Entity implements neat.system.Loadable, RootNode {
    private neat.PooledList owner = null;
    protected RenderBatch batch = null;
    private neat.system.graphics.renderer.Layer group = null;
    private Countdown timer = null;

    public final neat.PooledList getOwner() {
        return owner;
    }

    protected void releaseTimer() {
        if (timer != null) {
            timer.recycle();
            timer = null;
        }
    }

    /**
     * This hands the layer to batch, so call it before dispose clears batch.
     */
    protected void releaseGroup() {
        if (group != null) {
            batch.releaseLayer(group);
            group = null;
        }
        releaseTimer();
    }

    public void reset() {
    }

    public void dispose() {
        if (batch != null) {
            batch.detach(this);
            batch = null;
        }

        if (owner != null) {
            owner.remove(this);
            owner = null;
        }
    }

    public abstract void recycle();
}
