/*
 * Holds an OCTET STRING (tag 4) as raw bytes, starting with an empty array. Encoding writes the
 * bytes unchanged, and decoding replaces them and then checks the tag while ignoring the
 * constructed bit.
 */
package EvnoTo;

/** This class represents an ASN.1 OCTET STRING.
 */
public class OctetStringValue extends Asn1Object {

	public OctetStringValue() {
    	tag = 4;
    }
	
	public byte[] bytes = new byte[0];


	public OctetStringValue(byte[] bytes) {
    	tag = 4;
		this.bytes = bytes;
    }
	
    public void encodeTo(Asn1Stream obuffer) throws TelteTixException {
    	obuffer.writeBytes(bytes, tag);
    }

    public void decodeFrom(Asn1Stream sbuffer) throws TelteTixException {
    	bytes = sbuffer.readValue();

		checkTagIgnoringConstructed(sbuffer);
	}

}
