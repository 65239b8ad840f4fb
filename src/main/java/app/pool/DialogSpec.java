package app.pool;

import neat.PooledBytes;
import neat.Resource;

/**
 * A script that a dialog or a help bubble runs. A line that starts with '@'
 * is a command, KEY=VALUE or KEY{NAME=VALUE,...}; any other line is text.
 */
public class DialogSpec implements Resource {
	public PooledBytes script;

	public DialogSpec(PooledBytes script) {
		// The spec owns its copy, so recycle frees only that copy and never the caller's bytes;
		// copy() makes another.
		this.script = script.copy();
	}

	public Resource copy() {
		return new DialogSpec(script);
	}

	public void recycle() {
		if (script != null) {
			script.recycle();
			script = null;
		}
	}

	/** A script has no name of its own. */
	public PooledBytes getName() {
		return null;
	}
}
