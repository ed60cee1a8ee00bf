/*
 * A mutable pair of int coordinates; the no-argument constructor starts at (0, 0), and isAt
 * compares both exactly.
 */
package unnamed;

public class Point {
	public int x;
	public int y;

	public Point() {
		reset();
	}

	public Point(Point point) {
		copyFrom(point);
	}

	public void set(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void reset() {
		set(0, 0);
	}

	public void copyFrom(Point point) {
		set(point.x, point.y);
	}

	public boolean isAt(int x, int y) {
		return this.x == x && this.y == y;
	}
}
