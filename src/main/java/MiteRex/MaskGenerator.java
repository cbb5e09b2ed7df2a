package MiteRex;

/** A mask generation function for RSA-OAEP. */
public abstract class MaskGenerator {
  public abstract byte[] generateMask(byte[] seed, int length) throws DigestException;
}
