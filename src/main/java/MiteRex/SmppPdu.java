package MiteRex;

public class SmppPdu extends PacketBuffer {
    public static final int ERROR_CODE = 1060;

    /**
     * The four leading ints form the header that getLength excludes by subtracting 16.
     */
    public SmppPdu() {
        writeInt(0);
        writeInt(0);
        writeInt(0);
        writeInt(0);
    }

    /**
     * Reads past the same four header ints so reading starts at the payload.
     */
    public SmppPdu(byte[] bArr) {
        super(bArr);
        readInt();
        readInt();
        readInt();
        readInt();
    }

    public int getLength() {
        return length - 16;
    }

    public void writeLengthPrefixedBytes(byte[] bArr) {
        writeByteInt(bArr.length);
        writeBytesRange(bArr, 0, bArr.length);
    }

    /**
     * The length prefix is a single byte, matching writeByteInt in writeLengthPrefixedBytes.
     */
    public byte[] readLengthPrefixedBytes() {
        return readBytes(readByte() & 0xFF);
    }

    /**
     * Layout: unsigned-short tag, unsigned-short length, then the bytes.
     */
    public void writeField(int i, byte[] bArr) {
        writeUnsignedShort(i);
        writeUnsignedShort(bArr.length);
        writeBytesRange(bArr, 0, bArr.length);
    }

    public void skipBytes(int i) {
        checkAvailable(i);
        offset += i;
    }
}
