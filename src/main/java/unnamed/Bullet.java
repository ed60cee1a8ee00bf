/*
 * The golf ball, in world coordinates; cameraX/cameraY are its screen position.
 */
package unnamed;

public class Bullet {
	/** The power a bounce leaves at least, in fixed pixels per tick. */
	public static int minPower = FixedMath.ONE / 2;
	/** The power a bounce takes once the ball is no longer fresh. */
	public static int powerDecay = FixedMath.ONE;

	public int x, y;
	public int radius = 3;
	/** Fixed degrees, 0 = right, counter-clockwise with screen y down. */
	public int angle;
	/** Fixed pixels per tick. */
	public int power;
	/** Struck and not yet bounced. */
	public boolean fresh;
	/** The ball rolls on the ground in this game. */
	public boolean grounded = true;
	/** The segment the ball last travelled. */
	public Wall wall = new Wall();
	/** Top-left corner for drawing. */
	public Point origin = new Point();
	public int cameraX, cameraY;
}
