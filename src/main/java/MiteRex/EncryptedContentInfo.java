/*
 * Encodes a SEQUENCE of content-type OID, content-encryption algorithm and the encrypted bytes,
 * and decodes the three back in that same fixed order.
 */
package MiteRex;

/** PKCS#7 class */
public class EncryptedContentInfo extends AsnElement {

	/** PKCS#7 member */
	public ObjectId contentType = new ObjectId();
	/** PKCS#7 member */
	public ContentEncryptionAlgorithm algorithm = new ContentEncryptionAlgorithm();
	/** PKCS#7 member */
	public ContextOctetString encryptedData = new ContextOctetString();

	public EncryptedContentInfo() {
		super.tag = 0x30;
		// The encrypted bytes use context tag 0x80 (primitive [0]) instead of a plain OCTET STRING
		// tag; as a ContextOctetString they are left out when empty.
		encryptedData.tag = 0x80;
	}

	/** PKCS#7 method */
	public void encode(Asn1Stream data) throws ControlException {
		Asn1Stream buffer = new Asn1Stream();
		contentType.encode(buffer);
		algorithm.encode(buffer);
		encryptedData.encode(buffer);
		buffer.tag = super.tag;
		data.write(buffer.toBytes(), buffer.constructed, buffer.tagClass, buffer.indefinite);
	}

	/** PKCS#7 method */
	public void decode(Asn1Stream data) throws ControlException {
		Asn1Stream buffer = data.enterConstructed();
		checkTag(buffer);
		contentType.decode(buffer);
		algorithm.decode(buffer);
		encryptedData.decode(buffer);
		buffer.close();
	}
}
