package app.pool;

import java.applet.AudioClip;

import neat.MapIterator;
import neat.PooledBytes;
import neat.ResourceRef;
import neat.system.ResourceLoader2;
import neat.system.graphics.renderer.ImageBuffer;
import neat.system.graphics.renderer.TextureHandle;

/**
 * A controller's node: the parent of the actors attached to it, with their
 * context, and the value their tweens apply to it (-1 before any). It finds
 * the hint panel and the dialog among them, lays them out again when one
 * shows or hides, plays their sounds and takes the events they post.
 */
public class ParentNode extends Node {

	private final RenderHost host;
	private final NodeContext context;
	/**
	 * Stays -1 until the first tween step calls d().
	 */
	private int value = -1;
	private boolean helpOpen;

	public ParentNode(RenderHost host) {
		this.host = host;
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

	/**
	 * Returns the first root of the kind in the host's iteration order, or null. The iterator is
	 * recycled either way, so it must not be kept.
	 */
	private Object findRoot(Class kind) {
		MapIterator roots = host.rootIterator();
		Object found = null;
		while (found == null && roots.hasNext()) {
			Object root = roots.next();
			if (kind.isInstance(root)) {
				found = root;
			}
		}
		roots.recycle();
		return found;
	}

	public HintPanel getHintPanel() {
		return (HintPanel) findRoot(HintPanel.class);
	}

	public DialogWidget getActiveDialog() {
		return (DialogWidget) findRoot(DialogWidget.class);
	}

	/** The hint panel builds its bubble again, as a dialog may now hide it. */
	public void invalidate() {
		HintPanel panel = getHintPanel();
		if (panel != null) {
			panel.updateVisuals();
		}
	}

	public void relayout() {
		invalidate();
	}

	/** This program has no screen to go back to, so a toggled dialog closes. */
	public boolean shouldClose() {
		return true;
	}

	public ScreenManager getScreenManager() {
		return (ScreenManager) findRoot(ScreenManager.class);
	}

	/** A scene holds data only, so it has no actor and ComponentManager keeps it as a plain root. */
	public static RootNode newRoot() {
		return null;
	}

	public void onHelpOpened() {
		helpOpen = true;
	}

	public void onHelpClosed() {
		helpOpen = false;
	}

	/** In the interface while a dialog or the help shows; in the game otherwise. */
	public boolean isInInterface() {
		DialogWidget dialog = getActiveDialog();
		// && binds before ||: open help alone is enough; otherwise the dialog must be both present
		// and active.
		return helpOpen || dialog != null && dialog.isActive();
	}

	public boolean isInGame() {
		return !isInInterface();
	}

	public boolean isShown() {
		return !host.isHidden();
	}

	/** An event posted to the node turns on the dialog variable of its name. */
	public void postEvent(Object event) {
		DialogWidget dialog = getActiveDialog();
		if (dialog != null && event != null) {
			// The event must be a PooledBytes naming the variable, or the cast fails.
			dialog.setDialogVariable((PooledBytes) event, Variables.VARIABLE__BUTTON__TRUE);
		}
	}

	/** Plays the sound of the key (or of the reference's name) where sounds are on and the loader has it. */
	public void playSound(Object sound) {
		// A ResourceRef gives its name; anything else is taken as the key itself.
		PooledBytes key = sound instanceof ResourceRef ? ((ResourceRef) sound).getName() : (PooledBytes) sound;
		if (!RenderHost.soundsEnabled || key == null) {
			return;
		}
		// Sounds come through the same lookup as textures. Only a buffer holding an AudioClip is
		// played; anything else is passed over.
		TextureHandle handle = ((neat.system.RenderHost) host.lookup(ResourceLoader2.KEY)).loadTexture(key, 0, false);
		if (handle instanceof ImageBuffer && ((ImageBuffer) handle).getContent() instanceof AudioClip) {
			((AudioClip) ((ImageBuffer) handle).getContent()).play();
		}
	}
}
