/*
 * Wraps an FTP client with SSL/TLS options as a serializable bean component. Nearly every property
 * getter and setter reads or writes state on a single FtpEngine that the constructor creates and
 * fills with defaults. Setters turn TelteTixException into ElvoVoException. Operation methods
 * (abort, logon, upload and the rest) first run a one-time license check through Dispatcher, using
 * runtimeLicenseKey and the lazily loaded Ftps class, and then delegate to the engine. The public
 * fire methods build event objects from their arguments and hand them to the one registered
 * FtpsEventListener, sending any listener failure back as an error event and to
 * engine.reportException.
 */
package elvovo;

import EvnoTo.Dispatcher;
import EvnoTo.FtpEngine;
import EvnoTo.IpComponent;
import EvnoTo.TelteTixException;
import EvnoTo.StoredCertificate;

public class Ftps implements IpComponent, java.io.Serializable {

    public String getAbout() { return AboutPropertyEditor.getAboutText(); }
    /**
     * Discards its argument, so the about text always comes from
     * AboutPropertyEditor.getAboutText().
     */
    public void setAbout(String _about) { }


    /**
     * SSL start mode values 0 to 3, as accepted by setSSLStartMode; the constructor sets 0, which
     * equals sslAutomatic.
     */
    public static final int sslAutomatic = 0;

    public static final int sslImplicit = 1;

    public static final int sslExplicit = 2;

    public static final int sslNone = 3;

    /**
     * Transfer mode values 0 to 2 for setTransferMode; the constructor sets 0, which equals
     * tmDefault.
     */
    public static final int tmDefault = 0;

    public static final int tmASCII = 1;

    public static final int tmBinary = 2;

    /**
     * Static and shared by all instances; filled on first use by the license calls through
     * loadClass. If two first calls race, both assign the same Class object that Class.forName
     * returns for this loader, so the field ends with one value.
     */
    public static Class ftpsClass;

    private transient String lastMessage = null;

    /**
     * Sets defaults while engine.initializing is true: empty strings for account, local file,
     * password, remote file, host, path and user, overwrite off, passive on, SSL start mode 0, a
     * 60 timeout and transfer mode 0. A TelteTixException from any default setter is swallowed,
     * leaving the defaults applied up to that point.
     */
    public Ftps() {
        try {
            engine = new FtpEngine(this, this);
            engine.initializing = true;
            engine.setGuiAvailable(java.beans.Beans.isGuiAvailable());
            engine.setAccount("");
            engine.setLocalFile("");
            engine.overwrite = false;
            engine.usePassive = true;
            engine.setPassword("");
            engine.setRemoteFile("");
            engine.setRemoteHost("");
            engine.setRemotePath("");
            engine.setSSLStartMode(0);
            engine.setTimeout(60);
            engine.setTransferMode(0);
            engine.setUser("");
        }
        catch (TelteTixException _ex) { }

        // Runs outside the try block, so the flag is cleared even when one of the default setters
        // threw.
        engine.initializing = false;
    }

    /**
     * Transient, so default serialization does not carry it; all protocol state and settings live
     * here rather than in this wrapper.
     */
    private transient FtpEngine engine = null;
    /**
     * A single listener slot; each fire method reads it once into a local before using it.
     */
    private transient FtpsEventListener eventListener = null;



    /**
     * Null until set through setRuntimeLicense or fetched by getRuntimeLicense; the operation
     * methods pass it, possibly null, to Dispatcher.checkLicense.
     */
    private String runtimeLicenseKey = null;
    public String getRuntimeLicense() 
    { 
        // A cached nonempty key is returned without another fetch; a null or empty key triggers
        // Dispatcher.fetchLicense.
        if (runtimeLicenseKey != null && runtimeLicenseKey.length() > 0)
        {
            return runtimeLicenseKey;
        }

        try
        {
            // One-element out-parameter required by fetchLicense; its value is not read
            // afterwards.
            int res[] = new int[1];
          
            // Uses the cached Ftps class when present, otherwise loads and caches it. A
            // NoClassDefFoundError from loadClass is an Error, so the catch (Exception) below does
            // not stop it.
            runtimeLicenseKey = Dispatcher.fetchLicense(17, (elvovo.Ftps.ftpsClass == null ? (elvovo.Ftps.ftpsClass = loadClass("elvovo.Ftps")) : elvovo.Ftps.ftpsClass), res);
        }
        catch (Exception ex)
        {
            
        }

        // Returns "" instead of null when the fetch threw or returned nothing.
        return runtimeLicenseKey != null ? runtimeLicenseKey : "";
    }

    public void setRuntimeLicense(String key)
    {
        // Null and "" leave the stored key unchanged. "-" is nonempty, so it is first stored here
        // and then cleared below: setRuntimeLicense("-") ends with runtimeLicenseKey null.
        if (key != null && key.length() > 0) 
        {
            runtimeLicenseKey = key;
        }

        // "-" clears a previously set license key
        if ("-".equals(key)) 
        {
            runtimeLicenseKey = null;
        }
    }

    // set once the license has been checked before the first operation
    private boolean licenseChecked = false;

    /**
     * Reads the engine field directly, while setAccount goes through engine.setAccount.
     */
    public java.lang.String getAccount()
    {
        return
            engine.account;
    }

    /**
     * Like the other property setters, it runs no license check and rethrows an engine
     * TelteTixException wrapped in ElvoVoException.
     */
    public void setAccount(java.lang.String propValue)
    throws elvovo.ElvoVoException
    {
        try
        {
            engine.setAccount(propValue);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    /**
     * Write-only: there is no matching getter in this class.
     */
    public void setCommand(java.lang.String propValue)
    throws elvovo.ElvoVoException
    {
        try
        {
            engine.setCommand(propValue);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public boolean isConnected()
    {
        return
            engine.isConnected();
    }

    public void setConnected(boolean propValue)
    throws elvovo.ElvoVoException
    {
        try
        {
            engine.setConnected(propValue);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    /**
     * Each call builds a new DirEntryList over engine.dirEntries, so callers get a fresh wrapper
     * each time, not a cached one.
     */
    public elvovo.DirEntryList getDirList() {
        DirEntryList propValue;
        propValue = new DirEntryList(engine.dirEntries, true);
        return propValue;
    }

    public boolean isFileExists()
    {
        return
            engine.isFileExists();
    }

    public long getFileSize()
    {
        return
            engine.getFileSize();
    }

    public java.lang.String getFileTime()
    {
        return
            engine.getFileTime();
    }

    public elvovo.Firewall getFirewall() {
        Firewall propValue;
        // Returns null when the engine has no firewall; otherwise a new Firewall wrapper around
        // engine.firewall on each call.
        propValue = ((engine.firewall != null )?(new elvovo.Firewall(engine.firewall)):null);
        return propValue;
    }

    public void setFirewall(Firewall propValue)
    throws elvovo.ElvoVoException
    {
        try
        {
            // Passes the wrapped delegate to the engine; null clears the engine's firewall.
            engine.setFirewall(propValue != null ? propValue.delegate : null);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public boolean isIdle()
    {
        return
            engine.isIdle();
    }

    public java.lang.String getLastReply()
    {
        return
            engine.getLastReply();
    }

    public java.lang.String getLocalFile()
    {
        return
            engine.getLocalFile();
    }

    public void setLocalFile(java.lang.String propValue)
    throws elvovo.ElvoVoException
    {
        try
        {
            engine.setLocalFile(propValue);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public java.lang.String getLocalHost()
    {
        return
            engine.getLocalHost();
    }

    public void setLocalHost(java.lang.String propValue)
    throws elvovo.ElvoVoException
    {
        try
        {
            engine.setLocalHost(propValue);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public boolean isOverwrite()
    {
        return
            engine.overwrite;
    }

    /**
     * Only assigns the engine field with no validation, so despite its throws clause it does not
     * throw ElvoVoException; setPassive below is the same.
     */
    public void setOverwrite(boolean propValue)
    throws elvovo.ElvoVoException
    {
        engine.overwrite = propValue;
    }

    public boolean isPassive()
    {
        return
            engine.usePassive;
    }

    public void setPassive(boolean propValue)
    throws elvovo.ElvoVoException
    {
        engine.usePassive = propValue;
    }

    public java.lang.String getPassword()
    {
        return
            engine.password;
    }

    public void setPassword(java.lang.String propValue)
    throws elvovo.ElvoVoException
    {
        try
        {
            engine.setPassword(propValue);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public java.lang.String getRemoteFile()
    {
        return
            engine.remoteFile;
    }

    public void setRemoteFile(java.lang.String propValue)
    throws elvovo.ElvoVoException
    {
        try
        {
            engine.setRemoteFile(propValue);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public java.lang.String getRemoteHost()
    {
        return
            engine.remoteHost;
    }

    public void setRemoteHost(java.lang.String propValue)
    throws elvovo.ElvoVoException
    {
        try
        {
            engine.setRemoteHost(propValue);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public java.lang.String getRemotePath()
    {
        return
            engine.getRemotePath();
    }

    public void setRemotePath(java.lang.String propValue)
    throws elvovo.ElvoVoException
    {
        try
        {
            engine.setRemotePath(propValue);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public int getRemotePort()
    {
        return
            engine.remotePort;
    }

    public void setRemotePort(int propValue)
    throws elvovo.ElvoVoException
    {
        try
        {
            engine.setRemotePort(propValue);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    /**
     * Reads engine.clientCertificate and wraps it in a new Certificate, or returns null when that
     * field is null.
     */
    public elvovo.Certificate getSSLAcceptServerCert() {
        Certificate propValue;
        propValue = ((engine.clientCertificate != null )?(new elvovo.Certificate(engine.clientCertificate)):null);
        return propValue;
    }

    public void setSSLAcceptServerCert(Certificate propValue)
    throws elvovo.ElvoVoException
    {
        // Stores the certificate's core directly in engine.clientCertificate without going through
        // an engine setter; null clears it.
        engine.clientCertificate = propValue != null ? propValue.core : null;
    }

    /**
     * Wraps the engine's current certificate in a new Certificate on each call; null when the
     * engine has none.
     */
    public elvovo.Certificate getSSLCert()
    {
        Certificate propValue;
        StoredCertificate cert = engine.getSSLCert();
        propValue = ((cert != null )?(new elvovo.Certificate(cert)):null);
        return propValue;
    }

    public void setSSLCert(elvovo.Certificate propValue)
    throws elvovo.ElvoVoException
    {
        try
        {
            engine.setSSLCert(propValue != null ? propValue.core : null);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    /**
     * Read-only: there is no setter. Returns null when the engine reports no server certificate.
     */
    public Certificate getSSLServerCert() {
        Certificate propValue;
        StoredCertificate cert = engine.getSSLServerCert();
        propValue = ((cert != null )?(new elvovo.Certificate(cert)):null);
        return propValue;
    }

    public int getSSLStartMode()
    {
        return
            engine.securityMode;
    }

    public void setSSLStartMode(int propValue)
    throws elvovo.ElvoVoException
    {
        try
        {
            engine.setSSLStartMode(propValue);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    /**
     * The start byte is held and passed as a String, not a number.
     */
    public java.lang.String getStartByte()
    {
        return
            engine.startByte;
    }

    public void setStartByte(java.lang.String propValue)
    throws elvovo.ElvoVoException
    {
        try
        {
            engine.setStartByte(propValue);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    /**
     * Returns engine.timeoutSetting; it is 60 after construction unless a later setTimeout changed
     * it.
     */
    public int getTimeout()
    {
        return
            engine.timeoutSetting;
    }

    public void setTimeout(int propValue)
    throws elvovo.ElvoVoException
    {
        try
        {
            engine.setTimeout(propValue);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public int getTransferMode()
    {
        return
            engine.transferType;
    }

    public void setTransferMode(int propValue)
    throws elvovo.ElvoVoException
    {
        try
        {
            engine.setTransferMode(propValue);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public java.lang.String getUser()
    {
        return
            engine.userName;
    }

    public void setUser(java.lang.String propValue)
    throws elvovo.ElvoVoException
    {
        try
        {
            engine.setUser(propValue);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public void abort()
    throws elvovo.ElvoVoException
    {
        try
        {
            // The first operation on an instance checks the license for the Ftps class with the
            // current runtimeLicenseKey. The flag is set only after checkLicense returns, so if it
            // throws, the next operation checks again. After one successful check, a key set later
            // is not checked again. Every operation method below repeats this block.
            if (licenseChecked == false)
            {
                Dispatcher.checkLicense(17, (elvovo.Ftps.ftpsClass == null ? (elvovo.Ftps.ftpsClass = loadClass("elvovo.Ftps")) : elvovo.Ftps.ftpsClass), runtimeLicenseKey);
                licenseChecked = true;
            }
            engine.abort();
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public void append()
    throws elvovo.ElvoVoException
    {
        try
        {
            if (licenseChecked == false)
            {
                Dispatcher.checkLicense(17, (elvovo.Ftps.ftpsClass == null ? (elvovo.Ftps.ftpsClass = loadClass("elvovo.Ftps")) : elvovo.Ftps.ftpsClass), runtimeLicenseKey);
                licenseChecked = true;
            }
            engine.append();
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    /**
     * Returns whatever string the engine's config gives for _param, after the license check.
     */
    public java.lang.String config(java.lang.String _param)
    throws elvovo.ElvoVoException
    {
    try
    {
        if (licenseChecked == false)
        {
            Dispatcher.checkLicense(17, (elvovo.Ftps.ftpsClass == null ? (elvovo.Ftps.ftpsClass = loadClass("elvovo.Ftps")) : elvovo.Ftps.ftpsClass), runtimeLicenseKey);
            licenseChecked = true;
        }
        java.lang.String _retval = engine.config(_param);
        return _retval;
    }
    catch (TelteTixException e)
    {
        throw new ElvoVoException(e);
    }
    }

    /**
     * The path goes straight to the engine; no checks happen here.
     */
    public void deleteFile(java.lang.String path)
    throws elvovo.ElvoVoException
    {
        try
        {
            if (licenseChecked == false)
            {
                Dispatcher.checkLicense(17, (elvovo.Ftps.ftpsClass == null ? (elvovo.Ftps.ftpsClass = loadClass("elvovo.Ftps")) : elvovo.Ftps.ftpsClass), runtimeLicenseKey);
                licenseChecked = true;
            }
            engine.deleteFile(path);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public void doEvents()
    throws elvovo.ElvoVoException
    {
        try
        {
            if (licenseChecked == false)
            {
                Dispatcher.checkLicense(17, (elvovo.Ftps.ftpsClass == null ? (elvovo.Ftps.ftpsClass = loadClass("elvovo.Ftps")) : elvovo.Ftps.ftpsClass), runtimeLicenseKey);
                licenseChecked = true;
            }
            engine.doEvents();
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public void download()
    throws elvovo.ElvoVoException
    {
        try
        {
            if (licenseChecked == false)
            {
                Dispatcher.checkLicense(17, (elvovo.Ftps.ftpsClass == null ? (elvovo.Ftps.ftpsClass = loadClass("elvovo.Ftps")) : elvovo.Ftps.ftpsClass), runtimeLicenseKey);
                licenseChecked = true;
            }
            engine.download();
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public void interrupt()
    throws elvovo.ElvoVoException
    {
        try
        {
            if (licenseChecked == false)
            {
                Dispatcher.checkLicense(17, (elvovo.Ftps.ftpsClass == null ? (elvovo.Ftps.ftpsClass = loadClass("elvovo.Ftps")) : elvovo.Ftps.ftpsClass), runtimeLicenseKey);
                licenseChecked = true;
            }
            engine.interrupt();
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public void listDirectory()
    throws elvovo.ElvoVoException
    {
        try
        {
            if (licenseChecked == false)
            {
                Dispatcher.checkLicense(17, (elvovo.Ftps.ftpsClass == null ? (elvovo.Ftps.ftpsClass = loadClass("elvovo.Ftps")) : elvovo.Ftps.ftpsClass), runtimeLicenseKey);
                licenseChecked = true;
            }
            engine.listDirectory();
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public void listDirectoryLong()
    throws elvovo.ElvoVoException
    {
        try
        {
            if (licenseChecked == false)
            {
                Dispatcher.checkLicense(17, (elvovo.Ftps.ftpsClass == null ? (elvovo.Ftps.ftpsClass = loadClass("elvovo.Ftps")) : elvovo.Ftps.ftpsClass), runtimeLicenseKey);
                licenseChecked = true;
            }
            engine.listDirectoryLong();
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public void logoff()
    throws elvovo.ElvoVoException
    {
        try
        {
            if (licenseChecked == false)
            {
                Dispatcher.checkLicense(17, (elvovo.Ftps.ftpsClass == null ? (elvovo.Ftps.ftpsClass = loadClass("elvovo.Ftps")) : elvovo.Ftps.ftpsClass), runtimeLicenseKey);
                licenseChecked = true;
            }
            engine.logoff();
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public void logon()
    throws elvovo.ElvoVoException
    {
        try
        {
            if (licenseChecked == false)
            {
                Dispatcher.checkLicense(17, (elvovo.Ftps.ftpsClass == null ? (elvovo.Ftps.ftpsClass = loadClass("elvovo.Ftps")) : elvovo.Ftps.ftpsClass), runtimeLicenseKey);
                licenseChecked = true;
            }
            engine.logon();
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public void makeDirectory(java.lang.String path)
    throws elvovo.ElvoVoException
    {
        try
        {
            if (licenseChecked == false)
            {
                Dispatcher.checkLicense(17, (elvovo.Ftps.ftpsClass == null ? (elvovo.Ftps.ftpsClass = loadClass("elvovo.Ftps")) : elvovo.Ftps.ftpsClass), runtimeLicenseKey);
                licenseChecked = true;
            }
            engine.makeDirectory(path);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public void removeDirectory(java.lang.String path)
    throws elvovo.ElvoVoException
    {
        try
        {
            if (licenseChecked == false)
            {
                Dispatcher.checkLicense(17, (elvovo.Ftps.ftpsClass == null ? (elvovo.Ftps.ftpsClass = loadClass("elvovo.Ftps")) : elvovo.Ftps.ftpsClass), runtimeLicenseKey);
                licenseChecked = true;
            }
            engine.removeDirectory(path);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public void renameFile(java.lang.String from)
    throws elvovo.ElvoVoException
    {
        try
        {
            if (licenseChecked == false)
            {
                Dispatcher.checkLicense(17, (elvovo.Ftps.ftpsClass == null ? (elvovo.Ftps.ftpsClass = loadClass("elvovo.Ftps")) : elvovo.Ftps.ftpsClass), runtimeLicenseKey);
                licenseChecked = true;
            }
            engine.renameFile(from);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    /**
     * Unlike the property setters, the stream setters run the license check first, so setting a
     * stream can count as the first operation.
     */
    public void setDownloadStream(java.io.OutputStream stream)
    throws elvovo.ElvoVoException
    {
        try
        {
            if (licenseChecked == false)
            {
                Dispatcher.checkLicense(17, (elvovo.Ftps.ftpsClass == null ? (elvovo.Ftps.ftpsClass = loadClass("elvovo.Ftps")) : elvovo.Ftps.ftpsClass), runtimeLicenseKey);
                licenseChecked = true;
            }
            engine.setDownloadStream(stream);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public void setUploadStream(java.io.InputStream stream)
    throws elvovo.ElvoVoException
    {
        try
        {
            if (licenseChecked == false)
            {
                Dispatcher.checkLicense(17, (elvovo.Ftps.ftpsClass == null ? (elvovo.Ftps.ftpsClass = loadClass("elvovo.Ftps")) : elvovo.Ftps.ftpsClass), runtimeLicenseKey);
                licenseChecked = true;
            }
            engine.setUploadStream(stream);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public void storeUnique()
    throws elvovo.ElvoVoException
    {
        try
        {
            if (licenseChecked == false)
            {
                Dispatcher.checkLicense(17, (elvovo.Ftps.ftpsClass == null ? (elvovo.Ftps.ftpsClass = loadClass("elvovo.Ftps")) : elvovo.Ftps.ftpsClass), runtimeLicenseKey);
                licenseChecked = true;
            }
            engine.storeUnique();
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public void upload()
    throws elvovo.ElvoVoException
    {
        try
        {
            if (licenseChecked == false)
            {
                Dispatcher.checkLicense(17, (elvovo.Ftps.ftpsClass == null ? (elvovo.Ftps.ftpsClass = loadClass("elvovo.Ftps")) : elvovo.Ftps.ftpsClass), runtimeLicenseKey);
                licenseChecked = true;
            }
            engine.upload();
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public void writeObject(java.io.ObjectOutputStream s)
            throws java.io.IOException {
    }

    public void readObject(java.io.ObjectInputStream s)
            throws java.io.IOException, ClassNotFoundException {
    }


    /**
     * The listener is copied to a local, so a concurrent removeFtpsEventListener cannot null it
     * between the check and the call. A Throwable from the handler becomes a TelteTixException
     * built with code -1 and an "External application error: " prefixed message. It is then sent
     * to the same listener as an error event and passed to engine.reportException. The other fire
     * methods follow this pattern except fireError.
     */
    public void fireConnectionStatus(java.lang.String connectionEvent, int statusCode, java.lang.String description) {
        FtpsEventListener listener = eventListener;
        if (listener != null) {
            FtpsConnectionStatusEvent e = new FtpsConnectionStatusEvent(this);
            e.connectionEvent = connectionEvent;
            e.statusCode = statusCode;
            e.description = description;
            try {
                listener.connectionStatus(e);
            }
            catch (Throwable ex) {
                TelteTixException iex = new TelteTixException(ex, -1,
                        "External application error: " + ex.getMessage());

                FtpsErrorEvent ee = new FtpsErrorEvent(this);
                ee.errorCode = iex.errorCode;
                ee.description = iex.getMessage();
                // Called outside any try, so if the error handler itself throws, that exception
                // propagates and engine.reportException below is skipped.
                listener.error(ee);
                engine.reportException(iex);
            }
        }
    }

    public void fireDirList(java.lang.String dirEntry, java.lang.String fileName, boolean isDir, long fileSize, java.lang.String fileTime) {
        FtpsEventListener listener = eventListener;
        if (listener != null) {
            FtpsDirListEvent e = new FtpsDirListEvent(this);
            e.dirEntry = dirEntry;
            e.fileName = fileName;
            e.isDir = isDir;
            e.fileSize = fileSize;
            e.fileTime = fileTime;
            try {
                listener.dirList(e);
            }
            catch (Throwable ex) {
                TelteTixException iex = new TelteTixException(ex, -1,
                        "External application error: " + ex.getMessage());

                FtpsErrorEvent ee = new FtpsErrorEvent(this);
                ee.errorCode = iex.errorCode;
                ee.description = iex.getMessage();
                listener.error(ee);
                engine.reportException(iex);
            }
        }
    }

    public void fireEndTransfer(int direction) {
        FtpsEventListener listener = eventListener;
        if (listener != null) {
            FtpsEndTransferEvent e = new FtpsEndTransferEvent(this);
            e.direction = direction;
            try {
                listener.endTransfer(e);
            }
            catch (Throwable ex) {
                TelteTixException iex = new TelteTixException(ex, -1,
                        "External application error: " + ex.getMessage());

                FtpsErrorEvent ee = new FtpsErrorEvent(this);
                ee.errorCode = iex.errorCode;
                ee.description = iex.getMessage();
                listener.error(ee);
                engine.reportException(iex);
            }
        }
    }

    /**
     * A failing error handler is not called again with its own failure; the wrapped exception goes
     * only to engine.reportException.
     */
    public void fireError(int errorCode, java.lang.String description) {
        FtpsEventListener listener = eventListener;
        if (listener != null) {
            FtpsErrorEvent e = new FtpsErrorEvent(this);
            e.errorCode = errorCode;
            e.description = description;
            try {
                listener.error(e);
            }
            catch (Throwable ex) {
                TelteTixException iex = new TelteTixException(ex, -1,
                        "External application error: " + ex.getMessage());

                engine.reportException(iex);
            }
        }
    }

    public void firePITrail(int direction, java.lang.String message) {
        FtpsEventListener listener = eventListener;
        if (listener != null) {
            FtpsPITrailEvent e = new FtpsPITrailEvent(this);
            e.direction = direction;
            e.message = message;
            try {
                listener.PITrail(e);
            }
            catch (Throwable ex) {
                TelteTixException iex = new TelteTixException(ex, -1,
                        "External application error: " + ex.getMessage());

                FtpsErrorEvent ee = new FtpsErrorEvent(this);
                ee.errorCode = iex.errorCode;
                ee.description = iex.getMessage();
                listener.error(ee);
                engine.reportException(iex);
            }
        }
    }

    /**
     * accept is a one-element in/out array. Its value seeds e.accept, and the listener may change
     * it. For example, accept[0] false with a handler that sets e.accept true leaves accept[0]
     * true when the method returns.
     */
    public void fireSSLServerAuthentication(byte[] certEncoded, java.lang.String certSubject, java.lang.String certIssuer, java.lang.String status, boolean[] accept) {
        FtpsEventListener listener = eventListener;
        if (listener != null) {
            FtpsSSLServerAuthenticationEvent e = new FtpsSSLServerAuthenticationEvent(this);
            e.certEncoded = certEncoded;
            e.certSubject = certSubject;
            e.certIssuer = certIssuer;
            e.status = status;
            e.accept = accept[0];
            try {
                listener.SSLServerAuthentication(e);
            }
            catch (Throwable ex) {
                TelteTixException iex = new TelteTixException(ex, -1,
                        "External application error: " + ex.getMessage());

                FtpsErrorEvent ee = new FtpsErrorEvent(this);
                ee.errorCode = iex.errorCode;
                ee.description = iex.getMessage();
                listener.error(ee);
                engine.reportException(iex);
            }
            // Copied back after the catch, so a handler that throws still returns whatever it set
            // on e.accept; if listener.error also throws, this copy is skipped.
            accept[0] = e.accept;
        }
    }

    public void fireSSLStatus(java.lang.String message) {
        FtpsEventListener listener = eventListener;
        if (listener != null) {
            FtpsSSLStatusEvent e = new FtpsSSLStatusEvent(this);
            e.message = message;
            try {
                listener.SSLStatus(e);
            }
            catch (Throwable ex) {
                TelteTixException iex = new TelteTixException(ex, -1,
                        "External application error: " + ex.getMessage());

                FtpsErrorEvent ee = new FtpsErrorEvent(this);
                ee.errorCode = iex.errorCode;
                ee.description = iex.getMessage();
                listener.error(ee);
                engine.reportException(iex);
            }
        }
    }

    public void fireStartTransfer(int direction) {
        FtpsEventListener listener = eventListener;
        if (listener != null) {
            FtpsStartTransferEvent e = new FtpsStartTransferEvent(this);
            e.direction = direction;
            try {
                listener.startTransfer(e);
            }
            catch (Throwable ex) {
                TelteTixException iex = new TelteTixException(ex, -1,
                        "External application error: " + ex.getMessage());

                FtpsErrorEvent ee = new FtpsErrorEvent(this);
                ee.errorCode = iex.errorCode;
                ee.description = iex.getMessage();
                listener.error(ee);
                engine.reportException(iex);
            }
        }
    }

    public void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] text) {
        FtpsEventListener listener = eventListener;
        if (listener != null) {
            FtpsTransferEvent e = new FtpsTransferEvent(this);
            e.direction = direction;
            e.bytesTransferred = bytesTransferred;
            e.percentDone = percentDone;
            // The text array is handed to the listener as is, so changes the listener makes to its
            // contents are seen by the caller.
            e.text = text;
            try {
                listener.transfer(e);
            }
            catch (Throwable ex) {
                TelteTixException iex = new TelteTixException(ex, -1,
                        "External application error: " + ex.getMessage());

                FtpsErrorEvent ee = new FtpsErrorEvent(this);
                ee.errorCode = iex.errorCode;
                ee.description = iex.getMessage();
                listener.error(ee);
                engine.reportException(iex);
            }
        }
    }



    /**
     * Replaces any existing listener rather than adding a second one, and never throws
     * TooManyListenersException.
     */
    public synchronized void addFtpsEventListener(FtpsEventListener l)
    throws java.util.TooManyListenersException {
        eventListener = l;
    }

    /**
     * Clears the slot only when l is the registered instance; passing any other listener, or null
     * while one is set, leaves it in place.
     */
    public synchronized void removeFtpsEventListener(FtpsEventListener l) {
        if (eventListener == l)
            eventListener = null;
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, which is unchecked, so the
     * TelteTixException and Exception handlers in the callers do not catch it.
     */
    public static java.lang.Class loadClass(String name) {
        try {
            return java.lang.Class.forName(name);
        }
        catch(java.lang.ClassNotFoundException ex) {
            throw new java.lang.NoClassDefFoundError(ex.getMessage());
        }
    }

}
