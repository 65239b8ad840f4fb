/*
 * Pooled Shadow subtype that holds a drawable reference and text bytes. obtain and newShadow both
 * draw from one class-wide pool, with newShadow typed as Shadow for generic callers, and release
 * returns the instance to it. clearReferences recycles the drawable and disposes the text, nulling
 * both before the superclass clears its own state.
 */
package app.pool;

import neat.PooledBytes;
import neat.Shadow;
import neat.ShadowRef;
import neat.system.ObjectPool;

public class Decoration extends Shadow {

	private static ObjectPool pool;

	public ShadowRef drawable = null;
	public PooledBytes text = null;
		
	private static Class styleClass;
	private static String className;
	
	static {
		className = decode("");
		pool = new ObjectPool(Decoration.class);
	}

	public void release(){
		pool.release(this);
	};
	
	public static Shadow newShadow(){
		return (Shadow)pool.obtain();
	}
	

	
	public static Decoration obtain(){
		return (Decoration)pool.obtain();
	}
	
	public void reset(){
		super.reset();
	}

	/**
	 * Each field is nulled after release, so a repeated call leaves it alone.
	 */
	public void clearReferences(){
		if(drawable != null){
			drawable.recycle();
			drawable = null;
		}
		
		if(text != null){
			text.dispose();
			text = null;
		}
		
		super.clearReferences();
	}

	static Class loadClass(String name){
		try{
			return Class.forName(name);
		}catch (ClassNotFoundException e){
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	// Strings are stored XOR-masked with a rotating five-value key.
	private static String decode(String masked){
		char[] chars = masked.toCharArray();
		for(int i = 0; i < chars.length; i++){
			int key;
			switch(i % 5){
				case 0: key = 91; break;
				case 1: key = 9; break;
				case 2: key = 127; break;
				case 3: key = 23; break;
				default: key = 115; break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
}
