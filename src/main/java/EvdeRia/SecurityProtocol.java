/*
 * Keeps SNMPv3-style user security state: engine ID, engine time, the auth and priv passwords and
 * their type codes. It turns the passwords into localized keys, and subclasses supply the HMAC and
 * cipher primitives. A key is derived by hashing the password repeated up to 1 MiB, then hashing
 * key + engineId + key and zero-padding the result to 64 bytes. Password-derived keys are cached
 * through cache.onTrapInfo, so cache must be set before any key is derived. Derived keys are
 * stored per hash (MD5, SHA1) and reset to empty whenever a password or the engine ID changes.
 * computeMac, encrypt and decrypt stand in defaultType or MD5 when authType is 0 and then put it
 * back.
 */
package EvdeRia;

import java.security.MessageDigest;

public abstract class SecurityProtocol {

	/**
	 * The shared zero-length array marks "unset" or "not derived yet". Code tests length, not
	 * null.
	 */
	private static final byte[] EMPTY = new byte[0];

	public byte[] engineId;
	public byte[] authPassword, privPassword;
	public byte[] extraData;
	/**
	 * Codes follow authName and privName: auth 1 is MD5, 2 is SHA1, 0 is none. Priv 1 is DES, 2 is
	 * AES, 3 is 3DES.
	 */
	public int authType, privType;
	public int defaultType; // used in place of authType while that is zero
	/**
	 * Stored as an offset from the local clock. The value 0 means no engine time is set.
	 */
	public long engineTime;

	/**
	 * Localized keys kept per hash. They stay empty until authKey or privKey derives them.
	 */
	public byte[] authKeyMd5, authKeySha1;
	public byte[] privKeyMd5, privKeySha1;

	// indexed by auth type
	public MessageDigest[] digests = new MessageDigest[3];

	/**
	 * Used by cachedKey as a password-to-key store. The constructor leaves it null.
	 */
	public SnmpSession cache;

	public SecurityProtocol() {
		// clear runs before the defaults below. privType is set only here, because clear does not
		// reset it.
		clear();
		try {
			digests[1] = MessageDigest.getInstance("MD5");
		} catch (Exception ex) {}
		try {
			digests[2] = MessageDigest.getInstance("SHA1");
		} catch (Exception ex) {}
		authType = 0;
		privType = 1;
		defaultType = 0;
		cache = null;
	}


	// static

	public static SecurityProtocol createProtocol(int value) {
		// Example: values 1 to 3 give the encryption-less LegacyProtocol, and 4 or more gives
		// JceProtocol.
		if (value <= 3) {
				return new LegacyProtocol();
		}
		return new JceProtocol();
	}

	/**
	 * defaultType and digests are not copied. The cache reference is shared, not duplicated.
	 */
	public void copyFrom(SecurityProtocol that) {
		extraData = ByteUtils.copyBytes(that.extraData);
		authPassword = ByteUtils.copyBytes(that.authPassword);
		privPassword = ByteUtils.copyBytes(that.privPassword);
		authType = that.authType;
		privType = that.privType;
		engineTime = that.engineTime;
		engineId = ByteUtils.copyBytes(that.engineId);
		authKeyMd5 = ByteUtils.copyBytes(that.authKeyMd5);
		authKeySha1 = ByteUtils.copyBytes(that.authKeySha1);
		privKeyMd5 = ByteUtils.copyBytes(that.privKeyMd5);
		privKeySha1 = ByteUtils.copyBytes(that.privKeySha1);
		cache = that.cache;
	}

	/**
	 * privType, defaultType and cache keep their values.
	 */
	public void clear() {
		authType = 0;
		engineTime = 0;
		engineId = EMPTY;
		extraData = EMPTY;
		authPassword = EMPTY;
		privPassword = EMPTY;
		authKeyMd5 = EMPTY;
		authKeySha1 = EMPTY;
		privKeyMd5 = EMPTY;
		privKeySha1 = EMPTY;
	}

	public static String authName(int value) {
		if (value == 1) {
			return "MD5";
		} else if (value == 2) {
			return "SHA1";
		}
		return "";
	}

	public static String privName(int value) {
		if (value == 1) {
			return "DES";
		} else if (value == 2) {
			return "AES";
		} else if (value == 3) {
			return "3DES";
		}
		return "";
	}

	/**
	 * Matching ignores case but needs the exact spelling, so "sha1" gives 2 and "SHA" gives 0.
	 */
	public static int authCode(String value) {
		if (value.toUpperCase().equals("MD5")) {
			return 1;
		} else if (value.toUpperCase().equals("SHA1")) {
			return 2;
		}
		return 0;
	}

	public static int privCode(String value) {
		if (value.toUpperCase().equals("DES")) {
			return 1;
		} else if (value.toUpperCase().equals("AES")) {
			return 2;
		} else if (value.toUpperCase().equals("3DES")) {
			return 3;
		}
		return 0;
	}


	// authentication and encryption

	public byte[] authKey() {
		// Derives the key only on first use for the current auth type. It returns null for an auth
		// type other than 1 or 2.
		if (authPassword.length == 0) {
			return EMPTY;
		}
		switch (authType) {
		case 1:
			if (authKeyMd5.length == 0) {
				authKeyMd5 = localize(cachedKey(authPassword));
			}
			return authKeyMd5;
		case 2:
			if (authKeySha1.length == 0) {
				authKeySha1 = localize(cachedKey(authPassword));
			}
			return authKeySha1;
		default:
			return null;
		}
	}

	public byte[] privKey() {
		if (privPassword.length == 0) {
			return EMPTY;
		}
		// The priv key is derived with the auth hash, so authType, not privType, selects which
		// stored key is used.
		switch (authType) {
		case 1:
			if (privKeyMd5.length == 0) {
				privKeyMd5 = localize(cachedKey(privPassword));
			}
			return privKeyMd5;
		case 2:
			if (privKeySha1.length == 0) {
				privKeySha1 = localize(cachedKey(privPassword));
			}
			return privKeySha1;
		default:
			return null;
		}
	}

	private static byte[] passwordToKey(MessageDigest digest, byte[] password) throws SnmpException {
		if (digest == null) {
			throw new SnmpException(202, "Could not find the hash algorithm.");
		}
		ByteAccumulator buf = new ByteAccumulator().add(password);
		// The password is doubled until one more doubling would pass 4096 bytes. For example, 10
		// bytes grow to 2560.
		int count = password.length;
		while (count * 2 <= 4096) {
			buf.append(buf.buffer, 0, buf.size);
			count *= 2;
		}
		byte[] mass = buf.toByteArray();
		int ndx = 0;
		// Full chunks are hashed until exactly 1048576 bytes are covered. With count 2560 that is
		// 409 chunks, then a 1536-byte final chunk.
		while (ndx < 1048576) {
			if (ndx + count > 1048576) {
				count = 1048576 - ndx;
			}
			digest.update(mass, 0, count);
			ndx += count;
		}
		return digest.digest();
	}

	private static byte[] localizeKey(MessageDigest digest, byte[] key, byte[] engineId) throws SnmpException {
		// Hashes key + engineId + key. The 16-byte MD5 or 20-byte SHA1 digest is then zero-padded
		// to 64 bytes, which paddedLength trims again later.
		ByteAccumulator buf = new ByteAccumulator().appendBytes(key).appendBytes(engineId).appendBytes(key);
		byte[] lid = digest.digest(buf.toByteArray());
		if (lid.length > 64) {
			lid = digest.digest(lid);
		}
		if (lid.length < 64) {
			byte[] tmp = lid;
			lid = new byte[64];
			System.arraycopy(tmp, 0, lid, 0, tmp.length);
		}
		return lid;
	}

	private byte[] cachedKey(byte[] password) throws SnmpException {
		byte[] key = null;
		String[] nKey = new String[1];

		nKey[0] = "";
		// see if this password is already cached
		cache.onTrapInfo(ByteUtils.bytesToLatin1(password), authType, nKey);
		if (nKey[0].length() == 0) {
			key = passwordToKey(digests[authType], password);
			// cache this password
			cache.onTrapInfo(ByteUtils.bytesToLatin1(password), authType,
				new String[] { ByteUtils.bytesToLatin1(ByteUtils.runCodecDefault(8, key)) });
		} else {
			// got string, decode
			key = ByteUtils.runCodec(8, ByteUtils.stringToBytes(nKey[0]));
		}
		return key;
	}

	private byte[] localize(byte[] key) throws SnmpException {
		new ByteAccumulator().appendBytes(key).appendBytes(engineId).toByteArray();
		byte[] lid = localizeKey(digests[authType], key, engineId);
		return lid;
	}

	public abstract byte[] computeHmac(byte[] data) throws SnmpException;
	public abstract byte[] encryptDes(byte[] input, byte[] salt, byte[] key) throws SnmpException;
	public abstract byte[] decryptDes(byte[] input, byte[] salt, byte[] key) throws SnmpException;
	public abstract byte[] encryptAes(byte[] input, byte[] salt, byte[] key) throws SnmpException;
	public abstract byte[] decryptAes(byte[] input, byte[] salt, byte[] key) throws SnmpException;
	public abstract byte[] encrypt3Des(byte[] input, byte[] salt, byte[] key) throws SnmpException;
	public abstract byte[] decrypt3Des(byte[] input, byte[] salt, byte[] key) throws SnmpException;

	// checks if key is required and missing
	public boolean isKeyMissing() {
		switch (authType) {
		case 1:
			if (authPassword.length > 0 && authKeyMd5.length == 0) return true;
			if (privPassword.length > 0 && privKeyMd5.length == 0) return true;
			break;
		case 2:
			if (authPassword.length > 0 && authKeySha1.length == 0) return true;
			if (privPassword.length > 0 && privKeySha1.length == 0) return true;
			break;
		default:
			return true;
		}
		return false;
	}

	// engine times

	public void setEngineTime(long boots, int time) {
		// stored as an offset from the local clock, boots in the high 32 bits
		// and time in the low 32 bits
		engineTime = (boots << 32) + time - ByteUtils.currentTimeSeconds();
		if (engineTime == 0) {
			// time cannot be 0 without indicating no engine time is set
			engineTime++;
		}
	}

	public long getBoots() {
		// calculates and returns engine boots as it should be currently
		long current = engineTime + ByteUtils.currentTimeSeconds();
		// Continuing the example: at clock 1050 the sum is (2<<32)+150, which gives boots 2 and,
		// from getTime, time 150.
		return (current >>> 32);
	}

	public long getTime() {
		// calculates and returns engine time (as unsigned 32-bit int) as it should be now
		long current = engineTime + ByteUtils.currentTimeSeconds();
		return (current & 0xFFFFFFFFL);
	}

	public void clearKeys() {
		engineId = EMPTY;
		authKeyMd5 = EMPTY;
		authKeySha1 = EMPTY;
		privKeyMd5 = EMPTY;
		privKeySha1 = EMPTY;
	}

	public void setEngineId(byte[] value) {
		setEngineIdAndTime(value, -1, -1);
	}

	public void setEngineIdAndTime(byte[] trapEngineId, int boots, int time) {
		// Keys are dropped first so they are derived again for the new engine ID. Passing -1 for
		// both boots and time leaves engine time unset.
		clearKeys();
		engineId = ByteUtils.copyBytes(trapEngineId);
		if (boots == -1 && time == -1) {
			engineTime = 0;
		} else {
			setEngineTime(boots, time);
		}
	}

	public void setFromStrings(String engineId, int authProtocol, String authPassword,
		int privProtocol, String privPassword) {
		update(ByteUtils.stringToBytes(engineId), authProtocol, ByteUtils.stringToBytes(authPassword),
			privProtocol, ByteUtils.stringToBytes(privPassword));
	}

	public void refreshKeys(boolean clearFirst) {
		// Forces keys for both hashes by switching authType to 1 and then to 2, and afterwards
		// restores the caller's value.
		int oldType = authType;
		if (clearFirst) {
			authKeyMd5 = EMPTY;
			authKeySha1 = EMPTY;
			privKeyMd5 = EMPTY;
			privKeySha1 = EMPTY;
		}
		authType = 1;
		authKey();
		privKey();
		authType = 2;
		authKey();
		privKey();
		authType = oldType;
	}

	// general method for updating

	public void update(byte[] newEngineId, int newAuthType, byte[] newAuthPassword,
		int newPrivType, byte[] newPrivPassword) {
		// note that null password means don't change the password
		if (newAuthType > 0) {
			authType = newAuthType;
		}
		if (newPrivType > 0) {
			privType = newPrivType;
		}
		if (newAuthPassword != null && !ByteUtils.bytesEqual(authPassword, newAuthPassword)) {
			authKeyMd5 = EMPTY;
			authKeySha1 = EMPTY;
			authPassword = ByteUtils.copyBytes(newAuthPassword);
		}
		if (newPrivPassword != null && !ByteUtils.bytesEqual(privPassword, newPrivPassword)) {
			privKeyMd5 = EMPTY;
			privKeySha1 = EMPTY;
			privPassword = ByteUtils.copyBytes(newPrivPassword);
		}
		// A new engine ID invalidates all four keys, because localizeKey mixes the engine ID in.
		if (!ByteUtils.bytesEqual(engineId, newEngineId)) {
			engineId = ByteUtils.copyBytes(newEngineId);
			authKeyMd5 = EMPTY;
			authKeySha1 = EMPTY;
			privKeyMd5 = EMPTY;
			privKeySha1 = EMPTY;
		}
		// With an auth type set, only that hash's keys are derived. With none set, both hash
		// families are filled.
		if (authType > 0) {
			authKey();
			privKey();
		} else {
			refreshKeys(false);
		}
	}

	// set the authentication password

	public void setAuthPassword(byte[] password) {
		// Passing 0 as the auth type keeps the current one. null leaves the priv password
		// unchanged.
		update(engineId, 0, password, privType, null);
	}

	// set the encryption password

	public void setPrivPassword(byte[] password) {
		update(engineId, 0, null, privType, password);
	}

	// compute the hmac verification code
	public byte[] computeMac(byte[] data) throws SnmpException {
		// calculate the hmac code and return the first twelve bytes (96 bits)
		byte[] hmac, resp;
		// Fallback order is authType, then defaultType, then MD5. Only the first 12 bytes are
		// kept, for example 12 of the 20 from HMAC-SHA1.
		int oldType = authType;
		if (authType == 0) {
			authType = defaultType;
		}
		if (authType == 0) {
			// default to MD5
			authType = 1;
		}
		hmac = computeHmac(data);
		authType = oldType;
		resp = new byte[12];
		System.arraycopy(hmac, 0, resp, 0, resp.length);
		return resp;
	}

	// verify an hmac in a packet
	public boolean verifyMac(byte[] buffer, byte[] hmac) throws SnmpException {
		// location of auth params in packet
		int ndx = new ByteAccumulator().add(buffer).indexOf(hmac);
		// zero the received hmac so it isn't counted
		System.arraycopy(new byte[12], 0, buffer, ndx, 12);
		// if no protocol is set, test them all
		if (authType == 0) {
			// Tries SHA1 and then MD5. On a match it returns with authType left at the matching
			// type. If nothing matches, the loop ends with authType back at 0.
			for (authType = 2; authType > 0; authType--) {
				try {
					byte[] code = computeMac(buffer);
					if (ByteAccumulator.matches(code, hmac)) {
						// found it
						return true;
					}
				} catch (SnmpException ex) {
					continue;
				}
			}
			// could not confirm any protocol
		} else {
			if (ByteAccumulator.matches(computeMac(buffer), hmac)) {
				// found it
				return true;
			}
		}
		return false;
	}

	public byte[] encrypt(byte[] input, byte[] salt) {
		byte[] outBuf = EMPTY;
		int oldType = authType;
		if (authType == 0) {
			authType = defaultType;
		}
		if (authType == 0) {
			authType = 1;
		}
		// A privType outside 1 to 3 leaves the output as the empty array.
		switch (privType) {
		case 1:
			// des encryption
			outBuf = encryptDes(input, salt, privKey());
			break;
		case 3:
			// remove trailing zeros, extend key and encrypt in 3DES
			int plen;
			byte[] pkey;
			pkey = privKey();
			// The 3DES key starts as the priv key with its 64-byte zero padding trimmed off. While
			// it is shorter than 32 bytes, those bytes are used as a password for another
			// localized key, which is appended. MD5 gives 16+16 = 32 bytes, and SHA1 gives 20+20 =
			// 40. JceProtocol then uses bytes 0-23 as the key and bytes 24-31 as the pre-IV.
			plen = paddedLength(pkey);
			pkey = new ByteAccumulator().append(pkey, 0, plen).toByteArray();
			while (pkey.length < 32) {
				ByteAccumulator tmp = new ByteAccumulator();
				tmp.append(pkey, 0, plen);
				byte[] nkey = localize(cachedKey(tmp.range(0, plen)));
				tmp.append(nkey, 0, paddedLength(nkey));
				pkey = tmp.toByteArray();
			}
			outBuf = encrypt3Des(input, salt, pkey);
			break;
		case 2:
			outBuf = encryptAes(input, salt, privKey());
			break;
		}
		authType = oldType;
		return outBuf;
	}

	public byte[] decrypt(byte[] input, byte[] salt) throws SnmpException {
		byte[] outBuf = EMPTY;
		int oldType = authType;
		if (authType == 0) {
			authType = defaultType;
		}
		if (authType == 0) {
			authType = 1;
		}
		switch (privType) {
		case 1:
			// des
			outBuf = decryptDes(input, salt, privKey());
			break;
		case 3:
			// des3
			int plen;
			byte[] pkey;
			pkey = privKey();
			// Same key extension as in encrypt, so both sides build an identical 3DES key.
			plen = paddedLength(pkey);
			pkey = new ByteAccumulator().append(pkey, 0, plen).toByteArray();
			while (pkey.length < 32) {
				ByteAccumulator tmp = new ByteAccumulator();
				tmp.append(pkey, 0, plen);
				byte[] nkey = localize(cachedKey(tmp.range(0, plen)));
				tmp.append(nkey, 0, paddedLength(nkey));
				pkey = tmp.toByteArray();
			}
			outBuf = decrypt3Des(input, salt, pkey);
			break;
		case 2:
			// aes
			outBuf = decryptAes(input, salt, privKey());
			break;
		}
		authType = oldType;
		return outBuf;
	}

	public int paddedLength(byte[] input) {
		// length of input without its trailing zero bytes
		int len = input.length;
		// Example: {5,0,3,0,0} gives 3, and an all-zero array gives 0.
		for (int ndx = input.length - 1; ndx > -1; ndx--) {
			if (input[ndx] == 0) {
				len--;
			} else {
				break;
			}
		}
		return len;
	}
}
