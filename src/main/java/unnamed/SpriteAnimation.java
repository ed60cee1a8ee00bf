/*
 * A clip played at a screen position: one frame-table entry of the clip, stepped frame by frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SpriteAnimation {
	private Clip clip;
	private int animation, frame, time;
	private int x, y, offsetX, offsetY, flags;
	public boolean visible = true;

	public void setClip(Clip clip) {
		this.clip = clip;
	}

	public Clip getClip() {
		return clip;
	}

	public Frame[] getFrames() {
		return clip.getParts();
	}

	/**
	 * Picks a frame-table entry and starts at its first frame.
	 */
	public void setAnimation(int animation) {
		this.animation = animation;
		setFrame(0);
	}

	public void setFrame(int frame) {
		this.frame = frame;
		time = 0;
	}

	/** The position within the frame-table entry. */
	public int getFrame() {
		return frame;
	}

	public int getFrameCount() {
		return clip.getPieceCount(animation);
	}

	private int reference() {
		return (clip.frameStarts[animation] >>> 16) + frame;
	}

	/**
	 * Advances time by step; the next frame comes once the current one's duration is spent.
	 */
	public void update(int step) {
		time += step;

		if (time >= (clip.frameBytes[reference()] & 0xFF)) {
			setFrame(frame + 1 < getFrameCount() ? frame + 1 : 0);
		}
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getX() {
		return x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getY() {
		return y;
	}

	public void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}

	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	/**
	 * Paints the group that the current frame names, at that frame's offsets.
	 */
	public void paint(Graphics g) {
		int reference = clip.frameRefs[reference()];
		int frameX = (reference << 10) >> 22;
		int frameY = (reference << 20) >> 22;

		clip.paint(g, reference >>> 22,
			x + offsetX + Clip.transformX(frameX, frameY, 0, 0, flags),
			y + offsetY + Clip.transformY(frameX, frameY, 0, 0, flags), flags);
	}

	/** The bounds of the whole frame-table entry. */
	public BoundingBox getBounds() {
		return clip.getMirroredFrame(animation);
	}

	public int getHeight(int flags) {
		return getBounds().getHeight(flags);
	}
}
