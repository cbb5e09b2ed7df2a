package EvnoTo;

import java.util.Vector;

/** Represents an ASN.1 SET OF attribute values. */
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
	
	/**
	 * Entries are encoded into a scratch stream first, so a non-AttributeValue entry throws 222
	 * before anything reaches obuffer.
	 */
	public void encodeTo(Asn1Stream obuffer) throws TelteTixException {
		Asn1Stream buffer = new Asn1Stream();

		for (int i = 0; i < values.size(); i++) {
			if (!(values.get(i) instanceof AttributeValue))
				throw new TelteTixException(222, "Type validation error in SetOfAttributeValues.");

			((AttributeValue)values.get(i)).encodeTo(buffer);
		}

		buffer.tag = tag;
		obuffer.writeElement(buffer.toByteArray(), buffer.elementTag, buffer.elementSize, buffer.elementFlags);
	}
	
	/**
	 * Replaces any earlier entries; element tags are not checked, only the SET tag.
	 */
	public void decodeFrom(Asn1Stream sbuffer) throws TelteTixException {
    	Asn1Stream buffer = sbuffer.enterConstructed();
		checkTag(buffer);

		values = new Vector();

		while (!buffer.atEnd()) {
			AttributeValue attribute = new AttributeValue();
			attribute.checkTagOnDecode = false;
			attribute.decodeFrom(buffer);

			values.add(attribute);
		}
		buffer.exitConstructed();
 	}

}
