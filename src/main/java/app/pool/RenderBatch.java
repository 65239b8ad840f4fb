package app.pool;

import java.awt.Font;

import neat.BufferFactory;
import neat.MediaSet;
import neat.PooledBytes;
import neat.PooledHashtable;
import neat.ResourceRef;
import neat.system.CharEvent;
import neat.system.MouseDraggedEvent;
import neat.system.MouseMovedEvent;
import neat.system.MousePressedEvent;
import neat.system.MouseReleasedEvent;
import neat.system.ObjectPool;
import neat.system.PooledKeyEvent;
import neat.system.ResourceLoader2;

/**
 * The controller a GameScene drives. The scene binds it to itself as the
 * registry for each call, hands it the scene state at start, and passes on
 * each frame's update and draw and the input; update and draw run the roots
 * of its scene graph, the game world with its number card and its track of
 * numbered items, and a text view shows the loader's progress. A hint
 * points at the cell of a called number, an options dialog shows, and a help
 * bubble greets the player until its button is pressed. The pointer goes to
 * the hint, the bubble, the dialog and then the card, as each leaves it.
 */
public class RenderBatch extends RenderHost {

	/** Whether scenes tell their listeners of frames, draws, ends and errors. */
	public static boolean listenersEnabled = true;

	private static ObjectPool pool = new ObjectPool(RenderBatch.class);

	private SceneState sceneState;
	private boolean paused;
	private long pauseTime;
	private LayerSet layers;
	private Widget progressText;
	private SpriteHost world;
	private PuzzleBoard board;
	private ActionButton hint;
	private DialogWidget dialog;
	private HintPanel help;

	// The dialog and help scripts (see DialogSpec).
	private static final String OPTIONS = String.join("\n",
			"@STATE=main",
			"@SET{sound=TRUE}",
			"Options",
			"@LINE{NAME=sound,TYPE=CHECKBOX,VARIABLE=sound,TEXT=Sound: ,TRUE=on,FALSE=off,IS_TEXT=FALSE,X=10,Y=56,NORMAL_TEXT=  ,ACTIVE_TEXT=> }");
	/**
	 * Each line starting with '@' is a command, split as ScriptCanvas reads it; the line without
	 * one is the bubble's text.
	 */
	private static final String GREETING = String.join("\n",
			"@FORCE_HELP",
			"@HELP{BUBBLE=bar,BUBBLE_SIZE=20,X=380,Y=170}",
			"Daub the called numbers",
			"@SHOW=ON",
			"@WAIT=600000");

	public static RenderBatch obtain() {
		return (RenderBatch) pool.obtain();
	}

	/** Gives the controller back; its pool disposes what it holds. */
	public void release() {
		pool.release(this);
	}

	public void bind(GameScene scene) {
		setRegistry(scene);
	}

	public void unbind(GameScene scene) {
		clearRegistry(scene);
	}

	public boolean isBound() {
		return hasRegistry();
	}

	public void setMusic(PooledBytes music) {
		setCurrentKey(music);
	}

	public void setSprites(PooledBytes first, PooledBytes second) {
		setKeys(first, second);
	}

	public void setPaused(boolean paused, long time) {
		this.paused = paused;
		pauseTime = time;
	}

	/** The controller is hidden while its scene is paused. */
	public boolean isHidden() {
		return paused;
	}

	public void setSceneState(SceneState state) {
		sceneState = state;
	}

	/** Starts the roots attached so far, the progress text, the world with its card, its track and its hint, the dialog and the help bubble. */
	public void start() {
		refreshRoots();
		layers = LayerSet.create(this, new Font(Font.DIALOG, Font.PLAIN, 16));
		progressText = layers.createWidget(this);
		// The text has a 40-pixel strip along the bottom; on a renderer 480 high it starts at y
		// 440. The offset matches the clip's corner, so centring falls inside the strip.
		progressText.setClipRect(this, 0, getRenderer().getHeight() - 40, getRenderer().getWidth(), 40);
		progressText.setOffset(this, 0, getRenderer().getHeight() - 40);
		progressText.enable(this);
		// The draws are seeded by the clock, so each run calls the numbers in a different order.
		world = SpriteHost.create(this, System.currentTimeMillis());
		board = PuzzleBoard.obtain(world);
		board.setOrigin(120, 100);
		PooledLayout layout = createCardLayout();
		// The layout is released right after load(), so load must take from it all it needs.
		board.load(layout, 0);
		layout.release();
		board.setVisible(true);
		board.resetRows();
		board.setPuzzleIndex(0);
		world.start(360, 100);
		// The path is 560 steps of the same direction.
		world.addTrack(40, 330, PooledBytes.of("4".repeat(560)), createRunnerConfig());
		world.setBoard(board);
		hint = ActionButton.obtain(world);
		hint.setTemplate(createHintTemplate());
		hint.activate();
		hint.setHeld(true);
		// The cast needs attach() to build a DialogWidget from a ViewStyle.
		dialog = (DialogWidget) attach(createDialogStyle());
		dialog.showDialog(new DialogSpec(PooledBytes.of(OPTIONS)));
		dialog.show();
		help = (HintPanel) attach(createHelpConfig());
		help.show();
		help.setEnabled(true);
		help.startBubble(new DialogSpec(PooledBytes.of(GREETING)), false);
	}

	// The dialog style: one view state, an area with no art, and a
	// font.
	private static ViewStyle createDialogStyle() {
		ViewStyle style = ViewStyle.obtain();
		style.keyRef = PooledBytes.of("options");
		// The font name is in the form java.awt.Font.decode reads: family, style and size.
		style.mainLayer = ResourceRef.obtain(PooledBytes.of("Dialog-PLAIN-14"), null);
		StateSpec main = new StateSpec();
		main.areaX = 400;
		main.areaY = 230;
		main.areaWidth = 220;
		main.areaHeight = 80;
		style.states = MediaSet.obtain();
		// The key "main" is the state that @STATE=main in OPTIONS selects.
		style.states.put(PooledBytes.of("main"), ResourceRef.obtain(PooledBytes.of("main"), main));
		return style;
	}

	// The help: a bubble of text over a bar of "_" parts, with an
	// "x" button at the bar's end that closes it.
	private static HintConfig createHelpConfig() {
		HintConfig config = new HintConfig();
		config.keyRef = PooledBytes.of("help");
		config.layerSet = PooledBytes.of("Dialog-PLAIN-14");
		PooledShadow bar = PooledShadow.obtain();
		bar.secondaryRef = ResourceRef.obtain(PooledBytes.of("_"), null);
		bar.currentIndex = -1;
		bar.offsetY = 4;
		bar.revision = 20;
		WidgetModel close = new WidgetModel();
		close.keyRef = PooledBytes.of("close");
		close.image = ResourceRef.obtain(PooledBytes.of("xX"), null);
		close.displayMode = 2;
		close.pressDuration = 100;
		bar.auxRef = ResourceRef.obtain(PooledBytes.of("close"), close);
		bar.flagBits = 190;
		bar.limitCount = 4;
		config.bubbles = PooledHashtable.obtain();
		// The key "bar" is the bubble that BUBBLE=bar in GREETING names.
		config.bubbles.put(PooledBytes.of("bar"), bar);
		return config;
	}

	// The hint: shown once, by itself, it points at the ball of the
	// number called last with a bobbing marker and at the number's cell with
	// a pointer that lights under the mouse. A "?" by it closes it, and an
	// "x" badge turns it off. Its art is drawn from these characters.
	private static CommandLineState createHintTemplate() {
		CommandLineState template = CommandLineState.acquire();
		ActionSlot daub = new ActionSlot();
		daub.type = 1;
		daub.slot = 0;
		daub.source = 1;
		template.layout = PooledHashtable.obtain();
		template.autoHints = PooledHashtable.obtain();
		template.autoHints.put(PooledBytes.of("daub"), daub);
		template.anchorX = 360;
		template.anchorY = 200;
		template.icon = ResourceRef.obtain(PooledBytes.of("?"), null);
		template.badge = ResourceRef.obtain(PooledBytes.of("xX"), null);
		template.badgeX = 30;
		template.arrow = ResourceRef.obtain(PooledBytes.of("vV"), null);
		template.arrowX = -7;
		template.arrowY = -28;
		template.cursor = ResourceRef.obtain(PooledBytes.of("*"), null);
		template.cursorX = -30;
		template.timeout = 1000;
		template.flagB = 4;
		return template;
	}

	// The chain: it moves a pixel a step, closes gaps at up to
	// 0.05 pixels a millisecond, and arrives after half a second at the end.
	private static RunnerConfig createRunnerConfig() {
		RunnerConfig config = new RunnerConfig();
		config.stepSize = 1;
		// At 0.05 pixels a millisecond, a gap of 10 pixels takes at least 200 ms to close.
		config.maxSpeed = 0.05F;
		config.acceleration = 0.001F;
		config.timeLimit = 500;
		return config;
	}

	// The card: cells of 40 by 30 with their numbers, a free centre
	// and a point a daub; it has no art.
	private static PooledLayout createCardLayout() {
		PooledLayout layout = PooledLayout.obtain();
		layout.ref3 = ResourceRef.obtain(PooledBytes.of("Dialog-BOLD-16"), null);
		layout.countC = 40;
		layout.countD = 30;
		layout.countE = 40;
		layout.countF = 30;
		layout.countG = 8;
		layout.countH = 5;
		layout.bytes6 = PooledBytes.of("n2");
		layout.indexC = 1;
		return layout;
	}

	/**
	 * The hint advances after the world and the board have updated in this frame.
	 */
	public void update(int delta) {
		updateRoots(delta);
		// New bytes are made every frame and released once the text is set and centred.
		PooledBytes progress = BufferFactory.valueOf(((ResourceLoader2) lookup(ResourceLoader2.KEY)).getProgress());
		progressText.setText(this, progress);
		progressText.centerOnClip(this, true, true);
		progress.release();
		world.update(delta);
		board.update(delta);
		hint.advance(delta);
		hint.refresh();
	}

	public void draw() {
		refreshRoots();
	}

	/**
	 * start() makes the world, board and hint together, so board alone tells whether all three
	 * exist. The hint goes first, then the board, then the world.
	 */
	public void dispose() {
		if (board != null) {
			hint.recycle();
			hint = null;
			board.recycle();
			board = null;
			world.release();
			world = null;
		}
		// dispose() may run without start(), and both checks keep it off parts never made.
		if (layers != null) {
			layers.release(this);
			layers = null;
			progressText = null;
		}
		super.dispose();
	}

	// The game's parts take the input.

	public void handleEvent(MousePressedEvent event) {
		// Order matters. Each part gets the press only if the ones before it did not take it, and
		// the board gets what is left.
		if (!hint.handleClick(event.x, event.y) && !help.onPointerPress(event) && !dialog.onPointerPress(event)) {
			board.handleClick(event.x, event.y);
		}
	}

	public void handleEvent(MouseReleasedEvent event) {
		if (!help.accept(event)) {
			dialog.accept(event);
		}
	}

	public void handleEvent(MouseDraggedEvent event) {
		if (!help.onPointerMove(event)) {
			dialog.onPointerMove(event);
		}
	}

	/**
	 * Moves go to all four parts, whether or not one takes them.
	 */
	public void handleEvent(MouseMovedEvent event) {
		hint.updateCursor(event.x, event.y);
		help.accept(event);
		dialog.accept(event);
		board.setPointer(event.x, event.y);
	}

	/**
	 * Keys and characters are taken and dropped.
	 */
	public void handleEvent(PooledKeyEvent event) {
	}

	public void handleEvent(CharEvent event) {
	}
}
