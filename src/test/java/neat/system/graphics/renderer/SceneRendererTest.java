package neat.system.graphics.renderer;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

import neat.PooledBytes;
import neat.system.ResourceLoader2;
import neat.system.SystemComponent;
import neat.system.TestHost;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SceneRendererTest {

    /**
     * pixel() masks off alpha, so colours compare as 24-bit RGB. BLACK is what undrawn parts of
     * the context read as.
     */
    private static final int RED = 0xff0000, GREEN = 0x00ff00, BLUE = 0x0000ff, BLACK = 0;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SystemComponent root;
    private RenderContext context;
    private SceneRenderer renderer;

    @Before
    public void setUp() {
        root = new SystemComponent();
        root.reset();
        // The context and viewport are both 40×20, so pixel coordinates span 0..39 by 0..19.
        context = new RenderContext(40, 20);
        renderer = SceneRenderer.create(root, context);
        renderer.resize(Viewport.obtain(40, 20));
    }

    private Texture solid(int rgb) {
        Texture texture = renderer.newBuffer(4, 4);
        Graphics graphics = texture.getImage().getGraphics();
        graphics.setColor(new Color(rgb));
        graphics.fillRect(0, 0, 4, 4);
        return texture;
    }

    private Element sprite(Layer layer, int rgb, int x, int y) {
        Element element = renderer.createElement();
        element.addLayer(layer);
        element.setTexture(solid(rgb));
        element.setPosition(x, y);
        // A sprite covers 10×10 pixels although its texture is 4×4. For example, x = 5 covers
        // columns 5..14.
        element.setSize(10, 10);
        return element;
    }

    private int pixel(int x, int y) {
        return ((BufferedImage) context.getImage()).getRGB(x, y) & 0xffffff;
    }

    @Test
    public void drawsVisibleElementsInOrder() {
        Layer base = renderer.getTopLayer();
        sprite(base, RED, 0, 0);
        sprite(base, GREEN, 5, 0);
        sprite(renderer.createLayer(), BLUE, 8, 0);
        sprite(base, RED, 25, 5).setVisible(false);
        renderer.render();
        // Red covers 0..9, green 5..14 and blue 8..17. Column 6 shows that later elements in a
        // layer draw over earlier ones, and column 9 that a newer layer draws over base.
        assertEquals(RED, pixel(2, 2));
        assertEquals(GREEN, pixel(6, 2));
        assertEquals(BLUE, pixel(9, 2));
        assertEquals(BLACK, pixel(27, 7));
    }

    @Test
    public void repaintsOnlyWhatChanged() {
        Element moving = sprite(renderer.getTopLayer(), RED, 0, 0);
        renderer.render();
        ((BufferedImage) context.getImage()).setRGB(35, 15, GREEN);

        moving.setPosition(20, 0);
        renderer.render();
        assertEquals(BLACK, pixel(2, 2));
        assertEquals(RED, pixel(22, 2));
        assertEquals(GREEN, pixel(35, 15));

        moving.setVisible(false);
        renderer.render();
        assertEquals(BLACK, pixel(22, 2));
        assertEquals(GREEN, pixel(35, 15));
    }

    @Test
    public void aReleasedLayerShowsWhatLiesBelow() {
        Layer felt = renderer.createLayer();
        // The felt layer covers columns 0..23, well apart from the green sprite at 30..39.
        felt.setRect(0, 0, 24, 20);
        felt.setTexture(solid(RED));
        Layer top = renderer.createLayer();
        Element green = sprite(top, GREEN, 30, 5);
        renderer.render();
        assertEquals(RED, pixel(5, 5));
        assertEquals(GREEN, pixel(32, 7));

        renderer.releaseLayer(felt);
        renderer.render();
        assertEquals(BLACK, pixel(5, 5));

        renderer.releaseLayer(top);
        renderer.releaseElement(green);
        renderer.render();
        assertEquals(BLACK, pixel(32, 7));
    }

    @Test
    public void texturesComeFromImageBytes() throws Exception {
        BufferedImage png = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
        png.setRGB(0, 0, BLUE);
        png.setRGB(1, 0, BLUE);
        png.setRGB(0, 1, BLUE);
        png.setRGB(1, 1, BLUE);
        File file = folder.newFile("blue.png");
        ImageIO.write(png, "png", file);
        ResourceLoader2 loader = ResourceLoader2.create(root, new TestHost());
        PooledBytes key = PooledBytes.of(file.getPath());
        // The bytes are read through a loader on the same root before createTexture asks for the
        // same key.
        assertNotNull(loader.readBytes(key));

        Texture texture = renderer.createTexture(key, -1, true);
        assertEquals(key, texture.getKey());
        Element element = renderer.createElement();
        element.addLayer(renderer.getTopLayer());
        element.setTexture(texture);
        element.setSize(10, 10);
        renderer.render();
        assertEquals(BLUE, pixel(5, 5));

        renderer.addKey(key);
        renderer.addTexture(texture);
        // After addKey and addTexture, the texture counts as unused. It is then handed back for
        // its key rather than rebuilt.
        assertTrue(texture.isUnused());
        assertSame(texture, renderer.createTextureFromKey(key, -1));
        renderer.removeTexture(texture);
        assertTrue(texture.isDisposed());
        // A key whose bytes were never read gives null.
        assertNull(renderer.createTexture(PooledBytes.of("missing.png"), -1, true));
        loader.recycle();
    }
}
