package MiteRex;

/**
 * SEQUENCE (tag 48) of the to-be-signed body, the signature algorithm and the signature bits.
 * Encode and decode must keep this exact order.
 */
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

	public void encode(Asn1Stream var1) throws ControlException {
		Asn1Stream var2 = new Asn1Stream();
		this.tbsCertificate.encode(var2);
		this.signatureAlgorithm.encode(var2);
		this.signatureValue.encode(var2);
		var2.tag = super.tag;
		var1.writeElement(var2.toByteArray(), var2.encodedTag, var2.encodedClass, var2.encodedForm);
	}

	public void decode(Asn1Stream var1) throws ControlException {
		Asn1Stream var2 = var1.readNested();
		this.checkType(var2);
		this.tbsCertificate.decode(var2);
		this.signatureAlgorithm.decode(var2);
		this.signatureValue.decode(var2);
		var2.finish();
	}
}
