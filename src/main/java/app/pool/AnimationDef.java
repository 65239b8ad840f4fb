package app.pool;

/**
 * A layered animation: how many layers of the media to build, how long each
 * holds in ticks, whether it loops, ends with an action, and stops its layers
 * when the controller hides.
 */
public class AnimationDef extends Component2 {
	public LayerSetup media = null;
	public int layerCount;
	public int holdTicks;
	public boolean looping;
	public boolean endAction;
	public boolean resetOnHide;

	/**
	 * Each attach gets its player from AnimationPlayer.obtain; ComponentManager binds that player
	 * to this definition.
	 */
	public RootNode createRoot() {
		return AnimationPlayer.obtain();
	}
}
