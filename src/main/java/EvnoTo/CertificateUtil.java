/*
 * Builds and reads certificate material: it parses and formats distinguished names and validity
 * times, pulls RSA and DSA key components out of a StoredCertificate, opens key stores, reads
 * files, decrypts 3DES-protected payloads and parses X.509 certificates with the platform factory.
 * buildPkcs12 is the main path. It generates a key pair and encrypts the private key into a key
 * bag. It then builds and signs a certificate, either self-signed or with the issuer's key,
 * encrypts the certificate bags, and wraps both in a MAC-protected container. All members are
 * static, and the OID table and pattern objects are built once at class load. Failures surface as
 * TelteTixException with a numeric code and a message.
 */
package EvnoTo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

public class CertificateUtil {
	public static final int CODE_0 = 0;
	public static final int CODE_1 = 1;
	public static final int CODE_2 = 2;
	public static final int CODE_3 = 3;
	public static final int CODE_4 = 4;
	public static final int CODE_5 = 5;
	public static final int CODE_6 = 6;
	public static final int CODE_7 = 7;
	public static final int CODE_8 = 8;
	public static final int CODE_9 = 9;
	public static final int CODE_10 = 10;
	public static final int CODE_11 = 11;
	public static final int CODE_NONE = -1;
	public static final int LEVEL_0 = 0;
	public static final int LEVEL_1 = 1;
	public static final int LEVEL_2 = 2;
	public static final int MASK_ALL = 255;

	/**
	 * KEY_USAGE_BITS and KEY_USAGE_NAMES pair by index, highest bit first: 128 goes with "Digital
	 * Signatures" and 1 with "Encryption Only".
	 */
	public static final int[] KEY_USAGE_BITS = {128, 64, 32, 16, 8, 4, 2, 1};
	public static final String[] KEY_USAGE_NAMES = {"Digital Signatures", "Key Authentication", "Key Encryption", "Data Encryption", "Key Agreement", "Certificate Signing", "Key Signing", "Encryption Only"};
	public static final int KIND_0 = 0;
	public static final int KIND_1 = 1;
	public static final int KIND_2 = 2;
	public static final int KIND_3 = 3;
	public static final int KIND_4 = 4;
	public static final int KIND_5 = 5;
	public static final int KIND_6 = 6;
	public static final int KIND_7 = 7;
	public static final int KIND_8 = 8;
	public static final int KIND_9 = 9;
	public static final int KIND_10 = 10;
	public static final String NEWLINE_PATTERN = "(?:\\r\\n|\\r|\\n)";
	public static final String WHITESPACE_PATTERN = "[ \\t]";

	public static final String BASE64_PATTERN = "[a-zA-Z0-9+/]+={0,2}";
	/**
	 * Group 2 captures the run of four or five dashes and group 3 the BEGIN label. The END line
	 * must repeat both through the \2 and \3 back-references, so a block that opens with five
	 * dashes and "CERTIFICATE" only matches if it closes the same way. Optional "Name: value"
	 * header lines, which may continue after a trailing backslash, sit between the BEGIN line and
	 * the base64 body.
	 */
	public static final String PEM_BLOCK_REGEX = "((-{4,5})[ \\t]?BEGIN ((((.+) (PRIVATE|PUBLIC)) KEY)|CERTIFICATE)[ \\t]?\\2)(?:\\r\\n|\\r|\\n)*((?:.*:(?:[ \\t](?:[^\\\\\\r\\n]*(?:\\\\(?:\\r\\n|\\r|\\n)?)?)*)?(?:\\r\\n|\\r|\\n))*)(?:\\r\\n|\\r|\\n)*((?:[a-zA-Z0-9+/]+={0,2}(?:\\r\\n|\\r|\\n)?)+)(?:\\r\\n|\\r|\\n)*(\\2[ \\t]?END \\3[ \\t]?\\2)(?:\\r\\n|\\r|\\n)*";
	public static final String PEM_HEADER_REGEX = "([^: \\t\\r\\n]+)[ \\t]*:((?:[^\\\\\\r\\n]*(?:[ \\t]*\\\\(?:\\r\\n|\\r|\\n))*)+)(?:\\r\\n|\\r|\\n)";
	/**
	 * Group 1 is the key type, rsa or dsa, group 2 the base64 key body, and group 3 the optional
	 * trailing comment after a space.
	 */
	public static final String SSH_KEY_REGEX = "ssh-(rsa|dsa) ([a-zA-Z0-9+/]+={0,2})(?: (.*))?";
	public static RegexPattern PEM_BLOCK_PATTERN = new RegexPattern(PEM_BLOCK_REGEX, 6);
	public static RegexPattern PEM_HEADER_PATTERN = new RegexPattern(PEM_HEADER_REGEX, 6);
	public static RegexPattern SSH_KEY_PATTERN = new RegexPattern(SSH_KEY_REGEX, 6);
	/**
	 * Maps dotted OIDs to short attribute names. The table is read both ways: oidName looks up by
	 * OID, and oidForName scans the values to go from a name back to its OID.
	 */
	public static Hashtable OID_NAMES = new Hashtable();
	static {
		ConnectionLock.put(OID_NAMES, "1.2.840.113549.1.9.1", "E");
		ConnectionLock.put(OID_NAMES, "2.5.4.3", "CN");
		ConnectionLock.put(OID_NAMES, "2.5.4.6", "C");
		ConnectionLock.put(OID_NAMES, "2.5.4.7", "L");
		ConnectionLock.put(OID_NAMES, "2.5.4.8", "S");
		ConnectionLock.put(OID_NAMES, "2.5.4.9", "STREET");
		ConnectionLock.put(OID_NAMES, "2.5.4.10", "O");
		ConnectionLock.put(OID_NAMES, "2.5.4.11", "OU");
		ConnectionLock.put(OID_NAMES, "2.5.4.12", "T");
		ConnectionLock.put(OID_NAMES, "2.5.4.17", "PostalCode");
	}

	public static String oidName(String oid) {
		return (String)ConnectionLock.get(OID_NAMES, oid);
	}

	// Parses "NAME=value, NAME=\"quoted value\"" into a sequence of RDNs.
	public static RdnSequence parseDistinguishedName(String name) {
		RdnSequence sequence = new RdnSequence();
		StringBuffer attributeName = new StringBuffer();
		StringBuffer attributeValue = new StringBuffer();
		boolean readingName = true;
		boolean entryComplete = false;
		boolean inQuotes = false;
		// Splits on unquoted commas. For "CN=host, O=\"X, Y\"" the name buffer collects "CN" and
		// the value "host" up to the comma. The next name skips its leading space to give "O", and
		// the quoted value keeps its comma as "X, Y". Spaces are dropped only while reading a
		// name; inside a value they are kept.
		for (int index = 0; index < name.length(); ++index) {
			char current = name.charAt(index);
			if (readingName) {
				if (current == '=') {
					readingName = false;
				} else if (current != ' ') {
					attributeName.append(current);
				}
			} else {
				if (inQuotes) {
					if (current == '"') {
						inQuotes = false;
					} else {
						attributeValue.append(current);
					}
				} else {
					if (current == '"') {
						inQuotes = true;
					} else if (current == ',') {
						readingName = true;
						entryComplete = true;
					} else {
						attributeValue.append(current);
					}
				}
				// The last character closes the pending entry even without a trailing comma. This
				// check runs only in value mode, so input that ends while a name is still being
				// read, such as "CN=a, O", yields no entry for that name.
				if (index == name.length() - 1) {
					entryComplete = true;
				}
				if (entryComplete) {
					// Each entry becomes its own RDN holding a single attribute. The type is the
					// OID found by reverse lookup, or the raw name if there is no match, and the
					// string tag is chosen from that OID.
					AttributeTypeValue attribute = new AttributeTypeValue();
					String oid = oidForName(attributeName.toString());
					attribute.attributeType.value = oid;
					attribute.attributeValue.tag = stringTagFor(oid);
					attribute.attributeValue.content = StringUtil.encodeValue(attributeValue.toString());
					RelativeDistinguishedName rdn = new RelativeDistinguishedName();
					rdn.addAttribute(attribute);
					sequence.addEntry(rdn);
					entryComplete = false;
					attributeName = new StringBuffer();
					attributeValue = new StringBuffer();
				}
			}
		}
		return sequence;
	}

	private static String oidForName(String name) {
		Enumerator keys = ConnectionLock.keys(OID_NAMES);
		while (keys.advance()) {
			String oid = (String) keys.current();
			if (name.equals((String) ConnectionLock.get(OID_NAMES, oid))) {
				return oid;
			}
		}
		return name;
	}

	// 22 (IA5String) for mail-like attributes, 19 (PrintableString) otherwise.
	private static int stringTagFor(String oid) {
		if (oid.equals("1.2.840.113549.1.9.1") || oid.equals("0.9.2342.19200300.100.1.2.25") || oid.equals("0.9.2342.19200300.100.1.3") || oid.equals("1.2.840.113549.1.9.2")) {
			return 22;
		}
		return 19;
	}

	// Two-digit year before 2050, four-digit year from 2050 on.
	public static String formatUtcTime(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		String shortForm = format.format(date) + "Z";
		format = new SimpleDateFormat("yyyyMMddHHmmss");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		String longForm = format.format(date) + "Z";
		if (longForm.substring(0, 4).compareTo("2050") < 0) {
			return shortForm;
		}
		return longForm;
	}

	/**
	 * Returns an RsaKeyParts typed as Object, or null when the certificate has neither key. Public
	 * fields are filled first when public key data is present. If a private key exists, its
	 * modulus replaces the public one, and for a CRT key its public exponent, primes, prime
	 * exponents and coefficient are also set.
	 */
	public static Object toRsaKeyParts(StoredCertificate certificate) {
		RSAPrivateKey privateKey = (RSAPrivateKey)certificate.getPrivateKey();
		RSAPublicKey publicKey = (RSAPublicKey)certificate.getPublicKey();
		if (privateKey == null && publicKey == null) {
			return null;
		}
		RsaKeyParts parts = new RsaKeyParts();
		if (certificate.getPublicKeyData().length() > 0) {
			parts.modulus = toUnsignedBytes(publicKey.getModulus());
			parts.exponent = toUnsignedBytes(publicKey.getPublicExponent());
		}
		if (certificate.hasPrivateKey()) {
			parts.modulus = toUnsignedBytes(privateKey.getModulus());
			parts.d = toUnsignedBytes(privateKey.getPrivateExponent());
			if (privateKey instanceof RSAPrivateCrtKey) {
				RSAPrivateCrtKey crtKey = (RSAPrivateCrtKey)privateKey;
				parts.exponent = toUnsignedBytes(crtKey.getPublicExponent());
				parts.p = toUnsignedBytes(crtKey.getPrimeP());
				parts.q = toUnsignedBytes(crtKey.getPrimeQ());
				parts.dp = toUnsignedBytes(crtKey.getPrimeExponentP());
				parts.dq = toUnsignedBytes(crtKey.getPrimeExponentQ());
				parts.inverseQ = toUnsignedBytes(crtKey.getCrtCoefficient());
			}
		}
		return parts;
	}

	/**
	 * Fills DsaKeyParams with y from the public key and x from the private key. When both are
	 * present, the domain parameters p, q and g are read from the private key, because its
	 * assignment to params comes second.
	 */
	public static Object toDsaKeyParts(StoredCertificate certificate) {
		DSAPrivateKey privateKey = (DSAPrivateKey)certificate.getPrivateKey();
		DSAPublicKey publicKey = (DSAPublicKey)certificate.getPublicKey();
		if (privateKey == null && publicKey == null) {
			return null;
		}
		DsaKeyParams parts = new DsaKeyParams();
		DSAParams params = null;
		if (certificate.getPublicKeyData().length() > 0) {
			parts.publicKey = toUnsignedBytes(publicKey.getY());
			params = publicKey.getParams();
		}
		if (certificate.hasPrivateKey()) {
			parts.privateKey = toUnsignedBytes(privateKey.getX());
			params = privateKey.getParams();
		}
		if (params != null) {
			parts.prime = toUnsignedBytes(params.getP());
			parts.generator = toUnsignedBytes(params.getG());
			parts.subgroupOrder = toUnsignedBytes(params.getQ());
		}
		return parts;
	}

	/**
	 * toByteArray gives the two's-complement form, so a value with its top bit set gains a leading
	 * zero byte: 128 becomes {0x00, 0x80}. A null input gives null.
	 */
	private static byte[] toUnsignedBytes(BigInteger number) {
		if (number == null) {
			return null;
		}
		return number.toByteArray();
	}

	/**
	 * Store types 2 and 3 select "pkcs12"; 4, 5 and every other value fall back to "jks". A
	 * non-empty provider name is passed to KeyStore.getInstance. Any lookup failure becomes code
	 * 271 with the cause's message appended.
	 */
	public static KeyStore openKeyStore(int storeType, String provider) {
		String type = "jks";
		switch (storeType) {
			case 2:
			case 3:
				type = "pkcs12";
				break;
			case 4:
			case 5:
				type = "jks";
		}
		String message;
		try {
			if (provider != null && provider.length() > 0) {
				return KeyStore.getInstance(type, provider);
			} else {
				return KeyStore.getInstance(type);
			}
		} catch (Exception ex) {
			message = "Cannot open certificate store: " + "";
			message = message + TelteTixException.messageOf(ex);
			throw new TelteTixException(271, message);
		}
	}

	public static byte[] readFileBytes(String path) {
		String message = null;
		byte[] contents = null;
		FileInputStream stream;
		try {
			stream = new FileInputStream(path);
		} catch (IOException ex) {
			message = "";
			message = message + "Could not open file (";
			message = message + path;
			message = message + ").";
			throw new TelteTixException(303, message);
		}
		// The buffer is sized once from the file length, cast to int. The loop stops when read
		// returns zero or less, and any shortfall is reported afterwards as an unexpected end of
		// file.
		contents = new byte[(int)new File(path).length()];
		int read = 0;
		int offset = 0;
		try {
			while ((read = stream.read(contents, offset, contents.length - offset)) > 0 && offset < contents.length) {
				offset += read;
			}
		} catch (IOException ex) {
			message = "";
			message = message + "Could not read file contents (";
			message = message + path;
			message = message + ").";
			throw new TelteTixException(305, message);
		} finally {
			try {
				// Closing happens on both the success and the read-failure path; an error from
				// close is ignored so it cannot hide the original outcome.
				stream.close();
			} catch (IOException ex) {
			}
		}
		if (offset < contents.length) {
			message = "";
			message = message + "Could not read file contents: reached unexpected EOF (";
			message = message + path;
			message = message + ").";
			throw new TelteTixException(305, message);
		}
		return contents;
	}

	/**
	 * When StringUtil.isNonNegative reports false, the array is passed through
	 * StringUtil.prefixBytes with 1; otherwise it is returned unchanged.
	 */
	public static byte[] normalizeBytes(byte[] data) {
		if (!StringUtil.isNonNegative(data)) {
			data = StringUtil.prefixBytes(1, data);
		}
		return data;
	}

	/**
	 * With a null algorithm or "none", the data is returned untouched. Only "DES-EDE3-CBC" and
	 * "3des-cbc" are accepted; any other name fails with code 271. The iv doubles as the
	 * key-derivation salt and, unless useZeroIv is set, as the cipher IV. With useZeroIv it is
	 * replaced by a freshly allocated 8-byte array.
	 */
	public static byte[] decryptPayload(byte[] data, String password, String algorithm, byte[] iv, boolean useZeroIv) {
		String message = null;
		if (algorithm != null && !algorithm.equalsIgnoreCase("none")) {
			byte[] key = null;
			byte[] zeroIv = null;
			if (!algorithm.equals("DES-EDE3-CBC") && !algorithm.equals("3des-cbc")) {
				message = "";
				message = message + "Cannot open certificate store: unknown algorithm identifer \"";
				message = message + algorithm;
				message = message + "\".";
				throw new TelteTixException(271, message);
			}
			// 24 bytes is the three-key 3DES key length that deriveKey fills in place.
			key = new byte[24];
			if (useZeroIv) {
				zeroIv = new byte[8];
			}
			BlockCipher cipher;
			try {
				cipher = CipherUtil.createCipher("3des");
			} catch (Exception ex) {
				throw new TelteTixException(271, TelteTixException.messageOf(ex));
			}
			CipherUtil.setMode(cipher, 1);
			CipherUtil.setPadding(cipher, 1);
			try {
				PasswordKeyDerivation derivation = new PasswordKeyDerivation();
				derivation.password = password;
				derivation.salt = iv;
				derivation.deriveKey(0, key, null, useZeroIv);
				data = cipher.init(key, useZeroIv ? zeroIv : iv).decrypt(data, 0, data.length);
			} catch (Exception ex) {
				message = "";
				message = message + "Cannot open certificate store: could not decrypt data (";
				message = message + TelteTixException.messageOf(ex);
				message = message + ").";
				throw new TelteTixException(271, message);
			}
		}
		return data;
	}

	/**
	 * Builds the RSA private key structure with version 0 and its eight integers, each normalized
	 * by positiveDer. It then wraps the encoded structure as the octets of a key-info message
	 * tagged with the RSA algorithm OID.
	 */
	private static HandshakeMessage toRsaPrivateKeyInfo(RsaKeyParts parts) {
		RsaPrivateKeyStructure rsaKey = new RsaPrivateKeyStructure();
		rsaKey.version.value = 0;
		rsaKey.modulus.encoded = positiveDer(parts.modulus);
		rsaKey.publicExponent.encoded = positiveDer(parts.exponent);
		rsaKey.privateExponent.encoded = positiveDer(parts.d);
		rsaKey.prime1.encoded = positiveDer(parts.p);
		rsaKey.prime2.encoded = positiveDer(parts.q);
		rsaKey.exponent1.encoded = positiveDer(parts.dp);
		rsaKey.exponent2.encoded = positiveDer(parts.dq);
		rsaKey.coefficient.encoded = positiveDer(parts.inverseQ);
		((Asn1Object) rsaKey.otherPrimeInfos).definite = false;
		HandshakeMessage keyInfo = new HandshakeMessage();
		keyInfo.version.value = 0;
		keyInfo.random.algorithmOid.value = "1.2.840.113549.1.1.1";
		keyInfo.cipherSuites.bytes = rsaKey.encode();
		((Asn1Object) keyInfo.keyExchange).definite = true;
		return keyInfo;
	}

	/**
	 * The domain parameters go into the triple as prime, subgroup order, generator. The private
	 * value x is encoded alone as an integer and stored as the key-info octets under the DSA
	 * algorithm OID.
	 */
	private static HandshakeMessage toDsaPrivateKeyInfo(DsaKeyParams parts) {
		IntegerTriple domainParams = new IntegerTriple();
		domainParams.thirdValue.encoded = positiveDer(parts.generator);
		domainParams.firstValue.encoded = positiveDer(parts.prime);
		domainParams.secondValue.encoded = positiveDer(parts.subgroupOrder);
		BigIntegerElement privateValue = new BigIntegerElement();
		privateValue.encoded = positiveDer(parts.privateKey);
		HandshakeMessage keyInfo = new HandshakeMessage();
		keyInfo.version.value = 0;
		keyInfo.random.algorithmOid.value = "1.2.840.10040.4.1";
		keyInfo.random.parameters = domainParams;
		keyInfo.cipherSuites.bytes = privateValue.encode();
		((Asn1Object) keyInfo.keyExchange).definite = true;
		return keyInfo;
	}

	/**
	 * The key algorithm follows the issuer when one is given, else certInfo, defaulting to RSA.
	 * The extensions vector is read with size(), so it must be non-null even when empty. The
	 * result is the DER encoding of the whole PKCS#12 container, all protected with the one
	 * password.
	 */
	public static byte[] buildPkcs12(String subjectName, int serialNumber, String password, int validityYears, StoredCertificate issuer, CertInfo certInfo, Vector extensions, int keySize) throws Exception {
		String keyAlgorithmOid = "1.2.840.113549.1.1.1";
		if (issuer != null && issuer.getKeyAlgorithm().equals("DSA")) {
			keyAlgorithmOid = "1.2.840.10040.4.1";
		} else if (certInfo != null && certInfo.keyAlgorithm.equals("DSA")) {
			keyAlgorithmOid = "1.2.840.10040.4.1";
		}
		AsymmetricAlgorithm keyPair = null;
		Asn1Object privateKeyInfo = null;
		if (keyAlgorithmOid.equals("1.2.840.113549.1.1.1")) {
			keyPair = new RsaAlgorithm();
			keyPair.setKeySize(keySize);
			privateKeyInfo = toRsaPrivateKeyInfo(((RsaAlgorithm)keyPair).exportKey(true));
		} else if (keyAlgorithmOid.equals("1.2.840.10040.4.1")) {
			keyPair = new DsaAlgorithm();
			keyPair.setKeySize(keySize);
			privateKeyInfo = toDsaPrivateKeyInfo(((DsaAlgorithm)keyPair).exportParams(true));
		}
		// The PBE parameters carry a random 8-byte salt and 2000 iterations. Under
		// encryptWithKdfKey's table, the key-bag OID selects a 192-bit key and the TripleDesCipher
		// path.
		PbeParameters pbeParams = new PbeParameters();
		byte[] salt = CipherUtil.randomBytes(8);
		CipherUtil.fillRandom(salt);
		pbeParams.salt.bytes = salt;
		pbeParams.iterationCount.value = 2000;
		AttributeSet encryptedKey = new AttributeList();
		encryptedKey.attributeSetType.algorithmOid.value = "1.2.840.113549.1.12.1.3";
		encryptedKey.attributeSetType.parameters = pbeParams;
		encryptedKey.attributeSetValue.bytes = encryptWithKdfKey(privateKeyInfo.encode(), "1.2.840.113549.1.12.1.3", pbeParams.salt.bytes, pbeParams.iterationCount.value, password);
		Attribute localKeyId = new Attribute();
		localKeyId.attributeType.value = "1.2.840.113549.1.9.21";
		OctetStringValue localKeyIdValue = new OctetStringValue();
		// The same localKeyId attribute is attached to the key bag and, through addCertificateBag,
		// to the new certificate's bag, which is what links the key to its certificate.
		localKeyIdValue.bytes = StringUtil.intToBytes(16777216);
		localKeyId.attributeValues.addValue(localKeyIdValue);
		Attribute friendlyName = new Attribute();
		friendlyName.attributeType.value = "1.2.840.113549.1.9.20";
		String friendlyNameText = "";
		Random random = new Random();
		// The friendly name is 18 random digits, each from nextInt(9) and so in 0 through 8. It is
		// stored with tag 30 as UTF-16BE bytes.
		for (int index = 0; index < 18; ++index) {
			friendlyNameText = friendlyNameText + random.nextInt(9);
		}
		Asn1Object friendlyNameValue = new Asn1Object();
		friendlyNameValue.tag = 30;
		friendlyNameValue.content = StringUtil.getBytes(friendlyNameText, "UTF-16BE");
		friendlyName.attributeValues.addValue(friendlyNameValue);
		SafeBag keyBag = new SafeBag();
		keyBag.bagId.value = "1.2.840.113549.1.12.10.1.2";
		keyBag.bagValue.taggedValue = encryptedKey;
		keyBag.bagAttributes.addAttribute(localKeyId);
		keyBag.bagAttributes.addAttribute(friendlyName);
		SafeContentsList keyBags = new SafeContentsList();
		keyBags.safeBags.add(keyBag);
		OctetStringValue keyContents = new EncapsulatedData();
		keyContents.bytes = keyBags.encode();
		ContentInfo keyContentInfo = new ContentInfo();
		keyContentInfo.contentType.value = "1.2.840.113549.1.7.1";
		keyContentInfo.content.taggedValue = keyContents;
		IntegerValue certVersion = new IntegerValue();
		certVersion.value = 2;
		TbsCertificate certificate = new TbsCertificate();
		certificate.tbs.version.taggedValue = certVersion;
		// The serial is treated as unsigned: BigInteger(1, ...) keeps a negative int from
		// producing a negative serial.
		certificate.tbs.serialNumber.encoded = (new BigInteger(1, StringUtil.intToBytes(serialNumber))).toByteArray();
		if (issuer == null) {
			// Without an issuer, the issuer name equals the subject name, making the certificate
			// self-signed; otherwise the issuer's alias is parsed as a distinguished name.
			certificate.tbs.issuer.content2 = parseDistinguishedName(subjectName);
		} else {
			certificate.tbs.issuer.content2 = parseDistinguishedName(issuer.getAlias());
		}
		certificate.tbs.validity.notBefore.value = formatUtcTime(new Date());
		Calendar expiry = Calendar.getInstance();
		// Calendar field 1 is Calendar.YEAR, so the certificate expires validityYears years after
		// the current local time.
		expiry.add(1, validityYears);
		certificate.tbs.validity.notAfter.value = formatUtcTime(expiry.getTime());
		certificate.tbs.subject.content2 = parseDistinguishedName(subjectName);
		byte[] encoded = null;
		if (keyAlgorithmOid.equals("1.2.840.113549.1.1.1")) {
			RsaKeyParts publicParts = ((RsaAlgorithm)keyPair).exportKey(false);
			RsaPublicKey rsaPublicKey = new RsaPublicKey();
			rsaPublicKey.publicExponent.encoded = positiveDer(publicParts.exponent);
			rsaPublicKey.modulus.encoded = positiveDer(publicParts.modulus);
			encoded = rsaPublicKey.encode();
			// The leading zero byte in the copy is the DER bit-string count of unused bits, which
			// is none here. The signature bits below are built the same way.
			byte[] bitString = new byte[encoded.length + 1];
			System.arraycopy(encoded, 0, bitString, 1, encoded.length);
			certificate.tbs.subjectPublicKeyInfo.algorithm.algorithmOid.value = "1.2.840.113549.1.1.1";
			certificate.tbs.subjectPublicKeyInfo.publicKeyBits.bytes = bitString;
			certificate.tbs.signature.algorithmOid.value = "1.2.840.113549.1.1.5";
		} else if (keyAlgorithmOid.equals("1.2.840.10040.4.1")) {
			DsaKeyParams publicParts = ((DsaAlgorithm)keyPair).exportParams(false);
			IntegerTriple domainParams = new IntegerTriple();
			domainParams.thirdValue.encoded = positiveDer(publicParts.generator);
			domainParams.firstValue.encoded = positiveDer(publicParts.prime);
			domainParams.secondValue.encoded = positiveDer(publicParts.subgroupOrder);
			BigIntegerValue publicValue = new BigIntegerValue();
			publicValue.encoded = positiveDer(publicParts.publicKey);
			encoded = publicValue.encode();
			byte[] bitString = new byte[encoded.length + 1];
			System.arraycopy(encoded, 0, bitString, 1, encoded.length);
			certificate.tbs.subjectPublicKeyInfo.algorithm.algorithmOid.value = "1.2.840.10040.4.1";
			certificate.tbs.subjectPublicKeyInfo.publicKeyBits.bytes = bitString;
			certificate.tbs.subjectPublicKeyInfo.algorithm.parameters = domainParams;
			certificate.tbs.signature.algorithmOid.value = "1.2.840.10040.4.3";
		}
		// Each extension comes from a ByteData, whose name is used as the extension OID and whose
		// data becomes the extension value.
		if (extensions.size() > 0) {
			((Asn1Object) certificate.tbs.extensions).definite = true;
			ExtensionList extensionList = new ExtensionList();
			for (int index = 0; index < extensions.size(); ++index) {
				ByteData entry = (ByteData)extensions.get(index);
				String oid = entry.name;
				Extension extension = new Extension();
				extension.algorithm.value = oid;
				extension.digest.bytes = entry.data;
				extension.parameters.definite = false;
				extensionList.addExtension(extension);
			}
			((Asn1Object) certificate.tbs.extensions).content = extensionList.encode();
		}
		if (issuer != null) {
			if (issuer.getKeyAlgorithmType() == 1) {
				certificate.signatureAlgorithm.algorithmOid.value = "1.2.840.113549.1.1.5";
				RsaKeyParts issuerKey = (RsaKeyParts)toRsaKeyParts(issuer);
				RsaAlgorithm signer = new RsaAlgorithm();
				signer.importKey(issuerKey);
				encoded = signer.sign(certificate.tbs.encode(), new Sha1Digest());
			} else if (issuer.getKeyAlgorithmType() == 2) {
				certificate.signatureAlgorithm.algorithmOid.value = "1.2.840.10040.4.3";
				DsaKeyParams issuerKey = (DsaKeyParams)toDsaKeyParts(issuer);
				DsaAlgorithm signer = new DsaAlgorithm();
				signer.importParams(issuerKey);
				// The raw DSA signature is read as two 20-byte halves, r then s, which are
				// re-encoded as a DER integer pair.
				byte[] rawSignature = signer.sign(certificate.tbs.encode());
				IntegerPair signaturePair = new IntegerPair();
				signaturePair.first.encoded = positiveDer(StringUtil.subBytes(rawSignature, 0, 20));
				signaturePair.second.encoded = positiveDer(StringUtil.subBytes(rawSignature, 20, 20));
				encoded = signaturePair.encode();
			}
		} else if (keyAlgorithmOid.equals("1.2.840.113549.1.1.1")) {
			certificate.signatureAlgorithm.algorithmOid.value = "1.2.840.113549.1.1.5";
			encoded = ((RsaAlgorithm)keyPair).sign(certificate.tbs.encode(), new Sha1Digest());
		} else if (keyAlgorithmOid.equals("1.2.840.10040.4.1")) {
			certificate.signatureAlgorithm.algorithmOid.value = "1.2.840.10040.4.3";
			byte[] rawSignature = ((DsaAlgorithm)keyPair).sign(certificate.tbs.encode());
			IntegerPair signaturePair = new IntegerPair();
			signaturePair.first.encoded = positiveDer(StringUtil.subBytes(rawSignature, 0, 20));
			signaturePair.second.encoded = positiveDer(StringUtil.subBytes(rawSignature, 20, 20));
			encoded = signaturePair.encode();
		}
		byte[] signatureBits = new byte[encoded.length + 1];
		System.arraycopy(encoded, 0, signatureBits, 1, encoded.length);
		certificate.signatureValue.bytes = signatureBits;
		ContentOctets certificateData = new ContentOctets();
		certificateData.bytes = certificate.encode();
		SafeContentsList certificateBags = new SafeContentsList();
		addCertificateBag(certificateBags, localKeyId, certificateData);
		if (issuer != null) {
			// Chain certificates are added in the order getChain returns them, as raw encodings
			// and without a local key ID.
			StoredCertificate[] chain = issuer.getChain();
			for (int index = 0; index < chain.length; ++index) {
				ContentOctets chainData = new ContentOctets();
				chainData.bytes = chain[index].getRawCertificate();
				addCertificateBag(certificateBags, (Attribute)null, chainData);
			}
		}
		// The salt array shared by pbeParams is refilled for the certificate bags. The key bags
		// were already encoded into keyContents earlier, so this does not alter them. Per
		// encryptWithKdfKey, the certificate OID maps to a 40-bit key on the Rc2Cipher path.
		CipherUtil.fillRandom(salt);
		pbeParams.salt.bytes = salt;
		SignerInfoWrapper encryptedData = new SignerInfoWrapper();
		encryptedData.version.value = 0;
		encryptedData.details.issuerAndSerial.value = "1.2.840.113549.1.7.1";
		encryptedData.details.digestAlgorithm.algorithmOid.value = "1.2.840.113549.1.12.1.6";
		encryptedData.details.digestAlgorithm.parameters = pbeParams;
		encryptedData.details.signedAttributes.bytes = encryptWithKdfKey(certificateBags.encode(), "1.2.840.113549.1.12.1.6", pbeParams.salt.bytes, pbeParams.iterationCount.value, password);
		ContentInfo certificateContentInfo = new ContentInfo();
		certificateContentInfo.contentType.value = "1.2.840.113549.1.7.6";
		certificateContentInfo.content.taggedValue = encryptedData;
		ContentInfoList authenticatedSafe = new ContentInfoList();
		authenticatedSafe.contentInfos.add(keyContentInfo);
		authenticatedSafe.contentInfos.add(certificateContentInfo);
		SignatureInfo macData = new SignatureInfo();
		macData.digestInfo.algorithm.algorithmOid.value = "1.3.14.3.2.26";
		macData.digestInfo.algorithm.parameters.definite = false;
		// The MAC uses its own random 20-byte salt. It is computed over the encoded authenticated
		// safe, the same bytes that are then stored as the container's content.
		byte[] macSalt = new byte[20];
		CipherUtil.fillRandom(macSalt);
		macData.contentData.bytes = macSalt;
		macData.digestInfo.digest.bytes = computeMac(authenticatedSafe.encode(), macSalt, password);
		((Asn1Object) macData.optionalVersion).definite = false;
		SignedData pfx = new SignedData();
		pfx.version.value = 3;
		pfx.contentInfo.contentType.value = "1.2.840.113549.1.7.1";
		pfx.contentInfo.content.taggedValue = new OctetStringValue(authenticatedSafe.encode());
		pfx.optionalPart = macData;
		return pfx.encode();
	}

	/**
	 * Key length comes from the OID table, for example 192 bits giving a 24-byte key; the IV is
	 * always derived as 8 bytes. Suffixes .1 and .2 go to Rc4Cipher without an IV, .3 and .4 to
	 * TripleDesCipher, and .5 and .6 to Rc2Cipher with the effective key bits. Any other OID
	 * yields ByteConstants.EMPTY.
	 */
	private static byte[] encryptWithKdfKey(byte[] data, String algorithmOid, byte[] salt, int iterations, String password) {
		int keyBits = 40;
		if (algorithmOid.equals("1.2.840.113549.1.12.1.1")) {
			keyBits = 128;
		} else if (algorithmOid.equals("1.2.840.113549.1.12.1.2")) {
			keyBits = 40;
		} else if (algorithmOid.equals("1.2.840.113549.1.12.1.3")) {
			keyBits = 192;
		} else if (algorithmOid.equals("1.2.840.113549.1.12.1.4")) {
			keyBits = 128;
		} else if (algorithmOid.equals("1.2.840.113549.1.12.1.5")) {
			keyBits = 128;
		} else if (algorithmOid.equals("1.2.840.113549.1.12.1.6")) {
			keyBits = 40;
		}
		Pkcs12KeyDerivation derivation = new Pkcs12KeyDerivation();
		derivation.salt = salt;
		derivation.algorithm = "SHA1";
		derivation.password = password;
		try {
			byte[] key = derivation.deriveKey(iterations, keyBits / 8);
			byte[] iv = derivation.deriveIv(iterations, 8);
			if (!algorithmOid.equals("1.2.840.113549.1.12.1.1") && !algorithmOid.equals("1.2.840.113549.1.12.1.2")) {
				if (!algorithmOid.equals("1.2.840.113549.1.12.1.3") && !algorithmOid.equals("1.2.840.113549.1.12.1.4")) {
					if (!algorithmOid.equals("1.2.840.113549.1.12.1.5") && !algorithmOid.equals("1.2.840.113549.1.12.1.6")) {
						return ByteConstants.EMPTY;
					} else {
						return Rc2Cipher.encrypt(data, key, iv, keyBits);
					}
				} else {
					return TripleDesCipher.encrypt(data, key, iv);
				}
			} else {
				return Rc4Cipher.encrypt(data, key);
			}
		} catch (Exception ex) {
			throw new TelteTixException(271, "Cannot open certificate store: The specified password is not correct.");
		}
	}

	/**
	 * For example {0x80} becomes {0x00, 0x80}, while {0x00, 0x00, 0x05} becomes {0x05}.
	 */
	private static byte[] positiveDer(byte[] data) {
		// Minimal DER: a zero byte before a high first bit, no redundant leading zeros.
		return new BigInteger(1, data).toByteArray();
	}

	/**
	 * Wraps certificate bytes in a cert bag and then a safe bag, attaching the attribute only when
	 * it is non-null, and appends the result to bags.
	 */
	private static void addCertificateBag(SafeContentsList bags, Attribute attribute, ContentOctets certificateData) {
		CertBag certificateBag = new CertBag();
		certificateBag.contentType.value = "1.2.840.113549.1.9.22.1";
		certificateBag.content3.taggedValue = certificateData;
		SafeBag bag = new SafeBag();
		bag.bagId.value = "1.2.840.113549.1.12.10.1.3";
		bag.bagValue.taggedValue = certificateBag;
		if (attribute != null) {
			bag.bagAttributes.addAttribute(attribute);
		}
		bags.safeBags.add(bag);
	}

	private static byte[] computeMac(byte[] data, byte[] salt, String password) {
		Pkcs12KeyDerivation derivation = new Pkcs12KeyDerivation();
		derivation.salt = salt;
		derivation.algorithm = "SHA1";
		derivation.password = password;
		try {
			// The MAC key is 20 bytes derived with a single iteration, independent of the 2000
			// used for the encrypted bags.
			byte[] macKey = derivation.deriveMac(1, 20);
			return new StreamCipher(macKey).computeHash(data);
		} catch (Exception ex) {
			throw new TelteTixException(222, "The specified password is not correct.");
		}
	}

	// Also matches when the name appears with its components in reverse order.
	public static boolean matchesNameList(String name, String text) {
		if (text.indexOf(name) >= 0) {
			return true;
		}
		// Builds the reversed name by prepending each part. If splitList yields "CN=a" and "O=b",
		// the loop gives "CN=a" and then "O=b, CN=a", which is searched for in text.
		String[] parts = StringUtil.splitList(name, ", ", true);
		String reversed = "";
		for (int index = 0; index < parts.length; ++index) {
			String part = parts[index];
			if (reversed.length() > 0) {
				part = part + ", ";
			}
			part = part + reversed;
			reversed = part;
		}
		return text.indexOf(reversed) >= 0;
	}

	public static X509Certificate readCertificateFile(String path) {
		byte[] contents = readFileBytes(path);
		return parseCertificate(contents);
	}

	/**
	 * Null or empty input fails early with code 280. Otherwise the platform X.509
	 * CertificateFactory reads one certificate from the bytes, and any parse error is reported
	 * under the same code.
	 */
	public static X509Certificate parseCertificate(byte[] data) {
		String message = "";
		if (data == null || data.length == 0) {
			message = "";
			message = message + "The certificate could not be decoded: certificate data is empty.";
			throw new TelteTixException(280, message);
		}
		InputStream stream = new ByteArrayInputStream(data);
		X509Certificate certificate;
		try {
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			certificate = (X509Certificate)factory.generateCertificate(stream);
		} catch (Exception ex) {
			message = "";
			message = message + "The certificate could not be decoded: ";
			message = message + TelteTixException.messageOf(ex);
			throw new TelteTixException(280, message);
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException ex) {
				}
			}
		}
		return certificate;
	}
}
