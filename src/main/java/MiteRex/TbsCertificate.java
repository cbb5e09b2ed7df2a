package MiteRex;

/**
 * SEQUENCE (tag 48). The leading version [0] (tag 160) and the trailing [1], [2], [3] fields (tags
 * 161, 162, 163) are optional. The trailing ones are written only when lengthKnown is true.
 */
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
      // Optional fields start out absent, so a new instance encodes without them.
      this.issuerUniqueId.lengthKnown = false;
      this.subjectUniqueId.lengthKnown = false;
      this.extensions.lengthKnown = false;
      this.version.value = new AsnVersion();
   }

   public void encode(Asn1Stream var1) throws ControlException {
      Asn1Stream var2 = new Asn1Stream();
      this.version.encode(var2);
      this.serialNumber.encode(var2);
      this.signature.encode(var2);
      this.issuer.encode(var2);
      this.validity.encode(var2);
      this.subject.encode(var2);
      this.subjectPublicKeyInfo.encode(var2);
      var2.tag = super.tag;
      if(this.issuerUniqueId.lengthKnown) {
         // Each tag is set again just before writing, so a tag changed on the field object cannot
         // leak into the output.
         this.issuerUniqueId.tag = 161;
         this.issuerUniqueId.encode(var2);
      }

      if(this.subjectUniqueId.lengthKnown) {
         this.subjectUniqueId.tag = 162;
         this.subjectUniqueId.encode(var2);
      }

      if(this.extensions.lengthKnown) {
         this.extensions.tag = 163;
         this.extensions.encode(var2);
      }

      var1.writeElement(var2.toByteArray(), var2.encodedTag, var2.encodedClass, var2.encodedForm);
   }

   public void decode(Asn1Stream var1) throws ControlException {
      Asn1Stream var2 = var1.readNested();
      this.checkType(var2);
      // A missing version tag is recorded as lengthKnown false, not treated as an error.
      if(var2.peekTag() == 160) {
         this.version.decode(var2);
      } else {
         this.version.lengthKnown = false;
      }

      this.serialNumber.decode(var2);
      this.signature.decode(var2);
      this.issuer.decode(var2);
      this.validity.decode(var2);
      this.subject.decode(var2);
      this.subjectPublicKeyInfo.decode(var2);
      // These peeks must stay in tag order 161, 162, 163. A field that arrives out of that order
      // is not read here.
      if(var2.peekTag() == 161) {
         this.issuerUniqueId.lengthKnown = true;
         this.issuerUniqueId.decode(var2);
      }

      if(var2.peekTag() == 162) {
         this.subjectUniqueId.lengthKnown = true;
         this.subjectUniqueId.decode(var2);
      }

      if(var2.peekTag() == 163) {
         this.extensions.lengthKnown = true;
         this.extensions.decode(var2);
      }

      var2.finish();
   }
}
