/*
 * Serves cached resources to the rest of the system and turns AWT input callbacks into pooled
 * tasks that are handled on the poll loop. A batch load runs through one active ResourceLoader at
 * a time; when it finishes, advanceLoader moves its entries into the shared cache. The typed
 * accessors later swap raw ByteChunk entries there for decoded PooledBytes, TextureHandle or
 * ResourceHandle values. Listener callbacks enqueue events under a lock, and onPoll drains them,
 * sending pointer motion through a counter throttle that receiveEvent advances by each update's
 * delta. The cache, listener queue and event queue are created in reset and released in dispose,
 * so methods that touch them assume reset has run.
 */
package neat.system;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Component;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;

import neat.PooledBytes;
import neat.ByteStrings;
import neat.MapIterator;
import neat.PooledHashtable;
import neat.Queue;
import neat.TaskQueue;
import neat.TextBuilder;
import neat.system.graphics.renderer.SceneRenderer;
import neat.system.graphics.renderer.TextureHandle;

/**
 * Loads and caches resources and queues input events.
 */
public class ResourceLoader2 extends SystemComponent implements ResourceApi, RenderHost, KeyListener, MouseListener, MouseMotionListener {
	private static Class cachedClass;
	private static String[] strings = {
		xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")),
		xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")),
		xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars(""))
		};
	/**
	 * Prefix that buildPath writes before the host-derived part.
	 */
	private static PooledBytes basePath;
	private static PooledBytes baseReplacement;
	/**
	 * Pool that create takes instances from and recycle returns them to.
	 */
	private static ObjectPool factory;
	/**
	 * Service key passed to init in create; it is the class object itself.
	 */
	public static final Object KEY;
	static {
		basePath = PooledBytes.fromString(xorToString(xorChars("")));
		baseReplacement = PooledBytes.fromString(xorToString(xorChars("")));
		factory = new ObjectPool(ResourceLoader2.class);
		KEY = ResourceLoader2.class;
		}
	/**
	 * Supplies the code base, document host and component; being transient, it comes back null
	 * after deserialization, and dispose clears it after detaching.
	 */
	private transient AppletHost host = null;
	/**
	 * Set true by reset and switched off once the runtime check or a failed clip load rules audio
	 * out; audioChecked limits the property check to once per reset.
	 */
	private boolean audioEnabled;
	private boolean audioChecked;
	/**
	 * Maps path keys to raw ByteChunk data or to the decoded object that replaced it.
	 */
	private PooledHashtable cache = null;
	/**
	 * Listeners waiting for loading to end; removeListener takes each out and calls onLoaded.
	 */
	private Queue pending = null;
	private ResourceLoader activeLoader = null;
	/**
	 * Only when both this and hostReplacement are set does resolveBase substitute a matching host
	 * name.
	 */
	private PooledBytes hostFilter = null;
	private PooledBytes hostReplacement = null;
	/**
	 * Guards queue, which AWT listener callbacks and the polling thread both touch.
	 */
	private Object lock = new Object();
	private TaskQueue queue = null;
	/**
	 * Throttle for pointer motion: counter gathers update deltas and a held move is sent once it
	 * reaches limit; with limit 0 every move passes straight through.
	 */
	private int counter;
	private int limit;
	/**
	 * Latest motion event held back by the throttle; each newer one replaces it.
	 */
	private PooledTask heldMove = null;
	/**
	 * Only one batch may run: a finished or failed loader is released first, while one still
	 * working makes this throw.
	 */
	public void startLoad(PooledBytes path, boolean sync) {
		if (activeLoader!=null) {
			if (activeLoader.isFinished() || activeLoader.hasFailed()) releaseLoader(); else
			throw new RuntimeException(strings[9]);
			}
		activeLoader = ResourceLoader.getInstance();
		PooledBytes base = resolveBase();
		activeLoader.start(path, sync, true, false, base, host.getCodeBase(), host.getDocumentBase());
		base.release();
		// Moves the entries into the cache at once in case the loader already finished within
		// start.
		advanceLoader();
		}
	public boolean isBusy() {
		if (activeLoader==null) return(false);
		if (activeLoader.isFinished()) {
			advanceLoader();
			// The null check covers a finished loader that advanceLoader left in place because it
			// never reported started.
			return(activeLoader!=null);
			}
		return(true);
		}
	public boolean hasFailed() {
		if (activeLoader==null) return(false);
		// A loader that has not started is never reported as failed.
		if (!activeLoader.isStarted()) return(false);
		return(activeLoader.hasFailed());
		}
	public int getProgress() {
		if (activeLoader==null) return(100);
		return(activeLoader.getProgress());
		}
	private void releaseLoader() {
		if (activeLoader!=null) {
			activeLoader.release();
			activeLoader = null;
			}
		}
	/**
	 * Acts only on a started and finished loader: copies every entry into the cache, recycles the
	 * emptied table and releases the loader.
	 */
	private void advanceLoader() {
		if (activeLoader==null) return;
		if (!activeLoader.isStarted()) return;
		if (!activeLoader.isFinished()) return;
		PooledHashtable entries = activeLoader.takeEntries();
		MapIterator en = entries.iterator();
		while(en.hasNext()) {
			PooledBytes key = (PooledBytes)en.next();
			Object elm = entries.get(key);
			cache.put(key, elm);
			}
		en.release();
		entries.recycle();
		releaseLoader();
		}
	private void clearCache() {
		cache.clearAll();
		}
	public void clearChunkPool() {
		ByteChunk.clearPool();
		}
	private void drainPending() {
		// removeListener takes the head and calls onLoaded, so the loop ends once every waiting
		// listener has been notified.
		while(!pending.isEmpty()) {
			removeListener((LoadListener)pending.first());
			}
		}
	/**
	 * Keeps its own copies and releases earlier ones; passing null for either argument disables
	 * the substitution in resolveBase.
	 */
	public final void setHostFilter(PooledBytes filter, PooledBytes replacement) {
		if (hostFilter!=null) {
			hostFilter.release();
			hostFilter = null;
			}
		if (filter!=null) hostFilter = filter.copy();
		if (hostReplacement!=null) {
			hostReplacement.release();
			hostReplacement = null;
			}
		if (replacement!=null) hostReplacement = replacement.copy();
		}
	private PooledBytes resolveBase() {
		PooledBytes b = null;
		URL url = host.getCodeBase();
		if (url!=null) {
			String hostname = url.getHost();
			if (hostname!=null) {
				PooledBytes h = PooledBytes.fromString(hostname);
				PooledBytes l = ByteStrings.normalize(h);
				h.release();
				int lowest = 0;
				int idx = l.lastIndexOf('.');
				if (idx>0) {
					boolean isports = true;
					for(int i=l.length()-1; i>idx; i--) {
						char c = l.charAt(i);
						if (c<'0' || c>'9') {
							if (c!=':') {
								isports = false;
								break;
								}
							}
						}
					if (!isports) {
						int n = l.lastIndexOf('.', idx-1);
						lowest = n<0 ? 0 : (n+1);
						}
					}
				if (lowest>0) b = l.substring(lowest); else
				b = l.copy();
				l.release();
				// A derived name found within hostFilter is replaced by a copy of hostReplacement;
				// an empty name never matches.
				if (hostFilter!=null && hostReplacement!=null) {
					boolean changed = false;
					if (b.length()>0) changed = hostFilter.indexOf(b)>=0;
					if (changed) {
						b.release();
						b = hostReplacement.copy();
						}
					}
				}
			}
		// Without a code base or host name, b stays null and the result is basePath alone.
		PooledBytes ret = buildPath(b);
		if (b!=null) b.release();
		return(ret);
		}
	/**
	 * Concatenates basePath and the optional suffix into a new PooledBytes owned by the caller.
	 */
	protected static PooledBytes buildPath(PooledBytes a) {
		TextBuilder builder = TextBuilder.obtain();
		builder.appendBytes(basePath);
		if (a!=null) builder.appendBytes(a);
		PooledBytes path = builder.toByteString();
		return(path);
		}
	public void openResource(PooledBytes path) {
		openDocument(path, true);
		}
	/**
	 * Asks the document host to open the path resolved against its document base, with one of two
	 * target names chosen by newWindow. With no document host, or if any step throws, it falls
	 * back to the SceneRenderer service's removeKey.
	 */
	public void openDocument(PooledBytes path, boolean newWindow) {
		DocumentHost documentHost = host.getDocumentHost();
		if (documentHost!=null) {
			try {
				URL url = new URL(documentHost.getDocumentBase(), path.toString());
				PooledBytes target;
				if (newWindow) target = PooledBytes.fromString(strings[2]); else
					target = PooledBytes.fromString(strings[3]);
				documentHost.openUrl(url, target);
				target.release();
				return;
				} catch (Throwable t) {
				}
			}
		((SceneRenderer)getService(SceneRenderer.KEY)).removeKey(path);
		}
	/**
	 * Returns null when there is no document host or the fetch throws.
	 */
	public PooledBytes getDocumentLocation() {
		DocumentHost documentHost = host.getDocumentHost();
		if (documentHost!=null) {
			try {
				return(documentHost.fetchDocument());
				} catch (Throwable t) {
				}
			}
		return(null);
		}
	/**
	 * Tries up to three times: after each of the first two failures it runs two rounds of gc,
	 * yield and a 500 ms sleep, and the third failure throws with the size and cause. A null
	 * component yields a null image with no retry.
	 */
	public Image createImage(int width, int height) {
		Image img = null;
		int attempts = 0;
		Throwable t;
		while(true) {
			t = null;
			try {
				Component component = host.getComponent();
				if (component!=null) img = component.createImage(width, height);
				break;
				} catch (Throwable x) {
				t = x;
				attempts++;
				if (attempts>=3) {
					throw new RuntimeException(new StringBuffer().append(strings[12]).append(width).append(strings[11]).append(height).append(strings[13]).append(ByteStrings.describe(t)).toString());
					}
				// Free memory and retry.
				try {
					System.gc();
					Thread.yield();
					Thread.sleep(500);
					System.gc();
					Thread.yield();
					Thread.sleep(500);
				} catch (Throwable x2) {}
				}
			}
		return(img);
		}
	private void initQueue() {
		synchronized(lock) {
			queue = TaskQueue.create();
			}
		}
	/**
	 * Releases every queued task, then releases and nulls the queue under the lock, so any later
	 * enqueue releases its task instead of queuing it.
	 */
	private void drainQueue() {
		while(true) {
			Task task = dequeue();
			if (task==null) break;
			task.release();
			}
		synchronized(lock) {
			queue.release();
			queue = null;
			}
		}

	private void enqueue(Task task) {
		synchronized(lock) {
			// With no queue, the task is released at once rather than dropped unreleased.
			if (queue==null) { task.release(); return; }
			queue.add(task);
			}
		}
	private Task dequeue() {
		Task task = null;
		synchronized(lock) {
			if (queue!=null) if (queue.size()>0) task = (Task)queue.poll();
			}
		return(task);
		}
	
	/**
	 * Leaves events queued while there is no host or the host reports stopped. Motion and drag
	 * events go through throttleMove; all others are dispatched in arrival order.
	 */
	private void processEvents() {
		if (host==null) return;
		if (host.isStopped()) return;
		while(true) {
			Task task = dequeue();
			if (task==null) break;
			if ((task instanceof MouseMovedEvent) || (task instanceof MouseDraggedEvent)) {
				throttleMove((PooledTask)task);
				}
			else dispatch(task);
			}
		}
		
	private void resetCounters() {
		counter = 0;
		limit = 0;
		}
	private void releaseHeldMove() {
		if (heldMove!=null) {
			heldMove.release();
			heldMove = null;
			}
		}
	public void setLimit(int l) {
		limit = l;
		}
	/**
	 * A held event is released first, so only the newest motion is kept. With limit 20 and counter
	 * 5, the event is copied into heldMove and the original released; when updates bring counter
	 * to 20, advanceCounter sends the copy. If counter had already reached limit, the event goes
	 * straight out and counter restarts at 0.
	 */
	private void throttleMove(PooledTask task) {
		if (heldMove!=null) {
			heldMove.release();
			heldMove = null;
			}
		boolean available = counter>=limit;
		if (available) {
			dispatch(task);
			counter = 0;
			}
		else {
			if (task instanceof MouseMovedEvent) heldMove = MouseMovedEvent.copyOf((MouseMovedEvent)task); else
			if (task instanceof MouseDraggedEvent) heldMove = MouseDraggedEvent.copyOf((MouseDraggedEvent)task);
			task.release();
			}
		}
	/**
	 * Adds the delta while below limit and caps counter at limit; on reaching it, and on every
	 * call while it stays there, any held motion event is dispatched.
	 */
	private void advanceCounter(int amount) {
		if (counter<limit) {
			counter += amount;
			if (counter<limit) return;
			counter = limit;
			}
		if (heldMove!=null) {
			dispatch(heldMove);
			heldMove = null;
			}
		}
	protected void onInit() {
		setState(LoaderState.LOADING);
		}
	protected void onPoll() {
		// Queued input is handled after the base poll work.
		super.onPoll();
		processEvents();
		}
	/**
	 * Each update harvests a finished load and advances the throttle by the update's delta,
	 * truncated to int.
	 */
	public void receiveEvent(UpdateEvent event) {
		advanceLoader();
		advanceCounter((int)event.delta);
		}

	public void addListener(LoadListener listener) {
		pending.add(listener);
		}
	public void removeListener(LoadListener listener) {
		// Throws for a listener that is not pending; otherwise it notifies the listener after
		// removing it.
		if (!pending.remove(listener)) throw new RuntimeException(new StringBuffer(strings[10]).append(listener).toString());
		listener.onLoaded();
		}
	/**
	 * Returns null when the path is absent or already decoded into another type.
	 */
	public ByteChunk getCachedObject(PooledBytes path) {
		Object v = cache.get(path);
		if (!(v instanceof ByteChunk)) return(null);
		return((ByteChunk)v);
		}
	/**
	 * The first call on a raw chunk decodes its bytes as text in the platform default charset,
	 * releases the chunk and stores the text under a copied key; later calls return that stored
	 * value. A read error stops decoding and keeps the text read so far.
	 */
	public PooledBytes resolvePath(PooledBytes original) {
		Object v = cache.get(original);
		if (v instanceof PooledBytes) return((PooledBytes)v);
		if (v instanceof ByteChunk) {
			ByteChunk chunk = (ByteChunk)v;
			byte[] b = chunk.getBytes();
			BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(b, 0, chunk.length())));
			TextBuilder builder = TextBuilder.obtain();
			boolean ok = true;
			while(ok) {
				try {
					int i = reader.read();
					if (i<0) {
						reader.close();
						break;
						}
					builder.appendChar((char)i);
					} catch (IOException e) {
					ok = false;
					}
				}
			chunk.release();
			PooledBytes site = builder.toByteString();
			cache.removeByKey(original);
			cache.put(original.copy(), site);
			return(site);
			}
		return(null);
		}
	/**
	 * Returns a cached handle, or builds one from raw data only if the source has the blend or
	 * clip attribute, and otherwise returns null. With cacheResult the chunk is released and the
	 * handle replaces it in the cache; without it the chunk stays cached and the handle is not
	 * stored.
	 */
	public TextureHandle loadTexture(PooledBytes source, int depth, boolean cacheResult) {
		TextureHandle handle;
		Object obj = cache.get(source);
		if (obj instanceof TextureHandle) {
			handle = (TextureHandle)obj;
			return(handle);
			}
		if (obj instanceof ByteChunk) {
			ByteChunk chunk = (ByteChunk)obj;
			if (source.hasAttribute(SceneRenderer.ATTRIBUTE_BLEND) || source.hasAttribute(SceneRenderer.ATTRIBUTE_CLIP)) {
				handle = ((SceneRenderer)getService(SceneRenderer.KEY)).createKeyedBuffer(source, chunk.getBytes(), chunk.length(), depth);
				if (cacheResult) chunk.release();
				if (handle==null) throw new RuntimeException(new StringBuffer(strings[0]).append(source).toString());
				if (cacheResult) {
					cache.removeByKey(source);
					cache.put(source.copy(), handle);
					}
				return(handle);
				}
			}
		return(null);
		}
	/**
	 * Both variants wrap an offscreen image from createImage; the plain one passes -1 where the
	 * indexed one passes depth.
	 */
	public TextureHandle createTexture(int width, int height) {
		Image image = createImage(width, height);
		return(((SceneRenderer)getService(SceneRenderer.KEY)).createImageBuffer(image, width, height, -1));
		}
	public TextureHandle createIndexedTexture(int width, int height, int depth) {
		Image image = createImage(width, height);
		return(((SceneRenderer)getService(SceneRenderer.KEY)).createImageBuffer(image, width, height, depth));
		}
	/**
	 * Releases the caller's buffer once the renderer has read it.
	 */
	public TextureHandle createTextureFromBytes(ByteChunk buffer, int width, int height) {
		TextureHandle handle = ((SceneRenderer)getService(SceneRenderer.KEY)).createByteBuffer(buffer.getBytes(), buffer.length(), width, height, -1);
		buffer.release();
		return(handle);
		}
	/**
	 * Looks up the path plus the config file name; raw data there becomes a ResourceHandle stored
	 * in place of the chunk. The template is released on each return, while the cache keeps its
	 * own copy.
	 */
	public ResourceHandle loadFont(PooledBytes path) {
		TextBuilder templateBuilder = TextBuilder.obtain();
		templateBuilder.appendBytes(path);
		templateBuilder.appendBytes(ResourceLoader.CONFIG_FILE_NAME);
		PooledBytes template = templateBuilder.toByteString();
		Object obj = cache.get(template);
		if (obj instanceof ResourceHandle) {
			template.release();
			return((ResourceHandle)obj);
			}
		if (obj instanceof ByteChunk) {
			ResourceHandle handle = ResourceHandle.create(template, (ByteChunk)obj);
			cache.remove(template);
			cache.put(template.copy(), handle);
			template.release();
			return(handle);
			}
		template.release();
		return(null);
		}
	/**
	 * A path ending in the checked suffix is used as-is only while audio is enabled; otherwise its
	 * last four characters are replaced by the alternative suffix. Disabling audio, or finding no
	 * file data, restarts the loop on that alternative. A failed clip with audio on turns audio
	 * off and retries once. Any exception returns null.
	 */
	public TextureHandle loadSound(PooledBytes path) {
		try {
			URL codeBase = host.getCodeBase();
			while(true) {
				String protocolPath = path.toString();
				boolean audio = audioEnabled;
				if (protocolPath.endsWith(strings[5])) {
					if (!audioEnabled) protocolPath = protocolPath.substring(0, protocolPath.length()-4)+strings[8]; else {
						if (!audioChecked) {
							audioChecked = true;
							try {
								if (System.getProperty(strings[6]).startsWith(strings[7])) {
									audioEnabled = false;
									}
								else {
									String version = System.getProperty(strings[4]);
									char javaMaj = version.length()>0 ? version.charAt(0) : 0;
									char javaMin = version.length()>1 ? version.charAt(1) : 0;
									char javaVer = version.length()>2 ? version.charAt(2) : 0;
									// Audio is turned off when the version property is empty or
									// starts with '0', or when it starts with "1." followed by a
									// character outside '2' to '9'.
									if (javaMaj=='\0' || javaMaj=='0') {
										audioEnabled = false;
										}
									else if (javaMaj=='1' && javaMin=='.') {
										if (javaVer<'2' || javaVer>'9') audioEnabled = false;
										}
									}							
								} catch (Throwable t) {
								audioEnabled = false;
								}
							}
						if (!audioEnabled) continue;
						byte[] data = ByteStrings.readFile(path);
						if (data==null) {
							audioEnabled = false;
							continue;
							}
						}
					}
				else audio = false;
				URL url;
				// Resolved against the code base when there is one, otherwise parsed as an
				// absolute URL.
				if (codeBase==null) url=new URL(protocolPath); else url=new URL(codeBase, protocolPath);
				Component component = host.getComponent();
				// Clips come from Applet.getAudioClip, so without an applet component no sound is
				// returned.
				if (!(component instanceof Applet)) return(null);
				AudioClip clip = null;
				try {
					Applet app = (Applet)component;
					clip = app.getAudioClip(url);
					} catch (Throwable t) {
					}
				if (clip!=null) {
					return(((SceneRenderer)getService(SceneRenderer.KEY)).wrap(clip));
					}
				if (!audio) return(null);
				// Retry with the fallback path.
				audioEnabled = false;
				}
			} catch (Throwable t) {
			}
		return(null);
		}
	/**
	 * On a miss it reads the file and caches a copy of its bytes under a copied key; an entry of
	 * another type yields null rather than a reread.
	 */
	public ByteChunk readBytes(PooledBytes path) {
		Object v = cache.get(path);
		if (v==null) {
			byte[] b = ByteStrings.readFile(path);
			if (b==null) return(null);
			ByteChunk chunk = ByteChunk.copyOf(b, 0, b.length);
			cache.put(path.copy(), chunk);
			return(chunk);
			}
		if (!(v instanceof ByteChunk)) return(null);
		return((ByteChunk)v);
		}
	public boolean isReady() {
		if (host==null) return(true);
		return(host.isStopped());
		}
	public void receiveEvent(Task event) {
		}
	/**
	 * Default serialization only.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		}
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		}
	public void validateObject() throws InvalidObjectException {
		}
	public void mouseClicked(MouseEvent event) {}
	public void mouseEntered(MouseEvent event) {}
	public void mouseExited(MouseEvent event) {}
	/**
	 * Each callback wraps its event in a pooled task and queues it for processEvents; clicks,
	 * enter, exit and typed keys are ignored.
	 */
	public void mousePressed(MouseEvent event) { enqueue(MousePressedEvent.fromEvent(event)); }
	public void mouseReleased(MouseEvent event) { enqueue(MouseReleasedEvent.fromEvent(event)); }
	public void mouseDragged(MouseEvent event) { enqueue(MouseDraggedEvent.fromEvent(event)); }
	public void mouseMoved(MouseEvent event) { enqueue(MouseMovedEvent.fromEvent(event)); }
	public void keyPressed(KeyEvent event) { enqueue(PooledKeyEvent.obtain(event)); }
	public void keyReleased(KeyEvent event) { enqueue(KeyReleasedEvent.obtain(event)); }
	public void keyTyped(KeyEvent event) {}
	/**
	 * Sets host before init, then attaches the loader to the host.
	 */
	public static ResourceLoader2 create(SystemComponent parent, AppletHost host) {
		ResourceLoader2 loader = (ResourceLoader2)factory.obtain();
		loader.host = host;
		loader.init(parent, KEY);
		host.attach(loader);
		return(loader);
		}	
	public void recycle() {
		factory.release(this);
		}
	/**
	 * Restores audio to enabled and unchecked, creates a fresh cache, listener queue and event
	 * queue, and zeroes the throttle.
	 */
	public void reset() {
		super.reset();
		audioEnabled = true;
		audioChecked = false;
		cache = PooledHashtable.obtain();
		pending = Queue.obtain();
		initQueue();
		resetCounters();
		}
	/**
	 * The held motion and queued tasks are released first, the host is detached, waiting listeners
	 * are notified through drainPending, and then the loader and cache are released.
	 */
	public void dispose() {
		releaseHeldMove();
		drainQueue();
		if (host!=null) {
			host.detach(this);
			host = null;
			}
		drainPending();
		pending.release();
		pending = null;
		releaseLoader();
		clearCache();
		cache.recycle();
		cache = null;
		super.dispose();
		}
	static Class classForName(String name) {
		try {
			return(Class.forName(name));
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
			}
		}
	// Decodes a hidden string literal.
	private static char[] xorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length>=2) return(chars);
		if (chars.length==0) return(chars);
		chars[0] ^= 62;
		return(chars);
		}
	/**
	 * Applies an XOR key that repeats every five characters to the array in place, then returns
	 * the interned string.
	 */
	private static String xorToString(char[] chars) {
		for(int i=0; i<chars.length; i++) {
			chars[i] ^= i%5==0 ? 82 : i%5==1 ? 81 : i%5==2 ? 82 : i%5==3 ? 58 : 62;
			}
		return(new String(chars).intern());
		}
	}
