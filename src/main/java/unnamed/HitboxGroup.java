/*
 * A closed outline of walls. It holds its own copies, so moving a group leaves the walls it was
 * built from where they are.
 */
package unnamed;

public class HitboxGroup {
	private Wall[] walls;
	private int count;

	public HitboxGroup(int capacity) {
		walls = new Wall[capacity];
		count = 0;
	}

	public void addWalls(Wall[] source) {
		addWallsFrom(source, 0);
	}

	/**
	 * Adds as many walls as the group holds, starting at source[start].
	 */
	public void addWallsFrom(Wall[] source, int start) {
		for (int i = start; count < walls.length && i < source.length; i++) {
			walls[count++] = new Wall(source[i]);
		}
	}

	public int size() {
		return count;
	}

	public void copyFrom(HitboxGroup group) {
		count = 0;

		for (int i = 0; i < group.count && i < walls.length; i++) {
			walls[count++] = new Wall(group.walls[i]);
		}
	}

	public void translate(int dx, int dy) {
		for (int i = 0; i < count; i++) {
			walls[i].translate(dx, dy);
		}
	}

	/**
	 * True when the point lies inside the outline, whichever way it winds: a ray to the right
	 * crosses the outline an odd number of times.
	 */
	public boolean contains(Point point) {
		boolean inside = false;

		for (int i = 0; i < count; i++) {
			Point a = walls[i].start;
			Point b = walls[i].end;

			if ((a.y > point.y) != (b.y > point.y)
				&& point.x < a.x + (long)(b.x - a.x) * (point.y - a.y) / (b.y - a.y))
			{
				inside = !inside;
			}
		}

		return inside;
	}

	public void destroy() {
		for (int i = 0; i < count; i++) {
			walls[i].destroy();
			walls[i] = null;
		}

		count = 0;
	}
}
