package app.pool;

import static org.junit.Assert.*;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

import neat.Item;
import neat.ItemSet;
import neat.PooledBytes;
import neat.Queue;
import neat.system.ObjectPool;
import neat.system.PooledKeyEvent;
import neat.system.MousePressedEvent;
import neat.system.ResourceLoader2;
import neat.system.SystemComponent;
import neat.system.TestHost;
import neat.system.TimerSystem;
import neat.system.graphics.renderer.Element;
import neat.system.graphics.renderer.Layer;
import neat.system.graphics.renderer.RenderContext;
import neat.system.graphics.renderer.Texture;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GameSceneTest {

    /** The controller, writing down what the scene hands it. */
    public static class SpyBatch extends RenderBatch {
        static final ObjectPool pool = new ObjectPool(SpyBatch.class);
        final List<String> calls = new ArrayList<String>();

        /**
         * Update and draw record their names and still run the batch's own work, while the input
         * handlers only record.
         */
        public void update(int delta) { calls.add("update"); super.update(delta); }
        public void draw() { calls.add("draw"); super.draw(); }
        public void handleEvent(MousePressedEvent event) { calls.add("press " + event.x); }
        public void handleEvent(PooledKeyEvent event) { calls.add("key " + event.keyChar); }
        /**
         * Release hands the batch back to the shared pool, so a later scene can obtain this same
         * instance.
         */
        public void release() { pool.release(this); }
    }

    public static class SpyScene extends GameScene {
        SpyBatch batch;

        protected RenderBatch createController() {
            batch = (SpyBatch) SpyBatch.pool.obtain();
            // A pooled batch may still hold calls from an earlier test, so the list is cleared on
            // every obtain.
            batch.calls.clear();
            return batch;
        }
    }

    /** A root component the controller can attach. */
    static class Part extends Component2 {
        boolean released;

        /**
         * Recording the release lets a test see that detaching a root gives it back.
         */
        public void release() { released = true; }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final TestHost host = new TestHost();
    private final RenderContext context = new RenderContext(32, 32);
    private final SpyScene scene = new SpyScene();
    private SystemComponent root;
    private TimerSystem timer;

    @Before
    public void start() {
        // The scene is reset before createSystem builds the system around it.
        scene.reset();
        root = PoolApplet.createSystem(host, context, scene);
        timer = (TimerSystem) root.lookup(TimerSystem.KEY);
        root.start();
    }

    @After
    public void stop() {
        // After every test, stop must halt the timer and destroy must leave the batch unbound.
        root.stop();
        assertFalse(timer.isRunning());
        root.destroy();
        assertFalse(scene.batch.isBound());
    }

    @Test
    public void framesTick() {
        assertTrue(timer.isRunning());
        assertTrue(context.needsFullRedraw());
        // One tick runs one update and then one draw, and that first draw clears the full-redraw
        // request set at start.
        timer.tick();
        assertEquals(List.of("update", "draw"), scene.batch.calls);
        assertFalse(context.needsFullRedraw());
        assertFalse(scene.batch.isBound());
    }

    @Test
    public void inputReachesTheController() {
        // The press and the key are only queued here. They reach the controller during the next
        // tick, between update and draw.
        host.component.dispatchEvent(new MouseEvent(host.component, MouseEvent.MOUSE_PRESSED, 0L,
                InputEvent.BUTTON1_DOWN_MASK, 12, 3, 1, false, MouseEvent.BUTTON1));
        ((ResourceLoader2) root.lookup(ResourceLoader2.KEY)).keyPressed(
                new KeyEvent(host.component, KeyEvent.KEY_PRESSED, 0L, 0, KeyEvent.VK_A, 'a'));
        timer.tick();
        assertEquals(List.of("update", "press 12", "key a", "draw"), scene.batch.calls);
    }

    @Test
    public void aDisposedSceneGivesItsSoundsBack() {
        SpyScene other = new SpyScene();
        other.reset();
        // soundsEnabled is static, so the finally block puts it back for the tests that run later.
        RenderHost.soundsEnabled = true;
        try {
            other.setSounds(PooledBytes.of("a"), PooledBytes.of("b"));
            PooledBytes sound = other.secondSound();
            other.dispose();
            assertSame(sound, PooledBytes.of("c"));
        } finally {
            RenderHost.soundsEnabled = false;
        }
    }

    @Test
    public void attachAllPassesOverAnEmptyItemAndTheRootsArePending() {
        RenderBatch batch = scene.batch;
        batch.bind(scene);
        Part part = new Part();
        part.keyRef = PooledBytes.of("part");
        ItemSet set = new ItemSet();
        // The empty item must be passed over without stopping the next one from attaching.
        set.add(Item.obtain(null));
        set.add(Item.obtain(part));
        batch.attachAll(set);
        assertTrue(batch.hasRoot(PooledBytes.of("part")));
        assertTrue(batch.hasRootsPending());
        batch.unbind(scene);
    }

    @Test
    public void controllerKeepsAndGivesBackTheScene() throws Exception {
        File png = folder.newFile("tile.png");
        // A real 2 by 2 PNG on disk gives the texture key a file the loader can read.
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        PooledBytes texture = PooledBytes.of(png.getPath());
        ((ResourceLoader2) root.lookup(ResourceLoader2.KEY)).readBytes(texture);
        RenderBatch batch = scene.batch;
        batch.bind(scene);

        Part part = new Part();
        part.keyRef = PooledBytes.of("part");
        RootNode node = batch.attach(part);
        assertSame(node, batch.findRoot(PooledBytes.of("part")));
        batch.detach(node);
        assertTrue(part.released);
        assertFalse(batch.hasRoot(PooledBytes.of("part")));

        // The cache hands out one texture per key until it is released. A release disposes it, and
        // the next get makes a fresh one.
        Texture cached = batch.getCachedTexture(texture, -1);
        assertSame(cached, batch.getCachedTexture(texture, -1));
        batch.releaseTexture(cached);
        assertTrue(cached.isDisposed());
        cached = batch.getCachedTexture(texture, -1);
        assertFalse(cached.isDisposed());

        LayerSetup layerSetup = LayerSetup.obtain();
        layerSetup.keyRef = PooledBytes.of("back");
        layerSetup.key = texture.copy();
        layerSetup.rectW = layerSetup.rectH = 16;
        Layer layer = batch.createLayer(layerSetup);
        assertSame(layer, batch.getLayer(PooledBytes.of("back")));
        assertEquals(16, layer.getWidth());
        ElementSetup elementSetup = ElementSetup.obtain();
        elementSetup.key = texture.copy();
        elementSetup.rectW = elementSetup.rectH = 4;
        elementSetup.children = Queue.obtain();
        // The child key names the layer made above, so the element belongs to that layer.
        elementSetup.children.add(PooledBytes.of("back"));
        Element element = batch.createElementFrom(elementSetup);
        assertTrue(element.belongsTo(layer));
        batch.releaseElement(element);
        // Releasing the same element a second time must throw.
        try {
            batch.releaseElement(element);
            fail("released twice");
        } catch (RuntimeException expected) {
        }
        Element kept = batch.createElementFrom(ElementSetup.obtain());
        TextControl title = TextControl.acquire();
        title.keyRef = PooledBytes.of("title");
        assertTrue(batch.applyText(title));

        // requestLoad reads the named resource from the class path.
        assertEquals(PooledBytes.of("class path bytes\n"),
                batch.requestLoad(PooledBytes.of("neat/system/sample.txt"), 0, null, false, 2));

        // Unbinding and then destroying the system disposes the cached texture and clears the kept
        // element's bounds.
        batch.unbind(scene);
        root.destroy();
        assertFalse(batch.isBound());
        assertTrue(cached.isDisposed());
        assertNull(kept.getBounds());
    }
}
