/*
 * Holds the signed body of a certificate and writes or reads its fields in a fixed order inside an
 * element tagged 48. The order is an optional version, serial, signature algorithm, issuer,
 * validity, subject and key info, then up to three optional fields tagged 161, 162 and 163. On
 * decode, each optional field is read only when peekTag shows its tag. lengthKnown records whether
 * the field was there, so encode writes the same set.
 */
package MiteRex;

public class TbsCertificate extends AsnTagged {
   public ContentInfo version;
   public SerialNumber serialNumber;
   public AlgorithmIdentifier signature;
   public Name issuer;
   public Validity validity;
   public Name subject;
   public SubjectPublicKeyInfo subjectPublicKeyInfo;
   public OptionalField issuerUniqueId;
   public OptionalField subjectUniqueId;
   public OptionalField extensions;

   public TbsCertificate() {
      // The version sits in a ContentInfo built with 160, the tag decode tests for, and its value
      // starts as an AsnVersion.
      this.version = new ContentInfo(160);
      this.serialNumber = new SerialNumber();
      this.signature = new AlgorithmIdentifier();
      this.issuer = new Name();
      this.validity = new Validity();
      this.subject = new Name();
      this.subjectPublicKeyInfo = new SubjectPublicKeyInfo();
      this.issuerUniqueId = new OptionalField();
      this.subjectUniqueId = new OptionalField();
      this.extensions = new OptionalField();
      super.tag = 48;
      this.issuerUniqueId.tag = 161;
      this.subjectUniqueId.tag = 162;
      this.extensions.tag = 163;
      // The three trailing fields start absent, so a fresh body encodes none of them.
      this.issuerUniqueId.lengthKnown = false;
      this.subjectUniqueId.lengthKnown = false;
      this.extensions.lengthKnown = false;
      this.version.value = new AsnVersion();
   }

   public void encode(Asn1Stream stream) throws ControlException {
      Asn1Stream inner = new Asn1Stream();
      this.version.encode(inner);
      this.serialNumber.encode(inner);
      this.signature.encode(inner);
      this.issuer.encode(inner);
      this.validity.encode(inner);
      this.subject.encode(inner);
      this.subjectPublicKeyInfo.encode(inner);
      inner.tag = super.tag;
      if(this.issuerUniqueId.lengthKnown) {
         // Each tag is set again right before writing, so the output uses 161, 162 or 163 whatever
         // tag the field held before.
         this.issuerUniqueId.tag = 161;
         this.issuerUniqueId.encode(inner);
      }

      if(this.subjectUniqueId.lengthKnown) {
         this.subjectUniqueId.tag = 162;
         this.subjectUniqueId.encode(inner);
      }

      if(this.extensions.lengthKnown) {
         this.extensions.tag = 163;
         this.extensions.encode(inner);
      }

      stream.writeElement(inner.toByteArray(), inner.encodedTag, inner.encodedClass, inner.encodedForm);
   }

   public void decode(Asn1Stream stream) throws ControlException {
      Asn1Stream inner = stream.readNested();
      this.checkType(inner);
      // Without tag 160 the version counts as omitted, and the next element is read as the serial
      // number.
      if(inner.peekTag() == 160) {
         this.version.decode(inner);
      } else {
         this.version.lengthKnown = false;
      }

      this.serialNumber.decode(inner);
      this.signature.decode(inner);
      this.issuer.decode(inner);
      this.validity.decode(inner);
      this.subject.decode(inner);
      this.subjectPublicKeyInfo.decode(inner);
      // The trailing fields are tested in the order 161, 162, 163, so each is found only where it
      // follows those before it.
      if(inner.peekTag() == 161) {
         this.issuerUniqueId.lengthKnown = true;
         this.issuerUniqueId.decode(inner);
      }

      if(inner.peekTag() == 162) {
         this.subjectUniqueId.lengthKnown = true;
         this.subjectUniqueId.decode(inner);
      }

      if(inner.peekTag() == 163) {
         this.extensions.lengthKnown = true;
         this.extensions.decode(inner);
      }

      inner.finish();
   }
}
