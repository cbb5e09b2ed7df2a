/*
 * Encodes and decodes a SEQUENCE of version, serialNumber and issuer, always in that field order,
 * each handled by its own type.
 */
package EvnoTo;

public class CertificateBody extends Asn1Object {
  public CertificateBody() {
    super.tag = 48;
  }

  public VersionNumber version = new VersionNumber();
  public TbsCertificate serialNumber = new TbsCertificate();
  public CrlSet issuer = new CrlSet();

  /**
   * The children are encoded into v, and v is then given this tag and written into s.
   */
  public void encodeTo(Asn1Stream s) throws TelteTixException {
    Asn1Stream v = new Asn1Stream();

    version.encodeTo(v);
    serialNumber.encodeTo(v);
    issuer.encodeTo(v);

    v.tag = tag;
    s.writeTo(v.toByteArray(), v.bytes, v.offset, v.length);
  }

  /**
   * The read order must match encodeTo, because every child reads from the same entered stream in
   * turn.
   */
  public void decodeFrom(Asn1Stream s) throws TelteTixException {
    Asn1Stream entered = s.enterSequence();
    checkTag(entered);
    
    version.decodeFrom(entered);
    serialNumber.decodeFrom(entered);
    issuer.decodeFrom(entered);

    entered.close();
  }

}
