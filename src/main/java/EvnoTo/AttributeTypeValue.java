/*
 * Encodes and decodes a SEQUENCE of an attribute type followed by a value whose tag is not fixed.
 */
package EvnoTo;

public class AttributeTypeValue extends Asn1Object {
  public AttributeTypeValue() {
    super.tag = 48;
    // The value may carry any tag, so its decode skips the tag check.
    attributeValue.checkTagOnDecode = false;
  }

  public AttributeType attributeType = new AttributeType();
  public Asn1Object attributeValue = new Asn1Object();


  public void encodeTo(Asn1Stream s) throws TelteTixException {
    Asn1Stream v = new Asn1Stream();

    attributeType.encodeTo(v);
    attributeValue.encodeTo(v);

    // Unlike its sibling classes, this closes v with finish() instead of assigning tag to it.
    v.finish();
    s.writeTo(v.toByteArray(), v.bytes, v.offset, v.length);
  }

  public void decodeFrom(Asn1Stream s) throws TelteTixException {
    Asn1Stream entered = s.enterSequence();
    checkTag(entered);
    
    attributeType.decodeFrom(entered);
    attributeValue.decodeFrom(entered);
    // readTag is called on the entered stream after the value has been decoded.
    attributeValue.readTag(entered);

    entered.close();
  }

}
