/*
 * Loads a key or certificate file into memory and answers certificate-store queries from what was
 * parsed; saving, importing, renaming and signing all throw. loadStore records the password and
 * store type, then parseStore reads PEM blocks when any are found, and otherwise reads a binary
 * certificate or an SSH public key. Certificates go into the certs vector and the single key goes
 * into keyEntry, which decodeKey builds from the block's category and headers. The getters then
 * read these fields, converting ASN.1 certificate structures into names, dates, JCA keys and PEM
 * text. setSubject must run before loadStore for its subject to reach the key decoders, and
 * getCertificateInfo must run before getX509Certificate, since it fills certBytes.
 */
package EvnoTo;

import java.io.File;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Vector;

public class KeyFileStore extends ByteConstants implements CertStore {
	
	/**
	 * The one decoded key; each key block parsed replaces it, so with several key blocks the last
	 * one is kept. Stays null when only certificates were loaded.
	 */
	public CryptoKeyBase keyEntry = null;
	public String subject = "";
	public String password = "";
	/**
	 * CertificateEntry objects in the order their blocks were read; chain building, matching and
	 * the "first certificate" fallback all depend on this order.
	 */
	public Vector certs = new Vector();
	public String issuer = "";
	public int storeType = 0;
	/**
	 * Encoding of the last result from getCertificateInfo; getX509Certificate parses it and
	 * returns null while it is still empty.
	 */
	public byte[] certBytes = EMPTY;
	public byte[] publicKeyBytes = EMPTY;
	/**
	 * Raw text of a public key loaded directly, either the whole PEM block or the SSH key bytes.
	 * When non-empty, getCertificateInfo reports this key instead of any certificate.
	 */
	public byte[] sshPublicKey = EMPTY;
	
	public KeyFileStore() {
		super(new Object());
	}
	
	/**
	 * The password is stored before parsing because parseStore reads the field to guess whether an
	 * untyped block is private.
	 */
	public void loadStore(int storeType, byte[] storeData, String password) {
		this.password = password;
		this.storeType = storeType;
		parseStore(storeType, storeData);
	}
	
	/**
	 * Both local strings hold the same input text. For store types 6 and 8, and for type 10 when
	 * the text names an existing file, the text is used as a path and replaced by that file's
	 * bytes. Any other input is parsed as given.
	 */
	private void parseStore(int storeType, byte[] storeData) {
		String rawData = StringUtil.bytesToString(storeData);
		String storeName = StringUtil.bytesToString(storeData);
		
		if ((storeType==6) || (storeType==8) || (storeType==10 && (new File(storeName)).exists())) {
			storeData = CertificateUtil.readFileBytes(storeName);
			rawData = StringUtil.bytesToString(storeData);
		}
		
		// first, try to decode the input as armored data.
		RecordReader pemRecords = CertificateUtil.PEM_BLOCK_PATTERN.match(rawData);
		
		// Each PEM block is handled in turn, so a single file can supply several certificates plus
		// a key.
		if (pemRecords.found) {
			do {
				String originalData = pemRecords.group(0);
				String dataType = pemRecords.group(3);
				String dataCategory = pemRecords.group(5);
				String dataPrivacy = pemRecords.group(7);
				String encodedHeaders = pemRecords.group(8);
				String encodedData = pemRecords.group(9);
				
				// An untyped block is accepted only for store types outside 6 to 9. For type 10
				// the category is built from the privacy text as captured, before that privacy is
				// replaced by the password-based guess below.
				if (dataType == null || dataType.length()==0) {
					// if there isn't a data type, assign one based on the store type specified by the caller.
					switch (storeType) {
						case 6: case 7: case 8: case 9: {
							throw new TelteTixException(271, "Cannot open certificate store: public key encoding method is unknown.");
						}
						case 10: { dataCategory = "SSH2 " + dataPrivacy; break; }
					}
					// if there is a password, then it should be a private key, otherwise should not be.
					dataPrivacy = ((password != null) && (password.length() > 0)) ? "PRIVATE" : "PUBLIC";
				}
				
				// Certificate blocks are base64-decoded by normalizeBytes and appended, so they
				// never touch keyEntry.
				if ((dataType != null) && dataType.equalsIgnoreCase("CERTIFICATE")) {
					// this is a certificate. add it to the list.
					byte[] fullCertificate = StringUtil.toBytes(encodedData);
					fullCertificate = CertificateUtil.normalizeBytes(fullCertificate);
					CertificateEntry entry = new CertificateEntry();
					entry.certificate = parseCertificate(fullCertificate);
					certs.add(entry);
				} else {
					// this is a key. add it as the key entry.
					if (StringUtil.sameIgnoreCase(dataPrivacy, "PUBLIC")) {
						sshPublicKey = StringUtil.toBytes(originalData);
					}
					keyEntry = decodeKeyFromStrings(encodedData, password, encodedHeaders, dataPrivacy, dataCategory, subject);
				}
			} while (pemRecords.next());
		} else {
			// no armored data found; treat the input as binary data.
			if ((storeType == 8) || (storeType == 9)) {
				CertificateEntry entry = new CertificateEntry();
				byte[] normData = CertificateUtil.normalizeBytes(storeData);
				entry.certificate = parseCertificate(normData);
				certs.add(entry);
			} else if (storeType == 10) {
				// try to decode the input as an SSH key.
				RecordReader keyRecords = CertificateUtil.SSH_KEY_PATTERN.match(rawData);

				// If the text matches the SSH key line pattern, only its second group is kept as
				// key data; otherwise the whole input is passed on unchanged.
				if (keyRecords.found) {
					storeData = StringUtil.toBytes(keyRecords.group(2));
				}

				// try decoding the key-data.
				sshPublicKey = storeData;
				// Binary SSH input is always decoded as a public key with no password and no
				// headers.
				keyEntry = decodeKey(storeData, "", "", "PUBLIC", "SSH2 PUBLIC", subject);
			} else {
				throw new TelteTixException(271, "Cannot open certificate store: could not read store data.");
			}
		}
	}
	
	/**
	 * Converts the armored text to bytes and delegates to decodeKey, which base64-decodes it.
	 */
	private static CryptoKeyBase decodeKeyFromStrings(String keyData, String storePassword, String headers, String privacy, String category, String subject) {
		return decodeKey(StringUtil.toBytes(keyData), storePassword, headers, privacy, category, subject);
	}
	
	/**
	 * Chooses a key reader from the category text. SSH2 encrypted keys are decrypted from an inner
	 * container, other private categories are decrypted using the PEM DEK-Info data, and public
	 * categories are read directly. Any category or algorithm with no matching reader leaves entry
	 * null and ends in the exception below.
	 */
	private static CryptoKeyBase decodeKey(byte[] keyData, String storePassword, String headers, String privacy, String category, String subject) {
		String dekAlgorithm = null;
		byte[] dekInitVector = null;
		boolean isPrivate = ((privacy != null) && privacy.equalsIgnoreCase("PRIVATE"));
		CryptoKeyBase entry = null;
		
		// Only the DEK-Info header is used; other headers are skipped. Its value must contain a
		// comma, because the second element is read without a length check.
		if ( (headers != null) && (headers.length()>0) ) {
			// try to get an initial vector, so we can decrypt the data.
			RecordReader headerRecords = CertificateUtil.PEM_HEADER_PATTERN.match(headers);
			
			if (headerRecords.found) {
				do {
					String headerName = headerRecords.group(1);
					String headerData = headerRecords.group(2);
					
					if (headerData != null && headerData.length()>0) {
						headerData = headerData.trim();
						
						if (headerName.equalsIgnoreCase("DEK-Info")) {
							// extract the iv from the DEK header, for use with decrypting data.
							String[] dekinfo = StringUtil.splitString(headerData, ",", true);
							dekAlgorithm = dekinfo[0];
							// The text after the comma becomes the IV bytes, passed through
							// truncateBytes with a length of 8, and the text before it names the
							// cipher for decryptPayload.
							dekInitVector = StringUtil.truncateBytes(8, StringUtil.toBytes(dekinfo[1]));
						}
					}
				} while (headerRecords.next());
			}
		}
		
		// unpack the key data from its base64 encoding.
		byte[] binaryData = CertificateUtil.normalizeBytes(keyData);
		
		// SSH2 encrypted keys carry their cipher name inside the binary data, so the DEK-Info
		// values are not used on this path.
		if (category.equalsIgnoreCase("SSH2 ENCRYPTED PRIVATE")) {
			
			DataReader dataReader = new DataReader(binaryData);
			
			// check for the header 0x3F6FF9EB that marks an encrypted SSH2 key.
			if (dataReader.readInt() != 0x3F6FF9EB) {
				String reason = "Cannot open certificate store: invalid header in \"" + category + "\" data.";
				throw new TelteTixException(271, reason);
			}
			// skip the next integer field.
			dataReader.readInt();
			// read the name of the algorithm, which should tell us how to parse the encrypted data.
			String algorithm = dataReader.readString();
			// read the name of the encryption algorithm and the encrypted data, and decrypt it.
			String encryptionName = dataReader.readString();
			byte[] encryptedData = dataReader.readBytes();
			// The true flag selects the mode used for this container, unlike the PEM path below,
			// which passes false along with the DEK-Info cipher and IV.
			binaryData = CertificateUtil.decryptPayload(encryptedData, storePassword, encryptionName, null, true);
			
			// The algorithm is lowercased so that prefix matching ignores case. A prefix other
			// than the two below leaves entry null.
			algorithm = algorithm.toLowerCase();
			
			if (algorithm.startsWith("if-modn{sign{rsa")) {
				entry = new RsaPrivateKeyReader(binaryData, subject);
			} else if (algorithm.startsWith("dl-modp{sign{dsa")) {
				entry = new DsaPrivateKeyReader(binaryData, subject);
			}
		} else if (isPrivate) {
			// decrypt the data first.
			binaryData = CertificateUtil.decryptPayload(binaryData, storePassword, dekAlgorithm, dekInitVector, false);
			
			if (category.equalsIgnoreCase("RSA PRIVATE")) {
				entry = new RsaPrivateKeyDecoder(binaryData, subject);
			} else if (category.equalsIgnoreCase("DSA PRIVATE")) {
				entry = new DsaPrivateKeyDecoder(binaryData, subject);
			}
		} else {
			if (category.equalsIgnoreCase("RSA PUBLIC")) {
				entry = new RsaPublicKeyDecoder(binaryData, subject);
			} else if (category.equalsIgnoreCase("DSA PUBLIC")) {
				entry = new DsaPublicKeyDecoder(binaryData, subject);
			} else if (category.equalsIgnoreCase("SSH2 PUBLIC")) {
				// The same reader is passed on after the algorithm name has been read, so the RSA
				// and DSA readers continue from the next field.
				DataReader dataReader = new DataReader(binaryData);
				// read the first few bytes in the data stream, and use it to determine which type of algorithm this is.
				String algorithm = dataReader.readString();
				
				if (algorithm.equalsIgnoreCase("ssh-rsa")) {
					entry = new RsaKeyReader(dataReader, subject);
				} else if (algorithm.equalsIgnoreCase("ssh-dss")) {
					entry = new DsaKeyReader(dataReader, subject);
				} else {
					throw new TelteTixException(271, "Cannot open certificate store: unrecognized SSH public key algorithm.");
				}
			}
		}
		
		if (entry == null) {
			throw new TelteTixException(271, "Cannot open certificate store: the private key format is unknown.");
		}
		
		return entry;
	}
	
	/**
	 * Decodes DER bytes into the certificate structure that every getter below reads from.
	 */
	private ExtendedCertificateOrCertificate parseCertificate(byte[] certificate) {
		ExtendedCertificateOrCertificate newCert = new ExtendedCertificateOrCertificate();
		newCert.decode(certificate);
		return newCert;
	}
	
	/**
	 * Picks a certificate by subject and thumbprint, then fills a CertInfo from it. A "*" subject
	 * selects the last entry. An exact case-insensitive subject match replaces the current pick, a
	 * substring match is taken only while nothing is picked, and a full-DER byte match always
	 * replaces it. A later entry can still override an earlier match.
	 */
	public CertInfo getCertificateInfo(String subject, byte[] thumbprint) {
		CertificateEntry searchedCertEntry = null;
		
		for (int i = 0; i < certs.size(); i++) {
			CertificateEntry entry = (CertificateEntry) certs.get(i);
			String parsedSubject = getSubjectName(entry.certificate);
			
			if (subject.equals("*")) {
				searchedCertEntry = entry;
			} else if (StringUtil.sameIgnoreCase(parsedSubject, subject)) {
				searchedCertEntry = entry;
			} else if (searchedCertEntry == null && parsedSubject.toLowerCase().indexOf(subject.toLowerCase()) > -1) {
				searchedCertEntry = entry;
			}
			
			if (StringUtil.bytesEqual(thumbprint, getDer(entry.certificate))) {
				searchedCertEntry = entry;
			}
		}
		
		CertInfo certInfo = new CertInfo();
		
		// A directly loaded public key takes priority over any certificate match. This branch
		// reads keyEntry.keyType, so it relies on the key having been decoded, which parseStore
		// does whenever sshPublicKey is set.
		if (sshPublicKey != null && sshPublicKey.length>0) {
			// a public key was loaded directly into the store.
			certInfo.setEncoded(sshPublicKey);
			if (keyEntry.keyType == 1) {
				certInfo.keyAlgorithm = "RSA";
			} else if (keyEntry.keyType == 2) {
				certInfo.keyAlgorithm = "DSA";
			}
		} else if (searchedCertEntry != null) {
			// The issuer field receives the subject name, and that same value is copied into
			// certInfo.subject.
			issuer = getSubjectName(searchedCertEntry.certificate);
			certInfo.setEncoded(getDer(searchedCertEntry.certificate));
			certInfo.notBefore = getNotBefore(searchedCertEntry.certificate);
			certInfo.notAfter = getNotAfter(searchedCertEntry.certificate);
			certInfo.extensions = getExtensions(searchedCertEntry.certificate);
			certInfo.issuer = getIssuerName(searchedCertEntry.certificate);
			certInfo.alias = searchedCertEntry.name;
			certInfo.keyAlgorithm = getKeyAlgorithm(searchedCertEntry.certificate);
			certInfo.keySize = getKeySize(searchedCertEntry.certificate);
			certInfo.serialNumber = getSerialNumber(searchedCertEntry.certificate);
			certInfo.signatureAlgorithm = getSignatureAlgorithm(searchedCertEntry.certificate);
			certInfo.subject = issuer;
			// The stored version is zero-based, so a stored value of 2 is reported as 3.
			certInfo.version = ((VersionNumber) searchedCertEntry.certificate.certificate.tbs.version.taggedValue).value + 1;
		} else if (keyEntry == null) {
			throw new TelteTixException(272, "Cannot find specified certificate.");
		}
		
		// Saved so that getX509Certificate can parse the last reported certificate.
		certBytes = certInfo.encoded;
		return certInfo;
	}
	
	public void removeKey(String thumbprint) {
		throw new TelteTixException(702, "Not implemented.");
	}
	
	public byte[] getDer(ExtendedCertificateOrCertificate cert) {
		return cert.encode();
	}
	
	public String getNotBefore(ExtendedCertificateOrCertificate cert) {
		// The ASN.1 time value is parsed and reformatted into a day-month-year form with a 24-hour
		// clock.
		return Dates.format(Dates.parseTime(cert.certificate.tbs.validity.notBefore.value), "dd-MMM-yyyy HH:mm:ss");
	}
	
	public String getNotAfter(ExtendedCertificateOrCertificate cert) {
		return Dates.format(Dates.parseTime(cert.certificate.tbs.validity.notAfter.value), "dd-MMM-yyyy HH:mm:ss");
	}
	
	/**
	 * Returns an empty list unless the extensions element is present with a definite length. Each
	 * extension becomes a pair of its OID and the encoded value object.
	 */
	public Vector getExtensions(ExtendedCertificateOrCertificate cert) {
		Vector list = new Vector();
		
		if (((Asn1Object) cert.certificate.tbs.extensions).definite) {
			ExtensionList extentionList = new ExtensionList();
			extentionList.decode(((Asn1Object) cert.certificate.tbs.extensions).content);
			
			for (int i = 0; i < extentionList.extensions.size(); i++) {
				Extension digestInfo = (Extension) extentionList.extensions.get(i);
				list.add(new ByteData(digestInfo.algorithm.value, digestInfo.digest.encode()));
			}
		}
		
		return list;
	}
	
	/**
	 * Builds a comma-separated distinguished name in encoding order. Tag 0x1E (BMPString) is
	 * decoded as UTF-16BE, and other strings use bytesToString. For example, RDNs with values Foo
	 * and "Bar,Inc", and OIDs that oidName maps to CN and O, give CN=Foo, O="Bar,Inc".
	 */
	public String getIssuerName(ExtendedCertificateOrCertificate cert) {
		Vector names = cert.certificate.tbs.issuer.content2.entries;
		String commaSep = "";
		String s = "";
		
		for (int i = 0; i < names.size(); i++) {
			RelativeDistinguishedName name = (RelativeDistinguishedName) names.get(i);
			Vector params = name.attributes;
			
			for (int j = 0; j < params.size(); j++) {
				AttributeTypeValue item = (AttributeTypeValue) params.get(j);
				String oid = item.attributeType.value;
				String value = "";
				
				if (item.attributeValue.tag == 0x1E) {
					value = StringUtil.decodeString(item.attributeValue.content, "UTF-16BE");
				} else {
					value = StringUtil.bytesToString(item.attributeValue.content);
				}
				
				if (value.indexOf(",") >= 0) {
					value = "\"" + value + "\"";
				}
				
				// OIDs that oidName does not know stay in dotted form.
				if (CertificateUtil.oidName(oid) != null) {
					oid = CertificateUtil.oidName(oid);
				}
				
				commaSep = (s.length()>0) ? ", " : "";
				s += commaSep + oid + "=" + value;
			}
		}
		
		return s;
	}
	
	/**
	 * Wraps the whole SubjectPublicKeyInfo encoding in a PEM label chosen by the key OID. Any
	 * other algorithm returns its DER bytes converted directly to a string.
	 */
	public static String getPublicKeyEncoded(ExtendedCertificateOrCertificate cert) {
		byte[] publicKeyBytes = cert.certificate.tbs.subjectPublicKeyInfo.encode();
		String keyalg = cert.certificate.tbs.subjectPublicKeyInfo.algorithm.algorithmOid.value;
		
		if (keyalg.equals("1.2.840.113549.1.1.1")) {
			publicKeyBytes = StringUtil.encodePem(publicKeyBytes, "RSA PUBLIC KEY");
		} else if (keyalg.equals("1.2.840.10040.4.1")) {
			publicKeyBytes = StringUtil.encodePem(publicKeyBytes, "DSA PUBLIC KEY");
		}
		
		return StringUtil.bytesToString(publicKeyBytes);
	}
	
	/**
	 * Only the two OIDs below are named; any other key algorithm gives an empty string.
	 */
	public String getKeyAlgorithm(ExtendedCertificateOrCertificate cert) {
		String oid = cert.certificate.tbs.subjectPublicKeyInfo.algorithm.algorithmOid.value;
		
		if (oid.equals("1.2.840.113549.1.1.1")) {
			return "RSA";
		} else if (oid.equals("1.2.840.10040.4.1")) {
			return "DSA";
		}
		
		return "";
	}
	
	/**
	 * RSA keys measure the modulus and DSA keys measure the public value; any other key type gives
	 * 0.
	 */
	public int getKeySize(ExtendedCertificateOrCertificate cert) {
		Asn1Object keyData = cert.certificate.tbs.subjectPublicKeyInfo.publicKey;
		
		if (keyData instanceof RsaPublicKey) {
			return getBitLength(((RsaPublicKey) keyData).modulus.encoded);
		} else if (keyData instanceof BigIntegerValue) {
			return getBitLength(((BigIntegerValue) keyData).encoded);
		}
		
		return 0;
	}
	
	/**
	 * Rounds the bit length up to a multiple of 8. For example, a modulus with 1023 significant
	 * bits gives (1023+7)/8 = 128, and 128*8 = 1024.
	 */
	private int getBitLength(byte[] value) {
		BigInteger val = new BigInteger(value);
		int numBits = val.bitLength();
		return ((numBits+7) / 8) * 8;
	}
	
	/**
	 * Reads the bytes as unsigned and pads the uppercase hex with leading zeros to two digits per
	 * byte. For example, bytes 00 1A 2B give 1A2B, padded to 001A2B.
	 */
	public String getSerialNumber(ExtendedCertificateOrCertificate cert) {
		byte[] encoded = cert.certificate.tbs.serialNumber.encoded;
		String s = (new BigInteger(1, encoded)).toString(16).toUpperCase();
		for (int i=s.length(); i<(encoded.length * 2); i++) {
			s = "0" + s;
		}
		return s;
	}
	
	/**
	 * Three OIDs map to fixed labels; any other OID is returned as its dotted string.
	 */
	public String getSignatureAlgorithm(ExtendedCertificateOrCertificate cert) {
		String oid = cert.certificate.signatureAlgorithm.algorithmOid.value;
		
		if (oid.equals("1.3.14.3.2.29")) {
			return "sha1RSA";
		} else if (oid.equals("1.2.840.113549.1.1.5")) {
			return "RSA_SHA1RSA";
		} else if (oid.equals("1.2.840.10040.4.3")) {
			return "DATA_STRUCTURE";
		}
		
		return oid;
	}
	
	/**
	 * Same rendering as getIssuerName, applied to the subject. The matching code elsewhere
	 * compares against this exact text.
	 */
	public String getSubjectName(ExtendedCertificateOrCertificate cert) {
		Vector names = cert.certificate.tbs.subject.content2.entries;
		String commaSep = "";
		String s = "";
		
		for (int i = 0; i < names.size(); i++) {
			RelativeDistinguishedName name = (RelativeDistinguishedName) names.get(i);
			Vector params = name.attributes;
			
			for (int j = 0; j < params.size(); j++) {
				AttributeTypeValue item = (AttributeTypeValue) params.get(j);
				String oid = item.attributeType.value;
				String value = "";
				
				if (item.attributeValue.tag == 0x1E) {
					value = StringUtil.decodeString(item.attributeValue.content, "UTF-16BE");
				} else {
					value = StringUtil.bytesToString(item.attributeValue.content);
				}
				
				if (value.indexOf(",") >= 0) {
					value = "\"" + value + "\"";
				}
				
				if (CertificateUtil.oidName(oid) != null) {
					oid = CertificateUtil.oidName(oid);
				}
				
				commaSep = (s.length()>0) ? ", " : "";
				s += commaSep + oid + "=" + value;
			}
		}
		
		return s;
	}
	
	/**
	 * Maps the zero-based stored version to a label; values outside 0 to 2 give an empty string.
	 */
	public String getVersion(ExtendedCertificateOrCertificate cert) {
		switch (((VersionNumber) cert.certificate.tbs.version.taggedValue).value) {
			case 0: return "V1";
			case 1: return "V2";
			case 2: return "V3";
		}
		return "";
	}
	
	/**
	 * Both arguments are ignored; the single loaded key is returned.
	 */
	public PrivateKey getPrivateKey(String thumbprint, String keyPassword) {
		if (keyEntry != null) {
			return keyEntry.privateKey;
		}
		
		return null;
	}
	
	/**
	 * Checks the loaded key before any certificate. The certificate search follows the
	 * getCertificateInfo rules but compares subjects case-sensitively, and it throws if thumbprint
	 * is null.
	 */
	public PublicKey getPublicKey(String thumbprint, byte[] keyThumbprint) {
		if (keyEntry != null) {
			return keyEntry.publicKey;
		}
		
		CertificateEntry searchedCertEntry = null;
		
		for (int i = 0; i < certs.size(); i++) {
			CertificateEntry entry = (CertificateEntry) certs.get(i);
			
			if (thumbprint.equals("*")) {
				searchedCertEntry = entry;
			} else if (getSubjectName(entry.certificate).equals(thumbprint)) {
				searchedCertEntry = entry;
			} else if (searchedCertEntry == null && getSubjectName(entry.certificate).indexOf(thumbprint) > -1) {
				searchedCertEntry = entry;
			}
			
			if (StringUtil.bytesEqual(keyThumbprint, getDer(entry.certificate))) {
				searchedCertEntry = entry;
			}
		}
		
		if (searchedCertEntry == null) {
			return null;
		}
		
		return toPublicKey(searchedCertEntry.certificate);
	}
	
	/**
	 * Rebuilds a JCA public key from the certificate's key fields, read as unsigned integers. Key
	 * types other than RSA and DSA give null, and any provider failure becomes error 280.
	 */
	public PublicKey toPublicKey(ExtendedCertificateOrCertificate cert) {
		if (cert == null) {
			return null;
		}
		
		PublicKey key = null;
		Asn1Object keyData = cert.certificate.tbs.subjectPublicKeyInfo.publicKey;
		
		try {
			if (keyData instanceof RsaPublicKey) {
				KeyFactory keyFactory = KeyFactory.getInstance("RSA");
				BigInteger modulus = new BigInteger(1, ((RsaPublicKey) keyData).modulus.encoded);
				BigInteger exponent = new BigInteger(1, ((RsaPublicKey) keyData).publicExponent.encoded);
				key = keyFactory.generatePublic(new RSAPublicKeySpec(modulus, exponent));
			} else if (keyData instanceof BigIntegerValue) {
				// DSA domain parameters come from the algorithm parameters, decoded as three
				// integers in the order p, q, g.
				IntegerTriple triple = new IntegerTriple();
				triple.decode(cert.certificate.tbs.subjectPublicKeyInfo.algorithm.parameters.encode());
				
				BigInteger ys = new BigInteger(1, ((BigIntegerValue) keyData).encoded);
				BigInteger ps = new BigInteger(1, triple.firstValue.encoded);
				BigInteger qs = new BigInteger(1, triple.secondValue.encoded);
				BigInteger gs = new BigInteger(1, triple.thirdValue.encoded);
				DSAPublicKeySpec dsaPublicKeySpec = new DSAPublicKeySpec(ys, ps, qs, gs);
				key = KeyFactory.getInstance("DSA").generatePublic(dsaPublicKeySpec);
			}
		} catch (Exception e) {
			throw new TelteTixException(280, "Could not validate key data.");
		}
		
		return key;
	}
	
	/**
	 * Unlike getPublicKey, a matching certificate is preferred here and the loaded key is only the
	 * fallback. The JCA encoding is wrapped in PEM only for RSA and DSA; otherwise the raw
	 * encoding is returned as a string, or an empty string when no key is found.
	 */
	public String getPublicKeyString(String thumbprint, byte[] keyThumbprint) {
		CertificateEntry searchedCertEntry = null;
		
		for (int i = 0; i < certs.size(); i++) {
			CertificateEntry entry = (CertificateEntry) certs.get(i);
			
			if (thumbprint.equals("*")) {
				searchedCertEntry = entry;
			} else if (getSubjectName(entry.certificate).equals(thumbprint)) {
				searchedCertEntry = entry;
			} else if (searchedCertEntry == null && getSubjectName(entry.certificate).indexOf(thumbprint) > -1) {
				searchedCertEntry = entry;
			}
			
			if (StringUtil.bytesEqual(keyThumbprint, getDer(entry.certificate))) {
				searchedCertEntry = entry;
			}
		}
		
		byte[] publicKeyBytes = EMPTY;
		Key publicKey = null;
		String keyType = "";
		
		if (searchedCertEntry != null && searchedCertEntry.certificate != null) {
			publicKey = toPublicKey(searchedCertEntry.certificate);
			keyType = getKeyAlgorithm(searchedCertEntry.certificate);
		} else if (keyEntry != null) {
			publicKey = keyEntry.publicKey;
			
			if (keyEntry.keyType == 1) {
				keyType = "RSA";
			} else if (keyEntry.keyType == 2) {
				keyType = "DSA";
			}
		}
		
		if (publicKey != null) {
			publicKeyBytes = publicKey.getEncoded();
		}
		
		if (keyType.equals("RSA")) {
			publicKeyBytes = StringUtil.encodePem(publicKeyBytes, "RSA PUBLIC KEY");
		} else if (keyType.equals("DSA")) {
			publicKeyBytes = StringUtil.encodePem(publicKeyBytes, "DSA PUBLIC KEY");
		}
		
		return StringUtil.bytesToString(publicKeyBytes);
	}
	
	/**
	 * The PEM label comes from getKeyType, which here equals keyEntry.keyType, because keyEntry
	 * has just been checked as non-null. Any exception while encoding yields null.
	 */
	public String getPrivateKeyString(String thumbprint, String password) {
		try {
			if (keyEntry == null) {
				return null;
			}
			
			Key privateKey = keyEntry.privateKey;
			byte[] privateKeyBytes = EMPTY;
			
			if (privateKey != null) {
				privateKeyBytes = privateKey.getEncoded();
			}
			
			switch(getKeyType()) {
				case 1: {
					privateKeyBytes = StringUtil.encodePem(privateKeyBytes, "RSA PRIVATE KEY");
					break;
				}
				case 2: {
					privateKeyBytes = StringUtil.encodePem(privateKeyBytes, "DSA PRIVATE KEY");
					break;
				}
			}
			
			return StringUtil.bytesToString(privateKeyBytes);
		} catch (Exception e) { return null; }
	}
	
	/**
	 * The thumbprint is ignored, and any exception is reported as false.
	 */
	public boolean hasPrivateKey(String thumbprint) {
		try {
			if (keyEntry == null) {
				return false;
			}
			
			return keyEntry.privateKey != null;
		} catch (Exception e) { return false; }
	}
	
	public String getContainerName(String thumbprint) {
		return "";
	}
	
	/**
	 * Sets the subject passed to the key decoders, so it must be called before loadStore. A "*"
	 * value is cleared to an empty string.
	 */
	public void setSubject(String subject) {
		this.subject = StringUtil.normalize(subject);
		if (this.subject.equals("*")) {
			this.subject = "";
		}
	}
	
	/**
	 * Returns 0 for an empty store, -1 when only certificates were loaded, and otherwise the key's
	 * own type, which the code elsewhere treats as 1 for RSA and 2 for DSA.
	 */
	public int getKeyType() {
		if (keyEntry == null) {
			return (certs.size()>0) ? -1 : 0;
		} else {
			return keyEntry.keyType;
		}
	}
	
	/**
	 * Starts from the entry whose name equals the thumbprint, keeping the last such entry, or from
	 * the first certificate when none matches. An empty store gives an empty array.
	 */
	public StoredCertificate[] getCertificateChain(String thumbprint) {
		Vector chain = new Vector();
		ExtendedCertificateOrCertificate ecoc = null;
		
		for (int i = 0; i < certs.size(); i++) {
			CertificateEntry entry = ((CertificateEntry) certs.get(i));
			if (entry.name.equals(thumbprint)) {
				ecoc = entry.certificate;
			}
		}
		
		if (ecoc == null && certs.size()>0) {
			ecoc = ((CertificateEntry) certs.get(0)).certificate;
		}
		
		if (ecoc != null) {
			chain.add(new StoredCertificate(StringUtil.encodePem(getDer(ecoc), "CERTIFICATE")));
			addChain(getSubjectName(ecoc), getIssuerName(ecoc), chain);
		}
		
		StoredCertificate arr[] = new StoredCertificate[chain.size()];
		arr = (StoredCertificate[]) chain.toArray(arr);
		return arr;
	}
	
	/**
	 * Follows issuer names up through certs, comparing exact strings. It stops at a certificate
	 * whose subject equals its issuer, or when no loaded certificate has the issuer as its
	 * subject. Only the first matching entry is followed.
	 */
	private void addChain(String subject, String issuer, Vector chain) {
		if (subject.equals(issuer)) {
			return;
		}
		
		for (int i = 0; i < certs.size(); i++) {
			CertificateEntry entry = (CertificateEntry) certs.get(i);
			
			if (issuer.equals(getSubjectName(entry.certificate))) {
				chain.add(new StoredCertificate(StringUtil.encodePem(getDer(entry.certificate), "CERTIFICATE")));
				addChain(getSubjectName(entry.certificate), getIssuerName(entry.certificate), chain);
				return;
			}
		}
	}
	
	/**
	 * Hands every loaded certificate to the manager as PEM, with its subject, issuer and serial
	 * number, in load order.
	 */
	public void exportCertificates(CertManager certList) throws Exception {
		for (int i = 0; i < certs.size(); i++) {
			ExtendedCertificateOrCertificate ecoc = ((CertificateEntry) certs.get(i)).certificate;
			certList.addCertListEntry(StringUtil.encodePem(getDer(ecoc), "CERTIFICATE"), getSubjectName(ecoc), getIssuerName(ecoc), getSerialNumber(ecoc), false);
		}
	}
	
	/**
	 * Parses each PEM element of the chain into a platform Certificate, keeping the chain order.
	 */
	public Certificate[] getCertificates(String thumbprint) {
		StoredCertificate[] c = getCertificateChain(thumbprint);
		Certificate[] result = new Certificate[c.length];
		for (int i = 0; i < c.length; i++) {
			result[i] = CertificateUtil.parseCertificate(c[i].getRawCertificate());
		}
		return result;
	}
	
	public void setPrivateKeyEntry(String alias, Certificate trustedCertificate, PrivateKey pkey, String keyPassword, Certificate[] chain) {
		throw new TelteTixException(702, "Functionality not available");
	}

	public void addCertificateEntry(String alias, int storeSubtype, int format, StoredCertificate storedCertificate, CertInfo certInfo, Vector chain, String keyPassword, int flags) {
		throw new TelteTixException(702, "Functionality not available");
	}

	public void setKeyPassword(String alias, String keyPassword) {
		throw new TelteTixException(702, "Functionality not available");
	}
	
	public void renameEntry(String oldAlias, String newAlias, String thumbprint) {
		throw new TelteTixException(702, "Functionality not available");
	}

	public void importKey(byte[] key, String password, String subject, int pass) {
		throw new TelteTixException(702, "Functionality not available");
	}

	public void saveCertificate(String alias, int storeSubtype, int format, StoredCertificate storedCertificate, CertInfo certInfo, Vector chain, String keyPassword, int flags) {
		throw new TelteTixException(702, "Functionality not available");
	}

	public String signData(byte[] data, long userData, int hashAlgorithm) {
		throw new TelteTixException(702, "Functionality not available");
	}
	
	/**
	 * Returns null until getCertificateInfo has stored encoded certificate bytes.
	 */
	public X509Certificate getX509Certificate() {
		if ( (certBytes != null) && (certBytes.length>0) ) {
			return CertificateUtil.parseCertificate(certBytes);
		}
		
		return null;
	}

	public void setCertificate(X509Certificate certificate) {
		throw new TelteTixException(702, "Functionality not available");
	}
}
