package EvnoTo;

/**
 * Reads and writes the big-endian binary layout of SSH key files and agent packets: 32-bit ints,
 * length-prefixed strings and byte blocks, and bit-count-prefixed integers.
 */
public class DataReader {

	public byte[] data;
	public int position = 0;
	public int length = 0;

	public DataReader() {
		data = new byte[64];
	}

	public DataReader(byte[] data) {
		this.data = data == null ? ByteConstants.EMPTY : data;
		this.length = this.data.length;
	}

	public void ensureAvailable(int size) {
		if (size < 0 || position + size > length) throw new TelteTixException(280, "Unexpected end of data.");
	}

	public int readInt() {
		ensureAvailable(4);
		int v = StringUtil.readUnsigned(data, position, 4);
		position += 4;
		return v;
	}

	public int readLength() {
		return readInt();
	}

	public byte[] readBytes(int size) {
		ensureAvailable(size);
		byte[] b = StringUtil.subArray(data, position, size);
		position += size;
		return b;
	}

	/** A block preceded by its length. */
	public byte[] readBytes() {
		return readBytes(readLength());
	}

	public String readString() {
		return StringUtil.toText(readBytes());
	}

	public void skipHeader() {
		readInt();
	}

	/** An integer preceded by its size in bits. */
	public byte[] readInteger() {
		return readBytes((readInt() + 7) / 8);
	}

	public void writeBytes(byte[] b, int offset, int count) {
		if (length + count > data.length) {
			byte[] d = new byte[Math.max(data.length * 2, length + count)];
			System.arraycopy(data, 0, d, 0, length);
			data = d;
		}
		System.arraycopy(b, offset, data, length, count);
		length += count;
	}

	public void writeInt(int v) {
		writeBytes(StringUtil.intToBytes(v), 0, 4);
	}

	public void putInt(int v) {
		writeInt(v);
	}

	public void writeLength(int v) {
		writeInt(v);
	}

	public byte[] toByteArray() {
		return StringUtil.subArray(data, 0, length);
	}
}
