package EvnoTo;

import java.util.Vector;

/**
 * Values are encoded in insertion order. No sorting is done.
 */
public class AttributeValueSet extends Asn1Object {
   public Vector values = new Vector();

   public AttributeValueSet() {
      // 49 is the SET tag.
      super.tag = 49;
   }

   public void addValue(Asn1Object value) {
      this.values.add(value);
   }

   public void encodeTo(Asn1Stream stream) throws TelteTixException {
      Asn1Stream inner = new Asn1Stream();

      for(int i = 0; i < this.values.size(); ++i) {
         if (!(this.values.get(i) instanceof Asn1Object)) {
            throw new TelteTixException(222, "Type validation error in SetOfAttributeValues.");
         }

         ((Asn1Object)this.values.get(i)).encodeTo(inner);
      }

      inner.tag = super.tag;
      stream.writeElement(inner.getContents(), inner.elementKind, inner.elementSize, inner.elementMode);
   }

   /**
    * Replaces any existing values. Each element is decoded generically without a tag check, then
    * keeps the tag it was read with, so re-encoding preserves it.
    */
   public void decodeFrom(Asn1Stream stream) throws TelteTixException {
      Asn1Stream inner = stream.readNested();
      this.checkTag(inner);
      this.values = new Vector();

      while(!inner.atEnd()) {
         Asn1Object value = new Asn1Object();
         value.checkTagOnDecode = false;
         value.decodeFrom(inner);
         value.tag = inner.lastTag;
         this.values.add(value);
      }

      inner.endNested();
   }
}
