/*
 * Loads keys and X.509 certificates from PEM-style armored text, a bare base64 certificate or an
 * OpenSSH one-line public key, optionally read from a file named by the data, and answers lookups
 * against what was loaded. load stores the passphrase and parses; each certificate block appends a
 * CertEntry to entries, while each key block replaces the single key field, so the last key parsed
 * wins. Certificate queries select from entries by subject text, "*" or matching encoding, then
 * report fields read from the decoded ASN.1 structure. setAlias must precede load for parsed keys
 * to receive the alias.
 */
package MiteRex;

import java.io.File;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Vector;

public class KeyStoreImpl extends ProtocolBase implements CertificateStore
{
	/**
	 * The one loaded key; getKey, hasPrivateKey, getKeyType and the encoding methods all read it.
	 */
	private AbstractKey key = null;
	/**
	 * Alias handed to every key parsed after setAlias; empty until then.
	 */
	private String alias = "";
	/**
	 * Passphrase from the latest load; used to decrypt keys and, for blocks without a label, to
	 * decide whether the block counts as private.
	 */
	private String passphrase = "";
	/**
	 * Certificates in load order; no method of this class removes entries, so repeated loads
	 * append.
	 */
	public Vector entries = new Vector();

	public KeyStoreImpl()
	{
		super(new Object());
	}

	/**
	 * The normalized alias is given to keys parsed afterwards, so set it before load. "*" is
	 * stored as an empty alias.
	 */
	public void setAlias(String s)
	{
		alias = s;
		alias = StringUtil.normalize(alias);

		if (alias.equals("*"))
			alias = "";
	}

	public void load(int fileType, byte[] fileContents, String keyPassphrase)
	{
		// The passphrase must be stored before parsing, since parseStore and parsePrivateKey read
		// it during the same call.
		passphrase = keyPassphrase;

		parseStore(fileType, fileContents);
	}

	private void parseStore(int fileType, byte[] data)
	{
		String contents = StringUtil.toText(data);

		// for these types the data may be a file name instead of the store itself
		if ((fileType == 6) || (fileType == 8) || ((fileType == 10) && new File(contents).exists()))
		{
			// The file's bytes replace data as well as contents, so the base64 fallback branches
			// below also see the file's bytes rather than the name.
			data = CryptoUtil.readFile(contents);
			contents = StringUtil.toText(data);
		}

		// Matches one armored block: a BEGIN line of four or five dashes, an optional section of
		// Name: value header lines with backslash continuations, a base64 body, and an END line
		// whose dashes and label must repeat the BEGIN line's through backreferences \2 and \3.
		// Group 3 is the label, group 5 the text before KEY and group 7 PRIVATE or PUBLIC; for
		// "---- BEGIN SSH2 ENCRYPTED PRIVATE KEY ----" group 5 is "SSH2 ENCRYPTED PRIVATE".
		String regex = "((-{4,5})[ \\t]?BEGIN "
				+ "((((.+) (PRIVATE|PUBLIC)) KEY)|CERTIFICATE)" + "[ \\t]?\\2)(?:\\r\\n|\\r|\\n)*" // start line
				+ "((?:.*:(?:[ \\t](?:[^\\\\\\r\\n]*(?:\\\\(?:\\r\\n|\\r|\\n)?)?)*)?(?:\\r\\n|\\r|\\n))*)" // headers
				+ "(?:\\r\\n|\\r|\\n)*"
				+ "((?:[a-zA-Z0-9+/]+={0,2}(?:\\r\\n|\\r|\\n)?)+)(?:\\r\\n|\\r|\\n)*" // body
				+ "(\\2[ \\t]?END \\3[ \\t]?\\2)(?:\\r\\n|\\r|\\n)*"; // end line

		RegexMatcher matcher = new RegexMatcher(regex, 6);
		if (matcher.matches(contents))
		{
			// Each pass handles the current block, then find looks for the next one; certificates
			// accumulate while a later key block overwrites an earlier key.
			do
			{
				String label = matcher.group(3);
				String keyType = matcher.group(5);
				String keyState = matcher.group(7);
				String headerstext = matcher.group(8);
				String base64contents = matcher.group(9);

				// Without a label the key type cannot come from the armor: types 6 to 9 reject the
				// block, type 10 rebuilds an SSH2 type from the state text, and keyState is then
				// set from whether a passphrase was supplied.
				if ((label == null) || (label.length() == 0))
				{
					switch (fileType)
					{
					case 6:
					case 7:
					case 8:
					case 9:
						throw new ControlException(271, "Cannot open certificate store: public key encoding method is unknown.");
					case 10:
						keyType = "SSH2 " + keyState;
						break;
					default:
					}
					if ((passphrase != null) && (passphrase.length() > 0))
						keyState = "PRIVATE";
					else
						keyState = "PUBLIC";
				}

				// Any other label, null included, goes to parsePrivateKey, which throws if it
				// recognizes no format.
				if ((label != null) && label.equalsIgnoreCase("CERTIFICATE"))
				{
					CertEntry certificate = new CertEntry();

					certificate.x509 = parseCertificate(CryptoUtil.decodeBase64(StringUtil.toBytes(base64contents)));
					entries.add(certificate);
				}
				else
					key = parsePrivateKey(base64contents, passphrase, headerstext, keyState, keyType, alias);
			}
			while (matcher.find());
		}
		else if ((fileType == 8) || (fileType == 9))
		{
			// With no armor, types 8 and 9 treat the whole data as one base64-encoded certificate.
			CertEntry certificate = new CertEntry();

			certificate.x509 = parseCertificate(CryptoUtil.decodeBase64(data));
			entries.add(certificate);
		}
		else if (fileType == 10)
		{
			// Accepts "ssh-rsa" or "ssh-dsa" followed by base64 and an optional comment; when the
			// text does not match, the whole data is base64-decoded as it stands.
			RegexMatcher reMatcher10 = new RegexMatcher("ssh-(rsa|dsa) ([a-zA-Z0-9+/]+={0,2})(?: (.*))?", 6);

			if (reMatcher10.matches(contents))
			{
				contents = reMatcher10.group(2);
				data = StringUtil.toBytes(contents);
			}
			data = CryptoUtil.decodeBase64(data);

			// The decoded blob starts with a length-prefixed algorithm name that picks the parser,
			// which then continues reading from the same buffer position.
			PacketBuffer buf = new PacketBuffer(data);
			String algorithm = buf.readLengthPrefixedText();
			if (algorithm.equalsIgnoreCase("ssh-rsa"))
			{
				key = new RsaPublicKeyParser(buf, alias);
			}
			else if (algorithm.equalsIgnoreCase("ssh-dss"))
			{
				key = new DsaPrivateKeyParser(buf, alias);
			}
			else
				throw new ControlException(271, "Cannot open certificate store: unrecognized SSH public key algorithm.");
		}
		else
			throw new ControlException(271, "Cannot open certificate store: could not read store data.");
	}

	private X509Cert parseCertificate(byte[] data)
	{
		X509Cert cert = new X509Cert();
		cert.decode(data);
		return cert;
	}

	/**
	 * Builds the key from one armored block: headers may supply a cipher and IV, the body is
	 * base64-decoded, and keyType with pemTag chooses among the SSH2 encrypted, PEM private and
	 * public decoders. Throws ControlException 271 when none produces a key.
	 */
	private static AbstractKey parsePrivateKey(String keyStr, String passphrase, String headers,
			String pemTag, String keyType, String alias)
	{
		byte[] iv = null;
		boolean pemType = (pemTag != null) && (pemTag.equalsIgnoreCase("PRIVATE"));
		String algo = null;
		AbstractKey key = null;

		if ((headers != null) && (headers.length() > 0))
		{
			// Each match is one header line Name: value, where a value may continue onto further
			// lines ending in a backslash; group 1 is the name, group 2 the value.
			String regex = "(.*):(?:[ \\t]((?:[^\\\\\\r\\n]*(?:\\\\(?:\\r\\n|\\r|\\n))*)))?(?:\\r\\n|\\r|\\n)";
			RegexMatcher matcher = new RegexMatcher(regex, 6);
			if (matcher.matches(headers))
			{
				do
				{
					String hName = matcher.group(1);
					String hValue = matcher.group(2);
					if ((hValue != null) && (hValue.length() > 0))
					{
						hValue = hValue.trim();
						if (hName.equalsIgnoreCase("DEK-Info"))
						{
							// DEK-Info holds cipher and IV separated by a comma: the text before
							// it becomes algo, and iv is decoded from the hex text after it.
							String[] spacecases = StringUtil.split(hValue, ",", true);
							algo = spacecases[0];
							iv = StringUtil.decodeHex(8, StringUtil.toBytes(spacecases[1]));
						}
					}
				}
				while (matcher.find());
			}
		}

		// The body is still base64 text here; every branch below works on the decoded bytes.
		byte[] binData = StringUtil.toBytes(keyStr);
		binData = CryptoUtil.decodeBase64(binData);

		// This test must come before pemType, because an SSH2 encrypted block also carries PRIVATE
		// in group 7 and would otherwise take the PEM path.
		if (keyType.equalsIgnoreCase("SSH2 ENCRYPTED PRIVATE"))
		{
			PacketBuffer buf = new PacketBuffer(binData);
			int i = buf.readInt();

			// magic number expected at the start of the key blob
			if (i != 1064303083)
				throw new ControlException(271,
						"Cannot open certificate store: invalid header in \"" + keyType
								+ "\" data.");
			i = buf.readInt();
			// The algorithm name from the blob replaces any DEK-Info value, and fmt fills the same
			// decryptKey argument that the PEM branch fills with the DEK-Info cipher.
			algo = buf.readLengthPrefixedText();
			String fmt = buf.readLengthPrefixedText();
			byte[] data = buf.readLengthPrefixedBytes();
			data = CryptoUtil.decryptKey(data, passphrase, fmt, null, true);
			// Matched by lowercase prefix, so letter case and any text after the prefix do not
			// matter; any other algorithm leaves key null and leads to the exception at the end.
			String algoName = algo.toLowerCase();
			if (algoName.startsWith("if-modn{sign{rsa"))
				key = new EncryptedRsaKey(data, alias);
			else if (algoName.startsWith("dl-modp{sign{dsa"))
				key = new EncryptedDsaPrivateKey(data, alias);
		}
		else if (pemType)
		{
			// algo and iv stay null when no DEK-Info header was seen and are passed to decryptKey
			// as they are.
			binData = CryptoUtil.decryptKey(binData, passphrase, algo, iv, false);
			if (keyType.equalsIgnoreCase("RSA PRIVATE"))
				key = new RsaPrivateKeyDecoder(binData, alias);
			else if (keyType.equalsIgnoreCase("DSA PRIVATE"))
				key = new DsaPrivateKeyDecoder(binData, alias);
		}
		else
		{
			// Public blocks need no passphrase; an SSH2 PUBLIC body is read like the OpenSSH blob
			// in parseStore, algorithm name first.
			if (keyType.equalsIgnoreCase("RSA PUBLIC"))
				key = new RsaPublicKeyDecoder(binData, alias);
			else if (keyType.equalsIgnoreCase("DSA PUBLIC"))
				key = new DsaPublicKeyDecoder(binData, alias);
			else if (keyType.equalsIgnoreCase("SSH2 PUBLIC"))
			{
				PacketBuffer buf = new PacketBuffer(binData);
				String algorithm = buf.readLengthPrefixedText();
				if (algorithm.equalsIgnoreCase("ssh-rsa"))
					key = new RsaPublicKeyParser(buf, alias);
				else if (algorithm.equalsIgnoreCase("ssh-dss"))
					key = new DsaPrivateKeyParser(buf, alias);
			}
		}
		if (key != null)
			return key;
		throw new ControlException(271, "Cannot open certificate store: the private key format is unknown.");
	}

	/**
	 * Rules for choosing a certificate: "*" takes the last entry, and a later exact subject match
	 * overrides an earlier one. A substring match counts only if nothing is chosen yet. A hash
	 * equal to the full encoding overrides all. With no match an empty CertDetails is returned.
	 * getPublicKeyFor and getPublicKeyEncoding repeat this selection, so keep all three in step.
	 */
	public CertDetails getCertDetails(String subjectOrFilename, byte[] hash)
	{
		CertEntry certificate = null;

		// Example: with query "CN=a" and entries whose subjects are "CN=ab" then "CN=a", the first
		// is picked by substring and the second replaces it by exact match; in reverse order the
		// exact match is picked first and the later substring match is ignored.
		for (int i = 0; i < entries.size(); i++)
		{
			CertEntry cert = (CertEntry) entries.get(i);

			if (subjectOrFilename.equals("*"))
				certificate = cert;
			else if (getSubject(cert.x509).equals(subjectOrFilename))
				certificate = cert;
			else if ((certificate == null)
					&& (getSubject(cert.x509).indexOf(subjectOrFilename) > -1))
				certificate = cert;
			if (StringUtil.bytesMatch(hash, getEncoded(cert.x509)))
				certificate = cert;
		}

		CertDetails details = new CertDetails();

		if (certificate == null)
			return details;

		details.setEncoded(getEncoded(certificate.x509));
		details.notBefore = getValidFrom(certificate.x509);
		details.notAfter = getValidTo(certificate.x509);
		details.extensions = getExtensions(certificate.x509);
		details.issuer = getIssuer(certificate.x509);
		details.alias = certificate.alias;
		details.keyAlgorithm = getKeyAlgorithm(certificate.x509);
		details.keySize = getKeySize(certificate.x509);
		details.serialNumber = getSerialNumber(certificate.x509);
		details.signatureAlgorithm = getSignatureAlgorithm(certificate.x509);
		details.subject = getSubject(certificate.x509);
		details.version = getVersion(certificate.x509);
		return details;
	}

	public void setStorePassword(String newPassword)
	{
		throw new ControlException(702, "Not implemented.");
	}

	public byte[] getEncoded(X509Cert cert)
	{
		return cert.encode();
	}

	public String getValidFrom(X509Cert cert)
	{
		// The stored ASN.1 time is parsed and reformatted with the pattern dd-MMM-yyyy HH:mm:ss;
		// getValidTo does the same for notAfter.
		return DateUtils.formatDate(DateUtils.parseDate(cert.structure.tbsCertificate.validity.notBefore.value), "dd-MMM-yyyy HH:mm:ss");
	}

	public String getValidTo(X509Cert cert)
	{
		return DateUtils.formatDate(DateUtils.parseDate(cert.structure.tbsCertificate.validity.notAfter.value), "dd-MMM-yyyy HH:mm:ss");
	}

	@SuppressWarnings("unchecked")
	public Vector getExtensions(X509Cert cert)
	{
		// Stays empty when the extensions element has no known length; otherwise each extension
		// becomes a NamedData of its OID and extnValue.
		Vector ncvs = new Vector();
		if (((AsnElement) cert.structure.tbsCertificate.extensions).lengthKnown)
		{
			Extensions xts = new Extensions();
			xts.decode(((AsnElement) cert.structure.tbsCertificate.extensions).value);
			for (int i = 0; i < xts.extensions.size(); i++)
			{
				Extension xt = (Extension) xts.extensions.get(i);
				ncvs.add(new NamedData(xt.extnId.oid, xt.extnValue.value2));
			}
		}
		return ncvs;
	}

	public String getIssuer(X509Cert cert)
	{
		// Flattens every attribute of every RDN, in stored order, into name=value pairs joined by
		// ", ". getSubject builds the subject the same way, and certificate selection and addChain
		// compare these strings, so both formats must stay identical.
		Vector rDNs = cert.structure.tbsCertificate.issuer.names.rdns;
		String list = "";

		for (int i = 0; i < rDNs.size(); i++)
		{
			Vector attTypeValues = ((RelativeDistinguishedName) rDNs.get(i)).attributes;

			for (int n = 0; n < attTypeValues.size(); n++)
			{
				AttributeTypeAndValue attValue = (AttributeTypeAndValue) attTypeValues.get(n);
				String name = attValue.type.oid;
				String value = "";

				// tag 30 is a BMPString
				if (attValue.value.tag == 30)
					value = StringUtil.decodeText(attValue.value.value, "UTF-16BE");
				else
					value = StringUtil.toText(attValue.value.value);

				// A value holding a comma is quoted so the ", " separators stay unambiguous: the
				// value Sales, East is written as "Sales, East" in quotes.
				if (value.indexOf(",") >= 0)
					value = "\"" + value + "\"";

				// OIDs that oidToName knows are shown by name; the rest stay as dotted OID text.
				if (CryptoUtil.oidToName(name) != null)
					name = CryptoUtil.oidToName(name);
				list = list + ((list.length() > 0) ? ", " : "") + name + "=" + value;
			}
		}
		return list;
	}

	public static String getPublicKeyString(X509Cert cert)
	{
		// The whole SubjectPublicKeyInfo is encoded; for the two OIDs that getKeyAlgorithm maps to
		// RSA and DSA it is wrapped in PEM armor, otherwise the encoded bytes are turned straight
		// into text.
		byte[] contents = cert.structure.tbsCertificate.subjectPublicKeyInfo.encode();
		String algorithm = cert.structure.tbsCertificate.subjectPublicKeyInfo.algorithm.algorithm.oid;
		if (algorithm.equals("1.2.840.113549.1.1.1"))
			contents = StringUtil.toPem(contents, "RSA PUBLIC KEY");
		else if (algorithm.equals("1.2.840.10040.4.1"))
			contents = StringUtil.toPem(contents, "DSA PUBLIC KEY");
		return StringUtil.toText(contents);
	}

	public String getKeyAlgorithm(X509Cert cert)
	{
		String algorithm = cert.structure.tbsCertificate.subjectPublicKeyInfo.algorithm.algorithm.oid;
		if (algorithm.equals("1.2.840.113549.1.1.1"))
			return "RSA";
		else if (algorithm.equals("1.2.840.10040.4.1"))
			return "DSA";
		// Any algorithm OID besides the two recognized gives an empty string.
		return "";
	}

	public int getKeySize(X509Cert cert)
	{
		// Only RSA and DSA public keys yield a size; any other key type gives 0.
		AsnElement keyInput = cert.structure.tbsCertificate.subjectPublicKeyInfo.publicKey;
		byte[] bytes;
		if (keyInput instanceof RsaPublicKey)
		{
			bytes = ((RsaPublicKey) keyInput).modulus.value;
			return getKeyBits(bytes);
		}
		else if (keyInput instanceof DsaAlgorithm)
		{ // DSA
			bytes = ((DsaAlgorithm) keyInput).bytes;
			return getKeyBits(bytes);
		}
		return 0;
	}

	private int getKeyBits(byte[] bytes)
	{
		BigInteger non = new BigInteger(bytes);
		// Rounds the bit length up to whole bytes: 2047 bits gives (2047+7)/8*8 = 2048, and a
		// 2048-bit modulus with a leading zero byte also gives 2048, since that zero adds no bits.
		return ((non.bitLength() + 7) / 8) * 8;
	}

	public String getSerialNumber(X509Cert cert)
	{
		byte[] bytes = cert.structure.tbsCertificate.serialNumber.value;
		// Read as unsigned and left-padded to two hex digits per byte so leading zeros survive:
		// bytes 00 0A give "A", padded to "000A".
		String serialNum = new BigInteger(1, bytes).toString(16).toUpperCase();
		for (int s = serialNum.length(); s < (bytes.length * 2); s++)
			serialNum = "0" + serialNum;
		return serialNum;
	}

	public String getSignatureAlgorithm(X509Cert cert)
	{
		String algorithm = cert.structure.signatureAlgorithm.algorithm.oid;
		if (algorithm.equals("1.3.14.3.2.29"))
			return "sha1RSA";
		else if (algorithm.equals("1.2.840.113549.1.1.5"))
			return "RSA_SHA1RSA";
		else if (algorithm.equals("1.2.840.10040.4.3"))
			return "DATA_STRUCTURE";
		// Unrecognized OIDs are returned as their dotted text.
		return algorithm;
	}

	public String getSubject(X509Cert cert)
	{
		Vector rDNs = cert.structure.tbsCertificate.subject.names.rdns;
		String list = "";

		for (int i = 0; i < rDNs.size(); i++)
		{
			Vector attTypeValues = ((RelativeDistinguishedName) rDNs.get(i)).attributes;

			for (int n = 0; n < attTypeValues.size(); n++)
			{
				AttributeTypeAndValue attValue = (AttributeTypeAndValue) attTypeValues.get(n);
				String name = attValue.type.oid;
				String value = "";

				// tag 30 is a BMPString
				if (attValue.value.tag == 30)
					value = StringUtil.decodeText(attValue.value.value, "UTF-16BE");
				else
					value = StringUtil.toText(attValue.value.value);

				if (value.indexOf(",") >= 0)
					value = "\"" + value + "\"";

				if (CryptoUtil.oidToName(name) != null)
					name = CryptoUtil.oidToName(name);
				list = list + ((list.length() > 0) ? ", " : "") + name + "=" + value;
			}
		}
		return list;
	}

	public String getVersion(X509Cert cert)
	{
		AsnVersion value = (AsnVersion) cert.structure.tbsCertificate.version.value;
		// The stored version number is zero-based as in X.509: 0 is V1, 2 is V3, and anything else
		// gives an empty string.
		switch (value.value4)
		{
		case 0:
			return "V1";
		case 1:
			return "V2";
		case 2:
			return "V3";
		default:
			return "";
		}
	}

	public PrivateKey getKey(String alias, String pass)
	{
		// Neither argument is consulted; the result is the loaded key's private part, or null when
		// no key was loaded.
		if (key != null)
			return key.privateKey;
		return null;
	}

	public PublicKey getPublicKeyFor(String subjectOrFilename, byte[] hash)
	{
		// A loaded key takes precedence over any certificate here, the reverse of
		// getPublicKeyEncoding; the selection loop below matches getCertDetails.
		if (key != null)
			return key.publicKey;

		CertEntry certificate = null;

		for (int i = 0; i < entries.size(); i++)
		{
			CertEntry cert = (CertEntry) entries.get(i);

			if (subjectOrFilename.equals("*"))
				certificate = cert;
			else if (getSubject(cert.x509).equals(subjectOrFilename))
				certificate = cert;
			else if ((certificate == null)
					&& (getSubject(cert.x509).indexOf(subjectOrFilename) > -1))
				certificate = cert;
			if (StringUtil.bytesMatch(hash, getEncoded(cert.x509)))
				certificate = cert;
		}
		if (certificate == null)
			return null;
		return toPublicKey(certificate.x509);
	}

	/**
	 * Rebuilds a java.security key from the certificate: RSA from modulus and exponent read as
	 * unsigned, DSA from the key value plus p, q and g decoded from the algorithm parameters.
	 * Other key types give null, and any exception becomes ControlException 280.
	 */
	public PublicKey toPublicKey(X509Cert cert)
	{
		if (cert == null)
			return null;

		PublicKey key = null;

		AsnElement keyInput = cert.structure.tbsCertificate.subjectPublicKeyInfo.publicKey;

		try
		{
			if (keyInput instanceof RsaPublicKey)
			{
				KeyFactory keyFac = KeyFactory.getInstance("RSA");

				BigInteger modulus = new BigInteger(1,
						((RsaPublicKey) keyInput).modulus.value);
				BigInteger pubExp = new BigInteger(1,
						((RsaPublicKey) keyInput).publicExponent.value);
				key = keyFac.generatePublic(new RSAPublicKeySpec(modulus, pubExp));
			}
			else if (keyInput instanceof DsaAlgorithm)
			{
				ThreeComponentSequence params = new ThreeComponentSequence();
				// The DSA domain parameters are re-encoded and decoded as a three-element sequence
				// read in p, q, g order.
				params.decode(cert.structure.tbsCertificate.subjectPublicKeyInfo.algorithm.parameters.encode());

				BigInteger bytes = new BigInteger(1,
						((DsaAlgorithm) keyInput).bytes);
				BigInteger p = new BigInteger(1, params.first.value);
				BigInteger q = new BigInteger(1, params.second.value);
				BigInteger g = new BigInteger(1, params.third.value);
				DSAPublicKeySpec spec = new DSAPublicKeySpec(bytes, p, q, g);
				KeyFactory keyFactory = KeyFactory.getInstance("DSA");
				key = keyFactory.generatePublic(spec);
			}
			return key;
		}
		catch (Exception ex)
		{
			throw new ControlException(280, "Could not validate key data.");
		}
	}

	public String getPublicKeyEncoding(String subjectOrFilename, byte[] hash)
	{
		CertEntry certificate = null;

		for (int i = 0; i < entries.size(); i++)
		{
			CertEntry cert = (CertEntry) entries.get(i);

			if (subjectOrFilename.equals("*"))
				certificate = cert;
			else if (getSubject(cert.x509).equals(subjectOrFilename))
				certificate = cert;
			else if ((certificate == null)
					&& (getSubject(cert.x509).indexOf(subjectOrFilename) > -1))
				certificate = cert;
			if (StringUtil.bytesMatch(hash, getEncoded(cert.x509)))
				certificate = cert;
		}

		// Here a selected certificate wins over the loaded key. With neither, empty text is
		// returned.
		byte[] encoded = EMPTY_BYTES;
		PublicKey pub = null;
		String pemType = "";

		if ((certificate != null) && (certificate.x509 != null))
		{
			pub = toPublicKey(certificate.x509);
			pemType = getKeyAlgorithm(certificate.x509);
		}
		else if (key != null)
		{
			pub = key.publicKey;
			// keyType 1 and 2 are the codes getPrivateKeyEncoding also treats as RSA and DSA.
			if (key.keyType == 1)
				pemType = "RSA";
			else if (key.keyType == 2)
				pemType = "DSA";
		}

		if (pub != null)
			encoded = pub.getEncoded();

		if (pemType.equals("RSA"))
			encoded = StringUtil.toPem(encoded, "RSA PUBLIC KEY");
		else if (pemType.equals("DSA"))
			encoded = StringUtil.toPem(encoded, "DSA PUBLIC KEY");

		return StringUtil.toText(encoded);
	}

	/**
	 * The result depends only on the loaded key: its private encoding is armored as RSA or DSA
	 * according to getKeyType, and any exception is turned into null.
	 */
	public String getPrivateKeyEncoding(String p0, String passwd)
	{
		try
		{
			if (key == null)
				return null;

			Key rk = key.privateKey;

			byte[] encoded = EMPTY_BYTES;
			if (rk != null)
				encoded = rk.getEncoded();

			int sType = getKeyType();

			if (sType == 1)
				encoded = StringUtil.toPem(encoded, "RSA PRIVATE KEY");
			else if (sType == 2)
				encoded = StringUtil.toPem(encoded, "DSA PRIVATE KEY");

			return StringUtil.toText(encoded);
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	public boolean hasPrivateKey(String alias)
	{
		// True only when a key was loaded and it has a private part; the alias is not compared.
		try
		{
			if (key == null)
				return false;
			return key.privateKey != null;
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	public String getKeyPassword(String alias)
	{
		return "";
	}

	public int getKeyType()
	{
		// 0 means nothing was loaded, -1 means certificates only, otherwise the loaded key's own
		// type code.
		if (key == null)
		{
			if (entries.size() > 0)
				return -1;
			return 0;
		}
		else
		{
			return key.keyType;
		}
	}

	public X509Certificate getCertificate()
	{
		throw new ControlException(702, "Functionality not available");
	}

	public void setCertificate(X509Certificate cert)
	{
		throw new ControlException(702, "Functionality not available");
	}

	public CertificateInfo[] getCertificateInfos(String alias)
	{
		Vector chain = new Vector();
		X509Cert cert = null;

		// The last entry whose alias equals the argument starts the chain; its PEM comes first,
		// followed by the issuers that addChain finds.
		for (int i = 0; i < entries.size(); i++)
		{
			CertEntry certificate = (CertEntry) entries.get(i);
			if (certificate.alias.equals(alias))
				cert = certificate.x509;
		}
		if (cert != null)
		{
			chain.add(new CertificateInfo(StringUtil.toPem(getEncoded(cert), "CERTIFICATE")));
			addChain(getSubject(cert), getIssuer(cert), chain);
		}
		return (CertificateInfo[]) chain.toArray(new CertificateInfo[0]);
	}

	private void addChain(String subject, String issuer, Vector chain)
	{
		// A certificate whose subject equals its issuer ends the chain.
		if (subject.equals(issuer))
			return;

		// The first entry whose subject equals the issuer is added and the walk continues from it;
		// with no such entry the chain stops there.
		for (int i = 0; i < entries.size(); i++)
		{
			CertEntry certificate = (CertEntry) entries.get(i);
			if (issuer.equals(getSubject(certificate.x509)))
			{
				chain.add(new CertificateInfo(StringUtil.toPem(getEncoded(certificate.x509), "CERTIFICATE")));
				addChain(getSubject(certificate.x509), getIssuer(certificate.x509), chain);
				return;
			}
		}
	}

	public CertificateInfo[] getAllCertificateInfos() throws java.lang.Exception
	{
		// One PEM certificate per entry, in load order.
		CertificateInfo[] arr = new CertificateInfo[entries.size()];
		for (int i = 0; i < arr.length; i++)
		{
			X509Cert cert = ((CertEntry) entries.get(i)).x509;
			arr[i] = new CertificateInfo(StringUtil.toPem(getEncoded(cert), "CERTIFICATE"));
		}
		return arr;
	}

	public java.security.cert.Certificate[] getCertificateChain(String alias)
	{
		throw new ControlException(702, "Functionality not available");
	}

	public void addCertificate(String alias,
			java.security.cert.Certificate cert, PrivateKey priv, String password,
			java.security.cert.Certificate[] chain)
	{
		throw new ControlException(702, "Functionality not available");
	}

	public void deleteCertificate(String alias)
	{
		throw new ControlException(702, "Functionality not available");
	}

	/** The alias of the last entry whose alias or subject contains the one given, or null. */
	public String findAlias(String alias)
	{
		String found = null;
		for (int i = 0; i < entries.size(); i++)
		{
			CertEntry certificate = (CertEntry) entries.get(i);
			if (certificate.alias.equals(alias) || getSubject(certificate.x509).indexOf(alias) > -1)
				found = certificate.alias;
		}
		return found;
	}
}
