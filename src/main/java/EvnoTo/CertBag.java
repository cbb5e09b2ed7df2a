/*
 * Encodes and decodes a SEQUENCE (tag 0x30) that holds a content type identifier followed by a
 * value under context tag 0xA0.
 */
package EvnoTo;

public class CertBag extends Asn1Object{
  public ContentType contentType = new ContentType();
  public ContextTaggedValue content3 = new ContextTaggedValue(0xA0);
  public CertBag(){
    tag=0x30;
  }
  public void encodeTo(Asn1Stream myASN1OutputStream)throws TelteTixException{
    Asn1Stream asn1out = new Asn1Stream();
    contentType.encodeTo(asn1out);
    content3.encodeTo(asn1out);
    asn1out.outTag = tag;
    myASN1OutputStream.writeEncoded(asn1out.getBytes(), asn1out.present, asn1out.offset, asn1out.length);
  }
  public void decodeFrom(Asn1Stream myASN1InputStream)throws TelteTixException{
    Asn1Stream asn1in = myASN1InputStream.enter();
    this.checkTag(asn1in);
    contentType.decodeFrom(asn1in);
    // The error is held rather than thrown at once, so leave() still runs before it is raised.
    // Only the one identifier compared below is accepted; any other gives error 224.
    TelteTixException ex = null;
    if(contentType.value.equals("1.2.840.113549.1.9.22.1"))
      content3.decodeAs(asn1in,new ContentOctets());
    else
      ex = new TelteTixException(224, "Unrecognized Content-Type object identifier " + contentType.value);
    asn1in.leave();
    if(ex!=null)throw ex;
  }
}
