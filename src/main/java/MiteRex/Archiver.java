/*
 * Builds and reads certificate material. It maps attribute OIDs to short names and parses DN
 * strings into RDN sequences, pulls RSA and DSA key components out of a CertificateInfo, opens key
 * stores, reads files, decodes X.509 certificates and decrypts key data. createPfx is the main
 * path: it generates a key pair and PBE-encrypts its PKCS#8 form into a key bag. It then builds a
 * certificate that is self-signed or signed by an issuer, encrypts the certificate bags into a
 * second safe, and finishes with a MAC over both. OID_NAMES is the static table shared by
 * lookupOidName and oidForName, and failures surface as ControlException with the codes declared
 * below.
 */
package MiteRex;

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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Certificate, key store and PKCS#12 helpers.
 */

public class Archiver extends Asn1Object {
  /**
   * Codes carried by ControlException; openKeyStore, decryptKeyData and encryptPbe raise
   * ERR_KEYSTORE_OPEN, and parseCertificate raises ERR_CERT_DECODE.
   */
  public static final int ERR_KEYSTORE_TYPE = 270;
  public static final int ERR_KEYSTORE_OPEN = 271;
  public static final int ERR_KEYSTORE_ALIAS = 272;
  public static final int ERR_KEYSTORE_ENTRY = 274;
  public static final int ERR_KEYSTORE_PASSWORD = 275;
  public static final int ERR_CERT_FORMAT = 279;
  public static final int ERR_CERT_DECODE = 280;
  public static final int ERR_CERT_KEY = 281;
  public static final int ERR_CERT_SIGNATURE = 282;
  public static final int ERR_CERT_CHAIN = 283;
  public static final int ERR_CERT_VERSION = 285;
  public static final int ERR_CERT_EXTENSION = 286;
  public static final int ERR_CERT_NAME = 287;
  public static final int ERR_CERT_DATE = 288;
  public static final int ERR_CERT_SERIAL = 289;

  /**
   * ERR_PASSWORD is raised by pbeTransform when deriving or applying the MAC key fails.
   */
  public static final int ERR_PRIVATE_KEY = 221;
  public static final int ERR_PASSWORD = 222;

  public static final int VALUE_0 = 0;
  public static final int VALUE_1 = 1;
  public static final int VALUE_2 = 2;
  public static final int VALUE_3 = 3;
  public static final int VALUE_4 = 4;
  public static final int VALUE_5 = 5;
  public static final int VALUE_6 = 6;
  public static final int VALUE_7 = 7;
  public static final int VALUE_8 = 8;
  public static final int VALUE_9 = 9;
  public static final int VALUE_10 = 10;
  public static final int VALUE_11 = 11;
  public static final int NO_VALUE = -1;

  public static final int LEVEL_0 = 0;
  public static final int LEVEL_1 = 1;
  public static final int LEVEL_2 = 2;

  /**
   * ANDing with 0xFF leaves each single-bit literal in KEY_USAGE_MASKS unchanged, for example 0xFF
   * & 0x80 is 0x80, so every mask fits in one byte.
   */
  public static final int BYTE_MASK = 0xFF;

  /**
   * Bit masks of the key usages, in the order of KEY_USAGE_NAMES.
   */
  public static final int[] KEY_USAGE_MASKS = new int[] {
    BYTE_MASK & 0x80,
    BYTE_MASK & 0x40,
    BYTE_MASK & 0x20,
    BYTE_MASK & 0x10,
    BYTE_MASK & 0x08,
    BYTE_MASK & 0x04,
    BYTE_MASK & 0x02,
    BYTE_MASK & 0x01
  };

  /**
   * Names of the key usages, in the order of KEY_USAGE_MASKS.
   */
  public static final String[] KEY_USAGE_NAMES = new String[] {
     "Digital Signatures",
     "Key Authentication",
     "Key Encryption",
     "Data Encryption",
     "Key Agreement",
     "Certificate Signing",
     "Key Signing",
     "Encryption Only"
  };

  public static final int ITEM_0 = 0;
  public static final int ITEM_1 = 1;
  public static final int ITEM_2 = 2;
  public static final int ITEM_3 = 3;
  public static final int ITEM_4 = 4;
  public static final int ITEM_5 = 5;
  public static final int ITEM_6 = 6;
  public static final int ITEM_7 = 7;
  public static final int ITEM_8 = 8;
  public static final int ITEM_9 = 9;
  public static final int ITEM_10 = 10;


  /**
   * CRLF is listed first so a Windows line ending is consumed as one break instead of a CR break
   * followed by an LF break.
   */
  public static final String PEM_NEWLINE = "(?:\\r\\n|\\r|\\n)";

  public static final String PEM_WHITESPACE = "[ \\t]";

  /**
   * One base64 line: alphabet characters followed by zero to two '=' padding characters.
   */
  public static final String PEM_BASE64_LINE = "[a-zA-Z0-9+/]+={0,2}";

  /**
   * Groups: 1 is the BEGIN line and 2 its run of four or five dashes, which the END line must
   * repeat through \2. Group 3 is the label, such as "RSA PRIVATE KEY" or "CERTIFICATE", and END
   * must repeat it through \3. For key labels, 6 holds the algorithm word ("RSA") and 7 holds
   * PRIVATE or PUBLIC. Group 8 holds the "Name: value" header lines with backslash continuations,
   * 9 the base64 body and 10 the END line.
   */
  public static final String PEM_BLOCK_PATTERN =
    "((-{4,5})" + PEM_WHITESPACE +
    "?BEGIN ((((.+) (PRIVATE|PUBLIC)) KEY)|CERTIFICATE)" + PEM_WHITESPACE +
    "?\\2)" + PEM_NEWLINE + "*" +
    "((?:.*:(?:" + PEM_WHITESPACE +
    "(?:[^\\\\\\r\\n]*(?:\\\\" + PEM_NEWLINE +
    "?)?)*)?" + PEM_NEWLINE + ")*)" + PEM_NEWLINE + "*" +
    "((?:" + PEM_BASE64_LINE + PEM_NEWLINE + "?)+)" + PEM_NEWLINE + "*" +
    "(\\2" + PEM_WHITESPACE +
    "?END \\3" + PEM_WHITESPACE +
    "?\\2)" + PEM_NEWLINE + "*";


  /**
   * Group 1 is the header name before the colon. Group 2, present only after a space or tab, is
   * the text to the line end plus any trailing backslash-newline pairs, so "Proc-Type:" with
   * nothing after it leaves group 2 null.
   */
  public static final String PEM_HEADER_PATTERN =
    "(.*):(?:" + PEM_WHITESPACE +
    "((?:[^\\\\\\r\\n]*(?:\\\\" + PEM_NEWLINE + ")*)))?" + PEM_NEWLINE;

    /**
     * Group 1 is "rsa" or "dsa", group 2 the base64 key blob, group 3 the optional comment after a
     * single space.
     */
    public static final String SSH_PUBLIC_KEY_PATTERN =
        "ssh-(rsa|dsa) ([a-zA-Z0-9+/]+={0,2})(?: (.*))?";


  /**
   * Public and mutable, so an entry added anywhere changes both the forward lookup in
   * lookupOidName and the reverse scan in oidForName.
   */
  public static Hashtable OID_NAMES = new Hashtable();

  static {
    // No two entries share a label, so the reverse scan in oidForName finds at most one OID per
    // label.
    MapUtil.put(OID_NAMES, "1.2.840.113549.1.9.1", "E");
    MapUtil.put(OID_NAMES, "2.5.4.3", "CN");
    MapUtil.put(OID_NAMES, "2.5.4.6", "C");
    MapUtil.put(OID_NAMES, "2.5.4.7", "L");
    MapUtil.put(OID_NAMES, "2.5.4.8", "S");
    MapUtil.put(OID_NAMES, "2.5.4.9", "STREET");
    MapUtil.put(OID_NAMES, "2.5.4.10", "O");
    MapUtil.put(OID_NAMES, "2.5.4.11", "OU");
    MapUtil.put(OID_NAMES, "2.5.4.12", "T");
    MapUtil.put(OID_NAMES, "2.5.4.17", "PostalCode");
  }


  /**
   * Returns a friendly name given an object identifier (OID).
   *
   * @param oid an OID
   * @return the friendly name
   */
  public static String lookupOidName(String oid) {
    // The cast holds because the static block stores only String values.
    return (String) MapUtil.get(OID_NAMES, oid);
  }


  /**
   * Parses a Distinguished Name (DN) into an RdnSequence.
   *
   * @param dn a distinguished name
   * @return an RdnSequence
   */
  public static RdnSequence parseDistinguishedName(String dn) {
    RdnSequence rdns = new RdnSequence();
    // readingName lasts until '='. readingString is set between double quotes, where commas stay
    // part of the value. readingValue marks that one attribute is complete and must be emitted.
    boolean readingName = true;
    boolean readingString = false;
    boolean readingValue = false;
    StringBuffer sbName = new StringBuffer();
    StringBuffer sbValue = new StringBuffer();

    for (int i = 0; i < dn.length(); i++) {
      char ch = dn.charAt(i);

      // Spaces are dropped anywhere in a name, which strips the space after a separating comma: in
      // "CN=a, O=b" the second name becomes "O".
      if (readingName) {
        if (ch == '=') {
          readingName = false;
        } else if (ch != ' ') {
          sbName.append(ch);
        }
      } else {
        // Inside quotes every character is kept as-is, so "CN=\"a, b\"" yields the value a, b with
        // no quotes.
        if (readingString) {
          if (ch == '"') {
            readingString = false;
          } else {
            sbValue.append(ch);
          }
        } else {
          // Unquoted, a comma ends the value and other characters are kept, including inner
          // spaces, so "CN=a b" gives "a b". '+' has no special meaning here and stays in the
          // value.
          if (ch == '"') {
            readingString = true;
          } else if (ch == ',') {
            readingValue = true;
          } else {
            sbValue.append(ch);
          }
        }

        // The last character forces emission, so the final attribute needs no trailing comma. A
        // trailing name with no value, such as "CN=", adds nothing, because that '=' is handled in
        // the name branch and this check is not reached. An empty dn returns an empty sequence.
        if (i == dn.length()-1) readingValue = true;

        if (readingValue) {
          AttributeTypeAndValue atv = new AttributeTypeAndValue();
          String oid = oidForName(sbName.toString());
          String value = sbValue.toString();

          atv.type.oid = oid;
          atv.value.tag = stringTagFor(oid);
          atv.value.value = ByteUtil.toBytes(value);

          // Each attribute becomes its own single-valued RDN, in the order it appears in the
          // string.
          RelativeDistinguishedName rdn = new RelativeDistinguishedName();
          rdn.addAttribute(atv);
          rdns.addRdn(rdn);

          // Reset so the next attribute starts in name mode with empty buffers.
          readingName = true;
          readingValue = false;
          sbName = new StringBuffer();
          sbValue = new StringBuffer();
        }
      }
    }

    return rdns;
  }


  private static String oidForName(String s) {
    for (Cursor it = MapUtil.keys(OID_NAMES); it.moveNext();) {
      String oid = (String) it.current();
      String value = (String) MapUtil.get(OID_NAMES, oid);
      if (s.equals(value)) return oid;
    }
    return s;
  }


  /**
   * Returns universal tag 22 (IA5String) for four OIDs, including the email address OID listed as
   * "E" in OID_NAMES, and tag 19 (PrintableString) for all others.
   */
  private static int stringTagFor(String oid) {
    if (oid.equals("1.2.840.113549.1.9.1") ||
        oid.equals("0.9.2342.19200300.100.1.2.25") ||
        oid.equals("0.9.2342.19200300.100.1.3") ||
        oid.equals("1.2.840.113549.1.9.2")) {
      return 22;  // IA5String
    }
    return 19;  // PrintableString
  }


  /**
   * Produces UTCTime for years before 2050 and GeneralizedTime from 2050 on, both in GMT with a
   * 'Z' suffix. For example, 2049-12-31 23:59:59 gives "491231235959Z", while 2050-01-01 00:00:00
   * gives "20500101000000Z". A fresh SimpleDateFormat is built each call because that class is not
   * thread-safe.
   */
  public static String formatDate(Date d) {
    DateFormat df = new SimpleDateFormat("yyMMddHHmmss");
    df.setTimeZone(TimeZone.getTimeZone("GMT"));
    String shortdate = df.format(d) + "Z";

    df = new SimpleDateFormat("yyyyMMddHHmmss");
    df.setTimeZone(TimeZone.getTimeZone("GMT"));
    String longdate = df.format(d) + "Z";

    // A string comparison of the four-digit year is enough here because both sides have exactly
    // four digits.
    if (longdate.substring(0, 4).compareTo("2050") >= 0) {
      return longdate;
    }

    return shortdate;
  }


  /**
   * Extracts the RSA key components from a certificate.
   *
   * @param cert a CertificateInfo
   * @return the key components, a RsaKeyParts object, or null if the certificate has no key
   */
  public static Object rsaKeyParts(CertificateInfo cert) {
    RSAPrivateKey privateKey = (RSAPrivateKey) cert.getPrivateKey();
    RSAPublicKey publicKey = (RSAPublicKey) cert.getPublicKey();

    // Returns null only when both keys are absent; otherwise a parts object is returned even if
    // neither branch below fills it.
    if (privateKey == null && publicKey == null) return null;

    RsaKeyParts parts = new RsaKeyParts();

    // The public values are read first and the private branch runs afterwards, so when both are
    // present the private key's modulus, and for CRT keys its public exponent, overwrite them.
    if (cert.getPublicKeyEncoding().length() > 0) {
      parts.modulus = bigIntegerBytes(publicKey.getModulus());
      parts.publicExponent = bigIntegerBytes(publicKey.getPublicExponent());
    }

    if (cert.hasPrivateKey()) {
      parts.modulus = bigIntegerBytes(privateKey.getModulus());
      parts.privateExponent = bigIntegerBytes(privateKey.getPrivateExponent());

      // A non-CRT private key leaves the primes, the prime exponents and the coefficient null, and
      // the public exponent keeps whatever the public branch set.
      if (privateKey instanceof RSAPrivateCrtKey) {
        RSAPrivateCrtKey crtKey = (RSAPrivateCrtKey) privateKey;
        parts.publicExponent = bigIntegerBytes(crtKey.getPublicExponent());
        parts.prime1 = bigIntegerBytes(crtKey.getPrimeP());
        parts.prime2 = bigIntegerBytes(crtKey.getPrimeQ());
        parts.exponent1 = bigIntegerBytes(crtKey.getPrimeExponentP());
        parts.exponent2 = bigIntegerBytes(crtKey.getPrimeExponentQ());
        parts.coefficient = bigIntegerBytes(crtKey.getCrtCoefficient());
      }
    }

    return parts;
  }


  public static Object dsaKeyParts(CertificateInfo cert) {
    DSAPrivateKey privateKey = (DSAPrivateKey) cert.getPrivateKey();
    DSAPublicKey publicKey = (DSAPublicKey) cert.getPublicKey();

    // Works like rsaKeyParts: y comes from the public key and x from the private key.
    if (privateKey == null && publicKey == null) return null;

    DsaKeyParts parts = new DsaKeyParts();
    DSAParams dpm = null;

    if (cert.getPublicKeyEncoding().length() > 0) {
      parts.publicKey = bigIntegerBytes(publicKey.getY());
      dpm = publicKey.getParams();
    }

    // The domain parameters come from the key read last, so the private key's parameters take
    // precedence. If neither branch runs, prime, generator and subprime stay null.
    if (cert.hasPrivateKey()) {
      parts.privateKey = bigIntegerBytes(privateKey.getX());
      dpm = privateKey.getParams();
    }

    if (dpm != null) {
      parts.prime = bigIntegerBytes(dpm.getP());
      parts.generator = bigIntegerBytes(dpm.getG());
      parts.subprime = bigIntegerBytes(dpm.getQ());
    }

    return parts;
  }


  /**
   * toByteArray gives a minimal big-endian two's-complement form, so 128 becomes {0x00, 0x80};
   * null input yields null.
   */
  private static byte[] bigIntegerBytes(BigInteger bi) {
    if (bi == null) return null;
    return bi.toByteArray();
  }


  /**
   * Returns an uninitialized key store of the type selected by the given store type.
   *
   * @param type     the store type
   * @param provider the security provider name, or null or empty for the default provider
   * @return the key store
   */
  public static KeyStore openKeyStore(int type, String provider) {
    // Types 2 and 3 select "pkcs12", and every other value, including 4 and 5, selects "jks". The
    // returned store still needs KeyStore.load before use.
    String oldType;

    switch (type) {
      case 2:
      case 3:
        oldType = "pkcs12";
        break;
      case 4:
      case 5:
        oldType = "jks";
        break;
      default:
        oldType = "jks";
        break;
    }

    try {
      // An empty provider string is treated like null and uses the default provider.
      return provider != null && provider.length() > 0 ?
          KeyStore.getInstance(oldType, provider) :
            KeyStore.getInstance(oldType);
    } catch (Exception ex) {
      // An unknown store type or provider name is reported as ERR_KEYSTORE_OPEN together with the
      // cause's message.
      throw new ControlException(
          ERR_KEYSTORE_OPEN,
            "Cannot open certificate store: " + ControlException.messageOf(ex)
      );
    }
  }


  public static byte[] readFileBytes(String path) {
    byte[] bytes = null;
    InputStream fis = null;

    try {
      // The file is opened before it is sized, so a missing or unreadable file reports code 303
      // rather than a read error.
      fis = new FileInputStream(path);
    } catch (IOException ex) {
      throw new ControlException(303, "Could not open file (" + path + ").");
    }

    File file = new File(path);
    bytes = new byte[(int) file.length()];
    int offset = 0;
    int numRead = 0;

    try {
      // The loop reads until the buffer is full or read returns -1 at end of file. An empty file
      // asks for zero bytes, gets 0, and returns an empty array.
      while ((numRead = fis.read(bytes, offset, bytes.length - offset)) > 0) {
        offset += numRead;
        if (offset >= bytes.length) break;
      }
    } catch (IOException ex) {
      throw new ControlException(305, "Could not read file contents (" + path + ").");
    } finally {
      try {
        if (fis != null) fis.close();
      } catch (IOException ex) {
      }
    }

    // A file that shrank after File.length was taken leaves offset short and is reported as an
    // unexpected EOF. A file that grew is truncated to the first length bytes.
    if (offset < bytes.length) {
      throw new ControlException(305, "Could not read file contents: reached unexpected EOF (" + path + ").");
    }

    return bytes;
  }


  /**
   * Returns a parsed X509Certificate from a byte array.
   *
   * @param cert the encoded certificate
   * @return an X509Certificate
   */
  public static X509Certificate parseCertificate(byte[] cert) {
    // Null and zero-length input are rejected before the factory is called, with the same code as
    // a decode failure.
    if (cert == null || cert.length == 0) {
      throw new ControlException(ERR_CERT_DECODE, "The certificate could not be decoded: certificate data is empty.");
    }

    InputStream is = new ByteArrayInputStream(cert);

    try {
      // CertificateFactory accepts both DER and Base64 data wrapped in BEGIN/END lines.
      return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(is);
    } catch (Exception ex) {
      throw new ControlException(ERR_CERT_DECODE, "The certificate could not be decoded: " + ControlException.messageOf(ex));
    } finally {
      try {
        if (is != null) is.close();
      } catch (IOException ex) {
      }
    }
  }


  public static byte[] normalizeBytes(byte[] bytes) {
    if (!ByteUtil.isRaw(bytes)) {
      bytes = ByteUtil.convert(1, bytes);
    }
    return bytes;
  }


  /**
   * Returns the specified data after decrypting it with the specified algorithm, if an
   * encryption algorithm is in use.
   *
   * @param data     the encrypted data
   * @param salt     the value passed to the key derivation
   * @param algo     the decryption algorithm; if null or "none", the data is returned unchanged
   * @param password the value passed to the key derivation, also the IV when forKey is false
   * @param forKey   if true a zero IV is used, else password is used as the IV
   */
  public static byte[] decryptKeyData(byte[] data, String salt, String algo, byte[] password, boolean forKey) {
    // "none" is matched case-insensitively, but the algorithm names below are case-sensitive, so
    // "des-ede3-cbc" is rejected as unknown.
    if (algo == null || algo.equalsIgnoreCase("none")) return data;

    byte[] key = null;
    byte[] iv = null;

    if (algo.equals("DES-EDE3-CBC") || algo.equals("3des-cbc")) {
      // 24 bytes is a three-key triple-DES key. With forKey the IV is eight zero bytes; otherwise
      // the password array itself is passed as the IV.
      key = new byte[24];

      if (forKey) {
        iv = new byte[8];
      }
    } else {
      throw new ControlException(ERR_KEYSTORE_OPEN, "Cannot open certificate store: unknown algorithm identifer \"" + algo + "\".");
    }

    SymmetricCipher cipher = new BlockCipher();
    DigestHelper.setBufferLength(cipher, 1);
    DigestHelper.setBufferOffset(cipher, 1);

    try {
      KeyDeriver pdf = new KeyDeriver();
      pdf.salt = salt;
      pdf.password = password;

      pdf.deriveWithMethod(0, key, null, forKey);

      data = cipher.makeDecryptor(key, forKey ? iv : password).process(data, 0, data.length);
    } catch (Exception ex) {
      // A failure in either key derivation or decryption is reported as ERR_KEYSTORE_OPEN with the
      // cause's message.
      throw new ControlException(ERR_KEYSTORE_OPEN, "Cannot open certificate store: could not decrypt data (" + ControlException.messageOf(ex) + ").");
    }

    return data;
  }


  public Archiver(Object content) {
  }



  /**
   * Builds a PKCS#1 RSA private key structure (version 0, n, e, d, p, q, dP, dQ, qInv) and wraps
   * its encoding in a PKCS#8 PrivateKeyInfo tagged with the rsaEncryption OID. Every field of kp
   * must be non-null and non-empty, because prependSignByte reads data[0].
   */
  private static PrivateKeyInfo rsaPrivateKeyInfo(RsaKeyParts kp) {
    MappedChoiceField pks = new MappedChoiceField();
    pks.version.value4 = 0;
    pks.modulus.bytes = prependSignByte(kp.modulus);
    pks.publicExponent.bytes = prependSignByte(kp.publicExponent);
    pks.privateExponent.bytes = prependSignByte(kp.privateExponent);
    pks.prime1.bytes = prependSignByte(kp.prime1);
    pks.prime2.bytes = prependSignByte(kp.prime2);
    pks.exponent1.bytes = prependSignByte(kp.exponent1);
    pks.exponent2.bytes = prependSignByte(kp.exponent2);
    pks.crtCoefficient.bytes = prependSignByte(kp.coefficient);

    ((AsnElement) pks.otherPrimeInfos).lengthKnown = false;

    PrivateKeyInfo pki = new PrivateKeyInfo();
    pki.version.value4 = 0;
    pki.algorithmId.algorithm.oid = "1.2.840.113549.1.1.1";

    pki.privateKey.value2 = pks.encode();

    ((AsnElement) pki.attributes).lengthKnown = true;

    return pki;
  }


  private static PrivateKeyInfo dsaPrivateKeyInfo(DsaKeyParts kp) {
    // first, second and third receive p, q and g in the order of the DSA parameter sequence. x is
    // encoded as its own INTEGER inside the private key octet string.
    ThreeComponentSequence dap = new ThreeComponentSequence();
    dap.third.value = prependSignByte(kp.generator);
    dap.first.value = prependSignByte(kp.prime);
    dap.second.value = prependSignByte(kp.subprime);

    SimpleComponent scm = new SimpleComponent();
    scm.value = prependSignByte(kp.privateKey);

    PrivateKeyInfo pki = new PrivateKeyInfo();
    pki.version.value4 = 0;
    pki.algorithmId.algorithm.oid = "1.2.840.10040.4.1";
    pki.algorithmId.parameters = dap;

    pki.privateKey.value2 = scm.encode();

    ((AsnElement) pki.attributes).lengthKnown = true;

    return pki;
  }


  /**
   * Returns a PKCS#12 formatted certificate given the request certificate params
   */
  public static byte[] createPfx(String subjectDn, int serialNumber, String password, int numYears, CertificateInfo iss, KeyInfo keyParamsEx, Vector extensions) throws Exception {
    // The key algorithm defaults to RSA. An issuer's algorithm overrides it, and keyParamsEx can
    // select DSA only when there is no issuer.
    String keyAlgorithm = "1.2.840.113549.1.1.1";

    if (iss != null) {
      keyAlgorithm = iss.getKeyAlgorithm();
    } else if (keyParamsEx != null && keyParamsEx.algorithm.equals("DSA")) {
      keyAlgorithm = "1.2.840.10040.4.1";
    }

    SignerBase sps = null;
    AsnElement pki = null;

    if (keyAlgorithm.equals("1.2.840.113549.1.1.1")) {
      sps = new RsaSigner();
      // The same sps signer instance is used again below for the subject public key and, when
      // there is no issuer, for the self-signature.
      pki = rsaPrivateKeyInfo(((RsaSigner) sps).generateKeyPair(true));
    } else if (keyAlgorithm.equals("1.2.840.10040.4.1")) {
      sps = new DefaultDsaSignature();
      pki = dsaPrivateKeyInfo(((DefaultDsaSignature) sps).getParameters(true));
    }

    KeyInfoSequence kis = new KeyInfoSequence();
    // An 8-byte random salt and 2000 iterations become the PBE parameters. kis and its salt array
    // are reused for the certificate safe, with a fresh salt, further down.
    byte[] salt = new byte[8];
    RandomGenerator rand = RandomGenerator.getInstance();
    rand.nextBytes(salt);
    kis.header.value2 = salt;
    kis.body.value = 2000;

    KeyInfoExtSequence kexs = new KeyInfoSubSequence();
    // This OID is PKCS#12's SHA-1 three-key triple-DES scheme, which encryptPbe maps to a 192-bit
    // key.
    kexs.header.algorithm.oid = "1.2.840.113549.1.12.1.3";
    kexs.header.parameters = kis;
    kexs.body.value2 = encryptPbe(pki.encode(), "1.2.840.113549.1.12.1.3", kis.header.value2, kis.body.value, password);

    Pkcs12Attribute aLocalKeyId = new Pkcs12Attribute();
    aLocalKeyId.attributeType.oid = "1.2.840.113549.1.9.21";
    OctetString nLocalKeyId = new OctetString();
    nLocalKeyId.value2 = ByteUtil.intToBytes(0x1000000);
    // This attribute object is attached to both the key bag and the leaf certificate bag, pairing
    // them; chain certificates get none.
    aLocalKeyId.values.addValue(nLocalKeyId);

    Pkcs12Attribute aFriendlyName = new Pkcs12Attribute();
    aFriendlyName.attributeType.oid = "1.2.840.113549.1.9.20";
    String sFriendlyName = "";
    Random rnd = new Random();
    // The friendly name is 18 random digits, each drawn from 0 to 8, encoded as a BMPString (tag
    // 30) in UTF-16BE, so it takes 36 bytes.
    for (int i = 0; i < 18; i++) {
      sFriendlyName += "" + rnd.nextInt(9);
    }
    AsnElement nFriendlyName = new AsnElement();
    nFriendlyName.tag = 30;  // BMPString
    nFriendlyName.value = ByteUtil.encodeString(sFriendlyName, "UTF-16BE");
    aFriendlyName.values.addValue(nFriendlyName);

    SafeBag sb = new SafeBag();
    sb.bagType.oid = "1.2.840.113549.1.12.10.1.2";
    sb.bagContent.value = kexs;
    sb.bagAttributes.addAttribute(aLocalKeyId);
    sb.bagAttributes.addAttribute(aFriendlyName);

    SafeContents sc = new SafeContents();
    sc.bags.add(sb);

    // The key safe is encoded to bytes here, so later changes to kis or salt do not alter it.
    OctetString osc = new OctetStringValue();
    osc.value2 = sc.encode();

    Pkcs7ContentInfo ci1 = new Pkcs7ContentInfo();
    // The key safe travels as plain data content; only the key inside it is encrypted.
    ci1.contentType.oid = "1.2.840.113549.1.7.1";
    ci1.content.value = osc;

    AsnInteger version = new AsnInteger();
    // Version 2 denotes an X.509 v3 certificate, since the version field counts from zero.
    version.value = 2;

    CertificateStructure x509 = new CertificateStructure();
    x509.tbsCertificate.version.value = version;
    // The int's bytes are read as an unsigned magnitude, and toByteArray adds a leading zero when
    // the top bit is set, so the serial INTEGER is never negative.
    byte[] serialBytes = new BigInteger(1, ByteUtil.intToBytes(serialNumber)).toByteArray();
    x509.tbsCertificate.serialNumber.value = serialBytes;

    // Without an issuer the certificate is self-signed and the issuer DN equals the subject DN.
    if (iss == null) {
      x509.tbsCertificate.issuer.names = parseDistinguishedName(subjectDn);
    } else {
      x509.tbsCertificate.issuer.names = parseDistinguishedName(iss.getSubjectName());
    }

    x509.tbsCertificate.validity.notBefore.value = formatDate(new Date());
    // Validity runs from now to now plus numYears calendar years; a numYears of 0 gives equal
    // dates.
    Calendar cal2 = Calendar.getInstance();
    cal2.add(Calendar.YEAR, numYears);
    x509.tbsCertificate.validity.notAfter.value = formatDate(cal2.getTime());

    x509.tbsCertificate.subject.names = parseDistinguishedName(subjectDn);

    byte[] pubkey = null;

    if (keyAlgorithm.equals("1.2.840.113549.1.1.1")) {
      RsaKeyParts kp = ((RsaSigner) sps).generateKeyPair(false);
      RsaPublicKey rsapk = new RsaPublicKey();
      rsapk.publicExponent.value = kp.publicExponent;
      rsapk.modulus.value = kp.modulus;
      pubkey = rsapk.encode();
      // A BIT STRING's first content byte counts the unused bits, and the zero byte left at index
      // 0 of the new array declares none.
      byte[] apk = new byte[pubkey.length + 1];
      System.arraycopy(pubkey, 0, apk, 1, pubkey.length);
      x509.tbsCertificate.subjectPublicKeyInfo.algorithm.algorithm.oid = "1.2.840.113549.1.1.1";
      x509.tbsCertificate.subjectPublicKeyInfo.publicKeyBits.bits = apk;
      // sha1WithRSAEncryption; the DSA branch uses dsa-with-sha1.
      x509.tbsCertificate.signature.algorithm.oid = "1.2.840.113549.1.1.5";
    } else if (keyAlgorithm.equals("1.2.840.10040.4.1")) {
      DsaKeyParts kp = ((DefaultDsaSignature) sps).getParameters(false);
      ThreeComponentSequence dap = new ThreeComponentSequence();
      dap.third.value = prependSignByte(kp.generator);
      dap.first.value = prependSignByte(kp.prime);
      dap.second.value = prependSignByte(kp.subprime);
      DsaAlgorithm da = new DsaAlgorithm();
      da.bytes = prependSignByte(kp.publicKey);
      pubkey = da.encode();
      byte[] apk = new byte[pubkey.length + 1];
      System.arraycopy(pubkey, 0, apk, 1, pubkey.length);
      x509.tbsCertificate.subjectPublicKeyInfo.algorithm.algorithm.oid = "1.2.840.10040.4.1";
      x509.tbsCertificate.subjectPublicKeyInfo.publicKeyBits.bits = apk;
      x509.tbsCertificate.subjectPublicKeyInfo.algorithm.parameters = dap;
      x509.tbsCertificate.signature.algorithm.oid = "1.2.840.10040.4.3";
    }

    // extensions must be non-null. Each NamedData supplies the extension OID as its name and the
    // raw extnValue bytes as its data.
    if (extensions.size() > 0) {
      ((AsnElement) x509.tbsCertificate.extensions).lengthKnown = true;
      Extensions xxx = new Extensions();
      for (int i = 0; i < extensions.size(); i++) {
        NamedData nd = (NamedData) extensions.get(i);
        String name = nd.name;
        Extension ext = new Extension();
        ext.extnId.oid = name;
        ext.extnValue.value2 = nd.data;
        ((AsnElement) ext.critical).lengthKnown = false;
        xxx.addExtension(ext);
      }
      ((AsnElement) x509.tbsCertificate.extensions).value = xxx.encode();
    }

    // With an issuer, key type 1 signs with RSA and key type 2 with DSA, using the issuer's own
    // key components over the DER encoding of tbsCertificate.
    if (iss != null) {
      if (iss.getKeyType() == 1) {
        x509.signatureAlgorithm.algorithm.oid = "1.2.840.113549.1.1.5";
        RsaKeyParts kp = (RsaKeyParts) rsaKeyParts(iss);
        RsaSigner eng = new RsaSigner();
        eng.setKeyParameters(kp);
        pubkey = eng.sign(x509.tbsCertificate.encode(), new NullCipherSink());
      } else if (iss.getKeyType() == 2) {
        x509.signatureAlgorithm.algorithm.oid = "1.2.840.10040.4.3";
        DsaKeyParts kp = (DsaKeyParts) dsaKeyParts(iss);
        DefaultDsaSignature eng = new DefaultDsaSignature();
        eng.setParameters(kp);
        // The DSA output is read as r in its first 20 bytes and s in the next 20, and the two are
        // encoded as a two-INTEGER sequence.
        byte[] sig = eng.signBytes(x509.tbsCertificate.encode());
        RsaPublicKeyStructure rs = new RsaPublicKeyStructure();
        rs.modulus.bytes = prependSignByte(ByteUtil.subArray(sig, 0, 20));
        rs.publicExponent.bytes = prependSignByte(ByteUtil.subArray(sig, 20, 20));
        pubkey = rs.encode();
      }
    } else {
      if (keyAlgorithm.equals("1.2.840.113549.1.1.1")) {
        x509.signatureAlgorithm.algorithm.oid = "1.2.840.113549.1.1.5";
        pubkey = ((RsaSigner) sps).sign(x509.tbsCertificate.encode(), new NullCipherSink());
      } else if (keyAlgorithm.equals("1.2.840.10040.4.1")) {
        x509.signatureAlgorithm.algorithm.oid = "1.2.840.10040.4.3";
        // Self-signed DSA splits r and s the same way as the issuer branch.
        byte[] sig = ((DefaultDsaSignature) sps).signBytes(x509.tbsCertificate.encode());
        RsaPublicKeyStructure rs = new RsaPublicKeyStructure();
        rs.modulus.bytes = prependSignByte(ByteUtil.subArray(sig, 0, 20));
        rs.publicExponent.bytes = prependSignByte(ByteUtil.subArray(sig, 20, 20));
        pubkey = rs.encode();
      }
    }

    // The signature BIT STRING also gets a leading zero unused-bits byte.
    byte[] apk = new byte[pubkey.length + 1];
    System.arraycopy(pubkey, 0, apk, 1, pubkey.length);
    x509.signatureValue.bits = apk;

    AsnOctetString cw = new AsnOctetString();
    cw.value2 = x509.encode();

    SafeContents sc2 = new SafeContents();
    addCertBag(sc2, aLocalKeyId, cw);

    // Issuer chain certificates follow the leaf certificate in the same safe, without a
    // localKeyId.
    if (iss != null) {
      CertificateInfo[] certs = iss.getIssuerChain();
      for (int i = 0; i < certs.length; i++) {
        cw = new AsnOctetString();
        cw.value2 = certs[i].getCertificateBytes();
        addCertBag(sc2, null, cw);
      }
    }

    // This refills the salt array shared with kis. It is safe only because the key safe was
    // already encoded into osc above; encoding sc after this point would pair the new salt with
    // data encrypted under the old one.
    rand.nextBytes(salt);
    kis.header.value2 = salt;

    EncryptedPrivateKeyInfo epki = new EncryptedPrivateKeyInfo();
    epki.algorithm.value4 = 0;
    epki.encryptedContent.contentType.oid = "1.2.840.113549.1.7.1";
    // PKCS#12's SHA-1 40-bit RC2-CBC scheme; encryptPbe maps it to a 40-bit key.
    epki.encryptedContent.algorithm.algorithm.oid = "1.2.840.113549.1.12.1.6";
    epki.encryptedContent.algorithm.parameters = kis;
    epki.encryptedContent.encryptedData.value2 = encryptPbe(sc2.encode(), "1.2.840.113549.1.12.1.6", kis.header.value2, kis.body.value, password);

    Pkcs7ContentInfo ci2 = new Pkcs7ContentInfo();
    // The certificate safe is wrapped as encrypted-data content.
    ci2.contentType.oid = "1.2.840.113549.1.7.6";
    ci2.content.value = epki;

    ContentInfoSequence cis = new ContentInfoSequence();
    // The authenticated safe holds the key safe first and the encrypted certificate safe second.
    cis.infos.add(ci1);
    cis.infos.add(ci2);

    EncryptedData ed = new EncryptedData();
    // The MAC uses SHA-1 and a fresh 20-byte salt. pbeTransform derives its key with one
    // iteration, matching the PKCS#12 default for MacData iterations.
    ed.version.digestAlgorithm.algorithm.oid = "1.3.14.3.2.26";
    ed.version.digestAlgorithm.parameters.lengthKnown = false;
    byte[] edsalt = new byte[20];
    rand.nextBytes(edsalt);
    ed.data.value2 = edsalt;
    ed.version.digest.value2 = pbeTransform(cis.encode(), edsalt, password);
    ((AsnElement) ed.optionalField).lengthKnown = false;

    Pfx pfx = new Pfx();
    // Version 3 is the PFX version required by PKCS#12.
    pfx.version.value = 3;
    pfx.authSafe.contentType.oid = "1.2.840.113549.1.7.1";
    // cis is encoded again here, so it must not change between computing the MAC and this step, or
    // the MAC would not match the stored content.
    pfx.authSafe.content.value = new OctetString(cis.encode());
    pfx.macData = ed;

    return pfx.encode();
  }


  private static byte[] encryptPbe(byte[] data, String algo, byte[] salt, int numIter, String password) {
    // keyLen is in bits and is chosen by the PKCS#12 PBE OID: the RC4 pair gets 128 and 40, the
    // triple-DES pair 192 and 128, and the RC2 pair 128 and 40. An unrecognized OID keeps 40,
    // matches no cipher below and returns EMPTY_BYTES.
    int keyLen = 40;

    if (algo.equals("1.2.840.113549.1.12.1.1")) {
      keyLen = 128;
    } else if (algo.equals("1.2.840.113549.1.12.1.2")) {
      keyLen = 40;
    } else if (algo.equals("1.2.840.113549.1.12.1.3")) {
      keyLen = 192;
    } else if (algo.equals("1.2.840.113549.1.12.1.4")) {
      keyLen = 128;
    } else if (algo.equals("1.2.840.113549.1.12.1.5")) {
      keyLen = 128;
    } else if (algo.equals("1.2.840.113549.1.12.1.6")) {
      keyLen = 40;
    }

    Pkcs12KeyDeriver kdf = new Pkcs12KeyDeriver();
    kdf.salt = salt;
    kdf.digestName = "SHA1";
    kdf.password = password;

    try {
      // Converts bits to bytes, so 192 gives a 24-byte key and 40 gives 5. An 8-byte IV is derived
      // even for RC4, which ignores it.
      byte[] key = kdf.deriveKey(numIter, keyLen / 8);
      byte[] iv = kdf.deriveIv(numIter, 8);

      if (algo.equals("1.2.840.113549.1.12.1.1") ||
          algo.equals("1.2.840.113549.1.12.1.2")) {
        return Rc4Cipher.encrypt(data, key);
      }

      if (algo.equals("1.2.840.113549.1.12.1.3") ||
          algo.equals("1.2.840.113549.1.12.1.4")) {
        return DesEdeCipher.encrypt(data, key, iv);
      }

      if (algo.equals("1.2.840.113549.1.12.1.5") ||
          algo.equals("1.2.840.113549.1.12.1.6")) {
        return Rc2Cipher.encrypt(data, key, iv, keyLen);
      }
    } catch (Exception ex) {
      // Every failure in derivation or encryption is reported with the same wrong-password
      // message.
      throw new ControlException(ERR_KEYSTORE_OPEN, "Cannot open certificate store: The specified password is not correct.");
    }

    return Asn1Object.EMPTY_BYTES;
  }


  /**
   * Adds a leading 0x00 when the high bit is set so a DER INTEGER reads as positive: {0x80, 0x01}
   * becomes {0x00, 0x80, 0x01}, and {0x7F} is returned as the same array. data must be non-null
   * and non-empty.
   */
  private static byte[] prependSignByte(byte[] data) {
    byte[] ndata = data;
    if ((data[0] & 0xFF) >= 0x80) {
      ndata = new byte[data.length + 1];
      System.arraycopy(data, 0, ndata, 1, data.length);
    }
    return ndata;
  }


  private static void addCertBag(SafeContents sc, Pkcs12Attribute aLocalKeyId, AsnOctetString cw) {
    CertBag cb = new CertBag();
    // The certificate type is x509Certificate and the bag type is certBag; the local key id is
    // attached only when given.
    cb.certType.oid = "1.2.840.113549.1.9.22.1";
    cb.content.value = cw;

    SafeBag sb = new SafeBag();
    sb.bagType.oid = "1.2.840.113549.1.12.10.1.3";
    sb.bagContent.value = cb;

    if (aLocalKeyId != null) {
      sb.bagAttributes.addAttribute(aLocalKeyId);
    }

    sc.bags.add(sb);
  }


  private static byte[] pbeTransform(byte[] data, byte[] salt, String password) {
    Pkcs12KeyDeriver kdf = new Pkcs12KeyDeriver();
    kdf.salt = salt;
    kdf.digestName = "SHA1";
    kdf.password = password;

    try {
      // Derives a 20-byte key with SHA-1 and one iteration from the salt and password, then runs
      // it over data; the result is stored as the MacData digest.
      byte[] key = kdf.deriveMac(1, 20);
      PbeDecryptor dec = new PbeDecryptor(key);
      data = dec.process(data);
    } catch (Exception ex) {
      throw new ControlException(ERR_PASSWORD, "The specified password is not correct.");
    }

    return data;
  }


  /**
   *
   * Checks to see if name is a substring of names, and returns true if it is. If not, the
   * method splits name on ", " and reverses the order, and checks that for a substring
   * match as well. This is to take into account the ordering of dn items in different sources.
   *
   * @param name name to look for (can be in any order)
   * @param names a string of names
   * @return true if the name was found
   *
   */
  public static boolean containsName(String name, String names) {
    // A plain, case-sensitive substring test is tried first. An empty name always matches, because
    // indexOf("") is 0.
    if (names.indexOf(name) >= 0) return true;

    String[] pieces = ByteUtil.split(name, ", ", true);
    String reversed = "";
    for (int i = 0; i < pieces.length; i++) {
      String piece = pieces[i];
      // Each piece is prepended, reversing the order: for "CN=a, O=b" the pieces are "CN=a" and
      // "O=b", and reversed becomes "CN=a" and then "O=b, CN=a", which is what is searched for.
      reversed = (reversed.length() > 0 ? piece + ", " : piece) + reversed;
    }

    return names.indexOf(reversed) >= 0;
  }


}
