/*
 * Reads and writes a SEQUENCE (tag 0x30) of an algorithm identifier and a bit string. Decoding
 * also parses the bit string content into publicKey, choosing the type by the algorithm
 * identifier. Encoding writes only the algorithm and the raw bits, so publicKey is never written
 * back.
 */
package EvnoTo;

public class SubjectPublicKeyInfo extends Asn1Object{
  public static final int KEY_FORMAT_ERROR = 225;
  public AlgorithmIdentifier algorithm = new AlgorithmIdentifier();
  public Asn1BitString publicKeyBits = new Asn1BitString();
  public Asn1Object publicKey = null;
  public SubjectPublicKeyInfo(){
    tag=0x30;
  }
  public void encodeTo(Asn1Stream myASN1OutputStream)throws TelteTixException{
    Asn1Stream asn1out = new Asn1Stream();
    algorithm.encodeTo(asn1out);
    publicKeyBits.encodeTo(asn1out);
    asn1out.outTag = tag;
    myASN1OutputStream.writeEncoded(asn1out.getBytes(), asn1out.present, asn1out.offset, asn1out.length);
  }
  public void decodeFrom(Asn1Stream myASN1InputStream)throws TelteTixException{
    Asn1Stream asn1in = myASN1InputStream.enter();
    this.checkTag(asn1in);
    algorithm.decodeFrom(asn1in);
    publicKeyBits.decodeFrom(asn1in);
    byte[] actualPublicKeyData = publicKeyBits.bytes;
    // The leading byte of the bit string content must be 0; it is dropped and the rest is parsed
    // as a nested encoding. Any other leading byte gives error 225.
    if(actualPublicKeyData[0]==0){
      byte[] buffer = new byte[actualPublicKeyData.length-1];
      System.arraycopy(actualPublicKeyData,1,buffer,0,buffer.length);
      Asn1Stream keyStream = new Asn1Stream(buffer);
      // This identifier yields an RsaPublicKey, the next one a single integer, and any other gives
      // error 225.
      if(algorithm.algorithmOid.value.equals("1.2.840.113549.1.1.1")){
        publicKey = new RsaPublicKey();
        publicKey.decodeFrom(keyStream);
      }else if(algorithm.algorithmOid.value.equals("1.2.840.10040.4.1")){
        publicKey = new BigIntegerValue();
        publicKey.decodeFrom(keyStream);
      }else
        throw new TelteTixException(KEY_FORMAT_ERROR, "Unrecognized public key format.");
    }else
      throw new TelteTixException(KEY_FORMAT_ERROR, "Unrecognized public key format.");
    asn1in.leave();
  }
}
