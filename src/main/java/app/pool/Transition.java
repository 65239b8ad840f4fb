/*
 * Pooled Shadow subtype that carries one Listener. obtain and newShadow take instances from a
 * class-wide pool, and release returns them. reset only defers to the superclass, while
 * clearReferences disposes the listener and nulls it before clearing the superclass state.
 */
package app.pool;

import neat.Shadow;
import neat.system.ObjectPool;

public class Transition extends Shadow{

	private static ObjectPool pool;
	public Listener listener = null;
	
	private static Class styleClass;
	private static String className;	
	
	
	static {
		className = decode("");
		pool = new ObjectPool(Transition.class);
	}

	public void release(){
		pool.release(this);
	};
	
	public static Shadow newShadow(){
		return (Shadow)pool.obtain();
	}
	

	
	public static Transition obtain(){
		return (Transition)pool.obtain();
	}
	
	public void reset(){
		super.reset();
	}
	
	public void clearReferences(){
		// The null check lets clearReferences run on an instance that never had a listener, and
		// nulling afterwards keeps a repeated call from disposing it twice.
		if(listener != null){
			listener.dispose();
			listener = null;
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
				case 0: key = 83; break;
				case 1: key = 34; break;
				case 2: key = 13; break;
				case 3: key = 90; break;
				default: key = 89; break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
}
