package MiteRex;

/** MGF1 over SHA-1 (PKCS #1): the digests of seed || counter, concatenated and cut to length. */
public class Mgf1Generator extends MaskGenerator {
  public byte[] generateMask(byte[] seed, int length) throws DigestException {
    HashAlgorithm sha1 = new NullCipherSink();
    byte[] mask = new byte[length];
    byte[] input = new byte[seed.length + 4];
    System.arraycopy(seed, 0, input, 0, seed.length);
    for (int counter = 0, pos = 0; pos < length; counter++) {
      input[seed.length] = (byte) (counter >>> 24);
      input[seed.length + 1] = (byte) (counter >>> 16);
      input[seed.length + 2] = (byte) (counter >>> 8);
      input[seed.length + 3] = (byte) counter;
      byte[] h = sha1.computeHash(input);
      int n = Math.min(h.length, length - pos);
      System.arraycopy(h, 0, mask, pos, n);
      pos += n;
    }
    return mask;
  }
}
