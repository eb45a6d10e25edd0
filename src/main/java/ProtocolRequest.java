/*
 * Parses framed packets from an InputStream and then decodes values from them. receive reads a
 * two-byte big-endian length that counts its own two bytes, reads the rest into a buffer, and
 * decodes command and state from the first two shorts, skipping a third. Later readInt and
 * readString calls take the payload from that buffer in order. The inherited position field always
 * points at the last byte consumed, so it starts at -1 for a fresh body.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public final class ProtocolRequest extends IndexTriple {
    /**
     * Packet body after the length prefix, or null before the first packet and after a short or
     * failed read.
     */
    private byte[] buffer = null;

    /**
     * Reads one packet. command and state stay -1 on end of stream, a too-short length, or
     * a read error.
     */
    public final void receive(InputStream stream) {
        // Reset first, so every early return below leaves command and state at -1.
        this.command = -1;
        this.state = -1;
        this.buffer = null;
        try {
            // read length
            int b1;
            if ((b1 = stream.read()) == -1)
                return;

            // The length prefix is put in a temporary two-byte buffer so readShort can decode it.
            this.buffer = new byte[2];
            this.buffer[0] = (byte) b1;
            this.buffer[1] = (byte) stream.read();
            int length = this.readShort();
            this.buffer = null;
            // The body must hold at least the three header shorts (6 bytes) after the 2-byte
            // prefix, so lengths under 8 are rejected.
            if (length < 8)
                return;

            // read data
            this.position = -1;
            // The length includes the prefix: for example, a length of 10 gives an 8-byte body,
            // which is 6 header bytes and 2 payload bytes.
            this.buffer = new byte[length -= 2];
            readFully(stream, this.buffer);
            this.command = this.readShort();
            this.state = this.readShort();
            Log.trace("socket receive............." + this.command + "........" + this.state);
            // Third header short; its value is read only to move past it to the payload.
            this.readShort();
        } catch (IOException ex) {
            this.buffer = null;
            return;
        }
    }

    /**
     * Advances position before reading, so position always names the byte just returned.
     */
    private byte readByte() {
        this.position++;
        if (this.position >= this.buffer.length) {
            Log.traceException("ProtocolRequest.readByte():数据包没有更多数据可以读取",
                    new ArrayIndexOutOfBoundsException());
        }
        return this.buffer[this.position];
    }

    /**
     * Big-endian; Java evaluates the left readByte first, so it is the high byte. For example,
     * bytes 0xFF 0xFE give -2.
     */
    private short readShort() {
        return (short) ((this.readByte() & 0xff) << 8 | (this.readByte() & 0xff) << 0);
    }

    /**
     * Big-endian: bytes 00 00 01 02 give 258.
     */
    public final int readInt() {
        return (this.readByte() & 0xff) << 24
                | (this.readByte() & 0xff) << 16
                | (this.readByte() & 0xff) << 8
                | (this.readByte() & 0xff) << 0;
    }

    /**
     * A first byte from 0 to 127 is the length itself; with bytes 0x80 0x01 0x00 the length is the
     * unsigned short 256. The bytes are decoded as UTF-8.
     */
    public final String readString() {
        // get length: a negative first byte means the length follows as a short
        byte temp = this.readByte();
        byte[] data;
        int length;
        if (temp < 0) {
            length = this.readShort() & 0xffff;
        } else {
            length = temp;
        }
        // Bytes left after position: with a 20-byte buffer and position 9, bytes 10 to 19 remain,
        // which is 10.
        if (length > this.buffer.length - this.position - 1) {
            Log.traceException("ProtocolRequest.readString():数据包没有更多数据可以读取",
                    new ArrayIndexOutOfBoundsException());
            return "";
        }
        data = new byte[length];

        // return string
        this.position++;
        System.arraycopy(this.buffer, this.position, data, 0, data.length);
        // Leaves position on the string's last byte, keeping the last-byte-read rule.
        this.position += data.length - 1;
        try {
            return new String(data, "utf-8");
        } catch (UnsupportedEncodingException ex) {
            Log.traceException("ProtocolRequest.readString()", ex);
            return "";
        }
    }

    /**
     * A single read may return fewer bytes than asked for, so this loops until the buffer is full.
     * End of stream throws IOException, which receive catches.
     */
    private static void readFully(InputStream stream, byte[] buffer) throws IOException {
        int bytesRead;
        for (int index = 0, length = buffer.length; index < length; index += bytesRead) {
            bytesRead = stream.read(buffer, index, length - index);
            if (bytesRead == -1) {
                throw new IOException();
            }
        }
    }
}
