package unnamed;

public class Stage {
	/** Set when the picture changed; the game screen repaints and clears it. */
	public static boolean dirty = false;
}
