package app.pool;

/**
 * A step of a tween: the value it applies to its node (-1 for none) and the
 * time in milliseconds it takes to reach it from the step before.
 */
public class Progress extends Component2 {
	public int h;
	public int i;

	/**
	 * After a reset, a step applies no value and takes no time.
	 */
	public void reset() {
		super.reset();
		h = -1;
		i = 0;
	}
}
