/*
 * Encodes and decodes a SEQUENCE (tag 48) of a bag type identifier, a [0]-tagged bag value and an
 * optional SET of attributes. Decoding chooses the value's type from the identifier. The
 * attributes' definite flag records whether the set was present, and encoding writes the set back
 * only in that case.
 */
package EvnoTo;

public class SafeBag extends Asn1Object {
   public BagTypeOid bagId = new BagTypeOid();
   public ContextTaggedValue bagValue = new ContextTaggedValue(160);
   public Pkcs12AttributeSet bagAttributes = new Pkcs12AttributeSet();

   public SafeBag() {
      super.tag = 48;
   }

   public void encodeTo(Asn1Stream stream) throws TelteTixException {
      Asn1Stream inner = new Asn1Stream();
      this.bagId.encodeTo(inner);
      this.bagValue.encodeTo(inner);
      if (this.bagAttributes.definite) {
         this.bagAttributes.tag = 49;
         this.bagAttributes.encodeTo(inner);
      }

      inner.tag = super.tag;
      stream.writeElement(inner.getContents(), inner.elementKind, inner.elementSize, inner.elementMode);
   }

   public void decodeFrom(Asn1Stream stream) throws TelteTixException {
      Asn1Stream inner = stream.readNested();
      this.checkTag(inner);
      this.bagId.decodeFrom(inner);
      // An unknown identifier does not stop decoding at once. The error is held until the
      // attribute check and endNested have run, and only then thrown.
      TelteTixException error = null;
      if (this.bagId.value.equals("1.2.840.113549.1.12.10.1.2")) {
         this.bagValue.decodeAs(inner, new AttributeList());
      } else if (this.bagId.value.equals("1.2.840.113549.1.12.10.1.3")) {
         this.bagValue.decodeAs(inner, new CertBag());
      } else {
         error = new TelteTixException(224, "Unrecognized Content-Type object identifier " + this.bagId.value);
      }

      if (inner.peekTag() == 49) {
         this.bagAttributes.definite = true;
         this.bagAttributes.decodeFrom(inner);
      } else {
         this.bagAttributes.definite = false;
      }

      inner.endNested();
      if (error != null) {
         throw error;
      }
   }
}
