package MiteRex;

/**
 * Little-endian number codec (lowest byte first), as the NTLM messages of PacketBufferImpl use.
 */
public class AltNumberCodec extends NumberCodec {

	public void writeNumber(long value, byte[] target, int position, int size) {
		for (int i = 0; i < size; i++) {
			target[position + i] = (byte) (value >> (8 * i));
		}
	}

	public long readNumber(byte[] source, int position, int size) {
		long value = 0;
		for (int i = size - 1; i >= 0; i--) {
			value = (value << 8) | (source[position + i] & 0xff);
		}
		return value;
	}
}
