/*
 * Builds and runs a pooled 5x5 board of numbered cells that reacts to clicks and hover, and turns
 * completed letter/digit sequences into effects and replays. load tears everything down and
 * rebuilds it from a PooledLayout: the frame layer, layout texts, pattern overlays, slot sprites,
 * replay sprites and hover sprites. refresh then places them at the board origin. resetRows and
 * fillRow fill the 25 cells. update drives four timed parts in a fixed order: the effect queue,
 * the slot animation, the replay state machine and the hover fade. handleClick marks a cell done
 * through the host, shows its score and calls playSequence, which plays every queued sequence
 * whose cells are all done. Instances come from an ObjectPool through obtain, get their containers
 * in reset and give them back in dispose.
 */
package app.pool;

import neat.IndexedList;
import neat.IntList;
import neat.MapIterator;
import neat.PooledBytes;
import neat.Queue;
import neat.Resource;
import neat.ResourceRef;
import neat.TextBuilder;
import neat.TextList;
import neat.system.Loadable;
import neat.system.ObjectPool;
import neat.system.graphics.renderer.Rect;
import neat.system.graphics.renderer.Element;
import neat.system.graphics.renderer.Layer;

public class PuzzleBoard implements Loadable {
    /**
     * Built once at class load by passing a literal through toXorChars and then xorDecode.
     */
    public static final PooledBytes titleText =
            PooledBytes.of(xorDecode(toXorChars("")));
    public static final PooledBytes hintText =
            PooledBytes.of(xorDecode(toXorChars("")));

    /**
     * Set by obtain and cleared by dispose. Every sprite, item, text and effect call goes through
     * it, so it must be set before load or any click.
     */
    private SpriteHost host = null;
    /**
     * Screen origin added to cell, overlay, slot, hover and replay positions. reset sets both
     * coordinates to -1, and refresh only applies frame bounds once both are non-negative.
     */
    private int originX;
    private int originY;
    private int flags;
    /**
     * Shared visibility flag. refresh, updateCellSprites, refreshSprites, layoutSlots and
     * refreshPlaySprites each apply it to their own sprites.
     */
    private boolean visible;

    /**
     * Frame layer picked by the direction passed to load. When present, its bounds limit where
     * handleClick accepts input.
     */
    private Layer activeSprite = null;
    /**
     * Frame size from the layout's indexA and indexB. reset sets -1, so refresh leaves the layer's
     * bounds alone until a load supplies positive sizes.
     */
    private int frameWidth;
    private int frameHeight;

    /**
     * Holds 25 Cell entries at index col + row * 5, where row moves a cell horizontally (x grows
     * with row) and col moves it vertically.
     */
    private IndexedList cells = null;
    /**
     * Count of all numbers in play. Each row draws from gridSize / 5 of them: reset's 75 gives 15
     * per row, so row 2 covers 31 to 45. load replaces it with the host's value.
     */
    private int gridSize;
    /**
     * Layer set that every cell label sprite is spawned from. fillRow does nothing while it is
     * null.
     */
    private LayerSet cellDef = null;
    /**
     * Offset of the grid inside the frame, added to every cell position.
     */
    private int contentX;
    private int contentY;
    /**
     * Width and height of the click box that findCellAt tests from a cell's top-left corner.
     */
    private int padX;
    private int padY;
    /**
     * Step between neighbouring cells: row times cellWidth for x and col times cellHeight for y.
     */
    private int cellWidth;
    private int cellHeight;
    /**
     * Offset of a cell's label sprite from the cell's top-left corner.
     */
    private int spriteX;
    private int spriteY;
    /**
     * Prefix written in front of every cell label when present.
     */
    private PooledBytes bgText = null;
    /**
     * Shown through the host when a click hits a cell that has no item.
     */
    private PooledBytes lineText = null;
    /**
     * Shown through the host when a click completes a cell.
     */
    private PooledBytes borderText = null;
    /**
     * Row letter and column digit pairs. Any cell whose pair appears in this text starts already
     * marked done, and the picked value avoids those cells.
     */
    private PooledBytes matchText = null;
    /**
     * Base score for completing an occupied cell. missValue is the score used when the cell only
     * had an item to peek.
     */
    private int pickValue;
    private int missValue;
    /**
     * Fixed effect position relative to the origin. A negative centerX makes effects use the
     * average of the involved cell centres instead.
     */
    private int centerX;
    private int centerY;
    /**
     * Tier used for one sequence or five and more. The limit is the number queued as an effect,
     * the count goes to host.playEffect, the text goes with the queued effect, and the sprite text
     * is passed to host.showText.
     */
    private int defaultLimit;
    private int defaultLimitCount;
    private PooledBytes defaultText = null;
    private PooledBytes defaultSprite = null;
    /**
     * Tier for exactly two completed sequences, with the same four roles as the default tier.
     */
    private int twoLimit;
    private int twoCount;
    private PooledBytes twoText = null;
    private PooledBytes twoSprite = null;
    /**
     * Tier for exactly three completed sequences.
     */
    private int threeLimit;
    private int threeCount;
    private PooledBytes threeText = null;
    private PooledBytes threeSprite = null;
    /**
     * Tier for exactly four completed sequences.
     */
    private int fourLimit;
    private int fourCount;
    private PooledBytes fourText = null;
    private PooledBytes fourSprite = null;
    /**
     * Tier used once for each kind-3 sequence that playTriples plays.
     */
    private int bonusLimit;
    private int bonusCount;
    private PooledBytes bonusText = null;
    private PooledBytes bonusSprite = null;
    private int delayA;
    private int delayB;
    private PooledBytes spriteA = null;
    private PooledBytes spriteB = null;
    /**
     * Written before the multiplier number in a click's score label when the multiplier is above
     * 1.
     */
    private PooledBytes multiplierText = null;
    /**
     * Label suffixes chosen by the clicked item's kind in handleClick: comboText for kind 4,
     * goodText for 5, and the typeNText fields for kind N.
     */
    private PooledBytes comboText = null;
    private PooledBytes goodText = null;
    private PooledBytes typeTwoText = null;
    private PooledBytes typeOneText = null;
    private PooledBytes typeSevenText = null;
    private PooledBytes typeEightText = null;
    private PooledBytes typeSixText = null;

    /**
     * Pattern sequences. Each entry starts with a kind digit, followed by row-letter and
     * column-digit pairs that name cells. pickNextSequence removes entries once all their cells
     * are done.
     */
    private Queue queue = null;
    /**
     * Fixed entries copied into queue each time rebuildPattern runs.
     */
    private static final PooledBytes[] digitTexts = {
            PooledBytes.of(xorDecode(toXorChars(""))),
            PooledBytes.of(xorDecode(toXorChars(""))),
            PooledBytes.of(xorDecode(toXorChars(""))),
            PooledBytes.of(xorDecode(toXorChars(""))),
            PooledBytes.of(xorDecode(toXorChars(""))),
            PooledBytes.of(xorDecode(toXorChars(""))),
            PooledBytes.of(xorDecode(toXorChars(""))),
            PooledBytes.of(xorDecode(toXorChars(""))),
            PooledBytes.of(xorDecode(toXorChars(""))),
            PooledBytes.of(xorDecode(toXorChars(""))),
            PooledBytes.of(xorDecode(toXorChars(""))),
            PooledBytes.of(xorDecode(toXorChars(""))),
            PooledBytes.of(xorDecode(toXorChars("")))
    };
    /**
     * Up to 25 hidden pattern sprites at index col + row * 5, loaded from five per-row refs.
     * overlaySprites holds the subset that the picked pattern shows; they are the same objects, so
     * only normalSprites unloads them.
     */
    private IndexedList normalSprites = null;
    private IndexedList overlaySprites = null;
    /**
     * Extra offset applied to overlay sprites on top of the cell position.
     */
    private int overlayOffsetX;
    private int overlayOffsetY;
    /**
     * Copy of the bonusSet entry chosen by setPuzzleIndex. It uses the same kind-plus-pairs format
     * as the queue entries.
     */
    private PooledBytes pickedText = null;
    /**
     * Resolved from the layout's ref9. loadBoard throws if that resource is not a TextList.
     */
    private TextList bonusSet = null;

    private boolean dirty;
    /**
     * Last pointer position. updateSlide hovers the undone cell under it.
     */
    private int pointerX;
    private int pointerY;
    /**
     * Hover sprites split between two queues. activeQueue holds those attached to cells and
     * spareQueue those free for reuse. returnSprite moves a sprite back only if it was active, so
     * no sprite is held twice.
     */
    private Queue activeQueue = null;
    private Queue spareQueue = null;
    /**
     * Base screen offset of hover sprites relative to the origin.
     */
    private int spareOffsetX;
    private int spareOffsetY;
    /**
     * Running sums of the five band widths, so band r spans columnOffsets[r] to columnOffsets[r +
     * 1]. Six entries keep r + 1 valid for rows 0 to 4.
     */
    private int[] columnOffsets = new int[6];
    /**
     * Slot entries that advance shows one at a time, holding the position, the number and an
     * optional text.
     */
    private Queue effectQueue = null;
    /**
     * Milliseconds left before advance may show the next queued effect.
     */
    private int pauseTimer;

    /**
     * Five slot sprites, each cut from one image. slotX and slotY hold each one's offset from the
     * origin, and slotVisible holds the flag the animation script toggles.
     */
    private IndexedList slotSprites = null;
    private int[] slotX = new int[5];
    private int[] slotY = new int[5];
    private boolean[] slotVisible = new boolean[5];
    /**
     * Step intervals in milliseconds for the animation script. Index 0 is used for the '.' delay
     * character and index d + 1 for digit d. A delay character outside the array ends the script.
     */
    private static final int[] rowCounts = {};
    /**
     * 0 when idle and 1 while advanceAnimation runs the script copied into animText. animPos is
     * the next step's offset and animTime the milliseconds gathered since the last step.
     */
    private int animState;
    private PooledBytes animText = null;
    private int animPos;
    private int animTime;

    /**
     * Script template copied into animText each time startAnimation runs.
     */
    private PooledBytes slotText = null;

    /**
     * Recorded pair strings waiting to be replayed. pendingSprites holds 25 marker sprites indexed
     * like the cells, and pendingX and pendingY offset them.
     */
    private Queue pendingQueue = null;
    private IndexedList pendingSprites = null;
    private int pendingX;
    private int pendingY;
    /**
     * Width of each row's band in the replay marker image. It is also the size each marker sprite
     * is given.
     */
    private int pendingWidth;
    /**
     * Open record that is built between beginRecord and endRecord, and null otherwise.
     */
    private TextBuilder recordText = null;

    /**
     * Replay currently shown. Pairs from playIndex up to just before playLimit are visible.
     * playState is 0 idle, 1 revealing, 2 holding and 3 hiding, and playTimer gathers milliseconds
     * within the current state.
     */
    private PooledBytes playText = null;
    private int playIndex;
    private int playLimit;
    private int playState;
    private int playTimer;

    private static Class classCache;
    /**
     * Fixed texts built at class load. labels[0] and labels[2] start error messages, labels[1]
     * goes into cell labels and labels[3] joins score label parts.
     */
    private static String[] labels = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };
    private static ObjectPool pool = new ObjectPool(PuzzleBoard.class);

    /**
     * Cells and overlays take the origin in when fillRow or rebuildPattern builds them, so they
     * keep their old places. refresh only moves the frame, slot and replay sprites.
     */
    public void setOrigin(int x, int y) {
        originX = x;
        originY = y;
        refresh();
    }

    /**
     * Each part takes the same elapsed milliseconds. The effect queue and the slot animation
     * advance before the replay and the hover fade.
     */
    public void update(int elapsedMillis) {
        advance(elapsedMillis);
        stepAnimation(elapsedMillis);
        advancePending(elapsedMillis);
        updateSlide(elapsedMillis);
    }

    /**
     * Reports busy while an effect is still queued, the slot script runs or a replay is not idle.
     * The one-second pause after the last dequeued effect does not count.
     */
    public boolean isBusy() {
        if (!effectQueue.isEmpty()) {
            return true;
        } else if (isAnimationRunning()) {
            return true;
        } else {
            if (isPlaying()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Direction 0 uses bytes1 and ref1 for the frame layer; any other value uses bytes2 and ref2.
     */
    public void load(PooledLayout view, int direction) {
        clearState();
        applyConfig(view, direction);
    }

    /**
     * clearState runs first so that every sprite and text from a previous layout is released
     * before new ones are loaded.
     */
    private void applyConfig(PooledLayout view, int direction) {
        clearState();
        if (direction == 0) {
            if (view.bytes1 != null) {
                // The host resolves the layer by name. A missing layer leaves activeSprite null,
                // so clicks are then not limited to a frame.
                activeSprite = host.getLayer(view.bytes1);
                if (activeSprite != null) {
                    if (view.ref1 != null) {
                        host.attachImage(activeSprite, view.ref1);
                    }

                    activeSprite.setVisible(visible);
                }
            }
        } else if (view.bytes2 != null) {
            activeSprite = host.getLayer(view.bytes2);
            if (activeSprite != null) {
                activeSprite.setVisible(visible);
                if (view.ref2 != null) {
                    host.attachImage(activeSprite, view.ref2);
                }
            }
        }

        frameWidth = view.indexA;
        frameHeight = view.indexB;
        // applyLayout must come before refresh because it sets the sizes and texts that
        // positioning uses. refresh runs last so that every newly loaded sprite takes the current
        // origin and visibility.
        applyLayout(view);
        loadBoard(view);
        loadSlots(view);
        loadPending(view);
        loadSpares(view);
        refresh();
    }

    /**
     * Releases cells, layout texts, pattern sprites, slots, replay data and hover sprites, then
     * hides and drops the frame layer. Each step nulls what it released, so calling this twice is
     * harmless.
     */
    private void clearState() {
        releaseSprites();
        clearBoard();
        clearSlots();
        clearPending();
        clearSpares();
        if (activeSprite != null) {
            activeSprite.setVisible(false);
            activeSprite = null;
        }
    }

    public void setVisible(boolean show) {
        // An unchanged flag returns early so that refresh does not walk every sprite list again.
        if (visible == show) {
            return;
        }
        visible = show;
        refresh();
    }

    /**
     * Bounds are applied only when the origin is non-negative and the size positive. After reset,
     * the layer therefore keeps its own bounds until both are known.
     */
    private void refresh() {
        if (activeSprite != null) {
            if (originX >= 0 && originY >= 0 &&
                    frameWidth > 0 && frameHeight > 0) {
                activeSprite.setBounds(originX, originY, frameWidth, frameHeight);
            }
            activeSprite.setVisible(visible);
        }
        // Cell labels, pattern overlays, slots and replay markers each re-apply the visible flag
        // here. Slots and markers are also moved to the current origin.
        updateCellSprites();
        refreshSprites();
        layoutSlots();
        refreshPlaySprites();
    }

    /**
     * releaseSprites runs first, so every text field starts null. Each present byte text is then
     * copied, which makes the board own the copy and recycle it later; absent ones stay null.
     */
    private void applyLayout(PooledLayout view) {
        releaseSprites();
        // The host's grid size replaces reset's default of 75, which changes how many numbers each
        // row draws from.
        gridSize = host.getGridSize();
        if (view.ref3 != null) {
            cellDef = host.getLayerSet(view.ref3);
        }

        contentX = view.countA;
        contentY = view.countB;
        padX = view.countC;
        padY = view.countD;
        cellWidth = view.countE;
        cellHeight = view.countF;
        spriteX = view.countG;
        spriteY = view.countH;
        if (view.bytes3 != null) {
            bgText = view.bytes3.copy();
        }
        if (view.bytes5 != null) {
            borderText = view.bytes5.copy();
        }
        if (view.bytes4 != null) {
            lineText = view.bytes4.copy();
        }
        if (view.bytes6 != null) {
            matchText = view.bytes6.copy();
        }
        pickValue = view.indexC;
        missValue = view.indexD;
        centerX = view.indexE;
        centerY = view.indexF;
        defaultLimit = view.countI;
        defaultLimitCount = view.countJ;
        if (view.bytes7 != null) {
            defaultText = view.bytes7.copy();
        }
        if (view.bytes8 != null) {
            defaultSprite = view.bytes8.copy();
        }

        twoLimit = view.countK;
        twoCount = view.countL;
        if (view.bytes9 != null) {
            twoText = view.bytes9.copy();
        }
        if (view.bytes10 != null) {
            twoSprite = view.bytes10.copy();
        }

        threeLimit = view.countM;
        threeCount = view.countN;
        if (view.bytes11 != null) {
            threeText = view.bytes11.copy();
        }
        if (view.bytes12 != null) {
            threeSprite = view.bytes12.copy();
        }

        fourLimit = view.countO;
        fourCount = view.countP;
        if (view.bytes13 != null) {
            fourText = view.bytes13.copy();
        }
        if (view.bytes14 != null) {
            fourSprite = view.bytes14.copy();
        }

        bonusLimit = view.countQ;
        bonusCount = view.countR;
        if (view.bytes15 != null) {
            bonusText = view.bytes15.copy();
        }
        if (view.bytes16 != null) {
            bonusSprite = view.bytes16.copy();
        }

        delayA = view.countS;
        delayB = view.countT;
        if (view.bytes17 != null) {
            spriteA = view.bytes17.copy();
        }
        if (view.bytes18 != null) {
            spriteB = view.bytes18.copy();
        }

        if (view.bytes19 != null) {
            multiplierText = view.bytes19.copy();
        }

        if (view.bytes20 != null) {
            comboText = view.bytes20.copy();
        }

        if (view.bytes21 != null) {
            goodText = view.bytes21.copy();
        }

        if (view.bytes22 != null) {
            typeTwoText = view.bytes22.copy();
        }
        if (view.bytes23 != null) {
            typeOneText = view.bytes23.copy();
        }
        if (view.bytes24 != null) {
            typeSevenText = view.bytes24.copy();
        }

        if (view.bytes25 != null) {
            typeEightText = view.bytes25.copy();
        }
        if (view.bytes26 != null) {
            typeSixText = view.bytes26.copy();
        }
    }

    /**
     * Releases the cells and the cell layer set, then recycles every text that applyLayout copied.
     * Each field is set to null so that a second call skips it.
     */
    private void releaseSprites() {
        releaseCells();
        if (cellDef != null) {
            host.releaseLayerSet(cellDef);
            cellDef = null;
        }
        if (bgText != null) {
            bgText.recycle();
            bgText = null;
        }
        if (borderText != null) {
            borderText.recycle();
            borderText = null;
        }
        if (lineText != null) {
            lineText.recycle();
            lineText = null;
        }
        if (matchText != null) {
            matchText.recycle();
            matchText = null;
        }
        if (defaultText != null) {
            defaultText.recycle();
            defaultText = null;
        }

        if (defaultSprite != null) {
            defaultSprite.recycle();
            defaultSprite = null;
        }

        if (twoText != null) {
            twoText.recycle();
            twoText = null;
        }

        if (twoSprite != null) {
            twoSprite.recycle();
            twoSprite = null;
        }

        if (threeText != null) {
            threeText.recycle();
            threeText = null;
        }

        if (threeSprite != null) {
            threeSprite.recycle();
            threeSprite = null;
        }

        if (fourText != null) {
            fourText.recycle();
            fourText = null;
        }

        if (fourSprite != null) {
            fourSprite.recycle();
            fourSprite = null;
        }

        if (bonusText != null) {
            bonusText.recycle();
            bonusText = null;
        }

        if (bonusSprite != null) {
            bonusSprite.recycle();
            bonusSprite = null;
        }

        if (spriteA != null) {
            spriteA.recycle();
            spriteA = null;
        }

        if (spriteB != null) {
            spriteB.recycle();
            spriteB = null;
        }

        if (multiplierText != null) {
            multiplierText.recycle();
            multiplierText = null;
        }

        if (comboText != null) {
            comboText.recycle();
            comboText = null;
        }

        if (goodText != null) {
            goodText.recycle();
            goodText = null;
        }

        if (typeTwoText != null) {
            typeTwoText.recycle();
            typeTwoText = null;
        }

        if (typeOneText != null) {
            typeOneText.recycle();
            typeOneText = null;
        }

        if (typeSevenText != null) {
            typeSevenText.recycle();
            typeSevenText = null;
        }

        if (typeEightText != null) {
            typeEightText.recycle();
            typeEightText = null;
        }

        if (typeSixText != null) {
            typeSixText.recycle();
            typeSixText = null;
        }

    }

    /**
     * Each cell gives up its label sprite to the host and hands its hover sprite back to the spare
     * queue. The list is then emptied, so fillRow needs resetRows to size it again.
     */
    private void releaseCells() {
        MapIterator it = cells.iterator();

        while (it.hasNext()) {
            Cell cell = (Cell) it.next();
            if (cell != null) {
                if (cell.sprite != null) {
                    host.releaseSprite(cell.sprite);
                    cell.sprite = null;
                }

                if (cell.animSprite != null) {
                    // The field is cleared before returnSprite so the cell no longer points at a
                    // sprite that may be handed to another cell.
                    Element sprite = cell.animSprite;
                    cell.animSprite = null;
                    returnSprite(sprite);
                }
            }
        }

        it.recycle();
        cells.clearAndRecycle();
    }

    /**
     * Only a sprite that some cell owns is detached and returned. A sprite with no owner is left
     * untouched here.
     */
    private void removeSprite(Element sprite) {
        Cell cell = findCellBySprite(sprite);
        if (cell != null) {
            cell.animSprite = null;
            returnSprite(sprite);
        }
    }

    /**
     * Linear scan over the cells for the one whose hover sprite is this one. A null sprite returns
     * at once so that cells without hover sprites never match.
     */
    private Cell findCellBySprite(Element sprite) {
        if (sprite == null) {
            return null;
        }

        MapIterator it = cells.iterator();

        Cell cell;

        do {
            if (!it.hasNext()) {
                it.recycle();
                return null;
            }

            cell = (Cell) it.next();
        } while (cell == null || cell.animSprite != sprite);

        it.recycle();
        return cell;
    }

    /**
     * The hit box is inclusive, from (cell.x, cell.y) to (cell.x + padX, cell.y + padY). For a
     * cell at 100,50 with padX 40 and padY 30, a point at 140,80 still hits. It expects every
     * entry reached to hold a Cell.
     */
    private Cell findCellAt(int x, int y, boolean done) {
        MapIterator it = cells.iterator();

        Cell cell;
        do {
            if (!it.hasNext()) {
                it.recycle();
                return null;
            }

            cell = (Cell) it.next();
        } while (done != cell.done || (x < cell.x || y < cell.y) || x > cell.x + padX || y > cell.y + padY);

        it.recycle();
        return cell;
    }

    /**
     * Fills the five cells of one row. The row's number range is shuffled, the host's picked value
     * is moved onto a cell that is not pre-marked when it belongs to this row, and one labelled
     * sprite is spawned per cell. cells must already hold 25 entries, as resetRows ensures.
     */
    public void fillRow(int row) {
        if (cellDef == null) {
            return;
        } else {
            // With gridSize 75, itemCount is 15, so row 1 covers 16 to 30.
            int itemCount = gridSize / 5;
            int value = host.getPickedValue();
            char expected = rowToChar(row);
            int rangeStart = row * itemCount + 1;
            int rangeEnd = rangeStart + itemCount - 1;
            IntList values = IntList.obtain();

            for (int number = rangeStart; number <= rangeEnd; ++number) {
                values.add(number);
            }

            int count = values.size();

            // shuffle the numbers of this row
            for (int pass = 0; pass < count * 3; ++pass) {
                // When both picks land on the same index, the first moves by count / 2 + 1. With
                // 15 numbers, index 4 becomes 12, so the pass swaps two different numbers.
                int first = host.randomInt(count);
                int second = host.randomInt(count);
                if (first == second) {
                    first = (first + count / 2 + 1) % count;
                }

                int temp = values.get(first);
                values.set(first, values.get(second));
                values.set(second, temp);
            }

            // Only a picked value inside this row's range is moved. Removing it and inserting it
            // again keeps the list size unchanged, and only the first five entries become cells.
            if (value >= rangeStart && value <= rangeEnd) {
                for (int i = 0; i < values.size(); ++i) {
                    if (values.get(i) == value) {
                        values.remove(i, 1);
                        break;
                    }
                }

                // put the picked value into a cell that is not pre-marked
                int slot = host.randomInt(5);
                // Starting at a random column, the loop walks up to five columns with wrap-around
                // and inserts the value at the first column whose pair is not in matchText.
                int tries;
                for (tries = 0; tries < 5; ++tries) {
                    char slotChar = indexToChar(slot);
                    if (!matches(slotChar, expected)) {
                        values.insert(slot, value);
                        break;
                    }

                    slot = (slot + 1) % 5;
                }

                // If every column is pre-marked, the value goes in front so that it still shows in
                // column 0.
                if (tries >= 5) {
                    values.insert(0, value);
                }
            }

            for (int col = 0; col < 5; ++col) {
                char colChar = indexToChar(col);
                Cell cell = Cell.obtain();
                // x grows with the row and y with the column, so each row forms a vertical strip
                // on screen.
                cell.x = row * cellWidth + contentX + originX;
                cell.y = col * cellHeight + contentY + originY;
                cell.centerX = cell.x + cellWidth / 2;
                cell.centerY = cell.y + cellHeight / 2;
                cell.col = col;
                cell.row = row;
                cell.value = values.get(col);
                cell.sprite = host.spawnSprite(cellDef);
                int labelX = cell.x + spriteX;
                int labelY = cell.y + spriteY;
                host.moveSprite(cell.sprite, labelX, labelY);
                TextBuilder segment = TextBuilder.obtain();
                if (bgText != null) {
                    segment.appendBytes(bgText);
                }

                segment.appendString(labels[1]);
                segment.appendInt(row + 1);
                segment.appendString("");
                // Maps the value back onto a 15-wide numbering. With itemCount 15 it stays the
                // same: 32 gives 1 + 2 * 15 + 1 = 32. With itemCount 10, 23 gives 2 + 2 * 15 + 1 =
                // 33.
                segment.appendInt((cell.value - 1) % itemCount + (cell.value - 1) / itemCount * 15 + 1);
                PooledBytes text = segment.toByteString();
                host.setSpriteText(cell.sprite, text);
                // The host has already taken the text, so the built copy is recycled at once.
                text.recycle();
                host.setSpriteVisible(cell.sprite, visible);
                cells.set(col + row * 5, cell);
                // Pre-marked cells are completed right away, which releases the label sprite that
                // was just spawned.
                if (matches(colChar, expected)) {
                    markCompleted(cell);
                }
            }

            values.recycle();
        }
    }

    /**
     * Sizes the list to 25 slots before fillRow writes each cell at col + row * 5.
     */
    public void resetRows() {
        releaseCells();
        cells.setSize(25);

        for (int row = 0; row < 5; ++row) {
            fillRow(row);
        }

    }

    /**
     * Adds the values of cells whose done flag equals the given one. Without allowDuplicates, a
     * value already in out is skipped, including values that were in out before the call.
     */
    public void collectCells(IntList out, boolean allowDuplicates, boolean done) {
        MapIterator it = cells.iterator();

        while (it.hasNext()) {
            Cell cell = (Cell) it.next();
            if (cell.done == done) {
                if (allowDuplicates) {
                    out.add(cell.value);
                } else if (!out.contains(cell.value)) {
                    out.add(cell.value);
                }
            }
        }

        it.recycle();
    }

    /**
     * Done cells lose their label sprite, which is how completion shows on screen. Any hover
     * sprite stays and fades out through updateSlide.
     */
    public void markCompleted(Cell cell) {
        cell.done = true;
        if (cell.sprite != null) {
            host.releaseSprite(cell.sprite);
            cell.sprite = null;
        }

    }

    /**
     * Returns at the first cell that is not done. An empty list counts as all done.
     */
    public boolean allCellsDone() {
        MapIterator it = cells.iterator();

        do {
            if (!it.hasNext()) {
                it.recycle();
                return true;
            }
        } while (((Cell) it.next()).done);

        it.recycle();
        return false;
    }

    private void updateCellSprites() {
        MapIterator it = cells.iterator();

        while (it.hasNext()) {
            Cell cell = (Cell) it.next();
            if (cell.sprite != null) {
                host.setSpriteVisible(cell.sprite, visible);
            }
        }

        it.recycle();
    }

    /**
     * Builds the key from the row letter and then the column digit: row letter 'n' with column '2'
     * looks for "n2" anywhere in matchText. With no matchText, nothing is pre-marked.
     */
    private boolean matches(char colChar, char rowChar) {
        if (matchText == null) {
            return false;
        }

        TextBuilder builder = TextBuilder.obtain();
        builder.appendChar(rowChar);
        builder.appendChar(colChar);
        PooledBytes key = builder.toByteString();
        boolean found = matchText.indexOf(key) >= 0;
        key.recycle();
        return found;
    }

    private final char indexToChar(int index) {
        // Columns 0 to 4 map to '0' to '4'; anything else maps to '-', which charToIndex rejects.
        return index >= 0 && index < 5 ? (char) ('0' + index) : '-';
    }

    private final char rowToChar(int row) {
        // Row letters are b, i, n, g and o for rows 0 to 4. charToRowIndex is the inverse, and
        // advanceAnimation reuses it to name the five slots.
        switch (row) {
            case 0:
                return 'b';
            case 1:
                return 'i';
            case 2:
                return 'n';
            case 3:
                return 'g';
            case 4:
                return 'o';
            default:
                return '-';
        }
    }

    private final int charToIndex(char ch) {
        // Only '0' to '4' are accepted. Any other character gives -1, which stops pair parsing.
        return ch >= '0' && ch < '5' ? ch - '0' : -1;
    }

    private final int charToRowIndex(char ch) {
        switch (ch) {
            case 'b':
                return 0;
            case 'g':
                return 3;
            case 'i':
                return 1;
            case 'n':
                return 2;
            case 'o':
                return 4;
            default:
                return -1;
        }
    }

    /**
     * Loads up to five hidden pattern sprites per row from that row's ref. A failed load stops
     * that row and leaves its later entries null. Then it reads the overlay offsets and the bonus
     * pattern list.
     */
    private void loadBoard(PooledLayout view) {
        clearBoard();
        normalSprites.setSize(25);
        overlaySprites.setSize(25);

        for (int rowIndex = 0; rowIndex < 5; ++rowIndex) {
            ResourceRef ref = null;
            switch (rowIndex) {
                case 0:
                    ref = view.ref4;
                    break;
                case 1:
                    ref = view.ref5;
                    break;
                case 2:
                    ref = view.ref6;
                    break;
                case 3:
                    ref = view.ref7;
                    break;
                case 4:
                    ref = view.ref8;
            }

            if (ref != null) {
                for (int col = 0; col < 5; ++col) {
                    Element sprite = host.loadSprite(ref);
                    if (sprite == null) {
                        break;
                    }

                    sprite.setVisible(false);
                    normalSprites.set(col + rowIndex * 5, sprite);
                }
            }
        }

        overlayOffsetX = view.countU;
        overlayOffsetY = view.countV;
        if (view.ref9 != null) {
            Resource resource = view.ref9.resolve();
            if (!(resource instanceof TextList)) {
                // The message is labels[2] followed by the ref, so a bad ref9 fails the whole
                // load.
                throw new RuntimeException(new StringBuffer(labels[2]).append(view.ref9).toString());
            }

            bonusSet = (TextList) resource;
        }

    }

    /**
     * Only normalSprites are unloaded. overlaySprites holds the same objects and is just cleared.
     */
    private void clearBoard() {
        MapIterator it = normalSprites.iterator();

        while (it.hasNext()) {
            Element sprite = (Element) it.next();
            host.unloadSprite(sprite);
        }

        it.recycle();
        normalSprites.clear();
        overlaySprites.clear();
        if (bonusSet != null) {
            bonusSet.recycle();
            bonusSet = null;
        }

    }

    /**
     * The index wraps around the list: with 4 patterns, index 6 picks entry 2. With no bonusSet,
     * the pattern is rebuilt from the fixed entries alone.
     */
    public void setPuzzleIndex(int index) {
        if (pickedText != null) {
            pickedText.recycle();
            pickedText = null;
        }

        if (bonusSet != null) {
            pickedText = bonusSet.get(index % bonusSet.size()).copy();
        }

        rebuildPattern();
    }

    /**
     * Drops every queued sequence and hides all overlays, because refreshSprites now finds no
     * overlay entries.
     */
    private void clearPattern() {
        queue.clearAndRecycle();
        overlaySprites.clear();
        refreshSprites();
    }

    /**
     * Refills the queue with fresh copies of the fixed entries and the picked text. It then shows
     * one overlay per pair of the picked text, placed over the matching cell. Each overlay is
     * cropped to the band at top = col * cellHeight of its image. For "3b0n2", pair b0 gives index
     * 0 and pair n2 gives 2 + 2 * 5 = 12.
     */
    private void rebuildPattern() {
        clearPattern();

        for (int i = 0; i < digitTexts.length; ++i) {
            queue.add(digitTexts[i].copy());
        }

        if (pickedText != null) {
            queue.add(pickedText.copy());
            overlaySprites.clear();
            // the picked text holds letter/digit pairs after its first character
            int pos = 1;
            while (pos + 1 < pickedText.length()) {
                int rowIndex = charToRowIndex(pickedText.charAt(pos));
                if (rowIndex < 0) {
                    break;
                }

                int col = charToIndex(pickedText.charAt(pos + 1));
                if (col < 0 || col >= 5) {
                    break;
                }

                // The position advances before the range checks, so the continue for a missing
                // sprite moves on to the next pair.
                pos += 2;
                int index = col + rowIndex * 5;
                if (index < 0 || index >= normalSprites.count()) {
                    break;
                }

                Element sprite = (Element) normalSprites.get(index);
                if (sprite == null) {
                    continue;
                }

                int left = rowIndex * cellWidth;
                int top = col * cellHeight;
                sprite.setPosition(left + contentX + originX + overlayOffsetX, top + contentY + originY + overlayOffsetY);
                sprite.setSize(sprite.getWidth(), cellHeight);
                sprite.setSourceRect(0, top, sprite.getWidth(), cellHeight);
                overlaySprites.set(index, sprite);
            }
        }

        refreshSprites();
    }

    /**
     * Removes and recycles every entry equal to match, not just the first. The iterator's remove
     * keeps the walk valid.
     */
    public void removeMatching(PooledBytes match) {
        MapIterator it = queue.iterator();

        while (it.hasNext()) {
            PooledBytes entry = (PooledBytes) it.next();
            if (entry.equals(match)) {
                it.remove();
                entry.recycle();
            }
        }

        it.recycle();
    }

    /**
     * Walks the pairs until cellForStep returns null and fails at the first cell not done. A
     * sequence with no valid pair counts as complete.
     */
    public boolean isComplete(PooledBytes seq) {
        boolean ok = true;
        int index = 0;

        while (true) {
            Cell cell = cellForStep(seq, index);
            if (cell == null) {
                return ok;
            }

            if (!cell.done) {
                ok = false;
                break;
            }

            ++index;
        }

        return ok;
    }

    /**
     * Takes the first entry in queue order whose cells are all done. A kind-3 entry must also pass
     * host.canPlay, and it starts the host's play before it is taken. The entry leaves the queue,
     * and the caller owns it.
     */
    private PooledBytes pickNextSequence() {
        PooledBytes picked = null;
        MapIterator it = queue.iterator();

        while (it.hasNext()) {
            PooledBytes entry = (PooledBytes) it.next();
            int kind = firstDigit(entry);
            if (kind == -1) {
                continue;
            }

            if (!isComplete(entry)) {
                continue;
            }

            if (kind == 3) {
                if (!host.canPlay(this, entry)) {
                    continue;
                }

                host.startPlay(this, entry);
            }

            it.remove();
            picked = entry;
            break;
        }

        it.recycle();
        return picked;
    }

    /**
     * Reads the kind from the first character: "2b0" gives 2. The value is not range-checked, so
     * any other character gives its offset from '0'.
     */
    private int firstDigit(PooledBytes text) {
        if (text == null) {
            return -1;
        } else {
            return text.length() <= 0 ? -1 : text.charAt(0) - '0';
        }
    }

    /**
     * Pair n sits at characters 2n + 1 and 2n + 2, so index 1 reads characters 3 and 4. Returns
     * null past the end, on a bad letter or digit, or for an index outside cells.
     */
    private Cell cellForStep(PooledBytes seq, int index) {
        if (seq == null) {
            return null;
        } else if (index < 0) {
            return null;
        } else {
            int pos = index * 2 + 1;
            if (pos + 1 >= seq.length()) {
                return null;
            } else {
                int rowIndex = charToRowIndex(seq.charAt(pos));
                if (rowIndex < 0) {
                    return null;
                } else {
                    int col = charToIndex(seq.charAt(pos + 1));
                    if (col < 0 || col >= 5) {
                        return null;
                    } else {
                        int cellIndex = col + rowIndex * 5;
                        return cellIndex >= 0 && cellIndex < cells.size() ? (Cell) cells.get(cellIndex) : null;
                    }
                }
            }
        }
    }

    /**
     * Every pattern sprite is hidden first, then only the overlay entries follow the visible flag.
     * This works because overlays are a subset of the normal sprites.
     */
    private void refreshSprites() {
        MapIterator it = normalSprites.iterator();

        Element sprite;
        while (it.hasNext()) {
            sprite = (Element) it.next();
            sprite.setVisible(false);
        }

        it.recycle();
        it = overlaySprites.iterator();

        while (it.hasNext()) {
            sprite = (Element) it.next();
            sprite.setVisible(visible);
        }

        it.recycle();
    }

    /**
     * Only records the position and a change flag. updateSlide acts on the position in the next
     * update.
     */
    public void setPointer(int x, int y) {
        if (pointerX != x || pointerY != y) {
            pointerX = x;
            pointerY = y;
            dirty = true;
        }

    }

    /**
     * A click is ignored until the host is ready. With a frame layer, a click outside its bounds
     * returns false and one inside counts as consumed even with no cell under it. A hit on an
     * undone cell marks it done through one of two item paths, shows the score label, then plays
     * completed sequences or stops the host's effects.
     */
    public boolean handleClick(int x, int y) {
        if (!host.isReady()) {
            return false;
        }

        boolean consumed = false;
        if (activeSprite != null) {
            Rect pos = activeSprite.getBounds();
            if (x < pos.x || y < pos.y || x >= pos.x + pos.width || y >= pos.y + pos.height) {
                return false;
            }

            consumed = true;
        }

        Cell cell = findCellAt(x, y, false);
        if (cell != null) {
            boolean found = false;
            int clickX = -1;
            int clickY = -1;
            int score = 0;
            int scoreX = 0;
            int scoreY = 0;
            boolean pickedExpected = true;
            int itemType = 0;
            int value = cell.value;
            // An occupied cell gives back its taken item. The score is pickValue, except kind 6,
            // which uses the item's own score and later ignores the multiplier. The score appears
            // 20 pixels above the item sprite.
            if (host.isOccupied(value)) {
                found = true;
                markCompleted(cell);
                ItemRef item = host.takeItem(value);
                if (item != null) {
                    clickX = item.getX();
                    clickY = item.getY();
                    if (item.getKind() == 6) {
                        score = item.getScore();
                        pickedExpected = false;
                    } else {
                        score = pickValue;
                    }

                    scoreX = item.getSpriteX();
                    scoreY = item.getSpriteY() - 20;
                    itemType = item.getKind();
                }

                host.putItem(value, item);
                host.setItemPosition(value, 0, 0);
            } else {
                // Otherwise a peeked item still completes the cell, scores missValue and is put
                // back with its slot cleared. With no item at all, found stays false.
                ItemRef item = host.peekItem(value);
                if (item != null) {
                    found = true;
                    markCompleted(cell);
                    score = missValue;
                    scoreX = item.getSpriteX();
                    scoreY = item.getSpriteY() - 20;
                    itemType = item.getKind();
                    clickX = item.getX();
                    clickY = item.getY();
                    host.putItem(value, item);
                    host.clearSlotItem(value);
                    host.positionItem(item, 0, 0);
                }
            }

            if (found) {
                host.showText(borderText);
            } else {
                host.clearItemText(value);
                host.showText(lineText);
            }

            if (score > 0) {
                int multiplier = host.getMultiplier();
                if (!pickedExpected) {
                    multiplier = 1;
                }

                TextBuilder segment = TextBuilder.obtain();
                // The multiplier is shown and applied only above 1. A score of 100 with multiplier
                // 3 becomes 300, labelled with multiplierText followed by 3.
                if (multiplier > 1 && multiplierText != null) {
                    segment.appendBytes(multiplierText);
                    segment.appendInt(multiplier);
                    score *= multiplier;
                }

                if (itemType != 0) {
                    PooledBytes suffix = null;
                    switch (itemType) {
                        case 1:
                            suffix = typeOneText;
                            break;
                        case 2:
                            suffix = typeTwoText;
                            break;
                        case 3:
                        case 9:
                        default:
                            suffix = null;
                            break;
                        case 4:
                            suffix = comboText;
                            break;
                        case 5:
                            suffix = goodText;
                            break;
                        case 6:
                            suffix = typeSixText;
                            break;
                        case 7:
                            suffix = typeSevenText;
                            break;
                        case 8:
                            suffix = typeEightText;
                    }

                    if (suffix != null) {
                        // labels[3] separates the suffix from a multiplier label that is already
                        // present.
                        if (segment.length() > 0) {
                            segment.appendString(labels[3]);
                        }

                        segment.appendBytes(suffix);
                    }
                }

                PooledBytes text = segment.toByteString();
                // With no label parts at all, the host shows the bare number.
                if (text.length() == 0) {
                    host.showNumber(score, scoreX, scoreY);
                } else {
                    host.showTextAt(score, text, scoreX, scoreY);
                }

                text.recycle();
            }

            // The item's position is where playSequence's host effects start from.
            if (found) {
                playSequence(clickX, clickY);
            } else {
                host.stopEffects();
                host.flushEffects();
            }

            consumed = true;
        }

        return consumed;
    }

    /**
     * Finds the first undone cell in list order for an item. Kind 9 never gets one. Kinds 1 and 2
     * skip occupied cells: kind 1 also needs matchesCell, and kind 2 takes the first free cell.
     * Every other kind wants the cell whose value equals the item's cell index, occupied or not.
     */
    public Cell findCellFor(ItemRef item) {
        if (item.getKind() == 9) {
            return null;
        } else {
            boolean matchExact = item.getKind() == 1 || item.getKind() == 2;
            MapIterator it = cells.iterator();
            Cell found = null;

            while (true) {
                while (it.hasNext()) {
                    Cell cell = (Cell) it.next();
                    if (cell.done) {
                        continue;
                    }

                    boolean occupied = host.isOccupied(cell.value);
                    if (matchExact) {
                        if (occupied) {
                            continue;
                        }

                        if (item.getKind() == 1) {
                            if (!item.matchesCell(cell.value)) {
                                continue;
                            }

                            found = cell;
                            break;
                        }

                        if (item.getKind() != 2) {
                            continue;
                        }

                        found = cell;
                        break;
                    }

                    if (item.getCellIndex() != cell.value) {
                        continue;
                    }

                    found = cell;
                    break;
                }

                it.recycle();
                return found;
            }
        }
    }

    /**
     * Creates fresh hover queues and loads five hidden hover sprites into the spare queue. A
     * failed load throws with labels[0] and the ref.
     */
    private void loadSpares(PooledLayout view) {
        clearSpares();
        activeQueue = Queue.obtain();
        spareQueue = Queue.obtain();
        Element sprite;
        if (view.ref12 != null) {
            for (int i = 0; i < 5; ++i) {
                sprite = host.loadSprite(view.ref12);
                if (sprite == null) {
                    throw new RuntimeException(new StringBuffer(labels[0]).append(view.ref12).toString());
                }

                sprite.setVisible(false);
                spareQueue.add(sprite);
            }
        }

        spareOffsetX = view.countAg;
        spareOffsetY = view.countAh;
        // Band widths of 30, 40, 30, 40 and 30 give offsets 0, 30, 70, 100, 140 and 170, so row 2
        // spans 70 to 100.
        columnOffsets[0] = 0;
        columnOffsets[1] = columnOffsets[0] + view.countAi;
        columnOffsets[2] = columnOffsets[1] + view.countAj;
        columnOffsets[3] = columnOffsets[2] + view.countAk;
        columnOffsets[4] = columnOffsets[3] + view.countAl;
        columnOffsets[5] = columnOffsets[4] + view.countAm;
    }

    /**
     * Sprites still on cells are detached from them before the queues are emptied and recycled.
     * Every sprite on the spare queue is unloaded through the host.
     */
    private void clearSpares() {
        MapIterator it;
        Element sprite;
        if (activeQueue != null) {
            it = activeQueue.iterator();

            while (it.hasNext()) {
                sprite = (Element) it.next();
                removeSprite(sprite);
            }

            it.recycle();
            activeQueue.clear();
            activeQueue.recycle();
            activeQueue = null;
        }

        if (spareQueue != null) {
            it = spareQueue.iterator();

            while (it.hasNext()) {
                sprite = (Element) it.next();
                host.unloadSprite(sprite);
            }

            it.recycle();
            spareQueue.clear();
            spareQueue.recycle();
            spareQueue = null;
        }

    }

    /**
     * Hides the sprite and returns it to the spare queue only if it was active, so a second call
     * for the same sprite does nothing.
     */
    private void returnSprite(Element sprite) {
        if (sprite == null) {
            return;
        }

        sprite.setVisible(false);
        if (activeQueue.remove(sprite)) {
            spareQueue.add(sprite);
        }

    }

    /**
     * Needs both hover queues. The undone cell under the pointer gets a spare sprite cut to its
     * row's band and starting transparent. Each active sprite then fades: the hovered cell gains 5
     * per second up to 1, and others lose 2 per second and go back once below 0. With 50 ms, that
     * is +0.25 or -0.1.
     */
    private void updateSlide(int elapsedMillis) {
        if (activeQueue == null || spareQueue == null) {
            return;
        }

        Cell cell = findCellAt(pointerX, pointerY, false);
        if (cell != null && cell.animSprite == null && !spareQueue.isEmpty()) {
            cell.animSprite = (Element) spareQueue.pop();
            activeQueue.add(cell.animSprite);
            int left = columnOffsets[cell.row];
            int width = columnOffsets[cell.row + 1] - left;
            // The sprite sits in the band for cell.row, one sprite height per column down: col 3
            // is 3 heights below the offset.
            int screenX = originX + spareOffsetX + left;
            int height = cell.animSprite.getHeight();
            int screenY = originY + spareOffsetY + height * cell.col;
            cell.animSprite.setPosition(screenX, screenY);
            cell.animSprite.setSourceRect(left, 0, width, height);
            cell.animSprite.setSize(width, height);
            cell.animSprite.setAlpha(0.0F);
            cell.animSprite.setVisible(true);
            cell.progress = 0.0F;
        }

        float seconds = elapsedMillis / 1000.0F;

        while (true) {
            // from the back, as the sprites given back leave the queue
            for (int i = activeQueue.size() - 1; i >= 0; i--) {
                Element sprite = (Element) activeQueue.get(i);
                Cell owner = findCellBySprite(sprite);
                // A sprite whose cell has let go of it, for example after releaseCells, goes back
                // to the spare queue.
                if (owner == null) {
                    returnSprite(sprite);
                } else {
                    if (owner == cell) {
                        owner.progress += seconds * 5.0F;
                        if (owner.progress > 1.0F) {
                            owner.progress = 1.0F;
                        }
                    } else {
                        owner.progress -= seconds * 2.0F;
                        if (owner.progress < 0.0F) {
                            removeSprite(sprite);
                            continue;
                        }
                    }

                    // Opacity peaks at 0.4, reached after 0.2 seconds of hovering.
                    float alpha = owner.progress * 0.4F;
                    sprite.setAlpha(alpha);
                }
            }

            return;
        }
    }

    /**
     * Takes every sequence that is ready. Kind-3 sequences are tried first, and the grouped pairs
     * play only when no kind-3 sequence did. Whatever is left in the group is recycled at the end.
     */
    private void playSequence(int x, int y) {
        Queue grouped = Queue.obtain();

        int kind;
        PooledBytes seq;
        do {
            seq = pickNextSequence();
            if (seq == null) {
                break;
            }

            kind = firstDigit(seq);
            if (kind == -1) {
                seq.recycle();
                break;
            }

            grouped.add(seq);
        } while (true);

        boolean startNewPlay = false;
        boolean played = false;
        // played is never set, so playTriples is always asked to record each kind-3 sequence as
        // its own replay.
        startNewPlay |= playTriples(grouped, !played, x, y);
        if (!startNewPlay) {
            startNewPlay |= playPairs(grouped, !startNewPlay, x, y);
        }

        grouped.clearAndRecycle();
        grouped.recycle();
    }

    /**
     * Treats kinds 0, 1 and 2 together. When recording, their pairs are joined into one replay.
     * The number of sequences picks the tier: 2, 3 and 4 have their own, while 1 or 5 and more use
     * the default. The effect goes at the fixed centre or at the average of all cell centres; two
     * sequences of five cells average over 10 points.
     */
    private boolean playPairs(Queue seqs, boolean startNewPlay, int x, int y) {
        int pairCount = 0;
        int sumX = 0;
        int sumY = 0;
        int stepCount = 0;
        if (startNewPlay) {
            beginRecord();
        }

        MapIterator it = seqs.iterator();

        while (it.hasNext()) {
            PooledBytes seq = (PooledBytes) it.next();
            int kind = firstDigit(seq);
            if (kind != 1 && kind != 0 && kind != 2) {
                continue;
            }

            if (startNewPlay) {
                recordStep(seq);
            }

            ++pairCount;
            int step = 0;

            while (true) {
                // The walk ends once cellForStep returns null, and only then is the sequence
                // recycled and removed from the group.
                Cell cell = cellForStep(seq, step);
                if (cell == null) {
                    seq.recycle();
                    it.remove();
                    break;
                }

                sumX += cell.centerX;
                sumY += cell.centerY;
                ++stepCount;
                ++step;
            }
        }

        it.recycle();
        if (startNewPlay) {
            endRecord();
        }

        if (pairCount == 0) {
            return false;
        } else {
            int effectX;
            int effectY;
            if (centerX >= 0) {
                effectX = originX + centerX;
                effectY = originY + centerY;
            } else {
                effectX = sumX / stepCount;
                effectY = sumY / stepCount;
            }

            int effectCount = 0;
            PooledBytes label = null;
            switch (pairCount) {
                case 2:
                    showEffect(effectX, effectY, twoLimit, twoText);
                    effectCount = twoCount;
                    label = twoSprite;
                    break;
                case 3:
                    showEffect(effectX, effectY, threeLimit, threeText);
                    effectCount = threeCount;
                    label = threeSprite;
                    break;
                case 4:
                    showEffect(effectX, effectY, fourLimit, fourText);
                    effectCount = fourCount;
                    label = fourSprite;
                    break;
                default:
                    showEffect(effectX, effectY, defaultLimit, defaultText);
                    effectCount = defaultLimitCount;
                    label = defaultSprite;
            }

            if (effectCount > 0) {
                host.playEffect(effectCount, 100, 100, 0, x, y);
            }

            // The tier's sprite text goes to the host, the slot script starts and the host effect
            // moves to the same point as the queued number.
            host.showText(label);
            startAnimation();
            host.moveEffect(effectX, effectY);
            return true;
        }
    }

    /**
     * Plays each kind-3 sequence on its own. Each one is recorded as a separate replay and
     * reported to the host, placed at the fixed centre or the average of its cells, and given the
     * bonus tier. It returns true if any kind-3 sequence played.
     */
    private boolean playTriples(Queue seqs, boolean startNewPlay, int x, int y) {
        boolean ok = false;
        MapIterator it = seqs.iterator();

        while (it.hasNext()) {
            PooledBytes seq = (PooledBytes) it.next();
            int kind = firstDigit(seq);
            if (kind != 3) {
                continue;
            }

            if (startNewPlay) {
                recordSequence(seq);
                host.notifyPlay(this, seq);
            }

            int sumX = 0;
            int sumY = 0;
            int stepCount = 0;

            int effectX;
            int effectY;
            while (true) {
                Cell cell = cellForStep(seq, stepCount);
                if (cell == null) {
                    if (centerX >= 0) {
                        effectX = originX + centerX;
                        effectY = originY + centerY;
                    } else {
                        effectX = sumX / stepCount;
                        effectY = sumY / stepCount;
                    }

                    showEffect(effectX, effectY, bonusLimit, bonusText);
                    if (bonusCount > 0) {
                        host.playEffect(bonusCount, 100, 100, 0, x, y);
                    }

                    host.showText(bonusSprite);
                    ok = true;
                    startAnimation();
                    host.moveBonusEffect(effectX, effectY);
                    seq.recycle();
                    it.remove();
                    break;
                }

                sumX += cell.centerX;
                sumY += cell.centerY;
                ++stepCount;
            }
        }

        it.recycle();
        return ok;
    }

    /**
     * Nothing is queued when count is zero or less. The Slot's row and col fields carry the x and
     * y position, slot carries the number and owner a copy of the text.
     */
    private void showEffect(int x, int y, int count, PooledBytes bigText) {
        if (count > 0) {
            Slot slot = Slot.obtain();
            slot.row = x;
            slot.col = y;
            slot.slot = count;
            if (bigText != null) {
                slot.owner = bigText.copy();
            }

            effectQueue.add(slot);
        }
    }

    /**
     * Counts the pause down and shows one queued effect each time it expires, then starts a 1000
     * ms pause. Three queued effects therefore appear at 0, 1000 and 2000 ms. Time past the pause
     * is not carried over.
     */
    public void advance(int elapsedMillis) {
        if (pauseTimer > 0) {
            pauseTimer -= elapsedMillis;
            if (pauseTimer > 0) {
                return;
            }

            pauseTimer = 0;
        }

        if (effectQueue.isEmpty()) {
            return;
        } else {
            int delay = 1000;
            pauseTimer = delay;
            Slot slot = (Slot) effectQueue.removeAt(0);
            if (slot.owner != null) {
                host.showTextAt(slot.slot, slot.owner, slot.row, slot.col);
            } else {
                host.showNumber(slot.slot, slot.row, slot.col);
            }

            slot.recycle();
        }
    }

    /**
     * Needs ref10. It loads five sprites and cuts each from the same image at a running offset:
     * widths 20 and 30 give source x 0 and 20. A slot with a width of zero or less is not stored
     * and does not advance the offset. Every slot starts hidden.
     */
    private void loadSlots(PooledLayout view) {
        clearSlots();
        if (view.ref10 == null) {
            return;
        } else {
            slotSprites = IndexedList.obtain();
            slotSprites.setSize(slotVisible.length);

            int offset = 0;
            for (int i = 0; i < slotSprites.size(); ++i) {
                slotVisible[i] = false;
                Element sprite = host.loadSprite(view.ref10);
                if (sprite != null) {
                    int width = 0;
                    switch (i) {
                        case 0:
                            width = view.countY;
                            break;
                        case 1:
                            width = view.countZ;
                            break;
                        case 2:
                            width = view.countAa;
                            break;
                        case 3:
                            width = view.countAb;
                            break;
                        case 4:
                            width = view.countAc;
                    }

                    if (width > 0) {
                        int height = sprite.getHeight();
                        slotX[i] = view.countW + offset;
                        slotY[i] = view.countX;
                        sprite.setSize(width, height);
                        sprite.setSourceRect(offset, 0, width, height);
                        sprite.setVisible(false);
                        slotSprites.set(i, sprite);
                        offset += width;
                    }
                }
            }

            if (view.bytes27 != null) {
                slotText = view.bytes27.copy();
            }

        }
    }

    /**
     * Setting animState to 0 stops stepAnimation even if a script copy is still held. The copy and
     * the template are recycled here too.
     */
    private void clearSlots() {
        animState = 0;
        if (slotSprites != null) {
            MapIterator it = slotSprites.iterator();

            while (it.hasNext()) {
                Element sprite = (Element) it.next();
                if (sprite == null) {
                    continue;
                }

                host.unloadSprite(sprite);
            }

            it.recycle();
            slotSprites.clear();
            slotSprites.recycle();
            slotSprites = null;
        }

        if (animText != null) {
            animText.recycle();
            animText = null;
        }

        if (slotText != null) {
            slotText.recycle();
            slotText = null;
        }

    }

    /**
     * A slot shows only while the board is visible and the script has switched that slot on.
     */
    private void layoutSlots() {
        if (slotSprites == null) {
            return;
        }

        for (int i = 0; i < slotSprites.size(); ++i) {
            Element sprite = (Element) slotSprites.get(i);
            if (sprite != null) {
                if (visible && slotVisible[i]) {
                    sprite.setPosition(originX + slotX[i], originY + slotY[i]);
                    sprite.setVisible(true);
                } else {
                    sprite.setVisible(false);
                }
            }
        }
    }

    /**
     * Runs only with at least one stored slot sprite and a template. Otherwise animState stays as
     * it was.
     */
    private void startAnimation() {
        if (slotSprites == null) {
            return;
        }

        if (slotSprites.count() != 0 && slotText != null) {
            animState = 1;
            beginAnimation(slotText);
        }
    }

    /**
     * The script ending clears the state, which lets isBusy report idle again.
     */
    private void stepAnimation(int delta) {
        switch (animState) {
            case 0:
            default:
                return;
            case 1:
                if (!advanceAnimation(delta)) {
                    stopAnimation();
                    animState = 0;
                }
        }
    }

    /**
     * Any running script is dropped and the new copy starts from its first step with no time
     * gathered.
     */
    private void beginAnimation(PooledBytes template) {
        stopAnimation();
        if (template == null) {
            return;
        }

        if (animText != null) {
            animText.recycle();
        }

        animText = template.copy();
        animPos = 0;
        animTime = 0;
    }

    private void stopAnimation() {
        if (animText != null) {
            animText.recycle();
            animText = null;
        }

    }

    /**
     * Runs the script one step at a time. Each step pairs a delay character with a slot letter
     * from b, i, n, g and o; upper case shows the slot and lower case hides it. Each step waits
     * for its interval, and leftover time carries into the next step. For "2B.b", slot 0 appears
     * after rowCounts[3] ms and hides after a further rowCounts[0] ms. It returns true while
     * waiting, and false once the script ends or meets an invalid step.
     */
    private boolean advanceAnimation(int delta) {
        if (animText == null) {
            return false;
        } else {
            boolean shown = false;
            animTime += delta;

            // each step is a delay character followed by a slot letter (upper case shows, lower case hides)
            while (animPos + 1 < animText.length()) {
                char ch = animText.charAt(animPos);
                int index;
                if (ch >= '0' && ch <= '9') {
                    index = ch - '0' + 1;
                } else if (ch == '.') {
                    index = 0;
                } else {
                    index = -1;
                }

                if (index < 0 || index >= rowCounts.length) {
                    break;
                }

                int interval = rowCounts[index];
                if (animTime < interval) {
                    // Slots are laid out again only when some flag changed since the last wait.
                    if (shown) {
                        layoutSlots();
                    }

                    return true;
                }

                animTime -= interval;
                char next = animText.charAt(animPos + 1);
                boolean newVisible = Character.isUpperCase(next);
                char key = Character.toLowerCase(next);
                int slot = charToRowIndex(key);
                if (slot < 0 || slot >= slotSprites.size()) {
                    break;
                }

                if (slotVisible[slot] != newVisible) {
                    slotVisible[slot] = newVisible;
                    shown = true;
                }

                animPos += 2;
            }

            stopAnimation();
            layoutSlots();
            return false;
        }
    }

    private boolean isAnimationRunning() {
        return animState != 0;
    }

    /**
     * Needs ref11. It loads 25 hidden replay markers; those of row r are cut from band r of the
     * image at pendingWidth each. A failed load stops that row.
     */
    private void loadPending(PooledLayout view) {
        clearPending();
        if (view.ref11 == null) {
            return;
        }

        pendingX = view.countAd;
        pendingY = view.countAe;
        pendingWidth = view.countAf;
        pendingSprites.setSize(25);

        for (int rowIndex = 0; rowIndex < 5; ++rowIndex) {
            for (int col = 0; col < 5; ++col) {
                Element sprite = host.loadSprite(view.ref11);
                if (sprite == null) {
                    break;
                }

                int frameSpan = sprite.getWidth() / 5;
                int height = sprite.getHeight();
                sprite.setSize(pendingWidth, height);
                sprite.setSourceRect(rowIndex * pendingWidth, 0, pendingWidth, height);
                sprite.setVisible(false);
                pendingSprites.set(col + rowIndex * 5, sprite);
            }
        }

        playState = 0;
    }

    /**
     * Stops the current replay, drops an open record and all waiting replays, then unloads every
     * marker.
     */
    private void clearPending() {
        stopPlay();
        if (recordText != null) {
            recordText.recycle();
            recordText = null;
        }

        pendingQueue.clearAndRecycle();
        MapIterator it = pendingSprites.iterator();

        while (it.hasNext()) {
            Element sprite = (Element) it.next();
            host.unloadSprite(sprite);
        }

        it.recycle();
        pendingSprites.clear();
        playState = 0;
    }

    /**
     * Any record still open is recycled, so only one builder is ever held.
     */
    private void beginRecord() {
        if (recordText != null) {
            recordText.recycle();
        }

        recordText = TextBuilder.obtain();
    }

    /**
     * Appends the pairs after the kind digit: "1b0i1" adds "b0i1". Sequences shorter than three
     * characters hold no full pair and are skipped.
     */
    private void recordStep(PooledBytes seq) {
        if (recordText == null) {
            return;
        }

        if (seq == null) {
            return;
        }

        if (seq.length() < 3) {
            return;
        }

        PooledBytes tail = seq.substring(1);
        recordText.appendBytes(tail);
        tail.recycle();
    }

    /**
     * An empty record is left open and not queued. A non-empty one becomes a waiting replay and
     * the builder is let go.
     */
    private void endRecord() {
        if (recordText == null) {
            return;
        }

        if (recordText.length() == 0) {
            return;
        }

        pendingQueue.add(recordText.toByteString());
        recordText = null;
    }

    public void recordSequence(PooledBytes seq) {
        beginRecord();
        recordStep(seq);
        endRecord();
    }

    /**
     * Replays one recorded string at a time. State 0 starts the next one, 1 reveals one pair per
     * tick, 2 holds, and 3 hides pairs from the front. While more replays wait, a tick is 25 ms
     * and the hold 250 ms; otherwise they are 60 and 500. "b0i1n2" has 3 pairs, so at 60 ms it is
     * fully shown after 180 ms.
     */
    private void advancePending(int elapsedMillis) {
        boolean fastMode = !pendingQueue.isEmpty();
        switch (playState) {
            case 0:
                if (pendingQueue.isEmpty()) {
                    return;
                }

                if (!startNextPlay()) {
                    return;
                }

                playState = 1;
                playTimer = 0;
                playIndex = 0;
                // startNextPlay sets playLimit to the full length, but the reveal must start from
                // nothing, so it is reset to 0 here.
                playLimit = 0;
                refreshPlaySprites();
                break;
            case 1:
                int speed = fastMode ? 25 : 60;
                playTimer += elapsedMillis;

                while (playTimer >= speed) {
                    playTimer -= speed;
                    ++playLimit;
                    if (playLimit >= playLength()) {
                        playState = 2;
                        playTimer = 0;
                        break;
                    }
                }

                refreshPlaySprites();
                break;
            case 2:
                int pauseTime = fastMode ? 250 : 500;
                playTimer += elapsedMillis;
                // The hold also lasts as long as the host reports a pause.
                if (!host.isPaused() && playTimer >= pauseTime) {
                    playState = 3;
                    playTimer = 0;
                }

                return;
            case 3:
                int speed2 = fastMode ? 25 : 60;
                playTimer += elapsedMillis;

                while (playTimer >= speed2) {
                    playTimer -= speed2;
                    ++playIndex;
                    if (playIndex >= playLength()) {
                        stopPlay();
                        playState = 0;
                        break;
                    }
                }

                refreshPlaySprites();
            default:
        }
    }

    /**
     * Markers are refreshed so the last shown pairs disappear together with the text.
     */
    private void stopPlay() {
        if (playText != null) {
            playText.recycle();
            playText = null;
        }

        refreshPlaySprites();
    }

    /**
     * Takes the oldest waiting replay. It returns false only when none is waiting.
     */
    private boolean startNextPlay() {
        stopPlay();
        if (pendingQueue.isEmpty()) {
            return false;
        } else {
            playText = (PooledBytes) pendingQueue.removeAt(0);
            playIndex = 0;
            playLimit = playLength();
            return true;
        }
    }

    /**
     * Counts whole pairs, so a length of 7 gives 3.
     */
    private int playLength() {
        return playText == null ? 0 : playText.length() / 2;
    }

    /**
     * Hides every marker, then shows those for the pairs from playIndex up to just before
     * playLimit, provided the board is visible. playIndex 1 and playLimit 3 read characters 2 to
     * 5. Parsing stops at the first invalid pair.
     */
    private void refreshPlaySprites() {
        MapIterator it = pendingSprites.iterator();

        Element sprite;
        while (it.hasNext()) {
            sprite = (Element) it.next();
            sprite.setVisible(false);
        }

        it.recycle();
        if (playText != null && visible) {
            int pos = playIndex * 2;
            int end = playLimit * 2;
            if (end > playText.length()) {
                end = playText.length();
            }

            while (pos + 1 < end) {
                int row = charToRowIndex(playText.charAt(pos));
                if (row < 0) {
                    break;
                }

                int col = charToIndex(playText.charAt(pos + 1));
                if (col < 0 || col >= 5) {
                    break;
                }

                pos += 2;
                int index = col + row * 5;
                if (index < 0 || index >= pendingSprites.count()) {
                    break;
                }

                sprite = (Element) pendingSprites.get(index);
                if (sprite == null) {
                    continue;
                }

                int left = row * cellWidth + pendingX + originX;
                int top = col * cellHeight + pendingY + originY;
                sprite.setPosition(left, top);
                sprite.setVisible(true);
            }

        }
    }

    private boolean isPlaying() {
        return playState != 0;
    }

    /**
     * The host is attached after the pool hands the instance out. The containers that load needs
     * are created in reset.
     */
    public static PuzzleBoard obtain(SpriteHost host) {
        PuzzleBoard board = (PuzzleBoard) pool.obtain();
        board.host = host;
        return board;
    }

    public void recycle() {
        pool.release(this);
    }

    /**
     * The origin and frame size go to -1 so that refresh leaves the frame bounds alone. The grid
     * defaults to 75 numbers, and fresh containers are obtained for cells, pattern, effects and
     * replays.
     */
    public void reset() {
        originX = -1;
        originY = -1;
        flags = 0;
        frameWidth = -1;
        frameHeight = -1;
        cells = IndexedList.obtain();
        gridSize = 75;
        contentX = contentY = 0;
        cellWidth = cellHeight = 0;
        queue = Queue.obtain();
        normalSprites = IndexedList.obtain();
        overlaySprites = IndexedList.obtain();
        pickValue = missValue = 0;
        defaultLimit = defaultLimitCount = 0;
        bonusLimit = bonusCount = 0;
        delayA = delayB = 0;
        effectQueue = Queue.obtain();
        pauseTimer = 0;
        pendingQueue = Queue.obtain();
        pendingSprites = IndexedList.obtain();
    }

    /**
     * Sprites are released while the cell list still exists, and only then are the containers
     * recycled. The host is dropped last, so no host call may follow.
     */
    public void dispose() {
        releaseCells();
        clearState();
        cells.recycle();
        cells = null;
        queue.clearAndRecycle();
        queue.recycle();
        queue = null;
        if (pickedText != null) {
            pickedText.recycle();
            pickedText = null;
        }

        normalSprites.recycle();
        normalSprites = null;
        overlaySprites.recycle();
        overlaySprites = null;
        effectQueue.clearAndRecycle();
        effectQueue.recycle();
        effectQueue = null;
        pendingQueue.recycle();
        pendingQueue = null;
        pendingSprites.recycle();
        pendingSprites = null;
        host = null;
    }

    /**
     * Turns a ClassNotFoundException into a NoClassDefFoundError that carries the same message.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


    // single-character strings get an extra mask before the per-index key
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // The empty array returns at once, and arrays of two or more characters pass through
        // unchanged.
        if (chars.length < 2)
            if (chars.length == 0)
                return chars;
            else
                chars[0] ^= '\u0020';
        return chars;
    }

    /**
     * Works in place. Each character is XORed with the key for its position modulo 5 from a
     * five-character cycle. The result is interned, so equal results share one String instance.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? ' ' : ';' : 'C' : '\034' : 'B';
        }
        return new String(chars).intern();
    }

}
