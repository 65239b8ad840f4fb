/*
 * Runs a template-configured hint popup for a host: an action is looked up by key, gated by host
 * hint switches and per-slot done bits, then moved through the states armed, showing, shown and
 * hiding while effect sprites (pointers and markers) fade and bob around items, cells, units or
 * areas. The host calls setTemplate before the other entry points, activate to allow starts,
 * advance(dt) each tick to move state, scan and fade timers, and refresh afterwards to push
 * positions, frames and visibility to the sprite nodes; updateCursor and handleClick feed input.
 * Drawing work is batched by two dirty flags, redrawPending for the popup sprites and
 * layoutPending for effect sprites. Game events such as slot changes, taps and waves start
 * template keys through the same startAction path. A once-per-second scan auto-starts type 1
 * entries whose items have reached their threshold.
 */
package app.pool;

import neat.BufferFactory;
import neat.MapIterator;
import neat.PooledList;
import neat.PooledBytes;
import neat.Queue;
import neat.system.Loadable;
import neat.system.ObjectPool;
import neat.system.graphics.renderer.Element;

/**
 * Instances come from the shared pool through obtain, which binds the host; reset restores state
 * and timing fields but leaves template, sprites and effect list as they are.
 */
public class ActionButton implements Loadable {


    /**
     * Host that creates and releases sprite nodes, pauses play and answers hint, dialog, item and
     * source queries; set by obtain and cleared by dispose.
     */
    private SpriteHost world = null;
    /**
     * Configuration holding the action maps, key constants and layout offsets; release recycles
     * it, so setTemplate takes ownership of what it is given.
     */
    private CommandLineState template = null;
    /**
     * Gates startAction and the auto scan; deactivate also stops any current action.
     */
    private boolean running;
    /**
     * Popup sprites need this or instant to be drawn, effect sprites need this alone, and leaving
     * state 1 waits on it unless instant is set.
     */
    private boolean held;


    // 0 idle, 1 armed, 2 showing, 3 shown, 4 hiding
    private int state;


    /**
     * Own copy of the active key, recycled in stop; startAction compares against it to ignore a
     * repeated start of the same action.
     */
    private PooledBytes currentKey = null;
    /**
     * Set by startAction and cleared by stop.
     */
    private ActionSlot currentAction = null;
    /**
     * Milliseconds since the current state began; only the 50000 ms shown timeout reads it.
     */
    private int stateTime;
    /**
     * Popup reveal from 0 to 1: rises by 1/500 per ms in state 2 and falls at the same rate in
     * state 4, so a full show or hide takes 500 ms; updateSprites also uses it as the sprites'
     * fade.
     */
    private float progress;
    /**
     * One bit per action slot that has been fully shown; canUse refuses a slot whose bit is set.
     * setTemplate leaves it alone and only reset clears it.
     */
    private int doneMask;
    /**
     * Bit added to doneMask when the current action reaches state 3; zero for types 3 and 4 so
     * they can be shown again.
     */
    private int slotMask;
    /**
     * Set for types 10 and 11 so they leave state 1 without held and count as held for popup
     * sprite drawing and hit tests.
     */
    private boolean instant;


    /**
     * Milliseconds until the next scan step; clearScan zeroes it so the next advance scans at
     * once.
     */
    private int cooldown;
    // 0 searching, 1 waiting for a candidate, 2 nothing left to show
    private int scanState;
    /**
     * Own copy of the candidate found in scan state 0, rated again and started one scan step
     * later.
     */
    private PooledBytes scanKey = null;


    /**
     * Set when a type 2 action starts; type 2 leaves state 1 and keeps its area effect only while
     * it is set, and only reset clears it.
     */
    private boolean armed;


    /**
     * One-shot for keyG in tickWave; clearFlags clears it.
     */
    private boolean extraFired;
    /**
     * Cleared by clearFlags and read by checkThreshold.
     */
    private boolean edgeFired;
    /**
     * One-shot for keyF in tickWave; clearFlags clears it.
     */
    private boolean altFired;
    /**
     * Taps counted toward keyA; starting at 7 makes the first tap fire, after which seven taps are
     * needed per start.
     */
    private int tapCount;
    /**
     * Secondary taps counted toward keyB; starting at 5 makes the first in-world tap fire, then
     * every fifth.
     */
    private int holdCount;
    /**
     * Set once keyC has really started, after which slot changes no longer move pendingSlot.
     */
    private boolean triggerFired;
    /**
     * Slot that a later tickTap must match to start keyC; -1 means none.
     */
    private int pendingSlot;


    /**
     * Origin that every popup sprite offset is added to; -1 until updateTargetPosition resolves it
     * from the target, the action or the template.
     */
    private int anchorX;
    private int anchorY;
    /**
     * When set, targetX and targetY override both the action and template anchors.
     */
    private boolean hasTarget;
    private int targetX;
    private int targetY;


    /**
     * Popup nodes built from template images, hidden on creation and shown by updateSprites.
     */
    private Element iconSprite = null;
    private Element labelSprite = null;
    private Element badgeSprite = null;
    private Element frameSprite = null;


    /**
     * Per-action nodes, rebuilt on each start and released by stop.
     */
    private Element actionSprite = null;
    private Element actionLabelSprite = null;


    /**
     * Cursor position for badge and frame hover frames; clearMouse sets it to -1 on each start.
     */
    private int mouseX;
    private int mouseY;
    /**
     * Set by any change affecting popup sprites; updateSprites does nothing until it is set and
     * then clears it.
     */
    private boolean redrawPending;


    /**
     * Effect entries indexed by the slot passed to spawnEffect; they persist across ticks and are
     * updated in place, and releaseEffectSprites empties the list.
     */
    private PooledList effects = null;
    // 0 hidden, 1 fading in, 2 shown, 3 fading out
    private int fadeState;
    /**
     * Milliseconds since the current fade began; reset whenever a fade starts.
     */
    private int fadeTime;
    /**
     * Effect fade value: rises by 1/1000 per ms, a one second fade in, and falls by 1/500 per ms,
     * a half second fade out.
     */
    private float fadeProgress;
    /**
     * Set by any change affecting effect sprites; drawEffects does nothing until it is set and
     * then clears it.
     */
    private boolean layoutPending;


    /**
     * Cursor position for effect pointer hover frames; unlike mouseX a change here dirties the
     * effect layout, not the popup sprites.
     */
    private int hoverX;
    private int hoverY;


    /**
     * Releasing first means a null argument leaves the button empty; otherwise counters, base
     * sprites and an empty effect list are rebuilt for the new template, while doneMask keeps its
     * bits.
     */
    public void setTemplate(CommandLineState template) {

        release();

        if (template == null) return;

        this.template = template;
        resetCounters();
        loadSprites();
        initEffects();
    }


    /**
     * Order matters: stop needs the host and effect list to release nodes and unpause, then base
     * sprites and the list are dropped, and the template is recycled last.
     */
    public void release() {

        stop();
        releaseSprites();
        releaseEffects();

        if (this.template != null) {
            this.template.recycle();
            this.template = null;
        }
    }


    /**
     * Only allows later starts; nothing is shown until a start call or the scan runs.
     */
    public void activate() {

        if (this.running) return;
        this.running = true;
    }


    public void deactivate() {

        if (!this.running) return;
        this.running = false;
        stop();
    }


    /**
     * Both dirty flags are set because held gates popup sprites and effect sprites alike; a
     * repeated value changes nothing.
     */
    public void setHeld(boolean val) {

        if (this.held == val) return;

        this.held = val;
        markDirty();
        markLayoutDirty();
    }


    /**
     * The scan may start an action, which updateState then moves by the same dt in this tick
     * before advanceFade moves effect fade and bob phases.
     */
    public void advance(int dt) {

        tickScan(dt);
        updateState(dt);
        advanceFade(dt);
    }


    /**
     * Each half is skipped unless its own dirty flag is set, so calling this every frame costs
     * little when nothing changed.
     */
    public void refresh() {

        updateSprites();
        drawEffects();
    }


    /**
     * Keeps popup and effect hover positions in step; each setter dirties only its own layer on
     * change.
     */
    public void updateCursor(int x, int y) {

        setMouse(x, y);
        setHover(x, y);
    }


    /**
     * Returns true only when handlePress consumed the click. A click on an effect pointer cancels
     * but returns false, and any other click while fully shown cancels every type except 3 and 4,
     * again returning false so the click passes on.
     */
    public boolean handleClick(int x, int y) {

        // In states 0 and 1 the click is not examined at all.
        if (!isBusy()) return false;


        if (hitEffect(x, y)) return false;


        if (handlePress(x, y)) return true;


        if (this.state != 3) return false;


        if (this.currentAction != null && (this.currentAction.type == 4 || this.currentAction.type == 3)) return false;


        cancel();
        return false;
    }


    /**
     * Non-forced start, so canUse and the other checks in startAction apply.
     */
    public void start(PooledBytes key) { startAction(key, false); }


    /**
     * Checks the host-wide hint switch first, then for slots from 0 up both the done bit and the
     * host's per-slot switch; negative slots skip the slot checks.
     */
    private boolean canUse(ActionSlot action) {

        if (action == null) return false;


        if (!this.world.hintsEnabled()) return false;


        if (action.slot >= 0) {


            if ((this.doneMask & (1 << action.slot)) != 0) return false;


            if (!this.world.isHintEnabled(action.slot)) return false;

        }

        return true;
    }


    /**
     * force skips only canUse; running, the template, the key lookup and the dialog or menu check
     * still apply.
     */
    public void startAction(PooledBytes actionKey, boolean force) {

        if (!this.running) return;


        // The same key while armed, showing or shown is ignored, but one that is hiding may
        // restart.
        if (this.state != 0 && this.state != 4 && this.currentKey != null && this.currentKey.equals(actionKey)) return;

        if (this.template == null) return;


        // The layout map wins over autoHints when both hold the key.
        ActionSlot action = (ActionSlot) this.template.layout.get(actionKey);
        if (action == null) action = (ActionSlot)this.template.autoHints.get(actionKey);
        if (action == null) return;


        if (!force && !canUse(action)) return;


        // Type 10 may start while a dialog or menu is open; every other type waits.
        if (action.type != 10 && (this.world.isDialogOpen() || this.world.isMenuOpen()))
            return;


        // Ends the previous action, releasing its sprites and effects and unpausing, before the
        // new one takes over; this also resets the scan.
        stop();


        // Copied because the caller keeps its key; stop recycles this copy.
        this.currentKey = actionKey.copy();
        this.currentAction = action;
        this.stateTime = 0;
        this.progress = 0f;
        this.instant = false;


        // Example: slot 3 gives bit 8.
        int doneBit = 1 << this.currentAction.slot;


        switch (this.currentAction.type) {


            // These types pause the host at once and wait in state 1 for held.
            case 0:
            case 1:
            case 5:
            case 6:
            case 7:
            case 8:
                this.state = 1;
                this.world.setPaused(true);
                break;


            // Type 2 waits in state 1 with armed set; the host is paused only when it moves on to
            // state 2.
            case 2:
                this.state = 1;
                this.armed = true;
                break;


            // Types 3 and 4 wait without pausing, and with doneBit 0 they are never marked done.
            case 3:
            case 4:
                this.state = 1;
                doneBit = 0;
                break;


            // Types 10 and 11 still pass through state 1, but instant lets updateState move them
            // on at the next tick without held.
            case 10:
            case 11:
                this.state = 1;
                this.instant = true;
                break;


            // Any other type skips state 1, plays the cue now and does not pause.
            default:
                this.state = 2;
                this.world.playCue(this.template.keyH);
                break;

        }


        this.slotMask = doneBit;


        loadActionSprites();


        // Dropping any earlier target makes the anchor fall back to the action's own anchor or the
        // template's.
        clearTarget();


        clearMouse();


        startFadeIn();


        markDirty();
    }


    /**
     * Starts the hide: progress falls from its current value, so a popup at 0.6 reaches 0 after
     * 300 ms and updateState then calls stop. Idle or already hiding does nothing.
     */
    public void cancel() {

        if (this.state == 4 || this.state == 0) return;

        this.state = 4;
        this.stateTime = 0;


        markDirty();


        startFadeOut();
    }


    /**
     * Resets the scan even when idle, so deactivate, release and every start that gets this far
     * also restart auto scanning. Unpausing happens for every type, including those that never
     * paused.
     */
    public void stop() {

        clearScan();


        if (this.state == 0) return;
        this.state = 0;


        if (this.currentKey != null) {
            this.currentKey.recycle();
            this.currentKey = null;
        }
        this.currentAction = null;
        this.stateTime = 0;
        this.progress = 0f;


        releaseActionSprites();


        releaseEffectSprites();


        this.world.setPaused(false);


        markDirty();
    }


    public boolean isActive() { return this.state != 0; }


    /**
     * Runs the state machine, then, while showing or shown, refreshes the per-type effects and
     * target every tick; an action that moved to state 4 or 0 in this tick skips that part.
     */
    private void updateState(int dt) {


        this.stateTime += dt;


        switch (this.state) {


            case 1:


                if (this.currentAction == null) break;


                // Without held or instant the action stays armed for as long as it takes.
                if (!this.held && !this.instant) break;


                switch (this.currentAction.type) {


                    case 2:


                        // A type 2 action goes on only while armed; it pauses the host at this
                        // point.
                        if (!this.armed) break;
                        this.world.setPaused(true);
                        this.state = 2;
                        this.stateTime = 0;
                        this.world.playCue(this.template.keyH);
                        break;


                    default:
                        this.state = 2;
                        this.stateTime = 0;
                        this.world.playCue(this.template.keyH);
                        break;
                }

                break;


            case 2:


                // Example: dt 16 adds 0.032, so about 32 ticks reach 1.
                this.progress += dt / 500f;


                if (this.progress >= 1f) {
                    this.state = 3;
                    this.stateTime = 0;
                    this.progress = 1f;


                    // Recording the bit only here means a show cancelled before completing leaves
                    // the slot usable.
                    if (this.slotMask != 0) this.doneMask |= this.slotMask;
                }


                markDirty();
                break;


            case 3:


                // A shown popup cancels itself after 50000 ms.
                if (this.stateTime >= 50000) cancel();
                break;


            case 4:


                this.progress -= dt / 500f;


                if (this.progress <= 0f) {
                    // stop sets state 0, so the effect block below is skipped for this tick.
                    stop();
                    break;
                }


                markDirty();
                break;
        }


        if (this.state >= 2 && this.state < 4) {


            switch (this.currentAction.type) {


                case 1: {


                    // Type 1 follows the resolved item each tick and cancels once it can no longer
                    // be found.
                    ItemRef item = getCurrentItem();
                    if (item == null) {
                        cancel();
                        break;
                    }


                    // Effect slot 0 in mode 1 centred on the item, with pointer off and marker on.
                    spawnEffect(0, item.getX(), item.getY(), item.getSize(), item.getSize(), false, true, 1);


                    Cell cell = this.world.findCell(item);
                    // Slot 1 centres on the item's cell: offset 15 with half size 15 spans cell.x
                    // to cell.x + 30 horizontally.
                    if (cell != null) spawnEffect(1, cell.x + 15, cell.y + 15, 15, 15, true, true, 1);


                    // Recomputed each tick so the popup keeps clear of effects as they move.
                    chooseTarget();
                    break;
                }


                case 2:


                    if (!this.armed || this.currentAction == null) {
                        cancel();
                        break;
                    }
                    // Area effect with pointer and marker in mode 2, placed from the action's area
                    // fields.
                    spawnEffect(0, this.currentAction.areaX, this.currentAction.areaY, this.currentAction.areaWidth, this.currentAction.areaHeight, true, true, 2);


                    break;


                case 8:


                    if (this.currentAction == null) {
                        cancel();
                        break;
                    }


                    // Same area effect as type 2 but with the pointer off.
                    spawnEffect(0, this.currentAction.areaX, this.currentAction.areaY, this.currentAction.areaWidth, this.currentAction.areaHeight, false, true, 2);
                    break;


                case 7: {


                    if (this.currentAction == null) {
                        cancel();
                        break;
                    }


                    // With no selected unit no effect is placed, but the action keeps showing.
                    Unit unit = this.world.getSelectedUnit();
                    if (unit != null) {
                        spawnEffect(0, unit.getX(), unit.getY(), this.currentAction.areaWidth, this.currentAction.areaHeight, false, true, 1);
                    }


                    chooseTarget();
                    break;
                }


                case 3: {


                    if (this.currentAction == null) cancel();
                    break;
                }
            }
        }
    }


    /**
     * Idle reads as 0 so updateSprites hides everything even if progress was left non-zero.
     */
    private float getProgress() {

        if (this.state == 0) return 0f;
        return this.progress;
    }


    /**
     * A negative source counts as 0. An action with no item slot, or whose source is 1 or 2, takes
     * the source's item, and source 0 then yields null; otherwise slot 1000 means the held item
     * and other slots index the host's items.
     */
    private ItemRef resolveItem(ActionSlot action) {

        if (action == null) return null;

        int src = this.world.resolveSource(action.source);


        if (src < 0) src = 0;


        ItemRef item = null;


        if (action.itemSlot < 0 || src == 1 || src == 2) {


            if (src != 0) item = this.world.getSourceItem(src);
        } else {


            if (action.itemSlot == 1000) item = this.world.getHeldItem();
            else item = this.world.getItem(action.itemSlot);
        }

        return item;
    }


    private ItemRef getCurrentItem() { return resolveItem(this.currentAction); }


    /**
     * True while showing, shown or hiding; armed actions in state 1 do not count.
     */
    public boolean isBusy() { return this.state >= 2 && this.state <= 4; }


    /**
     * Returning to scan state 0 with no cooldown makes the next advance search again at once.
     */
    private void clearScan() {

        this.scanState = 0;
        this.cooldown = 0;


        if (this.scanKey != null) {
            this.scanKey.recycle();
            this.scanKey = null;
        }
    }


    /**
     * Steps the auto scan at most once per second. Example: with dt 16, the 1000 ms cooldown runs
     * out on the 63rd tick, when it reaches -8.
     */
    private void tickScan(int dt) {

        this.cooldown -= dt;
        if (this.cooldown > 0) return;


        // Reset before the early returns so a blocked scan still waits a full second before trying
        // again.
        this.cooldown = 1000;


        if (!this.running) return;
        if (this.template == null) return;
        if (this.template.autoHints == null) return;


        // No scanning while any action is armed, showing, shown or hiding.
        if (isActive()) return;


        if (this.scanState == 0) {


            // A busy host postpones the search without changing scanState.
            if (this.world.isBusy()) return;


            boolean allDone = true;


            MapIterator iter = this.template.autoHints.iterator();
            while (iter.hasNext()) {


                PooledBytes key = (PooledBytes)iter.next();
                ActionSlot action = (ActionSlot)this.template.autoHints.get(key);


                int rating = rateAction(action);


                if (rating == 0) continue;


                // A not-yet entry keeps the scan alive but is not chosen.
                allDone = false;


                // remember the first entry that is ready to be shown
                if (rating != 1) {


                    this.scanState = 1;
                    // Any leftover candidate copy is recycled before a new copy is stored.
                    if (this.scanKey != null) { this.scanKey.recycle(); this.scanKey = null; }
                    this.scanKey = key.copy();
                    break;
                }
            }


            // Also runs after the break, so the iterator is recycled on both paths.
            iter.recycle();


            // Once every entry rates 0, scanState 2 stops further searches until clearScan runs
            // through stop, or until reset.
            if (allDone) {
                this.scanState = 2;
                return;
            }
        }
        else if (this.scanState == 1) {


            // One scan step later the candidate is rated again and started only if still ready, so
            // briefly ready entries do not pop up.
            if (this.scanKey != null) {


                ActionSlot action = (ActionSlot)this.template.autoHints.get(this.scanKey);


                if (action != null && rateAction(action) >= 2) {


                    if (this.scanKey != null) {
                        // startAction calls stop, which recycles scanKey through clearScan; a
                        // private copy keeps the key valid for the whole call and is recycled
                        // afterwards.
                        PooledBytes key = this.scanKey.copy();
                        startAction(key, false);
                        key.recycle();
                    }
                }
            }


            // Started or not, the next step searches from scan state 0 again.
            clearScan();
        }
    }


    // 0 = not applicable, 1 = not yet, 2 = ready to show
    private int rateAction(ActionSlot action) {


        // Only type 1 actions can be auto-started; failing canUse or a missing source rates 0.
        if (action.type != 1) return 0;


        if (!canUse(action)) return 0;


        int src = this.world.resolveSource(action.source);
        if (src < 0) src = 0;


        if (!this.world.hasSource(src)) return 0;


        ItemRef item = resolveItem(action);


        // An item that is not there yet rates 1, so the scan keeps going.
        if (item == null) return 1;


        int target = -1;


        // Example: track start 100 and a distance of 40 give target 140; an item at 120 rates 1,
        // at 140 or beyond rates 2.
        if (action.trackIndex >= 0) {
            TrackLayout track = item.getLayout();
            if (track != null) target = track.getStart() + track.toDistance(action.trackIndex);
        } else {
            ItemRef sprite = this.world.findSprite(item.getKind());
            // With no sprite for the item's kind the target stays -1, and the item counts as
            // ready.
            if (sprite != null) target = sprite.getThreshold();
        }


        if (target >= 0 && item.getPosition() < target) return 1;

        return 2;
    }


    /**
     * Counters start at their thresholds so the first tap and the first secondary tap each fire at
     * once.
     */
    private void resetCounters() {

        clearFlags();
        this.tapCount = 7;
        this.holdCount = 5;
        this.triggerFired = false;
    }


    /**
     * Leaves tapCount, holdCount and triggerFired untouched.
     */
    public void clearFlags() {
        this.extraFired = false;
        this.edgeFired = false;
        this.altFired = false;
        this.pendingSlot = -1;
    }


    public void onItemAdded(ItemRef item) {}


    public void onItemRemoved(ItemRef item) {}


    /**
     * Partial tap and secondary-tap counts restart from 0, while counts still at their starting
     * values 7 and 5 are kept so the next tap still fires at once.
     */
    public void onSlotChanged(int slot, ItemRef item) {


        if (this.tapCount < 7) this.tapCount = 0;
        if (this.holdCount < 5) this.holdCount = 0;


        // Until keyC has started, each slot change moves pendingSlot to this slot; items from
        // sources 1 and 2 clear it instead.
        if (!this.triggerFired) {


            boolean trigger = true;


            int src = item.getSource();
            if (src == 1 || src == 2) trigger = false;


            if (trigger) this.pendingSlot = slot;
            else this.pendingSlot = -1;
        }


        // Any slot change dismisses a keyA or keyB action that is not idle.
        if (isActive() && this.currentKey != null && (this.currentKey.equals(this.template.keyA) || this.currentKey.equals(this.template.keyB)))
            cancel();
    }


    public void tickTap(int slot) {


        if (isActive()) return;


        // A tap on the pending slot is spent on keyC and skips tap counting, even when keyC does
        // not start.
        if (this.template.keyC != null && !this.triggerFired && this.pendingSlot >= 0 && this.pendingSlot == slot) {


            startAction(this.template.keyC, false);


            // Marked only when the start took effect, so a blocked start is tried again on a later
            // tap.
            if (isActive()) this.triggerFired = true;
            return;
        }


        if (this.template.keyA != null) {


            // Example after a start: taps 1 to 6 return here, the seventh brings the count to 7
            // and starts keyA.
            this.tapCount += 1;


            if (this.tapCount < 7) return;
            this.tapCount = 0;


            startAction(this.template.keyA, false);
        }
    }


    public void onSecondaryTap(int x, int y) {


        if (!this.world.contains(x, y)) return;


        if (this.template.keyB == null) return;


        this.holdCount += 1;


        if (this.holdCount < 5) return;
        this.holdCount = 0;


        // The count was already reset, so secondary taps during an active action still use up a
        // cycle.
        if (isActive()) return;


        startAction(this.template.keyB, false);
    }


    /**
     * Starts keyD unless the host is locked or an action is running; canUse still applies.
     */
    public void triggerFirstAction(int x, int y, int times) {


        if (this.template.keyD == null) return;


        if (this.world.isLocked()) return;


        if (isActive()) return;


        start(this.template.keyD);
    }


    /**
     * Same gating as triggerFirstAction, for keyE.
     */
    public void triggerSecondAction(int x, int y, int times) {


        if (this.template.keyE == null) return;


        if (this.world.isLocked()) return;


        if (isActive()) return;


        start(this.template.keyE);
    }


    /**
     * keyF is tried first and at most one action starts per call; each one-shot flag is set only
     * when its start took effect, so a blocked start is tried again on the next call.
     */
    public void tickWave(int wave, int level) {


        if (isActive()) return;


        if (!this.altFired && level < this.template.mode && this.template.keyF != null) {


            start(this.template.keyF);


            if (isActive()) {
                this.altFired = true;
                return;
            }
        }


        if (!this.extraFired && level < this.template.selected) {


            if (this.template.keyG != null) start(this.template.keyG);


            if (isActive()) {
                this.extraFired = true;
                return;
            }
        }
    }


    public void checkThreshold(int level) {


        if (this.edgeFired) return;


        if (level < this.template.flagA) return;
    }


    /**
     * Base sprites are rebuilt from scratch; anchors stay -1 until a start's clearTarget resolves
     * them.
     */
    private void loadSprites() {


        releaseSprites();
        if (this.template == null) return;


        this.anchorX = -1;
        this.anchorY = -1;
        this.hasTarget = false;


        if (this.template.icon != null) {
            this.iconSprite = this.world.createNode(this.template.icon);
            if (this.iconSprite != null) this.iconSprite.setVisible(false);
        }


        if (this.template.label != null) {
            this.labelSprite = this.world.createNode(this.template.label);
            if (this.labelSprite != null) this.labelSprite.setVisible(false);
        }


        if (this.template.badge != null) {
            this.badgeSprite = this.world.createNode(this.template.badge);
            if (this.badgeSprite != null) this.badgeSprite.setVisible(false);
        }


        if (this.template.frame != null) {
            this.frameSprite = this.world.createNode(this.template.frame);
            if (this.frameSprite != null) this.frameSprite.setVisible(false);
        }


        clearMouse();
    }


    /**
     * Releases per-action nodes too, so no node outlives the base set.
     */
    private void releaseSprites() {


        releaseActionSprites();


        if (this.iconSprite != null) { this.world.releaseNode(this.iconSprite); this.iconSprite = null; }
        if (this.labelSprite != null) { this.world.releaseNode(this.labelSprite); this.labelSprite = null; }
        if (this.badgeSprite != null) { this.world.releaseNode(this.badgeSprite); this.badgeSprite = null; }
        if (this.frameSprite != null) { this.world.releaseNode(this.frameSprite); this.frameSprite = null; }
    }


    /**
     * Needs both a template and an action; the old action nodes are released before the new ones
     * are created hidden.
     */
    private void loadActionSprites() {


        if (this.template == null || this.currentAction == null) return;


        releaseActionSprites();


        if (this.currentAction.icon != null) {
            this.actionSprite = this.world.createNode(this.currentAction.icon);
            if (this.actionSprite != null) this.actionSprite.setVisible(false);
        }


        if (this.currentAction.label != null) {
            this.actionLabelSprite = this.world.createNode(this.currentAction.label);
            if (this.actionLabelSprite != null) this.actionLabelSprite.setVisible(false);
        }
    }


    private void releaseActionSprites() {


        if (this.actionSprite != null) { this.world.releaseNode(this.actionSprite); this.actionSprite = null; }
        if (this.actionLabelSprite != null) { this.world.releaseNode(this.actionLabelSprite); this.actionLabelSprite = null; }
    }


    /**
     * A repeat of the current target does nothing; otherwise the anchor moves and the popup is
     * redrawn.
     */
    public void setTarget(int x, int y) {


        if (this.hasTarget && this.targetX == x && this.targetY == y) return;


        this.hasTarget = true;
        this.targetX = x;
        this.targetY = y;


        updateTargetPosition();
    }


    // Picks the first listed position that does not overlap an effect; failing that,
    // the first one that only overlaps at its border; failing that, the first valid one.
    public void chooseTarget() {


        if (this.template == null || this.currentAction == null) return;


        if (this.template.keyI == null) return;


        // keyI holds flat comma-separated coordinates: "10,20,30,40" gives pairs (10,20) and
        // (30,40); with an odd count the last value is ignored by the size()-1 bound.
        Queue queue = BufferFactory.split(this.template.keyI, ',');
        if (queue == null) return;


        int bestX = -1;
        int bestY = -1;
        int fallX = -1;
        int fallY = -1;
        boolean found = false;


        for (int i = 0; i < queue.size()-1; i += 2) {


            // Unparseable or negative values become -1 and skip the pair.
            int x = BufferFactory.parseInt((PooledBytes)queue.get(i), -1);
            int y = BufferFactory.parseInt((PooledBytes)queue.get(i+1), -1);
            if (x < 0 || y < 0) continue;


            // The first valid pair is the last resort when every pair overlaps fully.
            if (fallX < 0 || fallY < 0) {
                fallX = x;
                fallY = y;
            }


            // The popup's box at this anchor is the template's min and max offsets added to the
            // pair.
            boolean overlaps = intersectsEffect(x + this.template.minX, y + this.template.minY, x + this.template.maxX, y + this.template.maxY);


            if (overlaps) {
                // A box that, shrunk by 20 on each side, no longer overlaps only touches effects
                // at its edge; it becomes the best so far while the search goes on for a fully
                // clear pair, and once one is found further overlapping pairs are skipped.
                if (found || intersectsEffect(x + this.template.minX + 20, y + this.template.minY + 20, x + this.template.maxX - 20, y + this.template.maxY - 20)) continue;
                found = true;
            } else {
                found = false;
            }


            bestX = x;
            bestY = y;
            // A fully clear pair ends the search at once.
            if (!found) break;
        }


        queue.clearAndRecycle();
        queue.recycle();


        // No clear or edge-only pair: use the first valid one, or keep the current anchor if none
        // parsed.
        if (bestX < 0 || bestY < 0) {
            if (fallX < 0 || fallY < 0) return;
            bestX = fallX;
            bestY = fallY;
        }


        setTarget(bestX, bestY);
    }


    /**
     * Falls back to the action or template anchor and marks a redraw.
     */
    private void clearTarget() {


        this.hasTarget = false;


        updateTargetPosition();
    }


    /**
     * Precedence: explicit target, then the action's anchor when its x is 0 or more, then the
     * template's. With no target and no template it returns without marking a redraw.
     */
    private void updateTargetPosition() {


        if (this.hasTarget) {
            this.anchorX = this.targetX;
            this.anchorY = this.targetY;
        } else {


            if (this.template == null) return;


            this.anchorX = this.template.anchorX;
            this.anchorY = this.template.anchorY;


            if (this.currentAction != null && this.currentAction.anchorX >= 0) {
                this.anchorX = this.currentAction.anchorX;
                this.anchorY = this.currentAction.anchorY;
            }
        }


        markDirty();
    }


    private void markDirty() { this.redrawPending = true; }


    /**
     * Places every popup sprite at the anchor plus its own offset with the same fade; show needs
     * held or instant and a non-zero progress, so an idle button hides them all.
     */
    private void updateSprites() {


        if (!this.redrawPending) return;
        this.redrawPending = false;


        boolean show = this.held || this.instant;


        float fade = getProgress();
        if (fade == 0f) show = false;


        if (this.template != null) {


            if (this.iconSprite != null) {


                this.iconSprite.setVisible(show);


                if (show) {


                    int x = this.anchorX + this.template.pivotX;
                    int y = this.anchorY + this.template.pivotY;


                    this.iconSprite.setPosition(x, y);


                    this.iconSprite.setTransform(fade, 1f - fade);
                }
            }


            if (this.labelSprite != null) {


                this.labelSprite.setVisible(show);


                if (show) {


                    this.labelSprite.setPosition(this.anchorX + this.template.tagX, this.anchorY + this.template.tagY);
                    this.labelSprite.setTransform(-fade, 1f);
                }
            }


            if (this.badgeSprite != null) {


                this.badgeSprite.setVisible(show);


                if (show) {


                    int x = this.anchorX + this.template.badgeX;
                    int y = this.anchorY + this.template.badgeY;


                    this.badgeSprite.setPosition(x, y);
                    this.badgeSprite.setTransform(fade, 1f - fade);


                    // second frame is the hover state
                    if (this.badgeSprite.getFrameCount() > 1) {


                        int on = 0;
                        // Half-open box from the sprite's left edge inclusive to left plus width
                        // exclusive; frame 1 shows while the cursor is inside, frame 0 otherwise.
                        if (this.mouseX >= x && this.mouseY >= y && this.mouseX < x + this.badgeSprite.getWidth() && this.mouseY < y + this.badgeSprite.getHeight()) on = 1;


                        // The frame is set only on change.
                        if (this.badgeSprite.getFrame() != on) this.badgeSprite.setFrame(on);
                    }
                }
            }


            if (this.frameSprite != null) {


                this.frameSprite.setVisible(show);


                if (show) {


                    int x = this.anchorX + this.template.frameX;
                    int y = this.anchorY + this.template.frameY;


                    this.frameSprite.setPosition(x, y);
                    this.frameSprite.setTransform(fade, 1f - fade);


                    if (this.frameSprite.getFrameCount() > 1) {


                        int on = 0;
                        if (this.mouseX >= x && this.mouseY >= y && this.mouseX < x + this.frameSprite.getWidth() && this.mouseY < y + this.frameSprite.getHeight()) on = 1;


                        if (this.frameSprite.getFrame() != on) this.frameSprite.setFrame(on);
                    }
                }
            }
        }


        if (this.currentAction != null) {


            if (this.actionSprite != null) {


                this.actionSprite.setVisible(show);


                if (show) {


                    int x = this.anchorX + this.currentAction.iconX;
                    int y = this.anchorY + this.currentAction.iconY;


                    this.actionSprite.setPosition(x, y);
                    this.actionSprite.setTransform(fade, 1f - fade);
                }
            }


            if (this.actionLabelSprite != null) {


                this.actionLabelSprite.setVisible(show);


                if (show) {


                    int x = this.anchorX + this.currentAction.labelX;
                    int y = this.anchorY + this.currentAction.labelY;


                    this.actionLabelSprite.setPosition(x, y);
                    this.actionLabelSprite.setTransform(fade, 1f - fade);
                }
            }
        }
    }


    /**
     * Prefers the action's own icon; the template icon is tested only when the action has none, at
     * the same positions updateSprites uses.
     */
    private boolean hitIcon(int x, int y) {


        if (!this.held && !this.instant) return false;


        if (this.actionSprite != null) {


            int sx = this.anchorX + this.currentAction.iconX;
            int sy = this.anchorY + this.currentAction.iconY;


            if (x >= sx && y >= sy && x < sx + this.actionSprite.getWidth() && y < sy + this.actionSprite.getHeight()) return true;
        } else if (this.iconSprite != null) {


            int sx = this.anchorX + this.template.pivotX;
            int sy = this.anchorY + this.template.pivotY;


            if (x >= sx && y >= sy && x < sx + this.iconSprite.getWidth() && y < sy + this.iconSprite.getHeight()) return true;
        }

        return false;
    }


    private boolean hitBadge(int x, int y) {


        if (!this.held && !this.instant) return false;


        if (this.badgeSprite != null) {


            int sx = this.anchorX + this.template.badgeX;
            int sy = this.anchorY + this.template.badgeY;


            if (x >= sx && y >= sy && x < sx + this.badgeSprite.getWidth() && y < sy + this.badgeSprite.getHeight()) return true;
        }

        return false;
    }


    private boolean hitFrame(int x, int y) {


        if (!this.held && !this.instant) return false;


        if (this.frameSprite != null) {


            int sx = this.anchorX + this.template.frameX;
            int sy = this.anchorY + this.template.frameY;


            if (x >= sx && y >= sy && x < sx + this.frameSprite.getWidth() && y < sy + this.frameSprite.getHeight()) return true;
        }

        return false;
    }


    private void clearMouse() {
        this.mouseX = -1;
        this.mouseY = -1;
    }


    private void setMouse(int x, int y) {

        if (this.mouseX == x && this.mouseY == y) return;

        this.mouseX = x;
        this.mouseY = y;
        markDirty();
    }


    /**
     * Tests the icon, then the busy guard, then badge, then frame; the first match consumes the
     * click.
     */
    private boolean handlePress(int x, int y) {


        if (hitIcon(x, y)) {


            // Icon clicks are consumed but ignored until fully shown; once shown they cancel.
            if (isActive() && this.state != 3) return true;


            cancel();


            return true;
        }


        // swallow clicks until the popup is at least half visible
        if (isActive()) {


            // Example: progress 0.4 swallows the click; 0.6 lets the badge and frame checks run.
            if (this.state == 2) {


                if (this.progress <= 0.5f) return true;
            } else {


                // States 1 and 4 swallow every click that missed the icon.
                if (this.state != 3) return true;
            }
        }


        if (hitBadge(x, y)) {


            if (this.currentAction != null) {


                // Turns off this slot's hint at the host, or all hints when the slot is negative,
                // so canUse refuses it from then on.
                if (this.currentAction.slot >= 0) this.world.setHintEnabled(this.currentAction.slot, false);
                else this.world.setHintsEnabled(false);
            }


            cancel();


            return true;
        }


        if (hitFrame(x, y)) {


            cancel();


            return true;
        }

        return false;
    }


    /**
     * Any old list is released first; fade state and hover start cleared.
     */
    private void initEffects() {


        releaseEffects();
        this.effects = PooledList.obtain();
        this.fadeState = 0;
        clearHover();
    }


    private void releaseEffects() {


        releaseEffectSprites();
        if (this.effects != null) {
            this.effects.recycle();
            this.effects = null;
        }
        this.fadeState = 0;
    }


    /**
     * Creates the effect for a slot on first use and updates it in place after; mode is read only
     * at creation to pick the sprite set, so a later call with another mode keeps the old nodes.
     * Mode 1 sets the top flags, other modes the bottom flags, and flags of the other group stay
     * as they were.
     */
    private void spawnEffect(int slot, int x, int y, int w, int h, boolean showPointer, boolean showMarker, int mode) {


        if (this.effects == null || this.template == null) return;


        Effect e = null;


        // Growing the list makes get(slot) valid; a new slot reads null and gets an Effect below.
        if (slot >= this.effects.size()) this.effects.setSize(slot + 1);
        e = (Effect)this.effects.get(slot);


        if (e == null) {


            e = Effect.obtain();


            if (mode == 1) {


                if (this.template.arrow != null) {
                    e.pointer = this.world.createNode(this.template.arrow);
                    if (e.pointer != null) e.pointer.setVisible(false);
                }


                if (this.template.marker != null) {
                    e.pointerShade = this.world.createNode(this.template.marker);
                    if (e.pointerShade != null) e.pointerShade.setVisible(false);
                }


                if (this.template.cursor != null) {
                    e.marker = this.world.createNode(this.template.cursor);
                    if (e.marker != null) e.marker.setVisible(false);
                }


                if (this.template.thumb != null) {
                    e.markerShade = this.world.createNode(this.template.thumb);
                    if (e.markerShade != null) e.markerShade.setVisible(false);
                }
            } else {


                if (this.template.slot != null) {
                    e.pointer = this.world.createNode(this.template.slot);
                    if (e.pointer != null) e.pointer.setVisible(false);
                }


                if (this.template.captionImage != null) {
                    e.pointerShade = this.world.createNode(this.template.captionImage);
                    if (e.pointerShade != null) e.pointerShade.setVisible(false);
                }


                if (this.template.shadow != null) {
                    e.marker = this.world.createNode(this.template.shadow);
                    if (e.marker != null) e.marker.setVisible(false);
                }


                if (this.template.overlay != null) {
                    e.markerShade = this.world.createNode(this.template.overlay);
                    if (e.markerShade != null) e.markerShade.setVisible(false);
                }
            }


            this.effects.set(slot, e);
        }


        // w and h are kept as half sizes: the hover box spans x - w to x + w and y - h to y + h.
        e.x = x;
        e.y = y;
        e.halfWidth = w;
        e.halfHeight = h;


        if (mode == 1) {
            e.pointerTop = showPointer;
            e.markerTop = showMarker;
        } else {
            e.pointerBottom = showPointer;
            e.markerBottom = showMarker;
        }


        markLayoutDirty();
    }


    /**
     * Each enabled part's box is the effect position plus template offsets. Overlap is strict, so
     * boxes that only touch do not count: a part spanning 100 to 140 misses a query whose left is
     * 140.
     */
    private boolean intersectsEffect(int left, int top, int right, int bottom) {


        if (this.template == null) return false;


        if (this.effects == null) return false;


        boolean hit = false;


        MapIterator iter = this.effects.iterator();
        while (iter.hasNext()) {


            Effect fx = (Effect)iter.next();


            if (fx.pointerTop) {


                int x0 = fx.x + this.template.arrowW;
                int y0 = fx.y + this.template.arrowH;


                int x1 = fx.x + this.template.rowA;
                int y1 = fx.y + this.template.rowB;


                if (x0 < right && y0 < bottom && x1 > left && y1 > top) { hit = true; break; }
            }


            if (fx.pointerBottom) {


                int x0 = fx.x + this.template.slotW;
                int y0 = fx.y + this.template.slotH;


                int x1 = fx.x + this.template.countA;
                int y1 = fx.y + this.template.countB;


                if (x0 < right && y0 < bottom && x1 > left && y1 > top) { hit = true; break; }
            }


            if (fx.markerTop) {


                int x0 = fx.x + this.template.tickCount;
                int y0 = fx.y + this.template.spacing;


                int x1 = fx.x + this.template.limit;
                int y1 = fx.y + this.template.padding;


                if (x0 < right && y0 < bottom && x1 > left && y1 > top) { hit = true; break; }
            }


            if (fx.markerBottom) {


                int x0 = fx.x + this.template.scaleA;
                int y0 = fx.y + this.template.scaleB;


                int x1 = fx.x + this.template.scaleC;
                int y1 = fx.y + this.template.scaleD;


                if (x0 < right && y0 < bottom && x1 > left && y1 > top) { hit = true; break; }
            }
        }


        iter.recycle();


        return hit;
    }


    /**
     * Effects are dropped from the list after their nodes go, so the next spawnEffect builds fresh
     * ones.
     */
    private void releaseEffectSprites() {


        if (this.effects == null) return;


        MapIterator iter = this.effects.iterator();
        while (iter.hasNext()) {


            Effect e = (Effect)iter.next();


            if (e.pointer != null) { this.world.releaseNode(e.pointer); e.pointer = null; }
            if (e.pointerShade != null) { this.world.releaseNode(e.pointerShade); e.pointerShade = null; }


            if (e.marker != null) { this.world.releaseNode(e.marker); e.marker = null; }
            if (e.markerShade != null) { this.world.releaseNode(e.markerShade); e.markerShade = null; }
        }


        iter.recycle();


        this.effects.clear();
    }


    /**
     * From hidden the fade starts at 0; while already fading in nothing changes. From shown or
     * fading out, fadeProgress keeps its value and the state becomes fading in, so the fade climbs
     * from wherever it was.
     */
    private void startFadeIn() {


        if (this.effects == null) return;


        if (this.fadeState == 0) this.fadeProgress = 0f;
        else if (this.fadeState == 1) return;
        else startFadeOut();


        this.fadeState = 1;
        this.fadeTime = 0;


        markLayoutDirty();
    }


    /**
     * Only fading in or shown can start a fade out; the fade falls from its current value.
     */
    private void startFadeOut() {


        if (this.effects == null) return;


        if (this.fadeState != 3 && this.fadeState != 0) {
            this.fadeState = 3;
            this.fadeTime = 0;


            markLayoutDirty();
        }
    }


    /**
     * Hidden effects return before the bob phases, so phases move only while effects fade or show.
     */
    private void advanceFade(int dt) {


        if (this.effects == null || this.template == null) return;


        this.fadeTime += dt;


        switch (this.fadeState) {


            case 0:
                return;


            case 1:


                this.fadeProgress += dt / 1000f;


                if (this.fadeProgress >= 1f) {
                    this.fadeProgress = 1f;
                    this.fadeState = 2;
                }


                markLayoutDirty();
                break;


            case 3:


                this.fadeProgress -= dt / 500f;


                if (this.fadeProgress <= 0f) {
                    this.fadeProgress = 0f;
                    this.fadeState = 0;


                    startFadeOut();
                }


                markLayoutDirty();
                break;
        }


        // advance the bobbing phase, one full cycle per wobble period
        MapIterator iter = this.effects.iterator();
        while (iter.hasNext()) {
            Effect fx = (Effect)iter.next();
            // Example: timeout 2000 and dt 500 add pi/2 to the phase, a quarter cycle.
            fx.phase += 6.2831855F * dt / this.template.timeout;
        }
        iter.recycle();


        // Bobbing changes positions every tick, so the layout is always redrawn here.
        markLayoutDirty();
    }


    private void markLayoutDirty() { this.layoutPending = true; }


    /**
     * Effects need held; instant alone does not show them, unlike the popup sprites.
     */
    private void drawEffects() {


        if (this.effects == null || this.template == null) return;


        if (!this.layoutPending) return;
        this.layoutPending = false;


        float fade = (this.fadeState != 0) ? this.fadeProgress : 0f;


        boolean show = fade != 0f && this.held;


        MapIterator iter = this.effects.iterator();
        while (iter.hasNext()) {


            Effect fx = (Effect)iter.next();


            if (!show) {
                if (fx.pointer != null) fx.pointer.setVisible(false);
                if (fx.pointerShade != null) fx.pointerShade.setVisible(false);
                if (fx.marker != null) fx.marker.setVisible(false);
                if (fx.markerShade != null) fx.markerShade.setVisible(false);
                continue;
            }


            // Vertical bob: flagB 6 shifts by 6 at phase pi/2 and by -6 at 3pi/2; the int cast
            // truncates toward zero.
            int shift = (int)(Math.sin(fx.phase) * this.template.flagB);


            if (fx.pointerTop || fx.pointerBottom) {


                if (fx.pointer != null) {


                    if (fx.pointer.getFrameCount() > 1) {


                        int on = 0;
                        // Frame 1 while the hover point is inside the effect's box, frame 0
                        // otherwise.
                        if (this.hoverX >= fx.x - fx.halfWidth && this.hoverY >= fx.y - fx.halfHeight && this.hoverX < fx.x + fx.halfWidth && this.hoverY < fx.y + fx.halfHeight) on = 1;


                        if (fx.pointer.getFrame() != on) fx.pointer.setFrame(on);
                    }


                    int x = fx.x + (fx.pointerTop ? this.template.arrowX : this.template.slotX);
                    // Top parts sit above the box (offset minus half height), bottom parts below
                    // it (offset plus half height).
                    int y = fx.y + (fx.pointerTop ? (this.template.arrowY - fx.halfHeight) : (this.template.slotY + fx.halfHeight)) + shift;


                    fx.pointer.setPosition(x, y);
                    fx.pointer.setTransform(fade, 1f - fade);
                    fx.pointer.setVisible(true);
                }


                if (fx.pointerShade != null) {


                    int x = fx.x + (fx.pointerTop ? this.template.markerX : this.template.captionX);
                    int y = fx.y + (fx.pointerTop ? (this.template.markerY - fx.halfHeight) : (this.template.captionY + fx.halfHeight)) + shift;


                    fx.pointerShade.setPosition(x, y);
                    fx.pointerShade.setTransform(-fade, 1f);
                    fx.pointerShade.setVisible(true);
                }
            } else {
                if (fx.pointer != null) fx.pointer.setVisible(false);
                if (fx.pointerShade != null) fx.pointerShade.setVisible(false);
            }


            if (fx.markerTop || fx.markerBottom) {


                if (fx.marker != null) {


                    int x = fx.x + (fx.markerTop ? this.template.cursorX : this.template.shadowX);
                    int y = fx.y + (fx.markerTop ? (this.template.cursorY - fx.halfHeight) : (this.template.shadowY + fx.halfHeight)) + shift;


                    fx.marker.setPosition(x, y);
                    fx.marker.setTransform(fade, 1f - fade);
                    fx.marker.setVisible(true);
                }


                if (fx.markerShade != null) {


                    int x = fx.x + (fx.markerTop ? this.template.thumbX : this.template.overlayX);
                    int y = fx.y + (fx.markerTop ? (this.template.thumbY - fx.halfHeight) : (this.template.overlayY + fx.halfHeight)) + shift;


                    fx.markerShade.setPosition(x, y);
                    fx.markerShade.setTransform(-fade, 1f);
                    fx.markerShade.setVisible(true);
                }
            } else {
                if (fx.marker != null) fx.marker.setVisible(false);
                if (fx.markerShade != null) fx.markerShade.setVisible(false);
            }
        }


        iter.recycle();
    }


    private void clearHover() {
        this.hoverX = -1;
        this.hoverY = -1;
    }


    private void setHover(int x, int y) {

        if (this.hoverX == x && this.hoverY == y) return;

        this.hoverX = x;
        this.hoverY = y;
        markLayoutDirty();
    }


    /**
     * Only effects with a pointer are clickable; the first hit cancels the action, and the
     * iterator is recycled on both exits.
     */
    private boolean hitEffect(int x, int y) {


        if (this.effects == null) return false;


        MapIterator iter = this.effects.iterator();
        while (iter.hasNext()) {


            Effect e = (Effect)iter.next();


            if (e.pointerTop || e.pointerBottom) {


                if (x >= e.x - e.halfWidth && y >= e.y - e.halfHeight && x < e.x + e.halfWidth && y < e.y + e.halfHeight) {


                    cancel();
                    iter.recycle();


                    return true;
                }
            }
        }


        iter.recycle();


        return false;
    }

    /**
     * One pool shared by all instances.
     */
    private static ObjectPool pool = new ObjectPool(ActionButton.class);

    /**
     * The host is bound here on every obtain, before any other call may use it.
     */
    public static ActionButton obtain(SpriteHost world) {
        ActionButton o = (ActionButton)pool.obtain();
        o.world = world;
        return o;
    }

    public void recycle() {
        pool.release(this);
    }

    /**
     * Restores the state machine, scan, anchors, dirty flags, done bits and armed; template,
     * sprites, effects, key copies, tap counters and host are left as they are.
     */
    public void reset() {
        this.running = false;
        this.held = false;
        this.state = 0;
        this.stateTime = 0;
        this.progress = 0f;
        this.doneMask = 0;
        this.instant = false;

        this.scanState = 0;
        this.cooldown = 0;

        this.anchorX = -1;
        this.anchorY = -1;

        this.redrawPending = false;
        this.layoutPending = false;

        this.armed = false;
    }

    /**
     * Releases the template, sprites and effects while the host is still set, then drops the host.
     */
    public void dispose() {
        release();
        this.world = null;
    }
}
