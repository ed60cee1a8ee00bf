package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class ResourceLoader 
{	
	private static final ResourceArchive archive = new ResourceArchive();
	static boolean[] flags;
	static byte[] kinds;
	static short[] values;
	private static char lastChar;
	// Offset of the last chunk found by seekChunk.
	private static int chunkOffset;
	
	private ResourceLoader() { 
		
	}
	
	/**
	 * Loads the frames of the given resource.
	 * 
	 * @param filter Filter to find the resource.
	 * @return the decoded frames, or null on failure.
	 */
	public static Frame[] loadFrames(int filter) {
		return loadFrames(filter, null);
	}
	
	/**
	 * Loads a series of frames encoded in a format.
	 * 
	 * @param filter Filter to find the resource.
	 * @param indexArray extra data passed on to the frames.
	 * @return an array of 'unpacked' Frames.
	 */
	public static Frame[] loadFrames(int filter, byte[] indexArray) { 
		DataInputStream inputStream = openStream(filter);
		
		return decodeFrames(filter, indexArray, inputStream, null);
	}

	/**
	 * Parses a series of compressed bits, decoding them into Frames.
	 * 
	 * @param stream the encoded stream
	 * @param optimizedStream a stream of an optimized format, or null if 'optimized' loading is not used.
	 * @return the decoded frames, or null if an error occurs.
	 */
	private static Frame[] decodeFrames(int filter, byte[] indexArray, DataInputStream stream, DataInputStream optimizedStream) {
		try {	
			// The top six bits of filter replace those of the first char read, so one resource can
			// be read under different filters.
			lastChar = (char)((stream.readChar() & 0x3FF) | (filter & 0xFC00));
			stream.readByte(); // ignored				
			// The stored length includes the four header bytes read after it, so buf holds only
			// the payload.
			byte[] buf = new byte[stream.readShort()-4];
			char fieldBits = stream.readChar();
			char flagInfo = stream.readChar();
			stream.readFully(buf);
			
			// The shared arrays are created once and reused by every call, so decoding is not
			// reentrant and values is overwritten for each frame.
			if(flags == null) {
				warmUp();
				flags = new boolean[20];
				kinds = new byte[10];
				values = new short[10];
			}
			
			// process flags
			
			char mask = 0x8000;
			
			for(int j = 0; j < 4; j++) {
				flags[16+j] = (flagInfo & mask) != 0;
				mask >>= 1;
			}

			int nFrames = flagInfo & (0xFFF);

			for(int j = 0; j < 16; j++) {
				// A cleared bit of fieldBits sets a flag; flags 0..2 enable field groups and flags 5
				// and up choose one-byte or two-byte width per field.
				flags[j] = (fieldBits >> j & 1) == 0;
			}

			// Fills ten kinds: the first group has 2 fields and the other two have 4; kind 0 means
			// absent, 1 a byte, 2 a big-endian short.
			for(int j = 5, v = 0, k = 0; k < 3; k++) {
				for(int z = 0; z < (k == 0 ? 2 : 4); z++) {
					kinds[v++] = flags[k] ?
							(flags[j++] ? (byte)2 : (byte)1)
							: (byte)0;
				}
			}
			
			warmUp();

			// read data, perform delta if needed
			
			Frame[] frames = new Frame[nFrames];
			
			for(int j = 0; j < frames.length; j++) {
				frames[j] = new Frame();
			}
			
			Frame.load(frames, lastChar, indexArray, optimizedStream);
			
			for(int j = 0; j < frames.length; j++) {
				for(int k = 0, off = 0; k < values.length; k++) {
					int value = 0;
					int kind = kinds[k]-1;
					
					if(kind >= 0) {
						// Fields are stored column-wise: all frames' values of one field follow
						// each other, so frame j sits at off + j*width.
						int index = off + (j << kind);
						
						if(kind == 0) {
							value = buf[index];
							
							// One-byte fields are unsigned except for fields 0, 1, 6 and 7, which
							// keep their sign.
							if(k > 1 && k != 6 && k != 7)
								value &= 0xFF;
						} else {
							value = ((buf[index] & 0xFF) << 8) |
							(buf[index+1] & 0xFF);
						}
						
						// Skips the rest of this field's column so off points at the next field's
						// column for the same frame.
						off = index + ((frames.length-j) << kind);
					}			
					
					values[k] = (short)value;
				}

				frames[j].setValues(values);
			}
	
			return frames;
		} catch(Exception ioe) { 
			return null;
		}
	}
		
	public static Image createImage(byte[] data, int off, int len) {
		warmUp();
		
		Image image = Image.createImage(data, off, len);
		
		warmUp();
		return image;		
	}
	
	public static Image getImage(int filter) {
		return loadImage(filter,null);
	}
	
	public static Image loadImage(int filter, byte[] indexArray) {		
		return archive.loadImage(filter,indexArray);
	}

	
	/**
	 * Swaps the bytes of the palette chunk with the given data.
	 * 
	 * @param imageData the image contents
	 * @param encodeOff position of the encoded image data
	 * @param optimizedData an array with optimized data for the image
	 */
	public static void swapRegion(byte[] imageData, int encodeOff, byte[] optimizedData) {
		if(optimizedData != null) {		
			DataInputStream inputStream = newStream(imageData, encodeOff, imageData.length - encodeOff);
		
			try {
				if(seekChunk(inputStream) != -1) {
					
					// Starts just past the palette chunk's length and type, at its data; the
					// exchange covers optimizedData.length bytes, not the chunk length.
					for(int i = 0, off = encodeOff + chunkOffset; i < optimizedData.length; i++) {
						byte temp = imageData[off];
						imageData[off++] = optimizedData[i];
						optimizedData[i] = temp;
					}
				}
			} catch(Exception e) { }			
		} 
	}
	
	/**
	 * Seeks the palette chunk of a PNG stream.
	 * 
	 * @param inputStream the PNG data
	 * @return the length of the palette chunk, or -1 if it was not found.
	 * @throws IOException
	 */
	private static int seekChunk(DataInputStream inputStream) throws IOException {
		inputStream.skipBytes(8); // skip signature
		chunkOffset = 8;
		int length = -1;
		
		while(true) {
			int chunkLen = inputStream.readInt();
			int type = inputStream.readInt();
			chunkOffset += 8;
			
			if(1347179589 == type) {
				length = chunkLen;
				break; // palette found
			} else if(1229278788 == type) {
				break; // iend found
			}
			
			inputStream.skipBytes(chunkLen + 4);
			chunkOffset += chunkLen+4;
		}
		
		return length;
	}
	
	/**
	 * Loads a byte array with the specified file id.
	 * 
	 * @param filter Filter to find the resource id.
	 * @return a byte[] of the given resource.
	 */
	public static byte[] getBytes(int filter) {
		return archive.getBytes(filter);
	}
	
	/**
	 * Opens an InputStream to the specified resource.
	 * 
	 * @param filter Filter to find the resource.
	 * @return an open InputStream.
	 */
	public static DataInputStream openStream(int filter) {
		DataInputStream inputStream = archive.openStream(filter);
		
		// Marks the start so a caller can reset to the beginning if the stream supports it.
		if(inputStream.markSupported()) {
			inputStream.mark(0);
		}
		
		return inputStream;
	}
	
	/**
	 * Reads a byte from the given resource.
	 * 
	 * @param filter Filter to the resource id.
	 * @return a byte from the resource.
	 */
	public static byte getByte(int filter) {
		return archive.getByte(filter);
	}
	
	/**
	 * Reads an int from the given resource.
	 * 
	 * @param filter Filter to the resource id.
	 * @return an int from the resource.
	 */
	public static int getInt(int filter) {
		return archive.getInt(filter);
	}
	
	/**
	 * Releases any temporarily kept resources.
	 */
	public static void releaseAll() {
		archive.releaseAll();
	}
	
	/**
	 * Loads the sprite clip for the given resource.
	 * 
	 * @param filter
	 * @return the requested Clip.
	 */
	public static Clip getClip(int filter) {
		return Clip.load(filter);
	}
	
	/**
	 * Intentionally empty hook, called around resource decoding.
	 */
	public static void warmUp() { }
	
	/**
	 * Opens a DataInputStream over a region of a byte array.
	 * 
	 * @param data
	 * @param off
	 * @param len
	 * @return
	 */
	public static DataInputStream newStream(byte[] data, int off, int len) {
		return new DataInputStream(new ByteArrayInputStream(data, off, len));  
	}

}
