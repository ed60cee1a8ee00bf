/*
 * Absolute value of an int, by negating it when below zero.
 */
package unnamed;

public class Util {
	private Util() {
	}

	public static int abs(int value) {
		return value < 0 ? -value : value;
	}
}
