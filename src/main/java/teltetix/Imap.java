package teltetix;

import MiteRex.LicenseChecker;

/**
 * Bean wrapper over ImapClient. Properties and methods forward to the client, and each
 * ControlException is rethrown as TelteTixException. The client's callbacks return through the
 * ImapListener fire* methods and reach at most one ImapEventListener.
 */
public class Imap implements MiteRex.ImapListener, java.io.Serializable 
{
  private transient String scratchText = null;
  
  /**
   * These values are stored unchanged in client.authMechanism. No constant is defined for 3.
   */
  public static final int amUserPassword = 0;
  public static final int amCRAMMD5 = 1;
  public static final int amNTLM = 2;
  public static final int amSASLPlain = 4;
  public static final int amSASLDigestMD5 = 5;

  private transient MiteRex.ImapClient client;
  /**
   * Transient, so Java serialization skips it and a deserialized instance has no listener. While
   * it is null, every fire* method returns without building an event.
   */
  private transient ImapEventListener eventListener = null;

  /**
   * Holds either null or a non-empty key. setRuntimeLicense never stores an empty string, and "-"
   * resets it to null.
   */
  private String runtimeLicense = null;
  /**
   * Becomes true only after LicenseChecker.verify returns normally, and nothing in this class sets
   * it back. Changing runtimeLicense after the first gated call therefore has no effect on this
   * instance.
   */
  private boolean licenseChecked = false;
  
  public String getAbout() {
    
    return AboutPropertyEditor.getAboutText();
    
  }
  
  /**
   * Ignores its argument, so About always reads from AboutPropertyEditor.getAboutText().
   */
  public void setAbout(String s) {}
  
  public Imap() {
    super();
    try {
      client = new MiteRex.ImapClient(this, this);
      
      // The initializing flag is raised only while the defaults below are applied.
      client.initializing = true;
      client.setGuiAvailable(java.beans.Beans.isGuiAvailable());
      // 0 is amUserPassword, the default listed in the getAuthMechanism table.
      client.authMechanism = 0;
      client.fetchMimeHeaders = false;
      client.setOutputFile("");
      // The default mailbox is "Inbox", which matches the getMailbox documentation.
      client.setMailboxName("Inbox");
      client.setHost("");
      client.setMessageSet("");
      client.setPassword("");
      client.setSortCriteria("");
      client.setTimeout(60);
      client.setUsername("");

    }
    catch (MiteRex.ControlException e) {}
    
    // This line sits outside the try, so initializing is cleared even when a default setter
    // throws. That failure is swallowed and the instance keeps whatever defaults were applied
    // before it.
    client.initializing = false;
  }
  
  /**
  * The kind of authorization to perform.
  *  
  * This property specifies the type of authorization (user password, SASL, etc.) which will be used to authenticate the user.
  * 
  *  The possible values are as follows:
  * <table WIDTH=50% BORDER CELLSPACING=2 CELLPADDING=1 BGCOLOR="FFFFDE">
  * <tr valign=top>
  * <td ><font color=Gray><b>Value</b></font></td>
  * <td><font color=Gray><b>Constant (Integer)</b></font></td>
  * <td><font color=Gray><b>Description</b></font></td>
  * </tr>
  * <tr valign=top>
  * <td >1</td>
  * <td>amCRAMMD5 </td>
  * <td>CRAM-MD5 </td>
  * </tr>
  * <tr valign=top>
  * <td >2</td>
  * <td>amNTLM  </td>
  * <td>NTLM (Windows) </td>
  * </tr>
  * <tr valign=top>
  * <td >0 (default)</td>
  * <td>amUserPassword </td>
  * <td>User Password </td>
  * </tr>
  * <tr valign=top>
  * <td >4</td>
  * <td>amSASLPlain </td>
  * <td>SASL PLAIN </td>
  * </tr>
  * <tr valign=top>
  * <td >5</td>
  * <td>amSASLDigestMD5 </td>
  * <td>SASL DIGEST-MD5 </td>
  * </tr>
  * </table>
  * 
  */
  public int getAuthMechanism() {
    int retval;
    retval = client.authMechanism;
    return retval;
    
  }
    
  /**
   * No range check happens here. Any int is written straight to the client field, and only the
   * client can reject it.
   */
  public void setAuthMechanism(int authMechanism) throws TelteTixException {
    try {
      client.authMechanism = authMechanism;
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  
  /**
  * If True, any MIME encoded text parts will be automatically decoded. (Default value is False).
  * 
  */
  public boolean isAutoDecodeParts() {
    boolean retval;
    retval = client.fetchMimeHeaders;
    return retval;
    
  }
  public void setAutoDecodeParts(boolean autoDecodeParts) throws TelteTixException {
    try {
      client.fetchMimeHeaders = autoDecodeParts;
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  
  /**
  * Used to issue commands to the server.
  * 
  */
  public void setCommand(String command) throws TelteTixException {
    try {
      client.sendCommand(command);
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
    
  public boolean isConnected() {
    boolean retval;
    retval = client.isConnected();
    return retval;
    
  }
  /**
   * Passing true or false asks the client to open or close the connection, so this setter can
   * block or fail like connect() or disconnect().
   */
  public void setConnected(boolean connected) throws TelteTixException {
    try {
      client.setConnected(connected);
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  
  /**
  * The last byte to retrieve in a message part.
  * 
  */
  public int getEndByte() {
    int retval;
    retval = client.partEnd;
    return retval;
    
  }
  /**
   * Written directly to client.partEnd with no check against StartByte.
   */
  public void setEndByte(int endByte) throws TelteTixException {
    try {
      client.partEnd = endByte;
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  
  /**
  * A set of properties related to firewall access.
  * 
  */
  public Firewall getFirewall() {
    // Returns null when the client has no endpoint. Otherwise each call builds a new Firewall
    // around the client's current endpoint.
    Firewall retval;
    MiteRex.Endpoint f = client.firewall;
    if (f != null) {
      retval = new Firewall(f);
    }
    else {
      retval = null;
    }
    return retval;
    
  }
  public void setFirewall(Firewall firewall) throws TelteTixException {
    
    try {
      // Passing null hands null to the client. A non-null argument passes its delegate.
      client.setFirewall(firewall != null ? firewall.delegate : null);
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  
  /**
  * Indicates whether the control is ready to accept a command.
  * 
  */
  public boolean isIdle() {
    boolean retval;
    retval = client.isReady();
    return retval;
    
  }
  
  /**
  * Returns the most recent response from the server to a previously issued command.
  * 
  */
  public String getLastReply() {
    String retval;
    retval = client.getResponseLine();
    return retval;
    
  }
  
  /**
  * The path of the local file used for file operations.
  * 
  */
  public String getLocalFile() {
    String retval;
    retval = client.getOutputFile();
    return retval;
    
  }
  public void setLocalFile(String localFile) throws TelteTixException {
    
    try {
      client.setOutputFile(localFile);
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  
  /**
  * The name or IP address of the local host or interface.
  * 
  */
  public String getLocalHost() {
    String retval;
    retval = client.getLocalHost();
    return retval;
    
  }
  public void setLocalHost(String localHost) throws TelteTixException {
    
    try {
      client.setLocalHost(localHost);
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  
  /**
  * Name of the remote mailbox.
  *  
  *  By default this is 'Inbox'. 
  * 
  */
  public String getMailbox() {
    String retval;
    retval = client.mailboxName;
    return retval;
    
  }
  public void setMailbox(String mailbox) throws TelteTixException {
    
    try {
      client.setMailboxName(mailbox);
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  
  /**
  * Flags of the currently selected mailbox.
  * 
  */
  public String getMailboxFlags() {
    String retval;
    retval = client.mailboxFlags;
    return retval;
    
  }
  
  /**
   * Each call builds a new MailboxList over client.mailboxes with true as the second argument.
   */
  public MailboxList getMailboxList() {
    MailboxList retval;
    retval = new MailboxList(client.mailboxes, true);
    return retval;
    
  }
  
  /**
  * The port on the mail server used for the IMAP connection.
  * 
  */
  public int getMailPort() {
    int retval;
    retval = client.getPort();
    return retval;
    
  }
  public void setMailPort(int mailPort) throws TelteTixException {
    try {
      client.setPort(mailPort);
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  
  /**
  * The domain name or IP address of the IMAP server.
  * 
  */
  public String getMailServer() {
    String retval;
    retval = client.getHost();
    return retval;
    
  }
  public void setMailServer(String mailServer) throws TelteTixException {
    try {
      client.setHost(mailServer);
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  
  /**
  * Content encoding of current single- or multiple-part message body.
  * 
  */
  public String getMessageContentEncoding() {
    String retval;
    retval = client.bodyParameters;
    return retval;
    
  }
  
  /**
  * Content type of current single- or multiple-part message body.
  * 
  */
  public String getMessageContentType() {
    String retval;
    retval = client.mimeType;
    return retval;
    
  }
  
  /**
  * The number of messages in the selected mailbox.
  * 
  */
  public int getMessageCount() {
    int retval;
    retval = client.existsCount;
    return retval;
    
  }
  
  /**
  * The date of the selected message.
  * 
  */
  public String getMessageDate() {
    String retval;
    retval = client.envelopeDate;
    return retval;
    
  }
  
  /**
  * The date that the selected message was actually delivered.
  * 
  */
  public String getMessageDeliveryTime() {
    String retval;
    retval = client.internalDate;
    return retval;
    
  }
  
  /**
  * The flags associated with the message.
  * 
  */
  public String getMessageFlags() {
    String retval;
    retval = client.messageFlags;
    return retval;
    
  }
  public void setMessageFlags(String messageFlags) throws TelteTixException {
    
    try {
      client.setFlags(messageFlags);
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  
  /**
  * The e-mail address of originator or author of the message.
  * 
  */
  public String getMessageFrom() {
    String retval;
    retval = client.envelopeFrom;
    return retval;
    
  }
  
  /**
  * Headers of current message.
  * 
  */
  public HeaderList getMessageHeaders() {
    HeaderList retval;
    // Unlike the other list getters here, this one passes false as the second HeaderList argument.
    retval = new HeaderList(client.headers, false);
    return retval;
    
  }
  
  /**
  * The headers of the current message as a single string.
  * 
  */
  public String getMessageHeadersString() {
    String retval;
    retval = client.getHeaderText();
    return retval;
    
  }
  public void setMessageHeadersString(String messageHeadersString) throws TelteTixException {
    
    try {
      client.addCustomHeader(messageHeadersString);
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  
  /**
  * The internal ID of the selected message.
  * 
  */
  public String getMessageId() {
    String retval;
    retval = client.uid;
    return retval;
    
  }
  
  /**
  * Information about the current message.
  * 
  */
  public MessageInfoList getMessageInfo() {
    MessageInfoList retval;
    // Each call builds a new MessageInfoList over the client's current messageInfos.
    retval = new MessageInfoList(client.messageInfos, true);
    return retval;
    
  }
  
  /**
  * The message identifier of the message to which this message is a reply.
  * 
  */
  public String getMessageInReplyTo() {
    String retval;
    retval = client.inReplyTo;
    return retval;
    
  }
  
  /**
  * The unique identifier of the selected message.
  * 
  */
  public String getMessageNetId() {
    String retval;
    retval = client.messageId;
    return retval;
    
  }
  
  /**
  * The parts of the message.
  * 
  */
  public MessagePartList getMessageParts() {
    MessagePartList retval;
    // Each call builds a new MessagePartList over the client's current messageParts.
    retval = new MessagePartList(client.messageParts, true);
    return retval;
    
  }
  
  /**
  * A collection of recipients.
  * 
  */
  public MessageRecipientList getMessageRecipients() {
    MessageRecipientList retval;
    // Each call builds a new MessageRecipientList over the client's current recipients.
    retval = new MessageRecipientList(client.recipients, true);
    return retval;
    
  }
  
  /**
  * The e-mail address to send replies to.
  * 
  */
  public String getMessageReplyTo() {
    String retval;
    retval = client.envelopeTo;
    return retval;
    
  }
  
  /**
  * The e-mail address of the sender of the message.
  * 
  */
  public String getMessageSender() {
    String retval;
    retval = client.envelopeSender;
    return retval;
    
  }
  
  /**
  * The set of messages to operate on.
  * 
  */
  public String getMessageSet() {
    String retval;
    retval = client.messageSet;
    return retval;
    
  }
  /**
   * Passed to client.setMessageSet unchanged; the empty string set in the constructor is the
   * initial value.
   */
  public void setMessageSet(String messageSet) throws TelteTixException {
    
    try {
      client.setMessageSet(messageSet);
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  
  /**
  * The size (in bytes) of the message.
  * 
  */
  public int getMessageSize() {
    int retval;
    retval = client.messageSize;
    return retval;
    
  }
  
  /**
  * The subject of the selected message.
  * 
  */
  public String getMessageSubject() {
    String retval;
    retval = client.envelopeSubject;
    return retval;
    
  }
  
  /**
  * The text of the message.
  * 
  */
  public String getMessageText() {
    String retval;
    retval = client.bodyText;
    return retval;
    
  }
  
  /**
  * The text of the message.
  *  
  * 
  */
  public void setMessageText(String messageText) throws TelteTixException {
    
    try {
      client.setBodyText(messageText);
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  
  /**
  * The password used to authenticate to the IMAP server.
  * 
  */
  public String getPassword() {
    String retval;
    retval = client.password;
    return retval;
    
  }
  public void setPassword(String password) throws TelteTixException {
    
    try {
      client.setPassword(password);
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  
  /**
  * Whether messages are fetched in peek mode.
  * 
  */
  public boolean isPeekMode() {
    boolean retval;
    retval = client.usePeek;
    return retval;
    
  }
  /**
   * Written straight to client.usePeek; it takes effect on later fetches.
   */
  public void setPeekMode(boolean peekMode) throws TelteTixException {
    
    try {
      client.usePeek = peekMode;
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  
  /**
  * The number of recent messages in the selected mailbox.
  * 
  */
  public int getRecentMessageCount() {
    int retval;
    retval = client.recentCount;
    return retval;
    
  }
  
  /**
  * Specifies the sort order for the search results.
  * 
  */
  public String getSortCriteria() {
    String retval;
    retval = client.sortCriteria;
    return retval;
    
  }
  public void setSortCriteria(String sortCriteria) throws TelteTixException {
    
    try {
      client.setSortCriteria(sortCriteria);
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  
  /**
  * The first byte to retrieve in a message part.
  * 
  */
  public int getStartByte() {
    int retval;
    retval = client.partStart;
    return retval;
    
  }
  /**
   * Written directly to client.partStart with no check against EndByte.
   */
  public void setStartByte(int startByte) throws TelteTixException {
    
    try {
      client.partStart = startByte;
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  
  /**
  * A timeout for the control.
  * 
  */
  public int getTimeout() {
    int retval;
    retval = client.timeout;
    return retval;
    
  }
  /**
   * The constructor's default is 60; units are whatever client.setTimeout uses.
   */
  public void setTimeout(int timeout) throws TelteTixException {
    
    try {
      client.setTimeout(timeout);
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  
  /**
  * If true, the control uses UIDs instead of message IDs.
  * 
  */
  public boolean isUIDMode() {
    boolean retval;
    retval = client.useUid;
    return retval;
    
  }
  /**
   * Written straight to client.useUid, so it changes how later message-set operations are
   * interpreted by the client.
   */
  public void setUIDMode(boolean usingUIDs) throws TelteTixException {
    
    try {
      client.useUid = usingUIDs;
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  
  /**
  * The UID validity value of the selected mailbox.
  * 
  */
  public String getUIDValidity() {
    String retval;
    retval = client.uidValidity;
    return retval;
    
  }
  
  /**
  * The username to use when authenticating to the IMAP server.
  * 
  */
  public String getUser() {
    String retval;
    retval = client.username;
    return retval;
    
  }
  public void setUser(String username) throws TelteTixException {
    
    try {
      client.setUsername(username);
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  
  /**
   * Returns the cached key when one is set. Otherwise it asks LicenseChecker once per call until a
   * non-empty key comes back.
   */
  public String getRuntimeLicense() {
    
    if (runtimeLicense != null && runtimeLicense.length() > 0)
      return runtimeLicense;
    
    try {
      int[] runtimeStatus = new int[1]; 
      // The status filled into runtimeStatus is not read. Any exception from the lookup is
      // swallowed and leaves runtimeLicense as it was.
      runtimeLicense = LicenseChecker.fetchLicense(31, (imapClass == null ? (imapClass = loadClass("teltetix.Imap")) : imapClass), runtimeStatus); 
    } catch (Exception e) {}
    
    // Never returns null; an absent key comes back as "".
    return runtimeLicense == null ? "" : runtimeLicense;
    
  }
  
  /**
   * Null or empty keys are ignored and do not clear a stored key.
   */
  public void setRuntimeLicense(String key) {
    
    if (key != null && key.length() > 0)
      runtimeLicense = key;
    
    // "-" is non-empty, so the line above first stores it and this line then resets runtimeLicense
    // to null. Example: setRuntimeLicense("-") leaves runtimeLicense null.
    if ("-".equals(key)) runtimeLicense = null;
    
  }
  /**
  *  Adds the flags in listOfFlags to the selected message.
  *  
  */
  public void addMessageFlags(String listOfFlags) throws TelteTixException {
    
    try {
      // License gate shared by every action method. Verification runs on the first call per
      // instance, and licenseChecked is set only after verify returns normally. If verify throws,
      // the flag stays false and the next call verifies again.
      if (!licenseChecked){
      // imapClass is loaded on first use and cached in the static field for all instances. A
      // failed load surfaces as NoClassDefFoundError, which the ControlException catch below does
      // not intercept.
      LicenseChecker.verifyLicense(31, (imapClass == null ? (imapClass = loadClass("teltetix.Imap")) : imapClass), runtimeLicense);
      licenseChecked = true;}
      
      client.addFlags(listOfFlags);
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  /**
  * Append a message to the selected mailbox.
  *  
  */
  public void appendToMailbox() throws TelteTixException {
    
    try {
      if (!licenseChecked){
      LicenseChecker.verifyLicense(31, (imapClass == null ? (imapClass = loadClass("teltetix.Imap")) : imapClass), runtimeLicense);
      licenseChecked = true;}
      
      client.appendMessage();
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  /**
  * Retrieves information about the current state of the selected mailbox.
  * 
  */
  public void checkMailbox() throws TelteTixException {
    
    try {
      if (!licenseChecked){
      LicenseChecker.verifyLicense(31, (imapClass == null ? (imapClass = loadClass("teltetix.Imap")) : imapClass), runtimeLicense);
      licenseChecked = true;}
      
      client.checkMailbox();
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  /**
  *  Closes the currently selected mailbox.
  * 
  */
  public void closeMailbox() throws TelteTixException {
    
    try {
      if (!licenseChecked){
      LicenseChecker.verifyLicense(31, (imapClass == null ? (imapClass = loadClass("teltetix.Imap")) : imapClass), runtimeLicense);
      licenseChecked = true;}
      
      client.closeMailbox();
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  /**
   * Same license gate as the other actions. It returns whatever the client's config call returns
   * for the given string.
   */
  public String config(String configurationString) throws TelteTixException {
   String retval;
    try {
      if (!licenseChecked){
      LicenseChecker.verifyLicense(31, (imapClass == null ? (imapClass = loadClass("teltetix.Imap")) : imapClass), runtimeLicense);
      licenseChecked = true;}
      
      retval = client.config(configurationString);
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
    return retval;
    
  }
  /**
  *  Establishes a connection to an IMAP server defined in MailServer.
  *  
  */
  public void connect() throws TelteTixException {
    
    // The server, port, user and password properties must be set before this call, because the
    // client reads them when connecting.
    try {
      if (!licenseChecked){
      LicenseChecker.verifyLicense(31, (imapClass == null ? (imapClass = loadClass("teltetix.Imap")) : imapClass), runtimeLicense);
      licenseChecked = true;}
      
      client.connect();
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  /**
  * Copies the selected range of messages to the specified mailbox.
  *  
  */
  public void copyToMailbox() throws TelteTixException {
    
    try {
      if (!licenseChecked){
      LicenseChecker.verifyLicense(31, (imapClass == null ? (imapClass = loadClass("teltetix.Imap")) : imapClass), runtimeLicense);
      licenseChecked = true;}
      
      client.copyMessages();
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  /**
  * Creates a new mailbox.
  *  
  *  This method creates the mailbox named by Mailbox.
  * 
  */
  public void createMailbox() throws TelteTixException {
    
    try {
      if (!licenseChecked){
      LicenseChecker.verifyLicense(31, (imapClass == null ? (imapClass = loadClass("teltetix.Imap")) : imapClass), runtimeLicense);
      licenseChecked = true;}
      
      client.createMailbox();
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  
  /**
  * Deletes the selected messages or message range from the mailbox.
  * 
  */
  public void deleteFromMailbox() throws TelteTixException {
    
    try {
      if (!licenseChecked){
      LicenseChecker.verifyLicense(31, (imapClass == null ? (imapClass = loadClass("teltetix.Imap")) : imapClass), runtimeLicense);
      licenseChecked = true;}
      
      client.deleteMessages();
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  /**
  * Permanently removes a mailbox.
  * 
  */
  public void deleteMailbox() throws TelteTixException {
    
    try {
      if (!licenseChecked){
      LicenseChecker.verifyLicense(31, (imapClass == null ? (imapClass = loadClass("teltetix.Imap")) : imapClass), runtimeLicense);
      licenseChecked = true;}
      
      client.deleteMailbox();
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  /**
  * Deletes the ACL for the specified user.
  * 
  */
  public void deleteMailboxACL(String username) throws TelteTixException {
    
    try {
      if (!licenseChecked){
      LicenseChecker.verifyLicense(31, (imapClass == null ? (imapClass = loadClass("teltetix.Imap")) : imapClass), runtimeLicense);
      licenseChecked = true;}
      
      client.deleteAcl(username);
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  /**
  * Disconnects from the IMAP server.
  * 
  */
  public void disconnect() throws TelteTixException {
    
    try {
      if (!licenseChecked){
      LicenseChecker.verifyLicense(31, (imapClass == null ? (imapClass = loadClass("teltetix.Imap")) : imapClass), runtimeLicense);
      licenseChecked = true;}
      
      // Disconnect goes through the client's logout rather than setConnected(false).
      client.logout();
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  /**
  *  Processes events from the queue.
  * 
  */
  public void doEvents() throws TelteTixException {
    
    try {
      if (!licenseChecked){
      LicenseChecker.verifyLicense(31, (imapClass == null ? (imapClass = loadClass("teltetix.Imap")) : imapClass), runtimeLicense);
      licenseChecked = true;}
      
      // Goes through the license gate first, so the first doEvents call on a new instance can also
      // throw from verification.
      client.processEvents();
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  /**
  * Opens the selected mailbox for review.
  * 
  */
  public void examineMailbox() throws TelteTixException {
    
    try {
      if (!licenseChecked){
      LicenseChecker.verifyLicense(31, (imapClass == null ? (imapClass = loadClass("teltetix.Imap")) : imapClass), runtimeLicense);
      licenseChecked = true;}
      
      client.examineMailbox();
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  /**
  *  Permanently removes all messages from the selected mailbox that are marked as deleted.
  * 
  */
  public void expungeMailbox() throws TelteTixException {
    
    try {
      if (!licenseChecked){
      LicenseChecker.verifyLicense(31, (imapClass == null ? (imapClass = loadClass("teltetix.Imap")) : imapClass), runtimeLicense);
      licenseChecked = true;}
      
      client.expunge();
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  
  /**
  * Fetches only the headers of a message.
  * 
  */
  public void fetchMessageHeaders() throws TelteTixException {
    
    try {
      if (!licenseChecked){
      LicenseChecker.verifyLicense(31, (imapClass == null ? (imapClass = loadClass("teltetix.Imap")) : imapClass), runtimeLicense);
      licenseChecked = true;}
      
      client.fetchHeaders();
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  /**
  *  Fetches information about the selected messages.
  * 
  */
  public void fetchMessageInfo() throws TelteTixException {
    
    try {
      if (!licenseChecked){
      LicenseChecker.verifyLicense(31, (imapClass == null ? (imapClass = loadClass("teltetix.Imap")) : imapClass), runtimeLicense);
      licenseChecked = true;}
      
      client.fetchMessages();
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  /**
  * Fetches the given message part.
  * 
  */
  public void fetchMessagePart(String partId) throws TelteTixException {
    
    try {
      if (!licenseChecked){
      LicenseChecker.verifyLicense(31, (imapClass == null ? (imapClass = loadClass("teltetix.Imap")) : imapClass), runtimeLicense);
      licenseChecked = true;}
      
      client.fetchPart(partId);
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  
  /**
  * Downloads the message text of the selected message.
  *  
  * 
  */
  public void fetchMessageText() throws TelteTixException {
    
    try {
      if (!licenseChecked){
      LicenseChecker.verifyLicense(31, (imapClass == null ? (imapClass = loadClass("teltetix.Imap")) : imapClass), runtimeLicense);
      licenseChecked = true;}
      
      client.fetchText();
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  /**
  * Retrieves the ACL of the mailbox.
  *  
  * 
  */
  public void getMailboxACL() throws TelteTixException {
    
    try {
      if (!licenseChecked){
      LicenseChecker.verifyLicense(31, (imapClass == null ? (imapClass = loadClass("teltetix.Imap")) : imapClass), runtimeLicense);
      licenseChecked = true;}
      
      client.getAcl();
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  /**
  * Interrupts the current action.
  * 
  */
  public void interrupt() throws TelteTixException {
    
    try {
      if (!licenseChecked){
      LicenseChecker.verifyLicense(31, (imapClass == null ? (imapClass = loadClass("teltetix.Imap")) : imapClass), runtimeLicense);
      licenseChecked = true;}
      
      // Interrupt also passes the license gate, so on a fresh instance it verifies before reaching
      // the client.
      client.interrupt();
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  /**
  * Retrieves a list of mailboxes from the IMAP server.
  * 
  */
  public void listMailboxes() throws TelteTixException {
    
    try {
      if (!licenseChecked){
      LicenseChecker.verifyLicense(31, (imapClass == null ? (imapClass = loadClass("teltetix.Imap")) : imapClass), runtimeLicense);
      licenseChecked = true;}
      
      client.listMailboxes();
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  /**
  * Gets a list of subscribed mailboxes from the IMAP server.
  * 
  */
  public void listSubscribedMailboxes() throws TelteTixException {
    
    try {
      if (!licenseChecked){
      LicenseChecker.verifyLicense(31, (imapClass == null ? (imapClass = loadClass("teltetix.Imap")) : imapClass), runtimeLicense);
      licenseChecked = true;}
      
      client.listSubscribed();
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  /**
  * Returns a locale-specific form of a date time string.
  * 
  */
  public String localizeDate(String dateTime) throws TelteTixException {
    String retval;
    try {
      if (!licenseChecked){
      LicenseChecker.verifyLicense(31, (imapClass == null ? (imapClass = loadClass("teltetix.Imap")) : imapClass), runtimeLicense);
      licenseChecked = true;}
      
      retval = MiteRex.DateUtils.parseDateIgnoringComment(dateTime);
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
    return retval;
    
  }
  /**
  * Moves the selected range of messages to another mailbox on the server.
  * 
  */
  public void moveToMailbox() throws TelteTixException {
    
    try {
      if (!licenseChecked){
      LicenseChecker.verifyLicense(31, (imapClass == null ? (imapClass = loadClass("teltetix.Imap")) : imapClass), runtimeLicense);
      licenseChecked = true;}
      
      client.moveMessages();
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  /**
  * Sends a NOOP request.
  * 
  */
  public void noop() throws TelteTixException {
    
    try {
      if (!licenseChecked){
      LicenseChecker.verifyLicense(31, (imapClass == null ? (imapClass = loadClass("teltetix.Imap")) : imapClass), runtimeLicense);
      licenseChecked = true;}
      
      client.noop();
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  
  
  /**
  * Renames the selected mailbox to a new name.
  * 
  */
  public void renameMailbox(String newMailboxName) throws TelteTixException {
    
    try {
      if (!licenseChecked){
      LicenseChecker.verifyLicense(31, (imapClass == null ? (imapClass = loadClass("teltetix.Imap")) : imapClass), runtimeLicense);
      licenseChecked = true;}
      
      client.renameMailbox(newMailboxName);
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  /**
  *  Resets the flags of the selected messages.
  *  
  * 
  */
  public void resetMessageFlags() throws TelteTixException {
    
    try {
      if (!licenseChecked){
      LicenseChecker.verifyLicense(31, (imapClass == null ? (imapClass = loadClass("teltetix.Imap")) : imapClass), runtimeLicense);
      licenseChecked = true;}
      
      client.replaceFlags();
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  
  /**
  * Searches a selected mailbox for the specified search criteria.
  * 
  */
  public void searchMailbox(String searchCriteria) throws TelteTixException {
    
    try {
      if (!licenseChecked){
      LicenseChecker.verifyLicense(31, (imapClass == null ? (imapClass = loadClass("teltetix.Imap")) : imapClass), runtimeLicense);
      licenseChecked = true;}
      
      // The criteria string goes to the client unchanged, and results arrive through the client's
      // callbacks into the fire* methods.
      client.search(searchCriteria);
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  /**
  *  Opens the selected mailbox for access.
  *  
  */
  public void selectMailbox() throws TelteTixException {
    
    try {
      if (!licenseChecked){
      LicenseChecker.verifyLicense(31, (imapClass == null ? (imapClass = loadClass("teltetix.Imap")) : imapClass), runtimeLicense);
      licenseChecked = true;}
      
      client.selectMailbox();
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  /**
  *  Sets the ACL for the specified user.
  * 
   *  @param username     The username of the user for whom you are setting the ACL.
   *  @param rights       The rights you want to give the specified user for this mailbox.
  *  @throws TelteTixException
  *  
  */
  public void setMailboxACL(String username, String rights) throws TelteTixException {
    
    try {
      if (!licenseChecked){
      LicenseChecker.verifyLicense(31, (imapClass == null ? (imapClass = loadClass("teltetix.Imap")) : imapClass), runtimeLicense);
      licenseChecked = true;}
      
      // Both arguments are passed unchanged to client.setAcl.
      client.setAcl(username, rights);
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  
  /**
  * Sets an output stream for the message text or message part.
  * 
  */
  public void setMessageStream(java.io.OutputStream outputStream) throws TelteTixException {
    try {
      if (!licenseChecked){
      LicenseChecker.verifyLicense(31, (imapClass == null ? (imapClass = loadClass("teltetix.Imap")) : imapClass), runtimeLicense);
      licenseChecked = true;}
      
      // The stream is handed to the client as given and is not closed here.
      client.setOutputStream(outputStream);
    } catch (MiteRex.ControlException e){
      throw new TelteTixException(e);
    }
  }
  /**
  *  Subscribes to the current mailbox.
  *  
  * 
  */
  public void subscribeMailbox() throws TelteTixException {
    
    try {
      if (!licenseChecked){
      LicenseChecker.verifyLicense(31, (imapClass == null ? (imapClass = loadClass("teltetix.Imap")) : imapClass), runtimeLicense);
      licenseChecked = true;}
      
      client.subscribe();
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  /**
  *  Removes flags from the selected messages.
  * 
  */
  public void unsetMessageFlags() throws TelteTixException {
    
    try {
      if (!licenseChecked){
      LicenseChecker.verifyLicense(31, (imapClass == null ? (imapClass = loadClass("teltetix.Imap")) : imapClass), runtimeLicense);
      licenseChecked = true;}
      
      client.removeFlags();
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  /**
  *  Unsubscribes from the current mailbox.
  *  
  * 
  */
  public void unsubscribeMailbox() throws TelteTixException {
    
    try {
      if (!licenseChecked){
      LicenseChecker.verifyLicense(31, (imapClass == null ? (imapClass = loadClass("teltetix.Imap")) : imapClass), runtimeLicense);
      licenseChecked = true;}
      
      client.unsubscribe();
    }
    catch (MiteRex.ControlException e) {
      throw new TelteTixException(e);
    }
  }
  /* Beans stuff ------------------------------------------------------------ */
  public void writeObject(java.io.ObjectOutputStream o) throws java.io.IOException {
  }
  
  public void readObject(java.io.ObjectInputStream i) 
  throws java.io.IOException, ClassNotFoundException {
  }

  /* Event hooks ------------------------------------------------------------ */
  
  public void fireConnectionStatus(String connectionEvent, int statusCode, String description) {
    ImapEventListener listener = eventListener;
    if (listener != null) {
      ImapConnectionStatusEvent e = 
        new ImapConnectionStatusEvent(this);
      e.connectionEvent = connectionEvent;
      e.statusCode = statusCode;
      e.description = description;
      try {

        listener.connectionStatus(e);
      }
      catch (Throwable t) {
        // -1 marks errors raised by listener code rather than by the protocol client.
        MiteRex.ControlException ce =
          new MiteRex.ControlException(t,
        -1,
        "External application error: "  + t.getMessage());

        ImapErrorEvent err =
          new ImapErrorEvent(this);
        err.errorCode = ce.errorCode;
        err.description = ce.getMessage();
        // The error event goes to the same listener whose handler just threw.
        listener.error(err);
        // Reported to the client after the listener has seen the error event.
        client.reportError(ce);
      }
    }
  }
  
  public void fireEndTransfer(int direction) {
    ImapEventListener listener = eventListener;
    if (listener != null) {
      ImapEndTransferEvent e = 
        new ImapEndTransferEvent(this);
      e.direction = direction;
      try {
        listener.endTransfer(e);
      }
      catch (Throwable t) {
        MiteRex.ControlException ce =
          new MiteRex.ControlException(t,
        -1,
        "External application error: "  + t.getMessage());

        ImapErrorEvent err =
          new ImapErrorEvent(this);
        err.errorCode = ce.errorCode;
        err.description = ce.getMessage();
        listener.error(err);
        client.reportError(ce);
      }
    }
  }
  
  public void fireError(int errorCode, String description) {
    ImapEventListener listener = eventListener;
    if (listener != null) {
      ImapErrorEvent e = 
        new ImapErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;
      try {
        listener.error(e);
      }
      catch (Throwable t) {
        MiteRex.ControlException ce =
          new MiteRex.ControlException(t,
        -1,
        "External application error: "  + t.getMessage());

        // No error event is dispatched here, because the handler that would receive it is the one
        // that just threw. The failure goes only to client.reportError.
        client.reportError(ce);
      }
    }
  }
  
  public void fireHeader(String field, String value) {
    ImapEventListener listener = eventListener;
    if (listener != null) {
      ImapHeaderEvent e = 
        new ImapHeaderEvent(this);
      e.field = field;
      e.value = value;
      try {
        listener.header(e);
      }
      catch (Throwable t) {
        MiteRex.ControlException ce =
          new MiteRex.ControlException(t,
        -1,
        "External application error: "  + t.getMessage());

        ImapErrorEvent err =
          new ImapErrorEvent(this);
        err.errorCode = ce.errorCode;
        err.description = ce.getMessage();
        listener.error(err);
        client.reportError(ce);
      }
    }
  }
  
  public void fireMailboxACL(String mailbox, String user, String rights) {
    ImapEventListener listener = eventListener;
    if (listener != null) {
      ImapMailboxACLEvent e = 
        new ImapMailboxACLEvent(this);
      e.mailbox = mailbox;
      e.user = user;
      e.rights = rights;
      try {
        listener.mailboxACL(e);
      }
      catch (Throwable t) {
        MiteRex.ControlException ce =
          new MiteRex.ControlException(t,
        -1,
        "External application error: "  + t.getMessage());

        ImapErrorEvent err =
          new ImapErrorEvent(this);
        err.errorCode = ce.errorCode;
        err.description = ce.getMessage();
        listener.error(err);
        client.reportError(ce);
      }
    }
  }
  
  public void fireMailboxList(String mailbox, String separator, String flags) {
    ImapEventListener listener = eventListener;
    if (listener != null) {
      ImapMailboxListEvent e = 
        new ImapMailboxListEvent(this);
      e.mailbox = mailbox;
      e.separator = separator;
      e.flags = flags;
      try {
        listener.mailboxList(e);
      }
      catch (Throwable t) {
        MiteRex.ControlException ce =
          new MiteRex.ControlException(t,
        -1,
        "External application error: "  + t.getMessage());

        ImapErrorEvent err =
          new ImapErrorEvent(this);
        err.errorCode = ce.errorCode;
        err.description = ce.getMessage();
        listener.error(err);
        client.reportError(ce);
      }
    }
  }
  
  /**
   * size is an int, unlike the long bytesTransferred in fireTransfer.
   */
  public void fireMessageInfo(String messageId, String subject, String messageDate, String from, String flags, int size) {
    ImapEventListener listener = eventListener;
    if (listener != null) {
      ImapMessageInfoEvent e = 
        new ImapMessageInfoEvent(this);
      e.messageId = messageId;
      e.subject = subject;
      e.messageDate = messageDate;
      e.from = from;
      e.flags = flags;
      e.size = size;
      try {
        listener.messageInfo(e);
      }
      catch (Throwable t) {
        MiteRex.ControlException ce =
          new MiteRex.ControlException(t,
        -1,
        "External application error: "  + t.getMessage());

        ImapErrorEvent err =
          new ImapErrorEvent(this);
        err.errorCode = ce.errorCode;
        err.description = ce.getMessage();
        listener.error(err);
        client.reportError(ce);
      }
    }
  }
  
  /**
   * All seven arguments are copied onto the event unchanged before dispatch.
   */
  public void fireMessagePart(String partId, int size, String contentType, String filename, String contentEncoding, String parameters, String multipartMode) {
    ImapEventListener listener = eventListener;
    if (listener != null) {
      ImapMessagePartEvent e = 
        new ImapMessagePartEvent(this);
      e.partId = partId;
      e.size = size;
      e.contentType = contentType;
      e.filename = filename;
      e.contentEncoding = contentEncoding;
      e.parameters = parameters;
      e.multipartMode = multipartMode;
      try {
        listener.messagePart(e);
      }
      catch (Throwable t) {
        MiteRex.ControlException ce =
          new MiteRex.ControlException(t,
        -1,
        "External application error: "  + t.getMessage());

        ImapErrorEvent err =
          new ImapErrorEvent(this);
        err.errorCode = ce.errorCode;
        err.description = ce.getMessage();
        listener.error(err);
        client.reportError(ce);
      }
    }
  }
  
  /**
   * Fired for each protocol line exchanged; direction tells which side sent the message.
   */
  public void firePITrail(int direction, String message) {
    ImapEventListener listener = eventListener;
    if (listener != null) {
      ImapPITrailEvent e = 
        new ImapPITrailEvent(this);
      e.direction = direction;
      e.message = message;
      try {
        listener.PITrail(e);
      }
      catch (Throwable t) {
        MiteRex.ControlException ce =
          new MiteRex.ControlException(t,
        -1,
        "External application error: "  + t.getMessage());

        ImapErrorEvent err =
          new ImapErrorEvent(this);
        err.errorCode = ce.errorCode;
        err.description = ce.getMessage();
        listener.error(err);
        client.reportError(ce);
      }
    }
  }
  
  public void fireStartTransfer(int direction) {
    ImapEventListener listener = eventListener;
    if (listener != null) {
      ImapStartTransferEvent e = 
        new ImapStartTransferEvent(this);
      e.direction = direction;
      try {
        listener.startTransfer(e);
      }
      catch (Throwable t) {
        MiteRex.ControlException ce =
          new MiteRex.ControlException(t,
        -1,
        "External application error: "  + t.getMessage());

        ImapErrorEvent err =
          new ImapErrorEvent(this);
        err.errorCode = ce.errorCode;
        err.description = ce.getMessage();
        listener.error(err);
        client.reportError(ce);
      }
    }
  }
  
  /**
   * bytesTransferred is a long, so large transfers are not truncated in the event.
   */
  public void fireTransfer(int direction, long bytesTransferred, int percentDone, String text) {
    ImapEventListener listener = eventListener;
    if (listener != null) {
      ImapTransferEvent e = 
        new ImapTransferEvent(this);
      e.direction = direction;
      e.bytesTransferred = bytesTransferred;
      e.percentDone = percentDone;
      e.text = text;
      try {
        listener.transfer(e);
      }
      catch (Throwable t) {
        MiteRex.ControlException ce =
          new MiteRex.ControlException(t,
        -1,
        "External application error: "  + t.getMessage());

        ImapErrorEvent err =
          new ImapErrorEvent(this);
        err.errorCode = ce.errorCode;
        err.description = ce.getMessage();
        listener.error(err);
        client.reportError(ce);
      }
    }
  }
  
  
  /**
   * Only one listener is held, and adding replaces any earlier one. TooManyListenersException is
   * declared but never thrown by this body.
   */
  public synchronized void addImapEventListener(ImapEventListener l) throws java.util.TooManyListenersException {
    eventListener = l;
  }

  /**
   * Clears the listener only if it is the one passed.
   */
  public synchronized void removeImapEventListener(ImapEventListener l) {
    if (eventListener == l)
      eventListener = null;
  }
  /**
   * Public, mutable and shared by all instances. Concurrent first calls may each call loadClass,
   * and the last assignment wins.
   */
  public static Class imapClass;
  public static Class loadClass(String s) {
    try {
      // Class.forName(String) resolves through the defining loader of this class.
      return Class.forName(s);
    } catch (ClassNotFoundException e) {
      // The checked exception becomes an Error, so callers need no throws clause and it passes
      // through the ControlException catch blocks above.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
