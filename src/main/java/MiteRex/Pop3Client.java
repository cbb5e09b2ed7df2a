/*
 * Drives a POP3 mail session over a SecureChannel. Each public operation maps to an action code
 * that performAction runs one at a time, guarded by pendingAction under lock. sendCommand requires
 * each reply to start with "+". Multi-line replies arrive asynchronously in processReceived, whose
 * readState selects header, body, LIST or UIDL parsing, while waitForReply pumps events until
 * readState drops back to 0. Retrieved headers fill the headers vector, recipients and the
 * subject/from/date fields, and the body streams to the output, a decoder buffer and the event
 * listener.
 */
package MiteRex;

import java.io.OutputStream;
import java.util.Vector;

public class Pop3Client extends SecureChannel {

  public static final int PROTOCOL_ERROR = 171;
  public static final int CONNECTION_ERROR = 172;
  public static final int CANCELLED_ERROR = 173;
  public static final int BUSY_ERROR = 174;
  public static final int APOP_TIMESTAMP_ERROR = 10000;
  public static final byte[] PLUS_PREFIX = ByteUtil.toBytes("+");
  public static final byte[] STLS_COMMAND = ByteUtil.toBytes("STLS\r\n");
  /**
   * Action codes passed to performAction; codes 6 to 11 (raw command, LIST, UIDL, STAT,
   * single-message LIST, single-message UIDL) are used there as bare numbers.
   */
  public static final int MODE_NONE = 0;
  public static final int MODE_LOGIN = 1;
  public static final int MODE_QUIT = 2;
  public static final int MODE_RETRIEVE = 3;
  public static final int MODE_DELETE = 4;
  public static final int MODE_LIST = 5;
  private String serverTimestamp;
  public int pendingAction;
  /**
   * 0 is ordinary reply handling, 1 message headers, 2 message body, 3 LIST lines and 4 UIDL
   * lines; waitForReply blocks until it returns to 0.
   */
  private int readState;
  private int messageCount;
  private long totalSize;
  public int messageIndex;
  /**
   * -1 fetches headers only (TOP n 0), 0 fetches the whole message (RETR), and a positive value
   * fetches TOP with that many body lines.
   */
  public int topLines;
  public boolean includeHeaders;
  private long bytesRead;
  private String pendingCommand;
  public String username;
  public String password;
  private String authIdentity;
  public boolean autoDecodeHeaders;
  private String lastHeaderName;
  private Vector headers ;
  private ByteBuffer mimeDecoder;
  /**
   * Size from the last single-message LIST; 0 means it has not been fetched for the selected
   * message.
   */
  private int sizeCache;
  /**
   * True when the next body chunk starts a new line, so a leading "." there is either the
   * terminator or dot-stuffing.
   */
  private boolean dotPending;
  private boolean getMessageSizeEnabled;
  /**
   * -1 places no limit on the number of stored headers.
   */
  private int maxHeaders;
  /**
   * Index of the most recently added header, so continuation lines of To and Cc still feed
   * recipients; -1 until a header is added for this message.
   */
  private int lastHeaderIndex;
  public String subject;
  public String from;
  public String date;
  public String cc;
  public String replyTo;
  public String to;
  private NntpEventListener eventListener;
  public Vector recipients ;

  /**
   * Argument a becomes the event listener when it implements NntpEventListener. The defaults are
   * port 110 and a 20-second timeout, and any ControlException from those two setters is ignored.
   */
  public Pop3Client(Object a, Object b) {
    super(a, b);
    serverTimestamp = "";
    pendingAction=0;
    readState = 0;
    messageCount = 0;
    totalSize = 0L;
    messageIndex = 1;
    topLines = 0;
    includeHeaders = false;
    pendingCommand = "";
    username = "";
    password = "";
    authIdentity = "";
    autoDecodeHeaders = true; 
    lastHeaderName = "";
    headers = new Vector();
    mimeDecoder = null;
    sizeCache = 0;
    dotPending = false;
    getMessageSizeEnabled = false;
    maxHeaders = -1;
    recipients = new Vector();
    lastHeaderIndex = -1;
    subject = "";
    from = "";
    date = "";
    cc = "";
    replyTo = "";
    to = "";
    eventListener = null;
     if ((a instanceof NntpEventListener))
    {
      eventListener = (NntpEventListener)a;
    }
    setDelimiter(ProtocolBase.LINE_END);
    try
    {
      super.setTimeout(20);
      setRemotePort(110);
    }
    catch (ControlException ex)
    {
    }
    expectedStatus = 110;
  }

  public void setEventListener(Object listener)
  {
    if ((listener instanceof NntpEventListener))
    {
      eventListener = (NntpEventListener)listener;
    }
    super.setListeners(listener);
  }

  /**
   * Gets or sets an option by name: a valueless pair returns the current value as text, otherwise
   * the value is stored and "" is returned. Names not handled here go to the superclass.
   */
  public String readHeader(NameValuePair pair)
    throws ControlException
  {
    if (pair.matchesName("MaxHeaders"))
    {
      if (pair.valueless)
      {
        return "" + maxHeaders;
      }
      maxHeaders = pair.asInt();
    }
    else if (pair.matchesName("IncludeHeaders"))
    {
      if (pair.valueless)
      {
        return "" + includeHeaders;
      }
      includeHeaders = pair.asBoolean();
    }
    else if (pair.matchesName("GetMessageSize"))
    {
      if (pair.valueless)
      {
        return "" + getMessageSizeEnabled;
      }
      getMessageSizeEnabled = pair.asBoolean();
    }
    else if ((pair.matchesName("AuthorizationIdentity")))
    {
      if (pair.valueless)
      {
        return "" + authIdentity;
      }
      authIdentity = pair.value;
    }
    else if (pair.matchesName("AutoDecodeHeaders"))
    {
      if (pair.valueless)
      {

        return "" + autoDecodeHeaders;
      }
      autoDecodeHeaders = pair.asBoolean();
    }
    else
    {
      return super.readHeader(pair);
    }
    return "";
  }

  public void login()
    throws ControlException
  {
    startAction(MODE_LOGIN);
  }

  public void deleteMessage()
    throws ControlException
  {
    startAction(MODE_DELETE);
  }

  public void disconnect()
    throws ControlException
  {
    startAction(MODE_QUIT);
  }

  public void resetMessage()
    throws ControlException
  {
    startAction(MODE_LIST);
  }

  public void retrieveMessage()
    throws ControlException
  {
    // The size comes from a separate LIST action that must finish before retrieval starts, since
    // performAction rejects a second concurrent action. With GetMessageSize off, the progress
    // total is 0.
    parts[1].total = (this.getMessageSizeEnabled ? getListSize() : 0);
    startAction(MODE_RETRIEVE);
  }

  public void retrieveHeaders()
    throws ControlException
  {
    int i = topLines;
    // topLines is -1 only for this call and is restored in finally, even when the action throws.
    topLines = -1;
    try
    {
      startAction(MODE_RETRIEVE);
    }
    finally
    {
      topLines = i;
    }
  }

  public void listMessages()
    throws ControlException
  {
    startAction(7);
  }

  public void listUniqueIds()
    throws ControlException
  {
    startAction(8);
  }

  public String encodeString(String dateText)
    throws ControlException
  {
    return DateUtils.parseDateIgnoringComment(dateText);
  }

  public void setOutputStream(OutputStream os)
    throws ControlException
  {
    // A non-null stream clears outputFile, so the branches in performAction and finishMessage that
    // open a file when its length is non-zero are skipped.
    super.outputStream = os;
    if (super.outputStream != null)
    {
      super.outputFile = "";
    }
  }

  /**
   * Echoes the command (status 0) and the reply line (status 1) to the listener, then throws
   * PROTOCOL_ERROR unless the reply starts with "+". A null command only reads and checks a reply,
   * as readGreeting does.
   */
  private void sendCommand(String command)
    throws ControlException
  {
    if (command != null) {
      synchronized (lock) {
        onStatus(0, command);
      }
    }
    sendCommandArg(command, "\r\n");
    synchronized (lock) {
          onStatus(1, responseLine);
      }
    if (!responseLine.startsWith("+")) {
      throw new ControlException(PROTOCOL_ERROR, (new StringBuffer("POP protocol error. ")).append(responseLine).append(".").toString());
    }
  }

  /**
   * Matching is by substring of the lowercased name, and the first branch that matches wins, so
   * "Reply-To" lands in replyTo before the "to" test. A later header of the same kind overwrites
   * an earlier one.
   */
  private void parseHeaders()
  {
    for (int i = 0; i < headers.size(); i++)
    {
      NameValue header = (NameValue)headers.get(i);
      if (header.name.toLowerCase().indexOf("subject") >= 0)
        subject = header.value;
      else if (header.name.toLowerCase().indexOf("from") >= 0)
        from = header.value;
      else if (header.name.toLowerCase().indexOf("date") >= 0)
        date = header.value;
      else if (header.name.toLowerCase().indexOf("cc") >= 0)
        cc = header.value;
      else if (header.name.toLowerCase().indexOf("reply-to") >= 0)
        replyTo = header.value;
      else
      if (header.name.toLowerCase().indexOf("to") >= 0)
        to = header.value;
    }
  }

  /**
   * Starts a fresh decoder buffer for each retrieval, so getDecodedBody returns only this
   * message's body.
   */
  private void resetMessageState()
  {
    to = "";
    replyTo = "";
    cc = "";
    date = "";
    from = "";
    subject = "";
    lastHeaderName = "";
    headers.clear();
    mimeDecoder = new ByteBuffer();
  }

  private void waitForReply()
    throws ControlException
  {
    // processEvents runs the receive path, which resets readState to 0 on the terminating line or
    // on an unparsable LIST/UIDL line.
    synchronized (lock) {
        setAwaitingReply(true);
 
	        while (readState != 0) {
	          processEvents();
	        }
    }

    setAwaitingReply(false); 
  }

  private void readStat() throws ControlException
  {
    sendCommand("STAT");
    // Assumes a reply shaped like "+OK 5 1200": the search for a space starts past "+OK ",
    // substring(4, i) gives 5 messages and the rest gives 1200 bytes.
    int i = responseLine.indexOf(32, 5);

    messageCount = Integer.parseInt(responseLine.substring(4, i));

    totalSize = Long.parseLong(responseLine.substring(i + 1));
  }

  public void reset()
  {
    super.reset();
    // Also clears headerCodec, whose content type and charset are set while headers are read.
    headerCodec.clear();
  }

  public boolean isIdle()
  {
    return pendingAction == 0;
  }

  public void startAction(int action)
    throws ControlException
  {
    performAction(action);
  }

  private void performAction(int action)
    throws ControlException
  {
    // Code 0 aborts and closes the connection instead of starting an action.
    if (action == 0)
    {
      abortAndClose();
      return;
    }
    synchronized (lock)
    {
      // The busy check and the claim on pendingAction happen under one lock, so two callers cannot
      // both start an action.
      if (pendingAction != 0)
      {
        throw new ControlException(174, "Busy performing current action.");
      }
      reset();
      pendingAction = action;
    }
    try
    {
      switch (action)
      {
      case 1:
        if (!isConnected())
        {
          connectToServer();
        }
        SignedRequestBuilder plainAuth;
        // authMechanism selects the login exchange: 0 USER/PASS, 1 CRAM-MD5, 2 NTLM, 3 APOP, 4
        // AUTH PLAIN, 5 DIGEST-MD5.
        switch (authMechanism)
        {
        case 0:
          sendCommand("USER " + username);
          sendCommand("PASS " + password);
          break;
        case 1:
          sendCommand("AUTH CRAM-MD5");

          // The CRAM-MD5 challenge is the text after the first space of the "+" reply;
          // computeDigest combines it with the username and password, and the result is encoded
          // before sending.
          sendCommand(ByteUtil.encode(computeDigest(ByteUtil.toByteArray(responseLine.substring(responseLine.indexOf(" ") + 1)), username, password)));

          break;
        case 3:
          sendCommand("APOP " + username + " " + computeApopDigest());

          break;
        case 5:
          DigestAuth digestAuth = new DigestAuth();
          digestAuth.cipherId = 1;
          digestAuth.digestUri = ("pop/" + getDigestUri());
          sendCommand("AUTH DIGEST-MD5");
          // Line breaks are removed from the built credentials so the DIGEST-MD5 response goes as
          // a single command line.
          digestAuth.processChallenge(responseLine.substring(responseLine.indexOf(" ") + 1));

          sendCommand(digestAuth.buildCredentials(username, password, authIdentity).replaceAll("\r\n", ""));
          break;
        case 4:
          plainAuth = new SignedRequestBuilder();
          plainAuth.cipherId = 1;

          sendCommand("AUTH PLAIN " + plainAuth.buildCredentials(username, password, authIdentity));

          break;
        case 2:
          // NTLM needs two round trips: first a message built with an empty challenge, then one
          // built from the challenge text after the first space of the server's reply.
          sendCommand("AUTH NTLM");

          sendCommand(signText("NTLM", username, password, remoteHost, ""));

          sendCommand(signText("NTLM", username, password, remoteHost, responseLine.substring(responseLine.indexOf(" ") + 1)));
        }
        break;

      case 2:
        if (isConnected())
          try
          {
            synchronized (lock) {
              onStatus(2, "Forcing disconnection from POP server.");
            }
            sendCommand("QUIT");
          }
          finally
          {
            // The connection is marked closed even when QUIT fails or the server rejects it.
            setConnected(false);
          }
        break;
      case 3:
        String command;
        recipients.clear();

          synchronized (lock) {
	        resetMessageState();
	        // For example, with messageIndex 3: topLines -1 sends "TOP 3 0", 0 sends "RETR 3", and
	        // 10 sends "TOP 3 10".
	        switch (topLines)
	        {
	        case -1:
	          command = "TOP " + messageIndex + " 0";
	          break;
	        case 0:
	          command = "RETR " + messageIndex;
	          break;
	        default:
	          command = "TOP " + messageIndex + " " + topLines;
	        }
          }
        sendCommand(command);

        // readState changes only after the command succeeds, so an error reply throws before any
        // header parsing begins.
        readState = 1;
        bytesRead = 0L;
        // When headers are included, the output opens before the header lines arrive. Otherwise
        // finishMessage opens it at the body, and the file holds the body alone.
        if (includeHeaders)
        {
          if (super.outputFile.length() != 0)
          {
            try
            {
            	openOutputFile(0L);              
            }
            catch (ControlException ex)
            {
              setLastError(ex);
              reportError(ex);
            }
          }
          onProgress(1);
        }
        waitForReply();
        // Runs after waitForReply, once every header line has been stored.
        parseHeaders();
        break;
      case 6:
        // An empty raw command sends nothing but still occupies and releases the action slot.
        if (pendingCommand.length() > 0) {
          sendCommand(pendingCommand);
        }
        break;
      case 4:
        sendCommand("DELE " + messageIndex);
        break;
      case 5:
        sendCommand("RSET");
        break;
      case 7:
        sendCommand("LIST");
        readState = 3;

        waitForReply();
        break;
      case 8:
        sendCommand("UIDL");
        readState = 4;
        waitForReply();
        break;
      case 9:
        readStat();
        break;
      case 10:
        sendCommand("LIST " + messageIndex);
        break;
      case 11:
        sendCommand("UIDL " + messageIndex);
      }
    }
    finally
    {
      synchronized (lock)
      {
        try
        {
          // Runs whether the action succeeded or threw. A stored error is rethrown through
          // throwPendingError, and pendingAction is cleared afterwards in every case so the client
          // is never left busy.
          if (lastError != null)
          {
            if (lastError.errorCode == 201)
            {
              // Error code 201 also drops the connection before the error is rethrown.
              disconnectQuietly();
            }
            throwPendingError();
          }
        }
        finally
        {
          pendingAction = 0;
          endAction();
        }
      }
    }
  }

  public void resolveState() {
    // resultState 3 matches no case in connectToServer, so the connection stays plain and only the
    // greeting is read.
    resultState = 3;
  }

  private void connectToServer()
  {
    // Counts and the APOP timestamp are reset for each new connection, and selectMessage(1) clears
    // per-message caches. APOP then fails unless the new greeting carries a timestamp.
    totalSize = 0L;
    messageCount = 0;
    serverTimestamp = null;

    onStatus(2, "Connecting to mail server.");
    openConnection();
    selectMessage(1);
   
    // Set when the greeting was already read before STLS, so it is not read a second time.
    boolean flg = false;
    // 1 starts TLS immediately. 0 does the same except on port 110, where it falls through to 2:
    // read the greeting, send STLS, then start TLS. Any other value leaves the connection plain.
    switch (resultState)
    {
    case 1:
      startSsl();
      break;
    case 0:
      // on port 110 the session is upgraded with STLS, on any other port security starts at once
      if (remotePort != 110)
      {
        startSsl();
        break;
      }
    case 2:
      readGreeting();
      flg = true;
      sendCommand("STLS");
      startSsl();
    }

    if (!flg)
      readGreeting();
  }

  private void readGreeting()
  {
    sendCommand((String) null);

    // For example, "+OK ready <12.34@srv>" yields the timestamp "<12.34@srv>".
    int i = responseLine.indexOf("<");
    if (i > -1)
    {
      // The timestamp runs from the first "<" through the next ">" (or to the end of the line if
      // there is none), brackets included.
      int j = responseLine.indexOf(">", i);
      serverTimestamp = (j > -1) ? responseLine.substring(i, j + 1) : responseLine.substring(i);
    }
  }

  private String computeApopDigest()
    throws ControlException
  {
    // serverTimestamp stays null when the greeting had no "<", and APOP then fails with code
    // 10000.
    if (serverTimestamp == null)
    {
      throw new ControlException(10000, "APOP timestamp not found.");
    }

    return ByteUtil.transform(8, ByteUtil.transform(6, serverTimestamp + password));
  }

  public EmailAddress getRecipient(int index)
    throws ControlException
  {
    ensureRecipient(index);
    return (EmailAddress)recipients.elementAt(index);
  }

  public void ensureRecipient(int index)
    throws ControlException
  {
    // Valid indexes run from 0 to getRecipientCount() - 1; an empty slot left by setRecipientCount
    // is filled with a new EmailAddress on first access.
    if ((index < 0) || (index >= recipients.size()))
    {
      throw new ControlException(202, "Invalid MessageRecipientIndex.");
    }
    if (recipients.elementAt(index) == null)
    {
      recipients.setElementAt(new EmailAddress(), index);
    }
  }

  public int getRecipientCount()
  {
    return recipients.size();
  }

  public void setRecipientCount(int count)
    throws ControlException
  {
    // Negative counts are ignored. Growing the vector pads it with null entries, and shrinking it
    // drops trailing recipients.
    if (count >= 0)
    {
      recipients.setSize(count);
    }
  }

  public String getDigestUri()
  {
    return remoteHost;
  }

  public void setHost(String host)
    throws ControlException
  {
    setRemoteHost(host);
  }

  public int getStatus()
  {
    return remotePort;
  }

  public void setTimeout(int port)
    throws ControlException
  {
    setRemotePort(port);
  }

  /** The action timeout in seconds (setTimeout(int) here sets the port, the name teltetix.Pop calls). */
  public void setTimeoutSeconds(int seconds)
  {
    super.setTimeout(seconds);
  }

  public void setUsername(String user)
  {
    username = ((user != null) ? user : "");
  }

  public void setPassword(String secret)
  {
    password = ((secret != null) ? secret : "");
  }

  public String getUniqueId()
  {
    // Sends "UIDL n" for the selected message. For the reply "+OK 3 abc", the text after the space
    // following "3" gives "abc"; any failure yields "".
    if (!isConnected())
    {
      return "";
    }
    try
    {
      performAction(11);

      return responseLine.substring(responseLine.indexOf(32, 4) + 1);
    }
    catch (Exception exception)
    {
    }
    return "";
  }

  public int getMessageCount()
  {
    // Each call sends STAT; if it fails, the count from the last successful STAT is returned,
    // which is 0 right after connecting.
    try
    {
      performAction(9);
    }
    catch (Exception exception)
    {
    }

    return messageCount;
  }

  public long getTotalSize()
  {
    try
    {
      performAction(9);
    }
    catch (Exception exception)
    {
    }

    return totalSize;
  }

  public void selectMessage(int index)
  {
    synchronized (lock)
    {
      // Indexes below 1 become 1. Selecting a message drops its cached headers, decoder and LIST
      // size.
      messageIndex = (index < 1 ? 1 : index);
      headers.clear();
      mimeDecoder = null;
      sizeCache = 0;
    }
  }

  public int getListSize()
  {
    if (!isConnected())
    {
      return 0;
    }
    // A cached size of 0 triggers a new "LIST n" on each call. For "+OK 3 1200" the result is
    // 1200, and failures keep 0.
    if (sizeCache == 0) {
      try
      {
        performAction(10);

        sizeCache = Integer.parseInt(responseLine.substring(responseLine.indexOf(32, 4) + 1));
      }
      catch (Exception exception)
      {
      }
    }
    return sizeCache;
  }

  public void setTopLines(int lines)
  {
    // Zero or negative values mean RETR; only retrieveHeaders sets -1.
    topLines = (lines > 0 ? lines : 0);
  }

  public void sendRawCommand(String command)
    throws ControlException
  {
    // A null command becomes "", which performAction skips sending.
    pendingCommand = (command != null ? command : "");
    performAction(6);
  }

  public Vector getHeaders()
  {
    synchronized (lock) {
    	// Returns the live vector, which the next retrieval or selectMessage clears.
    	return headers;
    }
  }

  public String getDecodedBody()
  {
    synchronized (lock)
    {
      // The decoder is null after selectMessage until the next retrieval creates it. If getString
      // fails, the raw buffer text is returned.
      if (mimeDecoder == null)
      {
        return "";
      }
      try
      {
        return mimeDecoder.getString();
      }
      catch (ControlException ex)
      {
      }
      return mimeDecoder.toString();
    }
  }

  public String getHeadersText()
  {
    String text = "";
    // Continuation entries have an empty name and are written without "Name:", so "Subject" with
    // value "Hi" gives "Subject: Hi\r\n".
    for (int i = 0; i < headers.size(); i++)
    {
      if (((NameValue)headers.elementAt(i)).name.length() > 0)
      {
        text = text + ((NameValue)headers.elementAt(i)).name + ":";
      }
      text = text + " " + ((NameValue)headers.elementAt(i)).value + "\r\n";
    }
    return text;
  }

  public void parseHeaderText(String text)
  {
    MimeHeaders.parseInto(headers, text);
  }

  public void notifyConnectionStatus(String connectionEvent, int statusCode, String description, String parameters)
  {
    if (eventListener != null)
      eventListener.fireConnectionStatus(connectionEvent, statusCode, description);
  }

  public void notifyConnected(int statusCode, String description)
  {
    // Status 0 means success; any other status reports CONNECTION_ERROR through reportError.
    if (statusCode == 0)
    {
      onStatus(2, "Connected.");
    }
    else
    {
      reportError(new ControlException(172, "Error communicating with server."));
    }
  }

  public void notifyDisconnected(int statusCode, String description)
  {
    if (statusCode == 0)
    {
      onStatus(2, "Disconnected.");
    }
    else
    {
      reportError(new ControlException(172, "Error communicating with server."));
    }
  }

  /**
   * Switches from headers to body. Without includeHeaders, the output file opens here, so headers
   * stay out of it; dotPending is set because the body starts at a line start.
   */
  private void finishMessage()
  {
    if ((!includeHeaders) && (super.outputFile.length() != 0))
    {
      try
      {
        openOutputFile(0L);
      }
      catch (ControlException ex)
      {
        setLastError(ex);
        reportError(ex);
      }
    }

    dotPending = true;
    readState = 2;
    onProgress(1);
    lastHeaderIndex = -1;
  }

  public void processReceived(byte[] data, boolean eol)
  {
    int i;

    // A lone "." line during headers (for example after TOP n 0) moves to the body state first.
    // The body case then sees the lone dot, closes the output and resets readState to 0, ending
    // waitForReply.
    if ((readState == 1) && (eol) && (data.length == 1) && (data[0] == 46))
    {
      finishMessage();
    }
    int j;
    String line;
    String fieldName;
    String fieldValue;
    switch (readState)
    {
    case 0:
      super.processReceived(data, eol);
      break;
    // Header state; MODE_LOGIN here only stands for readState 1.
    case MODE_LOGIN:
      if (includeHeaders)
      {
        try
        {
          writeData(data, eol ? ProtocolBase.CRLF : ProtocolBase.EMPTY_BYTES);
        }
        catch (ControlException ex)
        {
          setLastError(ex);
          reportError(ex);
        }
        if (mimeDecoder != null)
        {
          mimeDecoder.append(data).append(eol ? ProtocolBase.CRLF : ProtocolBase.EMPTY_BYTES);
        }
      }
      if (eol)
      {
        // A blank line ends the headers, so the body begins with the next line.
        if (data.length == 0)
        {
          if (parts[1].total >= super.delimiter.length)
          {
            parts[1].total -= super.delimiter.length;
          }
          finishMessage();
        }
        else
        {
          // The progress total shrinks by each header line plus its delimiter, only while it stays
          // non-negative, so the remaining total covers the body.
          if (parts[1].total >= data.length + super.delimiter.length)
          {
            parts[1].total -= data.length + super.delimiter.length;
          }
          line = ByteUtil.toText(data);

          fieldName = MimeHeaders.getFieldName(line);

          fieldValue = MimeHeaders.getFieldValue(line);
          if (autoDecodeHeaders)
          {
            fieldValue = headerCodec.decodeHeader(fieldValue);
          }
          // An empty field name marks a continuation line, which addHeader appends to the previous
          // header.
          addHeader(fieldName, fieldValue);
          if (fieldName.length() > 0)
          {
            if (fieldName.equalsIgnoreCase("TO"))
            {
              AddressParser.setAddresses(recipients, fieldValue, 0);
            }
            else if (fieldName.equalsIgnoreCase("CC"))
            {
              AddressParser.setAddresses(recipients, fieldValue, 1);
            }
          }
          else if ((fieldValue.length() > 0) && (lastHeaderIndex > -1))
          {
            try
            {
              if ("TO".equalsIgnoreCase(((NameValue)headers.elementAt(lastHeaderIndex)).name))
              {
                AddressParser.setAddresses(recipients, fieldValue, 0);

              }
              else if ("CC".equalsIgnoreCase(((NameValue)headers.elementAt(lastHeaderIndex)).name))
              {
                AddressParser.setAddresses(recipients, fieldValue, 1);
              }
            }
            catch (ControlException ex)
            {
              setLastError(ex);
              reportError(ex);
            }
          }
          if (fieldName.length() > 0)
          {
            lastHeaderName = fieldName;
          }
          // lastHeaderName persists across continuation lines, so a folded Content-Type value also
          // updates the content type and the decoder charset.
          if (lastHeaderName.equalsIgnoreCase("Content-Type"))
          {
            headerCodec.setContentType(fieldValue);
            if (mimeDecoder != null)
            {
              mimeDecoder.setCharset(headerCodec.getContentCharset());
            }
          }
        }
      }
      break;
    case 2:
      i = data.length;
      // a line holding only "." ends the body; any other leading "." at a line start is dot-stuffing
      if ((dotPending) && (i > 0) && (data[0] == 46))
      {
        i--;
        if (i == 0)
        {
          closeOutput();
          onStateChanged(1);
          readState = 0;
          LockUtil.signal(lock);
          return;  
        }
        // For example, a stuffed line "..end" is sent on as ".end".
        byte[] stuffedLine = data;
        data = new byte[i];
        System.arraycopy(stuffedLine, 1, data, 0, i);
      }
      // A chunk without end of line leaves the next chunk mid-line, where a leading "." is
      // ordinary data.
      dotPending = eol;
      // bytesRead counts unstuffed bytes plus 2 per line end, so "ab" with end of line adds 4.
      bytesRead += i;
      if (eol)
      {
        bytesRead += 2L;
      }
      try
      {
        writeData(data, eol ? ProtocolBase.CRLF : ProtocolBase.EMPTY_BYTES);
      }
      catch (ControlException ex)
      {
        setLastError(ex);
        reportError(ex);
      }
      if (mimeDecoder != null)
      {
        mimeDecoder.append(data).append(eol ? ProtocolBase.CRLF : ProtocolBase.EMPTY_BYTES);
      }
      // Output and decoder get the raw bytes; only the listener copy is converted when a charset
      // is known.
      if (headerCodec.getCharset().length() > 0)
      {
        data = ByteUtil.toByteArray(headerCodec.decode(data));
      }
      notifyTransfer(1, bytesRead, data, eol);

      break;
    case 3:
      line = headerCodec.decode(data);

      // A LIST line such as "2 4096" reports message 2 with 4096 bytes. The final "." line has no
      // space, so parsing throws and readState returns to 0, ending the wait.
      j = line.indexOf(32);
      try
      {
        notifyMessageCount(Integer.parseInt(line.substring(0, j)), Integer.parseInt(line.substring(j + 1)));
      }
      catch (Exception ex)
      {
        readState = 0;
      }
      break;

    case 4:
      line = headerCodec.decode(data);

      // UIDL lines such as "2 abc" report message 2 with identifier "abc". The terminating "."
      // fails the parse the same way as in LIST.
      j = line.indexOf(32);
      try
      {
        notifyMessageList(Integer.parseInt(line.substring(0, j)), line.substring(j + 1));
      }
      catch (Exception ex)
      {
        readState = 0;
      }
    }
  }

  public void onProgress(int direction)
  {
    if (eventListener != null)
      eventListener.fireStartTransfer(direction);
  }

  public void notifyTransfer(int direction, long totalSize, byte[] dataBuf, boolean endFlag)
  {
    if (eventListener != null) {
      // The percentage is taken against the total stored in parts[direction], which for retrievals
      // is the size set in retrieveMessage.
      eventListener.fireTransfer(direction, totalSize,
          parts[direction].percentOf(totalSize), dataBuf, endFlag);
    }
  }

  public void onData(int direction, long offset, byte[] dataBuf)
  {
    if (eventListener != null) {
      eventListener.fireTransfer(direction, offset,
          parts[direction].percentOf(offset), dataBuf, false);
    }
  }

  public void onStateChanged(int direction)
  {
    if (eventListener != null)
      eventListener.fireEndTransfer(direction);
  }

  public void fireError(int errorCode, String description)
  {
    if (eventListener != null)
      eventListener.fireError(errorCode, description);
  }

  public void notifyMessageCount(int index, int size)
  {
    if (eventListener != null)
      eventListener.fireMessageList(index, "", size);
  }

  public void notifyMessageList(int index, String uniqueId)
  {
    if (eventListener != null)
      eventListener.fireMessageList(index, uniqueId, 0);
  }

  public void onStatus(int direction, String message)
  {
    if (eventListener != null)
      eventListener.firePITrail(direction, message);
  }

  /**
   * With a limit, a continuation line is appended while the count is at most maxHeaders, but a new
   * header is added only below it. The listener hears every header line either way.
   */
  public void addHeader(String name, String value)
  {
    if ((name.length() == 0) && !headers.isEmpty() && ((maxHeaders == -1) || (headers.size() <= maxHeaders)))
    {
      ((NameValue)headers.lastElement()).appendValue(value);

    }
    else if (((maxHeaders == -1) || (headers.size() < maxHeaders)))
    {
      headers.addElement(new NameValue(name, value));
      lastHeaderIndex = (headers.size() - 1);
    }
    if (eventListener != null)
      eventListener.fireHeader(name, value);
  }
}
