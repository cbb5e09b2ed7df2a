package EvnoTo;

import java.util.Vector;

/** Represents an ASN.1 SET OF attribute values. Values are encoded in insertion order. No sorting is done. */
public class AttributeValueSet extends Asn1Object {

	public Vector values = new Vector();
	
	/**
	 * Tag 49 is 0x31, the constructed SET tag.
	 */
	public AttributeValueSet() {
		tag = 49;
	}
	
	public void addAttribute(AttributeValue attribute) {
		values.add(attribute);
	}

	public void addValue(Asn1Object value) {
		values.add(value);
	}
	
	/**
	 * Entries are encoded into a scratch stream first, so a non-Asn1Object entry throws 222
	 * before anything reaches obuffer.
	 */
	public void encodeTo(Asn1Stream obuffer) throws TelteTixException {
		Asn1Stream buffer = new Asn1Stream();

		for (int i = 0; i < values.size(); i++) {
			if (!(values.get(i) instanceof Asn1Object))
				throw new TelteTixException(222, "Type validation error in SetOfAttributeValues.");

			((Asn1Object)values.get(i)).encodeTo(buffer);
		}

		buffer.tag = tag;
		obuffer.writeElement(buffer.toByteArray(), buffer.elementTag, buffer.elementSize, buffer.elementFlags);
	}
	
	/**
	 * Replaces any earlier entries; element tags are not checked, only the SET tag. Each element is
	 * decoded generically, then keeps the tag it was read with, so re-encoding preserves it.
	 */
	public void decodeFrom(Asn1Stream sbuffer) throws TelteTixException {
    	Asn1Stream buffer = sbuffer.enterConstructed();
		checkTag(buffer);

		values = new Vector();

		while (!buffer.atEnd()) {
			Asn1Object value = new Asn1Object();
			value.checkTagOnDecode = false;
			value.decodeFrom(buffer);
			value.tag = buffer.lastTag;
			values.add(value);
		}
		buffer.exitConstructed();
 	}
}
