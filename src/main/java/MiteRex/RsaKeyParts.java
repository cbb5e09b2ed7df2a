package MiteRex;

/** The RSA key components as big-endian bytes; the private ones are null for a public key. */
public class RsaKeyParts {
  public byte[] modulus;
  public byte[] publicExponent;
  public byte[] privateExponent;
  public byte[] prime1;
  public byte[] prime2;
  public byte[] exponent1;
  public byte[] exponent2;
  public byte[] coefficient;
}
