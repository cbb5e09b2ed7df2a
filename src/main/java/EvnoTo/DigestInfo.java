/*
 * Encodes and decodes a SEQUENCE (tag 48) of a digest algorithm identifier followed by a digest
 * octet string. Both directions handle the two fields in that fixed order, because the elements
 * are matched by position.
 */
package EvnoTo;

/** This class represents an ASN.1 DigestInfo: a digest algorithm and a digest. */
public class DigestInfo extends Asn1Object {

	public DigestAlgorithmIdentifier algorithm = new DigestAlgorithmIdentifier();
	public DigestValue digest = new DigestValue();

	public DigestInfo() {
		tag = 48;
	}

	public void encodeTo(Asn1Stream obuffer) throws TelteTixException {
		Asn1Stream buffer = new Asn1Stream();

		algorithm.encodeTo(buffer);
		digest.encodeTo(buffer);

		buffer.tag = tag;
		obuffer.writeElement(buffer.toByteArray(), buffer.elementTag, buffer.elementSize, buffer.elementFlags);
	}

	public void decodeFrom(Asn1Stream sbuffer) throws TelteTixException {
    	Asn1Stream buffer = sbuffer.enterConstructed();
		checkTag(buffer);

		algorithm.decodeFrom(buffer);
		digest.decodeFrom(buffer);

		buffer.exitConstructed();
 	}
	
}
