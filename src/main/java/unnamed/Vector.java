/*
 * Two-component vector in FixedMath fixed point; z is touched only by the constructors and reset,
 * and most operations change the vector in place.
 */
package unnamed;

public class Vector {
	public int x;
	public int y;
	public int z;

	public Vector(int x, int y) {
		this.x = x;
		this.y = y;
		z = 0;
	}

	public Vector(Vector vector) {
		x = vector.x;
		y = vector.y;
		z = vector.z;
	}
	
	public Vector() {
		reset();
	}

	public void reset() {
		x = 0;
		y = 0;
		z = 0;
	}
	
	public void copyFrom(Vector source) {
		x = source.x;
		y = source.y;
	}

	public static Vector subtract(Vector v1, Vector v2) {
		Vector result = new Vector();
		
		result.x = v1.x - v2.x;
		result.y = v1.y - v2.y;
		
		return result;
	}

	/**
	 * Changes this vector and returns it, so reflect also alters its second argument.
	 */
	public Vector scale(int scalar) {
		x = FixedMath.mul(x, scalar);
		y = FixedMath.mul(y, scalar);
		return this;
	}

	public void divide(int scalar) {
		// A zero scalar leaves the vector unchanged, so normalizing a zero vector does nothing.
		if (scalar != 0) {
			x = FixedMath.div(x, scalar);
			y = FixedMath.div(y, scalar);
		}
	}

	public void normalize() {
		int length = length();

		divide(length);
	}
	
	public int dot(Vector vector) {
		return FixedMath.mul(x, vector.x)
			+ FixedMath.mul(y, vector.y);
	}
	

	public int length() {
		return FixedMath.sqrt(
			FixedMath.mul(x, x)
			+ FixedMath.mul(y, y));
	}
	
	public static Vector reflect(Vector v1, Vector v2) {
		// Computes v1 minus 2(v1·v2)v2, which is the reflection when v2 has unit length.
		int dot = v1.dot(v2);
		Vector vec = v2.scale(2 * dot);
		Vector result = subtract(v1, vec);
		return result;
	}
	

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("x: ");
		buffer.append(x);
		buffer.append(", y: ");
		buffer.append(y);
		return buffer.toString();
	}

}
