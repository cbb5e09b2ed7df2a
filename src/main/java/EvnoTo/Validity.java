/*
 * Encodes a SEQUENCE (tag 0x30) of two times, notBefore then notAfter, and decodes them in that
 * order within the entered stream.
 */
package EvnoTo;

public class Validity extends Asn1Object{
  public Time notBefore  = new Time();
  public Time notAfter  = new Time();
  public Validity(){
    tag=0x30;
  }
  public void encodeTo(Asn1Stream myASN1OutputStream){
    Asn1Stream asn1out = new Asn1Stream();
    notBefore.encodeTo(asn1out);
    notAfter.encodeTo(asn1out);
    asn1out.outTag = tag;
    myASN1OutputStream.writeEncoded(asn1out.getBytes(), asn1out.present, asn1out.offset, asn1out.length);
  }
  public void decodeFrom(Asn1Stream myASN1InputStream){
    Asn1Stream asn1in = myASN1InputStream.enter();
    this.checkTag(asn1in);
    notBefore.decodeFrom(asn1in);
    notAfter.decodeFrom(asn1in);
    asn1in.leave();
  }
}
