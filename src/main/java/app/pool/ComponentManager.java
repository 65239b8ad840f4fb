package app.pool;

import neat.MapIterator;
import neat.PooledBytes;
import neat.PooledHashtable;
import neat.Queue;
import neat.system.Loadable;
import neat.system.ObjectPool;

/**
 * Keeps the roots of a controller's scene graph, by the key of their
 * component, in the order they were attached; it owns the components.
 */
public class ComponentManager implements Loadable {

	private static ObjectPool pool = new ObjectPool(ComponentManager.class);

	/** A component attached as a root, with the controller that owns it. */
	static class Root implements RootNode {
		final Component2 component;
		final Attachable owner;

		Root(Component2 component, Attachable owner) {
			this.component = component;
			this.owner = owner;
		}
	}

	private PooledHashtable byKey;
	private Queue roots;
	private Queue observers;

	public static ComponentManager obtain() {
		return (ComponentManager) pool.obtain();
	}

	public void recycle() {
		pool.release(this);
	}

	public void reset() {
		byKey = PooledHashtable.obtain();
		roots = Queue.obtain();
		observers = Queue.obtain();
	}

	public void dispose() {
		clear();
		byKey.recycle();
		roots.recycle();
		observers.recycle();
		byKey = null;
		roots = observers = null;
	}

	public RootNode attach(Component2 component) {
		return attach(component, null);
	}

	/** Attaches the component as a root; one attached before under the same key is detached. */
	public RootNode attach(Component2 component, Attachable owner) {
		RootNode old = findRoot(component.getKeyRef());
		if (old != null) {
			detach(old);
		}
		Root root = new Root(component, owner);
		byKey.put(component.getKeyRef().copy(), root);
		roots.add(root);
		return root;
	}

	/** Detaches the root and releases its component. */
	public void detach(RootNode node) {
		Object key = byKey.getKeyForValue(node);
		if (key == null) {
			return;
		}
		byKey.removeByKey(key);
		roots.remove(node);
		((Root) node).component.release();
	}

	public void clear() {
		while (!roots.isEmpty()) {
			detach((RootNode) roots.get(0));
		}
	}

	public boolean hasRoot(PooledBytes key) {
		return byKey.containsKey(key);
	}

	public RootNode findRoot(PooledBytes key) {
		return (RootNode) byKey.get(key);
	}

	public MapIterator roots() {
		return roots.iterator();
	}

	public boolean isEmptyRoots() {
		return roots.isEmpty();
	}

	/** The roots have no per-frame work of their own. */
	public void update() {
	}

	/** The roots have nothing to redraw of their own. */
	public void refresh() {
	}

	public void addObserver(Observer observer) {
		observers.add(observer);
	}

	public void removeObserver(Observer observer) {
		observers.remove(observer);
	}
}
