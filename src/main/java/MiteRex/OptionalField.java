/*
 * An AsnTagged with tag checking switched off that calls readTag after the base decode.
 */
package MiteRex;

public class OptionalField extends AsnTagged {
   public OptionalField() {
      this.tagChecked = false;
   }

   public void decode(Asn1Stream stream) throws ControlException {
      super.decode(stream);
      this.readTag(stream);
   }
}
