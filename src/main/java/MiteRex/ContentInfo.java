package MiteRex;

/** PKCS#7 class */
public class ContentInfo extends AsnElement {

	/** PKCS#7 member: the element wrapped (hides AsnElement.value, the content bytes) */
	public AsnElement value = new AsnElement();

	/**
	 * Default tag 0; the bag classes pass 0xa0, context tag [0] constructed, as the explicit
	 * wrapper.
	 */
	public ContentInfo() {
		tag = 0;
	}

	public ContentInfo(int tag) {
		this.tag = tag;
	}

	/** PKCS#7 method */
	public void encode(Asn1Stream data) throws ControlException {
		Asn1Stream buffer = new Asn1Stream();
		value.encode(buffer);
		buffer.tag = tag;
		data.write(buffer.toBytes(), buffer.constructed, buffer.tagClass, buffer.indefinite);
	}

	/** PKCS#7 method */
	public void decode(Asn1Stream data) throws ControlException {
		Asn1Stream buffer = data.enterTagged();
		checkTag(buffer);
		value.decode(buffer);
	}

	/** PKCS#7 method */
	public void decodeWith(Asn1Stream data, AsnElement element) throws ControlException {
		Asn1Stream buffer = data.enterConstructed();
		checkTag(buffer);
		value = element;
		value.decode(buffer);
		buffer.close();
	}
}
