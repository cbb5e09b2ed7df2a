/*
 * Encodes and decodes a DER SEQUENCE (tag 48) holding a type followed by an octet-string value.
 */
package EvnoTo;

public class AttributeSet extends Asn1Object {
  public AttributeSet() {
    super.tag = 48;
  }

  public AttributeValue attributeSetType = new AttributeValue();
  public OctetStringValue attributeSetValue = new OctetStringValue();

  /**
   * The two children are encoded into a separate stream v in field order, and v is then given this
   * tag and written into s.
   */
  public void encodeTo(Asn1Stream s) throws TelteTixException {
    Asn1Stream v = new Asn1Stream();
    attributeSetType.encodeTo(v);
    attributeSetValue.encodeTo(v);
    v.tag = tag;
    s.writeTo(v.toByteArray(), v.bytes, v.offset, v.length);
  }

  /**
   * Decodes in the same order that encodeTo writes; swapping the two calls would read each child
   * from the other's bytes.
   */
  public void decodeFrom(Asn1Stream s) throws TelteTixException {
    Asn1Stream entered = s.enterSequence();
    checkTag(entered);
    attributeSetType.decodeFrom(entered);
    attributeSetValue.decodeFrom(entered);
    entered.close();
  }

}
