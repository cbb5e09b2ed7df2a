package EvnoTo;

/**
 * Bits of deflate data, least significant bit first. Bytes are added with setInput; peek and read
 * give -1 while fewer bits than asked for are available.
 */
public class BitInput {

  private byte[] data = ByteConstants.EMPTY;
  private int pos = 0;
  private int end = 0;
  private int bits = 0;
  public int availableBits = 0;

  public void setInput(byte[] b, int offset, int length) {
    data = b;
    pos = offset;
    end = offset + length;
  }

  private boolean fill(int n) {
    while (availableBits < n && pos < end) {
      bits |= (data[pos++] & 0xff) << availableBits;
      availableBits += 8;
    }
    return availableBits >= n;
  }

  /** The next n bits (n up to 16) without using them, or -1. */
  public int peekBits(int n) {
    if (!fill(n)) return -1;
    return bits & ((1 << n) - 1);
  }

  public void dropBits(int n) {
    bits >>>= n;
    availableBits -= n;
  }

  public int tryReadBits(int n) {
    int v = peekBits(n);
    if (v >= 0) dropBits(n);
    return v;
  }

  /** As tryReadBits, but running out of input is an error (130). */
  public int readBits(int n) throws TelteTixException {
    int v = tryReadBits(n);
    if (v < 0) throw new TelteTixException(130, "Out of input");
    return v;
  }
}
