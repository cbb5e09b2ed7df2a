/*
 * Reads and writes a PKCS#12 safe bag: a SEQUENCE of a bag-type OID, a [0]-tagged content and an
 * optional SET of attributes. The OID chooses how the content is decoded: KeyInfoSubSequence for
 * one type and CertBag for the other. Any other OID is reported as error 224, but only after the
 * attribute check and close have run.
 */
package MiteRex;

/** PKCS#12 class */
public class SafeBag extends AsnElement {

	/** PKCS#12 member */
	public SafeBagId bagType = new SafeBagId();
	/** PKCS#12 member */
	public ContentInfo bagContent = new ContentInfo(0xa0);
	/** PKCS#12 member */
	public PKCS12AttributeSet bagAttributes = new PKCS12AttributeSet();

	public SafeBag() {
		super.tag = 0x30;
	}

	/** PKCS#12 method */
	public void encode(Asn1Stream data) throws ControlException {
		Asn1Stream buffer = new Asn1Stream();
		bagType.encode(buffer);
		bagContent.encode(buffer);
		// Attributes are written only when lengthKnown is set, and their tag is forced to 0x31
		// first.
		if (bagAttributes.lengthKnown) {
			bagAttributes.tag = 0x31;
			bagAttributes.encode(buffer);
		}
		buffer.tag = super.tag;
		data.write(buffer.toBytes(), buffer.constructed, buffer.tagClass, buffer.indefinite);
	}

	/** PKCS#12 method */
	public void decode(Asn1Stream data) throws ControlException {
		Asn1Stream buffer = data.enterConstructed();
		checkTag(buffer);
		bagType.decode(buffer);
		ControlException exception = null;
		if (bagType.oid.equals("1.2.840.113549.1.12.10.1.2"))
		{
			bagContent.decodeWith(buffer, new KeyInfoSubSequence());
		}
		else {
			if (bagType.oid.equals("1.2.840.113549.1.12.10.1.3"))
			{
				bagContent.decodeWith(buffer, new CertBag());
			}
			else {
				exception = new ControlException(224, "Unrecognized Content-Type object identifier " + bagType.oid);
			}
		}
		// Peeking for tag 0x31 decides whether the optional attribute set is present, and the
		// answer is recorded in lengthKnown for a later encode.
		if (buffer.peekTag() == 0x31) {
			bagAttributes.lengthKnown = true;
			bagAttributes.decode(buffer);
		}
		else {
			bagAttributes.lengthKnown = false;
		}
		buffer.close();
		if (exception != null) {
			throw exception;
		}
	}
}
