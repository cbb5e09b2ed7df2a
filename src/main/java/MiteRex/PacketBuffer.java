/*
 * Growable byte buffer that appends numbers, strings and raw bytes and reads them back from a
 * cursor. buffer, length and offset are shared by both directions: appends write at offset and
 * advance offset and length, reads advance offset up to length, and the *At methods touch absolute
 * positions without moving either. Every number goes through the codec returned by createCodec,
 * which subclasses override.
 */
package MiteRex;

public class PacketBuffer {

	public byte[] buffer = ProtocolBase.DEFAULT_BUFFER;
	/**
	 * length counts the valid bytes; buffer may be longer.
	 */
	public int length = 0;
	public NumberCodec codec = null;
	public int offset = 0;
	/**
	 * Shared by all instances; stays null when RandomGenerator.getInstance fails, and
	 * writeRandomBytes needs it.
	 */
	public static RandomGenerator secureRandom = null;

	static {
		try {
			secureRandom = RandomGenerator.getInstance();
		}
		catch (Exception exception) {
			// left null when no generator is available
		}
	}

	public PacketBuffer() {
		// createCodec runs inside this constructor, so a subclass override is called before the
		// subclass's own constructor body.
		codec = createCodec();
	}

	public PacketBuffer(byte[] data, int start, int count) {
		this();
		setDataRange(data, start, count);
	}

	public PacketBuffer(byte[] data) {
		this(data, 0, data.length);
	}

	public NumberCodec createCodec() {
		return new DefaultNumberCodec();
	}

	public void setData(byte[] data) {
		// The given array becomes the backing store and length covers all of it; offset is left as
		// it was.
		buffer = data;
		length = data.length;
	}

	public void setDataRange(byte[] data, int start, int count) {
		byte[] range = StringUtil.subarray(data, start, count);
		setData(range);
	}

	public void setByteAt(int position, byte value) {
		buffer[position] = value;
	}

	public byte getByteAt(int position) {
		return buffer[position];
	}

	/**
	 * Overwrites existing bytes: position plus size must already lie inside buffer, and length
	 * does not change.
	 */
	public void writeShortAt(int position, long value) {
		codec.writeNumber(value, buffer, position, 2);
	}

	public int readShortAt(int position) {
		// The cast sign-extends 2 bytes, so if the codec returns 65535 the result is -1.
		return (short)codec.readNumber(buffer, position, 2);
	}

	public void writeIntAt(int position, long value) {
		codec.writeNumber(value, buffer, position, 4);
	}

	public int readIntAt(int position) {
		return (int)codec.readNumber(buffer, position, 4);
	}

	public void writeTriByteAt(int position, int value) {
		codec.writeNumber(value, buffer, position, 3);
	}

	public int readTriByteAt(int position) {
		return (int)codec.readNumber(buffer, position, 3);
	}

	public void writeLongAt(int position, long value) {
		codec.writeNumber(value, buffer, position, 8);
	}

	public long readLongAt(int position) {
		return codec.readNumber(buffer, position, 8);
	}

	public void writeBytesAt(int position, byte[] data) {
		copyBytesAt(position, data, 0, data.length);
	}

	public void copyBytesAt(int position, byte[] source, int sourceOffset, int count) {
		System.arraycopy(source, sourceOffset, buffer, position, count);
	}

	public byte[] readBytesAt(int position, int count) {
		return StringUtil.subarray(buffer, position, count);
	}

	public int getLength() {
		return length;
	}

	public void copyTo(int position, int count, byte[] target, int targetOffset) {
		// Clamps count to the bytes left after position and to the room in target; e.g. length 10,
		// position 6, count 8 and a 3-byte target from 0 copy 3 bytes.
		int copied = Math.min(length - position, count);
		copied = Math.min(target.length - targetOffset, copied);
		System.arraycopy(buffer, position, target, targetOffset, copied);
	}

	public byte[] toByteArray() {
		// When length fills the buffer the backing array itself is returned, otherwise the first
		// length bytes are extracted.
		if (length == buffer.length)
			return buffer;
		return StringUtil.subarray(buffer, 0, length);
	}

	public byte[] bytesFrom(int position) {
		return StringUtil.subarray(buffer, position, length - position);
	}

	public void ensureCapacity(int count) {
		// Grows to exactly offset plus count bytes and keeps the first offset bytes of the old
		// array.
		int missing = offset + count - buffer.length;
		if (missing > 0) {
			byte[] grown = new byte[buffer.length + missing];
			System.arraycopy(buffer, 0, grown, 0, offset);
			buffer = grown;
		}
	}

	public void writeBytes(byte[] data) {
		writeBytesRange(data, 0, data.length);
	}

	public void writeBytesRange(byte[] source, int start, int count) {
		ensureCapacity(count);
		System.arraycopy(source, start, buffer, offset, count);
		offset += count;
		length += count;
	}

	/**
	 * Bytes up to and including the first zero byte are written, and a terminator is appended when
	 * the string has none. NTLMSSP writes 7 bytes plus the zero, 8 in all.
	 */
	public void writeNullTerminatedString(String string) {
		byte[] data = StringUtil.toBytes(string);
		int end = 0;
		while (end < data.length && data[end] != 0) {
			++end;
		}
		writeBytesRange(data, 0, end < data.length ? end + 1 : end);
		if (end == data.length) {
			writeByteInt(0);
		}
	}

	public void writeBoolean(boolean value) {
		ensureCapacity(1);
		buffer[offset++] = (byte)(value ? 1 : 0);
		++length;
	}

	public void writeByteInt(int value) {
		ensureCapacity(1);
		buffer[offset++] = (byte)value;
		++length;
	}

	public void writeByte(byte value) {
		ensureCapacity(1);
		buffer[offset++] = value;
		++length;
	}

	public void writeUnsignedShort(int value) {
		writeNumber(value, 2);
	}

	public void writeShort(short value) {
		writeNumber(value, 2);
	}

	public void writeShortLong(long value) {
		writeNumber(value, 2);
	}

	public void writeTriByte(int value) {
		writeNumber(value, 3);
	}

	public void writeInt(int value) {
		writeNumber(value, 4);
	}

	public void writeIntLong(long value) {
		writeNumber(value, 4);
	}

	public void writeLong(long value) {
		writeNumber(value, 8);
	}

	private void writeNumber(long value, int size) {
		ensureCapacity(size);
		codec.writeNumber(value, buffer, offset, size);
		offset += size;
		length += size;
	}

	public void writeSubstring(String string, int start, int end) {
		byte[] data = StringUtil.toBytes(string.substring(start, end));
		writeLengthPrefixedBytes(data);
	}

	public void writeStringCharset(String string, String charsetName) {
		byte[] data = StringUtil.toCharsetBytes(string, charsetName);
		writeLengthPrefixedBytes(data);
	}

	public void writeAsciiString(String string) {
		byte[] data = StringUtil.toBytes(string);
		writeLengthPrefixedBytes(data);
	}

	public void writeLengthPrefixedBytes(byte[] data) {
		writeLengthPrefixedBytesRange(data, 0, data.length);
	}

	public void writeLengthPrefixedBytesRange(byte[] source, int start, int count) {
		// The 4-byte count from writeInt comes first, so 5 data bytes append 9; capacity for both
		// is reserved in one step.
		ensureCapacity(count + 4);
		writeInt(count);
		writeBytesRange(source, start, count);
	}

	public void writeRandomBytes(int count) {
		ensureCapacity(count);
		byte[] randomBytes = new byte[count];
		secureRandom.nextBytes(randomBytes);
		System.arraycopy(randomBytes, 0, buffer, offset, count);
		offset += count;
		length += count;
	}

	/**
	 * Raises ControlException when count is negative or fewer than count bytes remain between
	 * offset and length.
	 */
	public void checkAvailable(int count) {
		if (count < 0 || count > length - offset)
			throw new ControlException(0, "Packet too short.");
	}

	public int readBytesInto(byte[] target, int targetOffset, int count) {
		// Copies at most the bytes left before length without checking count and returns how many
		// were copied; readBytes checks first, so it always returns exactly count bytes.
		int read = Math.min(length - offset, count);
		System.arraycopy(buffer, offset, target, targetOffset, read);
		offset += read;
		return read;
	}

	public byte[] readBytes(int count) {
		this.checkAvailable(count);
		byte[] data = new byte[count];
		this.readBytesInto(data, 0, count);
		return data;
	}

	public byte[] readRemaining() {
		return this.readBytes(length - offset);
	}

	public String readNullTerminatedString() {
		int end = offset;
		// Scans for a zero byte before length; the text excludes it and offset moves just past it.
		while (end < length && buffer[end] != 0) {
			++end;
		}
		if (end >= length)
			throw new ControlException(0, "Could not find null terminator for string.");
		String string = StringUtil.bytesToString(buffer, offset, end - offset);
		offset = end + 1;
		return string;
	}

	public boolean readBoolean() {
		return this.readByte() != 0;
	}

	public byte readByte() {
		this.checkAvailable(1);
		return buffer[offset++];
	}

	public long readUnsignedNumber(int size) {
		this.checkAvailable(size);
		// The value comes back as long, and readShort, readTriByte and readInt cast it down to
		// their type.
		long value = codec.readNumber(buffer, offset, size);
		offset += size;
		return value;
	}

	public short readShort() {
		return (short)this.readUnsignedNumber(2);
	}

	public int readTriByte() {
		return (int)this.readUnsignedNumber(3);
	}

	public int readInt() {
		return (int)this.readUnsignedNumber(4);
	}

	public long readLong() {
		return this.readUnsignedNumber(8);
	}

	public String readLengthPrefixedString(String charsetName) {
		byte[] data = this.readLengthPrefixedBytes();
		return StringUtil.bytesToCharsetString(data, charsetName);
	}

	public String readLengthPrefixedText() {
		byte[] data = this.readLengthPrefixedBytes();
		return StringUtil.bytesToText(data);
	}

	public byte[] readLengthPrefixedBytes() {
		int count = this.readInt();
		return this.readBytes(count);
	}

	public byte[] readBitPrefixedBytes() {
		int bitCount = this.readInt();
		// Rounds the bit count up to whole bytes: 9 bits read 2 bytes, 8 read 1 and 0 read none.
		int byteCount = (bitCount + 7) / 8;
		return this.readBytes(byteCount);
	}

}
