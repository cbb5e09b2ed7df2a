/*
 * Encodes and decodes a SEQUENCE (tag 48) of publicKeyAlgorithm, subjectName and subjectPublicKey,
 * in that order.
 */
package EvnoTo;

public class SubjectInfo extends Asn1Object {
  public SubjectInfo() {
    super.tag = 48;
  }

  public VersionNumber publicKeyAlgorithm = new VersionNumber();
  public SubjectNameSequence subjectName = new SubjectNameSequence();
  public SignerInfoDetails subjectPublicKey = new SignerInfoDetails();

  /**
   * The three parts go into v in field order, and v is then given this tag and written into s.
   */
  public void encodeTo(Asn1Stream s) throws TelteTixException {
    Asn1Stream v = new Asn1Stream();

    publicKeyAlgorithm.encodeTo(v);
    subjectName.encodeTo(v);
    subjectPublicKey.encodeTo(v);

    v.tag = tag;
    s.writeTo(v.toByteArray(), v.bytes, v.offset, v.length);
  }

  /**
   * The decode order mirrors encodeTo; each part consumes its own bytes from the entered stream.
   */
  public void decodeFrom(Asn1Stream s) throws TelteTixException {
    Asn1Stream entered = s.enterSequence();
    checkTag(entered);
    
    publicKeyAlgorithm.decodeFrom(entered);
    subjectName.decodeFrom(entered);
    subjectPublicKey.decodeFrom(entered);

    entered.close();
  }
}
