/*
 * Reads and writes a certificate bag: a SEQUENCE of a certificate-type OID and a [0]-tagged
 * content. Decoding accepts only the one OID checked below, whose content is read as an octet
 * string; any other OID is reported as error 224.
 */
package MiteRex;

/** PKCS#12 class */
public class CertBag extends AsnElement {

	/** PKCS#12 member */
	public CertBagType certType = new CertBagType();
	/** PKCS#12 member */
	public ContentInfo content = new ContentInfo(0xa0);

	public CertBag() {
		super.tag = 0x30;
	}

	/** PKCS#12 method */
	public void encode(Asn1Stream data) throws ControlException {
		Asn1Stream buffer = new Asn1Stream();
		certType.encode(buffer);
		content.encode(buffer);
		buffer.tag = super.tag;
		data.write(buffer.toBytes(), buffer.constructed, buffer.tagClass, buffer.indefinite);
	}

	/** PKCS#12 method */
	public void decode(Asn1Stream data) throws ControlException {
		Asn1Stream buffer = data.enterConstructed();
		checkTag(buffer);
		certType.decode(buffer);
		// The error is held and thrown only after buffer.close(), so the nested stream is closed
		// even when the type is not recognized.
		ControlException exception = null;
		if (certType.oid.equals("1.2.840.113549.1.9.22.1")) // cert type
		{
			content.decodeWith(buffer, new AsnOctetString());
		}
		else {
			exception = new ControlException(224, "Unrecognized Content-Type object identifier " + certType.oid);
		}
		buffer.close();
		if (exception != null) {
			throw exception;
		}
	}
}
