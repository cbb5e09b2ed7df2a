/*
 * Implements an NNTP client on top of ProtocolClient. Public operations map to numeric action ids,
 * and runAction runs them one at a time through currentAction, connecting and authenticating first
 * when needed. Each command goes through sendCommand, which reads replies until one starts with 2
 * or 3 and throws 181 otherwise. Commands with multi-line replies then call runState, which sets
 * the receive state state4 and pumps events while notifyDataIn handles each line until the
 * terminating dot line sets the state back to 0. Header lines fill the public fields and
 * headerList, body lines go to the output and bodyBuffer, and LIST, XOVER and XPAT lines fill the
 * group and article lists and fire listener events. Posting builds a header block from the public
 * fields and then streams the body buffer and an optional input file.
 */
package EvnoTo;

import java.io.OutputStream;
import java.util.StringTokenizer;
import java.util.Vector;

public class NntpClient extends ProtocolClient{
  /**
   * The literal codes thrown below, such as 181 for a failed reply or 187 for a busy client, match
   * these constants.
   */
  public static final int ERROR_PROTOCOL = 181;
  public static final int ERROR_CONNECTION = 182;
  public static final int ERROR_RESERVED = 183;
  public static final int ERROR_NO_SENDER = 184;
  public static final int ERROR_NO_SUBJECT = 185;
  public static final int ERROR_NO_NEWSGROUP = 186;
  public static final int ERROR_BUSY = 187;

  /**
   * Bytes of body data received in the current receive run, counting two extra for each completed
   * line's line end; runState resets it and it is reported as the progress figure.
   */
  private int lineCount = 0;

  /**
   * Id of the action runAction is executing, 0 when idle; a non-zero value makes any further
   * action fail with 187.
   */
  public int currentAction = 0;
  /**
   * Receive state read by notifyDataIn: 0 passes data to the superclass, 1 is headers, 2 and 3 are
   * body data, 4 is group list lines, 5 is overview lines and 6 is XPAT lines; runState loops
   * until it is 0 again.
   */
  private int state4 = 0;

  /**
   * Cap on the body lines copied into bodyBuffer; 0 means no cap. writeLine still receives every
   * line.
   */
  public int maxBodyLines = 0;

  /**
   * Line length passed to the codec when postArticle encodes or folds headers; setMaxHeaderLength
   * stores a negative value as 0.
   */
  public int maxHeaderLength = 80;

  /**
   * Counters from the last GROUP reply, kept as long and narrowed to int by the getters.
   */
  private long firstArticle = 0;
  private long lastArticle = 0;
  private long articleCount = 0;
  private int partCount = 0;

  /**
   * Set only while one LIST line is being handed to onGroupList, then zeroed.
   */
  private long groupListFirstArticle = 0;
  private long groupListLastArticle = 0;

  /**
   * Like the group list fields, these hold a value only while one overview or search line is being
   * reported.
   */
  private long overviewArticleNumber = 0;
  private long overviewArticleSize = 0;
  private long overviewArticleLines = 0;
  private long searchArticleNumber = 0;
  public String from = "", replyTo = "", subject = "", newsgroups = "";
  public String references = "", organization = "", headers = "";
  private String rawCommand = "";
  /**
   * Null unless prepareArticleBuffers created them; when null, received header lines and body
   * bytes are not kept and the getters return empty text.
   */
  private StringBuffer rawHeaderBuffer = null;
  private ByteBuilder bodyBuffer = null;

  public String username = "";
  public String password = "";
  public String groupName = "";
  public String articleId = "";

  private String currentHeaderName = "";
  public String newGroupsDate = "000101 000000";
  public String overviewRange = "-";
  public String xpatHeader = "";
  public String xpatPattern = "";
  public String xpatValue = "";
  /**
   * Collects the chunks of one list, overview or search line until a chunk marks the end of the
   * line.
   */
  private ByteBuilder lineBuffer2 = new ByteBuilder();
  /**
   * True when the previous body chunk ended a line, so the next chunk starts a new line and its
   * first byte may be a terminating or stuffed dot.
   */
  private boolean lastChunk = false;
  public String date = "";
  public String messageId = "";
  private NntpListener listener = null;
  /**
   * Filled by onHeader, onGroupOverview and onGroupList; runState clears the matching list before
   * each receive run.
   */
  public Vector headerList = new Vector<>();
  public Vector articleInfoList = new Vector<>();
  public Vector groupInfoList = new Vector<>();


  /**
   * Caps for the three lists. -1 means unlimited and 0 keeps nothing, while listener events still
   * fire for every item.
   */
  private int maxHeaders = -1;
  private int maxArticleInfos = -1;
  private int maxGroupInfos = -1;
  /**
   * Whether the most recent named header was stored, so its continuation lines are appended only
   * to a stored entry.
   */
  private boolean lastHeaderKept = false;


  public NntpClient(Object listener, Object licenseInfo){
    super(listener, licenseInfo);
    // The listener is kept only when it implements NntpListener; with any other object this class
    // forwards no events.
    if (listener instanceof NntpListener) {
      this.listener = (NntpListener) listener;
    }

    // Failures of these setters are swallowed, leaving the superclass defaults in place.
    try {
      setTimeout(5000);
      // 563 when isSSLListener is set, 119 otherwise.
      setRemotePort(isSSLListener ? 563 : 119);
    }
    catch (TelteTixException e1) {
    }

    super.state2 = 119;
    setEol(ByteConstants.LINE_END);
    // Starts with every article and post field empty and both buffers null.
    resetFields();
  }

  /**
   * Rebinds the NntpListener the same way the constructor does, and still hands the object to the
   * superclass.
   */
  public void attachEventTarget(Object listener) {
    if (listener instanceof NntpListener) {
      this.listener = (NntpListener) listener;
    }

    super.attachEventTarget(listener);
  }

  /**
   * Reads or writes a named setting. When prop.reading is set, the value is returned as a string;
   * otherwise it is read from the property and stored. The article and group counters are
   * read-only and return their value either way. Names not matched here go to the superclass.
   */
  public String applyOption(ConfigProperty prop) throws TelteTixException {
    if (prop.matches("MaxHeaderLength"))
    {
      if (prop.reading)
      {
        return "" + maxHeaderLength;
      }
      else
      {
        // Goes through the setter so that a negative length becomes 0.
        setMaxHeaderLength(prop.readInt());
      }
    }
    else
    if (prop.matches("ArticleInfoLimit"))
    {
      if (prop.reading)
      {
        return "" + maxArticleInfos;
      }
      else
      {
        // Stored without checks: -1 keeps every overview entry and 0 keeps none.
        maxArticleInfos = prop.readInt();
      }
    }
    else
    if (prop.matches("GroupInfoLimit"))
    {
      if (prop.reading)
      {
        return "" + maxGroupInfos;
      }
      else
      {
        maxGroupInfos = prop.readInt();
      }
    }
    else
    if (prop.matches("HeaderLimit"))
    {
      if (prop.reading)
      {
        return "" + maxHeaders;
      }
      else
      {
        maxHeaders = prop.readInt();
      }
    }
    else
    if (prop.matches("ArticleCount"))
    {
      return "" + articleCount;
    }
    else
    if (prop.matches("FirstArticle"))
    {
      // These come from the last GROUP reply.
      return "" + firstArticle;
    }
    else
    if (prop.matches("LastArticle"))
    {
      return "" + lastArticle;
    }
    else
    if (prop.matches("GroupListFirstArticle"))
    {
      // Non-zero only while a LIST line is being reported, because parseGroupListLine zeroes these
      // values after its callback.
      return "" + groupListFirstArticle;
    }
    else
    if (prop.matches("GroupListLastArticle"))
    {
      return "" + groupListLastArticle;
    }
    else
    if (prop.matches("GroupOverviewArticleNumber"))
    {
      // Like the group list values, these are zeroed after each overview line has been reported.
      return "" + overviewArticleNumber;
    }
    else
    if (prop.matches("GroupOverviewArticleSize"))
    {
      return "" + overviewArticleSize;
    }
    else
    if (prop.matches("GroupOverviewArticleSize"))
    {
      return "" + overviewArticleSize;
    }
    else
    if (prop.matches("GroupOverviewArticleLines"))
    {
      return "" + overviewArticleLines;
    }
    else
    if (prop.matches("GroupSearchArticleNumber"))
    {
      // parseXpatLine zeroes this in its finally block, so reading it outside a search callback
      // gives 0.
      return "" + searchArticleNumber;
    }
    else
    {
      return super.applyOption(prop);
    }
    return "";
  }

  /**
   * Each public operation only maps to an action id and runAction does the work, so each one
   * throws 187 while another action is running.
   */
  public void connect() throws TelteTixException{
    doAction(1);
  }

  public void disconnect() throws TelteTixException{
    doAction(2);
  }

  public void getArticle() throws TelteTixException{
    doAction(6);
  }

  public void getBody() throws TelteTixException{
    doAction(8);
  }

  public void getHead() throws TelteTixException{
    doAction(7);
  }

  public void getOverview() throws TelteTixException{
    doAction(5);
  }

  public void searchXpat() throws TelteTixException{
    doAction(11);
  }

  public void listGroups() throws TelteTixException{
    doAction(3);
  }

  public void listNewGroups() throws TelteTixException{
    doAction(4);
  }

  public void resetAll() throws TelteTixException{
    doAction(10);
  }

  public String toSocksAddress(String strAddr) throws TelteTixException{
    return Dates.normalize(strAddr);
  }

  public void post() throws TelteTixException{
    doAction(9);
  }

  /**
   * A non-null stream clears outputFilePath so that a path and a stream are not both set; null
   * leaves the path unchanged.
   */
  public void setOutputStream(OutputStream s) throws TelteTixException {
    super.outputStream2 = s;
    if (super.outputStream2 != null) {
      super.outputFilePath = "";
    }
  }


  /**
   * Sends a command and checks the replies. A reply whose fourth character is '-' is a
   * continuation, so the loop waits for the next one. A reply starting with 1 is informational and
   * also waits. A reply starting with 2 or 3 returns. Anything else, an empty reply included,
   * throws 181 with the reply text. Example: "200 ready" returns at once; "100 info" followed by
   * "211 ..." returns on the second; "480 auth required" throws.
   */
  private void sendCommand(String command) throws TelteTixException{
    if (command != null) {
      // keep the password out of the protocol trail
      onStatus(0, command.startsWith("AUTHINFO PASS ") ? "AUTHINFO PASS ********" : command);
    }

    super.sendCommand(command, "\r\n");

    int length = 0;
    boolean done4;
    do {
      done4 = false;
      onStatus(1, super.response);
      length = super.response.length();
      // A reply of three characters or fewer has no room for a '-' marker, so it is treated as
      // final.
      if ((length <= 3) || (super.response.charAt(3) != '-')) {
        if (length > 0) {
          switch (super.response.charAt(0)) {
            case '1':
              break;
            case '2':
            case '3':
              return;
            default:
              done4 = true;
              break;
          }
        }
        else
        {
          done4 = true;
        }
      }

      if (done4)
      {
        throw new TelteTixException(181, "NNTP protocol error. " + super.response + ".");
      }

      // Waits for the next reply, which the next pass reads from super.response.
      waitForResponse();
    }
    while(true);
  }

  /**
   * Runs one multi-line receive. It clears the list the state fills, resets the byte count and
   * line buffer, then pumps events with auto-read on until notifyDataIn sets state4 back to 0. A
   * lost connection throws 32000.
   */
  private void runState(int state) throws TelteTixException{
    switch (state) {
      case 1:
        headerList.clear();
        // Keeps a continuation line that arrives before any named header from being appended to an
        // entry from an earlier action.
        lastHeaderKept = false;
        break;
      case 4:
        groupInfoList.clear();
        break;
      case 5:
        articleInfoList.clear();
        break;
      default:
        break;
    }

    this.state4 = state;
    lineCount = 0;
    lineBuffer2.reset();
    setAutoRead(true);
    while (this.state4  != 0) {
      if (!isConnected()){
        throw new TelteTixException(32000,  "Connection closed.");
      }

      doEvents();
    }

    setAutoRead(false);
  }

  /**
   * Clears the post and article fields between actions. groupName, articleId, the credentials and
   * the three lists are kept.
   */
  private void resetFields() {
    currentHeaderName = "";
    xpatValue = "";
    xpatPattern = "";
    xpatHeader = "";
    rawCommand = "";
    super.inputFilePath = "";
    headers = "";
    organization = "";
    references = "";
    newsgroups = "";
    subject = "";
    messageId = "";
    date = "";
    replyTo = "";
    from = "";
    rawHeaderBuffer = null;
    bodyBuffer = null;
    partCount = 0;
  }

  /**
   * Opens the connection and authenticates if credentials are set; does nothing when already
   * connected. With a null command no trail entry is written and the reply is checked as usual.
   * USER is sent only with a non-empty username, PASS only with a non-empty password. On any
   * failure the connection is dropped, and a failure while dropping is ignored so that the first
   * error is the one thrown.
   */
  private void ensureConnected() throws TelteTixException{
    if (!isConnected()) {
      onStatus(2, "Connecting to news server.");
      openLines();
      try {
        sendCommand(null);
        if (username.length() > 0) {
          sendCommand("AUTHINFO USER " + username);
        }

        if (password.length() > 0) {
          sendCommand("AUTHINFO PASS " + password);
        }

      }
      catch (TelteTixException e) {
        try{
          disconnectQuietly2();
        } catch (TelteTixException e2) {
        }
        throw e;
      }
    }
  }

  /**
   * Sends QUIT and then closes the connection even when QUIT's reply fails; that failure still
   * propagates after the close.
   */
  private void disconnectQuietly2() throws TelteTixException{
    if (isConnected()) {
      try {
        onStatus(2, "Forcing disconnection from NNTP server.");
        sendCommand("QUIT");
      } finally {
        closeConnection(false);
      }

    }

  }

  /**
   * Checks the sender, subject and target group in that order, sends POST, then writes the header
   * block, a blank line, the body and the ending dot. newsgroups wins over groupName when both are
   * set.
   */
  private void postArticle() throws TelteTixException{
    if (from.length() == 0)
    {
      throw new TelteTixException(184, "Please specify a sender (From).");
    }

    if (subject.length() == 0)
    {
      throw new TelteTixException(185, "Please specify a subject (Subject).");
    }

    if ((newsgroups.length() == 0) && (groupName.length() == 0))
    {
      throw new TelteTixException(186, "Please specify at least a newsgroup to post to (CurrentGroup or Newsgroups).");
    }

    String toNewsgroups = newsgroups.length() > 0 ? newsgroups : groupName;

    sendCommand("POST");

    // Header order is From, Subject, Newsgroups, an optional Content-Type, Reply-To, References,
    // Organization, then the caller's headers as given. From, Subject, Reply-To and Organization
    // go through encodeHeader; the others are only folded to maxHeaderLength.
    StringBuffer buffer = new StringBuffer();
    buffer.append((((codec.encodeHeader("From: ", from, maxHeaderLength)) + "\r\n")));
    buffer.append((((codec.encodeHeader("Subject: ", subject, maxHeaderLength)) + "\r\n")));
    buffer.append((((codec.foldHeader(("Newsgroups: " + toNewsgroups), maxHeaderLength)) + "\r\n")));

    // A Content-Type is added only when the codec has a charset.
    if (codec.getCharset().length() > 0) {
      String mime = "content-type:";
      // Example: headers "X-A: 1\r\nContent-Type: text/html" give mimePos 8 and lastIndexOf 6, and
      // 6 + 2 = 8, so none is added. "X-Note: content-type: x" gives mimePos 8 and lastIndexOf -1,
      // and -1 + 2 = 1, so one is added. A match at position 0 also suppresses it.
      int mimePos = this.headers.toLowerCase().indexOf(mime);

      // add a Content-Type header only if the custom headers do not start a line with one
      if ((mimePos == -1) || ((mimePos > 0) && (this.headers.lastIndexOf("\r\n", mimePos) + 2 != mimePos))) {
        buffer.append((((codec.foldHeader("Content-Type: text/plain; charset=" + codec.getCharset(), maxHeaderLength)) + "\r\n")));
      }

    }

    if (replyTo.length() > 0)
    {
      buffer.append((((codec.encodeHeader("Reply-To: ", replyTo, maxHeaderLength)) + "\r\n")));
    }

    if (references.length() > 0)
    {
      buffer.append((((codec.foldHeader(("References: " + references), maxHeaderLength)) + "\r\n")));
    }

    if (organization.length() > 0)
    {
      buffer.append((((codec.encodeHeader("Organization: ", organization, maxHeaderLength)) + "\r\n")));
    }

    if (this.headers.length() > 0)
    {
      buffer.append(this.headers);
    }

    // The blank line separates the headers from the body.
    buffer.append("\r\n");

    writeCommand(buffer.toString());

    // Body size is the input file length plus the body buffer length; when both are empty no
    // transfer events fire and only the terminator follows.
    long dataLen = super.inputFilePath.length() > 0 ? new java.io.File(super.inputFilePath).length() : 0;

    long totalSize = dataLen;
    if (bodyBuffer != null) {
      totalSize = dataLen + (long) bodyBuffer.length;
    }

    if (totalSize != 0) {
      // The progress total for the outgoing block is set before any bytes are sent.
      super.blocks[0].total = totalSize;
      bytesSent = 0;

      notifyStartTransfer(0);

      if (bodyBuffer != null) {
        // The body buffer is sent first, then the file.
        sendBytesWithFlag(StringUtil.wrap(bodyBuffer).toByteArray(), 2);
      }

      if (dataLen != 0) {
        sendFile(super.inputFilePath, 2, 1, false);
      }

      notifyEndTransfer(0);
    }

    setEol(ByteConstants.LINE_END);

    // This line end always precedes the lone "." that ends the article, whose reply decides
    // whether the post succeeded.
    writeCommand("\r\n");
    sendCommand(".");
  }

  private void sendXpat() throws TelteTixException{
    sendCommand("XPAT " + xpatHeader + " " + xpatValue + " " + xpatPattern);
  }

  /**
   * Sends GROUP and reads the count, first and last numbers from the space-separated reply; each
   * tok.reset() call yields the next field. Example: "211 1234 3000234 3002322 misc.test" gives
   * articleCount 1234, firstArticle 3000234 and lastArticle 3002322. A non-numeric field throws
   * 181, and any failure also clears groupName so that postArticle no longer falls back to it.
   */
  private void selectGroup() throws TelteTixException{
    try {
      sendCommand("GROUP " + groupName);
      FieldTokenizer tok = new FieldTokenizer(super.response, " ");

      // skip the response code
      tok.reset();
      articleCount = Long.parseLong(tok.reset());
      firstArticle = Long.parseLong(tok.reset());
      lastArticle = Long.parseLong(tok.reset());
    }
    catch (NumberFormatException __e) {
      groupName = "";
      throw new TelteTixException(181, "NNTP protocol error.");
    }
    catch (TelteTixException __e) {
      groupName = "";
      throw __e;
    }

  }

  /**
   * Clears the fields before a retrieve. The raw header and body buffers are created only when
   * deadline is non-zero; otherwise only the parsed fields and lists are filled.
   */
  private void prepareArticleBuffers() {
    resetFields();

    if (((RecordingSession)this).deadline != 0) {
      rawHeaderBuffer = new StringBuffer();
    }
    if (((RecordingSession)this).deadline != 0) {
      bodyBuffer = new ByteBuilder();
    }
  }

  /**
   * Parses one LIST or NEWGROUPS line "name last first flag", where the high number comes before
   * the low one; a flag of "Y" marks the group moderated. A non-numeric number leaves its field at
   * 0, because both fields are zeroed after every line.
   */
  private void parseGroupListLine(String input) throws TelteTixException{
    FieldTokenizer tok = new FieldTokenizer(input, " ");

    String name = tok.reset();
    String last = tok.reset();
    String first = tok.reset();
    boolean moderated = StringUtil.textEquals(tok.reset(), "Y");

    int int1stArticleNum = 0;
    int intLastArticleNum = 0;

    try {
      groupListFirstArticle = Long.parseLong(first);

      groupListLastArticle = Long.parseLong(last);
    }
    catch (NumberFormatException e) {
    }

    // Numbers above Integer.MAX_VALUE are reported as -1: 3000000000 becomes -1, while 3002322
    // passes through unchanged.
    int1stArticleNum = (int) groupListFirstArticle;
    if (groupListFirstArticle > Integer.MAX_VALUE) {
      int1stArticleNum = -1;
    }

    intLastArticleNum = (int) groupListLastArticle;
    if (groupListLastArticle > Integer.MAX_VALUE) {
      intLastArticleNum = -1;
    }

    onGroupList(name, int1stArticleNum, intLastArticleNum, moderated);

    // Zeroed so that applyOption reads these as non-zero only during the callback, and a malformed
    // next line starts from 0.
    groupListFirstArticle = 0;
    groupListLastArticle = 0;
  }

  /**
   * Splits one XOVER line on tabs into number, subject, from, date, message-id, references, byte
   * count and line count; the rest is passed on as other. Subject and from are decoded through the
   * codec. Numbers that fail to parse stay 0, and oversized ones become -1 as in
   * parseGroupListLine.
   */
  private void parseOverviewLine(String input) throws TelteTixException{
    FieldTokenizer tok = new FieldTokenizer(input, "\t");

    int intArticleNumber = 0;
    int intLines = 0;
    int intArticleSize = 0;
    String line = tok.reset();
    String subject = codec.decodeHeader(tok.reset());
    String from = codec.decodeHeader(tok.reset());
    String date = tok.reset();
    String messageId = tok.reset();
    String references = tok.reset();
    String numBytes = tok.reset();
    String numLines = tok.reset();

    try {
      overviewArticleNumber = Long.parseLong(line);
      overviewArticleSize = Long.parseLong(numBytes);
      overviewArticleLines = Long.parseLong(numLines);
    }
    catch (NumberFormatException e) {
    }

    intArticleNumber = (int) overviewArticleNumber;
    if (overviewArticleNumber > Integer.MAX_VALUE) {
      intArticleNumber = -1;
    }

    intArticleSize = (int) overviewArticleSize;
    if (overviewArticleSize > Integer.MAX_VALUE) {
      intArticleSize = -1;
    }

    intLines = (int) overviewArticleLines;
    if (overviewArticleLines > Integer.MAX_VALUE) {
      intLines = -1;
    }

    onGroupOverview(intArticleNumber, subject, from, date,
        messageId, references, intArticleSize, intLines, tok.remainder());

    overviewArticleNumber = 0;
    overviewArticleSize = 0;
    overviewArticleLines = 0;
  }

  /**
   * Splits one XPAT line on whitespace into the article number and the next token, which is passed
   * on as the message id. Any failure, such as a missing token or a non-numeric number, is wrapped
   * in a TelteTixException.
   */
  private void parseXpatLine(String input) throws TelteTixException{
    try {
      StringTokenizer st = new StringTokenizer(input);

      searchArticleNumber = Long.parseLong(st.nextToken());
      int intArticleNumber = (int) searchArticleNumber;
      if (searchArticleNumber > Integer.MAX_VALUE) {
        intArticleNumber = -1;
      }

      onGroupSearch(intArticleNumber,
                    st.nextToken());
    }
    catch (Exception e) {
      throw new TelteTixException(e);
    }
    finally {
      searchArticleNumber = 0;
    }
  }

  /**
   * Also resets the codec; runAction calls this before every action, so charset state does not
   * carry from one action to the next.
   */
  public void reset() {
    super.reset();
    codec.reset();
  }



  public boolean isIdle() {
    return currentAction == 0;
  }

  public void doAction(int actionID) throws TelteTixException {
    runAction(actionID);
  }


  /**
   * Action 0 interrupts the running action instead of starting one. Otherwise a running action
   * gives 187, state is reset, and every action except connect and disconnect connects first; a
   * failure there is thrown directly, before currentAction is set. Errors inside the action go to
   * handleError instead of being thrown.
   */
  private void runAction(int actionID) throws TelteTixException{
    if (actionID == 0) {
      interrupt();
      return;
    }

    if (currentAction != 0)
    {
      throw new TelteTixException(187, "Busy performing current action.");
    }

    reset();

    if (!isConnected() && actionID != 1 &&
        actionID != 2) {
      ensureConnected();
    }

    // Marked busy only after connecting, so a failed connect leaves the client idle.
    this.currentAction = actionID;

    try {
      switch (actionID) {
        case 13:  /*select group*/
          selectGroup();

          break;

        case 1:  /*connect*/
          ensureConnected();

          break;

        case 2:  /*disconnect*/
          disconnectQuietly2();

          break;

        case 3:  /*list groups*/
          sendCommand("LIST");
          runState(4);

          break;

        case 4:  /*list new groups*/
          sendCommand("NEWGROUPS " + newGroupsDate);
          runState(4);

          break;

        case 5:  /*get overview*/
          // With charsetMode 1, the codec charset is set to ISO-2022-JP before overview or body
          // text is decoded.
          if (codec.charsetMode == 1) {
            codec.charset = "ISO-2022-JP";
          }
          sendCommand("XOVER " + overviewRange);
          runState(5);

          break;

        case 6:  /*get article*/
          // ARTICLE and HEAD start in header state 1. ARTICLE's blank line moves on to body state
          // 2, while HEAD ends at its dot line.
          prepareArticleBuffers();
          sendCommand("ARTICLE " + articleId);
          runState(1);

          break;

        case 7:  /*get head*/
          prepareArticleBuffers();
          sendCommand("HEAD " + articleId);
          runState(1);

          break;

        case 8:  /*get body*/
          prepareArticleBuffers();

          if (codec.charsetMode == 1) {
            codec.charset = "ISO-2022-JP";
          }
          sendCommand("BODY " + articleId);
          // A BODY reply has no header block, so receiving starts at state 2.
          runState(2);

          break;

        case 9:  /*post article*/
          postArticle();

          break;

        case 10:  /*reset all*/
          resetFields();

          break;

        case 11:  /*search groups*/
          sendXpat();
          runState(6);

          break;

        case 12:  /*raw command*/
          // An empty raw command sends nothing, but the connection has already been opened.
          if (rawCommand.length() > 0)
          {
            sendCommand(rawCommand);
          }

          break;

        default:
          break;
      }
    }
    catch (TelteTixException __e) {
      handleError((Exception) __e);
      return;
    }
    finally {
      try {
        // Cleanup runs only when lastError is set; the inner finally resets currentAction even if
        // closing or releasing throws, so the client does not stay busy.
        if (lastError != null) {
          // When the error is 201, the connection is closed before the action is
          // finished.
          if (lastError.errorCode == 201) {
            closeConnection(false);
          }
          releaseOperation();
        }
      }
      finally {
        currentAction = 0;
      }
    }
  }

  public String getStatusMessage() {
    return super.remoteHost;
  }

  public void sendRaw(String command) throws TelteTixException {
    try {

      setRemoteHost(command);

    }
    catch (TelteTixException __e) {
      throw __e;
    }
  }

  public int getStatusCode() {
    return super.remotePort;
  }



  public void setResponseCode(int statuscode) throws TelteTixException {
    try {
      setRemotePort(statuscode);
    }
    catch (TelteTixException __e) {
      throw __e;
    }
  }

  public void setUsername(String s) {
    username = (s != null) ? s : "";
  }

  public void setPassword(String s) {
    password = (s != null) ? s : "";
  }

  public void setFrom(String s) {
    from = (StringUtil.normalize(s));
  }

  public void setReplyTo(String s) {
    replyTo = (s != null) ? s : "";
  }

  public void setSubject(String s) {
    subject = (StringUtil.normalize(s));
  }

  public void setNewsgroups(String s) {
    newsgroups = (s != null) ? s : "";
  }

  public void setReferences(String s) {
    references = (StringUtil.normalize(s));
  }

  public void setOrganization(String s) {
    organization = (s != null) ? s : "";
  }

  public void setHeaders(String s) {
    headers = (StringUtil.normalizeHeaders(s));
  }

  public String getRawHeaders() {
    return (rawHeaderBuffer == null) ? "" : rawHeaderBuffer.toString();
  }

  public String getBodyText() {
    return (bodyBuffer != null) ? bodyBuffer.toText() : "";
  }

  /**
   * Null clears the body. Otherwise the text is encoded with the codec's current charset and
   * tagged with it, so the charset must be set before the body.
   */
  public void setBody(String s) throws TelteTixException {
    if (s == null) {
      bodyBuffer = null;
    }
    else {
      bodyBuffer = new ByteBuilder().fromText(codec.encodeText(s));
      bodyBuffer.setCharset(codec.getCharset());
    }
  }

  public void setNewGroupsDate(String s) {
    newGroupsDate = (s != null) ? s : "";
  }

  /**
   * A non-empty name selects the group at once through action 13, connecting first if needed; an
   * empty name only clears it.
   */
  public void setGroup(String s) throws TelteTixException {
    groupName = (s != null) ? s : "";
    if (groupName.length() > 0) {
      runAction(13);
    }
  }


  /**
   * A value beyond int range comes back as -1.
   */
  public int getFirstArticle() {
    return (firstArticle > Integer.MAX_VALUE ? -1 :
     (int) firstArticle);
  }

  public int getLastArticle() {
    return (lastArticle > Integer.MAX_VALUE ? -1 : (int) lastArticle);
  }

  public int getArticleCount() {
    return (articleCount > Integer.MAX_VALUE ? -1 : (int) articleCount);
  }

  public void setArticleId(String aj) throws TelteTixException {
    if (aj == null) {
      aj = "";
    }
    if (aj.equals(this.articleId)) {
      return;
    }
    this.articleId = aj;
  }

  public void setOverviewRange(String s) {
    overviewRange = (s != null) ? s : "";
  }

  public void setMaxHeaderLength(int maxheaderlength) {
    maxHeaderLength = (maxheaderlength > 0) ? maxheaderlength : 0;
  }

  /**
   * The command is sent at once through action 12.
   */
  public void setRawCommand(String command) throws TelteTixException {
    rawCommand = (command != null) ? command : "";
    runAction(12);
  }

  public void setXpatHeader(String s) throws TelteTixException {
    s = (s == null) ? "" : s; 
    xpatHeader = s;
  }

  public void setXpatPattern(String s) throws TelteTixException {
    xpatPattern = (s != null) ? s : "";
  }

  public void setXpatValue(String s) throws TelteTixException {
    xpatValue = (s != null) ? s : "";
  }



  public int getHeaderCount() {
    return headerList.size();
  }

  public Header getHeader(int headerIndex) throws TelteTixException{
    checkHeaderIndex(headerIndex);
    return (Header) headerList.elementAt(headerIndex);
  }

  /**
   * Valid indexes run from 0 to size - 1; any other index throws 202.
   */
  public void checkHeaderIndex(int i) throws TelteTixException{
    if (i < 0 || i >= headerList.size())
    {
      throw new TelteTixException(202, "Invalid HeaderIndex.");
    }

  }

  public int getArticleInfoCount() {
    return articleInfoList.size();
  }

  public ArticleOverview getArticleInfo(int articleInfoIndex) throws TelteTixException {
    checkArticleInfoIndex(articleInfoIndex);
    return (ArticleOverview) articleInfoList.elementAt(articleInfoIndex);
  }

  public void checkArticleInfoIndex(int i) throws TelteTixException{
    if (i < 0 || i >= articleInfoList.size())
    {
      throw new TelteTixException(202, "Invalid ArticleInfoIndex.");
    }

    // A null slot is replaced with an empty ArticleOverview, so getArticleInfo returns an object
    // for every valid index.
    if (articleInfoList.elementAt(i) == null) {
      articleInfoList.setElementAt(new ArticleOverview(), i);
    }
  }

  public int getGroupInfoCount() {
    return groupInfoList.size();
  }

  public GroupInfoData getGroupInfo(int groupInfoIndex) throws TelteTixException {
    checkGroupInfoIndex(groupInfoIndex);
    return (GroupInfoData) groupInfoList.elementAt(groupInfoIndex);
  }

  public void checkGroupInfoIndex(int i) throws TelteTixException{
    if (i < 0 || i >= groupInfoList.size())
    {
      throw new TelteTixException(202, "Invalid GroupInfoIndex.");
    }

    if (groupInfoList.elementAt(i) == null) {
      groupInfoList.setElementAt(new GroupInfoData(), i);
    }
  }

  ////////////////
  // EVENT TRIGGERS
  ////////////////
  public void notifyConnectionStatus(String connectionEvent, int statusCode, String description, String parameters) {
    if (listener != null)
      listener.fireConnectionStatus(connectionEvent, statusCode, description);
  }

  /**
   * A non-zero status reports error 182 instead of writing a trail message.
   */
  public void onStatusConnected(int statusCode, String description) {
    if (statusCode == 0) {
      onStatus(2, "Connected.");
    }
    else {
      reportError(new TelteTixException(182, "Error communicating with server."));
    }
  }

  public void notifyDisconnected(int statusCode, String description) {
    if (statusCode == 0) {
      onStatus(2, "Disconnected.");
    }
    else {
      reportError(new TelteTixException(182, "Error communicating with server."));
    }
  }

  /**
   * Handles one received chunk: buffer holds line data without the line end, and last is true when
   * the chunk completes a line. In state 0 the data goes to the superclass.
   */
  public void notifyDataIn(byte[] buffer, boolean last) {
    switch (state4) {
      case 0:
        super.notifyDataIn(buffer, last);
        break;

      case 1:  /*recv headers*/
        // In this state, header work runs only on chunks that complete a line.
        if (last) {
          // The empty line after the headers opens the output file if a path is set, then moves to
          // body state 2 with lastChunk set so that the first body line is checked for a dot.
          if (buffer.length == 0) {
            if (super.outputFilePath.length() != 0) {
              try {
                openOutputFile(0L);
              }
              catch (TelteTixException e) {
                handleError((Exception) e);
                reportError(e);
              }
            }

            lastChunk = true;
            state4 = 2;
            break;
          }

          // A lone dot ends a HEAD reply.
          if (buffer.length == 1 && buffer[0] == (byte) 46) {
            state4 = 0;
            break;
          }

          String line = StringUtil.fromBytes(buffer);

          String name = HeaderParser.extractName(line);
          String value = HeaderParser.extractValue(line);
          // onHeader gets the raw value, before the charset decoding below.
          onHeader(name, value);

          // A line with an empty name is a continuation, so it keeps applying to the previous
          // header.
          if (name.length() > 0) {
            /*store name for multiline headers*/
            currentHeaderName = name;
          }

          if (rawHeaderBuffer != null) {
            if (name.length() > 0) {
              rawHeaderBuffer.append(name).append(":");
            }

            rawHeaderBuffer.append(" ").append(value).append("\r\n");
          }

          // Content-Type updates the codec and tags the body buffer with the header's charset;
          // Subject, From and Reply-To values are decoded before they are stored.
          if (currentHeaderName.equalsIgnoreCase("Content-Type")) {
            codec.parseContentType(value);

            if (bodyBuffer != null) {
              bodyBuffer.setCharset(codec.getHeaderCharset());
            }
          }
          else
          if (currentHeaderName.equalsIgnoreCase("Subject") ||
              currentHeaderName.equalsIgnoreCase("From") ||
              currentHeaderName.equalsIgnoreCase("Reply-To")) {
            value = codec.decodeHeader(value);
          }

          // Values are appended, so continuation lines join onto the field that resetFields
          // emptied before the action.
          if (currentHeaderName.equalsIgnoreCase("from")) {
            from = from + value;
          }
          else
          if (currentHeaderName.equalsIgnoreCase("reply-to")) {
            replyTo = replyTo + value;
          }
          else
          if (currentHeaderName.equalsIgnoreCase("newsgroups")) {
            newsgroups = newsgroups + value;
          }
          else
          if (currentHeaderName.equalsIgnoreCase("references")) {
            references = references + value;
          }
          else
          if (currentHeaderName.equalsIgnoreCase("organization")) {
            organization = organization + value;
          }
          else
          if (currentHeaderName.equalsIgnoreCase("subject")) {
            subject = subject + value;
          }
          else
          if (currentHeaderName.equalsIgnoreCase("message-id")) {
            messageId = messageId + value;
          }
          else
          if (currentHeaderName.equalsIgnoreCase("date")) {
            date = date + value;
          }
        }

        break;

      case 2:  /*recv data*/
        // On the first body chunk the inbound transfer is announced and the line count restarts;
        // an empty first chunk stops here without being written.
        notifyStartTransfer(1);
        state4 = 3;
        partCount = 0;
        lastChunk = true;

        if (buffer.length == 0) {
          break;
        }
        // falls through to case 3

      case 3:  /*recv data*/
        // A dot is special only at the start of a line, which lastChunk tracks. A lone dot closes
        // the files, ends the transfer and returns to state 0. Otherwise the leading dot is
        // dropped, so "..x" is written as ".x".
        if (lastChunk && buffer.length > 0 &&
            buffer[0] == (byte) 46) {

          if (buffer.length == 1) {
            closeFiles();
            notifyEndTransfer(1);
            state4 = 0;
            break;
          }

          // strip the leading dot of a dot-stuffed line
          buffer = StringUtil.subArray(buffer, 1, buffer.length - 1);
        }

        // Records whether this chunk ended its line, for the next call's dot check.
        lastChunk = last;

        try {
          writeLine(buffer, last ? ByteConstants.LINE_END : ByteConstants.NO_LINE_END);
        }
        catch (TelteTixException e) {
          handleError((Exception) e);
          reportError(e);
        }

        if (last) {
          // partCount counts completed lines. With maxBodyLines 2, a line that completes as the
          // third is not kept in bodyBuffer, although writeLine has already received it.
          partCount++;
        }

        if (bodyBuffer != null &&
            (maxBodyLines == 0 || partCount <= maxBodyLines)) {
          bodyBuffer.append(buffer);

          if (last) {
            bodyBuffer.appendByte(ByteConstants.LINE_END);
          }
        }

        // Example: a complete 10-byte line adds 12, and a partial 10-byte chunk adds 10.
        lineCount += buffer.length + (last ? 2 : 0);
        notifyTransfer(1, lineCount, buffer, last);
        break;

      default:
        // States 4, 5 and 6 collect a line across chunks before parsing it.
        lineBuffer2.append(buffer);

        // An empty line or a lone dot ends the list.
        if (lineBuffer2.length == 0 || (lineBuffer2.length == 1 &&
                lineBuffer2.data[0] == (byte) 46)) {

          state4 = 0;
          break;
        }

        if (last) {
          try {
            switch (state4) {
              case 4:  /*recv list (groups)*/
                parseGroupListLine(lineBuffer2.toString());
                break;
              case 6:  /*recv list (search)*/
                parseXpatLine(lineBuffer2.toString());
                break;
              case 5:  /*recv overview*/
                parseOverviewLine(lineBuffer2.toString());
                break;
              default:
                break;
            }
          }
          catch (TelteTixException e) {
            // A bad line is reported and skipped; later lines are still parsed.
            reportError(e);
          }

          lineBuffer2.reset();
        }

        break;
    }

  }

  public void notifyStartTransfer(int direction) {
    if (listener != null)
      listener.fireStartTransfer(direction);
  }

  public void notifyEndTransfer(int direction) {
    if (listener != null)
      listener.fireEndTransfer(direction);
  }

  /**
   * The progress percent comes from the block for this direction, using the running byte count.
   */
  public void notifyTransfer(int direction, int byteschanged, byte[] lastpart, boolean texttransfer) {
    if (listener != null)
      listener.fireTransfer(direction, byteschanged, super.blocks[direction].getPercent(byteschanged), lastpart, texttransfer);
  }

  public void onData(int direction, long byteschanged, byte[] lastpart) {
    if (listener != null)
      listener.fireTransfer(direction, byteschanged, super.blocks[direction].getPercent(byteschanged), lastpart, false);
  }

  public void notifyError(int errorCode, String description) {
    if (listener != null)
      listener.fireError(errorCode, description);
  }

  public void onHeader(String field, String value) {
    // A continuation line updates the last stored header, including when the limit has just been
    // reached (size == maxHeaders). A maxHeaders of 0 stores nothing, and -1 stores without limit.
    // The listener sees every header either way. Continuations of a dropped header are dropped.
    if (field.length() == 0 && maxHeaders != 0 && lastHeaderKept &&
        (maxHeaders == -1 || headerList.size() <= maxHeaders)) {

      ((Header) headerList.lastElement()).appendValue(value);
    }
    else {
      // Example with maxHeaders 2: A and B are stored, a continuation of B is appended at size 2,
      // C is dropped because 2 < 2 fails, and a continuation of C is dropped because
      // lastHeaderKept is now false.
      lastHeaderKept = maxHeaders == -1 ||
          headerList.size() < maxHeaders;
      if (lastHeaderKept) {

        headerList.addElement(new Header (field, value));
      }
    }

    if (listener != null)
      listener.fireHeader(field, value);
  }

  public void onGroupList(String group, int firstArticle, int lastArticle, boolean moderated) {
    // Entries beyond maxGroupInfos are not stored but still reach the listener.
    if (maxGroupInfos == -1 ||
        groupInfoList.size() < maxGroupInfos) {

      GroupInfoData gm = new GroupInfoData(group, firstArticle, lastArticle, moderated);
      groupInfoList.addElement(gm);
    }

    if (listener != null)
      listener.fireGroupList(group, firstArticle, lastArticle, moderated);
  }

  public void onGroupOverview(int articleNumber, String subject, String from, String date, String messageId, String references, int articleSize, int lines, String other) {
    if (maxArticleInfos == -1 ||
        articleInfoList.size() < maxArticleInfos) {

      ArticleOverview gf = new ArticleOverview(articleNumber, subject, from, date,
          messageId, references, articleSize, lines, other);

      articleInfoList.addElement(gf);
    }

    if (listener != null)
      listener.fireGroupOverview(articleNumber, subject, from, date, messageId, references, articleSize, lines, other);
  }

  /**
   * Search results are only forwarded to the listener; no list keeps them.
   */
  public void onGroupSearch(int articleNumber, String messageId) {
    if (listener != null)
      listener.fireGroupSearch(articleNumber, messageId);
  }

  /**
   * Codes used by this class: 0 for a sent command, 1 for a reply, 2 for connection messages.
   */
  public void onStatus(int statusCode, String description) {
    if (listener != null)
      listener.firePITrail(statusCode, description);
  }
}
