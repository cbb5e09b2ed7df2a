/*
 * Encodes SNMP messages into BER bytes and reads them back, keeping the header, PDU and USM
 * security values of one message in public fields. To send, a caller attaches a session with
 * setSession, fills the session's var bind list and this object's fields, then calls
 * isJdkSupported with an operation number. That method maps the operation to a PDU tag, encodes
 * the PDU and var binds and, for version 3, adds security parameters, optional encryption and a
 * MAC patched in afterwards. To receive, parse splits out the version and, for version 3, the
 * header and security parameters; decode then reads the PDU fields and refills the session's var
 * bind list. Var bind values are held as byte arrays, with numbers stored as decimal text.
 */
package EvdeRia;

import java.security.SecureRandom;
import java.util.Random;

// Builds outgoing SNMP v1/v2c/v3 messages and parses incoming ones.
public class SnmpMessage extends TimedOperation {
    public static final int PDU_GET_REQUEST = 161;
    public static final int PDU_GET_NEXT_REQUEST = 162;
    public static final int DEFAULT_MAX_PACKET_SIZE = 1450;
    public static final int DEFAULT_RETRY_LIMIT = 150;
    public static final int SNMP_VERSION_1 = 0;
    public static final int SNMP_VERSION_2C = 1;
    public static final int SNMP_VERSION_2 = 2;
    public static final int SNMP_VERSION_3 = 3;
    /**
     * The CODE_* values are the PDU tags that pduTypeToCode returns and that encodePduHeader and
     * decode switch on; those methods compare against the literal numbers rather than these names.
     */
    public static final int CODE_GET_REQUEST = 160;
    public static final int CODE_GET_NEXT_REQUEST = 161;
    public static final int CODE_RESPONSE = 162;
    public static final int CODE_SET_REQUEST = 163;
    public static final int CODE_TRAP_V1 = 164;
    public static final int CODE_GET_BULK = 165;
    public static final int CODE_INFORM = 166;
    public static final int CODE_TRAP_V2 = 167;
    public static final int CODE_REPORT = 168;
    /**
     * Tags 128 to 130 are encoded as nulls carrying their own tag by encodeVarBinds, and
     * decodeVarBinds turns them into fixed error text.
     */
    public static final int EXCEPTION_NO_SUCH_OBJECT = 128;
    public static final int EXCEPTION_NO_SUCH_INSTANCE = 129;
    public static final int EXCEPTION_END_OF_MIB_VIEW = 130;
    public static final int ERROR_NO_ERROR = 0;
    public static final int ERROR_TOO_BIG = 1;
    public static final int ERROR_NO_SUCH_NAME = 2;
    public static final int ERROR_BAD_VALUE = 3;
    public static final int ERROR_READ_ONLY = 4;
    public static final int ERROR_GEN_ERR = 5;
    public static final int ERROR_NO_ACCESS = 6;
    public static final int ERROR_WRONG_TYPE = 7;
    public static final int ERROR_WRONG_LENGTH = 8;
    public static final int ERROR_WRONG_ENCODING = 9;
    public static final int ERROR_WRONG_VALUE = 10;
    public static final int ERROR_NO_CREATION = 11;
    public static final int ERROR_INCONSISTENT_VALUE = 12;
    public static final int ERROR_RESOURCE_UNAVAILABLE = 13;
    public static final int ERROR_COMMIT_FAILED = 14;
    public static final int ERROR_UNDO_FAILED = 15;
    public static final int ERROR_AUTHORIZATION = 16;
    public static final int ERROR_NOT_WRITABLE = 17;
    public static final int ERROR_INCONSISTENT_NAME = 18;
    public static final int ACTION_NONE = 0;
    public static final int ACTION_READ = 1;
    public static final int ACTION_WRITE = 2;
    public static final int ACTION_CREATE = 3;
    public static final int ACTION_NOTIFY = 4;
    public static final int ACTION_REPORT = 5;
    public static final int ACTION_SET_ROLE = 6;
    public static final int CLASS_NO_SUCH_OBJECT = 128;
    public static final int CLASS_NO_SUCH_INSTANCE = 129;
    public static final int CLASS_END_OF_MIB_VIEW = 130;
    /**
     * Equals the only security model parse accepts and the default the constructor sets.
     */
    public static final int SECURITY_MODEL_USM = 3;

    /**
     * Supplies the shared var bind list, the request and message ids, the engine ids and time, and
     * the user table; nearly every encode and decode path dereferences it, so setSession must run
     * first.
     */
    private SnmpSession m_session;
    /**
     * SecureRandom used only to pick a nonzero starting value for requestCounter.
     */
    private Random random;
    /**
     * Agent address of a version 1 trap: written as a tag 64 string when encoding and read back as
     * dotted IP text when decoding.
     */
    public String address;
    public String enterpriseOid;
    public int genericTrap;
    public int specificTrap;
    public long timeTicks;
    /**
     * Set only when a version 1 trap's time stamp cannot be read as an int; timeTicks is then
     * zeroed.
     */
    public long counter64Value;
    public String valueString;
    public String contextName;
    public String contextEngineId;
    public int version;
    /**
     * Bit 0x1 requests authentication, 0x2 privacy and 0x4 is set for all operations except 10 and
     * 11; decode and the MAC patch test these bits.
     */
    public int messageFlags;
    public int pduType;
    public int errorState;
    /**
     * When this is 2, decode treats element 3 as ciphertext; decode sets it to 1 after a
     * decryption failure.
     */
    public int authState;
    /**
     * Element 1 of a version 0 or 1 message: written right after the version when encoding and
     * stored from the same position by decode.
     */
    public byte[] lastPayload;
    /**
     * Post-incremented whenever a PDU header containing a request id is encoded, so successive
     * messages carry increasing ids.
     */
    public int requestId;
    public int errorStatus;
    public int errorIndex;
    public int messageId;
    public int maxMessageSize;
    public int nonRepeaters;
    public int maxRepetitions;
    public int securityModel;
    /**
     * Holds the engine id, engine time, passwords, privacy type, keys and, in extraData, the user
     * name written into the security parameters.
     */
    public SecurityProtocol security;
    public int retryCount;
    /**
     * When sending, holds the placeholder written into the auth field, then the computed MAC;
     * after parse, holds the received authentication parameters.
     */
    public byte[] authKey;
    /**
     * When sending, holds the 8-byte salt or the 16-byte value passed to encrypt; after parse,
     * holds the received privacy parameters that decode uses to build the IV.
     */
    public byte[] privKey;
    public int receiveState;
    public int sendState;
    /**
     * Salt counter; zero and -1 mark it as unset, and initPlatformSupport advances it once for
     * each secured message.
     */
    public long requestCounter;
    public int engineBoots;
    public int engineTime;
    public int userIndex = -1;
    public int engineIndex = -1;
    /**
     * The whole message being built by isJdkSupported or parsed by parse; reset clears it and
     * parse replaces it.
     */
    private PduBuffer buffer = new PduBuffer();

    /**
     * Starts with version 0, both ids at 1, the USM model and a 16384-byte size limit; reset runs
     * last, while no session is attached, so it leaves var binds and the size limit alone.
     */
    public SnmpMessage() {
        super(new Object());
        this.random = new SecureRandom();
        this.contextName = "";
        this.contextEngineId = "";
        this.lastPayload = TextConstants.EMPTY_BYTES;
        this.requestCounter = 0L;
        this.engineBoots = 0;
        this.engineTime = 0;
        this.m_session = null;
        this.version = 0;
        this.requestId = 1;
        this.messageId = 1;
        this.messageFlags = 0;
        this.pduType = 0;
        this.securityModel = 3;
        this.maxMessageSize = 16384;
        this.retryCount = 0;
        this.address = "";
        this.security = SecurityProtocol.createProtocol(TimedOperation.jdkVersion);
        this.reset(true);
    }

    /**
     * Also passes the session to the security protocol as its cache, so both share the same
     * session.
     */
    public void setSession(final SnmpSession session) {
        this.m_session = session;
        this.security.cache = session;
    }

    /**
     * Clears per-message PDU, trap and key fields before a new message; with a session attached it
     * also empties the shared var bind list and takes the session's default size limit, and
     * resetSecurity additionally clears the protocol's keys.
     */
    public void reset(final boolean resetSecurity) {
        this.errorState = 0;
        this.pduType = 0;
        if (this.m_session != null) {
            this.m_session.varBinds.clear();
            this.maxMessageSize = ((SnmpBase)this.m_session).defaultMaxMessageSize;
        }
        this.enterpriseOid = "";
        this.specificTrap = 0;
        this.genericTrap = 0;
        this.timeTicks = 0L;
        this.counter64Value = 0L;
        this.errorStatus = 0;
        this.errorIndex = 0;
        this.maxRepetitions = 0;
        this.nonRepeaters = 0;
        this.buffer.clear();
        this.authKey = TextConstants.EMPTY_BYTES;
        this.privKey = TextConstants.EMPTY_BYTES;
        this.authState = 0;
        this.retryCount = 0;
        if (resetSecurity) {
            this.security.clearKeys();
        }
        this.sendState = -1;
        this.receiveState = -1;
    }

    /**
     * Writes the six USM fields in order (engine id, boots, time, user, auth params, priv params)
     * as a sequence, then wraps it in an outer buffer tagged 4 so it travels as an octet string;
     * parse reads element 2 as bytes and decodes this inner sequence again.
     */
    private PduBuffer buildSecureMessage(final byte[] engineIdBytes, final int boots, final int time, final byte[] user, final byte[] authParams, final byte[] privParams) throws SnmpException {
        final PduBuffer pduBuffer = new PduBuffer();
        pduBuffer.addOctetString(engineIdBytes);
        pduBuffer.addInteger(boots);
        pduBuffer.addInteger(time);
        pduBuffer.addOctetString(user);
        pduBuffer.addOctetString(authParams);
        pduBuffer.addOctetString(privParams);
        pduBuffer.finish();
        final PduBuffer pduBuffer2 = new PduBuffer();
        pduBuffer2.addSequence(pduBuffer);
        pduBuffer2.tag = 4;
        return pduBuffer2;
    }

    /**
     * Picks the engine id and time for the operation, advances the salt counter, prepares
     * placeholder auth and privacy parameters, and returns the encoded security parameters;
     * operation values outside the cases keep time 0 and leave the engine id as cleared.
     */
    private PduBuffer initPlatformSupport(final int operation) {
        long time = 0L;
        this.security.clearKeys();
        switch (operation) {
            case 1:
            case 2:
            case 3:
            case 6:
            case 7: {
                // Operations that pduTypeToCode maps to get, get-next, set, bulk and inform use
                // the remote engine; with an auth password, a session engineTime of 0 throws error
                // 311.
                this.security.setEngineId(this.m_session.remoteEngineId);
                if (this.security.authPassword.length > 0) {
                    if (this.m_session.engineTime == 0) {
                        throw new SnmpException(311, "RemoteEngineTime must be known in order to complete the requested operation. Perform a discover first.");
                    }
                    time = this.m_session.engineTime + ByteUtils.currentTimeSeconds();
                    break;
                }
                else {
                    break;
                }
            }
            case 4:
            case 5:
            case 10:
            case 11: {
                // Operations mapped to response, trap and report use the local engine id with the
                // current clock.
                this.security.setEngineId(this.m_session.localEngineId);
                time = ByteUtils.currentTimeSeconds();
                break;
            }
            case 8:
            case 9: {
                // Operations 8 and 9 use the remote engine id with time forced to 0.
                this.security.setEngineId(this.m_session.remoteEngineId);
                time = 0L;
                break;
            }
        }
        // The 64-bit time is split into halves: for example 0x0000000300000064 gives boots 3 and
        // seconds 100.
        final int boots = (int)(time >>> 32);
        final int seconds = (int)(time & 0xffffffffL);
        // The salt counter starts at a random value and advances with every message.
        while (this.requestCounter == 0 || this.requestCounter == -1) {
            this.requestCounter = this.random.nextLong();
        }
        // Wraps from Long.MAX_VALUE to Long.MIN_VALUE instead of overflowing; reaching -1 or 0
        // later makes the loop above draw a fresh random value.
        if (this.requestCounter == Long.MAX_VALUE) {
            this.requestCounter = Long.MIN_VALUE;
        }
        else {
            ++this.requestCounter;
        }
        // The placeholder fills the auth field so the message can be encoded at full size;
        // isJdkSupported later locates it and overwrites it with the real MAC.
        if (this.security.authPassword.length > 0) {
            this.authKey = UsmDefaults.AUTH_PLACEHOLDER;
        }
        if (this.security.privPassword.length > 0) {
            // For privacy type 2 the 16-byte value is boots (bytes 0 to 3), seconds (4 to 7) and
            // the 8-byte counter (8 to 15), the same layout decode rebuilds as its IV; only the
            // 8-byte salt goes on the wire.
            if (this.security.privType == 2) {
                final byte[] bootsBytes = ByteUtils.intToBytes(boots);
                final byte[] secondsBytes = ByteUtils.intToBytes(seconds);
                final byte[] salt = ByteUtils.longToBytes(this.requestCounter);
                this.privKey = new byte[16];
                System.arraycopy(bootsBytes, 0, this.privKey, 0, bootsBytes.length);
                System.arraycopy(secondsBytes, 0, this.privKey, 4, secondsBytes.length);
                System.arraycopy(salt, 0, this.privKey, 8, salt.length);
                return this.buildSecureMessage(this.security.engineId, boots, seconds, this.security.extraData, this.authKey, salt);
            }
            // Other privacy types send the 8-byte counter and also pass those same bytes to
            // encrypt.
            this.privKey = ByteUtils.longToBytes(this.requestCounter);
        }
        return this.buildSecureMessage(this.security.engineId, boots, seconds, this.security.extraData, this.authKey, this.privKey);
    }

    /**
     * Maps operation numbers to PDU tags, with -1 for unknown operations; for example operation 3
     * gives 163 and operations 10 and 11 give 168.
     */
    private int pduTypeToCode(final int operation) {
        switch (operation) {
            case 1: {
                return 160;
            }
            case 2: {
                return 161;
            }
            case 3: {
                return 163;
            }
            case 4: {
                return 162;
            }
            case 5: {
                // A trap becomes tag 164 for version 0 and 167 for versions 1 and 3; any other
                // version returns -1.
                switch (this.version) {
                    case 0: {
                        return 164;
                    }
                    case 1:
                    case 3: {
                        return 167;
                    }
                    default: {
                        return -1;
                    }
                }
            }
            case 6: {
                return 165;
            }
            case 7: {
                return 166;
            }
            case 8:
            case 9: {
                return 160;
            }
            case 10:
            case 11: {
                return 168;
            }
            default: {
                return -1;
            }
        }
    }

    /**
     * Encodes the complete outgoing message for an operation and returns its bytes; for version 3
     * the returned array is the encoded buffer with the MAC patched in, otherwise it is the
     * buffer's bytes as they stand.
     */
    public byte[] isJdkSupported(final int operation) {
        final PduBuffer pdu = new PduBuffer();
        new PduBuffer();
        final int code = this.pduTypeToCode(operation);
        this.buffer.clear();
        // The session records the ids before they are post-incremented during encoding, so it
        // holds the ids this message carries.
        this.m_session.messageId = this.messageId;
        this.m_session.requestId = this.requestId;
        switch (this.version) {
            case 0:
            case 1: {
                // Versions 0 and 1 are a version integer, lastPayload, and the PDU wrapped under
                // its tag.
                this.buffer.addInteger(this.version);
                this.buffer.addOctetString(this.lastPayload);
                this.buffer.addTagged(this.encodePduHeader(pdu, code, false).toBytes(), code);
                break;
            }
            case 3: {
                final PduBuffer header = new PduBuffer();
                final PduBuffer encrypted = new PduBuffer();
                final PduBuffer scopedPdu = new PduBuffer();
                boolean skipVarBinds = false;
                this.messageFlags = 0;
                // Operations 8 and 11 skip the auth and privacy bits, so they go out without
                // security; a privacy password without an auth password is rejected with error
                // 330.
                if (operation != 10 && operation != 11) {
                    this.messageFlags = 4;
                }
                if (operation != 11 && operation != 8) {
                    if (this.security.authPassword.length > 0) {
                        this.messageFlags |= 0x1;
                        if (this.security.privPassword.length > 0) {
                            this.messageFlags |= 0x2;
                        }
                    }
                    else if (this.security.privPassword.length > 0) {
                        throw new SnmpException(330, "Encryption specified with no valid authentication password.");
                    }
                }
                this.buffer.addInteger(this.version);
                // The message id is post-incremented only on the version 3 path.
                header.addInteger(this.messageId++);
                header.addInteger(this.maxMessageSize);
                header.addOctetString(new byte[] { (byte)this.messageFlags });
                header.addInteger(this.securityModel);
                header.finish();
                this.buffer.addSequence(header);
                // Operation 8 sends empty security parameters, clears the session's remote engine
                // id and the protocol's engine id, and omits var binds; operation 9 resets the
                // session's engine time and also omits var binds.
                if (operation == 8) {
                    this.m_session.remoteEngineId = TextConstants.EMPTY_BYTES;
                    this.buffer.addSequence(this.buildSecureMessage(TextConstants.EMPTY_BYTES, 0, 0, TextConstants.EMPTY_BYTES, TextConstants.EMPTY_BYTES, TextConstants.EMPTY_BYTES));
                    this.security.engineId = TextConstants.EMPTY_BYTES;
                    skipVarBinds = true;
                }
                else if (operation == 9) {
                    skipVarBinds = true;
                    this.m_session.engineTime = 0L;
                    this.buffer.addSequence(this.initPlatformSupport(operation));
                }
                else {
                    this.buffer.addSequence(this.initPlatformSupport(operation));
                }
                final PduBuffer encodedPdu = this.encodePduHeader(pdu, code, skipVarBinds);
                // A non-empty contextEngineId text overrides the engine id chosen by
                // initPlatformSupport.
                if (this.contextEngineId.length() > 0) {
                    scopedPdu.addOctetString(ByteUtils.stringToBytes(this.contextEngineId));
                }
                else {
                    scopedPdu.addOctetString(this.security.engineId);
                }
                scopedPdu.addOctetString(ByteUtils.stringToBytes(this.contextName));
                scopedPdu.addTagged(encodedPdu.toBytes(), code);
                scopedPdu.finish();
                // initPlatformSupport cleared the keys, so they are restored from the session's
                // entry for this engine id and user before encrypt and computeMac need them; with
                // no match the keys stay as they are.
                if (this.security.isKeyMissing()) {
                    final int userIndex = this.m_session.findUserIndex(this.security.engineId, this.security.extraData);
                    if (userIndex > -1) {
                        this.security.copyFrom(this.m_session.engines[userIndex]);
                    }
                }
                // With the privacy bit set the scoped PDU goes out as ciphertext inside an octet
                // string, otherwise as a plain sequence.
                if ((this.messageFlags & 0x2) != 0x0 && operation != 8) {
                    encrypted.addOctetString(this.security.encrypt(scopedPdu.toBytes(), this.privKey));
                    this.buffer.addSequence(encrypted);
                    break;
                }
                this.buffer.addSequence(scopedPdu);
                break;
            }
        }
        // Other version values add nothing before this, producing just the finished outer
        // sequence.
        this.buffer.finish();
        // The MAC is computed over the finished message while the placeholder still occupies the
        // auth field.
        if (this.version == 3 && (this.messageFlags & 0x1) != 0x0 && operation != 8) {
            final byte[] message = this.buffer.toBytes();
            this.authKey = this.security.computeMac(message);
            // Patch the MAC (and the salt, when encrypting) over the placeholder in the encoded message.
            final ByteAccumulator byteAccumulator = new ByteAccumulator();
            // Finds the first occurrence of the placeholder in the encoded bytes; the 12 MAC bytes
            // are written there.
            final int macOffset = byteAccumulator.append(message).indexOf(UsmDefaults.AUTH_PLACEHOLDER);
            if ((this.messageFlags & 0x2) != 0x0) {
                // Offset 14 skips the 12-byte auth field plus the tag and length bytes of the
                // privacy field, so the 8 counter bytes land on the salt.
                System.arraycopy(ByteUtils.longToBytes(this.requestCounter), 0, message, macOffset + 14, 8);
            }
            System.arraycopy(this.authKey, 0, message, macOffset, 12);
            return message;
        }
        return this.buffer.toBytes();
    }

    /**
     * Fills pdu with the fields that come before the var bind list, which depend on the tag, then
     * appends the encoded var binds; it also records the tag in pduType.
     */
    private PduBuffer encodePduHeader(final PduBuffer pdu, final int pduType, final boolean skipVarBinds) {
        final PduBuffer varBindList = new PduBuffer();
        pdu.clear();
        this.pduType = pduType;
        switch (pduType) {
            case 160:
            case 161: {
                // Get and get-next fall through: each var bind's type is forced to 5 so values are
                // sent as nulls, errorStatus is zeroed by the next case, and the request id,
                // status and index are written by the one after.
                for (int index = 0; index < this.m_session.varBinds.size(); ++index) {
                    ((SnmpValue)this.m_session.varBinds.get(index)).type = 5;
                }
            }
            case 163:
            case 166: {
                this.errorStatus = 0;
            }
            // Response and report keep the caller's errorStatus and errorIndex.
            case 162:
            case 168: {
                pdu.addInteger(this.requestId++);
                pdu.addInteger(this.errorStatus);
                pdu.addInteger(this.errorIndex);
                break;
            }
            // A version 1 trap writes enterprise OID, agent address, generic and specific codes,
            // then the time stamp under tag 67.
            case 164: {
                this.errorStatus = 0;
                pdu.addOid(this.enterpriseOid);
                // With no address set, the session is asked to set the trap agent address from the
                // local host before the field is written.
                if (this.address.length() == 0) {
                    this.m_session.setTrapAgentAddress(this.m_session.getLocalHost());
                }
                pdu.addString(this.address, 64);
                pdu.addInteger(this.genericTrap);
                pdu.addInteger(this.specificTrap);
                // Time stamps that need more than 32 bits are written with addLong; otherwise the
                // low 32 bits go out as an int.
                if (this.timeTicks >> 32 != 0L) {
                    pdu.addLong(this.timeTicks, 67);
                    break;
                }
                pdu.addSignedInt((int)this.timeTicks, 67);
                break;
            }
            // Get-bulk puts nonRepeaters and maxRepetitions where other PDUs carry error status
            // and index.
            case 165: {
                this.errorStatus = 0;
                pdu.addInteger(this.requestId++);
                pdu.addInteger(this.nonRepeaters);
                pdu.addInteger(this.maxRepetitions);
                break;
            }
            case 167: {
                this.errorStatus = 0;
                pdu.addInteger(this.requestId++);
                pdu.addInteger(this.errorStatus);
                pdu.addInteger(this.errorIndex);
                break;
            }
        }
        pdu.addSequence(this.encodeVarBinds(varBindList, skipVarBinds));
        return pdu;
    }

    /**
     * Encodes each session var bind as its own sequence of OID and typed value, appended to list
     * in list order; when skipVarBinds is set, list is finished empty.
     */
    private PduBuffer encodeVarBinds(final PduBuffer list, final boolean skipVarBinds) {
        final PduBuffer varBind = new PduBuffer();
        if (skipVarBinds) {
            list.finish();
            return list;
        }
        for (int index = 0; index < this.m_session.varBinds.size(); ++index) {
            varBind.clear();
            varBind.addOid(((SnmpValue)this.m_session.varBinds.get(index)).oid);
            switch (((SnmpValue)this.m_session.varBinds.get(index)).type) {
                case 2: {
                    // Numeric types hold decimal text, so the value is parsed by parseCounter64
                    // first; text that is not a number raises error 328.
                    varBind.addSignedInt((int)parseCounter64(((SnmpValue)this.m_session.varBinds.get(index)).value), ((SnmpValue)this.m_session.varBinds.get(index)).type);
                    break;
                }
                case 4: {
                    varBind.addOctets(((SnmpValue)this.m_session.varBinds.get(index)).value, ((SnmpValue)this.m_session.varBinds.get(index)).type);
                    break;
                }
                case 5: {
                    varBind.addNull(((SnmpValue)this.m_session.varBinds.get(index)).type);
                    break;
                }
                case 6: {
                    varBind.addOid(ByteUtils.bytesToString(((SnmpValue)this.m_session.varBinds.get(index)).value));
                    break;
                }
                // Tag 64 values are UTF-8 text handed to addString with their tag.
                case 64: {
                    varBind.addString(ByteUtils.bytesToUtf8(((SnmpValue)this.m_session.varBinds.get(index)).value), ((SnmpValue)this.m_session.varBinds.get(index)).type);
                    break;
                }
                case 65:
                case 66:
                case 71: {
                    varBind.addUnsigned((int)parseCounter64(((SnmpValue)this.m_session.varBinds.get(index)).value), ((SnmpValue)this.m_session.varBinds.get(index)).type);
                    break;
                }
                // Tag 67 switches to addLong above 32 bits: for example "4294967296" shifted right
                // by 32 gives 1, so it is written as a long.
                case 67: {
                    final long parsed = parseCounter64(((SnmpValue)this.m_session.varBinds.get(index)).value);
                    if (parsed >> 32 != 0L) {
                        varBind.addLong(parsed, ((SnmpValue)this.m_session.varBinds.get(index)).type);
                        break;
                    }
                    varBind.addUnsigned((int)parsed, ((SnmpValue)this.m_session.varBinds.get(index)).type);
                    break;
                }
                case 70: {
                    varBind.addLong(parseCounter64(((SnmpValue)this.m_session.varBinds.get(index)).value), ((SnmpValue)this.m_session.varBinds.get(index)).type);
                    break;
                }
                // The three exception tags carry no value, only the tag.
                case 128:
                case 129:
                case 130: {
                    varBind.addNull(((SnmpValue)this.m_session.varBinds.get(index)).type);
                    break;
                }
                // Unknown tags send the stored bytes unchanged under their own tag.
                default: {
                    varBind.addTagged(((SnmpValue)this.m_session.varBinds.get(index)).value, ((SnmpValue)this.m_session.varBinds.get(index)).type);
                    break;
                }
            }
            varBind.finish();
            list.addSequence(varBind);
        }
        list.finish();
        return list;
    }

    /**
     * Replaces the session's var bind list with values read from list, converting numbers to
     * decimal text and exception tags to fixed messages; returns list, or null when an expected
     * child is absent.
     */
    private PduBuffer decodeVarBinds(final PduBuffer list) {
        new PduBuffer();
        this.m_session.varBinds.clear();
        // The count comes from the session's trapSpecific, not from list; for example with 3 and
        // only two children, two var binds are added and null is returned.
        for (int index = 0; index < this.m_session.trapSpecific; ++index) {
            final PduBuffer varBind = list.findChild(index);
            if (varBind == null) {
                return null;
            }
            final SnmpValue snmpValue = new SnmpValue();
            snmpValue.setOid(varBind.readOid(0));
            snmpValue.type = varBind.readType(1);
            switch (snmpValue.type) {
                case 2: {
                    snmpValue.setValue(numberToBytes((long)varBind.readInt(1)));
                    break;
                }
                case 5: {
                    this.buffer.clear();
                    snmpValue.setValue(TextConstants.EMPTY_BYTES);
                    break;
                }
                case 6: {
                    snmpValue.setValue(ByteUtils.stringToBytes(varBind.readOid(1)));
                    break;
                }
                case 64: {
                    try {
                        snmpValue.setValue(ByteUtils.stringToBytes(varBind.readIpAddress(1)));
                        break;
                    }
                    catch (Exception ex) {
                        throw new SnmpException(303, "The value must be an IP address in dotted format.");
                    }
                }
                case 65:
                case 66:
                case 71: {
                    snmpValue.setValue(numberToBytes(varBind.readUnsigned(1)));
                    break;
                }
                // When readUnsigned fails with error code 446 the value is read as Counter64
                // instead; any other code is rethrown.
                case 67: {
                    try {
                        snmpValue.setValue(numberToBytes(varBind.readUnsigned(1)));
                        break;
                    }
                    catch (SnmpException ex) {
                        if (ex.errorCode != 446) {
                            throw ex;
                        }
                        snmpValue.setValue(numberToBytes(varBind.readCounter64(1)));
                        break;
                    }
                }
                case 70: {
                    snmpValue.setValue(numberToBytes(varBind.readCounter64(1)));
                    break;
                }
                // Exception tags become fixed Latin-1 text, so callers see a readable message in
                // place of a value.
                case 128: {
                    snmpValue.setValue(ByteUtils.stringToLatin1Bytes("error: noSuchObject"));
                    break;
                }
                case 129: {
                    snmpValue.setValue(ByteUtils.stringToLatin1Bytes("error: noSuchInstance"));
                    break;
                }
                case 130: {
                    snmpValue.setValue(ByteUtils.stringToLatin1Bytes("error: endOfMibView"));
                    break;
                }
                default: {
                    snmpValue.setValue(varBind.readBytes(1));
                    break;
                }
            }
            this.m_session.varBinds.add(snmpValue);
        }
        return list;
    }

    /**
     * Reads the PDU from the buffer that parse prepared, sets pduType from its tag, fills the id,
     * error or bulk fields and trap fields, and finally refills the session's var bind list; it
     * depends on parse having set version, buffer and, for version 3, the security values.
     */
    public void decode() {
        PduBuffer pdu = new PduBuffer();
        PduBuffer varBindList = new PduBuffer();
        switch (this.version) {
            case 0:
            case 1: {
                this.lastPayload = this.buffer.readBytes(1);
                pdu = this.buffer.readChild(2);
                this.pduType = pdu.tag;
                break;
            }
            case 3: {
                byte[] array = null;
                new PduBuffer();
                this.buffer.readChild(3);
                PduBuffer scopedPdu;
                // Element 3 is ciphertext only when authState is 2; otherwise it is read directly
                // as the scoped PDU.
                if (this.authState == 2) {
                    try {
                        // For privacy type 2 the IV is boots and time from the received security
                        // parameters followed by the received 8-byte privacy parameters, matching
                        // the layout built when sending.
                        if (this.security.privType == 2) {
                            final byte[] bootsBytes = ByteUtils.intToBytes(this.engineBoots);
                            final byte[] timeBytes = ByteUtils.intToBytes(this.engineTime);
                            final byte[] iv = new byte[16];
                            System.arraycopy(bootsBytes, 0, iv, 0, bootsBytes.length);
                            System.arraycopy(timeBytes, 0, iv, 4, timeBytes.length);
                            System.arraycopy(this.privKey, 0, iv, 8, this.privKey.length);
                            scopedPdu = new PduBuffer(this.security.decrypt(this.buffer.readBytes(3), iv));
                        }
                        else {
                            scopedPdu = new PduBuffer(this.security.decrypt(this.buffer.readBytes(3), this.privKey));
                        }
                        scopedPdu.decodeStructure();
                    }
                    catch (SnmpException ex) {
                        this.authState = 1;
                        ++this.m_session.timeWindowErrorCount;
                        this.m_session.setSingleVarBind("1.3.6.1.6.3.15.1.1.6.0", this.m_session.timeWindowErrorCount);
                        this.errorState = 7;
                        throw new SnmpException(313, "Decryption of incoming packet failed (local user credentials are not the right ones or the packet is malformed).");
                    }
                }
                else {
                    scopedPdu = this.buffer.readChild(3);
                }
                // Context engine id and context name are read but not stored; only element 2, the
                // PDU, is kept.
                scopedPdu.readBytes(0);
                scopedPdu.readBytes(1);
                pdu = scopedPdu.readChild(2);
                this.pduType = pdu.tag;
                break;
            }
        }
        switch (this.pduType) {
            case 160:
            case 161:
            case 162:
            case 163:
            case 166:
            case 168: {
                this.requestId = pdu.readInt(0);
                this.errorStatus = pdu.readInt(1);
                this.errorIndex = pdu.readInt(2);
                varBindList = pdu.readChild(3);
                break;
            }
            case 164:
            case 167: {
                switch (this.version) {
                    case 0: {
                        this.enterpriseOid = pdu.readOid(0);
                        this.address = pdu.readIpAddress(1);
                        this.genericTrap = pdu.readInt(2);
                        this.specificTrap = pdu.readInt(3);
                        // A time stamp that fails readInt with error code 446 is kept in
                        // counter64Value and timeTicks becomes 0.
                        try {
                            this.timeTicks = pdu.readInt(4);
                        }
                        catch (SnmpException ex) {
                            if (ex.errorCode != 446) {
                                throw ex;
                            }
                            this.counter64Value = pdu.readCounter64(4);
                            this.timeTicks = 0L;
                        }
                        varBindList = pdu.readChild(5);
                        this.decodeVarBinds(varBindList);
                        return;
                    }
                    case 1:
                    case 3: {
                        this.requestId = pdu.readInt(0);
                        this.errorStatus = pdu.readInt(1);
                        this.errorIndex = pdu.readInt(2);
                        varBindList = pdu.readChild(3);
                        this.decodeVarBinds(varBindList);
                        return;
                    }
                    // Trap tags under any other version skip field parsing and pass the empty
                    // list, so the session's var bind list ends up cleared.
                    default: {
                        this.decodeVarBinds(varBindList);
                        return;
                    }
                }
            }
            case 165: {
                this.requestId = pdu.readInt(0);
                this.nonRepeaters = pdu.readInt(1);
                this.maxRepetitions = pdu.readInt(2);
                varBindList = pdu.readChild(3);
                break;
            }
        }
        // A tag outside the listed cases leaves varBindList empty, again clearing the session's
        // var binds.
        this.decodeVarBinds(varBindList);
    }

    /**
     * Resets the message, decodes the outer structure and reads the version; for version 3 it also
     * reads the header and security parameters into fields and into the protocol. Versions other
     * than 0, 1 and 3 throw error 305; decode must follow to read the PDU.
     */
    public void parse(final byte[] data) {
        PduBuffer securityParams = new PduBuffer();
        PduBuffer header = new PduBuffer();
        // reset(true) clears keys and per-message fields first, so nothing from a previous message
        // remains.
        this.reset(true);
        this.buffer = new PduBuffer(data);
        this.buffer.decodeStructure();
        this.version = this.buffer.readInt(0);
        switch (this.version) {
            case 0:
            case 1: {
                break;
            }
            case 3: {
                this.authKey = TextConstants.EMPTY_BYTES;
                this.privKey = TextConstants.EMPTY_BYTES;
                header = this.buffer.readChild(1);
                this.messageId = header.readInt(0);
                this.maxMessageSize = header.readInt(1);
                // Only the first byte of the flags octet string is used.
                this.messageFlags = header.readBytes(2)[0];
                this.securityModel = header.readInt(3);
                if (this.securityModel != 3) {
                    throw new SnmpException(316, "Security model used in incoming packed is not supported.");
                }
                // Element 2 is an octet string whose bytes are the inner sequence that
                // buildSecureMessage produces, so they are decoded again as a structure.
                securityParams = new PduBuffer(this.buffer.readBytes(2));
                securityParams.decodeStructure();
                final byte[] engineIdBytes = securityParams.readBytes(0);
                this.security.setEngineId(engineIdBytes);
                this.engineBoots = (int)securityParams.readUnsigned(1);
                this.engineTime = (int)securityParams.readUnsigned(2);
                this.security.setEngineTime(this.engineBoots, this.engineTime);
                // The user name goes into extraData, and the received auth and privacy parameters
                // replace authKey and privKey for decode.
                this.security.extraData = securityParams.readBytes(3);
                this.authKey = securityParams.readBytes(4);
                this.privKey = securityParams.readBytes(5);
                break;
            }
            default: {
                throw new SnmpException(305, "Unsupported SNMP version (" + this.version + ").");
            }
        }
    }

    /**
     * Builds the trap OID text and also stores it in valueString; versions other than 0 look it up
     * among the var binds through the session.
     */
    public String getOid() {
        if (this.version == 0) {
            this.valueString = this.enterpriseOid;
            // For this enterprise OID the generic code plus one is appended, so genericTrap 2
            // gives "1.3.6.1.6.3.1.1.5.3"; any other enterprise gets ".generic.specific" appended.
            if (this.enterpriseOid.equals("1.3.6.1.6.3.1.1.5")) {
                this.valueString = this.valueString + '.';
                this.valueString = this.valueString + (this.genericTrap + 1);
            }
            else {
                this.valueString = this.valueString + '.';
                this.valueString = this.valueString + this.genericTrap;
                this.valueString = this.valueString + '.';
                this.valueString = this.valueString + this.specificTrap;
            }
        }
        else {
            this.valueString = this.m_session.getValueByOid("1.3.6.1.6.3.1.1.4.1.0", true);
        }
        return this.valueString;
    }

    /**
     * Version 0 returns the decoded field; other versions parse the var bind value found by OID,
     * with empty text giving 0.
     */
    public long getTimeTicks() {
        if (this.version == 0) {
            return this.timeTicks;
        }
        final String value = this.m_session.getValueByOid("1.3.6.1.2.1.1.3.0", true);
        if (value.length() == 0) {
            return 0L;
        }
        final long ticks = Long.parseLong(value);
        // Values needing more than 32 bits give 0, for example "4294967296"; "12345" is returned
        // as 12345, and text that is not a number makes Long.parseLong throw
        // NumberFormatException.
        if (ticks >> 32 > 0L) {
            return 0L;
        }
        return ticks & -1L;
    }

    /**
     * Decodes the bytes as UTF-8 and parses them as a signed decimal long; failure becomes error
     * 328 with the offending text in its message.
     */
    private static long parseCounter64(final byte[] array) throws SnmpException {
        final String text = ByteUtils.bytesToUtf8(array);
        try {
            return Long.parseLong(text);
        }
        catch (NumberFormatException cause) {
            throw new SnmpException(328, new StringBuilder().append("Value \"").append(text).append("\" could not be converted to a numeric value.").toString());
        }
    }

    /**
     * Numbers are stored as their decimal text, the same form parseCounter64 reads back.
     */
    private static byte[] numberToBytes(final long value) {
        return ByteUtils.stringToBytes(String.valueOf(value));
    }
}
