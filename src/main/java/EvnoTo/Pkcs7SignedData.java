/*
 * Encodes and decodes signed data as a SEQUENCE (tag 0x30) of version, digest algorithms,
 * encapsulated content, optional certificates, optional CRLs and signer infos, in that order. The
 * definite flag of each optional part records whether it is present. Decoding sets these flags
 * from the next tag; encoding writes only the parts flagged present.
 */
package EvnoTo;

public class Pkcs7SignedData extends Asn1Object{
  public VersionNumber version = new VersionNumber();
  public DigestAlgorithmIdentifiers digestAlgorithms = new DigestAlgorithmIdentifiers();
  public ContentInfo encapsulatedContent = new ContentInfo(true);
  public CertificateSet certificates = new CertificateSet();
  public CrlSet crls = new CrlSet();
  public SignerInfoSet signerInfos = new SignerInfoSet();
  public Pkcs7SignedData(){
    tag=0x30;
    certificates.tag=0xA0;
    // CRLs start absent, so a new object encodes without them unless definite is set.
    crls.definite=false;
  }
  public void encodeTo(Asn1Stream myASN1OutputStream)throws TelteTixException{
    Asn1Stream asn1out = new Asn1Stream();
    version.encodeTo(asn1out);
    digestAlgorithms.encodeTo(asn1out);
    encapsulatedContent.encodeTo(asn1out);
    if(certificates.definite){
      // The tag is set again on each encode, so 0xA0 is written even if certificates.tag was
      // changed after construction.
      certificates.tag=0xA0;
      certificates.encodeTo(asn1out);
    }
    if(crls.definite){
      crls.tag=0xA1;
      crls.encodeTo(asn1out);
    }
    signerInfos.encodeTo(asn1out);
    asn1out.outTag = tag;
    myASN1OutputStream.writeEncoded(asn1out.getBytes(), asn1out.present, asn1out.offset, asn1out.length);
  }
  public void decodeFrom(Asn1Stream myASN1InputStream)throws TelteTixException{
    Asn1Stream asn1in = myASN1InputStream.enter();
    this.checkTag(asn1in);
    version.decodeFrom(asn1in);
    digestAlgorithms.decodeFrom(asn1in);
    encapsulatedContent.decodeFrom(asn1in);
    // Certificates are present only when the next tag is 0xA0, and CRLs only when it is 0xA1;
    // otherwise the reader goes on to the signer infos.
    if(asn1in.peekTag()==0xA0){
      certificates.definite=true;
      certificates.decodeFrom(asn1in);
    }else
      certificates.definite=false;
    if(asn1in.peekTag()==0xA1){
      crls.definite=true;
      crls.decodeFrom(asn1in);
    }else
      crls.definite=false;
    signerInfos.decodeFrom(asn1in);
    asn1in.leave();
  }
}
