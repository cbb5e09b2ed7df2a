/*
 * Encodes and decodes a SEQUENCE (tag 48) of certificateBody, signatureAlgorithm and a bit-string
 * signatureValue, in that order.
 */
package EvnoTo;

public class CertificateInfo extends Asn1Object{

  public CertificateInfo() {
    super.tag = 48;
  }

  public CertificateBody certificateBody = new CertificateBody();
  public SignatureAlgorithm signatureAlgorithm = new SignatureAlgorithm();
  public Asn1BitString signatureValue = new Asn1BitString();

  /**
   * The three parts go into a separate stream v, which then takes this object's tag and is written
   * into s.
   */
  public void encodeTo(Asn1Stream s) throws TelteTixException {
    Asn1Stream v = new Asn1Stream();

    certificateBody.encodeTo(v);
    signatureAlgorithm.encodeTo(v);
    signatureValue.encodeTo(v);

    v.tag = tag;
    s.writeTo(v.toByteArray(), v.bytes, v.offset, v.length);
  }

  /**
   * Enters the sequence, checks its tag, and decodes the three parts in the encoding order before
   * closing.
   */
  public void decodeFrom(Asn1Stream s) throws TelteTixException {
    Asn1Stream entered = s.enterSequence();
    checkTag(entered);
    
    certificateBody.decodeFrom(entered);
    signatureAlgorithm.decodeFrom(entered);
    signatureValue.decodeFrom(entered);

    entered.close();
  }



}
