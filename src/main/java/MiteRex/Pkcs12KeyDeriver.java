package MiteRex;

/**
 * a helper class that derives pkcs12 key material.
 *
 * Pkcs12KeyDeriver derives key material based on the digestName, password and salt
 * fields and an iteration count.
 */
public class Pkcs12KeyDeriver {

	/**
	 * The digest used internally to derive the key.
	 * 
	 * The default value is "MD5".
	 */
	public String digestName = "MD5";

	/**
	 * The password used internally to derive the key.
	 * 
	 * The default value is "".
	 */
	public String password = "";

	/**
	 * The salt used internally to derive the key.
	 * 
	 * The default value is an empty array.
	 */
	public byte[] salt = new byte[0];

	/**
	 * Derive a key with the specified number of iterations to the length specified.
	 * 
	 * @param initIterationCount The number of iterations to derive internally.	
	 * @param length The length of the key to derive.
	 */
	public byte[] deriveKey(int initIterationCount, int length) throws Exception {
		// 64 bytes of value 1 select key material; deriveIv and deriveMac use 2 and 3 (RFC 7292).
		byte[] id = new byte[64];
		for (int i = 0; i < 64; i++)
			id[i] = (byte) 1;
		return derive(initIterationCount, id, length);
	}

	/**
	 * Derive material for diversifier 3 (MAC key) with the specified number of iterations to the length specified.
	 * 
	 * @param initIterationCount The number of iterations to derive internally.	
	 * @param length The length of the material to derive.
	 */
	public byte[] deriveMac(int initIterationCount, int length) throws Exception {
		byte[] id = new byte[64];
		for (int i = 0; i < 64; i++)
			id[i] = (byte) 3;
		return derive(initIterationCount, id, length);
	}

	/**
	 * Derive material for diversifier 2 (IV) with the specified number of iterations to the length specified.
	 * 
	 * @param initIterationCount The number of iterations to derive internally.	
	 * @param length The length of the material to derive.
	 */
	public byte[] deriveIv(int initIterationCount, int length) throws Exception {
		byte[] id = new byte[64];
		for (int i = 0; i < 64; i++)
			id[i] = (byte) 2;
		return derive(initIterationCount, id, length);
	}

	/**
	 * Output is the digests of successive rounds over id plus the salt and password blocks,
	 * concatenated and cut to length.
	 */
	private byte[] derive(int initIterationCount, byte[] id, int length) throws Exception {
		HashAlgorithm digest = HashAlgorithm.getInstance(digestName);
		int blockLength = digest.hashSize / 8;
		byte[] saltBlock = null;
		if (salt != null && salt.length != 0) {
			// Salt is repeated to fill whole 64-byte blocks: 8 bytes become 64, 70 bytes become
			// 128.
			int multiple = (int) Math.ceil((double) salt.length / 64);
			saltBlock = new byte[64 * multiple];
			for (int i = 0; i < saltBlock.length; i++) {
				saltBlock[i] = salt[i % salt.length];
			}
		}
		else {
			saltBlock = Asn1Object.EMPTY_BYTES;
		}
		byte[] passwordBlock = null;
		// An empty password or salt adds nothing, so mBytes may be empty and the in-place update
		// below then does nothing.
		byte[] passwordBytes = passwordBytes();
		if (passwordBytes != null && passwordBytes.length != 0) {
			int multiple = (int) Math.ceil((double) passwordBytes.length / 64);
			passwordBlock = new byte[64 * multiple];
			for (int i = 0; i < passwordBlock.length; i++) {
				passwordBlock[i] = passwordBytes[i % passwordBytes.length];
			}
		}
		else {
			passwordBlock = Asn1Object.EMPTY_BYTES;
		}
		ByteBuffer m = new ByteBuffer();
		m.append(saltBlock);
		m.append(passwordBlock);
		byte[] mBytes = m.toByteArray();
		// Rounds needed to cover length: with MD5 (16 bytes) and length 24, two rounds give 32
		// bytes, trimmed to 24.
		int blockMultiple = (int) Math.ceil((double) length / blockLength);
		byte[] aiBytes = Asn1Object.EMPTY_BYTES;
		for (int i = 0; i < blockMultiple; i++) {
			byte[] ai = null;
			digest.reset();
			digest.transformBlock(id, 0, id.length, id, 0);
			digest.transformFinalBlock(mBytes, 0, mBytes.length);
			ai = DigestHelper.getDigestValue(digest);
			// An initIterationCount of 0 or 1 still digests once; each further count digests the
			// previous result again.
			for (int j = 1; j < initIterationCount; j++) {
				digest.reset();
				byte[] ai1 = digest.digest(ai);
				ai = ai1;
			}
			// b repeats ai to 64 bytes; the update below changes mBytes in place, so the next
			// round digests different input.
			byte[] b = new byte[64];
			for (int j = 0; j < b.length; j++)
				b[j] = ai[j % ai.length];
			// add b + 1 to every 64-byte block of mBytes
			for (int j = 0; j < mBytes.length / 64; j++) {
				int carry = 1;
				for (int k = 63; k >= 0; k--) {
					int sum = carry + (mBytes[j * 64 + k] & 0xFF) + (b[k] & 0xFF);
					mBytes[j * 64 + k] = (byte) sum;
					carry = sum >> 8;
				}
			}
			byte[] aiBytes1 = ByteUtil.copy(aiBytes);
			aiBytes = new byte[aiBytes1.length + ai.length];
			System.arraycopy(aiBytes1, 0, aiBytes, 0, aiBytes1.length);
			System.arraycopy(ai, 0, aiBytes, aiBytes1.length, ai.length);
		}
		ByteBuffer aiBuffer = new ByteBuffer();
		aiBuffer.append(aiBytes);
		return aiBuffer.toByteArray(0, length);
	}

	private byte[] passwordBytes() throws Exception {
		if (password.length() == 0)
			return Asn1Object.EMPTY_BYTES;
		// UTF-16BE code units plus two zero bytes at the end: "ab" gives 00 61 00 62 00 00.
		byte[] pBytes = new byte[(password.length() + 1) * 2];
		byte[] raw = password.getBytes("UTF-16BE");
		System.arraycopy(raw, 0, pBytes, 0, raw.length);
		return pBytes;
	}
}
