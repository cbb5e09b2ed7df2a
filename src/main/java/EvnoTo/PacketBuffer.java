package EvnoTo;

public class PacketBuffer extends DataReader
{
	public static final int TYPE_PACKET = 0x424;
	public PacketBuffer()
	{
		super();
		// 16-byte header of four zero values
		writeInt(0);
		writeInt(0);
		writeInt(0);
		writeInt(0);
	}
	/**
	 * Reads the four header ints, so reading starts at the payload.
	 */
	public PacketBuffer(byte[] newData)
	{
		super(newData);
		readInt();
		readInt();
		readInt();
		readInt();
	}
	public int getPayloadLength()
	{
		// Leaves out the 16-byte header, e.g. length 40 gives 24.
		return length - 16;
	}
	public boolean hasRemaining()
	{
		return position < length;
	}
	public void writeBlob(byte[] data)
	{
		writeLength(data.length);
		writeBytes(data, 0, data.length);
	}
	public byte[] readBlob()
	{
		int size = readLength();
		return readBytes(size);
	}
	/** An SMPP short message's length (sm_length) is one octet. */
	public void writeLength(int v)
	{
		writeUint8(v);
	}
	public int readLength()
	{
		return readByte() & 0xff;
	}
	/**
	 * An SMPP TLV: tag and length in two octets each. readBlob expects a length first, so it does
	 * not read this tag-first layout.
	 */
	public void writeTagged(int tag, byte[] data)
	{
		writeBytes(StringUtil.intToBytes(tag, 2), 0, 2);
		writeBytes(StringUtil.intToBytes(data.length, 2), 0, 2);
		writeBytes(data, 0, data.length);
	}
	public void skip(int size)
	{
		ensureAvailable(size);
		position += size;
	}
	// SMPP fields: one- and two-byte integers, C-octet strings (ended by a zero byte), flags and
	// TLVs already encoded.
	public void writeByte(byte b)
	{
		writeBytes(new byte[] {b}, 0, 1);
	}

	public void writeUint8(int v)
	{
		writeByte((byte) v);
	}

	public void writeBoolean(boolean v)
	{
		writeUint8(v ? 1 : 0);
	}

	public void writeString(String s)
	{
		byte[] b = StringUtil.toBytes(s);
		writeBytes(b, 0, b.length);
		writeUint8(0);
	}

	public void writeTlv(byte[] tlv)
	{
		writeBytes(tlv, 0, tlv.length);
	}

	public byte[] toBytes()
	{
		return toByteArray();
	}

	public byte readByte()
	{
		return readBytes(1)[0];
	}

	public boolean readBoolean()
	{
		return readByte() != 0;
	}

	public short readShort()
	{
		return (short) readUint16();
	}

	public int readUint16()
	{
		return StringUtil.readUnsigned(readBytes(2), 0, 2);
	}

	public String readString()
	{
		int end = position;
		while (end < length && data[end] != 0) end++;
		String s = StringUtil.decodeString(data, position, end - position);
		position = Math.min(end + 1, length);
		return s;
	}

	/** A text preceded by its length in one byte. */
	public String readText()
	{
		return StringUtil.toText(readBytes(readByte() & 0xff));
	}
}
