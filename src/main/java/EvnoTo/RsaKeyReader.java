/*
 * Reads an RSA public exponent and then the modulus from a DataReader as unsigned integers; a read
 * failure becomes code 280 before buildKeys runs.
 */
package EvnoTo;

import java.math.BigInteger;

public class RsaKeyReader extends RsaKeyData {
	
	public RsaKeyReader(DataReader reader, String password) {
		try {
			// Public exponent
			publicExponent = new BigInteger(1, reader.readBytes());
			
			// Modulus
			modulus = new BigInteger(1, reader.readBytes());
		}
		catch (Exception e) {
			throw new TelteTixException(280, "Error decoding key: password was incorrect.");
		}
		buildKeys(password);
	}
}
