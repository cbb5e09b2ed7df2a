/*
 * Holds LocationField items coded as a SET (tag 49), with index access and a count for callers.
 */
package EvnoTo;

import java.util.Vector;

public class SubjectNameSequence extends Asn1Object {
  public SubjectNameSequence() {
    tag = 49;
  }

  /**
   * An untyped Vector; encodeTo accepts only LocationField items.
   */
  public Vector names = new Vector();
  public void addName(LocationField lf) {
    names.add(lf);
  }
  
  public int size() {
    return names.size();
  }
  
  /**
   * Casts the item at index to LocationField; an index out of range fails in Vector.get.
   */
  public LocationField getName(int index) {
    return (LocationField) names.get(index);
  }

  /**
   * Items are written in list order. Any other item type raises error 222, and an empty list
   * writes an empty set.
   */
  public void encodeTo(Asn1Stream s) throws TelteTixException {
    Asn1Stream v = new Asn1Stream();
    for (int i = 0; i < names.size(); i++) {
      if (names.get(i) instanceof LocationField) {
        ((LocationField)names.get(i)).encodeTo(v);
      } else {
        throw new TelteTixException(222, "Type validation error in RDNSequence.");
      }
    }
    v.tag = tag;
    s.writeTo(v.toByteArray(), v.bytes, v.offset, v.length);
  }

  /**
   * The list is replaced, and LocationField items are decoded until the entered stream is
   * exhausted.
   */
  public void decodeFrom(Asn1Stream s) throws TelteTixException {
    Asn1Stream entered = s.enterSequence();
    checkTag(entered);
    names = new Vector();
    while (!entered.atEnd()) {
      LocationField lf = new LocationField();
      lf.decodeFrom(entered);
      names.add(lf);
    }
    entered.close();
  }

}
