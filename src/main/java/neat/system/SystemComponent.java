package neat.system;

import neat.MethodCacheNode;
import neat.MethodEntry;
import neat.PooledBytes;
import neat.PooledHashtable;
import neat.Queue;

/**
 * A part of the running system, registered under a key with its parent.
 * Parts find one another by key through their parents, are polled on each
 * tick, and take the tasks dispatched to the system through their
 * receiveEvent overloads. Pool hooks: reset() and dispose().
 */
public class SystemComponent implements Registry, Loadable {

    private static final PooledBytes RECEIVER = PooledBytes.of("receiveEvent");
    private static final PooledHashtable receivers = PooledHashtable.obtain();

    private SystemComponent parent;
    private Object key;
    private Queue children;
    private LoaderState state;

    /** Registers this part under the key with its parent (null for the root). */
    public void attach(SystemComponent parent, Object key) {
        this.parent = parent;
        this.key = key;
        if (parent != null) {
            parent.children.add(this);
        }
        onInit();
    }

    public void init(SystemComponent parent, Object key) {
        attach(parent, key);
    }

    /** The part registered under the key: this one, a child, or one found through the parents. */
    public Registry lookup(Object key) {
        for (SystemComponent node = this; node != null; node = node.parent) {
            if (key.equals(node.key)) {
                return node;
            }
            for (int i = 0; i < node.children.size(); i++) {
                SystemComponent child = (SystemComponent) node.children.get(i);
                if (key.equals(child.key)) {
                    return child;
                }
            }
        }
        return null;
    }

    public Object getService(Object key) {
        return lookup(key);
    }

    public void setState(LoaderState state) {
        this.state = state;
    }

    /** Polls this part and all parts below it. */
    public void poll() {
        onPoll();
        for (int i = 0; i < children.size(); i++) {
            ((SystemComponent) children.get(i)).poll();
        }
    }

    /** Hands the task to every part of the system that receives its kind, then releases it. */
    public void dispatch(Task task) {
        SystemComponent root = this;
        while (root.parent != null) {
            root = root.parent;
        }
        root.deliver(task);
        task.release();
    }

    private void deliver(Task task) {
        MethodEntry receiver;
        synchronized (receivers) {
            MethodCacheNode node = (MethodCacheNode) receivers.get(getClass());
            if (node == null) {
                node = MethodCacheNode.obtain();
                receivers.put(getClass(), node);
            }
            receiver = node.lookup(getClass(), RECEIVER, new Class[] {task.getClass()}, 1);
        }
        receiver.invoke(this, task);
        for (int i = 0; i < children.size(); i++) {
            ((SystemComponent) children.get(i)).deliver(task);
        }
    }

    protected void onInit() {
    }

    protected void onPoll() {
    }

    public void reset() {
        children = Queue.obtain();
    }

    /** Leaves the parent; the parts below it stay registered with it. */
    public void dispose() {
        if (parent != null) {
            parent.children.remove(this);
            parent = null;
        }
        key = null;
        state = null;
        children.recycle();
        children = null;
    }
}
