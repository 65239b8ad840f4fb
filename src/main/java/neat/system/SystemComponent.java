package neat.system;

import neat.MethodCacheNode;
import neat.MethodEntry;
import neat.PooledBytes;
import neat.PooledHashtable;
import neat.Queue;

/**
 * A part of the running system, registered under a key with its parent.
 * Parts find one another by key through their parents, are started, polled
 * on each tick, stopped and destroyed with the system, in the order of their
 * priority, and take the tasks dispatched to the system through their
 * receiveEvent overloads. Pool hooks: reset() and dispose().
 */
public class SystemComponent implements Registry, Loadable {

    private static final PooledBytes RECEIVER = PooledBytes.of("receiveEvent");
    /**
     * One method cache shared by all components and threads, so every use locks it.
     */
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
            // The parent's children list is made by reset(), so the parent must have come from its
            // pool first.
            Queue siblings = parent.children;
            siblings.add(this);
            // One insertion step: the new child moves left past every sibling of higher priority,
            // so equal priorities keep the order they came in. E.g. siblings 0, 5 and a new 2
            // become 0, 2, 5.
            for (int i = siblings.size() - 1; i > 0 && ((SystemComponent) siblings.get(i - 1)).priority() > priority(); i--) {
                siblings.set(i, siblings.get(i - 1));
                siblings.set(i - 1, this);
            }
        }
        // onInit runs once the part is listed with its parent, so lookups made from it already
        // find this part.
        onInit();
    }

    public void init(SystemComponent parent, Object key) {
        attach(parent, key);
    }

    /** The part registered under the key: this one, a child, or one found through the parents. */
    public Registry lookup(Object key) {
        // Walks up from this part, checking each node and its direct children; deeper children of
        // ancestors are not searched, the first match wins, and key must not be null.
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

    public Object getSystem(Object key) {
        return lookup(key);
    }

    /** Fails unless a part is registered under the key. */
    public void requireSystem(Object key) {
        if (lookup(key) == null) {
            // The missing key becomes the message.
            throw new IllegalStateException(String.valueOf(key));
        }
    }

    /** Lower priorities start, poll and take tasks first. */
    protected int priority() {
        return 0;
    }

    /** Starts this part and the parts below it. */
    public void start() {
        // A parent starts before its children, and children start in priority order.
        onStart();
        for (int i = 0; i < children.size(); i++) {
            ((SystemComponent) children.get(i)).start();
        }
    }

    public void stop() {
        onStop();
        for (int i = 0; i < children.size(); i++) {
            ((SystemComponent) children.get(i)).stop();
        }
    }

    public void destroy() {
        // Destroyed top down like start, not in reverse.
        onDestroy();
        for (int i = 0; i < children.size(); i++) {
            ((SystemComponent) children.get(i)).destroy();
        }
    }

    /** Ends the running of this part and the parts below it. */
    public void finish() {
        stop();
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
        // Delivery always starts at the root, and the task is released once every part has had it,
        // so no receiver may keep it.
        getRoot().deliver(task, new Class[] {task.getClass()});
        task.release();
    }

    private void deliver(Task task, Class[] types) {
        MethodEntry receiver;
        synchronized (receivers) {
            // One cache node per component class, made on the first delivery to that class.
            MethodCacheNode node = (MethodCacheNode) receivers.get(getClass());
            if (node == null) {
                node = MethodCacheNode.obtain();
                receivers.put(getClass(), node);
            }
            // The lookup stays under the lock, but the method is invoked outside it, so a receiver
            // can dispatch again without waiting.
            receiver = node.lookup(getClass(), RECEIVER, types, 1);
        }
        // A parent receives before its children, depth first.
        receiver.invoke(this, task);
        for (int i = 0; i < children.size(); i++) {
            ((SystemComponent) children.get(i)).deliver(task, types);
        }
    }

    protected void onInit() {
    }

    protected void onPoll() {
    }

    protected void onStart() {
    }

    protected void onStop() {
    }

    protected void onDestroy() {
    }

    SystemComponent getRoot() {
        SystemComponent root = this;
        // Climbs the parents; a part with none is its own root.
        while (root.parent != null) {
            root = root.parent;
        }
        return root;
    }

    public void reset() {
        // Each use of a pooled part gets a fresh child list, which attach() relies on.
        children = Queue.obtain();
    }

    /** Leaves the parent; the parts below it stay registered with it. */
    public void dispose() {
        // Leaving the parent comes first, while the link to it is still set.
        if (parent != null) {
            parent.children.remove(this);
            parent = null;
        }
        key = null;
        state = null;
        // Only the list goes back to its pool; the children themselves are not disposed.
        children.recycle();
        children = null;
    }
}
