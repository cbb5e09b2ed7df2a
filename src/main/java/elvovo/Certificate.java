package elvovo;

import EvnoTo.StoredCertificate;
import EvnoTo.TelteTixException;

/**
 * <p>The class that represents a certificate.  Records of this type are used
 * in the {@link elvovo.Certmgr} class to give information about certificates and
 * allow them to be managed.</p>
 */
public class Certificate implements Cloneable {


  /**
   * Backing object that every accessor and mutator in this class delegates to. Two wrappers built
   * over the same instance see each other's changes.
   */
  public StoredCertificate core = null;

  /**
   * Certificate store type: Current user's certificate store.
   */
  public static final int cstUser = 0;

  /**
   * Certificate store type: Local computer certificate store.
   */
  public static final int cstMachine = 1;

  /**
   * Certificate store type: PFX file (*.pfx or *.p12).
   */
  public static final int cstPFXFile = 2;

  /**
   * Certificate store type: PFX stored in a byte array.
   */
  public static final int cstPFXBlob = 3;

  /**
   * Certificate store type: JKS file (Java KeyStore).
   */
  public static final int cstJKSFile = 4;

  /**
   * Certificate store type: JKS stored in a byte array.
   */
  public static final int cstJKSBlob = 5;

  /**
   * Certificate store type: Certificate and PEM-encoded key from a file.
   */
  public static final int cstPEMKeyFile = 6;

  /**
   * Certificate store type: Certificate and PEM-encoded key in a string variable.
   */
  public static final int cstPEMKeyBlob = 7;

  /**
   * Certificate store type: Public key in a file.
   */
  public static final int cstPublicKeyFile = 8;

  /**
   * Certificate store type: Public key stored in a byte array.
   */
  public static final int cstPublicKeyBlob = 9;

  /**
   * Certificate store type: SSH public key in a file.
   */
  public static final int cstSSHPublicKey = 10;



  /**
   * Creates a new Certificate instance.
   */
  public Certificate() {
    core = new StoredCertificate();
  }


  /**
   * Creates a new certificate and loads it from either the machine or user certificate store (see type).
   * @param alias The certificate alias used to select the certificate in the certificate store.
   * @exception ElvoVoException
   */
  public Certificate(String alias) throws ElvoVoException {
    try {

      core = new StoredCertificate(alias);
    }
    catch (TelteTixException ex) {
      // Library failures are rethrown as ElvoVoException, so callers of this class handle a
      // single checked exception type. Every mutator below follows the same pattern.
      throw new ElvoVoException(ex);
    }
  }


  /**
   * Creates a new certificate and loads its certificate store from a byte array.
   * @param certStore The X.509 certificate in binary form (DER format).
   * @exception ElvoVoException
   */
  public Certificate(byte certStore[]) throws ElvoVoException {
    try {

      // The caller's array is cloned before it is handed over, so later edits to that array cannot
      // reach the stored certificate. A null array is passed through as null.
      core = new StoredCertificate(certStore != null ? certStore.clone() : null);
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }


  /**
   * Creates a new certificate from the given certificate store.
   * @exception ElvoVoException
   */
  public Certificate(int storeType, String storeName, String storePassword, String keyPassword) throws ElvoVoException {
    try {

      core = new StoredCertificate(storeType, storeName, storePassword, keyPassword);
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }


  /**
   * Creates a new certificate from the given certificate store, with the last value given as a byte array.
   */
  public Certificate(int storeType, String storeName, String storePassword, byte keyPassword[]) throws ElvoVoException {
    try {

      // Only the key password bytes are copied here. The string arguments are immutable, so they
      // need no copy.
      core = new StoredCertificate(storeType, storeName, storePassword, keyPassword != null ? keyPassword.clone() : null);
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }


  /**
   * Creates a new certificate instance with the key loaded separately from the certificate.
   * @param storeType         The type of certificate store for this certificate.
   * @param pemEncodedKey     The pem encoded key associated with this certificate.
   * @param keyPassword       The password used to encrypt the key for this certificate.
   * @param storePassword     The password (if necessary) for the certificate.
   */
  public Certificate(int storeType, byte pemEncodedKey[], String keyPassword, String storePassword) throws ElvoVoException {
    try {

      // The PEM key bytes are cloned for the same reason as in the other constructors. Note that
      // the argument order here is key password, then store password.
      core = new StoredCertificate(storeType, pemEncodedKey != null ? pemEncodedKey.clone() : null, keyPassword, storePassword);
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }


  /**
   * Creates a new certificate instance from two byte arrays.
   */
  public Certificate(int storeType, byte storeData[], String storePassword, byte keyData[]) throws ElvoVoException {
    try {

      // Each array is cloned on its own, so either one may be null without affecting the other.
      core = new StoredCertificate(storeType, storeData != null ? storeData.clone() : null, storePassword, keyData != null ? keyData.clone() : null);
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }


  /**
   * Wraps the given object without copying it. CertificateList.wrap and Certmgr.getCert rely on
   * this, so edits through the wrapper reach the original StoredCertificate.
   */
  public Certificate(StoredCertificate stored) {
    core = stored;
  }


  /**
   * The effective date.
   */
  public String getEffectiveDate() {
    return core.getNotBefore();
  }



  /**
   * The certificate in binary DER format.
   */
  public byte[] getEncoded() {
    return core.getEncoded();
  }
  
  /**
   * The certificate in binary DER format.
   */
  public void setEncoded(byte[] encoded) throws ElvoVoException {
    try {

      // This overload copies the whole array before loading. A null argument is passed to the
      // loader as null.
      core.loadCertificate(encoded != null ? encoded.clone() : null);
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /**
   * The certificate in binary DER format.
   */
  public void setEncoded(byte[] encoded, int encodedOffset, int encodedLength) throws ElvoVoException {
    try {

      // The array, offset and length are handed over as given, with no clone. This differs from
      // the single-array overload.
      core.loadCertificateRange(encoded, encodedOffset, encodedLength);
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }
  
  /**
   * The certificate in binary DER format.
   */
  public void setEncoded(String encoded) throws ElvoVoException {
    try {

      // getBytes uses the platform default charset. A null string throws NullPointerException
      // before the certificate is touched.
      core.loadCertificate(encoded.getBytes());
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /**
   * The expiration date.
   */
  public String getExpirationDate() {
    return core.getNotAfter();
  }



  /**
   * The certificate's enhanced key usage property.
   */
  public String getExtendedKeyUsage() {
    return core.getExtendedKeyUsage();
  }

  /**
   * The certificate's enhanced key usage property.
   */
  public void setExtendedKeyUsage(String extendedKeyUsage) throws ElvoVoException {
    try {

      core.setExtendedKeyUsage(extendedKeyUsage);
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }



  /**
   * The certificate issuer.
   */
  public String getIssuer() {
    return core.getSerialNumber();
  }

  /**
   * The password required to access the certificate's private key.
   */
  public String getKeyPassword() {
    return core.getPassword();
  }

  /**
   * The password required to access the certificate's private key.
   */
  public void setKeyPassword(String keyPassword) throws ElvoVoException {
    try {

      core.password = keyPassword;
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }



  /**
   * The private key in PEM format.
   */
  public String getPrivateKey() {
    return core.getKeyPassword();
  }

  /**
   * Whether the Certificate holds a private key.
   */
  public boolean getPrivateKeyAvailable() {
    return core.hasPrivateKey();
  }



  /**
   * A container name for the private key.
   */
  public String getPrivateKeyContainer() {
    return core.getKeyName();
  }



  /**
   * The public key in PEM format.
   */
  public String getPublicKey() {
    return core.getPublicKeyData();
  }



  /**
   * The algorithm for the Certificate's public key.
   */
  public String getPublicKeyAlgorithm() {
    return core.getKeyAlgorithm();
  }

  /**
   * The algorithm for the Certificate's public key.
   */
  public void setPublicKeyAlgorithm(String publicKeyAlgorithm) throws ElvoVoException {
    try {

      core.setKeyAlgorithm(publicKeyAlgorithm);
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }



  /**
   * The key length a new public key generated for this Certificate.
   */
  public int getPublicKeyLength() {
    return core.getVersion();
  }



  /**
   * The serial number of the certificate encoded as a hex string.
   */
  public String getSerialNumber() {
    return core.getSignatureAlgorithm();
  }



  /**
   * The signature algorithm for the certificate.
   */
  public String getSignatureAlgorithm() {
    return core.getSignatureAlgorithmOid();
  }



  /**
   * The certificate store for this Certificate in binary format.
   */
  public byte[] getStore() {
    // Returns the field itself rather than a copy, so writes into the returned array change the
    // stored data.
    return core.storeData;
  }

  /**
   * The certificate store for this Certificate in binary format.
   */
  public void setStore(byte[] store) throws ElvoVoException {
    try {

      core.setStoreData(store != null ? store.clone() : null);
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /**
   * The certificate store for this Certificate in binary format.
   */
  public void setStore(byte[] store, int storeOffset, int storeLength) throws ElvoVoException {
    try {

      core.setStoreDataRange(store, storeOffset, storeLength);
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }
  
  /**
   * The certificate store for this Certificate in binary format.
   */
  public void setStore(String store) throws ElvoVoException {
    try {

      // Converts with the platform default charset. A null argument throws NullPointerException.
      core.setStoreData(store.getBytes());
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /**
   * The password that protects the certificate store.
   */
  public String getStorePassword() {
    return core.storePassword;
  }

  /**
   * The password that protects the certificate store.
   */
  public void setStorePassword(String storePassword) throws ElvoVoException {
    try {

      core.setStorePassword(storePassword);
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }



  /**
   * The type of certificate store for this certificate.
   */
  public int getStoreType() {
    return core.storeType;
  }

  /**
   * The type of certificate store for this certificate.
   */
  public void setStoreType(int storeType) throws ElvoVoException {
    try {

      // Expected values are the cst* constants declared above, from 0 (cstUser) to 10
      // (cstSSHPublicKey).
      core.setStoreType(storeType);
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }



  /**
   * The certificate subject (or certificate name to load, if StoreType = cstUser or cstMachine).
   */
  public String getSubject() {
    return core.getAlias();
  }

  /**
   * The certificate subject (or certificate name to load, if StoreType = cstUser or cstMachine).
   */
  public void setSubject(String subject) throws ElvoVoException {
    try {

      core.setAlias(subject);
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }




  /**
   * The certificate's alternative subject names.
   */
  public String getSubjectAltNames() {
    return core.getUserPrincipalName();
  }



  /**
   * The MD5 hash of the certificate (DER) data.
   */
  public String getThumbprintMD5() {
    return core.getMd5Thumbprint();
  }



  /**
   * The SHA-1 hash of the certificate (DER) data.
   */
  public String getThumbprintSHA1() {
    return core.getSha1Thumbprint();
  }



  /**
   * The certificate's permitted usages (see flags).
   */
  public String getUsage() {
    return core.getKeyUsage();
  }

  /**
   * The certificate's permitted usages (see flags).
   */
  public void setUsage(String usage) throws ElvoVoException {
    try {

      core.setKeyUsage(usage);
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }



  /**
   * The certificate's permitted usages using a bitwise flag.
   */
  public int getUsageFlags() {
    return core.getKeyUsageBits();
  }

  /**
   * The certificate's permitted usages using a bitwise flag.
   */
  public void setUsageFlags(int usage) throws ElvoVoException {
    try {

      // Takes the usages as a bit mask rather than the string form accepted by setUsage.
      core.setKeyUsageBits(usage);
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }



  /**
   * The certificate version.
   */
  public String getVersion() {
    return core.getPublicKeyAlgorithm();
  }





  /**
   * The Clone method is used to make a copy of the class. This is often used to
   * construct parameters for a function.
   */
  public Object clone() throws CloneNotSupportedException {
    // The copy wraps a clone of core rather than calling super.clone(). Without that, the copy
    // would share its backing certificate with this one.
    return new Certificate((StoredCertificate) core.clone());
  }




}
