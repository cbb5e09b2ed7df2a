/*
 * Reads a PKCS#12 store, from a file path or from raw bytes, and answers certificate and
 * private-key lookups on it. load keeps the password and hands the bytes to parseCertificate,
 * which walks the content infos, decrypting the encrypted ones, and getKeyBits sorts each safe bag
 * into the inherited entries list (certificates) or keyBags (keys still encrypted). Key lookups
 * find a bag by alias, decrypt it through decrypt with the stored password and decode the
 * PrivateKeyInfo; each of those paths also sets keyAlgorithmOid, which getPrivateKeyEncoding reads
 * right after. load has to run before any lookup.
 */
package MiteRex;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.util.Vector;

public class Pkcs12Store extends KeyStoreImpl {

    /**
     * Algorithm OID of the key most recently decrypted; extractKeyBytes, getKeyType and getKey all
     * overwrite it, so its value depends on call order.
     */
    private String keyAlgorithmOid;

    /**
     * Kept from load and used for every later decryption, both of content infos and of key bags.
     */
    private String password;

    /**
     * KeyEntry objects whose key material stays encrypted until a key is requested.
     */
    private Vector keyBags;

    public Pkcs12Store() {
        this.keyAlgorithmOid = "";
        this.password = "";
        this.keyBags = new Vector();
    }

    @Override
    public void load(int byteFlag, byte[] byteData, String pw) {
        this.password = pw;
        byte[] data = null;
        if (byteFlag == 2) {
            File file = new File(StringUtil.toText(byteData));
            if (!file.exists()) {
                throw new ControlException(303, "Could not open file (" + file.getName() + ").");
            }
            ByteBuffer buffer = new ByteBuffer();
            final byte[] byteBuffer = new byte[65536];
            try (final FileInputStream fileInputStream = new FileInputStream(file)) {
                int sz = 0;
                while ((sz = fileInputStream.read(byteBuffer)) > 0) {
                    buffer.write(byteBuffer, 0, sz);
                }
            }
            catch (Exception e) {
                throw new ControlException(305, "Could not read file (" + file.getName() + ").");
            }
            data = buffer.toByteArray();
        }
        else {
            data = byteData;
        }
        parseCertificate(data);
    }

    private void parseCertificate(byte[] data) {
        Pfx pfx = new Pfx();
        pfx.parse(data);
        ContentInfoSequence infos = new ContentInfoSequence();
        // Only an authSafe carried as an octet string is decoded; otherwise infos stays empty and
        // no certificate or key is loaded.
        if (pfx.authSafe.content.value instanceof OctetStringValue) {
            infos.decode(((OctetStringValue) pfx.authSafe.content.value).value2);
        }
        for (int i = 0; i < infos.infos.size(); i++) {
            Pkcs7ContentInfo info = (Pkcs7ContentInfo) infos.infos.get(i);
            // Plain data is decoded directly and encrypted data is first decrypted with the store
            // password; both end in getKeyBits, so a wrong password already surfaces during load.
            if (info.content.value instanceof OctetStringValue) {
                getKeyBits(((OctetStringValue) info.content.value).value2);
            }
            else if (info.content.value instanceof EncryptedPrivateKeyInfo) {
                EncryptedPrivateKeyInfo keyInfo = (EncryptedPrivateKeyInfo) info.content.value;
                String algorithmOid = keyInfo.encryptedContent.algorithm.algorithm.oid;
                AsnElement parameters = keyInfo.encryptedContent.algorithm.parameters;
                byte[] body = keyInfo.encryptedContent.encryptedData.value2;
                body = decrypt(body, algorithmOid, parameters);
                getKeyBits(body);
            }
        }
    }

    /**
     * Key bags are stored as found, without decryption. A bag lacking an attribute gets an empty
     * alias or friendly name, so such a key can only be found by the empty alias.
     */
    private void getKeyBits(byte[] data) {
        SafeContents contents = new SafeContents();
        contents.decode(data);
        for (int i = 0; i < contents.bags.size(); i++) {
            SafeBag bag = (SafeBag) contents.bags.get(i);
            if (bag.bagContent.value instanceof CertBag) {
                CertBag certBag = (CertBag) bag.bagContent.value;
                // Only X.509 certificate bags are kept. Their alias holds the hex local key
                // ID, the same string key bags use as alias, which links a certificate to its key.
                if (certBag.certType.oid.equals("1.2.840.113549.1.9.22.1")) {
                    X509Cert cert = new X509Cert();
                    byte[] bits = ((AsnOctetString) certBag.content.value).value2;
                    cert.parseCertificate(bits);
                    CertEntry entry = new CertEntry();
                    entry.alias = this.findAttributeValue(bag.bagAttributes.attributes, "1.2.840.113549.1.9.21");
                    entry.x509 = cert;
                    entries.add(entry);
                }
            }
            else if (bag.bagContent.value instanceof KeyInfoSubSequence) {
                KeyEntry kb = new KeyEntry();
                kb.alias = this.findAttributeValue(bag.bagAttributes.attributes, "1.2.840.113549.1.9.21");
                kb.friendlyName = this.findAttributeValue(bag.bagAttributes.attributes, "1.2.840.113549.1.9.20");
                kb.keyInfo = (KeyInfoSubSequence) bag.bagContent.value;
                this.keyBags.add(kb);
            }
        }
    }

    /**
     * Returns the first attribute of the given type whose first value has the expected tag: the
     * local key ID as an OCTET STRING (tag 4) becomes a hex string, the friendly name as a
     * BMPString (tag 30) is decoded as UTF-16BE. Other OIDs never return a value, and an empty
     * string means nothing matched.
     */
    private String findAttributeValue(Vector attributes, String oid) {
        Pkcs12Attribute attr = null;
        for (int i = 0; i < attributes.size(); i++) {
            attr = (Pkcs12Attribute) attributes.get(i);
            if (attr.attributeType.oid.equals(oid)) {
                AsnElement element = (AsnElement) attr.values.valueList.get(0);
                byte[] data = element.value;
                if (oid.equals("1.2.840.113549.1.9.21") && element.tag == 4) {
                    return String.valueOf(StringUtil.toHexString(data, 0, data.length));
                }
                if (oid.equals("1.2.840.113549.1.9.20") && element.tag == 30) {
                    return StringUtil.decodeText(element.value, "UTF-16BE");
                }
            }
        }
        return "";
    }

    /**
     * Checks every entry and keeps the last one that matched: "*" matches all, so the last entry
     * wins; otherwise the alias must occur anywhere in the subject, and a fingerprint match on the
     * encoded certificate also counts. Returns an empty string when nothing matched.
     */
    public String getPublicKeyEncoding(String alias, byte[] fingerprint) {
        CertEntry certEntry = null;
        X509Cert cert = null;
        for (int i = 0; i < this.entries.size(); i++) {
            CertEntry entry = (CertEntry) this.entries.get(i);
            cert = entry.x509;
            if (alias.equals("*")) {
                certEntry = entry;
            }
            else {
                final String subject = getSubject(cert);
                if (subject.indexOf(alias) > -1) {
                    certEntry = entry;
                }
            }
            if (StringUtil.matchesFingerprint(fingerprint, getEncoded(cert))) {
                certEntry = entry;
            }
        }
        if (certEntry == null) {
            return "";
        }
        return KeyStoreImpl.getPublicKeyString(certEntry.x509);
    }

    /**
     * Handles the PKCS#12 PBE OIDs …12.1.1 to .6: RC4 at 128 and 40 bits, three-key and two-key
     * triple DES, and RC2 at 128 and 40 bits. The key length in bytes is keySize/8, so 40 bits
     * gives 5 bytes. The IV is always 8 bytes and RC4 ignores it. An unlisted OID raises
     * Asn1Object.UNSUPPORTED (224), reported like a failed decryption.
     */
    private byte[] decrypt(byte[] data, String oid, AsnElement parameters) {
        int cipherType = 0;
        byte[] key = null;
        byte[] iv = null;
        if (oid.equals("1.2.840.113549.1.12.1.1")) {
            cipherType = 1;
        }
        else if (oid.equals("1.2.840.113549.1.12.1.2")) {
            cipherType = 2;
        }
        else if (oid.equals("1.2.840.113549.1.12.1.3")) {
            cipherType = 3;
        }
        else if (oid.equals("1.2.840.113549.1.12.1.4")) {
            cipherType = 4;
        }
        else if (oid.equals("1.2.840.113549.1.12.1.5")) {
            cipherType = 5;
        }
        else if (oid.equals("1.2.840.113549.1.12.1.6")) {
            cipherType = 6;
        }
        // The parameters are re-encoded and decoded as a KeyInfoSequence whose header supplies the
        // salt and whose body value goes to both the key and the IV derivation.
        byte[] parameterData = parameters.encode();
        KeyInfoSequence parms = new KeyInfoSequence();
        parms.decode(parameterData);
        // Type 3 asks for 192 bits, so 24 key bytes; types 1, 4 and 5 ask for 128 bits, so 16
        // bytes.
        int keySize = 0;
        if (cipherType == 1 || cipherType == 4 || cipherType == 5) {
            keySize = 128;
        }
        else if (cipherType == 3) {
            keySize = 192;
        }
        else if (cipherType == 2 || cipherType == 6) {
            keySize = 40;
        }
        final Pkcs12KeyDeriver deriver = new Pkcs12KeyDeriver();
        deriver.salt = parms.header.value2;
        // SHA-1 is the derivation digest for all six algorithms.
        deriver.digestName = "SHA1";
        deriver.password = this.password;
        try {
            key = deriver.deriveKey(parms.body.value, keySize / 8);
            iv = deriver.deriveIv(parms.body.value, 8);
            switch (cipherType) {
                case 1:
                case 2: {
                    return Rc4Cipher.decrypt(data, key);
                }
                case 3:
                case 4: {
                    return DesEdeCipher.decrypt(data, key, iv);
                }
                case 5:
                case 6: {
                    // RC2 is given keySize as well as the derived key.
                    return Rc2Cipher.decrypt(data, key, iv, keySize);
                }
                default: {
                    throw new ControlException(Asn1Object.UNSUPPORTED, "Unsupported key encryption algorithm.");
                }
            }
        }
        catch (Exception e) {
            throw new ControlException(271, "Cannot open certificate store: The specified password is not correct.");
        }
    }

    public void setStorePassword(String pw) {
        // Always throws error 702.
        throw new ControlException(702, "Not implemented.");
    }

    /**
     * Returns the first key bag whose alias equals the given string exactly, or null.
     */
    private KeyEntry findBag(String alias) {
        KeyEntry bag = null;
        for (int i = 0; i < this.keyBags.size(); i++) {
            bag = (KeyEntry) this.keyBags.get(i);
            if (bag.alias.equals(alias)) {
                return bag;
            }
        }
        return null;
    }

    @Override
    public String getPrivateKeyEncoding(String alias, String keyPassword) {
        KeyEntry bag = this.findBag(alias);
        if (bag == null) {
            throw new ControlException(289, "Unable to parse private key");
        }
        try {
            final byte[] keyBytes = this.extractKeyBytes(bag.keyInfo);
            if (this.keyAlgorithmOid.equals("1.2.840.113549.1.1.1")) {
                return StringUtil.toText(StringUtil.encodePem(keyBytes, "RSA PRIVATE KEY"));
            }
            if (this.keyAlgorithmOid.equals("1.2.840.10040.4.1")) {
                return StringUtil.toText(StringUtil.encodePem(keyBytes, "DSA PRIVATE KEY"));
            }
            return "";
        }
        catch (Exception e) {
            throw new ControlException(289, "Unable to parse private key");
        }
    }

    /**
     * For RSA the inner private key octets are wrapped in a new PrivateKeyInfo with version 0 and
     * the RSA OID and then encoded; for DSA the decrypted bytes are returned as they came; for
     * other algorithms null. keyAlgorithmOid is recorded on the way.
     */
    private byte[] extractKeyBytes(KeyInfoSubSequence keyInfo) {
        byte[] keyBytes = null;
        if (keyInfo != null) {
            final String oid = keyInfo.header.algorithm.oid;
            final AsnElement parameters = keyInfo.header.parameters;
            final byte[] encryptedBytes = keyInfo.body.value2;
            keyBytes = this.decrypt(encryptedBytes, oid, parameters);
        }
        final PrivateKeyInfo pki = new PrivateKeyInfo();
        pki.decode(keyBytes);
        this.keyAlgorithmOid = pki.algorithmId.algorithm.oid;
        if (this.keyAlgorithmOid.equals("1.2.840.113549.1.1.1")) {
            final byte[] inner = StringUtil.copyBytes(pki.privateKey.value2);
            final PrivateKeyInfo pki2 = new PrivateKeyInfo();
            pki2.version.value4 = 0;
            pki2.algorithmId.algorithm.oid = this.keyAlgorithmOid;
            pki2.privateKey.value2 = inner;
            return StringUtil.copyBytes(pki2.encode());
        }
        if (this.keyAlgorithmOid.equals("1.2.840.10040.4.1")) {
            return StringUtil.copyBytes(keyBytes);
        }
        return null;
    }

    @Override
    public boolean hasPrivateKey(String alias) {
        return this.findBag(alias) != null;
    }

    @Override
    public String getKeyPassword(String alias) {
        final KeyEntry bag = this.findBag(alias);
        return (bag == null) ? "" : bag.friendlyName;
    }

    @Override
    public int getKeyType() {
        if (this.keyBags.size() > 0) {
            final KeyEntry bag = (KeyEntry) this.keyBags.get(0);
            final KeyInfoExtSequence keyInfo = bag.keyInfo;
            byte[] keyBytes = null;
            final String oid = keyInfo.header.algorithm.oid;
            final AsnElement parameters = keyInfo.header.parameters;
            final byte[] encryptedBytes = keyInfo.body.value2;
            keyBytes = this.decrypt(encryptedBytes, oid, parameters);
            final PrivateKeyInfo pki = new PrivateKeyInfo();
            pki.decode(keyBytes);
            this.keyAlgorithmOid = pki.algorithmId.algorithm.oid;
            if (this.keyAlgorithmOid.equals("1.2.840.113549.1.1.1")) {
                return 1;
            }
            if (this.keyAlgorithmOid.equals("1.2.840.10040.4.1")) {
                return 2;
            }
        }
        return -1;
    }

    @Override
    public PrivateKey getKey(final String s, final String s2) {
        final KeyEntry bag = this.findBag(s);
        if (bag == null) {
            throw new ControlException(289, "Unable to parse private key");
        }
        try {
            byte[] array = null;
            if (bag.keyInfo != null) {
                final String value = bag.keyInfo.header.algorithm.oid;
                final AsnElement parameters = bag.keyInfo.header.parameters;
                array = this.decrypt(bag.keyInfo.body.value2, value, parameters);
            }
            final PrivateKeyInfo privateKeyInfo = new PrivateKeyInfo();
            privateKeyInfo.decode(array);
            this.keyAlgorithmOid = privateKeyInfo.algorithmId.algorithm.oid;
            if (this.keyAlgorithmOid.equals("1.2.840.113549.1.1.1")) {
                final MappedChoiceField rsaPrivateKeyStructure = new MappedChoiceField();
                rsaPrivateKeyStructure.decode(privateKeyInfo.privateKey.value2);
                final KeyFactory instance = KeyFactory.getInstance("RSA");
                // Signum 1 reads each byte array as a positive number even when its top bit is
                // set.
                final BigInteger bigInteger = new BigInteger(1, rsaPrivateKeyStructure.modulus.bytes);
                final BigInteger bigInteger2 = new BigInteger(1, rsaPrivateKeyStructure.publicExponent.bytes);
                final BigInteger bigInteger3 = new BigInteger(1, rsaPrivateKeyStructure.privateExponent.bytes);
                final BigInteger bigInteger4 = new BigInteger(1, rsaPrivateKeyStructure.prime1.bytes);
                final BigInteger bigInteger5 = new BigInteger(1, rsaPrivateKeyStructure.prime2.bytes);
                final BigInteger bigInteger6 = new BigInteger(1, rsaPrivateKeyStructure.exponent1.bytes);
                final BigInteger bigInteger7 = new BigInteger(1, rsaPrivateKeyStructure.exponent2.bytes);
                final BigInteger bigInteger8 = new BigInteger(1, rsaPrivateKeyStructure.crtCoefficient.bytes);
                return instance.generatePrivate(new RSAPrivateCrtKeySpec(bigInteger, bigInteger2, bigInteger3, bigInteger4, bigInteger5, bigInteger6, bigInteger7, bigInteger8));
            }
            if (this.keyAlgorithmOid.equals("1.2.840.10040.4.1")) {
                final ThreeComponentSequence threeComponentSequence = new ThreeComponentSequence();
                threeComponentSequence.decode(privateKeyInfo.algorithmId.parameters.encode());
                final SimpleComponent simpleComponent = new SimpleComponent();
                simpleComponent.decode(privateKeyInfo.privateKey.value2);
                return KeyFactory.getInstance("DSA").generatePrivate(new DSAPrivateKeySpec(new BigInteger(1, simpleComponent.value), new BigInteger(1, threeComponentSequence.first.value), new BigInteger(1, threeComponentSequence.second.value), new BigInteger(1, threeComponentSequence.third.value)));
            }
        }
        catch (Exception ex) {
            throw new ControlException(289, "Unable to parse private key");
        }
        return null;
    }

    @Override
    public PublicKey getPublicKeyFor(final String s, final byte[] array) {
        CertEntry certEntry = null;
        for (int i = 0; i < this.entries.size(); ++i) {
            final CertEntry certEntry2 = (CertEntry) this.entries.get(i);
            final X509Cert cert = certEntry2.x509;
            if (s.equals("*")) {
                certEntry = certEntry2;
            }
            else if (getSubject(cert).indexOf(s) > -1) {
                certEntry = certEntry2;
            }
            if (StringUtil.matchesFingerprint(array, getEncoded(cert))) {
                certEntry = certEntry2;
            }
        }
        if (certEntry == null) {
            return null;
        }
        return toPublicKey(certEntry.x509);
    }
}
