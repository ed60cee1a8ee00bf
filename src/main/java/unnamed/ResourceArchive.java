/*
 * The resource banks. A filter is bank (filter >> 10) and entry (filter & 0x3FF). Each bank is
 * one file in the JAR, /bankN: an unsigned short entry count, then count + 1 big-endian ints, the
 * offsets of the entries from the start of the file (entry i ends where entry i + 1 starts), then
 * the entries. The last bank read is kept until releaseAll.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ResourceArchive {
	private int bank = -1;
	private byte[] data;
	/** The length of the entry that locate found last. */
	private int length;

	/**
	 * Returns the entry's start in data and leaves its length in length.
	 */
	private int locate(int filter) {
		if (bank != filter >> 10) {
			data = read("/bank" + (filter >> 10));
			bank = filter >> 10;
		}

		int at = 2 + (filter & 0x3FF) * 4;
		int start = readInt(at);

		length = readInt(at + 4) - start;
		return start;
	}

	private static byte[] read(String name) {
		try {
			InputStream in = ResourceArchive.class.getResourceAsStream(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];

			for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}

			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	private int readInt(int at) {
		return ((data[at] & 0xFF) << 24) | ((data[at + 1] & 0xFF) << 16)
			| ((data[at + 2] & 0xFF) << 8) | (data[at + 3] & 0xFF);
	}

	public DataInputStream openStream(int filter) {
		int start = locate(filter);

		return ResourceLoader.newStream(data, start, length);
	}

	public byte[] getBytes(int filter) {
		int start = locate(filter);
		byte[] bytes = new byte[length];

		System.arraycopy(data, start, bytes, 0, length);
		return bytes;
	}

	public byte getByte(int filter) {
		return data[locate(filter)];
	}

	public int getInt(int filter) {
		return readInt(locate(filter));
	}

	/**
	 * Decodes a PNG entry. With an indexArray (a palette and its CRC) the palette is exchanged
	 * first, on a copy, so the kept bank stays as it was.
	 */
	public Image loadImage(int filter, byte[] indexArray) {
		byte[] png = getBytes(filter);

		ResourceLoader.swapRegion(png, 0, indexArray);
		return ResourceLoader.createImage(png, 0, png.length);
	}

	public void releaseAll() {
		bank = -1;
		data = null;
	}
}
