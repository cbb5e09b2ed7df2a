package MiteRex;

/** The DSA key components as unsigned big-endian bytes (privateKey null for a public key). */
public class DsaKeyParts {
  public byte[] prime;
  public byte[] subprime;
  public byte[] generator;
  public byte[] publicKey;
  public byte[] privateKey;
}
