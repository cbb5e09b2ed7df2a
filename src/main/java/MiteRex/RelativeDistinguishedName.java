/*
 * Encodes and decodes a set of attribute type-and-value pairs as a constructed element tagged
 * 0x31. Encoding writes the pairs in list order into an inner stream. Decoding reads pairs until
 * the nested sequence ends.
 */
package MiteRex;

import java.util.Vector;

public class RelativeDistinguishedName extends AsnElement
{
  /**
   * This is an untyped Vector: addAttribute only accepts pairs, but direct adds can insert any
   * object, which encode then rejects.
   */
  public Vector attributes = new Vector();
  public RelativeDistinguishedName()
  {
    super.tag = 0x31;
  }
  public void addAttribute(AttributeTypeAndValue attribute)
  {
    this.attributes.add(attribute);
  }
  public void encode(Asn1Stream stream)
    throws ControlException
  {
    Asn1Stream inner = new Asn1Stream();
    for (int i = 0; i < this.attributes.size(); i++)
    {
      // Any entry that is not an AttributeTypeAndValue stops encoding with code 222.
      if (!(this.attributes.get(i) instanceof AttributeTypeAndValue))
        throw new ControlException(222, "Type validation error in RDNSequence.");
      ((AttributeTypeAndValue)this.attributes.get(i)).encode(inner);
    }
    inner.tag = super.tag;
    stream.writeElement(inner.toByteArray(), inner.tagClass, inner.tagNumber, inner.tagFlags);
  }
  public void decode(Asn1Stream stream)
    throws ControlException
  {
    Asn1Stream inner = stream.openSequence();
    checkType(inner);
    // Decoding starts a new list, so earlier contents are dropped. An empty set gives an empty
    // list.
    this.attributes = new Vector();
    while (!inner.atEnd())
    {
      AttributeTypeAndValue attribute = new AttributeTypeAndValue();
      attribute.decode(inner);
      this.attributes.add(attribute);
    }
    inner.closeSequence();
  }
}
