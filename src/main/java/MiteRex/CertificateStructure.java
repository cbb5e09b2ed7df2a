/*
 * Holds a certificate as three parts: the signed body, the signature algorithm and the signature
 * bits. encode builds them in a scratch stream and wraps its bytes in one element tagged 48.
 * decode reads a nested stream, checks its tag, reads the parts in the same order and then calls
 * finish.
 */
package MiteRex;

public class CertificateStructure extends AsnTagged {
	public TbsCertificate tbsCertificate;
	public AlgorithmIdentifier signatureAlgorithm;
	public BitString signatureValue;

	public CertificateStructure() {
		this.tbsCertificate = new TbsCertificate();
		this.signatureAlgorithm = new AlgorithmIdentifier();
		this.signatureValue = new BitString();
		super.tag = 48;
	}

	public void encode(Asn1Stream stream) throws ControlException {
		Asn1Stream inner = new Asn1Stream();
		this.tbsCertificate.encode(inner);
		this.signatureAlgorithm.encode(inner);
		this.signatureValue.encode(inner);
		inner.tag = super.tag;
		stream.writeElement(inner.toByteArray(), inner.encodedTag, inner.encodedClass, inner.encodedForm);
	}

	public void decode(Asn1Stream stream) throws ControlException {
		Asn1Stream inner = stream.readNested();
		this.checkType(inner);
		this.tbsCertificate.decode(inner);
		this.signatureAlgorithm.decode(inner);
		this.signatureValue.decode(inner);
		inner.finish();
	}
}
