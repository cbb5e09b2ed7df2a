/*
 * Implements an SMTP client that sends a message either live to a server or into a queue file, and
 * later replays queued files. Every public operation goes through performAction, which lets only
 * one action run at a time under lock. It connects when needed and disconnects afterwards unless
 * the caller had connected first. Message fields and the recipients vector feed buildHeaders and
 * sendMessage. When outputStream is set, sendCommand writes commands to that file instead of
 * awaiting replies. sendQueuedFile later replays such a file, moving it from .queued to .sending
 * and then to .sent or .failed, or deleting it. Progress, status and expand results go to the
 * optional ClientEventListener.
 */
package MiteRex;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Vector;

/**
 * The SmtpClient "control" component.
 */
public class SmtpClient extends SecureChannel {

	/**
	 * Error codes carried by the ControlExceptions this class throws; 161 covers any SMTP reply
	 * that is empty or does not start with 1, 2 or 3.
	 */
	public static final int PROTOCOL_ERROR = 161;
	public static final int CONNECT_ERROR = 162;
	public static final int NO_SENDER_ERROR = 164;
	public static final int NO_RECIPIENT_ERROR = 165;
	public static final int BUSY_ERROR = 166;
	public static final byte[] GREETING_220 = StringUtil.toAsciiBytes("220");
	public static final byte[] OK_250 = StringUtil.toAsciiBytes("250");
	public static final byte[] STARTTLS_CMD = StringUtil.toAsciiBytes("STARTTLS\r\n");
	/**
	 * Action codes for performAction. Codes 3 to 10 are passed as literals: 3 MAIL, 4 reset
	 * fields, 5 EXPN, 6 VRFY, 7 SAML, 8 SOML, 9 SEND, 10 raw command.
	 */
	public static final int ACTION_NONE = 0;
	public static final int ACTION_CONNECT = 1;
	public static final int ACTION_DISCONNECT = 2;
	/**
	 * Current action; any value other than ACTION_NONE means busy. It is read and written under
	 * lock, and performAction always puts it back to ACTION_NONE.
	 */
	private int action = ACTION_NONE;
	/**
	 * Line length limit handed to the header codec for every encoded header; setMaxHeaderLength
	 * turns negative values into 0.
	 */
	public int maxHeaderLength = 72;
	public boolean useEhlo = true;
	/**
	 * When false, a rejected RCPT for a Bcc recipient (type 2) is reported and skipped; when true,
	 * it aborts the send like a To or Cc rejection.
	 */
	private boolean stopOnBccErrors = false;
	public String fromAddress = "";
	public String replyTo = "";
	public String subject = "";
	private String otherHeaders = "";
	private String contentName = "";
	public String hello = "";
	private String rawCommand = "";
	public String authUser = "";
	public String authPassword = "";
	public String returnPath = "";
	/**
	 * When non-null, sendMessage and sendCommand write the SMTP dialogue into this file and read
	 * no server replies; queueMessage sets it and closeOutputFile clears it.
	 */
	private FileOutputStream outputStream = null;
	private boolean keepQueue = false;
	/**
	 * Null means the body must be reloaded from contentName on the next getBody call.
	 */
	private byte[] bodyBytes = EMPTY;
	private boolean connectedFlag = false;
	public String returnReceipt = "";
	public String dispositionNotify = "";
	public int priority = 0;
	public int importance = 0;
	public int sensitivity = 0;
	private ClientEventListener listener = null;
	/**
	 * The value "*" asks buildHeaders to generate the Date; any other value is used verbatim, and
	 * an empty value drops the header.
	 */
	public String messageDate = "*";
	private String autoDate = "";
	/**
	 * Same "*" convention as messageDate, but for the Message-Id header.
	 */
	private String messageIdValue = "*";
	private String autoMessageId = "";
	/**
	 * EmailAddress entries for all recipient kinds together; the type field is 0 for To, 1 for Cc
	 * and 2 for Bcc, as set by setTo, setCc and setBcc.
	 */
	public Vector recipients = new Vector();
	/**
	 * Cached results of the last buildHeaders call, read through getHeaderList and getHeaderText.
	 */
	private Vector headerList = new Vector();
	private String headerText = "";

	public SmtpClient(Object listener, Object synchronizer) {
		super(listener, synchronizer);
		if (listener instanceof ClientEventListener) {
			this.listener = (ClientEventListener)listener;
		}
		// Takes the ACTION_NONE branch, which only aborts and closes the channel and skips the
		// busy check.
		performAction(ACTION_NONE);
		try {
			setReceiveBufferSize(65536);
			setSendBufferSize(4096);
			setRemotePort(25);
		} catch (ControlException ex) {
			;
		}
		resetFields();
		expectedStatus = 25;
	}

	/**
	 * Set or retrieve the value of a configuration setting.
	 */
	public String readHeader(NameValuePair pair) throws ControlException {
		if (pair.matchesName("KeepQueue")) {
			if (pair.valueless) {
				return String.valueOf(keepQueue);				
			}
			keepQueue = pair.asBoolean();
		} else if (pair.matchesName("MaxHeaderLength")) {
			if (pair.valueless) {
				return String.valueOf(maxHeaderLength);				
			}
			setMaxHeaderLength(pair.asInt());
		} else if (pair.matchesName("Hello")) {
			if (pair.valueless) {
				return String.valueOf(hello);				
			}
			setHello(pair.value);
		} else if (pair.matchesName("StopOnBccErrors")) {
			if (pair.valueless) {
				return String.valueOf(stopOnBccErrors);				
			}
			stopOnBccErrors = pair.asBoolean();
		} else if (pair.matchesName("OtherHeaders")) {
			if (pair.valueless) {
				return getOtherHeaders();				
			}
			setOtherHeaders(pair.value);
		} else if (pair.matchesName("ReturnPath")) {
			if (pair.valueless) {
				return returnPath;				
			}
			setReturnPath(pair.value);
		} else {
			return super.readHeader(pair);
		}
		return "";
	}

	/**
	 * Connects to the Mail server.
	 */
	public void connect() throws ControlException {
		// Because this runs through performAction, the connection stays open afterwards
		// (connectedOnEntry is true for ACTION_CONNECT), and it fails with BUSY_ERROR while
		// another action runs.
		performAction(ACTION_CONNECT);
	}

	/**
	 * Disconnects from the Mail server.
	 */
	public void disconnect() throws ControlException {
		performAction(ACTION_DISCONNECT);
	}

	/**
	 * Returns, via the Expand event, the expanded list of recipients that will be mailed to by the server.
	 */
	public void expandAddress(String mailAddress) throws ControlException {
		// All recipients are replaced by one To entry, because sendExpn sends getTo(). Each 2xx
		// reply line is passed to onExpand by sendCommand.
		recipients.clear();
		recipients.add(new EmailAddress("", mailAddress, "", 0));
		performAction(5);
	}

	/**
	 * Sends all queued files in QueueDir.
	 */
	public void sendQueueDirectory(String queueDir) throws ControlException {
		// Works on the absolute path so that the file names built in sendQueuedFile are complete
		// paths.
		File dir = new File(queueDir);
		queueDir = dir.getAbsolutePath();
		if (!dir.exists()) {
			throw new ControlException(202, "Could not find QueueDir \"" + queueDir + "\".");
		}
		String[] fileNames = dir.list(new QueuedFileFilter());
		// An empty directory returns here without ever connecting.
		if (fileNames.length == 0) {
			return;
		}
		try {
			// Connects directly rather than through performAction. The finally block always sends
			// QUIT and disconnects, even when the connection was already open.
			connectIfNeeded();
			for (int x = 0; x < fileNames.length; x++) {
				sendQueuedFile(queueDir, fileNames[x]);
			}
		} finally {
			disconnectIfConnected();
		}
	}

	/**
	 * Sends the queued file specified by fileName.
	 */
	private void sendQueuedFile(String queueDir, String fileName) throws ControlException {
		// Resets the base channel state so that a previous file's outcome does not carry over.
		clearState();
		File originalFile = null;
		RandomAccessFile file = null;
		if (!queueDir.endsWith(File.separator)) {
			queueDir += File.separator;
		}
		String fullName = queueDir + fileName;
		// Drops only the last extension: "/q/ab12.queued" gives "/q/ab12", which is later renamed
		// to "/q/ab12.sending", "/q/ab12.sent" or "/q/ab12.failed".
		String baseName = fullName.substring(0, fullName.lastIndexOf("."));
		boolean success = false;
		try {
			originalFile = new File(fullName);
			// Renaming first moves the file out of the .queued set before any data is sent.
			if (!originalFile.renameTo(new File(baseName + ".sending"))) {
				throw new ControlException(306, "Could not create file \"" + baseName + ".sending\".");
			}
			originalFile = new File(baseName + ".sending");
			file = new RandomAccessFile(originalFile.getAbsolutePath(), "r");
			// Queued files start at MAIL FROM, because sendMessage skips RSET in file mode, so
			// RSET is sent here instead.
			sendCommand("RSET");
			String fileLine;
			// Each line up to and including "DATA", or up to an empty line, is an SMTP command as
			// written by sendCommand in file mode.
			for (;;) {
				fileLine = file.readLine();
				if (fileLine.length() > 0) {
					sendCommand(fileLine);
					if (fileLine.equals("DATA")) {
						break;
					}
				} else {
					break;
				}
			}
			byte[] bytes = new byte[getBufferSize()];
			int bytesRead = 0;
			onProgress(0);
			// The rest of the file is the header block, the dot-stuffed body and the closing "."
			// line, all written by sendMessage, so it is streamed as raw bytes.
			while ((bytesRead = file.read(bytes, 0, bytes.length)) > 0) {
				sendBytesRange(bytes, 0, bytesRead, 2, null);
			}
			onEnd(0);
			// A null command sends nothing and only collects the server's reply to the terminating
			// dot, just as connectIfNeeded uses it to read the greeting.
			sendCommand(null);
			success = true;
		} catch (IOException ex) {
			throw new ControlException(305, "Could not read file.");
		} finally {
			try {
				if (file != null) {
					file.close();
				}
			} catch (IOException ex) {
				;
			}
			// Exceptions thrown here replace any exception from the try block.
			if (success) {
				if (keepQueue) {
					if (!originalFile.renameTo(new File(baseName + ".sent"))) {
						throw new ControlException(306, "Could not create file \"" + baseName + ".sent\".");
					}
				} else {
					if (!originalFile.delete()) {
						throw new ControlException(304, "Could not delete file \"" + baseName + ".sending\".");
					}
				}
			} else {
				if (!originalFile.renameTo(new File(baseName + ".failed"))) {
					throw new ControlException(306, "Could not create file \"" + baseName + ".failed\".");
				}
			}
		}
	}

	/**
	 * Queue the specified message to the specified queueDir, to be sent later.
	 */
	public String queueMessage(String queueDir) throws ControlException {
		OutputStream out = null;
		// A temporary file is created for the message. From here on queueDir holds that file's
		// absolute path, not the directory.
		File dir = ParserBase.tempFiles.createTempFile(queueDir);
		queueDir = dir.getAbsolutePath();
		try {
			openOutputFile(queueDir);
			// With outputStream open, performAction skips connecting and sendMessage writes the
			// whole dialogue into the file. If it throws, the file is closed but never renamed to
			// .queued.
			sendMail();
		} finally {
			closeOutputFile();
		}
		String prefix = queueDir.substring(0, queueDir.lastIndexOf("."));
		int x = 0;
		// Replaces the temporary extension with .queued. If the rename fails, suffixes _0, _1 and
		// so on are tried up to 10000 times, e.g. "/q/t1.tmp" gives "/q/t1.queued" and then
		// "/q/t1_0.queued".
		while (!dir.renameTo(new File(prefix + ".queued")) && x < 10000) {
			prefix = queueDir.substring(0, queueDir.lastIndexOf("."));
			prefix += "_" + x++;
		}
		return new File(prefix + ".queued").getAbsolutePath();
	}

	/**
	 * Resets all settings to their default values.
	 */
	public void resetHeaders() throws ControlException {
		// Action 4 runs resetFields. Connection settings such as hello, the auth fields, the port
		// and keepQueue are left alone.
		performAction(4);
	}

	/**
	 * Sends the message in the MessageSubject and MessageText properties.
	 */
	public void sendMail() throws ControlException {
		performAction(3);
	}

	/**
	 * Sends the message in the MessageSubject and MessageText properties.
	 */
	public void sendSaml() throws ControlException {
		performAction(7);
	}

	/**
	 * Sends the message in the MessageSubject and MessageText properties.
	 */
	public void sendSend() throws ControlException {
		performAction(9);
	}

	/**
	 * Sends the message in the MessageSubject and MessageText properties.
	 */
	public void sendSoml() throws ControlException {
		performAction(8);
	}

	/**
	 * Verifies the mail address in the specified MessageTo property.
	 */
	public void verifyAddress(String mailAddress) throws ControlException {
		// The server's answer replaces this entry, because sendVrfy overwrites recipients with the
		// reply line.
		recipients.clear();
		recipients.add(new EmailAddress("", mailAddress, "", 0));
		performAction(6);
	}

	public void setInputStream(InputStream inputStream) throws ControlException {
		super.inputStream = inputStream;
		// A non-null stream clears inputFile; a null stream leaves inputFile as it was.
		if (super.inputStream != null) {
			inputFile = "";
		}
	}

	public void sendCommand(String command) throws ControlException {
		sendCommand(command, null);
	}

	/**
	 * In file mode the command and CRLF are written and no reply is read. Online, reply lines are
	 * read until a final one. 1xx and continuation lines such as "250-SIZE" read further, "250 OK"
	 * or any 3xx such as 354 ends the call, and anything else throws PROTOCOL_ERROR.
	 */
	public void sendCommand(String command, FileOutputStream outputStream) throws ControlException {
		if (command != null) {
			// Status type 0 marks sent commands, 1 reply lines and 2 informational messages.
			onStatus(0, command);
		}
		if (outputStream != null) {
			try {
				outputStream.write(StringUtil.toBytes(command + "\r\n"));
			} catch (IOException ex) {
				throw new ControlException(304, ex.getMessage());
			}
		} else {
			sendCommand(command, null, "\r\n");
			boolean error = false;
			for (;;) {
				onStatus(1, responseLine);
				String status = responseLine;
				int len = status.length();
				if (len > 0) {
					char statusCode = status.charAt(0);
					switch (statusCode) {
					case '1':
						break;
					case '2':
						if (len>3) {
							if (action == 5) {
								onExpand(responseLine.substring(4));
							}
							if (status.charAt(3) == '-') {
								break;
							}
						}
						// A 2xx line of three characters or fewer, such as "250", also ends the
						// reply.
						return;
					case '3':
						return;
					default:
						error = true;
						break;
					}
				} else {
					error = true;
				}
				if (error) {
					throw new ControlException(PROTOCOL_ERROR, "SMTP protocol error. " + responseLine + ".");
				}
				waitForResponse();
			}
		}
	}

	private String extractAddress(String address) {
		int startIndex = (address.indexOf('<') + 1);
		int stopIndex = (address.indexOf('>'));
		if (stopIndex == -1) {
			stopIndex = address.length();
		}
		if ((stopIndex - startIndex) > 256) {
			stopIndex = startIndex + 256;
		}
		return StringUtil.sanitize(address.substring(startIndex, stopIndex));
	}

	private Vector parseHeaders(String headerText) {
		Vector headerList = new Vector();
		MimeHeaders.parseInto(headerList, headerText);
		return headerList;
	}

	public Vector getHeaderList() {
		// Passing false reuses any generated Date and Message-Id instead of creating new ones.
		buildHeaders(false);
		return headerList;
	}

	public String getHeaderText() {
		buildHeaders(false);
		return headerText;
	}

	/**
	 * Builds headers in a fixed order: To, From, Content-Type, Subject, Reply-To, Date,
	 * Message-Id, Cc, receipt headers, Priority, Importance, Sensitivity and then otherHeaders.
	 * Bcc is never written. setDefaults true regenerates automatic date and ID values.
	 */
	public void buildHeaders(boolean setDefaults) {
		// A leading CRLF in otherHeaders means the rest is the complete header block and nothing
		// is generated.
		if (getOtherHeaders().startsWith("\r\n")) {
			headerText = getOtherHeaders().substring(2);
			headerList = parseHeaders(headerText);
			return;
		}
		StringBuffer outBuffer = new StringBuffer();
		String address = getTo();
		if (address.length() > 0) {
			outBuffer.append(headerCodec.encodeHeader("To: ", address, maxHeaderLength) + "\r\n");
		}
		if (fromAddress.length() > 0) {
			outBuffer.append(headerCodec.encodeHeader("From: ", fromAddress, maxHeaderLength) + "\r\n");
		}
		if (headerCodec.getCharset().length() > 0) {
			int index = getOtherHeaders().toLowerCase().indexOf("content-type:");
			// Adds a Content-Type only if otherHeaders has none at the start of a line. For "X-A:
			// 1\r\nContent-Type: x" the index is 8 and the CRLF before it ends at 8, so none is
			// added. A match in the middle of a line still adds one.
			if (index == -1 || (index > 0 && (getOtherHeaders().lastIndexOf("\r\n", index) + 2) != (index))) {
				outBuffer.append(headerCodec.encodeHeaderLine("Content-Type: text/plain; charset="+headerCodec.getCharset(), maxHeaderLength) + "\r\n");
			}
		}
		if (subject.length() > 0) {
			outBuffer.append(headerCodec.encodeHeader("Subject: ", subject, maxHeaderLength) + "\r\n");
		}
		if (replyTo.length() > 0) {
			outBuffer.append(headerCodec.encodeHeader("Reply-To: ", replyTo, maxHeaderLength) + "\r\n");
		}
		String dateValue = "";
		// With "*", a send regenerates the date, while getHeaderText shows the last generated one
		// or none.
		if (messageDate.equals(("*"))) {
			if (setDefaults) {
				autoDate = DateUtils.nowRfc822();
			}
			if (autoDate.length() > 0) {
				dateValue = autoDate;
			}
		} else {
			dateValue = messageDate;
		}
		if (dateValue.length() > 0) {
			outBuffer.append(headerCodec.encodeHeaderLine("Date: " + dateValue, maxHeaderLength) + "\r\n");
		}
		String messageIdText = "";
		if (messageIdValue.equals("*")) {
			if (setDefaults) {
				autoMessageId = "<" + MailUtils.addDomain(MailUtils.generateMessageId(this), fromAddress) + ">";
			}
			if (autoMessageId.length() > 0) {
				messageIdText = autoMessageId;
			}
		} else {
			messageIdText = messageIdValue;
		}
		if (messageIdText.length() > 0) {
			outBuffer.append(headerCodec.encodeHeaderLine("Message-Id: "+messageIdText+"", maxHeaderLength) + "\r\n");
		}
		String ccValues = getCc();
		if (ccValues.length() > 0) {
			outBuffer.append(headerCodec.encodeHeader("Cc: ", ccValues, maxHeaderLength) + "\r\n");
		}
		if (returnReceipt.length() > 0) {
			outBuffer.append("Return-Receipt-To: " + returnReceipt + "\r\n");
		}
		if (dispositionNotify.length() > 0) {
			outBuffer.append("Disposition-Notification-To: " + dispositionNotify + "\r\n");
		}
		// Values outside 1 to 3 add no header; the same holds for importance and sensitivity.
		switch (priority) {
		case 1:
			outBuffer.append("Priority: Normal\r\n");
			break;
		case 2:
			outBuffer.append("Priority: Urgent\r\n");
			break;
		case 3:
			outBuffer.append("Priority: Non-Urgent\r\n");
			break;
		}
		switch (importance) {
		case 1:
			outBuffer.append("Importance: High\r\n");
			break;
		case 2:
			outBuffer.append("Importance: Normal\r\n");
			break;
		case 3:
			outBuffer.append("Importance: Low\r\n");
			break;
		}
		switch (sensitivity) {
		case 1:
			outBuffer.append("Sensitivity: Personal\r\n");
			break;
		case 2:
			outBuffer.append("Sensitivity: Private\r\n");
			break;
		case 3:
			outBuffer.append("Sensitivity: Company-Confidential\r\n");
			break;
		}
		if (getOtherHeaders().length() > 0) {
			outBuffer.append(getOtherHeaders());
		}
		headerText = outBuffer.toString();
		headerList = parseHeaders(headerText);
	}

	private void sendMessage(String verb) throws ControlException {
		// A sender and at least one To recipient are required; Cc or Bcc recipients alone are
		// rejected.
		if (fromAddress.length() == 0) {
			throw new ControlException(NO_SENDER_ERROR, "Please specify a sender (From).");
		}
		int numToRecipients = 0;
		for (int x = 0; x < recipients.size(); x++) {
			EmailAddress address = getRecipient(x);
			if (address.type == 0) {
				numToRecipients++;
			}
		}
		if (numToRecipients == 0) {
			throw new ControlException(NO_RECIPIENT_ERROR, "Please specify a recepient (To).");
		}
		if (outputStream == null) {
			sendCommand("RSET");
		}
		// The envelope sender is returnPath when set, otherwise the From address reduced by
		// extractAddress.
		sendCommand(verb + " FROM: <" + extractAddress((returnPath.length() > 0) ? returnPath : fromAddress) + ">", outputStream);
		int recipientCount = 0;
		for (int x = 0; x < recipients.size(); x++) {
			EmailAddress address = getRecipient(x);
			// Entries with empty addresses are skipped without error.
			if (address.address.length() != 0) {
				try {
					String comment = "";
					if (address.comment.length() > 0) {
						comment = " " + StringUtil.sanitize(address.comment);
					}
					sendCommand("RCPT TO: <" + StringUtil.sanitize(address.address) + ">" + comment, outputStream);
					recipientCount++;
				} catch (ControlException ex) {
					if (address.type == 2 && (!stopOnBccErrors)) {
						reportError(ex);
					} else {
						throw ex;
					}
				}
			}
		}
		// Online, the 354 reply ends sendCommand as a 3xx code. In file mode this line is where
		// sendQueuedFile stops reading commands.
		sendCommand("DATA", outputStream);
		sendTextToStream(getHeaderText() + "\r\n", outputStream);
		byte[] bodyBytes = getBody();
		long inputSize = getInputSize();
		long totalSize = inputSize + bodyBytes.length;
		if (totalSize != 0) {
			// The total size lets onData report percentages for stream 0.
			parts[0].total = totalSize;
			bytesReceived = 0L;
			onProgress(0);
			// The body is dot-stuffed so that body lines cannot end the DATA section early.
			sendStream(new DotStuffingInputStream(new ByteArrayInputStream(bodyBytes)), 2, 0, false, outputStream);
			// Send the contents of the input stream or input file, if any
			if (inputSize != 0) {				
				sendFileToStream(inputFile, 2, 1, false, outputStream);
			}
			onEnd(0);
		}
		// The CRLF plus the "." command form the end-of-data marker.
		sendTextToStream("\r\n", outputStream);
		sendCommand(".", outputStream);
	}

	private void runAction(int action) throws ControlException {
		// Every send verb gets fresh automatic Date and Message-Id values before dispatch.
		buildHeaders(true);
		switch (action) {
		case 3:
			sendMessage("MAIL");
			break;
		case 7:
			sendMessage("SAML");
			break;
		case 8:
			sendMessage("SOML");
			break;
		case 9:
			sendMessage("SEND");
			break;
		}
	}

	private void sendExpn() throws ControlException {
		sendCommand(headerCodec.encodeHeader("EXPN ", StringUtil.sanitize(getTo()), maxHeaderLength));
	}

	private void sendVrfy() throws ControlException {
		sendCommand(headerCodec.encodeHeader("VRFY ", StringUtil.sanitize(getTo()), maxHeaderLength));
		recipients.clear();
		// The recipient list now holds the whole VRFY reply line as its single To address.
		recipients.add(new EmailAddress("", responseLine, "", 0));
	}

	/**
	 * Clears per-message data only; hello, the auth fields, the port, keepQueue and
	 * maxHeaderLength keep their values.
	 */
	private void resetFields() {
		autoMessageId = "";
		autoDate = "";
		returnPath = "";
		returnReceipt = "";
		dispositionNotify = "";
		inputFile = "";
		contentName = "";
		bodyBytes = EMPTY;
		otherHeaders = "";
		subject = "";
		replyTo = "";
		fromAddress = "";
		messageIdValue = "*";
		messageDate = "*";
		priority = 0;
		importance = 0;
		sensitivity = 0;
		recipients.clear();
	}

	public void initState() {
		presetState = 3;
	}

	private void connectIfNeeded() throws ControlException {
		if (isConnected()) {
			return;
		}
		// Uses hello as the client name, or the local host name when hello is empty.
		String localHost = "" + hello;
		if (hello.length() == 0) {
			try { 
				localHost = InetAddress.getLocalHost().getHostName();
			} catch (UnknownHostException ex) {
				throw new ControlException(ex);
			}
		}
		onStatus(2, "Connecting to mail server.");
		boolean resetIssued = false;
		connectedFlag = false;
		openConnection();
		try {
			// resultState selects the TLS mode. Value 1, or 0 on a port other than 25, starts TLS
			// at once. Value 2, or 0 on port 25, reads the greeting, sends HELO and STARTTLS, then
			// starts TLS. Other values use no TLS.
			switch(resultState) {
			case 0:
				if (remotePort != 25) {
					startSsl();
					break;
				}
				// on port 25, falls through to the STARTTLS handshake
			case 2:
				resetIssued = true;
				sendCommand(null);
				sendCommand("HELO " + localHost);
				sendCommand("STARTTLS");
				startSsl();
				break;
			case 1:
				startSsl(); break;
			}
			// Reads the greeting unless the STARTTLS path already consumed it.
			if (!resetIssued) {
				sendCommand(null);
			}
			boolean heloSent = true;			
			// Tries EHLO first and falls back to HELO when EHLO is rejected or disabled. This also
			// repeats the greeting after STARTTLS.
			if (useEhlo) {
				try {
					sendCommand("EHLO " + localHost);
					heloSent = false;
				} catch (ControlException ex) { ; }
			}
			if (heloSent) {
				sendCommand("HELO " + localHost);
			}
			BerWriter writer = new BerWriter(null, lock);
			writer.format = 1;
			switch (authMechanism) {
			case 0:
				// LOGIN is sent only when both user and password are set; each is encoded with the
				// BerWriter and sent on its own line.
				if (authUser.length() > 0 && authPassword.length() > 0) {
					sendCommand("AUTH LOGIN");
					writer.setDecodedData(StringUtil.toBytes(authUser));
					writer.transform(2);
					sendCommand(StringUtil.toText(writer.encodedData));
					writer.setDecodedData(StringUtil.toBytes(authPassword));
					writer.transform(2);
					sendCommand(StringUtil.toText(writer.encodedData));
				}
				break;
			case 1:
				sendCommand("AUTH CRAM-MD5");
				// The CRAM-MD5 challenge is the text after the first space of the 334 reply.
				sendCommand(StringUtil.toText(computeDigest(StringUtil.toBytes(responseLine.substring(responseLine.indexOf(" ")+1)), authUser, authPassword)));
				break;
			case 2:
				sendCommand("AUTH NTLM "+signText("NTLM", authUser, authPassword, domain, ""));
				sendCommand(signText("NTLM", authUser, authPassword, domain, responseLine.substring(responseLine.indexOf(" "))));
				break;
			}
		} catch (ControlException ex) {
			// Any handshake failure closes the connection before rethrowing, so no half-open
			// session remains.
			disconnectIfConnected();
			throw ex;
		}
	}

	/**
	 * Errors from QUIT and from closing are swallowed, so this can run in finally blocks without
	 * hiding the original error.
	 */
	private void disconnectIfConnected() {
		if (isConnected()) {
			try {
				onStatus(2, "Forcing disconnection from SMTP server.");
				sendCommand("QUIT");
			} catch (Exception ex) { ; }
			try {
				disconnectQuietly();
			} catch (Exception ex) { ; }
		}
	}

	public void clearState() {
		super.reset();
	}

	public boolean isIdle() {
		return action == ACTION_NONE;
	}

	/**
	 * Only one action runs at a time; a second call fails with BUSY_ERROR. Errors are rethrown
	 * after cleanup, and endAction runs only when no error is rethrown.
	 */
	public void performAction(int action) throws ControlException {
		if (action == ACTION_NONE) {
			abortAndClose();
			return;
		}
		synchronized (lock) {
			if (this.action != ACTION_NONE) {
				throw new ControlException(BUSY_ERROR, "Busy performing current action.");
			}
			clearState();
			this.action = action;
		}
		// Connecting for a single action means disconnecting afterwards. sendMail on a closed
		// channel therefore connects, sends and quits, while after connect() the session stays
		// open.
		boolean connectedOnEntry = (isConnected() || (action == ACTION_CONNECT));
		try {
			switch (action) {
			case ACTION_CONNECT:
				connectIfNeeded();
				break;
			case ACTION_DISCONNECT:
				disconnectIfConnected();
				break;
			case 3:
			case 7:
			case 8:
			case 9:
				// In file mode no connection is made; the commands go to outputStream.
				if (outputStream == null) {
					connectIfNeeded();
				}
				runAction(action);
				break;
			case 4:
				resetFields();
				break;
			case 5:
				connectIfNeeded();
				sendExpn();
				break;
			case 6:
				connectIfNeeded();
				sendVrfy();
				break;
			case 10:
				connectIfNeeded();
				if (rawCommand.length() > 0) {
					sendCommand(rawCommand);
				}
				break;
			}
		} catch (ControlException ex) {
			// The exception is stored rather than thrown here, so that the finally block can
			// disconnect and reset action first.
			lastError = ex;
			return;
		} finally {
			ControlException error = lastError;
			if (!connectedOnEntry) {
				disconnectIfConnected();
			}
			synchronized (lock) {
				try {
					if (error != null) {
						// Error 201 also forces a quiet disconnect before the error is rethrown.
						if (error.errorCode == 201) {
							disconnectQuietly();
						}
						throw error;
					}
				} finally {
					// Resetting action in this inner finally keeps the component from staying busy
					// when the error is thrown.
					this.action = ACTION_NONE;
				}
			}
			endAction();
		}
	}

	public int getAction() {
		return action;
	}

	/**
	 * Never returns null, because checkRecipientIndex fills empty slots with a blank EmailAddress.
	 */
	public EmailAddress getRecipient(int index) throws ControlException {
		checkRecipientIndex(index);
		return (EmailAddress)recipients.elementAt(index);
	}

	public void checkRecipientIndex(int index) throws ControlException {
		if (index < 0 || index >= recipients.size()) {
			throw new ControlException(202, "Invalid MessageRecipientIndex");
		}
		if (recipients.elementAt(index) == null) {
			recipients.setElementAt(new EmailAddress(), index);
		}
	}

	public void setAuthUser(String authUser) {
		this.authUser = authUser == null ? "" : authUser;
	}

	public void setAuthPassword(String authPassword) {
		this.authPassword = authPassword == null ? "" : authPassword;
	}

	public String getDomain() {
		return domain;
	}

	public void setAuthorization(String url) throws ControlException {
		try {
			firewall.setAuthorization(url);
		} catch (ControlException ex) {
			throw ex;
		}
	}

	public int getPort() {
		return remotePort;
	}

	public void setPort(int port) throws ControlException {
		setRemotePort(port);
	}

	public void setFrom(String from) {
		this.fromAddress = from == null ? "" : from;
	}

	public void setTo(String to) {
		// Type 0 marks To entries in the shared recipients vector; setCc uses 1 and setBcc uses 2.
		AddressParser.setAddresses(recipients, (to==null ? "" : to), 0);
	}

	public String getTo() {
		return AddressParser.getAddressList(recipients, 0);
	}

	public void setCc(String cc) {
		AddressParser.setAddresses(recipients, (cc==null?"":cc), 1);
	}

	public String getCc() {
		return AddressParser.getAddressList(recipients, 1);
	}

	public void setBcc(String bcc) {
		AddressParser.setAddresses(recipients, (bcc==null?"":bcc), 2);
	}

	public String getBcc() {
		return AddressParser.getAddressList(recipients, 2);
	}

	public void setReturnPath(String returnPath) {
		this.returnPath = StringUtil.sanitize(returnPath);
	}

	public void setReplyTo(String replyTo) {
		this.replyTo = replyTo == null ? "" : replyTo;
	}

	public String getDate() {
		// Returns the generated date when "*" is set and a send has produced one; otherwise
		// returns the stored value.
		if (messageDate.equals("*") && autoDate.length() > 0) {
			return autoDate;
		}
		return messageDate;
	}

	public void setSubject(String subject) {
		this.subject = subject == null ? "" : subject;
	}

	public String getOtherHeaders() {
		return otherHeaders;
	}

	public final void setOtherHeaders(String otherHeaders) {
		setOtherHeadersRaw(otherHeaders);
	}

	public void setOtherHeadersRaw(String otherHeaders) {
		// The text passes through SecureChannel.extractHeaders before it is stored.
		this.otherHeaders = SecureChannel.extractHeaders(otherHeaders);
	}

	public byte[] getBody() {
		// Loads lazily from contentName; a read failure gives an empty body instead of an
		// exception.
		if (bodyBytes == null) {
			try {
				bodyBytes = headerCodec.readContent(contentName);
			} catch (ControlException e) {
				bodyBytes = EMPTY;
			}
		}
		return bodyBytes;
	}

	public String getBodyString() {
		return StringUtil.toText(getBody());
	}

	public void setContentName(String contentName) throws ControlException {
		this.contentName = contentName == null ? "" : contentName;
		// Setting the body to null forces getBody to reload from the new source.
		bodyBytes = null;
	}

	public void setHello(String hello) {
		this.hello = hello == null ? "" : hello;
	}

	public void setMaxHeaderLength(int maxHeaderLength) {
		this.maxHeaderLength = (maxHeaderLength > 0) ? maxHeaderLength : 0;
	}

	public void setRawCommand(String rawCommand) throws ControlException {
		this.rawCommand = rawCommand == null ? "" : rawCommand;
		// Runs at once as action 10. An empty command only connects, and a channel that was not
		// connected before is closed again afterwards.
		performAction(10);
	}

	private void openOutputFile(String newOutputFileName) throws ControlException {
		synchronized (lock) {
			try {
				// Any previous queue file is closed first.
				closeOutputFile();
				outputStream = new FileOutputStream(newOutputFileName);
			} catch (IOException ex) {
				throw new ControlException(303, ex.getMessage());
			}
		}
	}

	private void closeOutputFile() {
		synchronized (lock) {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException ex) {
					;
				} finally {
					// Cleared even when close fails, so later sends go back to the server.
					outputStream = null;
				}
			}
		}
	}

	public void setReturnReceipt(String returnReceipt) throws ControlException {
		this.returnReceipt = StringUtil.sanitize(returnReceipt);
	}

	public String getMessageId() {
		if (messageIdValue.equals("*") && autoMessageId.length() > 0) {
			return autoMessageId;
		}
		return messageIdValue;
	}

	public void setMessageId(String messageId) throws ControlException {
		// Strip surrounding angle brackets, then rebuild the ID with a domain
		if (null != messageId && messageId.length() > 0 && !messageId.equals("*")) {
			int startIndex = 0;
			int stopIndex = messageId.length();
			while (startIndex < messageId.length() && messageId.charAt(startIndex) == '<') {
				startIndex++;
			}
			while ((stopIndex > startIndex) && (messageId.charAt(stopIndex-1) == '>'))  {
				stopIndex--;
			}
			String bareId = messageId.substring(startIndex, stopIndex);
			messageId = "<" + MailUtils.addDomain(bareId, fromAddress) + ">";			
		}
		this.messageIdValue = messageId == null ? "" : messageId;
	}

	public void setDispositionNotify(String dispositionNotify) throws ControlException {
		this.dispositionNotify = StringUtil.sanitize(dispositionNotify);
	}

	public void notifyConnectionStatus(String connectionEvent, int statusCode, String description, String intermediaryAddr) {
		if (listener != null) {
			listener.fireConnectionStatus(connectionEvent, statusCode, description);
		}
	}

	public void notifyConnected(int statusCode, String description) {
		// Status code 0 means success; any other code is reported as CONNECT_ERROR.
		if (statusCode == 0) {
			onStatus(2, "Connected.");
		} else {
			reportError(new ControlException(CONNECT_ERROR, "Error communicating with server."));
		}
	}

	public void notifyDisconnected(int statusCode, String description) {
		if (statusCode == 0) {
			onStatus(2, "Disconnected.");
		} else {
			reportError(new ControlException(CONNECT_ERROR, "Error communicating with server."));
		}
	}

	public void onProgress(int streamIndex) {
		if (listener != null) {
			listener.fireStartTransfer(streamIndex);
		}
	}

	public void onData(int streamIndex, long bytesTransferred, byte[] bytes) {
		if (listener != null) {
			// The percentage comes from the total set for that stream, e.g. parts[0] in
			// sendMessage.
			listener.fireTransfer(streamIndex, bytesTransferred, parts[streamIndex].percentOf(bytesTransferred));
		}
	}

	public void onEnd(int streamIndex) {
		if (listener != null) {
			listener.fireEndTransfer(streamIndex);
		}
	}

	public void fireError(int code, String description) {
		if (listener != null) {
			listener.fireError(code, description);
		}
	}

	public void onStatus(int statusType, String text) {
		if (listener != null) {
			listener.firePITrail(statusType, text);
		}
	}

	/**
	 * Called by sendCommand for each 2xx line while action 5 (EXPN) runs.
	 */
	public void onExpand(String mailAddress) {
		if (listener != null) {
			listener.fireExpand(mailAddress);
		}
	}
}
