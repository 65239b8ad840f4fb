/*
 * Computes display values for a pooled tween whose base object, and often its progress object, is
 * a PooledWidget. Each getter reads a value from the base widget's render, layer or bounds data.
 * Where progress is also a PooledWidget, the getter combines the two values through the inherited
 * lerpInt or lerpFloat. getTurret picks an image reference by elapsed count through pickImage,
 * checks that it resolves to a Turret and reports its id to the handler. Instances come from one
 * static ObjectPool through obtain and go back through dispose.
 */
package app.pool;

import neat.PooledBytes;
import neat.Shadow;
import neat.ShadowRef;
import neat.system.ObjectPool;

public class ComputedStyle extends Tween{

	private static ObjectPool pool;
	
	private static Class loaderClass;
	private static String[] names;	
	
	static {
		// names is filled before the pool is built, and getTurret later reads its first entry for
		// its error message.
		names = new String[]{decode(""), decode("")};
		pool = new ObjectPool(ComputedStyle.class);
	}	
	
	public static ComputedStyle obtain(){
		return (ComputedStyle)pool.obtain();
	}
	
	public void dispose(){
		pool.release(this);
	}
	
	/**
	 * Scales a widget's capacity by the lifetime of the Countdown that its layer holds for
	 * pooledBytes, in thousandths. Capacity 200 with lifetime 1500 gives 200*1500/1000 = 300.
	 * Integer division truncates, so capacity 3 with lifetime 333 gives 0. A widget with no layer
	 * or no matching entry counts as 0.
	 */
	public int computeWidth(PooledBytes pooledBytes){
		boolean isFound = false;
		PooledWidget rend = ((PooledWidget)getBase());
		int result = 0;
		result = rend.capacity;
		if(rend.layer != null){	
			Countdown c = (Countdown)rend.layer.get(pooledBytes);
			if(c != null){
				isFound = true;
				result = (result * c.lifetime)/1000;
			}
		}
		
		// Drops the raw capacity when no Countdown was found, so an unmatched base never passes
		// its unscaled capacity on.
		if(!isFound) result = 0;
		
		if(progress instanceof PooledWidget){
			int otherResult = 0;
			boolean isOtherFound = false;
			
			otherResult = ((PooledWidget)progress).capacity;

			if(((PooledWidget)progress).layer != null){
				Countdown c = (Countdown)((PooledWidget)progress).layer.get(pooledBytes);
				if(c != null){
					isOtherFound = true;
					otherResult = (otherResult * c.lifetime)/1000;
				}
			}			
			
			if(!isOtherFound) otherResult = 0;
			
			// A side without a match enters the blend as 0, and with neither side matched the
			// result is 0 without calling lerpInt. When progress is not a PooledWidget, the base
			// result is returned unblended.
			if(isOtherFound || isFound){
				result = lerpInt(result, otherResult);
			}else{
				result = 0;
			}
		}
	
		return result;
	}

	// A fixed overlay wins; otherwise the mask entries are cycled by the elapsed value.
	static final ShadowRef pickImage(PooledWidget rendering, int elapsed){
		ShadowRef result = null;
		
		if(rendering.overlay != null){
			result =  rendering.overlay;
		}else{
			if(rendering.mask != null && elapsed >= 0){
				// Negative elapsed or an empty mask gives null. With three entries and elapsed 7,
				// the index is 7 % 3 = 1.
				result = rendering.mask.size() > 0 ? (ShadowRef)rendering.mask.get(elapsed % rendering.mask.size()) : null;
			}
		}	
		
		return result;
	}
	

	/**
	 * Returns null when pickImage finds nothing. When the resolved object is not a Turret, it
	 * throws a RuntimeException built from the first entry of names and the reference.
	 */
	public Turret getTurret(){
		Shadow res = null;
		ShadowRef d = pickImage(((PooledWidget)getBase()), getElapsed());
		if(d == null){
			return null;
		}
		res = d.get();
		
		if(!(res instanceof Turret)){
			throw new RuntimeException(new StringBuffer(names[0]).append(d).toString());			
		}
		
		// The handler, if any, receives the chosen reference's id only after the type check
		// passes.
		Handler handler = getHandler();
		if(handler != null){
			handler.handle(d.id);
		}
		
		return (Turret)res;
	}

	/**
	 * Returns 0 without a base render, and the progress render is read only when the base render
	 * exists.
	 */
	public int getMinWidth(){
		PooledWidget rend = ((PooledWidget)getBase());
		int result = 0;
		
		if(rend.render != null){
			result =rend.render.minWidth;
			
			if(progress instanceof PooledWidget && ((PooledWidget)progress).render != null){
				result = lerpInt(result, ((PooledWidget)progress).render.minWidth);
			}
		}
		
		return result;		
	}
	
	/**
	 * Unlike the other size getters, never blends with progress.
	 */
	public int getWidthUnit(){
		PooledWidget rend = ((PooledWidget)getBase());
		int result = 0;
		
		if(rend.render != null){
			result =rend.render.widthUnit;
		}
		
		return result;		
	}	
	
	public int getMinHeight(){
		PooledWidget rend = ((PooledWidget)getBase());
		int result = 0;
		
		if(rend.render != null){
			result =rend.render.minHeight;
			
			if(progress instanceof PooledWidget && ((PooledWidget)progress).render != null){
				result = lerpInt(result, ((PooledWidget)progress).render.minHeight);
			}
		}
		
		return result;		
	}
	
	public int getMaxWidth(){
		PooledWidget rend = ((PooledWidget)getBase());
		int result = 0;
		
		if(rend.render != null){
			result =rend.render.maxWidth;
			
			if(progress instanceof PooledWidget && ((PooledWidget)progress).render != null){
				result = lerpInt(result, ((PooledWidget)progress).render.maxWidth);
			}
		}
		
		return result;		
	}	
	
	/**
	 * A negative base value is returned as is with no blending, and a negative target value is
	 * skipped, so base 1.5 with target -1 stays 1.5. Without a base render the result is -1. The
	 * scale, rotation and skew getters below follow the same rule.
	 */
	public float getLineSpacing(){
		PooledWidget rend = ((PooledWidget)getBase());
		float result = -1;
		
		if(rend.render != null){
			result =rend.render.lineSpacing;

			if(result < 0) return result;
			
			if(progress instanceof PooledWidget && ((PooledWidget)progress).render != null){
				if(((PooledWidget)progress).render.lineSpacing >= 0)
					result = lerpFloat(result,((PooledWidget)progress).render.lineSpacing);
			}
		}

		return result;		
	}	
	
	public float getScaleX(){
		PooledWidget rend = ((PooledWidget)getBase());
		float result = -1;
		
		if(rend.render != null){
			result =rend.render.scaleX;

			if(result < 0) return result;
			
			if(progress instanceof PooledWidget && ((PooledWidget)progress).render != null){
				if(((PooledWidget)progress).render.scaleX >= 0)
					result = lerpFloat(result,((PooledWidget)progress).render.scaleX);
			}
		}

		return result;		
	}	
	
	public float getScaleY(){
		PooledWidget rend = ((PooledWidget)getBase());
		float result = -1;
		
		if(rend.render != null){
			result =rend.render.scaleY;

			if(result < 0) return result;
			
			if(progress instanceof PooledWidget && ((PooledWidget)progress).render != null){
				if(((PooledWidget)progress).render.scaleY >= 0)
					result = lerpFloat(result,((PooledWidget)progress).render.scaleY);
			}
		}

		return result;		
	}	
	
	public float getRotation(){
		PooledWidget rend = ((PooledWidget)getBase());
		float result = -1;
		
		if(rend.render != null){
			result =rend.render.rotation;

			if(result < 0) return result;
			
			if(progress instanceof PooledWidget && ((PooledWidget)progress).render != null){
				if(((PooledWidget)progress).render.rotation >= 0)
					result = lerpFloat(result,((PooledWidget)progress).render.rotation);
			}
		}

		return result;		
	}

	public float getSkewX(){
		PooledWidget rend = ((PooledWidget)getBase());
		float result = -1;
		
		if(rend.render != null){
			result =rend.render.skewX;

			if(result < 0) return result;
			
			if(progress instanceof PooledWidget && ((PooledWidget)progress).render != null){
				if(((PooledWidget)progress).render.skewX >= 0)
					result = lerpFloat(result,((PooledWidget)progress).render.skewX);
			}
		}

		return result;		
	}
	
	public float getSkewY(){
		PooledWidget rend = ((PooledWidget)getBase());
		float result = -1;
		
		if(rend.render != null){
			result =rend.render.skewY;

			if(result < 0) return result;
			
			if(progress instanceof PooledWidget && ((PooledWidget)progress).render != null){
				if(((PooledWidget)progress).render.skewY >= 0)
					result = lerpFloat(result,((PooledWidget)progress).render.skewY);
			}
		}

		return result;		
	}	

	/**
	 * Returns the result of copy() on the stored border image rather than the field itself, or
	 * null when render or the image is absent.
	 */
	public PooledBytes getBorderImage(){
		PooledWidget rend = ((PooledWidget)getBase());
		
		if(rend.render == null) return null;
		
		if(rend.render.borderImage == null) return null;
		
		return rend.render.borderImage.copy();		
	}

	/**
	 * Returns -1 when the base widget has no bounds, and bounds values are never blended with
	 * progress.
	 */
	public int getMaxLines(){
		PooledWidget bounds = ((PooledWidget)getBase());
		
		if(bounds.bounds == null) return -1;
		
		return bounds.bounds.maxLines;
	}

	public int getMaxLength(){
		PooledWidget bounds = ((PooledWidget)getBase());
		
		if(bounds.bounds == null) return -1;
		
		return bounds.bounds.maxLength;
	}

	public PooledBytes getEndIcon(){
		PooledWidget bounds = ((PooledWidget)getBase());
		
		if(bounds.bounds == null) return null;
		
		if(bounds.bounds.endIcon == null) return null;
		
		return bounds.bounds.endIcon.copy();
	}

	public PooledBytes getStartIcon(){
		PooledWidget bounds = ((PooledWidget)getBase());
		
		if(bounds.bounds == null) return null;
		
		if(bounds.bounds.startIcon == null) return null;
		
		return bounds.bounds.startIcon.copy();
	}	
	
	protected void applyStep(){
		super.applyStep();
	}

	protected void beforeStep(){
		super.beforeStep();
	}

	public void reset(){
		super.reset();
	}

	public void clearReferences(){
		super.clearReferences();
	}
	
	/**
	 * Turns the checked ClassNotFoundException into a NoClassDefFoundError that keeps its message,
	 * so callers need no try block.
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
		// XOR with the same key undoes itself, so this loop both masks and unmasks. The key
		// repeats every five characters and differs per class, and the result is interned.
		char[] chars = masked.toCharArray();
		for(int i = 0; i < chars.length; i++){
			int key;
			switch(i % 5){
				case 0: key = 77; break;
				case 1: key = 99; break;
				case 2: key = 96; break;
				case 3: key = 112; break;
				default: key = 11; break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
