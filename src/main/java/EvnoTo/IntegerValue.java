/*
 * Maps an INTEGER element (tag 2) to a Java int; decoding reads the value, then checks the tag
 * while ignoring the constructed bit.
 */
package EvnoTo;

public class IntegerValue extends Asn1Object {

	public int value;

	public IntegerValue() {
		tag = 2;
	}

	public void encodeTo(Asn1Stream obuffer) throws TelteTixException {
		obuffer.writeInt(value, tag);
	}

	public void decodeFrom(Asn1Stream sbuffer) throws TelteTixException {
		value = sbuffer.readInt();

		checkTagIgnoringConstructed(sbuffer);
	}


}
