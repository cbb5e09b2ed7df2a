/*
 * Implements an SMPP client on top of the transport in SSLFirewallControl. Setters and applyOption
 * store the bind and message settings. sendSocks5Auth binds, and the submit, data, query, cancel
 * and replace methods build PDU bodies with PacketBuffer and pass them to sendPdu. Every outgoing
 * PDU goes through writePdu, which stamps the 16-byte header with a number from the shared
 * sequence counter. notifyDataIn reassembles incoming bytes into PDUs, wakes the caller waiting in
 * sendPduAndWait, answers deliver_sm and enquire_link itself, and forwards events to the attached
 * SmppEventListener. Methods that wait or bind synchronize on the inherited lock.
 */
package EvnoTo;

import java.util.Vector;

public class SmppClient extends SSLFirewallControl {
	/**
	 * Error codes passed to TelteTixException and fireError by this class; range checks in
	 * initFactory and ensureRecipient use code 202 instead.
	 */
	public static final int errorMessageFailed = 620;
	public static final int errorInvalidState = 621;
	public static final int errorDisconnected = 622;
	public static final int errorInvalidArgument = 623;
	public static final int errorUnsupportedVersion = 624;
	public static final int errorBodyTooLong = 625;
	private static final byte[] padding = { 0 };
	public String userId = "";
	public String password = "";
	/**
	 * Values of bindMode; sendSocks5Auth maps them to bind commands, and bindModeNone selects the
	 * transceiver bind.
	 */
	public static final int bindModeNone = 0;
	public static final int bindModeTransmitter = 1;
	public static final int bindModeReceiver = 2;
	/**
	 * Indexed by smppVersion, and the 0 to 2 range enforced by setSmppVersion keeps that index in
	 * bounds; the chosen byte is written as the interface version of the bind PDU.
	 */
	public static final byte[] interfaceVersions = { 80, 52, 51 };
	public int smppVersion = 0;
	private boolean connected = false;
	public static final int serviceTypeNone = 0;
	public static final int serviceTypeCmt = 1;
	public static final int serviceTypeCpt = 2;
	public static final int serviceTypeVmn = 3;
	public static final int serviceTypeVma = 4;
	public static final int serviceTypeWap = 5;
	public static final int serviceTypeUssd = 6;
	public static final int serviceTypeCbs = 7;
	/**
	 * Indexed by serviceType; the name, not the number, is written as the service_type string of
	 * submit, data and cancel PDUs, and index 0 gives an empty string.
	 */
	public static final String[] serviceTypeNames = { "", "CMT", "CPT",
			"VMN", "VMA", "WAP", "USSD", "CBS" };
	public int serviceType = 0;
	public String systemType = "";
	public static final int tonUnknown = 0;
	public static final int tonInternational = 1;
	public static final int tonNational = 2;
	public static final int tonNetworkSpecific = 3;
	public static final int tonSubscriber = 4;
	public static final int tonAlphanumeric = 5;
	public static final int tonAbbreviated = 6;
	public int sourceTon = 0;
	public int destTon = 0;
	public static final int npiUnknown = 0;
	public static final int npiIsdn = 1;
	public static final int npiData = 3;
	public static final int npiTelex = 4;
	public static final int npiLandMobile = 6;
	public static final int npiNational = 8;
	public static final int npiPrivate = 9;
	public static final int npiErmes = 10;
	public static final int npiInternet = 14;
	public static final int npiWapClient = 18;
	public int sourceNpi = 1;
	public int destNpi = 1;
	/**
	 * Holds SmppRecipient entries; index 0 is the destination for submit_sm, data_sm and
	 * cancel_sm, and the whole list is used for submit_multi.
	 */
	public Vector recipients = new Vector();
	public static final int flagDefault = 0;
	public static final int flagAlternate = 1;
	public static final int[] flagValues = { 1, 2 };
	public static final int modeDefault = 0;
	public static final int modeStoreAndForward = 1;
	public static final int modeDatagram = 2;
	public static final int modeTransaction = 3;
	public int messageMode = 0;
	public static final int messageTypeDefault = 0;
	public static final int messageTypeSmscReceipt = 1;
	public static final int messageTypeEsmeAck = 2;
	/**
	 * esm_class bits for each messageType index; applySSLSettings ORs one in, and parseEsmClass
	 * searches this table to map bits back to an index.
	 */
	public static final int[] messageTypeEsmClassBits = { 0, 4, 32 };
	public int messageType = 0;
	public static final int ansiFeatureNone = 0;
	public static final int ansiFeatureOne = 1;
	public static final int ansiFeatureTwo = 2;
	public static final int ansiFeatureThree = 3;
	public int ansiSpecificFeatures = 0;
	public static final int gsmFeatureNone = 0;
	public static final int gsmFeatureOne = 1;
	public static final int gsmFeatureTwo = 2;
	public static final int gsmFeatureThree = 3;
	public int gsmSpecificFeatures = 0;
	public static final int mcReceiptNone = 0;
	public static final int mcReceiptDefault = 1;
	public static final int mcReceiptSuccess = 2;
	public static final int mcReceiptFailure = 3;
	public int mcReceipt = 0;
	public static final int smeAckNone = 0;
	public static final int smeAckDefault = 1;
	public static final int smeAckSuccess = 2;
	public static final int smeAckFailure = 3;
	public int smeAckReceipt = 0;
	public boolean intermediateNotification = false;
	public String validityPeriod = "";
	public String scheduledDelivery = "";
	private String hostName = "";
	public static final int priorityLevel0 = 0;
	public static final int priorityLevel1 = 1;
	public static final int priorityLevel2 = 2;
	public static final int priorityLevel3 = 3;
	public int priority = 1;
	public int protocolId = 0;
	public int dataCoding = 0;
	public String messageId = "";
	/**
	 * Holds the last complete incoming PDU, header included, once notifyDataIn has finished it;
	 * sendPduAndWait wraps it as the response.
	 */
	private byte[] responseBuffer = ByteConstants.EMPTY_BYTES;
	/**
	 * Collects the fixed 16-byte PDU header (length, command id, status, sequence) before the body
	 * size is known.
	 */
	private byte[] headerBuffer = new byte[16];
	/**
	 * Bytes collected so far of the PDU being assembled, counted across the header and body
	 * stages.
	 */
	private int bufferLength = 0;
	private PacketBuffer pdu;
	// Never set here: replies go out through the engine (the else branch below).
	private Object remoteHandler = null;
	/**
	 * Command id and status of the last incoming PDU, taken from its header in notifyDataIn.
	 */
	private int receivedCommandId = 0;
	private int receivedStatus = 0;
	/**
	 * Sequence number of the last matched response; sendPduAndWait sets it to -1 before sending so
	 * a previous value cannot end the new wait.
	 */
	private int responseSequence = 0;
	/**
	 * Reassembly stage in notifyDataIn: 0 reading the header, 1 reading the body, 2 PDU complete.
	 */
	private int readState = 0;
	/**
	 * Next sequence number to send; every write that allocates one post-increments it, so the last
	 * request sent has sequenceNumber - 1.
	 */
	private int sequenceNumber = 1;
	/**
	 * When true, submitShortMessage and exchangeRaw wait for the response; when false they return
	 * right after writing.
	 */
	private boolean synchronous = true;
	/**
	 * True while sendPduAndWait waits; notifyDataIn only treats a PDU as the awaited response
	 * while this is set.
	 */
	private boolean awaitingResponse = false;
	private static final byte[] zeroBytes = { 0, 0, 0, 0 };
	public String addressRange = "";
	public int bindMode = 0;
	public String messageInServiceType = "";
	public byte messageInSourceTon = 0;
	public byte messageInSourceNpi = 0;
	public String messageInSourceAddress = "";
	public byte messageInDestTon = 0;
	public byte messageInDestNpi = 0;
	public String messageInDestAddress = "";
	public byte messageInEsmClass = 0;
	public byte messageInProtocolId = 0;
	public byte messageInPriority = 0;
	public String messageInScheduledDelivery = "";
	public String messageInValidityPeriod = "";
	public byte messageInRegisteredDelivery = 0;
	public boolean messageInReplaceIfPresent = false;
	public byte messageInDataCoding = 0;
	public byte messageInSmDefaultMsgId = 0;
	public String messageInMessage = "";
	private String customTlv = "";
	private SmppEventListener listener = null;

	/**
	 * Applies the defaults from sendSocks5Bind and ignores any exception from them, then keeps the
	 * target as listener when it implements SmppEventListener.
	 */
	public SmppClient(Object target, Object owner) {
		super(target, owner);
		try {
			sendSocks5Bind();
		} catch (TelteTixException e) {
		}
		if (target instanceof SmppEventListener) {
			listener = ((SmppEventListener) target);
		}
	}

	/**
	 * Updates the listener before passing the target to the superclass, so a target that is not an
	 * SmppEventListener leaves the previous listener in place.
	 */
	public void attachEventTarget(Object target) {
		if (target instanceof SmppEventListener) {
			listener = ((SmppEventListener) target);
		}
		super.attachEventTarget(target);
	}

	/**
	 * True binds, opening the transport first if needed; false unbinds and closes, but only when
	 * the transport is connected.
	 */
	public void open(boolean address) {

		if (address) {

			sendSocks5Auth();
		} else if (isConnected2()) {
			disconnect();
		}
	}

	/**
	 * Returns true only when no synchronous request is waiting for its response.
	 */
	public boolean ensureSSLProvider() {
		return !awaitingResponse;
	}

	/**
	 * Changes the bind user id; refused while bound because the value is only sent in the bind
	 * PDU.
	 */
	public void toSocksAddress(String address) throws TelteTixException {
		if (connected) {
			throw new TelteTixException(errorInvalidState,
					"You cannot change UserId while connected.");
		}
		this.userId = address;
	}

	public void setPassword(String address) throws TelteTixException {
		if (connected) {
			throw new TelteTixException(errorInvalidState,
					"You cannot change Password while connected.");
		}
		this.password = address;
	}

	public void setRemoteHost2(String port) throws TelteTixException {
		setRemoteHost(port);
	}

	public String sendHttpConnect() {
		return super.remoteHost;
	}

	public void isJdkAtLeast(int port) throws TelteTixException {
		setRemotePort(port);
	}

	public int getAuthScheme() {
		return super.remotePort;
	}

	/**
	 * Accepts 0, 1 or 2 only; for example 3 throws code 202 and leaves bindMode unchanged.
	 */
	public void initFactory(int address) {
		if ((address >= 0) && (address < 3)) {

			bindMode = address;
		} else {
			throw new TelteTixException(202,
					"BindMode must be between 0 and 2.");
		}
	}

	/**
	 * Passing false resets bindMode to none (transceiver) even if the current mode is receiver.
	 */
	public void setBindAsTransmitter(boolean port) {
		if (port) {

			bindMode = bindModeTransmitter;
		} else {
			bindMode = bindModeNone;
		}
	}

	public boolean sendHttpConnectWithAuth() {
		return bindMode == bindModeTransmitter;
	}

	/**
	 * Passing false resets bindMode to none even if the current mode is transmitter.
	 */
	public void setBindAsReceiver(boolean port) {
		if (port) {
			bindMode = bindModeReceiver;
		} else {
			bindMode = bindModeNone;
		}
	}

	public boolean sendSocks4Connect() {
		return bindMode == bindModeReceiver;
	}

	/**
	 * Refused while bound; the value selects the interface version byte sent at the next bind.
	 */
	public void setSmppVersion(int port) throws TelteTixException {
		if (connected) {
			throw new TelteTixException(errorInvalidState,
					"You cannot change SMPPVersion while connected.");
		}
		if ((port >= 0) && (port <= 2)) {
			smppVersion = port;
		} else {
			throw new TelteTixException(errorUnsupportedVersion,
					"Unsupported SMPPVersion.");
		}
	}

	public void setMcReceipt(int port) throws TelteTixException {
		if ((port >= 0) && (port <= 3)) {
			mcReceipt = port;
		} else {
			throw new TelteTixException(errorInvalidArgument,
					"MC receipt must be between 0 and 3.");
		}
	}

	public void setSmeAcknowledgement(int port) throws TelteTixException {
		if ((port >= 0) && (port <= 3)) {
			smeAckReceipt = port;
		} else {
			throw new TelteTixException(errorInvalidArgument,
					"SME acknowledgement receipt must be between 0 and 3.");
		}
	}

	public void setPriority(int port) throws TelteTixException {
		if ((port >= 0) && (port <= 3)) {
			priority = port;
		} else {
			throw new TelteTixException(errorInvalidArgument,
					"Message Priority must be between 0 and 3.");
		}
	}

	/**
	 * The upper bound follows serviceTypeNames, so with its eight entries any value from 0 to 7 is
	 * accepted.
	 */
	public void setServiceType(int port) throws TelteTixException {
		if ((port >= 0) && (port < serviceTypeNames.length)) {
			serviceType = port;
		} else {
			throw new TelteTixException(errorInvalidArgument,
					"Service type must be between 0 and "
							+ (serviceTypeNames.length - 1) + ".");
		}
	}

	/**
	 * Compares the String length in characters against 12.
	 */
	public void setSystemType(String port) throws TelteTixException {
		if (port.length() <= 12) {
			systemType = port;
		} else {

			throw new TelteTixException(errorInvalidArgument,
					"System type cannot be longer than 12 bytes.");
		}
	}

	public SmppRecipient getRecipient(int port) throws TelteTixException {
		ensureRecipient(port);
		return (SmppRecipient) (recipients.elementAt(port));
	}

	/**
	 * Throws 202 for an index outside the list, and replaces a null slot with a default
	 * SmppRecipient, so getRecipient never returns null.
	 */
	public void ensureRecipient(int addr) throws TelteTixException {
		if ((addr < 0) || (addr >= recipients.size())) {
			throw new TelteTixException(202, "Invalid SMPPRecipientIndex.");
		}
		if (recipients.elementAt(addr) == null) {

			recipients.setElementAt(new SmppRecipient(), addr);
		}
	}

	public void addRecipient(SmppRecipient network) {

		recipients.add(network);
	}

	public void removeRecipient(int interfaceName) {
		recipients.removeElementAt(interfaceName);
	}

	/**
	 * Leaves exactly one recipient of type 0, which makes submitShortMessage choose submit_sm.
	 */
	public void setSingleRecipient(String port)
			throws TelteTixException {

		recipients.clear();

		recipients
				.add(new SmppRecipient(port, 0));
	}

	public String sendSocks4aConnect() throws TelteTixException {
		return getRecipient(0).address;
	}

	public void setMessageMode(int port) throws TelteTixException {
		if ((port >= 0) && (port <= 3)) {
			messageMode = port;
		} else {
			throw new TelteTixException(errorInvalidArgument,
					"MessageMode must be between 0 and 3.");
		}
	}

	public void setMessageType(int port) throws TelteTixException {
		if ((port >= 0) && (port <= 2)) {
			messageType = port;
		} else {
			throw new TelteTixException(errorInvalidArgument,
					"MessageType must be between 0 and 2.");
		}
	}

	public void setGsmSpecificFeatures(int port) {
		if ((port >= 0) && (port <= 3)) {
			gsmSpecificFeatures = port;
		} else {
			throw new TelteTixException(errorInvalidArgument,
					"GSMSpecificFeatures must be between 0 and 3.");
		}
	}

	public void setAnsiSpecificFeatures(int port) {
		if ((port >= 0) && (port <= 3)) {
			ansiSpecificFeatures = port;
		} else {
			throw new TelteTixException(errorInvalidArgument,
					"ANSISpecificFeatures must be between 0 and 3.");
		}
	}

	/**
	 * Supplies the source address written into outgoing PDUs; the value "localhost" in any case is
	 * replaced by getLocalHost().
	 */
	public String sendSocks5Greeting() {

		if (hostName.equalsIgnoreCase("localhost")) {

			return getLocalHost();
		}
		return hostName;
	}

	public void setHostName3(String network)
			throws TelteTixException {
		hostName = (network != null) ? network : "";
	}

	/**
	 * Handles one named property: a query returns the current value as text, and a set stores it
	 * and returns an empty string. Validated settings go through their setters and can throw.
	 * SourceTON, SourceNPI, DestinationTON, DestinationNPI, ProtocolId and DataCoding are stored
	 * without range checks. MessageIn properties match only on queries, so setting one falls
	 * through to the superclass, as do all unknown names.
	 */
	public String applyOption(ConfigProperty prop)
			throws TelteTixException {

		if (prop.isNamed("AddressRange")) {
			if (prop.queryOnly) {
				return addressRange;
			}

			addressRange = prop.value;
		} else if (prop.isNamed("SourceTON")) {
			if (prop.queryOnly) {
				return "" + sourceTon;
			}
			sourceTon = prop.intValue();

		} else if (prop.isNamed("SourceNPI")) {
			if (prop.queryOnly) {
				return "" + sourceNpi;
			}
			sourceNpi = prop.intValue();
		} else if (prop.isNamed("DestinationTON")) {
			if (prop.queryOnly) {
				return "" + destTon;
			}
			destTon = prop.intValue();
		} else if (prop.isNamed("DestinationNPI")) {
			if (prop.queryOnly) {
				return "" + destNpi;
			}
			destNpi = prop.intValue();
		} else if (prop.isNamed("ANSISpecificFeatures")) {
			if (prop.queryOnly) {
				return "" + ansiSpecificFeatures;
			}
			setAnsiSpecificFeatures(prop.intValue());
		} else if (prop.isNamed("GSMSpecificFeatures")) {
			if (prop.queryOnly) {
				return "" + gsmSpecificFeatures;
			}
			setGsmSpecificFeatures(prop.intValue());
		} else if (prop.isNamed("MessageMode")) {
			if (prop.queryOnly) {
				return "" + messageMode;
			}
			setMessageMode(prop.intValue());
		} else if (prop.isNamed("MessageType")) {
			if (prop.queryOnly) {
				return "" + messageType;
			}
			setMessageType(prop.intValue());
		} else if (prop.isNamed("ProtocolId")) {
			if (prop.queryOnly) {
				return "" + protocolId;
			}
			protocolId = prop.intValue();
		} else if (prop.isNamed("DataCoding")) {
			if (prop.queryOnly) {
				return "" + dataCoding;
			}
			dataCoding = prop.intValue();
		} else if (prop.isNamed("HexString")) {
			if (prop.queryOnly) {
				return "";
			}
			// Setting HexString converts the value with StringUtil.convertCharset mode 8 and
			// submits it at once, returning the message id, or the sequence number in asynchronous
			// mode.
			return submitShortMessage(StringUtil
					.toBytes(StringUtil.convertCharset(8, prop.value)));

		} else if (prop.isNamed("MCReceipt")) {
			if (prop.queryOnly) {
				return "" + mcReceipt;
			}
			setMcReceipt(prop.intValue());

		} else if (prop.isNamed("SMEAcknowledgement")) {
			if (prop.queryOnly) {
				return "" + smeAckReceipt;
			}
			setSmeAcknowledgement(prop.intValue());
		} else if (prop.isNamed("IntermediateNotification")) {
			if (prop.queryOnly) {
				return "" + intermediateNotification;
			}
			intermediateNotification = prop.booleanValue();
		} else if (prop.isNamed("BindAsTransmitter")) {
			if (prop.queryOnly) {
				return "" + sendHttpConnectWithAuth();
			}
			setBindAsTransmitter(prop.booleanValue());
		} else if (prop.isNamed("BindAsReceiver")) {
			if (prop.queryOnly) {
				return "" + sendSocks4Connect();
			}
			setBindAsReceiver(prop.booleanValue());
		} else if (prop.isNamed("SynchronousSendMessage")
				|| prop.isNamed("SynchronousSendCommand")) {
			if (prop.queryOnly) {
				return "" + synchronous;
			}
			synchronous = prop.booleanValue();
		} else if ((prop.isNamed("MessageInServiceType")) && (prop.queryOnly)) {
			return messageInServiceType;

		} else if ((prop.isNamed("MessageInSourceAddressTON"))
				&& (prop.queryOnly)) {
			return "" + messageInSourceTon;
		} else if ((prop.isNamed("MessageInSourceAddressNPI"))
				&& (prop.queryOnly)) {
			return "" + messageInSourceNpi;
		} else if ((prop.isNamed("MessageInSourceAddress"))
				&& (prop.queryOnly)) {
			return messageInSourceAddress;
		} else if ((prop.isNamed("MessageInDestinationAddressTON"))
				&& (prop.queryOnly)) {
			return "" + messageInDestTon;
		} else if ((prop.isNamed("MessageInDestinationAddressNPI"))
				&& (prop.queryOnly)) {
			return "" + messageInDestNpi;
		} else if ((prop.isNamed("MessageInDestinationAddress"))
				&& (prop.queryOnly)) {
			return messageInDestAddress;
		} else if ((prop.isNamed("MessageInESMClass")) && (prop.queryOnly)) {
			return "" + messageInEsmClass;
		} else if ((prop.isNamed("MessageInProtID")) && (prop.queryOnly)) {
			return "" + messageInProtocolId;
		} else if ((prop.isNamed("MessageInPriority")) && (prop.queryOnly)) {
			return "" + messageInPriority;
		} else if ((prop.isNamed("messageInScheduledDelivery"))
				&& (prop.queryOnly)) {
			return messageInScheduledDelivery;
		} else if ((prop.isNamed("MessageInValidityPeriod"))
				&& (prop.queryOnly)) {
			return messageInValidityPeriod;
		} else if ((prop.isNamed("MessageInRegisteredDelivery"))
				&& (prop.queryOnly)) {
			return "" + messageInRegisteredDelivery;
		} else if ((prop.isNamed("MessageInReplaceIfPresent"))
				&& (prop.queryOnly)) {
			return "" + messageInReplaceIfPresent;
		} else if ((prop.isNamed("MessageInDataCoding")) && (prop.queryOnly)) {
			return "" + messageInDataCoding;
		} else if ((prop.isNamed("MessageInSMDefaultMsgId"))
				&& (prop.queryOnly)) {
			return "" + messageInSmDefaultMsgId;
		} else if ((prop.isNamed("MessageInMessage")) && (prop.queryOnly)) {
			return messageInMessage;
		} else if (prop.isNamed("CustomTLV")) {
			if (prop.queryOnly) {
				return customTlv;
			}

			customTlv = prop.value;
		} else {
			return super.applyOption(prop);
		}
		return "";
	}

	/**
	 * Stops at 255 entries because submitShortMessage writes the destination count as one unsigned
	 * byte.
	 */
	public void addRecipientWithType(int address, String port)
			throws TelteTixException {
		if (recipients.size() < 255) {

			SmppRecipient network = new SmppRecipient(
					port, address);

			recipients.add(network);
		} else {
			throw new TelteTixException(errorInvalidArgument,
					"Cannot add recipient: already reached max recipient count.");
		}
	}

	/**
	 * Stores the credentials without the connected check made by the setters, then binds; when
	 * already bound the bind step does nothing.
	 */
	public void connect(String port, String address)
			throws TelteTixException {
		this.userId = port;
		this.password = address;

		sendSocks5Auth();
	}

	/**
	 * Binds once per connection: it opens the transport only if it is not already connected and
	 * then restarts the sequence at 1. It writes the bind body in field order and waits for the
	 * response. connected becomes true only after sendPdu returns, so a disconnect during the bind
	 * throws before the flag is set and before notifyConnected runs.
	 */
	public void sendSocks5Auth() throws TelteTixException {
		synchronized (lock) {
			if (!connected) {

				if (!isConnected2()) {
					sequenceNumber = 1;
					super.open(true);
				}
				pdu = new PacketBuffer();

				pdu.writeString(userId);
				pdu.writeString(password);
				pdu.writeString(systemType);
				pdu.writeByte(interfaceVersions[smppVersion]);
				pdu.writeUint8(sourceTon);
				pdu.writeUint8(sourceNpi);
				pdu.writeString(addressRange);
				// bind_transmitter = 2, bind_receiver = 1, bind_transceiver = 9
				switch (bindMode) {
				case bindModeTransmitter:
					sendPdu(2, pdu);
					break;
				case bindModeReceiver:
					sendPdu(1, pdu);
					break;
				case bindModeNone:
					sendPdu(9, pdu);
					break;
				}
				connected = true;
				notifyConnected(0, "OK.");
			}
		}
	}

	/**
	 * Sends unbind with throwError true, so a server that closes instead of replying does not
	 * raise errorDisconnected; connected is cleared either way.
	 */
	public void sendSocks5Connect() throws TelteTixException {
		// unbind
		sendPduAndWait(6, null, true);
		connected = false;
	}

	/**
	 * The finally block closes the transport even when the unbind throws.
	 */
	public void disconnect() throws TelteTixException {
		synchronized (lock) {
			try {
				if (connected) {
					sendSocks5Connect();
				}
			} finally {
				if (isConnected2()) {
					super.open(false);
				}
			}
		}
	}

	/**
	 * A null body makes writePdu send a 16-byte PDU with only the header, then waits for the
	 * reply.
	 */
	public void sendSocks5Command() throws TelteTixException {
		synchronized (lock) {
			// enquire_link
			sendPdu(21, (PacketBuffer) null);
		}
	}

	/**
	 * Sends a caller-built body under the given command id; synchronous mode returns the response
	 * bytes, and asynchronous mode returns ByteConstants.EMPTY_BYTES.
	 */
	public byte[] exchangeRaw(int port, byte[] address)
			throws TelteTixException {
		if (synchronous) {

			return sendPdu(port, new PacketBuffer(address))
					.toBytes();
		}

		sendPduNoWait(port, new PacketBuffer(address));
		return ByteConstants.EMPTY_BYTES;
	}

	public PacketBuffer sendPdu(int port, PacketBuffer network)
			throws TelteTixException {

		return sendPduAndWait(port, network, false);
	}

	/**
	 * Captures the sequence number before sendPduWithFlags increments it, then loops under the
	 * lock until notifyDataIn records that number or the transport drops. Example: with
	 * sequenceNumber 5 the request carries 5, the counter becomes 6, and a response with sequence
	 * 5 matches the sequenceNumber - 1 test in notifyDataIn. throwError true suppresses the
	 * disconnect exception. The return value wraps whatever responseBuffer holds at that moment.
	 */
	public PacketBuffer sendPduAndWait(int flags, PacketBuffer body,
			boolean throwError) throws TelteTixException {
		// Set before the write so that a reply arriving before the wait loop starts is still
		// accepted as the awaited response.
		awaitingResponse = true;
		reset();

		responseSequence = -1;

		int currentSequence = sequenceNumber;
		sendPduWithFlags(flags, 0, body);
		synchronized (lock) {
			while (awaitingResponse && isConnected2()) {

				pollResponse();
				// an error reported meanwhile (reportError: an error response and its status) ends the wait
				releaseOperation();

				awaitingResponse = (responseSequence != currentSequence);

				SyncUtil.lockWait(lock);
			}
			if (!isConnected2() && !throwError) {
				throw new TelteTixException(errorDisconnected,
						"Server disconnected before responding.");

			}
		}

		return new PacketBuffer(responseBuffer);
	}

	/**
	 * Writes with status 0 and does not wait; the sequence number used is not returned.
	 */
	public void sendPduNoWait(int port, PacketBuffer address)
			throws TelteTixException {

		writePdu(port, sequenceNumber++, 0, address);
	}

	public void sendPduWithFlags(int origin, int port,
			PacketBuffer address) throws TelteTixException {

		writePdu(origin, sequenceNumber++, port, address);
	}

	/**
	 * Builds the wire bytes and writes the four big-header words into bytes 0 to 15, the first
	 * being the total length. For example, a null body gives a 16-byte buffer whose length field
	 * is 16. The PDU is reported to the PI trail as outgoing (direction 0) before it is sent.
	 */
	public void writePdu(int port, int host, int address,
			PacketBuffer network) throws TelteTixException {

		byte[] buffer = (network != null) ? network.toBytes() : (new byte[16]);
		// PDU header: length, command id, status, sequence number
		StringUtil.writeUnsigned((long) buffer.length, buffer, 0, 4);
		StringUtil.writeUnsigned((long) port, buffer, 4, 4);
		StringUtil.writeUnsigned((long) address, buffer, 8, 4);
		StringUtil.writeUnsigned((long) host, buffer, 12, 4);

		String command = getCommandName(port);
		String status = getErrorText(address);

		onPiTrail(0, buffer, buffer.length, port, command, status, host);

		sendBytesWithFlag(buffer, 2);
	}

	/**
	 * Converts the text with StringUtil.toBytes and submits it.
	 */
	public String sendMessage(String address) throws TelteTixException {
		return submitShortMessage(StringUtil.toBytes(address));
	}

	/**
	 * Binds on demand and always unbinds again in finally when it did so. A single recipient of
	 * type 0 produces submit_sm; otherwise submit_multi lists each recipient with flag 1 plus TON,
	 * NPI and address for type 0, or flag 2 and the address alone. Synchronous mode returns the
	 * message id from the response. Asynchronous mode returns the sequence number used, for
	 * example "7" when sequenceNumber was 7 before the write.
	 */
	private String submitShortMessage(byte[] address)
			throws TelteTixException {
		// The byte length is checked before any bind, so an oversized body fails without touching
		// the connection.
		if (address.length > 255) {
			throw new TelteTixException(errorBodyTooLong,
					"Message body too long: cannot be longer than 255.");
		}
		boolean doRetval = false;

		if (!connected) {
			doRetval = true;
		}

		try {

			if (doRetval) {
				sendSocks5Auth();
			}
			int command;
			pdu = new PacketBuffer();
			pdu.writeString(serviceTypeNames[serviceType]);
			pdu.writeUint8(sourceTon);
			pdu.writeUint8(sourceNpi);
			pdu.writeString(sendSocks5Greeting());
			if ((recipients.size() == 1)
					&& (getRecipient(0).recipientType == 0))
			{
				// submit_sm
				command = 4;
				pdu.writeUint8(destTon);
				pdu.writeUint8(destNpi);
				pdu.writeString(getRecipient(0).address);
			} else {
				// submit_multi
				command = 33;
				pdu.writeUint8(recipients.size());
				for (int i = 0; i < recipients.size(); i++) {
					if (getRecipient(i).recipientType == 0)
					{
						pdu.writeUint8(1);
						pdu.writeUint8(destTon);
						pdu.writeUint8(destNpi);
						pdu.writeString(getRecipient(i).address);
					} else {
						pdu.writeUint8(2);
						pdu.writeString(getRecipient(i).address);
					}
				}
			}
			// The remaining fields follow submit_sm order: esm_class, protocol id, priority,
			// schedule, validity, registered delivery, replace-if-present false, data coding,
			// default message id 0 and the message body.
			pdu.writeUint8(applySSLSettings());
			pdu.writeUint8(protocolId);
			pdu.writeUint8(priority);
			pdu.writeString(scheduledDelivery);
			pdu.writeString(validityPeriod);
			pdu.writeByte(onFirewallReady());
			pdu.writeBoolean(false);
			pdu.writeUint8(dataCoding);
			pdu.writeUint8(0);
			pdu.writeBlob(address);
			if (customTlv.length() > 0) {
				pdu.writeTlv(StringUtil.toBytes(StringUtil
						.convertCharset(8, customTlv)));
			}
			if (synchronous) {
				PacketBuffer retPdu = sendPdu(command, pdu);
				// An empty payload means no response body was received, which is treated as a
				// disconnect.
				if (retPdu.getPayloadLength() == 0) {
					throw new TelteTixException(errorDisconnected,
							"Server disconnected before responding.");
				}
				messageId = retPdu.readString();

				// After the message id, a submit_multi response holds a count of failed
				// destinations, each with TON, NPI, address and a 32-bit status built from two
				// 16-bit reads; each failure goes to the listener as an error and is not thrown.
				if (command == 33) {
					byte length = retPdu.readByte();
					for (int i = 0; i < length; i++) {
						retPdu.readByte();
						retPdu.readByte();
						String network = retPdu.readString();
						int name = (retPdu.readUint16() << 16)
								| retPdu.readUint16();
						writeIndented(errorMessageFailed,
								"Message submission failed for \""
										+ network + "\": "
										+ getErrorText(name) + ".");
					}
				}

				return messageId;
			}
			int nRet = sequenceNumber;
			sendPduWithFlags(command, 0, pdu);
			return "" + nRet;
		} finally {
			if (doRetval) {
				disconnect();
			}
		}
	}

	/**
	 * Sends data_sm to recipient 0 with the payload carried as a TLV, so bodies up to 65535 bytes
	 * are allowed. It always waits for the response, whatever the synchronous flag says, and
	 * unbinds afterwards if it bound on demand.
	 */
	public String writeBytes(byte[] address) throws TelteTixException {
		if (address.length > 65535) {
			throw new TelteTixException(errorBodyTooLong,
					"Data body too long: cannot be longer than 65535.");
		}
		boolean doRetval = false;

		synchronized (lock) {
			try {

				if (!connected) {
					doRetval = true;
				}

				if (doRetval) {
					sendSocks5Auth();
				}
				pdu = new PacketBuffer();
				pdu.writeString(serviceTypeNames[serviceType]);
				pdu.writeUint8(sourceTon);
				pdu.writeUint8(sourceNpi);
				pdu.writeString(sendSocks5Greeting());
				pdu.writeUint8(destTon);
				pdu.writeUint8(destNpi);
				pdu.writeString(getRecipient(0).address);
				pdu.writeUint8(applySSLSettings());
				pdu.writeByte(onFirewallReady());
				// The byte after registered delivery is written as the constant 2, not as the
				// dataCoding setting.
				pdu.writeUint8(2);
				if (customTlv.length() > 0) {
					pdu.writeTlv(StringUtil.toBytes(StringUtil
							.convertCharset(8, customTlv)));
				}

				// message payload TLV (tag 1060) sent with data_sm (259)
				pdu.writeTagged(1060, address);
				messageId = sendPdu(259, pdu)
						.readString();
				return messageId;
			} finally {
				if (doRetval) {
					disconnect();
				}
			}
		}
	}

	/**
	 * Sends query_sm for a message id and the current source address, then reads the response as
	 * id, final date, state and error code and passes them to onMessageStatus.
	 */
	public void queryMessage(String message) throws TelteTixException {
		synchronized (lock) {
			pdu = new PacketBuffer();
			pdu.writeString(message);
			pdu.writeUint8(sourceTon);
			pdu.writeUint8(sourceNpi);
			pdu.writeString(sendSocks5Greeting());
			PacketBuffer retPdu = sendPdu(3,
					pdu);
			String from = retPdu.readString();
			String finalDate = retPdu.readString();
			int messageState = retPdu.readByte();
			int errorCode = retPdu.readByte();
			onMessageStatus(from, messageState, errorCode, finalDate);
		}
	}

	/**
	 * Sends cancel_sm for a message id, addressed from the current source to recipient 0, and
	 * waits for the reply; the reply body is not read.
	 */
	public void cancelMessage(String message) throws TelteTixException {
		synchronized (lock) {
			pdu = new PacketBuffer();
			pdu.writeString(serviceTypeNames[serviceType]);
			pdu.writeString(message);
			pdu.writeUint8(sourceTon);
			pdu.writeUint8(sourceNpi);
			pdu.writeString(sendSocks5Greeting());
			pdu.writeUint8(destTon);
			pdu.writeUint8(destNpi);
			pdu.writeString(getRecipient(0).address);
			sendPdu(8, pdu);
		}
	}

	/**
	 * Replaces a sent message with empty schedule and validity strings and the current
	 * registered-delivery bits; the 255 check counts characters, not encoded bytes.
	 */
	public void replaceMessage(String to, String network)
			throws TelteTixException {
		if (network.length() > 255) {
			throw new TelteTixException(errorBodyTooLong,
					"Message body too long: cannot be longer than 255.");
		}
		synchronized (lock) {
			pdu = new PacketBuffer();
			pdu.writeString(to);
			pdu.writeUint8(sourceTon);
			pdu.writeUint8(sourceNpi);
			pdu.writeString(sendSocks5Greeting());
			pdu.writeString("");
			pdu.writeString("");
			pdu.writeByte(onFirewallReady());
			pdu.writeBoolean(false);
			pdu.writeBlob(StringUtil.toBytes(network));
			sendPdu(7, pdu);
		}
	}

	/**
	 * Defaults applied by the constructor: empty session data, a timeout setting of 10, an empty
	 * remote host and port 2775.
	 */
	private void sendSocks5Bind() throws TelteTixException {
		setSslSessionData(ByteConstants.EMPTY_BYTES);
		setTimeoutSetting(10);

		setRemoteHost2("");

		isJdkAtLeast(2775);
	}

	/**
	 * Reassembles PDUs from chunks of any size. Example: with a 24-byte PDU arriving as 10 and
	 * then 20 bytes, the first chunk fills 10 header bytes. The second completes the header,
	 * allocates 24 bytes, copies 8 body bytes and processes the PDU. The last 6 bytes then start
	 * the next header in the same loop.
	 */
	public void notifyDataIn(byte[] port, boolean framing) {
		int bytesProcessed = 0;
		int remaining = port.length;
		while (remaining > 0) {

			if ((readState == 0) && (remaining > 0)) {
				int bytesToReadFromDataPorts = Math.min(headerBuffer.length
						- bufferLength, remaining);
				System.arraycopy(port, bytesProcessed, headerBuffer,
						bufferLength, bytesToReadFromDataPorts);
				bufferLength += bytesToReadFromDataPorts;
				bytesProcessed += bytesToReadFromDataPorts;
				remaining -= bytesToReadFromDataPorts;
				if (bufferLength == headerBuffer.length) {
					int length = StringUtil.readUnsigned(headerBuffer, 0, 4);
					// A length below 16 cannot hold the header; the state resets and the rest of
					// this chunk is dropped by the return.
					if (length < headerBuffer.length) {
						readState = 0;
						bufferLength = 0;
						reportError((Exception) new TelteTixException(
								errorMessageFailed,
								"SMPP protocol error: command length is invalid."));
						return;
					}
					// The buffer is sized to the declared length and starts with the header
					// already read, so body bytes are appended from offset 16.
					responseBuffer = new byte[length];
					System.arraycopy(headerBuffer, 0, responseBuffer, 0,
							bufferLength);
					readState = 1;
				}
			}
			if ((readState == 1) && (remaining > 0)) {
				int bytesToReadFromDataPorts = Math.min(responseBuffer.length
						- bufferLength, remaining);
				System.arraycopy(port, bytesProcessed, responseBuffer,
						bufferLength, bytesToReadFromDataPorts);
				bufferLength += bytesToReadFromDataPorts;
				bytesProcessed += bytesToReadFromDataPorts;
				remaining -= bytesToReadFromDataPorts;
			}
			// Also reached in the same pass after the header when the declared length is exactly
			// 16, which completes a body-less PDU.
			if (bufferLength == responseBuffer.length) {
				readState = 2;
			}
			if (readState == 2) {
				int network = StringUtil.readUnsigned(responseBuffer, 0, 4);
				receivedCommandId = StringUtil.readUnsigned(responseBuffer, 4,
						4);
				receivedStatus = StringUtil.readUnsigned(responseBuffer, 8, 4);
				int sequence = StringUtil.readUnsigned(responseBuffer, 12, 4);

				String command = getCommandName(receivedCommandId);
				String status = getErrorText(receivedStatus);

				// Reported as incoming (direction 1) before any handling, including PDUs with a
				// non-zero status.
				onPiTrail(1, responseBuffer, network, receivedCommandId,
						command, status, sequence);
				try {
					if (receivedStatus != 0) {
						reportError((Exception) new TelteTixException(
								errorMessageFailed,
								"SMPP protocol error: "
										+ getErrorText(receivedStatus) + "."));
					} else if (awaitingResponse
							&& ((receivedCommandId & 0x80000000) != 0)
							&& (sequence == sequenceNumber - 1))
					{

						responseSequence = sequence;
						synchronized (lock) {
							lock.notifyAll();
						}
					} else if (receivedCommandId == 5)
					{
						// DeliverSm (request)
						int esmClass = applySSLSettings();
						try {

							PacketBuffer reader = new PacketBuffer(
									responseBuffer);
							messageInServiceType = reader.readString();
							messageInSourceTon = reader.readByte();
							messageInSourceNpi = reader.readByte();
							messageInSourceAddress = reader.readString();
							messageInDestTon = reader.readByte();
							messageInDestNpi = reader.readByte();
							messageInDestAddress = reader.readString();
							messageInEsmClass = reader.readByte();
							messageInProtocolId = reader.readByte();
							messageInPriority = reader.readByte();
							messageInScheduledDelivery = reader.readString();
							messageInValidityPeriod = reader.readString();
							messageInRegisteredDelivery = reader.readByte();
							messageInReplaceIfPresent = reader.readBoolean();
							messageInDataCoding = reader.readByte();
							messageInSmDefaultMsgId = reader.readByte();
							messageInMessage = reader.readText();
							if ((messageInMessage.length() == 0)
									&& reader.hasRemaining())
							{

								// look for the message payload TLV (tag 1060)
								while (reader.hasRemaining()) {
									short type = reader.readShort();
									short length = reader.readShort();
									if (type == 1060)
									{
										messageInMessage = StringUtil
												.toText(reader.readBytes(length));
										break;
									}
									reader.skip(length);
								}
							}
							parseEsmClass(messageInEsmClass);
							onMessageIn(messageInSourceAddress,
									messageInScheduledDelivery,
									messageInValidityPeriod, messageInMessage);

							pdu = new PacketBuffer();
							// The response body is a single zero byte and reuses the incoming
							// sequence number, as a response must.
							pdu.writeUint8(0);
							// deliver_sm_resp (0x80000005)
							if (remoteHandler != null) {
								writePdu(
										-2147483643,
										sequence, 254,
										pdu);
							} else {
								writePdu(
										-2147483643,
										sequence, 0, pdu);
							}
						} finally {
							parseEsmClass(esmClass);
						}
					} else if (receivedCommandId == 21)
					{
						// enquire_link_resp (0x80000015)
						writePdu(-2147483627, sequence,
								0, null);
					} else {

						// Any other PDU only records its sequence and does not wake a waiting
						// sender.
						responseSequence = sequence;
					}
				} catch (TelteTixException e) {
					reportError((Exception) e);
				}
				// Reset after every complete PDU, even when handling threw, so the next bytes
				// start a new header.
				readState = 0;
				bufferLength = 0;
			}
		}
	}

	/**
	 * Forwards the event, code and description; the parameters argument is not passed on.
	 */
	public void notifyConnectionStatus(String connectionEvent, int statusCode, String description,
			String parameters) {
		if (listener != null) {
			listener.fireConnectionStatus(connectionEvent, statusCode, description);
		}
	}

	/**
	 * Fires only while bound, so the call made at the end of a bind reaches the listener only
	 * after connected has been set.
	 */
	public void notifyConnected(int outbuf, String firewallData) {
		if ((listener != null) && connected) {
			listener.fireConnected(outbuf, firewallData);
		}
	}

	/**
	 * Clears connected first, so the next send or bind starts a fresh bind rather than assuming a
	 * live session.
	 */
	public void notifyDisconnected(int outbuf, String firewallData) {
		connected = false;
		if (listener != null) {
			listener.fireDisconnected(outbuf, firewallData);
		}
	}

	public void writeIndented(int outbuf, String firewallData) {
		if (listener != null) {
			listener.fireError(outbuf, firewallData);
		}
	}

	public void onPiTrail(int destination, byte[] buffer, int length,
			int commandId, String description, String status, int seqNum) {
		if (listener != null) {
			listener.firePITrail(destination, buffer, length, commandId,
					description, status, seqNum);
		}
	}

	public void onMessageIn(String from, String unused, String unused2,
			String messageBody) {
		if (listener != null) {
			listener.fireMessageIn(from, unused, unused2, messageBody);
		}
	}

	public void onMessageStatus(String messageId, int messageState,
			int errorCode, String finalDate) {
		if (listener != null) {
			listener.fireMessageStatus(messageId, messageState, errorCode,
					finalDate);
		}
	}

	/**
	 * Packs the esm_class byte: mode in bits 0 and 1, message type bits from the table, ANSI
	 * features shifted by 3 and GSM features by 6. Example: mode 1, type 1 (4), ANSI 0 and GSM 1
	 * give 1 | 4 | 0 | 64 = 69.
	 */
	private int applySSLSettings() {
		return (messageMode | messageTypeEsmClassBits[messageType]
				| (ansiSpecificFeatures << 3) | (gsmSpecificFeatures << 6));
	}

	/**
	 * Inverse of applySSLSettings. Example: 69 gives GSM (64 >>> 6) = 1, ANSI 0, type bits 69 &
	 * 0x24 = 4 so messageType 1, and mode 1. Type bits not found in the table leave messageType
	 * unchanged.
	 */
	private void parseEsmClass(int esmClass) {
		gsmSpecificFeatures = (esmClass & 0xc0) >>> 6;
		ansiSpecificFeatures = (esmClass & 0x18) >>> 3;
		int type = esmClass & 0x24;
		for (int i = 0; i < messageTypeEsmClassBits.length; i++) {
			if (type == messageTypeEsmClassBits[i]) {
				messageType = i;
				break;
			}
		}
		messageMode = esmClass & 0x03;
	}

	/**
	 * Packs registered_delivery: MC receipt in bits 0 and 1, SME acknowledgement in bits 2 and 3,
	 * intermediate notification in bit 4. Example: 1, 2 and true give 1 | 8 | 16 = 25.
	 */
	private byte onFirewallReady() {
		byte registeredDelivery = 0;
		registeredDelivery |= (byte) (mcReceipt & 0x03);
		registeredDelivery |= (byte) ((smeAckReceipt & 0x03) << 2);
		registeredDelivery |= (byte) ((intermediateNotification ? 1 : 0) << 4);
		return registeredDelivery;
	}

	/**
	 * Maps an SMPP command_status value to text for errors and the PI trail; any value not listed
	 * gives a generic description instead of throwing.
	 */
	private String getErrorText(int statusValue) {
		String statusText = "";

		switch (statusValue) {
		case 0:
			statusText = "no error";
			break;
		case 1:
			statusText = "message length is invalid";
			break;
		case 2:
			statusText = "command length is invalid";
			break;
		case 3:
			statusText = "command id is invalid";
			break;
		case 4:
			statusText = "invalid bind status";
			break;
		case 5:
			statusText = "already bound";
			break;
		case 6:
			statusText = "invalid priority value";
			break;
		case 7:
			statusText = "invalid registered delivery value";
			break;
		case 8:
			statusText = "MC error (system unavailable)";
			break;
		case 10:
			statusText = "invalid source address";
			break;
		case 11:
			statusText = "invalid destination address";
			break;
		case 12:
			statusText = "invalid message id";
			break;
		case 13:
			statusText = "bind operation failed";
			break;
		case 14:
			statusText = "invalid password";
			break;
		case 15:
			statusText = "invalid user id";
			break;
		case 17:
			statusText = "cancel operation failed";
			break;
		case 19:
			statusText = "replace operation failed";
			break;
		case 20:
			statusText = "message queue full";
			break;
		case 21:
			statusText = "invalid service type";
			break;
		case 51:
			statusText = "invalid number of recipients";
			break;
		case 52:
			statusText = "invalid distribution list name";
			break;
		case 64:
			statusText = "invalid recipient type";
			break;
		case 66:
			statusText = "submit with replace option invalid";
			break;
		case 67:
			statusText = "invalid esm class";
			break;
		case 68:
			statusText = "cannot submit to distribution list";
			break;
		case 69:
			statusText = "submit operation failed";
			break;
		case 72:
			statusText = "invalid source TON (Type Of Number)";
			break;
		case 73:
			statusText = "invalid source NPI (Numbering Plan Indicator)";
			break;
		case 80:
			statusText = "invalid destination TON (Type Of Number)";
			break;
		case 81:
			statusText = "invalid destination NPI (Numbering Plan Indicator)";
			break;
		case 83:
			statusText = "invalid system type";
			break;
		case 84:
			statusText = "invalid replace if present value";
			break;
		case 85:
			statusText = "invalid number of messages";
			break;
		case 88:
			statusText = "message throttled (exceeded message limit)";
			break;
		case 97:
			statusText = "invalid scheduled delivery value";
			break;
		case 98:
			statusText = "invalid expiration date";
			break;
		case 99:
			statusText = "invalid message id";
			break;
		case 100:
			statusText = "receiver temporary application error (retry message)";
			break;
		case 101:
			statusText = "receiver permanent application error (do not retry message)";
			break;
		case 102:
			statusText = "receiver reject errpr (message rejected)";
			break;
		case 103:
			statusText = "query operation failed";
			break;
		case 192:
			statusText = "error in TLV options";
			break;
		case 193:
			statusText = "TLV not allowed for this PDU";
			break;
		case 194:
			statusText = "invalid TLV length";
			break;
		case 195:
			statusText = "missing an expected TLV";
			break;
		case 196:
			statusText = "invalid TLV value";
			break;
		case 254:
			statusText = "delivery failure";
			break;
		case 255:
			statusText = "unknown error";
			break;
		case 256:
			statusText = "unauthorized use of service type";
			break;
		case 257:
			statusText = "operation prohibited due to use";
			break;
		case 258:
			statusText = "service type unavailable";
			break;
		case 259:
			statusText = "service type denied due to use";
			break;
		case 260:
			statusText = "invalid data coding scheme";
			break;
		case 261:
			statusText = "invalid source address sub unit";
			break;
		case 262:
			statusText = "invalid destination address sub unit";
			break;
		case 263:
			statusText = "invalid broadcast frequency interval";
			break;
		case 264:
			statusText = "invalid broadcast alias name";
			break;
		case 265:
			statusText = "invalid broadcast area format";
			break;
		case 266:
			statusText = "invalid number of broadcast areas";
			break;
		case 267:
			statusText = "invalid broadcast content type";
			break;
		case 268:
			statusText = "invalid broadcast message class";
			break;
		case 269:
			statusText = "broadcast operation failed";
			break;
		case 270:
			statusText = "query broadcast operation failed";
			break;
		case 271:
			statusText = "cancel broadcast operation failed";
			break;
		default:
			statusText = "no error description available";
		}
		return statusText;
	}

	/**
	 * Strips the response bit before the lookup and appends " Response" afterwards, so 0x80000004
	 * gives "Submit SM Response"; unknown ids give "Unrecognized command".
	 */
	private String getCommandName(int commandId) {
		String status = "";

		// the high bit marks a response PDU
		boolean isResponse = (commandId & 0x80000000) == Integer.MIN_VALUE;
		if (isResponse) {

			commandId &= 0x7fffffff;
		}
		switch (commandId) {
		case 0:
			status = "No Operation";
			break;
		case 1:
			status = "Bind As Receiver";
			break;
		case 2:
			status = "Bind As Transmitter";
			break;
		case 3:
			status = "Query SM";
			break;
		case 4:
			status = "Submit SM";
			break;
		case 5:
			status = "Deliver SM";
			break;
		case 6:
			status = "Unbind";
			break;
		case 7:
			status = "Replace SM";
			break;
		case 8:
			status = "Cancel SM";
			break;
		case 9:
			status = "Bind As Transceiver";
			break;
		case 21:
			status = "Enquire Link";
			break;
		case 33:
			status = "Submit Multi";
			break;
		case 259:
			status = "Data SM";
			break;
		default:
			status = "Unrecognized command";
			break;
		}
		if (isResponse) {
			status += " Response";
		}
		return status;
	}
}
