package EvnoTo;

import java.io.OutputStream;
import java.util.Vector;

/**
 * The PopClient class provides a component for retrieving mail from a POP server.
 */
public class PopClient extends ProtocolClient
{
  //////////////////////////////////////////////////////////////////////////////
  // Constant values defined by PopClient.
  //////////////////////////////////////////////////////////////////////////////
  public static final int ERROR_PROTOCOL = 171;
  public static final int ERROR_COMMUNICATION = 172;
  public static final int ERROR_NOT_CONNECTED = 173;
  public static final int ERROR_BUSY = 174;
  public static final int ERROR_APOP_TIMESTAMP = 10000;

  public static final byte[] OK_PREFIX = StringUtil.toBytes("+");
  
  public static final byte[] STLS_COMMAND = StringUtil.toBytes("STLS\r\n");

  public static final int ACTION_NONE = 0;
  public static final int ACTION_LOGIN = 1;
  public static final int ACTION_QUIT = 2;
  public static final int ACTION_RETRIEVE = 3;
  public static final int ACTION_DELETE = 4;
  public static final int ACTION_RESET = 5;
  public static final int ACTION_CUSTOM = 6;

  //////////////////////////////////////////////////////////////////////////////
  // Fields
  //////////////////////////////////////////////////////////////////////////////
  private String timestamp = ""; //APOP timestamp taken from the server greeting
  public int currentAction = ACTION_NONE;

  private int transferState = 0;

  /**
   * The number of messages in the POP mailbox, as reported by STAT.
   *
   */
  public int messageCount = 0;

  private long mailboxSize = 0;

  /**
   * The message index, or ID number.
   *
   * This property corresponds to the ID number of a mail message on the mail server.
   * It is used to retrieve and delete specific messages.
   *
   */
  public int messageIndex = 1;

  /**
   * The maximum number of message body lines to retrieve.
   *
   * This property controls how many lines of the message to receive. If set to 0, then the entire message is received.
   * If set to -1, then no message body lines are received and only the message header is reported.
   *
   */
  public int maxLines = 0;

  /**
   * Whether to include headers with message body (defaults to false).
   *
   * If this setting is true, header lines are written to the output together with the message body.
   * Otherwise, the headers are given only through the headers event.
   *
   */
  public boolean includeHeaders = false;

  private long bytesTransferred;

  private String customCommand = "";

  //Config-related fields.
  /**
   * The user name to send to the POP server.
   *
   * This property should be set to the username recognized by the POP server.
   *
   */
  public String user = "";

  /**
   * The password to send to the POP server.
   *
   * This property should be set to the password recognized by the server.
   *
   */
  public String password = "";

  private String authorizationIdentity = "";

  /**
   * Whether to decode header values with the text codec (defaults to true).
   *
   */
  public boolean autoDecodeHeaders = true;

  private String currentHeaderName = "";
  private Vector headers = new Vector();
  private ByteBuilder headerBuffer = null;

  private int cachedMessageSize = 0;

  private boolean dotPending = false; //Previous data line ended with EOL, so a leading dot may follow

  //other fields
  private boolean getMessageSize = false;

  private int maxHeaders = -1;

  /**
   * A collection of all the recipients of this message.
   *
   * Upon retrieving a message, the PopClient class will parse the To and Cc headers
   * of the message, placing the results here.
   *
   */
  public Vector recipients = new Vector();

  // Auxiliary variable for header reading.
  private int lastHeaderIndex = -1;

  /**
   * The Subject header of the retrieved message.
   *
   */
  public String subject = "";

  /**
   * The From header of the retrieved message.
   *
   */
  public String from = "";

  /**
   * The Date header of the retrieved message.
   *
   */
  public String date = "";

  /**
   * The Cc header of the retrieved message.
   *
   */
  public String cc = "";

  /**
   * The Reply-To header of the retrieved message.
   *
   */
  public String replyTo = "";

  /**
   * The To header of the retrieved message.
   *
   */
  public String to = "";

  /**
   * Tells the class which event listener to send events to.
   *
   */
  private PopEvents eventListener4 = null;

  /** Line ends of the message lines written out; the output file or stream the message goes to. */
  public static final byte[] CRLF = ByteConstants.LINE_END;
  /** No line end: a piece of a line longer than the line buffer. */
  public static final byte[] LF = ByteConstants.EMPTY;
  private byte[] lineTerminator = CRLF;

  ////////////////////////////////////////////////////////////////////////////////
  // Methods
  ////////////////////////////////////////////////////////////////////////////////

  /**
   * Used to create a new instance of the PopClient class.
   *
   */
  public PopClient(Object listener, Object clientValue)
  {
    super(listener, clientValue);
    if(listener != null && listener instanceof PopEvents)eventListener4 = (PopEvents)listener;

    setEol(CRLF);

    try
    {
      setTimeoutMillis(20000);
      setRemotePort(110);
    }
    catch(TelteTixException ie)
    {
    }

    state2 = 110;
     
    
  } //PopClient construction

  /**
   * Attaches an event target to this class.
   *
   */
  public void attachEventTarget(Object eventTarget)
  {
    // Only PopEvents targets receive POP events, but every target is still passed to the base
    // class.
    if(eventTarget != null && eventTarget instanceof PopEvents)eventListener4 = (PopEvents)eventTarget;
    super.attachEventTarget(eventTarget);
  } //attachEventTarget

  /**
   * Value 6 is not available in the Java edition; other values are passed on.
   *
   */
  public void setAuthMechanism(int timeout) throws TelteTixException
  {
    if(timeout == 6)
    {
      String msg = "This functionality is not available in the Java edition.";
      throw new TelteTixException(702, msg);
    } //if(timeout == 6)
    else authMechanism = this.timeout = timeout;
  } //setAuthMechanism

  public String applyOption(ConfigProperty prop) throws TelteTixException
  {
    if(prop.hasName("MaxHeaders"))
    {
      if(prop.isGet)return String.valueOf(maxHeaders);
      else maxHeaders = prop.getInt();
    }
    else if(prop.hasName("IncludeHeaders"))
    {
      if(prop.isGet)return String.valueOf(includeHeaders);
      else includeHeaders = prop.getBoolean();
    }
    else if(prop.hasName("GetMessageSize"))
    {
      if(prop.isGet)return String.valueOf(getMessageSize);
      else getMessageSize = prop.getBoolean();
    }
    else if(prop.hasName("AuthorizationIdentity"))
    {
      if(prop.isGet)return String.valueOf(authorizationIdentity);
      else authorizationIdentity = prop.value;
    }
    else if(prop.hasName("AutoDecodeHeaders"))
    {
      if(prop.isGet)return String.valueOf(autoDecodeHeaders);
      else autoDecodeHeaders = prop.getBoolean();
    }
    else
    {
      // Names not handled here go to the base class. Handled setters return "".
      return super.applyOption(prop);
    }

    return "";
  } //applyOption

  public void ensureSSLProvider() throws TelteTixException
  {
    startAction(ACTION_LOGIN);
  } //ensureSSLProvider

  public void sendHttpConnect() throws TelteTixException
  {
    startAction(ACTION_DELETE);
  } //sendHttpConnect

  public void disconnect() throws TelteTixException
  {
    startAction(ACTION_QUIT);
  } //disconnect

  public void getAuthScheme() throws TelteTixException
  {
    startAction(ACTION_RESET);
  } //getAuthScheme


  public void sendHttpConnectWithAuth() throws TelteTixException
  {
    // The expected total for percent reporting is the LIST size when GetMessageSize is set, and
    // otherwise 0.
    blocks[1].total = getMessageSize ? (long)onRemoteReady() : 0;
    startAction(ACTION_RETRIEVE);
  } //sendHttpConnectWithAuth


  public void sendSocks4Connect() throws TelteTixException
  {
    //maxLines should be forced to -1 for this operation
    int saveMaxLines = maxLines;
    // The finally block restores the caller's value even if the retrieve fails.
    maxLines = -1;

    try
    {
      startAction(ACTION_RETRIEVE);
    }
    finally
    {
      maxLines = saveMaxLines;
    }
  } //sendSocks4Connect

  public void sendSocks4aConnect() throws TelteTixException
  {
    startAction(7);
  } //sendSocks4aConnect

  public void sendSocks5Greeting() throws TelteTixException
  {
    startAction(8);
  } //sendSocks5Greeting

  public String toSocksAddress(String address) throws TelteTixException
  {
    return Dates.normalize(address);
  } //toSocksAddress

  public StoredCertificate getSSLCert() { return getProgressListener(); }
  public void setSSLCert(StoredCertificate cert) throws TelteTixException { setProgressListener(cert); }
  public StoredCertificate getSSLServerCert() { return getProviderCert(); }

  private void logError(TelteTixException e)
  {
    onStatus(2, e.getMessage());
  } //logError

  public void setOutputStream(OutputStream output) throws TelteTixException
  {
    outputStream2 = output;
    // A stream takes precedence: clearing the path stops openOutputFile from being called for a
    // file.
    if(outputStream2 != null)
    {
      outputFilePath = "";
    }
  } //setOutputStream

  private void sendCommand(String command) throws TelteTixException
  {
    if(command != null)
    {
      synchronized(lock)
      {
        onStatus(0, command);
      }
    }

    super.sendCommand(command, "\r\n");
    synchronized(lock)
    {
      onStatus(1, response);
    }
    // Every reply must begin with "+". This accepts "+OK" and also the "+ " challenge lines used
    // during AUTH exchanges. "-ERR" raises ERROR_PROTOCOL.
    if(!response.startsWith("+"))
    {
      throw new TelteTixException(ERROR_PROTOCOL, "POP protocol error. " + response + ".");
    }
  } //sendCommand

  private void parseHeaders()
  {
    for(int ix = 0; ix < headers.size(); ++ix)
    {
      Header h = (Header)headers.get(ix);
      if(h.matchesName("subject"))subject = h.value;
      else if(h.matchesName("from"))from = h.value;
      else if(h.matchesName("date"))date = h.value;
      else if(h.matchesName("cc"))cc = h.value;
      else if(h.matchesName("reply-to"))replyTo = h.value;
      else if(h.matchesName("to"))to = h.value;
    }
  } //parseHeaders

  private void resetState()
  {
    to = "";
    replyTo = "";
    cc = "";
    date = "";
    from = "";
    subject = "";
    currentHeaderName = "";
    headers.clear();
    headerBuffer = new ByteBuilder();
  } //resetState

  private void waitForResponse2() throws TelteTixException
  {
    synchronized(lock)
    {
      setAutoRead(true);
      while(transferState != 0)
      {
        doEvents();
      }
    }
    setAutoRead(false);
  } //waitForResponse2

  private void parseStat() throws TelteTixException
  {
    sendCommand("STAT");
    // The response has the form "+OK count size". For "+OK 3 1200" the space search from 5 finds
    // index 5, the count is "3" and the size is 1200.
    int pos = response.indexOf(' ', 5);
    messageCount = Integer.parseInt(response.substring(4, pos));
    mailboxSize = Long.parseLong(response.substring(pos + 1));
  } //parseStat

  public void reset()
  {
    super.reset();
    textCodec.reset();
  } //reset

  public boolean isIdle()
  {
    return currentAction == ACTION_NONE;
  } //isIdle

  public void startAction(int action) throws TelteTixException
  {
    executeAction(action);
  } //startAction

  private void executeAction(int action) throws TelteTixException
  {

    // ACTION_NONE does not start anything; it interrupts whatever is running.
    if(action == ACTION_NONE)
    {
      interrupt();
      return;
    }

    synchronized(lock)
    {

      // Only one action may run at a time; a concurrent call fails with ERROR_BUSY instead of
      // waiting.
      if(currentAction != ACTION_NONE)
      {
        throw new TelteTixException(ERROR_BUSY, "Busy performing current action.");
      }

      reset();

      currentAction = action;
    }

    try
    {
      String oper = null;

      switch(action)
      {
        case ACTION_LOGIN:
          if(!isConnected2())connectToServer();

          // Here the AuthMechanism selects the login: 0 USER/PASS, 1 CRAM-MD5, 2 NTLM, 3 APOP, 4
          // PLAIN, 5 DIGEST-MD5, 6 GSSAPI. Other values send no login commands.
          switch(authMechanism)
          {
            case 0:
              sendCommand("USER " + user);
              sendCommand("PASS " + password);
              break;

            case 1:
              sendCommand("AUTH CRAM-MD5");
              // The challenge is the text after the first space of the "+ " reply.
              sendCommand(StringUtil.decode(sendLine(StringUtil.encode(response.substring(response.indexOf(" ") + 1)), user, password)));
              break;

            case 2:
              sendCommand("AUTH NTLM");
              sendCommand(authenticate("NTLM", user, password, remoteHost, ""));
              sendCommand(authenticate("NTLM", user, password, remoteHost, response.substring(response.indexOf(" ") + 1)));
              break;

            case 3:
              sendCommand("APOP " + user + " " + apopDigest());
              break;

            case 4:
              PlainAuthenticator plainAuth = new PlainAuthenticator();
              plainAuth.encryptionType = 1;

              oper = "AUTH PLAIN " + plainAuth.computeResponse(user, password, authorizationIdentity);
              sendCommand(oper);
              break;

            case 5:

              DigestAuthenticator digestAuth = new DigestAuthenticator();
              digestAuth.encryptionType = 1;
              digestAuth.digestUri = "pop/" + getServerName();
              sendCommand("AUTH DIGEST-MD5");
              digestAuth.processChallenge(response.substring(response.indexOf(" ") + 1));
              // The line breaks are removed because the response must go out as a single command
              // line.
              sendCommand(digestAuth.computeResponse(user, password, authorizationIdentity).replaceAll("\r\n", ""));

              break;

            case 6:

              oper = kerberosSPN;
              // An empty kerberosSPN defaults to "POP3/" plus the server name.
              if(oper == null || oper.length() == 0)oper = "POP3/" + remoteHost;

              sendCommand("AUTH GSSAPI");
              sendCommand(authenticate("Kerberos", user, password, oper, ""));
              sendCommand(continueAuth(StringUtil.suffix(response, response.indexOf(" ") + 1), user));
              break;

            default:
              break;
          } //switch(timeout)

          // After login, STAT fills messageCount and mailboxSize.
          parseStat();

          break;

        case ACTION_QUIT:

          if(isConnected2())
          {
            try
            {
              synchronized(lock)
              {
                onStatus(2, "Forcing disconnection from POP server.");
              }

              sendCommand("QUIT");
            }
            finally
            {
              open(false);
            }
          }
          break;

        case ACTION_RETRIEVE:

          recipients.clear();

          synchronized(lock)
          {
            // This runs under lock because the getters read these fields from other threads.
            resetState();

            // -1 requests headers only, 0 requests the whole message, and n requests headers plus
            // n body lines.
            switch(maxLines)
            {
              case -1:
                oper = "TOP " + messageIndex + " 0";
                break;

              case 0:
                oper = "RETR " + messageIndex;
                break;

              default:
                oper = "TOP " + messageIndex + " " + maxLines;
                break;
            } //switch (maxLines)
          } //synchronized(lock)

          sendCommand(oper);
          // This is set only after the command succeeded, so a rejected RETR or TOP never enters
          // header parsing.
          transferState = 1;
          bytesTransferred = 0;
          // With includeHeaders the output opens before the headers. Otherwise finishMessage opens
          // it when the body starts, so the file receives headers only in this mode.
          if(includeHeaders)
          {
            if(outputFilePath.length() != 0)
            {
              try
              {
                openOutputFile(0L);
              }
              catch(TelteTixException e)
              {
                logError(e);
                reportError(e);
              }
            } //if (outputFilePath.length() != 0)

            isJdkAtLeast(1);
          } //if (includeHeaders)

          // This blocks until notifyDataIn has seen the terminating dot line and reset
          // transferState to 0.
          waitForResponse2();
          parseHeaders();
          break;

        case ACTION_DELETE:
          sendCommand("DELE " + messageIndex);
          parseStat();
          break;

        case ACTION_RESET:
          sendCommand("RSET");
          break;

        case ACTION_CUSTOM:
          // An empty custom command sends nothing.
          if(customCommand.length() > 0)
          {
            sendCommand(customCommand);
          }
          break;

        case 7:
          // Retrieve a list of messages.
          sendCommand("LIST");
          transferState = 3;
          waitForResponse2();
          break;

        case 8:
          // Retrieve a list of UIDs.
          sendCommand("UIDL");
          transferState = 4;
          waitForResponse2();
          break;

        case 9:
          // Status
          parseStat();
          break;

        case 10:
          sendCommand("LIST " + messageIndex);
          /// Return the response line.
          break;

        case 11:
          sendCommand("UIDL " + messageIndex);
          /// Return a line of text with the unique ID.
          break;

        default:
          break;
      } //switch(action)
    } //try
    finally
    {
      synchronized(lock)
      {
        try
        {
          if(lastError != null)
          {
            if(lastError.errorCode == 201)
            {
              try
              {
                closeConnection(false, true);
              }
              catch(TelteTixException e)
              {
              }
            }
            releaseOperation();
          }
        } //try
        finally
        {
          // This runs even when the action throws, so a failed command never leaves the client
          // stuck busy.
          currentAction = ACTION_NONE;
          popMasterThread();
        }
      }
    } //finally
  } //executeAction

  public void updateWaitMode()
  {
    effectiveWaitMode = 3;
  } //updateWaitMode

  //Connection
  private void connectToServer()
  {
    // Counts and the timestamp are cleared so values from an earlier session cannot be reused.
    mailboxSize = 0;
    messageCount = 0;
    timestamp = null;
    onStatus(2, "Connecting to mail server.");
    openLines();

    setMessageNumber(1);

    boolean preReceived = false;

    switch(waitMode)
    {
      // In the default mode, a port other than 110 gets TLS immediately. Port 110 falls through to
      // the STLS upgrade below.
      case 0:
        if(remotePort != 110)
        {
          startSSLHandshake();
          break;
        }
        // On port 110 the default mode continues with STLS
      case 2:
        // First read the greeting:
        readGreeting();
        preReceived = true;
        sendCommand("STLS");
        startSSLHandshake();
        break;
      case 1:
        startSSLHandshake();
        break;
      default:
        break;
    } //switch(waitMode)

    if(!preReceived)
    {
      readGreeting();
    }
  } //connectToServer

  private void readGreeting()
  {
    // A null command sends nothing of its own and only reads the server greeting line.
    sendCommand((String)null);
    int gtpos = response.indexOf("<");

    if(gtpos > -1)
    {
      // The APOP timestamp is kept from "<" through the closing ">" (or to the end of the greeting
      // if there is none). If there is no "<", timestamp stays null, as set by connectToServer.
      int ltpos = response.indexOf(">", gtpos);
      timestamp = ltpos > -1 ? response.substring(gtpos, ltpos + 1) : response.substring(gtpos);
    }
  } //readGreeting

  private String apopDigest() throws TelteTixException
  {
    // This is null when the greeting had no "<...>" part, so APOP cannot proceed.
    if(timestamp == null)
    {
      throw new TelteTixException(ERROR_APOP_TIMESTAMP, "APOP timestamp not found.");
    }
    return StringUtil.digest(8, StringUtil.digest(6, timestamp + password));
  } //apopDigest

  /**
   * Returns the recipient at the given index, creating it if the slot is empty.
   *
   */
  public Recipient getRecipient(int recipientIndex) throws TelteTixException
  {
    ensureRecipient(recipientIndex);

    return (Recipient)recipients.elementAt(recipientIndex);
  } //getRecipient

  public void ensureRecipient(int recipientIndex) throws TelteTixException
  {
    if(recipientIndex < 0 || recipientIndex >= recipients.size())
    {
      throw new TelteTixException(202, "Invalid MessageRecipientIndex.");
    }
    else if(recipients.elementAt(recipientIndex) == null)
    {
      recipients.setElementAt(new Recipient(), recipientIndex);
    }
  } //ensureRecipient

  public int getRecipientCount()
  {
    return recipients.size();
  } //getRecipientCount

  public void setRecipientCount(int value) throws TelteTixException
  {
    // A negative count is ignored. Growing the count adds null slots that ensureRecipient fills on
    // access.
    if(value >= 0)recipients.setSize(value);
  } //setRecipientCount

  public String getServerName()
  {
    return remoteHost;
  } //getServerName

  /**
   * The command argument to send with the next command.
   *
   */
  public void setCommandArgument(String value) throws TelteTixException
  {
    setRemoteHost(value);
  } //setCommandArgument

  /**
   * The port number for the POP service.
   *
   */
  public int getPort()
  {
    return remotePort;
  } //getPort

  public void setSecurityMode(int value) throws TelteTixException
  {
    setRemotePort(value);
  } //setSecurityMode

  /**
   * The user name to send to the POP server.
   *
   * This property should be set to the username recognized by the POP server.
   *
   */
  public void setUser(String value)
  {
    user = value != null ? value : "";
  } //setUser

  /**
   * The password to send to the POP server.
   *
   * This property should be set to the password recognized by the server.
   *
   */
  public void setPassword(String value)
  {
    password = value != null ? value : "";
  } //setPassword

  /**
   * Gets the unique ID (UIDL) of the message at the current index.
   *
   */
  public String getMessageId()
  {
    String result = "";

    if(!isConnected2())return result;

    try
    {
      executeAction(11);
      // For a reply of "+OK 2 abc" this returns "abc". It returns "" when not connected or on any
      // failure.
      result = response.substring(response.indexOf(' ', 4) + 1);
    }
    catch(Exception ex)
    {
      result = "";
    }

    return result;
  } //getMessageId

  /**
   * Returns mailbox size.
   *
   */
  public long onFirewallReady()
  {
    try
    {
      // Failures are ignored, and the last known mailbox size is returned.
      executeAction(9);
    }
    catch(Exception ex)
    {
    }

    return mailboxSize;
  } //onFirewallReady

  // Property changes that reset state:
  /**
   * The index of the message the PopClient will retrieve from the server (One based).
   *
   */
  public void setMessageNumber(int value)
  {
    synchronized(lock)
    {
      // Values below 1 become 1. Changing the message number also drops the cached headers and
      // size.
      messageIndex = value < 1 ? 1 : value;

      headers.clear();
      headerBuffer = null;
      cachedMessageSize = 0;
    } //synchronized(lock)
  } //setMessageNumber

  /**
   * Returns the size of the current message, obtained with LIST.
   *
   */
  public int onRemoteReady()
  {
    if(!isConnected2())return 0;

    // A value of 0 means not yet known. LIST is re-sent on each call until a nonzero size is
    // cached. For a reply of "+OK 2 320" the cached size is 320.
    if(cachedMessageSize == 0)
    {
      try
      {
        executeAction(10);
        //LIST id size:
        cachedMessageSize = Integer.parseInt(response.substring(response.indexOf(' ', 4) + 1));
      }
      catch(Exception ex)
      {
      }
    }

    return cachedMessageSize;
  } //onRemoteReady

  /**
   * The maximum number of message body lines to retrieve.
   *
   * If set to 0, then the entire message is received. Negative values are stored as 0.
   *
   */
  public void setMaxLines(int value)
  {
    // Negative values become 0 here, so only direct field writes or sendSocks4Connect produce the
    // headers-only -1 case.
    maxLines = value > 0 ? value : 0;
  } //setMaxLines

  /**
   * Sends a custom command.
   *
   */
  public void sendCustomCommand(String value) throws TelteTixException
  {
    customCommand = (value != null) ? value : "";
    executeAction(ACTION_CUSTOM);
  } //sendCustomCommand

  /**
   * Access to message headers.
   *
   */
  public java.util.Vector getHeaders()
  {
    synchronized(lock)
    {
      return headers;
    }
  } //getHeaders

  /**
   * The message headers, in string form.
   *
   */
  public String getHeadersBuffer()
  {
    synchronized(lock)
    {
      if(headerBuffer == null)return "";
      try
      {
        return headerBuffer.getText();
      }
      catch(TelteTixException ex)
      {
        // This falls back to the raw form when decoding in the buffer's charset fails.
        return headerBuffer.toString();
      }
    } //synchronized (lock)
  } //getHeadersBuffer

  /**
   * Returns the headers of the message together as a single String. The headers are
   * each separated by a CRLF.
   *
   */
  public String getHeaderString()
  {
    String result = "";

    for(int ix = 0; ix < headers.size(); ++ix)
    {
      // Headers with an empty name are written without a "name:" prefix. Every value is preceded
      // by a space and followed by CRLF.
      if(((Header)headers.elementAt(ix)).name.length() > 0)
      {
        result += ((Header)headers.elementAt(ix)).name + ":";
      }
      result += " " + ((Header)headers.elementAt(ix)).value + "\r\n";
    }

    return result;
  } //getHeaderString

  /**
   * Adds a header from the given string.
   *
   */
  public void addHeaderLine(String headerLine)
  {
    HeaderParser.parseInto(headers, headerLine);
  } //addHeaderLine

  /**
   * Fired when connection state changes.
   *
   */
  public void notifyConnectionStatus(String connEvent, int statusCode, String description, String param)
  {
    if(eventListener4 != null)eventListener4.fireConnectionStatus(connEvent, statusCode, description);
  } //notifyConnectionStatus

  /**
   * Fired when a connection is established.
   *
   */
  public void notifyConnected(int statusCode, String description)
  {
    if(statusCode == 0){ onStatus(2, "Connected."); }
    else
    {
      // A nonzero status is reported as ERROR_COMMUNICATION rather than thrown.
      reportError(new TelteTixException(ERROR_COMMUNICATION, "Error communicating with server."));
    } //statusCode
  } //notifyConnected

  /**
   * Fired when a connection is closed.
   *
   */
  public void notifyDisconnected(int statusCode, String description)
  {
    if(statusCode == 0){ onStatus(2, "Disconnected."); }
    else
    {
      reportError(new TelteTixException(ERROR_COMMUNICATION, "Error communicating with server."));
    } //statusCode
  } //notifyDisconnected

  private void finishMessage()
  {
    if(!includeHeaders && outputFilePath.length() != 0)
    {
      try
      {
        openOutputFile(0L);
      }
      catch(TelteTixException e)
      {
        logError(e);
        reportError(e);
      }
    } //if (!includeHeaders)

    // The header block ended on a line break, so the first body line may start with a stuffed dot.
    dotPending = true;

    transferState = 2;

    isJdkAtLeast(1);

    // This prevents a later message's continuation lines from being tied to this message's To or
    // Cc.
    lastHeaderIndex = -1;// Reset.
  } //finishMessage

  public void notifyDataIn(byte[] rawData, boolean isEol)
  {
    // A lone "." line in the header phase means the message has no body, for example after TOP n
    // 0. finishMessage switches to state 2 before the switch below runs, so case 2 sees the same
    // dot line with dotPending set and ends the message.
    if(transferState == 1)
    {
      if(!isEol || rawData.length != 1 || rawData[0] != (byte)46)
      {
        // Do nothing.
      }
      else
      {
        // End of message encountered.
        finishMessage();
      }
    }
    switch(transferState)
    {
      case 0:
        super.notifyDataIn(rawData, isEol);
        break;
      case 1:
        if(includeHeaders)//Header information in original message
        {
          try
          {
            writeLine(rawData, isEol ? CRLF : LF);
          }
          catch(TelteTixException e)
          {
            logError(e);
            reportError(e);
          }

          if(headerBuffer != null)
          {
            headerBuffer.append(rawData).append(isEol ? CRLF : LF);
          }
        } //if (includeHeaders)

        if(isEol)
        {
          // In header phase, an empty line ends the headers and starts the body.
          if(rawData.length == 0)
          {
            // This removes header bytes from the expected total, so the transfer percent reflects
            // body bytes only. The guard keeps the total from going negative. With total 1000 and
            // a 2-byte terminator, a 5-byte header line leaves 993.
            if(blocks[1].total >= (long)lineTerminator.length)
            {
              blocks[1].total -= lineTerminator.length;
            }
            finishMessage();
          }
          else
          {
            if(blocks[1].total >= (long)(rawData.length + lineTerminator.length))
            {
              blocks[1].total -= (long)(rawData.length + lineTerminator.length);
            }
            String rawString = StringUtil.decode(rawData);
            String headerName = HeaderParser.extractName(rawString);
            String headerValue = HeaderParser.extractValue(rawString);

            if(autoDecodeHeaders)
            {
              headerValue = textCodec.decodeText(headerValue);
            } //if (autoDecodeHeaders)

            addHeader(headerName, headerValue);

            if(headerName.length() > 0)
            {
              if(headerName.equalsIgnoreCase("TO"))
              {
                RecipientList.addRecipients(recipients, headerValue, 0);
              }
              else if(headerName.equalsIgnoreCase("CC"))
              {
                RecipientList.addRecipients(recipients, headerValue, 1);
              }
            } //if (headerName.length() > 0)
            else
            {
              // A line with no header name continues the previous header. A folded To or Cc line
              // still adds recipients, using lastHeaderIndex to find which header it continues.
              if(headerValue.length() > 0 && lastHeaderIndex > -1)
              {
                try
                {
                  if("TO".equalsIgnoreCase(((Header)headers.elementAt(lastHeaderIndex)).name))
                  {
                    RecipientList.addRecipients(recipients, headerValue, 0);
                  }
                  else if("CC".equalsIgnoreCase(((Header)headers.elementAt(lastHeaderIndex)).name))
                  {
                    RecipientList.addRecipients(recipients, headerValue, 1);
                  }
                }
                catch(TelteTixException e)
                {
                  logError(e);
                  reportError(e);
                }
              }
            } //headerName.length() == 0

            if(headerName.length() > 0)
            {
              currentHeaderName = headerName;
            }

            // currentHeaderName persists across continuation lines, so a folded Content-Type value
            // also reaches setCharset.
            if(currentHeaderName.equalsIgnoreCase("Content-Type"))
            { //Set charset if this is a Content-Type header
              textCodec.setCharset(headerValue);

              if(headerBuffer != null)
              {
                headerBuffer.setEncoding(textCodec.getCharset());
              }
            }
          }
        } //if (isEol)
        break;
      case 2:

        int len = rawData.length;

        // Dot-unstuffing only applies at the start of a line, which dotPending tracks. A line
        // "..x" is delivered as ".x", and a line of a single "." ends the message.
        if((dotPending) && (len > 0) && (rawData[0] == (byte)46))
        {
          len--; //Trim first dot

          if(len == 0)
          { //A line holding only a dot ends the message

            closeFiles();
            initFactory(1);
            // waitForResponse2 loops until transferState is 0, so this releases the waiting
            // action.
            transferState = 0;
            ConnectionLock.release(lock);

            break;
          }

          byte[] bytes = rawData;
          rawData = new byte[len];
          System.arraycopy(bytes, 1, rawData, 0, len);
        }

        // A fragment that arrives without an end of line leaves dotPending false. This stops a dot
        // that merely continues the same line from being stripped.
        dotPending = isEol;

        // The count covers the unstuffed bytes plus 2 for each CRLF. A received "..ab" line
        // therefore adds 3 + 2 = 5.
        bytesTransferred += len;
        if(isEol)bytesTransferred += 2;

        try
        {
          writeLine(rawData, isEol ? CRLF : LF);
        }
        catch(TelteTixException e)
        {
          logError(e);
          reportError(e);
        }

        if(headerBuffer != null)
        {
          headerBuffer.append(rawData).append(isEol ? CRLF : LF);
        }

        if(textCodec.getCharset().length() > 0)
        {
          rawData = StringUtil.encode(textCodec.decodeBytes(rawData));
        }

        notifyTransfer(1, bytesTransferred, rawData, isEol);

        break;
      // The closing "." line has no space, so the parse throws and the state returns to 0, which
      // ends the wait. Any other line that fails to parse ends the listing early in the same way.
      case 3:
        // Parse the list of messages.
        String messageInfo = textCodec.decodeBytes(rawData);
        int dotIndex = messageInfo.indexOf(32);
        try
        {
          notifyMessageList(
            Integer.parseInt(messageInfo.substring(0, dotIndex)),
            Integer.parseInt(messageInfo.substring(dotIndex + 1))
          );
        }
        catch(Exception ex)
        {
          // Invalid format.
          transferState = 0;
        }
        break;
      // The UIDL listing ends the same way as LIST: the final "." line fails to parse and resets
      // the state to 0.
      case 4:
        // Parse the list of unique IDs.
        String messageText = textCodec.decodeBytes(rawData);
        int dotIndex2 = messageText.indexOf(32);
        try
        {
          notifyMessageListText(
            Integer.parseInt(messageText.substring(0, dotIndex2)),
            messageText.substring(dotIndex2 + 1)
          );
        }
        catch(Exception ex)
        {
          // Invalid format.
          transferState = 0;
        }
        break;
      default:
        break;
    }
  } //notifyDataIn

  /**
   * Fires when a transfer begins.
   *
   */
  public void isJdkAtLeast(int direction)
  {
    if(eventListener4 != null)eventListener4.fireStartTransfer(direction);
  } //isJdkAtLeast

  /**
   * Fires during a transfer immediately after a block of data is sent or received.
   *
   */
  public void notifyTransfer(int direction, long progress, byte[] dataBuffer, boolean isEOL)
  {
    if(eventListener4 != null)eventListener4.fireTransfer(direction, progress, blocks[direction].getPercent(progress), dataBuffer, isEOL);
  } //notifyTransfer

  /**
   * Fires during a transfer immediately after a block of data is sent or received.
   *
   */
  public void onData(int direction, long progress, byte[] dataBuffer)
  {
    if(eventListener4 != null)eventListener4.fireTransfer(direction, progress, blocks[direction].getPercent(progress), dataBuffer, false);
  } //onData

  /**
   * Fires when a transfer ends.
   *
   */
  public void initFactory(int direction)
  {
    if(eventListener4 != null)eventListener4.fireEndTransfer(direction);
  } //initFactory

  /**
   * Fires when an error is encountered.
   *
   */
  public void writeIndented(int errorCode, String description)
  {
    if(eventListener4 != null)eventListener4.fireError(errorCode, description);
  }

  ///Fires when a message list item is received from the POP server.
  public void notifyMessageList(int messageIndex, int size)
  {
    if(eventListener4 != null)eventListener4.fireMessageList(messageIndex, "", size);
  } //notifyMessageList

  ///Fires when a unique ID list item is received from the POP server.
  public void notifyMessageListText(int messageIndex, String uidl)
  {
    // UIDL items carry no size, so 0 is passed.
    if(eventListener4 != null)eventListener4.fireMessageList(messageIndex, uidl, 0);
  } //notifyMessageListText

  /**
   * Fires with a line of the protocol trail.
   *
   */
  public void onStatus(int direction, String message)
  {
    if(eventListener4 != null)eventListener4.firePITrail(direction, message);
  } //onStatus

  ///Receives a header parsed from the message being received during a retrieval operation.
  ///An empty header name appends the value to the last header.
  public void addHeader(String headerField, String headerValue)
  {
    // maxHeaders -1 means no limit. Beyond the limit, new headers are dropped, but the header
    // event still fires for every line.
    if(headerField.length() == 0 && !headers.isEmpty() && (maxHeaders == -1 || headers.size() <= maxHeaders))
    {// Append to the last header.
      ((Header)headers.lastElement()).appendValue(headerValue);
    }
    else
    {
      if(maxHeaders == -1 || headers.size() < maxHeaders)
      {
        headers.addElement(new Header(headerField, headerValue));
        lastHeaderIndex = headers.size() - 1;
      }
    }

    if(eventListener4 != null)eventListener4.fireHeader(headerField, headerValue);
  } //addHeader
} //class
