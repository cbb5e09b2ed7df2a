/*
 * Contract for a byte sink that appends ranges and reports contents and size.
 */
package EvnoTo;

public interface DataBuffer {
	public void write(byte[] bytes, int start, int length);

	public byte[] getBytes();

	public long getSize();
}
