package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ConnectionBase;
import MiteRex.ControlException;
import MiteRex.Endpoint;
import MiteRex.FtpClient;
import MiteRex.ProtocolBase;
import MiteRex.TransferEventListener;

import java.beans.Beans;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * The FTP client component provides a simple interface for upload and download
 * of files from an FTP server.
 * 
 * <i>This component provides support for resuming of suspended transfers.</i>
 * 
**/
public class Ftp implements TransferEventListener, Serializable {

	transient private String sessionKey = null;

	transient private FtpClient engine = null;

	//to support bound event listeners
	transient private FtpEventListener eventListener = null;

	/**
	 * setAbout discards its argument, so About always reads back the text from
	 * AboutPropertyEditor.
	 */
	public String getAbout() { return AboutPropertyEditor.getAboutText(); }

	public void setAbout(String aboutText) { } 

	// runtime license keys
	private String runtimeLicense = null; 
	/**
	 * Per instance; every licensed method checks this flag before touching the engine.
	 */
	private boolean licenseChecked = false;
	/**
	 * Filled lazily by loadClass and shared by all instances; FtpAboutPropertyEditor and
	 * FtpBeanInfo keep their own copies.
	 */
	public static Class ftpClass;
	
	
	///////////////////////////////////////////////////////////////////////////
	// Ftp:Ftp
	///////////////////////////////////////////////////////////////////////////
	public Ftp() {
		// Defaults are applied while initializing is true. A ControlException from any setter is
		// swallowed and skips the defaults after it, and the flag is still cleared after the try.
		try {
			// This component is passed as both constructor arguments, so the engine's callbacks
			// come back to this object.
			this.engine = new FtpClient(this, this);
			((ProtocolBase) this.engine).initializing = true;
			// GUI mode follows Beans.isGuiAvailable(), so it can differ between a builder tool and
			// a headless run.
			this.engine.setGuiAvailable(Beans.isGuiAvailable());
 			this.engine.setAccount("");
 			this.engine.setOutputFile("");
 			// Out of the box, existing files are not overwritten, passive mode is on, the timeout
 			// is 60 and the transfer mode is tmDefault (0), which keeps the server's initial mode.
 			this.engine.overwrite = false;
 			this.engine.passiveMode = true;
 			this.engine.setPassword("");
 			this.engine.setRemoteFile("");
 			this.engine.setRemoteHost("");
 			// RemotePath starts out through changeDirectory(""), the same call its setter makes.
 			this.engine.changeDirectory("");
			this.engine.setTimeout(60);
			// tmDefault is declared further down; as a static final constant it already holds 0
			// here.
			this.engine.setTransferType(tmDefault);
 			this.engine.setUserName("");
		}
		catch (ControlException e) {
		}
		((ProtocolBase) this.engine).initializing = false;
	}

	///////////////////////////////////////////////////////////////////////////
	// Ftp:Account
	///////////////////////////////////////////////////////////////////////////
	/**
	 * The user Account to login with.
	**/
 		
	public String getAccount() {
 			return engine.account;
	}
	
 	/**
 	 * Setters rewrap ControlException from the engine as TelteTixException; the getters declare no
 	 * checked exception.
 	 */
 	public void setAccount(String newAccount) throws TelteTixException {
		try {
			engine.setAccount(newAccount);
		}
		catch (ControlException e) {
			throw new TelteTixException(e);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Ftp:Command
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Can be used to send additional commands directly to the server.
	**/
 		
	
 	public void setCommand(String newCommand) throws TelteTixException {
		// Write-only property with no getter: each assignment sends the string to the server at
		// once through quote.
		try {
			engine.sendCustomCommand(newCommand);
		}
		catch (ControlException e) {
			throw new TelteTixException(e);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Ftp:Connected
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Shows whether the component is connected.
	**/
 		
	public boolean isConnected() {
		return engine.isConnected();
	}
	
 	public void setConnected(boolean newConnected) throws TelteTixException {
		try {
			engine.setConnected(newConnected);
		}
		catch (ControlException e) {
			throw new TelteTixException(e);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Ftp:DirList
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Collection of entries resulting in the last directory listing.
	**/
 		
	public DirEntryList getDirList() {
		// Makes no request; each call builds a new DirEntryList over engine.dirEntries as they
		// stand.
		return new DirEntryList(engine.dirEntries, true);
	}


	///////////////////////////////////////////////////////////////////////////
	// Ftp:FileExists
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Returns true if the file specified by RemoteFile exists on the remote server.
	**/
 		
	public boolean isFileExists() {
		// The name isFileExists yields the bean property fileExists, which FtpBeanInfo looks up by
		// this exact method name.
		return engine.listContainsFile();
	}


	///////////////////////////////////////////////////////////////////////////
	// Ftp:FileSize
	///////////////////////////////////////////////////////////////////////////
	/**
	 * The size of the file pointed to by RemoteFile .
	**/
 		
	public long getFileSize() {
		return engine.getFileSize();
	}


	///////////////////////////////////////////////////////////////////////////
	// Ftp:FileTime
	///////////////////////////////////////////////////////////////////////////
	/**
	 * The last modification time of the file pointed to by RemoteFile .
	**/
 		
	public String getFileTime() {
		return engine.getFileDate();
	}


	///////////////////////////////////////////////////////////////////////////
	// Ftp:Firewall
	///////////////////////////////////////////////////////////////////////////
	/**
	 * A set of properties related to firewall access.
	**/
 		
	public Firewall getFirewall() {
		// Read through the ConnectionBase type, so the field declared there is used. A null
		// endpoint yields null; otherwise a new Firewall wrapper is built on each call.
		Endpoint active = ((ConnectionBase) engine).firewall;
		return (active != null) ? new Firewall(active) : null;
	}
	
 	public void setFirewall(Firewall newFirewall) throws TelteTixException {
		try {
			// A null Firewall is handed to the engine as a null endpoint.
			engine.setFirewall(newFirewall != null ? newFirewall.delegate : null);
		}
		catch (ControlException e) {
			throw new TelteTixException(e);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Ftp:Idle
	///////////////////////////////////////////////////////////////////////////
	/**
	 * The current status of the component.
	**/
 		
	public boolean isIdle() {
		return engine.isIdle();
	}


	///////////////////////////////////////////////////////////////////////////
	// Ftp:LastReply
	///////////////////////////////////////////////////////////////////////////
	/**
	 * The last reply from the server.
	**/
 		
	public String getLastReply() {
		return engine.getResponseLine();
	}


	///////////////////////////////////////////////////////////////////////////
	// Ftp:LocalFile
	///////////////////////////////////////////////////////////////////////////
	/**
	 * The path to a local file for download/upload.  If the file exists, it is overwritten.
	**/
 		
	public String getLocalFile() {
		// LocalFile is kept in the engine as its output file; this class holds no copy.
		return engine.getOutputFile();
	}
	
 	public void setLocalFile(String newLocalFile) throws TelteTixException {
		try {
			engine.setOutputFile(newLocalFile);
		}
		catch (ControlException e) {
			throw new TelteTixException(e);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Ftp:LocalHost
	///////////////////////////////////////////////////////////////////////////
	/**
	 * The name of the local host or user-assigned IP interface through which connections are initiated or accepted.
	**/
 		
	public String getLocalHost() {
		return engine.getLocalHost();
	}
	
 	public void setLocalHost(String newLocalHost) throws TelteTixException {
		try {
			engine.setLocalHost(newLocalHost);
		}
		catch (ControlException e) {
			throw new TelteTixException(e);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Ftp:Overwrite
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Whether or not the component should overwrite files during transfer.
	**/
 		
	public boolean isOverwrite() {
		// Overwrite and Passive are plain engine fields, read and assigned without any engine
		// method.
		return engine.overwrite;
	}
	
 	public void setOverwrite(boolean newOverwrite) throws TelteTixException {
		try {
			engine.overwrite = newOverwrite;
		}
		catch (ControlException e) {
			throw new TelteTixException(e);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Ftp:Passive
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Controls whether to direct the server into passive mode.  Recommended if behind a firewall.
	**/
 		
	public boolean isPassive() {
		return engine.passiveMode;
	}
	
 	public void setPassive(boolean newPassive) throws TelteTixException {
		try {
			engine.passiveMode = newPassive;
		}
		catch (ControlException e) {
			throw new TelteTixException(e);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Ftp:Password
	///////////////////////////////////////////////////////////////////////////
	/**
	 * The password to login with.
	**/
 		
	public String getPassword() {
		return engine.password;
	}
	
 	public void setPassword(String newPassword) throws TelteTixException {
		try {
			engine.setPassword(newPassword);
		}
		catch (ControlException e) {
			throw new TelteTixException(e);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Ftp:RemoteFile
	///////////////////////////////////////////////////////////////////////////
	/**
	 * The name of the remote file for uploading, downloading, etc.
	**/
 		
	public String getRemoteFile() {
		return engine.remoteFile;
	}
	
 	public void setRemoteFile(String newRemoteFile) throws TelteTixException {
		try {
			engine.setRemoteFile(newRemoteFile);
		}
		catch (ControlException e) {
			throw new TelteTixException(e);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Ftp:RemoteHost
	///////////////////////////////////////////////////////////////////////////
	/**
	 * The domain name or IP address of the FTP server.
	**/
 		
	public String getRemoteHost() {
		// Read through the ConnectionBase type, so the field declared there is used.
		return ((ConnectionBase) engine).remoteHost;
	}
	
 	public void setRemoteHost(String newRemoteHost) throws TelteTixException {
		try {
			engine.setRemoteHost(newRemoteHost);
		}
		catch (ControlException e) {
			throw new TelteTixException(e);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Ftp:RemotePath
	///////////////////////////////////////////////////////////////////////////
	/**
	 * The current path in the FTP server.
	**/
 		
	public String getRemotePath() {
		// Comes from getCurrentDirectory, not from a stored copy of the last value given to
		// setRemotePath.
		return engine.getCurrentDirectory();
	}
	
 	public void setRemotePath(String newRemotePath) throws TelteTixException {
		try {
			// Setting RemotePath is an action: it issues a directory change through the engine.
			engine.changeDirectory(newRemotePath);
		}
		catch (ControlException e) {
			throw new TelteTixException(e);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Ftp:RemotePort
	///////////////////////////////////////////////////////////////////////////
	/**
	 * The port for the FTP service (default is 21).
	**/
 		
	public int getRemotePort() {
		// Read through the ConnectionBase type, so the field declared there is used.
		return ((ConnectionBase) engine).remotePort;
	}
	
 	public void setRemotePort(int newRemotePort) throws TelteTixException {
		try {
			engine.setRemotePort(newRemotePort);
		}
		catch (ControlException e) {
			throw new TelteTixException(e);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Ftp:StartByte
	///////////////////////////////////////////////////////////////////////////
	/**
	 * The byte index in RemoteFile and LocalFile from which to start the transmission.
	**/
 		
	public String getStartByte() {
		// StartByte is a String, kept as the engine's restartPosition; no number parsing happens
		// here.
		return engine.restartPosition;
	}
	
 	public void setStartByte(String newStartByte) throws TelteTixException {
		try {
			engine.setRestartPosition(newStartByte);
		}
		catch (ControlException e) {
			throw new TelteTixException(e);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Ftp:Timeout
	///////////////////////////////////////////////////////////////////////////
	/**
	 * A timeout for the component.
	**/
 		
	public int getTimeout() {
		return engine.timeout;
	}
	
 	public void setTimeout(int newTimeout) throws TelteTixException {
		try {
			engine.setTimeout(newTimeout);
		}
		catch (ControlException e) {
			throw new TelteTixException(e);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Ftp:TransferMode
	///////////////////////////////////////////////////////////////////////////
	/**
	 * The transfer mode (ASCII or Binary).  If the value is 0 (default), the initial server mode will be used.
	**/
 		
    public static final int tmDefault = 0;
    public static final int tmASCII = 1;
    public static final int tmBinary = 2;
	
	public int getTransferMode() {
		return engine.transferType;
	}
	
 	public void setTransferMode(int newTransferMode) throws TelteTixException {
		try {
			// The int goes to the engine unchanged; this class does no range check against
			// tmDefault, tmASCII and tmBinary.
			engine.setTransferType(newTransferMode);
		}
		catch (ControlException e) {
			throw new TelteTixException(e);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Ftp:User
	///////////////////////////////////////////////////////////////////////////
	/**
	 * The user id to login as.
	**/
 		
	public String getUser() {
		return engine.userName;
	}
	
 	public void setUser(String newUser) throws TelteTixException {
		try {
			engine.setUserName(newUser);
		}
		catch (ControlException e) {
			throw new TelteTixException(e);
		}
	}

	public String getRuntimeLicense() {
		// The lookup runs only while the key is null or empty; once a key is found it is cached in
		// this instance.
		if(runtimeLicense == null || runtimeLicense.length() <= 0){
			try {
				// Any Exception from the lookup is swallowed and the key stays unset. A loadClass
				// failure surfaces as NoClassDefFoundError, an Error, which this catch does not
				// stop.
				runtimeLicense = LicenseChecker.fetchLicense(17, (ftpClass == null) ? 
					(ftpClass = loadClass("teltetix.Ftp")) : ftpClass , new int[1]);
			} catch (Exception e) {	}
		}
		// Never returns null; an unresolved key reads as an empty string.
		return (runtimeLicense == null) ? "" : runtimeLicense;
	}

	public void setRuntimeLicense(String newLicense) {
		// A null or empty argument is ignored and the current key is kept.
		if (newLicense != null && newLicense.length() > 0){
			runtimeLicense = newLicense;
		}
		// Example: setRuntimeLicense("-") first stores "-" through the check above, then this line
		// clears it to null, so the next getRuntimeLicense() performs a fresh lookup.
		if ("-".equals(newLicense)) runtimeLicense = null;
	}
	
	//
	// methods
	//

	///////////////////////////////////////////////////////////////////////////
	// Ftp:Abort
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Aborts an FTP transfer.
	 * <i>This method can
	 * be used to abort a transfer before it completes.</i></P>
	**/
 	public void abort() throws TelteTixException {
		try {
			// License verification runs once per instance. licenseChecked is set only after verify
			// returns, so a check that throws leaves the flag false, ends this call, and is
			// repeated on the next licensed call.
			if(! licenseChecked ) {
				LicenseChecker.verifyLicense(17, (ftpClass == null) ? 
					(ftpClass = loadClass("teltetix.Ftp")) : ftpClass, runtimeLicense);
				licenseChecked = true;
			}
 			engine.abort();
		}
		catch (ControlException e) {
			throw new TelteTixException(e);
		}
 	}


	///////////////////////////////////////////////////////////////////////////
	// Ftp:Append
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Appends a file to the remote host.</P> Uploads a local file to the FTP server and appends it 
	 * to a file of the same name at the FTP server.</P>
	**/
 	public void append() throws TelteTixException {
		try {
			if(! licenseChecked ) {
				LicenseChecker.verifyLicense(17, (ftpClass == null) ? 
					(ftpClass = loadClass("teltetix.Ftp")) : ftpClass, runtimeLicense);
				licenseChecked = true;
			}
 			engine.append2();
		}
		catch (ControlException e) {
			throw new TelteTixException(e);
		}
 	}


	///////////////////////////////////////////////////////////////////////////
	// Ftp:Config
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Sets or retrieves a configuration setting.</P> To set a value pass the configuration
	 * command with a value in the ConfigurationString parameter.
	 * To retrieve a configuration setting pass the configuration command in
	 * ConfigurationString without a value.
	 * 
	**/
 	public String config (String configurationString) throws TelteTixException {
		try {
		if(! licenseChecked ) {
			LicenseChecker.verifyLicense(17, (ftpClass == null) ? 
				(ftpClass = loadClass("teltetix.Ftp")) : ftpClass, runtimeLicense);
			licenseChecked = true;
		}
 		return engine.config(configurationString);
		}
		catch (ControlException e) {
			throw new TelteTixException(e);
		}
 	}


	///////////////////////////////////////////////////////////////////////////
	// Ftp:DeleteFile
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Deletes a file on the server.</P>
	 * 
	**/
 	public void deleteFile (String remoteFile) throws TelteTixException {
		try {
		if(! licenseChecked ) {
			LicenseChecker.verifyLicense(17, (ftpClass == null) ? 
				(ftpClass = loadClass("teltetix.Ftp")) : ftpClass, runtimeLicense);
			licenseChecked = true;
		}
 		// Deletes the name given here; the RemoteFile property is neither read nor changed by this
 		// wrapper.
 		engine.deleteFile(remoteFile);
		}
		catch (ControlException e) {
			throw new TelteTixException(e);
		}
 	}


	///////////////////////////////////////////////////////////////////////////
	// Ftp:DoEvents
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Processes events from the internal message queue.</P>
	 * 
	**/
 	public void doEvents () throws TelteTixException {
		try {
		if(! licenseChecked ) {
			LicenseChecker.verifyLicense(17, (ftpClass == null) ? 
				(ftpClass = loadClass("teltetix.Ftp")) : ftpClass, runtimeLicense);
			licenseChecked = true;
		}
 		engine.processEvents();
		}
		catch (ControlException e) {
			throw new TelteTixException(e);
		}
 	}


	///////////////////////////////////////////////////////////////////////////
	// Ftp:Download
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Retrieves RemoteFile and stores it in LocalFile .</P> Downloads a file
	 * at RemoteFile from the FTP server, and stores it at LocalFile on the
	 * client machine.
	 * 
	**/
 	public void download () throws TelteTixException {
		try {
		if(! licenseChecked ) {
			LicenseChecker.verifyLicense(17, (ftpClass == null) ? 
				(ftpClass = loadClass("teltetix.Ftp")) : ftpClass, runtimeLicense);
			licenseChecked = true;
		}
 		engine.download();
		}
		catch (ControlException e) {
			throw new TelteTixException(e);
		}
 	}


	///////////////////////////////////////////////////////////////////////////
	// Ftp:Interrupt
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Interrupts the current method.</P>
	 * 
	**/
 	public void interrupt () throws TelteTixException {
		try {
		if(! licenseChecked ) {
			LicenseChecker.verifyLicense(17, (ftpClass == null) ? 
				(ftpClass = loadClass("teltetix.Ftp")) : ftpClass, runtimeLicense);
			licenseChecked = true;
		}
 		// Interrupt maps to the engine's stop, while abort() maps to its abort; the two are
 		// separate engine operations.
 		engine.stop();
		}
		catch (ControlException e) {
			throw new TelteTixException(e);
		}
 	}


	///////////////////////////////////////////////////////////////////////////
	// Ftp:ListDirectory
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Retrieves a file-list of the current directory on the server.</P> Retrieves a brief
	 * list of the contents of the current directory. The DirList event will
	 * be fired for each directory entry received.</P> The raw directory
	 * entries are supplied to the DirList event, allowing custom parsing.
	 * 
	**/
 	public void listDirectory () throws TelteTixException {
		try {
		if(! licenseChecked ) {
			LicenseChecker.verifyLicense(17, (ftpClass == null) ? 
				(ftpClass = loadClass("teltetix.Ftp")) : ftpClass, runtimeLicense);
			licenseChecked = true;
		}
 		engine.listNames();
		}
		catch (ControlException e) {
			throw new TelteTixException(e);
		}
 	}


	///////////////////////////////////////////////////////////////////////////
	// Ftp:ListDirectoryLong
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Retrieves a more detailed directory-listing of the current server directory.</P> Retrieves
	 * a detailed list of the contents of the working directory.</P> 
	 * The raw directory entries are supplied to the DirList event, allowing custom
	 * parsing.
	 * 
	**/
 	public void listDirectoryLong () throws TelteTixException {
		try {
		if(! licenseChecked ) {
			LicenseChecker.verifyLicense(17, (ftpClass == null) ? 
				(ftpClass = loadClass("teltetix.Ftp")) : ftpClass, runtimeLicense);
			licenseChecked = true;
		}
 		engine.list();
		}
		catch (ControlException e) {
			throw new TelteTixException(e);
		}
 	}


	///////////////////////////////////////////////////////////////////////////
	// Ftp:Logoff
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Logs off of an FTP connection.</P>
	**/
 	public void logoff () throws TelteTixException {
		try {
		if(! licenseChecked ) {
			LicenseChecker.verifyLicense(17, (ftpClass == null) ? 
				(ftpClass = loadClass("teltetix.Ftp")) : ftpClass, runtimeLicense);
			licenseChecked = true;
		}
 		engine.quit();
		}
		catch (ControlException e) {
			throw new TelteTixException(e);
		}
 	}


	///////////////////////////////////////////////////////////////////////////
	// Ftp:Logon
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Connects to the FTP server and logs on.</P>
	**/
 	public void logon () throws TelteTixException {
		try {
		if(! licenseChecked ) {
			LicenseChecker.verifyLicense(17, (ftpClass == null) ? 
				(ftpClass = loadClass("teltetix.Ftp")) : ftpClass, runtimeLicense);
			licenseChecked = true;
		}
 		// Logon maps to connect and logoff to quit; setConnected offers a second path into the
 		// engine's connection state.
 		engine.connect();
		}
		catch (ControlException e) {
			throw new TelteTixException(e);
		}
 	}


	///////////////////////////////////////////////////////////////////////////
	// Ftp:MakeDirectory
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Creates a directory on the server.</P>
	**/
 	public void makeDirectory (String dirName) throws TelteTixException {
		try {
		if(! licenseChecked ) {
			LicenseChecker.verifyLicense(17, (ftpClass == null) ? 
				(ftpClass = loadClass("teltetix.Ftp")) : ftpClass, runtimeLicense);
			licenseChecked = true;
		}
 		engine.makeDirectory(dirName);
		}
		catch (ControlException e) {
			throw new TelteTixException(e);
		}
 	}


	///////////////////////////////////////////////////////////////////////////
	// Ftp:RemoveDirectory
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Removes a directory from the server.</P>
	**/
 	public void removeDirectory (String dirName) throws TelteTixException {
		try {
		if(! licenseChecked ) {
			LicenseChecker.verifyLicense(17, (ftpClass == null) ? 
				(ftpClass = loadClass("teltetix.Ftp")) : ftpClass, runtimeLicense);
			licenseChecked = true;
		}
 		engine.removeDirectory(dirName);
		}
		catch (ControlException e) {
			throw new TelteTixException(e);
		}
 	}


	///////////////////////////////////////////////////////////////////////////
	// Ftp:RenameFile
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Renames a file on the server.</P> NewName is the new name of the file.
	 * 
	**/
 	public void renameFile (String newName) throws TelteTixException {
		try {
		if(! licenseChecked ) {
			LicenseChecker.verifyLicense(17, (ftpClass == null) ? 
				(ftpClass = loadClass("teltetix.Ftp")) : ftpClass, runtimeLicense);
			licenseChecked = true;
		}
 		// Only the new name is passed; this wrapper supplies no source name.
 		engine.rename(newName);
		}
		catch (ControlException e) {
			throw new TelteTixException(e);
		}
 	}


	///////////////////////////////////////////////////////////////////////////
	// Ftp:SetDownloadStream
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Sets the download file stream that the component will write the downloaded file to.</P>
	**/
 	public void setDownloadStream (OutputStream downloadStream) throws TelteTixException {
		try {
		if(! licenseChecked ) {
			LicenseChecker.verifyLicense(17, (ftpClass == null) ? 
				(ftpClass = loadClass("teltetix.Ftp")) : ftpClass, runtimeLicense);
			licenseChecked = true;
		}
 		// The stream is handed to the engine as given; this class never closes it.
 		engine.setOutputStream(downloadStream);
		}
		catch (ControlException e) {
			throw new TelteTixException(e);
		}
 	}


	///////////////////////////////////////////////////////////////////////////
	// Ftp:SetUploadStream
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Sets the upload file stream that the component will use as input to send on the wire.</P>
	**/
 	public void setUploadStream (InputStream uploadStream) throws TelteTixException {
		try {
		if(! licenseChecked ) {
			LicenseChecker.verifyLicense(17, (ftpClass == null) ? 
				(ftpClass = loadClass("teltetix.Ftp")) : ftpClass, runtimeLicense);
			licenseChecked = true;
		}
 		// The stream is handed to the engine as given; this class never closes it.
 		engine.setInputStream(uploadStream);
		}
		catch (ControlException e) {
			throw new TelteTixException(e);
		}
 	}


	///////////////////////////////////////////////////////////////////////////
	// Ftp:StoreUnique
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Uploads and stores a file uniquely on a server.</P> Uploads a file onto the FTP server and 
	 * stores it using a unique (system-generated) name.</P>
	**/
 	public void storeUnique () throws TelteTixException {
		try {
		if(! licenseChecked ) {
			LicenseChecker.verifyLicense(17, (ftpClass == null) ? 
				(ftpClass = loadClass("teltetix.Ftp")) : ftpClass, runtimeLicense);
			licenseChecked = true;
		}
 		engine.storeUnique();
		}
		catch (ControlException e) {
			throw new TelteTixException(e);
		}
 	}


	///////////////////////////////////////////////////////////////////////////
	// Ftp:Upload
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Uploads a single file to the server.</P> Uploads LocalFile to the server as RemoteFile .</P>
	**/
 	public void upload () throws TelteTixException {
		try {
		if(! licenseChecked ) {
			LicenseChecker.verifyLicense(17, (ftpClass == null) ? 
				(ftpClass = loadClass("teltetix.Ftp")) : ftpClass, runtimeLicense);
			licenseChecked = true;
		}
 		engine.upload();
		}
		catch (ControlException e) {
			throw new TelteTixException(e);
		}
 	}


	///////////////////////////////////////////////////////////////////////////
	// serialization and event firing
	///////////////////////////////////////////////////////////////////////////
	public void writeObject(ObjectOutputStream oos) throws IOException {}
	public void readObject(ObjectInputStream ois) throws IOException,
	ClassNotFoundException {}

	/*
	 * fires the ConnectionStatus event to the adapters and/or beans
	*/
	public void fireConnectionStatus (String connectionEvent, int statusCode, String description)
	{
		// Events are dropped while no listener is registered. Any Throwable from the listener,
		// Errors included, is wrapped in a ControlException, passed to the listener's error
		// handler and then to engine.reportError, in that order.
		FtpEventListener listener = eventListener;
		if (listener != null)
		{
			FtpConnectionStatusEvent e = new FtpConnectionStatusEvent(this);
			e.connectionEvent = connectionEvent;
			e.statusCode = statusCode;
			e.description = description;
			try
			{
				listener.connectionStatus(e);
			}
			catch (Throwable t)
			{
				ControlException ex = new ControlException(t, -1, "External application error: " + t.getMessage());
				FtpErrorEvent e2 = new FtpErrorEvent(this);
				e2.errorCode = ex.errorCode;
				e2.description = ex.getMessage();
				// This call is outside any try: if error() throws as well, that exception leaves
				// this method and engine.reportError is not reached.
				listener.error(e2);
				
				engine.reportError(ex);
			}
		}
	}

	/*
	 * fires the DirList event to the adapters and/or beans
	*/
	public void fireDirList (String dirEntry, String fileName, boolean isDir, long fileSize, String fileTime)
	{
		// Same dispatch and failure handling as fireConnectionStatus.
		FtpEventListener listener = eventListener;
		if (listener != null)
		{
			FtpDirListEvent e = new FtpDirListEvent(this);
			e.dirEntry = dirEntry;
			e.fileName = fileName;
			e.isDir = isDir;
			e.fileSize = fileSize;
			e.fileTime = fileTime;
			try
			{
				listener.dirList(e);
			}
			catch (Throwable t)
			{
				ControlException ex = new ControlException(t, -1, "External application error: " + t.getMessage());
				FtpErrorEvent e2 = new FtpErrorEvent(this);
				e2.errorCode = ex.errorCode;
				e2.description = ex.getMessage();
				listener.error(e2);
				
				engine.reportError(ex);
			}
		}
	}

	/*
	 * fires the EndTransfer event to the adapters and/or beans
	*/
	public void fireEndTransfer (int direction)
	{
		// Same dispatch and failure handling as fireConnectionStatus.
		FtpEventListener listener = eventListener;
		if (listener != null)
		{
			FtpEndTransferEvent e = new FtpEndTransferEvent(this);
			e.direction = direction;
			try
			{
				listener.endTransfer(e);
			}
			catch (Throwable t)
			{
				ControlException ex = new ControlException(t, -1, "External application error: " + t.getMessage());
				FtpErrorEvent e2 = new FtpErrorEvent(this);
				e2.errorCode = ex.errorCode;
				e2.description = ex.getMessage();
				listener.error(e2);
				
				engine.reportError(ex);
			}
		}
	}

	/*
	 * fires the Error event to the adapters and/or beans
	*/
	public void fireError (int errorCode, String description)
	{
		FtpEventListener listener = eventListener;
		if (listener != null)
		{
			FtpErrorEvent e = new FtpErrorEvent(this);
			e.errorCode = errorCode;
			e.description = description;
			try
			{
				listener.error(e);
			}
			catch (Throwable t)
			{
				// A failing error handler is not called again; the failure goes only to
				// engine.reportError, so the error path cannot recurse into itself.
				ControlException ex = new ControlException(t, -1, "External application error: " + t.getMessage());
				engine.reportError(ex);
			}
		}
	}

	/*
	 * fires the PITrail event to the adapters and/or beans
	*/
	public void firePITrail (int direction, String message)
	{
		// Same dispatch and failure handling as fireConnectionStatus.
		FtpEventListener listener = eventListener;
		if (listener != null)
		{
			FtpPITrailEvent e = new FtpPITrailEvent(this);
			e.direction = direction;
			e.message = message;
			try
			{
				listener.PITrail(e);
			}
			catch (Throwable t)
			{
				ControlException ex = new ControlException(t, -1, "External application error: " + t.getMessage());
				FtpErrorEvent e2 = new FtpErrorEvent(this);
				e2.errorCode = ex.errorCode;
				e2.description = ex.getMessage();
				listener.error(e2);
				
				engine.reportError(ex);
			}
		}
	}

	/*
	 * fires the StartTransfer event to the adapters and/or beans
	*/
	public void fireStartTransfer (int direction)
	{
		// Same dispatch and failure handling as fireConnectionStatus.
		FtpEventListener listener = eventListener;
		if (listener != null)
		{
			FtpStartTransferEvent e = new FtpStartTransferEvent(this);
			e.direction = direction;
			try
			{
				listener.startTransfer(e);
			}
			catch (Throwable t)
			{
				ControlException ex = new ControlException(t, -1, "External application error: " + t.getMessage());
				FtpErrorEvent e2 = new FtpErrorEvent(this);
				e2.errorCode = ex.errorCode;
				e2.description = ex.getMessage();
				listener.error(e2);
				
				engine.reportError(ex);
			}
		}
	}

	/*
	 * fires the Transfer event to the adapters and/or beans
	*/
	public void fireTransfer (int direction, long bytesTransferred, int percentDone, byte[] text)
	{
		// Same dispatch and failure handling as fireConnectionStatus.
		FtpEventListener listener = eventListener;
		if (listener != null)
		{
			FtpTransferEvent e = new FtpTransferEvent(this);
			e.direction = direction;
			e.bytesTransferred = bytesTransferred;
			e.percentDone = percentDone;
			// The listener receives the array reference passed in, not a copy.
			e.text = text;
			try
			{
				listener.transfer(e);
			}
			catch (Throwable t)
			{
				ControlException ex = new ControlException(t, -1, "External application error: " + t.getMessage());
				FtpErrorEvent e2 = new FtpErrorEvent(this);
				e2.errorCode = ex.errorCode;
				e2.description = ex.getMessage();
				listener.error(e2);
				
				engine.reportError(ex);
			}
		}
	}
	
    /*
     * registers an event listener to be called when events occur
    */
	public synchronized void addFtpEventListener(FtpEventListener listener) throws TooManyListenersException {
		// Only one listener is held: adding replaces any earlier one, and no
		// TooManyListenersException is raised here.
		this.eventListener = listener;
	}
	
    /*
     * removes an event listener
    */
	public synchronized void removeFtpEventListener(FtpEventListener listener) {
		if (this.eventListener == listener)
			this.eventListener = null;
	}

	
    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so the lazy class fields
     * can be filled inside plain expressions without a throws clause.
     */
    public static Class loadClass(String className){
		try{
			return Class.forName(className);
		}catch(ClassNotFoundException e){
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
