/*
 * Optional octet string: empty or null bytes mark the output stream as not present instead of
 * writing, and decoding is skipped when the input reports absent.
 */
package EvnoTo;

public class OptionalAttributes extends OctetStringValue{
  public void encodeTo(Asn1Stream myASN1OutputStream)throws TelteTixException{
    if(bytes==null || bytes.length==0)
      myASN1OutputStream.present = false;
    else
      super.encodeTo(myASN1OutputStream);
  }
  public void decodeFrom(Asn1Stream myASN1InputStream)throws TelteTixException{
    if(myASN1InputStream.isAbsent()==false)
      super.decodeFrom(myASN1InputStream);
  }
}
