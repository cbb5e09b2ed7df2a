/*
 * Runs certificate-store actions one at a time and holds the certificate currently selected.
 * getCertList and getCertChain each create a fresh text buffer and call performAction.
 * performAction claims the action under the shared lock, then reports each entry two ways: through
 * the optional ComponentHost listener, and as a tab-separated line in the buffer. performAction
 * sends every failure to handleError, then restores the selection and clears the action. The
 * export and save methods act on the certificate chosen with selectCertificate, and many key and
 * request operations throw error 702.
 */
package EvnoTo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Vector;

public class CertManager extends ByteConstants {
    /**
     * Error code that checkNotBusy throws when performAction is called while another action is
     * still running.
     */
    public static final int ERR_BUSY_CODE = 143;
    public static final int ERR_BUSY_CODE_ALT = 144;

    /**
     * Values for performAction and the action field: ACTION_NONE marks the manager idle, and
     * passing it to performAction aborts the running action instead of starting one.
     */
    public static final int ACTION_NONE = 0;
    public static final int ACTION_CREATE = 1;
    public static final int ACTION_LIST = 2;
    public static final int ACTION_CHAIN = 3;
    public static final int ACTION_IMPORT = 4;
    

    /**
     * Nonzero only while performAction runs; it is read and written under lock, and the finally
     * block of performAction sets it back to ACTION_NONE.
     */
    public int action = ACTION_NONE;
    /**
     * The selected certificate that the getters and export methods use; performAction puts the
     * value it started with back when it ends.
     */
    public StoredCertificate certificate = null;
    public String storeName = "";
    /**
     * Chooses the store class in createStore and is passed on to loadStore; the default 4 always
     * gives a CertificateStore.
     */
    public int storeType = 4;
    /**
     * Raw store contents that createStore loads; setStoreDataRange replaces the array with a copy
     * of the given range.
     */
    public byte[] storeData = ByteConstants.EMPTY_BYTES;
    public String storePassword = "";
    public String keyPassword = "";

    /**
     * Collects one line per reported entry; only getCertList and getCertChain create it, so the
     * entry methods need one of them to be running.
     */
    private StringBuffer results = null;
    private ComponentHost certListener = null;


    /**
     * The listener is kept only when it is a ComponentHost; otherwise entries are only collected
     * as text.
     */
    public CertManager(Object eventListener, Object target) 
    {        
    	super(target);
        if (eventListener instanceof ComponentHost) {
            certListener = (ComponentHost) eventListener;
        }
    }
    
    /**
     * Reports error 301 through handleError while an action is running; it leaves the action field
     * for performAction's finally block to clear.
     */
    public void abort() 
    {
        synchronized (lock) {
            if (action != ACTION_NONE) {
                handleError(new TelteTixException(301, "Interrupted."));
            }
        }        
    }
    
    /**
     * Throws 143 when busy, otherwise resets the status; performAction calls it while already
     * holding lock, which works because Java monitors are re-entrant.
     */
    private void checkNotBusy() 
    {
        synchronized(lock) {
            if (action != ACTION_NONE) throw new TelteTixException(ERR_BUSY_CODE, "Busy performing other action.");
            resetStatus();
        }
    }
    
    private CertStore createStore() 
    {        
        CertStore store = null;
        
        // Store types 2 to 5, or NATIVE_STORES, use CertificateStore, and types 6 and up use
        // KeyFileStore. Others fail with 271.
        if (!NATIVE_STORES && storeType != 5 && storeType != 4) {
            if (storeType == 3 || storeType == 2) {
                store = new CertificateStore();
            }
            else if (storeType >= 6) {
                store = new KeyFileStore();
            }
            else {
                throw new TelteTixException(271, "Store type not supported.");
            }
        }
        else {
            store = new CertificateStore();
        }
       
        // Whichever class was chosen, the store is loaded from storeData and storePassword, with
        // storeType passed along so the store can read the data.
        store.loadStore(storeType, storeData, storePassword);
        
        return store;
    }
    
    /**
     * Runs one action: it claims the action under lock and dispatches on the type, sending any
     * exception to handleError rather than to the caller, so a failed list or chain only gives a
     * shorter result.
     */
    public void performAction(int actionType) 
    {
        // ACTION_NONE starts nothing and only aborts whatever is running.
        if (actionType == ACTION_NONE) {
            abort();
            return;
        }
        
        synchronized(lock) {
            // A busy manager throws here, before the try block, so the finally block does not
            // clear the action that is still running.
            checkNotBusy();
            action = actionType;
        }
        
        // Kept so that the finally block restores the selection, whatever the action did to it.
        StoredCertificate originalCertificate = certificate;
        
        try {
		    switch (actionType) {
            case ACTION_CREATE:
                {
                    // Unsupported; the 702 is caught below and sent to handleError, the same as
                    // for ACTION_IMPORT.
                    throw new TelteTixException(702, "Functionality not available");
                }
            case ACTION_LIST:
                {
				    CertStore store = createStore();
                    
                    try {
                        store.exportCertificates(this);
                    }
                    catch (Exception ex) {
					    // Any failure while the store is exported becomes error 274 and keeps the
					    // original message.
					    TelteTixException e = new TelteTixException(274, "Cannot get certificate list: " + TelteTixException.messageOf(ex));
					    throw e;
				    }
                }
                break;
            case ACTION_IMPORT:
                {
                    throw new TelteTixException(702, "Functionality not available");
                }
            case ACTION_CHAIN:
                {
                    // A chain can only be read once selectCertificate has set a certificate.
                    if (certificate == null) {
                        TelteTixException e = new TelteTixException(274, "Cannot get certificate chain: a certificate has not be selected.");
                        throw e;
                    }
                    
                    Certificate[] certs = null;

                    try {
                        certs = certificate.getCertificates();
                    }
                    catch (Exception ex) {
                        TelteTixException e = new TelteTixException(274, "Cannot get certificate chain: " + TelteTixException.messageOf(ex));
                        throw e;
                    }
                    
                    // Entries that are not X509Certificate are skipped; the serial is written in
                    // hex (serial 255 gives "ff"), and the signature algorithm and ex are always
                    // passed as 0.
                    for (int i = 0 ; i < certs.length ; i++) {
                        if (!(certs[i] instanceof X509Certificate)) {
                            continue;
                        }
                        X509Certificate crt = (X509Certificate)certs[i];
                        String subject = crt.getSubjectDN().getName();
                        String issuer = crt.getIssuerDN().getName();
                        String serial = crt.getSerialNumber().toString(16);
                        
                        addCertChainEntry(crt.getEncoded(), subject, issuer, serial, 0, 0);
                    }
                }
                break;
            default:
                break;
            }
        } catch (Exception e) {
            // Every exception ends here, including the 702 and 274 errors built above, so none of
            // them reaches the caller of performAction.
            handleError(e);
        } finally {
            // Clearing the action and resetting the status under lock lets the next performAction
            // pass checkNotBusy, even after a failure.
            synchronized(lock) {
                certificate = originalCertificate;
            	action = ACTION_NONE;
                resetStatus();
            }
        }
    }
    
    public byte[] getCertificateBytes() 
    {
        // Each of these getters returns an empty value or null when no certificate is selected,
        // instead of throwing.
        return certificate != null ? certificate.getEncoded() : ByteConstants.EMPTY_BYTES;
    }
    
    public String getCertificateSubject() 
    {
        return certificate != null ? certificate.getAlias() : "";
    }
    
    public Vector getCertificateChainList() 
    {
        return certificate != null ? certificate.getExtensions() : null;
    }
    
    public void setStoreData(byte[] storeBuf) 
    {
        // Copies the whole array; a null array fails on its length.
        setStoreDataRange(storeBuf, 0, storeBuf.length);
    }
    
    public void setStoreDataRange(byte[] data, int index, int count) 
    {
        storeData = StringUtil.copyRange(data, index, count);
    }
    
    /**
     * Fires the listener first and then appends a line of the form subject, issuer, serial and
     * "true" or "false", separated by tabs.
     */
    public void addCertListEntry(byte[] bytes, String subject, String issuer, String serialNumber, boolean canDecrypt) 
    {
        if (certListener != null) {
            certListener.fireCertList(bytes, subject, issuer, serialNumber, canDecrypt);
        }
        
        results.append(subject + '\t' + issuer + '\t' + serialNumber + '\t' + canDecrypt + System.lineSeparator());
    }
    
    public void addCertChainEntry(byte[] bytes, String subject, String issuer, String serialNumber, int signatureAlgorithm, int ex) 
    {
        synchronized(lock) {
            if (certListener != null) {
                certListener.fireCertChain(bytes, subject, issuer, serialNumber, signatureAlgorithm, ex);
            }
            
            // Both numbers are written in hex, so the values 0 and 0 that performAction passes end
            // the line with "0", a tab and "0".
            results.append(subject + '\t' + issuer + '\t' + serialNumber + '\t' + Integer.toHexString(signatureAlgorithm) + '\t' + Integer.toHexString(ex) + System.lineSeparator());
        }
    }    
    
        
    public String listCertStores() 
    {
        throw new TelteTixException(702, "ListCertificateStores is not available in Java.");
    }
    
    public String listMachineStores() 
    {
        throw new TelteTixException(702, "ListMachineStores is not available in Java.");
    }

    /**
     * Each call starts an empty buffer; because performAction swallows errors, the result can be
     * empty or partial rather than an exception.
     */
    public String getCertList() 
    {
        results = new StringBuffer();
        performAction(CertManager.ACTION_LIST);
        return results.toString();
    }
    
    public String getCertChain() 
    {
        results = new StringBuffer();
        performAction(CertManager.ACTION_CHAIN);
        return results.toString();     
    }
    
    public void reset() 
    {
        // Clears the action without taking lock and without resetting the status, unlike the
        // finally block of performAction.
        action = ACTION_NONE; 
    }
        
    public String generateCSR(String subjectString, String keyName) 
    {
        throw new TelteTixException(702, "GenerateCSR is not available in Java.");
    }
    
    public String signCSR(byte[] csr, long bits) 
    {
        throw new TelteTixException(702, "SignCSR is not available in Java.");
    }
    
    public void importSignedCSR(byte[] csr, String newStoreName) 
    {
        throw new TelteTixException(702, "ImportSignedCSR is not available in Java.");
    }
    
    public void createKey(String keyName) 
    {
        throw new TelteTixException(702, "CreateKey is not available in Java.");
    }
    
    public void deleteKey(String keyName) 
    {
        throw new TelteTixException(702, "DeleteKey is not available in Java.");
    }
    
    public String listKeys() 
    {
        throw new TelteTixException(702, "ListKeys is not available in Java.");
    }
    
    public void createCertificate(String subjectString, int bits) 
    {
        throw new TelteTixException(702, "CreateCertificate is not available in Java.");
    }
    
    public void issueCertificate(String caCertificate, int bits) 
    {
        throw new TelteTixException(702, "IssueCertificate is not available in Java.");
    }

    public void deleteCertificate() 
    {
        // Throws 271 when no store data is set and 272 when no certificate is selected; otherwise
        // it calls save on the certificate and clears the selection.
        if (storeData == null) {
        	throw new TelteTixException(271, "A certificate store must be selected prior to this operation.");
        }
        if (certificate == null) {
        	throw new TelteTixException(272, "A certificate must be specified prior to this operation.");
        }
        
        certificate.save();
        certificate = null;
    }

    public void selectCertificate(String certInfo) 
    {
        // Builds the selection from the info string alone; no store is opened here.
        certificate = new StoredCertificate(certInfo);
    }

    /**
     * Writes the selected certificate's encoded bytes to the resolved path, replacing any existing
     * file; an IOException becomes 304, and errors on close are ignored.
     */
    public void exportCertificateFile(String targetFile) 
    {
        if (certificate == null) {
        	throw new TelteTixException(272, "A certificate must be specified prior to this operation.");
        }
        
        byte[] certBytes = null;
        OutputStream stream = null;
        
        try {
            certBytes = certificate.getEncoded();
	        stream = new FileOutputStream(StringUtil.resolvePath(targetFile));
            stream.write(certBytes, 0, certBytes.length);
	    } 
	    catch (IOException e) {
	        TelteTixException ex = new TelteTixException(304, "Cannot write to file: " + TelteTixException.messageOf(e));
	        throw ex;
	    }
        finally {
            try { if (stream != null) stream.close(); } catch (Exception e) { }
        }
    }
    
    /**
     * Puts the selected certificate's private key and chain into an empty key store from
     * CertificateUtil and writes it to targetFile, replacing the file; any failure becomes 288.
     */
    public void exportPkcs12(String targetFile, String password) 
    {
        if (certificate == null) {
        	throw new TelteTixException(272, "A certificate must be specified prior to this operation.");
        }
        
        OutputStream stream = null;
        
        try {
            char[] pass = null;
            char[] storePass = null;
            
            // The entry password is keyPassword when it is non-empty, otherwise the password
            // argument, while the store password always comes from the argument: keyPassword "k"
            // with an empty argument protects the entry with "k" and stores with null.
            if (keyPassword != null && keyPassword.length() > 0) {
                pass = keyPassword.toCharArray();
            }
            else if (password != null && password.length() > 0) {
                pass = password.toCharArray();
            }
            if (password != null && password.length() > 0) {
                storePass = password.toCharArray();
            }
            
            KeyStore store = CertificateUtil.openKeyStore(2, storeName);
            // Loading with null initialises an empty key store, which KeyStore requires before
            // setKeyEntry.
            store.load(null, null);
            store.setKeyEntry(certificate.getAlias(), certificate.getPrivateKey(), pass, certificate.getCertificates());
            // targetFile is used as given here, without the resolvePath call that
            // exportCertificateFile makes.
            stream = new FileOutputStream(targetFile, false);
            store.store(stream, storePass);
	    } 
	    catch (Exception e) { 
	        TelteTixException ex = new TelteTixException(288, "Cannot export certificate: " + TelteTixException.messageOf(e));
	        throw ex;
	    }
        finally {
            try { if (stream != null) stream.close(); } catch (IOException e) { }
        }
    }

    /**
     * Parses the data into a StoredCertificate of type 2 and writes its key, certificate and chain
     * into a store built by createStore under its key name.
     */
    public void saveCertificate(String certificateData, String password, String encodingType) 
    {
        StoredCertificate crt = new StoredCertificate(2, certificateData, password, encodingType);

        String pass = "";

        // keyPassword takes precedence when it is non-empty, then the password argument; when both
        // are null the entry password is "".
        if (keyPassword != null && keyPassword.length() > 0) {
            pass = keyPassword;
        }
        else if (password != null) {
            pass = password;
        }

        String keyAlias = crt.getKeyName();
        X509Certificate cert = crt.getX509Certificate();
        PrivateKey key = crt.getPrivateKey();
        Certificate[] chain = crt.getCertificates();
        
		CertStore certStore = createStore();

		certStore.setPrivateKeyEntry(keyAlias, cert, key, pass, chain);
    }
}
