package EvnoTo;

public class CrlSet extends Asn1Object{
  public CrlSet(){
    // Tag check is off. Pkcs7SignedData sets 0xA1 on CRLs only when encoding.
    checkTagOnDecode = false;
  }
  public void decodeFrom(Asn1Stream myASN1InputStream)throws TelteTixException{
    super.decodeFrom(myASN1InputStream);
    this.readTag(myASN1InputStream);
  }
}
