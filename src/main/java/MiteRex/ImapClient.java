/*
 * Implements an IMAP client on top of SecureChannel. Each public operation first stores its inputs
 * in fields, then calls runAction with a numeric action code, and performAction builds the tagged
 * command and sends it through sendTaggedCommand, which reads replies until the line carrying its
 * tag. Untagged replies are routed by currentAction, and by actionStage, to parsers that fill
 * public fields and the mailboxes, messageInfos, messageParts, headers and recipients vectors. The
 * on* methods store results within the configured limits and forward them to an ImapListener when
 * one is set. Only one action runs at a time: currentAction, guarded by lock, marks the client
 * busy.
 */
package MiteRex;

import java.io.OutputStream;
import java.util.Vector;

public class ImapClient extends SecureChannel
{
	/* Event Parts */

	//fires after header data is received.
	public void onHeader(String field, String value)
	{
		// An empty field name marks a continuation line, which is appended to the last stored
		// header. This happens only when a header exists and the count is within headerLimit,
		// where -1 means no limit. Example: with headerLimit 2 and two stored headers, a
		// continuation still joins the second header, because 2 <= 2.
		if (field.length() == 0 && headers.size() > 0 && (headerLimit == -1 || headers.size() <= headerLimit))
		{
			NameValue header = (NameValue) headers.lastElement();
			header.appendValue(value);
		}
		else
		{
			// A new field is stored only while the count is below the limit. Once headers.size()
			// reaches headerLimit, later fields are dropped from the vector but still reach the
			// listener below.
			if (headerLimit == -1 || headers.size() < headerLimit)
			{
				headers.addElement(new NameValue(field, value));
			}
		}
		// The listener hears every header, including those the limit kept out of the vector.
		if (listener != null) { listener.fireHeader(field, value); }
	}

	//fires when ASCII control line(s) are sent or received.
	public void onStatus(int direction, String status)
	{
		// The direction values used in this class are 0 for lines sent, 1 for lines received and 2
		// for notes written by the client itself, such as the connecting message.
		if (listener != null) { listener.firePITrail(direction, status); }
	}

	//fires to notify of mailbox access control.
	public void onMailboxAcl(String mailbox, String identifier, String rights)
	{
		if (listener != null) { listener.fireMailboxACL(mailbox, identifier, rights); }
	}

	//fires on receipt of a mailbox list response.
	public void onMailboxList(String flags, String delim, String name)
	{
		// A mailboxLimit of -1 stores every entry, 0 stores none, and a positive n stores the
		// first n. Example: with a limit of 3, the fourth LIST entry is not stored but is still
		// fired to the listener.
		if (mailboxLimit == -1 || (mailboxLimit > 0 && getMailboxCount() < mailboxLimit))
		{
			MailboxInfo mailboxInfo = new MailboxInfo(flags, delim, name);
			mailboxes.addElement(mailboxInfo);
		}
		if (listener != null) { listener.fireMailboxList(flags, delim, name); }
	}

	//fires on receipt of FETCH data.
	public void onMessageInfo(String uid, String subject, String date, String from, String flags, int size)
	{
		// Uses the same limit rule as mailboxes: -1 means unlimited, 0 means none, and n keeps
		// only the first n message infos.
		if (messageInfoLimit == -1 || (messageInfoLimit > 0 && getMessageInfoCount() < messageInfoLimit))
		{
			ConnectionInfo messageInfo = new ConnectionInfo(uid, subject, date, from, flags, size);
			messageInfos.addElement(messageInfo);
		}
		if (listener != null) { listener.fireMessageInfo(uid, subject, date, from, flags, size); }
	}

	//fires repeatedly to describe multipart message bodies.
	public void onMessagePart(String partId, int size, String type, String filename, String enc, String parameters, String multipartMode)
	{
		// Uses the same limit rule: -1 means unlimited, 0 means none, and n keeps only the first n
		// parts, while every part is still fired.
		if (messagePartLimit == -1 || (messagePartLimit > 0 && getMessagePartCount() < messagePartLimit))
		{
			MessagePart messagePart = new MessagePart(partId, size, type, filename, enc, parameters, multipartMode);
			messageParts.addElement(messagePart);
		}
		if (listener != null) { listener.fireMessagePart(partId, size, type, filename, enc, parameters, multipartMode); }
	}

	//fires on receipt of data as an inline stream.
	public void onTransfer(int direction, int progress, String text)
	{
		// progress is the running byte count, and parts[direction] turns it into a percentage. For
		// direction 1, waitForResponse set that entry's total from the literal length before the
		// transfer began.
		if (listener != null) { listener.fireTransfer(direction, progress, parts[direction].percentOf(progress), text); }
	}
    //*** Constants ***
    public static final int PROTOCOL_ERROR = 311;
    /**
     * These error codes go into ControlException. Busy raises 312, a missing selection raises 314,
     * an empty message set or a bad PartId raises 315, and an unknown content encoding raises 317.
     */
    public static final int BUSY_ERROR = 312;
    public static final int CONNECTION_ERROR = 313;
    public static final int NO_MAILBOX_ERROR = 314;
    public static final int EMPTY_SET_ERROR = 315;
    public static final int UNKNOWN_ENCODING_ERROR = 317;
    public static final byte[] OK_RESPONSE = StringUtil.toBytes("0 OK");
    public static final byte[] STARTTLS_COMMAND = StringUtil.toBytes("0 STARTTLS\r\n");
    /**
     * These values match the cases of the authMechanism switch in the connect action; 3 and 4 both
     * send AUTHENTICATE PLAIN.
     */
    public static final int AUTH_LOGIN = 0;
    public static final int AUTH_CRAM_MD5 = 1;
    public static final int AUTH_NTLM = 2;
    public static final int AUTH_PLAIN = 3;
    public static final int AUTH_PLAIN_ALT = 4;
    public static final int AUTH_DIGEST_MD5 = 5;
    //*** State ***
    private String aclUser = "";
    private String aclRights = "";
    /**
     * 0 means idle, which is what isReady tests. performAction sets this under lock before sending
     * and resets it in its finally block, and the reply routing in sendTaggedCommand switches on
     * it.
     */
    public int currentAction = 0;
    /**
     * 29 marks the FETCH follow-up of a search, and 30 marks a SORT request in progress. Both
     * change how untagged lines are handled in sendTaggedCommand, and both return to 0 when the
     * action ends.
     */
    private int actionStage = 0;
    private String rawCommand = "";
    public String mailboxName = "Inbox";
    public String mailboxFlags = "";
    public String bodyParameters = "";
    private String bodyEncoding = "";
    public String mimeType = "";
    public int existsCount = 0;
    public String envelopeDate = "";
    public String internalDate = "";
    public String messageFlags = "";
    public String envelopeFrom = "";
    /**
     * -1 means no limit on stored headers; onHeader enforces it.
     */
    private int headerLimit = -1;
    /**
     * Holds NameValue entries filled by onHeader or addCustomHeader. It is cleared for each
     * fetched header line and each FETCH item list, and read back by getHeaderString for APPEND.
     */
    public Vector headers = new Vector();
    public String uid = "";
    public String inReplyTo = "";
    public String messageId = "";
    public String envelopeTo = "";
    public String envelopeSender = "";
    /**
     * Holds an IMAP message set text such as "3,1,2". SORT replies and sorted SEARCH results
     * overwrite it, and requireMessageSet rejects it when empty.
     */
    public String messageSet = "";
    public int messageSize = 0;
    public String envelopeSubject = "";
    public String bodyText = "";
    private String renameTarget = "";
    public String partId = "";
    public String password = "";
    public int recentCount = 0;
    private String searchCriteria = "";
    public String sortCriteria = "";
    public boolean useUid = false;
    public boolean usePeek = false;
    public String username = "";
    /**
     * The search action empties this field before sending, and it then keeps the last untagged
     * line received during SEARCH or SORT. Its text starts with "* SEARCH " or "* SORT ".
     */
    private String searchResponse = null;
    /**
     * Becomes true only after a SELECT or EXAMINE gets a tagged OK, and is reset on each new
     * connection; requireSelected tests it.
     */
    private boolean mailboxSelected = false;
    /**
     * partStart and partEnd form a 1-based, inclusive byte range for FETCH_TEXT and FETCH_PART,
     * and 0 with 0 means the whole item.
     */
    public int partStart = 0;
    public int partEnd = 0;
    private boolean ignoreEmptyHeaders = false;
    public boolean fetchMimeHeaders = false;
    public boolean autoDecode = true;
    private boolean alwaysReturnUids = false;
    public String uidValidity = "";
    /**
     * While true, the search action only records the SEARCH line and skips the per-message FETCH
     * FULL calls; getSearchResultValue sets it.
     */
    private boolean inSearch = false;
    private String authorizationId = "";
    private boolean logEnabled = false;
    /**
     * Holds the Content-Transfer-Encoding read from a part's MIME header. When it is set,
     * parseBodyResponse prefers it over bodyEncoding.
     */
    private String contentEncoding = "";
    /**
     * Incremented before each tagged command, so the first tag is 1. sendAndVerify compares
     * replies against the latest value.
     */
    private int tagCounter = 0;
    //*** PI Variables ***
    private ImapListener listener = null;
    private int messagePartLimit = -1;
    private int messageInfoLimit = -1;
    private int mailboxLimit = -1;
    /**
     * Holds EmailAddress entries from the envelope, with type 0, 1 or 2 depending on the list they
     * came from. getToAddresses reads type 0 and getCcAddresses reads type 1.
     */
    public Vector recipients = new Vector();
    public Vector messageParts = new Vector();
    public Vector messageInfos = new Vector();
    public Vector mailboxes = new Vector();

	/**
	 * The listener is kept only if it implements ImapListener. The defaults are a 20 timeout and
	 * port 143, and exceptions from those two setters are ignored.
	 */
	public ImapClient(Object listener, Object currentFrame)
	{
		super(listener, currentFrame);
		if (listener instanceof ImapListener) { this.listener = (ImapListener) listener; }
		setDelimiter(ProtocolBase.DEFAULT_MODE);
		try {
			setTimeout(20);
			setRemotePort(143);
		} catch (ControlException e) {}
		expectedStatus = 143;
	}

	public void setListener(Object listener)
	{
		// Keeps the typed listener for IMAP events, while the base class gets the object for its
		// own events.
		if (listener instanceof ImapListener) { this.listener = (ImapListener) listener; }
		super.setListeners(listener);
	}

	//sets the character set and also updates the decoder
	public void setCharset(int charset)
	{
		// Charset 0 clears the codec's charset and 1 selects ISO-2022-JP; any other value changes
		// only the mode.
		headerCodec.mode = charset;
		if (charset == 0)
		{
			headerCodec.charset = null;
		}
		else if (charset == 1)
		{
			headerCodec.charset = "ISO-2022-JP";
		}
	}

	/**
	 * Reads and writes configuration by name. A pair without a value returns the current setting,
	 * a pair with a value sets it and returns "", and unknown names go to the base class.
	 */
	public String readHeader(NameValuePair pair) throws ControlException
	{
		if (pair.matchesName("AlwaysReturnUIDs"))
		{
			if (pair.valueless)
			{
				return String.valueOf(alwaysReturnUids);
			}
			alwaysReturnUids = pair.asBoolean();
		}
		else if (pair.matchesName("PrivateSimpleSearch"))
		{
			if (pair.valueless)
			{
				// Reading this name runs a full SEARCH round trip with the current searchCriteria
				// and returns the hits. Giving it a value changes nothing.
				return getSearchResultValue();
			}
		}
		else if (pair.matchesName("MessagePartLimit"))
		{
			if (pair.valueless)
			{
				return String.valueOf(messagePartLimit);
			}
			messagePartLimit = pair.asInt();
		}
		else if (pair.matchesName("MessageInfoLimit"))
		{
			if (pair.valueless)
			{
				return String.valueOf(messageInfoLimit);
			}
			messageInfoLimit = pair.asInt();
		}
		else if (pair.matchesName("MailboxLimit"))
		{
			if (pair.valueless)
			{
				return String.valueOf(mailboxLimit);
			}
			mailboxLimit = pair.asInt();
		}
		else if (pair.matchesName("HeaderLimit"))
		{
			if (pair.valueless)
			{
				return String.valueOf(headerLimit);
			}
			headerLimit = pair.asInt();
		}
		else if (pair.matchesName("IgnoreEmptyHeaderFields"))
		{
			if (pair.valueless)
			{
				return String.valueOf(ignoreEmptyHeaders);
			}
			ignoreEmptyHeaders = pair.asBoolean();
		}
		else if (pair.matchesName("AuthorizationIdentity"))
		{
			if (pair.valueless)
			{
				return String.valueOf(authorizationId);
			}
			authorizationId = pair.value;
		}
		else if (pair.matchesName("AutoDecodeHeaders"))
		{
			if (pair.valueless)
			{
				return String.valueOf(autoDecode);
			}
			autoDecode = pair.asBoolean();
		}
		else
		{
			return super.readHeader(pair);
		}
		return "";
	}

	//appends a message to the selected mailbox.
	public void appendMessage() throws ControlException
	{
		// Like the other action wrappers, this takes no arguments. Its inputs are fields set
		// beforehand, here mailboxName, messageFlags, headers and bodyText.
		runAction(10);
	}

	//performs a CHECK operation on the mailbox.
	public void checkMailbox() throws ControlException
	{
		runAction(12);
	}

	//closes the mailbox.
	public void closeMailbox() throws ControlException
	{
		runAction(14);
	}

	//Connects to the IMAP server and optionally authenticates.
	public void connect() throws ControlException
	{
		runAction(2);
	}

	//copies a range of messages to a mailbox.
	public void copyMessages() throws ControlException
	{
		runAction(11);
	}

	//creates a mailbox.
	public void createMailbox() throws ControlException
	{
		runAction(6);
	}

	//deletes a mailbox.
	public void deleteMailbox() throws ControlException
	{
		runAction(7);
	}

	//deletes a range of messages.
	public void deleteMessages() throws ControlException
	{
		runAction(27);
	}

	//deletes an ACL for the selected mailbox.
	public void deleteAcl(String identifier) throws ControlException
	{
		// The identifier is kept in aclUser because performAction receives only an action code.
		aclUser = identifier;
		runAction(32);
	}

	//Gets an ACL for the selected mailbox.
	public void getAcl() throws ControlException
	{
		runAction(31);
	}

	//Sends IDLE and waits the given number of seconds before sending DONE.
	public void idle(int maxIdleSeconds)
	{
		// Blocks for the idle time; see idleWait.
		idleWait(maxIdleSeconds);
	}

	//Sets an ACL for the selected mailbox.
	public void setAcl(String identifier, String value) throws ControlException
	{
		// The rights text is sent after the identifier, separated by a space, in the SETACL
		// command.
		aclUser = identifier;
		aclRights = value;
		runAction(33);
	}

	//property getter;
	private String getSearchResultValue() throws ControlException
	{
		try
		{
			// With inSearch set, the search action stops after SEARCH and does not fetch each hit.
			// The finally block clears the flag even when the search throws.
			inSearch = true;
			search(searchCriteria);
			int firstBlank = searchResponse.indexOf(" ");
			if (firstBlank == -1) { return ""; }
			int secondBlank = searchResponse.indexOf(" ", firstBlank + 1);
			if (secondBlank == -1) { return ""; }
			// The hits are the text after the second space. Example: "* SEARCH 2 5 9" gives "2 5
			// 9", while "* SEARCH" with no hits gives "".
			String searchResult = searchResponse.substring(secondBlank + 1);
			return searchResult;
		}
		finally
		{
			inSearch = false;
		}
	}

	//ends the IMAP session and disconnects.
	public void logout() throws ControlException
	{
		runAction(3);
	}

	//opens a mailbox and makes it the default for future operations.
	public void examineMailbox() throws ControlException
	{
		runAction(5);
	}

	//expunges deleted messages.
	public void expunge() throws ControlException
	{
		runAction(13);
	}

	//Fetches packaged message headers from the server.
	public void fetchHeaders() throws ControlException
	{
		runAction(20);
	}

	//Fetches packaged messages from the server.
	public void fetchMessages() throws ControlException
	{
		runAction(19);
	}

	//fetches a message part.
	public void fetchPart(String partIdValue) throws ControlException
	{
		// When fetchMimeHeaders is on, action 50 first fetches the part's MIME header, which fills
		// contentEncoding. parseBodyResponse then uses that value to decode the part.
		setPartId(partIdValue);
		if (fetchMimeHeaders)
		{
			// Clearing the field keeps a previous part's encoding from applying when the new
			// header has none.
			contentEncoding = "";
			runAction(50);
		}
		runAction(22);
	}

	//fetches body text.
	public void fetchText() throws ControlException
	{
		runAction(21);
	}

	//Lists the currently available mailboxes.
	public void listMailboxes() throws ControlException
	{
		runAction(15);
	}

	//Lists the currently available subscribed mailboxes.
	public void listSubscribed() throws ControlException
	{
		runAction(16);
	}

	//Encodes a mailbox name for passing to the server
	public String encodeMailboxName(String mailboxNameValue) throws ControlException
	{
		return headerCodec.encodeMailboxName(mailboxNameValue);
	}

	//moves a range of messages to a mailbox.
	public void moveMessages() throws ControlException
	{
		runAction(26);
	}

	//performs a NOOP operation.
	public void noop() throws ControlException
	{
		runAction(1);
	}

	//renames a mailbox.
	public void renameMailbox(String target) throws ControlException
	{
		renameTarget = target;
		runAction(8);
	}

	//replaces the current message flags.
	public void replaceFlags() throws ControlException
	{
		runAction(23);
	}

	//searches the selected mailbox.
	public void search(String searchCriteriaValue) throws ControlException
	{
		// A null criteria is stored as "", which sendTaggedCommand sends as an empty quoted
		// string.
		if (searchCriteriaValue == null) { searchCriteriaValue = ""; }
		searchCriteria = searchCriteriaValue;
		runAction(9);
	}

	//makes the mailbox the default for future operations.
	public void selectMailbox() throws ControlException
	{
		runAction(4);
	}

	//adds message flags.
	public void addFlags(String flags) throws ControlException
	{
		messageFlags = flags;
		runAction(24);
	}

	//subscribes to the mailbox.
	public void subscribe() throws ControlException
	{
		runAction(17);
	}

	//Removes message flags.
	public void removeFlags() throws ControlException
	{
		runAction(25);
	}

	//unsubscribes from the mailbox.
	public void unsubscribe() throws ControlException
	{
		runAction(18);
	}

	public void setOutputStream(OutputStream newValue) throws ControlException
	{
		// A non-null stream clears outputFile so that parseBodyResponse writes to the stream; a
		// null stream leaves outputFile as it was.
		super.outputStream = newValue;
		if (super.outputStream != null)
		{
			super.outputFile = "";
		}
	}

	//sends an uninterpreted command.
	public void sendCommand(String command) throws ControlException
	{
		// The text follows the tag unchanged, and replies are only logged and checked for the
		// tagged OK.
		rawCommand = (command == null ? "" : command);
		runAction(28);
	}

	//property setter;
	public void setMailboxName(String value) throws ControlException
	{
		mailboxName = (value == null ? "" : value);
	}

	public EmailAddress getRecipient(int recipientIndex) throws ControlException
	{
		// ensureRecipient rejects an index outside 0..size-1 with code 202 and fills a null slot
		// with an empty EmailAddress before it is returned.
		ensureRecipient(recipientIndex);
		return (EmailAddress) recipients.elementAt(recipientIndex);
	}

	public void ensureRecipient(int recipientIndex) throws ControlException
	{
		if (recipientIndex >= 0 && recipientIndex < recipients.size())
		{
			if (recipients.elementAt(recipientIndex) == null)
			{
				recipients.setElementAt(new EmailAddress(), recipientIndex);
			}
		}
		else
		{
			throw new ControlException(202, "Invalid RecipientIndex.");
		}
	}

	//Returns the 'To' recipients
	public String getToAddresses()
	{
 		return AddressParser.getAddressList(recipients, 0);
	}

	//Returns the 'CC' recipients
	public String getCcAddresses()
	{
 		return AddressParser.getAddressList(recipients, 1);
	}

	public int getRecipientCount()
	{
		return recipients.size();
	}

	public void setRecipientCount(int newSize)
	{
		// A negative size is ignored and a smaller size truncates the vector. A larger size
		// appends blank entries, so going from 2 to 5 adds three new EmailAddress objects.
		if (newSize < 0) { return; }
		if (newSize <= recipients.size())
		{
			recipients.setSize(newSize);
		}
		else
		{
			int currentSize = recipients.size();
			for (int i = currentSize; i < newSize; i++)
			{
				recipients.add(new EmailAddress());
			}
		}
	}

	public int getMessageInfoCount()
	{
		int tempVar = messageInfos.size();
		return tempVar;
	}

	public int getMessagePartCount()
	{
		int tempVar = messageParts.size();
		return tempVar;
	}

	public MailboxInfo getMailbox(int mailboxIndex) throws ControlException
	{
		ensureMailbox(mailboxIndex);
		return (MailboxInfo) mailboxes.elementAt(mailboxIndex);
	}

	/**
	 * Uses the same rule as ensureRecipient: an out-of-range index throws 202, and a null slot
	 * becomes an empty MailboxInfo.
	 */
	public void ensureMailbox(int mailboxIndex) throws ControlException
	{
		if (mailboxIndex >= 0 && mailboxIndex < mailboxes.size())
		{
			if (mailboxes.elementAt(mailboxIndex) == null)
			{
				mailboxes.setElementAt(new MailboxInfo(), mailboxIndex);
			}
		}
		else
		{
			throw new ControlException(202, "Invalid MailboxIndex.");
		}
	}

	public int getMailboxCount()
	{
		return mailboxes.size();
	}

	public void setMailboxCount(int newSize)
	{
		// Uses the same resize rule as setRecipientCount: a negative size is ignored, shrinking
		// truncates, and growing appends blank MailboxInfo entries.
		if (newSize < 0) { return; }
		if (newSize <= mailboxes.size())
		{
			mailboxes.setSize(newSize);
		}
		else
		{
			int currentSize = mailboxes.size();
			for (int i = currentSize; i < newSize; i++)
			{
				mailboxes.add(new MailboxInfo());
			}
		}
	}

	public int getPort()
	{
		return remotePort;
	}

	public void setPort(int newValue) throws ControlException
	{
		setRemotePort(newValue);
	}

	public String getHost()
	{
		return remoteHost;
	}

	public void setHost(String newValue) throws ControlException
	{
		setRemoteHost(newValue);
	}

	//property setter;
	public void setFlags(String newValue) throws ControlException
	{
		messageFlags = (newValue == null ? "" : newValue);
	}

	//Returns a text version of the headers
	public String getHeaderText()
	{
		// Joins headers as plain "Name: value" lines, without the encoding and folding used for
		// APPEND.
		return getHeaderString(false);
	}

	//Adds a custom header to the message.
	public void addCustomHeader(String headerLine)
	{
		// Custom headers join the same vector that APPEND sends, so they must be added before
		// appendMessage is called.
		MimeHeaders.parseInto(headers, headerLine);
	}

	//property setter;
	public void setMessageSet(String newValue) throws ControlException
	{
		messageSet = (newValue == null ? "" : newValue);
	}

	public void setBodyText(String bodyTextValue) throws ControlException
	{
		bodyText = (bodyTextValue == null ? "" : bodyTextValue);
	}

	//Specifies the part of the message to fetch.
	public void setPartId(String id) throws ControlException
	{
		partId = (id == null ? "" : id);
	}

	//property setter;
	public void setPassword(String newValue) throws ControlException
	{
		password = (newValue == null ? "" : newValue);
	}

	//property setter;
	public void setSortCriteria(String newValue) throws ControlException
	{
		sortCriteria = (newValue == null ? "" : newValue);
	}

	//property setter;
	public void setUsername(String newValue) throws ControlException
	{
		// A value with a space after its first character is wrapped in double quotes, adding only
		// the missing ones. Example: a b becomes "a b", while a value whose only space is at index
		// 0 stays as it is.
		if (newValue != null && newValue.indexOf(' ') > 0)
		{
			if (!newValue.startsWith("\""))
			{
				newValue = "\"" + newValue;
			}
			if (!newValue.endsWith("\""))
			{
				newValue = newValue + "\"";
			}
		}
		username = (newValue == null ? "" : newValue);
	}

	public String decodeText(byte[] bytes, int offset, int count)
	{
		return headerCodec.decode(StringUtil.copyRange(bytes, offset, count));
	}

	public int getDefaultCapability()
	{
		return 0;
	}

	/**
	 * Reads a reply and joins any IMAP literals into one responseLine. A line ending in {n}
	 * announces n raw bytes, which are appended after a CRLF, and the loop then reads the rest of
	 * the line. Example: "* 1 FETCH (BODY[TEXT] {12}", then 12 bytes, then ")".
	 */
	public void waitForResponse() throws ControlException
	{
		StringBuffer responseBuffer = new StringBuffer();
		while (true)
		{
			super.waitForResponse();
			responseBuffer.append(responseLine);
			if (responseLine.endsWith("}"))
			{
				//begin handling literal value
				int braceIndex = responseLine.lastIndexOf("{");
				String countStr = responseLine.substring(braceIndex + 1, responseLine.length() - 1);
				int count = Integer.parseInt(countStr);
				responseBuffer.append("\r\n");

				parts[1].total = count;

				// A zero-length literal has no bytes to read, so the loop goes straight to the
				// next line.
				if (count <= 0) { continue; }

				onProgress(1);
				// The literal's bytes are taken from the buffer as they come: no line is cut from them.
				setDelimiter(ProtocolBase.EMPTY_BYTES);
				eolBytes = ProtocolBase.EMPTY_BYTES;

				synchronized (lock)
				{
					for (int bytesRead = 0; bytesRead < count; )
					{
						int bytesToRead = count - bytesRead;
						// Capping the line length at the bytes still owed keeps a read from
						// running past the literal into the next reply.
						setMaxLineLength(bytesToRead);

						setAwaitingReply(true);

						// doEvents lets incoming data reach the buffer; the loop repeats until all
						// count bytes have been taken.
						doEvents();

						if (super.buffer.available > 0)
						{
							bytesToRead = Math.min(bytesToRead, super.buffer.available);

							bytesRead = bytesRead + bytesToRead;

							String newData = super.buffer.take(0, bytesToRead);

							// The bytes are consumed after being copied, so the next pass sees
							// only the data that has not yet been read.
							super.buffer.consume(0, bytesToRead);

							onTransfer(1, bytesRead, newData);

							responseBuffer.append(newData);
						}
					}
					setAwaitingReply(false);
				}
				onStateChanged(1);
				setMaxLineLength(0);
				// Restores line-based reading after the literal, so the closing part of the reply
				// is read as a normal line.
				setDelimiter(ProtocolBase.DEFAULT_MODE);
				eolBytes = ProtocolBase.DEFAULT_MODE;
				//end handling literal value
			}
			else
			{
				break;
			}
		}
		responseLine = responseBuffer.toString();
	}

	public static int parseNumber(String numberStr)
	{
		try
		{
			// Non-numeric text such as "NIL" yields 0 instead of an exception.
			return Integer.parseInt(numberStr);
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	private String extractName(String normal)
	{
		// Reads the body parameters as alternating name and value tokens and returns the value of
		// NAME, matched case-insensitively. Example: CHARSET us-ascii NAME a.txt gives a.txt, and
		// "" is returned when NAME is absent.
		ResponseParser parser = new ResponseParser(normal);
		while (parser.hasMore())
		{
			String pname = parser.readValue();
			String pval = parser.readValue();

			if (pname.equalsIgnoreCase("NAME"))
			{
				return pval;
			}
		}
		return "";
	}

	private void parseUntagged()
	{
		// The first token is "*". Example lines: "* FLAGS (\Seen)" sets mailboxFlags, "* 12
		// EXISTS" sets existsCount to 12, and "* OK [UIDVALIDITY 42] text" sets uidValidity to
		// "42".
		ResponseParser parser = new ResponseParser(responseLine);
		parser.readValue();
		String token1 = parser.readValue();
		String token2 = parser.readValue();
		if (token1.equalsIgnoreCase("FLAGS"))
		{
			mailboxFlags = token2;
		}
		else if (token2.equalsIgnoreCase("EXISTS"))
		{
			existsCount = parseNumber(token1);
		}
		else if (token2.equalsIgnoreCase("RECENT"))
		{
			recentCount = parseNumber(token1);
		}
		else if (token1.equalsIgnoreCase("OK"))
		{
			int pos = responseLine.toLowerCase().indexOf("uidvalidity");
			if (pos == -1) { return; }
			int pos2 = pos + "uidvalidity".length();
			// The value is the trimmed text between the word uidvalidity and the next "]"; if
			// either is missing, nothing changes.
			int pos3 = responseLine.indexOf("]", pos2);
			if (pos3 == -1) { return; }
			uidValidity = responseLine.substring(pos2, pos3).trim();
		}
	}

	private void parseMailboxStatus()
	{
		// EXISTS and RECENT notices can arrive among LIST replies and must not be read as mailbox
		// entries.
		if (consumeCountLine())
		{
			return;
		}
		// After "*" and the LIST or LSUB keyword come the flag list, the hierarchy delimiter and
		// the name, as in * LIST (\HasNoChildren) "/" INBOX.
		ResponseParser parser = new ResponseParser(responseLine);
		parser.readValue();
		parser.readValue();
		String flags = parser.readValue();
		String delim = parser.readValue();
		String name = parser.readValue();
		onMailboxList(name, delim, flags);
	}

	private EmailAddress parseAddress(String arg)
	{
		// Reads an IMAP address structure: a display name, a route that is skipped, and the
		// mailbox and host parts, which are joined as mailbox@host. The display name goes through
		// decodeField, so NIL becomes "".
		ResponseParser newParser = new ResponseParser(arg, true);
		StringBuffer buf = new StringBuffer();
		String token = decodeField(newParser.readValue());
		newParser.readValue();
		String address = newParser.readValue() + "@" + newParser.readValue();
		return new EmailAddress(token, address, "", 0);
	}

	private String parseAddressList(String arg)
	{
		// NIL or an empty list yields "". Otherwise each address's display string is joined with
		// ", ".
		if (arg.equalsIgnoreCase("NIL") || arg.equals("()"))
		{
			return "";
		}
		else
		{
			ResponseParser parser2 = new ResponseParser(arg, true);
			String token = parser2.readValue(false);
			StringBuffer buf = new StringBuffer(parseAddress(token).toDisplayString());
			while ((token = parser2.readValue(false)).length() > 0)
			{
				buf.append(", ").append(parseAddress(token).toDisplayString());
			}
			return buf.toString();
		}
	}

	private Vector parseAddressVector(String arg)
	{
		Vector results = new Vector();
		// Applies the same NIL and empty-list rule as parseAddressList, but returns EmailAddress
		// objects so the caller can set their type.
		if (arg.equalsIgnoreCase("NIL") || arg.equals("()"))
		{
			return results;
		}
		else
		{
			ResponseParser parser2 = new ResponseParser(arg, true);
			results.addElement(parseAddress(parser2.readValue(false)));
			String token;
			while ((token = parser2.readValue(false)).length() > 0)
			{
				results.addElement(parseAddress(token));
			}
			return results;
		}
	}

	private void parseEnvelope(String arg)
	{
		// Reads the envelope in IMAP order: date, subject, from, sender, reply-to, to, cc, bcc,
		// in-reply-to and message-id. The fifth list goes into envelopeTo, and the sixth to eighth
		// lists are appended to recipients as types 0, 1 and 2.
		ResponseParser env = new ResponseParser(arg, true);
		envelopeDate = env.readValue();
		if (envelopeDate.equals("NIL")) { envelopeDate = ""; }
		envelopeSubject = decodeField(env.readValue());
		envelopeFrom = parseAddressList(env.readValue(false));
		envelopeSender = parseAddressList(env.readValue(false));
		envelopeTo = parseAddressList(env.readValue(false));

		Vector sendTo = parseAddressVector(env.readValue(false));
		EmailAddress tempEmail;
		int i;
		for (i = 0; i < sendTo.size(); i++)
		{
			tempEmail = (EmailAddress) sendTo.elementAt(i);
			tempEmail.type = 0;
			// Appends rather than replaces; parseFetchItems gives recipients a new vector before
			// each message.
			recipients.add(tempEmail);
		}
		sendTo = parseAddressVector(env.readValue(false));
		for (i = 0; i < sendTo.size(); i++)
		{
			tempEmail = (EmailAddress) sendTo.elementAt(i);
			tempEmail.type = 1;
			recipients.add(tempEmail);
		}
		sendTo = parseAddressVector(env.readValue(false));
		for (i = 0; i < sendTo.size(); i++)
		{
			tempEmail = (EmailAddress) sendTo.elementAt(i);
			tempEmail.type = 2;
			recipients.add(tempEmail);
		}
		inReplyTo = env.readValue();
		if (inReplyTo.equals("NIL")) { inReplyTo = ""; }

		messageId = env.readValue();
		if (messageId.equals("NIL")) { messageId = ""; }
	}

	private boolean consumeCountLine()
	{
		// Returns true and updates the counts for lines like "* 7 EXISTS" or "* 2 RECENT". Callers
		// return early on true so these notices are not parsed as data.
		ResponseParser parser = new ResponseParser(responseLine);
		parser.readValue();
		String countToken = parser.readValue();
		String indicatorToken = parser.readValue();
		if (indicatorToken.equalsIgnoreCase("EXISTS"))
		{
			existsCount = parseNumber(countToken);
			return true;
		}
		else if (indicatorToken.equalsIgnoreCase("RECENT"))
		{
			recentCount = parseNumber(countToken);
			return true;
		}
		else
		{
			return false;
		}
	}

	private void parseBodyStructure(String arg)
	{
		// A BODYSTRUCTURE starting with a nested "(" is multipart. Otherwise the fields are type,
		// subtype, parameters, id, description, encoding and size.
		ResponseParser parser = new ResponseParser(arg, true);
		//clear body parts
		messageParts.clear();

		String firstToken = parser.readValue(false);
		if (firstToken.startsWith("("))
		{
			//multipart
			StringBuffer buf = new StringBuffer();
			// The text of the last quoted string fills in mimeType as multipart/<text> and is
			// passed to every part. The top-level parts are numbered 1, 2, 3 and so on.
			ResponseParser.readQuoted(parser.readLastQuoted(), 0, buf);
			String boundary = buf.toString();
			mimeType = "multipart/" + boundary;

			int partCounter = 1;
			while (firstToken.startsWith("("))
			{
				parseBodyPart(firstToken, String.valueOf(partCounter++), boundary);
				firstToken = parser.readValue(false);
			}
		}
		else
		{
			//single part
			mimeType = firstToken + "/" + parser.readValue();
			// The id and description that follow are skipped. The encoding is kept in
			// bodyEncoding, which parseBodyResponse falls back on when decoding.
			bodyParameters = parser.readValue();
			parser.readValue();
			parser.readValue();
			bodyEncoding = parser.readValue();
			messageSize = parseNumber(parser.readValue());
		}
	}

	private void parseBodyPart(String arg, String partId, String boundary)
	{
		ResponseParser parser = new ResponseParser(arg, true);

		String firstToken = parser.readValue(false);
		if (firstToken.startsWith("("))
		{
			//multipart
			String subboundary = parser.readLastQuoted();
			int partCounter = 1;
			while (firstToken.startsWith("("))
			{
				// Nested part ids extend the parent's id. Example: parent "2" gives "2.1" and
				// "2.2", while an empty parent gives "1".
				String thisPartId = (partId.length() != 0 ? partId + "." : partId) + partCounter++;
				parseBodyPart(firstToken, thisPartId, subboundary);
				firstToken = parser.readValue(false);
			}
		}
		else
		{
			String mimeType = firstToken.toLowerCase() + '/' + parser.readValue().toLowerCase();

			//body parameters
			String parameterList = parser.readValue();
			parser.readValue();
			parser.readValue();
			String encoding = parser.readValue();
			// The field after the encoding is the body size in IMAP's structure, and it is
			// reported as the part size.
			int nLines = parseNumber(parser.readValue());
			// An embedded message is reported as a part, and then its own body structure is parsed
			// under a derived id.
			if (mimeType.equalsIgnoreCase("message/rfc822"))
			{
				//handle message/rfc822
				onMessagePart(partId, nLines, mimeType, "", encoding, parameterList, boundary);

				//read the envelope of the included msg.
				parser.readValue();

				//read the body structure of the included msg
				String bodyText = parser.readValue(false);
				if (bodyText.length() == 0)
				{
					return;
				}
				String nextPartId;
				// If the embedded body's second character is not "(", the body is single part and
				// gets partId + ".1". Example: part 3 gives 3.1. Otherwise its children are
				// numbered from partId itself.
				if (bodyText.length() > 1 && bodyText.charAt(1) != "(".charAt(0))
				{
					//single part
					nextPartId = partId + ".1";
				}
				else
				{
					//multi part
					nextPartId = partId;
				}
				parseBodyPart(bodyText, nextPartId, "");
			}
			else
			{
				//handle non-message/rfc822
				String parameters = "";
				try
				{
					// Strips the outer parentheses from the parameter list before NAME is looked
					// up. A string shorter than two characters throws and leaves parameters as "".
					parameters = parameterList.substring(1, parameterList.length() - 1);
				}
				catch (IndexOutOfBoundsException e)
				{
				}
				String filename = extractName(parameters);
				onMessagePart(partId, nLines, mimeType, filename, encoding, parameterList, boundary);
			}
		}
	}

	private void parseFetchLine()
	{
		if (consumeCountLine())
		{
			return;
		}
		ResponseParser parser = new ResponseParser(responseLine);
		parser.readValue();
		// Example: "* 5 FETCH (UID 20 FLAGS ...)". The message number 5 is kept, the FETCH keyword
		// is skipped, and the parenthesized item list gets its own parser.
		String messageNumber = parser.readValue();
		parser.readValue();
		ResponseParser itemParser = new ResponseParser(parser.readValue(false), true);
		// Action 50 fetches only a part's MIME header, so its reply is searched for the encoding
		// rather than read as message info.
		if (currentAction != 50)
		{
			parseFetchItems(messageNumber, itemParser);
		}
		else
		{
			parseMimeHeader(itemParser);
		}
	}

	//picks the Content-Transfer-Encoding of the requested part from its MIME header
	private void parseMimeHeader(ResponseParser parser)
	{
		String name;
		while ((name = parser.readValue()).length() > 0)
		{
			String value = parser.readValue(false);
			// Only the BODY[<partId>.MIME] item of the current partId counts; if the header
			// repeats the field, the last value wins.
			if (fetchMimeHeaders && name.equalsIgnoreCase("BODY[" + partId + ".MIME]"))
			{
				MimeHeaders mimeHeaders = new MimeHeaders(value);
				for (int i = 0; i < mimeHeaders.count; i++)
				{
					if (mimeHeaders.getName(i).equalsIgnoreCase("Content-Transfer-Encoding"))
					{
						contentEncoding = mimeHeaders.getValue(i);
					}
				}
			}
		}
	}

	private void parseFetchItems(String uid, ResponseParser parser)
	{
		// The message sequence number stands as uid until a UID item replaces it. Every
		// per-message field is reset first so that values from the previous message do not carry
		// over.
		this.uid = uid;
		envelopeSubject = "";
		mimeType = "";
		bodyParameters = "";
		inReplyTo = "";
		messageId = "";
		messageFlags = "";
		envelopeFrom = "";
		envelopeSender = "";
		envelopeTo = "";
		envelopeDate = "";
		internalDate = "";
		bodyText = "";
		headers.clear();
		messageSize = 0;
		recipients = new Vector();
		String name;
		while ((name = parser.readValue()).length() > 0)
		{
			String value = parser.readValue(false);
			if (name.equalsIgnoreCase("UID"))
			{
				this.uid = value;
			}
			else if (name.equalsIgnoreCase("FLAGS"))
			{
				messageFlags = value.equals("NIL") ? "" : value;
			}
			else if (name.equalsIgnoreCase("INTERNALDATE"))
			{
				internalDate = value.equals("NIL") ? "" : value;
			}
			else if (name.equalsIgnoreCase("RFC822.SIZE"))
			{
				messageSize = parseNumber(value);
			}
			else if (name.equalsIgnoreCase("ENVELOPE"))
			{
				parseEnvelope(value);
			}
			else if (name.equalsIgnoreCase("BODY") || name.equalsIgnoreCase("BODYSTRUCTURE"))
			{
				parseBodyStructure(value);
			}
		}
		// Fires once per FETCH line, after all items are read.
		onMessageInfo(this.uid, envelopeSubject, envelopeDate, envelopeFrom, messageFlags, messageSize);
	}

	private void parseHeaderText()
	{
		if (consumeCountLine())
		{
			return;
		}
		// Each header reply replaces the stored headers, so only the last message's headers remain
		// once a multi-message fetch ends.
		headers.clear();
		ResponseParser parser = new ResponseParser(responseLine);
		parser.readValue();
		parser.readValue();
		parser.readValue();
		ResponseParser itemParser = new ResponseParser(parser.readValue(false), true);
		String name;
		while ((name = itemParser.readValue().toUpperCase()).length() > 0)
		{
			String value = itemParser.readValue(false);
			if (name.equals("UID"))
			{
				uid = value;
			}
			else if (name.startsWith("BODY") || name.startsWith("RFC822"))
			{
				// The header block is unquoted and split on CRLF, and each line is then passed to
				// onHeader.
				String[] lines = StringUtil.split(StringUtil.unquote(value), "\r\n");
				for (int i = 0; i < lines.length; i++)
				{
					String field = "";
					String fieldValue = lines[i];
					//lines starting with whitespace continue the previous header
					if (!Character.isWhitespace(lines[i].charAt(0)))
					{
						int colon = lines[i].indexOf(":");
						// Example: "Subject: Hi" gives field "Subject" with value " Hi", keeping
						// the leading space. A line without a colon keeps an empty field, so
						// onHeader treats it as a continuation.
						if (colon > 0)
						{
							field = fieldValue.substring(0, colon);
							fieldValue = fieldValue.substring(colon + 1);
						}
						else if (colon == 0 && ignoreEmptyHeaders)
						{
							// With ignoreEmptyHeaders set, a line like ":X" becomes field "X" with
							// an empty value.
							field = fieldValue.substring(colon + 1).trim();
							fieldValue = "";
						}
					}
					onHeader(field, decodeField(fieldValue));
				}
			}
		}
	}

	private void parseBodyResponse()
	{
		if (consumeCountLine())
		{
			return;
		}
		ResponseParser parser = new ResponseParser(responseLine);
		parser.readValue();
		parser.readValue();
		parser.readValue();
		ResponseParser bodyParser = new ResponseParser(parser.readValue(false), true);
		byte[] bodyBytes = ProtocolBase.EMPTY_BYTES;
		String name;
		while ((name = bodyParser.readValue().toUpperCase()).length() > 0)
		{
			String value = bodyParser.readValue(false);
			if (name.equals("UID"))
			{
				uid = value;
			}
			else if (name.startsWith("BODY") || name.startsWith("RFC822"))
			{
				// The item value, which may be a literal that waitForResponse has already joined,
				// is turned into raw bytes by the codec.
				bodyBytes = headerCodec.readContent(value + "\r\n");
			}
		}
		bodyText = "";
		try
		{
			if (fetchMimeHeaders)
			{
				//need to decode
				String theEncoding = contentEncoding;
				// The encoding from the part's MIME header wins; otherwise the one from the last
				// single-part BODYSTRUCTURE is used.
				if (theEncoding == null || theEncoding.length() == 0)
				{
					theEncoding = bodyEncoding;
				}
				if (theEncoding.equalsIgnoreCase("quoted-printable"))
				{
					// Quoted-printable and base64 are decoded with their own modes. 7bit, 8bit and
					// binary pass through unchanged.
					bodyBytes = StringUtil.decode(2, bodyBytes);
				}
				else if (theEncoding.equalsIgnoreCase("base64"))
				{
					bodyBytes = StringUtil.decode(1, bodyBytes);
				}
				else if (theEncoding.equalsIgnoreCase("7bit") || theEncoding.equalsIgnoreCase("8bit") || theEncoding.equalsIgnoreCase("binary"))
				{
				}
				else
				{
					fireError(317, "Unknown content encoding \"" + theEncoding + "\".");
				}
			}
		}
		catch (ControlException e)
		{
			// If fireError throws, the error is recorded and the method returns before anything is
			// written, leaving bodyText as "".
			reportError(e);
			setLastError(e);
			return;
		}
		if (hasOutputTarget())
		{
			try
			{
				if (super.outputFile.length() != 0)
				{
					// A file name is opened from offset 0 before writing; a stream set by
					// setOutputStream is written as it is.
					openOutputFile(0L);
				}
				writeData(bodyBytes, ProtocolBase.EMPTY_BYTES);
			}
			catch (ControlException e)
			{
				setLastError(e);
				reportError(e);
			}
		}
		bodyText = headerCodec.decode(bodyBytes);
		closeOutput();
	}

	private void parseAclResponse()
	{
		if (consumeCountLine())
		{
			return;
		}
		// Example: "* ACL INBOX a lr b lrs" fires onMailboxAcl twice, once for each identifier and
		// rights pair.
		ResponseParser parser = new ResponseParser(responseLine);
		parser.readValue();
		parser.readValue();
		String mailbox = parser.readValue();
		String user = "";
		String acl = "";
		while (parser.hasMore())
		{
			user = parser.readValue();
			acl = parser.readValue();
			onMailboxAcl(mailbox, user, acl);
		}
	}

	//sends a continuation line and optionally checks the reply for OK
	private void sendAndVerify(String command, boolean verifyResult) throws ControlException
	{
		onStatus(0, command);
		sendCommandArg(command, "\r\n");
		onStatus(1, responseLine);
		// The check uses the current tagCounter, so the line must be the tagged completion of the
		// command that started the exchange. Pass false for intermediate steps that expect a
		// continuation.
		if (verifyResult && !responseLine.startsWith(tagCounter + " OK "))
		{
			throw new ControlException(311, "IMAP protocol error. " + responseLine + ".");
		}
	}

	private void sendTaggedCommand(String commandName, String commandPart1, String commandPart2, String literalstring) throws ControlException
	{
		// Builds "<tag> NAME part1 part2 {n}". A null part is left out and an empty part is sent
		// as "", so the command keeps its argument count.
		StringBuffer buf = new StringBuffer();
		String tag = StringUtil.numberToString(++tagCounter);
		buf.append(tag).append(' ');
		buf.append(commandName);
		if (commandPart1 != null)
		{
			buf.append(" ").append(commandPart1.length() > 0 ? commandPart1 : "\"\"");
		}
		if (commandPart2 != null)
		{
			buf.append(" ").append(commandPart2.length() > 0 ? commandPart2 : "\"\"");
		}
		if (literalstring != null)
		{
			// The literal length is counted in encoded bytes, so multibyte characters count by
			// their byte size.
			buf.append(" {").append(textEncoder.getBytes(literalstring).length).append("}");
		}
		String command = buf.toString();
		onStatus(0, command);
		sendCommandArg(command, "\r\n");
		// The reply to the literal announcement is logged, and then the literal text and the line
		// end are sent.
		if (literalstring != null)
		{
			onStatus(1, responseLine);
			onStatus(0, literalstring);
			sendText(literalstring);
			sendBytes(ProtocolBase.DEFAULT_MODE);
		}
		while (true)
		{
			// The line in hand is the first reply (sendCommandArg waits for it) or the one the end of
			// the loop read.
			onStatus(1, responseLine);
			if (responseLine.startsWith("*"))
			{
				if (actionStage == 30)
				{
					switch (currentAction)
					{
					case 9:
						searchResponse = responseLine;
						break;
					default:
						// Example: "* SORT 3 1 2" makes messageSet "3,1,2". Any other untagged
						// line, such as an EXISTS notice, sets it to "".
						setMessageSet(responseLine.startsWith("* SORT ") ? responseLine.substring(7).replace(' ', ',') : "");
						break;
					}
				}
				else
				{
					switch (currentAction)
					{
					case 1:
					case 4:
					case 5:
						parseUntagged();
						break;
					case 9:
						// In stage 29 the replies come from FETCH FULL; otherwise the line is a
						// SEARCH result, and the last such line is kept.
						if (actionStage == 29)
						{
							parseFetchLine();
						}
						else
						{
							searchResponse = responseLine;
						}
						break;
					case 15:
					case 16:
						parseMailboxStatus();
						break;
					case 19:
					case 50:
						parseFetchLine();
						break;
					case 20:
						parseHeaderText();
						break;
					case 21:
					case 22:
						parseBodyResponse();
						break;
					case 31:
						parseAclResponse();
						break;
					}
				}
			}
			else if (responseLine.startsWith("+"))
			{
				switch (currentAction)
				{
				// During connect, a "+" line is an authentication challenge. Returning leaves it
				// in responseLine for the mechanism code to read.
				case 2:
					return;
				}
			}
			else if (responseLine.startsWith(tag))
			{
				// Only the line carrying this command's own tag ends the loop; an OK returns, and
				// any other status throws 311.
				if (responseLine.startsWith(tag + " OK "))
				{
					return;
				}
				throw new ControlException(311, "IMAP protocol error. " + responseLine + ".");
			}
			// Any other line, including a "+" outside connect, is only logged before the next
			// reply is read.
			waitForResponse();
		}
	}

	private void sendSimple(String command) throws ControlException
	{
		// The helpers below pass null for the parts they omit, so no separator or empty quotes are
		// sent for them.
		sendTaggedCommand(command, null, null, null);
	}

	private void sendWithArg(String command, String arg) throws ControlException
	{
		sendTaggedCommand(command, arg, null, null);
	}

	private void sendWithTwoArgs(String command, String arg1, String arg2) throws ControlException
	{
		sendTaggedCommand(command, arg1, arg2, null);
	}

	private void idleWait(int maxIdleSeconds)
	{
		// Sends IDLE with a fresh tag. Untagged lines are logged and skipped, and a line ending in
		// "}" is joined with the next before it is checked.
		String tag = StringUtil.numberToString(++tagCounter);
		onStatus(0, tag + " IDLE");
		sendCommandArg(tag + " IDLE", "\r\n");

		String fullString = "";
		while (true)
		{
			fullString = fullString + responseLine;
			if (fullString.endsWith("}"))
			{
				waitForResponse();
				continue;
			}
			responseLine = fullString;

			onStatus(1, responseLine);
			if (responseLine.startsWith("*"))
			{
				fullString = "";
				waitForResponse();
				continue;
			}
			else if (responseLine.startsWith("+"))
			{
				//IDLE accepted; wait the given time, then end it

				long endTime = System.currentTimeMillis() + maxIdleSeconds * 1000;
				while (System.currentTimeMillis() < endTime)
				{
					waitTimeout(100);
				}

				onStatus(0, "DONE");
				// The method returns right after DONE is sent and does not read the tagged
				// completion of IDLE here.
				sendCommandArg("DONE", "\r\n");
				return;
			}
			else if (responseLine.startsWith(tag))
			{
				break;
			}
		}
		// A tagged reply arriving instead of the continuation means IDLE ended at once; only OK is
		// accepted.
		if (responseLine.startsWith(tag + " OK "))
		{
			return;
		}
		throw new ControlException(311, "IMAP protocol error. " + responseLine + ".");
	}

	//Checks that a mailbox has been selected.
	public void requireSelected() throws ControlException
	{
		if (!mailboxSelected)
		{
			throw new ControlException(314, "Please select a mailbox first.");
		}
	}

	//applies the sort criteria and checks that the MessageSet is filled in
	private void requireMessageSet() throws ControlException
	{
		// Sorting runs first because the SORT reply may replace messageSet; the emptiness check
		// then applies to the sorted set.
		applySortCriteria();

		//If empty set, throw error
		if (messageSet.length() == 0)
		{
			throw new ControlException(315, "MessageSet cannot be empty for this Action.");
		}
	}

	//surrounds flags with parentheses if necessary
	private String wrapParens(String flags)
	{
		// Example: \Seen becomes (\Seen), while (\Seen) is left as it is.
		if (flags.startsWith("("))
			return flags;
		return "(" + flags + ")";
	}

	//returns True if an Action may be performed.
	public boolean isReady()
	{
		return (currentAction == 0 ? true : false);
	}

	//performs tasks in the current state.
	public void runAction(int action) throws ControlException
	{
		performAction(action);
	}

	public void resolveState()
	{
		resultState = 3;
	}

	private void performAction(int action) throws ControlException
	{
		//action 0 stops the current activity
		if (action == 0)
		{
			// Action 0 does not wait for the lock; it aborts the running activity and closes.
			abortAndClose();
			return;
		}
		synchronized (lock)
		{
			//check if busy or not
			if (currentAction != 0)
			{
				throw new ControlException(BUSY_ERROR, "Busy performing current action.");
			}
			// reset() runs only after the busy check has passed.
			reset();
			if (!isConnected() && action != 2 && action != 3)
			{
				//automatically connect for this instance
				performAction(2);
			}
			currentAction = action;
			actionStage = 0;
		}
		try
		{
			//fields to be used in certain actions
			String lineText = "";

			switch (action)
			{
				case 1:  //NOOP = 1
					sendSimple("NOOP");
					break;

				case 2:  //CONNECT = 2
					if (!isConnected())
					{
						onStatus(2, "Connecting to IMAP server.");

						// A new connection starts with no selected mailbox.
						mailboxSelected = false;
						openConnection();
						boolean startTlsFired = false;
						switch (resultState)
						{
							// resultState 0 on a port other than 143 starts TLS at once. On port
							// 143, case 0 falls into case 2, which reads the greeting, sends
							// STARTTLS and then starts TLS.
							case 0:
								if (remotePort != 143)
								{
									//wait for TLS...
									startSsl();
									break;
								}
							case 2:
								//STARTTLS after reading the greeting
								waitForResponse();
								startTlsFired = true;

								onStatus(1, responseLine);
								sendSimple("STARTTLS");
								startSsl();
								break;
							case 1:
								startSsl();
								break;
						}
						// Only the STARTTLS path has already read the greeting; the other paths
						// read it here, after any TLS setup.
						if (!startTlsFired)
						{
							waitForResponse();
							onStatus(1, responseLine); /// response for authentication (hello greeting)
						}
					}
					// Authentication runs on every connect action, whether or not a connection
					// already existed.
					switch (authMechanism)
					{
						case 0:   //AUTH_LOGIN = 0
							// A password with a space, a quote or another special character goes as a quoted string.
							sendWithTwoArgs("LOGIN", username, password.matches("[^\\s\"\\\\(){%*\\]]*") ? password
									: "\"" + password.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
							break;
						case 1:   //AUTH_CRAM_MD5 = 1
							sendSimple("AUTHENTICATE CRAM-MD5");
							// The CRAM-MD5 challenge is the text after the first space of the "+"
							// reply. The digest is sent as a continuation line, which must get a
							// tagged OK.
							sendAndVerify(StringUtil.toText(computeDigest(StringUtil.toBytes(responseLine.substring(responseLine.indexOf(" ") + 1)), username, password)), true);
							break;
						case 2:   //NTLM Authorization
							sendSimple("AUTHENTICATE NTLM");
							sendAndVerify(signText("NTLM", username, password, remoteHost, ""), false);
							// The second NTLM message is built from the server's reply after its
							// first space; the substring keeps that leading space.
							sendAndVerify(signText("NTLM", username, password, remoteHost, responseLine.substring(responseLine.indexOf(" "))), true);
							break;
						case 3:
						case 4:   //AUTH_PLAIN = 3, AUTH_PLAIN_ALT = 4
							sendSimple("AUTHENTICATE PLAIN");
							SignedRequestBuilder requestBuilder = new SignedRequestBuilder();
							requestBuilder.cipherId = 1;
							sendAndVerify(requestBuilder.buildCredentials(username, password, authorizationId), true);
							break;
						case 5:   //DIGEST_MD5
							DigestAuth digestAuth = new DigestAuth();
							digestAuth.cipherId = 1;
							digestAuth.digestUri = "imap/" + getHost();
							sendSimple("AUTHENTICATE DIGEST-MD5");
							digestAuth.processChallenge(responseLine.substring(responseLine.indexOf(" ") + 1));
							String response = digestAuth.buildCredentials(username, password, authorizationId);
							// The Digest-MD5 response is sent as one line with its CRLFs removed.
							// An empty line then closes the exchange and must get a tagged OK.
							sendAndVerify(response.replaceAll("\r\n", ""), false);
							sendAndVerify("",true);
							break;
					}
					break;

				case 3:  //LOGOUT = 3
					if (isConnected())
					{
						// The connection is dropped after LOGOUT has been answered; when not
						// connected, nothing is sent.
						sendSimple("LOGOUT");
						onStatus(2, "Forcing disconnection from IMAP server.");
						disconnectQuietly();
					}
					break;

				case 4:  //SELECT = 4
					// Counts are cleared so that the untagged replies to SELECT refill them;
					// EXAMINE below does not clear uidValidity.
					mailboxFlags = "";
					recentCount = 0;
					existsCount = 0;
					uidValidity = "";
					sendWithArg("SELECT", ResponseParser.quote(mailboxName));
					// Set only when SELECT returned OK, since a failure throws before this line.
					mailboxSelected = true;
					break;

				case 5:  //EXAMINE = 5
					mailboxFlags = "";
					recentCount = 0;
					existsCount = 0;
					sendWithArg("EXAMINE", ResponseParser.quote(mailboxName));
					mailboxSelected = true;
					break;

				case 6:  //CREATE_MAILBOX = 6
					sendWithArg("CREATE", ResponseParser.quote(mailboxName));
					break;

				case 7:  //DELETE = 7
					sendWithArg("DELETE", ResponseParser.quote(mailboxName));
					break;

				case 8:  //RENAME = 8
					sendWithTwoArgs("RENAME", ResponseParser.quote(mailboxName), ResponseParser.quote(renameTarget));
					break;

				case 9:  //SEARCH = 9
					requireSelected();
					searchResponse = "";
					sendWithArg((useUid ? "UID SEARCH" : "SEARCH"), searchCriteria);
					// A reply longer than "* SEARCH " (9 characters) has hits. Example: "* SEARCH
					// 4 7" makes messageSet "4,7", which is then sorted, and the SORT line
					// replaces searchResponse.
					if (sortCriteria.length() > 0 && searchResponse.length() > 9)
					{
						setMessageSet(searchResponse.substring(9).replace(' ', ','));
						applySortCriteria();
					}
					if (!inSearch)
					{
						// The first two tokens ("*" and SEARCH or SORT) are skipped, and each
						// remaining number is fetched with its own FETCH FULL.
						ResponseParser parser = new ResponseParser(searchResponse);
						parser.readValue();
						parser.readValue();
						//actionStage 29 makes the FETCH FULL responses parse as fetch lines
						actionStage = 29;
						String verb = useUid ? "UID FETCH" : "FETCH";
						while ((lineText = parser.readValue()).length() > 0)
						{
							sendWithTwoArgs(verb, lineText, "FULL");
						}
					}
					break;

				case 10:  //APPEND_MESSAGE = 10
					requireSelected();
					// the bodyText variable
					// the headers array
					lineText = "";
					if (headers.size() > 0)
					{
						// The headers are folded, and a blank line separates them from bodyText in
						// the appended literal. Without headers, only the body is sent.
						lineText += getHeaderString(true) + "\r\n";
					}
					lineText += bodyText;
					// The flags are optional; passing null leaves the flag list out of the APPEND
					// command.
					sendTaggedCommand("APPEND", ResponseParser.quote(mailboxName), messageFlags.length() > 0 ? wrapParens(messageFlags) : null, lineText);
					break;

				case 11:  //COPY_MESSAGES = 11
					requireSelected();
					requireMessageSet();
					sendWithTwoArgs(useUid ? "UID COPY" : "COPY", messageSet, ResponseParser.quote(mailboxName));
					break;

				case 12:  //CHECK = 12
					requireSelected();
					sendSimple("CHECK");
					break;

				case 13:  //EXPUNGE = 13
					requireSelected();
					sendSimple("EXPUNGE");
					break;

				case 14:  //CLOSE = 14
					requireSelected();
					sendSimple("CLOSE");
					break;

				case 15:  //LIST_MAILBOXES = 15
					mailboxes.clear();
					// The reference is "" and mailboxName serves as the pattern; earlier entries
					// are cleared first.
					sendWithArg("LIST \"\"", ResponseParser.quote(mailboxName));
					break;

				case 16:  //LIST_SUBSCRIBED = 16
					mailboxes.clear();
					sendWithArg("LSUB \"\"", ResponseParser.quote(mailboxName));
					break;

				case 17:  //SUBSCRIBE = 17
					sendWithArg("SUBSCRIBE", ResponseParser.quote(mailboxName));
					break;

				case 18:  //UNSUBSCRIBE = 18
					sendWithArg("UNSUBSCRIBE", ResponseParser.quote(mailboxName));
					break;

				case 19:  //FETCH_MESSAGES = 19
					// messageInfos is cleared before the selection check, so a failed fetch still
					// leaves it empty.
					messageInfos.clear();
					requireSelected();
					requireMessageSet();
					// With alwaysReturnUids, the items equal to FULL are requested with UID added.
					lineText = alwaysReturnUids ? "(FLAGS INTERNALDATE RFC822.SIZE ENVELOPE BODY UID)" : "FULL";
					sendWithTwoArgs(useUid ? "UID FETCH" : "FETCH", messageSet, lineText);
					break;

				case 20:  //FETCH_HEADERS = 20
					requireSelected();
					requireMessageSet();
					lineText = usePeek ? "BODY.PEEK[HEADER]" : "RFC822.HEADER";
					//send body request
					if (alwaysReturnUids)
					{
						lineText = "(" + lineText + " UID" + ")";
					}
					sendWithTwoArgs(useUid ? "UID FETCH" : "FETCH", messageSet, lineText);
					break;

				case 21:  //FETCH_TEXT = 21
					requireSelected();
					requireMessageSet();
					lineText = "";
					if (partStart <= 0 && partEnd <= 0)
					{
						//get all text
						lineText = (usePeek ? "BODY.PEEK[TEXT]" : "RFC822.TEXT");
					}
					else
					{
						//Chunk computation
						lineText = "BODY.PEEK[]<" + (partStart == 0 ? 0 : partStart - 1) + "." + (partEnd > 0 ? partEnd - partStart + 1 : 0) + ">";
					}
					//request text
					if (alwaysReturnUids)
					{
						lineText = "(" + lineText + " UID)";
					}
					sendWithTwoArgs(useUid ? "UID FETCH" : "FETCH", messageSet, lineText);
					break;

				case 22:  //FETCH_PART = 22
					requireSelected();
					// Example: partStart 5 with partEnd 0 throws here, since 0 < 5; a range needs
					// partEnd >= partStart.
					if (partId.length() == 0 || partEnd < partStart)
					{
						throw new ControlException(EMPTY_SET_ERROR, "A valid PartId is required for this Action.");
					}
					// Example: partId 2.1 with usePeek gives BODY.PEEK[2.1], and partStart 1 with
					// partEnd 100 adds <0.100>.
					lineText = "BODY" + (usePeek ? ".PEEK" : "") + "[" + partId + "]";
					if (partStart > 0 || partEnd > 0)
					{
						//Chunk computation
						lineText += "<" + (partStart == 0 ? 0 : partStart - 1) + "." + (partEnd > 0 ? partEnd - partStart + 1 : 0) + ">";
					}
					sendWithTwoArgs(useUid ? "UID FETCH" : "FETCH", messageSet, lineText);
					break;

				case 23:  //REPLACE_FLAGS = 23
					requireSelected();
					requireMessageSet();
					//flags are wrapped in parentheses
					sendWithTwoArgs(useUid ? "UID STORE" : "STORE", messageSet, "FLAGS ".concat(wrapParens(messageFlags)));
					break;

				case 24:  //ADD_FLAGS = 24
					requireSelected();
					requireMessageSet();
					//flags are wrapped in parentheses
					sendWithTwoArgs(useUid ? "UID STORE" : "STORE", messageSet, "+FLAGS ".concat(wrapParens(messageFlags)));
					break;

				case 25:  //REMOVE_FLAGS = 25
					requireSelected();
					requireMessageSet();
					//flags are wrapped in parentheses
					sendWithTwoArgs(useUid ? "UID STORE" : "STORE", messageSet, "-FLAGS ".concat(wrapParens(messageFlags)));
					break;

				case 26:  //MOVE_MESSAGES = 26
					requireSelected();
					requireMessageSet();
					// Moving is a COPY followed by marking the source with \Deleted; the source
					// messages stay in the mailbox until expunge runs.
					sendWithTwoArgs(useUid ? "UID COPY" : "COPY", messageSet, ResponseParser.quote(mailboxName));
					sendWithTwoArgs(useUid ? "UID STORE" : "STORE", messageSet, "+FLAGS (\\Deleted)");
					break;

				case 27:  //DELETE_MESSAGES = 27
					requireSelected();
					requireMessageSet();
					// Only sets \Deleted; removal happens on expunge or close.
					sendWithTwoArgs(useUid ? "UID STORE" : "STORE", messageSet, "+FLAGS (\\Deleted)");
					break;

				case 28:  //SEND_COMMAND = 28
					sendSimple(rawCommand);
					break;

				case 31: //GET_ACL = 31
					sendWithArg("GETACL", ResponseParser.quote(mailboxName));
					break;
				case 32: //DELETE_ACL = 32
					sendWithTwoArgs("DELETEACL", ResponseParser.quote(mailboxName), aclUser);
					break;
				case 33: //SET_ACL = 33
					sendWithTwoArgs("SETACL", ResponseParser.quote(mailboxName), aclUser + " " + aclRights);
					break;

				case 50: //fetch the MIME header of the part
					requireSelected();
					if (partId.length() == 0 || partEnd < partStart)
					{
						throw new ControlException(EMPTY_SET_ERROR, "A valid PartId is required for this Action.");
					}
					// The reply is routed through parseFetchLine to parseMimeHeader, which fills
					// contentEncoding.
					lineText = "BODY[" + partId + ".MIME]";
					sendWithTwoArgs(useUid ? "UID FETCH" : "FETCH", messageSet, lineText);
					break;
			}
		}
		finally
		{
			synchronized (lock)
			{
				// Runs on success and on failure, so the client is never left busy. Error 201 also
				// drops the connection.
				currentAction = 0;
				clearPending();
				actionStage = 0;
				if (lastError != null)
				{
					if (lastError.errorCode == 201)
					{
						//handle disconnect from the host
						disconnectQuietly();
					}
					endAction();
				}
			}
		}
	}

	//applies the sort criteria
	private void applySortCriteria() throws ControlException
	{
		if (sortCriteria.length() > 0)
		{
			requireSelected();
			searchResponse = "";
			// Parentheses are added only where missing. Example: sortCriteria DATE, with an empty
			// codec charset and both messageSet and searchCriteria empty, sends SORT (DATE) UTF-8
			// ALL.
			String sortStr = (sortCriteria.startsWith("(") ? "" : "(") + sortCriteria + (sortCriteria.endsWith(")") ? "" : ")");
			String cs = (headerCodec.getCharset().length() > 0 ? headerCodec.getCharset() : "UTF-8");
			String searchSpec = (messageSet.length() > 0 ? messageSet : (searchCriteria.length() > 0 ? searchCriteria : "ALL"));

			// Stage 30 makes untagged lines feed messageSet or searchResponse instead of the
			// action's usual parser.
			actionStage = 30;
			sendWithArg(useUid ? "UID SORT" : "SORT", sortStr + " " + cs + " " + searchSpec);
			actionStage = 0;
		}
	}

	//Returns all headers as a text string.
	public String getHeaderString(boolean folding)
	{
		NameValue tempHeader;
		String retval = "";
		for (int i = 0; i < headers.size(); i++)
		{
			tempHeader = (NameValue) headers.elementAt(i);
			if (folding)
			{
				// With folding, each header is encoded and folded to width 72 for sending; without
				// it, the text is joined as stored.
				retval += headerCodec.encodeHeader(tempHeader.name + ": ", tempHeader.value, 72) + "\r\n";
			}
			else
			{
				retval += tempHeader.name + ": " + tempHeader.value + "\r\n";
			}
		}
		return retval;
	}

	//decodes a header value; NIL becomes empty
	private String decodeField(String arg)
	{
		// NIL becomes "", and other text is decoded only when autoDecode is on.
		if (arg.equalsIgnoreCase("NIL"))
		{
			return "";
		}
		if (autoDecode)
		{
			return headerCodec.decodeHeader(arg);
		}
		else
		{
			return arg;
		}
	}

	public void notifyConnectionStatus(String connectionEvent, int statusCode, String description, String intermediaryAddr)
	{
		if (listener != null) { listener.fireConnectionStatus(connectionEvent, statusCode, description); }
	}

	public void onProgress(int direction)
	{
		if (listener != null) { listener.fireStartTransfer(direction); }
	}

	public void onStateChanged(int direction)
	{
		if (listener != null) { listener.fireEndTransfer(direction); }
	}
}
