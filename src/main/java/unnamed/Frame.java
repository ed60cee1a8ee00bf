/*
 * One region of an image, drawn at its offsets from a sprite's position.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Frame {
	public int offsetX, offsetY, width, height;
	int regionX, regionY;
	Image image;

	/**
	 * Takes the offsets from fields 0-1 and the region's x, y, width and height from fields 2-5.
	 */
	public void setValues(short[] values) {
		offsetX = values[0];
		offsetY = values[1];
		regionX = values[2];
		regionY = values[3];
		width = values[4];
		height = values[5];
	}

	public static void load(Frame[] frames, int imageFilter, byte[] indexArray, DataInputStream optimizedStream) {
		Image image = ResourceLoader.loadImage(imageFilter, indexArray);

		for (int i = 0; i < frames.length; i++) {
			frames[i].image = image;
		}
	}

	/**
	 * Flags bit 2 mirrors and bit 1 flips the region about the sprite's position, as
	 * Clip.computeBoundsFlipped places it.
	 */
	public void paint(Graphics g, int x, int y, int flags) {
		int left = offsetX;
		int top = offsetY;
		int transform = Sprite.TRANS_NONE;

		if ((flags & 2) != 0) {
			left = -(offsetX + width);
			transform = Sprite.TRANS_MIRROR;
		}

		if ((flags & 1) != 0) {
			top = -(offsetY + height);
			transform = (transform == Sprite.TRANS_MIRROR) ? Sprite.TRANS_ROT180 : Sprite.TRANS_MIRROR_ROT180;
		}

		g.drawRegion(image, regionX, regionY, width, height, transform,
			x + left, y + top, Graphics.TOP | Graphics.LEFT);
	}
}
