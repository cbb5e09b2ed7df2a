package MiteRex;

/** PKCS#7 class */
public class ContentInfo extends AsnElement {

	/** PKCS#7 member */
	public AsnElement value5 = new AsnElement();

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
	public void encode(AsnBuffer data) throws ControlException {
		AsnBuffer buffer = new AsnBuffer();
		value5.encode(buffer);
		buffer.tag = tag;
		data.write(buffer.toBytes(), buffer.constructed, buffer.tagClass, buffer.indefinite);
	}

	/** PKCS#7 method */
	public void decode(AsnBuffer data) throws ControlException {
		AsnBuffer buffer = data.enterTagged();
		checkTag(buffer);
		value5.decode(buffer);
	}

	/** PKCS#7 method */
	public void decodeWith(AsnBuffer data, AsnElement element) throws ControlException {
		AsnBuffer buffer = data.enterConstructed();
		checkTag(buffer);
		value5 = element;
		value5.decode(buffer);
		buffer.close();
	}
}
