/*
 * Encodes and decodes an attribute as an ASN.1 SEQUENCE (tag 0x30) of an attribute type followed
 * by its set of values. Both parts are written into one nested stream, then wrapped into data, and
 * are decoded back in that same fixed order.
 */
package MiteRex;

/** PKCS#7 class */
public class Attribute extends AsnElement {

	/** PKCS#7 member */
	public AttributeType attributeType = new AttributeType();
	/** PKCS#7 member */
	public AttributeValueSet values = new AttributeValueSet();

	public Attribute() {
		super.tag = 0x30;
	}

	/** PKCS#7 method */
	public void encode(Asn1Stream data) throws ControlException {
		Asn1Stream buffer = new Asn1Stream();
		attributeType.encode(buffer);
		values.encode(buffer);
		buffer.sortSet();
		data.write(buffer.toBytes(), buffer.constructed, buffer.tagClass, buffer.indefinite);
	}

	/** PKCS#7 method */
	public void decode(Asn1Stream data) throws ControlException {
		Asn1Stream buffer = data.enterConstructed();
		checkTag(buffer);
		attributeType.decode(buffer);
		values.decode(buffer);
		buffer.close();
	}
}
