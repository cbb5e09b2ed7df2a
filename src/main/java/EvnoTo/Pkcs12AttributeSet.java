/*
 * Encodes and decodes a SET (tag 49) of Attribute objects held in a Vector, keeping their order.
 * Encoding rejects any element that is not an Attribute. Decoding replaces the Vector and reads
 * attributes until the nested content ends, so an empty set yields an empty Vector.
 */
package EvnoTo;

import java.util.Vector;

public class Pkcs12AttributeSet extends Asn1Object {
   public Vector attributes = new Vector();

   public Pkcs12AttributeSet() {
      super.tag = 49;
   }

   public void addAttribute(Attribute attribute) {
      this.attributes.add(attribute);
   }

   public void encodeTo(Asn1Stream stream) throws TelteTixException {
      Asn1Stream inner = new Asn1Stream();

      for(int i = 0; i < this.attributes.size(); ++i) {
         // The Vector is public and untyped, so a foreign object is caught here with error code
         // 222 before the set is written to the stream.
         if (!(this.attributes.get(i) instanceof Attribute)) {
            throw new TelteTixException(222, "Type validation error in PKCS12AttrSet.");
         }

         ((Attribute)this.attributes.get(i)).encodeTo(inner);
      }

      inner.tag = super.tag;
      stream.writeElement(inner.getContents(), inner.elementKind, inner.elementSize, inner.elementMode);
   }

   public void decodeFrom(Asn1Stream stream) throws TelteTixException {
      Asn1Stream inner = stream.readNested();
      this.checkTag(inner);
      this.attributes = new Vector();

      while(!inner.atEnd()) {
         Attribute attribute = new Attribute();
         // Each attribute's own tag is not checked when it is decoded inside the set.
         attribute.checkTagOnDecode = false;
         attribute.decodeFrom(inner);
         this.attributes.add(attribute);
      }

      inner.endNested();
   }
}
