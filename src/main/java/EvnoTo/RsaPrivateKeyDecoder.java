package EvnoTo;

import java.math.BigInteger;

public class RsaPrivateKeyDecoder extends RsaKeyData {

	/**
	 * Read failures here and in the number block below all surface as code 280 with the password
	 * message.
	 */
	public RsaPrivateKeyDecoder(byte[] keyBytes, String password) {
		Asn1Stream sbuf = new Asn1Stream(keyBytes);
				
		try {
			sbuf.readSequence();

			// get the version
			sbuf.readInt();
		}
		catch (Exception e) {
			throw new TelteTixException(280, "Error decoding key: password was incorrect.");
		}

		byte[] value = sbuf.readValue();
		// Bit 0x10 is set in SEQUENCE (0x30) but not INTEGER (0x02), so this detects an algorithm
		// identifier before the key.
		if ((sbuf.lastTag & 0x10) == 16) {
			// get the algorithm
			Asn1Stream algorithm = new Asn1Stream(value);
			algorithm.openSequence();
			algorithm.skipElement();
			
			// get the key
			value = sbuf.readValue();

			// if it is wrapped, unwrap the octet-string
			if ((sbuf.lastTag & 4) == 4) {
				sbuf = new Asn1Stream(value);
			
				// Sequence
				sbuf.readSequence();

				// Reget the version
				sbuf.readInt();

				value = sbuf.readValue();
			}
		}
		
		// By now value must hold the modulus, the first INTEGER of the key.
		if ((sbuf.lastTag & 2) != 2)
			throw new TelteTixException(280, "Unknown ASN.1 format for RSA key.");

		try {
			// Modulus
			modulus = new BigInteger(1, value);

			// Public exponent
			publicExponent = new BigInteger(1, sbuf.readValue());

			// Private exponent
			privateExponent = new BigInteger(1, sbuf.readValue());

			// 1'st prime
			prime1 = new BigInteger(1, sbuf.readValue());

			// 2'nd prime
			prime2 = new BigInteger(1, sbuf.readValue());

			// 1'st prime exponent
			exponent1 = new BigInteger(1, sbuf.readValue());

			// 2'nd prime exponent
			exponent2 = new BigInteger(1, sbuf.readValue());

			// CRT coefficient
			coefficient = new BigInteger(1, sbuf.readValue());
		}
		catch (Exception e) {
			throw new TelteTixException(280, "Error decoding key: password was incorrect.");
		}
		
		buildKeys(password);
	}

}
