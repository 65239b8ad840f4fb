package app.pool;

import static org.junit.Assert.*;

import java.awt.Canvas;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import neat.MediaSet;
import neat.PooledBytes;
import neat.PooledHashtable;
import neat.ResourceRef;
import neat.system.MouseMovedEvent;
import neat.system.MousePressedEvent;
import neat.system.graphics.renderer.RenderContext;
import org.junit.Before;
import org.junit.Test;

public class HintPanelTest {

    private final RenderContext context = new RenderContext(320, 240);
    private final PoolScene scene = PoolScene.obtain();
    private final Canvas component = new Canvas();
    private RenderBatch host;
    private PooledShadow bubble;
    private HintPanel panel;

    private static PooledBytes key(String text) {
        return PooledBytes.of(text);
    }

    private static DialogSpec script(String... lines) {
        return new DialogSpec(key(String.join("\n", lines)));
    }

    @Before
    public void setUp() {
        host = WidgetTest.boundHost(scene, context);
        HintConfig config = new HintConfig();
        config.keyRef = key("hints");
        config.layerSet = key("Dialog-PLAIN-12");
        // This is the rest time in ms before a hover target starts its help script.
        config.hoverDelay = 500;
        bubble = PooledShadow.obtain();
        bubble.primaryRef = ResourceRef.obtain(key("[]"), null);
        bubble.checksum = 80;
        bubble.revision = 20;
        config.bubbles = PooledHashtable.obtain();
        config.bubbles.put(key("b1"), bubble);
        // The target covers (10, 10) to (30, 30). Its script shows bubble b1 and holds it for 100
        // ms.
        PooledCursor target = PooledCursor.obtain();
        target.x = 10;
        target.y = 10;
        target.width = 20;
        target.height = 20;
        target.helpRef = ResourceRef.obtain(key("tip"), script("@HELP{BUBBLE=b1}", "Tip", "@SHOW=ON", "@WAIT=100"));
        config.hoverTargets = MediaSet.obtain();
        config.hoverTargets.put(key("t1"), target);
        panel = (HintPanel) host.attach(config);
        panel.show();
        panel.setEnabled(true);
    }

    private int lit(int x, int y, int width, int height) {
        return WidgetTest.lit(scene, context, host, x, y, width, height);
    }

    private void move(int x, int y) {
        panel.accept(MouseMovedEvent.fromEvent(new MouseEvent(component, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false)));
    }

    private MousePressedEvent press(int x, int y) {
        return MousePressedEvent.fromEvent(new MouseEvent(component, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_MASK, x, y, 1, false));
    }

    @Test
    public void aScriptShowsItsBubbleWithItsTextCentredAtItsPlaceWaitsAndEnds() {
        panel.startBubble(script("@HELP{BUBBLE=b1,X=100,Y=50}", "Hello", "@SHOW=ON", "@WAIT=100"), false);
        // An update of 0 runs the script up to its wait, which puts the bubble up.
        host.updateRoots(0);
        assertTrue(panel.hasBubble());
        assertTrue(lit(100, 50, 80, 20) > 0);
        assertTrue(lit(145, 45, 35, 30) > 0);
        // Nothing is lit above y 45, so the bubble is placed at its Y and not at the top.
        assertEquals(0, lit(0, 0, 320, 45));
        // 60 ms is still short of the 100 ms wait. The next 50 ms passes it, and the script ends
        // and takes the bubble away.
        host.updateRoots(60);
        assertTrue(panel.hasBubble());
        host.updateRoots(50);
        assertFalse(panel.hasBubble());
        assertEquals(0, lit(0, 0, 320, 240));
    }

    @Test
    public void aHintStartsWhereThePointerRestsOnATargetAndNotWhereItMovedOn() {
        // 400 ms on the target is short of the 500 ms delay. Moving off first must cancel the
        // hint, however long the pointer then stays away.
        move(15, 15);
        host.updateRoots(400);
        move(300, 200);
        host.updateRoots(400);
        host.updateRoots(200);
        assertFalse(panel.hasBubble());

        // Two rounds show that a hint can start again after one has ended.
        for (int hint = 0; hint < 2; hint++) {
            move(15, 15);
            host.updateRoots(400);
            assertFalse(panel.hasBubble());
            // 400 + 100 reaches the 500 ms delay.
            host.updateRoots(100);
            assertTrue(panel.hasBubble());
            host.updateRoots(0);
            // The bubble shows where the pointer rests.
            assertTrue(lit(15, 15, 80, 20) > 0);
            host.updateRoots(100);
            assertFalse(panel.hasBubble());
            move(300, 200);
        }
    }

    private static WidgetModel button() {
        WidgetModel model = new WidgetModel();
        model.keyRef = key("ok");
        model.image = ResourceRef.obtain(key("0123"), null);
        model.pressDuration = 100;
        model.autoRelease = true;
        return model;
    }

    @Test
    public void aButtonsFramesFollowItsStateAndItsPressClosesTheBubble() {
        FocusableWidget button = (FocusableWidget) host.attach(button());
        button.setOffset(200, 150);
        List<String> heard = new ArrayList<>();
        button.addListener(new Listener() {
            public void onBegin(FocusableWidget widget) {
                heard.add("begin");
            }

            public void onUpdate(FocusableWidget widget) {
                heard.add("update");
            }

            public void onFinish(FocusableWidget widget) {
                heard.add("finish");
            }

            public void dispose() {
            }
        });
        int detached = lit(200, 150, 30, 30);
        button.setAttached(true);
        int attached = lit(200, 150, 30, 30);
        button.accept(MouseMovedEvent.fromEvent(new MouseEvent(component, MouseEvent.MOUSE_MOVED, 0, 0, 205, 160, 0, false)));
        int hovered = lit(200, 150, 30, 30);
        assertTrue(button.onPointerPress(press(205, 160)));
        int pressed = lit(200, 150, 30, 30);
        // Detached, attached, hovered and pressed must each draw differently.
        assertEquals(4, new java.util.HashSet<>(List.of(detached, attached, hovered, pressed)).size());
        // autoRelease ends the press after pressDuration (100 ms), and the button returns to its
        // hovered look.
        host.updateRoots(100);
        assertEquals(hovered, lit(200, 150, 30, 30));
        host.detach(button);
        assertEquals(List.of("begin", "update", "finish"), heard);

        bubble.auxRef = ResourceRef.obtain(key("ok"), button());
        bubble.flagBits = 10;
        bubble.limitCount = 0;
        // The 10000 ms wait keeps the bubble up, so only the press on its button can close it.
        panel.startBubble(script("@HELP{BUBBLE=b1,X=100,Y=50}", "Hello", "@SHOW=ON", "@WAIT=10000"), false);
        host.updateRoots(0);
        host.refreshRoots();
        // (112, 55) lies inside the bubble placed at (100, 50), on the button it carries.
        assertTrue(panel.onPointerPress(press(112, 55)));
        host.updateRoots(0);
        assertFalse(panel.hasBubble());
    }
}
