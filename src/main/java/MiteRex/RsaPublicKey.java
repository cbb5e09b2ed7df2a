/*
 * Encodes and decodes an RSA public key as an element tagged 48 holding the modulus and then the
 * public exponent, both as big integers. decode reads the two in the same order that encode writes
 * them, then calls finish.
 */
package MiteRex;

public class RsaPublicKey extends AsnTagged {
   public AsnBigInteger modulus;
   public AsnBigInteger publicExponent;

   public RsaPublicKey() {
      this.modulus = new AsnBigInteger();
      this.publicExponent = new AsnBigInteger();
      super.tag = 48;
   }

   public void encode(Asn1Stream stream) throws ControlException {
      Asn1Stream inner = new Asn1Stream();
      this.modulus.encode(inner);
      this.publicExponent.encode(inner);
      inner.tag = super.tag;
      stream.writeElement(inner.toByteArray(), inner.encodedTag, inner.encodedClass, inner.encodedForm);
   }

   public void decode(Asn1Stream stream) throws ControlException {
      Asn1Stream inner = stream.readNested();
      this.checkType(inner);
      this.modulus.decode(inner);
      this.publicExponent.decode(inner);
      inner.finish();
   }
}
