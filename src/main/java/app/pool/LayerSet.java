package app.pool;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import neat.PooledBytes;
import neat.PooledHashtable;
import neat.PooledList;
import neat.TextBuilder;
import neat.system.graphics.renderer.SceneRenderer;
import neat.system.graphics.renderer.Texture;

/**
 * The owner of text views: a font whose glyphs are drawn side by side into
 * one texture, the metrics of each glyph under the key "!c", and the line
 * height and spacing. The font is one of Java2D's, which does the glyph work.
 */
public class LayerSet {
	// The characters that get a glyph; a space is a gap of the space width.
	private static final char FIRST_GLYPH = '!';
	/**
	 * '!' to '~' gives 126 - 33 + 1 = 94 glyph cells.
	 */
	private static final char LAST_GLYPH = '~';

	private Texture font = null;
	private PooledHashtable metrics = null;
	private PooledList views = null;
	private int lineHeight;
	private int baseline;
	private int spaceWidth;
	private int lineSpacing;

	// Draws the glyphs of a font into a texture of the host's renderer.
	public static LayerSet create(RenderHost host, Font awtFont) {
		// The 1x1 image exists only to get a Graphics that measures the font.
		BufferedImage scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		FontMetrics fm = scratch.getGraphics().getFontMetrics(awtFont);
		LayerSet set = new LayerSet();
		// Ascent plus descent; the leading is kept apart as lineSpacing.
		set.lineHeight = fm.getAscent() + fm.getDescent();
		set.baseline = fm.getAscent();
		set.spaceWidth = fm.charWidth(' ');
		set.lineSpacing = fm.getLeading();
		set.metrics = PooledHashtable.obtain();
		set.views = PooledList.obtain();
		Rectangle[] cells = new Rectangle[LAST_GLYPH - FIRST_GLYPH + 1];
		int width = 0;
		// The first pass only sizes the strip: its width is the sum of all cell widths.
		for (char c = FIRST_GLYPH; c <= LAST_GLYPH; c++) {
			cells[c - FIRST_GLYPH] = cell(awtFont, fm, c);
			width += cells[c - FIRST_GLYPH].width;
		}
		BufferedImage strip = new BufferedImage(width, set.lineHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics g = strip.getGraphics();
		g.setFont(awtFont);
		g.setColor(Color.WHITE);
		int x = 0;
		for (char c = FIRST_GLYPH; c <= LAST_GLYPH; c++) {
			int advance = fm.charWidth(c);
			Rectangle cell = cells[c - FIRST_GLYPH];
			// Drawing at x - cell.x puts the cell's left edge at x. A glyph whose ink starts at -2
			// is drawn at x + 2, so its ink begins at x.
			g.drawString(String.valueOf(c), x - cell.x, set.baseline);

			// Widget reads innerTop as the x-offset, innerLeft as the height
			// above the baseline and innerRight as the advance.
			ViewMetrics m = ViewMetrics.obtain();
			m.left = x;
			m.right = x + cell.width;
			m.bottom = set.lineHeight;
			m.innerTop = -cell.x;
			m.innerLeft = set.baseline;
			m.innerRight = advance;
			TextBuilder key = TextBuilder.obtain();
			// The key is '!' followed by the character, so 'A' is stored under "!A".
			key.appendChar('!');
			key.appendChar(c);
			set.metrics.put(key.toByteString(), m);
			x += cell.width;
		}
		g.dispose();
		// The strip is copied into a renderer texture of the same size; the BufferedImage is then
		// left to the garbage collector.
		set.font = host.getRenderer().newBuffer(width, set.lineHeight);
		set.font.drawRegion(strip, 0, 0, width, set.lineHeight, 0, 0, width, set.lineHeight);
		return set;
	}

	// The columns of a glyph's cell from its origin: its advance and any ink
	// that reaches past it, so no glyph's ink lands in a neighbour's cell.
	private static Rectangle cell(Font awtFont, FontMetrics fm, char c) {
		Rectangle ink = awtFont.createGlyphVector(fm.getFontRenderContext(), String.valueOf(c)).getPixelBounds(null, 0, 0);
		// Taking the union keeps both ink and advance inside the cell: ink from -1 to 6 with
		// advance 5 gives a cell from -1 to 6, 7 wide.
		return ink.union(new Rectangle(0, ink.y, fm.charWidth(c), ink.height));
	}

	// Gives back the views, the metrics and the glyph texture.
	public void release(RenderHost host) {
		// Each pass takes the first view, so the loop ends only when releasing a view takes it off
		// the list.
		while (!views.isEmpty()) {
			((Widget) views.get(0)).release(host);
		}
		views.recycle();
		metrics.clearAll();
		metrics.recycle();
		// The glyph texture goes last, after every view drawn with it.
		host.getRenderer().removeTexture(font);
	}

	// Selects the style of the text; one font serves every style name, so
	// the views stay as they are.
	public void select(RenderHost host, PooledBytes style) {
	}

	// Returns a view drawn with this set.
	public Widget createWidget(RenderHost host) {
		Widget view = Widget.obtain();
		view.setOwner(host, this);
		return view;
	}

	void addView(Widget view) {
		views.add(view);
	}

	void removeView(Widget view) {
		views.remove(view);
	}

	// Takes a view off this set and gives it back to its pool.
	void releaseView(RenderHost host, Widget view) {
		// The view leaves this set before it goes back to its pool.
		view.detachFromOwner(host);
		view.release();
	}

	// Glyphs are drawn at the size of the font.
	public float getScaleX() {
		return 1.0f;
	}

	public float getScaleY() {
		return 1.0f;
	}

	public int getSpaceWidth() {
		return spaceWidth;
	}

	// The font's advances hold the space between letters.
	public int getLetterSpacing() {
		return 0;
	}

	public int getLineHeight() {
		return lineHeight;
	}

	public int getBaseline() {
		return baseline;
	}

	public int getLineSpacing() {
		return lineSpacing;
	}

	public ViewMetrics getMetrics(PooledBytes key) {
		return (ViewMetrics) metrics.get(key);
	}

	// Spaces are gaps, not glyphs.
	public PooledBytes getSpaceGlyph() {
		return null;
	}

	public Texture getDefaultFont() {
		return font;
	}

	// A set of one font draws every style in it.
	public Texture getFont(PooledBytes name) {
		return font;
	}

	public int getRegisterIndex() {
		// Valid only after create has made the texture.
		return font.getRegister();
	}

	// A texture of the given size to draw views into, in the register given,
	// else in the default one, else in none.
	public Texture obtainSurface(RenderHost host, int width, int height, int registerIndex, int defaultRegisterIndex) {
		SceneRenderer renderer = host.getRenderer();
		// -1 means the register is not given. Register 3 with default 5 gives 3, -1 with 5 gives
		// 5, and -1 with -1 gives a plain buffer.
		int register = registerIndex != -1 ? registerIndex : defaultRegisterIndex;
		if (register == -1) {
			return renderer.newBuffer(width, height);
		}
		return renderer.newFormattedBuffer(width, height, register);
	}

	public void releaseSurface(RenderHost host, Texture surface) {
		host.getRenderer().removeTexture(surface);
	}
}
