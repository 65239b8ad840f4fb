/*
 * Contract for objects that can be released and set to a frame from an age.
 */
package app.pool;

public interface Worker {
	void release();
	
	void setFrame(int age);
}
