/*
 * Reads DSA parameters and a public value from ASN.1 bytes and builds a public key only. The outer
 * sequence's first element is either the prime itself or, with flag 0x10, a context wrapper whose
 * nested stream holds the prime, subprime and generator. The next element is either the public
 * value directly or, with flags 0x3, a byte string whose remainder after the first byte is a
 * sequence holding that value. Decoding errors are reported as code 280.
 */
package MiteRex;

import java.math.BigInteger;

public class DsaPublicKeyDecoder extends DsaKeyBase
{
  public DsaPublicKeyDecoder(byte[] keyData, String provider)
  {
    try
    {
      Asn1Stream stream = new Asn1Stream(keyData);
      Asn1Stream params = stream;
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
      // With flag 0x10 set, the parameters come from a stream built over the wrapper's inner octet
      // string, not from the outer stream.
      if ((stream.typeFlags & 0x10) == 16)
      {
        Asn1Stream wrapper = new Asn1Stream(value);
        wrapper.enterContext();
        params = new Asn1Stream(wrapper.readOctetString());
        value = params.readOctetString();
      }
      // Each integer must carry flag 0x2, or the layout is rejected.
      if ((params.typeFlags & 0x2) != 2)
        throw new ControlException(280, "Unknown ASN.1 format for DSA key.");
      this.prime = new BigInteger(1, value);
      this.subprime = new BigInteger(1, params.readOctetString());
      this.generator = new BigInteger(1, params.readOctetString());
      // This read goes back to the outer stream, after the parameter element.
      value = stream.readOctetString();
      // skip the leading byte and decode the wrapped sequence
      if ((stream.typeFlags & 0x3) == 3)
      {
        // An empty value makes this index throw, and the outer catch turns that into code 280.
        byte first = value[0];
        stream = new Asn1Stream(StringUtil.subBytes(value, 1, value.length - 1));
        stream.enterSequence();
        value = stream.readOctetString();
      }
      if ((stream.typeFlags & 0x2) != 2)
        throw new ControlException(280, "Unknown ASN.1 format for DSA key.");
      // privateValue stays null, so buildKeys creates only a public key.
      this.publicValue = new BigInteger(1, value);
    }
    catch (Exception ex)
    {
      // This also replaces the "Unknown ASN.1 format" exceptions thrown in the try with the
      // password message.
      throw new ControlException(280, "Error decoding key: password was incorrect.");
    }
    buildKeys(provider);
  }
}
