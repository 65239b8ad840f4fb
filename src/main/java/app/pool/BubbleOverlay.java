/*
 * A script canvas that runs a queue of text commands to drive a hint bubble owned by a HintPanel.
 * Each update first lets an earlier interaction end a wait, then advances any running timer,
 * scroll or fade. It then keeps pulling commands through processNext until one makes the overlay
 * busy or processNext returns false, at which point the owner's endBubble is called. Command
 * handlers start waits, scrolls and fades, switch the font, and show text and help bubbles,
 * reporting changes to the owner through updateVisuals, repositionVisuals or bindHint. Only one
 * wait, scroll or fade can run at a time, tracked by the shared busy flag.
 */
package app.pool;

public class BubbleOverlay extends ScriptCanvas {
    private HintPanel owner = null;
    private boolean enabled;
    /**
     * Pending command text read by processNext; reset replaces it with a fresh TextBuilder and
     * release recycles it.
     */
    private neat.TextBuilder commands = null;
    private neat.PooledBytes shown = null;
    /**
     * True while a wait, scroll or fade runs; update stops pulling commands while it is set.
     */
    private boolean busy;
    private neat.PooledBytes current = null;
    private boolean timed;
    private int timeLeft;
    private boolean scrolling;
    private boolean scrollIn;
    /**
     * Grows from 0 to at least 1.0 during a scroll; the owner reads it through getScrollProgress
     * when repositioning.
     */
    private float scrollProgress;
    private float scrollStep;
    private boolean fading;
    private boolean fadeIn;
    private int fadeTime;
    private int fadeElapsed;
    private boolean helpActive;
    private neat.PooledBytes helpBubble = null;
    private neat.PooledBytes helpReserved = null;
    private int bubbleSize;
    private int helpX;
    private int helpY;
    private boolean interactable;
    private boolean interactInside;
    /**
     * Holds an interaction that was accepted while no wait was running, so update can use it to
     * end a later wait.
     */
    private boolean interactHit;
    /**
     * Once set, it stays set until reset; clearState does not clear it.
     */
    private boolean forceHelp;

    private void setOwner(HintPanel owner) {
        this.owner = owner;
    }

    /**
     * Ends any wait, fade or scroll in progress and clears the help bubble.
     */
    void clearState() {
        this.busy = false;
        this.timed = false;
        this.scrolling = false;
        this.fading = false;
        clearHelp();

        // Needs an owner, which release sets to null.
        this.owner.updateVisuals();
    }

    /**
     * Enable or disable this hint.
     *
     * @param enabled True if hint is enabled.
     */
    void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            this.owner.updateVisuals();
        }
    }

    void update(int frameDelay) {
        // The stored inside flag is passed back, so the inside test in checkInteract cannot reject
        // it; the held interaction ends a wait that has started since.
        if (this.busy  &&  this.interactable  &&  this.interactHit) {
            this.checkInteract(this.interactInside);
        }

        // A wait started with a negative time is skipped here and can only end through
        // checkInteract or clearState. Example: timeLeft 50 with frameDelay 16 goes 34, 18, 2,
        // then -14, ending the wait on the fourth update.
        if (this.timed  &&  this.timeLeft >= 0) {
            this.timeLeft -= frameDelay;
            if (this.timeLeft <= 0) {
                this.timed = false;
                this.busy = false;
            }
        }
        if (this.scrolling) {
            // Example: speed 200 gives a step of 0.005; with frameDelay 16 progress grows by 0.08
            // per update and passes 1.0 on the thirteenth.
            this.scrollProgress += this.scrollStep * frameDelay;
            if (this.scrollProgress >= 1.0f) {
                this.scrolling = false;
                this.busy = false;
            }
            this.owner.repositionVisuals();
        }
        if (this.fading) {
            this.fadeElapsed += frameDelay;
            if (this.fadeElapsed >= this.fadeTime) {
                this.fading = false;
                this.busy = false;
            }
            this.owner.repositionVisuals();
        }

        // Several commands can run in one update; the loop only stops when a command sets busy or
        // processNext returns false.
        while (!this.busy) {
            if (!this.processNext(this.commands)) {
                this.owner.endBubble();
                break;
            }
        }
    }

    boolean isBusy() {
        return this.busy;
    }

    /**
     * Sets the current font and passes it to the owner.
     *
     * @param hint Font identifier, or null
     */
    private void setCurrent(neat.PooledBytes hint) {
        if (this.current != null) {
            this.current.recycle();
            this.current = null;
        }
        // The overlay keeps its own retained reference, while the owner is given hint itself,
        // which may be null.
        if (hint != null) {
            this.current = hint.retain();
        }

        this.owner.bindHint(hint);
    }

    neat.PooledBytes getCurrent() {
        return this.current;
    }

    private void startTimer(int time) {
        // Starting a second wait, scroll or fade while one runs throws; the command handlers check
        // isBusy first and return false instead.
        if (this.busy) {
            throw new RuntimeException(decodedStrings[0]);
        }
        this.busy = true;
        this.timed = true;
        this.timeLeft = time;
    }

    private void startScroll(boolean scrollIn,
                           float speed) {

        if (this.busy) {
            throw new RuntimeException(decodedStrings[0]);
        }

        this.busy = true;
        this.scrolling = true;
        this.scrollIn = scrollIn;
        this.scrollStep = 1.0f / speed;
        // Progress restarts from zero for each scroll, in or out.
        this.scrollProgress = 0.0f;
        this.owner.repositionVisuals();
    }

    boolean isScrolling() {
        return this.scrolling;
    }

    boolean isScrollIn() {
        return this.scrollIn;
    }

    float getScrollProgress() {
        return this.scrollProgress;
    }

    private void startFade(boolean fadeIn, int time) {
        if (this.busy) {
            throw new RuntimeException(decodedStrings[0]);
        }

        // When the owner's ref is not shown the fade is skipped and busy stays false, so update
        // goes straight on to the next command.
        if (!this.owner.requireRef().isShown()) {
            return;
        }

        this.busy = true;
        this.fading = true;
        this.fadeIn = fadeIn;
        this.fadeTime = time;
        this.fadeElapsed = 0;
        this.owner.repositionVisuals();
    }

    private void setShown(neat.PooledBytes shown) {
        if (this.busy) {
            throw new RuntimeException(decodedStrings[0]);
        }

        if (this.shown != null) {
            this.shown.recycle();
            this.shown = null;
        }

        // Passing null hides the text and also drops any help bubble.
        if (shown != null) {
            this.shown = shown.retain();
        } else {
            clearHelp();
        }

        this.owner.updateVisuals();
    }

    neat.PooledBytes getShown() {
        return this.shown;
    }

    /**
     * Set the help bubble to display. Also sets the screen position.
     *
     * @param bubble     Bubble identifier
     * @param text       Reserved bubble identifier, or null
     * @param bubbleSize Bubble size
     * @param x          X position
     * @param y          Y position
     */
    private void setHelp(neat.PooledBytes bubble,
                         neat.PooledBytes text,
                         int bubbleSize,
                         int x,
                         int y) {
        // helpActive is set even when bubble is null; each identifier is swapped by recycling the
        // old reference before retaining the new one.
        this.helpActive = true;

        if (this.helpBubble != null) {
            this.helpBubble.recycle();
            this.helpBubble = null;
        }
        if (bubble != null) {
            this.helpBubble = bubble.retain();
        }

        if (this.helpReserved != null) {
            this.helpReserved.recycle();
            this.helpReserved = null;
        }
        if (text != null) {
            this.helpReserved = text.retain();
        }

        this.bubbleSize = bubbleSize;

        this.helpX = x;
        this.helpY = y;
    }

    /**
     * Moves the bubble without touching helpActive or the identifiers; help commands that omit x
     * or y reuse this position.
     */
    public void setHelpPosition(int x, int y) {
        this.helpX = x;
        this.helpY = y;
    }

    private void clearHelp() {
        this.helpActive = false;

        if (this.helpBubble != null) {
            this.helpBubble.recycle();
            this.helpBubble = null;
        }
        if (this.helpReserved != null) {
            this.helpReserved.recycle();
            this.helpReserved = null;
        }
    }

    boolean isHelpActive() {
        return this.helpActive;
    }

    neat.PooledBytes getHelpBubble() {
        return this.helpBubble;
    }

    neat.PooledBytes getHelpReserved() {
        return this.helpReserved;
    }

    int getBubbleSize() {
        return this.bubbleSize;
    }

    int getHelpX() {
        return this.helpX;
    }

    int getHelpY() {
        return helpY;
    }

    private void setInteractable(boolean interactable) {
        // With true, an interaction anywhere is accepted, because interactInside is cleared.
        this.interactable = interactable;
        this.interactInside = false;
    }

    private void setInteract(boolean inside) {
        // True accepts only interactions inside the bubble; false turns interaction off.
        this.interactable = inside;
        this.interactInside = inside;
    }

    /**
     * Returns true when the interaction is accepted. An accepted one ends a running wait at once;
     * with no wait running it is held in interactHit for update to use later.
     */
    boolean checkInteract(boolean inside) {
        if (!this.interactable) {
            this.interactHit = false;
            return false;
        }

        if (this.interactInside  &&  !inside) {
            this.interactHit = false;
            return false;
        }

        if (this.timed) {
            this.timed = false;
            this.busy = false;
            this.interactHit = false;
        } else {
            this.interactHit = true;
        }
        return true;
    }

    private void forceHelp() {
        this.forceHelp = true;
        this.owner.updateVisuals();
    }

    boolean isForceHelp() {
        return this.forceHelp;
    }

    ///////////////////////////////////////////////////////////////////////////

    public void onAttach(DialogSpec owner) {
        super.onAttach(owner);
    }

    ///////////////////////////////////////////////////////////////////////////

    public void onStop() {
        super.onStop();

        this.clearState();

        // Drops any commands not yet run, so nothing queued survives the stop.
        this.commands.setLength(0);

        // Recycled directly rather than through setShown and setCurrent, so the owner gets no
        // bindHint call here; clearState has already called updateVisuals.
        if (this.shown != null) {
            this.shown.recycle();
            this.shown = null;
        }
        if (this.current != null) {
            this.current.recycle();
            this.current = null;
        }
    }

    protected boolean handleCommand(neat.PooledBytes key,
                                    neat.PooledBytes value,
                                    neat.TextBuilder text) {
        if (key.equals(Commands.COMMAND__FONT)) {
            setCurrent(value);
        } else if (key.equals(Commands.COMMAND__SHOW)) {
            // Refused while a wait, scroll or fade runs.
            if (isBusy()) {
                return false;
            }

            if (value.equals(Commands.COMMAND__SHOW__ON)) {
                if (text.length() == 0) {
                    setShown(null);
                } else {
                    // The collected text becomes the shown bytes and the buffer is emptied; the
                    // local copy is recycled because setShown keeps its own retained reference.
                    neat.PooledBytes shown = text.asByteString();
                    text.setLength(0);
                    setShown(shown);
                    shown.recycle();
                }

                // Showing text turns interaction off; a following INTERACT or INTERACT_INSIDE
                // value turns it back on.
                setInteractable(false);
            } else if (value.equals(Commands.COMMAND__SHOW__INTERACT)) {
                setInteractable(true);
            } else if (value.equals(Commands.COMMAND__SHOW__INTERACT_INSIDE)) {
                setInteract(true);
            } else if (value.equals(Commands.COMMAND__SHOW__OFF)) {
                setShown(null);
            }
        } else if (key.equals(Commands.COMMAND__WAIT)) {
            if (isBusy()) {
                return false;
            }

            // The value is the wait length, counted down by the frameDelay passed to update.
            int time = neat.Numbers.parseInt(value);

            this.startTimer(time);
        } else if (key.equals(Commands.COMMAND__FORCE_HELP)) {
            this.forceHelp();
        } else {
            return super.handleCommand(key, value, text);
        }

        // Also reached for a SHOW value that matches none of the four branches, which is then
        // accepted without effect.
        return true;
    }

    protected boolean handleParamCommand(neat.PooledBytes key,
                                         neat.PooledHashtable params,
                                         neat.TextBuilder text) {
        if (key.equals(Commands.COMMAND__HELP)) {
            neat.PooledBytes value = (neat.PooledBytes) params.get(Commands.COMMAND__HELP__BUBBLE);
            // A help command with no bubble parameter hides the help bubble.
            if (value == null) {
                clearHelp();
            } else {
                neat.PooledBytes reserved = (neat.PooledBytes) params.get(Commands.COMMAND__HELP__BUBBLE_RESERVED);
                neat.PooledBytes temp = (neat.PooledBytes) params.get(Commands.COMMAND__HELP__BUBBLE_SIZE);
                // A missing size gives 0.
                int bubbleSize = 0;
                if (temp != null) {
                    bubbleSize = neat.Numbers.parseInt(temp);
                }

                temp = (neat.PooledBytes) params.get(Commands.COMMAND__HELP__X);
                int x;
                if (temp != null) {
                    x = neat.Numbers.parseInt(temp);
                } else {
                    // Missing coordinates keep the current position, so a help command can change
                    // the bubble without moving it.
                    x = this.helpX;
                }

                temp = (neat.PooledBytes) params.get(Commands.COMMAND__HELP__Y);
                int y;
                if (temp != null) {
                    y = neat.Numbers.parseInt(temp);
                } else {
                    y = this.helpY;
                }

                setHelp(value, reserved, bubbleSize, x, y);
            }
        } else if (key.equals(Commands.COMMAND__SCROLL)) {
            if (isBusy()) {
                return false;
            }

            neat.PooledBytes type = (neat.PooledBytes) params.get(Commands.COMMAND__SCROLL__TYPE);
            // Any type other than the IN constant, or none at all, scrolls out.
            boolean scrollIn = false;
            if (type != null) {
                scrollIn = type.equals(Commands.COMMAND__SCROLL__TYPE__IN);
            }

            // With the default speed of 1 the step is 1.0, so the scroll ends on the first update
            // with a frameDelay of at least 1.
            int speed = 1;
            neat.PooledBytes temp = (neat.PooledBytes) params.get(Commands.COMMAND__SCROLL__SPEED);
            if (temp != null) {
                speed = neat.Numbers.parseInt(temp);
            }

            startScroll(scrollIn, speed);
        } else if (key.equals(Commands.COMMAND__FADE)) {
            if (isBusy()) {
                return false;
            }

            neat.PooledBytes type = (neat.PooledBytes) params.get(Commands.COMMAND__FADE__TYPE);
            // Any type other than the IN constant, or none at all, fades out.
            boolean fadeIn = false;
            if (type != null) {
                fadeIn = type.equals(Commands.COMMAND__FADE__TYPE__IN);
            }

            // With the default time of 1 the fade ends on the first update with a frameDelay of at
            // least 1.
            int time = 1;
            neat.PooledBytes temp = (neat.PooledBytes) params.get(Commands.COMMAND__FADE__TIME);
            if (temp != null) {
                time = neat.Numbers.parseInt(temp);
            }

            startFade(fadeIn, time);
        } else {
            return super.handleParamCommand(key, params, text);
        }
        return true;
    }

    protected void onReset() {
        clearState();
    }

    ///////////////////////////////////////////////////////////////////////////

    // Pooling

    private static neat.system.ObjectPool pool;

    public static BubbleOverlay obtain(HintPanel owner) {
        BubbleOverlay canvas = (BubbleOverlay) pool.obtain();
        // The owner is set before the instance is handed out, since most methods call back into
        // it.
        canvas.setOwner(owner);
        return canvas;
    }

    public void recycle() {
        pool.free(this);
    }

    public void reset() {
        super.reset();

        // Each reset takes a new buffer that release recycles, so reset and release must come in
        // pairs.
        this.commands = neat.TextBuilder.obtain();
        this.enabled = false;
        this.busy = false;
        this.timed = false;
        this.fading = false;
        this.helpActive = false;
        this.helpX = 0;
        this.helpY = 0;
        this.interactable = false;
        this.interactInside = false;
        this.interactHit = false;
        this.forceHelp = false;
    }

    public void release() {
        super.release();

        commands.recycle();
        commands = null;

        // Drops the panel so a pooled instance keeps no link to it; obtain sets a new one.
        this.owner = null;
    }

    private static Class classRef;
    private static final String[] decodedStrings;

    static {
        decodedStrings = new String[]{unscramble(""), unscramble("")};
        pool = new neat.system.ObjectPool(BubbleOverlay.class);
    }

    // Strings are stored XOR-scrambled with a five-value key.
    private static String unscramble(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 62;
                    break;
                case 1:
                    key = 32;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 16;
                    break;
                default:
                    key = 15;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }

    static Class loadClass(String className)
    {
      try
      {
        return Class.forName(className);
      }
      catch (ClassNotFoundException e)
      {
        // Turns the checked ClassNotFoundException into an Error, so callers need no throws
        // clause.
        throw new NoClassDefFoundError(e.getMessage());
      }
    }
}
