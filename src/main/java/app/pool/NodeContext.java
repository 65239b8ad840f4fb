package app.pool;

import neat.system.ResourceLoader2;
import neat.system.graphics.renderer.SceneRenderer;

/**
 * What the actors of a controller's node share: its renderer and services,
 * whether the loader is busy and the controller hidden, and the filter that
 * lets active canvases take input.
 */
public class NodeContext {

	private final RenderHost host;
	private final CanvasFilter filter = new CanvasFilter();

	public NodeContext(RenderHost host) {
		this.host = host;
	}

	public SceneRenderer getSceneRenderer() {
		return host.getRenderer();
	}

	public Object getService(Object key) {
		return host.lookup(key);
	}

	/**
	 * Looks the loader up on every call; the host must have one under ResourceLoader2.KEY for the
	 * cast and call to work.
	 */
	public boolean isBusy() {
		return ((ResourceLoader2) host.lookup(ResourceLoader2.KEY)).isBusy();
	}

	public boolean isHidden() {
		return host.isHidden();
	}

	public CanvasFilter getCanvasFilter() {
		return filter;
	}
}
