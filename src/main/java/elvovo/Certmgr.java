package elvovo;

import EvnoTo.StoredCertificate;
import EvnoTo.ComponentHost;
import EvnoTo.ByteConstants;
import EvnoTo.CertManager;
import EvnoTo.Dispatcher;
import EvnoTo.TelteTixException;
import EvnoTo.StringUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Wraps a CertManager engine. Each public operation checks the license once and converts library
 * errors to ElvoVoException.
 */
public class Certmgr implements ComponentHost, Serializable {
  private transient String tag = null;

  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }
  public void setAbout(String value) {}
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



  private transient CertManager engine = null;

  /**
   * Creates a new Certmgr instance.
   */
  public Certmgr() {
    try {
      // initializing stays true while the defaults below are applied. It is reset after the catch,
      // so it ends up false even when a setter fails.
      engine = new CertManager(this, this);
      ((ByteConstants) engine).initializing = true;

      engine.setGuiAvailable(java.beans.Beans.isGuiAvailable());

      // Default store: the one named "MY", in the current user's store (storeType 0 = cstUser),
      // with an empty password.
      engine.setStoreData("MY".getBytes()); 

      engine.storePassword = "";
      engine.storeType = 0;
    }
    catch(TelteTixException ex) { }
    ((ByteConstants) engine).initializing = false;
  }



  /**
   * The current certificate for performing operations.
   */
  public Certificate getCert() {
    // The engine's certificate is wrapped without copying. Changes made through the returned
    // Certificate therefore affect the current certificate, and null means none is selected.
    StoredCertificate nvret = null;
    nvret = engine.certificate;
    return nvret != null ? new Certificate(nvret) : null;
  }

  /**
   * The current certificate for performing operations.
   */
  public void setCert(Certificate val) throws ElvoVoException {
    try {
      // The engine keeps a reference to val's backing object, not a copy. Passing null clears the
      // current certificate.
      engine.certificate = val != null ? val.core : null;
    }
    catch (TelteTixException ex) {
       throw new ElvoVoException(ex);
    }
  }



  /**
   * The certificate extensions read from the current certificate in the collection (if any).
   */
  public CertExtensionList getCertExtensions() {
    return new CertExtensionList(engine.certificate == null ? new java.util.Vector() : engine.getCertificateChainList(), false);
  }



  /**
   * The certificate store for the Certificate in binary format.
   */
  public byte[] getCertStore() {
    // Returns the engine's array directly, not a copy.
    return engine.storeData;
  }

  /**
   * The certificate store for the Certificate in binary format.
   */
  public void setCertStore(byte[] val) throws ElvoVoException {
    try {
      engine.setStoreData(val != null ? val.clone() : null);
    }
    catch (TelteTixException ex) {
       throw new ElvoVoException(ex);
    }
  }



  /**
   * The password that protects the certificate store.
   */
  public String getCertStorePassword() {
    return engine.storePassword;
  }

  /**
   * The password that protects the certificate store.
   */
  public void setCertStorePassword(String val) throws ElvoVoException {
    try {
      engine.storePassword = val;
    }
    catch (TelteTixException ex) {
       throw new ElvoVoException(ex);
    }
  }



  /**
   * The type of certificate store for this Certificate.
   */
  public int getCertStoreType() {
    return engine.storeType;
  }

  /**
   * The type of certificate store for this Certificate.
   */
  public void setCertStoreType(int val) throws ElvoVoException {
    try {
      engine.storeType = val;
    }
    catch (TelteTixException ex) {
       throw new ElvoVoException(ex);
    }
  }



  public void setCertStore(byte[] val, int offset, int len) throws ElvoVoException {
    try {

      // Stores only the len bytes of val that start at offset.
      engine.setStoreData(StringUtil.copyRange(val, offset, len));
    }
    catch (TelteTixException ex) {
       throw new ElvoVoException(ex);
    }
  }

  public void setCertStore(String val) throws ElvoVoException {
    try {
      // Uses the platform default charset. A null argument throws NullPointerException.
      engine.setStoreData(val.getBytes());
    }
    catch (TelteTixException ex) {
       throw new ElvoVoException(ex);
    }
  }

  /**
   * Current complete license key for the component.
   */
  public String getRuntimeLicense() {
    // Once a non-empty key is set or read, it is reused without reading again.
    if(runtimeLicense != null && runtimeLicense.length() > 0) return runtimeLicense;

    try {
      // Any failure while reading is ignored. The method then falls through and returns "".
      runtimeLicense = Dispatcher.readRuntimeLicense(57, (certmgrClass == null) ? (certmgrClass = classForName("elvovo.Certmgr")) : certmgrClass, new int[1]);
    }
    catch (Exception ex) {
    }

    if (runtimeLicense == null) return "";

    return runtimeLicense;
  }

  /**
   * Current complete license key for the component.
   */
  public void setRuntimeLicense(String rtl) {
    // Null or empty input is ignored, so it cannot clear a key that is already set.
    if(rtl != null && rtl.length() > 0) runtimeLicense = rtl;
    // "-" is first stored by the line above and then reset to null, so the next get reads the
    // license again.
    if ("-".equals(rtl)) runtimeLicense = null;
  }

  private String runtimeLicense = null;

  /**
   * Used to set configuration information for the component.
   * @param configurationString configurationString the configuration string to set
   */
  public String config(String configurationString) throws ElvoVoException {
    try {
      // Validation happens once per instance, before the first engine call. The flag is set only
      // after validateLicense returns, so a failed check is retried on the next call.
      if (!licenseChecked) {
        Dispatcher.validateLicense(57, (certmgrClass == null) ? (certmgrClass = classForName("elvovo.Certmgr")) : certmgrClass, runtimeLicense);
        licenseChecked = true;
      }

      return engine.config(configurationString);
    }
    catch (TelteTixException ex) {
       throw new ElvoVoException(ex);
    }
  }


  /**
   * Per-instance flag, shared by every operation below. It is not transient, unlike tag and
   * listener.
   */
  private boolean licenseChecked = false;

  /**
   * This method creates a self-signed certificate.  The cert param of this class will be set to the newly created certificate.
   * @param subject optional subject string.
   * @param keyLength bit length of the key to be generated.
   */
  public void createCertificate(String subject, int keyLength) throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.validateLicense(57, (certmgrClass == null) ? (certmgrClass = classForName("elvovo.Certmgr")) : certmgrClass, runtimeLicense);
        licenseChecked = true;
      }

      engine.createCertificate(subject, keyLength);
    }
    catch (TelteTixException ex) {
       throw new ElvoVoException(ex);
    }
  }


  /**
   * This method creates a key pair and installs it into the host's key container.
   * @param keyContainer optional private key container to use with the new certificate.
   */
  public void createKey(String keyContainer) throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.validateLicense(57, (certmgrClass == null) ? (certmgrClass = classForName("elvovo.Certmgr")) : certmgrClass, runtimeLicense);
        licenseChecked = true;
      }

      engine.createKey(keyContainer);
    }
    catch (TelteTixException ex) {
       throw new ElvoVoException(ex);
    }
  }


  /**
   * This method removes the current certificate from the certificate store, if applicable to the store type.
   */
  public void deleteCertificate() throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.validateLicense(57, (certmgrClass == null) ? (certmgrClass = classForName("elvovo.Certmgr")) : certmgrClass, runtimeLicense);
        licenseChecked = true;
      }

      engine.deleteCertificate();
    }
    catch (TelteTixException ex) {
       throw new ElvoVoException(ex);
    }
  }


  /**
   * This method deletes a key pair from the host's key container.
   * @param keyContainer The key container name.
   */
  public void deleteKey(String keyContainer) throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.validateLicense(57, (certmgrClass == null) ? (certmgrClass = classForName("elvovo.Certmgr")) : certmgrClass, runtimeLicense);
        licenseChecked = true;
      }

      engine.deleteKey(keyContainer);
    }
    catch (TelteTixException ex) {
       throw new ElvoVoException(ex);
    }
  }


  /**
   * This method exports the current certificate to PFX file, including any private keys and certificate chain.
   * @param fileName Name of the file to save.
   * @param password Password to encrypt the private key with, if applicable.
   */
  public void exportCertificate(String fileName, String password) throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.validateLicense(57, (certmgrClass == null) ? (certmgrClass = classForName("elvovo.Certmgr")) : certmgrClass, runtimeLicense);
        licenseChecked = true;
      }

      // Writes the current certificate together with any private key and chain; the password
      // encrypts the private key.
      engine.exportPkcs12(fileName, password);
    }
    catch (TelteTixException ex) {
       throw new ElvoVoException(ex);
    }
  }


  /**
   * This method creates a certificate signing request (CSR).
   * @param subject optional subject string.
   * @param keyContainer optional private key container to use with the new certificate.
   */
  public String generateCSR(String subject, String keyContainer) throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.validateLicense(57, (certmgrClass == null) ? (certmgrClass = classForName("elvovo.Certmgr")) : certmgrClass, runtimeLicense);
        licenseChecked = true;
      }

      return engine.generateCSR(subject, keyContainer);
    }
    catch (TelteTixException ex) {
       throw new ElvoVoException(ex);
    }
  }


  /**
   * This method imports the current certificate from PFX file, including any private keys and certificate chain.
   * @param fileName Name of the file to import.
   * @param password Password of the private key, if applicable.
   * @param keyContainer The private key container to use with the imported certificate.
   */
  public void importCertificate(String fileName, String password, String keyContainer) throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.validateLicense(57, (certmgrClass == null) ? (certmgrClass = classForName("elvovo.Certmgr")) : certmgrClass, runtimeLicense);
        licenseChecked = true;
      }

      engine.saveCertificate(fileName, password, keyContainer);
    }
    catch (TelteTixException ex) {
       throw new ElvoVoException(ex);
    }
  }


  /**
   * This method imports a signed CSR (a certificate created by a certificate authority) into the host's certificate store.
   * @param certStore The signed certificate, loaded into a byte array (DER format).
   * @param keyContainer The Private key container to be used with the signed certificate.
   */
  public void importSignedCSR(byte[] certStore, String keyContainer) throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.validateLicense(57, (certmgrClass == null) ? (certmgrClass = classForName("elvovo.Certmgr")) : certmgrClass, runtimeLicense);
        licenseChecked = true;
      }

      engine.importSignedCSR(certStore, keyContainer);
    }
    catch (TelteTixException ex) {
       throw new ElvoVoException(ex);
    }
  }


  /**
   * This method issues a certificate and SAVES it into the currently selected certificate store.
   * @param subject Subject string to encode into the certificate.
   * @param keyLength bit length of the key to be generated.
   */
  public void issueCertificate(String subject, int keyLength) throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.validateLicense(57, (certmgrClass == null) ? (certmgrClass = classForName("elvovo.Certmgr")) : certmgrClass, runtimeLicense);
        licenseChecked = true;
      }

      engine.issueCertificate(subject, keyLength);
    }
    catch (TelteTixException ex) {
       throw new ElvoVoException(ex);
    }
  }


  /**
   * This method returns a list of all certificate stores (in the cert param).
   */
  public String listCertificateStores() throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.validateLicense(57, (certmgrClass == null) ? (certmgrClass = classForName("elvovo.Certmgr")) : certmgrClass, runtimeLicense);
        licenseChecked = true;
      }

      return engine.listCertStores();
    }
    catch (TelteTixException ex) {
       throw new ElvoVoException(ex);
    }
  }


  /**
   * This method returns a list of keys.
   */
  public String listKeys() throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.validateLicense(57, (certmgrClass == null) ? (certmgrClass = classForName("elvovo.Certmgr")) : certmgrClass, runtimeLicense);
        licenseChecked = true;
      }

      return engine.listKeys();
    }
    catch (TelteTixException ex) {
       throw new ElvoVoException(ex);
    }
  }


  /**
   * This method returns a string containing a list of all machine certificate stores.
   */
  public String listMachineStores() throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.validateLicense(57, (certmgrClass == null) ? (certmgrClass = classForName("elvovo.Certmgr")) : certmgrClass, runtimeLicense);
        licenseChecked = true;
      }

      return engine.listMachineStores();
    }
    catch (TelteTixException ex) {
       throw new ElvoVoException(ex);
    }
  }


  /**
   * This method fires a list of alias and certificate values from all certificates in the selected store and returns a list.
   */
  public String listStoreCertificates() throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.validateLicense(57, (certmgrClass == null) ? (certmgrClass = classForName("elvovo.Certmgr")) : certmgrClass, runtimeLicense);
        licenseChecked = true;
      }

      return engine.getCertList();
    }
    catch (TelteTixException ex) {
       throw new ElvoVoException(ex);
    }
  }


  /**
   * This method reads certificate metadata from a file into the cert param.
   * @param certFile Name of the file.
   */
  public void readCertificate(String certFile) throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.validateLicense(57, (certmgrClass == null) ? (certmgrClass = classForName("elvovo.Certmgr")) : certmgrClass, runtimeLicense);
        licenseChecked = true;
      }

      engine.selectCertificate(certFile);
    }
    catch (TelteTixException ex) {
       throw new ElvoVoException(ex);
    }
  }


  /**
   * This method clears all certificate metadata from the cert param.
   */
  public void reset() throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.validateLicense(57, (certmgrClass == null) ? (certmgrClass = classForName("elvovo.Certmgr")) : certmgrClass, runtimeLicense);
        licenseChecked = true;
      }

      engine.reset();
    }
    catch (TelteTixException ex) {
       throw new ElvoVoException(ex);
    }
  }


  /**
   * This method exports the current certificate to a file.
   * @param fileName Name of the file to save.
   */
  public void saveCertificate(String fileName) throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.validateLicense(57, (certmgrClass == null) ? (certmgrClass = classForName("elvovo.Certmgr")) : certmgrClass, runtimeLicense);
        licenseChecked = true;
      }

      engine.exportCertificateFile(fileName);
    }
    catch (TelteTixException ex) {
       throw new ElvoVoException(ex);
    }
  }


  /**
   * This method returns the metadata from the currently selected certificate's certificate chain.
   */
  public String showCertificateChain() throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.validateLicense(57, (certmgrClass == null) ? (certmgrClass = classForName("elvovo.Certmgr")) : certmgrClass, runtimeLicense);
        licenseChecked = true;
      }

      return engine.getCertChain();
    }
    catch (TelteTixException ex) {
       throw new ElvoVoException(ex);
    }
  }


  /**
   * General-purpose signing routine which uses the currently selected certificate to sign a certificate signing request, produced by generateCSR.
   * @param CSR Certificate Signing Request to sign, using the currently selected cert metadata.
   * @param lifetimeDays The number of days past the current date that this certificate will be valid.
   */
  public String signCSR(byte[] CSR, int lifetimeDays) throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.validateLicense(57, (certmgrClass == null) ? (certmgrClass = classForName("elvovo.Certmgr")) : certmgrClass, runtimeLicense);
        licenseChecked = true;
      }

      // lifetimeDays is counted from the current date and sets the validity of the issued
      // certificate.
      return engine.signCSR(CSR, lifetimeDays);
    }
    catch (TelteTixException ex) {
       throw new ElvoVoException(ex);
    }
  }


  public void writeObject(ObjectOutputStream oos) throws IOException {
  }

  public void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
  }






  public void fireCertChain(byte[] certEncoded,String certSubject,String certIssuer,String certSerialNumber,int trustStatus,int trustInfo) {
    // Nothing is built or dispatched when no listener is registered.
    CertmgrEventListener l = listener;
    if (l != null) {
      CertmgrCertChainEvent e = new CertmgrCertChainEvent(this);
      e.certEncoded = certEncoded;
      e.certSubject = certSubject;
      e.certIssuer = certIssuer;
      e.certSerialNumber = certSerialNumber;
      e.trustStatus = trustStatus;
      e.trustInfo = trustInfo;

      try {
        l.certChain(e);
      }
      catch (Throwable t) {
        // An exception thrown by the listener is reported with code -1. It goes first to the
        // listener's error handler, then to the engine.
        TelteTixException ianex = new TelteTixException(t, -1, "External application error: " + t.getMessage());
        CertmgrErrorEvent e1 = new CertmgrErrorEvent(this);
        e1.errorCode = ianex.errorCode;
        e1.description = ianex.getMessage();
        l.error(e1);
        engine.reportError(ianex);
      }
    }
  }

  public void fireCertList(byte[] certEncoded,String certSubject,String certIssuer,String certSerialNumber,
                                     boolean hasPrivateKey) {
    CertmgrEventListener l = listener;
    if (l != null) {
      CertmgrCertListEvent e = new CertmgrCertListEvent(this);
      e.certEncoded = certEncoded;
      e.certSubject = certSubject;
      e.certIssuer = certIssuer;
      e.certSerialNumber = certSerialNumber;
      e.hasPrivateKey = hasPrivateKey;

      try {
        l.certList(e);
      }
      catch (Throwable t) {
        TelteTixException ianex = new TelteTixException(t, -1, "External application error: " + t.getMessage());
        CertmgrErrorEvent e1 = new CertmgrErrorEvent(this);
        e1.errorCode = ianex.errorCode;
        e1.description = ianex.getMessage();
        l.error(e1);
        engine.reportError(ianex);
      }
    }
  }

  public void fireError(int errorCode,String description) {
    CertmgrEventListener l = listener;
    if (l != null) {
      CertmgrErrorEvent e = new CertmgrErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;

      try {
        l.error(e);
      }
      catch (Throwable t) {
        // The error handler itself threw, so the failure goes only to the engine and error is not
        // called again.
        TelteTixException ianex = new TelteTixException(t, -1, "External application error: " + t.getMessage());
        engine.reportError(ianex);
      }
    }
  }

  public void fireKeyList(String keyContainer,int keyType,String algId,int keyLen) {
    CertmgrEventListener l = listener;
    if (l != null) {
      CertmgrKeyListEvent e = new CertmgrKeyListEvent(this);
      e.keyContainer = keyContainer;
      e.keyType = keyType;
      e.algId = algId;
      e.keyLen = keyLen;

      try {
        l.keyList(e);
      }
      catch (Throwable t) {
        TelteTixException ianex = new TelteTixException(t, -1, "External application error: " + t.getMessage());
        CertmgrErrorEvent e1 = new CertmgrErrorEvent(this);
        e1.errorCode = ianex.errorCode;
        e1.description = ianex.getMessage();
        l.error(e1);
        engine.reportError(ianex);
      }
    }
  }

  public void fireStoreList(String certStore) {
    CertmgrEventListener l = listener;
    if (l != null) {
      CertmgrStoreListEvent e = new CertmgrStoreListEvent(this);
      e.certStore = certStore;

      try {
        l.storeList(e);
      }
      catch (Throwable t) {
        TelteTixException ianex = new TelteTixException(t, -1, "External application error: " + t.getMessage());
        CertmgrErrorEvent e1 = new CertmgrErrorEvent(this);
        e1.errorCode = ianex.errorCode;
        e1.description = ianex.getMessage();
        l.error(e1);
        engine.reportError(ianex);
      }
    }
  }


  /**
   * Only one listener is held, and it is transient, so it is not serialized with the component.
   */
  private transient CertmgrEventListener listener = null;

  public synchronized void addCertmgrEventListener(CertmgrEventListener listener) throws TooManyListenersException {
    // A new listener replaces any earlier one. TooManyListenersException is declared but never
    // thrown here.
    this.listener = listener;
  }

  public synchronized void removeCertmgrEventListener(CertmgrEventListener listener) {
    if (this.listener == listener)
      this.listener = null;
  }


  /**
   * Filled lazily on first use by the license calls.
   */
  public static Class certmgrClass = null;

  /**
   * Converts the checked ClassNotFoundException into an error, so the call can sit inside the
   * conditional expressions above.
   */
  public static Class classForName(String name) {
    try { return Class.forName(name); }
    catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

}
