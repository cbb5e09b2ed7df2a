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
	/**
	 * readBlob expects a length first, so it does not read this tag-first layout.
	 */
	public void writeTagged(int tag, byte[] data)
	{
		putInt(tag);
		putInt(data.length);
		writeBytes(data, 0, data.length);
	}
	public void skip(int size)
	{
		ensureAvailable(size);
		position += size;
	}
}
