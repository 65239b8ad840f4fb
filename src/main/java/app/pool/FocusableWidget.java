/*
 * A pooled, clickable sprite widget. Pointer events and hosting calls change a few flags
 * (attached, hovered, pressed, activated, toggled, disabled), and each change runs refreshState.
 * refreshState maps those flags to a visibility bit and a frame index, chosen by the sprite's
 * frame count and the model's display mode. The results are only recorded and marked dirty;
 * applyPending, reached through flush and hitTest, pushes offset, frame, scale and visibility to
 * the renderer. Elapsed time arrives through setFrame, which runs down an activation timer and
 * flips the blink phase. Listeners get onBegin on activation, onUpdate when an activation ends or
 * is cut short by detaching, and onFinish from clearReferences.
 */
package app.pool;

import neat.MapIterator;
import neat.PooledBytes;
import neat.PooledList;
import neat.ResourceRef;
import neat.system.MouseDraggedEvent;
import neat.system.MouseMovedEvent;
import neat.system.MousePressedEvent;
import neat.system.MouseReleasedEvent;
import neat.system.ObjectPool;
import neat.system.graphics.renderer.Element;

public class FocusableWidget extends Actor implements Worker, Clickable, Hoverable, Acceptor, ButtonNode {
    /**
     * One pool serves obtain and recycle for every instance; it is created in the static
     * initializer.
     */
    private static ObjectPool pool;
    /**
     * Null from construction until reset creates a PooledList, and null again after
     * clearReferences; addListener and removeListener need it set.
     */
    private PooledList listeners;
    private boolean attached;
    private boolean hovered;
    private boolean pressed;
    private boolean activated;
    /**
     * Copied from the model in setModel; when true, tick runs the activation timer down even while
     * attached.
     */
    private boolean autoRelease;
    /**
     * Milliseconds left before tick ends an activation; activate loads it from the model's
     * pressDuration.
     */
    public int timer;
    public boolean toggled;
    /**
     * Milliseconds since the blink phase last flipped; tick resets it to 0 on each flip.
     */
    public int toggleElapsed;
    private Element renderer;
    /**
     * Current blink phase while toggled; refreshState counts the widget as highlighted only when
     * toggled and this is true.
     */
    public boolean toggleState;
    /**
     * Set whenever offset, frame or visibility changes; applyPending clears it and skips all
     * renderer work while it is false.
     */
    private boolean dirty;
    private boolean visible;
    /**
     * Frame index chosen by refreshState, 0 to 3; applyPending uses it only when the sprite has
     * more than one frame.
     */
    private int state;
    /**
     * Sprite position; -1 after reset until setImage copies the sprite's own position or setOffset
     * assigns one.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Set by setOffset so that a later setImage keeps the assigned offset instead of copying the
     * new sprite's position.
     */
    private boolean positionSet;
    /**
     * When false, applyPending resets the renderer's scale instead of applying scaleX and scaleY.
     */
    private boolean sizeSet;
    private float scaleX;
    private float scaleY;
    /**
     * Public flag read only by refreshState; while true the widget is hidden whatever the other
     * flags say, and a direct change shows only after the next refreshState.
     */
    public boolean disabled;
    private static Class cachedClass;
    /**
     * Filled by the static initializer; entries 0 to 2 begin the exception texts of setModel,
     * addListener and removeListener.
     */
    private static String[] messages;

    public FocusableWidget() {
        super();
        this.listeners = null;
        this.renderer = null;
    }
    
    public void addListener(Listener l) {
        // A duplicate throws a RuntimeException instead of being ignored, so a listener added here
        // appears in the list at most once.
        if (this.listeners.contains(l)) {
            throw new RuntimeException(messages[1] + l);
        }
        this.listeners.add(l);
    }
    
    public void removeListener(Listener l) {
        // Removing a listener that was never added throws, because remove then reports false.
        if (!this.listeners.remove(l)) {
            throw new RuntimeException(messages[2] + l);
        }
    }
    
    public void setAttached(final boolean attached) {
        // A repeated value returns early, so no listener fires and no refresh runs.
        if (this.attached == attached) {
            return;
        }
        this.attached = attached;
        // Detaching drops hover, and if an activation is in progress with the pointer inside,
        // listeners get onUpdate; activated itself stays set, so tick can run its timer out while
        // detached.
        if (!attached) {
            this.hovered = false;
            if (this.activated && this.pressed) {
                final MapIterator i = this.listeners.iterator();
                while (i.hasNext()) {
                    ((Listener)i.next()).onUpdate(this);
                }
                i.free();
            }
        }
        else {
            // Re-attaching discards any activation left over from before.
            this.activated = false;
        }
        this.refreshState();
    }
    
    public void setHovered(final boolean hovered) {
        if (this.hovered == hovered) {
            return;
        }
        this.hovered = hovered;
        this.refreshState();
    }
    
    public void setPressed(final boolean pressed) {
        if (this.pressed == pressed) {
            return;
        }
        this.pressed = pressed;
        // When the pointer leaves the hit area, any activation is cleared without telling a
        // listener, unlike deactivate.
        if (!pressed) {
            this.activated = false;
        }
        this.refreshState();
    }
    
    public void activate() {
        // Only an attached widget that is not yet active can activate, so a second press while
        // active does nothing.
        if (!this.attached || this.activated) {
            return;
        }
        this.activated = true;
        final WidgetModel model = (WidgetModel)this.getModel();
        // The timer is set before any listener runs, so tick counts from the full pressDuration.
        this.timer = model.pressDuration;
        this.refreshState();
        if (model.pressEffect != null) {
            // The press effect plays only if the host resolves it to an AnimationPlayer; any other
            // root, or null, is skipped.
            final RootNode view = host.findRoot(model.pressEffect);
            if (view instanceof AnimationPlayer) {
                ((AnimationPlayer)view).advanceFrame();
            }
        }
        // Each listener gets onBegin; the iterator is handed back with free() after the loop.
        final MapIterator i = this.listeners.iterator();
        while (i.hasNext()) {
            ((Listener)i.next()).onBegin(this);
        }
        i.free();
    }
    
    public void deactivate() {
        // Only an attached widget that is currently active can deactivate.
        if (!this.attached || !this.activated) {
            return;
        }
        this.activated = false;
        this.refreshState();
        final WidgetModel model = (WidgetModel)this.getModel();
        if (model.releaseEffect != null) {
            final RootNode view = host.findRoot(model.releaseEffect);
            if (view instanceof AnimationPlayer) {
                ((AnimationPlayer)view).advanceFrame();
            }
        }
        // Listeners get onUpdate, the same call tick and setAttached use when an activation ends.
        final MapIterator i = this.listeners.iterator();
        while (i.hasNext()) {
            ((Listener)i.next()).onUpdate(this);
        }
        i.free();
    }
    
    public void setToggled(final boolean toggled) {
        if (this.toggled == toggled) {
            return;
        }
        this.toggled = toggled;
        // The blink phase starts from the current hover state and the elapsed count restarts, so
        // the first flip comes a full blinkInterval later.
        this.toggleState = this.hovered;
        this.toggleElapsed = 0;
        this.refreshState();
    }
    
    // Picks visibility and frame from the renderer's frame count and the model's display mode.
    private void refreshState() {
        // Each branch acts only through setVisible and setState, which mark dirty on a change; the
        // renderer sees nothing until applyPending. Below, highlighted means attached and either
        // pressed, hovered, or toggled with the blink phase on.
        final WidgetModel model = (WidgetModel)this.getModel();
        final int frames = this.frameCount();
        // Disabled overrides every other flag and leaves the frame index untouched.
        if (this.disabled) {
            this.setVisible(false);
        }
        else if (frames == 4) {
            this.setVisible(true);
            if (this.activated) {
                this.setState(3);
            }
            else if (this.attached && (this.pressed || this.hovered || (this.toggled && this.toggleState))) {
                this.setState(2);
            }
            else if (this.attached) {
                this.setState(1);
            }
            else {
                this.setState(0);
            }
        }
        else if (frames == 3) {
            // With three frames, mode 103 stays visible and puts active and highlighted together
            // on frame 2.
            if (model.displayMode == 103) {
                this.setVisible(true);
                if (this.activated || (this.attached && (this.pressed || this.hovered || (this.toggled && this.toggleState)))) {
                    this.setState(2);
                }
                else if (this.attached) {
                    this.setState(1);
                }
                else {
                    this.setState(0);
                }
            }
            else if (this.activated) {
                this.setVisible(true);
                this.setState(2);
            }
            else if (this.attached && (this.pressed || this.hovered || (this.toggled && this.toggleState))) {
                this.setVisible(true);
                this.setState(1);
            }
            else if (model.displayMode == 4) {
                if (this.attached ^ model.inverted) {
                    this.setVisible(true);
                    this.setState(0);
                }
                else {
                    this.setVisible(false);
                }
            }
            else {
                this.setVisible(true);
                this.setState(0);
            }
        }
        else if (frames == 2) {
            // With two frames, mode 2 is an always-visible pair: frame 1 when active or
            // highlighted, frame 0 otherwise.
            if (model.displayMode == 2) {
                this.setVisible(true);
                if (this.activated || (this.attached && (this.pressed || this.hovered || (this.toggled && this.toggleState)))) {
                    this.setState(1);
                }
                else {
                    this.setState(0);
                }
            }
            else if (model.displayMode == 103) {
                if (this.activated || (this.attached && (this.pressed || this.hovered || (this.toggled && this.toggleState)))) {
                    this.setState(1);
                    this.setVisible(true);
                }
                else if (this.attached ^ model.inverted) {
                    this.setVisible(true);
                    this.setState(0);
                }
                else {
                    this.setVisible(false);
                }
            }
            else if (this.activated) {
                this.setVisible(true);
                this.setState(1);
            }
            else if (this.attached && (this.pressed || this.hovered || (this.toggled && this.toggleState))) {
                this.setVisible(true);
                this.setState(0);
            }
            else {
                this.setVisible(false);
            }
        }
        else if (this.attached && (this.activated || this.pressed || this.hovered || (this.toggled && this.toggleState))) {
            this.setVisible(true);
        }
        else {
            this.setVisible(false);
        }
    }
    
    private void tick(final int ms) {
        // The countdown runs only while activated and either autoRelease is on or the widget is
        // detached. With pressDuration 200 and 16 ms ticks, the 13th tick leaves -8 and ends the
        // activation.
        if (this.activated && (this.autoRelease || !this.attached)) {
            this.timer -= ms;
            if (this.timer <= 0) {
                this.activated = false;
                this.refreshState();
                // Listeners hear of the timeout only while attached; a detached widget ends its
                // activation silently.
                if (this.attached) {
                    final MapIterator i = this.listeners.iterator();
                    while (i.hasNext()) {
                        ((Listener)i.next()).onUpdate(this);
                    }
                    i.free();
                }
            }
        }
        if (this.toggled) {
            this.toggleElapsed += ms;
            final WidgetModel model = (WidgetModel)this.getModel();
            // The counter restarts at 0 and drops the overshoot: with blinkInterval 500 and 16 ms
            // ticks it reaches 512 on the 32nd tick, flips, and the extra 12 ms is lost.
            if (this.toggleElapsed >= model.blinkInterval) {
                this.toggleElapsed = 0;
                this.toggleState = !this.toggleState;
                this.refreshState();
            }
        }
    }
    
    private void applyInitialImage() {
        final WidgetModel model = (WidgetModel)this.getModel();
        // A model without an image leaves any current sprite in place.
        if (model.image != null) {
            this.setImage(model.image);
        }
    }
    
    public void setImage(final ResourceRef media) {
        // The previous sprite is released first, so at most one sprite is held at a time.
        this.clearImage();
        this.renderer = host.createSprite(media);
        // The new sprite's own position becomes the offset unless setOffset has already fixed one.
        if (this.renderer != null && !this.positionSet) {
            this.offsetX = this.renderer.getX();
            this.offsetY = this.renderer.getY();
        }
        // The sprite stays on frame 0 and hidden until refreshState runs, as showImage and start
        // do next; dirty makes the next applyPending push these values.
        this.state = 0;
        this.visible = false;
        this.dirty = true;
    }
    
    private void clearImage() {
        if (this.renderer != null) {
            host.releaseSprite(this.renderer);
            this.renderer = null;
        }
        // With no renderer left, nothing can be pending, so dirty is cleared.
        this.dirty = false;
        this.visible = false;
        this.state = 0;
    }
    
    public void showImage(final ResourceRef media) {
        this.setImage(media);
        this.refreshState();
    }
    
    public void refreshAll() {
        this.applyInitialImage();
        this.refreshState();
    }
    
    protected void setVisible(final boolean visible) {
        if (this.visible == visible) {
            return;
        }
        this.visible = visible;
        this.dirty = true;
    }
    
    public void setOffset(final int x, final int y) {
        // Equal coordinates return before positionSet is touched, so setting the current offset
        // again does not pin it.
        if (this.offsetX == x && this.offsetY == y) {
            return;
        }
        this.offsetX = x;
        this.offsetY = y;
        this.positionSet = true;
        this.dirty = true;
    }
    
    private void setState(final int state) {
        if (this.state == state) {
            return;
        }
        this.state = state;
        this.dirty = true;
    }
    
    private int frameCount() {
        // Zero covers both no sprite and a one-frame sprite, which sends refreshState to its
        // visibility-only branch.
        if (this.renderer == null) {
            return 0;
        }
        if (this.renderer.getFrameCount() <= 1) {
            return 0;
        }
        return this.renderer.getFrameCount();
    }
    
    private void applyPending() {
        // Nothing happens without a sprite or without a pending change.
        if (this.renderer == null || !this.dirty) {
            return;
        }
        // dirty is cleared before the pushes, so a change made inside applyRenderer stays pending
        // for the next call.
        this.dirty = false;
        this.renderer.setPosition(this.offsetX, this.offsetY);
        // One-frame sprites never get setFrame, matching how frameCount treats them.
        if (this.renderer.getFrameCount() > 1) {
            this.renderer.setFrame(this.state);
        }
        if (this.sizeSet) {
            this.renderer.setScale(this.scaleX, this.scaleY);
        }
        else {
            this.renderer.resetScale();
        }
        this.renderer.setVisible(this.visible);
        this.applyRenderer(this.renderer);
    }
    
    public boolean hitTest(final int x, final int y) {
        // Pending changes are pushed first so the bounds come from the sprite's current position.
        this.applyPending();
        if (this.renderer == null || !this.attached) {
            return false;
        }
        final WidgetModel model = (WidgetModel)this.getModel();
        final int left = this.renderer.getX() + model.hitOffsetX;
        final int top = this.renderer.getY() + model.hitOffsetY;
        int right;
        // A positive hitWidth or hitHeight overrides the sprite's size; zero or less falls back to
        // it.
        if (model.hitWidth > 0) {
            right = left + model.hitWidth;
        }
        else {
            right = left + this.renderer.getWidth();
        }
        int bottom;
        if (model.hitHeight > 0) {
            bottom = top + model.hitHeight;
        }
        else {
            bottom = top + this.renderer.getHeight();
        }
        // Left and top edges are inside, right and bottom outside: with sprite x 100, hitOffsetX 4
        // and width 50, x from 104 to 153 hits and 154 misses.
        return x >= left && x < right && y >= top && y < bottom;
    }
    
    /**
     * Called by applyPending after each push with the same renderer; it does nothing here.
     */
    protected void applyRenderer(final Element renderer) {
    }

    /** A button's hover hint is known by the key of its model. */
    public PooledBytes getHintKey() {
        return this.getId();
    }

    public int getCenterX() {
        // Without a sprite the offset is used, which is -1 after reset until assigned; otherwise
        // the midpoint uses integer division, so a 51-wide sprite at x 10 gives 35.
        return this.renderer == null ? this.offsetX : this.renderer.getX() + this.renderer.getWidth() / 2;
    }

    public int getCenterY() {
        return this.renderer == null ? this.offsetY : this.renderer.getY() + this.renderer.getHeight() / 2;
    }
    
    protected void setModel(final Component2 model) {
        // Anything other than a WidgetModel throws after super.setModel has run; for a
        // WidgetModel, autoRelease is copied once here.
        super.setModel(model);
        if (!(model instanceof WidgetModel)) {
            throw new RuntimeException(messages[0] + model);
        }
        this.autoRelease = ((WidgetModel)model).autoRelease;
    }
    
    public void start() {
        this.applyInitialImage();
        this.refreshState();
    }
    
    /** A button is set up once it is bound to its model. */
    public void release() {
        this.start();
    }

    public void setFrame(final int ms) {
        this.tick(ms);
    }
    
    public void flush() {
        this.applyPending();
    }
    
    public boolean onPointerPress(final MousePressedEvent event) {
        // Only the primary button inside the hit area activates, and the event is then reported as
        // consumed.
        if (event.primary && this.hitTest(event.x, event.y)) {
            this.activate();
            return true;
        }
        return false;
    }
    
    public boolean accept(final MouseReleasedEvent event) {
        // A release outside the hit area is not consumed and calls no listener here.
        if (event.primary && this.hitTest(event.x, event.y)) {
            this.deactivate();
            return true;
        }
        return false;
    }
    
    public boolean accept(final MouseMovedEvent event) {
        // pressed tracks whether the pointer is over the hit area; returning false lets other
        // handlers see the move too.
        this.setPressed(this.hitTest(event.x, event.y));
        return false;
    }
    
    public boolean onPointerMove(final MouseDraggedEvent event) {
        // Drags update the same flag as plain moves.
        this.setPressed(this.hitTest(event.x, event.y));
        return false;
    }
    
    public static FocusableWidget obtain() {
        return (FocusableWidget)pool.obtain();
    }
    
    public void recycle() {
        pool.recycle(this);
    }
    
    public void reset() {
        super.reset();
        // This is where the listener list is created; addListener and removeListener rely on it.
        this.listeners = PooledList.obtain();
        this.attached = false;
        this.hovered = false;
        this.pressed = false;
        this.activated = false;
        this.autoRelease = false;
        this.dirty = false;
        // The widget starts visible on frame 0 with no sprite, so nothing reaches a renderer until
        // setImage supplies one.
        this.visible = true;
        this.positionSet = false;
        this.offsetX = -1;
        this.offsetY = -1;
        this.state = 0;
        this.sizeSet = false;
        this.toggled = false;
        this.disabled = false;
    }
    
    public void clearReferences() {
        // The sprite is released before every listener gets onFinish, so listeners see a widget
        // with no sprite; then the list is freed and nulled before the superclass clears its own
        // references.
        this.clearImage();
        final MapIterator i = this.listeners.iterator();
        while (i.hasNext()) {
            ((Listener)i.next()).onFinish(this);
        }
        i.free();
        this.listeners.free();
        this.listeners = null;
        super.clearReferences();
    }

    // Undoes the per-character XOR applied to embedded strings.
    private static String decode(final String text) {
        final char[] chars = text.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // Each character is XORed with a key picked by its index modulo 5, so the keys repeat
            // every five characters, and the same pass applied twice gives back the input; the
            // result is interned.
            switch (index % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 36;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 112;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    static Class loadClass(String name) {
        try {
            // A missing class surfaces as a NoClassDefFoundError carrying the original message, an
            // unchecked error callers need not declare.
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    static {
        // Builds the four-entry message table and creates the shared pool once, when the class is
        // first initialized.
        final String[] td = new String[4];
        td[0] = decode("");
        td[1] = decode("");
        td[2] = decode("");
        td[3] = decode("");
        messages = td;
        pool = new ObjectPool(FocusableWidget.class);
    }
}
