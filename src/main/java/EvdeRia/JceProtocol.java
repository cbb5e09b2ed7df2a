/*
 * Supplies the HMAC and cipher primitives that SecurityProtocol leaves abstract, using the
 * standard javax.crypto classes. computeHmac keys a Mac with the superclass's authKey() and picks
 * the algorithm from authType, so authType must be 1 or 2 when it runs. All six public cipher
 * methods pass straight to cipherOp with an algorithm name. cipherOp chooses the transformation,
 * builds the IV, zero-pads DES and 3DES input to whole blocks, and runs a single doFinal. Any
 * library exception comes back wrapped in an SnmpException.
 */
package EvdeRia;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class JceProtocol extends SecurityProtocol {

	private Cipher cipher;
	/**
	 * One Mac per auth type, created on first use; slot 0 is never filled because authType 1 and 2
	 * are the only codes used.
	 */
	private Mac[] macs;
	private long counter;

	public JceProtocol() {
		super();
		macs = new Mac[3]; // indexed by auth type
		counter = 0;
	}

	
	// authentication and encryption

	public byte[] computeHmac(byte[] data) throws SnmpException {
		try {
			// reuse the hmac engine kept for this auth type, if there is one
			if (macs[authType] == null) {
				// authType 1 selects HmacMD5; every other value selects HmacSHA1.
				macs[authType] =
					Mac.getInstance(authType == 1 ? "HmacMD5" : "HmacSHA1");
			}
			// The Mac is keyed again on every call, so a key that changed since the last call
			// takes effect.
			macs[authType].init(new SecretKeySpec(authKey(), "Hmac"));
			return macs[authType].doFinal(data);
		} catch (Exception ex) {
			throw new SnmpException(ex);
		}
	}

	public byte[] encryptDes(byte[] input, byte[] salt, byte[] key) throws SnmpException {
		return cipherOp("DES",
			input, salt, key, true);
	}

	public byte[] decryptDes(byte[] input, byte[] salt, byte[] key) throws SnmpException {
		return cipherOp(
			"DES", input, salt, key, false);
	}

	public byte[] encryptAes(byte[] input, byte[] salt, byte[] key) throws SnmpException {
		return cipherOp("AES",
			input, salt, key, true);
	}

	public byte[] decryptAes(byte[] input, byte[] salt, byte[] key) throws SnmpException {
		return cipherOp(
			"AES", input, salt, key, false);
	}

	public byte[] encrypt3Des(byte[] input, byte[] salt, byte[] key) throws SnmpException {
		return cipherOp(
			"DESede", input, salt, key, true);
	}

	public byte[] decrypt3Des(byte[] input, byte[] salt, byte[] key) throws SnmpException {
		return cipherOp(
			"DESede", input, salt, key, false);
	}

	// encryption
	private byte[] cipherOp(String algorithm, byte[] input, byte[] salt, byte[] key,
		boolean encrypt) throws SnmpException {
		int blockLen, kofs;
		byte[] ivBuf;
		try {
			if (algorithm.equals("DES")) {
				cipher = Cipher.getInstance("DES/CBC/NoPadding");
			} else if (algorithm.equals("AES")) {
				cipher = Cipher.getInstance("AES/CFB/NoPadding");
			} else if (algorithm.equals("DESede")) {
				cipher = Cipher.getInstance("DESede/CBC/NoPadding");
			}
			blockLen = cipher.getBlockSize();
			// key length, which is also where the pre-IV starts in the key
			kofs = algorithm.equals("DESede") ? blockLen * 3 : blockLen;
			ivBuf = new byte[blockLen];
			if (algorithm.equals("AES")) {
				// AES takes the salt itself as the IV, so the salt must be no longer than the
				// 16-byte block.
				System.arraycopy(salt, 0, ivBuf, 0, salt.length);
			} else {
				// For DES and 3DES the IV is the pre-IV from the key XORed byte by byte with the
				// salt, so the salt needs at least blockLen bytes.
				for (int ndx = 0; ndx < ivBuf.length; ndx++) {
					ivBuf[ndx] = (byte)(key[kofs + ndx] ^ salt[ndx]);
				}
				// NoPadding CBC needs whole blocks. For example, 13 input bytes with an 8-byte
				// block are copied into 16 bytes, and the last 3 stay zero.
				if (input.length % ivBuf.length != 0) {
					byte[] inBuf = input;
					input = new byte[input.length + ivBuf.length - input.length % ivBuf.length];
					System.arraycopy(inBuf, 0, input, 0, inBuf.length);
				}
			}
			// IV built from the salt
			IvParameterSpec ips = new IvParameterSpec(ivBuf);
			cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
				new SecretKeySpec(key, 0, kofs, algorithm), ips);
			return cipher.doFinal(input);
		} catch (Exception ex) {
			throw new SnmpException(ex);
		}
	}
}
