package MiteRex;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.util.Date;
import java.util.Vector;

/**
 * The CertificateInfo class specifies parameters for a certificate, loaded from
 * a certificate store or built up property by property.
 */
public class CertificateInfo extends ProtocolBase implements Cloneable {
	/**
	 * Parallel to KEY_USAGE_NAMES: the bit at index i is named by the name at index i.
	 */
	public static final int[] KEY_USAGE_BITS =  { 0x80,						0x40,					0x20,				0x10,					0x08,			0x04,						0x02,			0x01                         };
	public static final String[] KEY_USAGE_NAMES = { "Digital Signatures", "Key Authentication", "Key Encryption", "Data Encryption", "Key Agreement", "Certificate Signing", "Key Signing", "Encryption Only" };
	public static final String RSA_ALGORITHM = "RSA";
	public static final String DSA_ALGORITHM = "DSA";
	
	/**
	 * Values returned by getKeyType. 255 stands for any other algorithm.
	 */
	public static final int ALG_NONE  = 0;
    public static final int ALG_RSA_ID = 1;
    public static final int ALG_DSA_ID = 2;

    private byte[] keyBytes = ProtocolBase.EMPTY_BYTES;
    public byte[] certBytes = StringUtil.getBytes("MY");
    public String alias = "";
    public String storePassword = "";
    private String keyAlias = "";    
    /**
     * -1 means not yet determined. getKeyType fills it in once and caches it.
     */
    private int keyType = -1;
    public int storeType = 0;
    public CertDetails info = null;
    private Vector extensions = null;
    public CertificateStore store = null;
    /**
     * Only the no-argument constructor leaves this true. Loaded certificates reject the usage
     * setters with error 202.
     */
    private boolean editable = false;
    /** Loads every store type through a memory store (a JDK key store). */
    public static boolean forceMemoryStore = false;

    /**
     * Reads a certificate from a password protected certificate store.
     * 
     * @param storeType The type of the store from which the certificate is read.
     * @param st The raw bytes representing the certificate data store.
     * @param password The password to use to decrypt the certificate store.
     * @param alias The alias to use to obtain the certificate from the specified store.
     * @param keyBytes The key data passed to the store.
     * 
     * @throws ControlException The store type is not supported, or the store failed.
     */
    public CertificateInfo(int storeType, byte[] st, String password, String alias, byte[] keyBytes) {
        // this() sets editable and an empty info. Both are then replaced for a loaded certificate.
        this();
        editable = false;
        load(storeType, st, password, alias, keyBytes);
    }

    public CertificateInfo(int storeType, byte[] st, String password, String alias) {
        this(storeType, st, password, alias, ProtocolBase.EMPTY_BYTES);
    }
    
    public CertificateInfo(int storeType, String st, String password, String alias) {
        this(storeType, StringUtil.getBytes(st), password, alias, ProtocolBase.EMPTY_BYTES);
    }  

    public CertificateInfo(int storeType, String st, String password, byte[] keyBytes) {
        this(storeType, StringUtil.getBytes(st), password, "", keyBytes);
    }
    
    public CertificateInfo(int storeType, byte[] st, String password, byte[] keyBytes) {
        this(storeType, st, password, "", keyBytes);
    }    

    /**
     * Reads a certificate from a binary buffer (store type 9).
     * 
     * @param data The raw bytes representing the certificate.
     */
    public CertificateInfo(byte[] data) {
        this(9, data, "", "*", ProtocolBase.EMPTY_BYTES);
    }

    /**
     * Reads a certificate from a string (store type 8).
     * 
     * @param data The text representing the certificate.
     */
    public CertificateInfo(String data) {
        this(8, StringUtil.getBytes(data), "", "*", ProtocolBase.EMPTY_BYTES);
    }
    
    /**
     * Creates a <code>CertificateInfo</code> object with no certificate.
     */
    public CertificateInfo() {
        super(new Object());
        editable = true;
        info = new CertDetails(); 
    }

    private void load(int storeType, byte[] data, String password, String aliasId, byte[] keyBytes) {
        this.storeType = storeType;
        this.certBytes = StringUtil.copy(data);
        storePassword = password;
        this.keyAlias = aliasId;
        this.keyBytes = StringUtil.copy(keyBytes);
        // The alias field takes the requested alias. getPrivateKey and save pass the store
        // password to the store.
        alias = aliasId;
        // Store types 4 and 5 (or forceMemoryStore) use a memory store, 2 and 3 PKCS#12, and 6 and
        // above a key store, including 8 and 9 from the data constructors. Types 0, 1 and
        // negatives throw 271.
        if (forceMemoryStore || storeType == 5 || 
            storeType == 4) {
            store = new MemoryStore();
        } else if (storeType == 3 || 
            storeType == 2) {
            store = new Pkcs12Store();
        } else if (storeType >= 6) {
            store = new KeyStoreImpl();
        } else {
            throw new ControlException(271, "Store type not supported.");
        }
        // info comes from the store using the alias and key given to the constructor.
        store.load(storeType, data, password);
        info = store.getCertDetails(aliasId, keyBytes);
    }
    
    /**
     * Saves the certificate entry to the underlying certificate store.
     */
    public void save() {
        // Does nothing when no details are loaded.
        if (info != null)        	
            store.addCertificate(info.alias, store.getCertificate(), store.getKey(info.alias, storePassword), storePassword, store.getCertificateChain(info.alias));            
    }
    
    public void setFlags(int flags) { }
    
    public void setData(byte[] data) { }
    
    public void setDataRange(byte[] data, int start, int count) { }
    
    public void setText(String data) { }
    
    public void setKeyData(byte[] data) { }
    
    public void setKeyDataRange(byte[] data, int start, int count) { }
    
    public void setKeyText(String data) { }
    
    public Certificate[] getCertificates() {
    	// Needs store and info. The no-argument constructor sets no store.
    	return store.getCertificateChain(info.alias);
    }

    public CertificateInfo[] getIssuerChain() {
    	try {
    		return store.getCertificateInfos(info.alias);
    	} catch (Exception e) {
    		// Any failure is rethrown as 274, keeping the cause's message.
    		throw new ControlException(274, "Unable to retrieve certificate chain: " + ControlException.messageOf(e));
    	}
    }

    /**
     * Returns the alias value, or an empty string if it is null.
     */
    public String getAlias() {
        return alias != null ? alias : "";
    }

    /**
     * Returns the encoded certificate.  When none is set, it is built from the
     * raw certificate bytes with the "CERTIFICATE" label.
     */
    public byte[] getEncodedCertificate() {
        // The PEM text is cached in keyBytes, which getPublicKey and getPublicKeyEncoding also
        // read. Once set, it is returned unchanged. With no certificate bytes, keyBytes is
        // returned as it is.
        if (keyBytes == null || keyBytes.length == 0) {
            byte[] data = getCertificateBytes();
            if (data.length > 0)
                keyBytes = StringUtil.encodePem(data, "CERTIFICATE");
        }
        return keyBytes;    	
    }
    
    /**
     * Returns the raw certificate bytes, or an empty array when no details are loaded.
     */
    public byte[] getCertificateBytes() {        
        return info != null ? info.encoded : ProtocolBase.EMPTY_BYTES;
    }  
    
    /**
     * Returns the user principal of the certificate.  If there is no user
     * principal, an empty string is returned.
     */
    public String getUserPrincipal() {
    	String upn = "";
        byte[] data = getExtensionValue("2.5.29.17");
        if (data != null && data.length > 0) {        	
            Asn1Stream parser = new Asn1Stream(data);
            parser.next();
            // Tag 4 is an OCTET STRING wrapper around the value, and it is skipped.
            if (parser.tag == 4)
                parser.next();
            parser.next();
            String tag = parser.readOid();
            byte[] bytes = null;
            // Only the user principal name other-name OID yields a value. Any other first name
            // gives "".
            if (tag.equals("1.3.6.1.4.1.311.20.2.3")) {
                parser.next();
                bytes = parser.readValue();
            }
            if (bytes != null) {
                int j;
                // The name is cut at the first zero byte. With no zero byte the whole value is
                // used.
                for (j = 0; j < bytes.length; j++) {
                    if (bytes[j] == 0)
                        break;
                }
                if (upn.length() > 0)
                    upn += ", ";
                upn += StringUtil.decode(bytes, 0, j);            	
            }
        }
        return upn;
    }

    /**
     * Returns the value of the extension for the given OID.  If the value
     * cannot be found an empty array is returned.
     */
    public byte[] getExtensionValue(String oid) {
        // Extensions are read lazily from info. The stored array is returned itself, so changing
        // it changes the extension.
        byte[] data = ProtocolBase.EMPTY_BYTES;
		if (extensions == null)
        	getExtensionList();
        if (extensions != null) {
	        for (int i=0; i<extensions.size(); i++) {
	        	NamedData nm = (NamedData) extensions.elementAt(i);
	        	if (oid.equals(nm.name)) {
	        		return nm.data;
	        	}
	        }
        } else {
        	return data;
        }        
        return data;
    }  
    
    /**
     * Sets an extension value for this CertificateInfo object.  If the extension 
     * was not already in the list of extensions, it is added to the list.
     */
    public void setExtensionValue(String oid, byte[] val) {
    	if (extensions == null)
        	getExtensionList();
        // With neither extensions nor info loaded, the value is dropped without error.
        if (extensions != null) {
	        for (int i=0; i<extensions.size(); i++) {
	        	NamedData nm = (NamedData) extensions.elementAt(i);
	        	if (oid.equals(nm.name)) {
	        		nm.setData(val);
	        		return;
	        	}
	        }
	        // A new entry stores a copy of val.
	        extensions.add(new NamedData(oid, StringUtil.copy(val)));
        }
    }    
       
    public Vector getExtensionList() {
        if (extensions == null && info != null)
            extensions = info.extensions;
        return extensions;
    }    
    
    /**
     * Returns the OIDs of the extended key usage extension as a comma separated
     * list, or an empty string if the extension is absent.
     */
    public String getExtendedKeyUsage() {
        byte[] data = getExtensionValue("2.5.29.37");
    	if (data != null && data.length > 0) {
            try {
                Asn1Stream parser = new Asn1Stream(data);
                data = parser.readValue();
            } catch (Exception e) { }
		    String usage = "";
		    ExtKeyUsage usages = new ExtKeyUsage();
		    usages.decode(data);
			for (int i = 0; i < usages.items.size(); i++)
				usage += (usage.length() > 0 ? ", " : "") + ((ObjectIdentifier) usages.items.get(i)).oid;
		    return usage;
    	} else {
    		return "";
    	}    	
    }
    
	public void setExtendedKeyUsage(String usage) {
        if (!editable)
            throw new ControlException(202, "This property may not be set when a certificate is loaded.");
        ExtKeyUsage usages = new ExtKeyUsage();
        String[] array = StringUtil.split(usage, ",");
        for (int i = 0; i < array.length; i++) {
            String str = array[i].trim();
            ObjectIdentifier oid = new ObjectIdentifier();
            oid.oid = str;
            usages.addItem(oid);
        }
        // Replaces any existing extended key usage value with the new list.
        setExtensionValue("2.5.29.37", usages.encode());
    }
    
    /**
     * The start date of the certificate validity period.
     */
    public String getNotBefore() {
        return info != null ? info.notBefore : "";
    }

    /**
     * The end date of the certificate validity period.
     */
    public String getNotAfter() {
        return info != null ? info.notAfter : "";
    }
    
    /**
     * Checks the validity dates for the certificate.
     * <p>
     * 0 = within the date range
     * -1 = current date earlier than start date
     * +1 =  current date later than expired date.
     */
    public int checkValidity() {        
        // Formatting and re-parsing drops the sub-second part of the current time.
        Date today = DateUtils.parseDate(DateUtils.formatCurrentWith("dd-MMM-yyyy HH:mm:ss"));
        Date notbefore = DateUtils.parseDate(getNotBefore());
        Date notafter = DateUtils.parseDate(getNotAfter());        
        // Both bounds are inclusive: a time equal to notBefore or notAfter returns 0.
        if (today.compareTo(notbefore) < 0)
            return -1;
        if (today.compareTo(notafter) > 0)
            return 1;
        return 0;        
    }

    /**
     * The subject of the certificate, or the key alias when no details are loaded.
     */
    public String getSubjectName() {
        return info != null ? info.subject : this.keyAlias;
    }

    /**
     * The issuer of the certificate.
     */
    public String getIssuer() {
        return info != null ? info.issuer : "";
    }
    
    /**
     * The serial number of the certificate, as reported by the store.
     */
    public String getSerial() {
        // Needs store and info. This holds for getSerial, hasPrivateKey and getKeyPassword.
        return info.serialNumber;
    }

    /**
     * Whether the store holds a private key for the certificate.
     */
    public boolean hasPrivateKey() {
        return store.hasPrivateKey(info.alias);
    }

    /**
     * The password for the private key, as reported by the store.
     */
    public String getKeyPassword() {
        return store.getKeyPassword(info.alias);
    }

    /**
     * The encoded public key, as reported by the store.
     */
    public String getPublicKeyEncoding() {
        return store.getPublicKeyEncoding(keyAlias, keyBytes);
    }

    /**
     * The type of the key.  If the store does not report one, it is derived from
     * the key algorithm: 0 none, 1 RSA, 2 DSA, 255 other.
     */
    public int getKeyType() {
    	if (keyType == -1) {
    		// The store's answer is used unless it is also -1.
    		keyType = store.getKeyType();
    		if (keyType == -1) {
    			String algorithm = getKeyAlgorithm();
    			// getKeyAlgorithm returns "" rather than null without details, so that case gives
    			// 255, not 0.
    			if (algorithm == null)
    				keyType = ALG_NONE;
    			else if (algorithm.equals(RSA_ALGORITHM))
    				keyType = ALG_RSA_ID;
    			else if (algorithm.equals(DSA_ALGORITHM))
    				keyType = ALG_DSA_ID;
    			else
    				keyType = 255;
    		}
    	}
        return keyType;
    }

    /**
     * The algorithm of the certificate keys.
     */
    public String getKeyAlgorithm() {
        return info != null ? info.keyAlgorithm : "";
    }
    
    public void setKeyAlgorithm(final String val) {
    	if (editable) {
        	// On an editable object without details, the value is ignored.
        	if (info != null) {
        		info.keyAlgorithm = val;
        	}
    	} else {
    		throw new ControlException(202, "This property may not be set when a certificate is loaded.");
    	}
    }

    /**
     * The version number of the certificate.
     */
    public int getVersion() {
        return info != null && info.version.replaceAll("\\D", "").length() > 0 ? Integer.parseInt(info.version.replaceAll("\\D", "")) : 0;
    }              
    
    /**
     * The signature algorithm used to sign the certificate.
     */
    public String getSignatureAlgorithmName() {
        return info != null ? info.signatureAlgorithm : "";
    }

    public String getSignatureDigest() {
        return info != null ? info.signatureDigest : "";
    }

    /**
     * The MD5 thumbprint of the certificate.
     */
    public String getMD5Thumbprint() {
        return digest("MD5");
    }

    /**
     * The SHA1 thumbprint of the certificate.
     */
    public String getSHA1Thumbprint() {
        return digest("SHA1");
    }

    /**
     * Computes the digest of the entire certificate with the given algorithm.
     */
    private String digest(String algorithmName) {
        String digest = "";
        // Returns "" without a store or without certificate bytes. A failing digest leaves
        // certDigest empty, and the encoding of that empty array is returned.
        if(store != null){
            byte[] certDigest = ProtocolBase.EMPTY_BYTES;
            try {
                byte[] cert = getCertificateBytes();
                if (cert == null || cert.length == 0)
                    return "";
                certDigest = HashAlgorithm.getInstance(algorithmName).digest(cert);
            } catch (Exception e) {
                // Keep the empty default.
            }
            digest = StringUtil.toText(StringUtil.encode(8, certDigest, 0, certDigest.length));       	
        	
        }  	
        return digest;
    }

    /**
     * Text representation of the key usages, as a comma separated list of the
     * names in KEY_USAGE_NAMES; unknown bits are listed as "Other Purposes".
     */
    public String getKeyUsageText() {
		// Example: bits 0x84 gives "Digital Signatures, Certificate Signing".
		int bits = getKeyUsageBits();
		String text = "";    	
    	if (bits != 0) {
	    	for (int i=0; i<KEY_USAGE_BITS.length; i++) {
	    		if ((bits & KEY_USAGE_BITS[i]) == KEY_USAGE_BITS[i]) {
	    			if (text.length() > 0)
	    				text += ", ";
	    			text += KEY_USAGE_NAMES[i];
	    		}
	    		bits &= ~KEY_USAGE_BITS[i];
	    	}
    	}
    	if (bits != 0) {
    		if (text.length() > 0)
    			text += ", ";
    		text += "Other Purposes: " + StringUtil.formatNumber((long) bits, 4);
    	}
        return text;
    }

    public void setKeyUsage(String keyUsage) {
        if (!editable) {
            throw new ControlException(202, "This property may not be set when a certificate is loaded.");
        }
        int bits = 0;
        // Names are matched against KEY_USAGE_NAMES. Unknown names add no bit, and if none match,
        // bits is 0 and the extension is removed.
        String[] array = StringUtil.split(keyUsage, ",");
        for (int i = 0; i < array.length; i++) {
            String str = array[i].trim();
            for (int j = 0; j < KEY_USAGE_NAMES.length; j++) {
                if (StringUtil.textEquals(str, KEY_USAGE_NAMES[j])) {
                    bits |= KEY_USAGE_BITS[j];
                }
            }
        }
        setKeyUsageBits(bits);
    }
    
    /**
     * The key usage bits from the key usage extension, or 0 if it is absent.
     */
    public int getKeyUsageBits() {
        byte[] data = getExtensionValue("2.5.29.15");
        if (data != null && data.length > 0) {
            BitString bitString = new BitString();
            bitString.decode(data);
            // Only the low 8 bits are kept, the ones KEY_USAGE_BITS names.
            return StringUtil.bytesToInt(bitString.bits, 0, bitString.bits.length) & 0xFF;
        } else {
            return 0;
        }
    }

    public void setKeyUsageBits(final int bits) {
        if (editable) {
	    	// A value of 0 or less removes the extension instead of storing it. Positive values
	    	// are encoded in two bytes.
	    	if (bits > 0) {
	            BitString bitString = new BitString();
	            bitString.bits = StringUtil.intToBytes(bits, 2);
	            setExtensionValue("2.5.29.15", bitString.encode());
	    	} else {
	    		if (extensions == null)
	            	getExtensionList();
	            if (extensions != null) {
	    	        for (int i=0; i<extensions.size(); i++) {
	    	        	NamedData nm = (NamedData) extensions.elementAt(i);
	    	        	if ("2.5.29.15".equals(nm.name)) {
	    	        		// Only the first matching entry is removed.
	    	        		extensions.removeElementAt(i);
	    	        		return;
	    	        	}
	    	        }          
	            }
	    	}
    	} else {
    		throw new ControlException(202, "This property may not be set when a certificate is loaded.");
    	}
    }   
    
    /**
     * The algorithm of the public key.
     */
    public String getPublicKeyAlgorithm() {
        return info != null ? info.publicKeyAlgorithm : "";
    }
    
	public PrivateKey getPrivateKey() {
    	return store.getKey(info.alias, storePassword);    		
	}
	
	public PublicKey getPublicKey() {
		return store.getPublicKeyFor(keyAlias, keyBytes);
	}
    
    private RSAPrivateKey getRSAPrivateKey() {
    	PrivateKey myKey = getPrivateKey();    	
    	// A null key also fails this test, so it throws as well.
    	if (myKey instanceof RSAPrivateKey) {
			return (RSAPrivateKey) myKey;
		} else {
			throw new ControlException(0, "Private key found with algorithm other than RSA.");
		}		        
    }

    /**
     * The private exponent of the RSA private key.
     */
    public byte[] getPrivateExponent2() {
    	RSAPrivateKey myKey = getRSAPrivateKey();
        // BigInteger.toByteArray gives big-endian two's complement. A value whose top bit is set
        // gains a leading zero byte, e.g. 257 bytes for a full 2048-bit value.
        return myKey.getPrivateExponent().toByteArray();
    }

    /**
     * The modulus of the RSA private key.
     */
    public byte[] getModulus2() {
        return getRSAPrivateKey().getModulus().toByteArray();
    }
    
    public X509Certificate getX509Certificate() {
    	return store.getCertificate();
    }
    
    public void setX509Certificate(X509Certificate x509) {
        // An object without a store gains a memory store here.
        if (store == null)
        	store = new MemoryStore();
        store.setCertificate(x509);    	
    }
    
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    
}
