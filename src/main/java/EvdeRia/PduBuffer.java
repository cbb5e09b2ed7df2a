package EvdeRia;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
 * BER (ASN.1) buffer for SNMP messages. Built up with the add methods, a buffer holds the encoded
 * elements one after another; once finished (or given a tag other than SEQUENCE) it stands as one
 * element of its tag. A buffer made from bytes is read with decodeStructure and the read methods.
 */
public class PduBuffer {

  public int tag = 0x30;
  private boolean finished = false;
  private ByteArrayOutputStream content = new ByteArrayOutputStream();
  private byte[] data = null;
  private Vector children = new Vector();

  public PduBuffer() {
  }

  public PduBuffer(byte[] data) {
    this.data = data;
  }

  public void clear() {
    tag = 0x30;
    finished = false;
    content.reset();
    data = null;
    children.clear();
  }

  public void finish() {
    finished = true;
  }

  public byte[] toBytes() {
    byte[] value = content.toByteArray();
    return (finished || tag != 0x30) ? encode(tag, value) : value;
  }

  // encoding

  private static byte[] encode(int tag, byte[] value) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(tag);
    int len = value.length;
    if (len < 128) {
      out.write(len);
    } else {
      int n = len > 0xFFFFFF ? 4 : len > 0xFFFF ? 3 : len > 0xFF ? 2 : 1;
      out.write(0x80 | n);
      for (int i = n - 1; i >= 0; i--) {
        out.write(len >> (8 * i));
      }
    }
    out.write(value, 0, value.length);
    return out.toByteArray();
  }

  private void put(int tag, byte[] value) {
    byte[] b = encode(tag, value);
    content.write(b, 0, b.length);
  }

  private static byte[] integerBytes(long value, boolean unsigned) {
    byte[] b = new byte[9];
    for (int i = 0; i < 8; i++) {
      b[8 - i] = (byte) (value >> (8 * i));
    }
    b[0] = (unsigned || value >= 0) ? 0 : (byte) 0xFF;
    int start = 0;
    while (start < 8 && ((b[start] == 0 && b[start + 1] >= 0) || (b[start] == (byte) 0xFF && b[start + 1] < 0))) {
      start++;
    }
    return ByteUtils.copyRange(b, start, 9 - start);
  }

  public void addInteger(int value) {
    addSignedInt(value, 2);
  }

  public void addSignedInt(int value, int tag) {
    put(tag, integerBytes(value, false));
  }

  public void addUnsigned(int value, int tag) {
    put(tag, integerBytes(value & 0xFFFFFFFFL, true));
  }

  public void addLong(long value, int tag) {
    put(tag, integerBytes(value, true));
  }

  public void addOctetString(byte[] value) {
    addOctets(value, 4);
  }

  public void addOctets(byte[] value, int tag) {
    put(tag, value == null ? TextConstants.EMPTY_BYTES : value);
  }

  public void addTagged(byte[] value, int tag) {
    addOctets(value, tag);
  }

  public void addNull(int tag) {
    put(tag, TextConstants.EMPTY_BYTES);
  }

  /**
   * Tag 64 (IpAddress) takes dotted text and writes its four bytes; other tags write the UTF-8
   * text.
   */
  public void addString(String value, int tag) {
    if (tag == 64) {
      byte[] ip = new byte[4];
      String[] parts = value.trim().split("\\.");
      for (int i = 0; i < 4 && i < parts.length; i++) {
        ip[i] = (byte) Integer.parseInt(parts[i].trim());
      }
      put(tag, ip);
    } else {
      put(tag, ByteUtils.encodeString(value, "UTF8"));
    }
  }

  public void addOid(String oid) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    String[] arcs = oid.trim().length() == 0 ? new String[0] : oid.trim().split("\\.");
    try {
      long[] n = new long[Math.max(arcs.length, 2)];
      for (int i = 0; i < arcs.length; i++) {
        n[i] = Long.parseLong(arcs[i]);
      }
      if (arcs.length > 0) {
        writeArc(out, n[0] * 40 + n[1]);
        for (int i = 2; i < arcs.length; i++) {
          writeArc(out, n[i]);
        }
      }
    } catch (NumberFormatException e) {
      throw new SnmpException(303, "Invalid OID: " + oid);
    }
    put(6, out.toByteArray());
  }

  private static void writeArc(ByteArrayOutputStream out, long arc) {
    int n = 0;
    while ((arc >> (7 * (n + 1))) != 0 && n < 9) {
      n++;
    }
    for (int i = n; i >= 0; i--) {
      out.write((int) ((arc >> (7 * i)) & 0x7F) | (i > 0 ? 0x80 : 0));
    }
  }

  public void addSequence(PduBuffer child) {
    byte[] b = child.toBytes();
    content.write(b, 0, b.length);
  }

  // decoding

  /**
   * Reads the outer element of the bytes: its tag, and the offsets of the elements inside it.
   */
  public void decodeStructure() {
    children.clear();
    if (data == null || data.length < 2) {
      throw new SnmpException(320, "Bad packet: truncated data.");
    }
    tag = data[0] & 0xFF;
    int[] hdr = header(data, 0);
    int pos = hdr[0];
    int end = hdr[0] + hdr[1];
    while (pos < end) {
      int[] h = header(data, pos);
      if (h[0] + h[1] > end) {
        throw new SnmpException(320, "Bad packet: element length exceeds its container.");
      }
      children.add(new int[] {pos, h[0], h[1]});
      pos = h[0] + h[1];
    }
  }

  // {offset of value, length of value} for the element at pos
  private static int[] header(byte[] b, int pos) {
    if (pos + 1 >= b.length) {
      throw new SnmpException(320, "Bad packet: truncated data.");
    }
    int len = b[pos + 1] & 0xFF;
    int off = pos + 2;
    if (len > 0x80) {
      int n = len & 0x7F;
      len = 0;
      for (int i = 0; i < n; i++) {
        if (off >= b.length) {
          throw new SnmpException(320, "Bad packet: truncated data.");
        }
        len = (len << 8) | (b[off++] & 0xFF);
      }
    }
    if (len < 0 || off + len > b.length) {
      throw new SnmpException(320, "Bad packet: element length exceeds the data.");
    }
    return new int[] {off, len};
  }

  private int[] child(int index) {
    if (index < 0 || index >= children.size()) {
      throw new SnmpException(320, "Bad packet: missing element " + index + ".");
    }
    return (int[]) children.get(index);
  }

  public int readType(int index) {
    return data[child(index)[0]] & 0xFF;
  }

  public byte[] readBytes(int index) {
    int[] c = child(index);
    return ByteUtils.copyRange(data, c[1], c[2]);
  }

  public PduBuffer readChild(int index) {
    int[] c = child(index);
    PduBuffer p = new PduBuffer(ByteUtils.copyRange(data, c[0], c[1] - c[0] + c[2]));
    p.tag = data[c[0]] & 0xFF;
    // Only constructed elements hold elements; a primitive one (an encrypted scoped PDU) stays bytes.
    if ((p.tag & 0x20) != 0) {
      p.decodeStructure();
    }
    return p;
  }

  public PduBuffer findChild(int index) {
    return (index < children.size()) ? readChild(index) : null;
  }

  public int readInt(int index) {
    byte[] b = readBytes(index);
    if (b.length > 4) {
      throw new SnmpException(446, "Integer value out of range.");
    }
    long v = (b.length > 0 && b[0] < 0) ? -1 : 0;
    for (int i = 0; i < b.length; i++) {
      v = (v << 8) | (b[i] & 0xFF);
    }
    return (int) v;
  }

  public long readUnsigned(int index) {
    long v = readCounter64(index);
    if ((v >> 32) != 0) {
      throw new SnmpException(446, "Unsigned value out of range.");
    }
    return v;
  }

  public long readCounter64(int index) {
    byte[] b = readBytes(index);
    long v = 0;
    for (int i = 0; i < b.length; i++) {
      v = (v << 8) | (b[i] & 0xFF);
    }
    return v;
  }

  public String readOid(int index) {
    byte[] b = readBytes(index);
    StringBuffer sb = new StringBuffer();
    long arc = 0;
    boolean first = true;
    for (int i = 0; i < b.length; i++) {
      arc = (arc << 7) | (b[i] & 0x7F);
      if ((b[i] & 0x80) == 0) {
        if (first) {
          long x = arc < 80 ? arc / 40 : 2;
          sb.append(x).append('.').append(arc - 40 * x);
          first = false;
        } else {
          sb.append('.').append(arc);
        }
        arc = 0;
      }
    }
    return sb.toString();
  }

  public String readIpAddress(int index) {
    byte[] b = readBytes(index);
    if (b.length != 4) {
      throw new SnmpException(303, "Bad IP address length.");
    }
    return (b[0] & 0xFF) + "." + (b[1] & 0xFF) + "." + (b[2] & 0xFF) + "." + (b[3] & 0xFF);
  }
}
