package EvnoTo;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Vector;

/**  
The StoredCertificate type represents an X.509 certificate.

StoredCertificate represents an X.509 certificate along with the store it was loaded from.
The certificate can be loaded from a certificate store, from an in-memory object (a byte
array), or from a string. Its extensions can be edited only on an empty instance.
 */        
public class StoredCertificate extends RecordBase {

    /**
     * Index i pairs with keyUsageNames[i]. 0x80 is the most significant bit of the first
     * bit-string byte.
     */
    public static final int[] keyUsageMasks = new int[] {
        0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01
    };
    
    public static final String[] keyUsageNames = new String[] {
        "Digital Signatures", "Key Authentication", "Key Encryption", "Data Encryption", "Key Agreement", "Certificate Signing", "Key Signing", "Encryption Only"
    };

    public static final String ALG_RSA = "RSA";
    public static final String ALG_DSA = "DSA";

    public static final int
        FLAG_NONE = 0x0000,
        FLAG_ONE = 0x0001,
        FLAG_TWO = 0x0002;

    private byte[] certBytes = ByteConstants.EMPTY;

    public byte[] storeData = StringUtil.toBytes("MY");
    public String password = "";
    public String storePassword = "";
    private String alias = "";
    private int keyAlgorithmType = -1;

    public int storeType = 0;
    public CertInfo certRecord = null;
    private Vector extensions = null;

    // The certificate store.
    public CertStore keyStore = null;

    // Object was not loaded with a certificate; extensions are editable.
    private boolean editable = false;

    // Indicates the certificate was loaded.
    private boolean loaded = false;

    /**  
    Creates a new instance of StoredCertificate to represent an empty record whose
    properties can be set programmatically.  */  
    public StoredCertificate() {
        super();
        editable = true;
        certRecord = new CertInfo();
    }

    /**  
    Creates a new instance of StoredCertificate and initializes it with a certificate fetched from a store.

    @param storeType The certificate store type.
    @param storeName The certificate store containing the certificate to be loaded.
    @param storePassword The password for the certificate store, if required.
    @param subject The name of the certificate to be located.
    @param encodedCertificate The encoded certificate data.  */
    public StoredCertificate(int storeType, byte[] storeName, String storePassword, String subject, byte[] encodedCertificate) {
        this();
        // this() leaves editable true and installs a blank CertInfo. Clearing editable here makes
        // every extension and key-usage setter throw 202 once a store-backed certificate is
        // requested.
        this.editable = false;
        initialize(storeType, storeName, storePassword, subject, encodedCertificate);
    }

    public StoredCertificate(int storeType, byte[] storeName, String storePassword, String subject) {
        this(storeType, storeName, storePassword, subject, ByteConstants.EMPTY);
    }
    
    public StoredCertificate(int storeType, String storeName, String storePassword, String subject) {
        this(storeType, StringUtil.toBytes(storeName), storePassword, subject);
    }

    public StoredCertificate(int storeType, String storeName, String subject, byte[] encodedCertificate) {
        this(storeType, StringUtil.toBytes(storeName), subject, "", encodedCertificate);

    }

    public StoredCertificate(int storeType, byte[] storeName, String subject, byte[] encodedCertificate) {
        this(storeType, storeName, subject, "", encodedCertificate);

    }

    public StoredCertificate(byte[] encodedCertificate) {
        this(9, encodedCertificate, "", "*", ByteConstants.EMPTY);
    }

    public StoredCertificate(String fileName) {
        this(8, StringUtil.toBytes(fileName), "", "*", ByteConstants.EMPTY);
    }

    private void initialize(int storeType, byte[] storeName, String storePassword, String subject, byte[] encodedCertificate) {
        this.storeType = storeType;
        storeData = StringUtil.copyBytes(storeName);
        this.storePassword = storePassword;
        alias = subject;
        certBytes = StringUtil.copyBytes(encodedCertificate);
        // The store password is also kept as the key password, which getPrivateKey and
        // getKeyPassword pass to the store.
        password = storePassword;

        // Open certificate stores.
    if (ByteConstants.NATIVE_STORES || (storeType == 5) || (storeType == 4)) {
        keyStore = new CertificateStore();
    } else if (storeType >= 6) {
        keyStore = new KeyFileStore();
        // For types 6 and up other than 6 and 8, a non-empty store name is also kept as the
        // certificate bytes. The byte[] constructor uses type 9, so its argument becomes
        // certBytes. The file-name constructor uses type 8, so the name is not copied.
        if (storeName.length > 0) {
            if (storeType != 6 && storeType != 8) {
                certBytes = StringUtil.copyBytes(storeName);
            }
        }
    } else if (storeType == 3 || storeType == 2) {
        keyStore = new CertificateStore();
    } else {
        // Types 0, 1 and negative types reach this line unless the default-store setting is on.
        throw new TelteTixException(271, "Store type not supported.");
    }

        // Load the store, then the certificate from it.
        keyStore.loadStore(storeType, storeName, storePassword);
        certRecord = keyStore.getCertificateInfo(subject, encodedCertificate);
        // This is set only after both loadStore and getCertificateInfo return. If either throws,
        // the setters below stay usable.
        loaded = true;
    }

    /**  
    Passes this certificate's id to the store's removeKey, if a certificate record exists. */  
    public void save() {
        if (certRecord != null) {
            keyStore.removeKey(certRecord.alias);
        }
    }

    public void setStoreType(int storeType) {
        if (loaded) {
            throw new TelteTixException(290, "This field cannot be set if a certificate is already loaded.");
        }
        this.storeType = storeType;
    }

    public void setStoreData(byte[] storeData) {
        if (loaded) {
            throw new TelteTixException(290, "This field cannot be set if a certificate is already loaded.");
        }
        this.storeData = StringUtil.copyBytes(storeData);
    }

    public void setStoreDataRange(byte[] storeData, int offset, int length) {
        if (loaded) {
            throw new TelteTixException(290, "This field cannot be set if a certificate is already loaded.");
        }
        this.storeData = StringUtil.copyBytesRange(storeData, offset, length);
    }

    public void setStorePassword(String storePassword) {
        if (loaded) {
            throw new TelteTixException(290, "This field cannot be set if a certificate is already loaded.");
        }
        // This reopens the store with the current storeType and storeData, so setStoreType and
        // setStoreData must be called first. It does not load a certificate, and it mirrors the
        // store-type rules in initialize.
        this.storePassword = storePassword;
        this.password = storePassword;

        // Open the certificate store.
    if (ByteConstants.NATIVE_STORES || storeType == 5 || storeType == 4) {
            keyStore = new CertificateStore();
    } else if (storeType >= 6) {
        keyStore = new KeyFileStore();
        if (storeData.length > 0) {
            if (storeType != 6 && storeType != 8) {
                certBytes = StringUtil.copyBytes(storeData);
            }
        }
    } else if (storeType == 3 || storeType == 2) {
        keyStore = new CertificateStore();
    } else {
        throw new TelteTixException(271, "Store type not supported.");
    }
        
        keyStore.loadStore(storeType, storeData, storePassword);
    }

    public void setAlias(String subject) {
        if (loaded) {
            throw new TelteTixException(290, "This field cannot be set if a certificate is already loaded.");
        }
        alias = subject;
        // keyStore must already be open, for example through setStorePassword. The default
        // constructor leaves it null.
        certRecord = keyStore.getCertificateInfo(subject, certBytes);
        loaded = true;
    }

    public void loadCertificate(byte[] encodedCertificate) {
        if (loaded) {
            throw new TelteTixException(290, "This field cannot be set if a certificate is already loaded.");
        }
        certBytes = StringUtil.copyBytes(encodedCertificate);
        certRecord = keyStore.getCertificateInfo(alias, encodedCertificate);
        loaded = true;
    }

    public void loadCertificateRange(byte[] encodedCertificate, int offset, int length) {
        if (loaded) {
            throw new TelteTixException(290, "This field cannot be set if a certificate is already loaded.");
        }
        // The range is copied before the lookup, so the record is built from the slice alone.
        certBytes = StringUtil.copyBytesRange(encodedCertificate, offset, length);
        certRecord = keyStore.getCertificateInfo(alias, certBytes);
        loaded = true;
    }

    /**  
    An array that holds the certificate and certificates in its chain.

    @return A reference of type Certificate[]  */  
    public Certificate[] getCertificates() {
        return keyStore.getCertificates(certRecord.alias);
    }

    /**  
    Retrieves the certificate chain for the certificate.

    @return A reference of type StoredCertificate[]  */  
    public StoredCertificate[] getChain() {
        try {
            return keyStore.getCertificateChain(certRecord.alias);
        } catch (Exception ex) {
            // Any failure is rethrown as code 274 carrying the original message.
            throw new TelteTixException(274, "Unable to retrieve certificate chain: " + TelteTixException.messageOf(ex));
        }
    }

    /**  
    Returns the password, or an empty string if none is set.

    @return The certificate's password.  */  
    public String getPassword() {
        // A null password is reported as "".
        return password != null ? password : "";
    }

    /**  
    Returns the encoded certificate. If none was given, it is built from the raw certificate,
    PEM-wrapped unless the store type is 10.

    @return A binary value.  */  
    public byte[] getEncoded() {
        if ((certBytes == null) || (certBytes.length == 0)) {
            byte[] rawCert = getRawCertificate();
            // Type 10 keeps the raw DER bytes, and other types are PEM-wrapped with the
            // "CERTIFICATE" label. If the record has no bytes, certBytes stays empty and the next
            // call tries again.
            if (storeType == 10)
                certBytes = rawCert;
            else if (rawCert.length > 0)
                certBytes = StringUtil.toPem(rawCert, "CERTIFICATE");
        }
        return certBytes;
    }

    /**  
    Retrieves the raw certificate bytes of the loaded record.

    @return A binary value.  */  
    public byte[] getRawCertificate() {
        if (certRecord != null) {
            return certRecord.encoded;
        } else {
            return ByteConstants.EMPTY;
        }
    }

    /**  
    The User Principal Name for this certificate.

    @return A string value.  */  
    public String getUserPrincipalName() {
        StringBuilder sb = new StringBuilder();

        // The Subject Alternative Name extension is read, but only its first entry is examined,
        // and only when that entry carries the UPN OID.
        byte[] bytes = this.getExtension("2.5.29.17");
        if (bytes != null && bytes.length > 0) {
            Asn1Stream asn = new Asn1Stream(bytes);
            asn.readHeader(); // Begin sequence
            // Tag 4 is an ASN.1 OCTET STRING. When the value is still wrapped in one, a second
            // header is read to step into the inner sequence.
            if (asn.tag == 4) {
                asn.readHeader();
            }

            asn.readHeader(); // OID

            String oid = asn.readOid();
            byte[] oidValue = null;
            if (oid.equals("1.3.6.1.4.1.311.20.2.3")) {
                asn.readHeader();
                oidValue = asn.readBytes();

                if (oidValue != null) { // This should be the UPN
                    // The name ends at the first zero byte, or at the end of the array if there is
                    // none.
                    int stringEnd;
                    for (stringEnd = 0; stringEnd < oidValue.length; stringEnd++)
                        if (oidValue[stringEnd] == 0)
                            break;

                    if (sb.length() > 0)
                        sb.append(", ");

                    sb.append(StringUtil.decodeString(oidValue, 0, stringEnd));
                }
            }
        }

        return sb.toString();
    }

    /**  
    Retrieves the encoded value of the X.509 extension for the given OID, or an empty array if there is none.

    @param oid A string value.
    @return A binary value.  */  
    public byte[] getExtension(String oid) {
        byte[] result = ByteConstants.EMPTY;

        if (extensions == null)
            getExtensions();

        if (extensions != null) {
            for (int i = 0; i < extensions.size(); i++) {
                ByteData elem = (ByteData)extensions.elementAt(i);
                if (oid.equals(elem.name)) {
                    // The stored array itself is returned, not a copy, so changes made by the
                    // caller alter the extension.
                    result = elem.data; // this is a pointer
                    return result;
                }
            }
        } else {
            return result;
        }
    
        return result;
    }

    /**  
    Sets the value of the encoded X.509 extension for the given OID.

    @param oid A string value.
    @param value A binary value.  */  
    public void setExtension(String oid, byte[] value) {
        if (editable == false)
            throw new TelteTixException(202, "This property may not be set when a certificate is loaded.");

        if (extensions == null)
            getExtensions();

        // When neither this object nor the record has an extensions list, the value is dropped
        // without error.
        if (extensions != null) {
            for (int i = 0; i < extensions.size(); i++) {
                ByteData elem = (ByteData)extensions.elementAt(i);
                if (oid.equals(elem.name)) {
                    elem.setData(value); // re-assign the pointer to the value.
                    return;
                }
            }

            // A new entry stores a copy of value.
            extensions.add(new ByteData(oid, StringUtil.copyBytes(value)));
        }
    }

    /**  
    Retrieves the extensions of the certificate record.

    @return A reference of type Vector  */  
    public Vector getExtensions() {
        if (extensions == null) {
            // The record's own Vector is shared, so setExtension edits certRecord.extensions as
            // well. Once this field is non-null, a later reload of certRecord does not replace it.
            if (certRecord != null)
                extensions = certRecord.extensions;
        }

        return extensions;
    }

    /**  
    Enhanced Key Usage field of the certificate extension, as a comma-separated list.

    @return A string value.  */  
    public String getExtendedKeyUsage() {
        byte[] bytes = this.getExtension("2.5.29.37");
        if (bytes != null && bytes.length > 0) {
            try {
                // This unwraps an enclosing element when one is present. If reading fails, the
                // exception is ignored and the original bytes are decoded as they are.
                bytes = new Asn1Stream(bytes).readBytes();
            } catch (Exception ex) {
            }

            String result = "";
            ExtKeyUsage ekus = new ExtKeyUsage();
            ekus.decode(bytes);
            // The result is the dotted OIDs joined by ", ", for example "1.3.6.1.5.5.7.3.1,
            // 1.3.6.1.5.5.7.3.2".
            for (int i = 0; i < ekus.items.size(); i++) {
                if (result.length() > 0)
                    result += ", ";

                Asn1Oid oid = (Asn1Oid)ekus.items.get(i);
                result += oid.value;
            }

            return result;
        }
        return "";
    }

    /**  
    Sets the Enhanced Key Usage field of the certificate extension from a comma-separated list.

    @param value A string value.  */  
    public void setExtendedKeyUsage(String value) {
        if (editable == false)
            throw new TelteTixException(202, "This property may not be set when a certificate is loaded.");

        ExtKeyUsage ekus = new ExtKeyUsage();
        // Each entry is trimmed and stored as an OID string without further checks.
        String[] oids = StringUtil.split(value, ",");
        for (int i = 0; i < oids.length; i++) {
            String oid = oids[i].trim();
            Asn1Oid item = new Asn1Oid();
            item.value = oid;
            ekus.addItem(item);
        }

        setExtension("2.5.29.37", ekus.encode());
    }

    /**  
    The issuer common name.

    @return A string value.  */  
    public String getIssuerCommonName() {
        // The name comes from the issuer recorded in the Authority Key Identifier extension, not
        // from the certificate's own issuer field.
        byte[] extBytes = this.getExtension("2.5.29.35");
        if (extBytes != null && extBytes.length > 0) {
            try {
                extBytes = new Asn1Stream(extBytes).readBytes();
            } catch (Exception ex) {
            }

            Asn1Stream data = new Asn1Stream(extBytes);
            data.readHeader(); // SEQUENCE
            // The walk assumes a key identifier comes before the context [0] issuer names.
            data.readBytes(); // Issuer ID
            data.readHeader(); // Context[0]
            data.readHeader(); // SEQUENCE

            while (!data.atEnd()) {

                Asn1Stream asn1rdnse = new Asn1Stream(data.readBytes());
                asn1rdnse.readHeader(); // SET

                if (asn1rdnse.readOid().equals("2.5.4.3"))
                    return StringUtil.bytesToString(asn1rdnse.readBytes());
            }
        }
        return "";
    }

    /**  
    The certificate is invalid before this date.

    Use this in combination with NotAfter to determine the validity of the certificate.

    @return A string value.  */  
    public String getNotBefore() {
        return certRecord != null ? certRecord.notBefore : "";
    }

    /**  
    The certificate is invalid after this date.

    Use this in combination with NotBefore to determine the validity of the certificate.

    @return A string value.  */  
    public String getNotAfter() {
        return certRecord != null ? certRecord.notAfter : "";
    }

    /**  
    Checks whether the current date falls within the certificate's validity period.

    @return -1 if not yet valid, 1 if expired, 0 otherwise.  */  
    public int checkValidity() {
        int retval = 0;

        // The current time is formatted and parsed again, so it goes through the same parseDate
        // path as the stored dates. This keeps the precision at whole seconds.
        Date now = Dates.parseDate(Dates.formatNow("dd-MMM-yyyy HH:mm:ss"));
        Date e0 = Dates.parseDate(this.getNotBefore());
        Date e1 = Dates.parseDate(this.getNotAfter());

        // A time equal to NotBefore or NotAfter counts as valid and returns 0.
        if (now.compareTo(e0) < 0)
            retval = -1;
        else if (now.compareTo(e1) > 0)
            retval = 1;

        return retval;
    }

    /**  
    The alias for the certificate in the certificate store.

    @return A string value.  */  
    public String getAlias() {
        // Once a record is loaded, its subject (else its store alias) takes precedence over the
        // alias that was requested: callers show it as the Subject and parse it as a name.
        return certRecord != null ? (certRecord.subject.length() > 0 ? certRecord.subject : certRecord.alias) : alias;
    }

    /**  
    The certificate's serial number.

    @return A string value.  */  
    public String getSerialNumber() {
        return certRecord != null ? certRecord.serialNumber : "";
    }

    /**  
    The store's container name for this certificate.

    @return A string value.  */  
    public String getKeyName() {
        return keyStore.getContainerName(certRecord.alias);
    }

    /**  
    Checks if the certificate has a private key.

    @return A bool.  */  
    public boolean hasPrivateKey() {
        return keyStore.hasPrivateKey(certRecord.alias);
    }

    public String getKeyPassword() {
        return keyStore.getPrivateKeyString(certRecord.alias, this.password);
    }

    public String getPublicKeyData() {
        // Public-key lookups go by the requested alias and certBytes, while private-key lookups go
        // by certRecord.alias.
        return keyStore.getPublicKeyString(this.alias, this.certBytes);
    }

    // Key type from the store; if unknown, derived from the key algorithm (1 RSA, 2 DSA, 255 other, 0 none).
    public int getKeyAlgorithmType() {
        // -1 marks "not yet computed". Any other value, including 0, is cached for the life of the
        // object.
        if (this.keyAlgorithmType == -1) {
            this.keyAlgorithmType = keyStore.getKeyType();
            if (this.keyAlgorithmType == -1) {
                String algorithm = getKeyAlgorithm();
                // getKeyAlgorithm returns "" rather than null when there is no record, so that
                // case yields 255, not 0.
                if (algorithm == null) {
                    this.keyAlgorithmType = 0;
                } else if (algorithm.equals(ALG_RSA)) {
                    this.keyAlgorithmType = 1;
                } else if (algorithm.equals(ALG_DSA)) {
                    this.keyAlgorithmType = 2;
                } else {
                    this.keyAlgorithmType = 255;
                }
            }
        }
        return this.keyAlgorithmType;
    }

    /**  
    The algorithm used to generate the key pair.

    @return A string value.  */  
    public String getKeyAlgorithm() {
        return certRecord != null ? certRecord.keyAlgorithm : "";
    }

    public void setKeyAlgorithm(String keyAlgorithm) {
        if (editable == false)
            throw new TelteTixException(202, "This property may not be set when a certificate is loaded.");

        if (certRecord != null)
            certRecord.keyAlgorithm = keyAlgorithm;
    }

    /**  
    The version number of the certificate.

    This property contains the X.509 version number of the certificate.

    @return An int.  */  
    public int getVersion() {
        return certRecord != null ? certRecord.version : 0;
    }

    /**  
    A textual description of the algorithm used to sign the certificate.

    This property contains the algorithm used to sign the certificate.

    @return A string value.  */  
    public String getSignatureAlgorithm() {
        return certRecord != null ? certRecord.signatureAlgorithm : "";
    }

    /**  
    The OID of the algorithm used to sign the certificate.

    This property contains the OID of the algorithm used to sign the certificate.

    @return A string value.  */  
    public String getSignatureAlgorithmOid() {
        return certRecord != null ? certRecord.signatureAlgorithmOid : "";
    }

    /**  
    The MD5 thumbprint of the certificate.

    @return A string value.  */  
    public String getMd5Thumbprint() {
        return computeThumbprint("MD5");
    }
    
    /**  
    The SHA1 thumbprint of the certificate.

    @return A string value.  */  
    public String getSha1Thumbprint() {
        return computeThumbprint("SHA1");
    }

    private String computeThumbprint(String algorithm) {
        String thumbprint = "";

        // "" is returned when no store is open or the record has no raw bytes.
        if (keyStore != null) {
            byte[] rawCert = ByteConstants.EMPTY;
            byte[] sha = ByteConstants.EMPTY;

            // get the certificate representation
            try {
                rawCert = getRawCertificate();
                if (rawCert == null || rawCert.length == 0)
                    return "";

                // Hash it.
                HashAlgorithm hash = HashAlgorithm.getInstance(algorithm);
                sha = hash.digest(rawCert);
            } catch (Exception ex) {
            }

            // Convert to string.
            thumbprint = StringUtil.bytesToString(StringUtil.formatBytes(8, sha, 0, sha.length));
        }

        return thumbprint;
    }

    /**  
    The purposes for which the key may be used, decoded from the bit mask of the Key Usage extension.

    @return A string value.  */  
    public String getKeyUsage() {
        // get the bit flags
        int flags = getKeyUsageBits();
        String retval = "";

        // Parse them out.
        if (flags != 0) {
            // The masks and names are parallel arrays. Index i of one must match index i of the
            // other, and the two must stay the same length and order.
            for (int i = 0; i < keyUsageMasks.length; i++) {
                if ((flags & keyUsageMasks[i]) == keyUsageMasks[i]) {
                    if (retval.length() > 0)
                        retval += ", ";

                    retval += keyUsageNames[i];
                }

                // Each tested bit is cleared, so whatever remains after the loop is bits without a
                // name. For example, 0xA0 gives "Digital Signatures, Key Encryption".
                flags &= ~keyUsageMasks[i];
            }
        }

        // Display what is left.
        if (flags != 0) {
            if (retval.length() > 0)
                retval += ", ";

            retval += ("Other Purposes: " + StringUtil.toHex((long) flags, 4));
        }

        return retval;
    }

    /**  
    Sets the purposes for which the key may be used by encoding a comma-separated list of names into the bit mask of the Key Usage extension.

    @param value A string value.  */  
    public void setKeyUsage(String value) {
        if (editable == false)
            throw new TelteTixException(202, "This property may not be set when a certificate is loaded.");

        int mask = 0;
        String[] uses = StringUtil.split(value, ",");
        for (int i = 0; i < uses.length; i++) {
            String use = uses[i].trim();
            // Unknown names add nothing. If no name matches, the mask is 0 and setKeyUsageBits
            // removes the extension. For example, "Digital Signatures, Certificate Signing" gives
            // 0x84.
            for (int j = 0; j < keyUsageNames.length; j++)
                if (StringUtil.equalsName(use, keyUsageNames[j]))
                    mask |= keyUsageMasks[j];
        }

        setKeyUsageBits(mask);
    }

    public int getKeyUsageBits() {
        int flags = 0;

        byte[] bytes = this.getExtension("2.5.29.15");
        if (bytes != null && bytes.length > 0) {
            Asn1BitString asnbs = new Asn1BitString();
            asnbs.decode(bytes);
            // Only the low 8 bits are kept, so the result is always 0 to 255.
            flags = StringUtil.readBits(asnbs.bytes, 0, asnbs.bytes.length) & 255;
        }

        return flags;
    }

    public void setKeyUsageBits(int flags) {
        if (editable == false)
            throw new TelteTixException(202, "This property may not be set when a certificate is loaded.");

        // Zero or negative flags mean "no key usage": the first matching extension is removed
        // instead of being encoded.
        if (flags > 0) {
            Asn1BitString asnbs = new Asn1BitString();
            // Flags are written as a 2-byte bit string.
            asnbs.bytes = StringUtil.intToBytes(flags, 2);
            setExtension("2.5.29.15", asnbs.encode());
        } else {
            if (extensions == null)
                getExtensions();

            if (extensions != null) {
                for (int i = 0; i < extensions.size(); i++) {
                    ByteData elem = (ByteData)extensions.elementAt(i);
                    if ("2.5.29.15".equals(elem.name)) {
                        extensions.removeElementAt(i);
                        break;
                    }
                }
            } else {
                return;
            }
        }
    }

    /**  
    The public key algorithm.

    @return A string value.  */  
    public String getPublicKeyAlgorithm() {
        return certRecord != null ? certRecord.publicKeyAlgorithm : "";
    }

    public PrivateKey getPrivateKey() {
        return keyStore.getPrivateKey(certRecord.alias, this.password);
    }

public PublicKey getPublicKey() {
        return keyStore.getPublicKey(this.alias, this.certBytes); }
    
    private java.security.interfaces.RSAPrivateKey getRsaPrivateKey() {
        PrivateKey key = getPrivateKey();
        if (key instanceof java.security.interfaces.RSAPrivateKey) {
            return (java.security.interfaces.RSAPrivateKey)key;
        } else {
            // A missing key or a key of any other algorithm fails here with code 0.
            throw new TelteTixException(0, "Private key found with algorithm other than RSA.");
        }
    }

    /**  
    The private exponent of the certificate's RSA private key.

    @return A byte array.  */  
    public byte[] getPrivateExponent3() {
        // BigInteger.toByteArray is two's-complement and big-endian. A value whose top bit is set
        // gains a leading zero byte, so a 2048-bit value yields 257 bytes.
        return getRsaPrivateKey().getPrivateExponent().toByteArray();

    }

    /**  
    The modulus of the certificate's RSA private key.

    @return A byte array.  */  
    public byte[] getModulus3(){
        return getRsaPrivateKey().getModulus().toByteArray();

    }

    public X509Certificate getX509Certificate() {
        return this.keyStore.getX509Certificate();
    }
    
    public void setX509Certificate(X509Certificate value) {
        // An existing store is reused. A store is created only when none is open.
        if (this.keyStore == null) {
            this.keyStore = new CertificateStore();
        }
        
        this.keyStore.setCertificate(value);
        // The record is looked up by the subject DN name. loaded and editable are left unchanged.
        certRecord = this.keyStore.getCertificateInfo(value.getSubjectDN().getName(), ByteConstants.EMPTY);
        
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
