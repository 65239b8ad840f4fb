/*
 * Pooled state record holding a command line's label, many ResourceRef images with their offsets
 * and sizes, two layout tables and a set of key buffers. acquire and newShadow both take an
 * instance from one shared pool, and release gives it back. reset puts every int field back to its
 * default, and recycle frees every reference field before the parent's recycle runs. reset leaves
 * references alone and recycle leaves ints alone, so both are needed to clear an instance fully.
 */
package app.pool;

import neat.PooledBytes;
import neat.PooledHashtable;
import neat.PooledState;
import neat.ResourceRef;
import neat.system.ObjectPool;

public class CommandLineState extends PooledState {

	/**
	 * Shared by every instance: acquire and newShadow draw from it and release returns to it.
	 */
	private static ObjectPool pool = new ObjectPool(CommandLineState.class);
	
	public PooledBytes label = null;
	public ResourceRef hint = null;
	public int index;
	public int width;
	public ResourceRef icon = null;
	public int anchorX;
	public int anchorY;
	public int minX;
	public int minY;
	public int maxX;
	public int maxY;
	public int pivotX;
	public int pivotY;
	public PooledBytes caption = null;
	public ResourceRef captionImage = null;
	public int captionX;
	public int captionY;
	public ResourceRef frame = null;
	public int frameX;
	public int frameY;
	public PooledBytes tag = null;
	public int tagX;
	public int tagY;
	public ResourceRef overlay = null;
	public int overlayX;
	public int overlayY;
	public ResourceRef shadow = null;
	public int shadowX;
	public int shadowY;
	public int scaleA;
	public int scaleB;
	public int scaleC;
	public int scaleD;
	public ResourceRef badge = null;
	public int badgeX;
	public int badgeY;
	public ResourceRef arrow = null;
	public int arrowX;
	public int arrowY;
	public int arrowW;
	public int arrowH;
	public int rowA;
	public int rowB;
	public ResourceRef marker = null;
	public int markerX;
	public int markerY;
	public ResourceRef cursor = null;
	public int cursorX;
	public int cursorY;
	public int tickCount;
	public int spacing;
	public int limit;
	public int padding;
	public ResourceRef thumb = null;
	public int thumbX;
	public int thumbY;
	public ResourceRef slot = null;
	public int slotX;
	public int slotY;
	public int slotW;
	public int slotH;
	public int countA;
	public int countB;
	public ResourceRef glyph = null;
	public PooledHashtable layout = null;
	public PooledHashtable autoHints = null;
	public PooledBytes keyA = null;
	public PooledBytes keyB = null;
	public PooledBytes keyC = null;
	public PooledBytes keyD = null;
	public PooledBytes keyE = null;
	public int mode;
	public PooledBytes keyF = null;
	public PooledBytes keyG = null;
	public int timeout;
	public PooledBytes keyH = null;
	public PooledBytes keyI = null;
	public int selected;
	public int flagA;
	public int flagB;
	public PooledBytes keyJ = null;
	public ResourceRef preview = null;

	/**
	 * Returns this instance to the shared pool; it calls neither recycle nor reset itself.
	 */
	public void release() {
		pool.release(this);
	}

	/**
	 * Draws from the same pool as acquire but types the result as the PooledState parent, for
	 * callers that work with that type.
	 */
	public static PooledState newShadow() {
		return (PooledState) pool.acquire();
	}

	public static CommandLineState acquire() {
		return (CommandLineState) pool.acquire();
	}
	
	public CommandLineState() {
	}
	
	/**
	 * Runs the parent reset first, then sets every int field back. Most become 0, while mode and
	 * selected become -1 and timeout becomes 30000.
	 */
	public void reset() {
		super.reset();
		index = 0;
		width = 0;
		anchorX = 0;
		anchorY = 0;
		pivotX = 0;
		pivotY = 0;
		minX = 0;
		minY = 0;
		maxX = 0;
		maxY = 0;
		captionX = 0;
		captionY = 0;
		frameX = 0;
		frameY = 0;
		tagX = 0;
		tagY = 0;
		overlayX = 0;
		overlayY = 0;
		shadowX = 0;
		shadowY = 0;
		scaleA = 0;
		scaleB = 0;
		scaleC = 0;
		scaleD = 0;
		badgeX = 0;
		badgeY = 0;
		arrowX = 0;
		arrowY = 0;
		arrowW = 0;
		arrowH = 0;
		rowA = 0;
		rowB = 0;
		markerX = 0;
		markerY = 0;
		cursorX = 0;
		cursorY = 0;
		tickCount = 0;
		spacing = 0;
		limit = 0;
		padding = 0;
		thumbX = 0;
		thumbY = 0;
		slotX = 0;
		slotY = 0;
		slotW = 0;
		slotH = 0;
		countA = 0;
		countB = 0;
		flagA = 0;
		flagB = 0;
		mode = -1;
		timeout = 30000;
		selected = -1;
	}
	
	/**
	 * Releases the PooledBytes fields and recycles the ResourceRef and PooledHashtable fields,
	 * nulling each one so a repeat call skips it. The parent recycle runs only after all of them
	 * are freed.
	 */
	public void recycle() {
		if(label != null) {
			label.release();
			label = null;
		}
		if(hint != null) {
			hint.recycle();
			hint = null;
		}
		if(icon != null) {
			icon.recycle();
			icon = null;
		}
		if(caption != null) {
			caption.release();
			caption = null;
		}
		if(captionImage != null) {
			captionImage.recycle();
			captionImage = null;
		}
		if(frame != null) {
			frame.recycle();
			frame = null;
		}
		if(tag != null) {
			tag.release();
			tag = null;
		}
		if(overlay != null) {
			overlay.recycle();
			overlay = null;
		}
		if(shadow != null) {
			shadow.recycle();
			shadow = null;
		}
		if(badge != null) {
			badge.recycle();
			badge = null;
		}
		if(arrow != null) {
			arrow.recycle();
			arrow = null;
		}
		if(marker != null) {
			marker.recycle();
			marker = null;
		}
		if(cursor != null) {
			cursor.recycle();
			cursor = null;
		}
		if(thumb != null) {
			thumb.recycle();
			thumb = null;
		}
		if(slot != null) {
			slot.recycle();
			slot = null;
		}
		if(glyph != null) {
			glyph.recycle();
			glyph = null;
		}
		// layout and autoHints are recycled like the image references rather than released like
		// the buffers.
		if(layout != null) {
			layout.recycle();
			layout = null;
		}
		if(autoHints != null) {
			autoHints.recycle();
			autoHints = null;
		}
		if(keyA != null) {
			keyA.release();
			keyA = null;
		}
		if(keyB != null) {
			keyB.release();
			keyB = null;
		}
		if(keyC != null) {
			keyC.release();
			keyC = null;
		}
		if(keyD != null) {
			keyD.release();
			keyD = null;
		}
		if(keyE != null) {
			keyE.release();
			keyE = null;
		}
		if(keyF != null) {
			keyF.release();
			keyF = null;
		}
		if(keyG != null) {
			keyG.release();
			keyG = null;
		}
		if(keyH != null) {
			keyH.release();
			keyH = null;
		}
		if(keyI != null) {
			keyI.release();
			keyI = null;
		}
		if(keyJ != null) {
			keyJ.release();
			keyJ = null;
		}
		if(preview != null) {
			preview.recycle();
			preview = null;
		}
		super.recycle();
	}
	

}
