package app.pool;

import neat.MapIterator;
import neat.PooledBytes;
import neat.PooledList;
import neat.Resource;
import neat.ResourceRef;
import neat.system.MouseDraggedEvent;
import neat.system.MouseMovedEvent;
import neat.system.MousePressedEvent;
import neat.system.MouseReleasedEvent;
import neat.system.ObjectPool;
import neat.system.graphics.renderer.Rect;
import neat.system.graphics.renderer.Element;
import neat.system.graphics.renderer.Viewport;

/**
 * Shows help bubbles (sprites, a text widget and an optional interactive element)
 * for the scene it belongs to, and opens hover hints once the pointer has rested
 * over a hint target for long enough.
 *
 * @see BubbleOverlay
 * @see LayerSet
 */
public class HintPanel extends ResourceHolder implements Worker, Clickable, Closable, Hoverable, Acceptor, Listener {

	/** Creates a new, uninitialised HintPanel. */
	public HintPanel() {}

	/**
	 * Releases any previous state, binds the configured layer set and notifies the owner.
	 *
	 * @throws RuntimeException if the configured layer set cannot be found
	 */
	public void attach() {
		detach();
		HintConfig config = (HintConfig) getData();
		if (config.layerSet != null) {
			layerSet = scene.getLayerSet(config.layerSet);
			if (layerSet == null) {
				throw new RuntimeException(strings[4] + config.layerSet);
			}
		}
		requireRef().invalidate();
	}

	/**
	 * Cancels any active {@link BubbleOverlay}, clears hover state and releases
	 * the layer set.
	 */
	public void detach() {
		endBubble();
		clearHover();
		if (layerSet != null) {
			scene.releaseLayerSet(layerSet);
			layerSet = null;
		}
	}

	/**
	 * Selects the given text key in the layer set.
	 *
	 * @param key the hint key to bind
	 */
	void bindHint(PooledBytes key) {
		layerSet.select(scene, key);
	}

	void bindDefault() {
		HintConfig config = (HintConfig) getData();
		layerSet.select(scene, config.defaultKey);
	}

	/**
	 * Enables the help screen.
	 */
	public void show() {
		if (shown) return;
		shown = true;
		refresh();
	}

	/**
	 * Disables the help screen.
	 */
	public void hide() {
		if (!shown) return;
		shown = false;
		refresh();
	}

	/**
	 * Returns true if the help system is currently enabled.  A forced bubble always
	 * counts as shown; an active dialog hides help unless this panel is destroyed.
	 *
	 * @return whether the help system is enabled
	 */
	public boolean isShown() {
		if (bubble != null && bubble.isForceHelp()) return true;
		if (!destroyed) {
			DialogWidget dialog = requireRef().getActiveDialog();
			if (dialog != null && dialog.isActive()) return false;
		}
		return shown;
	}

	/**
	 * Enables or disables the bubble visuals and hover hints.
	 *
	 * @param enabled true to enable
	 */
	public void setEnabled(boolean enabled) {
		if (this.enabled != enabled) {
			this.enabled = enabled;
			if (!this.enabled) endBubble();
			else refresh();
		}
	}

	private void refresh() {
		updateVisuals();
	}

	/**
	 * Resolves the reference to a {@link DialogSpec} and starts a bubble with it.
	 * The reference is released afterwards.
	 *
	 * @param pending reference to the dialog spec, may be {@code null}
	 * @return the started BubbleOverlay, or {@code null} if none could be started
	 * @throws RuntimeException if the reference does not resolve to a DialogSpec
	 */
	public BubbleOverlay openBubble(ResourceRef pending, boolean handoff) {
		if (pending == null) return null;
		Resource message = pending.resolve();
		if (!(message instanceof DialogSpec)) throw new RuntimeException(strings[0] + message);
		BubbleOverlay started = this.startBubble((DialogSpec) message, handoff);
		pending.recycle();
		return started;
	}

	/**
	 * Starts a bubble with the given message.
	 *
	 * <p>If a bubble is already active, the message is released and {@code null}
	 * is returned.  Otherwise a BubbleOverlay is obtained from the pool, configured
	 * with the message and enabled.
	 *
	 * @param message the help configuration to use
	 * @return the allocated BubbleOverlay, or {@code null}
	 */
	public BubbleOverlay startBubble(DialogSpec message, boolean handoff) {
		if (bubble!=null) {message.recycle();return null;}
		bubble = BubbleOverlay.obtain(this);
		dragStarted = handoff;
		bubble.onAttach(message);
		bubble.setEnabled(true);
		return bubble;
	}

	/**
	 * Stops the active {@link BubbleOverlay}, returns it to the pool and ends any
	 * hover hint.
	 */
	public void endBubble() {
		if (bubble != null) {
			bubble.recycle();
			bubble = null;
			refresh();
		}
		resetHold();
	}

	/**
	 * Returns {@code true} if a {@link BubbleOverlay} is currently active.
	 *
	 * @return whether a help is active
	 */
	public boolean hasBubble() {
		return bubble != null;
	}

	/**
	 * Returns {@code true} if help is shown and the active BubbleOverlay reports
	 * its help as active.
	 *
	 * @return whether a BubbleOverlay is visibly in progress
	 */
	public boolean isActive() {
		if(isShown() && bubble != null) return bubble.isHelpActive();
		return false;
	}

	private void advance(int delta) {
		if (bubble != null) {
			bubble.update(delta);
			if (!isActive()) {
				endBubble();
				return;
			}
		}
		if (hintPending) {
			hintPending = false;
			if (isActive()) endBubble();
		}
	}

	void updateVisuals() {
		clearVisuals();
		if (!isActive() || !enabled) return;
		
		boolean built = false;
		
		PooledBytes id = bubble.getHelpBubble();
		if (id != null) built = buildVisuals(id);
		
		if (built && id != null) {
			Viewport world = scene.getViewport();
			if (world != null) {
				// Fall back to the reserved bubble if this one leaves the viewport
				if (
					bounds.x < world.getX() ||
					bounds.y < world.getY() ||
					bounds.x + bounds.getWidth() > world.getX() + world.getWidth() ||
					bounds.y + bounds.getHeight() > world.getY() + world.getHeight()
				) {
					built = false;
					clearVisuals();
				}
			}
		}
		
		if (!built) {
			id = bubble.getHelpReserved();
			if (id != null) built = buildVisuals(id);
		}
		
		if (built) repositionVisuals();
	}

	private void clearVisuals() {
		if (shadow != null) {scene.releaseSprite(shadow);shadow = null;}
		if (overlay != null) {scene.releaseSprite(overlay);overlay = null;}
		if (extraSprites != null) {
			MapIterator iterator = extraSprites.iterator();
			while (iterator.hasNext()) scene.releaseSprite((Element) iterator.next());
			iterator.release();
			extraSprites.release();
			extraSprites = null;
		}
		if (badge != null) {scene.releaseSprite(badge);badge = null;}
		if (hintId != null) {
			FocusableWidget element = (FocusableWidget) scene.findRoot(hintId);
			if (element != null) {
				scene.detach(element);
			} else {
				hintId.release();
				hintId = null;
			}
		}
		if (bounds != null) {
			bounds.release();
			bounds = null;
		}
		if (textWidget != null) {
			layerSet.releaseView(scene,textWidget);
			textWidget = null;
		}
		offsetX = offsetY = 0;
		scale = 1f;
	}

	private boolean buildVisuals(PooledBytes key) {
		PooledBytes hintKey = bubble.getShown();
		int plural = bubble.getBubbleSize();
		int baseX = bubble.getHelpX();
		int baseY = bubble.getHelpY();

		HintConfig config = (HintConfig) getData();
		PooledShadow definition = (PooledShadow) config.bubbles.get(key);
		if (definition == null) return false;

		// Repeated parts may be stacked along one axis only
		if (definition.currentIndex != 0 && definition.lastIndex != 0) {
			throw new RuntimeException(strings[2] + definition);
		}

		bounds = Rect.obtain();

		if (definition.quaternaryRef != null) {
			shadow = scene.createSprite(definition.quaternaryRef);
			if (shadow != null) {
				shadow.setPosition(baseX + definition.minValue, baseY + definition.maxValue);
				shadow.setVisible(true);
				Rect sr = Rect.obtain();
				sr.set(shadow.getX(), shadow.getY(), shadow.getWidth(), shadow.getHeight());
				bounds.union(sr); sr.release();
			}
		}

		if (definition.primaryRef != null) {
			overlay = scene.createSprite(definition.primaryRef);
			if (overlay != null) {
				overlay.setPosition(baseX + definition.pendingCount, baseY + definition.totalCount);
				overlay.setVisible(true);
				Rect sr = Rect.obtain();
				sr.set(overlay.getX(), overlay.getY(), overlay.getWidth(), overlay.getHeight());
				bounds.union(sr); sr.release();
			}
		}

		int spriteOffX = 0;
		int spriteOffY = 0;
		if (definition.secondaryRef != null) {
			extraSprites = PooledList.obtain();
			for (int i = 0; i < plural; ++i) {
				Element clone = scene.createSprite(definition.secondaryRef);
				if (clone != null) {
					clone.setPosition(baseX + definition.offsetX + spriteOffX, baseY + definition.offsetY + spriteOffY);
					clone.setVisible(true);
					Rect sr = Rect.obtain();
					sr.set(clone.getX(), clone.getY(), clone.getWidth(), clone.getHeight());
					bounds.union(sr); sr.release();
					spriteOffX -= clone.getWidth() * definition.currentIndex;
					spriteOffY -= clone.getHeight() * definition.lastIndex;
					extraSprites.add(clone);
				}
			}
		}

		if (definition.tertiaryRef != null) {
			badge = scene.createSprite(definition.tertiaryRef);
			if (badge != null) {
				badge.setPosition(baseX + definition.widthHint + spriteOffX, baseY + definition.heightHint + spriteOffY);
				badge.setVisible(true);
				Rect sr = Rect.obtain();
				sr.set(badge.getX(), badge.getY(), badge.getWidth(), badge.getHeight());
				bounds.union(sr); sr.release();
			}
		}

		if (definition.auxRef != null) {
			Resource message = definition.auxRef.resolve();
			if (!(message instanceof WidgetModel)) {
				throw new RuntimeException(strings[1] + message);
			}
			this.hintId = message.getName().copy();
			FocusableWidget widget = (FocusableWidget) scene.attach((WidgetModel) message);
			if (widget != null) {
				widget.addListener(this);
				widget.setAttached(true);
				if (definition.enabled) {
					widget.setOffset(baseX + definition.flagBits + spriteOffX, baseY + definition.limitCount + spriteOffY);
				} else {
					widget.setOffset(baseX + definition.flagBits, baseY + definition.limitCount);
				}
			}
		}

		if (hintKey != null) {
			PooledBytes key2 = bubble.getCurrent();
			if (key2 == null) bindDefault();else bindHint(key2);
			baseX += definition.scaleFactor;
			baseY += definition.sequence;
			int texWidth = definition.checksum;
			int texHeight = definition.revision;
			if (spriteOffX >= 0) texWidth += spriteOffX;
			else {texWidth -= spriteOffX;baseX += spriteOffX;}
			if (spriteOffY >= 0) texHeight += spriteOffY;
			else {texHeight -= spriteOffY;baseY += spriteOffY;}
			if (textWidget!=null) layerSet.releaseView(scene,textWidget);
			textWidget = layerSet.createWidget(scene);

			textWidget.setOffset(scene, baseX, baseY);
			textWidget.setClipRect(scene, baseX, baseY, texWidth, texHeight);
			textWidget.setText(scene,hintKey);
			textWidget.refresh(scene);
			textWidget.enable(scene);

			textWidget.centerOnClip(scene, true,true);
			bounds.union(textWidget.getBounds());
		}

		if (config.showEvent != null) requireRef().postEvent(config.showEvent);

		return true;
	}

	void repositionVisuals() {
		if (!isActive()) return;
		HintConfig config = (HintConfig) getData();
		int baseX = bubble.getHelpX();
		int baseY = bubble.getHelpY();
		PooledBytes id = bubble.getHelpBubble();
		if (id == null) return;
		PooledShadow definition = (PooledShadow) config.bubbles.get(id);
		if (definition == null) return;

		int offX = 0;
		int offY = 0;

		if (bubble.isScrolling()) {
			Viewport world = scene.getViewport();
			if (world != null) {
				Rect rect = world.getRect();
				float progress = bubble.getScrollProgress();
				if (bubble.isScrollIn()) progress = 1f - progress;
				if (progress < 0f) progress = 0f;
				else if (progress > 1f) progress = 1f;
				// Target position just outside the viewport edge the bubble grows towards
				int px = baseX;
				if (definition.currentIndex > 0) {
					px = rect.getX() - (bounds.getX() + bounds.getWidth() - baseX);
				} else if (definition.currentIndex < 0) {
					px = rect.getX() + rect.getWidth() - (bounds.getX() - baseX);
				}
				int py = baseY;
				if (definition.lastIndex > 0) {
					py = rect.getY() - (bounds.getY() + bounds.getHeight() - baseY);
				} else if (definition.lastIndex < 0) {
					py = rect.getY() + rect.getHeight() - (bounds.getY() - baseY);
				}
				// Interpolate
				offX = (int) ((px - baseX) * progress);
				offY = (int) ((py - baseY) * progress);
			}
		}

		if (offsetX!=offX || offsetY!=offY) {
			int ox = offX-offsetX;
			int oy = offY-offsetY;

			if (shadow!=null) shadow.setPosition(shadow.getX()+ox,shadow.getY()+oy);
			if (overlay!=null) overlay.setPosition(overlay.getX()+ox,overlay.getY()+oy);
			if (extraSprites!=null) {
				MapIterator iterator = extraSprites.iterator();
				while (iterator.hasNext()) {
					Element clone = (Element) iterator.next();
					clone.setPosition(clone.getX()+ox,clone.getY()+oy);
				}
				iterator.release();
			}
			if (badge!=null) badge.setPosition(badge.getX()+ox,badge.getY()+oy);
			if (textWidget!=null) textWidget.moveBy(scene,ox,oy);

			offsetX = offX;
			offsetY = offY;
		}
	}

	private void updateFlag(boolean flag) {
		if (bubble != null && bubble.checkInteract(flag)) {
		}
	}

	private boolean contains(int x, int y) {
		if (!isActive()) return false;
		if (bounds == null) return false;
		if (!bounds.isSet()) return false;

		int left = bounds.getX();
		int top = bounds.getY();
		int right = left + bounds.getWidth();
		int bottom = top + bounds.getHeight();

		if (x < left || y < top || x >= right || y >= bottom) return false;
		return true;
	}

	private void refreshText() {
		if (textWidget != null) textWidget.refreshIfNeeded(scene);
	}

	private void resetHold() {
		if (holding) {
			suppressed = true;
			HintConfig config = (HintConfig) getData();
			requireRef().postEvent(config.hideEvent);
		}
		holding = false;
		holdTime = 0;
	}

	private void clearHover() {
		if (hoverId!=null) {hoverId.release();hoverId = null;}
		hoverX = hoverY = -1;
	}

	private PooledCursor findHoverTarget() {
		HintConfig config = (HintConfig) getData();
		if (config.hoverTargets == null) return null;

		if (hoverId!= null) {
			PooledCursor hintEntry = (PooledCursor) config.hoverTargets.get(hoverId);
			if (hintEntry != null) return hintEntry;
		}

		resetHold();
		return null;
	}

	private void onPointerMove(int x, int y) {
		boolean moved = (x != lastX || y != lastY);
		if (moved) {lastX = x;lastY = y;}

		if (!enabled) return;

		if (holding) {
			if (!hasBubble()) {resetHold();return;}

			if (moved) {
				PooledCursor entry = findHoverTarget();
				if (entry != null) {
					if (x < hoverX || y < hoverY || x >= hoverX + entry.width ||
							y >= hoverY + entry.height) {
						if (!contains(x,y)) {
							if (bubble.checkInteract(false)) resetHold();
						}
					}
				}
			}
		} else {
			if (moved) {holdTime = 0;suppressed = false;}
		}
	}

	private void tickHold(int deltaTick) {
		if (holding || suppressed) return;
		holdTime += deltaTick;

		HintConfig config = (HintConfig) getData();
		if (hasBubble() || holdTime<config.hoverDelay) return;

		clearHover();

		if(isShown() && config.hoverTargets!=null) {
			if (hoverId==null) {
				MapIterator iterator = config.hoverTargets.iterator();
				while (iterator.hasNext()) {
					PooledCursor hintEntry = (PooledCursor) iterator.next();
					if (hintEntry.x >= 0 && hintEntry.y >= 0) {
						if (lastX >= hintEntry.x && lastY >= hintEntry.y &&
								lastX < hintEntry.x + hintEntry.width &&
								lastY < hintEntry.y + hintEntry.height) {
							boolean mode = false;
							switch (hintEntry.mode) {
								case -1: mode = true; break;
								case 0: mode = this.requireRef().isInGame(); break;
								case 3: mode = this.requireRef().isInInterface(); break;
							}
							if (mode) {
								hoverId = config.hoverTargets.keyAt(iterator.index()).copy();
								hoverX = hintEntry.x;
								hoverY = hintEntry.y;
								break;
							}
						}
					}
				}
				iterator.release();
			}
			if (hoverId == null) {
				// Targets with a negative position are centred on their button
				MapIterator iterator = scene.rootIterator();
				while (iterator.hasNext()) {
					RootNode child = (RootNode) iterator.next();
					if (child instanceof ButtonNode) {
						ButtonNode button = (ButtonNode) child;
						PooledBytes key = button.getHintKey();
						if (key == null) continue;

						PooledCursor target = (PooledCursor) config.hoverTargets.get(key);
						if (target == null) continue;

						int rx = target.x;
						if (rx < 0) rx = button.getCenterX() - target.width/2;
						int ry = target.y;
						if (ry < 0) ry = button.getCenterY() - target.height/2;

						if (lastX >= rx && lastY >= ry &&
								lastX < rx + target.width &&
								lastY < ry + target.height) {
							hoverId = key.copy();
							hoverX = rx;
							hoverY = ry;
							break;
						}
					}
				}
				iterator.release();
			}
		}

		PooledCursor hintEntry = findHoverTarget();
		if (hintEntry != null) {
			BubbleOverlay opened = this.openBubble(hintEntry.helpRef.copy(), true);
			if (opened != null) {
				holding = true;
				opened.setHelpPosition(lastX,lastY);
			}
		}
	}

	/**
	 * Sets the help system configuration.
	 *
	 * @param data must be a {@link HintConfig}; throws otherwise
	 */
	protected void setData(Component2 data) {
		super.setData(data);
		if (!(data instanceof HintConfig)) {
			throw new RuntimeException(strings[3] + data);
		}
		HintConfig config = (HintConfig) data;
	}

	/**
	 * Rebinds the panel; see {@link #attach()}.
	 */
	public void release() {
		attach();
	}

	/**
	 * Advances the BubbleOverlay by the given number of ticks and counts the
	 * time the pointer rests for hover hints.
	 *
	 * @param deltaTick game ticks to advance
	 */
	public void setFrame(int deltaTick) {
		advance(deltaTick);
		tickHold(deltaTick);
	}

	/** Refreshes the bubble's text widget if needed. */
	public void flush() {
		refreshText();
	}

	/**
	 * Updates hover state and, if the press hits the active bubble, forwards it
	 * to the bubble's element (if any).
	 *
	 * @param event the mouse press event
	 * @return {@code true} if the event was consumed
	 */
	public boolean onPointerPress(MousePressedEvent event) {
		this.onPointerMove(event.x,event.y);
		if (isActive() && contains(event.x,event.y)) {
			if (hintId!=null) {
				FocusableWidget widget = (FocusableWidget) scene.findRoot(hintId);
				if (widget != null) widget.onPointerPress(event);
			}
			return true;
		}
		return false;
	}

	/**
	 * Updates hover state, lets the active BubbleOverlay react to whether the
	 * event hits the bubble and, if it does, forwards it to the bubble's element.
	 *
	 * @param event the pointer event
	 * @return {@code true} if the event was consumed
	 */
	public boolean onPointerMove(MouseDraggedEvent event) {
		this.onPointerMove(event.x,event.y);
		if (isActive()) {
			boolean flag = contains(event.x, event.y);
			updateFlag(flag);
			if (flag) {
				if (hintId!=null) {
					FocusableWidget widget = (FocusableWidget) scene.findRoot(hintId);
					if (widget != null) widget.onPointerMove(event);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Updates hover state and forwards the event to the bubble's element if it
	 * hits the active bubble.
	 *
	 * @param event the pointer event
	 * @return {@code true} to consume the event
	 */
	public boolean accept(MouseMovedEvent event) {
		this.onPointerMove(event.x,event.y);
		if (isActive() && contains(event.x,event.y)) {
			if (hintId!= null) {
				FocusableWidget widget = (FocusableWidget) scene.findRoot(hintId);
				if (widget != null) widget.accept(event);
			}
			return true;
		}
		return false;
	}

	public boolean accept(MouseReleasedEvent event) {
		this.onPointerMove(event.x,event.y);
		if (isActive() && contains(event.x,event.y)) {
			if (hintId!=null) {
				FocusableWidget widget = (FocusableWidget) scene.findRoot(hintId);
				if (widget != null) widget.accept(event);
			}
			return true;
		}
		return false;
	}

	/**
	 * Marks the bubble for closing on the next frame once the bubble's element begins.
	 *
	 * @param widget the element that began
	 */
	public void onBegin(FocusableWidget widget) {
		if (widget.getId().equals(hintId)) hintPending = true;
	}

	public void onUpdate(FocusableWidget widget) {}

	public void onFinish(FocusableWidget widget) {
		if (widget.getId().equals(hintId)) {
			hintId.release();
			hintId = null;
		}
	}

	/**
	 * Obtains a HintPanel instance from the pool (or creates one).
	 *
	 * @return a ready-to-use HintPanel instance
	 */
	public static HintPanel obtain() {
		return (HintPanel) pool.acquire();
	}

	/** Returns this instance to the pool. */
	public void dispose() {
		pool.release(this);
	}

	/** {@inheritDoc} Resets all pooled state for reuse. */
	public void reset() {
		super.reset();
		shown = false;
		destroyed = false;
		enabled = false;
		dragStarted = false;
		holding = false;
		lastX = lastY = -1;
	}

	/** {@inheritDoc} Marks this panel as destroyed and releases views. */
	public void clearReferences() {
		destroyed = true;
		detach();
		super.clearReferences();
	}

	static Class findClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	// ── Members ───────────────────────────────────────────────────────────────

	private LayerSet layerSet = null;

	private boolean shown;
	private boolean destroyed;
	private boolean enabled;

	private BubbleOverlay bubble = null;

	private Widget textWidget = null;
	private boolean dragStarted;

	private Element shadow = null;
	private Element overlay = null;
	private PooledList extraSprites = null;
	private Element badge = null;

	private PooledBytes hintId = null;
	private boolean hintPending;
	private int offsetX,offsetY;

	/** Union of the bounds of the current bubble's parts, or {@code null} if not built. */
	private Rect bounds = null;

	/** Reset to 1 whenever the visuals are cleared. */
	private float scale;

	// ── Hover state ────────────────────────────────────────────────

	private boolean holding;
	private boolean suppressed;

	private PooledBytes hoverId = null;
	private int hoverX,hoverY;
	private int lastX,lastY;
	private int holdTime;

	// ── Pool ───────────────────────────────────────────────────────

	private static ObjectPool pool;

	private static Class classRef;
	private static String[] strings;
	
	static {
		// Each string is XOR-decoded with the repeating key 47, 127, 8, 100, 117.

		// =========================
		final char[] x0 = "".toCharArray();
		final char[] y0 = new char[x0.length];
		for (int i=0;i<x0.length;i++) {
			y0[i] = (char)(x0[i] ^ (i % 5==0?47:i % 5==1?127:i % 5==2?8:i % 5==3?100:117));
		}
		final String s0 = new String(y0).intern();

		// =========================
		final char[] x1 = "".toCharArray();
		final char[] y1 = new char[x1.length];
		for (int i=0;i<x1.length;i++) {
			y1[i] = (char)(x1[i] ^ (i % 5==0?47:i % 5==1?127:i % 5==2?8:i % 5==3?100:117));
		}
		final String s1 = new String(y1).intern();

		// =========================
		final char[] x2 = "".toCharArray();
		final char[] y2 = new char[x2.length];
		for (int i=0;i<x2.length;i++) {
			y2[i] = (char)(x2[i] ^ (i % 5==0?47:i % 5==1?127:i % 5==2?8:i % 5==3?100:117));
		}
		final String s2 = new String(y2).intern();

		// =========================
		final char[] x3 = "".toCharArray();
		final char[] y3 = new char[x3.length];
		for (int i=0;i<x3.length;i++) {
			y3[i] = (char)(x3[i] ^ (i % 5==0?47:i % 5==1?127:i % 5==2?8:i % 5==3?100:117));
		}
		final String s3 = new String(y3).intern();

		// =========================
		final char[] x4 = "".toCharArray();
		final char[] y4 = new char[x4.length];
		for (int i=0;i<x4.length;i++) {
			y4[i] = (char)(x4[i] ^ (i % 5==0?47:i % 5==1?127:i % 5==2?8:i % 5==3?100:117));
		}
		final String s4 = new String(y4).intern();

		// =========================
		final char[] x5 = "".toCharArray();
		final char[] y5 = new char[x5.length];
		for (int i=0;i<x5.length;i++) {
			y5[i] = (char)(x5[i] ^ (i % 5==0?47:i % 5==1?127:i % 5==2?8:i % 5==3?100:117));
		}
		final String s5 = new String(y5).intern();

		// =========================

		strings = new String[]{s0,s1,s2,s3,s4,s5};
		
		pool = new ObjectPool(HintPanel.class);
	}
	
}
