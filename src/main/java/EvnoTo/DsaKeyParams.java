package EvnoTo;

/**
 * The numbers of a DSA key as unsigned big-endian bytes: p, q, g, y and x.
 */
public class DsaKeyParams {

  public byte[] prime;
  public byte[] subgroupOrder;
  public byte[] generator;
  public byte[] publicKey;
  public byte[] privateKey;
}
