/*
 * Encodes and decodes an ASN.1 SEQUENCE made of an algorithm identifier and a bit string of key
 * bytes. Encoding writes both children into a nested stream and emits them under this object's
 * tag. Decoding reads them back, then parses the bit string's payload as an RSA key or as a single
 * big integer, chosen by the algorithm OID.
 */
package MiteRex;

public class SubjectPublicKeyInfo extends AsnTagged {
   public static final int ERROR_CODE = 225;
   public AlgorithmIdentifier algorithm;
   public BitString publicKeyBits;
   public AsnTagged publicKey;

   public SubjectPublicKeyInfo() {
      this.algorithm = new AlgorithmIdentifier();
      this.publicKeyBits = new BitString();
      this.publicKey = null;
      // 48 is 0x30, the universal constructed SEQUENCE tag.
      super.tag = 48;
   }

   public void encode(Asn1Stream stream) throws ControlException {
      Asn1Stream inner = new Asn1Stream();
      this.algorithm.encode(inner);
      this.publicKeyBits.encode(inner);
      inner.tag = super.tag;
      // publicKey itself is never written, so publicKeyBits must already hold the key bytes before
      // encoding.
      stream.writeElement(inner.toByteArray(), inner.encodedTag, inner.encodedClass, inner.encodedForm);
   }

   public void decode(Asn1Stream stream) throws ControlException {
      Asn1Stream inner = stream.readNested();
      this.checkType(inner);
      this.algorithm.decode(inner);
      this.publicKeyBits.decode(inner);
      byte[] bits = this.publicKeyBits.bits;
      // the leading byte must be zero; the key itself follows it
      if(bits[0] != 0) {
         throw new ControlException(225, "Unrecognized public key format.");
      } else {
         // Drops the leading byte, so a 5-byte bit string gives a 4-byte key.
         byte[] key = new byte[bits.length - 1];
         System.arraycopy(bits, 1, key, 0, key.length);
         Asn1Stream keyStream = new Asn1Stream(key);
         if(this.algorithm.algorithm.oid.equals("1.2.840.113549.1.1.1")) {
            this.publicKey = new RsaPublicKey();
            this.publicKey.decode(keyStream);
         } else {
            // Only this OID and the RSA OID are accepted. For this one, the key is read as a
            // single integer.
            if(!this.algorithm.algorithm.oid.equals("1.2.840.10040.4.1")) {
               throw new ControlException(225, "Unrecognized public key format.");
            }

            this.publicKey = new AsnBigInteger();
            this.publicKey.decode(keyStream);
         }

         inner.finish();
      }
   }
}
