/*
 * Sends compressed monitor data to a remote server over a dial-up modem on a serial port, using
 * javax.comm. sendAllFiles drives each run: it compresses the files, then dialOut opens the port,
 * initialises the modem and dials. sendZipFile then serves the remote end's framed commands
 * (login, version, site id, file size, block reads, call time) until it asks to end the call, and
 * hangUp closes the line. serialEvent receives bytes on the port's event thread, stores them in a
 * ring buffer guarded by rxLock and wakes the waiting caller; the state field decides whether a
 * byte is modem echo, reply text or binary protocol data. Settings come from the configuration,
 * can be changed through an HTML form and are written back by collectInto.
 */
package hds.hitrack.dfmon;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;

/**
 * The instance is its own serial port listener, so it holds both the sending side, called from the
 * transport's thread, and the receiving side, called from the port's event thread; the two meet
 * only through rxLock and the fields it guards.
 */
final class DialUpAgent
        extends Transport
        implements SerialPortEventListener {

    /**
     * Each Log.log call adds its own offset to this base, e.g. 22000 + 601 for a configuration
     * failure in the first constructor.
     */
    static final int            LOG_BASE_CODE = 22000;

    /**
     * Size of the receive ring buffer; the read and write indices wrap to 0 when they reach it.
     */
    static final int            BUFFER_SIZE   = 4096;

    /**
     * States of the receive state machine in serialEvent. STATE_DISCARD means a complete text line
     * was posted and later bytes are dropped until sendCommand rearms STATE_ECHO. STATE_ECHO skips
     * the modem's echo of sendText, STATE_RESPONSE collects a reply line and STATE_CR has just
     * seen a carriage return. STATE_BINARY, set once dialOut connects, buffers every byte for
     * receiveBytes.
     */
    static final int            STATE_DISCARD = -1;
    static final int            STATE_ECHO    = 100;
    static final int            STATE_RESPONSE= 101;
    static final int            STATE_CR      = 102;
    static final int            STATE_BINARY  = 200;

    static final String         AGENT_NAME    = "DialUp";

    /**
     * The first byte sent after connecting; sendZipFile picks one of these by whether reportType
     * is 'I'.
     */
    static final byte           CALL_INCOMING = -101;
    static final byte           CALL_OUTGOING = -102;

    private String              dialNumber;
    private String              comPort;
    private String              initString;
    private String              termString;
    private String              sendText;
    private SerialPort          serialPort;
    private OutputStream        outStream;
    private InputStream         inStream;
    private Thread              worker;
    private Date                lastActivity2;
    /**
     * rxLock guards recvBuffer, writeIndex, readIndex, recvCount and expectedCount, and is the
     * monitor on which callers wait and serialEvent notifies.
     */
    private Object              rxLock, txLock;
    /**
     * Current receive state, one of the STATE_ constants; written by both the caller's thread and
     * the event thread.
     */
    private int                 state;
    /**
     * Number of characters of sendText matched so far while the modem echo is skipped.
     */
    private int                 echoIndex;
    /**
     * Ring buffer positions: only serialEvent advances writeIndex, only the readers advance
     * readIndex, and recvCount is the number of unread bytes between them.
     */
    private int                 writeIndex, readIndex, recvCount;
    private int                 baudRate, reserved;
    /**
     * Byte count a caller of receiveBytes is waiting for; serialEvent notifies once recvCount
     * reaches it and then sets it to -1 so it does not notify again.
     */
    private int                 expectedCount;
    /**
     * Running XOR of protocol bytes. receiveBytes and sendBytes fold every byte into it, and
     * sendZipFile resets it to 0 at the start of each frame and before each reply.
     */
    private byte                checksum;
    private byte []             recvBuffer;
    /**
     * Absolute time in milliseconds after which receiveBytes gives up; sendZipFile sets it 180
     * seconds ahead at the start and after each reply.
     */
    private long                deadline;
    /**
     * Set only when a constructor has read every setting without a ConfigException.
     */
    private boolean             configured;

    /**
     * Reads every setting from the configuration with getTextOrThrow. If a key is missing, the
     * ConfigException is logged, the fields not yet read stay unset and configured stays false.
     */
    DialUpAgent() {
        //  All settings are taken from the configuration.
        try {
            dialNumber = ConfigManager.getTextOrThrow("DialUpNumber");

            // The port list is fetched here so the configured port name can be matched against the
            // real serial ports below.
            Enumeration         enumer = CommPortIdentifier.getPortIdentifiers();

            comPort = ConfigManager.getTextOrThrow("DialUpComPort");

            // Looks for a serial port whose name equals the configured one ignoring case, and
            // adopts the system's spelling; e.g. a configured 'com1' becomes 'COM1' if the port is
            // listed that way. If nothing matches, the configured text is kept.
            while (enumer.hasMoreElements()) {
                CommPortIdentifier      portId = (CommPortIdentifier) 
                                                    enumer.nextElement();
                if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL
                        && portId.getName().equalsIgnoreCase(comPort)) {
                    comPort = portId.getName();
                    break;
                }
            }

            // A non-numeric speed makes parseInt throw NumberFormatException, which leaves the
            // constructor because only ConfigException is caught.
            baudRate = Integer.parseInt(
                            ConfigManager.getTextOrThrow("DialUpSpeed"));
            initString    = ConfigManager.getTextOrThrow("DialUpInit");
            termString    = ConfigManager.getTextOrThrow("DialUpTerm");
            // enabled is true only for the text 'yes' in any letter case; any other value disables
            // calling out.
            enabled = ConfigManager.getTextOrThrow("CallHomeEnabled"
                            ).equalsIgnoreCase("yes");

            // Buffers and locks must exist before the agent is used, since serialEvent and
            // receiveBytes lock rxLock and index recvBuffer.
            initBuffers();

            configured = true;
        } catch (ConfigException ce) {
            Log.log(LOG_BASE_CODE + 601, "FAILED TO CONFIGURE - " + ce);
        }
    }

    /**
     * Uses the given number in place of the configured one and reads the rest with the typed
     * getters, so getIntOrThrow parses DialUpSpeed. On a ConfigException the error is logged and
     * configured stays false.
     */
    DialUpAgent(String pNumber) {
        //  Number is given; the other settings come from the configuration.
        dialNumber = pNumber;

        try {
            comPort = ConfigManager.getStringOrThrow("DialUpComPort" );

            baudRate  = ConfigManager.getIntOrThrow("DialUpSpeed" );
            initString  = ConfigManager.getStringOrThrow("DialUpInit");
            termString  = ConfigManager.getStringOrThrow("DialUpTerm");

            enabled = ConfigManager.getStringOrThrow("CallHomeEnabled"
                            ).equalsIgnoreCase("yes");

            initBuffers();

            configured = true;

        } catch (ConfigException ce) {
            Log.log(LOG_BASE_CODE + 701, "FAILED TO CONFIGURE -" + ce);
        }
    }

    /**
     * Resets the receive ring buffer to empty and creates the lock objects; an expectedCount of -1
     * means no reader is waiting for a byte count.
     */
    private void initBuffers() {
        recvBuffer     = new byte[BUFFER_SIZE];

        rxLock         = new Object();
        txLock         = new Object();
        writeIndex     = 0;
        readIndex      = 0;
        recvCount      = 0;
        expectedCount  = -1;
    }

    /**
     * Reads length bytes from offset as an unsigned big-endian number. Each signed byte is lifted
     * into 0..255 before being shifted in; e.g. for bytes 0x01, 0xF4 the second is -12 + 256 =
     * 244, and 1 * 256 + 244 = 500. With four bytes the int result can wrap negative.
     */
    private int bytesToInt(final byte [] xArray, int offset, final int length) {
        //  Returns an integer representing bytes in array starting at
        //  specified offset.
        //

        int                     value=0;

        for (int index = 0; index < length; index++) {
            int             thisByte = xArray[offset + index];

            if (thisByte < 0) thisByte+=256;

            value = (value * 256) + thisByte;
        }
        return value;
    }


    /**
     * Applies the form fields written by writeForm. An absent field leaves its setting alone, and
     * a present field that differs replaces it and marks a change. A speed that does not parse
     * keeps the current baudRate and so counts as no change. The superclass applies its own fields
     * too, and a change there also sets the result.
     */
    @Override
    SettingValue configure(HttpRequest xReq) {
        //  RETURNS TRUE IF REFRESH NEEDED!
        boolean             changed = false;
        String              newValue;
        int                 newInt;

        newValue  = xReq.getParam("cfg_duphone");
        if (newValue != null && ! dialNumber.equals(newValue)) {
                      dialNumber= newValue;
                      changed= true;
        }

        newValue  = xReq.getParam("cfg_duport");
        if (newValue != null  && ! comPort.equals(newValue)) {
                      comPort= newValue;
                      changed= true;
        }

        newValue  = xReq.getParam("cfg_duspeed");
        if (newValue != null) {
            try {
                newInt  = Integer.parseInt( newValue );
            } catch (Exception ex) {
                newInt  = baudRate;
            }

            if (newInt != baudRate) {
                baudRate= newInt;
                changed = true;
            }
        }

        newValue    = xReq.getParam("cfg_duMinit");
        if (newValue != null &&  ! initString.equals(newValue)) {
                      initString= newValue;
                      changed   = true;
        }

        newValue    = xReq.getParam("cfg_duCterm");
        if (newValue != null && ! termString.equals(newValue)) {
                      termString= newValue;
                      changed   = true;
        }

        // The superclass call is made whatever this class found, so its settings are updated on
        // every request.
        if (super.configure(xReq).boolValue)
                      changed   = true;

        return new SettingValue(changed);
    }

    @Override
    boolean connect() {
        //  Nothing to do for this type of Agent; it is all done in SendAllFiles.
        return true;
    }

    @Override
    protected int sendCount(String xPrompt) {
        //  Nothing to do for this type of Agent; it is all done in SendAllFiles.
        return 0;
    }

    /**
     * Shows where calls go as port:number, e.g. COM1:0123, escaped for HTML.
     */
    @Override
    String getDestination() {
        return HttpRequest.escapeHtml(comPort + ':' + dialNumber);
    }

    /**
     * Appends HTML rows for this agent's settings, named after the parameters configure reads,
     * then lets the superclass append its rows. The text values are escaped with escapeHtml.
     */
    @Override
    void writeForm(StringBuffer formText) {

        Enumeration         enumer = CommPortIdentifier.getPortIdentifiers();
        CommPortIdentifier  portId = null;
        String              portName;
        String []           speeds = {"115200", "57600", "38400", "28800",
                                        "19200", "9600", "2400"};

        formText.append("<p>Detail configuration for the Dial-Up Agent " +
                        "selected in list above.</p>");
        formText.append("<p><table>\n");

        //  Textbox for phone number.

        formText.append("<tr> <th>Hi-Track Phone Number:</th>");
        formText.append("<td><input type=\"text\" name=\"cfg_duphone\" " +
                                   "value=\"" + HttpRequest.escapeHtml(dialNumber));
        formText.append("\" size=\"40\" maxlength=\"40\"></input></td></tr>\n");

        //  Combobox for com port.

        formText.append("<tr> <th>Local Comms Port</th>");
        formText.append( "<td><select name=\"cfg_duport\">");

        //  Scan all available comm ports.

        while (enumer.hasMoreElements()) {

            // Only serial ports are offered. The current comPort is preselected only when its name
            // matches exactly, so a case difference leaves no option selected.
            portId    = (CommPortIdentifier) enumer.nextElement();

            if (portId.getPortType() != CommPortIdentifier.PORT_SERIAL)
                                         continue;

            portName  = portId.getName();

            formText.append("<option value=\"" + portName);
            if (portName.equals(comPort))
                formText.append("\" selected>");
            else
                formText.append("\">");
            formText.append(portName + "</option>");

        }
        formText.append( "</select></td></tr>\n");

        //  Combobox for serial port baud rate.

        formText.append("<tr> <th>DTE-DCE Baud Rate</th>");
        formText.append( "<td><select name=\"cfg_duspeed\">");

        for (int index = 0; index < speeds.length; index++) {
            formText.append("<option value=\"" + speeds[index]);

            // A baud rate not in the speeds list leaves no option selected, so the browser shows
            // the first one, 115200.
            if (baudRate == Integer.parseInt(speeds[index]))
                formText.append("\" selected>");
            else
                formText.append("\">");
            formText.append(speeds[index] + "</option>");
        }
        formText.append("</select></td></tr>\n");

        //  Textbox for Modem Initialisation string.

        formText.append("<tr> <th>Modem Initialisation</th>");
        formText.append("<td><input type=\"text\" name=\"cfg_duMinit\" " +
                            "value=\"" + HttpRequest.escapeHtml(initString));
        formText.append("\" size=\"40\" maxLength=\"60\"></input></td></tr>\n");

        //  Textbox for Call Termination string.

        formText.append("<tr> <th>Call Termination</th>");
        formText.append("<td><input type=\"text\" name=\"cfg_duCterm\" " +
                            "value=\"" + HttpRequest.escapeHtml(termString) );
        formText.append("\" size=\"40\" maxLength=\"60\"></input></td></tr>\n");

        super.writeForm(formText);
    }



    /**
     * Turns a name field from protocol parameters into a file under ftpDirectory, or returns null
     * when the name resolves outside it. The bytes are decoded with the platform charset and
     * trimmed, so zero bytes padding a fixed-width field are removed.
     */
    private File fileFromBytes(final byte [] xBuff, final int xOffset,
                                final int xLen) {
        String              fullName;

        fullName = ftpDirectory + File.separatorChar
                        + new String(xBuff, xOffset, xLen).trim();

        File                file = new File(fullName);

        //  The named file must lie inside the ftp directory.

        try {
            // Both paths are made canonical so that '..' parts and links are resolved before the
            // comparison; e.g. a name of '../x' resolves outside the base and yields null.
            String          basePath = new File(ftpDirectory
                                + File.separatorChar).getCanonicalPath();
            String          filePath = file.getCanonicalPath();

            // The trailing separator keeps a sibling directory with the same prefix from matching,
            // e.g. base /data/ftp must not accept /data/ftp2/file.
            if (! basePath.endsWith(File.separator))
                basePath = basePath + File.separator;
            if (! filePath.startsWith(basePath))
                return null;
        } catch (IOException ex) {
            return null;
        }

        return file;
    }
    /**
     * Builds a one-line summary for display: the agent name, an enabled or disabled marker, the
     * number, port and speed, and the init and termination strings.
     */
    @Override
    String getTypeName() {
        StringBuilder       sb = new StringBuilder(80);

        sb.append(AGENT_NAME);
        if (enabled)
            sb.append(":         ");
        else
            sb.append(" (disabled): ");
        sb.append(dialNumber);
        sb.append(" (" + comPort + ':' + baudRate + ')');
        sb.append(" init(" + initString + ')');
        sb.append(" end("  + termString + ')');

        return sb.toString();
    }

    @Override
    long getMaxFileSize() {
        return baudRate;
    }

    @Override
    String getAgentName() {
        return dialNumber;
    }

    @Override
    String getAgentType() {
        return AGENT_NAME;
    }

    /**
     * Opens comPort at baudRate with 8 data bits, 1 stop bit and no parity, sends initString and
     * then the number, and counts the call as up only if the modem's reply contains CONNECT. A
     * failure closes the port if it was opened, writes a history entry and returns false; an
     * interruption closes the port and throws StopException.
     */
    private boolean dialOut() {
        //  ESTABLISH CALL TO REMOTE MACHINE
        //  RETURNS TRUE IF SUCCESSFUL.
        //
        Enumeration         enumer = CommPortIdentifier.getPortIdentifiers();
        CommPortIdentifier  portId = null;
        CommPortIdentifier  portFound= null;
        String              responseText;
        final String   DIAL_UP_FAILED= "DIAL FAILED";

        //  Display startup information if flag is set.

        if (ConfigManager.isFlagSet(2))
                Log.log(LOG_BASE_CODE + 406, AGENT_NAME + " Starting:" +
                            comPort + ", Number: " + dialNumber);

        if (enumer == null) {
            Log.log(LOG_BASE_CODE + 607, " *** NO PORTS AVAILABLE " +
                                            "ON THIS SYSTEM!");
            return false;
        }

        //  Check for valid port.

        while (enumer.hasMoreElements() && portFound == null) {
            portId = (CommPortIdentifier) enumer.nextElement();

            if (portId.getPortType() != CommPortIdentifier.PORT_SERIAL)
                continue;

            if (ConfigManager.isFlagSet(2))
                Log.log(LOG_BASE_CODE + 408, "Check Port: " +
                                                portId.getName());

            // The match ignores case, as in the first constructor, and the loop stops at the first
            // matching serial port.
            if (portId.getName().equalsIgnoreCase( comPort ))
                portFound = portId;
        }

        if (portFound == null) {
            Log.log(LOG_BASE_CODE + 609, "NO PORTS MATCH " + comPort);
            writeHistoryEntry(DIAL_UP_FAILED, "No Ports Match", null);
            return false;
        }

        //  Ready to Dial; attempt to open the port.

        try {
            // Waits up to 2000 ms if another owner holds the port. The listener and data-available
            // notification are set before any command goes out, so the modem's replies are caught.
            serialPort = (SerialPort) portFound.open("HitDFmon", 2000);
            outStream  = serialPort.getOutputStream();
            inStream   = serialPort.getInputStream();

            serialPort.addEventListener(this);
            serialPort.notifyOnDataAvailable(true);

            //  Configure the port parameters.

            serialPort.setSerialPortParams(baudRate, SerialPort.DATABITS_8,
                                           SerialPort.STOPBITS_1,
                                           SerialPort.PARITY_NONE);

            //  Initialise the modem.

            sendCommand(initString);

            //  Dial the remote modem.
            String              dialString = dialNumber;

            // Each pass waits for one reply line. An empty dialString makes sendCommand send
            // nothing and only rearm the receiver, so while replies contain RING the loop keeps
            // listening without dialling again.
            do {
                responseText  = sendCommand( dialString);

                //  On RING, wait for the next response without sending again.

                dialString    = "";
            } while (responseText.indexOf("RING") >= 0 );

            // A reply without CONNECT fails the dial, and so does the 'Timed out !' text
            // sendCommand returns after 120 seconds without a line.
            if (responseText.indexOf("CONNECT") < 0) {
                serialPort.close();
                Log.log(LOG_BASE_CODE + 510, "Failed to Connect: "
                                                    + responseText);
                writeHistoryEntry(DIAL_UP_FAILED, "Failed to Connect: "
                                        + responseText, null);
                return false;
            }
        } catch (Exception ex) {
            String          errorClassName;

            //  Check if interruption caused by user abort.

            errorClassName = ex.getClass().getName();
            // An abort closes the port and is rethrown as StopException with no history entry; the
            // two interruption types are matched by exact class name, StopException by instanceof.
            if ("java.io.InterruptedIOException".equals(errorClassName)
                    || "java.lang.InterruptedException".equals(
                            errorClassName)
                    || ex instanceof StopException) {
                if (serialPort != null)
                    serialPort.close();
                throw new StopException(true);
            }
            Log.log(LOG_BASE_CODE + 611, "FAILED TO OPEN: " + ex);
            if (serialPort != null)
                serialPort.close();
            writeHistoryEntry(DIAL_UP_FAILED, "Failed to Open Port", null);
            return false;
        }
        //  Connected; from now on incoming data is binary.

        state     = STATE_BINARY;
        // state was just set to STATE_BINARY, so serialEvent now buffers every byte for
        // receiveBytes instead of parsing text; the 2.5 second pause delays the first protocol
        // byte.
        Formatter.sleepMillis(2500);
        writeHistoryEntry("Dial Successful", "Connected to Hi-Track", null);
        return true;
    }

    /**
     * Ends the call: after a 2 s pause sends termString raw, pauses again, sends ATH0 as a modem
     * command and closes the output stream. The finally block closes the input stream and the port
     * whatever happened; an interruption throws StopException, otherwise the method returns true.
     */
    private boolean hangUp() {
        //  Hang Up the Call.
        Log.log(LOG_BASE_CODE + 134, "Disconnecting");

        try {
            Thread.sleep(2000);

            sendBytes("Disconnect", termString.getBytes(), termString.length());

            Thread.sleep(2000);

            // sendCommand switches the receiver back to echo and text-line handling, so ATH0's
            // reply is read as text although the link was in binary state.
            sendCommand("ATH0");
            outStream.close();
        } catch (InterruptedException ie) {
            throw new StopException(true);
        } catch (IOException ex) {
            Log.log(LOG_BASE_CODE + 636,
                    "FAILED TO CLOSE PORT STREAM: " + ex.getMessage());
        } finally {
            try {
                inStream.close();
            } catch (IOException ex2) {}
            serialPort.close();
        }
        writeHistoryEntry("Disconnected", "Disconnect from Hi-Track", null);
        return true;
    }

    /**
     * Hex dump of the first length bytes, never past the end of the array, each byte written as
     * two hex digits after a space. Nothing is built unless flag 2 is set.
     */
    private void logBytes(final byte[] xData, int length,
                            final char xChar, final String xPhrase) {
        //  LOGS THE SPECIFIED LENGTH OF BYTES TO THE LOG FILE WITH
        //  THE SPECIFIED TEXT PREFIX. MARK CHARACTER IS '<' FOR INCOMING
        //  OR '>' FOR OUTGOING.
        if (! ConfigManager.isFlagSet(2))
            return;

        StringBuffer        sb = new StringBuffer(length * 3 + 30);

        sb.append(xChar);
        sb.append(' ');
        sb.append(xPhrase);
        sb.append(": ");
        for (int index = 0; index < length && index < xData.length; index++) {
            sb.append(' ');
            sb.append(Formatter.toHex(xData[index], 2));
        }
        Log.log(LOG_BASE_CODE + 412, sb.toString());
    }

    /**
     * Waits once, up to the time left before deadline, for serialEvent to buffer xLength bytes,
     * then moves up to xLength buffered bytes into xData from index 0, folding each into checksum.
     * Returns true only when all xLength bytes were taken. If deadline has already passed it
     * returns false without touching the buffer.
     */
    private boolean receiveBytes(final String xPrompt, byte[] xData,
                                    final int xLength) {
        //  WAIT FOR THE SPECIFIED NUMBER OF BYTES
        //  LEFT IN XDATA[].
        //  RETURNS TRUE IF DATA RECEIVED,
        //  FALSE IN CASE OF TIMEOUT.
        //  THROWS A STOP EXCEPTION ANY KIND OF
        //  INTERRUPTION TO THE EVENT HANDLER'S THREAD.

        Date        recvTime = new Date();
        int         writePtr = 0;
        long        msTimeout= deadline - recvTime.getTime();

        if (msTimeout < 0) {
            Log.log(LOG_BASE_CODE + 515, "Timeout! " + xPrompt);
            return false;
        }

        if (ConfigManager.isFlagSet(2))
            Log.log(LOG_BASE_CODE + 413, "Waiting for "
                    + msTimeout/1000 + " seconds; recvCount = " + recvCount);
        try {
            synchronized (rxLock) {
                // expectedCount is set under the lock before the wait so serialEvent can notify as
                // soon as enough bytes arrive; if they are already buffered, no wait happens.
                expectedCount = xLength;
                if (recvCount < xLength)
                    rxLock.wait(msTimeout);
                // Bytes are taken in arrival order from readIndex, which wraps at BUFFER_SIZE, so
                // index 4095 is followed by 0.
                while (writePtr < xLength && recvCount > 0) {
                    byte    temp;

                    //  Process data already received.

                    temp = recvBuffer[readIndex++];
                    if (readIndex >= BUFFER_SIZE) readIndex = 0;

                    recvCount--;
                    xData[writePtr++] = temp;
                    checksum ^= temp;
                }
            }

        } catch (InterruptedException ex) {
            Log.log(LOG_BASE_CODE + 614, "INTERRUPT EXCEPTION - " + ex);

            throw new StopException(true);
        }

        // A short read has already removed its bytes from the buffer; sendZipFile returns false on
        // this result, which ends the session.
        if (writePtr != xLength) {
            Log.log(LOG_BASE_CODE + 515, "Timeout! " + xPrompt);
            return false;

        } else {
            logBytes(xData, writePtr, '<', xPrompt);
            return true;
        }
    }

    /**
     * Writes xLength bytes and flushes, folding each byte into checksum first so a reply's CRC
     * covers exactly what was sent. A write error is only logged and the caller carries on; an
     * interrupted write throws StopException.
     */
    private void sendBytes(final String xPrompt, final byte [] xData,
                            final int xLength) {
        //  Sends the specified bytes through the Output Stream.

        logBytes(xData, xLength, '>', xPrompt);

        //  Maintain CRC for all sent data.

        for (int index = 0; index < xLength; index++)
            checksum ^= xData[index];

        try {
            outStream.write(xData, 0, xLength);
            outStream.flush();
        } catch (InterruptedIOException iioe) {
            throw new StopException(true);
        } catch (IOException ex) {
            Log.log(LOG_BASE_CODE + 616, "SEND FAILURE: " + xPrompt);
        }
    }

    /**
     * Runs the framed protocol once connected. An incoming frame is a 6-byte header whose first
     * two bytes must match the sync bytes, with the command in byte 3 and the parameter length in
     * bytes 4-5, then the parameters, then one byte equal to the XOR of all earlier frame bytes.
     * Replies use the same layout. Loops until command 0x11.
     */
    private boolean sendZipFile() {
        //  Send the Zip file which is ready to go.
        //  RETURNS TRUE ON SUCCESS, FALSE OTHERWISE.
        boolean             gotStart = false;
        int                 offset;
        int                 command, length, count, flags= 0;
        int                 seek, size, number;
        RandomAccessFile    zipFile  = null;
        File                sendFile = null;
        // Full path of the zip file. It is compared as a string with the files the remote end
        // names, and the matches set flags.
        File                plainFile= new File( ftpDirectory
                                    + File.separatorChar + zipFileName);
        byte []             commandHeader= new byte[6];
        byte []             callAck  = new byte[6];
        byte []             singByte = new byte[1];
        byte []             params   = null;
        byte []             response = null;

        int                 CALL_ACK_LENGTH= 6;

        //  1) Send CallType back to the Server.

        singByte[0] = reportType == 'I' ? CALL_INCOMING :
                                                        CALL_OUTGOING;
        // The call type byte goes out before any frame is read.
        sendBytes("Call Type", singByte, 1);

        //  2) Put the sync bytes into the response header.

        writeInt(0xEADB00, callAck, 0, 3);

        // callAck now starts with the sync bytes: writeInt stores 0xEADB00 in three bytes as 0xEA,
        // 0xDB, 0x00, which as signed bytes are -22, -37, 0, the same pair checked in incoming
        // headers. The remote end then has 180 seconds to send a frame.
        deadline = (new Date()).getTime() + 180000;

        //  3) Process commands from the Hi-Track until End Call.

        do {
            // skipped counts bytes dropped while searching for sync; checksum restarts for each
            // frame so only this frame's bytes are XORed.
            int     skipped = 0;
            boolean sync = false;

            lastActivity2 = new Date();

            checksum= 0;

            //  A) Check if a command has been received, synchronise it.

            if (! receiveBytes("command", commandHeader, CALL_ACK_LENGTH))
                return false;

            // Sliding window: while the first two header bytes are not -22, -37, the header shifts
            // left one byte and a fresh byte fills the last slot; e.g. X, -22, -37, 0, 0x10, 0
            // becomes -22, -37, 0, 0x10, 0, next after one shift.
            do {
                if (commandHeader[0] == -22 && commandHeader[1] == -37)
                    sync = true;
                else {
                    for (offset = 1; offset < CALL_ACK_LENGTH; offset++)
                        commandHeader[offset - 1] = commandHeader[offset];
                    if (! receiveBytes("SlidingWindow", singByte, 1))
                        return false;
                    skipped++;
                    commandHeader[CALL_ACK_LENGTH - 1] = singByte[0];
                }
            } while (! sync);

            // Bytes dropped during the search were XORed into checksum by receiveBytes, so it is
            // rebuilt from the six realigned header bytes alone.
            if (skipped > 0) {
                Log.log(LOG_BASE_CODE + 617, "PROTOCOL ERROR; Lost "
                                                + skipped + " bytes");
                checksum = 0;
                for (offset = 0; offset < CALL_ACK_LENGTH; offset++)
                    checksum ^= commandHeader[offset];
            }

            //  Process each byte/word returned by the remote end.

            command        = bytesToInt(commandHeader, 3, 1);
            // Command is byte 3 and the parameter length is bytes 4-5, big-endian, e.g. 0x00, 0x36
            // gives 54. The cast to short makes lengths of 0x8000 and above negative, so no
            // parameters are read for them.
            length         = (short) bytesToInt(commandHeader, 4, 2);
            params         = null;

            //  B) If parameters returned, read them in off the line.

            if (length > 0) {
                params = new byte[length];
                if (! receiveBytes("param", params, length))
                    return false;
            }

            //  B2) Verify CRC passes.

            length         = checksum;
            // length now holds the XOR of header and parameters, taken before the CRC byte is
            // read, because receiveBytes folds that byte into checksum as well.
            if (! receiveBytes("crc", singByte, 1))
                return false;

            // A CRC mismatch is only logged: no reply is sent, the deadline is not reset, and the
            // loop moves to the next frame unless the command was 0x11.
            if (singByte[0] != length) {
                Log.log(LOG_BASE_CODE + 518, "CRC failure! local("
                    + Formatter.toHex((byte)length,1) + ")  remote("
                    + Formatter.toHex(singByte[0],1) + ')');
            } else {
                //  Until logged in, only Login commands are handled.

                if (commandHeader[3] != 0x10 && ! gotStart)
                    continue;

                // The continue above jumps to the loop test, so a frame ignored before login still
                // ends the session if its command is 0x11. From here callAck echoes the command in
                // byte 3, and response holds the reply parameters, null when there are none.
                callAck[3] = commandHeader[3];
                response   = null;

                //  C) Perform the specific operation.

                switch (command) {

                    // Login succeeds only when the first three parameter bytes equal the fixed
                    // values tested below; that sets gotStart, after which the other commands are
                    // served.
                    case 0x10:          //  Login.

                        //  Response is a byte:
                        //      - 0x33 if the login key matches
                        //      - 0x55 otherwise

                        response = new byte[1];

                        if (params[0] == -66 && params[1] == -17
                                             && params[2] == 45) {
                            response[0] = (byte)0x33;
                            gotStart    = true;
                        } else
                            response[0] = (byte)0x55;
                        break;

                    // End Call has no reply parameters, but a reply header of length zero is still
                    // sent, and the loop then stops.
                    case 0x11:          //  End Call.

                        response      = null;
                        break;

                    // Packs the first two hex digit characters of the Version setting into one
                    // byte, skipping other characters; e.g. 'V1.C' yields 1 then C, so the reply
                    // is 0x1C. Only uppercase A-F count as letters, and a version with one digit
                    // gives just that digit.
                    case 0x12:          //  Get Version.

                        String      version;
                        response               = new byte[1];
                        version                = ConfigManager.getStringOrDefault(
                                                     "Version", "V1.C");

                        //  First two (avail) hex digits of version.

                        count = 0;
                        for (size = 0; size < version.length() && count < 2;
                                    size++) {
                            byte      temp;
                            byte      xChar = (byte) version.charAt(size);

                            temp  = 0;

                            if (xChar >= '0' && xChar <= '9') {
                                temp = (byte)(0x10 | (xChar & 0x0F));
                            }
                            else if (xChar >= 'A' && xChar <= 'F') {
                                // Uppercase A-F map to 10-15 by subtracting 0x37, e.g. 'C' is 0x43
                                // - 0x37 = 0x0C; the 0x10 bit marks that a digit was found.
                                temp = (byte)(0x10 | ((xChar - 0x37) & 0x0F));
                            }

                            if ((temp & 0x10) != 0) {
                                response[0] <<= 4;
                                response[0] |=   temp & 0x0F;
                                count++;
                            }
                        }
                        break;

                    // Copies siteId's bytes into a 64-byte reply; the unused bytes stay zero.
                    case 0x1B:          //  Get site id.

                        response = new byte[64];
                        byte []     siteBits = siteId.getBytes();

                        for (size = 0; size < siteBits.length; size++)
                            response[size] = siteBits[size];
                        break;

                    // Parameters are block index, block size and byte count, two bytes each, then
                    // a 50-byte file name. The file position is index times size, e.g. 3 * 1024 =
                    // 3072. The reply is 0x01 followed by number bytes, and bytes past end of file
                    // stay zero. Any IOException, including a name outside ftpDirectory, gives the
                    // one-byte reply 0x00.
                    case 0x8C:      //  "BLOCK_READ"
                                    //  READ BLOCK OF MONITOR DATA,
                                    //  RETURNS 1 FIELD BY LEN - OFFSET 0
                        seek     = bytesToInt(params, 0, 2);
                        size     = bytesToInt(params, 2, 2);
                        number   = bytesToInt(params, 4, 2);

                        try {
                            zipFile  = null;
                            sendFile = fileFromBytes(params, 6, 50);
                            if (sendFile == null)
                                throw new IOException(
                                        "File not in " + ftpDirectory);
                            zipFile  = new RandomAccessFile(
                                        sendFile, "r");

                            zipFile.seek( seek * size );
                            response = new byte[number+1];
                            response[0] = (byte)0x01;
                            zipFile.read(response, 1, number);
                            zipFile.close();

                            // Reading a block of the zip file itself sets flag 0x02.
                            if (plainFile.toString().equals(sendFile.toString()))
                                flags = flags | 0x02;

                        } catch (IOException ex) {
                            Log.log(LOG_BASE_CODE + 619,
                                    "FAILED TO READ "
                                     + (sendFile == null ? "" : sendFile.getName())
                                     + " - " + ex);

                            try {
                                if (zipFile != null)
                                    zipFile.close();
                            } catch (IOException ex2) {}
                            response    = new byte[1];
                            response[0] = (byte)0x00;
                        }
                        break;

                    // Parameter 0 is the name length and the name follows. The reply is 0x01 and
                    // the size in three big-endian bytes, e.g. 70000 bytes gives 0x01, 0x01, 0x11,
                    // 0x70. It is 0x00 and zeros when the file is outside ftpDirectory or missing.
                    // Asking for the zip file's size sets flag 0x01.
                    case 0x8D:      //  "FILE_SIZE"
                                    //  RETURN SIZE OF MONITOR DATA FILE
                        response = new byte[4];
                        sendFile = fileFromBytes(params, 1, bytesToInt(params, 0, 1));

                        if (sendFile != null && sendFile.exists()) {
                            response[0] = (byte)0x01;
                            // Only the low three bytes of the length are sent, so sizes above
                            // 0xFFFFFF lose their high part.
                            writeInt((int) sendFile.length(), response, 1, 3);
                            if (plainFile.toString().equals(sendFile.toString()))
                                flags = flags | 0x01;
                        } else {
                            Log.log(LOG_BASE_CODE + 540,
                                        "File " + (sendFile == null ? ""
                                                    : sendFile.getName())
                                        + " does not exist!" );
                            response[0] = (byte)0x00;
                        }
                        break;

                    // The parameter is a two-byte call time. 0xFFFF only asks for the current
                    // value; any other value is stored in the DailyCall setting and the
                    // configuration file is rewritten. The reply is a status byte, 1 or 0 on any
                    // failure, then the value read back from the configuration, high byte first,
                    // so after a change it holds the new time, e.g. 0x01, 0x04, 0xB0 for 1200.
                    case 0xD0:
                        {   //  ACCEPT NEW DAILY ALARM CALL TIME
                            StringBuilder       logLine;
                            int newCallTime     = bytesToInt(params, 0, 2);
                            int                 oldCallTime;
                            byte                retCode;

                            logLine = new StringBuilder("CallTime: ");
                            logLine.append(Formatter.toHex(params[0], 2));
                            logLine.append(Formatter.toHex(params[1], 2));

                            try {
                                IntSetting      dailyCall;

                                //  Retrieve current daily call time value.

                                dailyCall   = (IntSetting) ConfigManager.getItem( "DailyCall" );
                                oldCallTime = dailyCall.getValue();
                                retCode     = (byte)1;

                                //  Is this a "report"?
                                //  If not, we have to update the datum.

                                if (newCallTime != 0xFFFF) {
                                    dailyCall.setValue(newCallTime);
                                    dailyCall.setText(Integer.toString(newCallTime));
                                    ConfigManager.rewriteFile();
                                    logLine.append(" [change from " + oldCallTime +
                                                        " to " + newCallTime + ']');
                                }
                                else
                                    logLine.append(" [Report]");

                                //  Retrieve daily call time from ConfigManager file
                                //    - means we catch any changes in format or value
                                //      that were made.

                                oldCallTime = ConfigManager.getIntOrThrow( "DailyCall" );
                            } catch (Exception ex) {
                                retCode   = (byte) 0;
                                oldCallTime = 0;
                                logLine.append(" Failed to Fetch DailyCall data:" + ex);
                            }

                            //  PREPARE OUTPUT BUFFER RESPONSE

                            response    = new byte[3];
                            response[0] = retCode;
                            response[1] = (byte)(oldCallTime >> 8);
                            response[2] = (byte)(oldCallTime & 0xFF);

                            logLine.append("  Respond: ");
                            for (size = 0; size < response.length; size++)
                                logLine.append(Formatter.toHex(response[size], 2));
                            Log.log(LOG_BASE_CODE + 121, logLine.toString());
                        }
                        break;

                    // Unknown commands set command to 0, which suppresses the reply below and
                    // keeps the loop going.
                    default:
                        command  = 0;
                }

                // The reply header reuses callAck: sync bytes, the echoed command and the
                // parameter length in bytes 4-5. checksum is zeroed so the CRC byte covers only
                // the header and parameters sent here.
                if (command != 0) {                 //  Send response if available.
                    if (response != null)
                        writeInt(response.length, callAck, 4, 2);
                    else {
                        callAck[4] = (byte)0;
                        callAck[5] = (byte)0;
                    }


                    checksum = 0;
                    sendBytes("response", callAck, callAck.length);
                    if (response != null)
                        sendBytes("sparam", response, response.length);
                    singByte[0] = checksum;
                    sendBytes("CRC", singByte, 1);

                    //  Reset timeout to 180 seconds.

                    deadline  = (new Date()).getTime() + 180000;
                } else {
                    // Without a reply the deadline is not extended, so ignored frames end the
                    // session once 180 seconds have passed since the last reply.
                    Date        temp = new Date();

                    if (temp.getTime() > deadline)
                        return false;
                }
            }
        } while (command != 0x11);
        // flags is 0x03 only when both the size and a block of the zip file were requested during
        // the call.
        if (flags != 0x03)
            Log.log(LOG_BASE_CODE + 641, "SEND FLAGS " + flags);
        return flags == 0x03;
    }

    /**
     * Returns false without calling when disabled or when compression or dialling fails. Otherwise
     * it serves the protocol and then hangs up, whether sendZipFile succeeds, fails or throws. The
     * sent reports get history entries and are discarded only on success.
     */
    @Override
    boolean sendAllFiles() {
        //  Steps:
        //  - compressFiles
        //  - dialOut
        //  - sendZipFile
        //  - hangUp

        if (ConfigManager.isFlagSet(2))
                Log.log(LOG_BASE_CODE + 420, "Starting " + AGENT_NAME);

        if (! enabled)
            return false;

        if (! compressFiles())          //  Compress Files into ZipFile.
            return false;

        if (! dialOut())                //  Establish Comms.
            return false;

        boolean             sent;

        // A runtime exception, such as StopException from an interruption, still hangs up the line
        // before being rethrown.
        try {
            sent = sendZipFile();
        } catch (RuntimeException ex) {
            hangUp();
            throw ex;
        }

        if (! sent) {          //  Send ZipFile to Hi-Track.

            hangUp();
            writeHistoryEntry("Send Failed", "Could not send " +
                                "ZipFile to Hi-Track" ,null);
            return false;
        }

        hangUp();   //  Don't care about retval.

        Log.log(LOG_BASE_CODE + 122, "ZipFile successfully sent");

        for (ReportFile report : (List<ReportFile>) sentReports) {
            writeHistoryEntry("Report Sent", "Compressed", report);
            //  Report was fully sent, discard it.
            report.discard();
        }

        writeHistoryEntry("Send Successful", "ZipFile sent to Hi-Track" ,null);

        return true;
    }

    /**
     * Sends one command line to the modem and returns the next reply line with control characters
     * removed. The receiver is set to echo mode under rxLock before sending, so serialEvent skips
     * the modem's echo of the command. An empty command sends nothing and only rearms the
     * receiver. If no line is posted within 120 seconds, it returns the text 'Timed out !'.
     */
    private String sendCommand(final String xCommand) {
        //  SEND A COMMAND THROUGH THE MODEM AND
        //  RETURN THE TEXT RESPONSE

        StringBuffer        response = new StringBuffer(100);
        char                xChar;

        try {
            synchronized (rxLock) {
                echoIndex = 0;
                state     = STATE_ECHO;
            }

            // Assemble the string to send with the EOL.

            if (xCommand.length() > 0) {
                if (ConfigManager.isFlagSet(2))
                    Log.log(LOG_BASE_CODE + 424, "Sending: " + xCommand);

                // serialEvent reads sendText to match the echo, so it is set before the bytes go
                // out.
                sendText   = new String(xCommand + "\r\n");
                sendBytes("SendText", sendText.getBytes(), sendText.length());
            }

            //  Wait for response.

            synchronized (rxLock) {

                // If serialEvent has already posted the line, state is STATE_DISCARD and no wait
                // is needed; otherwise the notify in STATE_CR ends the wait.
                if (state != STATE_DISCARD)
                    rxLock.wait(1000 * 120); // Wait up to 120 sec.
            }

            //  No complete response line was posted in time.

            if (state != STATE_DISCARD) {
                String          retVal = new String("Timed out !");

                Log.log(LOG_BASE_CODE + 525, retVal);
                return retVal;
            }
        } catch (InterruptedException ex) {
            Log.log(LOG_BASE_CODE + 626, "SENDRECEIVE: INTERRUPTEDEXCEPTION! ");
            throw new StopException(true);
        }

        //  Catch the data returned by the event handler.

        synchronized (rxLock) {

            // Drains every buffered byte and keeps only those at or above space, so a reply such
            // as 'CONNECT 9600' keeps its text while control bytes are dropped.
            while (recvCount > 0) {
                xChar = (char) recvBuffer[readIndex++];
                if (readIndex >= BUFFER_SIZE) readIndex = 0;

                recvCount--;

                if (xChar >= ' ')
                    response.append(xChar);
            }
        }

        if (ConfigManager.isFlagSet(2))
            Log.log(LOG_BASE_CODE + 427, "Receive: " + response);

        return response.toString();
    }

    /**
     * Runs on the port's event thread. Line and modem status events are only logged, and only when
     * flag 2 is set; data events read each available byte and pass it to the state machine chosen
     * by state.
     */
    public void serialEvent(SerialPortEvent xEvent) {
        //  HANDLE ANY MESSAGES THAT ARE RECEIVED.

        switch (xEvent.getEventType()) {
            case SerialPortEvent.BI:
            case SerialPortEvent.OE:
            case SerialPortEvent.FE:
            case SerialPortEvent.PE:
            case SerialPortEvent.CD:
            case SerialPortEvent.CTS:
            case SerialPortEvent.DSR:
            case SerialPortEvent.RI:
            case SerialPortEvent.OUTPUT_BUFFER_EMPTY:

                if (ConfigManager.isFlagSet(2))
                    Log.log(LOG_BASE_CODE + 428,
                                "SerialPortEvent: " + xEvent.getEventType());
                break;

            case SerialPortEvent.DATA_AVAILABLE:
                try {
                    while (inStream.available() > 0) {
                        int             input;
                        byte            xChar;
                        input   = inStream.read();
                        // Rebuilds the byte from the unsigned read value: e.g. 0xC1 gives 0x41,
                        // and 0x41 - 0x80 is -63, the signed byte for 0xC1, so xChar holds the
                        // same 8 bits as input.
                        xChar   = (byte)(input & 0x7F);
                        if (input >= 0x80)
                            xChar= (byte)(xChar -0x80);

                        if (ConfigManager.isFlagSet(128))
                            Log.log(LOG_BASE_CODE + 442, "Received: "
                                + Formatter.toHex(input,2) + '/'
                                + Formatter.toHex(xChar,2) + ", State:" + state);

                        switch (state) {
                            // Bytes matching sendText in order are the echo and are skipped. The
                            // first byte that differs, or any byte after the whole text, switches
                            // to collecting the reply and is not stored itself.
                            case STATE_ECHO:        //  Process the modem echo.

                                //  If not echo text, move to next state.

                                if (echoIndex >= sendText.length()
                                 || (char) input != sendText.charAt(echoIndex)) {
                                    state = STATE_RESPONSE;
                                    break;
                                }
                                echoIndex++;
                                break;

                            // Leading control bytes, such as a CR LF before the reply, are skipped
                            // while the buffer is empty; a CR moves to STATE_CR without being
                            // stored.
                            case STATE_RESPONSE:

                                //  Discard control chars if buffer is empty.

                                if (input < 0x20 && recvCount == 0)
                                    break;

                                //  Collect response text.

                                //  If carriage return, assume complete.

                                if (input == '\r')
                                    state  = STATE_CR;
                                else
                                    synchronized (rxLock) {
                                        recvBuffer[writeIndex++]= xChar;
                                        if (writeIndex >= BUFFER_SIZE)
                                            writeIndex = 0;
                                        recvCount++;
                                    }
                                break;

                            // CR followed by LF ends the line: the waiting sendCommand is woken
                            // and further bytes are discarded. Any other byte after a CR is stored
                            // and collection goes on, while the CR itself is not stored.
                            case STATE_CR:

                                if (input == '\n') {
                                    synchronized (rxLock) {
                                        rxLock.notify();

                                        if (ConfigManager.isFlagSet(2))
                                            Log.log(LOG_BASE_CODE + 429, "Posting Text");

                                        state= STATE_DISCARD;
                                    }
                                } else
                                    synchronized (rxLock) {
                                        recvBuffer[writeIndex++]= xChar;
                                        if (writeIndex >= BUFFER_SIZE)
                                            writeIndex = 0;
                                        recvCount++;

                                        state= STATE_RESPONSE;
                                    }
                                break;

                            // The buffer holds at most BUFFER_SIZE - 1 unread bytes, and bytes
                            // arriving when it is that full are dropped. The waiting receiveBytes
                            // is notified once recvCount reaches expectedCount.
                            case STATE_BINARY:
                                synchronized (rxLock) {
                                    if (recvCount < (BUFFER_SIZE - 1)) {
                                        recvBuffer[writeIndex++] = xChar;
                                        if (writeIndex >= BUFFER_SIZE)
                                            writeIndex = 0;
                                        recvCount++;
                                    }
                                    if (expectedCount > 0
                                     && recvCount >= expectedCount) {
                                        if (ConfigManager
                                                .isFlagSet(2))
                                            Log.log(LOG_BASE_CODE + 429,
                                                    "Posting " + recvCount
                                                            + " bytes");

                                        rxLock.notify();
                                        expectedCount= -1;
                                    }
                                }
                                break;

                            case STATE_DISCARD:

                                if (ConfigManager.isFlagSet(2))
                                    Log.log(LOG_BASE_CODE + 443,
                                                "Discarding char: " +
                                                Formatter.toHex(xChar, 2));
                                break;

                            default:
                                Log.log(LOG_BASE_CODE + 635, "Bad State: " +
                                            state +
                                     "  Lost Char: " + Formatter.toHex(xChar,2));
                        }
                    }
                } catch (InterruptedIOException iioe) {
                    throw new StopException(true);
                } catch (IOException ex) {
                    // A read error ends processing of this event without logging.
                    break;
                }
            // The normal end of the DATA_AVAILABLE case falls through to default, which only
            // breaks.
            default:
                break;
        }
    }


    /**
     * Stores xSource big-endian in the last xLength of its four bytes. The value is split by
     * dividing by 256^3, 256^2, 256 and 1; e.g. 300 gives 0, 0, 1, 44, and with xLength 2 the
     * target gets 1 then 44. Negative input is sent as zeros, and an xLength over 4 fills only the
     * last four positions of the field.
     */
    private void writeInt(final int xSource, byte[] xTarget,
                            final int xOffset, final int xLength) {
        //  STORE THE NUMBER XSOURCE IN LENGTH BYTES OF XTARGET
        //  STARTING AT OFFSET.
        int                     remainder   = xSource;
        byte []                 parts       = new byte[4];
        final int []            place       = {0x1000000, 0x010000, 0x0100, 0x01};

        if (remainder < 0)      //  Negative values are sent as 0.
            remainder = 0;

        for (int index = 0; index < 4; index++) {
            int                 value;

            value          = remainder / place[index];
            remainder      = remainder - (value * place[index]);

            // Quotients above 127 become their signed byte value, e.g. 234 becomes -22.
            if (value > 127) value -= 256;
            parts[index]   = (byte) value;
        }

        //  Now return N bytes to the buffer for transmission.

        for (int index = 3, value = xLength - 1; index >= 0 && value >= 0;
                    index--, value--)
            xTarget[xOffset + value] = parts[index];
    }

    /**
     * Writes each setting as a 'key = value' line under the same keys the constructors read, so a
     * saved configuration reloads the current settings; enabled is written as yes or no.
     */
    @Override
    void collectInto(Vector xSink) {
        //  Generate contribution to the Config file.

        String              flag = null;

        if (enabled)
            flag = "yes";
        else
            flag = "no";

        xSink.addElement("DialUpComPort    = " + comPort);
        xSink.addElement("DialUpSpeed      = " + baudRate);
        xSink.addElement("DialUpInit       = " + initString);
        xSink.addElement("DialUpTerm       = " + termString);
        xSink.addElement("CallHomeEnabled  = " + flag);
        xSink.addElement("DialUpNumber     = " + dialNumber);
    }
}
