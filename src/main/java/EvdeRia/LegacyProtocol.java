/*
 * Fallback implementation that can only authenticate. computeHmac takes an MD5 or SHA1
 * MessageDigest, chosen by authType, and hands it with authKey() and the data to HmacUtil.compute.
 * Every encrypt and decrypt method throws SnmpException 702. SecurityProtocol.createProtocol
 * returns this class for type values of 3 or less.
 */
package EvdeRia;

import java.security.MessageDigest;

public class LegacyProtocol extends SecurityProtocol {

	public LegacyProtocol() {
		super();
	}

	
	// authentication and encryption

	public byte[] computeHmac(byte[] data) throws SnmpException {
		MessageDigest digest = null;
		// MD5 and SHA only
		if (authType == 1) {
			try {
				digest = MessageDigest.getInstance("MD5");
			} catch (Exception ex) {}
		} else if (authType == 2) {
			try {
				digest = MessageDigest.getInstance("SHA1");
			} catch (Exception ex) {}
		}
		return HmacUtil.compute(digest, authKey(), data);
	}

	public byte[] encryptDes(byte[] input, byte[] salt, byte[] key) throws SnmpException {
		// All six cipher methods throw the same code 702, so callers can tell "encryption
		// unavailable" apart from a key or data error.
		throw new SnmpException(702, "Encryption is available for JRE 1.4 and higher only");
	}

	public byte[] decryptDes(byte[] input, byte[] salt, byte[] key) throws SnmpException {
		throw new SnmpException(702, "Decryption is available for JRE 1.4 and higher only");
	}

	public byte[] encryptAes(byte[] input, byte[] salt, byte[] key) throws SnmpException {
		throw new SnmpException(702, "Encryption is available for JRE 1.4 and higher only");
	}

	public byte[] decryptAes(byte[] input, byte[] salt, byte[] key) throws SnmpException {
		throw new SnmpException(702, "Decryption is available for JRE 1.4 and higher only");
	}

	public byte[] encrypt3Des(byte[] input, byte[] salt, byte[] key) throws SnmpException {
		throw new SnmpException(702, "Encryption is available for JRE 1.4 and higher only");
	}

	public byte[] decrypt3Des(byte[] input, byte[] salt, byte[] key) throws SnmpException {
		throw new SnmpException(702, "Decryption is available for JRE 1.4 and higher only");
	}
}
