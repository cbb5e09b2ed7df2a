/*
 * PacketBuffer whose createCodec supplies an AltNumberCodec, so every numeric read and write uses
 * it.
 */
package MiteRex;

public class PacketBufferImpl extends PacketBuffer {

	public PacketBufferImpl() {
	}

	public PacketBufferImpl(byte[] data, int start, int count) {
		this();
		setDataRange(data, start, count);
	}

	public PacketBufferImpl(byte[] data) {
		this(data, 0, data.length);
	}

	public NumberCodec createCodec() {
		return new AltNumberCodec();
	}
}
