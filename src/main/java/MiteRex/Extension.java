/*
 * Encodes and decodes one extension entry inside an element tagged 48: an identifier, an optional
 * flag tagged 1, then an octet-string value.
 */
package MiteRex;

public class Extension extends AsnTagged {
   public ObjectIdentifier extnId;
   public AsnTagged critical;
   public OctetString extnValue;

   public Extension() {
      this.extnId = new ObjectIdentifier();
      this.critical = new AsnTagged();
      this.extnValue = new OctetString();
      super.tag = 48;
      this.critical.tag = 1;
   }

   public void encode(Asn1Stream stream) throws ControlException {
      Asn1Stream inner = new Asn1Stream();
      this.extnId.encode(inner);
      // The flag is written only when lengthKnown is set, and decode sets that from the next tag,
      // so a decoded entry re-encodes with or without the flag just as it arrived.
      if(this.critical.lengthKnown) {
         this.critical.encode(inner);
      }

      this.extnValue.encode(inner);
      inner.tag = super.tag;
      stream.writeElement(inner.toByteArray(), inner.encodedTag, inner.encodedClass, inner.encodedForm);
   }

   public void decode(Asn1Stream stream) throws ControlException {
      Asn1Stream inner = stream.readNested();
      this.checkType(inner);
      this.extnId.decode(inner);
      // Any next tag other than 1 means the flag is absent.
      if(inner.peekTag() == 1) {
         this.critical.lengthKnown = true;
         this.critical.decode(inner);
      } else {
         this.critical.lengthKnown = false;
      }

      this.extnValue.decode(inner);
      inner.finish();
   }
}
