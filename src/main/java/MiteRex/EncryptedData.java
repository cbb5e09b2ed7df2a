/*
 * Models a SEQUENCE of a version, an octet string and an optional trailing INTEGER. The
 * lengthKnown flag on the integer records whether that integer is present.
 */
package MiteRex;

/** PKCS#7 class */
public class EncryptedData extends AsnElement {

	/** PKCS#7 member */
	public Version version = new Version();
	/** PKCS#7 member */
	public OctetString data = new OctetString();
	/** PKCS#7 member */
	public AsnInteger optionalField = new AsnInteger();

	public EncryptedData() {
		super.tag = 0x30;
	}

	/** PKCS#7 method */
	public void encode(Asn1Stream data1) throws ControlException {
		Asn1Stream buffer = new Asn1Stream();
		version.encode(buffer);
		data.encode(buffer);
		if (optionalField.lengthKnown) {
			optionalField.encode(buffer);
		}
		buffer.tag = super.tag;
		data1.write(buffer.toBytes(), buffer.constructed, buffer.tagClass, buffer.indefinite);
	}

	/** PKCS#7 method */
	public void decode(Asn1Stream data1) throws ControlException {
		Asn1Stream buffer = data1.enterConstructed();
		checkTag(buffer);
		version.decode(buffer);
		data.decode(buffer);
		// Tag 2 is INTEGER. The optional field is read only when the next element has that tag,
		// and lengthKnown is set so encode writes it back; otherwise encode skips it.
		if (buffer.peekTag() == 2) {
			optionalField.lengthKnown = true;
			optionalField.decode(buffer);
		}
		else {
			optionalField.lengthKnown = false;
		}
		buffer.close();
	}
}
