package app.pool;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;

import neat.PooledBytes;
import neat.PooledHashtable;
import neat.ResourceRef;
import neat.system.graphics.renderer.RenderContext;
import neat.system.graphics.renderer.SceneRenderer;
import org.junit.Before;
import org.junit.Test;

public class ActionButtonTest {

    /**
     * 320 by 240, large enough for the hint art at 100,100 and the badge to its right.
     */
    private final RenderContext context = new RenderContext(320, 240);
    private final PoolScene scene = PoolScene.obtain();
    private SpriteHost world;
    private CommandLineState template;
    private ActionSlot hint;
    private ActionButton button;

    @Before
    public void setUp() {
        world = SpriteHost.create(WidgetTest.boundHost(scene, context), 1);
        template = CommandLineState.acquire();
        template.layout = PooledHashtable.obtain();
        template.autoHints = PooledHashtable.obtain();
        template.anchorX = 100;
        template.anchorY = 100;
        template.icon = ResourceRef.obtain(PooledBytes.of("?"), null);
        template.badge = ResourceRef.obtain(PooledBytes.of("xX"), null);
        // With anchorX 100 this puts the badge at 140, where the badge checks look.
        template.badgeX = 40;
        hint = new ActionSlot();
        hint.type = 5;
        // Slot 0 is the one isHintEnabled(0) reads below.
        hint.slot = 0;
        button = ActionButton.obtain(world);
    }

    private void prepare() {
        button.setTemplate(template);
        button.activate();
        button.setHeld(true);
    }

    private void show() {
        template.layout.put(PooledBytes.of("h"), hint);
        prepare();
        button.start(PooledBytes.of("h"));
        // 16 ms then 500 ms, so the hint is fully shown before any check.
        button.advance(16);
        button.advance(500);
        button.refresh();
    }

    // The pixels of the hint's yellow art in the box.
    private int yellow(int x, int y, int width, int height) {
        ((SceneRenderer) scene.lookup(SceneRenderer.KEY)).render();
        BufferedImage image = (BufferedImage) context.getImage();
        int count = 0;
        for (int rgb : image.getRGB(x, y, width, height, null, 0, width)) {
            // Yellow here means red and green above 128 and blue below 64.
            if ((rgb >> 16 & 255) > 128 && (rgb >> 8 & 255) > 128 && (rgb & 255) < 64) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void aHintShowsPausingTheWorldAndHidesOnCancelOrTimeoutOnce() {
        world.start(200, 10);
        template.layout.put(PooledBytes.of("h"), hint);
        prepare();
        button.start(PooledBytes.of("h"));
        assertTrue(button.isActive());
        assertFalse(button.isBusy());
        // The hint is up, so 3 s of world updates pick nothing.
        world.update(3000);
        assertEquals(0, world.getPickedValue());

        // showing swallows clicks until it is half shown
        button.advance(16);
        assertTrue(button.isBusy());
        // True means the click is swallowed.
        assertTrue(button.handleClick(0, 0));
        button.advance(500);
        button.refresh();
        assertTrue(yellow(100, 100, 30, 30) > 0);

        // shown, a click elsewhere hides it in half a second
        assertFalse(button.handleClick(0, 0));
        // 250 ms after the click it is still hiding.
        button.advance(250);
        assertTrue(button.isActive());
        button.advance(300);
        // 550 ms after the click it is gone.
        assertFalse(button.isActive());
        button.refresh();
        assertEquals(0, yellow(100, 100, 30, 30));
        // With the hint gone the world runs again and picks a value.
        world.update(3000);
        assertTrue(world.getPickedValue() > 0);

        // its slot is done; another hint hides after 50 s
        button.start(PooledBytes.of("h"));
        // The slot has been used, so the same hint does not start again.
        assertFalse(button.isActive());
        ActionSlot other = new ActionSlot();
        other.type = 5;
        template.layout.put(PooledBytes.of("t"), other);
        button.start(PooledBytes.of("t"));
        button.advance(16);
        button.advance(500);
        // After 16 + 500 + 49000 + 600 = 50116 ms the hint is still active.
        button.advance(49000);
        button.advance(600);
        assertTrue(button.isActive());
        button.advance(1000);
        button.advance(600);
        // By 51716 ms it has timed out and finished hiding.
        assertFalse(button.isActive());
    }

    @Test
    public void theScanStartsAHintOnTheCalledBallWhosePointerPassesAClickToItsCell() {
        PooledLayout layout = PooledLayout.obtain();
        layout.ref3 = ResourceRef.obtain(PooledBytes.of("Dialog-PLAIN-12"), null);
        layout.countC = layout.countD = layout.countE = layout.countF = 20;
        layout.bytes6 = PooledBytes.of("n2");
        PuzzleBoard board = PuzzleBoard.obtain(world);
        board.setOrigin(10, 10);
        board.load(layout, 0);
        board.resetRows();
        world.setBoard(board);
        // Registered in autoHints rather than layout, so no start call is needed.
        hint.type = 1;
        hint.source = 1;
        template.autoHints.put(PooledBytes.of("a"), hint);
        prepare();
        world.start(200, 10);
        button.advance(16);
        button.advance(1000);
        // About a second after the world starts, still no hint.
        assertFalse(button.isActive());

        Cell cell;
        do {
            // Polls until the called number has a cell on the board.
            cell = world.findCell(world.getItem(world.callNumber()));
        } while (cell == null);
        button.advance(1000);
        assertFalse(button.isActive());
        button.advance(1000);
        // Two more seconds and the hint has started by itself.
        assertTrue(button.isActive());

        button.advance(16);
        button.advance(500);
        // False means the click at the cell's middle is passed on to it.
        assertFalse(button.handleClick(cell.x + 15, cell.y + 15));
        button.advance(600);
        assertFalse(button.isActive());
    }

    @Test
    public void theBadgeLightsUnderThePointerAndAClickOnItTurnsTheHintsSlotOff() {
        show();
        // The badge's yellow count before the pointer reaches it.
        int unlit = yellow(140, 100, 30, 30);
        button.updateCursor(141, 101);
        button.refresh();
        assertNotEquals(unlit, yellow(140, 100, 30, 30));
        button.updateCursor(0, 0);
        button.refresh();
        // Moving the pointer away brings back the unlit count.
        assertEquals(unlit, yellow(140, 100, 30, 30));

        assertTrue(button.handleClick(141, 101));
        assertFalse(world.isHintEnabled(0));
        button.advance(600);
        assertFalse(button.isActive());
    }

    @Test
    public void aClickOnTheIconClosesTheHintAndLeavesItsSlotOn() {
        show();
        // 101,101 lies on the icon at the anchor, not on the badge.
        assertTrue(button.handleClick(101, 101));
        assertTrue(world.isHintEnabled(0));
        button.advance(600);
        assertFalse(button.isActive());
    }

    @Test
    public void anAreaHintIsArmedOnItsStartSoItShowsAndHides() {
        hint.type = 2;
        template.layout.put(PooledBytes.of("h"), hint);
        prepare();
        button.start(PooledBytes.of("h"));
        button.advance(16);
        assertTrue(button.isBusy());
        button.advance(500);
        // The click's result is not checked; what matters is that the hint hides.
        button.handleClick(0, 0);
        button.advance(600);
        assertFalse(button.isActive());
    }

    @Test
    public void aButtonFromThePoolIsIdleBeforeItHasATemplate() {
        // No template was set, so activating is not enough to start it.
        button.activate();
        button.advance(16);
        assertFalse(button.isActive());
    }
}
