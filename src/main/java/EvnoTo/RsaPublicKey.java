/*
 * Encodes an RSA public key as a SEQUENCE (tag 0x30) of modulus then public exponent, and decodes
 * the two integers in the same order.
 */
package EvnoTo;

public class RsaPublicKey extends Asn1Object{
  public BigIntegerValue modulus = new BigIntegerValue();
  public BigIntegerValue publicExponent = new BigIntegerValue();
  public RsaPublicKey(){
    tag=0x30;
  }
  public void encodeTo(Asn1Stream myASN1OutputStream)throws TelteTixException{
    Asn1Stream asn1out = new Asn1Stream();
    modulus.encodeTo(asn1out);
    publicExponent.encodeTo(asn1out);
    asn1out.outTag = tag;
    myASN1OutputStream.writeEncoded(asn1out.getBytes(), asn1out.present, asn1out.offset, asn1out.length);
  }
  public void decodeFrom(Asn1Stream myASN1InputStream)throws TelteTixException{
    Asn1Stream asn1in = myASN1InputStream.enter();
    this.checkTag(asn1in);
    modulus.decodeFrom(asn1in);
    publicExponent.decodeFrom(asn1in);
    asn1in.leave();
  }
}
