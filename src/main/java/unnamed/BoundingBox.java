/*
 * The bounds of a clip's group or frame-table entry, relative to the sprite's position.
 */
package unnamed;

public class BoundingBox {
	public int x, y, width, height;
	/** The same values as x and y. */
	public int offsetX, offsetY;

	public BoundingBox(Clip clip, int index, int[] b) {
		x = offsetX = b[0];
		y = offsetY = b[1];
		width = b[2];
		height = b[3];
	}

	public int x(int flags) {
		return Clip.transformX(x, y, width, height, flags);
	}

	public int y(int flags) {
		return Clip.transformY(x, y, width, height, flags);
	}

	public int getWidth(int flags) {
		return (flags & 4) != 0 ? height : width;
	}

	public int getHeight(int flags) {
		return (flags & 4) != 0 ? width : height;
	}
}
