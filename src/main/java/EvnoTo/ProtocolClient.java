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

  public ProtocolClient(Object listener, Object context) {
    super(listener, context);
  }

  public void setEol(byte[] eol) {
    setSslSessionData(eol);
  }

  public void setLineMode(boolean lineMode) {
    this.lineMode = lineMode;
  }

  /** Sends the command (connecting first when needed; null sends nothing) and reads the reply line. */
  public void sendCommand(String command, String terminator) throws TelteTixException {
    if (!isConnected2()) {
      // Replies are read on demand (waitForResponse), so nothing is taken from the socket meanwhile.
      autoRead = false;
      open(true);
    }
    responseText = "";
    if (command != null) writeCommand(command + terminator);
    waitForResponse();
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
