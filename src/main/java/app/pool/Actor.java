package app.pool;

import neat.PooledBytes;
import neat.Shadow;

/**
 * The runtime side of a component: it is bound to its definition on a
 * controller, whose scene node, context and services it uses. Actors are
 * pooled with reset() and clearReferences().
 */
public abstract class Actor extends Shadow implements RootNode {

	protected RenderHost host = null;
	protected NodeContext context = null;

	// The kinds of actors call their controller by these names too.
	protected RenderHost scene = null;
	protected RenderHost renderHost = null;
	private Component2 definition = null;

	/** Binds the actor to its definition on the controller. */
	public void attach(RenderHost host, Component2 definition) {
		this.host = host;
		this.scene = host;
		this.renderHost = host;
		// The context is read from the host's node once, here; clearReferences drops it again.
		this.context = host.getNode().getContext();
		// bind passes through setItem, setModel, setData, applyConfig and bindModel to onAttach.
		// An override of any of them that skips the super call leaves getComponent null.
		bind(definition);
	}

	// Each kind of actor checks its definition under one of these names; they
	// run into onAttach, which keeps it.
	protected void bind(Component2 definition) {
		setItem(definition);
	}

	protected void setItem(Component2 definition) {
		setModel(definition);
	}

	protected void setModel(Component2 definition) {
		setData(definition);
	}

	protected void setData(Component2 definition) {
		applyConfig(definition);
	}

	protected void applyConfig(Component2 definition) {
		bindModel(definition);
	}

	protected void bindModel(ControlModel model) {
		onAttach((Component2) model);
	}

	protected void onAttach(Component2 definition) {
		this.definition = definition;
	}

	public Component2 getComponent() {
		return definition;
	}

	public Component2 getModel() {
		return getComponent();
	}

	public Component2 getRef() {
		return getComponent();
	}

	public Component2 getBase() {
		return getComponent();
	}

	public Component2 getItem() {
		return getComponent();
	}

	public Component2 getData() {
		return getComponent();
	}

	public Component2 getStyle() {
		return getComponent();
	}

	/** The key of the definition the actor runs. */
	public PooledBytes getId() {
		// Only valid while attached: after clearReferences the definition is null and this throws
		// NullPointerException.
		return definition.getKeyRef();
	}

	/** No actor hands the images it shows to a handler in this program. */
	public Handler getHandler() {
		return null;
	}

	/** Lets go of the work of a frame; an actor with a pending step applies it. */
	public void release() {
	}

	/**
	 * ComponentManager.detach reads getComponent before calling this, then gives the definition
	 * back itself.
	 */
	public abstract void recycle();

	public void clearReferences() {
		// The definition is only dropped here, not recycled; its return to the pool is done by
		// whoever detaches the actor.
		definition = null;
		host = null;
		scene = null;
		renderHost = null;
		context = null;
	}
}
