/*
 * Runs a telnet session over a SecureChannel. Outgoing data is escaped and queued, commands are
 * queued raw, and each write is flushed at once. Incoming bytes go through a byte-at-a-time state
 * machine in processReceived that keeps its state across calls and splits the stream into data,
 * bare commands, DO/DONT/WILL/WONT negotiations and sub-option blocks, which go to the owner when
 * it is a TelnetListener.
 */
package MiteRex;

public class TelnetClient extends SecureChannel {
    public static final int DEFAULT_OPTION = 191;
    public static final int INVALID_RESPONSE_ERROR = 4001;
    private TelnetListener listener;
    /**
     * Parser states: 1 is data, 2 is after IAC, 3 is inside a sub-option, 4 is after IAC inside a
     * sub-option, and 5 to 8 wait for the option byte of DO, DONT, WILL or WONT.
     */
    private int parseState = 1;
    /**
     * Collects incoming data bytes, and collects sub-option bytes while in states 3 and 4.
     */
    private ByteBuffer buffer = new ByteBuffer();
    /**
     * When true, received bytes are passed on as data with no telnet parsing.
     */
    public boolean transparent = false;
    private ByteBuffer outBuffer = new ByteBuffer();

    public TelnetClient(Object owner, Object bridgePeer) {
        super(owner, bridgePeer);
        this.listener = null;
        if (owner instanceof TelnetListener) {
            this.listener = (TelnetListener) owner;
        }
        try {
            // 23 is the standard telnet port.
            setRemotePort(owner instanceof CertSink ? 992 : 23);
        } catch (ControlException e) {
        }
        this.expectedStatus = 23;
    }

    /**
     * writeText already sends the text, so the CRLF goes out in a second send.
     */
    public void sendLine(String data) throws ControlException {
        writeText(data);
        flush(true);
    }

    /**
     * Clears the telnet parser and queues after the superclass reset, so a new connection starts
     * in the data state.
     */
    public void reset() {
        super.reset();
        clearSession();
    }

    /** Drops the state of the last session: the parser state, unsent bytes and undelivered data. */
    public void clearSession() {
        this.parseState = 1;
        this.outBuffer.clear();
        this.buffer.clear();
    }

    /** Queues data bytes, each IAC (255) byte doubled as telnet requires, and sends them. */
    public void writeBytes(byte[] data, int offset, int length) throws ControlException {
        for (int i = offset; i < offset + length; i++) {
            this.outBuffer.add(data[i]);
            // Example: data {65, 255} queues 41 FF FF.
            if (data[i] == -1) {
                this.outBuffer.add((byte) -1);
            }
        }
        flush(false);
    }

    public void writeText(String text) throws ControlException {
        // The text is encoded with textEncoder before escaping, so any encoded 255 bytes are
        // doubled too.
        byte[] data = this.textEncoder.getBytes(text);
        writeBytes(data, 0, data.length);
    }

    /** Queues command bytes as they are and sends them. */
    public void writeRaw(byte[] data) throws ControlException {
        this.outBuffer.append(data);
        flush(false);
    }

    /** Sends the queued bytes; with endLine a CRLF ends them. */
    public void flush(boolean endLine) throws ControlException {
        if (endLine) {
            this.outBuffer.append(CRLF);
        }
        if (this.outBuffer.length > 0) {
            byte[] data = this.outBuffer.toArray();
            this.outBuffer.clear();
            sendBytesWithMode(data, 0, data.length, 1);
        }
    }

    public void resolveState() {
        this.resultState = this.presetState;
        if (this.resultState == 0) {
            this.resultState = 1;
        }
    }

    /**
     * Routes generic channel sends through writeBytes, so data sent this way is escaped too.
     */
    public void sendBytes(byte[] data, int offset, int length) throws ControlException {
        writeBytes(data, offset, length);
    }

    // -1 is the telnet IAC byte
    public void sendCommand(byte command, byte option) throws ControlException {
        // Bytes go in unescaped, since command and option bytes must reach the wire as given.
        writeRaw(new byte[]{-1, command, option});
    }

    public void sendData(byte[] data) throws ControlException {
        sendBytes(data, 0, data.length);
    }

    public void sendCommandByte(int command) throws ControlException {
        writeRaw(new byte[]{-1, (byte) command});
    }

    public void sendDo(int option) throws ControlException {
        // DO, DONT, WILL and WONT are 253, 254, 251 and 252, so sendDo(1) queues FF FD 01.
        sendCommand((byte) -3, (byte) option);
    }

    public void sendDont(int option) throws ControlException {
        sendCommand((byte) -2, (byte) option);
    }

    public void sendWill(int option) throws ControlException {
        sendCommand((byte) -5, (byte) option);
    }

    public void sendWont(int option) throws ControlException {
        sendCommand((byte) -4, (byte) option);
    }

    public void sendSubOption(byte[] optionData) throws ControlException {
        sendSubOptionRange(optionData, 0, optionData.length);
    }

    public void sendSubOptionRange(byte[] optionData, int offset, int length) throws ControlException {
        // Example: optionData {1, 255} goes out as FF FA 01 FF FF FF F0; only the payload is
        // escaped, and the three writes make three sends.
        writeRaw(new byte[]{-1, -6});
        writeBytes(optionData, offset, length);
        writeRaw(new byte[]{-1, -16});
    }

    private void flushBuffer() {
        if (this.buffer.length > 0) {
            fireDataIn(this.buffer.toArray());
            this.buffer.clear();
        }
    }

    public void processReceived(byte[] data, boolean eof) {
        for (int i = 0; i < data.length; i++) {
            if (this.transparent) {
                // Transparent mode hands on the rest of this chunk unparsed, together with any
                // data already buffered.
                this.buffer.append(data, i, data.length - i);
                flushBuffer();
                return;
            }
            byte b = data[i];
            switch (this.parseState) {
                case 1:
                    if (b == -1) {
                        // parseState survives between calls, so an IAC that ends one chunk is
                        // completed by the next.
                        this.parseState = 2;
                        break;
                    } else {
                        this.buffer.add(b);
                        break;
                    }
                case 2:
                    if (b == -1) {
                        // IAC IAC is an escaped 255 data byte.
                        this.buffer.add((byte) -1);
                        this.parseState = 1;
                        break;
                    } else {
                        // Pending data is delivered before the command, which keeps data and
                        // commands in order and leaves the buffer empty for a sub-option.
                        flushBuffer();
                        if (b == -3) {
                            this.parseState = 5;
                            break;
                        } else if (b == -2) {
                            this.parseState = 6;
                            break;
                        } else if (b == -5) {
                            this.parseState = 7;
                            break;
                        } else if (b == -4) {
                            this.parseState = 8;
                            break;
                        } else if (b == -6) {
                            this.parseState = 3;
                            break;
                        } else {
                            // Any other byte after IAC is reported as a one-byte command.
                            fireCommand(b);
                            this.parseState = 1;
                            break;
                        }
                    }
                case 3:
                    if (b == -1) {
                        this.parseState = 4;
                        break;
                    } else {
                        this.buffer.add(b);
                        break;
                    }
                case 4:
                    // IAC IAC inside a sub-option is a literal 255 in its data.
                    if (b == -1) {
                        this.buffer.add((byte) -1);
                        this.parseState = 3;
                        break;
                    } else if (b == -16) {
                        if (this.buffer.length > 0) {
                            fireSubOption(this.buffer.toArray());
                            this.buffer.clear();
                        }
                        this.parseState = 1;
                        break;
                    } else {
                        // Any other byte after IAC here is a protocol error, and the rest of this
                        // chunk is not processed.
                        reportError(new ControlException(INVALID_RESPONSE_ERROR, "Invalid server response."));
                        return;
                    }
                case 5:
                    // The byte after DO is the option number, delivered through fireDoDo.
                    fireDoDo(b);
                    this.parseState = 1;
                    break;
                case 6:
                    fireDont(b);
                    this.parseState = 1;
                    break;
                case 7:
                    fireWill(b);
                    this.parseState = 1;
                    break;
                case 8:
                    fireWont(b);
                    this.parseState = 1;
                    break;
            }
        }
        // a sub-option not yet ended stays buffered until its IAC SE arrives
        if (this.parseState != 3 && this.parseState != 4) {
            flushBuffer();
        }
    }

    /**
     * Each fire and notify method forwards only when a listener was taken from the owner;
     * otherwise the event is dropped.
     */
    public void fireCommand(int command) {
        if (this.listener != null) {
            this.listener.fireCommand(command);
        }
    }

    public void notifyConnected(int statusCode, String description) {
        if (this.listener != null) {
            this.listener.fireConnected(statusCode, description);
        }
    }

    /**
     * intermediaryAddr is not forwarded; the listener callback has no parameter for it.
     */
    public void notifyConnectionStatus(String connectionEvent, int statusCode, String description, String intermediaryAddr) {
        if (this.listener != null) {
            this.listener.fireConnectionStatus(connectionEvent, statusCode, description);
        }
    }

    public void notifyDisconnected(int statusCode, String description) {
        if (this.listener != null) {
            this.listener.fireDisconnected(statusCode, description);
        }
    }

    public void fireDataIn(byte[] data) {
        if (this.listener != null) {
            this.listener.fireDataIn(data);
        }
    }

    public void fireDoDo(int option) {
        if (this.listener != null) {
            this.listener.fireDoDo(option);
        }
    }

    public void fireDont(int option) {
        if (this.listener != null) {
            this.listener.fireDont(option);
        }
    }

    public void fireError(int errorCode, String description) {
        if (this.listener != null) {
            this.listener.fireError(errorCode, description);
        }
    }

    /**
     * The superclass is notified before the listener.
     */
    public void notifyReadyToSend() {
        super.notifyReadyToSend();
        if (this.listener != null) {
            this.listener.fireReadyToSend();
        }
    }

    public void fireSubOption(byte[] optionData) {
        if (this.listener != null) {
            this.listener.fireSubOption(optionData);
        }
    }

    public void fireWill(int option) {
        if (this.listener != null) {
            this.listener.fireWill(option);
        }
    }

    public void fireWont(int option) {
        if (this.listener != null) {
            this.listener.fireWont(option);
        }
    }
}
