/*
 * Reads and writes a SEQUENCE (tag 0x30) made of an AsnVersion element, stored in the field named
 * algorithm, followed by an EncryptedContentInfo. Both parts are encoded and decoded in that order
 * inside one nested stream.
 */
package MiteRex;

public class EncryptedPrivateKeyInfo extends AsnElement {

	public AsnVersion algorithm = new AsnVersion();
	public EncryptedContentInfo encryptedContent = new EncryptedContentInfo();

	public EncryptedPrivateKeyInfo() {
		super.tag = 0x30;
	}

	public void encode(Asn1Stream data) throws ControlException {
		Asn1Stream buffer = new Asn1Stream();
		algorithm.encode(buffer);
		encryptedContent.encode(buffer);
		buffer.tag = super.tag;
		data.write(buffer.toBytes(), buffer.constructed, buffer.tagClass, buffer.indefinite);
	}

	public void decode(Asn1Stream data) throws ControlException {
		Asn1Stream buffer = data.enterConstructed();
		checkTag(buffer);
		algorithm.decode(buffer);
		encryptedContent.decode(buffer);
		buffer.close();
	}
}
