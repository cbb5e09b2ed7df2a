package MiteRex;

/**
 * Holds extnId, an optional BOOLEAN critical (tag 1) and extnValue, in that order.
 */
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

   public void encode(Asn1Stream var1) throws ControlException {
      Asn1Stream var2 = new Asn1Stream();
      this.extnId.encode(var2);
      // critical is written only when its lengthKnown flag is set. Otherwise the field is omitted.
      if(this.critical.lengthKnown) {
         this.critical.encode(var2);
      }

      this.extnValue.encode(var2);
      var2.tag = super.tag;
      var1.writeElement(var2.toByteArray(), var2.encodedTag, var2.encodedClass, var2.encodedForm);
   }

   public void decode(Asn1Stream var1) throws ControlException {
      Asn1Stream var2 = var1.readNested();
      this.checkType(var2);
      this.extnId.decode(var2);
      // The presence of critical is decided by peeking for tag 1. If it is absent, the flag is
      // cleared so a re-encode omits it too.
      if(var2.peekTag() == 1) {
         this.critical.lengthKnown = true;
         this.critical.decode(var2);
      } else {
         this.critical.lengthKnown = false;
      }

      this.extnValue.decode(var2);
      var2.finish();
   }
}
