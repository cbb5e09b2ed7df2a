package EvnoTo;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

public class RsaAlgorithm extends RsaAlgorithmBase {
	private static final byte[] emptyLabelHash = new byte[] { (byte) 218, (byte) 57,
			(byte) 163, (byte) 238, (byte) 94, (byte) 107, (byte) 75, (byte) 13,
			(byte) 50, (byte) 85, (byte) 191, (byte) 239, (byte) 149, (byte) 96, (byte) 24,
			(byte) 144, (byte) 175, (byte) 216, (byte) 7, (byte) 9 };

	private static final byte[] md5Prefix = new byte[] { (byte) 48, (byte) 32,
			(byte) 48, (byte) 12, (byte) 6, (byte) 8, (byte) 42, (byte) 134, (byte) 72,
			(byte) 134, (byte) 247, (byte) 13, (byte) 2, (byte) 5, (byte) 5,
			(byte) 0, (byte) 4, (byte) 16 };

	private static final byte[] sha1Prefix = new byte[] { (byte) 48, (byte) 33,
			(byte) 48, (byte) 9, (byte) 6, (byte) 5, (byte) 43, (byte) 14, (byte) 3,
			(byte) 2, (byte) 26, (byte) 5, (byte) 0, (byte) 4, (byte) 20 };

	private static final byte[] sha256Prefix = new byte[] { (byte) 48, (byte) 49,
			(byte) 48, (byte) 13, (byte) 6, (byte) 9, (byte) 96, (byte) 134,
			(byte) 72, (byte) 1, (byte) 101, (byte) 3, (byte) 4, (byte) 2, (byte) 1,
			(byte) 5, (byte) 0, (byte) 4, (byte) 32 };

	private static final byte[] sha384Prefix = new byte[] { (byte) 48, (byte) 65,
			(byte) 48, (byte) 13, (byte) 6, (byte) 9, (byte) 96, (byte) 134,
			(byte) 72, (byte) 1, (byte) 101, (byte) 3, (byte) 4, (byte) 2, (byte) 2,
			(byte) 5, (byte) 0, (byte) 4, (byte) 48 };
	private static final byte[] sha512Prefix = new byte[] { (byte) 48, (byte) 81,
			(byte) 48, (byte) 13, (byte) 6, (byte) 9, (byte) 96, (byte) 134,
			(byte) 72, (byte) 1, (byte) 101, (byte) 3, (byte) 4, (byte) 2, (byte) 3,
			(byte) 5, (byte) 0, (byte) 4, (byte) 64 };
	// Marker for MD5+SHA1 signatures, which carry no DigestInfo prefix; the last byte is the hash length
	private static final byte[] md5Sha1Marker = new byte[] { (byte) 0x24 };
	private BigInteger modulus = null;
	private BigInteger publicExponent = null;
	private BigInteger privateExponent = null;
	private BigInteger prime1 = null;
	private BigInteger prime2 = null;
	private BigInteger coefficient = null;
	private BigInteger dp = null;
	private BigInteger dq = null;
	private boolean strictKeySize = false;

	private static byte[] digestPrefix(HashAlgorithm hash) {
		if (hash instanceof Md5Digest) {
			return md5Prefix;
		} else if (hash instanceof Sha1Digest) {
			return sha1Prefix;
		} else if (hash.hashSize == 32) {
			return sha256Prefix;
		} else if (hash.hashSize == 48) {
			return sha384Prefix;
		} else {
			return sha512Prefix;
		}
	}

	private static byte[] digestPrefixByName(String name) throws CryptoException {
		if (name != null) {
			name = name.toUpperCase();
		}
		if (name == null || name.equals("SHA1")) {
			return sha1Prefix;
		} else if (name.equals("MD5")) {
			return md5Prefix;
		} else if (name.equals("SHA256")) {
			return sha256Prefix;
		} else if (name.equals("SHA384")) {
			return sha384Prefix;
		} else if (name.equals("SHA512")) {
			return sha512Prefix;
		} else if (name.equals("MD5SHA1")) {
			return md5Sha1Marker;
		}
		throw new CryptoException("Unsupported hash.");
	}

	private static HashAlgorithm toHash(Object hash) throws CryptoException {
		if (hash == null) {
			throw new NullParameterException("halg");
		}

		HashAlgorithm ret;
		if (hash instanceof String) {
			ret = HashAlgorithm.fromName((String) hash);
		} else if (hash instanceof HashAlgorithm) {
			ret = (HashAlgorithm) hash;
		} else {
			throw new IllegalArgumentException("RSA requires a hash.");
		}
		return ret;
	}

	public RsaAlgorithm() {
		this(false);
	}

	public RsaAlgorithm(boolean strictKeySize) {
		this.strictKeySize = strictKeySize;
		super.parameters = new KeySizeRange[] { new KeySizeRange(384, 2048, 8) };
		super.keySize = 1024;
	}

	private byte[] publicOp(byte[] data) throws CryptoException {
		if (modulus == null || publicExponent == null) {
			throw new CryptoException("RSA parameters not set (public key data missing).");
		}
		BigInteger plain = new BigInteger(1, data);
		plain = plain.modPow(publicExponent, modulus);
		return plain.toByteArray();
	}

	private byte[] privateOp(byte[] data) throws CryptoException {
		if ((privateExponent == null || modulus == null) && (prime1 == null
				|| prime2 == null || coefficient == null)) {
			throw new CryptoException(
					"RSA parameters not set (private key data missing).");
		}
		BigInteger plain = new BigInteger(1, data);
		byte[] result = null;
		if (privateExponent == null || modulus == null) {
			// Chinese remainder theorem form
			BigInteger s1 = plain.modPow(dp, prime1);
			BigInteger s2 = plain.modPow(dq, prime2);
			BigInteger h = s1.subtract(s2);
			h = h.multiply(coefficient);
			h = h.mod(prime1);
			result = s2.add(prime2.multiply(h)).toByteArray();
		} else {
			plain = plain.modPow(privateExponent, modulus);
			result = plain.toByteArray();
		}

		if (result[0] == (byte) 0) {
			byte[] ret = new byte[result.length - 1];
			System.arraycopy(result, 1, ret, 0, ret.length);
			result = ret;
		}
		return result;
	}

	public byte[] decryptOaep(byte[] data) throws CryptoException {
		if (data == null) {
			throw new NullParameterException("rgb");
		}
		if (modulus == null) {
			throw new CryptoException("RSA parameters not set.");
		}

		int size = (modulus.bitLength() + 7) / 8;
		if (size < 42) {
			throw new CryptoException("RSA key too short.");
		}
		byte[] padded = privateOp(data);
		if (padded.length > size) {
			throw new CryptoException("Invalid cipher text length.");
		}
		int offset = 0;
		byte[] buff2 = new byte[size];
		System.arraycopy(padded, 0, buff2, size - padded.length, padded.length);
		KeyDerivationBase k = new KeyDerivation();
		byte[] buff3 = new byte[(size - 20) - 1];
		System.arraycopy(buff2, 21, buff3, 0, (size - 20) - 1);
		byte[] buffTmp = k.deriveKey(buff3, 20);
		byte[] buff4 = new byte[20];
		for (int i = 0; i < buff4.length; i++) {
			buff4[i] = (byte) (buff2[i + 1] ^ buffTmp[i]);
		}
		buffTmp = k.deriveKey(buff4, buff3.length);
		for (int i = 0; i < buff3.length; i++) {
			buff3[i] ^= buffTmp[i];
		}
		int diff = buff2[0];
		for (int i = 0; i < 20; i++) {
			diff |= buff3[i] ^ emptyLabelHash[i];
		}
		offset = 20;
		while (offset < (size - 20) - 2 && buff3[offset] == (byte) 0) {
			offset++;
		}
		diff |= buff3[offset] ^ (byte) 1;
		if (diff != 0) {
			throw new CryptoException("Invalid cipher text length.");
		}
		offset++;
		byte[] buffer = new byte[buff3.length - offset];
		System.arraycopy(buff3, offset, buffer, 0, buff3.length - offset);
		return buffer;
	}

	public byte[] decryptPkcs1(byte[] data) throws CryptoException {
		if (data == null) {
			throw new NullParameterException("rgb");
		}
		if (modulus == null) {
			throw new CryptoException("RSA parameters not set.");
		}

		int size = (modulus.bitLength() + 7) / 8;
		if (size < 11) {
			throw new CryptoException("RSA key too short to decrypt message.");
		}
		byte[] padded = privateOp(data);
		if (padded.length > size) {
			throw new CryptoException("Invalid cipher text length.");
		}
		if (padded[0] > 2) {
			throw new CryptoException(
					"Invalid cipher text. The data may not have been encrypted with the public key corresponding to the specified private key data.");
		}

		int offset = 1;
		while (offset < padded.length && padded[offset] != (byte) 0) {
			offset++;
		}
		if (offset < 9) {
			throw new CryptoException("Inadequate amount of padding in encrypted message.");
		}
		if (offset == padded.length) {
			throw new CryptoException("No delimiter between padding and encrypted data found.");
		}

		byte[] buffer = new byte[padded.length - offset - 1];
		System.arraycopy(padded, offset + 1, buffer, 0, buffer.length);
		return buffer;
	}

	public byte[] decrypt(byte[] data, boolean fOAEP) throws CryptoException {
		if (fOAEP) {
			return decryptOaep(data);
		} else {
			return decryptPkcs1(data);
		}
	}

	public byte[] decrypt(byte[] data) throws CryptoException {
		return decryptPkcs1(data);
	}

	public byte[] encryptOaep(byte[] data, byte[] label,
			RandomSourceBase random) throws CryptoException {
		if (data == null) {
			throw new NullParameterException("rgb");
		}
		if (modulus == null) {
			throw new CryptoException("RSA parameters not set.");
		}
		int size = (modulus.bitLength() + 7) / 8;
		if (data.length > size - 40 - 2) {
			throw new CryptoException("Message too long.");
		}

		int offset = 0;
		byte[] buff3 = new byte[(size - 20) - 1];

		System.arraycopy(emptyLabelHash, 0, buff3, offset, 20);
		offset += 20;
		int count = (size - data.length) - 40;
		if (count - 2 > 0 && label != null) {
			if (label.length <= count - 2) {
				System.arraycopy(label, 0, buff3, offset, label.length);
			} else {
				System.arraycopy(label, 0, buff3, offset, count - 2);
			}
		}
		offset += count - 2;
		buff3[offset++] = (byte) 1;
		System.arraycopy(data, 0, buff3, offset, data.length);

		KeyDerivationBase k = new KeyDerivation();
		byte[] buff4 = CipherUtil.randomBytes(random, 20);
		byte[] buffTmp = k.deriveKey(buff4, buff3.length);
		for (int i = 0; i < buff3.length; i++) {
			buff3[i] ^= buffTmp[i];
		}
		buffTmp = k.deriveKey(buff3, 20);

		for (int i = 0; i < 20; i++) {
			buff4[i] ^= buffTmp[i];
		}
		byte[] buffTmp2 = new byte[size];
		System.arraycopy(buff4, 0, buffTmp2, 1, 20);
		System.arraycopy(buff3, 0, buffTmp2, 21, buff3.length);
		return publicOp(buffTmp2);
	}

	public byte[] encryptPkcs1(byte[] data, RandomSourceBase random) throws CryptoException {
		if (data == null) {
			throw new NullParameterException("rgb");
		}
		if (modulus == null) {
			throw new CryptoException("RSA parameters not set.");
		}
		int size = (modulus.bitLength() + 7) / 8;
		if (data.length > size - 11) {
			throw new CryptoException("Message too long.");
		}

		byte[] buffer = new byte[size];
		buffer[1] = 2;
		CipherUtil.fillRandomPadding(buffer, 2, buffer.length - data.length - 3);
		System.arraycopy(data, 0, buffer, buffer.length - data.length, data.length);
		return publicOp(buffer);
	}

	public byte[] encrypt(byte[] data, boolean fOAEP) throws CryptoException {
		if (fOAEP) {
			return encryptOaep(data, null, new SecureRandomSource());
		} else {
			return encryptPkcs1(data, new SecureRandomSource());
		}
	}

	public byte[] encrypt(byte[] data) throws CryptoException {
		return encryptPkcs1(data, new SecureRandomSource());
	}

	public RsaKeyParts exportKey(boolean withPrivate) throws CryptoException {
		if (modulus == null) {
			publicExponent = new BigInteger("65537");
			Random rand = new SecureRandom();
			prime1 = new BigInteger(super.keySize / 2, 100, rand);
			prime2 = new BigInteger(super.keySize / 2, 100, rand);
			modulus = prime1.multiply(prime2);
			while (true) {
				if (modulus.bitLength() == super.keySize) {
					break;
				}
				if (prime1.compareTo(prime2) < 0) {
					prime1 = prime2;
				}
				prime2 = new BigInteger(super.keySize / 2, 100, rand);
				modulus = prime1.multiply(prime2);
			}

			BigInteger primepMinus1 = prime1.subtract(BigInteger.ONE);
			BigInteger primeqMinus1 = prime2.subtract(BigInteger.ONE);
			BigInteger phiN = primepMinus1.multiply(primeqMinus1);
			privateExponent = publicExponent.modInverse(phiN);
			dp = publicExponent.modInverse(primepMinus1);
			dq = publicExponent.modInverse(primeqMinus1);
			coefficient = prime2.modInverse(prime1);
		}
		RsaKeyParts keyParts = new RsaKeyParts();
		keyParts.modulus = CipherUtil.toUnsignedBytes(modulus);
		keyParts.exponent = CipherUtil.toUnsignedBytes(publicExponent);
		keyParts.p = CipherUtil.toUnsignedBytes(prime1);
		keyParts.q = CipherUtil.toUnsignedBytes(prime2);
		keyParts.dp = CipherUtil.toUnsignedBytes(dp);
		keyParts.dq = CipherUtil.toUnsignedBytes(dq);
		keyParts.inverseQ = CipherUtil.toUnsignedBytes(coefficient);
		if (withPrivate) {
			keyParts.d = CipherUtil.toUnsignedBytes(privateExponent);
		}
		return keyParts;
	}

	public void importKey(RsaKeyParts keyParts) throws CryptoException {
		BigInteger newPub = null;
		BigInteger newPriv = null;
		BigInteger newModulus = null;
		if (keyParts.modulus == null) {
			throw new CryptoException("Missing RSA parameter: Modulus.");
		} else {
			newModulus = new BigInteger(1, keyParts.modulus);
			if (newModulus.equals(BigInteger.ZERO)) {
				throw new CryptoException("Invalid RSA parameter: Modulus cannot be zero.");
			}
		}

		if (keyParts.exponent == null && keyParts.d == null) {
			throw new CryptoException("Missing RSA parameters: Public or Private exponent must be present.");
		}

		if (keyParts.exponent != null) {
			newPub = new BigInteger(1, keyParts.exponent);
			if (newPub.equals(BigInteger.ZERO)) {
				throw new CryptoException("Invalid RSA parameter: Exponent cannot be zero.");
			}
		}
		if (keyParts.d != null) {
			newPriv = new BigInteger(1, keyParts.d);
			if (newPriv.equals(BigInteger.ZERO)) {
				throw new CryptoException("Invalid RSA paramete: D cannot be zero.");
			}
		}

		if (this.strictKeySize && !CipherUtil.isKeySizeValid(super.parameters,
				newModulus.bitLength())) {
			CipherUtil.reportInvalidKeySize(super.parameters);
		}

		modulus = newModulus;
		publicExponent = newPub;
		privateExponent = newPriv;

		if (keyParts.p != null) {
			prime1 = new BigInteger(1, keyParts.p);
		}
		if (keyParts.q != null) {
			prime2 = new BigInteger(1, keyParts.q);
		}
		if (keyParts.dp != null) {
			dp = new BigInteger(1, keyParts.dp);
		} else if (privateExponent != null && prime1 != null) {
			dp = privateExponent.modInverse(prime1);
		}
		if (keyParts.dq != null) {
			dq = new BigInteger(1, keyParts.dq);
		} else if (privateExponent != null && prime2 != null) {
			dq = privateExponent.modInverse(prime2);
		}
		if (keyParts.inverseQ != null) {
			coefficient = new BigInteger(1, keyParts.inverseQ);
		} else if (prime1 != null && prime2 != null) {
			coefficient = prime2.modInverse(prime1);
		}
	}

	private byte[] padAndSign(byte[] hash, byte[] prefix) throws CryptoException {
		if (hash == null) {
			throw new NullParameterException("rgbHash");
		}
		if (hash.length != prefix[prefix.length - 1]) {
			throw new CryptoException("Hash size invalid.");
		}
		if (modulus == null) {
			throw new CryptoException("RSA parameters not set.");
		}
		int size = (modulus.bitLength() + 7) / 8;
		if (size < prefix.length + hash.length + 11) {
			throw new CryptoException("RSA key too short to sign message.");
		}

		byte[] padded = new byte[size];
		padded[1] = (byte) 1;
		int count;
		if (prefix != md5Sha1Marker) {
			count = (size - prefix.length) - hash.length;
			for (int i = 2; i < count - 1; i++) {
				padded[i] = (byte) 0xff;
			}
			System.arraycopy(prefix, 0, padded, count, prefix.length);
			System.arraycopy(hash, 0, padded, count + prefix.length, hash.length);
		} else {
			count = (size - hash.length) - 3;
			for (int i = 2; i < count + 2; i++) {
				padded[i] = (byte) 0xff;
			}
			System.arraycopy(hash, 0, padded, count + 3, hash.length);
		}

		byte[] result = privateOp(padded);
		if (result.length < size) {
			byte[] ret = new byte[size];
			System.arraycopy(result, 0, ret, size - result.length, result.length);
			result = ret;
		}
		return result;
	}

	public byte[] sign(byte[] data, Object hashAlgorithm) throws CryptoException {
		HashAlgorithm hash = toHash(hashAlgorithm);
		byte[] prefix = digestPrefix(hash);
		return padAndSign(hash.computeHash(data), prefix);
	}

	public byte[] sign(byte[] data, int dataOffset, int dataLength, Object hashAlgorithm) throws CryptoException {
		HashAlgorithm hash = toHash(hashAlgorithm);
		byte[] prefix = digestPrefix(hash);
		return padAndSign(hash.computeHashRange(data, dataOffset, dataLength), prefix);
	}

	public byte[] sign(InputStream data, Object hashAlgorithm) throws CryptoException {
		HashAlgorithm hash = toHash(hashAlgorithm);
		byte[] prefix = digestPrefix(hash);
		byte[] digest = null;
		try {
			digest = hash.computeHashStream(data);
		} catch (IOException ex) {
			throw new CryptoException("Cannot read from input stream.");
		}
		return padAndSign(digest, prefix);
	}

	public byte[] sign(byte[] data, String hashName) throws CryptoException {
		byte[] prefix = digestPrefixByName(hashName);
		return padAndSign(data, prefix);
	}

	private boolean verifyPadded(byte[] hashVal, byte[] prefix, byte[] signature) throws CryptoException {
		if (hashVal == null) {
			throw new NullParameterException("rgbHash");
		}
		if (signature == null) {
			throw new NullParameterException("rgbSignature");
		}
		if (hashVal.length != prefix[prefix.length - 1]) {
			throw new CryptoException("Invalid hash size.");
		}
		if (modulus == null) {
			throw new CryptoException("RSA parameters not set.");
		}
		int size = (modulus.bitLength() + 7) / 8;
		if (size < prefix.length + hashVal.length + 11) {
			throw new CryptoException("RSA key too short to decrypt message.");
		}

		byte[] decrypted = publicOp(signature);
		if (decrypted.length < size) {
			byte[] ret = new byte[size];
			System.arraycopy(decrypted, 0, ret, size - decrypted.length, decrypted.length);
			decrypted = ret;
		}

		if (decrypted[0] != 0 || decrypted[1] != 1) {
			return false;
		}
		int decryptPos = size - prefix.length - hashVal.length - 1;
		for (int i = 2; i < decryptPos; i++) {
			if (decrypted[i] != (byte) 0xff) {
				return false;
			}
		}
		if (prefix != md5Sha1Marker) {
			if (decrypted[decryptPos++] != 0) {
				return false;
			}
			for (int i = 0; i < prefix.length; i++) {
				if (decrypted[decryptPos] != prefix[i]) {
					return false;
				}
				decryptPos++;
			}
		} else {
			if (decrypted[decryptPos++] != (byte) 0xff) {
				return false;
			}
			if (decrypted[decryptPos++] != 0) {
				return false;
			}
		}
		for (int i = 0; i < hashVal.length; i++) {
			if (decrypted[decryptPos] != hashVal[i]) {
				return false;
			}
			decryptPos++;
		}

		return true;
	}

	public boolean verify(byte[] data, Object hash, byte[] signature) throws CryptoException {
		HashAlgorithm hashDigest = toHash(hash);
		byte[] prefix = digestPrefix(hashDigest);
		return verifyPadded(hashDigest.computeHash(data), prefix, signature);
	}

	public boolean verify(byte[] data, String hashName, byte[] signature) throws CryptoException {
		byte[] prefix = digestPrefixByName(hashName);
		return verifyPadded(data, prefix, signature);
	}

	public String getAlgorithmName() {
		return "RSA-PKCS1-KeyEx";
	}

	public String getAlgorithmType() {
		return "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
	}
}
