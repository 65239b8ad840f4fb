package app.pool;

import neat.BufferFactory;
import neat.MapIterator;
import neat.PooledBytes;
import neat.PooledHashtable;
import neat.PooledList;
import neat.PooledObject;
import neat.TextBuilder;
import neat.system.ObjectPool;

/**
 * A running dialog, with the state record it is in, and the run of a dialog
 * script for its DialogWidget. A section of the script, up to a LABEL or its
 * end, sets the view state (STATE), the font layer (FONT), the text style
 * (STYLE), a size that overrides the area's (WIDTH, HEIGHT), the cursor
 * sprite (CURSOR), variables (SET{NAME=VALUE,...}) and the command lines of
 * the buttons (LINE{...}); its text lines are the dialog's text. LABEL=name
 * starts the section that execute(name) runs.
 */
public class Dialog extends ScriptCanvas {

	private static ObjectPool pool = new ObjectPool(Dialog.class);
	private static final PooledBytes STATE = PooledBytes.of("STATE");
	private static final PooledBytes FONT = PooledBytes.of("FONT");
	private static final PooledBytes STYLE = PooledBytes.of("STYLE");
	private static final PooledBytes WIDTH = PooledBytes.of("WIDTH");
	private static final PooledBytes HEIGHT = PooledBytes.of("HEIGHT");
	private static final PooledBytes CURSOR = PooledBytes.of("CURSOR");
	private static final PooledBytes SET = PooledBytes.of("SET");
	private static final PooledBytes LINE = PooledBytes.of("LINE");
	private static final PooledBytes LABEL = PooledBytes.of("LABEL");

	private PooledObject state = null;
	private DialogWidget owner = null;
	private boolean active;
	private boolean ready;
	private boolean sectionEnded;
	private PooledBytes stateName = null;
	private PooledBytes styleName = null;
	private PooledBytes cursor = null;
	private PooledBytes text = null;
	private int font;
	private int width;
	private int height;
	private PooledHashtable variables = null;
	private PooledList lines = null;

	public PooledObject getState() {
		return state;
	}

	public void setState(PooledObject state) {
		this.state = state;
	}

	public static Dialog obtain(DialogWidget owner) {
		Dialog dialog = (Dialog) pool.obtain();
		dialog.owner = owner;
		return dialog;
	}

	public void setSpec(DialogSpec spec) {
		onAttach(spec);
	}

	/** An active dialog runs its first section at once. */
	public void setActive(boolean active) {
		// Only a dialog with no ready section runs one here. Deactivating keeps the current
		// section.
		this.active = active;
		if (active && !ready) {
			runSection();
		}
	}

	/** A section that is waiting to run runs, and the owner rebuilds its buttons. */
	public void update(int tick) {
		// This runs a section that is not ready, such as one cleared by onReset. Only here and in
		// execute are the buttons rebuilt.
		if (active && !ready) {
			runSection();
			owner.rebuildButtons();
		}
	}

	protected void onReset() {
		clearSection();
	}

	public boolean isReady() {
		return ready;
	}

	public PooledBytes getStateName() {
		return stateName;
	}

	public int getFont() {
		return font;
	}

	public PooledBytes getStyleName() {
		return styleName;
	}

	public PooledBytes getText() {
		return text;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public PooledBytes getCursor() {
		return cursor;
	}

	/** The command lines of the section's buttons, each a table of its keys. */
	public MapIterator commandLines() {
		return lines.iterator();
	}

	public PooledBytes getVariable(PooledBytes name) {
		// A null name gives null without a lookup.
		return name == null ? null : (PooledBytes) variables.get(name);
	}

	public void setVariable(PooledBytes name, PooledBytes value) {
		// The old entry goes first. Both name and value are copied, so the caller keeps its own
		// bytes.
		variables.removeIfPresent(name);
		variables.put(name.copy(), value.copy());
	}

	/** Whether the script has a section of that name. */
	public boolean hasSection(PooledBytes name) {
		// A section is found by its whole command line: the name end is looked for as @LABEL=end.
		PooledBytes label = labelOf(name);
		boolean found = findLine(label) >= 0;
		label.recycle();
		return found;
	}

	/** Runs the section of that name, and the owner rebuilds its buttons. */
	public void execute(PooledBytes name) {
		PooledBytes label = labelOf(name);
		boolean found = jumpTo(label);
		label.recycle();
		// If the label is missing, the current section and its buttons stay as they are.
		if (found) {
			runSection();
			owner.rebuildButtons();
		}
	}

	private static PooledBytes labelOf(PooledBytes name) {
		TextBuilder label = TextBuilder.obtain();
		label.appendChar('@');
		label.appendBytes(LABEL);
		label.appendChar('=');
		label.appendBytes(name);
		return label.toByteString();
	}

	private void runSection() {
		// Each section starts from cleared fields, so anything its commands do not set reads as
		// null or 0, not as the previous section's value.
		clearSection();
		TextBuilder built = TextBuilder.obtain();
		sectionEnded = false;
		// The loop stops at the next LABEL command or when processNext reports the end of the
		// script.
		while (!sectionEnded && processNext(built)) {
		}
		text = built.toByteString();
		// ready is set even when the section is empty, so update does not run it again.
		ready = true;
	}

	private void clearSection() {
		ready = false;
		stateName = replace(stateName, null);
		styleName = replace(styleName, null);
		cursor = replace(cursor, null);
		text = replace(text, null);
		font = 0;
		width = 0;
		height = 0;
		while (!lines.isEmpty()) {
			PooledHashtable line = (PooledHashtable) lines.pop();
			line.clearAll();
			line.recycle();
		}
	}

	private static PooledBytes replace(PooledBytes old, PooledBytes value) {
		if (old != null) {
			old.recycle();
		}
		// The field keeps its own copy and never shares the caller's bytes.
		return value == null ? null : value.copy();
	}

	protected boolean handleCommand(PooledBytes key, PooledBytes value, TextBuilder text) {
		if (key.equals(STATE)) {
			stateName = replace(stateName, value);
		} else if (key.equals(FONT)) {
			font = BufferFactory.parseInt(value, 0);
		} else if (key.equals(STYLE)) {
			styleName = replace(styleName, value);
		} else if (key.equals(WIDTH)) {
			width = BufferFactory.parseInt(value, 0);
		} else if (key.equals(HEIGHT)) {
			height = BufferFactory.parseInt(value, 0);
		} else if (key.equals(CURSOR)) {
			cursor = replace(cursor, value);
		} else if (key.equals(LABEL)) {
			// LABEL only ends the section; its name is not stored. The next section runs only
			// through execute.
			sectionEnded = true;
		}
		// Unknown keys are ignored, and the run goes on.
		return true;
	}

	protected boolean handleParamCommand(PooledBytes key, PooledHashtable params, TextBuilder text) {
		if (key.equals(SET)) {
			MapIterator names = params.iterator();
			while (names.hasNext()) {
				PooledBytes name = (PooledBytes) names.next();
				// Variables outlive sections: clearSection never touches them.
				setVariable(name, (PooledBytes) params.get(name));
			}
			names.recycle();
		} else if (key.equals(LINE)) {
			// Each LINE becomes its own table of copied pairs, kept in script order until the next
			// section clears them.
			PooledHashtable line = PooledHashtable.obtain();
			MapIterator names = params.iterator();
			while (names.hasNext()) {
				PooledBytes name = (PooledBytes) names.next();
				line.put(name.copy(), ((PooledBytes) params.get(name)).copy());
			}
			names.recycle();
			lines.add(line);
		}
		return true;
	}

	public void reset() {
		super.reset();
		active = false;
		ready = false;
		// variables and lines exist from reset to dispose; getVariable, setVariable and
		// commandLines need them.
		variables = PooledHashtable.obtain();
		lines = PooledList.obtain();
	}

	/** Gives the dialog back; its pool stops the script and frees what it holds. */
	public void release() {
		pool.release(this);
	}

	public void dispose() {
		// The super call is named on purpose: this class's release would hand the dialog to the
		// pool again.
		super.release();
		// The texts and line tables are recycled before the lists that hold them go back.
		clearSection();
		variables.clearAll();
		variables.recycle();
		variables = null;
		lines.recycle();
		lines = null;
		owner = null;
	}
}
