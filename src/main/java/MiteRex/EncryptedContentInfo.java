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
		// 0x80 is context tag [0], primitive, so encryptedData is written implicitly tagged
		// instead of with its universal OCTET STRING tag.
		encryptedData.tag = 0x80;
	}

	/** PKCS#7 method */
	public void encode(AsnBuffer data) throws ControlException {
		AsnBuffer buffer = new AsnBuffer();
		contentType.encode(buffer);
		algorithm.encode(buffer);
		encryptedData.encode(buffer);
		buffer.tag = super.tag;
		data.write(buffer.toBytes(), buffer.constructed, buffer.tagClass, buffer.indefinite);
	}

	/** PKCS#7 method */
	public void decode(AsnBuffer data) throws ControlException {
		// Decode order must match encode: contentType, algorithm, encryptedData.
		AsnBuffer buffer = data.enterConstructed();
		checkTag(buffer);
		contentType.decode(buffer);
		algorithm.decode(buffer);
		encryptedData.decode(buffer);
		buffer.close();
	}
}
