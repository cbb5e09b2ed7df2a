package EvnoTo;

import java.math.BigInteger;

public class RsaPublicKeyDecoder extends RsaKeyData {
	
	public RsaPublicKeyDecoder(byte[] keyBytes, String password) {
		Asn1Stream sbuf = new Asn1Stream(keyBytes);
		byte[] value;

		try {
			sbuf.readSequence();

			// get the key
			value = sbuf.readValue();
		}
		catch (Exception e) {
			throw new TelteTixException(280, "Error decoding key: password was incorrect.");
		}

		// A SEQUENCE first means an algorithm identifier; the key follows it.
		if ((sbuf.lastTag & 0x10) == 16) {
			// Get the algorithm
			Asn1Stream algorithm = new Asn1Stream(value);
			algorithm.openSequence();
			algorithm.skipElement();

			// Get the key
			value = sbuf.readValue();
		}
		// if it is wrapped, unwrap the bit-string
		if ((sbuf.lastTag & 3) == 3) {
			// The first BIT STRING content byte counts unused bits; it is dropped and the rest
			// parsed as a SEQUENCE of modulus and exponent.
			int unusedBits = value[0];  // The unused bits
			sbuf = new Asn1Stream(StringUtil.subArray(value, 1, value.length - 1));
			// Sequence
			sbuf.readSequence();

			value = sbuf.readValue();
		}

		if ((sbuf.lastTag & 2) != 2)
			throw new TelteTixException(280, "Unknown ASN.1 format for RSA key.");

		try {
			// Modulus n
			modulus = new BigInteger(1, value);

			// Public exponent e
			publicExponent = new BigInteger(1, sbuf.readValue());
		}
		catch (Exception e) {
			throw new TelteTixException(280, "Error decoding key: password was incorrect.");
		}

		buildKeys(password);
	}

}
