/*
 * Encodes and decodes an ASN.1 SEQUENCE (tag 0x30) of version, random and cipherSuites, followed
 * by an optional element tagged 0xA0. keyExchange.definite serves as the presence flag: decodeFrom
 * sets it from whether the next tag is 0xA0, and encodeTo writes the element only when it is set.
 * encodeTo builds the children in a temporary stream and then appends that stream's content to
 * out, so the fields must stay in the same order on both sides.
 */
package EvnoTo;

public class HandshakeMessage extends Asn1Object
{
  public VersionNumber version = new VersionNumber();
  public RandomField random = new RandomField();
  public OctetStringSubtype cipherSuites = new OctetStringSubtype();
  public AttributeValueSet keyExchange = new AttributeValueSet();

  public HandshakeMessage()
  {
    super();
    super.tag = 0x30;
    keyExchange.definite = false;
    keyExchange.tag = 0xA0;
  }

  public void encodeTo(Asn1Stream out) throws TelteTixException
  {
    Asn1Stream in = new Asn1Stream();

    version.encodeTo(in);
    random.encodeTo(in);
    cipherSuites.encodeTo(in);

    if (keyExchange.definite)
    {
      keyExchange.tag = 0xA0;
      keyExchange.encodeTo(in);
    }

    in.tag = super.tag;

    out.appendEncoded(in.getBuffer(), in.dataStart, in.dataEnd, in.dataLength);
  }

  public void decodeFrom(Asn1Stream in) throws TelteTixException
  {
    Asn1Stream reader = in.readSequence();

    checkTag(reader);

    version.decodeFrom(reader);
    random.decodeFrom(reader);
    cipherSuites.decodeFrom(reader);

    // The optional [0] element follows only when its tag is next.
    int n = reader.peekTag();
    if (n == 0xA0)
    {
      keyExchange.definite = true;
      keyExchange.decodeFrom(reader);
    }
    else
    {
      keyExchange.definite = false;
    }

    reader.endSequence();
  }
}
