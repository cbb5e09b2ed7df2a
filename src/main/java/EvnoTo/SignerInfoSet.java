/*
 * Keeps a SET (tag 0x31) of signer infos. Encoding writes them in vector order into a scratch
 * stream under the set tag. Decoding reads signer infos until the entered stream ends.
 */
package EvnoTo;

public class SignerInfoSet extends Asn1Object{
  public java.util.Vector elements = new java.util.Vector();
  public SignerInfoSet(){
    tag=0x31;
  }
  public void add(SignerInfo element){
    elements.add(element);
  }
  public int size(){
    return elements.size();
  }
  public SignerInfo get(int elementIndex){
    return (SignerInfo)(elements.get(elementIndex));
  }
  public void encodeTo(Asn1Stream myASN1OutputStream)throws TelteTixException{
    Asn1Stream asn1out = new Asn1Stream();
    for(int i=0;i<elements.size();i++){
      // Entries put straight into the public vector may be of another type; any such entry stops
      // encoding with error 222.
      if(elements.get(i) instanceof SignerInfo)
        ((SignerInfo)elements.get(i)).encodeTo(asn1out);
      else
        throw new TelteTixException(222, "Type validation error in SignerInfos.");
        
    }
    asn1out.outTag = tag;
    myASN1OutputStream.writeEncoded(asn1out.getBytes(), asn1out.present, asn1out.offset, asn1out.length);
  }
  public void decodeFrom(Asn1Stream myASN1InputStream)throws TelteTixException{
    Asn1Stream asn1in = myASN1InputStream.enter();
    this.checkTag(asn1in);
    // A fresh vector replaces earlier contents, so repeated decoding does not accumulate entries.
    elements = new java.util.Vector();
    while(!asn1in.atEnd()){
      SignerInfo newElement = new SignerInfo();
      newElement.decodeFrom(asn1in);
      elements.add(newElement);
    }
    asn1in.leave();
  }
}
