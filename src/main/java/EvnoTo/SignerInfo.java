package EvnoTo;

/**
 * A SignerInfo SEQUENCE of a PKCS #7 signed message, kept as its encoded content.
 */
public class SignerInfo extends Asn1Object {

	public SignerInfo() {
		tag = 0x30;
	}
}
