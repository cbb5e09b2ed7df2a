/*
 * Encodes and decodes a SEQUENCE (tag 48) holding an attribute type followed by its set of values,
 * with both fields in the same order in each direction.
 */
package EvnoTo;

public class AttributeWithValues extends Asn1Object {
   public AttributeType attributeType = new AttributeType();
   public AttributeValueSet attributeValues = new AttributeValueSet();

   public AttributeWithValues() {
      super.tag = 48;
   }

   public void encodeTo(Asn1Stream stream) throws TelteTixException {
      Asn1Stream inner = new Asn1Stream();
      this.attributeType.encodeTo(inner);
      this.attributeValues.encodeTo(inner);
      // Marks the buffered contents as a sequence before they are written out as one element.
      inner.useSequenceTag();
      stream.writeElement(inner.getContents(), inner.elementKind, inner.elementSize, inner.elementMode);
   }

   public void decodeFrom(Asn1Stream stream) throws TelteTixException {
      Asn1Stream inner = stream.readNested();
      this.checkTag(inner);
      this.attributeType.decodeFrom(inner);
      this.attributeValues.decodeFrom(inner);
      inner.endNested();
   }
}
