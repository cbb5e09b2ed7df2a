/*
 * Holds PKCS#12 bag attributes as an ASN.1 SET (tag 0x31) of Pkcs12Attribute entries. They are
 * written in list order into a nested stream and read back until that stream ends.
 */
package MiteRex;

import java.util.Vector;

/** PKCS#12 class */
public class PKCS12AttributeSet extends AsnElement {

	/** PKCS#12 member */
	public Vector attributes = new Vector();

	public PKCS12AttributeSet() {
		tag = 0x31;
	}

	/** PKCS#12 method */
	public void addAttribute(Pkcs12Attribute att) {
		attributes.add(att);
	}

	/** PKCS#12 method */
	public void encode(Asn1Stream data) throws ControlException {
		Asn1Stream buffer = new Asn1Stream();
		for (int i = 0; i < attributes.size(); i++) {
			// The raw Vector is checked entry by entry; anything that is not a Pkcs12Attribute
			// aborts encoding with error 222 before data is touched.
			if (!(attributes.get(i) instanceof Pkcs12Attribute)) {
				throw new ControlException(222, "Type validation error in PKCS12AttrSet.");
			}
			((Pkcs12Attribute) attributes.get(i)).encode(buffer);
		}
		buffer.tag = tag;
		data.write(buffer.toBytes(), buffer.constructed, buffer.tagClass, buffer.indefinite);
	}

	/** PKCS#12 method */
	public void decode(Asn1Stream data) throws ControlException {
		Asn1Stream buffer = data.enterConstructed();
		checkTag(buffer);
		Pkcs12Attribute attr = null;
		// Decoding replaces the list instead of appending to it.
		attributes = new Vector();
		while (!buffer.atEnd()) {
			attr = new Pkcs12Attribute();
			attr.checkTag = false;
			attr.decode(buffer);
			attributes.add(attr);
		}
		buffer.close();
	}
}
