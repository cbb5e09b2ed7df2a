/*
 * Reads and writes a content-info element tagged 48: a content-type identifier, then optional
 * content held in a ContentInfo built with 160. On decode, the identifier chooses which value
 * object decodeWith fills. On encode, the content is written only when lengthKnown marks it
 * present.
 */
package MiteRex;

public class Pkcs7ContentInfo extends AsnTagged {
   public ObjectId contentType;
   public ContentInfo content;
   /**
    * Stored by the second constructor; neither encode nor decode reads it.
    */
   public boolean detached;
   /**
    * Matches the code thrown for an unrecognized content-type identifier.
    */
   public static final int ERROR_CODE = 224;

   public Pkcs7ContentInfo() {
      this.contentType = new ObjectId();
      this.content = new ContentInfo(160);
      this.detached = false;
      super.tag = 48;
   }

   public Pkcs7ContentInfo(boolean isDetached) {
      this.contentType = new ObjectId();
      this.content = new ContentInfo(160);
      this.detached = false;
      super.tag = 48;
      this.detached = isDetached;
   }

   public void encode(Asn1Stream stream) throws ControlException {
      Asn1Stream inner = new Asn1Stream();
      this.contentType.encode(inner);
      // With lengthKnown clear, the element holds the type identifier alone.
      if(this.content.lengthKnown) {
         this.content.encode(inner);
      }

      inner.tag = super.tag;
      stream.writeElement(inner.toByteArray(), inner.encodedTag, inner.encodedClass, inner.encodedForm);
   }

   public void decode(Asn1Stream stream) throws ControlException {
      Asn1Stream inner = stream.readNested();
      this.checkType(inner);
      this.contentType.decode(inner);
      // Content counts as present exactly when bytes remain after the identifier. With none left,
      // the nested stream is finished and no value object is made.
      this.content.lengthKnown = !inner.atEnd();
      if(!this.content.lengthKnown) {
         inner.finish();
      } else {
         ControlException error = null;
         // Each known identifier string picks a fresh value object for decodeWith. An unknown one
         // leaves the content unread and builds error 224 quoting the identifier.
         if(this.contentType.oid.equals("1.2.840.113549.1.7.3")) {
            this.content.decodeWith(inner, new EnvelopedContent());
         } else if(this.contentType.oid.equals("1.2.840.113549.1.7.2")) {
            this.content.decodeWith(inner, new TextField());
         } else if(this.contentType.oid.equals("1.2.840.113549.1.7.1")) {
            this.content.decodeWith(inner, new OctetStringValue());
         } else if(this.contentType.oid.equals("1.2.840.113549.1.9.16.1.9")) {
            this.content.decodeWith(inner, new CompressedData());
         } else if(this.contentType.oid.equals("1.2.840.113549.1.7.6")) {
            this.content.decodeWith(inner, new EncryptedPrivateKeyInfo());
         } else {
            error = new ControlException(224, "Unrecognized Content-Type object identifier " + String.valueOf(this.contentType.oid));
         }

         // the nested stream is finished before an unknown type is reported
         inner.finish();
         if(error != null) {
            throw error;
         }
      }

   }
}
