/*
 * Builds and reads SMPP PDUs over a PacketBuffer that begins with a 16-byte header of four ints.
 */
package MiteRex;

public class SmppPdu extends PacketBuffer {
    public static final int ERROR_CODE = 1060;

    /**
     * Reserves the four header ints as zeros.
     */
    public SmppPdu() {
        writeInt(0);
        writeInt(0);
        writeInt(0);
        writeInt(0);
    }

    public SmppPdu(byte[] data) {
        super(data);
        // Skips the four header ints so that reads start at the body.
        readInt();
        readInt();
        readInt();
        readInt();
    }

    public int getLength() {
        return length - 16;
    }

    public void writeLengthPrefixedBytes(byte[] data) {
        // The length goes in one byte and is read back masked to 0..255.
        writeByteInt(data.length);
        writeBytesRange(data, 0, data.length);
    }

    public byte[] readLengthPrefixedBytes() {
        return readBytes(readByte() & 0xFF);
    }

    public void writeField(int tag, byte[] value) {
        // Tag-length-value: a two-byte tag, a two-byte length, then the bytes.
        writeUnsignedShort(tag);
        writeUnsignedShort(value.length);
        writeBytesRange(value, 0, value.length);
    }

    public void skipBytes(int count) {
        // checkAvailable runs before offset is advanced.
        checkAvailable(count);
        offset += count;
    }
}
