package MiteRex;

/**
 * SEQUENCE (tag 48) of a content-type OID and an optional [0] content (tag 160). The content is
 * present only when content.lengthKnown is true.
 */
public class Pkcs7ContentInfo extends AsnTagged {
   public ObjectId contentType;
   public ContentInfo content;
   public boolean detached;
   public static final int ERROR_CODE = 224;

   public Pkcs7ContentInfo() {
      this.contentType = new ObjectId();
      this.content = new ContentInfo(160);
      this.detached = false;
      super.tag = 48;
   }

   public Pkcs7ContentInfo(boolean var1) {
      this.contentType = new ObjectId();
      this.content = new ContentInfo(160);
      this.detached = false;
      super.tag = 48;
      this.detached = var1;
   }

   public void encode(Asn1Stream var1) throws ControlException {
      Asn1Stream var2 = new Asn1Stream();
      this.contentType.encode(var2);
      // When lengthKnown is false the content is left out and only the OID is written.
      if(this.content.lengthKnown) {
         this.content.encode(var2);
      }

      var2.tag = super.tag;
      var1.writeElement(var2.toByteArray(), var2.encodedTag, var2.encodedClass, var2.encodedForm);
   }

   public void decode(Asn1Stream var1) throws ControlException {
      Asn1Stream var2 = var1.readNested();
      this.checkType(var2);
      this.contentType.decode(var2);
      // If nothing follows the OID there is no content. lengthKnown records this so a later encode
      // also omits it.
      this.content.lengthKnown = !var2.atEnd();
      if(!this.content.lengthKnown) {
         var2.finish();
      } else {
         ControlException var3 = null;
         // The content parser is chosen by exact OID string match. Any other OID sets error 224,
         // which is thrown only after the nested stream is finished.
         if(this.contentType.oid.equals("1.2.840.113549.1.7.3")) {
            this.content.decodeWith(var2, new EnvelopedContent());
         } else if(this.contentType.oid.equals("1.2.840.113549.1.7.2")) {
            this.content.decodeWith(var2, new TextField());
         } else if(this.contentType.oid.equals("1.2.840.113549.1.7.1")) {
            this.content.decodeWith(var2, new OctetStringValue());
         } else if(this.contentType.oid.equals("1.2.840.113549.1.9.16.1.9")) {
            this.content.decodeWith(var2, new CompressedData());
         } else if(this.contentType.oid.equals("1.2.840.113549.1.7.6")) {
            this.content.decodeWith(var2, new EncryptedPrivateKeyInfo());
         } else {
            var3 = new ControlException(224, "Unrecognized Content-Type object identifier " + String.valueOf(this.contentType.oid));
         }

         // the nested stream is finished before an unknown type is reported
         var2.finish();
         if(var3 != null) {
            throw var3;
         }
      }

   }
}
