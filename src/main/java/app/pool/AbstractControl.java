/*
 * Abstract control base whose reset zeroes count after the parent's reset.
 */
package app.pool;

public abstract class AbstractControl extends Component2 {
			
	public int count;
	
	public static boolean isLooped;

	
	public void reset() {
		super.reset();
		count = 0;
	}
	
	public void release() {
		super.release();
	}
		
}
