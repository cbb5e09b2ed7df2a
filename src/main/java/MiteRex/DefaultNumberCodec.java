/*
 * NumberCodec that hands each fixed-size write and read to StringUtil.putNumber and
 * StringUtil.getNumber.
 */
package MiteRex;

public class DefaultNumberCodec extends NumberCodec {

	public void writeNumber(long value, byte[] target, int position, int size) {
		StringUtil.putNumber(value, target, position, size);
	}

	public long readNumber(byte[] source, int position, int size) {
		return StringUtil.getNumber(source, position, size);
	}
}
