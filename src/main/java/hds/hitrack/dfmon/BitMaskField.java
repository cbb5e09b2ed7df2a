/*
 * Holds one bit-mask value of 8, 16 or 32 bits and a table of named masks, where the constructor's
 * array type sets bitWidth and every later switch casts values back to that type. read and write
 * move the value through a RandomAccessFile most significant byte first, writeBytes copies the
 * same bytes into a caller's buffer, and toString and appendDetail walk names and values as
 * parallel arrays.
 */
package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

class BitMaskField extends DataField {
  /**
   * Display name for each mask, matched by index to values; its length drives both display loops,
   * so values needs at least as many entries.
   */
  private String[] names;
  /**
   * Mask table stored as byte[], short[] or int[]; bitWidth says which cast is valid.
   */
  private Object values;
  private int bits;
  private byte bitWidth;

    BitMaskField(String description, byte[] masks, String[] maskNames) {
    super(description);
    names = maskNames;
    values = masks;
    bitWidth = 8;
    bits = 0;
  }

    BitMaskField(String description, short[] masks, String[] maskNames) {
    super(description);
    names = maskNames;
    values = masks;
    bitWidth = 16;
    bits = 0;
  }

    BitMaskField(String description, int[] masks, String[] maskNames) {
    super(description);
    names = maskNames;
    values = masks;
    bitWidth = 32;
    bits = 0;
  }

  @Override
    FieldType getDataType() {
    return FieldType.typeBitField;
  }

  @Override
    boolean appendDetail(StringBuffer buffer) {
    buffer.append("<h3> Field '" + getDescription() + "'</h3>\n");
    buffer.append("<p><table> <tr> <th>Value</th> <th>Description</th> </tr>\n");

    for (int i = 0; i < names.length; i++) {
      buffer.append("<tr><td>");
      switch (bitWidth) {
        case 8: {
          buffer.append(((byte[]) values)[i]);
          break;
        }
        case 16: {
          buffer.append(((short[]) values)[i]);
          break;
        }
        case 32: {
          buffer.append(((int[]) values)[i]);
          break;
        }
        default: {
          return true;
        }
      }
      buffer.append("</td><td>");
      buffer.append(names[i]);
      buffer.append("</td></tr>");
    }
    buffer.append("</table></p>\n");
    return true;
  }

  @Override
    int getLength(boolean flag) {
    return bitWidth / 8;
  }

  @Override
    public void read(RandomAccessFile file) throws IOException {
    switch (bitWidth) {
      case 8: {
        // readByte and readShort sign-extend, so a byte of 0x80 leaves bits at 0xFFFFFF80; byte
        // masks are widened the same way in toString, so the two still compare equal.
        bits = file.readByte();
        break;
      }
      case 16: {
        bits = file.readShort();
        break;
      }
      case 32: {
        bits = file.readInt();
        break;
      }
    }
  }

  @Override
    int writeBytes(byte[] buffer, int offset) {
    // For a 16-bit value 0x1234, index 1 gets shift 0 and receives 0x34, then index 0 gets shift 8
    // and receives 0x12.
    int index = bitWidth / 8;
    while (index-- > 0) {
      buffer[offset + index] = (byte) ((bits >>> (8 * (bitWidth / 8 - 1 - index))) & 0xFF);
    }
    return bitWidth / 8;
  }

  @Override
    void setValue(String value) {
    // Takes at most the first four bytes of the platform-default encoding and puts the first byte
    // in the lowest 8 bits, so "AB" gives 0x4241.
    byte[] bytes = value.getBytes();
    bits = 0;
    int shift = 0;
    int i = 0;
    while (i < 4 && i < bytes.length) {
      int shifted = (bytes[i] & 0xFF) << shift;
      bits |= shifted;
      shift += 8;
      i++;
    }
  }

    void setBits(int mask) {
    bits |= mask;
  }

    void clearBits(int mask) {
    bits = bits & ~mask;
  }

  @Override
    long getMaxLength() {
    return bits;
  }

  @Override
    public String toString() {
    StringBuffer buffer = new StringBuffer();

    for (int i = 0; i < names.length; i++) {
      int mask = 0;
      switch (bitWidth) {
        case 8: {
          mask = ((byte[]) values)[i];
          break;
        }
        case 16: {
          mask = ((short[]) values)[i];
          break;
        }
        case 32: {
          mask = ((int[]) values)[i];
          break;
        }
        default: {
          return "Bad Mask Size: " + bitWidth;
        }
      }
      // A name is listed only when every bit of its mask is set; a zero mask always matches.
      if ((bits & mask) == mask) {
        if (buffer.length() > 0) {
          buffer.append(", ");
        }
        buffer.append(names[i]);
      }
    }
    return buffer.toString();
  }

  @Override
    void write(RandomAccessFile file) throws IOException {
    switch (bitWidth) {
      case 8: {
        // The casts keep only the low 8 or 16 bits for narrower fields.
        file.writeByte((byte) bits);
        break;
      }
      case 16: {
        file.writeShort((short) bits);
        break;
      }
      case 32: {
        file.writeInt(bits);
        break;
      }
    }
  }
}
