package EvnoTo;

/**
 * Base of the protocol clients (Telnet, SNPP, SMTP, POP, IMAP, NNTP, LDAP, XMPP) over the
 * connection engine: the protocol's default port (state2), the file a message is read from, and
 * the failure of the protocol.
 */
public class ProtocolClient extends SSLFirewallControl {

  /** The protocol's default port. */
  public int state2 = 0;
  public String inputFilePath = "";

  /** The last response line of the server, and all response lines of the command. */
  public String response = "";
  public String responseText = "";
  /** An error met while an action ran, raised when the action ends. */
  public TelteTixException pendingError = null;
  public final Object actionLock = new Object();
  public boolean lineMode = true;
  /** Progress of the transfer each way (0 out, 1 in), and the bytes of the message sent so far. */
  public ProgressTracker[] blocks = {new ProgressTracker(), new ProgressTracker()};
  public long bytesSent = 0;
  /** A stream the message body is read from instead of inputFilePath. */
  public java.io.InputStream inputStream = null;
  /** Where a received message goes: the local file, else the stream. */
  public String outputFilePath = "";
  public java.io.OutputStream outputStream2 = null;
  private java.io.OutputStream outputFile = null;
  /** Bytes read raw (an IMAP literal) while direct reading is on, instead of as reply lines. */
  public ByteBuilder inputBuffer = new ByteBuilder();
  private boolean directRead = false;
  /** The Kerberos service name for GSSAPI logins. */
  public String servicePrincipal = "";
  /** The AuthMechanism, as the mail components read it (RecordingSession.timeout is the Timeout). */
  public int timeout = 0;

  public ProtocolClient(Object listener, Object context) {
    super(listener, context);
  }

  /** Applies a configuration string (settings separated by line ends); errors are ignored. */
  public void configure(String settings) {
    try {
      if (settings.length() > 0) config(settings);
    } catch (TelteTixException e) {
      // a default setting the engine does not know
    }
  }

  public void setEol(byte[] eol) {
    setSslSessionData(eol);
  }

  public void setLineMode(boolean lineMode) {
    this.lineMode = lineMode;
  }

  /** Sends the command (connecting first when needed; null sends nothing) and reads the reply line. */
  public void sendCommand(String command, String terminator) throws TelteTixException {
    openLines();
    responseText = "";
    if (command != null) writeCommand(command + terminator);
    readReply();
  }

  /** Reads the reply to a command: a line (IMAP also reads the literals a line announces). */
  public void readReply() throws TelteTixException {
    waitForResponse();
  }

  public void writeLine(String command, String terminator) throws TelteTixException {
    sendCommand(command, terminator);
  }

  /** Connects when not connected. Replies are read on demand (waitForResponse), a line (CRLF) at a time. */
  public void openLines() throws TelteTixException {
    if (!isConnected2()) {
      autoRead = false;
      setEol(ByteConstants.LINE_END);
      open(true);
    }
  }

  /** Starts TLS on the socket (STARTTLS, or implicit TLS right after connecting). */
  public void startTls() throws TelteTixException {
    openLines();
    startSSLHandshake();
  }

  /** CRAM-MD5: the Base64 challenge answered with Base64("user " + hex HMAC-MD5(challenge, password)). */
  public byte[] sendLine(byte[] challenge, String user, String password) throws TelteTixException {
    try {
      javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacMD5");
      mac.init(new javax.crypto.spec.SecretKeySpec(StringUtil.encode(password), "HmacMD5"));
      byte[] digest = mac.doFinal(StringUtil.decode(1, challenge));
      StringBuffer hex = new StringBuffer();
      for (int i = 0; i < digest.length; i++) hex.append(StringUtil.toHex(digest[i]).toLowerCase());
      return StringUtil.encodeBase64(StringUtil.encode(user + " " + hex));
    } catch (java.security.GeneralSecurityException e) {
      throw new TelteTixException(e, 1001, "HMAC-MD5 not available.");
    }
  }

  /** NTLM and Kerberos (GSSAPI) logins: not available here, as for the proxy (AvPair). */
  public String authenticate(String mechanism, String user, String password, String target, String challenge) throws TelteTixException {
    return StringUtil.decode(new AvPair(false, false).createToken(mechanism, user, "", password, target, StringUtil.encode(challenge)));
  }

  public String continueAuth(String challenge, String user) throws TelteTixException {
    return authenticate("Kerberos", user, "", "", challenge);
  }

  /** The message goes to the local file (appended from offset > 0) instead of the stream. */
  public void openOutputFile(long offset) throws TelteTixException
  {
    closeFiles();
    try
    {
      outputFile = new java.io.FileOutputStream(outputFilePath, offset > 0);
    }
    catch(java.io.IOException e)
    {
      throw new TelteTixException(303, "Could not open file \"" + outputFilePath + "\".");
    }
  }

  /** A message line to the local file or the output stream, when either is set. */
  public void writeLine(byte[] data, byte[] terminator) throws TelteTixException
  {
    java.io.OutputStream out = outputFile != null ? outputFile : outputStream2;
    if(out == null)return;
    try
    {
      out.write(data);
      out.write(terminator);
    }
    catch(java.io.IOException e)
    {
      throw new TelteTixException(304, "Could not write the message: " + e.getMessage());
    }
  }

  /** Closes the local file the message was written to. */
  public void closeFiles()
  {
    if(outputFile == null)return;
    try
    {
      outputFile.close();
    }
    catch(java.io.IOException e)
    {
      reportError(new TelteTixException(304, "Could not close file \"" + outputFilePath + "\"."));
    }
    outputFile = null;
  }

  /** A message file sent dot-stuffed (NNTP POST's body after the text). */
  public void sendFile(String path, int flags, int direction, boolean close) throws TelteTixException {
    try (java.io.FileInputStream in = new java.io.FileInputStream(path)) {
      sendBytesWithFlag(StringUtil.wrap(new ByteBuilder().append(in.readAllBytes())).toByteArray(), flags);
    } catch (java.io.IOException e) {
      throw new TelteTixException(305, "Could not read file \"" + path + "\".");
    }
  }

  public void setDirectRead(boolean directRead) {
    this.directRead = directRead;
  }

  /** Reads until inputBuffer holds data (at most the line length a piece). */
  public void fillBuffer() throws TelteTixException {
    setAutoRead(true);
    try {
      while (inputBuffer.length == 0) {
        if (!isConnected2()) throw new ControlException(CONNECTION_CLOSED, "Connection closed.");
        doEvents();
      }
    } finally {
      setAutoRead(false);
    }
  }

  public void notifyDataIn(byte[] data, boolean isLine) {
    if (directRead) {
      // One piece (at most the line length: the bytes still wanted) a fill; the rest stays unread.
      inputBuffer.append(data);
      setAutoRead(false);
    } else {
      super.notifyDataIn(data, isLine);
    }
  }

  /** Other headers as sent: each line ends with CRLF (lone CR or LF line ends become CRLF). */
  public static String extractHeader(String headers) {
    if (headers == null || headers.length() == 0) return "";
    String s = headers.replace("\r\n", "\n").replace('\r', '\n').replace("\n", "\r\n");
    return s.endsWith("\r\n") ? s : s + "\r\n";
  }

  public void writeCommand(String command) throws TelteTixException {
    sendData(textEncoding.encode(command));
  }

  /** Waits for the next response line. */
  public void waitForResponse() throws TelteTixException {
    response = transactLine();
    responseText = responseText.length() == 0 ? response : responseText + "\r\n" + response;
  }

  /** Forgets the response of the command before. */
  public void waitIdle() {
    response = "";
  }

  public void throwPendingError() throws TelteTixException {
    TelteTixException e = pendingError;
    pendingError = null;
    if (e != null) throw e;
  }

  public void interruptAction() {
    interrupt();
  }

  /** Ends the timed action reset started. */
  public void endAction() {
    deadline = 0;
    if (synchronizeEvents) popMasterThread();
  }

  public void closeConnection(boolean graceful) throws TelteTixException {
    closeConnection(graceful, true);
  }

  public void closeConnection(boolean graceful, boolean fireEvents) throws TelteTixException {
    if (graceful) open(false);
    else disconnectQuietly();
  }

  /** The server broke the protocol: the error is reported and the connection closed. */
  public void fail(TelteTixException e) {
    setLastError(e);
    fireError(e.errorCode, e.getMessage());
    disconnectQuietly();
  }
}
