/*
 * Encodes and decodes a SEQUENCE (tag 48) of the certificate body, a signature algorithm
 * identifier and a bit-string signature value, in that fixed order in both directions.
 */
package EvnoTo;

public class TbsCertificate extends Asn1Object {
   public TbsCertificateBody tbs = new TbsCertificateBody();
   public AlgorithmIdentifier signatureAlgorithm = new AlgorithmIdentifier();
   public Asn1BitString signatureValue = new Asn1BitString();

   public TbsCertificate() {
      super.tag = 48;
   }

   public void encodeTo(Asn1Stream stream) throws TelteTixException {
      Asn1Stream inner = new Asn1Stream();
      this.tbs.encodeTo(inner);
      this.signatureAlgorithm.encodeTo(inner);
      this.signatureValue.encodeTo(inner);
      // The buffered fields are written out under this object's own tag.
      inner.tag = super.tag;
      stream.writeElement(inner.getContents(), inner.elementKind, inner.elementSize, inner.elementMode);
   }

   public void decodeFrom(Asn1Stream stream) throws TelteTixException {
      Asn1Stream inner = stream.readNested();
      this.checkTag(inner);
      this.tbs.decodeFrom(inner);
      this.signatureAlgorithm.decodeFrom(inner);
      this.signatureValue.decodeFrom(inner);
      inner.endNested();
   }
}
