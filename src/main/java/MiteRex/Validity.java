/*
 * Wraps two times, not-before then not-after, in an element tagged 48. decode reads them in the
 * same order and then finishes the nested stream. Each Time keeps its own tag, so the two may use
 * different forms.
 */
package MiteRex;

public class Validity extends AsnTagged {
   public Time notBefore;
   public Time notAfter;

   public Validity() {
      this.notBefore = new Time();
      this.notAfter = new Time();
      super.tag = 48;
   }

   public void encode(Asn1Stream stream) {
      Asn1Stream inner = new Asn1Stream();
      this.notBefore.encode(inner);
      this.notAfter.encode(inner);
      inner.tag = super.tag;
      stream.writeElement(inner.toByteArray(), inner.encodedTag, inner.encodedClass, inner.encodedForm);
   }

   public void decode(Asn1Stream stream) {
      Asn1Stream inner = stream.readNested();
      this.checkType(inner);
      this.notBefore.decode(inner);
      this.notAfter.decode(inner);
      inner.finish();
   }
}
