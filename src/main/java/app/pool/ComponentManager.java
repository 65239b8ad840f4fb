package app.pool;

import neat.MapIterator;
import neat.PooledBytes;
import neat.PooledHashtable;
import neat.Queue;
import neat.system.Loadable;
import neat.system.ObjectPool;

/**
 * Keeps the roots of a controller's scene graph, by the key of their
 * component, in the order they were attached; it owns the components. A
 * component that has an actor is run by it: the actor is the root, bound to
 * the controller and set up with release() if it is a Worker, and each update
 * advances its frame.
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

	private RenderHost host;
	private PooledHashtable byKey;
	private Queue roots;
	private Queue observers;

	public static ComponentManager obtain(RenderHost host) {
		ComponentManager manager = (ComponentManager) pool.obtain();
		manager.host = host;
		return manager;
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
		host = null;
	}

	public RootNode attach(Component2 component) {
		return attach(component, null);
	}

	/** Attaches the component as a root; one attached before under the same key is detached. */
	public RootNode attach(Component2 component, Attachable owner) {
		// The old root under the same key is detached first, so its actor and component are given
		// back before the new one takes the key.
		RootNode old = findRoot(component.getKeyRef());
		if (old != null) {
			detach(old);
		}
		// createRoot decides: an Actor runs the component, and anything else, null included, is
		// wrapped in a plain Root.
		RootNode root = component.createRoot();
		if (root instanceof Actor) {
			((Actor) root).attach(host, component);
			if (root instanceof Worker) {
				((Worker) root).release();
			}
		} else {
			root = new Root(component, owner);
		}
		// The key is copied, because detach returns the component to its pool, which recycles its
		// keyRef.
		byKey.put(component.getKeyRef().copy(), root);
		roots.add(root);
		return root;
	}

	/** Detaches the root and gives back its actor and its component. */
	public void detach(RootNode node) {
		Object key = byKey.getKeyForValue(node);
		// A node not attached here has no key and is ignored, so a second detach does nothing.
		if (key == null) {
			return;
		}
		byKey.removeByKey(key);
		roots.remove(node);
		if (node instanceof Actor) {
			// The component is taken before the actor is recycled, then given back on its own.
			Component2 component = ((Actor) node).getComponent();
			((Actor) node).recycle();
			component.returnToPool();
		} else {
			((Root) node).component.returnToPool();
		}
	}

	public void clear() {
		while (!roots.isEmpty()) {
			// Always takes index 0; each detach removes that root, so the loop ends once roots is
			// empty.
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

	/** The roots that work by frames advance by the time elapsed, in milliseconds. */
	public void update(int elapsed) {
		// Roots are visited in the order they were attached; only Workers advance.
		for (int i = 0; i < roots.size(); i++) {
			if (roots.get(i) instanceof Worker) {
				((Worker) roots.get(i)).setFrame(elapsed);
			}
		}
	}

	/** As the frame is drawn, the roots that show something bring it up to date. */
	public void refresh() {
		for (int i = 0; i < roots.size(); i++) {
			if (roots.get(i) instanceof Clickable) {
				((Clickable) roots.get(i)).flush();
			}
		}
	}

	public void addObserver(Observer observer) {
		observers.add(observer);
	}

	public void removeObserver(Observer observer) {
		observers.remove(observer);
	}
}
