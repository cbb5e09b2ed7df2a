/*
 * Holds the raw bytes of an ASN.1 bit string under tag 3. Encoding hands them to the stream's
 * bit-string writer. Decoding reads them, then checks the tag with the constructed bit ignored.
 */
package EvnoTo;

public class Asn1BitString extends Asn1Object {
  
  public byte[] bytes = new byte[0];

  public Asn1BitString() {
    super();
    tag = 3;
  }

  public Asn1BitString(byte[] bitStream) {
    super();
    tag = 3;
    this.bytes = bitStream;
  }

  public void encodeTo(Asn1Stream stream) throws TelteTixException {
    stream.writeBitString(bytes, tag);
  }

  public void decodeFrom(Asn1Stream stream) throws TelteTixException {
    bytes = stream.readBitString();
    checkTagIgnoringConstructed(stream);
  }


}
