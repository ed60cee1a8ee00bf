/*
 * Checks the resource loader and sprite drawing on the game's own banks. It covers frames decoded
 * from one- and two-byte fields, bounds that match painted pixels with and without mirroring, a
 * replaced palette, and entries read as bytes, an int or text. The game is started once for the
 * class before these reads.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.zip.CRC32;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ResourceTest {
	@BeforeClass
	public static void startPhone() throws Exception {
		// Several languages and no choice yet: the game waits in its language menu.
		Phone.start("LangList: en-GB, fr-FR\n", true);
	}

	/**
	 * Masks off alpha so pixels compare as 0xRRGGBB.
	 */
	private static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	@Test
	public void spriteFromTheBanksPaintsWhereItsBoundsAre() {
		Clip clip = ResourceLoader.getClip(19456);
		clip.setParts(ResourceLoader.loadFrames(19466));
		// Releasing the loader's data before painting checks that the clip still paints from the
		// parts set on it.
		ResourceLoader.releaseAll();
		SpriteAnimation sprite = new SpriteAnimation();
		sprite.setClip(clip);
		sprite.setAnimation(0);
		sprite.setX(100);
		sprite.setY(100);
		BoundingBox box = sprite.getBounds();
		assertEquals(-64, box.x);
		assertEquals(-59, box.offsetY);
		assertEquals(28, box.width);

		for (int flags = 0; flags <= 2; flags += 2) {
			Image image = Image.createImage(200, 200);
			Graphics g = image.getGraphics();
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, 200, 200);
			sprite.setFlags(flags);
			sprite.paint(g);

			// For flag 0 the box runs from x 36 to 63 (100 - 64, width 28); painted corners inside
			// and white pixels just outside confirm the bounds for each flag.
			int left = 100 + box.x(flags);
			int top = 100 + box.y(flags);
			assertEquals(0x965A28, pixel(image, left, top));
			assertEquals(0x965A28, pixel(image, left + box.width - 1, top + box.height - 1));
			assertEquals(0xFFFFFF, pixel(image, left - 1, top));
			assertEquals(0xFFFFFF, pixel(image, left + box.width, top));
			assertEquals(0xFFFFFF, pixel(image, left, top + box.height));
			// x 137 lies right of the unmirrored box, so it is white with flag 0 and painted only
			// with flag 2.
			assertEquals(flags == 0 ? 0xFFFFFF : 0x965A28, pixel(image, 136 + 1, top));
		}
	}

	@Test
	public void aFrameFindsItsGroupPastIndex511() {
		Frame part = new Frame();
		part.setValues(new short[] { -3, -4, 0, 0, 6, 8 });
		Clip clip = new Clip();
		clip.setParts(new Frame[] { part });
		clip.pieceRanges = new int[513];
		clip.pieceRanges[512] = 1;
		clip.pieceRefs = new int[1];
		clip.frameStarts = new int[] { 1 };
		// 512 << 22 sets bit 31, so the ref is negative as an int and a signed shift would give
		// -512; finding group 512 shows the index is read unsigned.
		clip.frameRefs = new int[] { 512 << 22 };
		BoundingBox box = clip.getMirroredFrame(0);
		assertEquals(-3, box.x);
		assertEquals(6, box.width);
	}

	@Test
	public void framesDecodeOneAndTwoByteFields() {
		Frame[] narrow = ResourceLoader.loadFrames(19466);
		assertEquals(6, narrow.length);
		assertEquals(-64, narrow[3].offsetX);
		assertEquals(-59, narrow[3].offsetY);
		assertEquals(85, narrow[3].regionX);
		assertEquals(29, narrow[3].width);
		assertEquals(18, narrow[3].height);

		// regionX 343 does not fit in one byte, so this bank uses two-byte fields; frames 0 and 3
		// share one image.
		Frame[] wide = ResourceLoader.loadFrames(19469);
		assertEquals(4, wide.length);
		assertEquals(343, wide[1].regionX);
		assertEquals(-60, wide[1].offsetY);
		assertEquals(20, wide[1].width);
		assertEquals(wide[0].image, wide[3].image);
	}

	@Test
	public void paletteSwapGivesTheNewColour() {
		// Nineteen green RGB entries take 57 bytes, followed by a four-byte CRC over the chunk
		// type and data, stored high byte first as PNG requires.
		byte[] palette = new byte[19 * 3 + 4];

		for (int i = 0; i < 19; i++) {
			palette[i * 3 + 1] = (byte)0xFF;
		}

		CRC32 crc = new CRC32();
		crc.update("PLTE".getBytes());
		crc.update(palette, 0, 57);
		long sum = crc.getValue();

		for (int i = 0; i < 4; i++) {
			palette[57 + i] = (byte)(sum >> (24 - 8 * i));
		}

		Frame[] green = ResourceLoader.loadFrames(19466, palette);
		assertEquals(0x00FF00, pixel(green[0].image, 0, 0));

		// A later load without a palette still gives the original colour.
		Frame[] plain = ResourceLoader.loadFrames(19466);
		assertEquals(0x965A28, pixel(plain[0].image, 0, 0));
	}

	@Test
	public void entriesReadAsBytesByteAndInt() {
		// One entry read three ways; getInt packs its first four bytes high byte first.
		assertEquals("English", new String(ResourceLoader.getBytes(51200 + 46)));
		assertEquals('E', ResourceLoader.getByte(51200 + 46));
		assertEquals(('E' << 24) | ('n' << 16) | ('g' << 8) | 'l', ResourceLoader.getInt(51200 + 46));
		assertEquals("Trou", Camera.text(52224));
		assertEquals("Italiano", Camera.text(54272 + 48));
	}
}
