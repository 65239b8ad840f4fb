package app.pool;

import static org.junit.Assert.*;

import neat.IntList;
import neat.PooledBytes;
import neat.ResourceRef;
import neat.TextList;
import neat.system.graphics.renderer.RenderContext;
import org.junit.Before;
import org.junit.Test;

public class PuzzleBoardTest {

    private final PoolScene scene = PoolScene.obtain();
    private SpriteHost world;
    private PooledLayout layout;
    private PuzzleBoard board;

    @Before
    public void setUp() {
        world = SpriteHost.create(WidgetTest.boundHost(scene, new RenderContext(320, 240)), 1);
        layout = PooledLayout.obtain();
        layout.ref3 = ResourceRef.obtain(PooledBytes.of("Dialog-PLAIN-12"), null);
        layout.countC = layout.countD = layout.countE = layout.countF = 20;
        layout.bytes6 = PooledBytes.of("n2");
        layout.indexC = 100;
        layout.countI = 500;
        layout.bytes19 = PooledBytes.of("x");
        layout.ref12 = ResourceRef.obtain(null, null);
        TextList patterns = TextList.obtain();
        patterns.add(PooledBytes.of("0b0b1b2b3b4"));
        patterns.add(PooledBytes.of("0b0i1n2g3o4b4i3g1o0"));
        // Pattern 0 scores once column 0 is marked, and pattern 1 once both diagonals are.
        layout.ref9 = ResourceRef.obtain(PooledBytes.of("patterns"), patterns);
        board = PuzzleBoard.obtain(world);
        board.setOrigin(10, 10);
        board.load(layout, 0);
        board.setVisible(true);
    }

    private Cell cellOf(int number) {
        return board.findCellFor(ItemRef.obtain(number, 0, 0));
    }

    private void click(Cell cell) {
        assertTrue(board.handleClick(cell.x + 1, cell.y + 1));
    }

    @Test
    public void dealsColumnsOfTheirRangesWithTheFreeCentreAndThePickedValue() {
        int picked = world.callNumber();
        board.resetRows();
        IntList open = IntList.obtain();
        board.collectCells(open, false, false);
        // 25 cells minus the free centre leave 24 numbered ones.
        assertEquals(24, open.size());
        for (int i = 0; i < open.size(); i++) {
            // Numbers are dealt in columns of 15: 1 to 15 in column 0, 16 to 30 in column 1, and
            // so on. So (n - 1) / 15 gives the column, which the cell holds in its row field.
            assertEquals((open.get(i) - 1) / 15, cellOf(open.get(i)).row);
        }
        IntList marked = IntList.obtain();
        board.collectCells(marked, true, true);
        // The only marked cell is the free centre, which has no number and so no cell lookup.
        assertEquals(1, marked.size());
        assertNull(cellOf(marked.get(0)));
        // The world's picked value is always dealt onto the board.
        assertTrue(open.contains(picked));
    }

    @Test
    public void aCalledNumberScoresTimesTheMultiplierAndAnotherMisses() {
        board.resetRows();
        world.start(200, 10);
        int number;
        do {
            number = world.callNumber();
        } while (cellOf(number) == null);
        world.setMultiplier(3);
        Cell cell = cellOf(number);
        click(cell);
        assertTrue(cell.done);
        // 100 for the cell, times the multiplier 3.
        assertEquals(300, world.getScore());

        IntList open = IntList.obtain();
        board.collectCells(open, false, false);
        int uncalled = 0;
        for (int i = 0; i < open.size(); i++) {
            if (!world.isOccupied(open.get(i))) {
                uncalled = open.get(i);
            }
        }
        // This is an open number the world has not called; marking it must neither stick nor
        // score.
        Cell miss = cellOf(uncalled);
        click(miss);
        assertFalse(miss.done);
        assertEquals(300, world.getScore());
    }

    private void daub(int column) {
        IntList open = IntList.obtain();
        board.collectCells(open, false, false);
        for (int i = 0; i < open.size(); i++) {
            Cell cell = cellOf(open.get(i));
            if (column < 0 || cell.row == column) {
                click(cell);
            }
        }
    }

    private void play(int frames) {
        for (int i = 0; i < frames; i++) {
            board.update(100);
            world.update(100);
        }
    }

    @Test
    public void aPatternScoresOnceWhenAllItsCellsAreMarked() {
        board.resetRows();
        board.setPuzzleIndex(0);
        world.start(200, 10);
        // callNumber gives 0 once every number has been called, so this loop calls them all.
        while (world.callNumber() != 0) {
        }
        daub(0);
        play(20);
        // Column 0 holds 5 numbered cells at 100 each, and completing pattern 0 adds 500.
        assertEquals(5 * 100 + 500, world.getScore());
        assertFalse(board.allCellsDone());
        daub(-1);
        play(20);
        // All 24 cells at 100 each, with the pattern bonus still counted only once.
        assertEquals(24 * 100 + 500, world.getScore());
        assertTrue(board.allCellsDone());
    }

    @Test
    public void hoverAndFramesRunWhileEffectsPlayUntilTheBoardIsIdle() {
        board.resetRows();
        board.setPuzzleIndex(0);
        world.start(200, 10);
        while (world.callNumber() != 0) {
        }
        IntList open = IntList.obtain();
        board.collectCells(open, false, false);
        Cell hovered = cellOf(open.get(0));
        board.setPointer(hovered.x + 1, hovered.y + 1);
        board.update(100);
        assertNotNull(hovered.animSprite);
        daub(0);
        assertTrue(board.isBusy());
        play(40);
        assertFalse(board.isBusy());
        assertFalse(world.isBusy());
    }

    @Test
    public void aPatternOfNineCellsEndsItsPlayAndTheWorldCallsAgain() {
        board.resetRows();
        board.setPuzzleIndex(1);
        world.start(200, 10);
        IntList open = IntList.obtain();
        board.collectCells(open, false, false);
        for (int i = 0; i < open.size(); i++) {
            Cell cell = cellOf(open.get(i));
            // The two diagonals make 9 cells that share the free centre, so 8 are clicked.
            if (cell.row == cell.col || cell.row + cell.col == 4) {
                // A cell can only be marked once its number has been called.
                while (!world.isOccupied(cell.value)) {
                    world.callNumber();
                }
                click(cell);
            }
        }
        int last = world.getPickedValue();
        play(100);
        assertFalse(board.isBusy());
        // Once the effects finish, the world picks a new value.
        assertNotEquals(last, world.getPickedValue());
    }
}
