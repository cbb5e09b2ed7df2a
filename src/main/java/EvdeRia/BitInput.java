package EvdeRia;

/**
 * RSA key parameters as unsigned big-endian bytes.
 */
public class BitInput {

  public byte[] modulus, exponent, p, q, dp, dq, inverseQ, d;
}
