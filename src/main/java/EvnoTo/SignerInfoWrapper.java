/*
 * Encodes a SEQUENCE (tag 0x30) of a version number followed by signer details, and decodes them
 * in the same order within the entered stream.
 */
package EvnoTo;

public class SignerInfoWrapper extends Asn1Object{
  public VersionNumber version = new VersionNumber();
  public SignerInfoDetails details = new SignerInfoDetails();
  public SignerInfoWrapper(){
    tag=0x30;
  }
  public void encodeTo(Asn1Stream myASN1OutputStream)throws TelteTixException{
    Asn1Stream asn1out = new Asn1Stream();
    version.encodeTo(asn1out);
    details.encodeTo(asn1out);
    asn1out.outTag = tag;
    myASN1OutputStream.writeEncoded(asn1out.getBytes(), asn1out.present, asn1out.offset, asn1out.length);
  }
  public void decodeFrom(Asn1Stream myASN1InputStream)throws TelteTixException{
    Asn1Stream asn1in = myASN1InputStream.enter();
    checkTag(asn1in);
    version.decodeFrom(asn1in);
    details.decodeFrom(asn1in);
    asn1in.leave();
  }
}
