package EvnoTo;

import java.math.BigInteger;

public class DsaPublicKeyDecoder extends DsaKeyData {
	
	public DsaPublicKeyDecoder(byte[] keyBytes, String password) {
		// Read and format errors alike end as code 280 with the password message.
		try {
			Asn1Stream sbuf = new Asn1Stream(keyBytes);
			// params stays sbuf for a bare key; with an algorithm identifier p, q and g are read
			// from its parameters instead.
			Asn1Stream params = sbuf;
			byte[] value;

			try {				
				sbuf.readSequence();

				// get the algorithm
				value = sbuf.readValue();
			}
			catch (Exception e) {
				throw new TelteTixException(280, "Error decoding key: password was incorrect.");
			}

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

			// y always comes from sbuf, either after the algorithm identifier or after g.
			byte[] keyValue = sbuf.readValue();

			// Public y, if it is wrapped, unwrap the bit-string
			if ((sbuf.lastTag & 3) == 3) {
				// The first BIT STRING content byte counts unused bits and is skipped before
				// parsing.
				int unusedBits = keyValue[0];
				sbuf = new Asn1Stream(StringUtil.subArray(keyValue, 1, keyValue.length - 1));
				// Sequence
				sbuf.readSequence();

				keyValue = sbuf.readValue();
			}
			if ((sbuf.lastTag & 2) != 2) // If not Integer, its invalid
				throw new TelteTixException(280, "Unknown ASN.1 format for DSA key.");

			publicY = new BigInteger(1, keyValue);
		}
		catch (Exception e) {
			throw new TelteTixException(280, "Error decoding key: password was incorrect.");
		}
		
		buildKeys(password);
	}

}
