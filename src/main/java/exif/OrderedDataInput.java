/*
 * Reads primitive values from a wrapped stream in a chosen byte order while counting the bytes
 * consumed in position. Each read, readFully, readX and skipFully call goes through one
 * DataInputStream and adds the bytes it takes to position, so callers can track their offset in
 * the input. readShort, readUnsignedShort, readInt and readLong, and through them readFloat and
 * readDouble, assemble their bytes by hand according to byteOrder, which may be changed between
 * calls. mark, reset and skipBytes throw, and readLine returns null.
 */
package exif;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;

public class OrderedDataInput extends InputStream implements DataInput {

    /**
     * Counts the bytes consumed through this object. It is public and writable, and nothing here
     * resets it.
     */
    public int position;
  public final DataInputStream dataStream;
  public static final ByteOrder littleEndian = ByteOrder.LITTLE_ENDIAN;
  public static final ByteOrder bigEndian = ByteOrder.BIG_ENDIAN;
  /**
   * Scratch space for skipFully. It is allocated on first need and then reused, and its contents
   * are discarded.
   */
  public byte[] skipBuffer;
  /**
   * Governs only the hand-assembled multi-byte reads. The constructor overwrites this default, and
   * a change affects only later calls.
   */
  public ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;


    public OrderedDataInput(byte[] bytes) {
        // The byte array is wrapped in a ByteArrayInputStream and read big-endian.
        this(new ByteArrayInputStream(bytes), ByteOrder.BIG_ENDIAN);
    }

    @Override
    public final int read() throws IOException {
        ++position;
        return dataStream.read();
    }

    @Override
    public final void readFully(byte[] buffer, int offset, int length) throws IOException {
        // position grows by length before readFully runs, so it already includes these bytes if
        // readFully throws EOFException.
        position += length;
        dataStream.readFully(buffer, offset, length);
    }


    public OrderedDataInput(InputStream inputStream) {
        this(inputStream, ByteOrder.BIG_ENDIAN);
    }

    public OrderedDataInput(InputStream inputStream, ByteOrder order) {
        this.dataStream = new DataInputStream(inputStream);
        this.dataStream.mark(0);
        this.position = 0;
        this.byteOrder = order;
    }


    @Override
    public final int read(byte[] b, int offset, int length) throws IOException {
        int result = this.dataStream.read(b, offset, length);
        // Only a positive count is added, so the -1 returned at end of stream leaves position
        // unchanged.
        if (result > 0) {
            this.position += result;
        }
        return result;
    }


    @Override
    public final void readFully(byte[] buffer) throws IOException {
        position += buffer.length;
        dataStream.readFully(buffer);
    }

    public final void skipFully(int bytesToSkip) throws IOException {
        int totalBytesSkipped = 0;
        int remaining;
        // A zero or negative bytesToSkip skips nothing. Example: bytesToSkip 10000 on a stream
        // whose skip returns 0 reads 8192 bytes, then 1808.
        while (totalBytesSkipped < bytesToSkip) {
            // Attempt to skip the remaining bytes
            remaining = bytesToSkip - totalBytesSkipped;
            int skipped = (int) this.dataStream.skip(remaining);

            // If skip made no progress, read bytes instead
            if (skipped <= 0) {
                if (this.skipBuffer == null) {
                    this.skipBuffer = new byte[8192]; // Allocate buffer lazily
                }

                // Read at most one buffer's worth of the remaining bytes
                int readLimit = Math.min(8192, remaining);
                int readBytes = this.dataStream.read(this.skipBuffer, 0, readLimit);

                // If read returned -1, we've reached EOF before finishing the skip
                if (readBytes == -1) {
                    // Throwing here leaves position unchanged, because it is only updated after
                    // the loop completes.
                    throw new EOFException("Reached EOF while skipping " + bytesToSkip + " bytes.");
                }
                skipped = readBytes; // Treat successful reads as "skipped" bytes
            }
            totalBytesSkipped += skipped;
        }
        // Update the position tracker to reflect the bytes we skipped
        this.position += totalBytesSkipped;
    }

    @Override
    public final int available() throws IOException {
        // Delegates to the wrapped stream without touching position.
        return this.dataStream.available();
    }

    @Override
    public final void mark(int readLimit) {
        throw new UnsupportedOperationException("Mark is currently unsupported");
    }

    @Override
    public final boolean readBoolean() throws IOException {
        this.position++;
        // A single byte has no byte order, so the wrapped stream reads it directly.
        return this.dataStream.readBoolean();
    }

    @Override
    public final byte readByte() throws IOException {
        this.position++;
        // read() gives -1 at end of stream, which becomes EOFException. A value such as 255
        // becomes byte -1 through the cast.
        int b = this.dataStream.read();
        if (b < 0) {
            throw new EOFException();
        }
        return (byte) b;
    }

    @Override
    public final char readChar() throws IOException {
        this.position += 2;
        // DataInputStream decodes these two bytes big-endian, whatever byteOrder says.
        return this.dataStream.readChar();
    }

    @Override
    public final double readDouble() throws IOException {
        // Goes through readLong, so byteOrder and the 8-byte position update both apply.
        return Double.longBitsToDouble(this.readLong());
    }

    @Override
    public final float readFloat() throws IOException {
        return Float.intBitsToFloat(this.readInt());
    }

    @Override
    public final int readInt() throws IOException {
        this.position += 4;
        InputStream inputStream = this.dataStream;
        int ch1 = inputStream.read();
        int ch2 = inputStream.read();
        int ch3 = inputStream.read();
        int ch4 = inputStream.read();
        // Each byte is 0..255 and end of stream is -1, so the OR is negative exactly when any of
        // the reads hit the end.
        if ((ch1 | ch2 | ch3 | ch4) < 0) {
            throw new EOFException();
        }
        ByteOrder byteOrder = this.byteOrder;
        if (byteOrder == littleEndian) {
            // Example: bytes 01 02 03 04 give 0x04030201 here and 0x01020304 big-endian.
            return ((ch4 << 24) + (ch3 << 16) + (ch2 << 8) + ch1);
        }
        if (byteOrder == bigEndian) {
            return ((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + ch4);
        }
        // ByteOrder has only these two constants, so this line is reached only when byteOrder is
        // null.
        throw new IOException("Invalid byte order: " + this.byteOrder);
    }

    @Override
    public final String readLine() {
        Log.d("ExifInterface", "Currently unsupported");
        // Always returns null, after logging a debug message under the ExifInterface tag.
        return null;
    }

    @Override
    public final long readLong() throws IOException {
        this.position += 8;
        InputStream inputStream = this.dataStream;
        int ch1 = inputStream.read();
        int ch2 = inputStream.read();
        int ch3 = inputStream.read();
        int ch4 = inputStream.read();
        int ch5 = inputStream.read();
        int ch6 = inputStream.read();
        int ch7 = inputStream.read();
        int ch8 = inputStream.read();
        if ((ch1 | ch2 | ch3 | ch4 | ch5 | ch6 | ch7 | ch8) < 0) {
            throw new EOFException();
        }
        ByteOrder byteOrder = this.byteOrder;
        if (byteOrder == littleEndian) {
            // Each byte is cast to long before shifting. An int shifted by 56 would use a distance
            // of 24, because int shift counts are taken mod 32.
            return (((long) ch8 << 56) + ((long) ch7 << 48) + ((long) ch6 << 40) + ((long) ch5 << 32) + ((long) ch4 << 24) + ((long) ch3 << 16) + ((long) ch2 << 8) + (ch1));
        }
        if (byteOrder == bigEndian) {
            return (((long) ch1 << 56) + ((long) ch2 << 48) + ((long) ch3 << 40) + ((long) ch4 << 32) + ((long) ch5 << 24) + ((long) ch6 << 16) + ((long) ch7 << 8) + ch8);
        }
        throw new IOException("Invalid byte order: " + this.byteOrder);
    }

    @Override
    public final short readShort() throws IOException {
        this.position += 2;
        int ch1 = this.dataStream.read();
        int ch2 = this.dataStream.read();
        if ((ch1 | ch2) < 0) {
            throw new EOFException();
        }
        ByteOrder byteOrder = this.byteOrder;
        if (byteOrder == littleEndian) {
            // The short cast sign-extends. Little-endian bytes FF 7F give 0x7FFF = 32767, while FF
            // FF give -1.
            return (short) ((ch2 << 8) + ch1);
        }
        if (byteOrder == bigEndian) {
            return (short) ((ch1 << 8) + ch2);
        }
        throw new IOException("Invalid byte order: " + this.byteOrder);
    }

    @Override
    public final String readUTF() throws IOException {
        this.position += 2;
        // DataInputStream reads this length prefix big-endian, regardless of byteOrder.
        int utfLength = this.dataStream.readUnsignedShort();
        byte[] utfBytes = new byte[utfLength + 2];
        // Rebuilds the two length bytes in front of the payload so DataInputStream.readUTF can
        // decode the modified UTF-8. For example, length 5 gives a 7-byte array: 00 05 followed by
        // the five bytes.
        utfBytes[0] = (byte) (utfLength >> 8);
        utfBytes[1] = (byte) utfLength;
        this.position += utfLength;
        this.dataStream.readFully(utfBytes, 2, utfLength);
        return new DataInputStream(new ByteArrayInputStream(utfBytes)).readUTF();
    }

    @Override
    public final int readUnsignedByte() throws IOException {
        this.position++;
        return this.dataStream.readUnsignedByte();
    }

    @Override
    public final int readUnsignedShort() throws IOException {
        this.position += 2;
        int ch1 = this.dataStream.read();
        int ch2 = this.dataStream.read();
        if ((ch1 | ch2) < 0) {
            throw new EOFException();
        }
        ByteOrder byteOrder = this.byteOrder;
        if (byteOrder == littleEndian) {
            // Unlike readShort, the sum is returned as an int, so FF FF gives 65535.
            return (ch2 << 8) + ch1;
        }
        if (byteOrder == bigEndian) {
            return (ch1 << 8) + ch2;
        }
        throw new IOException("Invalid byte order: " + this.byteOrder);
    }

    @Override
    public final void reset() {
        throw new UnsupportedOperationException("Reset is currently unsupported");
    }

    @Override
    public final int skipBytes(int n) {
        // Skipping goes through skipFully instead, which also advances position.
        throw new UnsupportedOperationException("skipBytes is currently unsupported");
    }
}
