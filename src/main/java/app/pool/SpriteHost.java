package app.pool;

import java.awt.Font;
import java.util.Random;

import neat.IntList;
import neat.PooledBytes;
import neat.PooledList;
import neat.Queue;
import neat.ResourceRef;
import neat.TextBuilder;
import neat.system.graphics.renderer.Element;
import neat.system.graphics.renderer.Layer;
import neat.system.graphics.renderer.Texture;

/**
 * The game world: it calls the numbers one by one without repeats, keeps the
 * items on the numbers and the score, shows the calls, the messages and the
 * score popups, and makes the layers, sprites and text views of the parts
 * that play in it on its render host. It also holds the tracks, each with a
 * runner whose chain of numbered items it feeds at the start and pushes
 * along, and takes off the items that reach the end. Its hints may be
 * turned off, all or one slot at a time, and a hint may pause it.
 */
public class SpriteHost {
    // How long a score popup shows, and the time between two calls.
    private static final int POPUP_TIME = 1000;
    /**
     * With 3000 ms between calls, all 75 numbers take 225 seconds of time that is neither paused
     * nor spent on a pattern.
     */
    private static final int CALL_TIME = 3000;

    // The size of a track item and how fast chains are pushed, in pixels.
    private static final int ITEM_SIZE = 14;
    /**
     * 0.02 pixels a millisecond is 20 pixels a second, or one 14-pixel item in 700 ms.
     */
    private static final float PUSH_SPEED = 0.02F;

    private RenderHost host;
    private Random random;
    private int gridSize;
    private boolean[] called;
    private ItemRef[] items;
    private int pickedValue;
    private int multiplier;
    private int score;
    private boolean running;
    private int callTimer;
    private int callX;
    private int callY;
    private int effectTime;
    private PuzzleBoard playingBoard = null;
    private PooledList played;
    private LayerSet texts;
    private Widget status;
    private Widget message;
    private Queue popups;
    private IntList popupTimes;
    private PooledList tracks;
    private PooledList runners;
    private PooledList units;
    private PooledList trackItems;
    private PooledList itemViews;
    private IntList removalTimes;
    private float pushDistance;
    private boolean paused;
    private boolean hintsOn;
    private int hintsOff;
    private PuzzleBoard board = null;

    // A world of 75 numbers on the host, its draws made by a random seed.
    public static SpriteHost create(RenderHost host, long seed) {
        SpriteHost world = new SpriteHost();
        world.host = host;
        world.random = new Random(seed);
        // Numbers run from 1 to 75. The arrays have 76 slots so a number is its own index, and
        // slot 0 holds no ball.
        world.gridSize = 75;
        world.called = new boolean[world.gridSize + 1];
        world.items = new ItemRef[world.gridSize + 1];
        world.multiplier = 1;
        world.hintsOn = true;
        world.played = PooledList.obtain();
        world.texts = LayerSet.create(host, new Font(Font.DIALOG, Font.BOLD, 14));
        world.status = world.texts.createWidget(host);
        world.message = world.texts.createWidget(host);
        world.popups = Queue.obtain();
        world.popupTimes = IntList.obtain();
        world.tracks = PooledList.obtain();
        world.runners = PooledList.obtain();
        world.units = PooledList.obtain();
        world.trackItems = PooledList.obtain();
        world.itemViews = PooledList.obtain();
        world.removalTimes = IntList.obtain();
        return world;
    }

    // Gives back what the world holds on its host.
    public void release() {
        // Items go before the runners are recycled, since takeOffTrack removes each from its
        // runner.
        while (!trackItems.isEmpty()) {
            takeOffTrack(0);
        }
        trackItems.recycle();
        itemViews.recycle();
        removalTimes.recycle();
        for (int i = 0; i < runners.size(); i++) {
            getRunner(i).recycle();
        }
        runners.recycle();
        tracks.clearAndRecycle();
        tracks.recycle();
        units.recycle();
        // Runs before texts.release and popups.recycle, as it releases the popup views and empties
        // the queue.
        flushEffects();
        texts.release(host);
        popups.recycle();
        popupTimes.recycle();
        played.clearAndRecycle();
        played.recycle();
        // <= gridSize: slot 0 is cleared too.
        for (int i = 0; i <= gridSize; i++) {
            clearItem(items, i);
        }
    }

    private void clearItem(ItemRef[] table, int number) {
        if (table[number] != null) {
            table[number].recycle();
            table[number] = null;
        }
    }

    // Shows the calls and the score at x,y and the messages below them, and
    // starts calling.
    public void start(int x, int y) {
        callX = x;
        callY = y;
        status.setOffset(host, x, y);
        status.enable(host);
        // The message sits three text lines below the call and score.
        message.setOffset(host, x, y + 3 * texts.getLineHeight());
        message.enable(host);
        running = true;
        showStatus();
    }

    // Calls the next number every few seconds while no board plays a pattern,
    // and ends the popups and effects whose time is up.
    public void update(int elapsedMillis) {
        // A board that is no longer busy stops holding up the calls.
        if (playingBoard != null && !playingBoard.isBusy()) {
            playingBoard = null;
        }
        if (running && playingBoard == null && !paused) {
            // The timer counts only while calling may happen, so a pause or a pattern delays the
            // next call. It is set to 0, not reduced, so the extra milliseconds of a long frame
            // are lost.
            callTimer += elapsedMillis;
            if (callTimer >= CALL_TIME) {
                callTimer = 0;
                callNumber();
            }
        }
        // While paused, no chain moves.
        for (int i = 0; i < runners.size() && !paused; i++) {
            pushChain((TrackRunner) runners.get(i), elapsedMillis);
        }
        // Walks backwards because takeOffTrack removes index i from the three lists, which leaves
        // the lower indices valid.
        for (int i = trackItems.size() - 1; i >= 0; i--) {
            ItemRef item = (ItemRef) trackItems.get(i);
            Widget view = (Widget) itemViews.get(i);
            // Centres the 14-pixel view on the item, 7 pixels each way.
            view.setOffset(host, item.getX() - ITEM_SIZE / 2, item.getY() - ITEM_SIZE / 2);

            // an item in the tunnel before the start or past the end is hidden
            setSpriteVisible(view, getTrackLayout(item.getTrackIndex()).getLevel(item.getPosition()) == 0);
            if (item.isRemoved()) {
                // A removed item counts down the delay destroyItem set. A delay of 0 takes it off
                // on the next update.
                int left = removalTimes.get(i) - elapsedMillis;
                removalTimes.set(i, left);
                if (left <= 0) {
                    takeOffTrack(i);
                }
            }
        }
        // Never below 0, so isBusy() sees 0 once the effect time is over.
        effectTime = Math.max(0, effectTime - elapsedMillis);
        // Backwards for the same reason: removeAt(i) keeps the lower indices valid.
        for (int i = popupTimes.size() - 1; i >= 0; i--) {
            int left = popupTimes.get(i) - elapsedMillis;
            popupTimes.set(i, left);
            if (left <= 0) {
                ((Widget) popups.removeAt(i)).release(host);
                popupTimes.remove(i, 1);
            }
        }
    }

    // Calls a number that has not been called, puts its ball on it where the
    // calls show and returns it; 0 once every number is called.
    public int callNumber() {
        int left = 0;
        for (int i = 1; i <= gridSize; i++) {
            if (!called[i]) {
                left++;
            }
        }
        if (left == 0) {
            return 0;
        }
        // pick is a rank among the uncalled numbers. With 1 and 2 called and pick 0, the walk
        // stops at 3.
        int pick = random.nextInt(left);
        int number = 0;
        while (pick >= 0) {
            number++;
            if (!called[number]) {
                pick--;
            }
        }
        called[number] = true;
        // Any ball still on the number is recycled before the new one replaces it.
        clearItem(items, number);
        items[number] = ItemRef.obtain(number, 0, 0);
        items[number].setPosition(callX, callY);
        pickedValue = number;
        showStatus();
        return number;
    }

    private void showStatus() {
        TextBuilder text = TextBuilder.obtain();
        // Two lines show: the last call, 0 before the first, and the score.
        text.appendInt(pickedValue);
        text.appendString("{n}");
        text.appendInt(score);
        PooledBytes shown = text.toByteString();
        status.setText(host, shown);
        shown.recycle();
    }

    public int getScore() {
        return score;
    }

    public int getMultiplier() {
        return multiplier;
    }

    public void setMultiplier(int multiplier) {
        this.multiplier = multiplier;
    }

    // ---- Tracks and their chains ----

    // Adds a track from x,y along the path of direction steps, with a runner
    // of the configuration; returns the track's index.
    public int addTrack(int x, int y, PooledBytes path, RunnerConfig config) {
        TrackLayout track = TrackLayout.obtain();

        // with room past both ends for the items that enter and leave
        track.setData(x, y, path, -1, 4 * ITEM_SIZE, 0);
        track.setZoom(ITEM_SIZE);
        // The index is the track's place in tracks, units and runners alike, and all three grow
        // together.
        int index = tracks.size();
        tracks.add(track);
        units.add(new Unit(x, y));
        TrackRunner runner = TrackRunner.obtain(this);
        runner.init(config);
        runner.attach(index, track);
        runner.start();
        runners.add(runner);
        return index;
    }

    public TrackLayout getTrackLayout(int index) {
        return (TrackLayout) tracks.get(index);
    }

    public TrackRunner getRunner(int index) {
        return (TrackRunner) runners.get(index);
    }

    // Puts an item with the number at the start of the track, shown as its
    // number.
    public ItemRef addItem(int trackIndex, int number) {
        ItemRef item = ItemRef.obtainOnTrack(number, 0, trackIndex, getTrackLayout(trackIndex), ITEM_SIZE);
        getRunner(trackIndex).insertItem(item);
        Widget view = texts.createWidget(host);
        PooledBytes text = PooledBytes.valueOf(Integer.valueOf(number));
        view.setText(host, text);
        text.recycle();
        // Item, view and removal time share one index across the three lists, which update() and
        // takeOffTrack depend on.
        trackItems.add(item);
        itemViews.add(view);
        // 0 while the item is not removed; destroyItem sets the real delay.
        removalTimes.add(0);
        return item;
    }

    // Pushes the chain from its rear, feeds a new item once the start is
    // clear and takes off the front item when it has stayed at the end.
    private void pushChain(TrackRunner runner, int elapsedMillis) {
        TrackLayout track = runner.getTrack();
        ItemRef rear = rearItem(runner.getIndex());
        // A new item is fed when the track has none or the rear item is 2 * 14 - 1 = 27 pixels
        // past the start.
        if (rear == null || rear.getPosition() >= track.getStart() + track.toDistance(2 * ITEM_SIZE - 1)) {
            // Numbers 1 to 75, which may repeat along the chain.
            rear = addItem(runner.getIndex(), 1 + random.nextInt(gridSize));
        }
        // Fractions carry over. At 16 ms a frame, 0.32 pixels are added each frame, and the first
        // whole pixel comes on the fourth.
        pushDistance += PUSH_SPEED * elapsedMillis;
        int push = (int) pushDistance;
        pushDistance -= push;
        runner.advanceTo(rear.getPosition() + track.toDistance(push));
        runner.move(elapsedMillis, false);
        if (runner.checkArrival(elapsedMillis)) {
            runner.destroyFromBack(1, 0, 0, 0);
            runner.clearBlocked();
        }
    }

    // The item nearest the start of the track.
    private ItemRef rearItem(int trackIndex) {
        ItemRef rear = null;
        for (int i = 0; i < trackItems.size(); i++) {
            ItemRef item = (ItemRef) trackItems.get(i);
            // Items marked removed are left out, so one that is waiting to go does not hold up the
            // feeding.
            if (item.getTrackIndex() == trackIndex && !item.isRemoved() && (rear == null || item.getPosition() < rear.getPosition())) {
                rear = item;
            }
        }
        return rear;
    }

    private void takeOffTrack(int index) {
        // The same index leaves all three lists, then the item leaves its runner and is recycled
        // last.
        ItemRef item = (ItemRef) trackItems.removeAt(index);
        ((Widget) itemViews.removeAt(index)).release(host);
        removalTimes.remove(index, 1);
        getRunner(item.getTrackIndex()).removeItem(item);
        item.recycle();
    }

    public int getItemSize() {
        return ITEM_SIZE;
    }

    // Marks the item removed at once and takes it off its track after the
    // delay.
    public void destroyItem(ItemRef item, int delay, int type) {
        // Marked at once, so rearItem skips it while the delay runs.
        item.setRemoved();
        // The item must be one of trackItems, since its index picks the delay slot.
        removalTimes.set(trackItems.indexOf(item), delay);
    }

    // Nothing claims items in this world.
    public boolean isReserved(ItemRef item) {
        return false;
    }

    // No item holds a chain back on a track in this world.
    public ItemRef getSprite(int trackIndex) {
        return null;
    }

    public Unit getUnit(int trackIndex) {
        return (Unit) units.get(trackIndex);
    }

    public boolean isRunning() {
        return running;
    }

    // ---- The card ----

    public int getGridSize() {
        return gridSize;
    }

    // The number called last, 0 before the first call.
    public int getPickedValue() {
        return pickedValue;
    }

    // A number from 0 to n - 1.
    public int randomInt(int n) {
        return random.nextInt(n);
    }

    // Boards take clicks once the world calls numbers.
    public boolean isReady() {
        return running;
    }

    public boolean isOccupied(int number) {
        // Checking the range first allows any int: 0, negatives and numbers past 75 are not
        // occupied.
        return number > 0 && number <= gridSize && called[number];
    }

    // Takes the item off a called number; putItem puts one back.
    public ItemRef takeItem(int number) {
        // No range check here; number must be 0 to 75.
        ItemRef item = items[number];
        items[number] = null;
        return item;
    }

    public void putItem(int number, ItemRef item) {
        // Putting back the same item keeps it; any other item there is recycled first.
        if (items[number] != item) {
            clearItem(items, number);
        }
        items[number] = item;
    }

    public void setItemPosition(int number, int x, int y) {
        if (items[number] != null) {
            items[number].setPosition(x, y);
        }
    }

    // No item waits on a number that has not been called in this world.
    public ItemRef peekItem(int number) {
        return null;
    }

    public void clearSlotItem(int number) {
    }

    public void positionItem(ItemRef item, int x, int y) {
        item.setPosition(x, y);
    }

    // ---- Messages, score and effects ----

    // Shows a message; null leaves the one shown.
    public void showText(PooledBytes text) {
        if (text != null) {
            message.setText(host, text);
        }
    }

    // Clears the message, as a miss on a number does.
    public void clearItemText(int number) {
        message.clearText(host);
    }

    public void showNumber(int points, int x, int y) {
        showTextAt(points, null, x, y);
    }

    // Adds the points to the score and shows them, after the text if one is
    // given, in a popup at x,y.
    public void showTextAt(int points, PooledBytes text, int x, int y) {
        // Points go into the score before the popup shows, and negative points lower it.
        score += points;
        showStatus();
        TextBuilder shown = TextBuilder.obtain();
        if (text != null) {
            shown.appendBytes(text);
            shown.appendChar(' ');
        }
        shown.appendInt(points);
        PooledBytes popupText = shown.toByteString();
        Widget popup = texts.createWidget(host);
        popup.setOffset(host, x, y);
        popup.setText(host, popupText);
        popup.enable(host);
        popupText.recycle();
        popups.add(popup);
        // A popup lives 1000 ms. Its view and its time share an index in popups and popupTimes.
        popupTimes.add(POPUP_TIME);
    }

    // An effect of count parts plays for count tenths of a second; with no art
    // for its parts it shows nothing.
    public void playEffect(int count, int width, int height, int type, int x, int y) {
        // A count of 5 keeps the world busy for 500 ms. A shorter effect never cuts a longer one.
        effectTime = Math.max(effectTime, count * 100);
    }

    // The message of a completed line or pattern moves to its centre.
    public void moveEffect(int x, int y) {
        message.setOffset(host, x, y);
    }

    public void moveBonusEffect(int x, int y) {
        moveEffect(x, y);
    }

    public void stopEffects() {
        effectTime = 0;
    }

    // Ends the popups at once.
    public void flushEffects() {
        while (!popups.isEmpty()) {
            ((Widget) popups.pop()).release(host);
        }
        // Drops every time at once, so popups and popupTimes stay the same length.
        popupTimes.remove(0, popupTimes.size());
    }

    // True while the world stands still, paused: a board's pattern play
    // waits in its pause until the world goes on.
    public boolean isPaused() {
        return paused;
    }

    // A pattern plays once per world.
    public boolean canPlay(PuzzleBoard board, PooledBytes pattern) {
        // startPlay stores pattern.copy(), which release() gives back through
        // played.clearAndRecycle().
        return !played.contains(pattern);
    }

    public void startPlay(PuzzleBoard board, PooledBytes pattern) {
        played.add(pattern.copy());
    }

    // No number is called while the board plays the pattern.
    public void notifyPlay(PuzzleBoard board, PooledBytes pattern) {
        playingBoard = board;
    }

    // ---- Layers, sprites and text views ----

    // The host's layer of that name, as a board's frame.
    public Layer getLayer(PooledBytes name) {
        return host.getLayer(name);
    }

    public void attachImage(Layer layer, ResourceRef image) {
        Texture texture = loadTexture(image.getName());
        if (texture != null) {
            layer.setTexture(texture);
        }
    }

    private Texture loadTexture(PooledBytes image) {
        // A null name gives no texture, so attachImage leaves the layer as it is.
        return image == null ? null : host.getCachedTexture(image, -1);
    }

    // The text views of a font, named as java.awt.Font.decode reads it.
    public LayerSet getLayerSet(ResourceRef font) {
        return host.getLayerSet(font);
    }

    public void releaseLayerSet(LayerSet set) {
        host.releaseLayerSet(set);
    }

    public Widget spawnSprite(LayerSet set) {
        return set.createWidget(host);
    }

    public void moveSprite(Widget sprite, int x, int y) {
        sprite.setOffset(host, x, y);
    }

    public void setSpriteText(Widget sprite, PooledBytes text) {
        sprite.setText(host, text);
    }

    public void setSpriteVisible(Widget sprite, boolean visible) {
        if (visible) {
            sprite.enable(host);
        } else {
            sprite.disable(host);
        }
    }

    public void releaseSprite(Widget sprite) {
        sprite.release(host);
    }

    public Element loadSprite(ResourceRef image) {
        return createSprite(image.getName());
    }

    public Element createSprite(PooledBytes image) {
        return host.createSprite(image);
    }

    public void unloadSprite(Element sprite) {
        releaseSprite(sprite);
    }

    public void releaseSprite(Element sprite) {
        host.releaseSprite(sprite);
    }

    public Element createNode(PooledBytes image) {
        return createSprite(image);
    }

    public Element createNode(ResourceRef image) {
        return createNode(image.getName());
    }

    public void releaseNode(Element node) {
        releaseSprite(node);
    }

    // ---- Hints ----

    // The board whose cells hints point at.
    public void setBoard(PuzzleBoard board) {
        this.board = board;
    }

    public Cell findCell(ItemRef item) {
        return board == null ? null : board.findCellFor(item);
    }

    public boolean hintsEnabled() {
        return hintsOn;
    }

    public void setHintsEnabled(boolean enabled) {
        hintsOn = enabled;
    }

    public boolean isHintEnabled(int slot) {
        // Slot n is bit n of hintsOff, and a set bit turns that slot off, so every slot starts on.
        // Java shifts an int by the low five bits only, so slot 33 shares bit 1 with slot 1.
        return (hintsOff & (1 << slot)) == 0;
    }

    public void setHintEnabled(int slot, boolean enabled) {
        // Turning slot 2 off in 0 gives 4; turning it on again clears that bit only.
        hintsOff = enabled ? hintsOff & ~(1 << slot) : hintsOff | (1 << slot);
    }

    // While paused, no number is called and the chains stand still.
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    // No dialog or menu opens over this world.
    public boolean isDialogOpen() {
        return false;
    }

    public boolean isMenuOpen() {
        return false;
    }

    // Busy while a board plays a pattern or an effect or popup plays.
    public boolean isBusy() {
        // Any one of the three keeps the world busy.
        return playingBoard != null || effectTime != 0 || !popups.isEmpty();
    }

    // Locked until it starts calling.
    public boolean isLocked() {
        return !running;
    }

    public boolean contains(int x, int y) {
        // The renderer's area, without its right and bottom edges.
        return x >= 0 && y >= 0 && x < host.getRenderer().getWidth() && y < host.getRenderer().getHeight();
    }

    public void playCue(PooledBytes cue) {
        host.getNode().playSound(cue);
    }

    // The sources of items: 0 the numbers, 1 the calls, 2 the first track;
    // -1 for one the world does not have.
    public int resolveSource(int source) {
        return hasSource(source) ? source : -1;
    }

    public boolean hasSource(int source) {
        // && binds before ||: source 2 counts only when a track exists.
        return source == 0 || source == 1 || source == 2 && !runners.isEmpty();
    }

    // The ball of the number called last, or the front item of the first track.
    public ItemRef getSourceItem(int source) {
        if (source == 1) {
            // Before the first call, pickedValue is 0 and items[0] is null, so no ball is
            // returned.
            return items[pickedValue];
        }
        return source == 2 && hasSource(2) ? getRunner(0).lastItem() : null;
    }

    // The ball on a called number.
    public ItemRef getItem(int number) {
        return items[number];
    }

    // No item is held in this world.
    public ItemRef getHeldItem() {
        return null;
    }

    // The unit of the first track that shows guide markers.
    public Unit getSelectedUnit() {
        for (int i = 0; i < units.size(); i++) {
            // The first match in track order wins; null when no unit shows markers.
            if (getUnit(i).isMarkersActive()) {
                return getUnit(i);
            }
        }
        return null;
    }

    // No kind of item sets an amount for the others to reach.
    public ItemRef findSprite(int kind) {
        return null;
    }
}
