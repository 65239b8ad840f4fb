/*
 * Pooled Shadow subtype holding a widget's display flags and numeric settings, plus PooledBytes
 * values for the border, the padding, margin and border of each side, and two images. reset
 * returns every flag and number to its default but leaves the byte fields alone. clearReferences
 * disposes and nulls each byte field before the superclass clears. Instances come from obtain or
 * newShadow and go back through release.
 */
package app.pool;

import neat.PooledBytes;
import neat.Shadow;
import neat.system.ObjectPool;

public class Style extends Shadow{

	private static ObjectPool pool;

	public int mode;

	public PooledBytes border = null;
	public int quality;

	public boolean autoSize;
	public boolean opaque;
	public boolean scalable;
	public int opacity;
	public boolean clipped;

	public PooledBytes topPadding = null;
	public PooledBytes rightPadding = null;
	public PooledBytes bottomPadding = null;
	public PooledBytes leftPadding = null;

	public PooledBytes topMargin = null;
	public PooledBytes rightMargin = null;
	public PooledBytes bottomMargin = null;
	public PooledBytes leftMargin = null;

	public PooledBytes topBorder = null;
	public PooledBytes rightBorder = null;
	public PooledBytes bottomBorder = null;
	public PooledBytes leftBorder = null;

	public PooledBytes normalImage = null;
	public PooledBytes hoverImage = null;

	public boolean filtered;
	public boolean dithered;
	public boolean antialias;
	public boolean smooth;
	public boolean locked;
	public boolean hidden;
	public int rotation;
	
	private static Class styleClass;
	private static String styleClassName;	
	
	static {
		styleClassName = decode("");
		pool = new ObjectPool(Style.class);
	}

	public void release(){
		pool.release(this);
	};
	
	public static Shadow newShadow(){
		return (Shadow)pool.obtain();
	}
	

	
	public static Style obtain(){
		return (Style)pool.obtain();
	}
	
	/**
	 * Every flag defaults to true except clipped, hidden and locked. Opacity and quality default
	 * to 100, and rotation and mode to -1. PooledBytes fields are not touched here, so a caller
	 * relying on reset alone keeps whatever they held.
	 */
	public void reset(){
		super.reset();
		autoSize = true;
		clipped = false;
		opaque = true;
		opacity = 100;
		scalable = true;
		quality = 100;
		hidden = false;
		locked = false;
		smooth = true;
		antialias = true;
		dithered = true;
		filtered = true;
		rotation = -1;
		mode = -1;
	}

	/**
	 * Each field is disposed and then nulled, so a second call finds nothing to dispose. The
	 * superclass is cleared last, after every field of this class.
	 */
	public void clearReferences(){
		if(border != null){
			border.dispose();
			border = null;
		}
		if(leftBorder != null){
			leftBorder.dispose();
			leftBorder = null;
		}
		if(rightBorder != null){
			rightBorder.dispose();
			rightBorder = null;
		}
		if(topBorder != null){
			topBorder.dispose();
			topBorder = null;
		}
		if(bottomBorder != null){
			bottomBorder.dispose();
			bottomBorder = null;
		}
		if(leftPadding != null){
			leftPadding.dispose();
			leftPadding = null;
		}
		if(rightPadding != null){
			rightPadding.dispose();
			rightPadding = null;
		}
		if(topPadding != null){
			topPadding.dispose();
			topPadding = null;
		}
		if(bottomPadding != null){
			bottomPadding.dispose();
			bottomPadding = null;
		}
		if(leftMargin != null){
			leftMargin.dispose();
			leftMargin = null;
		}
		if(rightMargin != null){
			rightMargin.dispose();
			rightMargin = null;
		}
		if(topMargin != null){
			topMargin.dispose();
			topMargin = null;
		}
		if(bottomMargin != null){
			bottomMargin.dispose();
			bottomMargin = null;
		}
		if(normalImage != null){
			normalImage.dispose();
			normalImage = null;
		}
		if(hoverImage != null){
			hoverImage.dispose();
			hoverImage = null;
		}
		super.clearReferences();
	}

	/**
	 * Wraps the checked lookup failure in a NoClassDefFoundError with the same message.
	 */
	static Class loadClass(String name){
		try{
			return Class.forName(name);
		}catch (ClassNotFoundException e){
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	// Strings are stored XOR-masked with a rotating five-value key.
	private static String decode(String masked){
		// XOR with a fixed key undoes itself, so the same loop masks and unmasks, and results are
		// interned.
		char[] chars = masked.toCharArray();
		for(int i = 0; i < chars.length; i++){
			int key;
			switch(i % 5){
				case 0: key = 76; break;
				case 1: key = 71; break;
				case 2: key = 116; break;
				case 3: key = 19; break;
				default: key = 35; break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
