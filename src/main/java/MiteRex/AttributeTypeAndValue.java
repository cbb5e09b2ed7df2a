/*
 * Encodes and decodes an attribute type identifier paired with a value of any element kind,
 * wrapped as a constructed element tagged 0x30. Encoding writes the type and then the value into a
 * fresh inner stream and copies its bytes into the outer stream. Decoding opens a nested sequence,
 * checks its type, and reads the type and the value in that same order.
 */
package MiteRex;

public class AttributeTypeAndValue extends AsnElement
{
  public AttributeType type = new AttributeType();
  public AsnElement value = new AsnElement();
  public AttributeTypeAndValue()
  {
    super.tag = 0x30;
    // The value's checkTag flag is turned off before any decode runs.
    this.value.checkTag = false;
  }
  public void encode(Asn1Stream stream) throws ControlException
  {
    Asn1Stream inner = new Asn1Stream();
    type.encode(inner);
    value.encode(inner);
    // The end marker is written before the inner bytes are copied out, so it is included in the
    // element written to the outer stream.
    inner.writeEndMarker();
    stream.writeElement(inner.toByteArray(), inner.tagClass, inner.tagNumber, inner.tagFlags);
  }
  public void decode(Asn1Stream stream) throws ControlException
  {
    Asn1Stream inner = stream.openSequence();
    checkType(inner);
    type.decode(inner);
    value.decode(inner);
    value.readTag(inner);
    inner.closeSequence();
  }
}
