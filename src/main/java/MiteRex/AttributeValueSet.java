/*
 * Holds an attribute's values as an ASN.1 SET (tag 0x31). Encoding writes each listed element into
 * a nested stream that is then wrapped with the set tag. Decoding rebuilds the list as generic
 * elements, each keeping the tag it arrived with.
 */
package MiteRex;

import java.util.Vector;

/** PKCS#7 class */
public class AttributeValueSet extends AsnElement {

	/** PKCS#7 member */
	public Vector valueList = new Vector();

	public AttributeValueSet() {
		tag = 0x31;
	}

	/** PKCS#7 method */
	public void addValue(AsnElement value) {
		valueList.add(value);
	}

	/** PKCS#7 method */
	public void encode(Asn1Stream data) throws ControlException {
		Asn1Stream buffer = new Asn1Stream();
		for (int i = 0; i < valueList.size(); i++) {
			// The raw Vector accepts any object, so each entry is checked here; anything that is
			// not an AsnElement aborts with error 222.
			if (!(valueList.get(i) instanceof AsnElement)) {
				throw new ControlException(222, "Type validation error in SetOfAttributeValues.");
			}
			((AsnElement) valueList.get(i)).encode(buffer);
		}
		buffer.tag = tag;
		data.write(buffer.toBytes(), buffer.constructed, buffer.tagClass, buffer.indefinite);
	}

	/** PKCS#7 method */
	public void decode(Asn1Stream data) throws ControlException {
		Asn1Stream buffer = data.enterConstructed();
		checkTag(buffer);
		valueList = new Vector();
		while (!buffer.atEnd()) {
			AsnElement item = new AsnElement();
			item.checkTag = false;
			item.decode(buffer);
			// Tag checking is off and the tag last read is copied back, so a value of any type
			// keeps its tag for re-encoding.
			item.tag = buffer.lastTag;
			valueList.add(item);
		}
		buffer.close();
	}
}
