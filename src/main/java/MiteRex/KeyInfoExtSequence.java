/*
 * Encodes and decodes a constructed element tagged 0x30 that holds an algorithm-identifier header
 * followed by an octet string. Encoding writes both parts into an inner stream, which is then
 * written out as one element. Decoding opens a nested sequence, checks its type, and reads the
 * parts in the same order.
 */
package MiteRex;

public class KeyInfoExtSequence extends AsnElement
{
  public KeyInfoHeader header = new KeyInfoHeader();
  public OctetString body = new OctetString();
  public KeyInfoExtSequence()
  {
    super.tag = 0x30;
  }
  public void encode(Asn1Stream stream) throws ControlException
  {
    Asn1Stream inner = new Asn1Stream();
    header.encode(inner);
    body.encode(inner);
    // The inner stream takes this element's tag, 0x30 unless a subclass changes it, before its
    // bytes are written.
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
