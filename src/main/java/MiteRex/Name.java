/*
 * Passes encoding and decoding straight to its RdnSequence without adding an element of its own.
 */
package MiteRex;

public class Name extends AsnTagged {
   public RdnSequence names;

   public Name() {
      this.names = new RdnSequence();
   }

   public void encode(Asn1Stream stream) throws ControlException {
      this.names.encode(stream);
   }

   public void decode(Asn1Stream stream) throws ControlException {
      this.names.decode(stream);
   }
}
