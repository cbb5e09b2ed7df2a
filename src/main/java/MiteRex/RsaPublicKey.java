package MiteRex;

/**
 * SEQUENCE (tag 48) of modulus then public exponent. Both directions must keep this order, or the
 * two values are swapped.
 */
public class RsaPublicKey extends AsnTagged {
   public AsnBigInteger modulus;
   public AsnBigInteger publicExponent;

   public RsaPublicKey() {
      this.modulus = new AsnBigInteger();
      this.publicExponent = new AsnBigInteger();
      super.tag = 48;
   }

   public void encode(Asn1Stream var1) throws ControlException {
      Asn1Stream var2 = new Asn1Stream();
      this.modulus.encode(var2);
      this.publicExponent.encode(var2);
      var2.tag = super.tag;
      var1.writeElement(var2.toByteArray(), var2.encodedTag, var2.encodedClass, var2.encodedForm);
   }

   public void decode(Asn1Stream var1) throws ControlException {
      Asn1Stream var2 = var1.readNested();
      this.checkType(var2);
      this.modulus.decode(var2);
      this.publicExponent.decode(var2);
      var2.finish();
   }
}
