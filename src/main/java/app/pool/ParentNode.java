package app.pool;

/**
 * A controller's node: the parent of the actors attached to it, with their
 * context, and the value their tweens apply to it (-1 before any).
 */
public class ParentNode extends Node {

	private final NodeContext context;
	private int value = -1;

	public ParentNode(RenderHost host) {
		context = new NodeContext(host);
	}

	public NodeContext getContext() {
		return context;
	}

	/** Takes the value a tween applies. */
	public void d(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
