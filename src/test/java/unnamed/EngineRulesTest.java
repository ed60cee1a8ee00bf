/*
 * Unit tests pinning the engine's geometry and fixed-point rules: segment crossings, which side a
 * point lies on, direction and bounce angles in whole degrees, FixedMath arithmetic and
 * trigonometry with 4096 = 1.0, and HitboxGroup's inside test and copying. The helpers build fresh
 * walls and points, so no test shares objects with another.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EngineRulesTest {
	private static Wall wall(int x, int y, int x2, int y2) {
		Wall wall = new Wall();
		wall.setPoints(x, y, x2, y2);
		return wall;
	}

	private static Point point(int x, int y) {
		Point point = new Point();
		point.set(x, y);
		return point;
	}

	@Test
	public void wallsIntersectOnlyInsideBothSegments() {
		Wall floor = wall(0, 0, 100, 0);

		Point hit = Wall.intersectionPoint(floor, wall(50, -50, 50, 50));
		assertTrue(hit.isAt(50, 0));

		// intersect still returns a value for this pair, whose lines cross beyond the floor's end,
		// while intersectionPoint reports (-1, -1) for the same pair.
		Point beyond = Wall.intersect(floor, wall(150, -50, 150, 50));
		assertEquals(6144, beyond.x);
		assertEquals(2048, beyond.y);
		assertTrue(Wall.intersectionPoint(floor, wall(150, -50, 150, 50)).isAt(-1, -1));
		// This vertical wall stops at y = 10, short of the floor, so there is no crossing.
		assertTrue(Wall.intersectionPoint(floor, wall(50, 10, 50, 50)).isAt(-1, -1));

		// Parallel floors give (-1, -1) even from intersect; overlapping collinear segments also
		// give no single point.
		assertTrue(Wall.intersect(floor, wall(0, 10, 100, 10)).isAt(-1, -1));
		assertTrue(Wall.intersectionPoint(floor, wall(20, 0, 80, 0)).isAt(-1, -1));
	}

	@Test
	public void orientationTellsTheSide() {
		// With y down, a point below the segment gives -1 and one above gives 1. Collinear points
		// give 0 between the ends, 1 past the end and -1 before the start.
		assertEquals(-1, Wall.orientation(0, 0, 10, 0, 5, 5));
		assertEquals(1, Wall.orientation(0, 0, 10, 0, 5, -5));
		assertEquals(0, Wall.orientation(0, 0, 10, 0, 5, 0));
		assertEquals(0, Wall.orientation(0, 0, 10, 0, 10, 0));
		assertEquals(1, Wall.orientation(0, 0, 10, 0, 15, 0));
		assertEquals(-1, Wall.orientation(0, 0, 10, 0, -5, 0));
		assertEquals(-1, wall(0, 0, 10, 0).sideOf(3, 1));
	}

	@Test
	public void directionAngleCountsCounterClockwiseWithYDown() {
		Point origin = point(0, 0);

		// Angles come back in whole degrees, not fixed, and a negative y counts as upward.
		assertEquals(0, Wall.directionAngle(origin, point(10, 0)));
		assertEquals(45, Wall.directionAngle(origin, point(10, -10)));
		assertEquals(90, Wall.directionAngle(origin, point(0, -10)));
		assertEquals(135, Wall.directionAngle(origin, point(-10, -10)));
		assertEquals(180, Wall.directionAngle(origin, point(-10, 0)));
		assertEquals(225, Wall.directionAngle(origin, point(-10, 10)));
		assertEquals(270, Wall.directionAngle(origin, point(0, 10)));
		assertEquals(315, Wall.directionAngle(origin, point(10, 10)));
	}

	@Test
	public void reflectedAngleMirrorsTheRayAboutTheWall() {
		Wall floor = new Wall();
		floor.angleOffset = false;
		floor.setPoints(0, 0, 100, 0);

		// A ray heading down-right at 315 degrees bounces off the floor to 45, and one at 225
		// bounces to 135; a ray heading right at 0 bounces off a vertical wall to 180.
		assertEquals(45, Wall.reflectedAngle(floor, wall(0, 0, 10, 10)));
		assertEquals(135, Wall.reflectedAngle(floor, wall(10, 0, 0, 10)));

		Wall side = new Wall();
		side.angleOffset = false;
		side.setPoints(0, 0, 0, 100);
		assertEquals(180, Wall.reflectedAngle(side, wall(0, 0, 10, 0)));
	}

	@Test
	public void fixedMathKeepsTwelveFractionBits() {
		assertEquals(FixedMath.toFixed(6), FixedMath.mul(FixedMath.toFixed(3), FixedMath.toFixed(2)));
		// The raw operands, 1228800 each, have a product beyond int range, so this passes only
		// because multiply works in long.
		assertEquals(FixedMath.toFixed(90000), FixedMath.multiply(FixedMath.toFixed(300), FixedMath.toFixed(300)));
		assertEquals(1024, FixedMath.div(FixedMath.toFixed(1), FixedMath.toFixed(4)));
		assertEquals(FixedMath.toFixed(-500), FixedMath.divide(FixedMath.toFixed(1000), -8192));
		// toInt rounds down, so 2 + 4095/4096 gives 2 and -0.5 gives -1.
		assertEquals(2, FixedMath.toInt(FixedMath.toFixed(2) + 4095));
		assertEquals(-1, FixedMath.fromFixed(-2048));
		assertEquals(FixedMath.toFixed(3), FixedMath.sqrt(FixedMath.toFixed(9)));
		// 5792 is sqrt(2) * 4096 = 5792.6, truncated.
		assertEquals(5792, FixedMath.sqrt(FixedMath.toFixed(2)));
	}

	@Test
	public void fixedMathTrigonometryUsesFixedDegrees() {
		assertEquals(4096, FixedMath.sin(FixedMath.toFixed(90)));
		assertEquals(2048, FixedMath.sin(FixedMath.toFixed(30)));
		assertEquals(-4096, FixedMath.cos(FixedMath.toFixed(180)));
		assertEquals(0, FixedMath.atan(0));
		assertEquals(FixedMath.toFixed(45), FixedMath.atan(4096));
		assertEquals(FixedMath.toFixed(-45), FixedMath.atan(-4096));
		// -293130 / 4096 is about -71.57 degrees, the arc tangent of -3.
		assertEquals(-293130, FixedMath.atan(FixedMath.toFixed(-3)));
		// The delta 10 allows a few fixed units, since 7094 / 4096 only approximates tan 60.
		assertEquals(FixedMath.toFixed(60), FixedMath.atan(7094), 10);
		assertTrue(FixedMath.atan(Integer.MAX_VALUE) <= FixedMath.toFixed(90));
		assertTrue(FixedMath.atan(Integer.MAX_VALUE) > FixedMath.toFixed(89));
	}

	@Test
	public void hitboxGroupContainsPointsInsideEitherWinding() {
		Wall[] clockwise = { wall(0, 0, 10, 0), wall(10, 0, 10, 10), wall(10, 10, 0, 10), wall(0, 10, 0, 0) };
		Wall[] anticlockwise = { wall(0, 0, 0, 10), wall(0, 10, 10, 10), wall(10, 10, 10, 0), wall(10, 0, 0, 0) };

		for (int w = 0; w < 2; w++) {
			HitboxGroup group = new HitboxGroup(4);
			group.addWalls(w == 0 ? clockwise : anticlockwise);

			assertTrue(group.contains(point(5, 5)));
			assertFalse(group.contains(point(15, 5)));
			assertFalse(group.contains(point(-1, 5)));
			assertFalse(group.contains(point(5, 11)));
		}

		HitboxGroup group = new HitboxGroup(4);
		group.addWalls(clockwise);
		HitboxGroup moved = new HitboxGroup(group.size());
		moved.copyFrom(group);
		// Moving the copy leaves the original group and the source walls in place.
		moved.translate(100, 0);

		assertTrue(moved.contains(point(105, 5)));
		assertFalse(moved.contains(point(5, 5)));
		assertTrue(group.contains(point(5, 5)));
		assertEquals(0, clockwise[0].start.x);

		HitboxGroup part = new HitboxGroup(2);
		// Starting at index 2 leaves two source walls, so the group holds 2.
		part.addWallsFrom(clockwise, 2);
		assertEquals(2, part.size());
	}
}
