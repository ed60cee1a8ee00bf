/*
 * Decodes a packed sprite description from a resource stream and answers bounds and drawing
 * requests for it. load reads three sections into parallel arrays: a frame table whose entries
 * reference groups, a group table whose pieces reference the Frame parts, and per-group runs of
 * offsets and flags. All the read helpers share one static stream. setParts must supply the Frame
 * array before any bounds are computed or anything is painted, because group pieces index into it.
 * getFrame and getMirroredFrame build BoundingBox objects lazily and cache them, both filling one
 * static scratch array.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A collection of frames representing animated sequences or 
 * other groups of frames having frames in common
 *
 */
public class Clip {

  /**
   * The resource index
   */
  int index;

  /**
   * The frames this Clip is built from
   */
  Frame[] parts;


  // The frame table

  /**
   * Frame reference indices
   */
  int[] frameStarts;
  
  int[] frameData;
  

  /**
   * Low bytes of the frame references
   */
  byte[] frameBytes;
  
  /**
   * Each entry packs a top field in bits 22 to 31 and signed 10-bit x and y offsets in bits 12 to
   * 21 and 2 to 11; readBits adds these fields in load.
   */
  int[] frameRefs;

  // The group table

  char[] charIndex;

  /**
   * High 16 bits give the start of the group's entries in pieceRefs and the low 8 bits their
   * count; load later ORs a second per-group count into bits 8 to 15.
   */
  int[] pieceRanges;

  /**
   * Same layout as frameRefs, but the top field indexes parts and the low 2 bits hold the piece's
   * flip flags.
   */
  int[] pieceRefs;

  int[] pieceOffsets;

  char[] pieceFlags;

  char[] extraChars;


  /**
   * Cache of frames built from the piece table
   */
  private BoundingBox[] frames;
 
  /**
   * Cache of frames built from the frame table
   */
  private BoundingBox[] alternateFrames;

  /**
   * Scratch used for computing bounds
   */
  private static int[] scratch = new int[4];


  /**
   * The stream being decoded
   */
  private static DataInputStream reader;
  

  /**
   * Creates a new clip
   */
  Clip() {
  }
  

  /**
   * Caches bounds per frame-table index, computed with flags 0 through computeBounds; the
   * BoundingBox receives the negated index, while getFrame passes its index unchanged.
   */
  BoundingBox getMirroredFrame(int index) {
    if (alternateFrames == null) {
      alternateFrames = new BoundingBox[getFrameCount()];
    }

    BoundingBox result = alternateFrames[index];
  
    if (result == null) {
      computeBounds(index, 0, scratch);
      result = new BoundingBox(this, -index, scratch);
  
      alternateFrames[index] = result;
    }
  
    return result;
  }
  

  /**
   * Gets a frame from the pool by index
   *
   * @param index The frame index
   * @return The frame, computed on first use
   */
  public BoundingBox getFrame(int index) {
    if (frames == null) {
      frames = new BoundingBox[getGroupCount()];
    }

    BoundingBox result = frames[index];

    if (result == null) {
      computeBoundsFlipped(index, 0, scratch);
      result = new BoundingBox(this, index, scratch);

      frames[index] = result;
    }

    return result;
  }
  

  /**
   *
   * @param index The frame index
   * @param flags The transform flags
   * @param b The scratch bounding box data
   */
  public void computeBounds(int index, int flags, int[] b) {
    int pairCount = getPieceCount(index);

    int minX = Integer.MAX_VALUE;
    int minY = Integer.MAX_VALUE;
    int maxX = Integer.MIN_VALUE;
    int maxY = Integer.MIN_VALUE;

    // The high 16 bits hold the frame's start in frameRefs, set by readRanges; getPieceCount reads
    // the low 10 bits.
    int start = frameStarts[index] >>> 16;

    for (int i = 0; i < pairCount; i++) {
      int reference = frameRefs[start + i];

      int tileIndex = reference >>> 22;
      // Shifting left moves the wanted 10-bit field to the top, and the arithmetic right shift
      // sign-extends it. A stored 0x3FD in bits 12 to 21 comes back as -3.
      int offsetX = (reference << 10) >> 22;
      int offsetY = (reference << 20) >> 22;

      // Each reference's extent comes from the cached group bounds, so this can run
      // computeBoundsFlipped through getFrame, which writes the shared scratch. b is written only
      // after the loop, so a nested fill does not disturb the result even when b is scratch.
      BoundingBox f = getFrame(tileIndex);

      int x1 = f.x(flags);
      int y1 = f.y(flags);

      if (flags != 0) {
        // Offsets are transformed as a point, with w and h of 0: flags 2 turns an offsetX of 5
        // into -5.
        x1 = x1 + transformX(offsetX, offsetY, 0, 0, flags);
        y1 = y1 + transformY(offsetX, offsetY, 0, 0, flags);
      } else {
        x1 = x1 + offsetX;
        y1 = y1 + offsetY;
      }
        
      minX = Math.min(minX, x1);
      minY = Math.min(minY, y1);
      maxX = Math.max(maxX, x1 + f.getWidth(flags));
      maxY = Math.max(maxY, y1 + f.getHeight(flags));
    }

    b[0] = minX;
    b[1] = minY;
    // With no pieces the width and height become 0, while b[0] and b[1] keep Integer.MAX_VALUE.
    b[2] = (minX == Integer.MAX_VALUE && maxX == Integer.MIN_VALUE) ? 0 : maxX - minX;
    b[3] = (minY == Integer.MAX_VALUE && maxY == Integer.MIN_VALUE) ? 0 : maxY - minY;
  }

 /**
  * Computes a frames bounds
  * @param flattenedFrameIndex the flattened frame index
  * @param flags the flags used when painting
  * @param b the array to fill
  */ 
  public void computeBoundsFlipped(int flattenedFrameIndex, int flags, int[] b) {
    int range = pieceRanges[flattenedFrameIndex];

    // The & 0xFF keeps just the low byte, where readRanges stored the count; bits 8 to 15 hold the
    // separate count load ORs in.
    int i = range >>> 16;
    int length = i + (range & 0xFF);

    int minX = Integer.MAX_VALUE;
    int minY = Integer.MAX_VALUE;
    int maxX = Integer.MIN_VALUE;
    int maxY = Integer.MIN_VALUE; 

    while (i < length) {
      int reference = pieceRefs[i++];

      // The caller's flags and the piece's own low 2 flip bits combine by XOR, so a piece already
      // flipped on an axis is drawn unflipped when the caller flips that axis too.
      int f = (flags ^ reference) & 3;
      int r = reference >>> 22;
      Frame fr = parts[r];

      int x = ((reference << 10) >> 22) + fr.offsetX;
      int y = ((reference << 20) >> 22) + fr.offsetY;

      if ((f & 2) != 0) {
        // Mirrors about x = 0: a part at x 5 with width 10 spans 5 to 15 and moves to -15 to -5.
        x = -(x + fr.width);
      }
        
      if ((f & 1) != 0) {
        y = -(y + fr.height);
      }
        
      minX = Math.min(minX, x);
      minY = Math.min(minY, y);
      maxX = Math.max(maxX, x + fr.width);
      maxY = Math.max(maxY, y + fr.height);
    }

    b[0] = minX;
    b[1] = minY;
    b[2] = (minX == Integer.MAX_VALUE && maxX == Integer.MIN_VALUE) ? 0 : maxX - minX;
    b[3] = (minY == Integer.MAX_VALUE && maxY == Integer.MIN_VALUE) ? 0 : maxY - minY;
  }
    
  
  /**
   * Returns the number of frames
   *
   * @return The number of frames
   */
  public int getFrameCount() {
    return frameStarts.length;
  }


  /**
   * Returns the number of frames that represent a group of frames
   */
  public int getGroupCount() {
    return pieceRanges.length;
  }
    

  /**
   * Returns the number of tile reference pieces a given frame has
   * 
   * @param index The frame index
   * @return The number of tile instances
   */
  public int getPieceCount(int index) {
    return frameStarts[index] & 0x3FF;
  }


  /**
   * Paints a frame belonging to a group of frames
   *
   * @param g The game graphics
   * @param index The frame index
   * @param x The x coordinate
   * @param y The y coordinate
   * @param flags The transform flags
   */ 
  public void paint(Graphics g, int index, int x, int y, int flags) {
    int range = pieceRanges[index];

    int i = range >>> 16;
    int length = i + (range & 0xFF);

    while (i < length) {
      int reference = pieceRefs[i++];

      int xOffset = (reference << 10) >> 22;
      int yOffset = (reference << 20) >> 22;
  
      Frame f = parts[reference >>> 22];
      // The part's offset is shifted only for this draw and restored right after, because the same
      // Frame can be used by several pieces and clips.
      f.offsetX += xOffset;
      f.offsetY += yOffset;
      f.paint(g, x, y, ((reference & 3) ^ flags));
      f.offsetX -= xOffset;
      f.offsetY -= yOffset;
    }
  }
  

  /**
   * The frames this one is built from
   *
   * @return The parts
   */
  public Frame[] getParts() {
    return parts;
  }


  /**
   * Set the frames this one is built from
   * 
   * @param parts The parts 
   */
  public void setParts(Frame[] parts) {
    this.parts = parts;
  }
  

  /**
   * Loads a clip from the resources
   *
   * @param code The resource index
   * @return The clip
   */
  static Clip load(int code) {
    Clip f = new Clip();

    try {
      // reader is a static field shared by every read helper below, so only one load may run at a
      // time.
      reader = ResourceLoader.openStream(code);

      f.index = code;

      // The first byte is read and discarded.
      reader.read();

      // The frame table

      int frameCount = reader.readChar();

      f.frameStarts = new int[frameCount];
      f.frameData = new int[frameCount];

      int referenceCount = readRanges(f.frameStarts); 

      for (int i = 0; i < frameCount; i++) {
        // Bits 10 to 15 of each frame entry take the low 6 bits of a signed value, above the
        // 10-bit piece count.
        f.frameStarts[i] |= (readSigned() & 63) << 10;
      }

      f.frameBytes = new byte[referenceCount];
      f.frameRefs = new int[referenceCount];

      for (int i = 0; i < referenceCount; i++) {
        frameCount = readUnsigned();

        // The low byte goes to frameBytes; anything above it, possible only for escaped values
        // over 255, seeds frameRefs before readBits adds the packed fields.
        f.frameBytes[i] = (byte)frameCount;
        f.frameRefs[i] = frameCount >> 8;
      }

      readBits(f.frameRefs);


      // The group table

      int groupCount = reader.readChar();

      f.charIndex = new char[groupCount];
      f.pieceRanges = new int[groupCount];

      referenceCount = readRanges(f.pieceRanges);
        
      f.pieceRefs = new int[referenceCount];

      // Flip flags are packed four per byte, highest pair first: the byte 0x9C (binary 10 01 11
      // 00) gives 2, 1, 3, 0.
      for (int bitRemaining = 0, i = 0; i < referenceCount; i++) {
        if (bitRemaining == 0) {
          frameCount = readUnsigned();
          bitRemaining = 8;
        }

        bitRemaining -= 2;
        f.pieceRefs[i] = (frameCount >> bitRemaining) & 3;
      }

      readBits(f.pieceRefs);

      referenceCount = 0;

      for (int i = 0; i < groupCount; i++) {
        int range = readUnsigned();

        f.pieceRanges[i] |= (range << 8);
        // charIndex records where each group's run starts in pieceOffsets and pieceFlags; counts
        // 2, 0 and 3 give starts 0, 2 and 2 and a total of 5.
        f.charIndex[i] = (char)referenceCount;

        referenceCount += range;
      }

      f.pieceOffsets = new int[referenceCount];
      f.pieceFlags = new char[referenceCount];


      // Each group's run of offsets and flags


      for (int i = 0; i < referenceCount; i++) {
        // Each offset packs a signed 11-bit value in bits 21 to 31, a second one in bits 10 to 20
        // and an unsigned value in the low bits, read as three passes over all entries.
        f.pieceOffsets[i] = readSigned() << 21;
      }

      for (int i = 0; i < referenceCount; i++) {
        f.pieceOffsets[i] |= ((readSigned() << 21) >>> 11);
      }

      for (int i = 0; i < referenceCount; i++) {
        f.pieceOffsets[i] |= readUnsigned();
      }

      for (int i = 0; i < referenceCount; i++) {
        // Each flag value combines two unsigned reads, the first shifted left by 6.
        f.pieceFlags[i] = (char)(readUnsigned() << 6);
      }

      for (int i = 0; i < referenceCount; i++) {
        f.pieceFlags[i] |= (char)readUnsigned();
      }


      frameCount = reader.readChar();

      f.extraChars = new char[frameCount];

      for (int i = 0; i < frameCount; i++) {
        f.extraChars[i] = (char)readUnsigned();
      }
    } catch (Exception e) {
    }

    // Any read failure leaves the clip partly filled and is not reported; the static stream
    // reference is dropped either way.
    reader = null;

    return f;
  }


  /**
   * Reads an unsigned value from a clip
   *
   * @return The value
   */
  private static int readUnsigned() throws IOException {
    int result = reader.read();

    // 255 is an escape, after which the value is the next two bytes as an unsigned 16-bit number,
    // so one byte covers 0 to 254.
    if (result == 255) {
      result = reader.readChar();
    }

    return result;
  }


  /**
   * Reads a signed value from a clip
   *
   * @return The value
   */
  private static int readSigned() throws IOException {
    byte result = reader.readByte();

    // -128 escapes to a following signed 16-bit value, so one byte covers -127 to 127.
    if (result == -128) {
      return reader.readShort();
    }

    return result;
  }


  /**
   * Reads one unsigned length per entry, storing each entry's running start
   * in the high 16 bits and its length in the low bits
   *
   * @param array The array to fill
   * @return The sum of all lengths
   */
  private static int readRanges(int [] array) throws IOException {
    int total = 0;

    int i = 0;
    int length = array.length;

    // Lengths 3, 2 and 4 store (0<<16)|3, (3<<16)|2 and (5<<16)|4 and return 9.
    while (i < length) {
      int value = readUnsigned();
        
      array[i++] = (total << 16) | value;
        
      total += value;
    }

    return total;
  }


  /**
   * Reads three packed bit fields into each entry of the array
   *
   * @param array The array to fill
   */
  private static void readBits(int [] array) throws IOException {
    int i = 0;
    int length = array.length;

    while (i < length) {
      // The top field comes first, then the two signed fields. Each shift keeps only the low 10
      // bits of a value, so signed inputs must lie in -512 to 511.
      array[i++] |= readUnsigned() << 22;
    }

    i = 0;

    while (i < length) {
      array[i++] |= (readSigned() << 22) >>> 10;
    }

    i = 0;

    while (i < length) {
      array[i++] |= (readSigned() << 22) >>> 20;
    }
  }
    

  /**
   * Transforms an x coordinate by the given flags
   *
   * @param x The left x coordinate
   * @param y The top y coordinate
   * @param w The width
   * @param h The height
   * @param flags The flags
   * @return The transformed x coordinate
   */
  public static int transformX(int x, int y, int w, int h, int flags) {
    // Bit 4 swaps the axes, taking the result from y; bits 1 and 2 then mirror. With flags 2, x 3
    // and w 4 give -7.
    if ((flags & 4) != 0) {
      return (flags & 1) == 0 ? y : -(y + h);
    } else {
      return (flags & 2) == 0 ? x : -(x + w);
    }
  }


  /**
   * Transforms a y coordinate by the given flags
   *
   * @param x The left x coordinate
   * @param y The top y coordinate
   * @param w The width
   * @param h The height
   * @param flags The flags
   * @return The transformed y coordinate
   */
  public static int transformY(int x, int y, int w, int h, int flags) {
    // Counterpart of transformX: with bit 4 set the result comes from x and flips on bit 2.
    if ((flags & 4) != 0) {
      return (flags & 2) == 0 ? x : -(x + w);
    } else {
      return (flags & 1) == 0 ? y : -(y + h);
    }
  }

}
