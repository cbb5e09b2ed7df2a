/*
 * Reads DSA values p, q, g and y, in that order, from a DataReader as unsigned integers. Any read
 * failure becomes code 280, and buildKeys runs afterwards outside that handler.
 */
package EvnoTo;

import java.math.BigInteger;

public class DsaKeyReader extends DsaKeyData {
	
	public DsaKeyReader(DataReader reader, String password) {
		try {
			// Prime (p)
			prime = new BigInteger(1, reader.readBytes());

			// Subprime (q)
			subprime = new BigInteger(1, reader.readBytes());

			// Base generator g
			generator = new BigInteger(1, reader.readBytes());
			
			// Public y
			publicY = new BigInteger(1, reader.readBytes());
		}
		catch (Exception e) {
			throw new TelteTixException(280, "Error decoding key: password was incorrect.");
		}
		buildKeys(password);
	}

}
