/*
 * Encodes two integers as a SEQUENCE (tag 0x30), first then second, and decodes them back in the
 * same order inside the entered stream.
 */
package EvnoTo;

public class IntegerPair extends Asn1Object{
  public BigIntegerValue first = new BigIntegerValue();
  public BigIntegerValue second = new BigIntegerValue();
  public IntegerPair(){
    tag=0x30;
  }
  public void encodeTo(Asn1Stream myASN1OutputStream)throws TelteTixException{
    Asn1Stream asn1out = new Asn1Stream();
    first.encodeTo(asn1out);
    second.encodeTo(asn1out);
    asn1out.outTag = tag;
    myASN1OutputStream.writeEncoded(asn1out.getBytes(), asn1out.present, asn1out.offset, asn1out.length);
  }
  public void decodeFrom(Asn1Stream myASN1InputStream)throws TelteTixException{
    Asn1Stream asn1in = myASN1InputStream.enter();
    this.checkTag(asn1in);
    first.decodeFrom(asn1in);
    second.decodeFrom(asn1in);
    asn1in.leave();
  }
}
