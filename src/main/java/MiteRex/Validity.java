package MiteRex;

/**
 * SEQUENCE (tag 48) of two Time values. notBefore always comes before notAfter in both directions.
 */
public class Validity extends AsnTagged {
   public Time notBefore;
   public Time notAfter;

   public Validity() {
      this.notBefore = new Time();
      this.notAfter = new Time();
      super.tag = 48;
   }

   public void encode(Asn1Stream var1) {
      Asn1Stream var2 = new Asn1Stream();
      this.notBefore.encode(var2);
      this.notAfter.encode(var2);
      var2.tag = super.tag;
      var1.writeElement(var2.toByteArray(), var2.encodedTag, var2.encodedClass, var2.encodedForm);
   }

   public void decode(Asn1Stream var1) {
      Asn1Stream var2 = var1.readNested();
      this.checkType(var2);
      this.notBefore.decode(var2);
      this.notAfter.decode(var2);
      var2.finish();
   }
}
