/*
 * Holds an INTEGER (tag 2) as its raw content bytes, written and read unchanged; getInteger reads
 * them as an unsigned magnitude, so content byte 0xFF gives 255, not -1.
 */
package EvnoTo;

import java.math.BigInteger;

/** Represents a ASN.1 INTEGER. */
public class BigIntegerValue extends Asn1Object {

	public byte[] encoded = null;

	public BigInteger getInteger() {
		return new BigInteger(1, encoded);
	}
	
	public BigIntegerValue() {
		tag = 2;
	}

	public void encodeTo(Asn1Stream obuffer) throws TelteTixException {
    	obuffer.writeBytes(encoded, tag);
	}

	public void decodeFrom(Asn1Stream sbuffer) throws TelteTixException {
    	encoded = sbuffer.readValue();

		checkTagIgnoringConstructed(sbuffer);
	}

}
