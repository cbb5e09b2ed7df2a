/*
 * Encodes and decodes a SEQUENCE (tag 48) of exactly three INTEGERs. Both paths handle them in
 * first, second, third order, because the elements are matched by position.
 */
package EvnoTo;

/** Represents an ASN.1 SEQUENCE of three INTEGERs. */
public class IntegerTriple extends Asn1Object {

	public BigIntegerValue firstValue = new BigIntegerValue();
	public BigIntegerValue secondValue = new BigIntegerValue();
	public BigIntegerValue thirdValue = new BigIntegerValue();

	public IntegerTriple() {
		tag = 48;
	}

	public void encodeTo(Asn1Stream obuffer) throws TelteTixException {
		Asn1Stream buffer = new Asn1Stream();

		firstValue.encodeTo(buffer);
		secondValue.encodeTo(buffer);
		thirdValue.encodeTo(buffer);

		buffer.tag = tag;
		obuffer.writeElement(buffer.toByteArray(), buffer.elementTag, buffer.elementSize, buffer.elementFlags);
	}

	public void decodeFrom(Asn1Stream sbuffer) throws TelteTixException {
    	Asn1Stream buffer = sbuffer.enterConstructed();
		checkTag(buffer);

		// Each value keeps its raw content bytes, so re-encoding writes them back unchanged.
		firstValue.decodeFrom(buffer);
		secondValue.decodeFrom(buffer);
		thirdValue.decodeFrom(buffer);
		buffer.exitConstructed();
 	}
}
