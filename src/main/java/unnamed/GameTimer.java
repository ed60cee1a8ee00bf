package unnamed;

public class GameTimer {
	private long start = System.currentTimeMillis();

	/**
	 * Returns the fixed-point seconds since the timer was made.
	 */
	public int getTime() {
		return (int)(((System.currentTimeMillis() - start) << 12) / 1000);
	}
}
