/*
 * Plays an AnimationDef as a series of renderer layers used as frames. build creates
 * def.layerCount layers once, advanceFrame starts them in turn with optional holds, and setFrame
 * counts those holds down and follows the context's hidden state. Opacity is base times scale,
 * curved, and pushed to every layer only after a build. Instances come from a static pool: reset
 * supplies the frame list that build fills, and clearReferences releases the layers and drops the
 * list.
 */
package app.pool;

import neat.MapIterator;
import neat.PooledList;
import neat.system.ObjectPool;
import neat.system.graphics.renderer.Layer;
import neat.system.graphics.renderer.SceneRenderer;

public class AnimationPlayer extends Actor implements Worker {

	private static final String WRONG_COMPONENT_TEXT = decode("");
	private static ObjectPool pool = new ObjectPool(AnimationPlayer.class);
	
	private boolean finished;
	private PooledList frames = null;	
	private int frameIndex;
	private int holdTicks;
	private boolean hidden;
	private boolean playing;
	private float baseOpacity;
	private float opacityScale;
	private boolean locked;

	/**
	 * Returns true once built or when there is no media, and false only while isAllowed refuses,
	 * so advanceFrame retries on later calls.
	 */
	public boolean build(boolean lockStepPreview)
	{
		//If already finished, return immediately...
		if (finished) return true; // -> deja faite...		
		
		//If no media is defined, finish this component now!
		AnimationDef def = (AnimationDef) getComponent();
		if (def.media == null)
		{
			finished = true;
			return true;
		}		

		//If building is not allowed, stop here
		if (!isAllowed(lockStepPreview)) return false;		
		
		//Build...
		SceneRenderer renderer = context.getSceneRenderer();
		// This overwrites any earlier setBaseOpacity value; the applyOpacity call below has effect
		// only because finished is set first, as it returns early before that.
		baseOpacity = def.media.alpha; // ... opac de base
			
		for (int i = 0; i < def.layerCount; i++) {
			Layer layer = renderer.createLayer();
			host.applyLayerSetup(layer, def.media);
			frames.add(layer);
		}
			
		//Mark as finished...
		finished = true;
			
		//Apply final settings...
		applyOpacity();
			
		//Build completed
		return true;
	}

	public boolean isReady()
	{
		//If already done, is not ready...
		if (finished) return false;
				
		//Otherwise, ask if there is dynamic loading (stalling) involved...
		return isStalled();
	}

	private void onDelay(int ticks) {
	}

	/**
	 * Stops and releases every layer and empties the list so the next build recreates them, then
	 * runs onEnd if the definition asks for it.
	 */
	private void rewind() {
		stopAll();
		SceneRenderer renderer = context.getSceneRenderer();
		MapIterator it = frames.iterator();
		while (it.hasNext()) {
			renderer.releaseLayer((Layer)it.next());
		}
		it.recycle();
		frames.clear();
		frameIndex = 0;
		holdTicks = 0;
		finished = false;
		if (hasEndAction()) {
			onEnd();
		}
	}

	private void tick(int ticks)
	{
		// Acts only when the hidden flag changes; with resetOnHide all layers stop on hide and
		// start again on show.
		if (hidden != context.isHidden()) {
			hidden = context.isHidden();
			AnimationDef def = (AnimationDef)getComponent();
			if (def.resetOnHide) {
				MapIterator it = frames.iterator();
				while (it.hasNext()) {
					Layer layer = (Layer)it.next();
					if (hidden) {
						layer.stop();
					} else {
						layer.start();
					}
				}
				it.recycle();
			}
		}
		// Example: holdTicks 3, then ticks of 2 leave 1, then -1 is clamped to 0, so the next
		// advanceFrame may move on.
		if (holdTicks > 0) {
			holdTicks -= ticks;
			if (holdTicks < 0)
				holdTicks = 0;
		}
	}

	public void advanceFrame()
	{
		//If not playing, skip this...
		if (!playing) return;

		//If not fully loaded, skip this...
		if (!build(true)) return;

		//If the current frame is still held, then skip
		if (holdTicks > 0) return;

		//If there are no frames, skip this...
		if (frames.isEmpty()) return;
		
		//Ok, dance, said a witch...
		if (++frameIndex >= frames.size()) {
			// The increment comes first, so with three frames successive calls start frames 1, 2,
			// 0, 1; earlier frames are not stopped here.
			frameIndex = 0;
		}
		((Layer)frames.get(frameIndex)).start();
		
		//Check to apply holding ticks
		AnimationDef def = (AnimationDef)getComponent();
		if (def.holdTicks > 0) {
			holdTicks = def.holdTicks;
		}
	}

	public void stopAll()
	{
		MapIterator it = frames.iterator();
		while (it.hasNext()) {
			Layer layer = (Layer)it.next();
			layer.stop();
		}
		it.recycle();
		holdTicks = 0;
	}

	public boolean isLooping() {
		return ((AnimationDef)getComponent()).looping;
	}

	public boolean hasEndAction() {
		return ((AnimationDef)getComponent()).endAction;
	}

	/**
	 * Pausing stops all layers and clears the hold; resuming restarts nothing until advanceFrame
	 * runs.
	 */
	public void setPlaying(boolean playing)
	{
		if (this.playing != playing) {
			this.playing = playing;
			if (!playing) {
				stopAll();
			}
		}
	}

	public boolean isPlaying()
	{
		return playing;
	}

	public void setBaseOpacity(float opacity)
	{
		if (baseOpacity != opacity) {
			baseOpacity = opacity;
			applyOpacity();
		}
	}

	public void setOpacityScale(float opacity)
	{
		if (opacityScale != opacity) {
			opacityScale = opacity;
			applyOpacity();
		}
	}

	private void applyOpacity()
	{
		if (!finished) {
			return;
		}
		float opacity = curveOpacity(baseOpacity * opacityScale);
		MapIterator it = frames.iterator();
		while (it.hasNext()) {
			Layer layer = (Layer)it.next();
			layer.setAlpha(opacity);
		}
		it.recycle();
	}

	// Maps values between 0 and 1 onto 0.6..1, keeping 0 and 1 unchanged
	private float curveOpacity(float opacity) {
		if (opacity == 0) {
			return 0;
		} else if (opacity == 1) {
			return 1;
		}
		// Examples: 0.25 gives 0.6 + 0.3 * 0.5 = 0.75, and 0.75 gives 0.9 + 0.1 * 0.5 = 0.95.
		float mid = 0.6f;
		float acc = 0.9f;
		if (opacity < 0.5f) {
			return mid + (acc - mid) * (opacity / 0.5f);
		}
		return acc + (1 - acc) * (opacity - 0.5f) / 0.5f;
	}

	public void restart()
	{
		rewind();
	}

	public void setLocked(boolean locked)
	{
		if (this.locked != locked) {
			this.locked = locked;
		}
	}

	private boolean isAllowed(boolean lockStepPreview) {
		if (context.isBusy()) {
			return false;
		}
		return true;
	}

	private void onEnd() {
	}

	public boolean isStalled()
	{
		return false;
	}

	protected void onAttach(Component2 c) {
		super.onAttach(c);
		// Other methods cast getComponent to AnimationDef, so any other type is rejected here.
		if (!(c instanceof AnimationDef)) {
			throw new RuntimeException(WRONG_COMPONENT_TEXT + c);
		}
		AnimationDef def = (AnimationDef)c;
	}

	public void dispose() {
	}

	public void setFrame(int ticks)
	{
		tick(ticks);
		onDelay(ticks);
	}
	
	public static AnimationPlayer obtain() {
		return (AnimationPlayer)pool.obtain();
	}
	public void recycle() {
		pool.free(this);
	}
	/**
	 * Takes a fresh PooledList, which build needs since clearReferences leaves frames null.
	 */
	public void reset() {	
		super.reset();
		finished = false;
		frames = PooledList.obtain();
		frameIndex = 0;
		hidden = false;
		playing = true;
		baseOpacity = 1;
		opacityScale = 1;
		locked = true;
	}
	
	/**
	 * rewind walks frames to release its layers, so it must run before the list is recycled.
	 */
	public void clearReferences() {
		rewind();
		frames.recycle();
		frames = null;
		super.clearReferences();
	}

	// Strings are stored XOR-encoded
	private static String decode(String encoded) {
		// Each character is XORed with a key chosen by its index modulo 5, then the result is
		// interned.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 104;
					break;
				case 1:
					key = 10;
					break;
				case 2:
					key = 82;
					break;
				case 3:
					key = 107;
					break;
				default:
					key = 17;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
