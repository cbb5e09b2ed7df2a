/*
 * Reads DSA parameters and key values from ASN.1 bytes, accepts more than one layout, and then
 * calls buildKeys. After entering the outer sequence and skipping a leading integer, the first
 * element is either the prime itself or, when type flag 0x10 is set, a context wrapper. In the
 * wrapper case, a nested stream supplies the prime, subprime and generator. The key values that
 * follow may themselves sit inside an octet string, marked by flag 0x4. Decoding errors end up as
 * code 280 with the password message.
 */
package MiteRex;

import java.math.BigInteger;

public class DsaPrivateKeyDecoder extends DsaKeyBase
{
  public DsaPrivateKeyDecoder(byte[] keyData, String provider)
  {
    try
    {
      Asn1Stream stream = new Asn1Stream(keyData);
      Asn1Stream params = stream;
      try
      {
        stream.enterSequence();
        stream.skipInteger();
      }
      catch (Exception ex)
      {
        // This rethrow is caught again by the outer catch, which throws the same code and message.
        throw new ControlException(280, "Error decoding key: password was incorrect.");
      }
      byte[] value = stream.readOctetString();
      // When flag 0x10 is set, the parameters are read from a nested stream, and params no longer
      // points at the outer stream.
      if ((stream.typeFlags & 0x10) == 16)
      {
        Asn1Stream wrapper = new Asn1Stream(value);
        wrapper.enterContext();
        value = wrapper.readOctetString();
        params = new Asn1Stream(value);
        value = params.readOctetString();
      }
      // Each integer must carry flag 0x2, or the layout is rejected.
      if ((params.typeFlags & 0x2) != 2)
        throw new ControlException(280, "Unknown ASN.1 format for DSA key.");
      this.prime = new BigInteger(1, value);
      this.subprime = new BigInteger(1, params.readOctetString());
      this.generator = new BigInteger(1, params.readOctetString());
      value = stream.readOctetString();
      // From here, stream may be replaced by a stream over the octet string's contents, and all
      // later reads use that stream.
      if ((stream.typeFlags & 0x4) == 4)
      {
        stream = new Asn1Stream(value);
        value = stream.readOctetString();
      }
      if ((stream.typeFlags & 0x2) != 2)
        throw new ControlException(280, "Unknown ASN.1 format for DSA key.");
      // a public value may precede the private one
      if (stream.hasMore())
      {
        // When more elements follow, the value just read is the public value and the next one is
        // the private value.
        this.publicValue = new BigInteger(1, value);
        value = stream.readOctetString();
        if ((stream.typeFlags & 0x2) != 2)
          throw new ControlException(280, "Unknown ASN.1 format for DSA key.");
      }
      this.privateValue = new BigInteger(1, value);
    }
    catch (Exception ex)
    {
      // This also catches the "Unknown ASN.1 format" exceptions thrown above, so callers only ever
      // see the password message from this block.
      throw new ControlException(280, "Error decoding key: password was incorrect.");
    }
    // buildKeys runs outside the try, so its own messages reach the caller unchanged.
    buildKeys(provider);
  }
}
