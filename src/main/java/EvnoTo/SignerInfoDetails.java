/*
 * Encodes a SEQUENCE (tag 0x30) of an identifier, a digest algorithm and optional signed
 * attributes. Encoding writes all three into a scratch stream before wrapping. Decoding reads them
 * in the same order, and the attributes skip themselves when absent.
 */
package EvnoTo;

public class SignerInfoDetails extends Asn1Object{
  public ContentType issuerAndSerial = new ContentType();
  public DigestAlgorithm digestAlgorithm = new DigestAlgorithm();
  public OptionalAttributes signedAttributes = new OptionalAttributes(); // <-- this field may not be present
  public SignerInfoDetails(){
    tag=0x30;
    // The attributes use context-specific tag 0x80 instead of a plain octet string tag.
    signedAttributes.tag=0x80;
  }
  public void encodeTo(Asn1Stream myASN1OutputStream)throws TelteTixException{
    Asn1Stream asn1out = new Asn1Stream();
    issuerAndSerial.encodeTo(asn1out);
    digestAlgorithm.encodeTo(asn1out);
    signedAttributes.encodeTo(asn1out);
    asn1out.outTag = tag;
    myASN1OutputStream.writeEncoded(asn1out.getBytes(), asn1out.present, asn1out.offset, asn1out.length);
  }
  public void decodeFrom(Asn1Stream myASN1InputStream)throws TelteTixException{
    Asn1Stream asn1in = myASN1InputStream.enter();
    this.checkTag(asn1in);
    issuerAndSerial.decodeFrom(asn1in);
    digestAlgorithm.decodeFrom(asn1in);
    signedAttributes.decodeFrom(asn1in);
    asn1in.leave();
  }
}
