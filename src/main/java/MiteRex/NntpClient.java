package MiteRex;

import java.io.OutputStream;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* <b>NNTP class.</b>
* <p>
* Connects to a news server, lists groups, retrieves article headers, bodies and overview data, searches headers
* with XPAT and posts articles.</p>
*/
public class NntpClient extends SecureChannel {
  /** Protocol Error. */
  final public static int ERROR_PROTOCOL = 181;
  /** Server Error. */
  final public static int ERROR_SERVER = 182;
  /** Not Used. */
  final public static int ERROR_RESERVED_C = 183;
  /** Please specify a sender. */
  final public static int ERROR_NO_SENDER = 184;
  /** Please specify a subject. */
  final public static int ERROR_NO_SUBJECT = 185;
  /** Please specify a newsgroup to post to. */
  final public static int ERROR_NO_NEWSGROUP = 186;
  /** Busy performing current action. */
  final public static int ERROR_BUSY = 187;

  /**
   * Bytes of body data received in the current response, counting 2 for each line end; reset by
   * awaitResponse.
   */
  private int transferredBytes = 0;

  static final protected int ACTION_NONE = 0;
  static final protected int ACTION_CONNECT = 1;
  static final protected int ACTION_DISCONNECT = 2;
  static final protected int ACTION_LISTGROUPS = 3;
  static final protected int ACTION_LISTNEWGROUPS = 4;
  static final protected int ACTION_GETOVERVIEW = 5;
  static final protected int ACTION_GETARTICLE = 6;
  static final protected int ACTION_GETHEAD = 7;
  static final protected int ACTION_GETBODY = 8;
  static final protected int ACTION_POST = 9;
  static final protected int ACTION_RESET3 = 10;

  static final protected int ACTION_XPAT = 11;
  static final protected int ACTION_SENDTEXT = 12;
  static final protected int ACTION_SELECTGROUP = 13;

  /** The action being performed; 0 when idle. */
  public int currentAction = 0;

  static final protected int COMMAND_NONE = 0;
  static final protected int COMMAND_ARTICLE = 1;
  static final protected int COMMAND_BODY = 2;
  static final protected int COMMAND_BODY_DATA = 3;
  static final protected int COMMAND_LISTGROUPS = 4;
  static final protected int COMMAND_OVERVIEW = 5;
  static final protected int COMMAND_XPAT = 6;

  /**
   * Selects how processReceived treats each incoming line. awaitResponse loops until it returns to
   * COMMAND_NONE, so every state must reach a terminator that sets it back.
   */
  private int commandState = COMMAND_NONE;

  /**
   * Maximum number of body lines kept in the body buffer; 0 means no limit.
   */
  public int bodyLineLimit = 0;

  /**
   * The max length of header lines sent to server.
   */
  public int maxHeaderLength = 80;

  /** The first article number of CurrentGroup. */
  public int firstArticle = 0;

  /** The last article number of CurrentGroup. */
  public int lastArticle = 0;

  /** The number of articles in CurrentGroup. */
  public int articleCount = 0;

  /**
   * Complete body lines seen in the current response; compared against bodyLineLimit.
   */
  private int bodyLineCount = 0;

  /** The value of the 'From' header field. */
  public String from = "";

  /** The value of the 'Reply-To' header field. */
  public String replyTo = "";

  /** The value of the 'Subject' header field. */
  public String subject = "";

  /**
   * The value of the 'Newsgroups' header field.
   * If no newsgroups are specified, posting uses the current newsgroup.
   */
  public String newsgroups = "";

  /** The value of the 'References' header field. */
  public String references = "";

  /** The value of the 'Organization' header field. */
  public String organization = "";

  /** Contains additional headers sent when posting. */
  public String extraHeaders = "";

  private String rawCommand = "";

  /**
   * Null unless prepareBuffers ran with a non-zero bufferMode; getHeaderText then returns "".
   */
  private StringBuffer headerBuffer = null;

  private ByteBuffer bodyBuffer = null;

  /** The user name for AUTHINFO USER. */
  public String userName = "";

  /** The user's password for AUTHINFO PASS. */
  public String password = "";

  /**
   * The currently selected newsgroup.
   * It is used for posting when {@link NntpClient#newsgroups} is empty.
   */
  public String currentGroup = "";

  /** The article to fetch (number or message ID). */
  public String articleId = "";

  /**
   * Name of the last header line that carried a name, so continuation lines are folded into the
   * same field.
   */
  private String headerName = "";

  /** The date and time after which new groups are listed. */
  public String newGroupsDate = "000101 000000";

  /** The range of articles for which overview data is requested. */
  public String overviewRange = "-";

  /**
   * The name of the header whose contents will be searched.
   *
   * @see NntpClient#xpatPattern
   * @see NntpClient#xpatRange
   */
  public String xpatHeader = "";

  /**
   * The <i>wildmat</i> pattern to be searched for in XpatHeader.
   *
   * @see NntpClient#xpatHeader
   * @see NntpClient#xpatRange
   */
  public String xpatPattern = "";

  /**
   * The range of articles to search.
   *
   * @see NntpClient#xpatPattern
   * @see NntpClient#xpatHeader
   */
  public String xpatRange = "";

  /**
   * Collects the partial chunks of a LIST, XOVER or XPAT line until the chunk that ends the line
   * arrives.
   */
  private ByteBuffer lineBuffer = new ByteBuffer();

  /**
   * True when the previous body chunk ended a line, so only a dot at the start of a line is
   * treated as a terminator or as dot-stuffing.
   */
  private boolean lastChunkEnd = false;

  /** The value of the 'Date' header of the retrieved article. */
  public String articleDate = "";

  /** The value of the 'Message-ID' header of the retrieved article. */
  public String messageId = "";

  private NntpBean eventListener = null;

  public Vector headerList = new Vector();

  public Vector articleInfoList = new Vector();

  public Vector groupInfoList = new Vector();

  /**
   * Specifies the maximum number of HeaderList records kept; -1 (default) means no limit.
   * Once this limit is reached, additional headers are no longer added to HeaderList, but the header event still fires.
   */
  private int headerLimit = -1;
  private boolean lastHeaderKept = false;

  /**
   * -1 means no limit and 0 stores nothing; events still fire for entries that are not stored.
   */
  private int articleInfoLimit = -1;

  private int groupInfoLimit = -1;

  /**
   * The listener is taken from keyHandle only when it is an NntpBean; setListener can replace it
   * later.
   */
  public NntpClient(Object keyHandle, Object selectParam) {
    super(keyHandle, selectParam);
    if (keyHandle instanceof NntpBean)
      eventListener = (NntpBean) keyHandle;
    try {
      setTimeout(5);
      // Standard NNTP ports: 563 with SSL, 119 otherwise. A failure to set the timeout or port is
      // ignored, so construction never fails on it.
      setRemotePort(presetState == 1 ? 563 : 119);
    } catch (ControlException ce) {
    }
    expectedStatus = 119;
    setDelimiter(ProtocolBase.LINE_END);
    // Header fields start empty, because received header values are appended to them.
    resetState();
  }

  public void setListener(Object x) {
    if (x instanceof NntpBean)
      eventListener = (NntpBean) x;
    super.setListeners(x);
  }

  /** Gets or sets a configuration setting; returns its value when it is queried. */
  public String readHeader(NameValuePair nv0) throws ControlException {
    // Queried with no value, a setting returns its current value as text; when assigned, it
    // returns "". Names not handled here go to the base class.
    if (nv0.matchesName("MaxHeaderLength")) {
      if (nv0.valueless) {
        return "" + maxHeaderLength;
      }
      // Goes through the setter, so a negative value becomes 0.
      setMaxHeaderLength(nv0.asInt());
    } else if (nv0.matchesName("ArticleInfoLimit")) {
      if (nv0.valueless) {
        return "" + articleInfoLimit;
      }
      articleInfoLimit = nv0.asInt();
    } else if (nv0.matchesName("GroupInfoLimit")) {
      if (nv0.valueless) {
        return "" + groupInfoLimit;
      }
      groupInfoLimit = nv0.asInt();
    } else if (nv0.matchesName("HeaderLimit")) {
      if (nv0.valueless) {
        return "" + headerLimit;
      }
      headerLimit = nv0.asInt();
    } else {
      return super.readHeader(nv0);
    }
    return "";
  }

  /** Connects to the server and logs in if a user name or password is set. */
  public void connect() throws ControlException {
    execute(ACTION_CONNECT);
  }

  /** Disconnects from the server. */
  public void disconnect() throws ControlException {
    execute(ACTION_DISCONNECT);
  }

  /** Gets the article specified by ArticleId from the server. */
  public void getArticle() throws ControlException {
    execute(ACTION_GETARTICLE);
  }

  /** Gets the body of the article specified by ArticleId. */
  public void getBody() throws ControlException {
    execute(ACTION_GETBODY);
  }

  /** Gets the headers of the article specified by ArticleId. */
  public void getHead() throws ControlException {
    execute(ACTION_GETHEAD);
  }

  /** Gets overview information (XOVER) for the articles in OverviewRange. */
  public void getOverview() throws ControlException {
    execute(ACTION_GETOVERVIEW);
  }

  /**
   * Searches a header of a range of articles for a wildmat pattern (XPAT).
   *
   * @see NntpClient#xpatHeader
   * @see NntpClient#xpatPattern
   * @see NntpClient#xpatRange
   */
  public void searchXpat() throws ControlException {
    execute(ACTION_XPAT);
  }

  /** Lists the newsgroups available on the server. */
  public void listGroups() throws ControlException {
    execute(ACTION_LISTGROUPS);
  }

  /** Lists the newsgroups created since NewGroupsDate. */
  public void listNewGroups() throws ControlException {
    execute(ACTION_LISTNEWGROUPS);
  }

  public String encodeText(String strText) throws ControlException {
    return DateUtils.parseDateIgnoringComment(strText);
  }

  /** Posts an article built from the header fields and the body. */
  public void postArticle() throws ControlException {
    execute(ACTION_POST);
  }

  /** Resets the article, header and search properties. */
  public void reset3() throws ControlException {
    execute(ACTION_RESET3);
  }

  /** Sets an output stream for received data; setting one clears the output file name. */
  public void setOutputStream(OutputStream os) throws ControlException {
    super.outputStream = os;
    if (super.outputStream != null)
      super.outputFile = "";
  }

  /** Sends a string to the server. */
  public void sendString(String sendText) throws ControlException {
    try {
      sendText(sendText);
    } catch (ControlException x) {
      throw x;
    }
  }

  /**
   * Sends one command and reads replies until a 2xx or 3xx status. 3xx is the protocol's continue
   * reply that POST and AUTHINFO USER expect. Any other status, or an empty line, throws
   * ERROR_PROTOCOL with the reply text.
   */
  private void sendCommand(String cmd) throws ControlException {
    boolean errorFound = false;

    // the password is not echoed to the protocol trail
    if (cmd != null)
      onStatus(0, cmd.startsWith("AUTHINFO PASS ") ? "AUTHINFO PASS ********" : cmd);
    // connectAndLogin passes null to check the greeting reply; no trail line is written for it.
    sendCommand(cmd, null, "\r\n");

    while (true) {
      onStatus(1, responseLine);
      int pos = responseLine.length();
      // A fourth character of '-' marks a continuation line, and reading goes on until the final
      // line.
      if (pos > 3 && responseLine.charAt(3) == '-') {
        // continuation line of a multi-line reply
      } else if (pos > 0) {
        switch (responseLine.charAt(0)) {
          case '1':
            // informational reply, keep reading
            break;
          case '2':
          case '3':
            return;
          default:
            errorFound = true;
            break;
        }
      } else {
        errorFound = true;
      }

      if (errorFound)
        throw new ControlException(ERROR_PROTOCOL, "NNTP protocol error. " + responseLine + ".");

      // Only reached for 1xx replies or continuation lines.
      waitForResponse();
    }
  }

  /** Reads the server's multi-line response until the command state returns to none. */
  private void awaitResponse(int nState) throws ControlException {
    // Clear the list that the response is collected into
    switch (nState) {
    // Lists are cleared only for the states that fill them, so a BODY request keeps the header
    // list of an earlier fetch.
    case COMMAND_ARTICLE:
      headerList.clear();
      lastHeaderKept = false;
      break;
    case COMMAND_LISTGROUPS:
      groupInfoList.clear();
      break;
    case COMMAND_OVERVIEW:
      articleInfoList.clear();
      break;
    default:
      break;
    }
    // processReceived sets the state back to COMMAND_NONE on the terminating line.
    commandState = nState;
    transferredBytes = 0;
    lineBuffer.clear();

    // The reply line paused the reader (a line engine takes one reply line a wait): the listing is
    // read on until its terminating line.
    setEventsEnabled(true);
    while (commandState != COMMAND_NONE) {
      // A connection dropped before the terminator ends the wait with error 32000 instead of
      // looping.
      if (!isConnected()) {
        throw new ControlException(32000, "Connection closed.");
      }
      doEvents();
    }

    setEventsEnabled(false);
  }

  /**
   * Clears the article, posting and search fields and drops both buffers. articleId, currentGroup,
   * newGroupsDate and overviewRange are kept.
   */
  private void resetState() {
    headerName = "";
    articleDate = "";
    xpatRange = xpatPattern = xpatHeader = rawCommand = "";
    super.inputFile = "";
    // These must be empty before a fetch, because processReceived appends header values to them.
    extraHeaders = organization = references = newsgroups = subject = messageId = articleDate = replyTo = from = "";
    headerBuffer = null;
    bodyBuffer = null;
    bodyLineCount = 0;
  }

  /**
   * Does nothing when already connected. AUTHINFO USER and AUTHINFO PASS are each sent only when
   * set, USER first.
   */
  private void connectAndLogin() throws ControlException {
    if (!isConnected()) {
      onStatus(2, "Connecting to news server.");
      complete();
      try {
        sendCommand(null);

        if (userName.length() > 0) {
          sendCommand("AUTHINFO USER " + userName);
        }

        if (password.length() > 0) {
          sendCommand("AUTHINFO PASS " + password);
        }
      } catch (ControlException ce) {
        // An error from QUIT is dropped, so the login failure is the one rethrown.
        try {
          quit();
        } catch (ControlException ex) {
        }

        throw ce;
      }
    }
  }

  /** Close connection. */
  private void quit() throws ControlException {
    if (isConnected()) {
      try {
        onStatus(2, "Forcing disconnection from NNTP server.");
        // closeConnection runs in finally, so the connection closes even when QUIT fails.
        sendCommand("QUIT");
      } finally {
        disconnectQuietly();
      }
    }
  }

  /** Sends POST, the headers, the body and the terminating line. */
  private void postMessage() throws ControlException {
    // Checks run in this order before anything is sent: sender, subject, then a newsgroup.
    if (from.length() == 0)
      throw new ControlException(ERROR_NO_SENDER, "Please specify a sender (From).");

    if (this.subject.length() == 0)
      throw new ControlException(ERROR_NO_SUBJECT, "Please specify a subject (Subject).");

    if (newsgroups.length() == 0 && currentGroup.length() == 0)
      throw new ControlException(ERROR_NO_NEWSGROUP, "Please specify at least a newsgroup to post to (CurrentGroup or Newsgroups).");

    // Newsgroups wins; CurrentGroup is used only when Newsgroups is empty.
    String newsgroupsTemp = (newsgroups.length() > 0) ? newsgroups : currentGroup;

    // POST must get its 3xx reply before the headers go out, or sendCommand throws.
    sendCommand("POST");

    StringBuffer buffer = new StringBuffer();

    buffer.append(headerCodec.encodeHeader("From: ", from, maxHeaderLength) + "\r\n");
    buffer.append(headerCodec.encodeHeader("Subject: ", subject, maxHeaderLength) + "\r\n");
    buffer.append(headerCodec.encodeHeaderLine("Newsgroups: " + newsgroupsTemp, maxHeaderLength) + "\r\n");

    // Add Content-Type unless the extra headers start a line with it
    if (headerCodec.getCharset().length() > 0) {
      int nPos = extraHeaders.toLowerCase().indexOf("content-type:");
      // Content-Type is skipped only when "content-type:" (any case) first appears at the very
      // start of extraHeaders or right after a CRLF. Example: in "X-A: 1\r\nContent-Type:
      // text/html" the match is at 8 and the CRLF at 6; 6 + 2 = 8, so none is added. In "X-Note:
      // content-type: x" the match at 8 has no CRLF before it, so one is added.
      if ((nPos == -1) || ((nPos > 0) && ((extraHeaders.lastIndexOf("\r\n", nPos) + 2) != nPos))) {
        buffer.append(headerCodec.encodeHeaderLine("Content-Type: text/plain; charset=" + headerCodec.getCharset(), maxHeaderLength) + "\r\n");
      }
    }

    if (replyTo.length() > 0)
      buffer.append(headerCodec.encodeHeader("Reply-To: ", replyTo, maxHeaderLength) + "\r\n");

    if (references.length() > 0)
      buffer.append(headerCodec.encodeHeaderLine("References: " + references, maxHeaderLength) + "\r\n");

    if (organization.length() > 0)
      buffer.append(headerCodec.encodeHeader("Organization: ", organization, maxHeaderLength) + "\r\n");

    // Appended as given; the CRLF below ends the header block only if extraHeaders already ends
    // with CRLF.
    if (extraHeaders.length() > 0)
      buffer.append(extraHeaders);

    buffer.append("\r\n");
    // End of headers
    sendText(buffer.toString());

    // The progress total is the input file size plus the buffered body. Example: a 100-byte body
    // and a 400-byte file give 500. With neither, no transfer events fire.
    long inputSize = getInputSize();
    long nSize = inputSize;
    if (bodyBuffer != null)
      nSize += bodyBuffer.length;

    if (nSize != 0) {
      parts[0].total = nSize;
      super.bytesReceived = 0;
      onProgress(0);

      // The body text is sent before the contents of InputFile.
      if (bodyBuffer != null)
        sendStream(new DotStuffingInputStream(new java.io.ByteArrayInputStream(bodyBuffer.toByteArray())), 2, 0, false, null);

      if (inputSize != 0)
        sendFile(super.inputFile, 2, 1, false);

      onStateChanged(0);
    }

    // This line end always precedes the terminating dot.
    sendBytesNoWait(ProtocolBase.LINE_END);

    // End of article
    sendCommand(".");
  }

  /** Sends the XPAT command for the current header, range and pattern. */
  private void sendXpatCommand() throws ControlException {
    // The three values are joined with single spaces as given; empty values still leave their
    // separators.
    sendCommand("XPAT " + xpatHeader + " " + xpatRange + " " + xpatPattern);
  }

  /** Selects CurrentGroup and reads its article count and range from the reply. */
  private void selectGroup() throws ControlException {
    // The GROUP reply is "211 count first last group", and fields two to four fill the counts. A
    // missing or non-numeric field, or an error reply, clears CurrentGroup and throws.
    try {
      sendCommand("GROUP " + currentGroup);
      FieldSplitter pieces = new FieldSplitter(responseLine, " ");
      pieces.nextField();
      articleCount = Integer.parseInt(pieces.nextField());
      firstArticle = Integer.parseInt(pieces.nextField());
      lastArticle = Integer.parseInt(pieces.nextField());
    } catch (NumberFormatException nfe) {
      currentGroup = "";
      throw new ControlException(ERROR_PROTOCOL, "NNTP protocol error.");
    } catch (ControlException ce) {
      currentGroup = "";
      throw (ce);
    }
  }

  /**
   * Header fields are reset on every fetch; the buffers exist only when bufferMode is non-zero.
   */
  private void prepareBuffers() {
    resetState();
    if (flushTimer != 0) {
      headerBuffer = new StringBuffer();
      bodyBuffer = new ByteBuffer();
    }
  }

  //--------------------------------------------------------------------------
  // Response line handlers
  //--------------------------------------------------------------------------

  /** Parses a LIST line: group, last, first, posting flag. */
  private void parseGroupLine(String ln) throws ControlException {
    // LIST lines give the last article number before the first. Missing fields come back as "". If
    // the first number is bad, both stay 0; if only the last is bad, it alone stays 0.
    FieldSplitter pieces = new FieldSplitter(ln, " ");
    String strGroup = pieces.nextField();
    String strLastString = pieces.nextField();
    String strFirstString = pieces.nextField();
    // Posting counts as allowed only when the fourth field matches "Y".
    boolean bPosts = StringUtil.sameText(pieces.nextField(), "Y");
    int nFirst = 0;
    int nLast = 0;
    try {
      nFirst = Integer.parseInt(strFirstString);
      nLast = Integer.parseInt(strLastString);
    } catch (NumberFormatException nfe1) {
    }

    addGroupInfo(strGroup, nFirst, nLast, bPosts);
  }

  /** Parses a tab-separated XOVER line. */
  private void parseOverviewLine(String ln) throws ControlException {
    // XOVER fields arrive in this order: number, subject, from, date, message ID, references,
    // bytes, lines. Anything after them is passed on as the remainder. Only subject and from are
    // header-decoded.
    FieldSplitter pieces = new FieldSplitter(ln, "\t");

    int nNum = 0;

    String strNum = pieces.nextField();

    String strSubject = headerCodec.decodeHeader(pieces.nextField());
    String strAuthor = headerCodec.decodeHeader(pieces.nextField());

    String strDate = pieces.nextField();

    String strMsgId = pieces.nextField();

    String strReferences = pieces.nextField();

    int nBytes = 0;
    String strBytes = pieces.nextField();

    int nLines = 0;
    String strLines = pieces.nextField();

    // Parsing stops at the first bad number, so later ones stay 0. Example: number "12", bytes "",
    // lines "40" gives 12, 0, 0.
    try {
      nNum = Integer.parseInt(strNum);
      nBytes = Integer.parseInt(strBytes);
      nLines = Integer.parseInt(strLines);
    } catch (NumberFormatException nfe) {
    }

    addArticleInfo(nNum, strSubject, strAuthor, strDate, strMsgId, strReferences, nBytes, nLines, pieces.remainder());
  }

  /** Parses an XPAT line: article number followed by the matching header text. */
  private void parseXpatLine(String ln) throws ControlException {
    // Tokens split on whitespace, so only the first word after the article number is passed on:
    // "42 Re: hello" gives 42 and "Re:". A short line or a bad number becomes a ControlException.
    try {
      StringTokenizer pieces = new StringTokenizer(ln);
      notifyGroupSearch(Integer.parseInt(pieces.nextToken()), pieces.nextToken());
    } catch (Exception ex) {
      throw new ControlException(ex);
    }
  }

  /** Resets the component state. */
  public void reset() {
    super.reset();
    headerCodec.clear();
  }

  /** Returns whether no action is being performed. */
  public boolean isIdle() {
    return currentAction == 0;
  }

  /** Executes the specified action. */
  public void execute(int action) throws ControlException {
    runAction(action);
  }

  /**
   * ACTION_NONE only pumps events. Only one action runs at a time; a call made while one is
   * running throws ERROR_BUSY.
   */
  private void runAction(int nAction) throws ControlException {
    if (nAction == ACTION_NONE) {
      doEvents();
      return;
    }

    if (currentAction != ACTION_NONE) {
      throw new ControlException(ERROR_BUSY, "Busy performing current action.");
    }

    reset();

    // Every action except connect and disconnect needs a live connection
    if (!isConnected() && (nAction != ACTION_CONNECT) && (nAction != ACTION_DISCONNECT))
      connectAndLogin();

    // The automatic connect above runs before currentAction is set and outside the try, so its
    // errors reach the caller directly.
    currentAction = nAction;
    try {
      switch (nAction) {
      case ACTION_CONNECT:
        connectAndLogin();
        break;
      case ACTION_DISCONNECT:
        quit();
        break;
      case ACTION_LISTGROUPS:
        sendCommand("LIST");
        awaitResponse(COMMAND_LISTGROUPS);
        break;
      case ACTION_LISTNEWGROUPS:
        sendCommand("NEWGROUPS " + newGroupsDate);
        awaitResponse(COMMAND_LISTGROUPS);
        break;
      case ACTION_GETOVERVIEW:
        // With headerCodec mode 1 the charset is forced to ISO-2022-JP before the data is read;
        // BODY does the same.
        if (headerCodec.mode == 1)
          headerCodec.charset = "ISO-2022-JP";
        sendCommand("XOVER " + this.overviewRange);
        awaitResponse(COMMAND_OVERVIEW);
        break;
      case ACTION_GETARTICLE:
        // Clears the header fields and buffers before the reply is appended into them.
        prepareBuffers();
        sendCommand("ARTICLE " + this.articleId);
        awaitResponse(COMMAND_ARTICLE);
        break;
      case ACTION_GETHEAD:
        prepareBuffers();
        sendCommand("HEAD " + this.articleId);
        awaitResponse(COMMAND_ARTICLE);
        break;
      case ACTION_GETBODY:
        prepareBuffers();
        if (headerCodec.mode == 1)
          headerCodec.charset = "ISO-2022-JP";
        sendCommand("BODY " + this.articleId);
        awaitResponse(COMMAND_BODY);
        break;
      case ACTION_POST:
        postMessage();
        break;
      case ACTION_RESET3:
        resetState();
        break;
      case ACTION_XPAT:
        sendXpatCommand();
        awaitResponse(COMMAND_XPAT);
        break;
      case ACTION_SENDTEXT:
        if (rawCommand.length() > 0)
          sendCommand(rawCommand);
        break;
      case ACTION_SELECTGROUP:
        selectGroup();
        break;
      }
    } catch (ControlException ex) {
      // The error is recorded and the method returns, but the finally block still throws any
      // pending error.
      setLastError(ex);
      return;
    } finally {
      try {
        if (lastError != null) {
          // A pending error with code 201 closes the connection before it is thrown.
          if (lastError.errorCode == 201)
            disconnectQuietly();
          throwPendingError();
        }
      } finally {
        // Cleared in every case, so a failed action does not leave later calls refused as busy.
        currentAction = ACTION_NONE;
      }
    }
  }

  /** The status text of the last server reply. */
  public String getStatusText() {
    return (responseLine == null || responseLine.length() < 4) ? "" : responseLine.substring(4);
  }

  /** The status code of the last server reply. */
  public int getStatusCode() {
    return (responseLine == null || responseLine.length() < 3) ? 0 : StringUtil.parseInt(responseLine.substring(0, 3));
  }

  /** Sets the server port. */
  public void setOption(int nOpt) throws ControlException {
    try {
      setRemotePort(nOpt);
    } catch (ControlException ex) {
      throw ex;
    }
  }

  /** The user name for AUTHINFO USER. */
  public void setUser(String strNewVal) {
    userName = (strNewVal != null) ? strNewVal : "";
  }

  /** The user's password for AUTHINFO PASS. */
  public void setPassword(String strNewVal) {
    password = (strNewVal != null) ? strNewVal : "";
  }

  /** The value of the 'From' header field. */
  public void setFrom(String strNewVal) {
    this.from = StringUtil.cleanValue(strNewVal);
  }

  /** The value of the 'Reply-To' header field. */
  public void setReplyTo(String strNewVal) {
    this.replyTo = (strNewVal != null) ? strNewVal : "";
  }

  /** The value of the 'Subject' header field. */
  public void setSubject(String strNewVal) {
    this.subject = StringUtil.cleanValue(strNewVal);
  }

  /**
   * The value of the 'Newsgroups' header field.
   *
   * @see NntpClient#currentGroup
   */
  public void setNewsgroups(String strNewVal) {
    this.newsgroups = (strNewVal != null) ? strNewVal : "";
  }

  /** The value of the 'References' header field. */
  public void setReferences(String strNewVal) {
    this.references = StringUtil.cleanValue(strNewVal);
  }

  /** The value of the 'Organization' header field. */
  public void setOrganization(String strNewVal) {
    this.organization = (strNewVal != null) ? strNewVal : "";
  }

  /** Additional headers sent when posting. */
  public void setExtraHeaders(String strNewVal) {
    this.extraHeaders = StringUtil.cleanHeaders(strNewVal);
  }

  /** The headers of the retrieved article, if they were buffered. */
  public String getHeaderText() {
    return (this.headerBuffer == null) ? "" : this.headerBuffer.toString();
  }

  /** The body of the retrieved article, if it was buffered. */
  public String getBodyText() {
    return (this.bodyBuffer != null) ? this.bodyBuffer.getString() : "";
  }

  /** Sets the body to post; null clears it. */
  public void setBody(String s) throws ControlException {
    if (s == null) {
      bodyBuffer = null;
    } else {
      // Encoded once here and tagged with the charset in effect at this call.
      bodyBuffer = new ByteBuffer().append(headerCodec.readContent(s));
      bodyBuffer.setCharset(headerCodec.getCharset());
    }
  }

  /** The date and time after which new groups are listed. */
  public void setNewGroupsDate(String strNewVal) {
    this.newGroupsDate = (strNewVal != null) ? strNewVal : "";
  }

  /** Sets the current newsgroup and selects it on the server when it is not empty. */
  public void setGroup(String currentGroup) throws ControlException {
    this.currentGroup = (currentGroup != null) ? currentGroup : "";
    // Selecting runs as a full action, so it connects first if needed and throws ERROR_BUSY during
    // another action. An empty name only clears the group.
    if (this.currentGroup.length() > 0)
      runAction(ACTION_SELECTGROUP);
  }

  /** Specifies the article number or message ID to retrieve. */
  public void setArticleId(String id) throws ControlException {
    if (id == null)
      id = "";
    if (id.equals(articleId))
      return;
    this.articleId = id;
  }

  /** Sets the range of articles for which overview data is requested. */
  public void setOverviewRange(String strNewVal) {
    this.overviewRange = (strNewVal != null) ? strNewVal : "";
  }

  /** Specifies the max length of the headers sent to the server when posting a message. */
  public void setMaxHeaderLength(int nNewVal) {
    // Negative values become 0.
    this.maxHeaderLength = (nNewVal > 0) ? nNewVal : 0;
  }

  /** Sends a raw command to the server when it is not empty. */
  public void sendRawCommand(String strNewVal) throws ControlException {
    this.rawCommand = (strNewVal != null) ? strNewVal : "";
    // Runs even when the command is empty; it then only connects if needed and sends nothing.
    runAction(ACTION_SENDTEXT);
  }

  /** The name of the header whose contents will be searched. */
  public void setXpatHeader(String strNewVal) throws ControlException {
    this.xpatHeader = (strNewVal == null) ? "" : strNewVal;
  }

  /**
   * The <i>wildmat</i> pattern to be searched for in XpatHeader.
   *
   * @see NntpClient#xpatHeader
   * @see NntpClient#xpatRange
   */
  public void setXpatPattern(String strNewVal) throws ControlException {
    this.xpatPattern = (strNewVal != null) ? strNewVal : "";
  }

  /**
   * The range of articles to search.
   *
   * @see NntpClient#xpatPattern
   * @see NntpClient#xpatHeader
   */
  public void setXpatRange(String strNewVal) throws ControlException {
    this.xpatRange = (strNewVal != null) ? strNewVal : "";
  }

  /** Returns the number of elements in the Headers collection. */
  public int getHeaderCount() {
    return headerList.size();
  }

  /** Returns the header at the given index. */
  public NameValue getHeader(int i) throws ControlException {
    checkHeaderIndex(i);
    return (NameValue) headerList.elementAt(i);
  }

  public void checkHeaderIndex(int i) throws ControlException {
    if ((i < 0) || (i >= headerList.size())) {
      throw new ControlException(202, "Invalid HeaderIndex.");
    }
  }

  /** Returns the number of articles in the ArticleInfoList collection. */
  public int getArticleInfoCount() {
    return articleInfoList.size();
  }

  /** Returns the article info at the given index. */
  public ArticleInfo getArticleInfo(int i) throws ControlException {
    ensureArticleInfo(i);
    return (ArticleInfo) articleInfoList.elementAt(i);
  }

  public void ensureArticleInfo(int i) throws ControlException {
    if ((i < 0) || (i >= articleInfoList.size()))
      throw new ControlException(202, "Invalid ArticleInfoIndex.");
    // A null slot is filled with an empty object, so the getter never returns null.
    if (articleInfoList.elementAt(i) == null)
      articleInfoList.setElementAt(new ArticleInfo(), i);
  }

  /** Returns the number of items in the GroupInfoList collection. */
  public int getGroupInfoCount() {
    return groupInfoList.size();
  }

  /** Returns the group info at the given index. */
  public GroupData getGroupInfo(int i) throws ControlException {
    ensureGroupInfo(i);
    return (GroupData) groupInfoList.elementAt(i);
  }

  public void ensureGroupInfo(int i) throws ControlException {
    if ((i < 0) || (i >= groupInfoList.size()))
      throw new ControlException(202, "Invalid GroupInfoIndex.");
    // A null slot is filled with an empty object, so the getter never returns null.
    if (groupInfoList.elementAt(i) == null)
      groupInfoList.setElementAt(new GroupData(), i);
  }

  //--------------------------------------------------------------------------
  // Event notification helpers
  //--------------------------------------------------------------------------

  public void notifyConnectionStatus(String connectionEvent, int statusCode, String description, String intermediaryAddr) {
    // The intermediaryAddr argument is not forwarded.
    if (eventListener != null)
      eventListener.fireConnectionStatus(connectionEvent, statusCode, description);
  }

  public void notifyConnected(int errorCode, String errorMessage) {
    if (errorCode == 0) {
      onStatus(2, "Connected.");
    } else {
      // Any non-zero code is reported as ERROR_SERVER; errorMessage is not used.
      reportError(new ControlException(ERROR_SERVER, "Error communicating with server."));
    }
  }

  public void notifyDisconnected(int errorCode, String errorMessage) {
    if (errorCode == 0) {
      onStatus(2, "Disconnected.");
    } else {
      reportError(new ControlException(ERROR_SERVER, "Error communicating with server."));
    }
  }

  /** Handles a received chunk of data according to the current command state. */
  public void processReceived(byte[] buffer, boolean isLast) {
    // Called once per chunk in line mode. isLast marks the chunk that ends a line, and a last
    // chunk of length 0 is an empty line.
    switch (commandState) {
    case COMMAND_NONE: {
      super.processReceived(buffer, isLast);
      break;
    }
    case COMMAND_ARTICLE: {
      // Header lines are handled only when they are complete.
      if (isLast) {
        if (buffer.length == 0) {
          // An empty line ends the headers
          if (super.outputFile.length() != 0) {
            try {
              openOutputFile(0L);
            } catch (ControlException ce) {
              setLastError(ce);
              reportError(ce);
            }
          }

          // Set so that a "." at the start of the first body line is recognized.
          lastChunkEnd = true;
          commandState = COMMAND_BODY;
          return;
        }

        // ARTICLE goes on into the body after the empty line; HEAD has no body and ends on the
        // lone ".".
        if (buffer.length != 1 || buffer[0] != '.') {
          String strLine = StringUtil.bytesToString(buffer);

          String strName = MimeHeaders.getFieldName(strLine);
          String strValue = MimeHeaders.getFieldValue(strLine);

          // Lines without a name are continuations, and addHeader folds them into the previous
          // header.
          addHeader(strName, strValue);

          // An empty name is a continuation of the previous header
          if (strName.length() > 0)
            headerName = strName;

          if (headerBuffer != null) {
            if (strName.length() > 0)
              headerBuffer.append(strName).append(":");
            headerBuffer.append(" ").append(strValue).append("\r\n");
          }

          if (headerName.equalsIgnoreCase("Content-Type")) {
            headerCodec.setContentType(strValue);
            if (bodyBuffer != null)
              bodyBuffer.setCharset(headerCodec.getContentCharset());
          } else if (headerName.equalsIgnoreCase("Subject") || headerName.equalsIgnoreCase("From") || headerName.equalsIgnoreCase("Reply-To"))
            strValue = headerCodec.decodeHeader(strValue);

          // Values are appended, so continuation lines extend the field; resetState must have
          // emptied these before the fetch.
          if (headerName.equalsIgnoreCase("from"))
            from += strValue;
          else if (headerName.equalsIgnoreCase("reply-to"))
            replyTo += strValue;
          else if (headerName.equalsIgnoreCase("newsgroups"))
            newsgroups += strValue;
          else if (headerName.equalsIgnoreCase("references"))
            references += strValue;
          else if (headerName.equalsIgnoreCase("organization"))
            organization += strValue;
          else if (headerName.equalsIgnoreCase("subject"))
            subject += strValue;
          else if (headerName.equalsIgnoreCase("message-id"))
            messageId += strValue;
          else if (headerName.equalsIgnoreCase("date"))
            articleDate += strValue;
        } else {
          // A lone "." ends a header-only response
          commandState = COMMAND_NONE;
        }
      }
      break;
    }
    // Entered once at the start of the body, then falls through into COMMAND_BODY_DATA for the
    // same chunk. An empty first line only switches state and is not written.
    case COMMAND_BODY: {
      onProgress(1);
      commandState = COMMAND_BODY_DATA;
      bodyLineCount = 0;
      lastChunkEnd = true;

      if (buffer.length == 0)
        return;
    }
    case COMMAND_BODY_DATA: {
      if (lastChunkEnd && buffer.length > 0 && buffer[0] == '.') {
        // A lone "." ends the body; otherwise the leading dot is removed

        if (buffer.length == 1) {
          closeOutput();
          onStateChanged(1);
          commandState = COMMAND_NONE;
          return;
        }

        // Example: a received line "..sig" is written as ".sig".
        buffer = StringUtil.subBytes(buffer, 1, buffer.length - 1);
      }

      lastChunkEnd = isLast;
      try {
        writeData(buffer, isLast ? ProtocolBase.LINE_END : ProtocolBase.NO_LINE_END);
      } catch (ControlException ce) {
        setLastError(ce);
        reportError(ce);
      }

      if (isLast)
        bodyLineCount++;

      // Lines past bodyLineLimit still go to the output but are no longer buffered. The count
      // rises at each line end, so with a limit of 2 the chunks ending lines 1 and 2 are kept and
      // the one ending line 3 is not.
      if (bodyBuffer != null && (bodyLineLimit == 0 || bodyLineCount <= bodyLineLimit)) {
        bodyBuffer.append(buffer);
        if (isLast)
          bodyBuffer.append(ProtocolBase.LINE_END);
      }

      // Adds 2 for the CRLF at each line end, so the line "abc" counts 5.
      transferredBytes = transferredBytes + (buffer.length + (isLast ? 2 : 0));
      notifyTransfer(1, transferredBytes, buffer, isLast);

      break;
    }
    default: {
      // For LIST, XOVER and XPAT, a line is parsed only once it is complete. An empty line or a
      // lone "." ends the response.
      lineBuffer.append(buffer);

      if (lineBuffer.length == 0 || (lineBuffer.length == 1 && lineBuffer.data[0] == '.')) {
        commandState = COMMAND_NONE;
        return;
      }

      if (isLast) {
        try {
          switch (commandState) {
          case COMMAND_LISTGROUPS:
            parseGroupLine(lineBuffer.toString());
            break;
          case COMMAND_OVERVIEW:
            parseOverviewLine(lineBuffer.toString());
            break;
          case COMMAND_XPAT:
            parseXpatLine(lineBuffer.toString());
            break;
          }
        } catch (ControlException ce) {
          // A bad line raises an error but the buffer is still cleared, so the next line parses on
          // its own.
          reportError(ce);
        }
        lineBuffer.clear();
      }
    }
    }
  }

  /** Fires the start of a transfer. */
  public void onProgress(int state) {
    if (eventListener != null)
      eventListener.fireStartTransfer(state);
  }

  /** Fires the end of a transfer. */
  public void onStateChanged(int state) {
    if (eventListener != null)
      eventListener.fireEndTransfer(state);
  }

  public void notifyTransfer(int nDirection, int nBytesTransferred, byte[] xfrBuffer, boolean isLast) {
    if (eventListener != null)
      eventListener.fireTransfer(nDirection, nBytesTransferred, parts[nDirection].percentOf(nBytesTransferred), xfrBuffer, isLast);
  }

  public void onData(int lDirection, long lBytesTransferred, byte[] buffer) {
    if (eventListener != null)
      eventListener.fireTransfer(lDirection, lBytesTransferred, parts[lDirection].percentOf(lBytesTransferred), buffer, false);
  }

  public void fireError(int code, String src) {
    if (eventListener != null)
      eventListener.fireError(code, src);
  }

  /**
   * headerLimit -1 keeps every header and 0 keeps none. New headers are stored while fewer than
   * the limit exist, but continuation text is still added to the last stored header when the list
   * is full. Example: with a limit of 2, a folded second header is kept whole and a third header
   * is dropped with its continuation lines. The header event fires either way.
   */
  public void addHeader(String strHeaderName, String strHeaderValue) {
    if ((strHeaderName.length() == 0) && (headerLimit != 0) && lastHeaderKept && ((headerLimit == -1) || (headerList.size() <= headerLimit))) {
      ((NameValue) headerList.lastElement()).appendValue(strHeaderValue);
    } else {
      lastHeaderKept = (headerLimit == -1) || (headerList.size() < headerLimit);
      if (lastHeaderKept)
        headerList.addElement(new NameValue(strHeaderName, strHeaderValue));
    }

    if (eventListener != null)
      eventListener.fireHeader(strHeaderName, strHeaderValue);
  }

  public void addGroupInfo(String group, int first, int last, boolean postAllowed) {
    // -1 means no limit and 0 stores nothing; the event fires even when the entry is not stored.
    if ((groupInfoLimit == -1) || (groupInfoList.size() < groupInfoLimit)) {
      GroupData gi = new GroupData(group, first, last, postAllowed);
      groupInfoList.addElement(gi);
    }
    if (eventListener != null)
      eventListener.fireGroupList(group, first, last, postAllowed);
  }

  public void addArticleInfo(int article, String subject, String from, String articleDate, String messageId, String references, int nLen, int lines, String remainder) {
    // -1 means no limit and 0 stores nothing; the event fires even when the entry is not stored.
    if ((articleInfoLimit == -1) || (articleInfoList.size() < articleInfoLimit)) {
      ArticleInfo ai = new ArticleInfo(article, subject, from, articleDate, messageId, references, nLen, lines, remainder);
      articleInfoList.addElement(ai);
    }
    if (eventListener != null)
      eventListener.fireGroupOverview(article, subject, from, articleDate, messageId, references, nLen, lines, remainder);
  }

  public void notifyGroupSearch(int nArticle, String sSubject) {
    if (eventListener != null)
      eventListener.fireGroupSearch(nArticle, sSubject);
  }

  /**
   * Direction 0 is a sent command, 1 a server reply, 2 a local status message.
   */
  public void onStatus(int direction, String message) {
    if (eventListener != null)
      eventListener.firePITrail(direction, message);
  }
}
