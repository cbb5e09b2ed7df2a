package MiteRex;

/**
 * Holds the given array itself, not a copy; the search and sub-array methods read it directly.
 */
public class ByteSequence {

  public byte[] data = new byte[0];

  public ByteSequence(byte[] data) {
    this.data = data;
  }

  /**
   * Return the index within the ByteSequence of value, starting from an index of 0.
   * Returns -1 if no match was found.
   * 
   * @param value
   *          byte The byte for which to match.
   * @return int The index within ByteSequence of the first matching byte, or -1
   */
  public int indexOf(byte value) {
    return indexOf(value, 0);
  }

  /**
   * Return the index within the ByteSequence of value, starting from index. Returns -1 if no match was found.
   * 
   * @param value
   *          byte The byte for which to match.
   * @param index
   *          int The index within ByteSequence to start matching from.
   * @return int The index within ByteSequence of the first matching byte, or -1
   */
  public int indexOf(byte value, int index) {
    for (int i = index; i < data.length; i++) {
      if (data[i] == value) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Return the index within the ByteSequence of value, starting from index. Returns -1 if no match was found.
   * 
   * @param value
   *          byte[] The byte[] for which to match.
   * @param index
   *          int The index within ByteSequence to start matching from.
   * @return int The index within ByteSequence of the first matching byte[], or -1
   */
  public int indexOf(byte[] value, int index) {
    for (int i = index; i + value.length <= data.length; i++) {
      // Only positions whose first byte matches are compared further.
      if (data[i] == value[0]) {
        if (value.length == 1) {
          return i;
        }
        for (int j = 1; j < value.length; j++) {
          if (data[i + j] != value[j]) {
            break;
          }
          if (j == value.length - 1) {
            return i;
          }
        }
      }
    }
    return -1;
  }

  /**
   * Return the sub-array of the ByteSequence which starts from index and extends to the end of the ByteSequence.
   * 
   * @param index
   *          int The starting index within ByteSequence.
   * @return byte[] The sub-array.
   */
  public byte[] subArray(int index) {
    return subArray(index, data.length);
  }

  /**
   * Return the sub-array of the ByteSequence which starts from index and extends up to, but not including, end.
   * 
   * @param index
   *          int The starting index within ByteSequence.
   * @return byte[] The sub-array.
   */
  public byte[] subArray(int index, int end) {
    // end is exclusive; index equal to end gives an empty array.
    byte[] result = new byte[end - index];
    for (int i = 0; i < result.length; i++) {
      result[i] = data[index + i];
    }
    return result;
  }

  /**
   * Return a byte[] array with any leading and trailing spaces removed.
   * @param data byte[] The array to trim.
   * @return byte[] The trimmed array.
   */
  public static byte[] trimSpaces(byte[] data) {
    // trim any leading or trailing spaces.
    int trimStart = 0;
    // Only the value 32 (ASCII space) is trimmed, not tabs or other whitespace.
    int trimEnd = data.length - 1;
    while ((trimStart < data.length) && (data[trimStart] == 32)) {
      trimStart++;
    }

    // trimEnd stops at trimStart, so an all-space or empty array gives length 0; e.g. {32, 32}
    // ends with trimStart 2 and trimEnd 1.
    while ((trimEnd > trimStart) && (data[trimEnd] == 32)) {
      trimEnd--;
    }
    // For {32, 65, 32}, trimStart and trimEnd are both 1, giving a one-byte result.
    byte[] chars = new byte[trimEnd + 1 - trimStart];

    System.arraycopy(data, trimStart, chars, 0, trimEnd + 1 - trimStart);
    
    return chars;
  }

}
