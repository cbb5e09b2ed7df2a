/*
 * Encodes and decodes a SEQUENCE (tag 48) of an octet-string salt followed by an integer iteration
 * count. Both directions keep that order, because the two elements are matched by position, and
 * the count is held as a Java int.
 */
package EvnoTo;

/** This class represents an ASN.1 SEQUENCE of a salt and an iteration count. 
 */
public class PbeParameters extends Asn1Object {

	public OctetStringValue salt = new OctetStringValue();
	public IntegerValue iterationCount = new IntegerValue();

	public PbeParameters() {
		tag = 48;
	}
									   					
	public void encodeTo(Asn1Stream obuffer) throws TelteTixException {
		Asn1Stream buffer = new Asn1Stream();

		salt.encodeTo(buffer);
		iterationCount.encodeTo(buffer);

		buffer.tag = tag;
		obuffer.writeElement(buffer.toByteArray(), buffer.elementTag, buffer.elementSize, buffer.elementFlags);
	}

	public void decodeFrom(Asn1Stream sbuffer) throws TelteTixException {
    	Asn1Stream buffer = sbuffer.enterConstructed();
		checkTag(buffer);

		salt.decodeFrom(buffer);
		iterationCount.decodeFrom(buffer);

		buffer.exitConstructed();
 	}
}
