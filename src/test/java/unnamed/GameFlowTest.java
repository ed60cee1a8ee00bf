/*
 * Plays the game through the emulator one scenario per test: each test starts it from descriptor
 * properties, mostly with the loop halted so the test calls tick itself. It then drives the game
 * with key presses or by setting the aim angle and power, and checks the state, stroke counts,
 * ball position and objects. Tests read and write static fields shared with the game, such as
 * GameState.aimAngle and GameObject.objects, so each test begins with its own Phone.start.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;
import org.microemu.device.DeviceFactory;

import main.PuttPuttGolfMIDlet;

public class GameFlowTest {
	/**
	 * One language and BYPASS_ENTER_NAME true, so neither the language menu nor the name box
	 * appears and one tick reaches PLAYING.
	 */
	private static final String PLAY = "LangList: en-GB\nBYPASS_ENTER_NAME: true\n";

	/** Starts at the first hole with the test running the ticks. */
	private static Camera firstHole() throws Exception {
		// With manual true the loop is halted, so the game only moves when the test calls tick.
		Camera camera = Phone.start(PLAY, true);
		camera.tick();
		assertEquals(Camera.PLAYING, camera.state);
		return camera;
	}

	/**
	 * The aim angle is a shared static in fixed point and the power sits on the camera; both are
	 * set before FIRE, which strikes the ball and counts a stroke.
	 */
	private static void strike(Camera camera, int degrees, int power) {
		GameState.aimAngle = FixedMath.toFixed(degrees);
		camera.powerLevel = power;
		Phone.press(camera, Canvas.FIRE);
	}

	@Test
	public void languageMenuPicksTheLanguageAndItsTexts() throws Exception {
		Camera camera = Phone.start("LangList: en-GB, fr-FR, de-DE\nBYPASS_ENTER_NAME: true\n", true);
		camera.tick();
		assertEquals(Camera.LANGUAGE, camera.state);
		assertEquals("Français", camera.labels[1]);
		assertEquals("Deutsch", camera.labels[2]);

		// Up, down, up ends on de-DE only if the cursor starts on entry 0 and wraps both ways: up
		// gives 2, down gives 0 and up gives 2 again.
		Phone.press(camera, Canvas.UP);
		Phone.press(camera, Canvas.DOWN);
		Phone.press(camera, Canvas.UP);
		Phone.press(camera, Canvas.FIRE);

		assertEquals("de-DE", PuttPuttGolfMIDlet.language);
		assertEquals("Loch", camera.texts[Camera.HOLE]);
		assertEquals("Spieler", camera.name);
		assertEquals(Camera.PLAYING, camera.state);
	}

	@Test
	public void anEmptyNameIsNotTaken() throws Exception {
		Camera camera = Phone.start("LangList: es-ES\n", true);
		camera.tick();
		assertEquals(Camera.NAME, camera.state);
		TextBox box = camera.nameBox;
		assertEquals("Escribe tu nombre", box.getTitle());

		// A name of spaces only is refused: the state stays NAME and the same box stays on screen.
		box.setString("  ");
		camera.commandAction(null, box);
		assertEquals(Camera.NAME, camera.state);
		assertSame(box, Display.getDisplay(Phone.midlet).getCurrent());

		box.setString("Ana");
		camera.commandAction(null, box);
		assertEquals(Camera.PLAYING, camera.state);
		assertEquals("Ana", camera.name);
	}

	@Test
	public void aStruckBallBouncesOffTheBorder() throws Exception {
		Camera camera = firstHole();
		strike(camera, 270, 6);
		assertEquals(1, camera.strokes[0]);

		boolean bounced = false;

		// Ticks until the ball lies still, at most 200 times; a positive sine, which 270 degrees
		// lacks, means the border turned the ball back.
		for (int i = 0; i < 200 && !camera.aiming; i++) {
			camera.tick();
			assertTrue(camera.bullet.y < 170);
			bounced |= FixedMath.sin(camera.bullet.angle) > 0;
		}

		assertTrue(bounced);
		assertTrue(camera.aiming);
		assertTrue(camera.bullet.y < 150);
	}

	@Test
	public void aimingPreviewBendsAtAnObstacle() throws Exception {
		Camera camera = firstHole();
		// The tee at (85, 150) looks at the type 9 obstacle around (120, 90).
		GameState.aimAngle = FixedMath.toFixed(60);
		camera.tick();

		Wall aim = GameState.aimWall;
		// sin 60 degrees is about 866/1000, so a ray of length 120 would end at y 150 - 103 = 47;
		// the first segment ends lower, stopped by the obstacle.
		assertTrue(aim.end.y > 150 - 120 * 866 / 1000);
		// The second segment has length and starts where the first ends, so the preview bends.
		assertFalse(GameState.aimLine.start.isAt(GameState.aimLine.end.x, GameState.aimLine.end.y));
		assertTrue(aim.end.isAt(GameState.aimLine.start.x, GameState.aimLine.start.y));
	}

	@Test
	public void theCupEndsTheHoleAndTheLastEndsOnTheScorecard() throws Exception {
		Camera camera = firstHole();
		strike(camera, 90, 10);
		Phone.roll(camera, 200);

		// The ball holed out, so play moved to hole 1 with one stroke on hole 0 and the ball on
		// the next tee at (85, 340).
		assertEquals(1, camera.hole);
		assertEquals(1, camera.strokes[0]);
		assertEquals(0, camera.strokes[1]);
		assertTrue(camera.bullet.x == 85 && camera.bullet.y == 340);

		// Holing out on hole 3 ends the round on the scorecard and clears the objects; FIRE there
		// starts again at hole 0.
		camera.startHole(3);
		// From the tee at (30, 270) to the cup around (260, 40).
		camera.placeBall(240, 60);
		strike(camera, 45, 4);
		Phone.roll(camera, 200);
		assertEquals(Camera.SCORECARD, camera.state);
		assertNull(GameObject.objects);

		Phone.press(camera, Canvas.FIRE);
		assertEquals(Camera.PLAYING, camera.state);
		assertEquals(0, camera.hole);
		assertEquals(0, camera.strokes[1]);
	}

	@Test
	public void waterSendsTheBallBackWithAStroke() throws Exception {
		Camera camera = firstHole();
		camera.startHole(1);
		strike(camera, 98, 8);
		Phone.roll(camera, 200);

		// Two strokes: the shot itself and one more for the water, with the ball back on hole 1's
		// tee.
		assertEquals(2, camera.strokes[1]);
		assertTrue(camera.aiming);
		assertEquals(85, camera.bullet.x);
		assertEquals(340, camera.bullet.y);
	}

	@Test
	public void aPassingBallPicksUpATypeZeroObject() throws Exception {
		Camera camera = firstHole();
		SpriteAnimation pickUp = GameObject.objects[0].sprite;
		assertTrue(pickUp.visible);

		strike(camera, 90, 4);
		Phone.roll(camera, 200);
		assertFalse(pickUp.visible);
		assertTrue(GameObject.objects[1].sprite.visible || GameObject.objects[1].sprite.getFrame() == 0);
	}

	@Test
	public void pauseHoldsTheBallAndDestroyEndsTheLoop() throws Exception {
		Camera camera = Phone.start(PLAY, false);

		for (int i = 0; i < 100 && camera.state != Camera.PLAYING; i++) {
			Thread.sleep(20);
		}

		strike(camera, 270, 3);
		Thread.sleep(200);
		// The ball must not move during the 300 ms after pausing, and the loop is cleared.
		Phone.midlet.pauseApp();
		Thread.sleep(100);
		int y = camera.bullet.y;
		Thread.sleep(300);
		assertEquals(y, camera.bullet.y);
		assertNull(camera.loop);

		Phone.midlet.startApp();
		assertTrue(camera.loop != null);
		camera.showNotify();
		// After destroyApp the state is 3, and a later showNotify no longer restarts the loop.
		Phone.midlet.destroyApp(true);
		assertEquals(3, camera.state);
		assertNull(camera.loop);
		camera.showNotify();
		assertNull(camera.loop);
	}

	@Test
	public void theRightSoftKeyQuitsAndMotoKeysMoveIt() throws Exception {
		Camera camera = Phone.start(PLAY + "MOTO_KEYS: yes\n", true);
		camera.tick();
		// With MOTO_KEYS on, key -7 is ignored and -22 leads to state 3; without it, -22 does
		// nothing.
		camera.keyPressed(-7);
		assertEquals(Camera.PLAYING, camera.state);
		camera.keyPressed(-22);
		assertEquals(3, camera.state);

		camera = Phone.start(PLAY, true);
		camera.tick();
		camera.keyPressed(-22);
		assertEquals(Camera.PLAYING, camera.state);
		// MicroEmulator's window hands the soft keys to a canvas only in full-screen mode
		assertTrue(DeviceFactory.getDevice().getDeviceDisplay().isFullScreenMode());
		Phone.pressRightSoftKey();

		// The key goes through the emulator's own input rather than keyPressed, so the test polls
		// up to 2 seconds for state 3.
		for (int i = 0; i < 100 && camera.state != 3; i++) {
			Thread.sleep(20);
		}

		assertEquals(3, camera.state);
	}
}
