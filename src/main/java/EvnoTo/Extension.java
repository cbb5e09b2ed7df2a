/*
 * Encodes a SEQUENCE (tag 0x30) of an object identifier, an optional element tagged 0x01 and an
 * octet string, in that order. Decoding peeks at the tag after the identifier to decide whether
 * the optional element is there.
 */
package EvnoTo;

public class Extension extends Asn1Object{
  public Asn1Oid algorithm = new Asn1Oid();
  public Asn1Object parameters = new Asn1Object();
  public OctetStringValue digest = new OctetStringValue(); 
  public Extension(){
    tag=0x30;
    // 0x01 is the tag decodeFrom peeks for to detect the optional parameters.
    parameters.tag=0x01;
  }
  public void encodeTo(Asn1Stream myASN1OutputStream)throws TelteTixException{
    Asn1Stream asn1out = new Asn1Stream();
    algorithm.encodeTo(asn1out);
    // definite serves as a presence flag: decodeFrom sets it from the peeked tag, and only then
    // are parameters written back.
    if(parameters.definite)
      parameters.encodeTo(asn1out);
    digest.encodeTo(asn1out);
    asn1out.outTag = tag;
    myASN1OutputStream.writeEncoded(asn1out.getBytes(), asn1out.present, asn1out.offset, asn1out.length);
  }
  public void decodeFrom(Asn1Stream myASN1InputStream)throws TelteTixException{
    Asn1Stream asn1in = myASN1InputStream.enter();
    this.checkTag(asn1in);
    algorithm.decodeFrom(asn1in);
    if(asn1in.peekTag()==0x01){
      parameters.definite = true;
      parameters.decodeFrom(asn1in);
    }else
      parameters.definite = false;
    digest.decodeFrom(asn1in);
    asn1in.leave();
  }
}
