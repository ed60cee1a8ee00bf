/*
 * A rectangle: x and y are the top-left corner, and contains includes the top and left edges only.
 */
package unnamed;

public class Bounds {
	public int x, y, width, height;

	public void set(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public boolean contains(int px, int py) {
		return px >= x && py >= y && px < x + width && py < y + height;
	}
}
