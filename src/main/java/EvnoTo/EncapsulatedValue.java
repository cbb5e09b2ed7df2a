/*
 * Delegates both encoding and decoding straight to an RdnSequence, adding no tag or wrapper of its
 * own.
 */
package EvnoTo;

public class EncapsulatedValue extends Asn1Object{
  public RdnSequence content2 = new RdnSequence();
  public void encodeTo(Asn1Stream myASN1OutputStream)throws TelteTixException{
    content2.encodeTo(myASN1OutputStream);
  }
  public void decodeFrom(Asn1Stream myASN1InputStream)throws TelteTixException{
    content2.decodeFrom(myASN1InputStream);
  }
}
