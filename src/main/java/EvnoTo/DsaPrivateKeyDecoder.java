/*
 * Parses DSA private key bytes from an outer SEQUENCE with a version, taking the domain parameters
 * inline or from a nested SEQUENCE, then the private value, optionally inside an octet string. Any
 * failure in the outer try becomes code 280, and buildKeys runs only after parsing succeeds.
 */
package EvnoTo;

import java.math.BigInteger;

public class DsaPrivateKeyDecoder extends DsaKeyData {
	
	public DsaPrivateKeyDecoder(byte[] keyBytes, String password) {
		try {
			Asn1Stream sbuf = new Asn1Stream(keyBytes);
			// Without a nested SEQUENCE, p, q and g are read straight from the outer stream.
			Asn1Stream params = sbuf;
			
			try {
				sbuf.readSequence();
				sbuf.readInt();
			}
			catch (Exception e) {
				throw new TelteTixException(280, "Error decoding key: password was incorrect.");
			}

			byte[] value = sbuf.readValue();

			// The domain parameters are inside an algorithm identifier
			if ((sbuf.lastTag & 0x10) == 16) {
				Asn1Stream algorithm = new Asn1Stream(value);
				algorithm.openSequence();
				params = new Asn1Stream(algorithm.readValue());
				value = params.readValue();
			}

			if ((params.lastTag & 2) != 2)
				throw new TelteTixException(280, "Unknown ASN.1 format for DSA key.");

			// Prime (p)
			prime = new BigInteger(1, value);

			// Subprime (q)
			subprime = new BigInteger(1, params.readValue());

			// Base generator g
			generator = new BigInteger(1, params.readValue());

			byte[] keyValue = sbuf.readValue();

			// It was wrapped in an octet-string
			if ((sbuf.lastTag & 4) == 4) {
				sbuf = new Asn1Stream(keyValue);
				keyValue = sbuf.readValue();
			}

			if ((sbuf.lastTag & 2) != 2)
				throw new TelteTixException(280, "Unknown ASN.1 format for DSA key.");

			// Public key y
			if (sbuf.hasMore()) {
				publicY = new BigInteger(1, keyValue);
				keyValue = sbuf.readValue();
				if ((sbuf.lastTag & 2) != 2)
					throw new TelteTixException(280, "Unknown ASN.1 format for DSA key.");
			}
			// Private key x
			privateX = new BigInteger(1, keyValue);
		}
		catch (Exception e) {
			throw new TelteTixException(280, "Error decoding key: password was incorrect.");
		}
		
		buildKeys(password);
	}
}
