package neat.system;

import static org.junit.Assert.*;

import java.awt.Image;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

import neat.PooledBytes;
import neat.system.graphics.renderer.ImageBuffer;
import neat.system.graphics.renderer.RenderContext;
import neat.system.graphics.renderer.SceneRenderer;
import neat.system.graphics.renderer.TextureHandle;
import neat.system.graphics.renderer.Viewport;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResourceLoader2Test {

    /** A part of the system that writes down the input it receives. */
    public static class Receiver extends SystemComponent {
        public final List<String> got = new ArrayList<String>();

        public void receiveEvent(MousePressedEvent e) { got.add("press " + e.x + "," + e.y); }
        public void receiveEvent(MouseReleasedEvent e) { got.add("release " + e.x); }
        public void receiveEvent(MouseDraggedEvent e) { got.add("drag " + e.x); }
        public void receiveEvent(MouseMovedEvent e) { got.add("move " + e.x); }
        public void receiveEvent(PooledKeyEvent e) { got.add("key " + e.keyChar); }
        public void receiveEvent(KeyReleasedEvent e) { got.add("key up " + e.keyChar); }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SystemComponent root;
    private TestHost host;
    private ResourceLoader2 loader;

    @Before
    public void setUp() {
        root = new SystemComponent();
        root.reset();
        SceneRenderer.create(root, new RenderContext(8, 8)).resize(Viewport.obtain(8, 8));
        host = new TestHost();
        loader = ResourceLoader2.create(root, host);
    }

    @After
    public void tearDown() {
        loader.recycle();
    }

    private MouseEvent mouse(int id, int x) {
        return new MouseEvent(host.component, id, 0L, InputEvent.BUTTON1_DOWN_MASK, x, 2, 1, false, MouseEvent.BUTTON1);
    }

    private KeyEvent key(int id, char c) {
        return new KeyEvent(host.component, id, 0L, 0, KeyEvent.getExtendedKeyCodeForChar(c), c);
    }

    @Test
    public void deliversQueuedInputOnThePollAndThinsMoves() {
        Receiver receiver = new Receiver();
        receiver.reset();
        receiver.attach(root, "receiver");
        loader.setLimit(100);

        loader.keyPressed(key(KeyEvent.KEY_PRESSED, 'a'));
        loader.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, 1));
        loader.mouseMoved(mouse(MouseEvent.MOUSE_MOVED, 3));
        loader.mouseMoved(mouse(MouseEvent.MOUSE_MOVED, 4));
        loader.mouseDragged(mouse(MouseEvent.MOUSE_DRAGGED, 5));
        loader.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, 6));
        loader.keyReleased(key(KeyEvent.KEY_RELEASED, 'a'));
        assertTrue(receiver.got.isEmpty());

        root.poll();
        assertEquals(List.of("key a", "press 1,2", "release 6", "key up a"), receiver.got);
        root.dispatch(UpdateEvent.obtain(60));
        assertEquals(4, receiver.got.size());
        root.dispatch(UpdateEvent.obtain(60));
        assertEquals("drag 5", receiver.got.get(4));
        root.poll();
        assertEquals(5, receiver.got.size());

        loader.setLimit(0);
        loader.mouseMoved(mouse(MouseEvent.MOUSE_MOVED, 7));
        host.stopped = true;
        root.poll();
        assertEquals(5, receiver.got.size());
        host.stopped = false;
        root.poll();
        assertEquals("move 7", receiver.got.get(5));
    }

    @Test
    public void startLoadRunsAResourceLoader() throws Exception {
        File zip = folder.newFile("pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("a.txt"));
            out.write("hello".getBytes());
        }
        Files.write(new File(folder.getRoot(), "bad.zip").toPath(), "not an archive".getBytes());
        host.codeBase = folder.getRoot().toURI().toURL();

        // the entry suffixes are hidden blanks, so each entry reads as a patch with nothing to patch
        loader.startLoad(PooledBytes.of("pack.zip"), true);
        assertTrue(loader.hasFailed());
        assertTrue(loader.isBusy());

        loader.startLoad(PooledBytes.of("bad.zip"), false);
        for (int tries = 0; tries < 200 && !loader.hasFailed(); tries++)
            Thread.sleep(10);
        assertTrue(loader.hasFailed());
        assertTrue(loader.isBusy());
    }

    @Test
    public void aRemovedListenerIsToldOnce() {
        int[] told = new int[2];
        LoadListener removed = () -> told[0]++, kept = () -> told[1]++;
        loader.addListener(removed);
        loader.addListener(kept);
        loader.removeListener(removed);
        loader.recycle();
        loader = ResourceLoader2.create(root, host);
        assertArrayEquals(new int[] {1, 1}, told);
    }

    @Test
    public void documentsGoToTheDocumentHost() throws Exception {
        host.documentHost = new DocumentHost(new URL("file:/site/docs/"));
        loader.openResource(PooledBytes.of("help.html"));
        loader.openDocument(PooledBytes.of("more/page.html"), false);
        List<DocumentHost.Shown> shown = host.documentHost.getShown();
        assertEquals(new URL("file:/site/docs/help.html"), shown.get(0).url);
        assertEquals(new URL("file:/site/docs/more/page.html"), shown.get(1).url);
        assertEquals("", shown.get(1).target);
        assertEquals(PooledBytes.of("file:/site/docs/"), loader.getDocumentLocation());

        host.documentHost = null;
        loader.openResource(PooledBytes.of("help.html"));
        assertNull(loader.getDocumentLocation());
    }

    @Test
    public void texturesAndFontsComeBackAsHandles() throws Exception {
        BufferedImage png = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        File file = folder.newFile("tile.png");
        ImageIO.write(png, "png", file);
        File font = folder.newFile("font.bin");
        Files.write(font.toPath(), new byte[] {1, 2, 3});
        RenderHost api = loader;
        PooledBytes key = PooledBytes.of(file.getPath());

        assertEquals(file.length(), api.readBytes(key).length());
        TextureHandle texture = api.loadTexture(key, -1, true);
        assertEquals(3, ((Image) ((ImageBuffer) texture).getContent()).getWidth(null));
        assertSame(texture, api.loadTexture(key, -1, true));
        assertNull(api.loadTexture(PooledBytes.of("missing.png"), -1, true));

        Image blank = (Image) ((ImageBuffer) api.createTexture(6, 4)).getContent();
        assertEquals(4, blank.getHeight(null));
        Image decoded = (Image) ((ImageBuffer) api.createTextureFromBytes(ByteChunk.copyOf(Files.readAllBytes(file.toPath()), 0, (int) file.length()), 9, 9)).getContent();
        assertEquals(2, decoded.getHeight(null));

        PooledBytes fontKey = PooledBytes.of(font.getPath());
        assertNull(api.loadFont(fontKey));
        api.readBytes(fontKey);
        ResourceHandle handle = api.loadFont(fontKey);
        assertNotNull(handle);
        assertSame(handle, api.loadFont(fontKey));
        assertNull(api.loadSound(PooledBytes.of("sound.au")));
    }
}
