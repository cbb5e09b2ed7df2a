/*
 * Holds an ordered list of RelativeDistinguishedName items coded as a SEQUENCE (tag 48).
 */
package EvnoTo;

import java.util.Vector;

public class RdnSequence extends Asn1Object {
  public RdnSequence() {
    tag = 48;
  }

  /**
   * An untyped Vector; encodeTo accepts only RelativeDistinguishedName items in it.
   */
  public Vector entries = new Vector();
  public void addEntry(RelativeDistinguishedName re) {
    entries.add(re);
  }

  /**
   * Items are encoded in list order. Any other item type raises error 222, and an empty list gives
   * an empty sequence.
   */
  public void encodeTo(Asn1Stream s) throws TelteTixException {
    Asn1Stream v = new Asn1Stream();
    for (int i = 0; i < entries.size(); i++) {
      if (entries.get(i) instanceof RelativeDistinguishedName) {
        ((RelativeDistinguishedName)entries.get(i)).encodeTo(v);
      } else {
        throw new TelteTixException(222, "Type validation error in RDNSequence.");
      }
    }
    v.tag = tag;
    s.writeTo(v.toByteArray(), v.bytes, v.offset, v.length);
  }

  /**
   * A new list replaces the old one, and items are read until the sequence ends, so an empty
   * sequence leaves an empty list.
   */
  public void decodeFrom(Asn1Stream s) throws TelteTixException {
    Asn1Stream entered = s.enterSequence();
    checkTag(entered);
    entries = new Vector();
    while (!entered.atEnd()) {
      RelativeDistinguishedName re = new RelativeDistinguishedName();
      re.decodeFrom(entered);
      entries.add(re);
    }
    entered.close();
  }

}
