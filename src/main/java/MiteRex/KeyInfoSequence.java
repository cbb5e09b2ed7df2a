/*
 * Encodes and decodes a constructed element tagged 0x30 that holds an octet string followed by an
 * integer. Encoding writes both into an inner stream and emits it as one element. Decoding opens a
 * nested sequence, checks its type, and reads the two fields in that order.
 */
package MiteRex;

public class KeyInfoSequence extends AsnElement
{
  public OctetString header = new OctetString();
  public AsnInteger body = new AsnInteger();
  public KeyInfoSequence()
  {
    super.tag = 0x30;
  }
  public void encode(Asn1Stream stream) throws ControlException
  {
    Asn1Stream inner = new Asn1Stream();
    header.encode(inner);
    body.encode(inner);
    // The inner stream takes this element's tag, 0x30, before its bytes are written.
    inner.tag = super.tag;
    stream.writeElement(inner.toByteArray(), inner.tagClass, inner.tagNumber, inner.tagFlags);
  }
  public void decode(Asn1Stream stream) throws ControlException
  {
    Asn1Stream inner = stream.openSequence();
    checkType(inner);
    header.decode(inner);
    body.decode(inner);
    inner.closeSequence();
  }
}
