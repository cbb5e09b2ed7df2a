/*
 * Drives an IMAP session over the line-based connection of ProtocolClient and turns the server's
 * replies into public fields, collections and listener events. Each public operation maps to a
 * numeric action code that goes through startAction to performAction. performAction rejects a
 * second concurrent action, connects first when needed, builds the tagged command and clears the
 * busy state in a finally block. executeCommand sends one command and routes each untagged reply
 * line to a parser such as parseFetch, parseFetchBody or parseStatusLine, chosen by currentAction
 * and actionStep. The parsers fill shared fields like uid, messageFlags and headers and report
 * through the on* callbacks. Those callbacks keep the collections within the configured limits and
 * forward to the ImapEventListener when one is attached.
 */
package EvnoTo;

import java.io.OutputStream;
import java.util.Vector;

public class ImapClient extends ProtocolClient {

	// Exception error codes
	public static final int ERR_PROTOCOL = 311;

	public static final int ERR_BUSY = 312;

	public static final int ERR_NOT_SUPPORTED = 313;

	public static final int ERR_NO_MAILBOX = 314;

	public static final int ERR_NO_MESSAGE_SET = 315;

	// error code for an unknown content transfer encoding
	public static final int ERR_BAD_ENCODING = 317;

	public static final byte[] OK_REPLY = StringUtil.toBytes("0 OK");

	public static final byte[] STARTTLS_COMMAND = StringUtil.toBytes("0 STARTTLS\r\n");

	// Authentication methods
	public static final int AUTH_LOGIN = 0;

	public static final int AUTH_CRAM_MD5 = 1;

	public static final int AUTH_NTLM = 2;

	public static final int AUTH_PLAIN = 3;

	public static final int AUTH_PLAIN_ALT = 4;

	public static final int AUTH_DIGEST_MD5 = 5;

	public static final int AUTH_GSSAPI = 6;

	// internal data
	private String aclUser = "";

	private String aclRights = "";

	/**
	 * Receives every on* callback; it is set only when the constructor argument or the setListener
	 * argument implements ImapEventListener, otherwise results are only collected in the vectors.
	 */
	private ImapEventListener eventListener = null;

	/**
	 * Caps for messageParts, messageInfos, mailboxes and headers, set through config and checked
	 * in the matching on* callback: -1 means no limit and 0 stores nothing, while the event still
	 * fires for every dropped item.
	 */
	private int messagePartLimit = -1;

	private int messageInfoLimit = -1;

	private int mailboxLimit = -1;

	private int headerLimit = -1;

	/**
	 * Action code now running, 0 when idle; performAction sets it, executeCommand reads it to
	 * choose the parser for untagged lines, and 51 marks an IDLE in progress.
	 */
	public int currentAction = 0;

	/**
	 * Sub-step inside an action: 29 while case 9 fetches its results one id at a time, 30 while
	 * applySort's SORT runs; both change how executeCommand treats untagged lines.
	 */
	private int actionStep = 0;

	private String rawCommand = "";

	public String userName = "";

	public String mailboxFlags = "";

	public String mimeParams = "";

	/**
	 * Transfer encoding of a single-part body as read by parseBodyStructure; parseFetchBody falls
	 * back to it when no Content-Transfer-Encoding was found by a MIME header fetch.
	 */
	private String transferEncodingTmp = "";

	public String mimeType = "";

	public int messageCount = 0;

	public String envelopeDate = "";

	public String internalDate = "";

	public String messageFlags = "";

	public String envelopeFrom = "";

	private String authorizationIdentity = "";

	private boolean ignoreEmptyHeaders = false;

	/**
	 * Stored inverted: config FetchAfterSearch true leaves this false, so a search sends a FETCH
	 * for each match, while true makes a search only report the matching ids.
	 */
	private boolean fetchAfterSearch = false;

	// last untagged search response
	private String searchResponse = null;

	// parsed recipients
	public Vector recipients = new Vector();

	public Vector headers = new Vector();

	public String uid = "";

	public String envelopeInReplyTo = "";

	public String envelopeMessageId = "";

	private boolean mailboxSelected = false;

	public String envelopeTo = "";

	public String envelopeCc = "";

	public boolean fetchMime = false;

	public String contentTransferEncoding = "";

	public String messageSet = "";

	public int size = 0;

	public boolean autoDecodeHeaders = true;

	public String envelopeSubject = "";

	public String rawMessage = "";

	public String mailbox = "Inbox";

	private String newMailboxName = "";

	public String partId = "";

	public String uidValidity = "";

	public String password = "";

	public int partStart = 0;

	public int partEnd = 0;

	private boolean reservedFlag = false;

	private String searchCriteria = "";

	public String sortCriteria = "";

	private boolean alwaysReturnUids = false;

	private String fetchOption = "FULL";

	/**
	 * Incremented before every tagged command so each command gets a new tag; sendAuthResponse
	 * compares replies against the current value.
	 */
	private int tagCounter = 0;

	private boolean idleEnabled = false;

	public boolean usePeek = false;

	public boolean useUid = false;

	public int recentCount = 0;

	// collection of messageparts
	public Vector messageParts = new Vector();

	// collection of messageinfos
	public Vector messageInfos = new Vector();

	// collection of mailboxes (with delimiters and flags)
	public Vector mailboxes = new Vector();

	/**
	 * The first argument doubles as the event listener when it implements ImapEventListener. Port
	 * 143 and a 20-second timeout are the defaults (onStatus multiplies timeoutSetting by 1000 to
	 * get milliseconds); exceptions from these two setters are ignored so they never stop
	 * construction.
	 */
	public ImapClient(Object param, Object inputSupport) {
		super(param, inputSupport);

		if (param instanceof ImapEventListener)
			eventListener = (ImapEventListener) param;

		// replies are read line by line
		setEol(ByteConstants.LINE_END);
		try {
			// set default timeout
			this.setTimeoutSetting(20000 / 1000);
			// set default port
			this.setRemotePort(143);
		} catch (TelteTixException e) {
		}

		super.state2 = 143;
	}

	public void setListener(Object listener) {
		if (listener instanceof ImapEventListener)
			eventListener = (ImapEventListener) listener;
		super.attachEventTarget(listener);
	}

	/**
	 * Only 6 (AUTH_GSSAPI) is rejected here; any other int is stored without a range check, and a
	 * value with no case in performAction's authentication switch makes connect send no login at
	 * all.
	 */
	public void setAuthMechanism(int iParam) throws TelteTixException {
		if (iParam == 6)
			throw new TelteTixException(
					'\u02be',
					"This functionality is not available in the Java edition.");
		else 
			authMechanism = iParam;
	}

	/**
	 * Mode 0 clears the charset and mode 1 sets ISO-2022-JP; any other mode only changes
	 * charsetMode and keeps the previous charset.
	 */
	public void setEncodingMode(int newMode) {
		codec.charsetMode = newMode;
		if (newMode == 0) {
			codec.charset = null;
		} 
		else if (newMode == 1) {
			// set translation encoding to be iso-2022-jp
			codec.charset = "ISO-2022-JP";
		}
	}

	/**
	 * Handles the options this client knows and passes all others to the base class. A get returns
	 * the current value as text; a set stores the parsed value and returns "". PrivateSimpleSearch
	 * is get-only and runs a search on the server each time it is read.
	 */
	public String config(ConfigProperty config) throws TelteTixException {
		if (config.matches("AlwaysReturnUIDs")) {
			if (config.isGet)
				return String.valueOf(this.alwaysReturnUids);
			this.alwaysReturnUids = config.boolValue();
		} 
		else if (config.matches("PrivateSimpleSearch")) {
			if (config.isGet)
				return getSearchResultText();
		} 
		else if (config.matches("FetchOption")) {
			if (config.isGet)
				return this.fetchOption;
			this.fetchOption = config.stringValue;
		} 
		else if (config.matches("EnableIMAPIDLE")) {
			if (config.isGet)
				return String.valueOf(this.idleEnabled);
			this.idleEnabled = config.boolValue();
		} 
		else if (config.matches("MessagePartLimit")) {
			if (config.isGet)
				return String.valueOf(this.messagePartLimit);
			this.messagePartLimit = config.intValue();
		} 
		else if (config.matches("MessageInfoLimit")) {
			if (config.isGet)
				return String.valueOf(this.messageInfoLimit);
			this.messageInfoLimit = config.intValue();
		} 
		else if (config.matches("MailboxLimit")) {
			if (config.isGet)
				return String.valueOf(this.mailboxLimit);
			this.mailboxLimit = config.intValue();
		} 
		else if (config.matches("HeaderLimit")) {
			if (config.isGet)
				return String.valueOf(this.headerLimit);
			this.headerLimit = config.intValue();
		} 
		else if (config.matches("IgnoreEmptyHeaderFields")) {
			if (config.isGet)
				return String.valueOf(this.ignoreEmptyHeaders);
			this.ignoreEmptyHeaders = config.boolValue();
		} 
		else if (config.matches("AuthorizationIdentity")) {
			if (config.isGet)
				return String.valueOf(this.authorizationIdentity);
			this.authorizationIdentity = config.stringValue;
		} 
		else if (config.matches("AutoDecodeHeaders")) {
			if (config.isGet)
				return String.valueOf(this.autoDecodeHeaders);
			this.autoDecodeHeaders = config.boolValue();
		} 
		else if (config.matches("FetchAfterSearch")) {
			// Both directions invert, so a get returns the value last set through config.
			if (config.isGet)
				return String.valueOf(!this.fetchAfterSearch);
			this.fetchAfterSearch = !config.boolValue();
		} 
		else
			return super.config(config);
		return "";
	}

	public void appendToMailbox() throws TelteTixException {
		this.startAction(10);
	}
	
	public void checkMailbox() throws TelteTixException {
		this.startAction(12);
	}

	public void closeMailbox() throws TelteTixException {
		this.startAction(14);
	}

	public void connect() throws TelteTixException {
		this.startAction(2);
	}

	public void copyToMailbox() throws TelteTixException {
		this.startAction(11);
	}
	
	public void createMailbox() throws TelteTixException {
		this.startAction(6);
	}
	
	public void deleteMailbox() throws TelteTixException {
		this.startAction(7);
	}
	
	public void deleteFromMailbox() throws TelteTixException {
		this.startAction(27);
	}

	/**
	 * The identifier is kept for performAction case 32, which sends DELETEACL with the quoted
	 * mailbox name and this identifier.
	 */
	public void deleteMailboxACL(String aclIdent) throws TelteTixException {
		aclUser = aclIdent;
		startAction(32);
	}

	public void getMailboxACL() throws TelteTixException {
		startAction(31);
	}

	/**
	 * Case 33 joins the identifier and rights with one space and sends them as the second SETACL
	 * argument.
	 */
	public void setMailboxACL(String aclIdent, String rights) throws TelteTixException {
		aclUser = aclIdent;
		aclRights = rights;
		startAction(33);
	}

	/**
	 * Forces fetchAfterSearch to true so no FETCH is sent, then returns the text after the second
	 * space of the stored untagged reply; for "* SEARCH 4 9 12" that is "4 9 12". A reply with
	 * fewer than two spaces gives "". The finally block restores the caller's flag even when the
	 * search throws.
	 */
	private String getSearchResultText() throws TelteTixException {
		// search without fetching the matching messages
		boolean oldFetchAfterSearch = fetchAfterSearch;
		fetchAfterSearch = true;
		try {
			searchMailbox(this.searchCriteria);
			int startIndex = searchResponse.indexOf(" ");
			if (startIndex == -1)
				return "";
			startIndex = searchResponse.indexOf(" ", startIndex + 1);
			if (startIndex == -1)
				return "";
			return searchResponse.substring(startIndex + 1);
		} 
		finally {
			fetchAfterSearch = oldFetchAfterSearch;
		}
	}
	
	public void disconnect() throws TelteTixException {
		startAction(3);
	}
	
	public void examineMailbox() throws TelteTixException {
		startAction(5);
	}
	
	public void expungeMailbox() throws TelteTixException {
		startAction(13);
	}
	
	public void fetchMessageHeaders() throws TelteTixException {
		startAction(20);
	}
	
	public void fetchMessageInfo() throws TelteTixException {
		startAction(19);
	}

	/**
	 * With fetchMime set, action 50 first reads the part's MIME header to learn its
	 * Content-Transfer-Encoding, then action 22 fetches the body, which parseFetchBody decodes
	 * with that encoding. The field is cleared first so a value from an earlier part is not
	 * reused.
	 */
	public void fetchMessagePart(String sPartId) throws TelteTixException {
		setPartId(sPartId);
		if (fetchMime) {
			contentTransferEncoding = "";
			startAction(50);
		}
		startAction(22);
	}
	
	public void fetchMessageText() throws TelteTixException {
		startAction(21);
	}
	
	public void listMailboxes() throws TelteTixException {
		startAction(15);
	}
	
	public void listSubscribedMailboxes() throws TelteTixException {
		startAction(16);
	}

	public String convertDate(String date) throws TelteTixException {
		return Dates.normalize(date);
	}

	public void moveToMailbox() throws TelteTixException {
		startAction(26);
	}

	public void noop() throws TelteTixException {
		startAction(1);
	}

	public void renameMailbox(String sMailbox) throws TelteTixException {
		newMailboxName = sMailbox;
		startAction(8);
	}

	public void storeMessageFlags() throws TelteTixException {
		startAction(23);
	}

	public void searchMailbox(String sCriteria) throws TelteTixException {
		// A null criteria string becomes "", which executeCommand sends as an empty quoted
		// argument; with sort criteria set, case 9 sends ALL instead.
		this.searchCriteria = sCriteria != null ? sCriteria : "";
		startAction(9);
	}
	
	public void selectMailbox() throws TelteTixException {
		startAction(4);
	}

	public void addMessageFlags(String sFlags) throws TelteTixException {
		this.messageFlags = sFlags;
		startAction(24);
	}
	
	public void subscribeMailbox() throws TelteTixException {
		startAction(17);
	}
	
	public void removeMessageFlags() throws TelteTixException {
		startAction(25);
	}

	public void unsubscribeMailbox() throws TelteTixException {
		startAction(18);
	}

	/**
	 * Sets the stream that receives downloaded data.
	 */	
	public void setOutputStream(OutputStream s) throws TelteTixException {
		// A non-null stream clears outputFilePath, so parseFetchBody no longer opens an output
		// file.
		super.outputStream = s;
		if (super.outputStream != null)
			super.outputFilePath = "";
	}

	/**
	 * Sends a raw command to the server.
	 * @param sCommand New command.
	 */
	public void sendCommand(String sCommand) throws TelteTixException {
		// With EnableIMAPIDLE on, the text IDLE in any letter case starts action 51 instead of
		// being sent raw; a null command becomes "".
		rawCommand = sCommand != null ? sCommand : "";
		if (idleEnabled && rawCommand.equalsIgnoreCase("IDLE"))
			startAction(51);
		else
			startAction(28);
	}

	public void setMailbox(String sMailbox) throws TelteTixException {
		mailbox = sMailbox != null ? sMailbox : "";
	}
	
	/**
	 * Gets an element from the Recipient collection.
	 * 
	 * @param index Index into collection.
	 * @throws TelteTixException [202] -: Invalid RecipientIndex.
	 */
	public Recipient getRecipient(int index) throws TelteTixException {
		// checkRecipientIndex throws code 202 for an out-of-range index and replaces a null slot
		// with an empty Recipient, so this never returns null.
		checkRecipientIndex(index);
		return (Recipient) recipients.elementAt(index);
	}

	public void checkRecipientIndex(int index) throws TelteTixException {
		if (index >= 0 && index < recipients.size()) {
			if (recipients.elementAt(index) == null)
				recipients.setElementAt(new Recipient(), index);
		} 
		else
			throw new TelteTixException(202, "Invalid RecipientIndex.");
	}

	public String getToList() {
		// Type 0 recipients form this list and type 1 the Cc list; parseEnvelope assigns those
		// types.
		return RecipientList.getAddresses(recipients, 0);
	}

	public String getCcList() {
		return RecipientList.getAddresses(recipients, 1);
	}
	public int getRecipientCount() {
		return recipients.size();
	}
	
	public void setRecipientCount(int size) {
		// Negative sizes are ignored. Shrinking drops trailing entries; growing appends new
		// Recipient objects, so every new slot is non-null.
		if (size >= 0) {
			if (size <= recipients.size())
				recipients.setSize(size);
			else {
				for(int i = recipients.size(); i < size; i++)
					recipients.add(new Recipient());
			}
		}
	}
	public int getMessageInfoCount() {
		return messageInfos.size();
	}
	public int getMessagePartCount() {
		return messageParts.size();
	}

	/**
	 * Gets an element from the Mailbox collection.
	 * 
	 * @param index Index into collection.
	 * @throws TelteTixException [202] -: Invalid MailboxIndex.
	 */
	public FieldType getMailboxEntry(int index) throws TelteTixException {
		checkMailboxIndex(index);
		return (FieldType) mailboxes.elementAt(index);
	}

	public void checkMailboxIndex(int index) throws TelteTixException {
		// Same rule as checkRecipientIndex: out-of-range throws 202 and a null slot is filled with
		// an empty FieldType.
		if (index >= 0 && index < mailboxes.size()) {
			if (mailboxes.elementAt(index) == null)
				mailboxes.setElementAt(new FieldType(), index);
		} 
		else
			throw new TelteTixException(202, "Invalid MailboxIndex.");
	}
	
	public int getMailboxCount() {
		return mailboxes.size();
	}

	public void setMailboxCount(int size) {
		if (size >= 0) {
			if (size <= mailboxes.size())
				mailboxes.setSize(size);
			else {
				for(int i = mailboxes.size(); i < size; i++)
					mailboxes.add(new FieldType());
			}
		}
	}	

	public int getMailPort() {
		return super.remotePort;
	}

	public void setMailPort(int p) throws TelteTixException {
		setRemotePort(p);
	}	

	public String getMailServer() {
		return super.remoteHost;
	}

	public void setMailServer(String sServer) throws TelteTixException {
		setRemoteHost(sServer);
	}	

	public void setMessageFlags(String sFlags) throws TelteTixException {
		this.messageFlags = sFlags != null ? sFlags : "";
	}

	public String getMessageHeadersString() {
		return formatHeaders(false);
	}	

	public void setMessageHeadersString(String sHeaders) {
		HeaderParser.parseInto(headers, sHeaders);
	}

	public void setMessageSet(String sMessageSet) throws TelteTixException {
		this.messageSet = sMessageSet != null ? sMessageSet : "";
	}

	public void setRawMessage(String sRawMessage) throws TelteTixException {
		rawMessage = sRawMessage != null ? sRawMessage : "";
	}

	public void setPartId(String sPartId) throws TelteTixException {
		partId = sPartId != null ? sPartId : "";
	}

	public void setPassword(String sPassword) throws TelteTixException {
		this.password = sPassword != null ? sPassword : "";
	}	

	/**
	 * Strips any number of outer parentheses because case 9 and applySort add their own pair:
	 * "((DATE))" becomes "(DATE)" and then "DATE". A missing closing parenthesis is tolerated, so
	 * "(DATE" becomes "DATE".
	 */
	public void setSortCriteria(String sortCriteria) throws TelteTixException {
		if (sortCriteria == null)
			sortCriteria = "";
		while (sortCriteria.startsWith("(")) {
			int end = sortCriteria.length();
			if (sortCriteria.charAt(end - 1) == ')')
				end--;
			sortCriteria = sortCriteria.substring(1, end);
		}
		this.sortCriteria = sortCriteria;
	}
	
	public void setUser(String username) throws TelteTixException {
		// A name whose first space is after the first character is wrapped in double quotes,
		// adding only the quote that is missing: a b becomes "a b". Names without a space, or
		// whose first space is at index 0, are kept as given; null becomes "".
		if (username != null && username.indexOf(' ') > 0) {
			if (!username.startsWith("\""))
				username = "\"" + username;
			if (!username.endsWith("\""))
				username += "\"";
		}
		userName = (username == null) ? "" : username;
	}

	// Decodes a region of a byte buffer to a String with the current
	// encoding scheme.
	public String decodeBytes( byte[] buff, int start, int count) {
		return codec.decode(buff, start, count);
	}	

	public int getPendingCount() {
		return 0;
	}
	
	/**
	 * Reads one reply line and, while a line ends with a literal marker such as {120}, reads
	 * exactly that many raw bytes plus the following line, joining everything into response. For
	 * "* 3 FETCH (BODY[] {120}" the result is that line, CRLF, the 120 bytes, then the closing
	 * text such as ")". A {0} marker adds only the CRLF.
	 */
	public void readReply() throws TelteTixException {
		/*
		 * Appends the literal sections that follow a line, encoded as {length}
		 */
		StringBuffer temp = new StringBuffer();
		do {
			super.waitForResponse();
			temp.append(response);
			// if there's a literal section we need to copy all the bytes
			// immediately after this line into our buffer
			if (response.endsWith("}")) {
				int bStart = response.lastIndexOf("{") + 1;
				int bLen = Integer.parseInt(response.substring(bStart, response
						.length() - 1));
				temp.append("\r\n");
				// Setting the total lets onTransfer report a percentage for direction 1.
				super.blocks[1].total = bLen;
				if (bLen > 0) {
					// need to read bLen bytes directly to temp as a string.
					this.onStartTransfer(1);
					// With the end-of-line marker empty, fillBuffer returns raw bytes instead of
					// stopping at a CRLF inside the literal.
					this.setEol(ByteConstants.EMPTY);
					synchronized(lock)
					{
						// The previous line limit is saved and restored after the loop; each pass
						// caps the read at the bytes still owed, so no byte of the following line
						// is taken as literal data.
						int lineLimit = maxLineLength;
						int total = 0;
						while(total < bLen)
						{
							// limit the read to the remaining literal bytes
							int maxLen = bLen - total;
							setMaxLineLength(maxLen);
							this.setDirectRead(true);
							fillBuffer();
							String buf = null;
							if(super.inputBuffer.length > 0) {
								// The buffer may hold fewer bytes than requested; only those are
								// counted, converted and removed, and the loop repeats until total
								// reaches bLen, e.g. 80 bytes and then 40 for a literal of 120.
								if(super.inputBuffer.length < maxLen)
									maxLen = super.inputBuffer.length;
								total += maxLen;									
								// now convert to string using the charset encoding thats in use
								buf = super.inputBuffer.getString(0, maxLen);
								// now remove the bytes from the buffer
								super.inputBuffer.remove(0, maxLen);									
								this.onTransfer(1, total, buf);
								temp.append(buf);
							}
						}
						this.setDirectRead(false);	
						setMaxLineLength(lineLimit);
					}
					this.onEndTransfer(1);
					// The read limit was restored above, so later lines are read as before.
					this.setEol(ByteConstants.LINE_END);
				}
			}
		} 
		while (response.endsWith("}"));
		/* finished reading, set returnValue to entire response */
		response = temp.toString();
	}

	/**
	 * Returns 0 for any text Integer.parseInt rejects, null included, so a malformed number reads
	 * as zero instead of throwing.
	 */
	public static int parseNumber(String s) {
		int i = 0;
		try {
			i = Integer.parseInt(s);
		} 
		catch(NumberFormatException ex) {
		}
		return i;
	}

	// get the name from body structure
	private String findName(String param) {
		// Walks the key/value pairs of a body parameter list whose outer parentheses the caller
		// removed and returns the decoded value of the first NAME key, matched ignoring case; ""
		// when there is none.
		SexpReader sexp = new SexpReader(param);
		while (sexp.hasMore()) {
			String key = sexp.readToken();
			String value = sexp.readToken();
			if (key.equalsIgnoreCase("NAME"))
				return decodeHeader(value);
		}
		return "";
	}

	private void parseStatusLine() {
		// first and second are the 2nd and 3rd fields in the response
		String first, second;
		// The second and third tokens decide the case: "* 23 EXISTS" sets messageCount to 23, "* 2
		// RECENT" sets recentCount, a FLAGS line stores the flag list text, and "* OK [UIDVALIDITY
		// 42] ..." stores "42". Other lines change nothing.
		SexpReader sexp = new SexpReader(response);
		sexp.readToken(); // skip '*'
		first = sexp.readToken();
		second = sexp.readToken();
		if (first.equalsIgnoreCase("FLAGS"))
			// flags
			mailboxFlags = second;
		else if (second.equalsIgnoreCase("EXISTS"))
			// exists
			messageCount = parseNumber(first);
		else if (second.equalsIgnoreCase("RECENT"))
			// recent
			recentCount = parseNumber(first);
		else if (first.equalsIgnoreCase("OK")) {
			// Of the form [UIDVALIDITY uid_value], we need to be case
			// insensitive when looking for UIDVALIDITY.
			int pos = response.toLowerCase().indexOf("uidvalidity");
			if (pos == -1) {
				return;
			}
			pos += "uidvalidity".length();
			int posEnd = response.indexOf("]", pos);
			if (posEnd == -1)
				return;
			uidValidity = response.substring(pos, posEnd).trim();
		}
	}

	private void parseExpunge() {
		// Count lines are consumed by parseCountLine. For any other line the third, fourth and
		// fifth tokens go to onMailboxList in reverse order: for a LIST reply with flags, "/" and
		// Inbox, the name is Inbox, the delimiter "/" and the flags the list.
		if (parseCountLine())
			return;
		SexpReader sexp = new SexpReader(response);
		sexp.readToken();
		sexp.readToken();
		String uid = sexp.readToken();
		String from = sexp.readToken();
		String subject = sexp.readToken();
		onMailboxList(subject, from, uid);
	}

	private Recipient parseAddress(String param) {
		SexpReader sr = new SexpReader(param, true);
		StringBuffer temp = new StringBuffer();
		String displayName = decodeHeader(sr.readToken());
		sr.readToken(); // skip the source route
		String addr = sr.readToken();
		String host = sr.readToken();
		temp.append(addr).append("@").append(host);
		return new Recipient(displayName, temp
				.toString(), "", 0);
	}

	private String parseAddressList(String param) {
		// returns the addresses separated by ", "
		if (param.equalsIgnoreCase("NIL") || param.equals("()"))
			return "";
		SexpReader sr = new SexpReader(param, true);
		String a = sr.readToken(false);
		StringBuffer returnStr = new StringBuffer(parseAddress(a).toString());
		while ((a = sr.readToken(false)).length() > 0)
			returnStr.append(", ").append(parseAddress(a).toString());
		return returnStr.toString();
	}

	private Vector parseAddressVector(String param) {
		Vector vAddrs = new Vector();
		// Same walk as parseAddressList but keeps the Recipient objects so parseEnvelope can set
		// their types.
		if (param.equalsIgnoreCase("NIL") || param.equals("()"))
			return vAddrs;
		SexpReader sr = new SexpReader(param, true);
		String a = sr.readToken(false);
		vAddrs.addElement(parseAddress(a));
		while ((a = sr.readToken(false)).length() > 0)
			vAddrs.addElement(parseAddress(a));
		return vAddrs;
	}

	private void parseEnvelope(String param) {
		SexpReader sexp = new SexpReader(param, true);
		// Fields are read in order: date, subject, three address lists kept as text in
		// envelopeFrom, envelopeCc and envelopeTo, three more lists appended to recipients as
		// types 0, 1 and 2, then the in-reply-to and message-id values. NIL becomes "" for the
		// date and both ids, and decodeHeader maps a NIL subject to "".
		envelopeDate = sexp.readToken();
		if (envelopeDate.equals("NIL"))
			envelopeDate = "";
		envelopeSubject = decodeHeader(sexp.readToken());
		// may be one or more addresses
		envelopeFrom = parseAddressList(sexp.readToken(false));
		envelopeCc = parseAddressList(sexp.readToken(false));
		envelopeTo = parseAddressList(sexp.readToken(false));

		// parse the addresses out as recipients
		Vector cc = parseAddressVector(sexp.readToken(false));
		// Recipients are appended, not replaced, so parseFetch hands in a fresh vector before each
		// message.
		Recipient rec;
		for (int i = 0; i < cc.size(); i++) {
			rec = (Recipient) cc.elementAt(i);
			rec.recipientType = 0;
			recipients.add(rec);
		}
		Vector to = parseAddressVector(sexp.readToken(false));
		for (int i = 0; i < to.size(); i++) {
			rec = (Recipient) to.elementAt(i);
			rec.recipientType = 1;
			recipients.add(rec);
		}
		Vector bcc = parseAddressVector(sexp.readToken(false));
		for (int i = 0; i < bcc.size(); i++) {
			rec = (Recipient) bcc.elementAt(i);
			rec.recipientType = 2;
			recipients.add(rec);
		}
		// message id's
		envelopeInReplyTo = sexp.readToken();
		if (envelopeInReplyTo.equals("NIL"))
			envelopeInReplyTo = "";
		envelopeMessageId = sexp.readToken();
		if (envelopeMessageId.equals("NIL"))
			envelopeMessageId = "";
	}

	private boolean parseCountLine() {
		// Consumes "* n EXISTS" and "* n RECENT" lines, which can arrive during any command, and
		// returns true so the caller skips its own parsing; any other line gives false.
		SexpReader sexp = new SexpReader(response);
		sexp.readToken(); // skip '*'
		String num = sexp.readToken();
		String type = sexp.readToken();
		if (type.equalsIgnoreCase("EXISTS")) {
			messageCount = parseNumber(num);
			return true;
		} 
		else if (type.equalsIgnoreCase("RECENT")) {
			recentCount = parseNumber(num);
			return true;
		}
		return false;
	}

	private void parseBodyStructure(String param) {
		// Clears messageParts, then tells the two layouts apart by the first token. For a
		// multipart such as (("TEXT" "PLAIN" ...)("IMAGE" "PNG" ...) "MIXED") it sets mimeType to
		// multipart/MIXED and numbers the top-level parts "1", "2" through parseBodyPart. A
		// single-part body stores its type, parameters, encoding and size but reports no part.
		SexpReader sexp = new SexpReader(param, true);
		messageParts.clear();
		// Multipart: (part 1)(part 2)... subtype
		// Simple: type subtype (params) id description encoding size ...
		String first;
		String subType;
		String tok;
		first = sexp.readToken(false);
		if (first.startsWith("(")) {
			// starts with list, so multi part
			// each list is a body part, parse using
			// recursive method
			int index = 1;
			StringBuffer buffer = new StringBuffer();
			SexpReader.readAtom(sexp.rest(), 0, buffer);
			subType = buffer.toString();
			mimeType = "multipart/" + subType;
			while (first.startsWith("(")) {
				parseBodyPart(first, (index++) + "", subType);
				first = sexp.readToken(false);
			}
		} 
		else {
			mimeType = first + "/" + sexp.readToken(); // subtype
			mimeParams = sexp.readToken(); // content attributes
			// The id and description are read only to move the reader on to the encoding.
			tok = sexp.readToken(); // id
			tok = sexp.readToken(); // description
			transferEncodingTmp = sexp.readToken(); // encoding type
			size = parseNumber(sexp.readToken());
		}
	}

	private void parseBodyPart(String exp, String prefix, String parentMimeType) {
		String mimeParamsString;
		String type;
		String subType;
		String id;
		int size;

		// Reports one body part, or recurses into nested ones under a dotted id: children of part
		// 2 become 2.1, 2.2 and so on. A message/rfc822 part is reported itself and its inner body
		// is then parsed: a multipart inner body keeps the prefix, so part 3's children become 3.1
		// and 3.2, while a single inner body becomes 3.1.
		SexpReader sexp = new SexpReader(exp, true);
		String first = sexp.readToken(false);
		if (first.startsWith("(")) {
			// starts with list, so multi part, each list is
			// a body part, parse using recursive method
			subType = sexp.rest();
			int index = 1;
			while (first.startsWith("(")) {
				String nextPrefix;
				if (prefix.length() != 0)
					nextPrefix = prefix + ".";
				else
					nextPrefix = prefix;
				parseBodyPart(first, nextPrefix + (index++), subType);
				first = sexp.readToken(false);
			}
		} 
		else {
			type = first.toLowerCase() + '/' + sexp.readToken().toLowerCase();
			mimeParamsString = sexp.readToken(); // content attributes
			id = sexp.readToken(); // id
			id = sexp.readToken(); // description
			// After the three reads id holds the encoding, which is what onMessagePart receives as
			// its id argument.
			id = sexp.readToken(); // encoding type
			size = parseNumber(sexp.readToken());
			if (type.equalsIgnoreCase("message/rfc822")) {
				String sub;
				onMessagePart(prefix, size, type, "", id, mimeParamsString,
						parentMimeType);
				// [envelope] [bodystructure] n_lines
				// first is envelope, skip
				sexp.readToken();
				// second is bodystructure
				sub = sexp.readToken(false);
				if (sub.length() == 0) {
					return;
				}
				String newPrefix = prefix;
				// a multipart body keeps the prefix, anything else
				// gets an extra ".1"
				if (sub.length() > 1 && sub.charAt(1) != "(".charAt(0))
					newPrefix += ".1";
				parseBodyPart(sub, newPrefix, "");
			} 
			else {
				String name = "";
				try {
					// Drops the outer parentheses of the parameter list for findName; text shorter
					// than two characters throws here and leaves name empty.
					name = mimeParamsString.substring(1, mimeParamsString.length() - 1);
				} catch (IndexOutOfBoundsException ioe) {
					// nothing
				}
				name = findName(name);
				onMessagePart(prefix, size, type, name, id, mimeParamsString,
						parentMimeType);
			}
		}
	}

	private void parseFetchSearch() {
		// Splits "* 12 FETCH (...)" into the sequence number and the item list; action 50 needs
		// only the MIME header items, every other caller builds a full message record.
		if (parseCountLine()) {
			return;
		}		
		SexpReader sexp = new SexpReader(response);
		sexp.readToken(); // skip '*'
		String num = sexp.readToken();
		sexp.readToken(); // skip 'FETCH'
		sexp = new SexpReader(sexp.readToken(false), true);
		if (this.currentAction != 50)
			parseFetch(num, sexp);
		else
			parseMimeHeaders(sexp);
	}

	private void parseMimeHeaders(SexpReader param) {
		// Iterate through key/value pairs
		String key;
		// Looks for the BODY[partId.MIME] item, e.g. BODY[1.2.MIME] for part 1.2, and keeps the
		// last Content-Transfer-Encoding header among its lines; other items are ignored.
		while ((key = param.readToken()).length() > 0) {
			String value = param.readToken(false);
			// BODY[1.1.MIME]
			if (fetchMime && key.equalsIgnoreCase("BODY[" + partId + ".MIME]")) {
				HeaderParser parser = new HeaderParser(value);
				for(int i = 0; i < parser.count; i++) {
					if (parser.getName(i).equalsIgnoreCase("Content-Transfer-Encoding")) {
						contentTransferEncoding = parser.getValue(i);
					}
				}
			}
		}
	}

	private void parseFetch(String num, SexpReader s) {
		// Set message (almost) to blank
		uid = num;
		envelopeSubject = "";
		mimeType = "";
		mimeParams = "";
		envelopeInReplyTo = "";
		envelopeMessageId = "";
		messageFlags = "";
		envelopeFrom = "";
		envelopeCc = "";
		envelopeTo = "";
		envelopeDate = "";
		internalDate = "";
		rawMessage = "";
		headers.clear();
		this.size = 0;
		recipients = new Vector();
		// Iterate through key/value pairs
		String key;
		while ((key = s.readToken()).length() > 0) {
			String value = s.readToken(false);
			if (key.equalsIgnoreCase("UID")) {
				uid = value;
			} 
			else if (key.equalsIgnoreCase("FLAGS")) {
				messageFlags = value.equals("NIL") ? "" : value;
			} 
			else if (key.equalsIgnoreCase("INTERNALDATE")) {
				internalDate = value.equals("NIL") ? "" : value;
			} 
			else if (key.equalsIgnoreCase("RFC822.SIZE")) {
				this.size = parseNumber(value);
			} 
			else if (key.equalsIgnoreCase("ENVELOPE")) {
				parseEnvelope(value);
			} 
			else if (key.equalsIgnoreCase("BODY")
					|| key.equalsIgnoreCase("BODYSTRUCTURE")) {
				parseBodyStructure(value);
			}
		}
		onMessageInfo(uid, envelopeSubject, envelopeDate, envelopeFrom, messageFlags, size);
	}

	private void parseFetchHeaders() {
		// Count lines are skipped. headers is cleared for each FETCH line, so after several
		// messages only the last one's headers remain.
		if (parseCountLine()) {
			return;
		}
		headers.clear();
		SexpReader sexp = new SexpReader(response);
		sexp.readToken(); // skip '*'
		sexp.readToken(); // skip num
		sexp.readToken(); // skip 'FETCH'
		sexp = new SexpReader(sexp.readToken(false), true);
		// now the real fetch data.  Can be either uid or body
		// Iterate through key/value pairs
		String key;
		while ((key = sexp.readToken().toUpperCase()).length() > 0) {
			String value = sexp.readToken(false);
			if (key.equals("UID")) {
				uid = value;
			} 
			else if (key.startsWith("BODY") || key.startsWith("RFC822")) {
				// Each header line goes to onHeader with its decoded value. A line starting with
				// whitespace, or without a colon, keeps an empty name, which onHeader appends to
				// the previous header as a continuation.
				String[] headerLines = StringUtil.split(StringUtil.normalizeLineEnds(value),"\r\n");
				String fieldName = "";
				String fieldValue;
				for(int i = 0; i < headerLines.length; i++) {
					fieldValue = "";
					fieldName = "";
					fieldValue = headerLines[i];
					// a continuation line starts with whitespace
					if (Character.isWhitespace(headerLines[i].charAt(0)) == false) {
						int colon = headerLines[i].indexOf(":");
						if (colon > 0) {
							fieldName = fieldValue.substring(0, colon);
							fieldValue = fieldValue.substring(colon + 1);
						} 
						else if (colon == 0) {
							if (ignoreEmptyHeaders) {
								fieldName = fieldValue.substring(colon + 1).trim();
								fieldValue = "";
							}
						}
					}
					// lines without a field name are appended to the last field.
					onHeader(fieldName, decodeHeader(fieldValue));
				}
			}
		}
	}

	private void parseFetchBody() {
		// Takes the last BODY or RFC822 item plus CRLF as bytes, decodes them when fetchMime is
		// set, writes them to the output file or stream if one is configured and stores the
		// decoded text in rawMessage. An unknown transfer encoding is recorded with setLastError
		// and reportError, and the method returns with rawMessage empty and nothing written.
		if (parseCountLine()) {
			return;
		}
		SexpReader sexp = new SexpReader(response);
		sexp.readToken(); // skip '*'
		sexp.readToken(); // skip num
		sexp.readToken(); // skip 'FETCH'
		sexp = new SexpReader(sexp.readToken(false), true);
		// now the real fetch data. Can be either uid or body
		// Iterate through key/value pairs
		String key;
		byte[] content = ByteConstants.EMPTY;
		while ((key = sexp.readToken().toUpperCase()).length() > 0) {
			String value = sexp.readToken(false);
			if (key.equals("UID")) {
				uid = value;
			} 
			else if (key.startsWith("BODY") || key.startsWith("RFC822")) {
				// readReply produced this text with the same codec, so encoding it again gives
				// back the bytes for decoding and output.
				content = codec.encode(value + "\r\n");
			}
		}
		rawMessage = "";
		try
		{
			// decode the content of a mime part depending on its
			// transfer encoding (quoted printable, base64).
			if (fetchMime) {
				String encoding = this.contentTransferEncoding;
				// fall back to the encoding from the body structure
				if(encoding == null || encoding.length() == 0)
					encoding = transferEncodingTmp;				
				if(encoding.equalsIgnoreCase("quoted-printable")) {
					content = StringUtil.decodeContent(2, content);
				} 
				else if (encoding.equalsIgnoreCase("base64")) {
					content = StringUtil.decodeContent(1, content);
				} 
				else if(encoding.equalsIgnoreCase("7bit") || encoding.equalsIgnoreCase("8bit") || encoding.equalsIgnoreCase("binary")) {
					// nothing to do here, content is already in correct encoding
				} 
				else {
					throw new TelteTixException(ERR_BAD_ENCODING, "Unknown content encoding \"" + encoding + "\".");
				}
			}
		} 
		catch (TelteTixException e) {
			this.setLastError(e);
			this.reportError(e);
			return;
		}
		if (super.outputFilePath.length() != 0 || super.outputStream2 != null) {
			// An output error is reported but does not stop rawMessage from being set below.
			try {
				if (super.outputFilePath.length() != 0) {
					openOutputFile(0l);
				}
				writeLine(content, ByteConstants.EMPTY);
			} 
			catch (TelteTixException e) {
				this.reportError(e);
				this.setLastError(e);
			}
		}
		// finally convert output to string so that we can set rawMessage
		rawMessage = codec.decode(content);
	}

	private void parseAclResponse() {
		// For "* ACL INBOX anyone lr" it fires one onMailboxACL per identifier and rights pair,
		// passing mailbox name, identifier and rights in that order.
		if (parseCountLine()) {
			return;
		}
		SexpReader sexp = new SexpReader(response);
		sexp.readToken(); // skip '*'
		sexp.readToken(); // skip 'ACL'
		String mailboxName = sexp.readToken();
		String user = "";
		String rights = "";
		while (sexp.hasMore()) {
			onMailboxACL(mailboxName, sexp.readToken(), sexp.readToken());
		}
	}
	
	private void sendAuthResponse(String cmd, boolean doEncode) throws TelteTixException
	{
		// Sends one line of an authentication exchange and logs the reply. With the flag set the
		// reply must start with the current tag and " OK ", else ERR_PROTOCOL is thrown;
		// intermediate steps pass false because the server answers them with another challenge.
		onStatus(0, cmd);
		super.sendCommand(cmd, "\r\n");
		
		onStatus(1, response);
		// Check the server status
		if (doEncode && !response.startsWith(this.tagCounter + " OK "))
			throw new TelteTixException(ERR_PROTOCOL,
					"IMAP protocol error. " + response + ".");		
	}
	
	// Sends a tagged command and reads the replies up to the tagged one.
	// arg3, when given, is sent as a literal.
	private void executeCommand(String command, String arg1, String arg2, String arg3) throws TelteTixException {
		// Builds "tag command arg1 arg2", e.g. tag, SELECT and the quoted mailbox. An empty
		// argument is sent as "" in quotes so the argument still appears. With arg3 the line ends
		// with {n}, n being the encoded byte count rather than the character count, and the bytes
		// follow with a CRLF.
		StringBuffer sb = new StringBuffer();
		String tag = StringUtil.formatNumber(++this.tagCounter);
		sb.append(tag).append(' ');
		sb.append(command);
		if (arg1 != null) {
			sb.append(" ");
			sb.append(arg1.length() > 0 ? arg1 : "\"\""); // can be list
		}
		if (arg2 != null) {
			sb.append(" ");
			sb.append(arg2.length() > 0 ? arg2 : "\"\""); // same here
		}
		byte[] literal = arg3 != null ? codec.encode(arg3) : null;
		if (arg3 != null) {
			sb.append(" {");
			sb.append(literal.length);
			sb.append("}");
		}
		String cmd = sb.toString();
		onStatus(0, cmd);
		super.sendCommand(cmd, "\r\n");
		// The reply read after the command line is logged, then the literal bytes and a closing
		// CRLF are sent.
		if (arg3 != null) {
			onStatus(1, response);
			onStatus(0, arg3);
			sendBytes(literal);
			sendBytes(ByteConstants.LINE_END);
		}
		// The loop looks at the reply already in response and reads the next one at the bottom,
		// until a tagged reply ends it: "<tag> OK ..." returns and any other tagged status throws
		// ERR_PROTOCOL with the reply text. A "+" continuation returns only during connect,
		// leaving the challenge in response for the authentication step, and is otherwise skipped.
		while (true) {
			onStatus(1, response);
			if (response.startsWith("*")) {
				if (actionStep == 30) {
					switch (this.currentAction) {
					case 9:
						// sort issued inside a search
						searchResponse = response;
							break;
						default:
							// Sort results replace messageSet with comma-separated ids: "* SORT 3
							// 1 2" gives "3,1,2".
							setMessageSet(response.startsWith("* SORT ") ? response.substring(7).replace(' ', ',') : "");
							break;
						}
				} else {
					switch (this.currentAction) {
					case 1:
					case 4:
					case 5:
					case 51:
						parseStatusLine();
						break;
					case 9:
						// During step 29 each reply of the per-id fetches becomes a message
						// record; before that, the untagged SEARCH or SORT line is kept for case 9
						// to split.
						if (actionStep == 29)
							parseFetchSearch();
						else
							searchResponse = response;
						break;
					case 15:
					case 16:
						parseExpunge();
						break;
					case 19:
					case 50:
						parseFetchSearch();
						break;
					case 20:
						parseFetchHeaders();
						break;
					case 21:
					case 22:
						parseFetchBody();
						break;
					case 31:
						parseAclResponse();
						break;
					}
				}
			} 
			else if (response.startsWith("+")) {
				switch (this.currentAction) {
				case 2:
					// continuing here for auth
					return;
				}
			} 
			else if (response.startsWith(tag)) {
				// possible response like:
				// 1 OK Authentication Succeeded
				if (response.startsWith(tag + " OK ")) {
					return;
				}
				throw new TelteTixException(ERR_PROTOCOL, "IMAP protocol error. " + response
					+ ".");
			}
			this.readReply();
		}
	}
	
	// Send command to server.
	// Parameters: cmd command to be sent to server.
	private void sendSimple(String cmd) throws TelteTixException {
		executeCommand(cmd, null, null, null);
	}

	// Send command to server.
	// Parameters: cmd command to be sent to server. arg1 command's argument.
	private void sendWithArg(String cmd, String arg1)
			throws TelteTixException {
		executeCommand(cmd, arg1, null, null);
	}

	// Send command to server.
	// Parameters: cmd command to be sent to server. arg1 command's argument.
	// arg2 command's argument.
	private void sendWithTwoArgs(String cmd, String arg1,
			String arg2) throws TelteTixException {
		executeCommand(cmd, arg1, arg2, null);
	}

	// Makes sure a mailbox is selected
	// Error codes: ERR_NO_MAILBOX.
	public void checkMailboxSelected() throws TelteTixException {
		// mailboxSelected is set only after SELECT or EXAMINE return without error and is cleared
		// when connect opens a new connection.
		if (!this.mailboxSelected)
			throw new TelteTixException(ERR_NO_MAILBOX,
				"Please select a mailbox first.");
	}

	// checks that messages are set
	private void checkMessageSet() throws TelteTixException {
		// applySort may first replace messageSet with the sorted ids, so the emptiness check sees
		// the sorted set.
		applySort();
		if (messageSet.length() == 0)
			throw new TelteTixException(ERR_NO_MESSAGE_SET,
					"MessageSet cannot be empty for this Action.");
	}

	private String parenthesize(String in) {
		// Adds parentheses only when missing: \Seen becomes (\Seen), while (\Seen) stays as is.
		if (in.startsWith("("))
			return in;
		return "(" + in + ")";
	}

	/**
	 * Returns true when no action is running.
	 */
	public boolean isIdle() {
		return this.currentAction == 0;
	}	

	/**
	 * Starts the given action.
	 * 
	 * @param code the action code.
	 * @throws TelteTixException [312] -: Busy performing current action.
	 */
	public void startAction(int code) throws TelteTixException {
		performAction(code);
	}
	
	private int bodyMode = 3;

	public void resetBodyMode() {
		bodyMode = 3;
	}	

	/**
	 * Runs the given action.
	 * 
	 * @param code the action code.
	 * @throws TelteTixException [312] -: Busy performing current action.
	 */
	private void performAction(int code) throws TelteTixException {
		if (code == 0) {
			// Code 0 interrupts the running action without taking the lock or changing
			// currentAction.
			interrupt();
			return;
		}
		synchronized(lock)
		{
			// Only one action runs at a time. During IDLE (51) any new request sends DONE to end
			// the idle and returns without running the requested code, so the caller has to start
			// it again once IDLE's tagged reply has cleared currentAction.
			if (currentAction != 0 && code != 0
					&& currentAction != 51)
				throw new TelteTixException(ERR_BUSY, "Busy performing current action.");
				
			if(currentAction == 51) {
				// stop idling
				writeCommand("DONE\r\n");
				onStatus(0, "DONE");
				return;
			}
			
			reset();
			// Any action other than connect or disconnect first runs connect when the link is
			// down; the lock is reentrant, and the inner call's finally resets currentAction to 0
			// before it is set to code below.
			if (!isConnected()) {
				if (code != 2 && code != 3)
					performAction(2);
			}
			currentAction = code;
			actionStep = 0;
		}
		try
		{
		String cmd = "";
		switch (code) {
		case 1:
			sendSimple("NOOP");
			break;
		case 2: {
			if (!isConnected()) {
				onStatus(2, "Connecting to IMAP server.");
				mailboxSelected = false;
				openLines();
				// now lets get the mail server to say hello
				
				// starttls
				boolean handshaken = false;
				// Mode 0 on port 143 falls through to the STARTTLS path; mode 0 on another port
				// and mode 1 start TLS right away; mode 2 always uses STARTTLS; any other mode
				// stays plain. The greeting is read after the handshake unless the STARTTLS path
				// already read it.
				switch (waitMode) {
				case 0:
					if (super.remotePort != 143) {
						startTls();
						break;
					}
				case 2:
					// explicit tls, read the greeting, send the command, then negotiate tls
					readReply();
					handshaken = true;
					onStatus(1, response);
					sendSimple("STARTTLS");
					// now need to do tls handshake
					startTls();
					break;
				case 1:
					startTls();
					break;
				}

				if(!handshaken) {
					readReply();
					onStatus(1, response);
				}
			}

			// Each branch sends AUTHENTICATE and then the mechanism's responses; the last
			// sendAuthResponse checks for the tagged OK. executeCommand returns on the server's
			// "+" challenge during connect, leaving it in response for the next step.
			switch (authMechanism) {
			case AUTH_NTLM:
				// NTLM takes an initial message and the reply to the server's challenge
				sendSimple("AUTHENTICATE NTLM");
				sendAuthResponse(authenticate("NTLM", userName, this.password, super.remoteHost, ""), false);
				// The second NTLM message is computed from the challenge text in response and must
				// bring the tagged OK.
				sendAuthResponse(authenticate("NTLM", userName, this.password, super.remoteHost, response.substring(response.indexOf(" "))), true);
				break;
			case AUTH_GSSAPI:
				sendSimple("AUTHENTICATE GSSAPI");
				String gssapiServiceName = super.servicePrincipal;
				// Without a configured service principal the name IMAP4/ plus the host is used.
				if(gssapiServiceName == null || gssapiServiceName.length() == 0)
					gssapiServiceName = "IMAP4/" + super.remoteHost;
				sendAuthResponse(authenticate("Kerberos", userName, this.password, gssapiServiceName, ""), false);
				sendAuthResponse(continueAuth(StringUtil.suffix(response, response.indexOf(" ") + 1), userName), true);
				break;
			case AUTH_CRAM_MD5: {
				// CRAM-MD5 challenge is after the '+'
				sendSimple("AUTHENTICATE CRAM-MD5");
				byte[] decoded = StringUtil.decodeBase64(StringUtil.toBytes(response.substring(response.indexOf(" ") + 1)));
				sendAuthResponse(StringUtil.decode(sendLine(StringUtil.encodeBase64(decoded), userName, this.password)),true);
				break;
			}
			case AUTH_LOGIN: 
				// A password that is not an atom (a space or an IMAP special) is sent as a quoted string.
				sendWithTwoArgs("LOGIN", userName, this.password.matches("[^\\x00-\\x20(){%*\"\\\\\\]\\x7f]*") ? this.password
						: "\"" + this.password.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
				break;
			case AUTH_PLAIN:
			case AUTH_PLAIN_ALT:
			{
				sendSimple("AUTHENTICATE PLAIN");
				PlainAuthenticator pa = new PlainAuthenticator();
				pa.encryptionType = 1;
				// The PLAIN response includes the AuthorizationIdentity set through config.
				sendAuthResponse(pa.computeResponse(userName, this.password, this.authorizationIdentity), true);
				break;
			}
			case AUTH_DIGEST_MD5:
			{
				DigestAuthenticator tmp = new DigestAuthenticator();
				((SaslAuthenticator) tmp).encryptionType = 1;
				tmp.digestUri = "imap/" + getMailServer();
				sendSimple("AUTHENTICATE DIGEST-MD5");
				tmp.processChallenge(response.substring(response.indexOf(" ") + 1));
				// CRLFs are removed so the response travels as one line; the empty line sent next
				// answers the server's last challenge before the tagged OK is checked.
				sendAuthResponse(tmp.computeResponse(userName, this.password, this.authorizationIdentity).replaceAll("\r\n", ""),false);
				sendAuthResponse("", true);
				break;
			}
			}			
			break;
		}
		case 3:
			if (isConnected()) {
				// LOGOUT is sent before the socket is closed; without a connection nothing is
				// sent.
				sendSimple("LOGOUT");
				onStatus(2, "Forcing disconnection from IMAP server.");
				closeConnection(false);
			}
			break;
		case 4:
			// Counters are cleared before SELECT so the FLAGS, EXISTS, RECENT and OK lines parsed
			// during the command give the new mailbox's values; mailboxSelected is set only when
			// sendWithArg returns without an exception.
			mailboxFlags = "";
			recentCount = 0;
			messageCount = 0;
			uidValidity = "";
			sendWithArg("SELECT", SexpReader.quote(mailbox));
			mailboxSelected = true;
			break;
		case 5:
			mailboxFlags = "";
			recentCount = 0;
			messageCount = 0;
			sendWithArg("EXAMINE", SexpReader.quote(mailbox));
			mailboxSelected = true;
			break;
		case 6:
			sendWithArg("CREATE", SexpReader.quote(mailbox));
			break;
		case 7:
			sendWithArg("DELETE", SexpReader.quote(mailbox));
			break;
		case 8:
			sendWithTwoArgs("RENAME", SexpReader.quote(mailbox),
					SexpReader.quote(newMailboxName));
			break;
		case 9: {
			checkMailboxSelected();
			searchResponse = "";
			messageInfos.clear();
			// the reply lists the matching message ids seperated by whitespace
			String sharg1 = "";
			String sharg2 = searchCriteria;
			String operation;
			// With sort criteria the command becomes SORT (criteria) charset: DATE with no codec
			// charset and no search criteria gives SORT (DATE) UTF-8 ALL. UID is prefixed when
			// useUid or AlwaysReturnUIDs is set.
			if (this.sortCriteria.length() > 0) {
				String searchCharset = codec.getCharset();
				if (searchCharset.length() == 0) {
					searchCharset = "UTF-8";
				}
				operation = "SORT (" + sortCriteria + ") " + searchCharset;
				if (sharg2.length() == 0) {
					sharg2 = "ALL";
				}
			} 
			else {
				operation = "SEARCH";
			}		
			if(useUid || alwaysReturnUids)
				operation = "UID " + operation;
			sendWithArg(operation, sharg2);
			// When fetchAfterSearch is set, each id yields an onMessageInfo with only the uid
			// filled in; otherwise each id gets its own FETCH with fetchOption, and step 29 turns
			// the replies into full records. Both paths skip "*" and the SEARCH or SORT word.
			if(fetchAfterSearch) {
				// report only the ids of the matching messages
				this.rawMessage = "";
				this.internalDate = "";
				this.envelopeDate = "";
				this.envelopeSubject = "";
				this.envelopeTo = "";
				this.envelopeCc = "";
				this.envelopeFrom = "";
				this.messageFlags = "";
				this.envelopeInReplyTo = "";
				this.envelopeMessageId = "";
				this.uid = "";
				this.mimeType = "";
				this.mimeParams = "";
				this.size = 0;
				headers.clear();
				recipients.clear();
			
				SexpReader sexp = new SexpReader(searchResponse);
				sexp.readToken(); // skip '*'
				sexp.readToken(); // skip SEARCH
				String tok;
				while((tok = sexp.readToken()).length() > 0) {
					uid = tok;
					onMessageInfo(uid, "", "", "", "", 0);
				}				
				this.uid = "";
			}
			else {
				SexpReader sexp = new SexpReader(searchResponse);
				sexp.readToken(); // skip '*'
				sexp.readToken(); // skip SEARCH
				actionStep = 29;
				String fetchVal = (!useUid && !alwaysReturnUids) ? "FETCH"
						: "UID FETCH";
				String tok;
				while((tok = sexp.readToken()).length() > 0) {
					sendWithTwoArgs(fetchVal, tok, fetchOption);
				}
			}
			break;
		}
		case 10: {
			checkMailboxSelected();
			// APPEND sends the folded headers, a blank line and rawMessage as one literal; the
			// flag list is parenthesized, and with no flags that argument is left out.
			String str = (this.headers.size() > 0 ? (formatHeaders(true) + "\r\n")
					: "")
					+ rawMessage;
			executeCommand("APPEND", SexpReader.quote(mailbox),
					messageFlags.length() > 0 ? parenthesize(messageFlags)
							: null, str);
			break;
		}
		case 11:
			checkMailboxSelected();
			checkMessageSet();
			sendWithTwoArgs(useUid ? "UID COPY" : "COPY", messageSet,
					SexpReader.quote(mailbox));
			break;
		case 12:
			checkMailboxSelected();
			sendSimple("CHECK");
			break;
		case 13:
			checkMailboxSelected();
			sendSimple("EXPUNGE");
			break;
		case 14:
			checkMailboxSelected();
			sendSimple("CLOSE");
			break;
		case 15:
			mailboxes.clear();
			// The empty reference name is part of the command, so mailbox acts as the pattern; the
			// reply lines go through parseExpunge into the mailbox list.
			sendWithArg("LIST \"\"", SexpReader.quote(mailbox));
			break;
		case 16:
			mailboxes.clear();
			sendWithArg("LSUB \"\"", SexpReader.quote(mailbox));
			break;
		case 17:
			sendWithArg("SUBSCRIBE", SexpReader.quote(mailbox));
			break;
		case 18:
			sendWithArg("UNSUBSCRIBE", SexpReader.quote(mailbox));
			break;
		case 19: {
			messageInfos.clear();
			checkMailboxSelected();
			checkMessageSet();
			// With AlwaysReturnUIDs a fixed item list is used so UID is always requested;
			// otherwise fetchOption, FULL by default, is sent.
			String fetch = alwaysReturnUids ? "(FLAGS INTERNALDATE RFC822.SIZE ENVELOPE BODY UID)" : fetchOption;
			sendWithTwoArgs(useUid ? "UID FETCH" : "FETCH", messageSet, fetch);
			break;
		}
		case 20: {
			checkMailboxSelected();
			checkMessageSet();
			String fetch;
			fetch = "RFC822.HEADER";
			if (usePeek)
				fetch = "BODY.PEEK[HEADER]";
			if (alwaysReturnUids)
				fetch = "(" + fetch + " UID" + ")";			
			sendWithTwoArgs(useUid ? "UID FETCH" : "FETCH", messageSet, fetch);
			break;
		}
		case 50: {
			checkMailboxSelected();
			// partEnd below partStart is rejected, while the defaults 0 and 0 pass; partId 1.2
			// fetches BODY[1.2.MIME].
			if (partId.length() == 0 || partEnd < this.partStart)
				throw new TelteTixException(ERR_NO_MESSAGE_SET,
						"A valid PartId is required for this Action.");
			String fetch = "BODY[" + partId + ".MIME]";
			sendWithTwoArgs(useUid ? "UID FETCH" : "FETCH", messageSet, fetch);
			break;
		}
		case 21: {
			checkMailboxSelected();
			checkMessageSet();
			String fetch;
			// The range uses a 1-based partStart: partStart 1 and partEnd 100 give
			// BODY.PEEK[]<0.100>, offset 0 and 100 bytes. PEEK leaves the \Seen flag unchanged.
			if (partStart > 0 || partEnd > 0) {
				fetch = "BODY.PEEK[]<"
						+ (this.partStart == 0 ? 0 : this.partStart - 1)
						+ "." + (partEnd > 0 ? (partEnd - this.partStart + 1) : 0) + ">";
			} 
			else
				fetch = usePeek ? "BODY.PEEK[TEXT]" : "RFC822.TEXT";
			if (alwaysReturnUids)
				fetch = "(" + fetch + " UID)";			
			sendWithTwoArgs(useUid ? "UID FETCH" : "FETCH", messageSet, fetch);
			break;
		}
		case 22:
			checkMailboxSelected();
			if (partId.length() == 0 || partEnd < this.partStart)
				throw new TelteTixException(ERR_NO_MESSAGE_SET,
						"A valid PartId is required for this Action.");
			// partId 2 with usePeek and the range 1 to 50 gives BODY.PEEK[2]<0.50>.
			String fetch = "BODY" + (usePeek ? ".PEEK" : "") + "[" + partId + "]";
			if (partStart > 0 || partEnd > 0) {
				fetch += "<" + (this.partStart == 0 ? 0 : this.partStart - 1) + "." + (partEnd > 0 ? (partEnd - this.partStart + 1) : 0) + ">";
			}			
			sendWithTwoArgs(useUid ? "UID FETCH" : "FETCH", messageSet, fetch);

			break;
		case 23:
			checkMailboxSelected();
			checkMessageSet();
			// The three STORE actions differ only in FLAGS, +FLAGS and -FLAGS: replace, add or
			// remove messageFlags.
			sendWithTwoArgs(useUid ? "UID STORE" : "STORE", messageSet, "FLAGS "
					+ parenthesize(messageFlags));
			break;
		case 24:
			checkMailboxSelected();
			checkMessageSet();
			sendWithTwoArgs(useUid ? "UID STORE" : "STORE", messageSet, "+FLAGS "
					+ parenthesize(messageFlags));
			break;
		case 25:
			checkMailboxSelected();
			checkMessageSet();
			sendWithTwoArgs(useUid ? "UID STORE" : "STORE", messageSet, "-FLAGS "
					+ parenthesize(messageFlags));
			break;
		case 26:
			checkMailboxSelected();
			checkMessageSet();
			// A move is a COPY followed by marking the source messages \Deleted; they stay until
			// an expunge.
			sendWithTwoArgs(useUid ? "UID COPY" : "COPY", messageSet,
					SexpReader.quote(mailbox));
			sendWithTwoArgs(useUid ? "UID STORE" : "STORE", messageSet,
					"+FLAGS (\\Deleted)");
			break;
		case 27:
			checkMailboxSelected();
			checkMessageSet();
			// just store the +Deleted in that case
			sendWithTwoArgs(useUid ? "UID STORE" : "STORE", messageSet,
					"+FLAGS (\\Deleted)");
			break;
		case 28:
			sendSimple(rawCommand);
			break;
		case 31:
			sendWithArg("GETACL", SexpReader.quote(mailbox));
			break;
		case 32:
			sendWithTwoArgs("DELETEACL", SexpReader.quote(mailbox),
					aclUser);
			break;
		case 33:
			sendWithTwoArgs("SETACL", SexpReader.quote(mailbox), aclUser
					+ " " + aclRights);
			break;
		case 51:{
			// suspend recording while idling
			boolean oldValue = synchronizeEvents;
  			synchronizeEvents = false;
  			Thread oldThread = masterThread;				
			endAction();
			try
			{
				sendSimple("IDLE");
			}
			finally {
				synchronizeEvents = oldValue;
				masterThread = oldThread;
			}
			break;
		}
		}
		}
		finally
		{
			// Runs even after an exception: clears the busy state and step, and an error with code
			// 201 also closes the connection, swallowing any error from the close. Files opened
			// for body output are closed after actions 21 and 22.
			synchronized(lock)
			{
				currentAction = 0;
				endAction();
				actionStep = 0;

				if (lastError != null) {
					if (lastError.errorCode == 201) {
						try {
							closeConnection(false, false);
						} 
						catch(TelteTixException ex) {
						}
					}
					releaseOperation();
				}				
				switch(code) {
				case 21:
				case 22:
					closeFiles();
					break;
				}
			}
		}
	}

	// Issues the SORT command when sort criteria are set.
	private void applySort() throws TelteTixException {
		// sortCriteria DATE and messageSet 1:5 send SORT (DATE) UTF-8 1:5, and executeCommand then
		// replaces messageSet with the sorted ids. Without a message set the search criteria, or
		// ALL, are sorted instead.
		if (sortCriteria.length() > 0) {
			checkMailboxSelected();		
			searchResponse = "";
			String searchOptions = sortCriteria.startsWith("(") ? "" : "(";
			searchOptions += sortCriteria;
			searchOptions += sortCriteria.endsWith(")") ? "" : ")";
			// get the search string for the sorted method
			String searchCharset = codec.getCharset().length() > 0 ? codec.getCharset() : "UTF-8";

			String fetchCriteria = messageSet.length() > 0 ? messageSet : searchCriteria.length() > 0 ? searchCriteria : "ALL";

			actionStep = 30;
			sendWithArg(useUid ? "UID SORT" : "SORT", searchOptions + " "
							+ searchCharset + " " + fetchCriteria);
			actionStep = 0;
		}
	}

	/**
	 * With fold each header is folded by the codec at width 72, as used for APPEND; otherwise each
	 * header is one "name: value" line. Every header ends with CRLF.
	 */
	public String formatHeaders(boolean fold) {
		String ret = "";
		Header h;
		for (int i = 0; i < headers.size(); i++) {
			h = (Header) headers.elementAt(i);
			if (fold) {
				String out = codec.foldHeader(h.name + ": ", h.value, 72);
				ret += out + "\r\n";
			} 
			else {
				ret += h.name + ": " + h.value + "\r\n";
			}
		}
		return ret;
	}

	private String decodeHeader(String encoded) {
		// NIL in any letter case becomes ""; other text is decoded by the codec only when
		// AutoDecodeHeaders is on.
		if(encoded.equalsIgnoreCase("NIL"))
			return "";
		
		if(this.autoDecodeHeaders) {
			return codec.decodeText(encoded);
		} else
			return encoded;
	}

	public void onConnectionStatus(String msg, int line, String code, String text) {
		if (eventListener != null) eventListener.fireConnectionStatus(msg, line, code);
	}	

	public void onStartTransfer(int iDirection) {
		if (eventListener != null) eventListener.fireStartTransfer(iDirection);
	}

	public void onEndTransfer(int iDirection) {
		if (eventListener != null) eventListener.fireEndTransfer(iDirection);
	}

	public void onHeader(String tag, String value) {
		// An empty name continues the last header. With headerLimit 2, continuations after two
		// headers still join the second one while new headers are dropped; the event fires either
		// way.
		if(tag.length() == 0 && headers.size() > 0 && (headerLimit == -1 || headers.size() <= headerLimit)) {
			((Header) headers.lastElement()).appendValue(value);
		}
		else if(headerLimit == -1 || headers.size() < headerLimit)
			headers.addElement(new Header(tag, value));
		if (eventListener != null) eventListener.fireHeader(tag, value);
	}

	public void onStatus(int iCode, String string) {
		// A running deadline moves timeoutSetting seconds ahead on every logged line, so a long
		// exchange does not time out while lines keep coming; a deadline of 0 stays off.
		if (deadline != 0) deadline = System.currentTimeMillis() + timeoutSetting * 1000L;
		
		if (eventListener != null) eventListener.firePITrail(iCode, string);
	}

	public void onMailboxACL(String flags, String delim, String mailbox) {
		if (eventListener != null) eventListener.fireMailboxACL(flags, delim, mailbox);
	}	

	// Mailbox List Parsed (a callback).
	// Parameters: name Name of the mailbox. delimiter Character used to
	// separate mailbox levels. imapflags Mailbox flags associated with this
	// mailbox.
	public void onMailboxList(String name, String delim, String imapflags) {
		// -1 stores every mailbox, 0 stores none and a positive limit stops at that count; the
		// event fires regardless.
		if(mailboxLimit == -1 || (mailboxLimit > 0 && getMailboxCount() < mailboxLimit)) {		
			FieldType newMailbox = new FieldType(name, delim, imapflags);
			mailboxes.addElement(newMailbox);
		}
		if (eventListener != null) eventListener.fireMailboxList(name, delim, imapflags);
	}	

	// Message Information Parsed (a callback).
	//
	// Parameters: uid The UID of the message. subject The subject of the
	// message. date The date of the message. from The sender of the message.
	// imapFlags The IMAP flags associated with this message. size The size in
	// bytes of this message.
	public void onMessageInfo(String uid, String subject, String date, String from,
			String imapFlags, int size) {
		// Same limit rule as onMailboxList, applied to messageInfos.
		if(messageInfoLimit == -1 || (messageInfoLimit > 0 && getMessageInfoCount() < messageInfoLimit)) {
			RssItem out = new RssItem(uid, subject, date, from, imapFlags, size);
			messageInfos.addElement(out);
		}
		if (eventListener != null) eventListener.fireMessageInfo(uid, subject, date, from, imapFlags, size);
	}

	// Message Part List Parsed (a callback).
	//
	// Parameters: partId Id of the part. size The size in bytes of the
	// message part. type The MIME type of the message part. name The name of
	// the message part, if listed in the type attributes. id The transfer
	// encoding of the message part. extendedFields The type attributes.
	// parentMimeType The MIME type of the containing part.
	public void onMessagePart(String partId, int size, String type, String name,
			String id, String extendedFields, String parentMimeType) {
		// Same limit rule as onMailboxList, applied to messageParts.
		if(messagePartLimit == -1 || (messagePartLimit > 0 && getMessagePartCount() < messagePartLimit)) {		
			MessagePartData part = new MessagePartData(partId, size, type, name, id,
					extendedFields, parentMimeType);
			messageParts.addElement(part);
		}
		if (eventListener != null) eventListener.fireMessagePart(partId, size, type, name, id, extendedFields, parentMimeType);
	}	

	public void onTransfer(int iDirection, int iProgress, String content) {
		// The percentage comes from the transfer block of the given direction, whose total
		// readReply sets for literals.
		if (eventListener != null) eventListener.fireTransfer(iDirection, iProgress, super.blocks[iDirection].percentDone(iProgress), content);
	}
}
