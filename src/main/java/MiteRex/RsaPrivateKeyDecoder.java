/*
 * Reads an RSA private key from ASN.1 bytes and builds it through buildKeys. After entering the
 * outer sequence and skipping a version integer, the first element is either the modulus itself
 * or, with flag 0x10, a context wrapper. That wrapper is skipped, and the next element may be an
 * octet string (flag 0x4) holding its own sequence. The eight key integers are read in order:
 * modulus, public exponent, private exponent, both primes, both prime exponents, and the CRT
 * coefficient.
 */
package MiteRex;

import java.math.BigInteger;

public class RsaPrivateKeyDecoder extends RsaKey
{
  public RsaPrivateKeyDecoder(byte[] keyData, String provider)
  {
    Asn1Stream stream = new Asn1Stream(keyData);
    try
    {
      stream.enterSequence();
      stream.skipInteger();
    }
    catch (Exception ex)
    {
      throw new ControlException(280, "Error decoding key: password was incorrect.");
    }
    // This read is outside any try, so its exceptions reach the caller without becoming code 280.
    byte[] value = stream.readOctetString();
    if ((stream.typeFlags & 0x10) == 16)
    {
      Asn1Stream wrapper = new Asn1Stream(value);
      wrapper.enterContext();
      wrapper.skipElement();
      // The wrapper's contents are skipped, and the next element is read from the outer stream.
      value = stream.readOctetString();
      if ((stream.typeFlags & 0x4) == 4)
      {
        // From here, all integers come from a new stream over the octet string, after its own
        // leading integer is skipped.
        stream = new Asn1Stream(value);
        stream.enterSequence();
        stream.skipInteger();
        value = stream.readOctetString();
      }
    }
    // The modulus must carry flag 0x2, or the layout is rejected.
    if ((stream.typeFlags & 0x2) != 2)
      throw new ControlException(280, "Unknown ASN.1 format for RSA key.");
    try
    {
      this.modulus = new BigInteger(1, value);
      this.publicExponent = new BigInteger(1, stream.readOctetString());
      this.privateExponent = new BigInteger(1, stream.readOctetString());
      this.primeP = new BigInteger(1, stream.readOctetString());
      this.primeQ = new BigInteger(1, stream.readOctetString());
      this.primeExponentP = new BigInteger(1, stream.readOctetString());
      this.primeExponentQ = new BigInteger(1, stream.readOctetString());
      this.crtCoefficient = new BigInteger(1, stream.readOctetString());
    }
    catch (Exception ex)
    {
      // Missing or malformed integers after the modulus are reported with the password message.
      throw new ControlException(280, "Error decoding key: password was incorrect.");
    }
    buildKeys(provider);
  }
}
