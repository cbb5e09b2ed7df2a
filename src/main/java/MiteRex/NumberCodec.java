/*
 * Contract for writing a long into size bytes of an array and reading it back.
 */
package MiteRex;

public abstract class NumberCodec {

	public abstract void writeNumber(long value, byte[] target, int position, int size);

	public abstract long readNumber(byte[] source, int position, int size);
}
