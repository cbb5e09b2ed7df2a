package EvnoTo;

/**
 * MD4 (RFC 1320), which java.security does not offer.
 */
public class Md4Hash extends HashAlgorithm {

  private int[] state = new int[4];
  private byte[] block = new byte[64];
  private int blockLen = 0;
  private long count = 0;

  public Md4Hash() {
    hashSize = 16;
    reset();
  }

  public void reset() {
    state[0] = 0x67452301; state[1] = 0xefcdab89; state[2] = 0x98badcfe; state[3] = 0x10325476;
    blockLen = 0;
    count = 0;
  }

  public void hashCore(byte[] data, int offset, int n) {
    for (int i = 0; i < n; i++) {
      block[blockLen++] = data[offset + i];
      if (blockLen == 64) { transform(); blockLen = 0; }
    }
    count += n;
  }

  public byte[] hashFinal() {
    long bits = count * 8;
    hashCore(new byte[] {(byte) 0x80}, 0, 1);
    while (blockLen != 56) hashCore(new byte[1], 0, 1);
    byte[] len = new byte[8];
    for (int i = 0; i < 8; i++) len[i] = (byte) (bits >>> (8 * i));
    hashCore(len, 0, 8);
    byte[] out = new byte[16];
    for (int i = 0; i < 16; i++) out[i] = (byte) (state[i / 4] >>> (8 * (i % 4)));
    return hashValue = out;
  }

  private static int rot(int x, int s) { return (x << s) | (x >>> (32 - s)); }

  private void transform() {
    int[] x = new int[16];
    for (int i = 0; i < 16; i++) x[i] = (block[4 * i] & 0xff) | (block[4 * i + 1] & 0xff) << 8 | (block[4 * i + 2] & 0xff) << 16 | (block[4 * i + 3] & 0xff) << 24;
    int a = state[0], b = state[1], c = state[2], d = state[3];
    int[] s1 = {3, 7, 11, 19}, s2 = {3, 5, 9, 13}, s3 = {3, 9, 11, 15};
    int[] o3 = {0, 8, 4, 12, 2, 10, 6, 14, 1, 9, 5, 13, 3, 11, 7, 15};
    for (int i = 0; i < 16; i++) {
      int t = rot(a + ((b & c) | (~b & d)) + x[i], s1[i % 4]);
      a = d; d = c; c = b; b = t;
    }
    for (int i = 0; i < 16; i++) {
      int k = (i % 4) * 4 + i / 4;
      int t = rot(a + ((b & c) | (b & d) | (c & d)) + x[k] + 0x5a827999, s2[i % 4]);
      a = d; d = c; c = b; b = t;
    }
    for (int i = 0; i < 16; i++) {
      int t = rot(a + (b ^ c ^ d) + x[o3[i]] + 0x6ed9eba1, s3[i % 4]);
      a = d; d = c; c = b; b = t;
    }
    state[0] += a; state[1] += b; state[2] += c; state[3] += d;
  }
}
