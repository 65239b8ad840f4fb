package app.pool;

import static org.junit.Assert.*;

import java.awt.Font;
import java.awt.Image;
import java.awt.image.BufferedImage;

import neat.PooledBytes;
import neat.TextBuilder;
import neat.system.TestHost;
import neat.system.graphics.renderer.Graphics;
import neat.system.graphics.renderer.Rect;
import neat.system.graphics.renderer.RenderContext;
import neat.system.graphics.renderer.SceneRenderer;
import org.junit.Before;
import org.junit.Test;

public class WidgetTest {

    private final RenderContext context = new RenderContext(200, 100);
    private final PoolScene scene = PoolScene.obtain();
    private RenderBatch host;
    private LayerSet layers;
    private Widget widget;

    /** A controller bound to the scene of a running system on the context. */
    static RenderBatch boundHost(PoolScene scene, RenderContext context) {
        PoolApplet.createSystem(new TestHost(), context, scene);
        RenderBatch host = RenderBatch.obtain();
        host.bind(scene);
        return host;
    }

    /** The lit pixels of the box in a new frame, once the host's roots have brought what they show up to date. */
    static int lit(PoolScene scene, RenderContext context, RenderHost host, int x, int y, int width, int height) {
        host.refreshRoots();
        ((SceneRenderer) scene.lookup(SceneRenderer.KEY)).render();
        int count = 0;
        for (int rgb : ((BufferedImage) context.getImage()).getRGB(x, y, width, height, null, 0, width)) {
            if ((rgb & 0xffffff) != 0) {
                count++;
            }
        }
        return count;
    }

    @Before
    public void setUp() {
        host = boundHost(scene, context);
        layers = LayerSet.create(host, new Font(Font.DIALOG, Font.PLAIN, 12));
        widget = layers.createWidget(host);
        widget.setClipRect(host, 0, 0, 200, 100);
        widget.enable(host);
    }

    private void show(String text) {
        widget.setText(host, PooledBytes.of(text));
    }

    private int advance(char c) {
        return layers.getMetrics(PooledBytes.of("!" + c)).innerRight;
    }

    private int[] frame() {
        ((SceneRenderer) scene.lookup(SceneRenderer.KEY)).render();
        BufferedImage image = (BufferedImage) context.getImage();
        return image.getRGB(0, 0, 200, 100, null, 0, 200);
    }

    private int lit(int[] pixels, int rgb) {
        int count = 0;
        for (int pixel : pixels) {
            if ((pixel & 0xffffff) == rgb) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void alignmentTagsAndNewlinesPlaceTheGlyphs() {
        int width = advance('A') + advance('B');
        show("{<}AB");
        assertEquals(0, widget.getBounds().getX());
        show("{=}AB");
        assertEquals(100 - width / 2, widget.getBounds().getX());
        show("{>}AB");
        assertEquals(200 - width, widget.getBounds().getX());
        show("{>}A{n}B");
        Rect bounds = widget.getBounds();
        assertEquals(200 - advance('A'), bounds.getX());
        assertEquals(2 * layers.getLineHeight() + layers.getLineSpacing(), bounds.getHeight());
        show("{x30}{y40}A");
        assertEquals(30, widget.getBounds().getX());
        assertEquals(40, widget.getBounds().getY());
        try {
            show("{A");
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void wrapLineBreaksAtTheLastSpaceThatFits() {
        int ab = advance('A') + advance('B');
        assertEquals(ab + layers.getSpaceWidth() + advance('C') + advance('D'), widget.wrapLine(PooledBytes.of("AB CD"), null));
        widget.setClipRect(host, 0, 0, ab + layers.getSpaceWidth() + 1, 100);
        TextBuilder buffer = TextBuilder.obtain();
        assertEquals(ab, widget.wrapLine(PooledBytes.of("AB CD"), buffer));
        assertEquals("AB ", buffer.toString());
        show("AB CD");
        assertEquals(2 * layers.getLineHeight() + layers.getLineSpacing(), widget.getBounds().getHeight());
    }

    @Test
    public void moveScaleShadeHideAndBatch() {
        show("AB");
        widget.moveBy(host, 5, 7);
        assertEquals(5, widget.getBounds().getX());
        assertEquals(7, widget.getBounds().getY());
        int[] plain = frame();
        assertTrue(lit(plain, 0xffffff) > 0);

        widget.setBatched(host, true);
        assertArrayEquals(plain, frame());
        widget.setBatched(host, false);
        assertArrayEquals(plain, frame());

        widget.setShadowColor(host, 0xff0000);
        assertTrue(lit(frame(), 0xff0000) > 0);
        widget.disableShadow(host);
        assertEquals(0, lit(frame(), 0xff0000));

        widget.disable(host);
        assertEquals(0, lit(frame(), 0xffffff));
        widget.enable(host);
        assertArrayEquals(plain, frame());

        int height = widget.getBounds().getHeight();
        widget.setScale(host, 2.0f, 2.0f);
        assertEquals(2 * height + 1, widget.getBounds().getHeight());
    }

    @Test
    public void linesOutsideTheClipShowOnceScrolledInAndCountWhenCentring() {
        int line = layers.getLineHeight();
        widget.setClipRect(host, 0, 40, 200, line - 1);
        widget.setOffset(host, 0, 40);
        show("i{n}i{n}WWW{n}i{n}i");
        assertEquals(line, widget.getBounds().getHeight());
        widget.setOffset(host, 0, 32);
        assertEquals(2 * line, widget.getBounds().getHeight());

        widget.centerOnClip(host, false, true);
        assertTrue(widget.getBounds().getWidth() > 2 * advance('W'));
    }

    @Test
    public void aGlyphShowsNoInkOfItsNeighbours() {
        // In this font the hook of j reaches left of its origin, into the cell of i before it.
        LayerSet bold = LayerSet.create(host, new Font(Font.DIALOG, Font.BOLD, 14));
        Widget view = bold.createWidget(host);
        view.setClipRect(host, 0, 0, 200, 100);
        view.enable(host);
        view.setText(host, PooledBytes.of("i"));
        int baseline = view.getBounds().getY() + bold.getBaseline();
        assertTrue(lit(scene, context, host, 0, 0, 200, baseline) > 0);
        assertEquals(0, lit(scene, context, host, 0, baseline, 200, 100 - baseline));
    }

    @Test
    public void drawClippedDrawsOnlyWhatLiesInTheClip() {
        final int[] drawn = new int[8];
        Graphics surface = new Graphics() {
            public void drawRegion(Image image, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2) {
                assertNotNull(image);
                int[] region = {dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2};
                System.arraycopy(region, 0, drawn, 0, 8);
            }
        };
        ViewMetrics metrics = ViewMetrics.obtain();
        metrics.left = 10;
        metrics.right = 18;
        metrics.bottom = 10;
        SpriteView sprite = SpriteView.obtain();
        sprite.attach(host, metrics);
        sprite.setTexture(layers.getDefaultFont());
        sprite.setPosition(-3, 2);
        sprite.drawClipped(surface, 5, 6, 0, 0);
        assertArrayEquals(new int[] {0, 2, 5, 6, 13, 0, 18, 4}, drawn);

        drawn[0] = -1;
        sprite.setPosition(5, 0);
        sprite.drawClipped(surface, 5, 6, 0, 0);
        assertEquals(-1, drawn[0]);
    }
}
