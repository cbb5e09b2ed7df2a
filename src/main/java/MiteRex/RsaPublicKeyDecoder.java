/*
 * Reads an RSA public key, a modulus and a public exponent, from ASN.1 bytes, then calls
 * buildKeys. A first element with flag 0x10 is treated as a context wrapper, skipped, and followed
 * by a read of the next element. An element with flags 0x3 is unwrapped by dropping its first byte
 * and entering the sequence that remains.
 */
package MiteRex;

import java.math.BigInteger;

public class RsaPublicKeyDecoder extends RsaKey
{
  public RsaPublicKeyDecoder(byte[] keyData, String provider)
  {
    Asn1Stream stream = new Asn1Stream(keyData);
    byte[] value;
    try
    {
      stream.enterSequence();
      value = stream.readOctetString();
    }
    catch (Exception ex)
    {
      throw new ControlException(280, "Error decoding key: password was incorrect.");
    }
    // When the wrapper branch runs, the element read next decides whether the 0x3 unwrapping below
    // applies.
    if ((stream.typeFlags & 0x10) == 16)
    {
      Asn1Stream wrapper = new Asn1Stream(value);
      wrapper.enterContext();
      wrapper.skipElement();
      value = stream.readOctetString();
    }
    // skip the leading byte and decode the wrapped sequence
    if ((stream.typeFlags & 0x3) == 3)
    {
      // An empty value makes this index throw, and since this is outside any try, the exception
      // reaches the caller as is.
      byte first = value[0];
      stream = new Asn1Stream(StringUtil.subBytes(value, 1, value.length - 1));
      stream.enterSequence();
      value = stream.readOctetString();
    }
    // The modulus must carry flag 0x2, or the layout is rejected.
    if ((stream.typeFlags & 0x2) != 2)
      throw new ControlException(280, "Unknown ASN.1 format for RSA key.");
    try
    {
      this.modulus = new BigInteger(1, value);
      // The public exponent must follow the modulus in the same stream.
      this.publicExponent = new BigInteger(1, stream.readOctetString());
    }
    catch (Exception ex)
    {
      throw new ControlException(280, "Error decoding key: password was incorrect.");
    }
    buildKeys(provider);
  }
}
