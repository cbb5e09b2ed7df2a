/*
 * Keeps a SET (tag 0x31) of digest algorithm identifiers. Encoding writes them in vector order
 * into a scratch stream and wraps the result with the set tag. Decoding reads identifiers until
 * the entered stream ends.
 */
package EvnoTo;

public class DigestAlgorithmIdentifiers extends Asn1Object{
  public java.util.Vector elements = new java.util.Vector();
  public DigestAlgorithmIdentifiers(){
    tag=0x31;
  }
  public void add(DigestAlgorithmIdentifier element){
    elements.add(element);
  }
  public int size(){
    return elements.size();
  }
  public DigestAlgorithmIdentifier get(int elementIndex){
    return (DigestAlgorithmIdentifier)(elements.get(elementIndex));
  }
  public void encodeTo(Asn1Stream myASN1OutputStream)throws TelteTixException{
    Asn1Stream asn1out = new Asn1Stream();
    for(int i=0;i<elements.size();i++){
      // elements is a public raw vector, so entries can bypass add(); any entry of another type
      // stops encoding with error 222.
      if(elements.get(i) instanceof DigestAlgorithmIdentifier)
        ((DigestAlgorithmIdentifier)elements.get(i)).encodeTo(asn1out);
      else
        throw new TelteTixException(222, "Type validation error in DigestAlgorithmIdentifiers.");
        
    }
    asn1out.outTag = tag;
    myASN1OutputStream.writeEncoded(asn1out.getBytes(), asn1out.present, asn1out.offset, asn1out.length);
  }
  public void decodeFrom(Asn1Stream myASN1InputStream)throws TelteTixException{
    Asn1Stream asn1in = myASN1InputStream.enter();
    this.checkTag(asn1in);
    // Decoding starts from an empty vector, so earlier entries are dropped and an empty set yields
    // size 0.
    elements = new java.util.Vector();
    while(!asn1in.atEnd()){
      DigestAlgorithmIdentifier newElement = new DigestAlgorithmIdentifier();
      newElement.decodeFrom(asn1in);
      elements.add(newElement);
    }
    asn1in.leave();
  }
}
