/*
 * Checks how Spell pieces of each type decide whether a rolling Bullet hits them, plus
 * Camera.centerWalls. Each check configures a single registered Spell at (100, 100) and builds a
 * ball whose wall holds its last travel segment. It then sets an animation frame and calls
 * updateTouch before attack. Static aim and camera fields are reset before each test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class SpellRulesTest {
	@BeforeClass
	public static void startPhone() throws Exception {
		// Several languages and no choice yet: the game waits in its language menu.
		Phone.start("LangList: en-GB, fr-FR\n", true);
	}

	@Before
	public void play() {
		// These statics are shared with the game, so each test starts with freeAim off and no
		// camera offset.
		GameState.freeAim = false;
		Camera.scrollX = Camera.cameraX = 0;
		Camera.scrollY = Camera.cameraY = 0;
	}

	private static Spell piece(int type) {
		Spell spell = new Spell((byte)0);
		// Registered as the only instance before configure.
		Spell.setInstances(new Spell[] { spell });
		spell.configure(type, 100, 100);
		return spell;
	}

	/** A rolling ball at (x2, y2) that has just travelled from (x, y). */
	private static Bullet ball(int x, int y, int x2, int y2) {
		// The ball sits at the end point, heads along the segment, and its wall holds the segment
		// that the hit rules test.
		Bullet bullet = new Bullet();
		bullet.x = x2;
		bullet.y = y2;
		bullet.angle = FixedMath.toFixed(Wall.directionAngle(point(x, y), point(x2, y2)));
		bullet.power = FixedMath.toFixed(4);
		bullet.wall.setPoints(x, y, x2, y2);
		return bullet;
	}

	private static Point point(int x, int y) {
		Point point = new Point();
		point.set(x, y);
		return point;
	}

	private static boolean hits(Spell spell, int frame, Bullet bullet) {
		// The frame is set before updateTouch and attack, so both use that frame.
		spell.setAnimFrame(frame);
		spell.updateTouch(bullet);
		return spell.attack(bullet, 0);
	}

	@Test
	public void centerWallsCentresTheBoundingBox() {
		Wall[] walls = { new Wall(), new Wall(), new Wall() };
		walls[0].setPoints(0, 0, 10, 4);
		walls[1].setPoints(10, 4, 20, 0);
		walls[2].setPoints(0, 0, 0, 0);

		// Walls 0 and 1 span x 0 to 20 and y 0 to 4, centre (10, 2); both shift by (140, 48),
		// putting that centre at (150, 50) and keeping their shared joint, while wall 2 is left
		// alone.
		Camera.centerWalls(walls, 0, 2, -50, -50, 200, 100);

		assertTrue(walls[0].start.isAt(140, 48));
		assertTrue(walls[1].end.isAt(160, 48));
		assertTrue(walls[0].end.isAt(walls[1].start.x, walls[1].start.y));
		assertTrue(walls[2].start.isAt(0, 0));
	}

	@Test
	public void hitboxTypesSlowAFreshBall() {
		for (int type = 15; type <= 18; type++) {
			Bullet bullet = ball(49, 60, 49, 49);
			bullet.fresh = true;
			bullet.power = FixedMath.toFixed(8);

			assertTrue(hits(piece(type), 0, bullet));
			assertEquals(type, Spell.lastHitType);
			// A hit on a fresh ball drops it to minPower and clears fresh.
			assertEquals(Bullet.minPower, bullet.power);
			assertFalse(bullet.fresh);
		}

		Bullet outside = ball(10, 10, 12, 12);
		assertFalse(hits(piece(15), 0, outside));
		// A miss leaves 127 in lastHitType.
		assertEquals(127, Spell.lastHitType);
	}

	@Test
	public void type19IsHitOnlyOnFramesThreeToFive() {
		Spell spell = piece(19);
		assertEquals(6, spell.sprite.getFrameCount());

		for (int frame = 0; frame < 6; frame++) {
			// The same ball on every frame; only frames 3, 4 and 5 hit.
			assertEquals("frame " + frame, frame >= 3, hits(spell, frame, ball(49, 60, 49, 49)));
		}
	}

	@Test
	public void types7And8TestTheCurrentFramesOutline() {
		for (int type = 7; type <= 8; type++) {
			Spell spell = piece(type);
			assertEquals(5, spell.sprite.getFrameCount());
			// The test point sits one pixel lower for type 8.
			int y = type == 7 ? 43 : 44;

			// Inside frame 2's outline, below frame 1's.
			assertTrue(hits(spell, 2, ball(37, y, 37, y)));
			assertFalse(hits(spell, 1, ball(37, y, 37, y)));
			assertFalse(hits(spell, 3, ball(37, y, 37, y)));
			// Frames 0 and 4 test their outline with the ray alone.
			assertFalse(hits(spell, 0, ball(37, 38, 37, 38)));
			// A zero-length ray at (37, 38) misses, while the ray up from y 50 to 40 crosses the
			// outline.
			assertTrue(hits(spell, 0, ball(37, 50, 37, 40)));
			assertTrue(hits(spell, 4, ball(37, 50, 37, 40)));
		}
	}

	@Test
	public void types10And11SkipOneSegmentPerFrame() {
		for (int type = 10; type <= 11; type++) {
			Spell spell = piece(type);
			assertEquals(type == 10 ? 8 : 4, spell.sprite.getFrameCount());

			// This ray crosses segment 7 alone, which frame 0 skips.
			assertFalse(hits(spell, 0, ball(37, 61, 45, 53)));
			Bullet bullet = ball(37, 61, 45, 53);
			assertTrue(hits(spell, 1, bullet));
			// After the hit the ball lies left of x 41, pulled back along the ray that ran from 37
			// to 45.
			assertTrue(bullet.x < 41);
		}
	}

	@Test
	public void type12TestsOneTrianglePerFrame() {
		Spell spell = piece(12);
		// Five frames, each with its own triangle.
		assertEquals(5, spell.sprite.getFrameCount());

		// This ray crosses the left edge of frame 1's triangle and misses frame 0's.
		assertTrue(hits(spell, 1, ball(37, 45, 42, 45)));
		assertFalse(hits(spell, 0, ball(37, 45, 42, 45)));
	}
}
