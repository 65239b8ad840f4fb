/*
 * Plays the items of a Script one after another as a state machine driven by the host's frame
 * ticks. start moves from idle to picking the first item; setState then loads the item's icon with
 * the host's ResourceLoader2, turns its effect into a queue of frames and finishes the item. It
 * calls itself straight into the next state whenever nothing has to be waited for. Each setFrame
 * call runs advance, which polls the loader, submits queued frames to the host at the item's rate
 * and moves on once a step is done. The player counts as running in every state except idle (0)
 * and finished (40).
 */
package app.pool;

public class ScriptPlayer extends Actor
        implements Worker {
    private int state;
    /**
     * Index of the next item to pick; only reset sets it back to 0.
     */
    private int itemIndex;
    private Pickup currentItem = null;
    /**
     * Frames built from the current item's effect, taken from the front, and reused for later
     * items by clearing.
     */
    private neat.PooledList loopSound = null;
    private boolean finished;
    /**
     * Countdown between frames when an item's count is negative.
     */
    private int repeatCount;
    private neat.PooledList tempSound = null;
    private neat.PooledBytes lastCommand = null;

    /**
     * Moves to the given state: 1 picks the next item, 10 loads its icon, 20 queues its effect frames
     * and 40 ends the item. 30 passes on to 20 or 40 depending on the item's visible flag.
     */
    private void setState(int state) {
        // Asking for the current state again does nothing, so repeated calls from advance do not
        // restart a step.
        if (state != this.state) {
            this.state = state;
            if (this.state == 0) {
                return;
            }

            neat.system.ResourceLoader2 loader = (neat.system.ResourceLoader2) host.lookup(neat.system.ResourceLoader2.KEY);

            switch (this.state) {
                case 1: {
                    Script script = (Script) getItem();
                    // With no item list the state stays 1, which advance has no case for.
                    if (script.items == null) {
                        return;
                    }

                    if (this.itemIndex >= script.items.size()) {
                        setState(40);
                        return;
                    }

                    this.currentItem = ((Pickup) script.items.get(this.itemIndex) );
                    // The index moves past the item before its icon is loaded, so case 40 can tell
                    // whether items remain.
                    this.itemIndex += 1;
                    setState(10);
                    break;
                }
                case 10: {
                    if (this.currentItem.icon == null) {
                        // A visible item runs 10, 20, 30, 40 and a hidden one 10, 30, 20, 40, so
                        // each item passes through 20 and 30 once and only the order differs.
                        if (this.currentItem.visible) {
                            setState(20);
                        } else {
                            setState(30);
                        }
                        return;
                    }
                    neat.PooledBytes data = neat.ByteStrings.resolve(this.currentItem.icon, host.getContext());
                    loader.startLoad(data, false);
                    // The resolved path is recycled once the load has started; advance then polls
                    // the loader in state 10.
                    data.recycle();
                    break;
                }
                case 20: {
                    if (this.currentItem.effect == null) {
                        if (this.currentItem.visible) {
                            setState(30);
                        } else {
                            setState(40);
                        }
                        return;
                    }
                    if (this.loopSound != null) {
                        this.loopSound.clear();
                    } else {
                        this.loopSound = neat.PooledList.obtain();
                    }

                    neat.FrameConverter converter = neat.FrameConverter.obtain();
                    converter.setContext(host.getContext());
                    neat.MapIterator entries = this.currentItem.effect.elements();
                    while (entries.hasNext()) {
                        neat.PooledBytes data = (neat.PooledBytes) entries.next();
                        neat.PooledList converted = converter.convert((neat.system.ResourceLoader2) host.lookup(neat.system.ResourceLoader2.KEY), host.getContext(), data);
                        // A null result adds nothing; otherwise its frames are copied into the
                        // queue and the returned list is recycled.
                        if (converted != null) {
                            neat.MapIterator it = converted.iterator();
                            while (it.hasNext()) {
                                this.loopSound.add(it.next());
                            }
                            it.recycle();
                            converted.recycle();
                        }
                    }
                    entries.recycle();
                    converter.recycle();

                    // Starting at 0 lets a negative count send its first frame on the first tick.
                    this.repeatCount = 0;
                    break;
                }
                case 30: {
                    if (this.currentItem.visible) {
                        setState(40);
                    } else {
                        setState(20);
                    }
                    break;
                }
                case 40: {
                    this.currentItem = null;
                    Script script = (Script) getItem();
                    if (script.items == null) {
                        return;
                    }
                    // When no items remain the state stays 40 and isRunning returns false.
                    if (this.itemIndex < script.items.size()) {
                        setState(1);
                        return;
                    }

                    break;
                }
            }
        }
    }

    private void advance(int frameDelay) {
        if (this.state == 0) {
            return;
        }

        neat.system.ResourceLoader2 loader = (neat.system.ResourceLoader2) host.lookup(neat.system.ResourceLoader2.KEY);

        switch (this.state) {
            case 10: {
                loader.getProgress();
                if (loader.hasFailed()) {
                    // A failed load ends playback by throwing.
                    throw new RuntimeException(decodedStrings[1]);
                }

                // The item moves on only once the loader is idle, checked again on every tick.
                if (!loader.isBusy()) {
                    if (this.currentItem.visible) {
                        setState(20);
                    } else {
                        setState(30);
                    }
                }
                break;
            }
            case 20: {
                if (this.loopSound == null) {
                    if (this.currentItem.visible) {
                        setState(30);
                    } else {
                        setState(40);
                    }
                    return;
                }

                // A negative count sends one frame every -count calls
                int count;
                // Example: count -3 sends on the first tick (repeatCount goes to -1, then is set
                // to 3), skips the next two ticks as it drops to 2 and 1, and sends again on the
                // fourth.
                if (this.currentItem.count < 0) {
                    this.repeatCount--;
                    if (this.repeatCount > 0) {
                        return;
                    }

                    this.repeatCount = -this.currentItem.count;
                    count = 1;
                } else {
                    // A count of 0 submits nothing and never reaches the empty-queue check, so the
                    // state does not change.
                    count = this.currentItem.count;
                }
                for (int i = 0; i < count; i++) {
                    if (this.loopSound.isEmpty()) {
                        if (this.currentItem.visible) {
                            setState(30);
                        } else {
                            setState(40);
                        }
                        return;
                    } else {
                        // Frames leave from the front, so they are submitted in the order the
                        // effect elements produced them.
                        neat.Frame frame = (neat.Frame) this.loopSound.removeAt(0);
                        host.submit(frame, false);
                    }
                }
                break;
            }
            case 30: {
                if (this.currentItem.visible) {
                    setState(40);
                } else {
                    setState(20);
                }
                break;
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////

    // Worker properties

    public void start() {
        // Only starts from idle; after state 40 it does nothing until stop returns the state to 0.
        if (this.state == 0) {
            setState(1);
        }
    }

    public boolean isRunning() {
        return (this.state != 0  &&  this.state != 40);
    }

    public void stop() {
        ((neat.system.ResourceLoader2) host.lookup(neat.system.ResourceLoader2.KEY)).clearChunkPool();
        // Setting state 0 returns early, so currentItem, itemIndex and the frame queue are kept
        // and a later start continues from itemIndex.
        setState(0);
    }

    ///////////////////////////////////////////////////////////////////////////

    // Cursor properties

    protected void setItem(Component2 item) {
        // The superclass stores the item before the type check, so a non-Script is stored and then
        // rejected with an exception.
        super.setItem(item);
        if (!(item instanceof Script)) {
            throw new RuntimeException(decodedStrings[0] + item);
        }

        Script script = (Script) item;
    }

    public void dispose() {

    }

    public void setFrame(int frame) {
        // Each call is one tick of advance; a negative count paces frames by these calls.
        this.advance(frame);
    }

    ///////////////////////////////////////////////////////////////////////////

    // Pooling

    private static neat.system.ObjectPool pool;

    public static ScriptPlayer obtain() {
        return (ScriptPlayer) pool.obtain();
    }

    public void recycle() {
        pool.free(this);
    }

    public void reset() {
        super.reset();

        // Only the counters and state are reset here; the lists and current item are released in
        // clearReferences.
        itemIndex = 0;
        state = 0;
        finished = false;
    }

    public void clearReferences() {
        currentItem = null;
        if (loopSound != null) {
            // Cleared before recycling so no frames stay in the pooled list.
            loopSound.clear();
            loopSound.recycle();
            loopSound = null;
        }
        if (tempSound != null) {
            tempSound.recycle();
            tempSound = null;
        }
        super.clearReferences();
    }

    private static Class classRef;
    private static final String[] decodedStrings;

    static {
        decodedStrings = new String[]{unscramble(""), unscramble(""), unscramble("")};
        pool = new neat.system.ObjectPool(ScriptPlayer.class);
    }

    // Strings are stored XOR-scrambled with a five-value key.
    private static String unscramble(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 22;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 25;
                    break;
                default:
                    key = 118;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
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
        throw new NoClassDefFoundError(e.getMessage());
      }
    }
}
