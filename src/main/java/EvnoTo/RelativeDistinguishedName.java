/*
 * Holds attribute type-value pairs coded as a SET (tag 49), in the order they were added.
 */
package EvnoTo;

import java.util.Vector;

public class RelativeDistinguishedName extends Asn1Object {
  public RelativeDistinguishedName() {
    tag = 49;
  }

  /**
   * An untyped Vector; encodeTo accepts only AttributeTypeValue items.
   */
  public Vector attributes = new Vector();
  public void addAttribute(AttributeTypeValue a) {
    attributes.add(a);
  }

  /**
   * Items are encoded in list order. Any other item type raises error 222, and an empty list still
   * writes an empty set.
   */
  public void encodeTo(Asn1Stream s) throws TelteTixException {
    Asn1Stream v = new Asn1Stream();
    for (int i = 0; i < attributes.size(); i++) {
      if (attributes.get(i) instanceof AttributeTypeValue) {
        ((AttributeTypeValue)attributes.get(i)).encodeTo(v);
      } else {
        throw new TelteTixException(222, "Type validation error in RDNSequence.");
      }
    }
    v.tag = tag;
    s.writeTo(v.toByteArray(), v.bytes, v.offset, v.length);
  }

  /**
   * The old list is discarded, and AttributeTypeValue items are decoded until the entered stream
   * reaches its end.
   */
  public void decodeFrom(Asn1Stream s) throws TelteTixException {
    Asn1Stream entered = s.enterSequence();
    checkTag(entered);
    attributes = new Vector();
    while (!entered.atEnd()) {
      AttributeTypeValue a = new AttributeTypeValue();
      a.decodeFrom(entered);
      attributes.add(a);
    }
    entered.close();
  }

}
