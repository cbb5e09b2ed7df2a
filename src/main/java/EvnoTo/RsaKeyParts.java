package EvnoTo;

/**
 * The numbers of an RSA key as unsigned big-endian bytes: modulus, public exponent, private
 * exponent d, primes p and q, the CRT exponents dp and dq and the coefficient inverseQ.
 */
public class RsaKeyParts {

  public byte[] modulus;
  public byte[] exponent;
  public byte[] d;
  public byte[] p;
  public byte[] q;
  public byte[] dp;
  public byte[] dq;
  public byte[] inverseQ;
}
