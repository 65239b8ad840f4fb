package app.pool;

import static org.junit.Assert.*;

import java.awt.Canvas;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import neat.MediaSet;
import neat.PooledBytes;
import neat.ResourceRef;
import neat.system.MouseMovedEvent;
import neat.system.MousePressedEvent;
import neat.system.graphics.renderer.RenderContext;
import org.junit.Before;
import org.junit.Test;

public class DialogWidgetTest {

    /**
     * The script sets three variables, shows one text line and four command lines at Y 40 to 130.
     * The SELECT line jumps to the label "more", which sets page to 2 and shows only the text
     * "More".
     */
    private static final String SCRIPT = String.join("\n",
            "@STATE=main",
            "@SET{sound=FALSE,color=blue,size=3}",
            "Options",
            "@LINE{NAME=sound,TYPE=CHECKBOX,VARIABLE=sound,TEXT=Sound,IS_TEXT=FALSE,X=10,Y=40}",
            "@LINE{NAME=red,TYPE=RADIO,VARIABLE=color,TEXT=Red,IS_TEXT=FALSE,X=10,Y=70}",
            "@LINE{NAME=size,TYPE=VALUE,VARIABLE=size,MIN=1,MAX=3,IS_LOOPED=TRUE,TEXT=Size,IS_TEXT=FALSE,X=10,Y=100}",
            "@LINE{NAME=more,TYPE=SELECT,VARIABLE=more,VALUE=x,TEXT=More,IS_TEXT=FALSE,X=10,Y=130,NORMAL_TEXT=-,ACTIVE_TEXT=>}",
            "@LABEL=more",
            "@SET{page=2}",
            "More");

    private final RenderContext context = new RenderContext(320, 240);
    private final PoolScene scene = PoolScene.obtain();
    private final Canvas component = new Canvas();
    private RenderBatch host;
    private DialogWidget dialog;

    @Before
    public void setUp() {
        host = WidgetTest.boundHost(scene, context);
        ViewStyle style = ViewStyle.obtain();
        style.keyRef = PooledBytes.of("dialog");
        style.mainLayer = ResourceRef.obtain(PooledBytes.of("Dialog-PLAIN-12"), null);
        StateSpec main = new StateSpec();
        main.areaX = 20;
        main.areaY = 20;
        main.areaWidth = 280;
        main.areaHeight = 200;
        main.background = ResourceRef.obtain(PooledBytes.of("#"), null);
        style.states = MediaSet.obtain();
        // The key "main" must match @STATE=main in each script, or the area and background set
        // here do not apply.
        style.states.put(PooledBytes.of("main"), ResourceRef.obtain(PooledBytes.of("main"), main));
        dialog = (DialogWidget) host.attach(style);
        dialog.showDialog(new DialogSpec(PooledBytes.of(SCRIPT)));
        dialog.show();
    }

    private int lit(int x, int y, int width, int height) {
        return WidgetTest.lit(scene, context, host, x, y, width, height);
    }

    private boolean click(int x, int y) {
        return dialog.onPointerPress(MousePressedEvent.fromEvent(new MouseEvent(component, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_MASK, x, y, 1, false)));
    }

    private String variable(String name) {
        PooledBytes value = dialog.getDialogVariable(PooledBytes.of(name));
        return value == null ? null : value.toString();
    }

    /** The lit rows of a column band, as [first, last, bands of lit rows]. */
    private int[] litRows(int x, int width) {
        int first = -1, last = -1, bands = 0;
        for (int y = 0; y < 240; y++) {
            if (lit(x, y, width, 1) > 0) {
                // A row opens a new band only when the row above it was dark, so two text lines
                // with a gap between them count as 2.
                if (last != y - 1) {
                    bands++;
                }
                first = first < 0 ? y : first;
                last = y;
            }
        }
        return new int[] {first, last, bands};
    }

    @Test
    public void aShownDialogShowsItsTextAndOneButtonPerCommandLine() {
        assertTrue(dialog.isActive());
        assertTrue(lit(20, 110, 280, 20) > 0);
        // Command lines sit at the area origin plus their Y: 20 + 40 = 60, then 90, 120 and 150.
        for (int y = 60; y <= 150; y += 30) {
            assertTrue(lit(30, y, 60, 16) > 0);
        }
        // There are only four command lines, so the row below the one at 150 stays dark.
        assertEquals(0, lit(30, 165, 60, 16));
    }

    private void showText(String text) {
        dialog.hide();
        dialog.showDialog(new DialogSpec(PooledBytes.of("@STATE=main\n" + text)));
        dialog.show();
    }

    @Test
    public void twoTextLinesShowAsTwoLines() {
        showText("Table settings\nPick and confirm");
        assertEquals(2, litRows(20, 280)[2]);
    }

    @Test
    public void theTextSitsCentredInItsArea() {
        showText("Table settings");
        int[] rows = litRows(20, 280);
        // The area spans 20 to 220 down and 20 to 300 across, so its centre is (160, 120); the
        // text must land within 3 pixels of it.
        assertEquals(120, (rows[0] + rows[1]) / 2, 3);
        int left = 20;
        while (lit(left, 20, 1, 200) == 0) {
            left++;
        }
        int right = 299;
        while (lit(right, 20, 1, 200) == 0) {
            right--;
        }
        assertEquals(160, (left + right) / 2, 3);
    }

    @Test
    public void buttonsFlipCheckSetRadioRunSelectAndStepSpinsRoundTheirRange() {
        // (32, 66) falls on the sound checkbox at (30, 60). One press flips it and a second press
        // flips it back.
        assertTrue(click(32, 66));
        assertEquals("TRUE", variable("sound"));
        click(32, 66);
        assertEquals("FALSE", variable("sound"));

        click(32, 96);
        assertEquals("red", variable("color"));

        // Size starts at its MAX of 3 and each press takes it one lower: 3, 2, 1, then IS_LOOPED
        // wraps it round to 3.
        click(31, 126);
        assertEquals("2", variable("size"));
        click(31, 126);
        click(31, 126);
        assertEquals("3", variable("size"));

        // A press outside the area is not taken.
        assertFalse(click(5, 5));
        // The SELECT line continues from its label, so page becomes 2 and the buttons give way to
        // the "More" text.
        click(33, 156);
        assertEquals("2", variable("page"));
        assertEquals(0, lit(30, 60, 60, 100));
    }

    /**
     * The timeout fails the test if building these two lines never returns; nothing else is
     * checked.
     */
    @Test(timeout = 5000)
    public void aSpinButtonWithoutAMiddlePieceAndASpriteWithAnUntimedEntryBuild() {
        ViewStyle style = (ViewStyle) dialog.getStyle();
        style.buttonBody = ResourceRef.obtain(PooledBytes.of("#"), null);
        style.spinRightIcon = ResourceRef.obtain(PooledBytes.of(">"), null);
        style.sprites = MediaSet.obtain();
        style.sprites.put(PooledBytes.of("pic"), ResourceRef.obtain(PooledBytes.of("ab"), null));
        showText("@LINE{NAME=size,TYPE=VALUE,VARIABLE=size,MIN=1,MAX=3,TEXT=Size,X=60,Y=40,BUTTON_SIZE=40}\n"
                + "@LINE{NAME=pic,TYPE=TEXT,TEXT=Pic,SPRITE=pic,SPRITE_ANIM=5,X=60,Y=100}");
        assertTrue(dialog.isActive());
    }

    @Test
    public void hoverLightsAButtonAndClosingTakesEverythingAway() {
        int plain = lit(30, 150, 60, 16);
        // Hovering over the "more" button at (30, 150) must change what it draws.
        dialog.accept(MouseMovedEvent.fromEvent(new MouseEvent(component, MouseEvent.MOUSE_MOVED, 0, 0, 40, 156, 0, false)));
        assertNotEquals(plain, lit(30, 150, 60, 16));

        dialog.closeDialog();
        dialog.hide();
        // After both the close and the hide, the dialog is inactive and nothing is drawn.
        assertFalse(dialog.isActive());
        assertEquals(0, lit(0, 0, 320, 240));
    }
}
