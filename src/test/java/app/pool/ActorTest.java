package app.pool;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import neat.Frame;
import neat.PooledBytes;
import neat.PooledHashtable;
import neat.PooledList;
import neat.TextList;
import neat.system.ResourceLoader2;
import neat.system.TestHost;
import neat.system.graphics.renderer.Layer;
import neat.system.graphics.renderer.RenderContext;
import neat.system.graphics.renderer.SceneRenderer;
import neat.system.graphics.renderer.Texture;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ActorTest {

    /** A controller that paints each layer it sets up white, as art would, and notes the frames it is handed. */
    static class ArtHost extends RenderBatch {
        final List<Layer> layers = new ArrayList<>();
        final List<String> submitted = new ArrayList<>();

        public void applyLayerSetup(Layer layer, LayerSetup setup) {
            super.applyLayerSetup(layer, setup);
            // Solid white art, so pixel 5,5 reads 255 red wherever a layer is fully opaque.
            BufferedImage white = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
            Graphics g = white.getGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 32, 32);
            Texture texture = getRenderer().newBuffer(32, 32);
            texture.drawRegion(white, 0, 0, 32, 32, 0, 0, 32, 32);
            layer.setTexture(texture);
            layers.add(layer);
        }

        public void submit(Frame frame, boolean keep) {
            // Records frame.image as a string, so checks can list the frames in order.
            submitted.add(frame.image.toString());
            super.submit(frame, keep);
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * 32 by 32, the size of the art, so pixel 5,5 is covered by every layer.
     */
    private final RenderContext context = new RenderContext(32, 32);
    private final PoolScene scene = PoolScene.obtain();
    private final TestHost applet = new TestHost();
    private ArtHost host;

    @Before
    public void setUp() throws Exception {
        // A file with this name that is not an archive, so loading it fails.
        Files.write(new File(folder.getRoot(), "bad.zip").toPath(), "not an archive".getBytes());
        applet.codeBase = folder.getRoot().toURI().toURL();
        PoolApplet.createSystem(applet, context, scene);
        host = new ArtHost();
        host.reset();
        host.bind(scene);
    }

    private int red() {
        ((SceneRenderer) scene.lookup(SceneRenderer.KEY)).render();
        // The frame under the layers is black, so the red channel measures how opaque the layers
        // are.
        return ((BufferedImage) context.getImage()).getRGB(5, 5) >> 16 & 255;
    }

    private void failLoad() throws InterruptedException {
        ResourceLoader2 loader = (ResourceLoader2) scene.lookup(ResourceLoader2.KEY);
        loader.startLoad(PooledBytes.of("bad.zip"), false);
        // Waits at most 200 × 10 ms = 2 s.
        for (int tries = 0; tries < 200 && !loader.hasFailed(); tries++) {
            Thread.sleep(10);
        }
    }

    private static PooledBytes key(String name) {
        return PooledBytes.of(name);
    }

    @Test
    public void anAnimationBuildsItsLayersAndStepsThemWithHoldTicksUntilItIsReleased() throws Exception {
        AnimationDef def = new AnimationDef();
        def.keyRef = key("anim");
        def.media = LayerSetup.obtain();
        def.media.alpha = 0.25F;
        def.layerCount = 2;
        def.holdTicks = 2;
        AnimationPlayer player = (AnimationPlayer) host.attach(def);

        // both layers show at the curved opacity 0.75
        player.advanceFrame();
        assertEquals(2, host.layers.size());
        // Two layers of 0.75 over black cover 1 - 0.25 × 0.25 = 0.9375, about 239.
        assertEquals(255 * (1 - 0.25 * 0.25), red(), 2);
        player.setPlaying(false);
        // Nothing plays, so the pixel is black.
        assertEquals(0, red());

        player.setPlaying(true);
        player.advanceFrame();
        Layer first = host.layers.get(0);
        Layer second = host.layers.get(1);
        assertTrue(first.isVisible());
        assertFalse(second.isVisible());
        // One layer of 0.75 gives about 191.
        assertEquals(255 * 0.75, red(), 2);
        player.setOpacityScale(0.5F);
        // About 172.
        assertEquals(255 * 0.675, red(), 2);

        // the layer holds for two ticks of the frame loop
        host.updateRoots(1);
        player.advanceFrame();
        // One tick of the frame loop is not enough to step on.
        assertFalse(second.isVisible());
        host.updateRoots(1);
        player.advanceFrame();
        // After the second tick the next layer shows.
        assertTrue(second.isVisible());

        host.detach(player);
        // Detaching hides every layer again.
        assertEquals(0, red());

        // a busy context builds nothing
        failLoad();
        AnimationDef waiting = new AnimationDef();
        waiting.keyRef = key("waiting");
        waiting.media = LayerSetup.obtain();
        waiting.layerCount = 1;
        ((AnimationPlayer) host.attach(waiting)).advanceFrame();
        // Still the two layers of the first animation.
        assertEquals(2, host.layers.size());
    }

    private Script script(Pickup... items) {
        Script script = new Script();
        script.keyRef = key("script");
        script.items = PooledList.obtain();
        for (Pickup item : items) {
            script.items.add(item);
        }
        return script;
    }

    private Pickup pickup(int count, String... effect) {
        Pickup item = Pickup.obtain();
        item.count = count;
        item.effect = TextList.obtain();
        for (String entry : effect) {
            item.effect.add(key(entry));
        }
        return item;
    }

    @Test
    public void aScriptSubmitsItsFramesInOrderOnTheRhythmOfTheCount() {
        // The first item runs two ticks and the second, with count -2, runs at half that rate.
        ScriptPlayer player = (ScriptPlayer) host.attach(script(pickup(2, "a,b", "c"), pickup(-2, "d,e")));
        player.start();
        assertTrue(player.isRunning());
        host.updateRoots(1);
        // Both entries of "a,b" go out on the first tick.
        assertEquals(List.of("a", "b"), host.submitted);
        host.updateRoots(1);
        assertEquals(List.of("a", "b", "c"), host.submitted);

        // the next item sends a frame every second tick
        host.updateRoots(1);
        assertEquals(List.of("a", "b", "c", "d"), host.submitted);
        host.updateRoots(1);
        // Nothing is sent on the fourth tick.
        assertEquals(4, host.submitted.size());
        host.updateRoots(1);
        assertEquals(List.of("a", "b", "c", "d", "e"), host.submitted);
        host.updateRoots(1);
        host.updateRoots(1);
        // Two idle ticks after "e" the script has finished.
        assertFalse(player.isRunning());
    }

    @Test
    public void aStoppedScriptSubmitsNoMoreFrames() {
        ScriptPlayer player = (ScriptPlayer) host.attach(script(pickup(1, "a", "b")));
        player.start();
        host.updateRoots(1);
        player.stop();
        assertFalse(player.isRunning());
        host.updateRoots(1);
        // Stopped after one tick, so "b" is never sent.
        assertEquals(List.of("a"), host.submitted);
    }

    @Test
    public void aScriptWaitsForTheLoaderAndAFailedLoadThrows() throws Exception {
        Pickup item = pickup(1, "a");
        // The icon names the file that fails to load.
        item.icon = key("bad.zip");
        ScriptPlayer player = (ScriptPlayer) host.attach(script(item));
        player.start();
        try {
            // Up to 200 ticks, 10 ms apart; the failure must throw within about 2 s, and nothing
            // may be sent before it.
            for (int tries = 0; tries < 200; tries++) {
                host.updateRoots(1);
                assertTrue(host.submitted.isEmpty());
                Thread.sleep(10);
            }
            fail();
        } catch (RuntimeException e) {
            assertTrue(host.submitted.isEmpty());
        }
    }

    private static PooledWidget style(int value, int capacity, int lifetime) {
        PooledWidget style = PooledWidget.obtain();
        style.keyRef = key("style");
        style.h = value;
        style.i = 1000;
        style.capacity = capacity;
        style.layer = PooledHashtable.obtain();
        Countdown share = Countdown.obtain();
        share.lifetime = lifetime;
        style.layer.put(key("width"), share);
        style.render = new RenderNode();
        return style;
    }

    @Test
    public void aStyleInterpolatesTowardsItsNextStepAndAppliesTheValueToItsNode() {
        PooledWidget base = style(10, 1000, 500);
        base.render.scaleX = 1;
        ComputedStyle tween = (ComputedStyle) host.attach(base);
        assertEquals(500, tween.computeWidth(key("width")));
        // A key with no countdown gives 0.
        assertEquals(0, tween.computeWidth(key("height")));

        PooledWidget next = style(30, 2000, 1000);
        next.render.scaleX = 2;
        tween.start(next, 500);
        // Started halfway towards the next step.
        assertEquals(1250, tween.computeWidth(key("width")));
        next.layer.remove(key("width"));
        // With the width gone from the next step, it moves halfway from 500 towards 0.
        assertEquals(250, tween.computeWidth(key("width")));
        // Halfway from scale 1 to 2.
        assertEquals(1.5F, tween.getScaleX(), 0.001F);
        next.render.scaleX = -1;
        // A negative scale in the next step leaves the base scale of 1.
        assertEquals(1.0F, tween.getScaleX(), 0.001F);

        host.updateRoots(1);
        // Halfway from 10 to 30.
        assertEquals(20, host.getNode().getValue());
        host.getNode().d(0);
        host.updateRoots(1);
        // After d(0) the next update leaves the value at 0.
        assertEquals(0, host.getNode().getValue());
    }

    @Test
    public void aBinderFindsItsCanvasInTheRegistryAndAsksTheFilter() {
        PooledBase model = new PooledBase();
        model.keyRef = key("model");
        model.registry = PooledHashtable.obtain();
        PooledCanvas canvas = PooledCanvas.obtain();
        model.registry.put(key("canvas"), canvas);
        // A plain element, not a canvas, so looking it up throws.
        model.registry.put(key("other"), new neat.Element());
        ComponentBinder binder = (ComponentBinder) host.attach(model);

        assertSame(canvas, binder.findComponent(key("canvas")));
        assertNull(binder.findComponent(key("none")));
        try {
            binder.findComponent(key("other"));
            fail();
        } catch (RuntimeException e) {
        }
        // The canvas is not active yet.
        assertFalse(binder.canHandle(key("canvas")));
        canvas.active = true;
        assertTrue(binder.canHandle(key("canvas")));
        assertFalse(binder.canHandle(key("none")));

        try {
            // A style definition cannot be bound, so attaching one throws.
            ComponentBinder.obtain().attach(host, style(0, 0, 0));
            fail();
        } catch (RuntimeException e) {
        }
    }

    @Test
    public void theRunningProgramsFrameAdvancesAnAttachedComponent() {
        host.start();
        ComputedStyle tween = (ComputedStyle) host.attach(style(10, 1000, 1000));
        tween.start(style(30, 1000, 1000), 500);
        host.update(16);
        // One 16 ms frame of the running program moves the tween to 20, halfway from 10 to 30.
        assertEquals(20, host.getNode().getValue());
    }
}
