package app.pool;

import java.nio.charset.StandardCharsets;

import neat.MapIterator;
import neat.PooledBytes;
import neat.PooledHashtable;
import neat.Queue;
import neat.system.ByteChunk;
import neat.system.Loadable;
import neat.system.ObjectPool;
import neat.system.ResourceLoader;

/**
 * Load requests of a controller: each loads the named resource in a worker,
 * and the results, the resources' text, come back in the order asked.
 */
public class CommandQueue implements Loadable {

	private static ObjectPool pool = new ObjectPool(CommandQueue.class);

	private Queue loaders;

	public static CommandQueue create() {
		return (CommandQueue) pool.obtain();
	}

	public void init() {
		// loaders exists only between init and dispose; enqueue and the result calls need it.
		loaders = Queue.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void reset() {
	}

	public void dispose() {
		// Loaders still waiting are released unread, so their results are lost.
		while (!loaders.isEmpty()) {
			((ResourceLoader) loaders.removeAt(0)).release();
		}
		loaders.recycle();
		loaders = null;
	}

	/**
	 * Asks for the resource under key; keyB, if given, is the folder prefix
	 * for its local lookups. With lock, it is refused while another request
	 * is waiting.
	 */
	public boolean enqueue(PooledBytes key, int mode, PooledBytes keyB, boolean lock) {
		// With lock, a new request is refused until the waiting one is taken, so at most one is in
		// flight.
		if (lock && !loaders.isEmpty()) {
			return false;
		}
		ResourceLoader loader = ResourceLoader.getInstance();
		loader.start(key, false, false, false, null, null, keyB);
		loaders.add(loader);
		return true;
	}

	public boolean hasResult() {
		if (loaders.isEmpty()) {
			return false;
		}
		// Only the oldest loader is checked, so results come out in request order even when a
		// later one finishes first.
		ResourceLoader loader = (ResourceLoader) loaders.get(0);
		return loader.isFinished() || loader.hasFailed();
	}

	/** The text of the oldest answered request, or null when it found nothing. */
	public PooledBytes takeResult() {
		// Call only after hasResult is true. A failed loader is removed the same way and gives
		// null when its entries are empty.
		ResourceLoader loader = (ResourceLoader) loaders.removeAt(0);
		PooledHashtable entries = loader.takeEntries();
		PooledBytes result = null;
		MapIterator keys = entries.iterator();
		// Only the first entry is read. ISO-8859-1 maps each byte to one char, so every byte comes
		// through unchanged.
		if (keys.hasNext()) {
			ByteChunk chunk = (ByteChunk) entries.get(keys.next());
			result = PooledBytes.fromString(new String(chunk.bytes(), StandardCharsets.ISO_8859_1));
		}
		keys.recycle();
		// The table is emptied before it goes back to its pool.
		entries.clearAll();
		entries.recycle();
		loader.release();
		return result;
	}
}
