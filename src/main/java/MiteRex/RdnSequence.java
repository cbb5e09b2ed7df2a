/*
 * Encodes and decodes an ordered list of relative distinguished names as a constructed element
 * tagged 0x30. Encoding writes each entry, in list order, into an inner stream and emits that
 * stream as one element. Decoding reads entries until the nested sequence ends.
 */
package MiteRex;

import java.util.Vector;

public class RdnSequence extends AsnElement
{
  /**
   * This is an untyped Vector, so any object can be added directly, but encode rejects entries
   * that are not RelativeDistinguishedName.
   */
  public Vector rdns = new Vector();
  public RdnSequence()
  {
    super.tag = 0x30;
  }
  public void addRdn(RelativeDistinguishedName rdn)
  {
    this.rdns.add(rdn);
  }
  public void encode(Asn1Stream stream)
    throws ControlException
  {
    Asn1Stream inner = new Asn1Stream();
    for (int i = 0; i < this.rdns.size(); i++)
    {
      // A wrong entry type throws code 222 partway through, after earlier entries were already
      // written to the inner stream.
      if (!(this.rdns.get(i) instanceof RelativeDistinguishedName))
        throw new ControlException(222, "Type validation error in RDNSequence.");
      ((RelativeDistinguishedName)this.rdns.get(i)).encode(inner);
    }
    inner.tag = super.tag;
    stream.writeElement(inner.toByteArray(), inner.tagClass, inner.tagNumber, inner.tagFlags);
  }
  public void decode(Asn1Stream stream)
    throws ControlException
  {
    Asn1Stream inner = stream.openSequence();
    checkType(inner);
    // Decoding replaces the list instead of appending to it. An empty sequence leaves the list
    // empty.
    this.rdns = new Vector();
    while (!inner.atEnd())
    {
      RelativeDistinguishedName rdn = new RelativeDistinguishedName();
      rdn.decode(inner);
      this.rdns.add(rdn);
    }
    inner.closeSequence();
  }
}
