/*
 * An SMTP client built on ProtocolClient. Each public operation maps to a numbered action run by
 * performAction, which lets only one action run at a time, connects when needed through
 * sendSocks5Greeting (greeting, optional TLS, EHLO or HELO, then AUTH), runs the action, and
 * disconnects again unless the client was already connected or the action was 1. Sending a message
 * goes through writeText: MAIL, SAML, SOML or SEND FROM, one RCPT TO per recipient, then DATA, the
 * headers from buildHeaders, the text and body, and a closing dot. While queueMessage has
 * outputStream3 open, those same lines go to a file instead of the server, and sendQueue later
 * replays each queued file over one connection. Server replies are read in writeCommand, and
 * events go to the handler when it is an ImSessionEventListener.
 */
package EvnoTo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Vector;

public class SmtpClient
  extends ProtocolClient
{
  /**
   * Codes carried by the exceptions thrown here: 161 for an unexpected reply in writeCommand, 162
   * in notifyConnected and notifyDisconnected, 164 for a missing From, 165 for a missing To, and
   * 166 when another action is still running.
   */
  public static final int ERROR_PROTOCOL = 161;
  public static final int ERROR_CONNECTION = 162;
  public static final int ERROR_NO_SENDER = 164;
  public static final int ERROR_NO_RECIPIENT = 165;
  public static final int ERROR_BUSY = 166;
  public static final byte[] CODE_READY = StringUtil.asciiBytes("220");
  public static final byte[] CODE_OK = StringUtil.asciiBytes("250");
  public static final byte[] CMD_STARTTLS = StringUtil.asciiBytes("STARTTLS\r\n");
  /**
   * Action numbers passed to performAction. The other actions use plain literals: 3 MAIL, 4 field
   * reset, 5 EXPN, 7 SAML, 8 SOML, 9 SEND, 10 raw command.
   */
  public static final int ACTION_NONE = 0;
  public static final int ACTION_CONNECT = 1;
  public static final int ACTION_DISCONNECT = 2;
  public static final int ACTION_VERIFY = 6;
  /**
   * 0 while idle. It is set under the lock in performAction and cleared in that method's finally
   * block; writeCommand checks it for 5 to report expanded addresses.
   */
  private int currentAction = 0;
  /**
   * Width passed to the codec when folding header lines; setMaxHeaderLength turns negative values
   * into 0.
   */
  public int maxHeaderLength = 72;
  public boolean useEhlo = true;
  /**
   * When false, a rejected RCPT for a Bcc recipient is only reported and sending goes on.
   */
  private boolean stopOnBccErrors = false;
  public String from = "";
  public String replyTo = "";
  public String subject = "";
  private String otherHeaders = "";
  private String messageFile = "";
  public String helloName = "";
  private String rawCommand = "";
  public String userName = "";
  public String password = "";
  public String returnPath = "";
  /**
   * Non-null only while queueMessage is writing a queue file. While it is set, writeCommand and
   * sendBytesTo write to the file instead of the server, writeText skips RSET, and performAction
   * does not connect.
   */
  private FileOutputStream outputStream3 = null;
  private boolean keepQueue = false;
  /**
   * null means the text must be reloaded from messageFile on the next getMessageBytes; a failed
   * read leaves it empty.
   */
  private byte[] messageBytes = ByteConstants.EMPTY;
  public String returnReceiptTo = "";
  public String dispositionNotificationTo = "";
  public int priority = 0;
  public int importance = 0;
  public int sensitivity = 0;
  private ImSessionEventListener listener = null;
  /**
   * "*" asks buildHeaders to generate the Date; the generated value is kept in generatedDate.
   * messageId and generatedMessageId work the same way.
   */
  public String date = "*";
  private String generatedDate = "";
  private String messageId = "*";
  private String generatedMessageId = "";
  /**
   * Lets writeText send a message that has no To recipient, only Cc or Bcc.
   */
  public boolean allowEmptyTo = false;
  /**
   * Recipient entries whose recipientType is 0 for To, 1 for Cc and 2 for Bcc, matching the type
   * passed to RecipientList by setTo, setCc and setBcc. verify and expand replace the whole list
   * with one To entry.
   */
  public Vector recipients = new Vector();
  /**
   * Cache refreshed by every buildHeaders call, together with headerString.
   */
  private Vector headerList = new Vector();
  private String headerString = "";
  
  public SmtpClient(Object handler, Object context)
  {
    // The listener is kept only when the handler implements ImSessionEventListener; otherwise
    // every event method below does nothing.
    super(handler, context);
    if ((handler instanceof ImSessionEventListener)) {
      this.listener = ((ImSessionEventListener)handler);
    }
    configure(ByteConstants.DEFAULT_CONFIG);
    try
    {
      // The defaults are a 4096-byte output buffer and port 25. Errors from these setters are
      // ignored so that construction cannot fail.
      setOutBufferSize(4096);
      setRemotePort(25);
    }
    catch (TelteTixException ignored) {}
    resetFields();
    super.state2 = 25;
  }
  
  public void setAuthMechanism(int mechanism)
    throws TelteTixException
  {
    // Mechanism 6 is rejected with code 702, so the GSSAPI branch in sendSocks5Greeting is never
    // selected through this setter.
    if (mechanism == 6) {
      throw new TelteTixException(702, "This functionality is not available in the Java edition.");
    }
    this.authMechanism = this.timeout = mechanism;
  }
  
  public String getLastReply() { return super.response; }
  public StoredCertificate getSSLCert() { return getProgressListener(); }
  public void setSSLCert(StoredCertificate certificate) throws TelteTixException { setProgressListener(certificate); }
  public StoredCertificate getSSLServerCert() { return getProviderCert(); }
  
  /**
   * Handles options by name. A query returns the current value as text, a set returns "", and any
   * other name goes to the superclass. For example, a query of MaxHeaderLength returns "72" by
   * default.
   */
  public String applyOption(ConfigProperty option)
    throws TelteTixException
  {
    if (option.matches("KeepQueue"))
    {
      if (option.isQuery) {
        return "" + this.keepQueue;
      }
      this.keepQueue = option.boolValue();
    }
    else if (option.matches("MaxHeaderLength"))
    {
      if (option.isQuery) {
        return "" + this.maxHeaderLength;
      }
      setMaxHeaderLength(option.intValue());
    }
    else if (option.matches("AllowEmptyTo"))
    {
      if (option.isQuery) {
        return "" + this.allowEmptyTo;
      }
      this.allowEmptyTo = option.boolValue();
    }
    else if (option.matches("Hello"))
    {
      if (option.isQuery) {
        return "" + this.helloName;
      }
      setHello(option.value);
    }
    else if (option.matches("StopOnBccErrors"))
    {
      if (option.isQuery) {
        return "" + this.stopOnBccErrors;
      }
      this.stopOnBccErrors = option.boolValue();
    }
    else if (option.matches("OtherHeaders"))
    {
      if (option.isQuery) {
        // sendSocks4aConnect returns otherHeaders, so this query reports the stored extra headers.
        return sendSocks4aConnect();
      }
      setHeaders(option.value);
    }
    else if (option.matches("ReturnPath"))
    {
      if (option.isQuery) {
        return this.returnPath;
      }
      setReturnPath(option.value);
    }
    else
    {
      return super.applyOption(option);
    }
    return "";
  }
  
  public void sendSocks5Connect()
    throws TelteTixException
  {
    performAction(1);
  }
  
  public void disconnect()
    throws TelteTixException
  {
    performAction(2);
  }
  
  /**
   * Replaces the recipients with a single To entry so that sendHttpConnectWithAuth sends it
   * through getTo. Action 5 also makes writeCommand pass each 2xx reply line to onExpand.
   */
  public void expand(String address)
    throws TelteTixException
  {
    this.recipients.clear();
    this.recipients.add(new Recipient("", address, "", 0));
    performAction(5);
  }
  
  /**
   * The folder path is made absolute so that error messages and the paths built in setAttribute
   * are complete. An empty queue returns without connecting.
   */
  public void sendQueue(String queueDir)
    throws TelteTixException
  {
    File queueFolder = new File(queueDir);
    queueDir = queueFolder.getAbsolutePath();
    if (!queueFolder.exists()) {
      throw new TelteTixException(202, "Could not find QueueDir \"" + queueDir + "\".");
    }
    String[] queuedFiles = queueFolder.list(new QueueFileFilter());
    if (queuedFiles.length == 0) {
      return;
    }
    try
    {
      // One connection serves all files. The first file that fails ends the loop, and the finally
      // block still sends QUIT and closes the connection.
      sendSocks5Greeting();
      for (int i = 0; i < queuedFiles.length; i++) {
        setAttribute(queueDir, queuedFiles[i]);
      }
    }
    finally
    {
      forceDisconnect();
    }
  }
  
  /**
   * Replays one queue file written by queueMessage. The lines before the first empty line are the
   * envelope commands up to and including DATA, and the rest of the file is the raw message data
   * with its closing dot line. The file moves from its queued name to .sending, then is deleted
   * (or renamed to .sent when KeepQueue is set), or renamed to .failed.
   */
  private void setAttribute(String queueDir, String fileName)
    throws TelteTixException
  {
    int sent = 0;
    reset();
    File queueFile = null;
    RandomAccessFile reader = null;
    if (!queueDir.endsWith(File.separator)) {
      queueDir = queueDir + File.separator;
    }
    fileName = queueDir + fileName;
    // Drops the extension, so "/q/m1.queued" gives "/q/m1" as the stem for the .sending, .sent and
    // .failed names.
    String basePath = fileName.substring(0, fileName.lastIndexOf("."));
    try
    {
      // the file is marked as being sent while it is transmitted
      queueFile = new File(fileName);
      if (!queueFile.renameTo(new File(basePath + ".sending"))) {
        throw new TelteTixException(306, "Could not create file \"" + basePath + ".sending\".");
      }
      queueFile = new File(basePath + ".sending");
      reader = new RandomAccessFile(queueFile.getAbsolutePath(), "r");
      String line = "";
      // Clears any envelope left by the previous file on the same connection.
      sendCommand("RSET");
      // replay the stored envelope commands up to DATA
      while ((line = reader.readLine()).length() > 0)
      {
        sendCommand(line);
        if (line.equals("DATA")) {
          break;
        }
      }
      byte[] buffer = new byte[getOutBufferSize()];
      int count = 0;
      
      // These calls fire the listener's start and end transfer events around the data.
      isJdkAtLeast(0);
      while ((count = reader.read(buffer, 0, buffer.length)) > 0) {
        // The bytes after DATA already hold the whole message body and its terminating "." line,
        // so they are sent unchanged.
        sendChunked(buffer, 0, count, 2);
      }
      initFactory(0);
      // With a null command, only the reply to the finished message is read and checked.
      sendCommand(null);
      sent = 1;
    }
    catch (IOException e)
    {
      throw new TelteTixException(305, "Could not read file.");
    }
    finally
    {
      try
      {
        if (reader != null) {
          reader.close();
        }
      }
      catch (IOException ignored) {}
      // sent is set only after the final reply, so any earlier failure leaves the file renamed to
      // .failed. An exception thrown in this finally replaces the one already propagating.
      if (sent != 0)
      {
        if (this.keepQueue)
        {
          if (!queueFile.renameTo(new File(basePath + ".sent"))) {
            throw new TelteTixException(306, "Could not create file \"" + basePath + ".sent\".");
          }
        }
        else if (!queueFile.delete()) {
          throw new TelteTixException(304, "Could not delete file \"" + basePath + ".sending\".");
        }
      }
      else if (!queueFile.renameTo(new File(basePath + ".failed"))) {
        throw new TelteTixException(306, "Could not create file \"" + basePath + ".failed\".");
      }
    }
  }
  
  /**
   * Queues a message without a network connection. The file is opened as outputStream3, action 3
   * writes the SMTP lines into it, and it is closed even on failure. It is then renamed to .queued
   * so that sendQueue will pick it up.
   */
  public String queueMessage(String path)
    throws TelteTixException
  {
    File queueFile = QueueFiles.instance.create(path);
    path = queueFile.getAbsolutePath();
    try
    {
      writeComment(path);
      ensureSSLProvider();
    }
    finally
    {
      closeOutputFile();
    }
    String basePath = path.substring(0, path.lastIndexOf("."));
    // try numbered names until the rename to .queued succeeds
    for (int i = 0; (!queueFile.renameTo(new File(basePath + ".queued"))) && (i < 10000); basePath = path.substring(0, path.lastIndexOf(".")) + "_" + i++) {}
    return basePath + ".queued";
  }
  
  public void sendSocks5Command()
    throws TelteTixException
  {
    performAction(4);
  }
  
  public void ensureSSLProvider()
    throws TelteTixException
  {
    performAction(3);
  }
  
  public void sendSocks5Bind()
    throws TelteTixException
  {
    performAction(7);
  }
  
  public void applySSLSettings()
    throws TelteTixException
  {
    performAction(9);
  }
  
  public void onFirewallReady()
    throws TelteTixException
  {
    performAction(8);
  }
  
  public void verify(String address)
    throws TelteTixException
  {
    this.recipients.clear();
    this.recipients.add(new Recipient("", address, "", 0));
    performAction(6);
  }
  
  /**
   * A non-null stream becomes the body source and clears the file path; getMessageSize and
   * sendFileTo prefer the stream.
   */
  public void setInputStream(InputStream stream)
    throws TelteTixException
  {
    this.inputStream = stream;
    if (this.inputStream != null) {
      super.inputFilePath = "";
    }
  }
  
  public void sendCommand(String command)
    throws TelteTixException
  {
    writeCommand(command, null);
  }
  
  /**
   * Sends one command and reads the reply until it is final. With a queue stream, the command and
   * CRLF are written to the file and no reply is read.
   */
  public void writeCommand(String command, FileOutputStream queueStream)
    throws TelteTixException
  {
    if (command != null) {
      onStatus(0, command);
    }
    if (queueStream != null)
    {
      try
      {
        queueStream.write(StringUtil.encode(command + "\r\n"));
      }
      catch (IOException e)
      {
        throw new TelteTixException(304, e.getMessage());
      }
      return;
    }
    writeLine(command, "\r\n");
    // Each pass checks super.response. "250-..." is a continuation and waits for the next line,
    // "250 OK" or any 3xx reply (for example 354 after DATA) returns, 1xx waits, and an empty
    // reply or a 4xx or 5xx reply throws 161 with the reply text.
    int protocolError = 0;
    while (true)
    {
      onStatus(1, super.response);
      int responseLength = super.response.length();
      if (responseLength > 0)
      {
        switch (super.response.charAt(0))
        {
        case '2': 
          if (responseLength > 3)
          {
            if (this.currentAction == 5) {
              // The text after the code and its separator is passed on. For example, "250-List
              // <m@host>" gives "List <m@host>".
              onExpand(super.response.substring(4));
            }
            // a dash after the code marks a multi-line reply
            if (super.response.charAt(3) == '-') {
              break;
            }
          }
          return;
        case '3': 
          return;
        case '1': 
          break;
        default: 
          protocolError = 1;
        }
      }
      else
      {
        protocolError = 1;
      }
      if (protocolError != 0) {
        throw new TelteTixException(161, "SMTP protocol error. " + super.response + ".");
      }
      waitForResponse();
    }
  }
  
  /**
   * Takes the mailbox between angle brackets, or the whole string when there are none, and cuts it
   * to 256 characters. For example, "Sales <s@host>" gives "s@host", and "s@host" stays "s@host".
   */
  private String toSocksAddress(String address)
  {
    int start = address.indexOf('<');
    int end = address.indexOf('>');
    if (end == -1) {
      end = address.length();
    }
    start++;
    if (end - start > 256) {
      end = start + 256;
    }
    String mailbox = address.substring(start, end);
    return mailbox;
  }
  
  private Vector parseHeaders(String headers)
  {
    Vector parsed = new Vector();
    HeaderParser.parseInto(parsed, headers);
    return parsed;
  }
  
  /**
   * Both getters call buildHeaders(false), which reuses the Date and Message-Id already generated
   * and never creates new ones.
   */
  public Vector onRemoteReady()
  {
    buildHeaders(false);
    return this.headerList;
  }
  
  public String getHeaderString()
  {
    buildHeaders(false);
    return this.headerString;
  }
  
  /**
   * Builds the header block in a fixed order: To, From, Content-Type, Subject, Reply-To, Date,
   * Message-Id, Cc, receipt headers, Priority, Importance, Sensitivity, then the extra headers.
   * Bcc addresses never appear in it.
   */
  public void buildHeaders(boolean generate)
  {
    // Extra headers that start with CRLF replace the whole block, without the CRLF, and no headers
    // are generated.
    if (sendSocks4aConnect().startsWith("\r\n"))
    {
      this.headerString = sendSocks4aConnect().substring(2);
      this.headerList = parseHeaders(this.headerString);
      return;
    }
    StringBuffer headers = new StringBuffer();
    String to = getTo();
    if (to.length() > 0) {
      headers.append(this.codec.foldHeader("To: ", to, this.maxHeaderLength) + "\r\n");
    }
    if (this.from.length() > 0) {
      headers.append(this.codec.foldHeader("From: ", this.from, this.maxHeaderLength) + "\r\n");
    }
    if (this.codec.getCharset().length() > 0)
    {
      // A Content-Type is added only when a charset is set and the extra headers have no
      // "content-type:" at the start of a line. A match at index 0, or right after a CRLF, counts
      // as present; for example, "X-A: content-type: x" does not count.
      int i = sendSocks4aConnect().toLowerCase().indexOf("content-type:");
      if ((i == -1) || ((i > 0) && (sendSocks4aConnect().lastIndexOf("\r\n", i) + 2 != i))) {
        headers.append(this.codec.foldLine("Content-Type: text/plain; charset=" + this.codec.getCharset(), this.maxHeaderLength) + "\r\n");
      }
    }
    if (this.subject.length() > 0) {
      headers.append(this.codec.foldHeader("Subject: ", this.subject, this.maxHeaderLength) + "\r\n");
    }
    if (this.replyTo.length() > 0) {
      headers.append(this.codec.foldHeader("Reply-To: ", this.replyTo, this.maxHeaderLength) + "\r\n");
    }
    String dateValue = "";
    // A Date of "*" means generated. A new one is made only when generate is true; otherwise
    // the last generated one, if any, is reused.
    if (this.date.equals("*"))
    {
      if (generate) {
        this.generatedDate = Dates.formatNow("EEE, dd MMM yyyy HH:mm:ss Z");
      }
      if (this.generatedDate.length() > 0) {
        dateValue = this.generatedDate;
      }
    }
    else
    {
      dateValue = this.date;
    }
    if (dateValue.length() > 0) {
      headers.append(this.codec.foldLine("Date: " + dateValue, this.maxHeaderLength) + "\r\n");
    }
    String messageIdValue = "";
    if (this.messageId.equals("*"))
    {
      if (generate) {
        this.generatedMessageId = ("<" + MessageIds.qualify(MessageIds.uniqueId(this), this.from) + ">");
      }
      if (this.generatedMessageId.length() > 0) {
        messageIdValue = this.generatedMessageId;
      }
    }
    else
    {
      messageIdValue = this.messageId;
    }
    if (messageIdValue.length() > 0) {
      headers.append(this.codec.foldLine("Message-Id: " + messageIdValue + "", this.maxHeaderLength) + "\r\n");
    }
    String cc = getCc();
    if (cc.length() > 0) {
      headers.append(this.codec.foldHeader("Cc: ", cc, this.maxHeaderLength) + "\r\n");
    }
    if (this.returnReceiptTo.length() > 0) {
      headers.append("Return-Receipt-To: " + this.returnReceiptTo + "\r\n");
    }
    if (this.dispositionNotificationTo.length() > 0) {
      headers.append("Disposition-Notification-To: " + this.dispositionNotificationTo + "\r\n");
    }
    // Values 1 to 3 select a header. 0 or any other value writes none, and the same holds for
    // importance and sensitivity.
    switch (this.priority)
    {
    case 1: 
      headers.append("Priority: Normal\r\n");
      break;
    case 2: 
      headers.append("Priority: Urgent\r\n");
      break;
    case 3: 
      headers.append("Priority: Non-Urgent\r\n");
    }
    switch (this.importance)
    {
    case 1: 
      headers.append("Importance: High\r\n");
      break;
    case 2: 
      headers.append("Importance: Normal\r\n");
      break;
    case 3: 
      headers.append("Importance: Low\r\n");
    }
    switch (this.sensitivity)
    {
    case 1: 
      headers.append("Sensitivity: Personal\r\n");
      break;
    case 2: 
      headers.append("Sensitivity: Private\r\n");
      break;
    case 3: 
      headers.append("Sensitivity: Company-Confidential\r\n");
    }
    if (sendSocks4aConnect().length() > 0) {
      headers.append(sendSocks4aConnect());
    }
    this.headerString = headers.toString();
    this.headerList = parseHeaders(this.headerString);
  }
  
  /**
   * Writes one whole transaction. It needs a From, and a To recipient unless AllowEmptyTo is set.
   * The envelope sender is returnPath when that is set, otherwise from.
   */
  private void writeText(String command)
    throws TelteTixException
  {
    if (this.from.length() == 0) {
      throw new TelteTixException(164, "Please specify a sender (From).");
    }
    int hasTo = 0;
    for (int i = 0; i < this.recipients.size(); i++) {
      if (getRecipient(i).recipientType == 0)
      {
        hasTo = 1;
        break;
      }
    }
    if ((hasTo == 0) && (!this.allowEmptyTo)) {
      throw new TelteTixException(165, "Please specify a recepient (To).");
    }
    if (this.outputStream3 == null) {
      sendCommand("RSET");
    }
    writeCommand(command + " FROM: <" + toSocksAddress(this.returnPath.length() > 0 ? this.returnPath : this.from) + ">", this.outputStream3);
    for (int i = 0; i < this.recipients.size(); i++)
    {
      Recipient recipient = getRecipient(i);
      // Entries with an empty address are skipped. Every other To, Cc and Bcc entry gets its own
      // RCPT, with any options appended after a space.
      if (recipient.address.length() != 0) {
        try
        {
          String optionsSuffix = recipient.options.length() > 0 ? " " + recipient.options : "";
          writeCommand("RCPT TO: <" + recipient.address + ">" + optionsSuffix, this.outputStream3);
        }
        catch (TelteTixException e)
        {
          // rejected Bcc recipients are only reported unless StopOnBccErrors is set
          if ((recipient.recipientType == 2) && (!this.stopOnBccErrors)) {
            reportError(e);
          } else {
            throw e;
          }
        }
      }
    }
    writeCommand("DATA", this.outputStream3);
    // The headers and the blank line that ends them use mode 0, so they are not counted in the
    // progress total.
    sendStringTo(getHeaderString() + "\r\n", this.outputStream3);
    byte[] text = getMessageBytes();
    long fileSize = getMessageSize();
    // Progress covers the message text plus the body. For example, 1000 bytes of text and a
    // 5000-byte file give a total of 6000. bytesSent restarts at 0 so that onData reports from the
    // start.
    long totalSize = fileSize + text.length;
    if (totalSize != 0L)
    {
      super.blocks[0].total = totalSize;
      this.bytesSent = 0L;
      
      isJdkAtLeast(0);
      sendBytesTo(StringUtil.wrap(new ByteBuilder().append(text)).toBytes(), 2, this.outputStream3);
      if (fileSize != 0L) {
        sendFileTo(super.inputFilePath, 2, 1, false, this.outputStream3);
      }
      initFactory(0);
    }
    // The final CRLF ensures the "." terminator starts a line of its own.
    sendStringTo("\r\n", this.outputStream3);
    writeCommand(".", this.outputStream3);
  }
  
  private void runAction(int action)
    throws TelteTixException
  {
    // generate is true here, so a "*" Date and Message-Id are freshly generated once per send. The
    // later getHeaderString call in writeText then reuses them.
    buildHeaders(true);
    switch (action)
    {
    case 3: 
      writeText("MAIL");
      break;
    case 7: 
      writeText("SAML");
      break;
    case 8: 
      writeText("SOML");
      break;
    case 9: 
      writeText("SEND");
    }
  }
  
  private void sendHttpConnectWithAuth()
    throws TelteTixException
  {
    sendCommand(this.codec.foldHeader("EXPN ", getTo(), this.maxHeaderLength));
  }
  
  /**
   * After the VRFY reply arrives, the recipient list holds one To entry containing the whole reply
   * line, so getTo returns the server's answer.
   */
  private void sendSocks4Connect()
    throws TelteTixException
  {
    sendCommand(this.codec.foldHeader("VRFY ", getTo(), this.maxHeaderLength));
    this.recipients.clear();
    this.recipients.add(new Recipient("", super.response, "", 0));
  }
  
  /**
   * Clears only per-message fields and restores "*" for the Date and Message-Id. The login, Hello,
   * header width and option settings are kept.
   */
  public void resetFields()
  {
    this.generatedMessageId = "";
    this.generatedDate = "";
    this.returnPath = "";
    this.returnReceiptTo = "";
    this.dispositionNotificationTo = "";
    super.inputFilePath = "";
    this.messageFile = "";
    this.otherHeaders = "";
    this.subject = "";
    this.replyTo = "";
    this.from = "";
    this.messageId = "*";
    this.date = "*";
    this.priority = 0;
    this.importance = 0;
    this.sensitivity = 0;
    this.recipients.clear();
  }
  
  public void updateWaitMode()
  {
    effectiveWaitMode = 3;
  }
  
  /**
   * Does nothing when already connected. Otherwise it connects, and on any failure it forces a
   * disconnect before rethrowing.
   */
  private void sendSocks5Greeting()
    throws TelteTixException
  {
    if (isConnected()) {
      return;
    }
    String clientName = this.helloName;
    if (this.helloName.length() == 0) {
      clientName = ConnectionLock.hostName();
    }
    onStatus(2, "Connecting to mail server.");
    waitIdle();
    boolean bool = false;
    try
    {
      // waitMode 1 starts TLS at once. waitMode 0 does the same on ports other than 25; on port 25
      // it falls through to case 2, which reads the greeting, sends HELO and STARTTLS, and then
      // starts TLS. With any other value no TLS is used.
      switch (waitMode)
      {
      case 1: 
        startTls();
        break;
      case 0: 
        if (remotePort != 25)
        {
          startTls();
          break;
        }
      case 2: 
        sendCommand(null);
        bool = true;
        sendCommand("HELO " + getLocalHost());
        sendCommand("STARTTLS");
        startTls();
        break;
      }
      // The greeting has not been read yet when TLS started at once or was not used, so it is read
      // here.
      if (!bool) {
        sendCommand(null);
      }
      // fall back to HELO when EHLO is disabled or rejected
      bool = true;
      if (this.useEhlo) {
        try
        {
          sendCommand("EHLO " + clientName);
          bool = false;
        }
        catch (TelteTixException ignored) {}
      }
      if (bool) {
        sendCommand("HELO " + clientName);
      }
      AuthRequest loginEncoder = new AuthRequest(null, this.lock);
      loginEncoder.codec = 1;
      // The AuthMechanism selects the AUTH exchange; case 0 sends AUTH LOGIN only when
      // both user name and password are non-empty.
      switch (this.authMechanism)
      {
      case 1: 
        sendCommand("AUTH CRAM-MD5");
        // The challenge is the reply text after the first space. sendLine builds the answer from
        // it with the user name and password.
        sendCommand(StringUtil.decode(sendLine(StringUtil.encode(super.response.substring(super.response.indexOf(" ") + 1)), this.userName, this.password)));
        break;
      case 0: 
        if ((this.userName.length() > 0) && (this.password.length() > 0))
        {
          sendCommand("AUTH LOGIN");
          loginEncoder.setPlain(StringUtil.encode(this.userName));
          loginEncoder.encode();
          // The user name and password are each sent as a separate line, encoded by AuthRequest.
          sendCommand(StringUtil.decode(loginEncoder.encoded));
          loginEncoder.setPlain(StringUtil.encode(this.password));
          loginEncoder.encode();
          sendCommand(StringUtil.decode(loginEncoder.encoded));
        }
        break;
      case 6: 
        String principal = this.servicePrincipal;
        if ((principal == null) || (principal.length() == 0)) {
          // With no principal set, "SMTP/" plus the remote host is used, for example
          // "SMTP/mail.host".
          principal = "SMTP/" + remoteHost;
        }
        sendCommand("AUTH GSSAPI " + authenticate("Kerberos", this.userName, this.password, principal, ""));
        sendCommand(continueAuth(StringUtil.suffix(super.response, super.response.indexOf(" ") + 1), this.userName));
        break;
      case 2: 
        sendCommand("AUTH NTLM " + authenticate("NTLM", this.userName, this.password, remoteHost, ""));
        // The second NTLM message is built from the server's reply, starting at its first space.
        sendCommand(authenticate("NTLM", this.userName, this.password, remoteHost, super.response.substring(super.response.indexOf(" "))));
      }
    }
    catch (TelteTixException e)
    {
      forceDisconnect();
      throw e;
    }
  }
  
  /**
   * Errors from QUIT and close are swallowed, so this can run in finally blocks and error paths
   * without hiding the first error.
   */
  private void forceDisconnect()
  {
    if (isConnected())
    {
      try
      {
        onStatus(2, "Forcing disconnection from SMTP server.");
        sendCommand("QUIT");
      }
      catch (Exception ignored) {}
      try
      {
        closeConnection(false);
      }
      catch (Exception ignored) {}
    }
  }
  
  public void reset()
  {
    super.reset();
  }
  
  /**
   * True only while no action is running.
   */
  public boolean sendHttpConnect()
  {
    return currentAction == 0;
  }
  
  public void performAction(int action)
    throws TelteTixException
  {
    // Action 0 interrupts the running action without taking the lock or the busy check.
    if (action == 0)
    {
      interrupt();
      return;
    }
    synchronized (this.lock)
    {
      if (currentAction != 0) {
        throw new TelteTixException(166, "Busy performing current action.");
      }
      // The busy check, reset and claim are done under one lock, so two threads cannot both start
      // an action.
      reset();
      currentAction = action;
    }
    // stay connected afterwards only if already connected or explicitly connecting
    boolean stayConnected = (isConnected()) || (action == 1);
    try
    {
      switch (action)
      {
      case 1: 
        sendSocks5Greeting();
        break;
      case 2: 
        forceDisconnect();
        break;
      case 10: 
        sendSocks5Greeting();
        if (this.rawCommand.length() > 0) {
          sendCommand(this.rawCommand);
        }
        break;
      case 5: 
        sendSocks5Greeting();
        sendHttpConnectWithAuth();
        break;
      case 6: 
        sendSocks5Greeting();
        sendSocks4Connect();
        break;
      case 3: 
      case 7: 
      case 8: 
      case 9: 
        if (this.outputStream3 == null) {
          sendSocks5Greeting();
        }
        runAction(action);
        break;
      case 4: 
        resetFields();
        break;
      }
    }
    catch (TelteTixException e)
    {
      // Errors go to handleError instead of to the caller. The finally block then rethrows
      // pendingError, which it reads before disconnecting.
      handleError(e);
      return;
    }
    finally
    {
      TelteTixException error = this.pendingError;
      if (!stayConnected) {
        forceDisconnect();
      }
      synchronized (this.lock)
      {
        try
        {
          if (error != null)
          {
            if (error.errorCode == 201) {
              // Error code 201 also closes the connection, even when stayConnected kept it open.
              closeConnection(false);
            }
            throw error;
          }
        }
        finally
        {
          // The client always returns to idle, even when an error is being rethrown. endAction
          // runs only when no error was thrown.
          currentAction = 0;
        }
      }
      endAction();
    }
  }
  
  public int getAuthScheme()
  {
    return this.currentAction;
  }
  
  public Recipient getRecipient(int index)
    throws TelteTixException
  {
    // Indexes from 0 to size minus 1 are valid; anything else throws 202. A null slot is filled
    // with a new Recipient, so the result is never null.
    ensureRecipient(index);
    return (Recipient)this.recipients.elementAt(index);
  }
  
  public void ensureRecipient(int index)
    throws TelteTixException
  {
    if ((index < 0) || (index >= this.recipients.size())) {
      throw new TelteTixException(202, "Invalid MessageRecipientIndex");
    }
    if (this.recipients.elementAt(index) == null) {
      this.recipients.setElementAt(new Recipient(), index);
    }
  }
  
  public void setUserName(String user)
  {
    this.userName = (user != null ? user : "");
  }
  
  public void setPassword(String secret)
  {
    this.password = (secret != null ? secret : "");
  }
  
  public String getLastError()
  {
    return this.remoteHost;
  }
  
  public void setServer(String host)
    throws TelteTixException
  {
    try
    {
      setRemoteHost(host);
    }
    catch (TelteTixException e)
    {
      throw e;
    }
  }
  
  public int getPort2()
  {
    return this.remotePort;
  }
  
  public void setPort2(int port)
    throws TelteTixException
  {
    setRemotePort(port);
  }
  
  public void setFrom(String sender)
  {
    this.from = (sender != null ? sender : "");
  }
  
  public void setTo(String addresses)
  {
    RecipientList.setAddresses(this.recipients, addresses != null ? addresses : "", 0);
  }
  
  public String getTo()
  {
    return RecipientList.getAddresses(this.recipients, 0);
  }
  
  public void setCc(String addresses)
  {
    RecipientList.setAddresses(this.recipients, addresses != null ? addresses : "", 1);
  }
  
  public String getCc()
  {
    return RecipientList.getAddresses(this.recipients, 1);
  }
  
  public void setBcc(String addresses)
  {
    RecipientList.setAddresses(this.recipients, addresses != null ? addresses : "", 2);
  }
  
  public String getBcc()
  {
    return RecipientList.getAddresses(this.recipients, 2);
  }
  
  public void setReturnPath(String address)
  {
    this.returnPath = StringUtil.normalize(address);
  }
  
  public void setReplyTo(String address)
  {
    this.replyTo = (address != null ? address : "");
  }
  
  public String getDate()
  {
    if ((this.date.equals("*")) && (this.generatedDate.length() > 0)) {
      return this.generatedDate;
    }
    return this.date;
  }
  
  public void setSubject(String text)
  {
    this.subject = (text != null ? text : "");
  }
  
  public String sendSocks4aConnect()
  {
    return this.otherHeaders;
  }
  
  public final void setHeaders(String headers)
  {
    setOtherHeaders(headers);
  }
  
  public void setOtherHeaders(String headers)
  {
    this.otherHeaders = ProtocolClient.extractHeader(headers);
  }
  
  public byte[] getMessageBytes()
  {
    if (this.messageBytes == null) {
      try
      {
        this.messageBytes = this.codec.readFile(this.messageFile);
      }
      catch (TelteTixException e)
      {
        this.messageBytes = ByteConstants.EMPTY;
      }
    }
    return this.messageBytes;
  }
  
  public String getMessageString()
  {
    return StringUtil.decode(getMessageBytes());
  }
  
  public void setMessageFile(String fileName)
    throws TelteTixException
  {
    this.messageFile = (fileName != null ? fileName : "");
    this.messageBytes = null;
  }
  
  public void setHello(String name)
  {
    this.helloName = (name != null ? name : "");
  }
  
  public void setMaxHeaderLength(int maxLength)
  {
    // For example, -5 becomes 0 and 80 stays 80.
    this.maxHeaderLength = (maxLength > 0 ? maxLength : 0);
  }
  
  /**
   * Action 10 connects if needed and then sends the stored command, provided it is non-empty.
   */
  public void queueCommand(String command)
    throws TelteTixException
  {
    this.rawCommand = (command != null ? command : "");
    performAction(10);
  }
  
  /**
   * Any earlier queue stream is closed before the new file opens, so at most one is open at a
   * time. An open failure becomes code 303.
   */
  private void writeComment(String path)
    throws TelteTixException
  {
    synchronized (this.lock)
    {
      try
      {
        closeOutputFile();
        this.outputStream3 = new FileOutputStream(path);
      }
      catch (IOException e)
      {
        throw new TelteTixException(303, e.getMessage());
      }
    }
  }
  
  private void closeOutputFile()
  {
    synchronized (this.lock)
    {
      if (this.outputStream3 != null)
      {
        try
        {
          this.outputStream3.close();
        }
        catch (IOException ignored) {}finally
        {
          // The field is cleared even when close fails, so later actions talk to the server again.
          this.outputStream3 = null;
        }
      }
    }
  }
  
  public void setReturnReceiptTo(String address)
    throws TelteTixException
  {
    this.returnReceiptTo = StringUtil.normalize(address);
  }
  
  public String getMessageId()
  {
    if ((this.messageId.equals("*")) && (this.generatedMessageId.length() > 0)) {
      return this.generatedMessageId;
    }
    return this.messageId;
  }
  
  /**
   * Strips all leading "<" and trailing ">" characters, qualifies the rest with the current From,
   * and wraps it in brackets. For example, "<<abc>>" gives "<" + qualify("abc", from) + ">". null,
   * "", and "*" are stored as they are, so set From first if qualify should see it.
   */
  public void setMessageId(String id)
    throws TelteTixException
  {
    if ((id != null) && (id.length() > 0) && (!id.equals("*")))
    {
      int start = 0;int end = id.length();
      for (; (start < id.length()) && (id.charAt(start) == '<'); start++) {}
      for (; (end > start) && (id.charAt(end - 1) == '>'); end--) {}
      String bareId = id.substring(start, end);
      id = "<" + MessageIds.qualify(bareId, this.from) + ">";
    }
    this.messageId = id;
  }
  
  public void setDispositionNotificationTo(String address)
    throws TelteTixException
  {
    this.dispositionNotificationTo = StringUtil.normalize(address);
  }
  
  /** The file whose contents follow the message text (MimeMessage's encoded parts). */
  public void setMessageSourceFile(String fileName)
  {
    super.inputFilePath = (fileName != null ? fileName : "");
  }
  
  /** The size of the body read from the input stream or file (0 when there is none). */
  public long getMessageSize()
  {
    try
    {
      if (this.inputStream != null) {
        // A stream counts as at least 1 byte, even when available() reports 0, so writeText still
        // sends its body. Without a stream, a path gives the file's length, and File.length is 0
        // for a file that does not exist.
        return Math.max(1, this.inputStream.available());
      }
    }
    catch (IOException ignored) {}
    return super.inputFilePath.length() > 0 ? new File(super.inputFilePath).length() : 0L;
  }
  
  /** Text of the DATA section: written to the queue file when one is open, else sent. */
  private void sendStringTo(String text, FileOutputStream queueStream)
    throws TelteTixException
  {
    sendBytesTo(textEncoding.encode(text), 0, queueStream);
  }
  
  /**
   * Mode 0 only writes the data. Any other mode also adds to bytesSent and fires a progress event.
   */
  private void sendBytesTo(byte[] data, int mode, FileOutputStream queueStream)
    throws TelteTixException
  {
    if (queueStream != null)
    {
      try
      {
        queueStream.write(data);
      }
      catch (IOException e)
      {
        throw new TelteTixException(304, e.getMessage());
      }
    }
    else
    {
      sendChunked(data, 0, data.length, mode);
    }
    if (mode != 0)
    {
      this.bytesSent += data.length;
      onData(0, this.bytesSent, data);
    }
  }
  
  /** The body from the input stream or file, dot-stuffed like the message text. */
  private void sendFileTo(String fileName, int mode, int dotStuffing, boolean closeStream, FileOutputStream queueStream)
    throws TelteTixException
  {
    try
    {
      // The whole body is read into memory at once. A file opened here is always closed, but the
      // caller's stream is closed only when closeStream is true, and writeText passes false.
      InputStream in = this.inputStream != null ? this.inputStream : new java.io.FileInputStream(fileName);
      try
      {
        sendBytesTo(StringUtil.wrap(new ByteBuilder().append(in.readAllBytes())).toBytes(), mode, queueStream);
      }
      finally
      {
        if ((this.inputStream == null) || (closeStream)) {
          in.close();
        }
      }
    }
    catch (IOException e)
    {
      // Any read failure becomes code 305 and names the file path, even when the body came from
      // the stream.
      throw new TelteTixException(305, "Could not read file \"" + fileName + "\".");
    }
  }
  
  public void onExpand(String address)
  {
    if (this.listener != null) {
      this.listener.fireExpand(address);
    }
  }
  
  public void notifyConnectionStatus(String connectionEvent, int statusCode, String description, String parameters)
  {
    if (this.listener != null) {
      this.listener.fireConnectionStatus(connectionEvent, statusCode, description);
    }
  }
  
  /**
   * A non-zero status is reported through reportError as code 162 and not thrown;
   * notifyDisconnected does the same.
   */
  public void notifyConnected(int statusCode, String description)
  {
    if (statusCode == 0)
    {
      onStatus(2, "Connected.");
    }
    else
    {
      TelteTixException error = new TelteTixException(162, "Error communicating with server.");
      reportError(error);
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
      TelteTixException error = new TelteTixException(162, "Error communicating with server.");
      reportError(error);
    }
  }
  
  public void isJdkAtLeast(int direction)
  {
    if (this.listener != null) {
      this.listener.fireStartTransfer(direction);
    }
  }
  
  public void onData(int direction, long bytesTransferred, byte[] data)
  {
    if (this.listener != null) {
      // The progress value comes from blocks[direction], whose total writeText sets before the
      // data is sent.
      this.listener.fireTransfer(direction, bytesTransferred, super.blocks[direction].progress(bytesTransferred));
    }
  }
  
  public void initFactory(int direction)
  {
    if (this.listener != null) {
      this.listener.fireEndTransfer(direction);
    }
  }
  
  /**
   * Passes errors to the listener's error event, when there is a listener.
   */
  public void writeIndented(int errorCode, String description)
  {
    if (this.listener != null) {
      this.listener.fireError(errorCode, description);
    }
  }
  
  public void onStatus(int direction, String message)
  {
    if (this.listener != null) {
      this.listener.firePITrail(direction, message);
    }
  }
}
