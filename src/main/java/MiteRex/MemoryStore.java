/*
 * Holds certificates and keys loaded either into a JDK KeyStore (types 2 to 5, from a file path or
 * from bytes) or from PEM or SSH key text (types 6 and up). load clears earlier state first. It
 * then fills keyStore, or for text stores it fills keyEntry and queues certificate bytes in
 * pendingCertificates, which findPemCertificate parses later. Lookup methods branch on storeType
 * >= 6 to answer from keyEntry and certificate, and otherwise ask keyStore. addCertificate and
 * deleteCertificate change keyStore and then call saveStore to write it back to the file path or
 * to storeData. setStoreType and storePassword must be set before setStoreData, because
 * setStoreData loads with their current values.
 */
package MiteRex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * A certificate store backed either by a JCE key store or by PEM-encoded
 * certificate and key data.
 */

public class MemoryStore extends CryptoUtil implements CertificateStore {
  /**
   * Set by load only for types 2 to 5; null for text stores and after reset.
   */
  private KeyStore keyStore = null;
  /**
   * The selected certificate: parsed directly for non-PEM types 8 and 9, chosen by
   * findPemCertificate, or stored as a side effect of toCertDetails.
   */
  public X509Certificate certificate = null;
  /**
   * Key parsed from PEM or SSH text; a later key block in the same data replaces an earlier one.
   */
  private AbstractKey keyEntry = null;

  /**
   * DER bytes of each PEM CERTIFICATE block, left unparsed until findPemCertificate walks them in
   * order.
   */
  private java.util.Vector pendingCertificates = new java.util.Vector();



  public String provider = "";
  public String errorMessage = "";
  /**
   * Default 4 means a key store read from the file path held in storeData.
   */
  public int storeType = 4;
  public byte[] storeData = ProtocolBase.EMPTY_BYTES; // used by getAllCertificateInfos
  public String storePassword = ""; // used by getAllCertificateInfos

  /**
   * Initializes a new instance of MemoryStore.
   */
  public MemoryStore() {
    super(new Object());
  } // MemoryStore

  /**
   * Releases this object.
   * 
   * @param resetState
   *          Determines what type of release to perform.
   */
  public void release(boolean resetState) {
    // Clearing the loaded key store, certificate and key happens before the base class release.
    if (resetState) {
      this.reset();
    }
    super.release(resetState);
  } // release

  /**
   * Sets the JCE provider name.
   */
  public void setProvider(String newValue) {
    provider = StringUtil.normalize(newValue);
    // "*" stands for any provider and is stored as the empty string.
    if (provider.equals("*")) {
      provider = "";
    }
  } // setProvider

  /**
   * Sets the type of the cert store. Used by getCertificateInfos.
   */
  public void setStoreType(int storeType) {
    // Accepts 0 to 10, but load later rejects types 0 and 1.
    if (storeType < 0 || storeType >= 11) {
      throw new ControlException(202, "Invalid cert store type.");
    }
    this.storeType = storeType;
  } // setStoreType

  /**
   * Cert store data. Used by getCertificateInfos.
   */
  public void setStoreData(byte[] newValue) {
    // A null array is passed with length 0 so it reaches the clearing branch rather than failing
    // on length.
    setStoreDataRange(newValue, 0, (newValue != null) ? newValue.length : 0);
  } // setStoreData

  /**
   * Cert store data (for a certain range). Used by getCertificateInfos.
   */
  public void setStoreDataRange(byte[] bytes, int offset, int length) {
    // Empty data only clears loaded contents. Otherwise the range is copied and loaded right away
    // with the current storeType and storePassword, so those must already hold the intended
    // values.
    if (bytes == null || bytes.length == 0) {
      this.storeData = ProtocolBase.EMPTY_BYTES;
      this.reset();
    } else {
      this.storeData = StringUtil.copyRange(bytes, offset, length);
      load(storeType, this.storeData, this.storePassword);
    }
  } // setStoreDataRange

  /**
   * Cert store password. Used by getCertificateInfos.
   */
  public String getStorePassword() {
    return (this.storePassword != null) ? this.storePassword : "";
  } // getStorePassword

  /** The key of a JDK key store is read with the store password. */
  public String getKeyPassword(String alias) {
    return getStorePassword();
  }

  public X509Certificate getCertificate() {
    return certificate;
  } // getCertificate

  public void setCertificate(X509Certificate value) {
    this.certificate = value;
  } // setCertificate

  public PrivateKey getPrivateKey() {
    if (keyEntry == null) {
      return null;
    }
    return keyEntry.privateKey;
  } // getPrivateKey

  public int getKeyType() {
    if (this.keyEntry == null) {
      // Returns -1 when a certificate is present without a parsed key (types 8 and 9 without PEM
      // blocks), and 0 when nothing is loaded.
      return (this.certificate != null) ? -1 : 0;
    }

    return this.keyEntry.keyType;
  } // getKeyType

  public PublicKey getPublicKey() {
    if (this.keyEntry == null) {
      return null;
    }

    return this.keyEntry.publicKey;
  } // getPublicKey

  /**
   * The argument is used as an alias for getCertificateChain. Each X509 entry of that chain gives
   * one info carrying this store's type, data, password and the entry's subject name. A missing
   * chain gives an empty array.
   */
  public CertificateInfo[] getCertificateInfos(String storeType) {
    java.util.Vector infos = new java.util.Vector();

    Certificate[] chain = getCertificateChain(storeType);

    for (int i = 0; chain != null && i < chain.length; i++) {
      if (chain[i] instanceof X509Certificate) {
        infos.add(new CertificateInfo(this.storeType, this.storeData, this.storePassword,
            ((X509Certificate) chain[i]).getSubjectDN().getName()));
      }
    }

    return (CertificateInfo[]) infos.toArray(new CertificateInfo[0]);
  } // getCertificateInfos

  private void loadPemStore(int storeType, byte[] bytes, String password) {
    // && binds tighter than ||, so types 6 and 8 always treat the text as a file path and read
    // that file, while type 10 does so only when the file exists.
    String string = StringUtil.toText(bytes);

    // Special case- this may be a filename.
    if (storeType == 6 || storeType == 8 || storeType == 10 && new File(string).exists()) {
      bytes = CryptoUtil.readFile(string);
      string = StringUtil.toText(bytes);
    }

    // Groups: 2 is the dash run, which the END line must repeat. 3 is the block type, for example
    // "RSA PRIVATE KEY" or "CERTIFICATE". 5 is the part before " KEY", for example "RSA PRIVATE".
    // 7 is PRIVATE or PUBLIC. 8 holds the header lines and 9 the base64 body.
    RegexMatcher headerPattern = new RegexMatcher("((-{4,5})[ \\t]?" + "BEGIN " + "((((.+) (PRIVATE|PUBLIC)) KEY)|CERTIFICATE)" + "[ \\t]?\\2)"
        + "(?:\\r\\n|\\r|\\n)*" + "((?:.*:(?:[ \\t](?:[^\\\\\\r\\n]*(?:\\\\(?:\\r\\n|\\r|\\n)?)?)*)?(?:\\r\\n|\\r|\\n))*)"
        + "(?:\\r\\n|\\r|\\n)*" + "((?:[a-zA-Z0-9+/]+={0,2}(?:\\r\\n|\\r|\\n)?)+)" + "(?:\\r\\n|\\r|\\n)*" + "(\\2[ \\t]?END \\3[ \\t]?\\2)" + "(?:\\r\\n|\\r|\\n)*",
        6);

    if (headerPattern.matches(string)) {
      do {
        String encoding = headerPattern.group(3);
        String keyPrefix = headerPattern.group(5);
        String keySuffix = headerPattern.group(7);
        String headers = headerPattern.group(8);
        String content = headerPattern.group(9);

        // With no block type, types 6 to 9 fail. Type 10 builds a prefix from the matched suffix,
        // for example "SSH2 PRIVATE". The suffix is then chosen by whether a password was given.
        if (encoding == null || encoding.length() == 0) {
          switch (storeType) {
          case 6:
          case 7:
          case 8:
          case 9:
            throw new ControlException(271,
                "Cannot open certificate store: public key encoding method is unknown.");
          case 10:
            keyPrefix = "SSH2 " + keySuffix;
            break;
          }

          if (password != null && password.length() > 0) {
            keySuffix = "PRIVATE";
          } else {
            keySuffix = "PUBLIC";
          }
        }

        // Certificate blocks are queued only while no certificate is selected; every other block
        // is parsed as a key.
        if ((encoding != null) && (encoding.equalsIgnoreCase("CERTIFICATE")) && (this.certificate == null)) {
          byte[] certificateBytes = CryptoUtil.decodeBase64(StringUtil.toBytes(content));

          this.pendingCertificates.add(certificateBytes);
        } else {
          this.keyEntry = parseKeyEntry(content, password, headers, keySuffix, keyPrefix, provider);
        }
      } while (headerPattern.find());
    } else if ((storeType == 8) || (storeType == 9)) {
      // Without PEM blocks, types 8 and 9 take the whole data as base64 of one DER certificate.
      this.certificate = CryptoUtil.parseCertificate(CryptoUtil.decodeBase64(bytes));
    } else if (storeType == 10) {
      // Accepts an OpenSSH line such as "ssh-rsa <base64> comment", where group 2 is the key blob.
      // If the line does not match, the data itself is decoded as base64.
      RegexMatcher matcher = new RegexMatcher("ssh-(rsa|dsa) ([a-zA-Z0-9+/]+={0,2})(?: (.*))?", 6);

      if (matcher.matches(string)) {
        bytes = StringUtil.toBytes(matcher.group(2));
      }

      bytes = CryptoUtil.decodeBase64(bytes);

      PacketBuffer buf = new PacketBuffer(bytes);
      // The SSH key blob starts with the length-prefixed algorithm name, which picks the parser;
      // the remaining fields stay in buf for it.
      string = buf.readLengthPrefixedText();

      if (string.equalsIgnoreCase("ssh-rsa")) {
        this.keyEntry = new RsaPublicKeyParser(buf, provider);
      } else if (string.equalsIgnoreCase("ssh-dss")) {
        this.keyEntry = new DsaPrivateKeyParser(buf, provider);
      } else {
        throw new ControlException(271,
            "Cannot open certificate store: unrecognized SSH public key algorithm.");
      }
    } else {
      throw new ControlException(271, "Cannot open certificate store: could not read store data.");
    }
  } // loadPemStore

  /**
   * Builds a key object from a PEM body. A DEK-Info header supplies the cipher name and IV used to
   * decrypt a traditional private key. The prefix then selects the decoder, and any prefix without
   * a decoder ends in the unknown-format error.
   */
  private static AbstractKey parseKeyEntry(String content, String password, String headers, String keySuffix, String keyPrefix,
      String provider) {
    byte[] initialVector = null;
    String algorithm = null;

    // Only an exact PRIVATE suffix, ignoring case, marks the key as private; a null suffix means
    // public.
    boolean keyIsPrivate = (keySuffix != null) && keySuffix.equalsIgnoreCase("PRIVATE");
    AbstractKey keyEntry = null;

    if (headers != null && headers.length() > 0) {
      RegexMatcher headerPattern = new RegexMatcher("(.*):" + "(?:[ \\t]((?:[^\\\\\\r\\n]*(?:\\\\(?:\\r\\n|\\r|\\n))*)))?" + "(?:\\r\\n|\\r|\\n)",
          6);

      if (headerPattern.matches(headers)) {
        do {
          String header = headerPattern.group(1);
          String headerValue = headerPattern.group(2);

          if (headerValue != null && headerValue.length() > 0) {
            headerValue = headerValue.trim();
            if (header.equalsIgnoreCase("DEK-Info")) {
              // A DEK-Info value has the form cipher,iv: values[0] names the cipher and values[1]
              // is the IV text.
              String[] values = StringUtil.split(headerValue, ",", true);
              algorithm = values[0];
              initialVector = StringUtil.decodeIv(8, StringUtil.toBytes(values[1]));
            }
          }
        } while (headerPattern.find());
      }
    }

    byte[] bytes = CryptoUtil.decodeBase64(StringUtil.toBytes(content));

    if (keyPrefix.equalsIgnoreCase("SSH2 ENCRYPTED PRIVATE")) {
      PacketBuffer buf = new PacketBuffer(bytes);

      // Magic number at the start of an SSH2 encrypted private key.
      if (buf.readInt() != 1064303083) {
        // Blob layout after the magic number: one int that is skipped, an algorithm description, a
        // text passed to decryptKey as the cipher, then the encrypted key bytes.
        throw new ControlException(271,
            "Cannot open certificate store: invalid header in \"" + keyPrefix + "\" data.");
      }

      buf.readInt();
      String algorithmInfo = buf.readLengthPrefixedText();
      String ivInfo = buf.readLengthPrefixedText();
      byte[] keyData = buf.readLengthPrefixedBytes();
      keyData = CryptoUtil.decryptKey(keyData, password, ivInfo, null, true);

      // Lowercasing lets the prefix tests below match however the description is cased; any other
      // algorithm leaves keyEntry null.
      algorithmInfo = algorithmInfo.toLowerCase();

      if (algorithmInfo.startsWith("if-modn{sign{rsa")) {
        keyEntry = new EncryptedRsaKey(keyData, provider);
      } else if (algorithmInfo.startsWith("dl-modp{sign{dsa")) {
        keyEntry = new EncryptedDsaPrivateKey(keyData, provider);
      }
    } else if (keyIsPrivate) {
      // Both algorithm and initialVector stay null when no DEK-Info header was present.
      bytes = CryptoUtil.decryptKey(bytes, password, algorithm, initialVector, false);

      if (keyPrefix.equalsIgnoreCase("RSA PRIVATE")) {
        keyEntry = new RsaPrivateKeyDecoder(bytes, provider);
      } else if (keyPrefix.equalsIgnoreCase("DSA PRIVATE")) {
        keyEntry = new DsaPrivateKeyDecoder(bytes, provider);
      }
    } else {
      if (keyPrefix.equalsIgnoreCase("RSA PUBLIC")) {
        keyEntry = new RsaPublicKeyDecoder(bytes, provider);
      } else if (keyPrefix.equalsIgnoreCase("DSA PUBLIC")) {
        keyEntry = new DsaPublicKeyDecoder(bytes, provider);
      } else if (keyPrefix.equalsIgnoreCase("SSH2 PUBLIC")) {
        PacketBuffer buf = new PacketBuffer(bytes);

        algorithm = buf.readLengthPrefixedText();
        if (algorithm.equalsIgnoreCase("ssh-rsa")) {
          keyEntry = new RsaPublicKeyParser(buf, provider);
        } else if (algorithm.equalsIgnoreCase("ssh-dss")) {
          keyEntry = new DsaPrivateKeyParser(buf, provider);
        }
      }
    }

    // Any prefix without a matching decoder ends here, public keys included.
    if (keyEntry == null) {
      throw new ControlException(271,
          "Cannot open certificate store: the private key format is unknown.");
    }

    return keyEntry;
  } // parseKeyEntry

  /**
   * reset runs first, so a failed load leaves no earlier key store or key behind. storeType,
   * storeData and storePassword are recorded only after a load succeeds.
   */
  public void load(int storeType, byte[] storeData, String storePassword) {
    InputStream is = null;

    // Reset any existing certificate or key store data.
    this.reset();

    // Types 0 and 1 cannot be opened; types 6 and up go to the text parser.
    if (storeType < 2) {
      throw new ControlException(702,
          "Functionality not available: cannot open certificate store type \"" + storeType + "\" in Java.");
    } else if (storeType >= 6) {
      loadPemStore(storeType, storeData, storePassword);
    } else {
      switch (storeType) {
      case 2:
      case 4:
        // Types 2 and 4 read storeData as the text of a file path.
        try {
          is = new java.io.FileInputStream(StringUtil.toText(storeData));
        } catch (Exception ex) {
          String message = ControlException.messageOf(ex);
          throw new ControlException(271, "Cannot open certificate store: " + message);
        }
        break;

      case 3:
      // Types 3 and 5 read the key store from storeData itself.
      case 5:
        is = new java.io.ByteArrayInputStream(storeData);
        break;
      }

      try {
        this.keyStore = CryptoUtil.createKeyStore(storeType, this.provider);

        char[] p = null;

        // An empty password reaches KeyStore.load as null; types 2 and 3 reject it first.
        if (storePassword != null && storePassword.length() > 0) {
          p = storePassword.toCharArray();
        } else if (storeType == 2 || storeType == 3) {
          throw new ControlException(271, "Cannot open PFX files using empty passwords: "
              + "this functionality is unavailable when using JDK-provided keystores.");
        }

        this.keyStore.load(is, p);
      } catch (Exception ex) {
        String message = ControlException.messageOf(ex);
        throw new ControlException(271, "Cannot open certificate store: " + message);
      } finally {
        // Closing errors are ignored so they cannot replace a load result or a load error.
        try {
          if (is != null) {
            is.close();
          }
        } catch (IOException ex) {
        }
      }
    }

    this.storeType = storeType;
    this.storeData = storeData;
    this.storePassword = storePassword;
    this.provider = provider;
  } // load

  /**
   * toCertDetails also stores the found certificate in this.certificate, so later calls use it.
   */
  public CertDetails getCertDetails(String storageTag, byte[] certificateBytes) {
    X509Certificate certificate = findCertificate(storageTag, certificateBytes);

    return this.toCertDetails(certificate);
  } // getCertDetails

  /**
   * Parses the queued certificates in order and keeps the first whose subject DN contains the tag,
   * matching case-sensitively, or the first one when the tag is "*". The field is cleared when
   * none matches. Once a certificate is selected, later calls keep it whatever the tag.
   */
  private void findPemCertificate(String storageTag) {
    if (certificate == null) {
      for (int i = 0; i < pendingCertificates.size(); i++) {
        this.certificate = CryptoUtil.parseCertificate((byte[]) this.pendingCertificates.get(i));
        String commonName = this.certificate.getSubjectDN().toString();

        if (storageTag.equals("*") || commonName.indexOf(storageTag) >= 0) {
          return;
        }
      }
      this.certificate = null;
    }
  } // findPemCertificate

  /**
   * For key stores, returns null when neither tag nor bytes are given. When either is given it
   * returns the first entry in alias order that matches and throws 272 if none does. Example: tag
   * "ALPHA" becomes "alpha" and matches the subject "CN=Alpha,O=Beta", whose DN is also
   * lowercased.
   */
  public X509Certificate findCertificate(String storageTag, byte[] certificateBytes) {
    if (this.storeType >= 6) {
      findPemCertificate(storageTag);
      return certificate;
    }

    if (keyStore == null) {
      return null;
    }

    // Cert storage tag of common name can be specified.
    if ((storageTag != null && storageTag.length() != 0) || (certificateBytes != null && certificateBytes.length != 0)) {
      // Case insensitivity.
      if (storageTag != null) {
        storageTag = storageTag.toLowerCase();
      }

      // Look for specified certificate
      try {
        // "*" returns the first X509 certificate in the order this enumeration yields aliases.
        Enumeration aliases = keyStore.aliases();
        while (aliases.hasMoreElements()) {
          String alias = (String) aliases.nextElement();
          if (keyStore.isKeyEntry(alias) || keyStore.isCertificateEntry(alias)) {
            Certificate cert = keyStore.getCertificate(alias);
            if (cert != null && cert instanceof X509Certificate) {
              X509Certificate x509cert = (X509Certificate) cert;

              if (storageTag != null) {
                if (storageTag.equals("*")) {
                  // Return the first.
                  return x509cert;
                }

                String subjectDN = x509cert.getSubjectDN().toString().toLowerCase();
                if (subjectDN.indexOf(storageTag) >= 0) {
                  return x509cert;
                }
              }

              // An entry whose subject DN did not contain the tag can still match by its DER
              // encoding.
              if (StringUtil.bytesEqual(x509cert.getEncoded(), certificateBytes)) {
                return x509cert;
              }

              if (ByteUtil.contentEquals(x509cert.getEncoded(), certificateBytes)) {
                return x509cert;
              }
            }
          }
        }
      } catch (Exception ex) {
        String message = ControlException.messageOf(ex);
        throw new ControlException(272, "Cannot find specified certificate: " + message);
      }

      // Reached when a tag or bytes were given but no entry matched.
      throw new ControlException(272, "Cannot find specified certificate.");
    }

    return null;
  } // findCertificate

  /**
   * Fills details from the certificate and also sets this.certificate, even to null. A null
   * certificate gives empty details.
   */
  private CertDetails toCertDetails(X509Certificate certificate) {
    this.certificate = certificate;

    CertDetails details = new CertDetails();

    if (certificate == null) {
      return details;
    }

    // If encoding throws, the details carry empty bytes.
    byte[] bytes = ProtocolBase.EMPTY_BYTES;

    try {
      bytes = certificate.getEncoded();
    } catch (Exception ex) {
    }

    details.setEncoded(bytes);
    String datePattern = "dd-MMM-yyyy HH:mm:ss";

    details.notBefore = DateUtils.formatDate(certificate.getNotBefore(), datePattern);
    details.notAfter = DateUtils.formatDate(certificate.getNotAfter(), datePattern);

    java.util.Vector extensions = new java.util.Vector();

    // Critical extensions come first, then non-critical ones, each with the raw value returned by
    // getExtensionValue.
    java.util.Set keys = certificate.getCriticalExtensionOIDs();
    if ((keys != null)) {
      for (Iterator i = keys.iterator(); i.hasNext();) {
        String oid = (String) i.next();
        extensions.add(new NamedData(oid, certificate.getExtensionValue(oid)));
      }
    }

    keys = certificate.getNonCriticalExtensionOIDs();
    if ((keys != null)) {
      for (Iterator i = keys.iterator(); i.hasNext();) {
        String oid = (String) i.next();
        extensions.add(new NamedData(oid, certificate.getExtensionValue(oid)));
      }
    }

    details.extensions = extensions;

    details.issuer = certificate.getIssuerDN().toString();

    try {
      // The alias stays unset when the lookup throws.
      details.alias = this.keyStore.getCertificateAlias(certificate);
    } catch (Exception ex) {
    }

    bytes = ProtocolBase.EMPTY_BYTES;

    Key key = certificate.getPublicKey();
    if (key != null)
      bytes = key.getEncoded();

    details.keyAlgorithm = (key == null) ? "" : key.getAlgorithm();

    java.security.PublicKey publicKey = certificate.getPublicKey();
    if (publicKey instanceof java.security.interfaces.RSAPublicKey) {
      // Example: a 2048-bit RSA modulus gives keySize 2048. For DSA the bit length of p is used,
      // or of y when parameters are absent.
      details.keySize = ((java.security.interfaces.RSAPublicKey) publicKey).getModulus().bitLength();
    } else if (publicKey instanceof java.security.interfaces.DSAPublicKey) {
      java.security.interfaces.DSAParams dsaParams = ((java.security.interfaces.DSAPublicKey) publicKey).getParams();
      details.keySize = (dsaParams != null) ? dsaParams.getP().bitLength()
          : ((java.security.interfaces.DSAPublicKey) publicKey).getY().bitLength();
    } else {
      // PublicKey doesn't expose length: would have to do it by decoding bytes in an X509PublicKeyInfo structure
      details.keySize = 0;
    }

    // The serial number is in hexadecimal; for example, serial 255 becomes "ff".
    details.serialNumber = certificate.getSerialNumber().toString(16);
    details.signatureAlgorithm = certificate.getSigAlgName();
    details.subject = certificate.getSubjectDN().toString();
    details.version = Integer.toString(certificate.getVersion());

    return details;
  } // toCertDetails

  /**
   * Uses the found certificate's public key, or for text stores the parsed key. RSA and DSA keys
   * are wrapped as PEM; other algorithms return their raw encoding as text, and with no key the
   * empty byte array is converted.
   */
  public String getPublicKeyEncoding(String storageTag, byte[] certificateBytes) {
    java.security.cert.Certificate certificate = findCertificate(storageTag, certificateBytes);

    byte[] bytes = ProtocolBase.EMPTY_BYTES;
    Key key = null;

    if (certificate != null) {
      key = certificate.getPublicKey();
    } else if (this.storeType >= 6) {
      key = getPublicKey();
    }

    if (key != null) {
      bytes = key.getEncoded();
    }

    String algorithm = (key == null) ? "" : key.getAlgorithm();

    if (algorithm.equals("RSA")) {
      bytes = StringUtil.wrapPem(bytes, "RSA PUBLIC KEY");
    } else if (algorithm.equals("DSA")) {
      bytes = StringUtil.wrapPem(bytes, "DSA PUBLIC KEY");
    }

    return StringUtil.toText(bytes);
  } // getPublicKeyEncoding

  /**
   * For key stores the elements are alias strings. For text stores the element is the certificate
   * object itself, and getAllCertificateInfos handles both kinds.
   */
  public java.util.Enumeration listAliases() throws java.security.KeyStoreException {
    if (keyStore != null) {
      return keyStore.aliases();
    }

    java.util.Vector vector = new java.util.Vector();
    if (this.certificate != null) {
      vector.addElement(this.certificate);
    }
    return vector.elements();
  } // listAliases

  public Certificate getCertificateByAlias(String alias) throws java.security.KeyStoreException {
    if (keyStore != null) {
      return keyStore.getCertificate(alias);
    }
    return null;
  }

  /**
   * Returns the alias the key store reports for that alias's certificate, or null when there is no
   * key store or the lookup fails.
   */
  public String findAlias(String alias) {
    try {
      if (keyStore != null) {
        Certificate cert = keyStore.getCertificate(alias);
        return keyStore.getCertificateAlias(cert);
      }
    } catch (Exception ex) {
    }
    return null;
  } // findAlias

  /**
   * Text stores report whether a private key was parsed. Key stores check the alias, and any
   * exception yields false.
   */
  public boolean hasPrivateKey(String alias) {
    try {
      if (this.storeType >= 6) {
        if (this.keyEntry == null)
          return false;
        return (this.keyEntry.privateKey != null);
      }
      return keyStore.isKeyEntry(alias);
    } catch (Exception ex) {
      return false;
    }
  } // hasPrivateKey

  /**
   * Text stores ignore alias and password. For key stores an empty or null password becomes an
   * empty char array.
   */
  public PrivateKey getKey(String alias, String password) {
    try {
      if (this.storeType >= 6) {
        if (this.keyEntry == null)
          return null;
        return this.keyEntry.privateKey;
      }

      if (alias != null && keyStore.isKeyEntry(alias)) {
        char[] pw = ProtocolBase.EMPTY_CHARS;
        if (password != null && password.length() > 0) {
          pw = password.toCharArray();
        }
        return (PrivateKey) keyStore.getKey(alias, pw);
      }
    } catch (Exception ex) {
    }
    return null;
  } // getKey

  /**
   * Text stores start from the parsed key, but a key store entry of that name replaces it. Any
   * failure, including finding no key, returns null.
   */
  public String getPrivateKeyEncoding(String name, String password) {
    try {
      Key key = null;

      if (this.storeType >= 6) {
        if (this.keyEntry == null)
          return null;
        key = this.keyEntry.privateKey;
      }

      if (name.length() > 0 && keyStore != null && keyStore.isKeyEntry(name)) {
        char[] pw = ProtocolBase.EMPTY_CHARS;
        if (password != null && password.length() > 0) {
          pw = password.toCharArray();
        }
        key = (PrivateKey) keyStore.getKey(name, pw);
      }

      byte[] bytes = ProtocolBase.EMPTY_BYTES;
      if (key != null) {
        bytes = key.getEncoded();
      }

      String algorithm = key.getAlgorithm();

      if (algorithm.equals("RSA")) {
        bytes = StringUtil.wrapPem(bytes, "RSA PRIVATE KEY");
      } else if (algorithm.equals("DSA")) {
        bytes = StringUtil.wrapPem(bytes, "DSA PRIVATE KEY");
      }

      return StringUtil.toText(bytes);
    } catch (Exception ex) {
    }
    return null;
  } // getPrivateKeyEncoding

  /**
   * Adds one info, with the subject name, for each X509 certificate reached through listAliases.
   */
  public CertificateInfo[] getAllCertificateInfos() throws Exception {
    Certificate certificate = null;
    String alias = null;

    Enumeration aliases = listAliases();

    java.util.Vector byteCertificates = new java.util.Vector();

    while (aliases.hasMoreElements()) {
      Object element = aliases.nextElement();

      if (element instanceof Certificate) {
        certificate = (Certificate) element;
      } else {
        alias = (String) element;
        certificate = getCertificateByAlias(alias);
      }

      // Entries with no certificate or a non-X509 certificate are skipped.
      if (!(certificate instanceof X509Certificate)) {
        continue;
      }

      byteCertificates.add(new CertificateInfo(this.storeType, this.storeData, this.storePassword,
          ((X509Certificate) certificate).getSubjectDN().getName()));
    }

    return (CertificateInfo[]) byteCertificates.toArray(new CertificateInfo[0]);
  } // getAllCertificateInfos

  /**
   * Returns null when no key store is loaded or the lookup fails.
   */
  public Certificate[] getCertificateChain(String storageTag) {
    try {
      return keyStore.getCertificateChain(storageTag);
    } catch (Exception ex) {
    }
    return null;
  } // getCertificateChain

  /**
   * A null tag skips deletion but the store is still saved.
   */
  public void deleteCertificate(String storageTag) {
    try {
      if (storageTag != null) {
        keyStore.deleteEntry(storageTag);
      }
      saveStore();
    } catch (Exception ex) {
      String message = ControlException.messageOf(ex);
      throw new ControlException(287, "Cannot delete certificate: " + message);
    }
  } // deleteCertificate

  /**
   * Types 2 and 4 write back to the file path in storeData. Types 3 and 5 replace storeData with
   * the serialized store, so later loads or infos use the updated bytes. An empty password is
   * passed as null.
   */
  private void saveStore() {
    if (this.keyStore == null) {
      return;
    }

    OutputStream os = null;

    try {
      try {
        {
          char[] p = null;
          if (storePassword != null && storePassword.length() > 0) {
            p = storePassword.toCharArray();
          }

          switch (storeType) {
          case 3:
          case 5:
            os = new java.io.ByteArrayOutputStream();
            break;

          case 2:
          case 4:
            os = new java.io.FileOutputStream(StringUtil.toText(storeData));
            break;
          }

          keyStore.store(os, p);

          switch (storeType) {
          case 3:
          case 5:
            storeData = ((ByteArrayOutputStream) os).toByteArray();
            break;

          case 2:
          case 4:
            // No further action required.
            break;
          }
        }
      } catch (Exception ex) {
        String message = ControlException.messageOf(ex);
        throw new ControlException(304, "Cannot modify cert store: " + message);
      }
    } finally {
      try {
        if (os != null) {
          os.close();
        }
      } catch (Exception ex) {
      }
    }
  } // saveStore

  /**
   * Text stores are read-only. Without a private key the certificate becomes a certificate entry;
   * with one, the key is stored under the password together with the chain. The store is then
   * saved.
   */
  public void addCertificate(String tag, java.security.cert.Certificate certificate, PrivateKey privateKey, String password,
      Certificate[] chain) {
    if (this.storeType >= 6) {
      throw new ControlException(282, "Cannot add certificate to store: "
          + "PEMKey and PublicKey certificate stores cannot be modified.");
    }

    try {
      if (privateKey == null) {
        keyStore.setCertificateEntry(tag, certificate);
      } else {
        keyStore.setKeyEntry(tag, privateKey, password.toCharArray(), chain);
      }

      saveStore();
    } catch (Exception ex) {
      String message = ControlException.messageOf(ex);
      throw new ControlException(282, "Cannot add certificate to store: " + message);
    }
  } // addCertificate

  /**
   * Clears only loaded contents and the error message; type, data, password and provider are kept.
   */
  public void reset() {
    this.keyStore = null;
    this.certificate = null;
    this.keyEntry = null;
    this.pendingCertificates.clear();
    this.errorMessage = "";
  } // reset

  /**
   * Ignores its arguments and returns the public key parsed from text data, or null when none was
   * parsed.
   */
  public PublicKey getPublicKeyFor(String name, byte[] data) {
    return getPublicKey();
  }

}
