package EvdeRia;

/**
 * A growable byte buffer with search.
 */
public class ByteAccumulator {

  public byte[] buffer = new byte[64];
  public int size = 0;

  public ByteAccumulator append(byte[] data, int offset, int length) {
    if (size + length > buffer.length) {
      byte[] grown = new byte[Math.max(buffer.length * 2, size + length)];
      System.arraycopy(buffer, 0, grown, 0, size);
      buffer = grown;
    }
    System.arraycopy(data, offset, buffer, size, length);
    size += length;
    return this;
  }

  public ByteAccumulator append(byte[] data) {
    return append(data, 0, data.length);
  }

  public ByteAccumulator add(byte[] data) {
    return append(data);
  }

  public ByteAccumulator appendBytes(byte[] data) {
    return append(data);
  }

  public byte[] toByteArray() {
    return range(0, size);
  }

  public byte[] range(int offset, int length) {
    byte[] result = new byte[length];
    System.arraycopy(buffer, offset, result, 0, length);
    return result;
  }

  /**
   * Offset of the first occurrence of pattern, or -1.
   */
  public int indexOf(byte[] pattern) {
    return indexOfFrom(pattern, 0);
  }

  /**
   * Offset of the first occurrence of pattern at or after start, or -1.
   */
  public int indexOfFrom(byte[] pattern, int start) {
    for (int i = Math.max(start, 0); i + pattern.length <= size; i++) {
      int j = 0;
      while (j < pattern.length && buffer[i + j] == pattern[j]) {
        j++;
      }
      if (j == pattern.length) {
        return i;
      }
    }
    return -1;
  }

  /**
   * True when both arrays hold the same bytes.
   */
  public static boolean matches(byte[] a, byte[] b) {
    return java.util.Arrays.equals(a, b);
  }
}
