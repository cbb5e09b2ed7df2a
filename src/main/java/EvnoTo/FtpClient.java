/*
 * Implements an FTP and FTPS client on the SSL-capable socket base class. Public operations such
 * as connect, downloadFile or listDirectory store their inputs in fields and call setAction with a
 * numeric action code. setAction runs one action at a time under the shared lock, connects first
 * when needed, and sends the commands over the control connection. It drives a separate FileSocket
 * for the data connection, which prepareDataChannel sets up in passive (PASV/EPSV) or active
 * (PORT/EPRT) mode. readFtpResponse turns 4xx/5xx and unknown replies into exceptions, and
 * parseListLine turns listing lines into dirEntries. Transfer and listing events raised on other
 * threads are queued and delivered when the event thread calls waitFor.
 */
package EvnoTo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the base class's connection state, responseLine, localFile, streams, progress
 * and pending-error fields directly.
 */
public class FtpClient extends SslClient {

	/**
	 * Error codes this class puts into TelteTixException.errorCode; other numeric codes are used
	 * inline in setAction.
	 */
	public static final int ERROR_PROTOCOL = 141;
	public static final int ERROR_CODE_142 = 142;
	public static final int ERROR_BUSY = 143;
	public static final int ERROR_CODE_144 = 144;
	public static final int ERROR_NO_LOCAL_FILE = 145;
	public static final int ERROR_NO_REMOTE_FILE = 146;
	public static final int ERROR_CODE_147 = 147;
	public static final int ERROR_FILE_EXISTS = 148;

	/**
	 * clearCommandChannel sends CCC after login and drops TLS on the control connection.
	 * clearDataChannel sends PROT C and keeps the data connection unencrypted. oldAuthSsl sends
	 * AUTH SSL and leaves login to the connect action.
	 */
	public boolean clearCommandChannel = false;
	public boolean clearDataChannel = false;
	public boolean oldAuthSsl = false;

	/**
	 * Sends PBSZ 0 and PROT P after connecting in implicit mode, meaning securityMode 1, or
	 * securityMode 0 on a port other than 21.
	 */
	private boolean protWhenImplicit = false;
	private boolean stopSslBeforeDisconnect = false;
	private String customCommand = "";

	/**
	 * A single data connection reused by every transfer; prepareDataChannel closes and resets it
	 * before each use, and it shares this.lock with the control side.
	 */
	private FileSocket dataChannel = null;

	/**
	 * Holds the code of the running action, or 0 when idle; setAction resets it to 0 in its final
	 * cleanup, and abort waits for that reset.
	 */
	public int currentAction = 0;
	public static final int TYPE_NONE = 0, TYPE_ASCII = 1, TYPE_BINARY = 2;
	public int transferType = 0;
	/**
	 * These values match those passed to dataChannel.setTransferAction, where 0 means no transfer.
	 */
	public static final int DATA_IDLE = 0, DATA_DOWNLOAD = 1, DATA_UPLOAD = 2, DATA_DOWNLOAD_STREAM = 3, DATA_LIST_NAMES = 4, DATA_LIST_DIRECTORY = 5;
	/**
	 * Kept as text and parsed to a long when each action starts; any value other than "0" sends
	 * REST before RETR, STOR, APPE or STOU.
	 */
	public String startByte = "0";
	/**
	 * Case-insensitive prefixes of listing lines that parseListLine drops.
	 */
	private String ignoreEntries[] = new String[0];
	/**
	 * Three-digit reply codes that readFtpResponse does not report as errors; the list is emptied
	 * after every action, so it covers one action only.
	 */
	private String ignorableErrors[] = new String[0];
	/**
	 * When set, login skips reply lines that do not start with a digit while waiting for the USER
	 * reply.
	 */
	private boolean multilineBanner = false;
	public boolean usePassive = false;
	public String userName = "";
	private String ftpProxyUser = "";
	public String password = "";
	public String account = "";
	private boolean loggedIn = false;
	private String currentDirectory = "";
	public String remoteFile = "";
	private String renameTo = "";
	/**
	 * Makes a custom command's reply read stop at a 1xx preliminary reply instead of waiting for
	 * the final one.
	 */
	private boolean singleLineResponse = false;
	/**
	 * Cleared when a command is sent and set once its reply has been read in full; setAction
	 * checks it to see whether a final reply is still outstanding.
	 */
	private boolean responseComplete = false;
	public boolean overwrite = true;
	private boolean useEpsv = false;
	private boolean useEprt = false;

	/**
	 * When set, passive setup waits until the data connection is up before the transfer command is
	 * sent.
	 */
	public boolean blockConnectOnPasv = false;
	/**
	 * Replaces the host given in a PASV reply with the control connection's host.
	 */
	private boolean useRemoteHostForPassive = false;
	/**
	 * When non-empty, sent verbatim as the PORT or EPRT argument instead of one built from the
	 * listening socket.
	 */
	private String activeModeAddress = "";

	/**
	 * -1 stores every listing entry, 0 stores none, and a positive value caps the count; listener
	 * events fire for every line regardless.
	 */
	private int maxDirEntries = -1;
	private FileEntry dirEntryFormat = null;
	private RegexPattern dirEntryPattern = null;
	public String dirEntryPatternText = "";
	/**
	 * Regex group numbers taken from DirEntryPattern; -1 means that field is not read from the
	 * match.
	 */
	private int sizeField = -1;
	private int dateField = -1;
	private int nameField = -1;
	private int dirFlagField = -1;
	private String dirFlagValue = "";
	/**
	 * Groups: 1 is 'd' or '-', 2 the size, 3 the date in day-month or month-day order followed by
	 * a four-digit year or a time, 4 the name, which may contain spaces.
	 */
	private RegexPattern unixListPattern = new RegexPattern("([d\\-])(?:(?:[r\\-][w\\-][x\\-]){3})\\s+\\d+\\s+(?:\\S+\\s+)?\\S+\\s+\\S+\\s+(\\d+)\\s+((?:(?:[ \\d]\\d\\s+[A-Z][a-z][a-z])|(?:[A-Z][a-z][a-z]\\s+[ \\d]\\d))\\s+(?:(?:\\d\\d\\d\\d)|(?:\\d\\d:\\d\\d(?:\\s+(?:AM|PM))?)))\\s+(.*)", 5);
	/**
	 * Groups: 1 the dashed two-digit date and time with optional AM/PM, 2 either <DIR> or the
	 * size, 3 the name.
	 */
	private RegexPattern dosListPattern = new RegexPattern("(\\d\\d-\\d\\d-\\d\\d\\s+\\d\\d:\\d\\d(?:AM|PM)?)\\s+(<DIR>|\\d+)\\s+(.*)", 5);

	private FtpListener listener = null;
	private FtpEventQueue asyncEvents = null;
	/**
	 * When true, events raised on a thread other than eventThread are queued, and the raising
	 * thread blocks until the event thread has dispatched them.
	 */
	private boolean synchronizeEvents = true;

	/**
	 * ConnectionInfo entries from the latest listing; cleared by each list action and by every
	 * directory change.
	 */
	public java.util.Vector dirEntries = new java.util.Vector();
	public boolean calculatePercent = true;

	/**
	 * The base constructor runs first. applyListener then keeps the listener only if it is an
	 * FtpListener, and initialize creates the event queue and data channel that later setters use.
	 */
	public FtpClient(Object listener, Object factory) {
		super(listener, factory);
		this.applyListener(listener);
		initialize();
	}

	public void applyListener(Object listener) {
		if (listener instanceof FtpListener) {
			this.listener = (FtpListener) listener;
		}
		super.applyListener(listener);
	}

	/**
	 * The queue and the data channel both share this.lock, so their state changes are ordered with
	 * setAction's.
	 */
	private void initialize() {
		asyncEvents = new FtpEventQueue(this, this.lock);
		dataChannel = new FileSocket(this, this.lock);

		setRemotePort(21); // default FTP port
		setUserName(SyncComponent.DEFAULT_USER);
		setEnabled(true);
		currentAction = 0;
		transferType = TYPE_NONE;
		usePassive = false;
		overwrite = true;
		oldAuthSsl = false;
		protWhenImplicit = false;
		useEprt = false;
		useEpsv = false;
		blockConnectOnPasv = false;
		useRemoteHostForPassive = false;
		loggedIn = false;
		singleLineResponse = false;
		this.resetState();
	}

	/**
	 * Aborts the current data transfer.
	 * @exception TelteTixException
	 * @see #cancel()
	 */
	public void abort() throws TelteTixException {
		// Has an effect only while an action runs; on an idle client both abort and cancel return
		// without sending anything.
		setAction(1);
	}

	/**
	 * Appends the local file or upload stream to the remote file.
	 * @exception TelteTixException if an error occurs.
	 */
	public void appendFile() throws TelteTixException {
		setAction(12);
	}

	/**
	 * Deletes a file.
	 * @param file the file to be deleted.
	 * @exception TelteTixException if an error occurs.
	 *
	 * Deletes the specified file on the remote server.
	 */
	public void deleteFile(String file) throws TelteTixException {
		// The name stays in remoteFile afterwards, so later actions that use remoteFile see it.
		setRemoteFile(file);
		setAction(6);
	}

	/**
	 * Downloads the remote file.
	 * @exception TelteTixException if an error occurs.
	 */
	public void downloadFile() throws TelteTixException {
		setAction(4);
	}

	/**
	 * Cancels the current action.
	 * @exception TelteTixException
	 * @see #abort()
	 */
	public void cancel() throws TelteTixException {
		clearAction();
	}

	/**
	 * Lists the names of the remote files specified by RemoteFile.
	 * @exception TelteTixException if an error occurs.
	 */
	public void listNames() throws TelteTixException {
		setAction(8);
	}

	/**
	 * Lists current remote directory by invoking the LIST command.
	 * @exception TelteTixException if an error occurs.
	 */
	public void listDirectory() throws TelteTixException {
		setAction(9);
	}

	/**
	 * Disconnects from the server.
	 * @exception TelteTixException if an error occurs.
	 */
	public void disconnect() throws TelteTixException {
		setAction(3);
	}

	/**
	 * Connects to the server.
	 * @exception TelteTixException if an error occurs.
	 */
	public void connect() throws TelteTixException {
		setAction(2);
	}

	/**
	 * Makes (creates) the specified directory on the server.
	 * @param dir the directory to be made.
	 * @exception TelteTixException if an error occurs.
	 */
	public void makeDirectory(String dir) throws TelteTixException {
		setRemoteFile(dir);
		setAction(10);
	}

	/**
	 * Removes the specified directory on the server.
	 * @param dir the directory to be removed.
	 * @exception TelteTixException if an error occurs.
	 */
	public void removeDirectory(String dir) throws TelteTixException {
		setRemoteFile(dir);
		setAction(11);
	}

	/**
	 * Renames or moves the remote file.
	 * @param newfile the new filename.
	 * @exception TelteTixException if an error occurs.
	 */
	public void renameFile(String newfile) throws TelteTixException {
		// The source is the current remoteFile, set beforehand with setRemoteFile; only the target
		// name is passed here.
		this.renameTo = newfile;
		setAction(7);
	}

	/**
	 * Uploads the local file or upload stream with the STOU command.
	 * @exception TelteTixException if an error occurs.
	 */
	public void storeUnique() throws TelteTixException {
		setAction(13);
	}

	/**
	 * Sends STOR for remoteFile, reading from the upload stream if one is set and otherwise from
	 * the local file.
	 */
	public void uploadFile() throws TelteTixException {
		setAction(5);
	}

	/**
	 * The stream that will be uploaded; setting one clears the local file.
	 * @exception TelteTixException if an error occurs.
	 */
	public void setUploadStream(InputStream inputstream) throws TelteTixException {
		this.inputStream = inputstream;

		// The stream and the local file exclude each other: a stream clears localFile, and
		// setOutputFilePath with a non-empty path clears the stream.
		if (inputstream != null) {
			super.localFile = "";
		}
	}

	/**
	 * Uploads from the given bytes.
	 */
	public void setUploadBytes(byte[] array) throws TelteTixException {
		setUploadStream(new ByteArrayInputStream(array));
	}

	/**
	 * The stream where the file being downloaded will be written; setting one clears the local file.
	 * @exception TelteTixException if an error occurs.
	 */
	public void setDownloadStream(OutputStream outputstream) throws TelteTixException {
		super.outputStream = outputstream;

		// With localFile cleared, the download writes to this stream instead of opening a file,
		// and closes it afterwards only when closeStreamAfterTransfer is set.
		if (outputstream != null) {
			super.localFile = "";
		}
	}

	/**
	 * Sets or retrieves a configuration setting.
	 *
	 * @param ck Contains the configuration setting information.
	 * @return  The current value when queried, otherwise an empty string.
	 * @exception TelteTixException if an error occurs.
	 */
	public String applyOption(ConfigProperty ck) throws TelteTixException {
		// Each branch returns the setting as text when the property is a query and stores it
		// otherwise. A store returns the empty string, and unknown names go to the base class.
		// Some settings accept two names, such as BlockConnectOnPASV and ConnectDIFirst.
		if (ck.matches("BlockConnectOnPASV") || ck.matches("ConnectDIFirst")) {
			if (ck.isQuery) {
				return "" + blockConnectOnPasv;
			} else {
				blockConnectOnPasv = ck.booleanValue();
			}
		} else if (ck.matches("MultilineBanner")) {
			if (ck.isQuery) {
				return "" + multilineBanner;
			} else {
				multilineBanner = ck.booleanValue();
			}
		} else if (ck.matches("FTPProxyUser")) {
			if (ck.isQuery) {
				return ftpProxyUser;
			} else {
				ftpProxyUser = ck.value;
			}
		} else if (ck.matches("PortRange")) {
			if (ck.isQuery) {
				return "" + dataChannel.portRange;
			} else {
				dataChannel.setPortRange(ck.value);
			}
		} else if (ck.matches("UseRemoteHostAddressForPassive")) {
			if (ck.isQuery) {
				return "" + useRemoteHostForPassive;
			} else {
				useRemoteHostForPassive = ck.booleanValue();
			}
		} else if (ck.matches("ActiveModePORTAddress")) {
			if (ck.isQuery) {
				return "" + activeModeAddress;
			} else {
				activeModeAddress = ck.value;
			}
		} else if (ck.matches("MaxDirEntries")) {
			if (ck.isQuery) {
				return "" + maxDirEntries;
			} else {
				maxDirEntries = ck.intValue();
			}
		} else if (ck.matches("UseClearChannel") || ck.matches("UseClearCommandChannel")) {
			if (ck.isQuery) {
				return "" + clearCommandChannel;
			} else {
				clearCommandChannel = ck.booleanValue();
			}
		} else if (ck.matches("UseClearDataChannel")) {
			if (ck.isQuery) {
				return "" + clearDataChannel;
			} else {
				clearDataChannel = ck.booleanValue();
			}
		} else if (ck.matches("IgnorableErrors")) {
			if (ck.isQuery) {
				return StringUtil.join(ignorableErrors, ",");
			} else {
				ignorableErrors = StringUtil.split(ck.value, ",");
			}
		} else if (ck.matches("IgnoreDISSLHandshakeErrors")) {
			if (ck.isQuery) {
				return "" + dataChannel.suppressErrors;
			} else {
				dataChannel.suppressErrors = ck.booleanValue();
			}
		} else if (ck.matches("StopSSLBeforeDisconnecting")) {
			if (ck.isQuery) {
				return "" + stopSslBeforeDisconnect;
			} else {
				stopSslBeforeDisconnect = ck.booleanValue();
			}
		} else if (ck.matches("UseOldAUTHSSL")) {
			if (ck.isQuery) {
				return "" + oldAuthSsl;
			} else {
				oldAuthSsl = ck.booleanValue();
			}
		} else if (ck.matches("UseProtWhenImplicit")) {
			if (ck.isQuery) {
				return "" + protWhenImplicit;
			} else {
				protWhenImplicit = ck.booleanValue();
			}
		} else if (ck.matches("UseEPSV")) {
			if (ck.isQuery) {
				return "" + useEpsv;
			} else {
				useEpsv = ck.booleanValue();
			}
		} else if (ck.matches("UseEPRT")) {
			if (ck.isQuery) {
				return "" + useEprt;
			} else {
				useEprt = ck.booleanValue();
			}
		} else if (ck.matches("SingleLineCommandResponse")) {
			if (ck.isQuery) {
				return "" + singleLineResponse;
			} else {
				singleLineResponse = ck.booleanValue();
			}
		} else if (ck.matches("DirEntryFormat")) {
			if (ck.isQuery) {
				return (dirEntryFormat != null) ? dirEntryFormat.line : "";
			} else {
				dirEntryFormat = new FileEntry(ck.value);
			}
		} else if (ck.matches("DirEntryPattern")) {
			if (ck.isQuery) {
				return dirEntryPatternText;
			} else {
				setDirEntryPattern(ck.value);
			}
		} else if (ck.matches("IgnoreEntries")) {
			if (ck.isQuery) {
				return StringUtil.join(ignoreEntries, ",");
			} else {
				ignoreEntries = StringUtil.split(ck.value, ",", true, false);
			}
		} else if (ck.matches("SynchronizeDIEvents")) {
			if (ck.isQuery) {
				return "" + synchronizeEvents;
			} else {
				synchronizeEvents = ck.booleanValue();
			}
		} else if (ck.matches("CalculatePercentDone")) {
			if (ck.isQuery) {
				return "" + calculatePercent;
			} else {
				calculatePercent = ck.booleanValue();
			}
		} else {
			return super.applyOption(ck);
		}
		return "";
	}

	/**
	 * The name of the local file used for uploads and downloads.
	 *
	 * Setting a non-empty file clears the upload stream.
	 */
	public void setOutputFilePath(String filepath) {
		super.setOutputFilePath(filepath);

		if (super.localFile.length() != 0) {
			this.inputStream = null;
		}
	}

	/**
	 * Sets the timeout on the control and the data connection.
	 */
	public void setTimeoutSetting(int timeoutsetting) {
		synchronized (this.lock) {
			// The null check covers calls made before initialize has created the data channel.
			if (dataChannel != null) {
				dataChannel.setTimeoutSetting(timeoutsetting);
			}
			super.setTimeoutSetting(timeoutsetting);
		}
	}

	/**
	 * The size of the incoming buffer, applied to the control and the data connection.
	 */
	public void setInBufferSize(int inbuffersize) throws TelteTixException {
		synchronized (this.lock) {
			super.setInBufferSize(inbuffersize);
			dataChannel.setInBufferSize(inbuffersize);
		}
	}

	/**
	 * The size of the outgoing buffer, applied to the control and the data connection.
	 */
	public void setOutBufferSize(int outbuffersize) throws TelteTixException {
		synchronized (this.lock) {
			super.setOutBufferSize(outbuffersize);
			dataChannel.setOutBufferSize(outbuffersize);
		}
	}

	private void resetState() {
		remoteFile = "";
		currentDirectory = "";
		super.localFile = "";
		account = "";
		password = "";
		userName = "";
		calculatePercent = true;
	}

	/**
	 * Sets the listing pattern as "name,size,date,flagGroup=flagValue|regex".
	 */
	public void setDirEntryPattern(String s) {
		// Input format example: "4,2,3,1=d|regex" reads the name from group 4, the size from 2 and
		// the date from 3, and marks a directory when group 1 is "d". The text must contain a pipe
		// and four comma fields before it, or parsing throws.
		if (s == null || s.length() == 0) {
			dirEntryPattern = null;
		} else {
			// Only the first pipe separates the field list, so the regex itself may contain
			// further pipes.
			int pipe = s.indexOf("|");

			String fields[] = StringUtil.split(s.substring(0, pipe), ",", true);

			nameField = Integer.parseInt(fields[0]);
			sizeField = Integer.parseInt(fields[1]);
			dateField = Integer.parseInt(fields[2]);

			fields = StringUtil.split(fields[3], "=", true);
			dirFlagField = Integer.parseInt(fields[0]);
			dirFlagValue = fields[1];

			dirEntryPattern = new RegexPattern(s.substring(pipe + 1), 5);
		}
		// Stored even when empty, so a query returns exactly what was last set.
		dirEntryPatternText = s;
	}

	/**
	 * Temporarily replaces remoteFile and restores it in finally, so the caller's remote name
	 * survives even if the listing throws.
	 */
	public boolean exists(String file) {
		String savedFile = remoteFile;
		setRemoteFile(file);
		try {
			return existsInListing();
		} finally {
			setRemoteFile(savedFile);
		}
	}

	/**
	 * Runs an NLST of remoteFile and looks for an entry equal to remoteFile, ignoring case.
	 */
	public boolean existsInListing() {
		if (!isConnectedForCommand()) {
			return false;
		}

		// Lifts the entry cap so a match beyond MaxDirEntries is not missed; the old cap is
		// restored in finally.
		int savedMaxDirEntries = maxDirEntries;
		maxDirEntries = -1;

		try {
			listNames();
			for (int i = 0; i < dirEntries.size(); i++) {
				ConnectionInfo dirEntry = (ConnectionInfo) dirEntries.elementAt(i);
				if (remoteFile.equalsIgnoreCase(dirEntry.value)) {
					return true;
				}
			}
		} catch (Exception e) {
		} finally {
			// Any listing failure yields false. The pending error is cleared and dirEntries
			// emptied in every case, so an earlier listing is gone after this call.
			setPendingError((Exception) null);
			dirEntries.clear();
			maxDirEntries = savedMaxDirEntries;
		}
		return false;
	}

	private void sendFtpCommand(String command) throws TelteTixException {
		sendFtpCommand(command, null, false, true);
	}

	private void sendFtpCommand(String command, String argument) throws TelteTixException {
		sendFtpCommand(command, argument, false, true);
	}

	private void sendFtpCommand(String command, String argument, boolean singleLine) throws TelteTixException {
		sendFtpCommand(command, argument, singleLine, true);
	}

	/**
	 * Joins the command and a non-empty argument with one space and logs the result to the PI
	 * trail. It then reads the reply unless isResponse is false; the shorter overloads always read
	 * a full reply.
	 */
	private void sendFtpCommand(String command, String argument, boolean singleLine, boolean isResponse) throws TelteTixException {
		String tosend = command;
		if (argument != null && argument.length() > 0) {
			tosend += " " + argument;
		}

		notifyPITrail(0, tosend);
		responseComplete = false;
		sendLine(tosend);
		if (isResponse) {
			readFtpResponse(singleLine);
		}
	}

	private void readFtpResponse(boolean singleLine) throws TelteTixException {
		readFtpResponse(singleLine, true);
	}

	/**
	 * Reads lines until a final reply is found, skips empty lines, and leaves the last line in
	 * responseLine for callers to parse.
	 */
	private void readFtpResponse(boolean singleLine, boolean reportError) throws TelteTixException {
		char codeToWatch[] = new char[5];
		boolean done = false;
		TelteTixException current = null;

		while (!done) {
			do {
				readLine();
				notifyPITrail(1, super.responseLine);
			} while (super.responseLine.length() == 0);

			// With no code pending, a line whose fourth character is '-' opens a multi-line reply.
			// For example, after "220-Welcome" every line is skipped until one starting with "220
			// ".
			if (codeToWatch[0] == 0) {
				if (super.responseLine.charAt(3) == '-') {
					// multi-line reply: skip lines until the one closing this code
					codeToWatch[0] = super.responseLine.charAt(0);
					codeToWatch[1] = super.responseLine.charAt(1);
					codeToWatch[2] = super.responseLine.charAt(2);
					codeToWatch[3] = ' ';
					codeToWatch[4] = '\0';
					continue;
				}
			} else if (codeToWatch[0] == super.responseLine.charAt(0) && codeToWatch[1] == super.responseLine.charAt(1) && codeToWatch[2] == super.responseLine.charAt(2) && (super.responseLine.charAt(3) == 0 || codeToWatch[3] == super.responseLine.charAt(3))) {
				codeToWatch[0] = 0;
			} else {
				// Lines inside a multi-line reply that do not close it are ignored.
				continue;
			}

			switch (super.responseLine.charAt(0)) {
			// A 1xx preliminary reply keeps the loop reading for the final reply unless singleLine
			// is set.
			case '1':
				if (singleLine) {
					done = true;
				}
				break;
			case '2':
			case '3':
				done = true;
				break;
			case '4':
			case '5':
				// For 4xx/5xx, a code listed in ignorableErrors closes the data channel and stops
				// this reply from being reported as an error.
				String actualCode = super.responseLine.substring(0, 3);
				if (StringUtil.contains(ignorableErrors, actualCode)) {
					dataChannel.setConnected(false, false);
					reportError = false;
				}
				if (reportError) {
					current = new TelteTixException(ERROR_PROTOCOL, "FTP protocol error: " + super.responseLine);
				}
				done = true;
				break;
			default:
				if (reportError) {
					current = new TelteTixException(ERROR_PROTOCOL, "Unexpected server response: " + super.responseLine);
				}
				done = true;
			}
		}

		// A 2xx or 3xx reply ends the read without error, and responseLine keeps it; querySize and
		// queryModificationTime parse that line.
		responseComplete = true;
		if (reportError && current != null) {
			throw current;
		}
	}

	/**
	 * The user name.
	 */
	public void setUserName(String userame) {
		userName = userame == null ? "" : userame;
	}

	/**
	 * The password to the FTP account.
	 */
	public void setPassword(String password) {
		this.password = password == null ? "" : password;
	}

	/**
	 * Account to use when logging into the FTP server (as required).
	 */
	public void setAccount(String account) {
		this.account = account == null ? "" : account;
	}

	/**
	 * Changes the current remote directory; sent to the server at once when connected.
	 */
	public void changeDirectory(String remotefilepath) throws TelteTixException {
		// The busy check comes before currentDirectory is stored, so a running action's directory
		// is never changed under it.
		if (currentAction != 0) {
			throw new TelteTixException(ERROR_BUSY, "Busy performing current action.");
		}

		// When disconnected, the path is only stored, and the connect action later sends CWD, or
		// CDUP for "..".
		currentDirectory = remotefilepath == null ? "" : remotefilepath;
		if (isConnectedForCommand()) {
			setAction(16);
		}
	}

	/**
	 * The full path of the current remote directory, queried with PWD.
	 */
	public String getCurrentDirectory() {
		// Sends PWD directly, outside setAction, and takes the text between the first two double
		// quotes; the reply 257 "/pub" is current yields /pub. When disconnected, the stored value
		// is returned.
		if (isConnectedForCommand()) {
			currentDirectory = "";
			sendFtpCommand("PWD");

			int start = 0, end;

			// the path is enclosed in double quotes
			while (start < super.responseLine.length() && super.responseLine.charAt(start++) != '"');
			// If no quote is found, start reaches the end of the line and the result is empty.
			end = start;
			while (end < super.responseLine.length() && super.responseLine.charAt(end) != '"') {
				end++;
			}

			currentDirectory = super.responseLine.substring(start, end);
		}

		return currentDirectory;
	}

	/**
	 * The name of the remote file being downloaded from or uploaded to.
	 */
	public void setRemoteFile(String remoteFile) {
		this.remoteFile = remoteFile == null ? "" : remoteFile;
	}

	/**
	 * Reads the MDTM digits by position: four for the year, two each for month, day, hour and
	 * minute, and the rest as seconds. The month is lowered by one because Calendar months start
	 * at 0, and the time is returned as default-locale text.
	 */
	private String formatTimestamp(String timestamp) {
		java.util.Calendar cal = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone(""), java.util.Locale.getDefault());
		cal.set(Integer.parseInt(timestamp.substring(0, 4)), Integer.parseInt(timestamp.substring(4, 6)) - 1, Integer.parseInt(timestamp.substring(6, 8)), Integer.parseInt(timestamp.substring(8, 10)), Integer.parseInt(timestamp.substring(10, 12)), Integer.parseInt(timestamp.substring(12)));

		return cal.getTime().toLocaleString();
	}

	/**
	 * The last modification time of the remote file, queried with MDTM; empty on failure.
	 */
	public String getModificationTime() {
		try {
			return queryModificationTime();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Runs MDTM through setAction and drops the four-character prefix, such as "213 ", before
	 * formatting.
	 */
	public String queryModificationTime() {
		setAction(19);

		return formatTimestamp(super.responseLine.substring(4));
	}

	/**
	 * The size of the remote file in bytes, queried with SIZE; 0 on failure.
	 */
	public long getFileSize() {
		try {
			return querySize();
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * "213 1048576" gives 1048576; a non-numeric reply throws NumberFormatException, which
	 * getFileSize turns into 0.
	 */
	public long querySize() {
		setAction(18);
		return Long.parseLong(super.responseLine.substring(4));
	}

	/**
	 * The data transfer type of the current upload or download.
	 */
	public void setTransferType(int transfertype) throws TelteTixException {
		// When connected, TYPE is sent at once through setAction. The value is stored in every
		// case so the next connect resends it; values other than ASCII and BINARY are stored
		// without a command.
		if (isConnectedForCommand()) {
			if (transfertype == TYPE_ASCII) {
				setAction(14);
			} else if (transfertype == TYPE_BINARY) {
				setAction(15);
			}
		}
		transferType = transfertype;
	}

	/**
	 * The start byte of the current upload or download.
	 */
	public void setStartByte(String startbyte) {
		// A null or empty value becomes "0". The text is parsed only when an action starts, so an
		// invalid value fails there with error 202.
		startByte = startbyte;
		if (startByte == null || startByte.length() == 0) {
			startByte = "0";
		}
	}

	private void prepareDataChannel() throws TelteTixException {
		// Closes any previous data connection and keeps processing async work while waiting, so
		// events from the old transfer can finish before the reset.
		dataChannel.setConnected(false, false);
		while (!dataChannel.isClosed()) {
			waitForAsync();
			dataChannel.waitFor(20);
		}
		dataChannel.reset();

		if (securityMode != 3 && !this.clearDataChannel) {
			// protect the data connection with the control connection's settings
			dataChannel.setSslStartMode(1);
			dataChannel.setSslServerCert(getSslServerCert());
			dataChannel.setTimeoutMillis(this.getTimeoutMillis());
			dataChannel.setSslCertPassword(getSslCertPassword());
			dataChannel.clientCertificate = getClientCertificate();
			dataChannel.setProgressListener(getProgressListener());
		} else {
			dataChannel.setSslStartMode(3);
		}
		dataChannel.isDataConnection = true;

		// The EPSV and EPRT flags are read once, so sending and parsing use the same choice.
		boolean localEpsv = useEpsv;
		boolean localEprt = useEprt;

		dataChannel.setLocalHost(getLocalHost());

		try {
			if (usePassive) {
				if (localEpsv) {
					sendFtpCommand("EPSV");
				} else {
					sendFtpCommand("PASV");
				}

				// Proceeds only on a 22x reply (227 for PASV, 229 for EPSV); any other reply
				// reports an error and returns without a data connection.
				if (super.responseLine.charAt(0) == '2' && super.responseLine.charAt(1) == '2') {
					if (super.firewall == null) {
						dataChannel.setFirewall((FirewallSettings) null);
					} else {
						try {
							// The firewall settings are cloned so the data channel holds its own
							// copy; if cloning fails, the data channel keeps what it had.
							dataChannel.setFirewall((FirewallSettings) super.firewall.clone());
						} catch (Exception e) {
						}
					}

					// PASV parsing starts after '(' or, with no parenthesis, at index 4 after the
					// reply code, then trims non-digits at both ends. "227 Entering Passive Mode
					// (192,168,1,2,19,137)" leaves 192,168,1,2,19,137.
					int portPosition = super.responseLine.indexOf("(") + 1, paren2 = super.responseLine.indexOf(")", portPosition);
					String address = "";
					String portString = "";
					int port = 0;

					if (!localEpsv) {
						if (portPosition == 0) {
							portPosition = 4;
						}

						if (paren2 == -1) {
							paren2 = super.responseLine.length();
						}

						while (portPosition < super.responseLine.length() && !Character.isDigit(super.responseLine.charAt(portPosition))) {
							portPosition++;
						}

						while (paren2 > portPosition && !Character.isDigit(super.responseLine.charAt(paren2 - 1))) {
							paren2--;
						}
					}

					portString = super.responseLine.substring(portPosition, paren2);

					if (localEpsv) {
						// The EPSV text between the parentheses is split at '|' and needs four
						// fields. The fourth is the port; the host is the third field when the
						// second is non-empty, otherwise the control connection's host.
						String parts[] = StringUtil.split(portString, "|", true, true);
						if (parts.length < 4) {
							throw new TelteTixException(ERROR_PROTOCOL, "FTP protocol error: invalid server response to EPSV command.");
						}

						if (parts[1].length() > 0) {
							address = parts[2];
						} else {
							address = super.remoteHost;
						}

						try {
							port = (Integer.parseInt(parts[3]));
						} catch (NumberFormatException e) {
							throw new TelteTixException(ERROR_PROTOCOL, "FTP protocol error: cannot parse port (" + TelteTixException.messageOf(e) + ").");
						}
					} else {
						String parts[] = StringUtil.split(portString, ",", true);
						if (parts.length < 6) {
							throw new TelteTixException(ERROR_PROTOCOL, "FTP protocol error: invalid server response to PASV command.");
						}

						try {
							// The last two fields are the port's high and low bytes: 19,137 gives
							// 19*256+137 = 5001.
							for (int i = 0; i < 2; i++) {
								port = port * 256 + Integer.parseInt(parts[4 + i]);
							}
						} catch (NumberFormatException e) {
							throw new TelteTixException(ERROR_PROTOCOL, "FTP protocol error: cannot parse port (" + TelteTixException.messageOf(e) + ").");
						}

						if (useRemoteHostForPassive) {
							address = super.remoteHost;
						} else {
							// Unless the remote-host option is set, the first four fields joined
							// with dots form the host, such as 192.168.1.2.
							address = StringUtil.join(".", parts, 0, 4);
						}
					}

					dataChannel.setRemoteHost(address);
					dataChannel.setRemotePort(port);

					try {
						// If binding to the configured local host fails, the failure is reported
						// and the connect is retried once with no local host.
						dataChannel.setConnected(true, false);
					} catch (TelteTixException e) {
						notifyError(e.errorCode, "Could not open a connection bound to a specific interface, trying INADDR_ANY.");
						dataChannel.setLocalHost("");
						dataChannel.setConnected(true, false);
					}

					if (blockConnectOnPasv) {
						while (!dataChannel.isConnected()) {
							waitForAsync();
						}
					}
				} else {
					notifyError(ERROR_PROTOCOL, "Unexpected server reply.");
				}
			} else {
				// Port 0 lets the system choose a free listening port, which is read back to build
				// the PORT or EPRT argument.
				dataChannel.setLocalPort(0);
				dataChannel.setListening(true);

				String activeString = activeModeAddress;

				if (activeString == null || activeString.length() == 0) {
					int port = dataChannel.getLocalPort();
					String addr = dataChannel.getLocalAddress();

					if (localEprt) {
						// EPRT form |1|address|port|, where 1 selects IPv4.
						activeString = "|" + 1 + "|" + addr + "|" + port + "|";
					} else {
						String parts[] = StringUtil.split(addr, ".", true);
						activeString = StringUtil.join(",", parts) + "," + (port / 256) + "," + (port % 256);
					}
				}

				if (localEprt) {
					sendFtpCommand("EPRT", activeString);
				} else {
					sendFtpCommand("PORT", activeString);
				}
			}
		} catch (Exception e) {
			// Any failure clears the data channel's transfer action before rethrowing, so the
			// channel is not left expecting a transfer.
			dataChannel.setTransferAction(0);
			throw new TelteTixException(e);
		}
	}

	/**
	 * Waits via the base class, then dispatches queued events when called on the event thread.
	 */
	public void waitFor(int timeout) throws TelteTixException {
		// Queued events are dispatched in finally, so even a wait that throws delivers them. Only
		// the event thread dispatches, which keeps listener callbacks on that thread.
		try {
			super.waitFor(timeout);
		} finally {
			if (ThreadUtil.current() == this.eventThread && !asyncEvents.isEmpty()) {
				asyncEvents.dispatch();
			}
		}
	}

	/**
	 * Wakes waiters, then blocks the calling thread in 20 ms waits until the event thread has
	 * emptied the queue, so a queued event is delivered before the caller continues.
	 */
	private void flushAsyncEvents() {
		synchronized (this.lock) {
			ThreadUtil.signal(this.lock);
			while (!asyncEvents.isEmpty()) {
				ThreadUtil.await(this.lock, 20);
			}
			ThreadUtil.signal(this.lock);
		}
	}

	public void useSynchronousWait() {
		effectiveWaitMode = 3;
	}

	/**
	 * Runs the TLS negotiation that matches securityMode and reads the server greeting.
	 */
	private void startSecurity() throws TelteTixException {
		resetConnectionState();
		boolean loginHandled = false;

		switch (securityMode) {
		case 0:
			// Mode 0 on a port other than 21 starts TLS at once, as in implicit mode.
			if (super.remotePort != 21) {
				startSsl();
				break;
			}
			// on port 21, negotiate as with the explicit mode
		case 2:
			// Explicit mode reads the plaintext greeting first and then upgrades with AUTH. With
			// AUTH TLS it logs in and sets PBSZ/PROT on the protected channel; with AUTH SSL,
			// login is left to the connect action.
			readFtpResponse(false);
			loginHandled = true;
			sendFtpCommand("AUTH", oldAuthSsl ? "SSL" : "TLS");
			startSsl();
			if (!oldAuthSsl) {
				login();

				if (!clearDataChannel) {
					sendFtpCommand("PBSZ 0");
					sendFtpCommand("PROT P");
				}
			}
			break;
		case 1:
			startSsl();
			break;
		default:
			break;
		}

		// In the implicit modes the greeting is read after the TLS handshake, because it arrives
		// over the encrypted connection.
		if (!loginHandled) {
			readFtpResponse(false);
		}
	}

	private void login() throws TelteTixException {
		if (userName.length() > 0) {
			// USER is sent without reading its reply, so the loop below can skip empty and banner
			// lines itself.
			sendFtpCommand("USER", userName, false, false);

			do {
				readLine();
				waitForPrompt(false);
				notifyPITrail(1, super.responseLine);
			} while (super.responseLine.length() == 0 || (multilineBanner && !Character.isDigit(super.responseLine.charAt(0))));

			// A 220- reply here means a further greeting arrived after USER. USER is then sent
			// again with FTPProxyUser or, if that is unset, the part of userName before '@', so
			// "name@host" sends "name".
			if (super.responseLine.startsWith("220-")) {
				String userToSend = ftpProxyUser;

				if (userToSend.length() == 0) {
					int ix = userName.indexOf("@");

					if (ix > -1) {
						userToSend = userName.substring(0, ix);
					} else {
						userToSend = userName;
					}
				}
				sendFtpCommand("USER", userToSend, false, true);
			} else if (super.responseLine.charAt(3) == '-') {
				readFtpResponse(false);
			}
		}

		// PASS is sent when a password is set or when the server answered 331; in the second case
		// an empty password may be sent.
		if (password.length() > 0 || super.responseLine.startsWith("331")) {
			sendFtpCommand("PASS", password);
		}

		if (account.length() > 0) {
			sendFtpCommand("ACCT", account);
		}

		// Set even when no USER was sent, so the connect action will not call login again.
		loggedIn = true;
	}

	/**
	 * Connecting opens the socket and runs startSecurity, which may already log in. Disconnecting
	 * closes the control connection through the base class and then the data channel.
	 */
	public void setConnected(boolean connected) throws TelteTixException {
		if (connected) {
			if (!isConnectedForCommand()) {
				notifyPITrail(2, "Connecting to FTP server.");
				connectSocket(true);
				startSecurity();
			}
		} else {
			super.setConnected(connected);
			dataChannel.setConnected(false, false);
		}
	}

	/**
	 * Stores the command for action 17; an empty command makes the action only read a reply from
	 * the server.
	 */
	public void sendCustomCommand(String command) throws TelteTixException {
		customCommand = command == null ? "" : command;
		setAction(17);
	}

	public void clearAction() {
		setAction(0);
	}

	/**
	 * Whether no action is running.
	 */
	public boolean isIdle() {
		return currentAction == 0;
	}

	/**
	 * Runs the given action.
	 */
	public void executeAction(int action) throws TelteTixException {
		setAction(action);
	}

	/**
	 * Runs an action; 0 cancels and 1 aborts the running one.
	 */
	private void setAction(int action) throws TelteTixException {
		// Under the lock, decides whether the request cancels or aborts the running action,
		// conflicts with it as busy, or starts a new action.
		synchronized (this.lock) {
			if (this.currentAction != 0) {
				if (action == 1 || action == 0) {
					boolean doWaitForAsync = action == 1 ? true : false;
					boolean doAbort = false;

					if (action == 1) {
						try {
							// Telnet IAC IP, IAC DM before ABOR
							byte IAC_IP_IAC_SYNCH[] = new byte[]{-1, -12, -1, -14};

							setUrgentData(true);
							sendBytes(IAC_IP_IAC_SYNCH);
							// ABOR is sent without reading its reply; the reply is read only after
							// the running action has ended. If sending fails, abort falls back to
							// a plain cancel.
							sendFtpCommand("ABOR", null, false, false);
							doAbort = true;
						} catch (TelteTixException ex) {
							notifyError(ERROR_PROTOCOL, "Failed to send ABOR command: " + TelteTixException.messageOf(ex));
							action = 0;
						}
					}

					// Cancel clears the base action and closes the data channel without waiting
					// for the running action to finish.
					if (action == 0) {
						super.clearAction();
						dataChannel.setConnected(false, false);
					}

					if (doWaitForAsync) {
						ThreadUtil.signal(this.lock);

						// Abort waits for the running thread to reset currentAction. The deadline
						// is timeoutSetting times timeoutScale milliseconds, or 10000 when the
						// timeout is 0 or less, and error 201 is thrown past it.
						Dates end_time = new Dates().addMillis((long) ((this.timeoutSetting > 0) ? this.timeoutSetting * this.timeoutScale : 10000));

						while (this.currentAction != 0) {
							if (end_time.compare(Dates.now()) < 0) {
								throw new TelteTixException(201, "Timeout.");
							}
							ThreadUtil.await(this.lock, 20);
						}
					}

					if (doAbort) {
						readFtpResponse(false);
					}
				} else {
					throw new TelteTixException(ERROR_BUSY, "Busy performing current action.");
				}
				return;
			}

			if (action == 0 || action == 1) {
				return;
			}
			beginAction();
		}

		// Any action other than connect or disconnect first connects through a nested
		// setAction(2), which completes and resets currentAction before this action claims it.
		if (!isConnectedForCommand()) {
			switch (action) {
			case 2:
			case 3:
				break;
			default:
				setAction(2);
			}
		}

		this.currentAction = action;

		OutputStream outputstream = null;
		InputStream inputstream = null;
		TelteTixException thereWasError = null;
		File file = null;
		boolean openedLocalFile = false;

		// When localFile is set, it takes precedence over the streams; the file itself is opened
		// later inside the action.
		if (super.localFile.length() > 0) {
			file = new File(super.localFile);
		}

		// Caller streams are closed only when closeStreamAfterTransfer is set; streams opened here
		// on local files set closeFileStream themselves.
		boolean closeFileStream = this.closeStreamAfterTransfer;
		long startOffset = 0;

		try {
			if (startByte != null && startByte.length() != 0) {
				startOffset = Long.parseLong(startByte);
			}
		} catch (NumberFormatException e) {
			String emsg = "Invalid StartByte: " + TelteTixException.messageOf(e);
			throw new TelteTixException(202, emsg);
		}
		dataChannel.startOffset = startOffset;

		try {
			synchronized (this.lock) {
				switch (this.currentAction) {
				case 2:
					// loggedIn is cleared so login runs here, unless startSecurity has already
					// logged in through explicit AUTH TLS.
					loggedIn = false;
					setConnected(true);
					if (!loggedIn) {
						login();
					}
					if (clearDataChannel) {
						sendFtpCommand("PBSZ 0");
						sendFtpCommand("PROT C");
					} else if (protWhenImplicit && (securityMode == 1 || (securityMode == 0 && super.remotePort != 21))) {
						sendFtpCommand("PBSZ 0");
						sendFtpCommand("PROT P");
					}

					if (clearCommandChannel) {
						sendFtpCommand("CCC");
						stopSsl();
					}

					// The transfer type and directory stored while disconnected are applied after
					// login and protection setup.
					if (transferType == TYPE_ASCII) {
						sendFtpCommand("TYPE", "A");
					} else if (transferType == TYPE_BINARY) {
						sendFtpCommand("TYPE", "I");
					}

					if (this.currentDirectory.length() != 0) {
						if (this.currentDirectory.equals("..")) {
							sendFtpCommand("CDUP");
						} else {
							sendFtpCommand("CWD", this.currentDirectory);
						}
						dirEntries.clear();
					}
					break;
				case 3:
					if (isConnectedForCommand()) {
						try {
							sendFtpCommand("QUIT");
						} catch (TelteTixException ex) {
							if (ex.errorCode == 301) {
								notifyPITrail(2, "Forcing disconnection from FTP server.");
							}
							// A failing QUIT is kept as the pending error, and finally closes the
							// connection either way.
							setPendingError((Exception) ex);
						} finally {
							if (stopSslBeforeDisconnect && waitState == 3) {
								stopSsl();
							}
							setConnected(false);
						}
					}
					break;
				case 4:
					// These checks run before any command is sent.
					if (!this.overwrite && file != null && file.exists()) {
						throw new TelteTixException(ERROR_FILE_EXISTS, "LocalFile already exists and Overwrite is False.");
					}

					if (remoteFile == null || remoteFile.length() == 0) {
						throw new TelteTixException(ERROR_NO_REMOTE_FILE, "Please specify a remote file for download.");
					}

					if (file != null) {
						// A positive start offset opens the local file for appending, so a resumed
						// download continues after the bytes already there.
						outputstream = new FileOutputStream(file, (startOffset > 0));
						openedLocalFile = true;
						closeFileStream = true;
					} else {
						outputstream = super.outputStream;
					}

					super.progress[1].total = 0;
					// A refused SIZE is ignored and leaves the total at 0, so no percentage can be
					// computed.
					if (this.calculatePercent) {
						try {
							sendFtpCommand("SIZE", remoteFile);
							super.progress[1].total = Long.parseLong(super.responseLine.substring(4));
						} catch (TelteTixException e) {
						}
					}

					// 3 (DATA_DOWNLOAD_STREAM) when there is a destination file or stream, else 1
					// (DATA_DOWNLOAD).
					dataChannel.setTransferAction(outputstream != null ? 3 : 1 /*DA_DOWNLOAD*/);
					prepareDataChannel();
					dataChannel.fileOutput = outputstream;
					if (startByte.length() > 0 && !startByte.equals("0")) {
						sendFtpCommand("REST", startByte);
					}
					sendFtpCommand("RETR", remoteFile);

					// Blocks, processing async work, until the data channel's state3 returns to 0.
					while (dataChannel.state3 != 0) {
						waitForAsync();
					}
					break;
				case 5:
				case 12:
					if (remoteFile == null || remoteFile.length() == 0) {
						throw new TelteTixException(ERROR_NO_REMOTE_FILE, "Please specify a remote file for upload.");
					}
					// fall through: STOU needs no remote name
				case 13:
					if (file == null && inputStream == null) {
						throw new TelteTixException(ERROR_NO_LOCAL_FILE, "Plese specify a local file for upload.");
					}

					inputstream = inputStream;
					super.progress[1].total = 0;

					// A local file opened here is always closed afterwards, and its length gives
					// the progress total; for a caller stream, available() is the only size
					// estimate.
					if (inputstream == null) {
						inputstream = new FileInputStream(file);
						closeFileStream = true;
						if (this.calculatePercent) {
							super.progress[0].total = file.length();
						}
					} else if (this.calculatePercent) {
						try {
							super.progress[0].total = inputStream.available();
						} catch (IOException e) {
						}
					}

					// Skipping startOffset bytes locally keeps the sent data aligned with the REST
					// offset on the server; StartByte 1000 sends from byte 1000 onward.
					if (startOffset != 0) {
						inputstream.skip(startOffset);
					}

					dataChannel.setTransferAction(2 /*DA_UPLOAD*/);
					prepareDataChannel();
					dataChannel.fileInput = inputstream;

					if (startByte.length() > 0 && !startByte.equals("0")) {
						sendFtpCommand("REST", startByte);
					}

					switch (this.currentAction) {
					case 5:
						sendFtpCommand("STOR", remoteFile);
						break;
					case 12:
						sendFtpCommand("APPE", remoteFile);
						break;
					case 13:
						sendFtpCommand("STOU", remoteFile);
						break;
					}
					while (dataChannel.state3 != 0) {
						waitForAsync();
					}
					break;
				case 10:
					sendFtpCommand("MKD", remoteFile);
					break;
				case 11:
					sendFtpCommand("RMD", remoteFile);
					break;
				case 6:
					sendFtpCommand("DELE", remoteFile);
					break;
				case 7:
					// RNTO must directly follow RNFR, and the order here preserves that.
					sendFtpCommand("RNFR", remoteFile);
					sendFtpCommand("RNTO", renameTo);
					break;
				case 14:
					sendFtpCommand("TYPE", "A");
					// transferType changes only after the server has accepted TYPE, because a
					// refused reply throws first.
					transferType = TYPE_ASCII;
					break;
				case 15:
					sendFtpCommand("TYPE", "I");
					transferType = TYPE_BINARY;
					break;
				case 16:
					if (this.currentDirectory.equals("..")) {
						sendFtpCommand("CDUP");
					} else {
						sendFtpCommand("CWD", this.currentDirectory);
					}
					// The old listing no longer matches the new directory, so its entries are
					// dropped.
					dirEntries.clear();
					break;
				case 17:
					if (customCommand == null || customCommand.length() <= 0) {
						// With no command to send, the action only reads one reply from the
						// server.
						readFtpResponse(singleLineResponse);
					} else {
						sendFtpCommand(customCommand, null, singleLineResponse);
					}
					break;
				case 8:
					// Entries from the previous listing are cleared before the new listing fills
					// dirEntries while this thread waits on the data channel.
					dirEntries.clear();
					dataChannel.setTransferAction(4 /*DA_LISTNAMES*/);
					prepareDataChannel();
					sendFtpCommand("NLST", remoteFile);
					while (dataChannel.state3 != 0) {
						waitForAsync();
					}
					break;
				case 9:
					dirEntries.clear();
					dataChannel.setTransferAction(5 /*DA_LISTDIRECTORY*/);
					prepareDataChannel();
					sendFtpCommand("LIST", remoteFile);
					while (dataChannel.state3 != 0) {
						waitForAsync();
					}
					break;
				case 18:
					// The reply stays in responseLine for querySize or queryModificationTime to
					// parse.
					sendFtpCommand("SIZE", remoteFile);
					break;
				case 19:
					sendFtpCommand("MDTM", remoteFile);
					break;
				}
			}
		}
		catch (IOException e) {
			// IOExceptions from the local file or streams are reported as error 303.
			String emsg = "Could not open LocalFile: " + TelteTixException.messageOf(e);
			thereWasError = new TelteTixException(303, emsg);
		} catch (TelteTixException e) {
			thereWasError = new TelteTixException(e);
		} catch (Exception e) {
			String emsg = "Unknown error: " + TelteTixException.messageOf(e);
			thereWasError = new TelteTixException(e, 0, emsg);
		}

		// An exception from the action itself wins; otherwise any error recorded as pending during
		// the action is used.
		if (thereWasError == null) {
			thereWasError = pendingError;
		}

		setPendingError((Exception) null);

		try {
			synchronized (this.lock) {
				// Cleanup waits for the transfer to drain only when the reply arrived without
				// error. The data channel is then closed unless its state3 is 2, shut down, and
				// waited on until state3 is 0.
				if (responseComplete && thereWasError == null) {
					while (dataChannel.isTransferring()) {
						this.waitForAsync();
					}
				}
				if (dataChannel.state3 != 2) {
					dataChannel.setConnected(false, false);
				}

				dataChannel.shutdown();
				while (dataChannel.state3 != 0) {
					waitForAsync();
				}
			}
		} catch (Exception e) {
			if (thereWasError == null) {
				thereWasError = new TelteTixException(e);
			}
		} finally {
			if (outputstream != null && closeFileStream) {
				try {
					outputstream.close();
				} catch (IOException e) {
				}
				outputstream = null;
			}

			try {
				if (inputstream != null && closeFileStream) {
					inputstream.close();
				}
				inputstream = null;
			} catch (Exception e) {
			}
		}

		if (thereWasError != null) {
			// A failed download that created a still-empty local file removes it; a file opened
			// for append that already holds bytes is kept.
			if (this.currentAction == 4 && openedLocalFile && file.length() == 0) {
				file.delete();
			}

			// Error 301 gets the message "Interrupted." while the control connection is still up
			// and "Timeout." otherwise.
			if (thereWasError.errorCode == 301) {
				String msg = isConnectedForCommand() ? "Interrupted." : "Timeout.";
				thereWasError = new TelteTixException(thereWasError, thereWasError.errorCode, msg);
			}
		}

		if (thereWasError == null) {
			thereWasError = pendingError;
		}

		setPendingError((Exception) null);

		try {
			// If the final reply has not been read yet, it is read now; its error is reported only
			// when no earlier error exists.
			if (!responseComplete) {
				if (isConnectedForCommand()) {
					readFtpResponse(false, (thereWasError == null) ? true : false);
				}
			}
		} catch (Exception e) {
			if (thereWasError == null) {
				thereWasError = new TelteTixException(e);
			}
		} finally {
			flushEvents();
			// ignorableErrors covers one action only, so it is emptied here.
			ignorableErrors = new String[0];
			dataChannel.setTransferAction(0);
			this.currentAction = 0;
		}

		// The chosen error, or null, is handed to checkPendingError as the action's outcome.
		setPendingError((Exception) thereWasError);
		checkPendingError();
	}

	/**
	 * The number of entries collected by the last listing.
	 */
	public int getDirEntryCount() {
		return dirEntries.size();
	}

	/**
	 * The directory entry at the given index.
	 */
	public ConnectionInfo getDirEntry(int index) throws TelteTixException {
		ensureDirEntry(index);
		return (ConnectionInfo) dirEntries.elementAt(index);
	}

	/**
	 * An index outside 0..size-1 fails with error 202; a null slot is filled with an empty
	 * ConnectionInfo before it is returned.
	 */
	public void ensureDirEntry(int index) throws TelteTixException {
		if (index < 0 || index >= dirEntries.size()) {
			throw new TelteTixException(202, "Invalid DirEntry index.");
		} else if (dirEntries.elementAt(index) == null) {
			dirEntries.setElementAt(new ConnectionInfo(), index);
		}
	}

	/**
	 * Lines matching an IgnoreEntries prefix are dropped before any parsing.
	 */
	public void parseListLine(String line, boolean isShortLine) {
		for (int i = 0; i < ignoreEntries.length; i++) {
			if (line.toLowerCase().startsWith(ignoreEntries[i].toLowerCase())) {
				return;
			}
		}
		try {
			// "total" summary lines are dropped only when isShortLine is set.
			if (isShortLine && line.toLowerCase().startsWith("total")) {
				return;
			}

			String name = "", date = "";
			long size = 0;
			boolean isdir = false;
			FileEntry tmpEntry = null;
			RecordReader rr = null;

			// When isShortLine is false, the whole line is the name. Otherwise the parsers are
			// tried in order: DirEntryPattern, DirEntryFormat, the Unix pattern, then the DOS
			// pattern. If none matches, the entry is still added with an empty name.
			if (!isShortLine) {
				name = line;
			} else if (dirEntryPattern != null && (rr = dirEntryPattern.match(line)).matched) {
				if (dirFlagField != -1) {
					isdir = rr.group(dirFlagField).equals(dirFlagValue);
				}
				if (sizeField != -1) {
					String sizeString = rr.group(sizeField);
					if (sizeString != null && sizeString.length() > 0) {
						// Thousands separators are removed before parsing, so 1,234 becomes 1234.
						sizeString = RegexPattern.replace(sizeString, ",", "");

						size = Long.parseLong(sizeString);
					}
				}

				if (dateField != -1) {
					date = rr.group(dateField);
				}
				if (nameField != -1) {
					name = rr.group(nameField);
				}
			} else if (dirEntryFormat != null) {
				dirEntryFormat.parseFields(line);
				isdir = dirEntryFormat.isDirectory;
				size = dirEntryFormat.fileSize;
				date = dirEntryFormat.fileTime;
				name = dirEntryFormat.fileName;
			} else if ((rr = unixListPattern.match(line)).matched) {
				isdir = StringUtil.equalsText(rr.group(1), "d");
				size = Long.parseLong(rr.group(2));
				date = rr.group(3);
				name = rr.group(4);
			} else if ((rr = dosListPattern.match(line)).matched) {
				date = rr.group(1);
				isdir = StringUtil.equalsText(rr.group(2), "<DIR>");
				if (!isdir) {
					size = Long.parseLong(RegexPattern.replace(rr.group(2), ",", ""));
				}
				name = rr.group(3);
			}
			addDirEntry(line, name, isdir, size, date);
		} catch (Exception ex) {
			// Any parse failure, such as a non-numeric size, adds the raw line as the name with
			// size 0.
			addDirEntry(line, line, false, 0, "");
		}
	}

	public void notifyConnectionStatus(String connectionEvent, int statusCode, String description, String parameters) {
		if (this.listener != null) {
			listener.fireConnectionStatus(connectionEvent, statusCode, description);
		}
	}

	/**
	 * When called off the event thread with synchronizeEvents set, the event is queued and the
	 * caller blocks until it is dispatched; otherwise it goes straight to the listener.
	 */
	public void notifyStartTransfer(int direction) {
		if (this.synchronizeEvents && this.eventThread != null && ThreadUtil.current() != this.eventThread) {
			asyncEvents.queueStartTransfer(direction);
			flushAsyncEvents();
		} else {
			if (this.listener != null) {
				listener.fireStartTransfer(direction);
			}
		}
	}

	public void notifyTransfer(int direction, long bytesTransferred, byte datagram[]) {
		if (this.synchronizeEvents && this.eventThread != null && ThreadUtil.current() != this.eventThread) {
			asyncEvents.queueTransfer(direction, bytesTransferred, datagram);
			flushAsyncEvents();
		} else {
			if (this.listener != null) {
				// The percentage uses the progress total set in setAction for this direction; with
				// CalculatePercentDone off, 0 is reported.
				listener.fireTransfer(direction, bytesTransferred, this.calculatePercent ? super.progress[direction].percent(bytesTransferred) : 0, datagram);
			}
		}
	}

	public void notifyEndTransfer(int direction) {
		if (this.synchronizeEvents && this.eventThread != null && ThreadUtil.current() != this.eventThread) {
			asyncEvents.queueEndTransfer(direction);
			flushAsyncEvents();
		} else {
			if (this.listener != null) {
				listener.fireEndTransfer(direction);
			}
		}
	}

	public void notifyError(int errorCode, String description) {
		if (this.listener != null) {
			listener.fireError(errorCode, description);
		}
	}

	public void notifyPITrail(int direction, String s) {
		if (this.listener != null) {
			listener.firePITrail(direction, s);
		}
	}

	public void addDirEntry(String line, String name, boolean isdir, long size, String date) {
		if (this.synchronizeEvents && this.eventThread != null && ThreadUtil.current() != this.eventThread) {
			asyncEvents.queueDirList(line, name, isdir, size, date);
			flushAsyncEvents();
		} else {
			// -1 keeps every entry, a positive cap stops storing once reached (a cap of 2 keeps
			// the first two), and 0 stores none. The listener is told of every line either way.
			if (maxDirEntries == -1 || maxDirEntries > 0 && dirEntries.size() < maxDirEntries) {
				ConnectionInfo entry = new ConnectionInfo(line, name, isdir, size, date);
				dirEntries.addElement(entry);
			}

			if (this.listener != null) {
				listener.fireDirList(line, name, isdir, size, date);
			}
		}
	}
}
