package MiteRex;

/**
 * SEQUENCE (tag 48) of an algorithm identifier and the key bits. publicKey is filled only by
 * decode; encode never writes it, only the raw bits.
 */
public class SubjectPublicKeyInfo extends AsnTagged {
   public static final int ERROR_CODE = 225;
   public AlgorithmIdentifier algorithm;
   public BitString publicKeyBits;
   public AsnTagged publicKey;

   public SubjectPublicKeyInfo() {
      this.algorithm = new AlgorithmIdentifier();
      this.publicKeyBits = new BitString();
      this.publicKey = null;
      super.tag = 48;
   }

   public void encode(Asn1Stream var1) throws ControlException {
      Asn1Stream var2 = new Asn1Stream();
      this.algorithm.encode(var2);
      this.publicKeyBits.encode(var2);
      var2.tag = super.tag;
      var1.writeElement(var2.toByteArray(), var2.encodedTag, var2.encodedClass, var2.encodedForm);
   }

   public void decode(Asn1Stream var1) throws ControlException {
      Asn1Stream var2 = var1.readNested();
      this.checkType(var2);
      this.algorithm.decode(var2);
      this.publicKeyBits.decode(var2);
      byte[] var3 = this.publicKeyBits.bits;
      // the leading byte must be zero; the key itself follows it
      if(var3[0] != 0) {
         throw new ControlException(225, "Unrecognized public key format.");
      } else {
         // The copy holds every byte after the leading zero. That slice is then parsed as its own
         // stream.
         byte[] var4 = new byte[var3.length - 1];
         System.arraycopy(var3, 1, var4, 0, var4.length);
         Asn1Stream var5 = new Asn1Stream(var4);
         // RSA keys parse as modulus plus exponent. The 1.2.840.10040.4.1 OID parses as a single
         // integer. Any other OID fails with 225 before the nested stream is finished.
         if(this.algorithm.algorithm.oid.equals("1.2.840.113549.1.1.1")) {
            this.publicKey = new RsaPublicKey();
            this.publicKey.decode(var5);
         } else {
            if(!this.algorithm.algorithm.oid.equals("1.2.840.10040.4.1")) {
               throw new ControlException(225, "Unrecognized public key format.");
            }

            this.publicKey = new AsnBigInteger();
            this.publicKey.decode(var5);
         }

         var2.finish();
      }
   }
}
