/*
 * Encodes and decodes the fields of a certificate body as one SEQUENCE (tag 48). A [0]-tagged
 * version and the [1], [2] and [3] optional fields are each written only when their definite flag
 * is set. Decoding peeks at the next tag to decide whether each one is present. The seven fields
 * between them are mandatory and are handled in the same order in both directions.
 */
package EvnoTo;

public class TbsCertificateBody extends Asn1Object {
   public ContextTaggedValue version = new ContextTaggedValue(160);
   public SerialNumber serialNumber = new SerialNumber();
   public AlgorithmIdentifier signature = new AlgorithmIdentifier();
   public EncapsulatedValue issuer = new EncapsulatedValue();
   public Validity validity = new Validity();
   public EncapsulatedValue subject = new EncapsulatedValue();
   public SubjectPublicKeyInfo subjectPublicKeyInfo = new SubjectPublicKeyInfo();
   public CrlSet issuerUniqueId = new CrlSet();
   public CrlSet subjectUniqueId = new CrlSet();
   public CrlSet extensions = new CrlSet();

   public TbsCertificateBody() {
      super.tag = 48;
      // Tags 161, 162 and 163 are context-specific constructed tags 1, 2 and 3, and all three
      // fields start out absent.
      this.issuerUniqueId.tag = 161;
      this.subjectUniqueId.tag = 162;
      this.extensions.tag = 163;
      this.issuerUniqueId.definite = false;
      this.subjectUniqueId.definite = false;
      this.extensions.definite = false;
      // Gives the [0] wrapper a version number type to decode into.
      this.version.taggedValue = new VersionNumber();
   }

   public void encodeTo(Asn1Stream stream) throws TelteTixException {
      Asn1Stream inner = new Asn1Stream();
      if (this.version.definite) {
         this.version.encodeTo(inner);
      }

      this.serialNumber.encodeTo(inner);
      this.signature.encodeTo(inner);
      this.issuer.encodeTo(inner);
      this.validity.encodeTo(inner);
      this.subject.encodeTo(inner);
      this.subjectPublicKeyInfo.encodeTo(inner);
      inner.tag = super.tag;
      if (this.issuerUniqueId.definite) {
         // The tag is reassigned before writing, so a value changed through the public field does
         // not reach the output.
         this.issuerUniqueId.tag = 161;
         this.issuerUniqueId.encodeTo(inner);
      }

      if (this.subjectUniqueId.definite) {
         this.subjectUniqueId.tag = 162;
         this.subjectUniqueId.encodeTo(inner);
      }

      if (this.extensions.definite) {
         this.extensions.tag = 163;
         this.extensions.encodeTo(inner);
      }

      stream.writeElement(inner.getContents(), inner.elementKind, inner.elementSize, inner.elementMode);
   }

   public void decodeFrom(Asn1Stream stream) throws TelteTixException {
      Asn1Stream inner = stream.readNested();
      this.checkTag(inner);
      // The version is optional; any other tag means the serial number comes first.
      if (inner.peekTag() == 160) {
         this.version.decodeFrom(inner);
      } else {
         // This method sets definite only when the version is absent.
         this.version.definite = false;
      }

      this.serialNumber.decodeFrom(inner);
      this.signature.decodeFrom(inner);
      this.issuer.decodeFrom(inner);
      this.validity.decodeFrom(inner);
      this.subject.decodeFrom(inner);
      this.subjectPublicKeyInfo.decodeFrom(inner);
      // The optional fields are tested in the order 161, 162, 163, so one that appears out of that
      // order is not recognized by these checks.
      if (inner.peekTag() == 161) {
         this.issuerUniqueId.definite = true;
         this.issuerUniqueId.decodeFrom(inner);
      } else {
         this.issuerUniqueId.definite = false;
      }

      if (inner.peekTag() == 162) {
         this.subjectUniqueId.definite = true;
         this.subjectUniqueId.decodeFrom(inner);
      } else {
         this.subjectUniqueId.definite = false;
      }

      if (inner.peekTag() == 163) {
         this.extensions.definite = true;
         this.extensions.decodeFrom(inner);
      } else {
         this.extensions.definite = false;
      }

      inner.endNested();
   }
}
