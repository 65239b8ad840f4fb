package app.pool;

import neat.PooledBytes;
import neat.PooledHashtable;
import neat.TextBuilder;
import neat.system.Loadable;

/**
 * Runs the script of a DialogSpec one line at a time. Text lines go into the
 * text being built, joined by Widget's line-break tag {n}; a command goes to
 * handleCommand (KEY=VALUE, or KEY alone with an empty value) or
 * handleParamCommand (KEY{NAME=VALUE,...}), which answer false while they are
 * busy, so that the line is tried again later.
 * Pooled kinds are set up by reset() and cleaned by release(), which stops
 * the script.
 */
public abstract class ScriptCanvas implements Loadable {

	private DialogSpec spec = null;
	private int position;

	/**
	 * Stops the running script first, so its onStop() and recycle happen before the new spec takes
	 * over.
	 */
	public void onAttach(DialogSpec spec) {
		stop();
		this.spec = spec;
		position = 0;
	}

	/** The script has been stopped. */
	public void onStop() {
	}

	/** Commands no kind knows are passed over. */
	protected boolean handleCommand(PooledBytes key, PooledBytes value, TextBuilder text) {
		return true;
	}

	protected boolean handleParamCommand(PooledBytes key, PooledHashtable params, TextBuilder text) {
		return true;
	}

	/** The script starts over. */
	protected void onReset() {
	}

	public void restart() {
		position = 0;
		onReset();
	}

	/** Runs the next line; false at the end of the script. */
	protected boolean processNext(TextBuilder text) {
		// Also false when no script is attached.
		if (spec == null || position >= spec.script.length()) {
			return false;
		}
		int end = lineEnd(position);
		PooledBytes line = spec.script.substring(position, end);
		boolean done = true;
		if (line.length() > 0 && line.charAt(0) == '@') {
			done = runCommand(line, text);
		} else {
			// {n} is added only when the text already holds something, so nothing goes before the
			// first line.
			if (text.length() > 0) {
				text.appendString("{n}");
			}
			text.appendBytes(line);
		}
		line.recycle();
		// A command that answers false leaves position on its line, so the next call runs it
		// again. The method still returns true, since the script has not ended.
		if (done) {
			// end + 1 passes the '\n'. On a last line without one it lands past the end, and the
			// next call returns false.
			position = end + 1;
		}
		return true;
	}

	// Where the line that starts at the position ends.
	private int lineEnd(int start) {
		int end = spec.script.indexOf('\n', start);
		// A last line without '\n' ends at the script's end.
		return end < 0 ? spec.script.length() : end;
	}

	/** Where the script goes on after the line that is the given text, or -1 when no line is. */
	protected int findLine(PooledBytes target) {
		int at = 0;
		while (spec != null && at < spec.script.length()) {
			int end = lineEnd(at);
			PooledBytes line = spec.script.substring(at, end);
			boolean found = line.equals(target);
			line.recycle();
			if (found) {
				// Returns the position after the first matching line, so that line is not run
				// again.
				return end + 1;
			}
			at = end + 1;
		}
		return -1;
	}

	/** Moves the script on to the line after the one that is the given text; false when no line is. */
	protected boolean jumpTo(PooledBytes target) {
		int next = findLine(target);
		if (next >= 0) {
			position = next;
		}
		return next >= 0;
	}

	private boolean runCommand(PooledBytes line, TextBuilder text) {
		int brace = line.indexOf('{');
		int equals = line.indexOf('=');
		// Only a '{' after the '@' and before any '=' makes a parameter command. In
		// "@SET{sound=TRUE}" the brace is at 4 and the '=' at 10; "@STATE=main" has no brace.
		if (brace > 0 && (equals < 0 || brace < equals)) {
			PooledBytes key = line.substring(1, brace);
			PooledHashtable params = PooledHashtable.obtain();
			// With no '}' after the brace, close is -1 and no pair is read.
			int close = line.indexOf('}', brace);
			int start = brace + 1;
			while (start < close) {
				int comma = line.indexOf(',', start);
				// The last pair ends at '}' rather than at a comma beyond it.
				if (comma < 0 || comma > close) {
					comma = close;
				}
				int sign = line.indexOf('=', start);
				// A pair without an '=' or with an empty name is dropped.
				if (sign > start && sign < comma) {
					// Values keep their spaces: "ACTIVE_TEXT=> " gives "> ".
					params.put(line.substring(start, sign), line.substring(sign + 1, comma));
				}
				start = comma + 1;
			}
			boolean done = handleParamCommand(key, params, text);
			// The table is cleared and recycled once the handler returns, so a handler must not
			// keep it.
			params.clearAll();
			params.recycle();
			key.recycle();
			return done;
		}
		// "@FORCE_HELP" gives key FORCE_HELP and an empty value; "@WAIT=600000" gives key WAIT and
		// value 600000.
		PooledBytes key = line.substring(1, equals < 0 ? line.length() : equals);
		PooledBytes value = equals < 0 ? PooledBytes.of("") : line.substring(equals + 1);
		boolean done = handleCommand(key, value, text);
		key.recycle();
		value.recycle();
		return done;
	}

	/**
	 * Drops the spec without onStop() or recycling it; stop() does both.
	 */
	public void reset() {
		spec = null;
		position = 0;
	}

	/**
	 * Does nothing without a script, so onStop() runs once per script.
	 */
	private void stop() {
		if (spec != null) {
			onStop();
			spec.recycle();
			spec = null;
		}
	}

	public void release() {
		stop();
	}

	public void dispose() {
		release();
	}
}
