/*
 * Implements an SMPP client on top of ConnectionBase. Public fields and validating setters hold
 * bind and message settings, which bind, the submit methods, queryMessage, cancelMessage and
 * replaceMessage pack into SmppPdu bodies. Each outgoing PDU passes through sendPdu, which stamps
 * a 16-byte header carrying length, command id, status and an incrementing sequence number.
 * Synchronous calls go through sendRequest, which pumps processEvents until processReceived has
 * rebuilt a response with the matching sequence. processReceived also answers deliver_sm and
 * enquire_link and stores incoming message attributes, and readHeader exposes all of this as named
 * properties.
 */
package MiteRex;

import java.util.Arrays;
import java.util.Vector;

public class SmppClient extends ConnectionBase {
   /**
    * Error codes carried by the ControlExceptions this class throws or reports. processReceived
    * also uses 620 for non-zero command statuses and malformed lengths found in received PDUs.
    */
   public static final int ERR_SUBMIT_FAILED       = 620;
   public static final int ERR_ALREADY_BOUND       = 621;
   public static final int ERR_DISCONNECTED        = 622;
   public static final int ERR_INVALID_ARGUMENT    = 623;
   public static final int ERR_UNSUPPORTED_VERSION = 624;
   public static final int ERR_BODY_TOO_LONG       = 625;

   /**
    * Bind credentials. setUserId and setPassword reject changes while bound, but bind(String,
    * String) and direct field writes still assign them.
    */
   public String userId = "";
   public String password = "";

   // Interface version constraints.
   public static final int BIND_TRANSCEIVER = 0;
   public static final int BIND_TRANSMITTER = 1;
   public static final int BIND_RECEIVER    = 2;

   /**
    * Indexed by smppVersion, which setSmppVersion keeps within 0 to 2. bind writes the selected
    * byte as the interface version field right after the system type.
    */
   public static final byte INTERFACE_VERSIONS[] = { 'P', '4', '3' };
   public int smppVersion = 0;

   /**
    * Set by bind once its request returns. Cleared by unbind and by notifyDisconnected. It guards
    * the credential and version setters and decides whether a submit binds and disconnects on its
    * own.
    */
   private boolean bound = false;

   // Message destination address constraints.
   public static final int TYPE_UNKNOWN          = 0;
   public static final int TYPE_INTERNATIONAL    = 1;
   public static final int TYPE_NATIONAL         = 2;
   public static final int TYPE_NETWORK_SPECIFIC = 3;
   public static final int TYPE_SUBSCRIBER       = 4;
   public static final int TYPE_ALPHANUMERIC     = 5;
   public static final int TYPE_ABBREVIATED      = 6;
   public static final int TYPE_RESERVED         = 7;

   /**
    * Indexed by serviceType, which setServiceType checks against this array's length. Index 0
    * writes an empty null-terminated string.
    */
   public static final String SERVICE_TYPES[] = { "", "CMT", "CPT", "VMN", "VMA", "WAP", "USSD", "CBS" };
   public int serviceType = 0;
   /**
    * setSystemType limits it to 12 characters. bind writes it after the password.
    */
   public String systemType = "";

   // Number plan definitions.
   public static final int NPI_UNKNOWN      = 0;
   public static final int NPI_ISDN         = 1;
   public static final int NPI_DATA         = 2;
   public static final int NPI_TELEX        = 3;
   public static final int NPI_LAND_MOBILE  = 4;
   public static final int NPI_NATIONAL     = 5;
   public static final int NPI_PRIVATE      = 6;
   /**
    * Written as single bytes with writeByteInt. readHeader assigns these and the NPI fields
    * without range checks.
    */
   public int sourceTon = 0;
   public int destTon = 0;

   // Data transfer command constraints.
   public static final int CMD_NO_OP               = 0;
   public static final int CMD_BIND_RECEIVER       = 1;
   public static final int CMD_QUERY_SM            = 3;
   public static final int CMD_SUBMIT_SM           = 4;
   public static final int CMD_UNBIND              = 6;
   public static final int CMD_CANCEL_SM           = 8;
   public static final int CMD_BIND_TRANSCEIVER    = 9;
   public static final int CMD_RESERVED_10         = 10;
   public static final int CMD_RESERVED_14         = 14;
   public static final int CMD_RESERVED_18         = 18;

   private static final byte NULL_BYTE[] = { 0 };
   public int sourceNpi = NPI_ISDN;
   public int destNpi = NPI_ISDN;
   /**
    * Holds HddsEs1Message entries, which getRecipient casts. A single entry with recipientType 0
    * makes submitShortMessage send submit_sm; any other list sends submit multi. Null slots are
    * filled by ensureRecipient.
    */
   public Vector recipients = new Vector<>();

   // Message encoding constraints.
   public static final int FLAG_OFF              = 0;
   public static final int FLAG_ON               = 1;
   public static final int DEFAULT_MODES[]        = { FLAG_ON, 2 };

   public static final int MODE_DEFAULT           = 0;
   public static final int MODE_STORE_AND_FORWARD = 1;
   public static final int MODE_DATAGRAM          = 2;
   public static final int MODE_TRANSACTION       = 3;
   /**
    * Bits 0-1 of esm_class, combined in buildEsmClass.
    */
   public int messageMode = 0;

   public static final int TYPE_NORMAL           = 0;
   public static final int TYPE_DELIVERY_RECEIPT = 1;
   public static final int TYPE_ACK              = 2;
   /**
    * esm_class bits for each messageType index: 0 adds nothing, 1 sets 0x04, 2 sets 0x20.
    * parseEsmClass maps masked bits back to an index.
    */
   public static final int ESM_TYPE_BITS[]        = { 0x00, 0x04, 0x20 };
   public int messageType = 0;

   public static final int ANSI_FEATURE_NONE        = 0;
   public static final int ANSI_FEATURE_1           = 1;
   public static final int ANSI_FEATURE_2           = 2;
   public static final int ANSI_FEATURE_3           = 3;
   /**
    * Shifted into esm_class bits 3-4 by buildEsmClass.
    */
   public int ansiFeatures = 0;

   public static final int GSM_FEATURE_NONE        = 0;
   public static final int GSM_FEATURE_1           = 1;
   public static final int GSM_FEATURE_2           = 2;
   public static final int GSM_FEATURE_3           = 3;
   /**
    * Shifted into esm_class bits 6-7 by buildEsmClass.
    */
   public int gsmFeatures = 0;

   public static final int MC_RECEIPT_0            = 0;
   public static final int MC_RECEIPT_1            = 1;
   public static final int MC_RECEIPT_2            = 2;
   public static final int MC_RECEIPT_3            = 3;
   /**
    * buildRegisteredDelivery packs mcReceipt into bits 0-1, smeAck into bits 2-3 and
    * intermediateNotification into bit 4.
    */
   public int mcReceipt = 0;

   public static final int SME_ACK_0               = 0;
   public static final int SME_ACK_1               = 1;
   public static final int SME_ACK_2               = 2;
   public static final int SME_ACK_3               = 3;
   public int smeAck = 0;
   public boolean intermediateNotification = false;

   /**
    * Written verbatim as null-terminated strings in submit bodies; their format is not checked
    * here.
    */
   public String validityPeriod = "";
   public String scheduleDeliveryTime = "";

   // Bind/SubmitMessage-specific Attributes.
   private static final byte ZERO_WORD[] = { 0, 0, 0, 0 };
   /**
    * Sent as the source address in submit, query, cancel and replace bodies through getHostName.
    * Empty by default.
    */
   private String hostName = "";
   public static final int PRIORITY_0 = 0;
   public static final int PRIORITY_1 = 1;
   public static final int PRIORITY_2 = 2;
   public static final int PRIORITY_3 = 3;
   public int priority = 1;
   public int protocolId = 0;
   public int dataCoding = 0;
   /**
    * Message id from the last synchronous submitShortMessage or submitData reply.
    */
   public String responseMessageId = "";

   public int bindMode = BIND_TRANSCEIVER;
   public String addressRange = "";

   // Attributes of incoming messages.
   public String inServiceType = "";
   /**
    * The in* fields are filled by processReceived from each deliver_sm and read back through
    * readHeader's MessageIn* names. Each new delivery overwrites all of them.
    */
   public byte inSourceTon = 0;
   public String inSourceAddress = "";
   public byte inSourceNpi = 0;
   public byte inDestTon = 0;
   public byte inDestNpi = 0;
   public String inDestAddress = "";
   public byte inEsmClass = 0;
   public byte inProtocolId = 0;
   public byte inPriority = 0;
   public String inScheduledDelivery = "";
   public String inValidityPeriod = "";
   public byte inRegisteredDelivery = 0;
   public boolean inReplaceIfPresent = false;
   public byte inDataCoding = 0;
   public byte inSmDefaultMsgId = 0;
   public String inMessage = "";

   // Data structures to support packet receive logic.
   private byte pduBuffer[] = EMPTY_BYTES;
   /**
    * pduBuffer holds the PDU being rebuilt, header included. sendRequest also wraps it to return
    * the latest received PDU. pduLength is the command length announced in that PDU's header.
    */
   private int pduLength = 0;
   /**
    * Sized in the constructor to 16 bytes: four 4-byte fields for length, command id, status and
    * sequence.
    */
   private byte headerBuffer[] = null;
   /**
    * Bytes collected so far for the current PDU. In state 0 it counts header bytes only; in state
    * 1 it counts the total, header included.
    */
   private int headerFill = 0;
   /**
    * Scratch body shared by the request builders and the deliver_sm acknowledgement. Each builder
    * replaces it before writing.
    */
   private SmppPdu requestPdu = null;
   /** Never set: deliver_sm is acknowledged with status 0. */
   private Object responseHandler = null;
   /**
    * Command id and status of the PDU most recently dispatched by processReceived.
    */
   private int commandId = 0;
   private int commandStatus = 0;

   /**
    * Sequence of the last matched or unclassified received PDU. sendRequest resets it to -1 and
    * waits until it equals the sequence it sent.
    */
   private int responseSequence = 0;
   /**
    * 0 means collecting the header, 1 collecting the body, 2 complete and ready to dispatch.
    */
   private int receiveState = 0;
   /**
    * Next outgoing sequence number. Each sendPdu call without an explicit number post-increments
    * it, so right after sending, the request's number is sequenceNumber - 1.
    */
   private int sequenceNumber = 0;

   /**
    * When false, sendCommand and submitShortMessage send and return without waiting for a reply.
    */
   private boolean synchronous = true;
   /**
    * True while sendRequest waits. isIdle returns its inverse, and processReceived matches replies
    * only while it is set.
    */
   private boolean awaitingResponse = false;
   private SmppListener listener = null;

   /**
    * Errors from applyDefaults are swallowed, so construction never fails on them. Events go only
    * to a SmppListener; otherwise the notify methods do nothing.
    */
   public SmppClient(Object eventListenerObject, Object responseHandlerObject) {
      super(eventListenerObject, responseHandlerObject);
      headerBuffer = new byte[16];
      try {
         // Sets an empty delimiter, timeout 10, an empty host and port 2775 through the base
         // setters; a failure in one of them is ignored.
         applyDefaults();
      }
      catch (ControlException ce) {
      }

      if (eventListenerObject instanceof SmppListener) {
         listener = (SmppListener) eventListenerObject;
      }
   }

   /**
    * A non-SmppListener object is still passed to the base, but any earlier SmppListener
    * stays in place.
    */
   public void setEventListener(Object eventListenerObject) {
      if (eventListenerObject instanceof SmppListener) {
         listener = (SmppListener) eventListenerObject;
      }
      super.setListeners(eventListenerObject);
   }

   /**
    * Passing true binds, and bind opens the socket itself when needed. Passing false goes through
    * disconnect, so a bound session is unbound before closing.
    */
   public void setConnected(boolean bound) {
      if (bound) {
         bind();
      } 
      else if (isConnected()) {
         disconnect();
      }
   }

   public boolean isIdle() {
      return !awaitingResponse;
   }

   public void setUserId(String userId) throws ControlException {
      // Checked against the bind state, not the socket, so the id can be changed while connected
      // but not yet bound.
      if (bound) {
         throw new ControlException(ERR_ALREADY_BOUND, "You cannot change UserId while connected.");
      }
      else {
         this.userId = userId;
      }
   }

   public void setPassword(String password) throws ControlException {
      if (bound) {
         throw new ControlException(ERR_ALREADY_BOUND, "You cannot change Password while connected.");
      }
      else {
         this.password = password;
      }
   }

   // Property Settings.
   public void setHost(String host) throws ControlException {
      setRemoteHost(host);
   }

   public String getHost() {
      return remoteHost;
   }

   public void setPort(int port) throws ControlException {
      setRemotePort(port);
   }

   public int getPort() {
      return remotePort;
   }

   public void setBindMode(int bindMode) {
      // Accepts only the three BIND_* values 0 to 2. An out-of-range value throws and leaves
      // bindMode unchanged.
      if (bindMode >= 0 && bindMode < 3) {
         this.bindMode = bindMode;
      }
      else {
         throw new ControlException(202, "BindMode must be between 0 and 2.");
      }
   }

   public void setBindTransmitter(boolean bindAs) {
      // Passing false falls back to transceiver, even if receiver mode had been selected.
      // setBindReceiver does the same in the other direction.
      if (bindAs) {
         bindMode = BIND_TRANSMITTER;
      }
      else {
         bindMode = BIND_TRANSCEIVER;
      }
   }

   public boolean isBindTransmitter() {
      return bindMode == BIND_TRANSMITTER;
   }

   public void setBindReceiver(boolean bindAs) {
      if (bindAs) {
         bindMode = BIND_RECEIVER;
      }
      else {
         bindMode = BIND_TRANSCEIVER;
      }
   }

   public boolean isBindReceiver() {
      return bindMode == BIND_RECEIVER;
   }

   public void setSmppVersion(int version) throws ControlException {
      // The bound check comes first, so a valid version is still rejected during a session. bind
      // indexes INTERFACE_VERSIONS with this value.
      if (bound) {
         throw new ControlException(ERR_ALREADY_BOUND, "You cannot change SMPPVersion while connected.");
      }
      else if (version >= 0 && version <= 2) {
         this.smppVersion = version;
      }
      else {
         throw new ControlException(ERR_UNSUPPORTED_VERSION, "Unsupported SMPPVersion.");
      }
   }

   public void setMcReceipt(int mcReceipt) throws ControlException {
      if (mcReceipt >= 0 && mcReceipt <= 3) {
         this.mcReceipt = mcReceipt;
      }
      else {
         throw new ControlException(ERR_INVALID_ARGUMENT, "MC receipt must be between 0 and 3.");
      }
   }

   public void setSmeAck(int smeAck) throws ControlException {
      if (smeAck >= 0 && smeAck <= 3) {
         this.smeAck = smeAck;
      }
      else {
         throw new ControlException(ERR_INVALID_ARGUMENT, "SME acknowledgement receipt must be between 0 and 3.");
      }
   }

   public void setPriority(int priority) throws ControlException {
      if (priority >= 0 && priority <= 3) {
         this.priority = priority;
      }
      else {
         throw new ControlException(ERR_INVALID_ARGUMENT, "Message Priority must be between 0 and 3.");
      }
   }

   public void setServiceType(int serviceType) throws ControlException {
      // Keeps the index inside SERVICE_TYPES, so the array lookups in submit and cancel cannot go
      // out of bounds.
      if (serviceType >= 0 && serviceType < SERVICE_TYPES.length) {
         this.serviceType = serviceType;
      }
      else {
         throw new ControlException(ERR_INVALID_ARGUMENT, "Service type must be between 0 and " + (SERVICE_TYPES.length - 1) + ".");
      }
   }

   public void setSystemType(String systemType) throws ControlException {
      // Counts Java characters, not encoded bytes.
      if (systemType.length() > 12) {
         throw new ControlException(ERR_INVALID_ARGUMENT, "System type cannot be longer than 12 bytes.");
      }
      else {
         this.systemType = systemType;
      }
   }

   public HddsEs1Message getRecipient(int index) throws ControlException {
      // ensureRecipient validates the index and replaces a null slot with an empty HddsEs1Message.
      // As a result, an in-range index never yields null here.
      ensureRecipient(index);
      return (HddsEs1Message) recipients.elementAt(index);
   }

   public void ensureRecipient(int index) throws ControlException {
      // A list of size 0 rejects every index, including 0.
      if (index >= 0 && index < recipients.size()) {
         if (recipients.elementAt(index) == null) {
            recipients.setElementAt(new HddsEs1Message(), index);
         }
      }
      else {
         throw new ControlException(202, "Invalid SMPPRecipientIndex.");
      }
   }

   public void addRecipient(HddsEs1Message recipient) {
      // No 255-entry cap here, unlike addRecipient(int, String). A null argument is stored and
      // later replaced by ensureRecipient.
      recipients.add(recipient);
   }

   public void removeRecipient(int index) {
      // The index goes straight to Vector.removeElementAt, so a bad index throws the Vector's own
      // exception, not a ControlException.
      recipients.removeElementAt(index);
   }

   public void setRecipient(String address) throws ControlException {
      // Replaces the whole list with one recipient of type 0, so the next submitShortMessage uses
      // submit_sm with destTon and destNpi.
      recipients.clear();
      recipients.add(new HddsEs1Message(address, 0));
   }

   public String getRecipientAddress() throws ControlException {
      // Throws ControlException when the list is empty.
      return getRecipient(0).address;
   }

   public void setMessageMode(int messageMode) throws ControlException {
      if (messageMode >= 0 && messageMode <= 3) {
         this.messageMode = messageMode;
      }
      else {
         throw new ControlException(ERR_INVALID_ARGUMENT, "MessageMode must be between 0 and 3.");
      }
   }

   public void setMessageType(int messageType) throws ControlException {
      if (messageType >= 0 && messageType <= 2) {
         this.messageType = messageType;
      }
      else {
         throw new ControlException(ERR_INVALID_ARGUMENT, "MessageType must be between 0 and 2.");
      }
   }

   public void setGsmFeatures(int gsmFeatures) {
      if (gsmFeatures >= 0 && gsmFeatures <= 3) {
         this.gsmFeatures = gsmFeatures;
      }
      else {
         throw new ControlException(ERR_INVALID_ARGUMENT, "GSMSpecificFeatures must be between 0 and 3.");
      }
   }

   public void setAnsiFeatures(int ansiFeatures) {
      if (ansiFeatures >= 0 && ansiFeatures <= 3) {
         this.ansiFeatures = ansiFeatures;
      }
      else {
         throw new ControlException(ERR_INVALID_ARGUMENT, "ANSISpecificFeatures must be between 0 and 3.");
      }
   }

   public String getHostName() {
      // The comparison ignores case. A literal "localhost" is swapped for the base class's
      // getLocalHost value each time it is read.
      if (hostName.equalsIgnoreCase("localhost")) {
         return getLocalHost();
      }
      else {
         return hostName;
      }
   }

   public void setHostName(String hostName) throws ControlException {
      // Null is stored as an empty string, so getHostName never dereferences null.
      this.hostName = (hostName == null) ? "" : hostName;
   }

   public String readHeader(NameValuePair property) throws ControlException {
      // Acts as a property get/set by name. A valueless property returns the current value as
      // text. A valued one applies it, through the validating setter where one exists, and falls
      // through to return an empty string. MessageIn* names are read-only: with a value they do
      // not match here and go to the base class, like unknown names.
      if (property.matchesName("AddressRange")) {
         if (property.valueless) {
            return addressRange;
         }
         else {
            this.addressRange = property.value;
         }
      }
      else if (property.matchesName("SourceTON")) {
         if (property.valueless) {
            return "" + sourceTon;
         }
         else {
            // Raw assignment without a range check, unlike the feature, mode and type branches
            // that use setters.
            this.sourceTon = property.asInt();
         }
      }
      else if (property.matchesName("SourceNPI")) {
         if (property.valueless) {
            return "" + sourceNpi;
         }
         else {
            this.sourceNpi = property.asInt();
         }
      }
      else if (property.matchesName("DestinationTON")) {
         if (property.valueless) {
            return "" + destTon;
         }
         else {
            this.destTon = property.asInt();
         }
      }
      else if (property.matchesName("DestinationNPI")) {
         if (property.valueless) {
            return "" + destNpi;
         }
         else {
            this.destNpi = property.asInt();
         }
      }
      else if (property.matchesName("ANSISpecificFeatures")) {
         if (property.valueless) {
            return "" + ansiFeatures;
         }
         else {
            setAnsiFeatures(property.asInt());
         }
      }
      else if (property.matchesName("GSMSpecificFeatures")) {
         if (property.valueless) {
            return "" + gsmFeatures;
         }
         else {
            setGsmFeatures(property.asInt());
         }
      }
      else if (property.matchesName("MessageMode")) {
         if (property.valueless) {
            return "" + messageMode;
         }
         else {
            setMessageMode(property.asInt());
         }
      }
      else if (property.matchesName("MessageType")) {
         if (property.valueless) {
            return "" + messageType;
         }
         else {
            setMessageType(property.asInt());
         }
      }
      else if (property.matchesName("ProtocolId")) {
         if (property.valueless) {
            return "" + protocolId;
         }
         else {
            this.protocolId = property.asInt();
         }
      }
      else if (property.matchesName("DataCoding")) {
         if (property.valueless) {
            return "" + dataCoding;
         }
         else {
            this.dataCoding = property.asInt();
         }
      }
      else if (property.matchesName("HexString")) {
         if (property.valueless) {
            return "";
         }
         else {
            // Submits the decoded bytes as a short message, so the 255-byte limit and the
            // bind-and-disconnect rule of submitShortMessage apply. Returns the message id, or the
            // sequence number in asynchronous mode.
            return submitShortMessage(StringUtil.toBytes(StringUtil.decode(8, property.value)));
         }
      }
      else if (property.matchesName("MCReceipt")) {
         if (property.valueless) {
            return "" + mcReceipt;
         }
         else {
            setMcReceipt(property.asInt());
         }
      }
      else if (property.matchesName("SMEAcknowledgement")) {
         if (property.valueless) {
            return "" + smeAck;
         }
         else {
            setSmeAck(property.asInt());
         }
      }
      else if (property.matchesName("IntermediateNotification")) {
         if (property.valueless) {
            return "" + intermediateNotification;
         }
         else {
            this.intermediateNotification = property.asBoolean();
         }
      }
      else if (property.matchesName("BindAsTransmitter")) {
         if (property.valueless) {
            return "" + isBindTransmitter();
         }
         else {
            setBindTransmitter(property.asBoolean());
         }
      }
      else if (property.matchesName("BindAsReceiver")) {
         if (property.valueless) {
            return "" + isBindReceiver();
         }
         else {
            setBindReceiver(property.asBoolean());
         }
      }
      else if (property.matchesName("SynchronousSendMessage") || property.matchesName("SynchronousSendCommand")) {
         // Both property names read and write the same synchronous flag.
         if (property.valueless) {
            return "" + synchronous;
         }
         else {
            this.synchronous = property.asBoolean();
         }
      }
      else if (property.matchesName("MessageInServiceType") && property.valueless) {
         return inServiceType;
      }
      else if (property.matchesName("MessageInSourceAddressTON") && property.valueless) {
         return "" + inSourceTon;
      }
      else if (property.matchesName("MessageInSourceAddressNPI") && property.valueless) {
         return "" + inSourceNpi;
      }
      else if (property.matchesName("MessageInSourceAddress") && property.valueless) {
         return inSourceAddress;
      }
      else if (property.matchesName("MessageInDestinationAddressTON") && property.valueless) {
         return "" + inDestTon;
      }
      else if (property.matchesName("MessageInDestinationAddressNPI") && property.valueless) {
         return "" + inDestNpi;
      }
      else if (property.matchesName("MessageInDestinationAddress") && property.valueless) {
         return inDestAddress;
      }
      else if (property.matchesName("MessageInESMClass") && property.valueless) {
         return "" + inEsmClass;
      }
      else if (property.matchesName("MessageInProtID") && property.valueless) {
         return "" + inProtocolId;
      }
      else if (property.matchesName("MessageInPriority") && property.valueless) {
         return "" + inPriority;
      }
      else if (property.matchesName("messageInScheduledDelivery") && property.valueless) {
         return inScheduledDelivery;
      }
      else if (property.matchesName("MessageInValidityPeriod") && property.valueless) {
         return inValidityPeriod;
      }
      else if (property.matchesName("MessageInRegisteredDelivery") && property.valueless) {
         return "" + inRegisteredDelivery;
      }
      else if (property.matchesName("MessageInReplaceIfPresent") && property.valueless) {
         return "" + inReplaceIfPresent;
      }
      else if (property.matchesName("MessageInDataCoding") && property.valueless) {
         return "" + inDataCoding;
      }
      else if (property.matchesName("MessageInSMDefaultMsgId") && property.valueless) {
         return "" + inSmDefaultMsgId;
      }
      else if (property.matchesName("MessageInMessage") && property.valueless) {
         return inMessage;
      }
      else {
         // Names not handled here, and MessageIn* names given a value, are resolved by
         // ConnectionBase.
         return super.readHeader(property);
      }

      // Reached after every setter branch, so a successful set returns an empty string.
      return "";
   }

   // Driver Methods.
   public void addRecipient(int cat, String address) throws ControlException {
      // Allows at most 255 entries: with 254 present the add succeeds, and at 255 it throws. cat
      // becomes recipientType, which submitShortMessage turns into flag 1 (TON, NPI and address)
      // for 0 or flag 2 (address only) otherwise.
      if (recipients.size() < 0xFF) {
         HddsEs1Message hddsEs1Message = new HddsEs1Message(address, cat);
         recipients.add(hddsEs1Message);
      }
      else {
         throw new ControlException(ERR_INVALID_ARGUMENT, "Cannot add recipient: already reached max recipient count.");
      }
   }

   public void bind(String userId, String password) throws ControlException {
      // Assigns without the bound check of the setters. If already bound, bind() returns at once,
      // so the new values are stored but not sent.
      this.userId = userId;
      this.password = password;
      this.bind();
   }

   public void bind() throws ControlException {
      // Under lock, connects if needed, then sends user id, password, system type, interface
      // version byte, source TON/NPI and address range with the command chosen by bindMode, and
      // waits for the reply. If the server drops before answering, sendRequest throws and bound
      // stays false. bound is set before notifyConnected because that method only fires while
      // bound.
      synchronized (lock) {
         if (!bound) {
            if (!isConnected()) {
               super.setConnected(true);
            }

            requestPdu = new SmppPdu();
            requestPdu.writeNullTerminatedString(userId);
            requestPdu.writeNullTerminatedString(password);
            requestPdu.writeNullTerminatedString(systemType);
            requestPdu.writeByte(INTERFACE_VERSIONS[smppVersion]);
            requestPdu.writeByteInt(sourceTon);
            requestPdu.writeByteInt(sourceNpi);
            requestPdu.writeNullTerminatedString(addressRange);

            switch (bindMode) {
               case BIND_TRANSCEIVER:
                  sendRequest(CMD_BIND_TRANSCEIVER, requestPdu);
                  break;
               case BIND_TRANSMITTER:
                  // 2 is the id that commandName reports as Bind As Transmitter.
                  sendRequest(2, requestPdu);
                  break;
               case BIND_RECEIVER:
                  sendRequest(CMD_BIND_RECEIVER, requestPdu);
                  break;
               default:
            }

            bound = true;
            notifyConnected(0, "OK.");
         }
      }
   }

   public void unbind() throws ControlException {
      // defer is true, so a server that closes the link instead of replying does not cause a
      // throw. bound is cleared only when sendRequest returns.
      sendRequest(CMD_UNBIND, null, true);
      bound = false;
   }

   public void disconnect() throws ControlException {
      // The finally block closes the base connection even when unbind throws; the exception still
      // propagates afterwards.
      synchronized (lock) {
         try {
            if (bound) {
               unbind();
            }
         }
         finally {
            if (isConnected()) {
               super.setConnected(false);
            }
         }
      }
   }

   public void enquireLink() throws ControlException {
      synchronized (lock) {
         // 21 is 0x15, which commandName calls Enquire Link. A null body makes sendPdu send a bare
         // 16-byte header, and the call waits for the reply.
         sendRequest(21, (SmppPdu) null);
      }
   }

   public byte[] sendCommand(int commandId, byte[] pdu) throws ControlException {
      // sendPdu overwrites the first 16 bytes of the serialized body with the header. Synchronous
      // mode returns the reply's bytes. Otherwise the PDU goes out under the next sequence number
      // and an empty array comes back with no reply tracking.
      if (synchronous) {
         SmppPdu packetBuffer = sendRequest(commandId, new SmppPdu(pdu));
         return packetBuffer.toByteArray();
      }
      else {
         sendWithoutResponse(commandId, new SmppPdu(pdu));
         return EMPTY_BYTES;
      }
   }

   public SmppPdu sendRequest(int commandId, SmppPdu pdu) throws ControlException {
      // Same as the three-argument form with defer false, so a lost connection throws.
      return sendRequest(commandId, pdu, false);
   }

   public SmppPdu sendRequest(int commandId, SmppPdu pdu, boolean defer) throws ControlException {
      // Sends with status 0 and waits for the matching reply. Example: sequenceNumber 7 gives seq
      // 7; the PDU goes out as 7 and the counter becomes 8. A response with sequence 7 then
      // matches sequenceNumber - 1 in processReceived and ends the wait.
      if (!isConnected()) {
         throw new ControlException(ERR_NOT_CONNECTED, "Action impossible while not connected.");
      }
      awaitingResponse = true;
      // Cleared so a stale value from an earlier reply cannot end this wait early.
      responseSequence = -1;
      int seq = sequenceNumber;
      try {
         sendPdu(commandId, 0, pdu);
      }
      catch (ControlException e) {
         // Cleared before rethrowing so isIdle and processReceived do not act as if a reply were
         // pending.
         awaitingResponse = false;
         throw e;
      }

      synchronized (lock) {
         // Pump events until the response with the saved sequence number arrives.
         while (awaitingResponse && isConnected()) {
            try {
               // processEvents comes from the base class. processReceived sets responseSequence
               // when a matching reply has been rebuilt.
               processEvents();
            }
            catch (ControlException e) {
               awaitingResponse = false;
               throw e;
            }
            awaitingResponse = responseSequence != seq;
            // Wakes other threads waiting on lock after each pass.
            MapUtil.wake(lock);
         }
         awaitingResponse = false;

         // With defer false, a lost connection throws. With defer true, the method returns a
         // wrapper over whatever pduBuffer last held.
         if (!isConnected() && !defer) {
            throw new ControlException(ERR_DISCONNECTED, "Server disconnected before responding.");
         }
      }

      return new SmppPdu(pduBuffer);
   }

   public void sendWithoutResponse(int commandId, SmppPdu pdu) throws ControlException {
      // Uses the next sequence number and status 0 but never waits, so replies are only recorded
      // by processReceived.
      sendPdu(commandId, sequenceNumber++, 0, pdu);
   }

   public void sendPdu(int commandId, int commandStatus, SmppPdu pdu) throws ControlException {
      // Draws the next sequence number from the shared counter. sendRequest reads the counter
      // before calling this.
      sendPdu(commandId, sequenceNumber++, commandStatus, pdu);
   }

   public void sendPdu(int commandId, int sequenceNumber, int commandStatus, SmppPdu pdu) throws ControlException {
      // Writes length (the whole array, header included), command id, status and sequence as
      // 4-byte fields at offsets 0, 4, 8 and 12, so body content must start at offset 16. Example:
      // a null body for command 21 with sequence 5 becomes 16 bytes: 16, 21, 0, 5. The listener
      // sees the PDU (direction 0) before it is written out.
      byte[] req;

      if (pdu != null) {
         req = pdu.toByteArray();
      }
      else {
         req = new byte[16];
      }

      StringUtil.putInt((long) req.length, req, 0, 4);
      StringUtil.putInt((long) commandId, req, 4, 4);
      StringUtil.putInt((long) commandStatus, req, 8, 4);
      StringUtil.putInt((long) sequenceNumber, req, 12, 4);
      String commandName = commandName(commandId);
      String commandStatusText = errorText(commandStatus);
      notifyPdu(0, req, req.length, commandId, commandName, commandStatusText, sequenceNumber);

      super.sendBytesWithMode(req, 2);
   }

   public String submitText(String text) throws ControlException {
      // Converts the text with StringUtil.toBytes; the 255 limit then applies to the converted
      // bytes.
      return submitShortMessage(StringUtil.toBytes(text));
   }

   private String submitShortMessage(byte[] body) throws ControlException {
      // Checked before any binding, so an oversized body never opens a connection.
      if (body.length > 255) {
         throw new ControlException(ERR_BODY_TOO_LONG, "Message body too long: cannot be longer than 255.");
      }

      // If not bound, binds first, and the finally block disconnects afterwards, so a single
      // submit leaves the link closed. A bind that throws still runs the finally.
      boolean autoBind = !bound;
      // 33 is 0x21, which commandName calls Submit Multi. It switches to submit_sm only for a
      // single type-0 recipient.
      int servicePrimitive = 33;

      try {
         if (autoBind) {
            bind();
         }

         requestPdu = new SmppPdu();
         requestPdu.writeNullTerminatedString(SERVICE_TYPES[serviceType]);
         requestPdu.writeByteInt(sourceTon);
         requestPdu.writeByteInt(sourceNpi);
         requestPdu.writeNullTerminatedString(getHostName());

         // Example: one recipient of type 0 sends command 4 with destTon, destNpi and its address.
         // Two recipients send command 33 with count byte 2, then each entry as flag 1 plus TON,
         // NPI and address, or flag 2 plus address.
         if (recipients.size() == 1 && getRecipient(0).recipientType == 0) {
            servicePrimitive = CMD_SUBMIT_SM;
            requestPdu.writeByteInt(destTon);
            requestPdu.writeByteInt(destNpi);
            requestPdu.writeNullTerminatedString(getRecipient(0).address);
         }
         else {
            // The count is one byte; addRecipient(int, String) keeps it to at most 255. An empty
            // list writes count 0.
            requestPdu.writeByteInt(recipients.size());

            for (int i = 0; i < recipients.size(); i++) {
               if (getRecipient(i).recipientType == 0) {
                  requestPdu.writeByteInt(1);
                  requestPdu.writeByteInt(destTon);
                  requestPdu.writeByteInt(destNpi);
                  requestPdu.writeNullTerminatedString(getRecipient(i).address);
               }
               else {
                  requestPdu.writeByteInt(2);
                  requestPdu.writeNullTerminatedString(getRecipient(i).address);
               }
            }
         }

         requestPdu.writeByteInt(buildEsmClass());
         requestPdu.writeByteInt(protocolId);
         requestPdu.writeByteInt(priority);
         requestPdu.writeNullTerminatedString(scheduleDeliveryTime);
         requestPdu.writeNullTerminatedString(validityPeriod);
         // Then come the registered-delivery byte, a false boolean, the data coding byte, a zero
         // byte, and the length-prefixed body.
         requestPdu.writeByte(buildRegisteredDelivery());
         requestPdu.writeBoolean(false);
         requestPdu.writeByteInt(dataCoding);
         requestPdu.writeByteInt(0);
         requestPdu.writeLengthPrefixedBytes(body);

         if (!synchronous) {
            // The sequence is read before sendPdu increments it, so the returned string is the
            // number the PDU was sent under.
            int seq = sequenceNumber;
            sendPdu(servicePrimitive, 0, requestPdu);
            return "" + seq;
         }

         SmppPdu response = sendRequest(servicePrimitive, requestPdu);

         // An empty reply is treated like a dropped connection.
         if (response.getLength() == 0) {
            throw new ControlException(ERR_DISCONNECTED, "Server disconnected before responding.");
         }

         responseMessageId = response.readNullTerminatedString();

         // Only a submit multi reply carries this list: a count byte, then per entry a TON byte,
         // an NPI byte, a string and a 4-byte error code. Each entry fires ERR_SUBMIT_FAILED
         // through the listener, and the call still returns the message id.
         if (servicePrimitive == 33) {
            int unsentSize = response.readByte();

            for (int i = 0; i < unsentSize; i++) {
               int unsentTon = response.readByte();
               int unsentNpi = response.readByte();
               String messageId = response.readNullTerminatedString();
               int errorCode = response.readInt();
               fireError(ERR_SUBMIT_FAILED, "Message submission failed for \"" + messageId + "\": " + errorText(errorCode) + ".");
            }
         }

         return responseMessageId;
      }
      finally {
         if (autoBind) {
            disconnect();
         }
      }
   }

   public String submitData(byte[] body) throws ControlException {
      // Runs entirely under lock, binds and disconnects like submitShortMessage, and waits for the
      // reply whatever synchronous holds. It sends command 259 (0x103, Data SM in commandName) to
      // recipient 0 only, with the body in a writeField entry tagged 1060. It throws when the
      // recipient list is empty.
      if (body.length > 65535) {
         throw new ControlException(ERR_BODY_TOO_LONG, "Data body too long: cannot be longer than 65535.");
      }

      boolean autoBind = false;

      synchronized (lock) {
         try {
            // Read inside the lock so another thread cannot bind between the check and the bind
            // call.
            autoBind = !bound;

            if (autoBind) {
               bind();
            }

            requestPdu = new SmppPdu();
            requestPdu.writeNullTerminatedString(SERVICE_TYPES[serviceType]);
            requestPdu.writeByteInt(sourceTon);
            requestPdu.writeByteInt(sourceNpi);
            requestPdu.writeNullTerminatedString(getHostName());
            requestPdu.writeByteInt(destTon);
            requestPdu.writeByteInt(destNpi);
            requestPdu.writeNullTerminatedString(getRecipient(0).address);
            requestPdu.writeByteInt(buildEsmClass());
            requestPdu.writeByte(buildRegisteredDelivery());
            requestPdu.writeByteInt(2);
            requestPdu.writeField(1060, body);
            SmppPdu response = sendRequest(259, requestPdu);
            responseMessageId = response.readNullTerminatedString();
            return responseMessageId;
         }
         finally {
            if (autoBind) {
               disconnect();
            }
         }
      }
   }

   public void queryMessage(String messageId) throws ControlException {
      // Sends command 3 (Query SM) with the message id and the source address, then reads the
      // reply as an id, a string and two bytes. The bytes go to notifyMessageStatus as final
      // status and error code, and the string as its error text.
      synchronized (lock) {
         requestPdu = new SmppPdu();
         requestPdu.writeNullTerminatedString(messageId);
         requestPdu.writeByteInt(sourceTon);
         requestPdu.writeByteInt(sourceNpi);
         requestPdu.writeNullTerminatedString(getHostName());
         SmppPdu response = sendRequest(CMD_QUERY_SM, requestPdu);
         String responseId = response.readNullTerminatedString();
         String statusText = response.readNullTerminatedString();
         notifyMessageStatus(responseId, response.readByte(), response.readByte(), statusText);
      }
   }

   public void cancelMessage(String messageId) throws ControlException {
      // Sends command 8 (Cancel SM) addressed to recipient 0 and ignores the reply body. It throws
      // when the recipient list is empty. Unlike the submits, it neither binds on its own nor
      // checks bound.
      synchronized (lock) {
         requestPdu = new SmppPdu();
         requestPdu.writeNullTerminatedString(SERVICE_TYPES[serviceType]);
         requestPdu.writeNullTerminatedString(messageId);
         requestPdu.writeByteInt(sourceTon);
         requestPdu.writeByteInt(sourceNpi);
         requestPdu.writeNullTerminatedString(getHostName());
         requestPdu.writeByteInt(destTon);
         requestPdu.writeByteInt(destNpi);
         requestPdu.writeNullTerminatedString(getRecipient(0).address);
         sendRequest(CMD_CANCEL_SM, requestPdu);
      }
   }

   public void replaceMessage(String messageId, String text) throws ControlException {
      // The limit counts characters before conversion. Command 7 is Replace SM in commandName. The
      // body holds the message id, source address, two empty strings, the registered-delivery
      // byte, a false boolean and the length-prefixed text, and the reply is ignored.
      if (text.length() > 255) {
         throw new ControlException(ERR_BODY_TOO_LONG, "Message body too long: cannot be longer than 255.");
      }

      synchronized (lock) {
         requestPdu = new SmppPdu();
         requestPdu.writeNullTerminatedString(messageId);
         requestPdu.writeByteInt(sourceTon);
         requestPdu.writeByteInt(sourceNpi);
         requestPdu.writeNullTerminatedString(getHostName());
         requestPdu.writeNullTerminatedString("");
         requestPdu.writeNullTerminatedString("");
         requestPdu.writeByte(buildRegisteredDelivery());
         requestPdu.writeBoolean(false);
         requestPdu.writeLengthPrefixedBytes(StringUtil.toBytes(text));
         sendRequest(7, requestPdu);
      }
   }

   private void applyDefaults() throws ControlException {
      // Called once from the constructor. The empty host stays in place until setHost is called.
      setDelimiter(EMPTY_BYTES);
      setTimeout(10);
      setHost("");
      setPort(2775);
   }

   // Packet receive logic.
   public void processReceived(byte dataBytes[], boolean eom) {
      // Rebuilds PDUs from chunks of any size and loops until dataBytes is used up, so one chunk
      // may finish several PDUs or part of one. State carries over between calls. Example: a
      // 100-byte PDU arriving as 40 then 60 bytes: the header takes 16, pduBuffer is sized
      // min(100, 40)=40 and gets 24 body bytes. The next 60 grow it to max(100, min(100, 80))=100
      // and complete it.
      int position = 0;
      int remainingLen = dataBytes.length;
      int fillSize = 0;

      while (remainingLen > 0) {
         if (receiveState == 0 && remainingLen > 0) {
            fillSize = Math.min(headerBuffer.length - headerFill, remainingLen);
            System.arraycopy(dataBytes, position, headerBuffer, headerFill, fillSize);
            headerFill += fillSize;
            position += fillSize;
            remainingLen -= fillSize;

            if (headerFill == headerBuffer.length) {
               int length = StringUtil.getInt(headerBuffer, 0, 4);

               // A length below 16 cannot hold its own header. The state is reset, a protocol
               // error is reported, the connection is closed and the rest of this chunk is
               // dropped.
               if (length < headerBuffer.length) {
                  receiveState = 0;
                  headerFill = 0;
                  reportError(new ControlException(ERR_SUBMIT_FAILED, "SMPP protocol error: " + errorText(0x2) + "."));

                  try {
                     if (isConnected()) {
                        super.setConnected(false);
                     }
                  }
                  catch (ControlException e) {
                     reportError(e);
                  }

                  return;
               }

               // The buffer grows as data arrives, up to the announced length.
               pduLength = length;
               // Allocates only what has arrived so far, not the full announced length, and copies
               // in the complete header.
               pduBuffer = new byte[Math.min(length, headerFill + remainingLen)];
               System.arraycopy(headerBuffer, 0, pduBuffer, 0, headerFill);
               receiveState = 1;
            }
         }

         if (receiveState == 1 && remainingLen > 0) {
            fillSize = Math.min(pduLength - headerFill, remainingLen);

            if (pduBuffer.length < headerFill + fillSize) {
               // Grows by doubling, capped at pduLength and never below what this chunk needs.
               int newSize = Math.max(headerFill + fillSize, (int) Math.min((long) pduLength, 2L * pduBuffer.length));
               pduBuffer = Arrays.copyOf(pduBuffer, newSize);
            }

            System.arraycopy(dataBytes, position, pduBuffer, headerFill, fillSize);
            headerFill += fillSize;
            position += fillSize;
            remainingLen -= fillSize;
         }

         // A 16-byte PDU arrives here with headerFill 16 and no body needed, so it completes on
         // the same pass.
         if (receiveState == 1 && headerFill == pduLength) {
            receiveState = 2;
         }

         if (receiveState == 2) {
            int size = StringUtil.getInt(pduBuffer, 0, 4);
            commandId = StringUtil.getInt(pduBuffer, 4, 4);
            commandStatus = StringUtil.getInt(pduBuffer, 8, 4);
            int sequence = StringUtil.getInt(pduBuffer, 12, 4);
            String commandName = commandName(commandId);
            String commandStatusText = errorText(commandStatus);
            notifyPdu(1, pduBuffer, size, commandId, commandName, commandStatusText, sequence);

            try {
               // A non-zero status is reported as ERR_SUBMIT_FAILED with its text and is not
               // dispatched further.
               if (commandStatus != 0) {
                  reportError(new ControlException(ERR_SUBMIT_FAILED, "SMPP protocol error: " + errorText(commandStatus) + "."));
               }
               else if (awaitingResponse && (commandId & 0x80000000) != 0 && sequence == sequenceNumber - 1) {
                  responseSequence = sequence;
                  MapUtil.wake(lock);
               }
               else if (commandId == 5) {
                  // deliver_sm (5). parseEsmClass writes the incoming bits into the shared
                  // outgoing mode, type and feature fields, so the current values are packed first
                  // and restored in the finally block, even if reading or acknowledging fails.
                  int esmClass = buildEsmClass();

                  try {
                     // Reads the body fields in deliver_sm order into the in* fields, replacing
                     // the previous delivery.
                     PacketBuffer pduBuffer2 = new SmppPdu(pduBuffer);
                     inServiceType = pduBuffer2.readNullTerminatedString();
                     inSourceTon = pduBuffer2.readByte();
                     inSourceNpi = pduBuffer2.readByte();
                     inSourceAddress = pduBuffer2.readNullTerminatedString();
                     inDestTon = pduBuffer2.readByte();
                     inDestNpi = pduBuffer2.readByte();
                     inDestAddress = pduBuffer2.readNullTerminatedString();
                     inEsmClass = pduBuffer2.readByte();
                     inProtocolId = pduBuffer2.readByte();
                     inPriority = pduBuffer2.readByte();
                     inScheduledDelivery = pduBuffer2.readNullTerminatedString();
                     inValidityPeriod = pduBuffer2.readNullTerminatedString();
                     inRegisteredDelivery = pduBuffer2.readByte();
                     inReplaceIfPresent = pduBuffer2.readBoolean();
                     inDataCoding = pduBuffer2.readByte();
                     inSmDefaultMsgId = pduBuffer2.readByte();
                     inMessage = StringUtil.toText(pduBuffer2.readLengthPrefixedBytes());
                     // The byte is sign-extended to int, but parseEsmClass masks only the low
                     // eight bits, so a high bit set still decodes correctly.
                     parseEsmClass(inEsmClass);
                     notifyMessageIn(inSourceAddress, inScheduledDelivery, inValidityPeriod, inMessage);
                     requestPdu = new SmppPdu();
                     requestPdu.writeByteInt(0);

                     // Acknowledge the delivered message.
                     if (responseHandler != null) {
                        // -2147483643 is 0x80000005, which commandName calls Deliver SM Response.
                        // The acknowledgement reuses the delivery's sequence instead of the
                        // counter.
                        sendPdu(-2147483643, sequence, 254, requestPdu);
                     }
                     else {
                        sendPdu(-2147483643, sequence, 0, requestPdu);
                     }
                  }
                  finally {
                     parseEsmClass(esmClass);
                  }
               }
               else if (commandId == 21) {
                  // Handle EnquireLink.
                  sendPdu(-2147483627, sequence, 0, null);
               }
               else {
                  // Any other PDU, such as a reply with no waiter or another sequence, only
                  // records its sequence for sendRequest to compare.
                  responseSequence = sequence;
               }
            }
            catch (ControlException e) {
               // Send failures while answering are reported rather than thrown, so the loop
               // continues with the remaining bytes.
               reportError(e);
            }

            // Reset for the next PDU whatever the dispatch outcome.
            receiveState = 0;
            headerFill = 0;
         }
      }
   }

   // Event handlers.
   public void notifyConnectionStatus(String connectionEvent, int statusCode, String description, String intermediaryAddr) {
      // The intermediary address is not forwarded to the listener.
      if (listener != null) {
         listener.fireConnectionStatus(connectionEvent, statusCode, description);
      }
   }

   public void notifyConnected(int statusCode, String description) {
      // Fires only while bound, so a call made before bind sets bound produces no event.
      if (listener != null && bound) {
         listener.fireConnected(statusCode, description);
      }
   }

   public void notifyDisconnected(int statusCode, String description) {
      // Cleared before notifying, so after a server-side drop the credential setters work again
      // and the next submit binds on its own.
      bound = false;

      if (listener != null) {
         listener.fireDisconnected(statusCode, description);
      }
   }

   public void fireError(int errorCode, String description) {
      if (listener != null) {
         listener.fireError(errorCode, description);
      }
   }

   public void notifyPdu(int direction, byte[] pdu, int size, int commandId, String commandName, String commandStatus, int sequenceNumber) {
      // direction is 0 for PDUs sent by sendPdu and 1 for PDUs received by processReceived.
      if (listener != null) {
         listener.firePITrail(direction, pdu, size, commandId, commandName, commandStatus, sequenceNumber);
      }
   }

   public void notifyMessageIn(String sourceAddress, String scheduleDeliveryTime, String validityPeriod, String message) {
      if (listener != null) {
         listener.fireMessageIn(sourceAddress, scheduleDeliveryTime, validityPeriod, message);
      }
   }

   public void notifyMessageStatus(String messageId, int finalStatus, int errorCode, String errorText) {
      if (listener != null) {
         listener.fireMessageStatus(messageId, finalStatus, errorCode, errorText);
      }
   }

   // Private methods.
   private int buildEsmClass() {
      // Example: mode 1, type 1 (0x04), ANSI 2 (0x10) and GSM 1 (0x40) give 0x55.
      return messageMode | ESM_TYPE_BITS[messageType] | (ansiFeatures << 3) | (gsmFeatures << 6);
   }

   private void parseEsmClass(int esmClass) {
      // Inverse of buildEsmClass: 0x55 gives GSM 1, ANSI 2, type bits 0x04 (index 1) and mode 1.
      // If the type bits match no entry, such as 0x24, messageType keeps its previous value.
      gsmFeatures = (esmClass & 0xC0) >>> 6;
      ansiFeatures = (esmClass & 0x18) >>> 3;
      int typeBits = esmClass & 0x24;

      for (int i = 0; i < ESM_TYPE_BITS.length; i++) {
         if (typeBits == ESM_TYPE_BITS[i]) {
            messageType = i;
            break;
         }
      }

      messageMode = esmClass & 0x03;
   }

   private byte buildRegisteredDelivery() {
      // Example: mcReceipt 2, smeAck 1 and intermediateNotification true give 2 | 4 | 16 = 0x16.
      return ((byte) ((byte) ((byte) (mcReceipt & 0x03) | (byte) ((smeAck &0x03) << 2)) | (byte) ((intermediateNotification ? 1 : 0) << 4)));
   }

   private String errorText(int commandStatus) {
      // Maps SMPP command_status codes to text. Any unlisted code gets the generic message below.
      switch (commandStatus) {
         case 0x0: return "no error";
         case 0x1: return "message length is invalid";
         case 0x2: return "command length is invalid";
         case 0x3: return "command id is invalid";
         case 0x4: return "invalid bind status";
         case 0x5: return "already bound";
         case 0x6: return "invalid priority value";
         case 0x7: return "invalid registered delivery value";
         case 0x8: return "MC error (system unavailable)";
         case 0xA: return "invalid source address";
         case 0xB: return "invalid destination address";
         case 0xC: return "invalid message id";
         case 0xD: return "bind operation failed";
         case 0xE: return "invalid password";
         case 0xF: return "invalid user id";
         case 0x11: return "cancel operation failed";
         case 0x12: return "replace operation failed";
         case 0x13: return "message queue full";
         case 0x15: return "invalid service type";
         case 0x33: return "invalid number of recipients";
         case 0x34: return "invalid distribution list name";
         case 0x40: return "invalid recipient type";
         case 0x42: return "submit with replace option invalid";
         case 0x43: return "invalid esm class";
         case 0x44: return "cannot submit to distribution list";
         case 0x45: return "submit operation failed";
         case 0x48: return "invalid source TON (Type Of Number)";
         case 0x49: return "invalid source NPI (Numbering Plan Indicator)";
         case 0x50: return "invalid destination TON (Type Of Number)";
         case 0x51: return "invalid destination NPI (Numbering Plan Indicator)";
         case 0x53: return "invalid system type";
         case 0x54: return "invalid replace if present value";
         case 0x55: return "invalid number of messages";
         case 0x58: return "message throttled (exceeded message limit)";
         case 0x61: return "invalid scheduled delivery value";
         case 0x62: return "invalid expiration date";
         case 0x63: return "invalid message id";
         case 0x64: return "receiver temporary application error (retry message)";
         case 0x65: return "receiver permanent application error (do not retry message)";
         case 0x66: return "receiver reject errpr (message rejected)";
         case 0x67: return "query operation failed";
         case 0xC0: return "error in TLV options";
         case 0xC1: return "TLV not allowed for this PDU";
         case 0xC2: return "invalid TLV length";
         case 0xC3: return "missing an expected TLV";
         case 0xC4: return "invalid TLV value";
         case 0xFE: return "delivery failure";
         case 0xFF: return "unknown error";
         case 0x100: return "unauthorized use of service type";
         case 0x101: return "operation prohibited due to use";
         case 0x102: return "service type unavailable";
         case 0x103: return "service type denied due to use";
         case 0x104: return "invalid data coding scheme";
         case 0x105: return "invalid source address sub unit";
         case 0x106: return "invalid destination address sub unit";
         case 0x107: return "invalid broadcast frequency interval";
         case 0x108: return "invalid broadcast alias name";
         case 0x109: return "invalid broadcast area format";
         case 0x10A: return "invalid number of broadcast areas";
         case 0x10B: return "invalid broadcast content type";
         case 0x10C: return "invalid broadcast message class";
         case 0x10D: return "broadcast operation failed";
         case 0x10E: return "query broadcast operation failed";
         case 0x10F: return "cancel broadcast operation failed";
      }

      return "no error description available";
   }

   private String commandName(int commandId) {
      String commandPrefix = "";
      // The high bit marks a response. It is stripped before the lookup and adds a suffix
      // afterwards, so 0x80000004 reads "Submit SM Response" and an unknown id reads "Unrecognized
      // command", with the suffix when the bit is set.
      boolean responseCommand = (commandId & 0x80000000) == 0x80000000;
      commandId &= 0x7fffffff;
      String result;

      switch (commandId) {
         case 0x0:
            result = "No Operation";
            break;
         case 0x1:
            result = "Bind As Receiver";
            break;
         case 0x2:
            result = "Bind As Transmitter";
            break;
         case 0x3:
            result = "Query SM";
            break;
         case 0x4:
            result = "Submit SM";
            break;
         case 0x5:
            result = "Deliver SM";
            break;
         case 0x6:
            result = "Unbind";
            break;
         case 0x7:
            result = "Replace SM";
            break;
         case 0x8:
            result = "Cancel SM";
            break;
         case 0x9:
            result = "Bind As Transceiver";
            break;
         case 0x15:
            result = "Enquire Link";
            break;
         case 0x21:
            result = "Submit Multi";
            break;
         case 0x103:
            result = "Data SM";
            break;              
         default:
            result = "Unrecognized command";
            break;
      }

      if (responseCommand) {
         result += " Response";
      }

      return result;
   }
}
