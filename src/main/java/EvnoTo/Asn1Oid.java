/*
 * Carries an OID as a string under tag 6, converted by the stream's OID writer and reader.
 * Decoding checks the tag afterwards.
 */
package EvnoTo;

public class Asn1Oid extends Asn1Object {
  
  public String value;

  public Asn1Oid() {
    super();
    tag = 6;
  }

  public void encodeTo(Asn1Stream stream) throws TelteTixException {
    stream.writeOid(value, tag);
  }

  public void decodeFrom(Asn1Stream stream) throws TelteTixException {
    value = stream.readOid();
    checkTagIgnoringConstructed(stream);
  }

}
