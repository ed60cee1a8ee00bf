/*
 * Fixed-point arithmetic with 4096 = 1.0. Angles are fixed degrees. CLDC 1.1's Math has sin, cos,
 * sqrt and toRadians but no atan, so atan is computed here.
 */
package unnamed;

public class FixedMath {
	public static final int ONE = 4096;

	private FixedMath() {
	}

	public static int toFixed(int value) {
		return value << 12;
	}

	/**
	 * Returns the whole part, rounded down.
	 */
	public static int toInt(int value) {
		return value >> 12;
	}

	public static int fromFixed(int value) {
		return toInt(value);
	}

	public static int multiply(int a, int b) {
		return (int)(((long)a * b) >> 12);
	}

	public static int mul(int a, int b) {
		return multiply(a, b);
	}

	public static int divide(int a, int b) {
		return (int)(((long)a << 12) / b);
	}

	public static int div(int a, int b) {
		return divide(a, b);
	}

	public static int sqrt(int value) {
		return (int)Math.sqrt((double)value * ONE);
	}

	public static int sin(int degrees) {
		return round(Math.sin(Math.toRadians(degrees / (double)ONE)) * ONE);
	}

	public static int cos(int degrees) {
		return round(Math.cos(Math.toRadians(degrees / (double)ONE)) * ONE);
	}

	/**
	 * Arc tangent of a fixed slope, in signed fixed degrees -90..90.
	 */
	public static int atan(int slope) {
		double t = slope / (double)ONE;
		boolean inverted = t > 1 || t < -1;

		if (inverted) {
			t = 1 / t;
		}

		// Two halvings of the angle bring |t| under tan(11.25 degrees), where the series is short.
		t = t / (1 + Math.sqrt(1 + t * t));
		t = t / (1 + Math.sqrt(1 + t * t));

		double t2 = t * t;
		double a = 4 * t * (1 - t2 * (1.0 / 3 - t2 * (1.0 / 5 - t2 * (1.0 / 7 - t2 / 9))));

		if (inverted) {
			a = (a > 0 ? Math.PI / 2 : -Math.PI / 2) - a;
		}

		return round(Math.toDegrees(a) * ONE);
	}

	private static int round(double value) {
		return (int)Math.floor(value + 0.5);
	}
}
