/*
 * Aiming state shared by the game screen and Spell.attack. While freeAim is on, every spell counts
 * as touched and attack cuts aimWall at an obstacle and sets aimLine to the bounce instead of
 * moving the ball.
 */
package unnamed;

public class GameState {
	public static boolean freeAim = false;
	public static boolean strictTouch = false;
	public static boolean noPower = false;
	public static Wall aimWall = new Wall();
	public static Wall aimLine = new Wall();
	/** Fixed degrees, 0 = right, counter-clockwise. */
	public static int aimAngle = FixedMath.toFixed(90);
}
