package EvnoTo;

import java.util.zip.CRC32;

/**
 * The key stream of traditional ZIP encryption (PKWARE): three keys set from the password, each
 * plain byte updates them, and nextKeyByte gives the byte the next plain byte is XORed with.
 */
public class ZipKeyStream {

  private int key0 = 0x12345678;
  private int key1 = 0x23456789;
  private int key2 = 0x34567890;

  public ZipKeyStream(String password) {
    byte[] p = StringUtil.toBytes(password);
    for (int i = 0; i < p.length; i++) update(p[i]);
  }

  private static int crc(int crc, byte b) {
    int c = (crc ^ b) & 0xff;
    for (int k = 0; k < 8; k++) c = (c & 1) != 0 ? (c >>> 1) ^ 0xedb88320 : c >>> 1;
    return (crc >>> 8) ^ c;
  }

  public void update(byte plain) {
    key0 = crc(key0, plain);
    key1 = (key1 + (key0 & 0xff)) * 134775813 + 1;
    key2 = crc(key2, (byte) (key1 >>> 24));
  }

  public byte nextKeyByte() {
    int t = (key2 | 2) & 0xffff;
    return (byte) ((t * (t ^ 1)) >>> 8);
  }
}
