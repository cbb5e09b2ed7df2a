/*
 * Holds a SET (tag 0x31) of certificate entries. Encoding writes each element in order into a
 * scratch stream, then hands those bytes to the parent under the set's tag. Decoding enters the
 * set, checks its tag and reads entries until the entered stream ends.
 */
package EvnoTo;

/**
 * SET of certificates. Pkcs7SignedData retags it 0xA0 before encoding it.
 */
public class CertificateSet extends Asn1Object{
  public java.util.Vector elements = new java.util.Vector();
  public CertificateSet(){
    tag=0x31;
  }
  public void add(ExtendedCertificateOrCertificate element){
    elements.add(element);
  }
  public int size(){
    return elements.size();
  }
  public void encodeTo(Asn1Stream myASN1OutputStream)throws TelteTixException{
    Asn1Stream asn1out = new Asn1Stream();
    for(int i=0;i<elements.size();i++){
      if(elements.get(i) instanceof Asn1Object)
        ((ExtendedCertificateOrCertificate)elements.get(i)).encodeTo(asn1out);
      else
        throw new TelteTixException(222, "Type validation error in ExtendedCertificatesAndCertificates.");
        
    }
    // outTag is read here at encode time, so a tag set by the owner just before encoding, such as
    // 0xA0, is the one written.
    asn1out.outTag = tag;
    myASN1OutputStream.writeEncoded(asn1out.getBytes(), asn1out.present, asn1out.offset, asn1out.length);
  }
  public void decodeFrom(Asn1Stream myASN1InputStream)throws TelteTixException{
    Asn1Stream asn1in = myASN1InputStream.enter();
    this.checkTag(asn1in);
    // A fresh vector replaces earlier contents, so decoding twice does not append, and an empty
    // set leaves an empty vector.
    elements = new java.util.Vector();
    while(!asn1in.atEnd()){
      ExtendedCertificateOrCertificate newElement = new ExtendedCertificateOrCertificate();
      newElement.decodeFrom(asn1in);
      elements.add(newElement);
    }
    asn1in.leave();
  }
}
