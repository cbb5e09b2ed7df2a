/*
 * Implements an FTP client on top of SecureChannel, with FTP commands sent and replies read over
 * the inherited control connection and a LocalFileTransfer object carrying the data connection.
 * Most public verbs store their arguments in fields and call startAction with an action code.
 * startAction claims currentAction under the shared lock, connects and logs in first if needed,
 * then sends the FTP commands for that action. For transfers and listings it opens the data
 * connection through openDataConnection and pumps doEvents until transfer.mode drops back to 0.
 * Replies are parsed by readReply and left in responseLine, where callers such as fetchFileSize
 * read them after the action ends. Transfer, listing and state events raised on a thread other
 * than dispatchThread are queued in a DeferredCall and run on dispatchThread, unless
 * synchronizeDIEvents is off.
 */
package MiteRex;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

public class FtpClient extends SecureChannel 
{
    /**
     * Raised by readReply for a 4xx or 5xx reply whose code is not in ignorableErrors, for an
     * unexpected reply, and when a PASV or EPSV port cannot be parsed.
     */
    public static final int PROTOCOL_ERROR = 141;

    public static final int CODE_142 = 142;

    /**
     * Thrown by startAction and changeDirectory when a new action is requested while currentAction
     * is not 0.
     */
    public static final int BUSY_ERROR = 143;

    public static final int CODE_144 = 144;

    /**
     * Thrown for an upload when neither an outputFile name nor an inputStream has been set.
     */
    public static final int LOCAL_FILE_MISSING = 145;

    /**
     * Thrown for a download, upload or append when remoteFile is empty.
     */
    public static final int REMOTE_FILE_MISSING = 146;

    public static final int CODE_147 = 147;

    /**
     * Thrown by a download when overwrite is false and the local file named by outputFile already
     * exists.
     */
    public static final int FILE_EXISTS = 148;

    /**
     * Action codes passed to startAction: 0 resets, 1 aborts, 2 connects, 3 quits, 4 downloads, 5
     * uploads, 6 DELE, 7 RNFR/RNTO, 8 NLST, 9 LIST, 10 MKD, 11 RMD, 12 APPE, 13 STOU, 14 TYPE A,
     * 15 TYPE I, 16 CWD/CDUP, 17 custom command, 18 SIZE, 19 MDTM.
     */
    public static final int ACTION_IDLE = 0;

    public static final int ACTION_ABORT = 1;

    public static final int ACTION_CONNECT = 2;

    /**
     * Transfer type values. With 0, connecting sends no TYPE command. With 1, connecting sends
     * "TYPE A", and with 2 it sends "TYPE I".
     */
    public static final int TYPE_NONE = 0;

    public static final int TYPE_ASCII = 1;

    public static final int TYPE_BINARY = 2;

    public static final int ACTION_QUIT = 3;

    public static final int ACTION_DOWNLOAD = 4;

    public static final int ACTION_UPLOAD = 5;

    /**
     * When true, the connect action sends CCC and then ends with error 141, because clearing the
     * command channel is not carried out.
     */
    public boolean useClearChannel;

    /**
     * When true, the data connection gets SSL wait mode 3 and no key store. Connect sends "PROT
     * C", and explicit AUTH TLS login skips PBSZ and PROT P.
     */
    public boolean useClearDataChannel;

    /**
     * Selects "AUTH SSL" instead of "AUTH TLS". With it, performLogin does not send credentials
     * itself, so the connect action sends them afterwards because loggedIn is still false.
     */
    public boolean useOldAuthSsl;

    /**
     * When set, connect sends "PBSZ 0" and "PROT P" after implicit SSL, meaning sslStartMode 1, or
     * sslStartMode 0 on a port other than 21.
     */
    private boolean useProtWhenImplicit;

    /**
     * Raw command line sent by action 17, stored by sendCustomCommand; null becomes "".
     */
    private String pendingCommand;

    /**
     * Data connection object. Its mode is 1 or 3 while downloading, 2 while uploading, 4 for NLST,
     * 5 for LIST and 0 when done, and the action loops wait for 0.
     */
    private LocalFileTransfer transfer;

    /**
     * Non-zero while an action runs, which makes startAction refuse new actions with error 143. It
     * is cleared in startAction's final block even when the action fails.
     */
    public int currentAction;

    public int transferType;

    /**
     * Decimal byte offset kept as a string. "0" means no REST command is sent. A non-numeric value
     * makes the action fail with error 202 "Invalid StartByte".
     */
    public String restartPosition;

    /**
     * Reply codes to tolerate. A 4xx or 5xx reply whose three-digit code appears anywhere in this
     * text does not throw, so "550,553" lets "550 No such file" pass. It is cleared after every
     * action, so it applies only to the next action.
     */
    private String ignorableErrors;

    /**
     * True sends PASV or EPSV and connects out to the server. False listens locally and sends
     * PORT.
     */
    public boolean passiveMode;

    public String userName;

    private String proxyUser;

    public String password;

    public String account;

    /**
     * Set by sendCredentials so that the connect action does not send USER and PASS a second time
     * after explicit AUTH TLS login already did.
     */
    private boolean loggedIn;

    /**
     * Target directory for action 16, applied again by each connect when non-empty. ".." is sent
     * as CDUP, and getCurrentDirectory refreshes it from PWD.
     */
    private String currentDirectory;

    public String remoteFile;

    /**
     * Target name sent with RNTO by rename.
     */
    private String newRemoteName;

    /**
     * For custom commands only: when true, readReply returns on a 1xx preliminary reply instead of
     * waiting for the final one.
     */
    private boolean singleLineResponse;

    public boolean overwrite;

    /**
     * When passive, sends EPSV and takes only a port from the reply, keeping the control
     * connection's host.
     */
    private boolean useEPSV;

    /**
     * In passive mode, waits until the data connection is actually connected before the transfer
     * command is sent.
     */
    public boolean connectDIFirst;

    /**
     * When true, the host in a PASV reply is ignored and the control connection's remote host is
     * used instead.
     */
    private boolean useRemoteAddressForPassive;

    /**
     * When non-empty, it is sent verbatim as the PORT argument, so it must already be in the
     * comma-separated h1,h2,h3,h4,p1,p2 form.
     */
    private String activeModePortAddress;

    /**
     * Cap on stored directory entries. -1 stores all of them, a positive value stores that many,
     * and 0 stores none. The listener still sees every entry.
     */
    private int maxDirEntries;

    /**
     * Optional custom parser for LIST lines. When set, parseListLine hands lines to it and adds
     * nothing itself.
     */
    private DirEntryFormat dirEntryFormat;

    private TransferEventListener listener;

    /**
     * Queue of events raised off dispatchThread, drained by runAction on dispatchThread.
     */
    private DeferredCall eventDispatcher;

    /**
     * When true, events raised on a thread other than dispatchThread are queued instead of fired
     * at once.
     */
    private boolean synchronizeDIEvents;

    /**
     * Entries from the last NLST or LIST. It is cleared when a new listing starts, after a
     * directory change, and by listContainsFile.
     */
    public Vector dirEntries;

    /**
     * When true, transfers fetch a total size so that onData can report percentages. Otherwise the
     * percentage is always 0.
     */
    public boolean calculatePercentDone;

    /**
     * The listener is kept only if the object implements TransferEventListener. initialize runs
     * last, after the base constructor has set up lock, which the helpers share.
     */
    public FtpClient(Object eventListener, Object socketFactory) 
    {
        super(eventListener, socketFactory);

        useClearChannel = false;
        useClearDataChannel = false;
        useOldAuthSsl = false;
        useProtWhenImplicit = false;
        pendingCommand = "";
        transfer = null;
        currentAction = 0;
        transferType = 0;
        restartPosition = "0";
        ignorableErrors = "";
        passiveMode = false;
        userName = "";
        proxyUser = "";
        password = "";
        account = "";
        loggedIn = false;
        currentDirectory = "";
        remoteFile = "";
        newRemoteName = "";
        singleLineResponse = false;
        overwrite = true;
        useEPSV = false;
        connectDIFirst = false;
        useRemoteAddressForPassive = false;
        activeModePortAddress = "";
        maxDirEntries = -1;
        dirEntryFormat = null;
        listener = null;
        eventDispatcher = null;
        synchronizeDIEvents = true;
        dirEntries = new Vector();
        calculatePercentDone = true;

        if (eventListener instanceof TransferEventListener) {
            listener = (TransferEventListener)eventListener;
        }

        initialize();
    }
    /**
     * A new listener replaces the old one only if it implements TransferEventListener. Otherwise
     * the previous listener keeps receiving transfer events.
     */
    public void setEventListener(Object eventListener) {
        if (eventListener instanceof TransferEventListener) {
            listener = (TransferEventListener)eventListener;
        }

        super.setListeners(eventListener);
    }
    /**
     * The dispatcher and data connection share the base class lock, so startAction, processEvents
     * and the timeout setters serialize against them. Line mode makes the control connection
     * deliver replies as lines in responseLine.
     */
    private void initialize() {
        eventDispatcher = new DeferredCall(this, lock);
        transfer = new LocalFileTransfer(this, lock);
        setRemotePort(21);
        // Same wait mode that openDataConnection gives the data connection when
        // useClearDataChannel is set.
        setSslWaitMode(3);
        setLineMode(true);
        currentAction = 0;
        transferType = 0;
        passiveMode = false;
        overwrite = true;
        useOldAuthSsl = false;
        useProtWhenImplicit = false;
        useEPSV = false;
        connectDIFirst = false;
        useRemoteAddressForPassive = false;
        loggedIn = false;
        singleLineResponse = false;
        resetFields();
    }
    /**
     * Has effect only while an action is running: startAction then sends a Telnet interrupt and
     * ABOR, waits for that action to finish and reads the ABOR reply. When idle, it does nothing.
     */
    public void abort() throws ControlException 
    {
        startAction(1);
    }
    /**
     * APPE upload from the current local source to remoteFile.
     */
    public void append2() throws ControlException 
    {
        startAction(12);
    }
    /**
     * Leaves remoteFile set to the deleted name afterwards.
     */
    public void deleteFile(String remoteFile) throws ControlException 
    {
        setRemoteFile(remoteFile);
        startAction(6);
    }
    public void download() throws ControlException 
    {
        startAction(4);
    }
    /**
     * Uses action 0, which interrupts a running action and closes the data connection. When idle,
     * it does nothing.
     */
    public void stop() throws ControlException 
    {
        reset2();
    }
    /**
     * NLST of remoteFile; names land in dirEntries through addDirEntry.
     */
    public void listNames() throws ControlException 
    {
        startAction(8);
    }
    public void list() throws ControlException 
    {
        startAction(9);
    }
    public void quit() throws ControlException 
    {
        startAction(3);
    }
    public void connect() throws ControlException 
    {
        startAction(2);
    }
    public void makeDirectory(String remoteDir) throws ControlException 
    {
        setRemoteFile(remoteDir);
        startAction(10);
    }
    public void removeDirectory(String remoteDir) throws ControlException 
    {
        setRemoteFile(remoteDir);
        startAction(11);
    }
    /**
     * Renames the current remoteFile to newRemoteName using RNFR then RNTO.
     */
    public void rename(String newRemoteName) throws ControlException 
    {
        this.newRemoteName = newRemoteName;
        startAction(7);
    }
    public void storeUnique() throws ControlException 
    {
        startAction(13);
    }
    public void upload() throws ControlException 
    {
        startAction(5);
    }
    /**
     * Makes the stream the upload source. outputFile is cleared so the two sources exclude each
     * other; setOutputFile with a non-empty name clears the stream the same way.
     */
    public void setInputStream(InputStream inputStream) throws ControlException 
    {
        super.inputStream = inputStream;

        if (inputStream != null) {
            super.outputFile = "";
        }
    }
    /**
     * Wraps the bytes in a ByteArrayInputStream so they upload like any stream source.
     */
    public void setInputData(byte[] data) throws ControlException 
    {
        setInputStream(new ByteArrayInputStream(data));
    }
    /**
     * Download target. The stream is used before outputFile, and clearing outputFile also turns
     * off the overwrite check, which only looks at files.
     */
    public void setOutputStream(OutputStream outputStream) throws ControlException 
    {
        super.outputStream = outputStream;

        if (outputStream != null) {
            super.outputFile = "";
        }
    }
    /**
     * Gets or sets a named option. A header without a value returns the current setting as a
     * string; one with a value stores it and returns "". Unknown names go to the base class.
     */
    public String readHeader(NameValuePair header) throws ControlException 
    {
        if (header.matchesName("BlockConnectOnPASV") || header.matchesName("ConnectDIFirst"))
        {
            if (header.valueless)
                return "" + connectDIFirst;
            connectDIFirst = header.asBoolean();
        }
        else if (header.matchesName("FTPProxyUser"))
        {
            if (header.valueless)
                return proxyUser;
            proxyUser = header.value;
        }
        else if (header.matchesName("PortRange"))
        {
            // The port range is read through a ListeningSocket view of the data connection but
            // written through setPortRange.
            if (header.valueless)
                return "" + ((ListeningSocket)transfer).portRange;
            transfer.setPortRange(header.value);
        }
        else if (header.matchesName("UseRemoteHostAddressForPassive"))
        {
            if (header.valueless)
                return "" + useRemoteAddressForPassive;
            useRemoteAddressForPassive = header.asBoolean();
        }
        else if (header.matchesName("ActiveModePORTAddress"))
        {
            if (header.valueless)
            {
                return "" + activeModePortAddress;
            }
            activeModePortAddress = header.value;
        }
        else if (header.matchesName("MaxDirEntries"))
        {
            if (header.valueless)
            {
                return "" + maxDirEntries;
            }
            maxDirEntries = header.asInt();
        }
        else if (header.matchesName("UseClearChannel") || header.matchesName("UseClearCommandChannel"))
        {
            if (header.valueless)
                return "" + useClearChannel;
            useClearChannel = header.asBoolean();
        }
        else if (header.matchesName("UseClearDataChannel"))
        {
            if (header.valueless)
                return "" + useClearDataChannel;
            useClearDataChannel = header.asBoolean();
        }
        else if (header.matchesName("IgnorableErrors"))
        {
            if (header.valueless)
            {
                return ignorableErrors;
            }
            ignorableErrors = header.value;
        }
        else if (header.matchesName("UseOldAUTHSSL"))
        {
            if (header.valueless)
                return "" + useOldAuthSsl;
            useOldAuthSsl = header.asBoolean();
        }
        else if (header.matchesName("UseProtWhenImplicit"))
        {
            if (header.valueless)
                return "" + useProtWhenImplicit;
            useProtWhenImplicit = header.asBoolean();
        }
        else if (header.matchesName("UseEPSV"))
        {
            if (header.valueless)
                return "" + useEPSV;
            useEPSV = header.asBoolean();
        }
        else if (header.matchesName("SingleLineCommandResponse"))
        {
            if (header.valueless)
                return "" + singleLineResponse;
            singleLineResponse = header.asBoolean();
        }
        else if (header.matchesName("DirEntryFormat"))
        {
            if (header.valueless)
                return dirEntryFormat != null ? dirEntryFormat.format : "";
            // Replaces any earlier parser. The getter returns the pattern text, or "" when no
            // parser is set.
            dirEntryFormat = new DirEntryFormat(header.value);
        }
        else if (header.matchesName("SynchronizeDIEvents"))
        {
            if (header.valueless)
                return "" + synchronizeDIEvents;
            synchronizeDIEvents = header.asBoolean();
        }
        else if (header.matchesName("CalculatePercentDone"))
        {
            if (header.valueless) {
                return "" + calculatePercentDone;
            }
            calculatePercentDone = header.asBoolean();
        }
        else {
            return super.readHeader(header);
        }

        return "";
    }
    /**
     * A non-empty file name drops any upload input stream, so the named file becomes the upload
     * source.
     */
    public void setOutputFile(String outputFile) {
        super.setOutputFile(outputFile);

        if (super.outputFile.length() != 0) {
            super.inputStream = null;
        }
    }
    /**
     * Tolerates a call made before initialize has created the transfer object; both connections
     * receive the same timeout.
     */
    public void setTimeout(int timeout) {
        synchronized (lock)
        {
            if (transfer != null) {
                transfer.setTimeout(timeout);
            }
            super.setTimeout(timeout);
        }
    }
    /**
     * Control and data connections share one timeout value.
     */
    public void setInactivityTimeout(int inactivityTimeout) throws ControlException 
    {
        synchronized (lock)
        {
            super.setTimeout(inactivityTimeout);
            transfer.setTimeout(inactivityTimeout);
        }
    }

    public void setReadTimeout(int readTimeout) throws ControlException 
    {
        synchronized (lock)
        {
            super.setTimeout(readTimeout);
            transfer.setTimeout(readTimeout);
        }
    }
    /**
     * Clears credentials and paths. It is called only from initialize.
     */
    private void resetFields() {
        remoteFile = "";
        currentDirectory = "";
        super.outputFile = "";
        account = "";
        password = "";
        userName = "";
        calculatePercentDone = true;
    }
    /**
     * Checks by name through a listing, restoring the caller's remoteFile in the finally block
     * even if the listing throws.
     */
    public boolean fileExists(String str) {
        String temp = remoteFile;

        setRemoteFile(str);

        try {
            return listContainsFile();
        }
        finally {
            setRemoteFile(temp);
        }
    }
    /**
     * Sends NLST with remoteFile as its argument and compares each returned name
     * case-insensitively with remoteFile. The cap is lifted to -1 so that maxDirEntries cannot
     * hide a match. dirEntries is emptied afterwards, so an earlier listing is lost. Returns false
     * without connecting when not connected, and on any error.
     */
    public boolean listContainsFile() {
        if (!isConnected()) {
            return false;
        }

        int temp = maxDirEntries;

        maxDirEntries = -1;

        boolean ret = false;

        try {
            listNames();

            for (int i = 0; i < getEntryCount(); i++) {
                if (remoteFile.equalsIgnoreCase(getDirEntry(i).fileName)) {
                    ret = true;
                    break;
                }
            }

            return ret;
        }
        catch (Exception e) {
            return false;
        }
        finally {
            dirEntries.clear();
            maxDirEntries = temp;
        }
    }
    /** Sends "command param" and the line end, without waiting for the reply; the last reply line is dropped. */
    private void writeCommand(String command, String param, String lineEnd) throws ControlException
    {
        discardLine();
        // With a null command nothing is sent, which lets the login code read the server greeting
        // through the same path.
        if (command != null) {
            if (param != null && param.length() > 0) {
                command = command + " " + param;
            }
            sendText(command + lineEnd);
        }
    }

    /** Marks the current reply line as read. */
    private void discardLine() {
        responseLine = "";
    }

    /** Drops reply data left from an earlier session before the greeting is read. */
    private void clearSession() {
        buffer.clear();
        responseLine = null;
    }

    /** Transfer activity on the data connection restarts the control connection's idle timer. */
    public void reportBytes(int count) {
        onBytesProcessed(count);
    }

    /**
     * Sends a command without an argument and waits for its final reply. With null, it only reads
     * a reply, which is how the greeting is consumed.
     */
    private void sendCommand(String command) throws ControlException 
    {
        sendCommandWithFlags(command, null, false, true);
    }
    private void sendCommandWithArg(String command, String param) throws ControlException 
    {
        sendCommandWithFlags(command, param, false, true);
    }
    private void sendCommandWithFlag(String command, String param, boolean singleLine) throws ControlException 
    {
        sendCommandWithFlags(command, param, singleLine, true);
    }
    /**
     * Each command is echoed to the listener's trail with type 0 before it is written. When
     * throwIfError is false, no reply is read here and the caller must read it, as sendCredentials
     * does.
     */
    private void sendCommandWithFlags(String command, String param, boolean singleLine, boolean throwIfError) throws ControlException 
    {
        if (command != null) {
            String str = command;

            if (param != null && param.length() > 0) {
                str = str + " " + param;
            }

            onStatus(0, str);
        }

        writeCommand(command, param, "\r\n");

        if (throwIfError)
            readReply(singleLine);
    }
    /**
     * Reads lines until a final reply, leaving it in responseLine. Multi-line replies are
     * collapsed onto their last line, and 1xx replies are skipped unless singleLine is set. A 2xx
     * or 3xx reply returns. A 4xx or 5xx reply throws 141 unless its code is listed in
     * ignorableErrors. For "150 Opening" then "226 Done", the 150 line is dropped and the method
     * returns holding "226 Done".
     */
    private void readReply(boolean singleLine) throws ControlException 
    {
        // Code of a pending multi-line reply ("xyz-" ... "xyz ")
        char[] continuationSeq = new char[5];

        while (true)
        {
            waitForResponse();

            onStatus(1, responseLine);

            // Blank lines are dropped and reading continues.
            if (responseLine.length() == 0) {
                discardLine();
                continue;
            }

            if (continuationSeq[0] == 0)
            {
                // The first line of a multi-line reply has '-' after its three-digit code. For
                // "230-Welcome", the sequence becomes "230 " and the line is dropped.
                if (responseLine.charAt(3) == '-')
                {
                    continuationSeq[0] = responseLine.charAt(0);
                    continuationSeq[1] = responseLine.charAt(1);
                    continuationSeq[2] = responseLine.charAt(2);
                    continuationSeq[3] = ' ';
                    continuationSeq[4] = '\0';

                    discardLine();

                    continue;
                }
            }
            else
            {
                // The reply ends on a line repeating the same three digits followed by a space or
                // NUL. Any other line inside the block is dropped, even if it starts with a digit.
                if (continuationSeq[0] == responseLine.charAt(0) && continuationSeq[1] == responseLine.charAt(1) && continuationSeq[2] == responseLine.charAt(2) && (responseLine.charAt(3) == '\0' || continuationSeq[3] == responseLine.charAt(3))) {
                    continuationSeq[0] = '\0';
                }
                else {
                    discardLine();
                    continue;
                }
            }

            switch (responseLine.charAt(0))
            {
            case '1':
                if (singleLine) {
                    return;
                }

                discardLine();

                continue;
            case '2':
            case '3':
                return;
            case '4':
            case '5':
                String errorCode = responseLine.substring(0, 3);

                // Example: with ignorableErrors "550,553", a "550 ..." reply is tolerated, while
                // "530 ..." throws.
                if (ignorableErrors.length() <= 0 || ignorableErrors.indexOf(errorCode) <= -1)
                    throw new ControlException(141, "FTP protocol error: " + responseLine);
                // A tolerated error means no transfer will follow, so the data connection is
                // closed before returning.
                transfer.changeState(false, false);
                return;
            default:
                String msg = "Unexpected server response: " + responseLine;

                throw new ControlException(141, msg);
            }
        }
    }
    /**
     * Null becomes "", so the length checks in sendCredentials never see null.
     */
    public void setUserName(String userName) {
        this.userName = userName != null ? userName : "";
    }
    public void setPassword(String password) {
        this.password = password != null ? password : "";
    }
    public void setAccount(String account) {
        this.account = account != null ? account : "";
    }
    /**
     * Stores the target even when not connected; the next connect then changes to it. When
     * connected, it sends CWD at once through action 16. It refuses while another action runs.
     */
    public void changeDirectory(String remoteDir) throws ControlException 
    {
        if (currentAction != 0) {
            throw new ControlException(143, "Busy performing current action.");
        }

        if (remoteDir == null) {
            remoteDir = "";
        }

        currentDirectory = remoteDir;

        if (isConnected()) {
            startAction(16);
        }
    }
    /**
     * Sends PWD directly, without startAction, and takes the text between the first two double
     * quotes. For 257 "/pub" is current, i stops just past the first quote and j at the second,
     * giving /pub. A reply without quotes yields "". When not connected, it returns the stored
     * value.
     */
    public String getCurrentDirectory() {
        if (isConnected())
        {
            currentDirectory = "";

            sendCommand("PWD");

            int i = 0;
            while (i < responseLine.length() && responseLine.charAt(i++) != '"');
            int j = i;
            while (j < responseLine.length() && responseLine.charAt(j) != '"') {
                j++;
            }
            currentDirectory = responseLine.substring(i, j);
        }

        return currentDirectory;
    }
    public void setRemoteFile(String remoteFile) {
        this.remoteFile = remoteFile != null ? remoteFile : "";
    }
    /**
     * Expects MDTM digits: positions 0-3 are the year, 4-5 the month (decremented because Calendar
     * months start at 0), 6-7 the day, 8-9 the hour, 10-11 the minutes, and the rest the seconds.
     * The result is formatted with Date.toLocaleString.
     */
    private String parseTimestamp(String calendar)
    {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(""), Locale.getDefault());
        cal.set(Integer.parseInt(calendar.substring(0, 4)), Integer.parseInt(calendar.substring(4, 6)) - 1, Integer.parseInt(calendar.substring(6, 8)), Integer.parseInt(calendar.substring(8, 10)), Integer.parseInt(calendar.substring(10, 12)), Integer.parseInt(calendar.substring(12)));

        return cal.getTime().toLocaleString();
    }
    /**
     * Any failure, such as an error reply or an unparsable value, becomes "".
     */
    public String getFileDate() {
        try {
            return fetchFileDate();
        }
        catch (Exception e) {
            return "";
        }
    }
    /**
     * The MDTM reply is read from responseLine after the action, skipping the three-digit code and
     * the space.
     */
    public String fetchFileDate()
    {
        startAction(19);

        return parseTimestamp(responseLine.substring(4));
    }
    /**
     * Any failure becomes 0, which is indistinguishable from an empty file.
     */
    public long getFileSize() {
        try {
            return fetchFileSize();
        }
        catch (Exception e) {
            return 0L;
        }
    }
    /**
     * For the reply "213 1024", substring(4) is "1024", so the result is 1024.
     */
    public long fetchFileSize() {
        startAction(18);

        return Long.parseLong(responseLine.substring(4));
    }
    /**
     * When connected, types 1 and 2 send TYPE at once through actions 14 and 15. The value is
     * stored in every case and sent at the next connect.
     */
    public void setTransferType(int transferType) throws ControlException 
    {
        if (isConnected()) {
            if (transferType == 1) {
                startAction(14);
            }
            else if (transferType == 2) {
                startAction(15);
            }
        }

        this.transferType = transferType;
    }
    /**
     * Null or empty becomes "0", meaning start at byte 0 with no REST.
     */
    public void setRestartPosition(String restartPosition) {
        this.restartPosition = restartPosition != null && restartPosition.length() != 0 ? restartPosition : "0";
    }
    /**
     * Closes any previous data connection and waits until it is idle, then sets SSL and the local
     * host. It then either sends PASV or EPSV and points the data connection at the server, or
     * listens locally and sends PORT. The caller sends the transfer command afterwards.
     */
    private void openDataConnection()
    {
        transfer.changeState(false, false);

        // Pumps events until the old data connection has fully stopped, so that reset does not act
        // on a live transfer.
        while (!transfer.isIdle())
            doEvents();
        transfer.reset();

        if (sslStartMode == 3 || useClearDataChannel)
        {
            transfer.setSslWaitMode(3);
        }
        else {
            transfer.setSslWaitMode(1);
            transfer.setSslKeyStore(getSslKeyStoreName());
            transfer.setSslCertificate(getSslCertificate());
        }

        ((ConnectionBase)transfer).isDataConnection = true;

        transfer.setLocalHost(getLocalHost());

        if (passiveMode)
        {
            String command = useEPSV ? "EPSV" : "PASV";

            sendCommand(command);

            // Only replies starting with "22" are accepted, which covers 227 for PASV and 229 for
            // EPSV.
            if (responseLine.charAt(0) != '2' || responseLine.charAt(1) != '2') {
                fireError(141, "Unexpected server reply.");
                return;
            }

            if (firewall == null) {
                transfer.setFirewall(null);
            }
            else {
                try {
                    // The data connection gets its own clone of the firewall settings; a failed
                    // clone leaves its earlier setting in place.
                    transfer.setFirewall((Endpoint)firewall.clone());
                }
                catch (Exception e)
                {
                }
            }

            // Cut the address part out of the reply text
            int i = 4;
            int j = responseLine.length();

            // Trims to the first and last digit after the code. For EPSV "(|||6446|)", this yields
            // "6446".
            while (!Character.isDigit(responseLine.charAt(i))) {
                i++;
            }
            while (!Character.isDigit(responseLine.charAt(j - 1))) {
                j--;
            }
            String text = responseLine.substring(i, j);

            if (useEPSV) {
                // EPSV carries only a port, so the host is the control connection's host.
                transfer.setRemoteHost(super.remoteHost);
                try
                {
                    transfer.setRemotePort(Integer.parseInt(text));
                }
                catch (NumberFormatException e)
                {
                    String msg = "FTP protocol error: cannot parse port (" + ControlException.messageOf(e) + ").";
                    throw new ControlException(141, msg);
                }
            }
            else
            {
                // PASV reply: h1,h2,h3,h4,p1,p2
                String[] elems = StringUtil.split(text, ",", true);
                try
                {
                    int[] p = new int[2];
                    for (int x = 0; x < 2; x++) {
                        // Elements 4 and 5 are the high and low port bytes. For 19 and 137, the
                        // port is 19*256+137 = 5001.
                        p[x] = Integer.parseInt(elems[(4 + x)]);
                    }
                    transfer.setRemotePort(p[0] * 256 + p[1]);
                }
                catch (Exception e)
                {
                    String msg = "FTP protocol error: cannot parse port (" + ControlException.messageOf(e) + ").";
                    throw new ControlException(141, msg);
                }

                if (useRemoteAddressForPassive) {
                    transfer.setRemoteHost(super.remoteHost);
                }
                else {
                    // The first four elements are joined with dots to form the server host.
                    transfer.setRemoteHost(StringUtil.joinRange(".", elems, 0, 4));
                }
            }

            try {
                // If connecting from the configured local host fails, the error is reported and
                // the connection is retried with an empty local host, which the message describes
                // as binding to any interface.
                transfer.onReady();
                transfer.changeState(true, false);
            }
            catch (ControlException e) {
                fireError(e.errorCode, "Could not open a connection bound to a specific interface, trying INADDR_ANY");

                transfer.setLocalHost("");

                transfer.changeState(true, false);
            }

            // Waiting here makes the transfer command go out only after the data connection
            // exists.
            if (connectDIFirst)
            {
                while (!transfer.isConnected())
                    doEvents();
            }
        }
        else
        {
            // Local port 0 lets the system choose a free port, which is read back for the PORT
            // argument.
            transfer.setLocalPort(0);
            transfer.setListening(true);

            String param = activeModePortAddress;

            if (param == null || param.length() == 0) {
                String[] ipParts = StringUtil.split(transfer.getLocalHost(), ".", true);
                int port = transfer.getLocalPort();
                // Dots in the local host become commas, followed by the port split into bytes:
                // port 5001 adds ",19,137".
                param = StringUtil.join(",", ipParts) + "," + port / 256 + "," + port % 256;
            }

            sendCommandWithArg("PORT", param);
        }
    }
    /**
     * Waits through the base class, then, on dispatchThread only, runs any events that other
     * threads queued meanwhile.
     */
    public void runAction(int action) throws ControlException 
    {
        try {
            super.waitTimeout(action);
        }
        finally {
            if (MapUtil.currentThread() == dispatchThread && !eventDispatcher.isIdle())
                eventDispatcher.execute();
        }
    }
    /**
     * Wakes threads waiting on the lock, then keeps waiting while events are queued and no error
     * is recorded.
     */
    public void processEvents() {
        synchronized (lock)
        {
            MapUtil.signal(lock);
            while ((lastError == null) && (!eventDispatcher.isIdle()))
                runAction(20);
        }
    }
    public void resolveState() {
        resultState = 3;
    }
    /**
     * Chooses the SSL start based on sslStartMode. With 0, a non-21 port starts SSL at once, while
     * port 21 falls through to explicit AUTH. With 2, the greeting is read, then AUTH is sent and
     * SSL started; for TLS, credentials, PBSZ 0 and PROT P follow. With 1, SSL starts at once.
     * greetingRead makes sure the greeting is read exactly once.
     */
    private void performLogin() throws ControlException 
    {
        clearSession();

        boolean greetingRead = false;

        switch (sslStartMode)
        {
        case 0:
            if (super.remotePort != 21) {
                startSsl();
                break;
            }
            // on the standard port, falls through to explicit AUTH
        case 2:
            sendCommand(null);
            greetingRead = true;
            sendCommand(useOldAuthSsl ? "AUTH SSL" : "AUTH TLS");
            startSsl();
            if (!useOldAuthSsl) {
                sendCredentials();
                if (!useClearDataChannel) {
                    sendCommand("PBSZ 0");
                    sendCommand("PROT P");
                }
            }
            break;
        case 1:
            startSsl();
            break;
        default:
            break;
        }

        if (!greetingRead) {
            sendCommand(null);
        }
    }

    /**
     * Sends USER without letting readReply run, then reads raw lines itself. A "220-" reply makes
     * it send USER again with proxyUser, or with the part of userName before '@', so "u@h" gives
     * "u". Any other multi-line reply is finished through sendCommand(null).
     */
    private void sendCredentials() {
        if (userName.length() > 0)
        {
            sendCommandWithFlags("USER", userName, false, false);
            onStatus(1, responseLine);

            while (responseLine.length() == 0)
            {
                discardLine();
                waitForResponse();
                onStatus(1, responseLine);
            }

            if (responseLine.startsWith("220-"))
            {
                String proxyLogin = proxyUser;

                if (proxyLogin.length() == 0) {
                    int index = userName.indexOf("@");
                    if (index > -1)
                        proxyLogin = userName.substring(0, index);
                    else {
                        proxyLogin = userName;
                    }
                }

                sendCommandWithFlags("USER", proxyLogin, false, true);
            }
            else if (responseLine.charAt(3) == '-') {
                sendCommand(null);
            }
        }

        // PASS is also sent with an empty password when the USER reply is 331, which asks for a
        // password.
        if (password.length() > 0 || responseLine.startsWith("331")) {
            sendCommandWithArg("PASS", password);
        }

        if (account.length() > 0) {
            sendCommandWithArg("ACCT", account);
        }

        // Set even when no USER was sent, so the connect action will not retry credentials.
        loggedIn = true;
    }
    /**
     * Connecting opens and logs in only when not already connected. Disconnecting closes both the
     * control and the data connection.
     */
    public void setConnected(boolean connected) throws ControlException 
    {
        if (connected) {
            if (!isConnected()) {
                onStatus(2, "Connecting to FTP server.");

                openConnection();
                performLogin();
            }
        }
        else {
            closeConnection(true, false);
            transfer.changeState(false, false);
        }
    }
    /**
     * The final reply line stays in responseLine; singleLineResponse decides whether a 1xx reply
     * ends the wait.
     */
    public void sendCustomCommand(String command) throws ControlException 
    {
        pendingCommand = command != null ? command : "";
        startAction(17);
    }
    public void reset2() {
        startAction(0);
    }
    /**
     * True exactly when currentAction is 0.
     */
    public boolean isIdle() {
        return currentAction == 0;
    }

    public void execute(int action) throws ControlException 
    {
        startAction(action);
    }

    /**
     * The first synchronized block decides what happens. When idle, actions 0 and 1 do nothing,
     * and any other action claims currentAction. When busy, 0 interrupts and 1 aborts, while any
     * other action throws 143. The rest of the method runs the claimed action, records errors
     * instead of throwing at once, closes the data connection, then throws any pending error and
     * resets to idle in its final block.
     */
    private void startAction(int action) throws ControlException 
    {
        synchronized (lock)
        {
            if (currentAction == 0) {
                if (action != 0 && action != 1) {
                    reset();
                    currentAction = action;
                }
                else {
                    return;
                }
            }
            else if (action == 1 || action == 0)
            {
                if (action == 1) {
                    try {
                        // Telnet IAC IP, IAC DM sent as urgent data before ABOR
                        byte[] data = { -1, -12, -1, -14 };

                        // Urgent data reaches the server ahead of queued bytes, so that it notices
                        // ABOR during a transfer.
                        sendUrgent(data);

                        onStatus(0, "ABOR");

                        sendText("ABOR\r\n");
                    }
                    catch (ControlException e) {
                        fireError(141, "Failed to send ABOR command: " + ControlException.messageOf(e));
                        // If ABOR cannot be sent, the abort falls back to a plain interrupt.
                        action = 0;
                    }
                }

                if (action == 0) {
                    super.interrupt();
                    transfer.changeState(false, false);
                }

                if (action == 1) {
                    // Waits in 20 ms steps on the lock for the running action to reach its final
                    // block, then reads the server's reply to ABOR.
                    while (currentAction != 0)
                        LockUtil.waitLock(lock, 20);
                    discardLine();
                    readReply(false);
                }

                return;
            }
            else {
                throw new ControlException(143, "Busy performing current action.");
            }
        }

        if (!(isConnected()))
        {
            // Every action except connect and quit connects first. The nested startAction needs
            // currentAction 0, and ignorableErrors is saved because the nested action clears it.
            // If connecting fails, the exception leaves currentAction at 0.
            switch (action)
            {
            case 3:
            case 2:
                break;
            default:
                synchronized (lock)
                {
                    String errors = ignorableErrors;
                    currentAction = 0;
                    startAction(2);
                    ignorableErrors = errors;
                    currentAction = action;
                }
            }
        }

        currentAction = action;

        InputStream inputStream = null;
        OutputStream outputStream = null;

        // Streams supplied by the caller are closed afterwards only when closeStreamAfterTransfer
        // is set; streams opened here are always closed.
        boolean managedStreams = closeStreamAfterTransfer;

        try
        {
            long offset = 0L;
            if (restartPosition != null && restartPosition.length() != 0) {
                offset = Long.parseLong(restartPosition);
            }
            // Progress counting starts at the restart offset, so a resumed transfer reports total
            // bytes.
            transfer.bytesTransferred = offset;

            synchronized (lock)
            {
                boolean changeDirectory = false;
                boolean uploadFile = false;

                switch (action) {
                // Connect sequence: log in, set data protection, optionally CCC, send TYPE when
                // one is chosen, then change to a stored directory.
                case 2:
                    loggedIn = false;
                    setConnected(true);
                    if (!loggedIn)
                        sendCredentials();
                    if (useClearDataChannel)
                        sendCommand("PROT C");
                    else if ((useProtWhenImplicit) && ((sslStartMode == 1) || ((sslStartMode == 0) && (super.remotePort != 21))))
                    {
                        sendCommand("PBSZ 0");
                        sendCommand("PROT P");
                    }
                    if (useClearChannel)
                    {
                        sendCommand("CCC");
                        throw new ControlException(141, "Clearing the command channel (CCC) is not supported.");
                    }
                    if (transferType == 1)
                        sendCommandWithArg("TYPE", "A");
                    else if (transferType == 2)
                    {
                        sendCommandWithArg("TYPE", "I");
                    }
                    changeDirectory = currentDirectory.length() != 0;
                    break;
                case 3:
                    if (isConnected()) {
                        try {
                            sendCommand("QUIT");
                        }
                        catch (ControlException e) {
                            // Error 301 is reported as a forced disconnection. The error is kept,
                            // and the connection is closed in either case.
                            if (e.errorCode == 301) {
                                onStatus(2, "Forcing disconnection from FTP server.");
                            }
                            setLastError(e);
                        }
                        finally {
                            setConnected(false);
                        }
                    }
                    break;
                case 4:
                    // Only file targets are checked; writing to a caller's stream never fails this
                    // test.
                    if ((!(overwrite)) && (super.outputFile.length() > 0))
                    {
                        File f = new File(super.outputFile);

                        if (f.exists())
                            throw new ControlException(148, "LocalFile already exists and Overwrite is False.");
                    }

                    if (remoteFile != null && remoteFile.length() != 0) {
                        outputStream = super.outputStream;

                        if ((outputStream == null) && (super.outputFile.length() > 0)) {
                            // A non-zero offset opens the file for appending, so a resumed
                            // download continues the existing local file.
                            outputStream = new FileOutputStream(super.outputFile, offset > 0L);

                            managedStreams = true;
                        }

                        // parts[1] holds the download total and parts[0] the upload total; onData
                        // picks one by its first argument.
                        parts[1].total = 0L;

                        if (calculatePercentDone) {
                            try {
                                // A failed SIZE is ignored, and the total stays 0.
                                sendCommandWithArg("SIZE", remoteFile);
                                parts[1]
                                        .total = Long.parseLong(responseLine.substring(4));
                            }
                            catch (ControlException e) {
                            }
                        }
                        // Mode 1 is used when neither a file name nor a stream was given,
                        // otherwise mode 3.
                        transfer.setMode((super.outputFile.length() <= 0 && super.outputStream == null) ? 1 : 3);

                        openDataConnection();

                        transfer.localOutput = outputStream;

                        // REST goes before RETR so that the server starts sending at the offset.
                        if (restartPosition.length() > 0 && !restartPosition.equals("0")) {
                            sendCommandWithArg("REST", restartPosition);
                        }

                        sendCommandWithArg("RETR", remoteFile);

                        // The download runs on the data connection; this loop pumps events until
                        // it ends.
                        while (transfer.mode != 0)
                            doEvents();
                    } else {
                        throw new ControlException(146, "Plese specify a remote file for download.");
                    }
                    break;
                case 5:
                case 12:
                    // Upload and append only validate here; the shared upload block below does the
                    // work.
                    if (remoteFile == null || remoteFile.length() == 0) {
                        throw new ControlException(146, "Please specify a remote file for upload.");
                    }
                    uploadFile = true;
                    break;
                case 6:
                    sendCommandWithArg("DELE", remoteFile);
                    break;
                case 7:
                    sendCommandWithArg("RNFR", remoteFile);
                    sendCommandWithArg("RNTO", newRemoteName);
                    break;
                case 8:
                    // Cleared first so that the result holds only this listing.
                    dirEntries.clear();

                    transfer.setMode(4);

                    openDataConnection();
                    sendCommandWithArg("NLST", remoteFile);
                    while (transfer.mode != 0)
                        doEvents();
                    break;
                case 9:
                    dirEntries.clear();

                    transfer.setMode(5);

                    openDataConnection();
                    sendCommandWithArg("LIST", remoteFile);
                    while (transfer.mode != 0)
                        doEvents();
                    break;
                case 10:
                    sendCommandWithArg("MKD", remoteFile);
                    break;
                case 11:
                    sendCommandWithArg("RMD", remoteFile);
                    break;
                // STOU does not require remoteFile; with an empty name, bare STOU is sent, because
                // empty arguments are omitted.
                case 13:
                    uploadFile = true;
                    break;
                case 14:
                    sendCommandWithArg("TYPE", "A");
                    transferType = 1;
                    break;
                case 15:
                    sendCommandWithArg("TYPE", "I");
                    transferType = 2;
                    break;
                case 16:
                    changeDirectory = true;
                    break;
                case 17:
                    // The command is sent exactly as given, with no argument split off.
                    sendCommandWithFlag(pendingCommand, null, singleLineResponse);
                    break;
                case 18:
                    sendCommandWithArg("SIZE", remoteFile);
                    break;
                case 19:
                    sendCommandWithArg("MDTM", remoteFile);
                    break;
                default:
                    break;
                }

                if (uploadFile)
                {
                    // The input stream is preferred; outputFile names the local file only when no
                    // stream is set.
                    if (super.outputFile != null && super.outputFile.length() != 0 || super.inputStream != null)
                    {
                        inputStream = super.inputStream;
                        parts[1].total = 0L;

                        if (inputStream == null) {
                            File localFile = new File(super.outputFile);
                            inputStream = new FileInputStream(localFile);

                            managedStreams = true;

                            if (calculatePercentDone)
                                parts[0].total = localFile.length();
                        }
                        else if (calculatePercentDone) {
                            try {
                                // The stream's available() count serves as the total when no file
                                // length exists.
                                parts[0].total = super.inputStream.available();
                            }
                            catch (IOException e) {
                            }
                        }
                        // Skips the bytes the server already has, so local and remote offsets
                        // match the REST position.
                        if (offset != 0L) {
                            inputStream.skip(offset);
                        }
                        transfer.setMode(2);

                        openDataConnection();

                        transfer.localInput = inputStream;

                        if (restartPosition.length() > 0 && !restartPosition.equals("0")) {
                            sendCommandWithArg("REST", restartPosition);
                        }
                        // All three upload actions share the setup; only the command differs.
                        switch (action) {
                        case 5:
                            sendCommandWithArg("STOR", remoteFile); break;
                        case 12:
                            sendCommandWithArg("APPE", remoteFile); break;
                        case 13:
                            sendCommandWithArg("STOU", remoteFile); break;
                        default:
                            break;
                        }

                        while (transfer.mode != 0)
                            doEvents();
                    }
                    else {
                        throw new ControlException(145, "Plese specify a local file for upload.");
                    }
                }

                // Runs for action 16 and for a connect with a stored directory. The old listing is
                // cleared because it describes another directory.
                if (changeDirectory)
                {
                    if (currentDirectory.equals("..")) {
                        sendCommand("CDUP");
                    }
                    else {
                        sendCommandWithArg("CWD", currentDirectory);
                    }

                    dirEntries.clear();
                }
            }
        }
        catch (NumberFormatException e) {
            // Errors are stored with setLastError instead of being thrown, so the data connection
            // cleanup and stream closing below always run. Number errors become 202, I/O errors
            // 303, and others 0.
            String msg = "Invalid StartByte: " + ControlException.messageOf(e);

            setLastError(new ControlException(202, msg));
        }
        catch (IOException e) {
            String msg = "Could not open LocalFile: " + ControlException.messageOf(e);

            setLastError(new ControlException(303, msg));
        }
        catch (ControlException e) {
            setLastError(new ControlException(e));
        }
        catch (Exception e) {
            String msg = "Unknown error: " + ControlException.messageOf(e);

            setLastError(new ControlException(e, 0, msg));
        }

        ControlException pendingError = null;

        try
        {
            synchronized (lock)
            {
                // While an upload's data connection is still up, its events are pumped so that the
                // transfer can finish before it is closed.
                while (transfer.isConnected() && transfer.mode == 2)
                    transfer.doEvents();
                transfer.changeState(false, false);
                transfer.reset();

                // The recorded error is taken out before the final wait and set again after
                // cleanup.
                pendingError = lastError;
                setLastError(null);

                while (transfer.mode != 0)
                    doEvents();
            }
        }
        catch (Exception e) {
            // A cleanup failure is kept only when no earlier error exists, so the first cause
            // wins.
            if (pendingError == null) {
                pendingError = new ControlException(e);
            }
        }
        finally
        {
            try
            {
                // Only streams this method is responsible for are closed; close failures are
                // ignored.
                if (outputStream != null && managedStreams)
                    outputStream.close();
                outputStream = null;
            }
            catch (Exception e) {
            }
            try {
                if (inputStream != null && managedStreams)
                    inputStream.close();
                inputStream = null;
            }
            catch (Exception e) {
            }
        }

        // Error 301 is relabelled "Interrupted." when the control connection is still up and
        // "Timeout." when it has dropped.
        if (pendingError != null && pendingError.errorCode == 301)
        {
            String msg = isConnected() ? "Interrupted." : "Timeout.";

            pendingError = new ControlException(pendingError, pendingError.errorCode, msg);
        }

        setLastError(pendingError);
        try
        {
            // Throws the stored error if there is one. The final block always returns the client
            // to idle, clears ignorableErrors and sets transfer mode 0, so the next action can
            // start.
            throwPendingError();
        }
        finally
        {
            endAction();
            ignorableErrors = "";
            transfer.setMode(0);
            currentAction = 0;
        }
    }

    public int getEntryCount() {
        return dirEntries.size();
    }

    /**
     * An invalid index throws 202 instead of an array error; a null slot is replaced by an empty
     * entry first.
     */
    public DirEntryData getDirEntry(int index) throws ControlException {
        ensureDirEntry(index);
        return (DirEntryData)dirEntries.elementAt(index);
    }
    public void ensureDirEntry(int index) throws ControlException {
        if ((index < 0) || (index >= dirEntries.size()))
            throw new ControlException(202, "Invalid DirEntryData index.");
        if (dirEntries.elementAt(index) == null)
            dirEntries.setElementAt(new DirEntryData(), index);
    }
    /**
     * LIST lines are parsed into name, directory flag, size and date, while NLST lines are stored
     * whole as the name. A leading "total" line is skipped. A line that fails to parse is still
     * added, with the whole line as its name and size 0.
     */
    public void parseListLine(String listLine, boolean detailedDirList) {
        try {
            if (detailedDirList && listLine.toLowerCase().startsWith("total")) {
                return;
            }

            if (detailedDirList) {
                long size = 0L;

                String date = "";

                boolean isDir = false;
                String fileName;
                if (dirEntryFormat != null) {
                    dirEntryFormat.parse(listLine, listener); return;
                }

                String str = listLine;
                StringTokenizer t = new StringTokenizer(str);

                String token = t.nextToken();
                if (t.hasMoreTokens()) {
                    char firstCh = token.charAt(0);

                    // DOS style listing starts with a date, Unix style with the permissions
                    if ((firstCh >= '0') && (firstCh <= '9'))
                    {
                        date = token + " " + t.nextToken();

                        token = t.nextToken();
                        isDir = token.equalsIgnoreCase("<DIR>");
                        if (!(isDir))
                        {
                            StringBuffer dbuffer = new StringBuffer();

                            int temp = token.length();
                            for (int i = 0; i < temp; i++) {
                                char ch = token.charAt(i);
                                if ((ch >= '0') && (ch <= '9'))
                                    dbuffer.append(ch);
                            }
                            size = Long.parseLong(dbuffer.toString());
                        }
                    } else {
                        // Unix style: the type comes from the first permission character, and two
                        // tokens are skipped. If the next token is numeric it is the size;
                        // otherwise it is a group name and the token after it is the size.
                        isDir = firstCh == 'd';

                        t.nextToken();
                        t.nextToken();
                        token = t.nextToken();
                        if (isNumeric(token))
                            size = parseDigits(token);
                        else {
                            size = parseDigits(t.nextToken());
                        }
                        token = t.nextToken();
                        // With a numeric group, as in "... 500 1024 ...", size first becomes 500
                        // and is then replaced by 1024.
                        if (isNumeric(token)) {
                            size = parseDigits(token);
                            token = t.nextToken();
                        }
                        date = token
                                + " " + t.nextToken()
                                + " " + t.nextToken();
                    }

                    // nextToken("") returns the rest of the line with its spaces, so "my file.txt"
                    // becomes "my" plus " file.txt".
                    fileName = t.nextToken() + (t.hasMoreTokens() ? t.nextToken("") : "");
                }
                else
                {
                    fileName = token;
                }
                addDirEntry(listLine, fileName, isDir, size, date);
            }
            else
            {
                addDirEntry(listLine, listLine, false, 0L, "");
            }
        }
        catch (Exception e) {
            addDirEntry(listLine, listLine, false, 0L, "");
        }
    }
    /**
     * Returns true for an empty string, for which parseDigits returns 0.
     */
    private static boolean isNumeric(String str) {
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if ((c < '0') || (c > '9')) {
                return false;
            }
        }
        return true;
    }
    /**
     * Builds the value from decimal digits, so "1024" gives 1024; there is no sign handling.
     */
    private static long parseDigits(String str) {
        long num = 0L;
        for (int i = 0; i < str.length(); i++)
            num = num * 10L + str.charAt(i) - 48;
        return num;
    }
    /**
     * Forwards only the first three values; originalMessage is not passed on.
     */
    public void fireConnectionStatus(String connectionEndpoint, int connectionType, String message, String originalMessage) {
        if (listener != null)
            listener.fireConnectionStatus(connectionEndpoint, connectionType, message);
    }
    public void onProgress(int connectionType) {
        // Events raised off the owner thread are queued and handed over to it
        if (synchronizeDIEvents && dispatchThread != null && MapUtil.currentThread() != dispatchThread)
        {
            // The event is queued for dispatchThread, and this thread then waits in processEvents
            // while the queue is drained.
            eventDispatcher.queueSimple(connectionType);
            processEvents();
        }
        else if (listener != null) {
            listener.fireStartTransfer(connectionType);
        }
    }
    public void onData(int percentDone, long offset, byte[] str) {
        if (synchronizeDIEvents && dispatchThread != null && MapUtil.currentThread() != dispatchThread)
        {
            eventDispatcher.queueTransfer(percentDone, offset, str);
            processEvents();
        }
        else if (listener != null) {
            // The percentage comes from the chosen part's total and the current offset, or is 0
            // when calculatePercentDone is off.
            listener.fireTransfer(percentDone, offset, calculatePercentDone ? parts[percentDone].percentOf(offset) : 0, str);
        }
    }
    /**
     * Same threading rule as onProgress, for the end of a transfer.
     */
    public void onStateChanged(int error) {
        if (synchronizeDIEvents && dispatchThread != null && MapUtil.currentThread() != dispatchThread)
        {
            eventDispatcher.queueCompletion(error);
            processEvents();
        }
        else if (listener != null) {
            listener.fireEndTransfer(error);
        }
    }
    public void fireError(int type, String error) {
        if (listener != null)
            listener.fireError(type, error);
    }
    /**
     * Trail types in this code: 0 for sent commands, 1 for reply lines, 2 for status messages.
     */
    public void onStatus(int errorCode, String msg) {
        if (listener != null)
            listener.firePITrail(errorCode, msg);
    }
    /**
     * Arguments pass unchanged into DirEntryData and to the listener. Example: with maxDirEntries
     * 2 and five lines, two entries are stored, but the listener gets five events.
     */
    public void addDirEntry(String date, String fileName, boolean basePath, long relativePath, String filePath) {
        if (synchronizeDIEvents && dispatchThread != null && MapUtil.currentThread() != dispatchThread)
        {
            eventDispatcher.queueDirList(date, fileName, basePath, relativePath, filePath);
            processEvents();
        }
        else {
            if ((maxDirEntries == -1) || ((maxDirEntries > 0) && (dirEntries.size() < maxDirEntries)))
            {
                DirEntryData t = new DirEntryData(date, fileName, basePath, relativePath, filePath);

                dirEntries.addElement(t);
            }

            if (listener != null)
                listener.fireDirList(date, fileName, basePath, relativePath, filePath);
        }
    }
}
