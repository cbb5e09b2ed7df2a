/*
 * Runs one SNMP session for versions 1, 2 and 3. It encodes requests, traps and replies from the
 * outgoing message and parses received packets into the incoming message. Callers set the
 * destination, credentials and varBinds, then call an action method. Every action goes through
 * performAction, which rejects overlapping actions and actions the role forbids, encodes and
 * sends, and in role 1 with a positive waitCount pumps doEvents until a matching packet clears
 * awaitingResponse. Received bytes enter at processIncomingPacket, pass through parsing,
 * validateIncomingSecurity and checkPacketTiming, teach the session new engines and users, and end
 * in dispatchPacket, which calls the on… hooks and may send a reply. Both paths share a 100-slot
 * engines table in which each slot pairs one engine id with at most one user name.
 */
package EvdeRia;

import java.util.Vector;

public class SnmpSession extends SnmpBase
{
  /**
   * Throw sites below use the bare numbers rather than these constants, so 307 is ERROR_BUSY, 319
   * ERROR_ROLE_DENIED, 322 ERROR_OID_NOT_FOUND and so on; keep both in step when renumbering.
   */
  public static final int ERROR_CODE_301 = 301;
  public static final int ERROR_CODE_302 = 302;
  public static final int ERROR_CODE_303 = 303;
  public static final int ERROR_CODE_305 = 305;
  public static final int ERROR_CODE_306 = 306;
  public static final int ERROR_BUSY = 307;
  public static final int ERROR_AUTH_FAILED = 308;
  public static final int ERROR_MISSING_AUTH_PASSWORD = 309;
  public static final int ERROR_MISSING_SIGNATURE = 310;
  public static final int ERROR_CODE_311 = 311;
  public static final int ERROR_TIMEOUT = 312;
  public static final int ERROR_CODE_313 = 313;
  public static final int ERROR_CODE_314 = 314;
  public static final int ERROR_CODE_315 = 315;
  public static final int ERROR_CODE_316 = 316;
  public static final int ERROR_CODE_317 = 317;
  public static final int ERROR_MISMATCH = 318;
  public static final int ERROR_ROLE_DENIED = 319;
  public static final int ERROR_BAD_PACKET = 320;
  public static final int ERROR_UNSIGNED_MESSAGE = 321;
  public static final int ERROR_OID_NOT_FOUND = 322;
  public static final int ERROR_MISSING_PRIVACY_PARAM = 323;
  public static final int ERROR_ENGINE_EXISTS = 324;
  public static final int ERROR_CODE_325 = 325;
  public static final int ERROR_USER_EXISTS = 326;
  public static final int ERROR_NO_ENCRYPTION_PASSWORD = 327;
  public static final int ERROR_DISCOVERY_FAILED = 328;
  public static final int ERROR_CODE_329 = 329;
  public static final int ERROR_CODE_330 = 330;
  public static final int ERROR_UNKNOWN_AUTH_PROTOCOL = 331;
  public static final int ERROR_UNKNOWN_ENCRYPTION = 332;
  /**
   * Holds every setting of the next packet: community, user name, passwords, protocols, context
   * and trap fields all read and write this message, and performAction encodes it.
   */
  public SnmpMessage outgoing;
  /**
   * Last received message; handleIncomingPacket resets it and replaces it with whatever
   * dispatchPacket returns.
   */
  public SnmpMessage incoming;
  /**
   * Code of the operation in progress, 0 when idle; performAction refuses a second non-zero action
   * while this is set and sets it back to 0 when the action ends or fails.
   */
  public int action;
  /**
   * Role 0 permits every action and PDU type; roles 1 and 2 restrict them as checkRoleForAction
   * and checkRoleForPdu spell out, and only role 1 blocks waiting for replies.
   */
  public int role;
  /**
   * Offset in hundredths of a second between the reported sysUpTime and
   * System.currentTimeMillis()/10.
   */
  public long timeOffset;
  public boolean forceLocalPort;
  /**
   * When true, a reply from a different port than the request went to is not reported as a
   * mismatch.
   */
  public boolean ignorePortMismatch;
  public int trapPort;
  public int trapSpecific = 65536;
  /**
   * The counters that validateIncomingSecurity bumps are also loaded into varBinds as a single
   * value through setSingleVarBind.
   */
  public int unsupportedLevelCount;
  public int unknownEngineCount;
  public int unknownUserCount;
  public int decryptErrorCount;
  public int digestErrorCount;
  public int timeWindowErrorCount;
  /**
   * Shared list of SnmpValue entries: sendTrap and setSingleVarBind fill it for sending,
   * getValueByOid and getTrapTimeStamp search it, and stop clears it.
   */
  public Vector varBinds;
  /**
   * Set by performAction before sending. It is cleared by stop, by the finally of a waiting
   * performAction, and by handleIncomingPacket after dispatching any PDU type other than 164 and
   * 167. While it is set, received packets are checked against the request.
   */
  public boolean awaitingResponse;
  /**
   * Compared with the incoming message's ids while a reply is awaited: requestId for versions 1
   * and 2, messageId for version 3.
   */
  public long messageId;
  public long requestId;
  /**
   * localEngineId is stamped on actions 4, 5, 10 and 11; remoteEngineId on actions 1 to 3 and 6 to
   * 9. An empty remoteEngineId makes action 9 run discovery first.
   */
  public byte[] localEngineId;
  public byte[] remoteEngineId;
  /**
   * Last known time of the remote engine; setAddress and setPort reset it to 0 together with
   * remoteEngineId.
   */
  public long engineTime;
  /**
   * Allowed difference between a message's time and the reference time in checkPacketTiming; the
   * constructor sets 150.
   */
  public int timeWindow;
  /**
   * Fixed array of 100 slots created in the constructor; a slot is free when its engineId is
   * empty, and its extraData holds the user name bound to it.
   */
  public SecurityProtocol[] engines;
  /**
   * Index of the slot last recycled by nextFreeEngineSlot when no slot was free.
   */
  public int nextEngineSlot;
  /**
   * Created at the end of the constructor; doEvents, waitForResponse and awaitResponse drive it.
   */
  public TimeoutTimer timeoutTimer;

  /**
   * Maps the SNMP error-status numbers 0 to 18 to their standard names; any other value, negative
   * ones included, yields "<unknown error>".
   */
  private String errorName(int errorCode)
  {
    String errorString = "";
    switch (errorCode)
    {
    case 0:
      errorString = "noError";
      break;
    case 1:
      errorString = "tooBig";
      break;
    case 2:
      errorString = "noSuchName";
      break;
    case 3:
      errorString = "badValue";
      break;
    case 4:
      errorString = "readOnly";
      break;
    case 5:
      errorString = "genError";
      break;
    case 6:
      errorString = "noAccess";
      break;
    case 7:
      errorString = "wrongType";
      break;
    case 8:
      errorString = "wrongLength";
      break;
    case 9:
      errorString = "wrongEncoding";
      break;
    case 10:
      errorString = "wrongValue";
      break;
    case 11:
      errorString = "noCreation";
      break;
    case 12:
      errorString = "inconsistentValue";
      break;
    case 13:
      errorString = "resourceUnavailable";
      break;
    case 14:
      errorString = "commitFailed";
      break;
    case 15:
      errorString = "undoFailed";
      break;
    case 16:
      errorString = "authorizationError";
      break;
    case 17:
      errorString = "notWritable";
      break;
    case 18:
      errorString = "inconsistentName";
      break;
    default:
      errorString = "<unknown error>";
    }

    return errorString;
  }

  public void setActive(boolean value)
  {
    // Only when switching on from inactive, in role 1, with forceLocalPort false, is the local
    // port set to 0 before activation; otherwise the configured local port is kept.
    if ((value) && (!isActive()) && (this.role == 1) && (!this.forceLocalPort))
    {
      setLocalPort(0);
    }
    super.setActive(value);
  }

  public void setAddress(String value)
  {
    // The old address is read before delegating so the change can be detected after the base class
    // has applied it.
    String address = super.address;
    super.setAddress(value);
    // A new destination may be a different agent, so its engine id and time are forgotten; setting
    // the same address keeps them.
    if (!address.equals(super.address))
    {
      this.remoteEngineId = TextConstants.EMPTY_BYTES;
      this.engineTime = 0L;
    }
  }

  /**
   * Changing the port forgets the remote engine id and time like setAddress does; an unchanged
   * port is a no-op that never reaches the base class.
   */
  public void setPort(int value)
  {
    if (value != super.port)
    {
      this.remoteEngineId = TextConstants.EMPTY_BYTES;
      this.engineTime = 0L;
      super.setPort(value);
    }
  }

  public void resetSysUpTime(int ticks)
  {
    setSysUpTime(ticks);
  }

  /**
   * The cast to int wraps once the tick count passes Integer.MAX_VALUE.
   */
  public int getSysUpTimeTicks()
  {
    return (int)getSysUpTime();
  }

  /**
   * Example: setSysUpTime(500) at 1,000,000 ms gives timeOffset 500 - 100,000 = -99,500; two
   * seconds later getSysUpTime returns -99,500 + 100,200 = 700.
   */
  public void setSysUpTime(long ticks)
  {
    this.timeOffset = (ticks - System.currentTimeMillis() / 10L);
  }

  public long getSysUpTime()
  {
    return this.timeOffset + System.currentTimeMillis() / 10L;
  }

  public void setLocalEngineId(byte[] engineId)
  {
    this.localEngineId = ByteUtils.copyBytes(engineId);
  }

  public void setRemoteEngineId(byte[] engineId)
  {
    this.remoteEngineId = ByteUtils.copyBytes(engineId);
  }

  /**
   * Reads or writes a named setting. When pair is valueless the current value comes back as text;
   * otherwise the value is stored and "" is returned. Names not listed here go to the base class.
   * TrapCommunity maps onto the same community that requests use.
   */
  public String getProperty(NameValuePair pair)
    throws SnmpException
  {
    String Empty = "";
    if (pair.matchesName("TimeWindow"))
    {
      if (pair.valueless)
        return "" + this.timeWindow;
      this.timeWindow = pair.asInt();
    }
    else if (pair.matchesName("TrapPort"))
    {
      if (pair.valueless)
        return "" + this.trapPort;
      this.trapPort = pair.asInt();
    }
    else if (pair.matchesName("TrapAgentAddress"))
    {
      if (pair.valueless)
        return "" + getTrapAgentAddress();
      setTrapAgentAddress(pair.value);
    }
    else if (pair.matchesName("TrapCommunity"))
    {
      if (pair.valueless)
        return "" + getCommunity();
      setCommunity(pair.value);
    }
    else if (pair.matchesName("TrapEnterprise"))
    {
      if (pair.valueless)
        return "" + getTrapEnterprise();
      setTrapEnterprise(pair.value);
    }
    else if (pair.matchesName("ForceLocalPort"))
    {
      if (pair.valueless)
        return "" + this.forceLocalPort;
      this.forceLocalPort = pair.asBoolean();
    }
    else if (pair.matchesName("IgnorePortMismatch"))
    {
      if (pair.valueless)
        return "" + this.ignorePortMismatch;
      this.ignorePortMismatch = pair.asBoolean();
    }
    else if (pair.matchesName("ContextName"))
    {
      if (pair.valueless)
        return "" + getContextName();
      setContextName(pair.value);
    }
    else if (pair.matchesName("ContextEngineId"))
    {
      if (pair.valueless)
        return "" + getContextEngineId();
      setContextEngineId(pair.value);
    }
    else if (pair.matchesName("TrapTimeStamp64"))
    {
      // TrapTimeStamp64 can only be read: given a value, it stores nothing and returns "".
      if (pair.valueless)
        return "" + getTrapTimeStamp();
    }
    else if (pair.matchesName("SysUpTime64"))
    {
      if (pair.valueless)
        return "" + getSysUpTime();
      setSysUpTime(pair.asLong());
    }
    else {
      return super.getProperty(pair);
    }

    return Empty;
  }

  /**
   * Each of these wrappers only picks an action code for performAction: stop 0, getNext 2, get 1,
   * set 3, trap 7, getBulk 6.
   */
  public void stop()
  {
    performAction(0);
  }

  public void getNext()
  {
    performAction(2);
  }

  public void get()
  {
    performAction(1);
  }

  public void set()
  {
    performAction(3);
  }

  /**
   * trap sends action 7 with the current settings, while sendTrap prepares the trap fields and
   * varbinds and uses action 5.
   */
  public void trap()
  {
    performAction(7);
  }

  public void getBulk()
  {
    performAction(6);
  }

  /**
   * Sends a trap as a version-3 user with authentication protocol 0, encryption algorithm 0 and no
   * encryption password.
   */
  public void setUser(String trapHost, String trapEnterprise, String userName, String authPassword)
  {
    setUserCredentials(trapHost, trapEnterprise, userName, 0, authPassword, 0, "");
  }

  /**
   * Sends one version-3 trap with the given user settings and blanks the user name and passwords
   * afterwards, all under syncLock so no other synchronized operation runs in between.
   * SnmpException is thrown without a throws clause, so it is unchecked.
   */
  public void setUserCredentials(String trapHost, String trapEnterprise, String userName, int authProtocol, String authPassword, int encryptionAlgorithm, String encryptionPassword)
  {
    synchronized (super.syncLock)
    {
      // The range checks run before any state is touched, so a bad protocol or algorithm leaves
      // the session unchanged.
      if ((authProtocol < 0) || (authProtocol > 2))
      {
        throw new SnmpException(331, "Unknown authentication protocol.");
      }

      if ((encryptionAlgorithm < 0) || (encryptionAlgorithm > 3))
      {
        throw new SnmpException(332, "Unknown encryption algorithm.");
      }

      setSnmpVersion(3);
      setUserName(userName);
      setAuthProtocol(authProtocol);
      setAuthPassword(authPassword);
      setEncryptionAlgorithm(encryptionAlgorithm);
      setPrivPassword(encryptionPassword);
      // Keeps the engines table in step. An existing slot for the local engine and this user gets
      // the new keys. If the local engine id is non-empty and not in the table at all, an engine
      // slot and a user are added. When the engine is present but the user is not, the table is
      // left as it is.
      int engineIndex = findUserIndex(this.localEngineId, ByteUtils.stringToBytes(userName));
      if (engineIndex > -1)
      {
        this.engines[engineIndex].setFromStrings(ByteUtils.bytesToString(this.localEngineId), authProtocol, authPassword, encryptionAlgorithm, encryptionPassword);
      }
      else if ((this.localEngineId.length > 0) && (findEngineIndex(this.localEngineId) < 0))
      {
        addEngine(this.localEngineId, -1, -1);
        addUser(userName, this.localEngineId, authProtocol, authPassword, encryptionAlgorithm, encryptionPassword);
      }

      // The finally clears the user name and passwords even when sendTrap throws; protocol,
      // algorithm and version stay as set.
      try
      {
        sendTrap(trapHost, trapEnterprise);
      }
      finally
      {
        // The credentials apply only to this trap and are blanked once sendTrap finishes.
        setUserName("");
        setAuthPassword("");
        setPrivPassword("");
      }
    }
  }

  /**
   * Throws SnmpException 322 when the OID is absent.
   */
  public String getValue(String oid)
  {
    return getValueByOid(oid, false);
  }

  /**
   * Scans varBinds in order and returns the first entry whose oid equals the argument exactly, so
   * later duplicates are never seen. When nothing matches, isRaw chooses between "" and
   * SnmpException 322.
   */
  public String getValueByOid(String oid, boolean isRaw)
  {
    String Empty = "";
    for (int i = 0; i < this.varBinds.size(); i++)
    {
      if (oid.equals(((SnmpValue)this.varBinds.get(i)).oid))
      {
        return ByteUtils.bytesToString(((SnmpValue)this.varBinds.get(i)).value);
      }
    }
    if (isRaw)
    {
      return Empty;
    }
    throw new SnmpException(322, "OID does not exist.");
  }

  /**
   * Sends a reply with action 4. Going through setAddress and setPort means a changed destination
   * forgets the remote engine id and time. messageFlags lands in the outgoing errorStatus.
   */
  public void setRequest(String requestAddress, int requestPort, int requestId, String community, int messageFlags, int errorIndex)
    throws SnmpException
  {
    setAddress(requestAddress);
    setPort(requestPort);
    setRequestId(requestId);
    setCommunity(community);
    this.outgoing.errorStatus = messageFlags;
    this.outgoing.errorIndex = errorIndex;
    performAction(4);
  }

  /**
   * Works like setRequest but as a version-3 user with an empty community. The finally resets the
   * user name, passwords, protocol and algorithm to empty and 0 even when the send fails; the
   * version stays at 3.
   */
  public void setWithCredentials(String requestAddress, int requestPort, int requestId, int errorStatus, int errorIndex, String userName, int authProtocol, String authPassword, int encryptionAlgorithm, String encryptionPassword)
  {
    synchronized (super.syncLock)
    {
      setSnmpVersion(3);
      setUserName(userName);
      setAuthPassword(authPassword);
      setAuthProtocol(authProtocol);
      setPrivPassword(encryptionPassword);
      setEncryptionAlgorithm(encryptionAlgorithm);
      try
      {
        setRequest(requestAddress, requestPort, requestId, "", errorStatus, errorIndex);
      }
      finally
      {
        setUserName("");
        setAuthPassword("");
        setAuthProtocol(0);
        setPrivPassword("");
        setEncryptionAlgorithm(0);
      }
    }
  }

  public void reset()
  {
    stop();
  }

  /**
   * Returns the first slot whose non-empty engineId equals the argument, or -1, skipping free
   * slots. When several user slots share one engine, the lowest index wins.
   */
  public int findEngineIndex(byte[] engineId)
  {
    for (int i = 0; i < 100; i++)
    {
      if ((this.engines[i].engineId.length == 0) || (!ByteUtils.bytesEqual(this.engines[i].engineId, engineId)))
        continue;
      return i;
    }

    return -1;
  }

  /**
   * Works like findEngineIndex, but the slot's extraData must also equal the user name bytes, so
   * each engine and user pair is found in its own slot.
   */
  public int findUserIndex(byte[] engineId, byte[] userName)
  {
    for (int i = 0; i < 100; i++)
    {
      if ((this.engines[i].engineId.length == 0) || (!ByteUtils.bytesEqual(this.engines[i].engineId, engineId)) || (!ByteUtils.bytesEqual(this.engines[i].extraData, userName))) {
        continue;
      }

      return i;
    }

    return -1;
  }

  // Returns the first empty slot, or recycles the next slot round-robin when all are in use.
  public int nextFreeEngineSlot()
  {
    for (int i = 0; i < 100; i++)
    {
      if (this.engines[i].engineId.length == 0)
      {
        return i;
      }

    }

    // Reached only when all 100 slots are in use. The index is advanced before use: from 99 it
    // wraps to (99 + 1) % 100 = 0, and from the initial 0 the first recycled slot is 1. The chosen
    // slot is cleared, dropping whatever engine or user it held.
    this.nextEngineSlot = ((this.nextEngineSlot + 1) % 100);
    this.engines[this.nextEngineSlot].clear();
    return this.nextEngineSlot;
  }

  /**
   * Passes the id, boots and time to a slot from nextFreeEngineSlot. It throws SnmpException 324
   * if any slot already holds the id, user slots included.
   */
  public void addEngine(byte[] engineId, int engineBoots, int engineTime)
  {
    for (int i = 0; i < 100; i++)
    {
      if (ByteUtils.bytesEqual(this.engines[i].engineId, engineId))
      {
        throw new SnmpException(324, "Engine already exists.");
      }
    }

    int engineIndex = nextFreeEngineSlot();
    this.engines[engineIndex].setEngineIdAndTime(engineId, engineBoots, engineTime);
  }

  /**
   * Binds a user and its keys to an engine that must already be in the table. Range errors give
   * 331 or 332, an existing pair gives 326, and a missing engine gives 324.
   */
  public void addUser(String userName, byte[] engineId, int authProtocol, String authPassword, int encryptionAlgorithm, String encryptionPassword)
  {
    if ((authProtocol < 0) || (authProtocol > 2))
    {
      throw new SnmpException(331, "Unknown authentication protocol.");
    }

    if ((encryptionAlgorithm < 0) || (encryptionAlgorithm > 3))
    {
      throw new SnmpException(332, "Unknown encryption algorithm.");
    }

    int userIndex = findUserIndex(engineId, ByteUtils.stringToBytes(userName));
    if (-1 != userIndex)
    {
      throw new SnmpException(326, "User already exists.");
    }
    int engineIndex = findEngineIndex(engineId);
    if (engineIndex == -1)
    {
      throw new SnmpException(324, "Engine does not exist.");
    }
    // The engine's own slot takes its first user. Each further user gets a slot from
    // nextFreeEngineSlot, seeded with the engine's engineTime and then filled by update. When the
    // table is full this recycles an occupied slot.
    if (this.engines[engineIndex].extraData.length == 0)
    {
      this.engines[engineIndex].extraData = ByteUtils.copyBytes(ByteUtils.stringToBytes(userName));
      this.engines[engineIndex].update(engineId, authProtocol, ByteUtils.stringToBytes(authPassword), encryptionAlgorithm, ByteUtils.stringToBytes(encryptionPassword));
    }
    else
    {
      long engineTime = this.engines[engineIndex].engineTime;
      int usmIndex = nextFreeEngineSlot();
      this.engines[usmIndex].engineTime = engineTime;
      this.engines[usmIndex].extraData = ByteUtils.copyBytes(ByteUtils.stringToBytes(userName));
      this.engines[usmIndex].update(engineId, authProtocol, ByteUtils.stringToBytes(authPassword), encryptionAlgorithm, ByteUtils.stringToBytes(encryptionPassword));
    }
  }

  /**
   * Clears every slot holding this engine id, so all users bound to the engine go with it.
   */
  public void removeEngine(byte[] engineId)
  {
    for (int i = 0; i < 100; i++)
    {
      if (ByteUtils.bytesEqual(this.engines[i].engineId, engineId))
      {
        this.engines[i].clear();
      }

    }

  }

  /**
   * Clears only the slots matching both the engine id and the user name; the engine's first slot
   * is cleared too if it holds this user.
   */
  public void removeUser(String userName, byte[] engineId)
  {
    for (int i = 0; i < 100; i++)
    {
      if ((ByteUtils.bytesEqual(this.engines[i].engineId, engineId)) && (ByteUtils.bytesEqual(this.engines[i].extraData, ByteUtils.stringToBytes(userName))))
      {
        this.engines[i].clear();
      }

    }

  }

  /**
   * Reports every occupied slot through onAuthenticationResult, with its user, its passwords and
   * the names SecurityProtocol gives its protocol types; empty slots are skipped.
   */
  public void resyncEngines()
  {
    for (int i = 0; i < 100; i++)
    {
      if (this.engines[i].engineId.length == 0)
        continue;
      // The sum is split as SecurityProtocol stores it: the high 32 bits are passed as boots and
      // the low 32 bits as time. 0x100000005 gives boots 1 and time 5.
      long engineTime = this.engines[i].engineTime + ByteUtils.currentTimeSeconds();
      onAuthenticationResult(this.engines[i].engineId, (int)(engineTime >>> 32), (int)(engineTime & 0xFFFFFFFFL), ByteUtils.bytesToString(this.engines[i].extraData), SecurityProtocol.authName(this.engines[i].authType), ByteUtils.bytesToString(this.engines[i].authPassword), SecurityProtocol.privName(this.engines[i].privType), ByteUtils.bytesToString(this.engines[i].privPassword));
    }
  }

  /**
   * Frees all 100 slots, so engine and user entries are lost together.
   */
  public void clearEngines()
  {
    for (int i = 0; i < 100; i++)
    {
      this.engines[i].clear();
    }
  }

  /**
   * Asks each slot to refresh its keys, passing true, and always returns 0.
   */
  public int expireEngines()
  {
    for (int i = 0; i < 100; i++)
    {
      this.engines[i].refreshKeys(true);
    }
    return 0;
  }

  /**
   * The community string is kept in the outgoing message's lastPayload, and getCommunity reads the
   * same field.
   */
  public void setCommunity(String value)
  {
    this.outgoing.lastPayload = ByteUtils.stringToBytes(value);
  }

  public String getCommunity()
  {
    return ByteUtils.bytesToString(this.outgoing.lastPayload);
  }

  /**
   * The user name lives in outgoing.security.extraData, the same field that names a slot's user in
   * the engines table.
   */
  public String getUserName()
  {
    return ByteUtils.bytesToString(this.outgoing.security.extraData);
  }

  public void setUserName(String value)
  {
    this.outgoing.security.extraData = ByteUtils.stringToBytes(value);
  }

  public String getAuthPassword()
  {
    return ByteUtils.bytesToString(this.outgoing.security.authPassword);
  }

  public void setAuthPassword(String value)
  {
    this.outgoing.security.authPassword = ByteUtils.stringToBytes(value);
  }

  public String getPrivPassword()
  {
    return ByteUtils.bytesToString(this.outgoing.security.privPassword);
  }

  public void setPrivPassword(String value)
  {
    this.outgoing.security.privPassword = ByteUtils.stringToBytes(value);
  }

  /**
   * An unset authentication type (0) is reported as 1, so callers never see 0 here even though
   * setAuthProtocol can store it.
   */
  public int getAuthProtocol()
  {
    if (this.outgoing.security.authType == 0)
    {
      return 1;
    }
    return this.outgoing.security.authType;
  }

  public void setAuthProtocol(int value)
  {
    this.outgoing.security.authType = value;
  }

  public int getEncryptionAlgorithm()
  {
    return this.outgoing.security.privType;
  }

  public void setEncryptionAlgorithm(int value)
  {
    this.outgoing.security.privType = value;
  }

  public String getContextName()
  {
    return this.outgoing.contextName;
  }

  public void setContextName(String value)
  {
    this.outgoing.contextName = value;
  }

  public String getContextEngineId()
  {
    return this.outgoing.contextEngineId;
  }

  public void setContextEngineId(String value)
  {
    this.outgoing.contextEngineId = value;
  }

  /**
   * Translates the public version number to the wire value: 1 to 0, 2 to 1 and 3 to 3. Any other
   * value falls back to 0, the wire value of version 1.
   */
  public void setSnmpVersion(int value)
  {
    switch (value)
    {
    case 1:
      this.outgoing.version = 0;
      break;
    case 2:
      this.outgoing.version = 1;
      break;
    case 3:
      this.outgoing.version = 3;
      break;
    default:
      this.outgoing.version = 0;
    }
  }

  /**
   * Inverse of setSnmpVersion; an unexpected wire value yields 0. mapVersionCode applies the same
   * mapping to received messages.
   */
  public int getSnmpVersion()
  {
    switch (this.outgoing.version)
    {
    case 0:
      return 1;
    case 1:
      return 2;
    case 3:
      return 3;
    default:
      return 0;
    }
  }

  /**
   * Error fields of the last received message; outgoing values are set through setRequest.
   */
  public int getErrorIndex()
  {
    return this.incoming.errorIndex;
  }

  public int getErrorStatus()
  {
    return this.incoming.errorStatus;
  }

  public String getErrorStatusText()
  {
    return errorName(this.incoming.errorStatus);
  }

  /**
   * Narrows to int, so values above Integer.MAX_VALUE wrap.
   */
  public void setRequestId(long value)
  {
    this.outgoing.requestId = (int)value;
  }

  public int getRequestId()
  {
    return this.outgoing.requestId;
  }

  /**
   * A null address is stored as empty text through ByteUtils.emptyIfNull.
   */
  public void setTrapAgentAddress(String value)
  {
    this.outgoing.address = ByteUtils.emptyIfNull(value);
  }

  public String getTrapAgentAddress()
  {
    return this.outgoing.address;
  }

  public void setTrapEnterprise(String value)
  {
    this.outgoing.enterpriseOid = value;
  }

  public String getTrapEnterprise()
  {
    return this.outgoing.enterpriseOid;
  }

  public void setTrapTimeStamp(long timeStamp)
  {
    this.outgoing.timeTicks = timeStamp;
  }

  /**
   * For a received version-1 message, the timestamp comes from its counter64Value field. Otherwise
   * it is the sysUpTime varbind parsed as a long. A missing varbind gives 0, while a non-numeric
   * value throws NumberFormatException from Long.parseLong.
   */
  public long getTrapTimeStamp()
  {
    if (this.incoming.version == 0)
    {
      return this.incoming.counter64Value;
    }
    try
    {
      return Long.parseLong(getValue("1.3.6.1.2.1.1.3.0"));
    }
    catch (SnmpException ex)
    {
    }
    return 0L;
  }

  /**
   * Replaces the whole varbind list with one entry of type 65 whose value is the decimal text of
   * intval; for example, 7 becomes the Latin-1 bytes of "7". validateIncomingSecurity and
   * dispatchPacket use it to load a counter value.
   */
  public void setSingleVarBind(String oid, int intval)
  {
    this.varBinds.clear();
    SnmpValue sv = new SnmpValue();
    sv.type = 65;
    sv.setOid(oid);
    sv.setValue(ByteUtils.stringToLatin1Bytes("" + intval));
    this.varBinds.add(sv);
  }

  /**
   * Picks action 9 when an authentication password is set and action 8 otherwise; performAction
   * may itself run 8 ahead of 9.
   */
  public void startDiscovery()
  {
    setSnmpVersion(3);
    performAction(this.outgoing.security.authPassword.length > 0 ? 9 : 8);
  }

  /**
   * Uses the same action code 6 as getBulk, after setting the two repetition fields.
   */
  public void sendInform(int nonRepeaters, int maxRepetitions)
  {
    this.outgoing.nonRepeaters = nonRepeaters;
    this.outgoing.maxRepetitions = maxRepetitions;
    performAction(6);
  }

  /**
   * Sends a trap to trapHost on trapPort. A known trap name, compared without case, is turned into
   * its OID; any other text is taken as given, and empty text is refused with 322.
   */
  public void sendTrap(String trapHost, String trapEnterprise)
  {
    boolean clearOnReturn = false;
    // Varbinds added here for a caller who supplied none are removed after the send, so the
    // caller's list stays empty.
    if (this.varBinds.size() == 0)
    {
      clearOnReturn = true;
    }
    if (trapEnterprise.length() == 0)
    {
      throw new SnmpException(322, "Invalid Trap OID.");
    }
    if (ByteUtils.equalsIgnoreCaseStr(trapEnterprise, "coldstart"))
    {
      trapEnterprise = "1.3.6.1.6.3.1.1.5.1";
    }
    else if (ByteUtils.equalsIgnoreCaseStr(trapEnterprise, "warmstart"))
    {
      trapEnterprise = "1.3.6.1.6.3.1.1.5.2";
    }
    else if (ByteUtils.equalsIgnoreCaseStr(trapEnterprise, "linkdown"))
    {
      trapEnterprise = "1.3.6.1.6.3.1.1.5.3";
    }
    else if (ByteUtils.equalsIgnoreCaseStr(trapEnterprise, "linkup"))
    {
      trapEnterprise = "1.3.6.1.6.3.1.1.5.4";
    }
    else if (ByteUtils.equalsIgnoreCaseStr(trapEnterprise, "authenticationfailure"))
    {
      trapEnterprise = "1.3.6.1.6.3.1.1.5.5";
    }
    else if (ByteUtils.equalsIgnoreCaseStr(trapEnterprise, "egpneighborloss"))
    {
      trapEnterprise = "1.3.6.1.6.3.1.1.5.6";
    }
    else if (ByteUtils.equalsIgnoreCaseStr(trapEnterprise, "enterprisespecific"))
    {
      trapEnterprise = "1.3.6.1.6.3.1.1.5.7";
    }

    // Version 1 carries the trap as generic and specific numbers instead of varbinds.
    if (getSnmpVersion() == 1)
    {
      String filt1;
      if (trapEnterprise.startsWith("1.3.6.1.6.3.1.1.5"))
      {
        setTrapEnterprise("1.3.6.1.6.3.1.1.5");
        // The number after the standard trap prefix, minus one, becomes the generic number.
        // Example: "linkdown" becomes "1.3.6.1.6.3.1.1.5.3"; the prefix has 17 characters, so
        // start is 18, filt1 is "3", genericTrap is 2 and specificTrap is 0.
        int start = "1.3.6.1.6.3.1.1.5".length() + 1;
        int pos = trapEnterprise.indexOf('.', start);
        if (pos == -1)
        {
          filt1 = trapEnterprise.substring(start);
        }
        else
          filt1 = trapEnterprise.substring(start, pos);
        this.outgoing.genericTrap = (Integer.parseInt(filt1) - 1);
        this.outgoing.specificTrap = 0;
      }
      else
      {
        // Other text is read as "generic.specific": "6.42" gives generic 6 and specific 42, and
        // "6" gives 6 and 0. Non-numeric parts throw NumberFormatException.
        int dot = trapEnterprise.indexOf(".");
        this.outgoing.genericTrap = Integer.parseInt(dot >= 0 ? trapEnterprise.substring(0, dot) : trapEnterprise);
        this.outgoing.specificTrap = (dot >= 0 ? Integer.parseInt(trapEnterprise.substring(dot + 1)) : 0);
      }
      setTrapTimeStamp(getSysUpTime());
    }
    else
    {
      // Versions 2 and 3 get the sysUpTime value (type 67) and the trap OID (type 6) as the first
      // two varbinds, but only when the caller gave none; otherwise the caller's list is sent
      // unchanged.
      if (this.varBinds.size() == 0)
      {
        SnmpValue sv = new SnmpValue();
        sv.type = 67;
        sv.setOid("1.3.6.1.2.1.1.3.0");
        sv.setValue(ByteUtils.stringToBytes("" + getSysUpTime()));
        this.varBinds.add(sv);
        sv = new SnmpValue();
        sv.type = 6;
        sv.setOid("1.3.6.1.6.3.1.1.4.1.0");
        sv.setValue(ByteUtils.stringToBytes(trapEnterprise));
        this.varBinds.add(sv);
      }
    }
    // The base setters are used so that pointing at the trap host does not erase remoteEngineId
    // and engineTime, as the overrides would.
    super.setAddress(trapHost);
    super.setPort(this.trapPort);
    performAction(5);
    if (clearOnReturn)
    {
      this.varBinds.clear();
    }
  }

  /**
   * Runs one action under syncLock. Action 0 stops and resets the session; every other valid code
   * encodes the outgoing message and sends it.
   */
  public void performAction(int actionType)
  {
    synchronized (super.syncLock)
    {
      new PduBuffer();
      new PduBuffer();
      // Action 0 is exempt from the busy check.
      if ((this.action != 0) && (actionType != 0))
      {
        throw new SnmpException(307, "Busy performing current action.");
      }
      // Action 9 with a password needs the remote engine id first, so discovery (action 8) runs as
      // a nested call whose finally sets action back to 0. With waitCount 0 nothing would be
      // awaited, so the request is refused with 312.
      if ((actionType == 9) && (this.outgoing.security.authPassword.length > 0) && (this.remoteEngineId.length == 0))
      {
        if (super.waitCount == 0)
        {
          throw new SnmpException(312, "Timeout must be positive for the requested operation.");
        }
        performAction(8);
      }
      // The role check and the assignment of action come after the nested discovery, so that call
      // does not trip over this call's busy state.
      checkRoleForAction(actionType);
      this.action = actionType;
      byte[] encodedPacket = TextConstants.EMPTY_BYTES;
      try
      {
      if ((actionType != 0) && (!isActive()))
      {
        setActive(true);
      }
      switch (actionType)
      {
      // Stop path: it deactivates, empties varBinds, drops any pending wait and resets both
      // messages, then returns before the sending part.
      case 0:
        if (isActive())
        {
          setActive(false);
        }
        this.varBinds.clear();
        this.awaitingResponse = false;
        this.outgoing.reset(true);
        this.incoming.reset(true);
        return;
      case 1:
      case 2:
      case 3:
      case 6:
      case 7:
      case 8:
      case 9:
        // outgoing.isJdkSupported(actionType) returns the encoded packet, stamped with the remote
        // engine id for these codes and the local one for 4, 5, 10 and 11.
        this.outgoing.security.setEngineId(this.remoteEngineId);
        encodedPacket = this.outgoing.isJdkSupported(actionType);
        break;
      case 4:
      case 5:
      case 10:
      case 11:
        this.outgoing.security.setEngineId(this.localEngineId);
        encodedPacket = this.outgoing.isJdkSupported(actionType);
        break;
      // An unknown code clears action and throws 702.
      default:
        this.action = 0;
        throw new SnmpException(702, "Invalid Action code");
      }

      // onPacketProcessed sees the packet before it is sent; direction 2 marks outgoing packets
      // and 1 incoming ones.
      onPacketProcessed(encodedPacket, 2, super.address, super.port);
      }
      catch (RuntimeException ex)
      {
        // A failure while activating, encoding or in the hook leaves the session idle instead of
        // busy.
        this.action = 0;
        throw ex;
      }
      // Set before sendPacket, so a reply handled right after the send finds a request waiting.
      this.awaitingResponse = true;
      try
      {
        beginOperation();
        sendPacket(encodedPacket);
        // Only role 1 with a positive waitCount blocks here. Otherwise the call returns after
        // sending and awaitingResponse stays set, so a later packet is still matched against this
        // request.
        if ((super.waitCount > 0) && (this.role == 1))
        {
          while (this.awaitingResponse)
          {
            doEvents();
          }
        }
      }
      finally
      {
        // Runs even when sending or waiting throws, so action is cleared and endOperation and
        // finishOperation follow every beginOperation.
        if ((super.waitCount > 0) && (this.role == 1))
        {
          this.awaitingResponse = false;
        }
        this.action = 0;
        endOperation();
        finishOperation();
      }
    }
  }

  /**
   * Role 0 allows every action, and action 0 is allowed in every role. Role 1 may use 1 to 3 and 6
   * to 11, role 2 only 4, 5, 10 and 11. The listed but empty cases fall out of the switch to the
   * 319 throw.
   */
  private void checkRoleForAction(int actionType)
  {
    if (this.role == 0)
      return;
    if (actionType == 0)
      return;
    if (this.role == 1)
    {
      switch (actionType)
      {
      case 1:
      case 2:
      case 3:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
        return;
      case 4:
      case 5:
      }

    }

    if (this.role == 2)
    {
      switch (actionType)
      {
      case 4:
      case 5:
      case 10:
      case 11:
        return;
      case 1:
      case 2:
      case 3:
      case 6:
      case 7:
      case 8:
      case 9:
      }

    }

    throw new SnmpException(319, "Operation not permitted in current role.");
  }

  /**
   * Role 1 accepts PDU types 162, 164, 166, 167 and 168, role 2 accepts 160, 161, 163, 165 and
   * 168, and role 0 accepts everything. A refusal throws 319, which handleIncomingPacket only
   * records.
   */
  public void checkRoleForPdu(int pduType)
  {
    if (this.role == 0)
    {
      return;
    }

    if (this.role == 1)
    {
      switch (pduType)
      {
      case 162:
      case 164:
      case 166:
      case 167:
      case 168:
        return;
      case 160:
      case 161:
      case 163:
      case 165:
      }

    }

    if (this.role == 2)
    {
      switch (pduType)
      {
      case 160:
      case 161:
      case 163:
      case 165:
      case 168:
        return;
      case 162:
      case 164:
      case 166:
      case 167:
      }

    }

    throw new SnmpException(319, "Operation not permitted in current role.");
  }

  // Returns true when the engine id or the timeliness check of a v3 message fails.
  private boolean checkPacketTiming(SnmpMessage msg)
  {
    if (msg.version != 3)
    {
      return false;
    }
    byte[] eid = null;
    long min2;
    // Types 162, 164, 167 and 168 must carry the remote engine id and are timed against the stored
    // engineTime. Types 160, 161, 163, 165 and 166 must carry the local engine id, with reference
    // time 0. Any other type has no expected id and always fails.
    switch (msg.pduType)
    {
    case 162:
    case 164:
    case 167:
    case 168:
      eid = ByteUtils.copyBytes(this.remoteEngineId);
      min2 = this.engineTime;
      break;
    case 160:
    case 161:
    case 163:
    case 165:
    case 166:
      eid = ByteUtils.copyBytes(this.localEngineId);
      min2 = 0L;
      break;
    default:
      min2 = 0L;
      eid = null;
    }

    // errorState 4 marks a missing or unexpected engine id; dispatchPacket may answer it with a
    // reply.
    if ((msg.security.engineId.length == 0) || (eid == null) || (eid.length == 0) || (!ByteUtils.bytesEqual(msg.security.engineId, eid)))
    {
      msg.errorState = 4;
      return true;
    }
    // Only messages with flag 0x1 are time-checked.
    if ((msg.messageFlags & 0x1) != 0)
    {
      long max = min2 + ByteUtils.currentTimeSeconds();
      // errorState 2 marks a timing failure. Example with timeWindow 150 and a stored engineTime
      // of 1000: a message time of 1100 passes, 1200 fails because 1000 + 150 < 1200, and 0 always
      // fails.
      if ((msg.security.engineTime == 0) || (msg.security.engineTime + this.timeWindow < min2) || (min2 + this.timeWindow < msg.security.engineTime))
      {
        msg.errorState = 2;
        return true;
      }
      // On success, engineTime adopts the message's time, raised to 1 if it were 0 so it differs
      // from the 0 that setAddress and setPort store.
      if (ByteUtils.bytesEqual(msg.security.engineId, eid))
      {
        this.engineTime = msg.security.engineTime;
        if (this.engineTime == 0L)
        {
          this.engineTime += 1L;
        }
      }
      return false;
    }
    return false;
  }

  /**
   * Sets authState for a received message: -1 for an unknown user, 0 for none, 1 for
   * authenticated, 2 for authenticated and encrypted. It fills the message's security from the
   * engines table or supplyUserCredentials and verifies the digest. Any failure throws, and
   * handleIncomingPacket then hands the message to dispatchPacket with the error recorded.
   */
  private void validateIncomingSecurity(SnmpMessage foundEid, byte[] pdu, String addr, int port)
  {
    foundEid.authState = 0;
    // Versions 1 and 2 carry no user security, so authState stays 0.
    if (foundEid.version < 3)
    {
      return;
    }

    // Flag 0x1 claims authentication and 0x2 encryption; each claim needs the message's matching
    // authKey or privKey to be non-empty, or 310 or 323 is thrown.
    boolean authenticated = ((foundEid.messageFlags & 0x1) != 0);
    boolean encrypted = ((foundEid.messageFlags & 0x2) != 0);
    if ((authenticated) && (foundEid.authKey.length == 0))
    {
      throw new SnmpException(310, "User authentication failed (incoming packet claims to be signed but it is missing the signature).");
    }

    if ((encrypted) && (foundEid.privKey.length == 0))
    {
      throw new SnmpException(323, "User authentication failed (incoming packet claims to be encrypted but it is missing the privacy parameter).");
    }

    // An encrypted but unauthenticated message is refused with 320.
    if ((encrypted) && (!authenticated))
    {
      throw new SnmpException(320, "Bad packet. Encryption can only be used on authenticated packets.");
    }

    // engineIndex starts as the user slot; only when no user slot exists is it looked up from the
    // engine id alone.
    foundEid.userIndex = findUserIndex(foundEid.security.engineId, foundEid.security.extraData);
    foundEid.engineIndex = foundEid.userIndex;
    if (foundEid.userIndex > -1)
    {
      // The slot's keys replace the message's, but the engine time read from the packet is kept
      // for the timing check.
      long engineTime = foundEid.security.engineTime;
      foundEid.security.copyFrom(this.engines[foundEid.userIndex]);
      foundEid.security.engineTime = engineTime;
      if (this.engines[foundEid.userIndex].authPassword.length > 0)
      {
        foundEid.authState += 1;
        // Example: a slot with both passwords and an authenticated, unencrypted packet gives 1
        // during action 9. Under any other action it gives 2, which the level check below rejects
        // with 327.
        if ((this.engines[foundEid.userIndex].privPassword.length > 0) && ((encrypted) || (this.action != 9)))
        {
          foundEid.authState += 1;
        }
      }
    }
    else
    {
      // Without a user slot, a non-empty user name other than "initial" is refused with -1 unless
      // the role is 1; otherwise the flags alone set the level.
      if ((foundEid.security.extraData.length > 0) && (!ByteUtils.bytesToLatin1(foundEid.security.extraData).equals("initial")) && (this.role != 1))
      {
        foundEid.authState = -1;
      }
      else if (authenticated)
      {
        foundEid.authState += 1;
        if (encrypted)
        {
          foundEid.authState += 1;
        }
      }
      foundEid.engineIndex = findEngineIndex(foundEid.security.engineId);
    }
    // onEngineLookup can change the level through the one-element array.
    int[] authState = new int[1];
    authState[0] = foundEid.authState;
    onEngineLookup(ByteUtils.bytesToString(foundEid.security.extraData), foundEid.security.engineId, authState);
    foundEid.authState = authState[0];
    // From level 1 up, supplyUserCredentials may supply an authentication password. A different
    // one replaces the message's and, when a user slot exists, is written back to that slot.
    if (foundEid.authState >= 1)
    {
      String[] password = new String[1];
      int[] authMode = new int[1];
      password[0] = ByteUtils.bytesToString(foundEid.security.authPassword);
      authMode[0] = 0;
      supplyUserCredentials(1, ByteUtils.bytesToString(foundEid.security.extraData), foundEid.security.engineId, password, authMode);
      if (!ByteUtils.bytesToString(foundEid.security.authPassword).equals(password[0]))
      {
        foundEid.security.setAuthPassword(ByteUtils.stringToBytes(password[0]));
        if (foundEid.userIndex > -1)
        {
          this.engines[foundEid.userIndex].copyFrom(foundEid.security);
        }
      }
      if (foundEid.authState >= 2)
      {
        String[] privPassword = new String[1];
        int[] mode = new int[1];

        privPassword[0] = ByteUtils.bytesToString(foundEid.security.privPassword);
        mode[0] = foundEid.security.privType;
        supplyUserCredentials(2, ByteUtils.bytesToString(foundEid.security.extraData), foundEid.security.engineId, privPassword, mode);
        // Only modes 1 to 3 replace privType; 0 or out-of-range values keep the type already set.
        if ((mode[0] == 1) || (mode[0] == 2) || (mode[0] == 3))
        {
          foundEid.security.privType = mode[0];
        }
        if (!ByteUtils.bytesToString(foundEid.security.privPassword).equals(privPassword[0]))
        {
          foundEid.security.setPrivPassword(ByteUtils.stringToBytes(privPassword[0]));
          if (foundEid.userIndex > -1)
          {
            this.engines[foundEid.userIndex].copyFrom(foundEid.security);
          }
        }
      }

    }

    // -1 and any unlisted level reject the message with 308, and -1 also loads the unknown-user
    // counter. Level 0 returns at once, with no digest check.
    switch (foundEid.authState)
    {
    case -1:
      this.unknownUserCount += 1;
      setSingleVarBind("1.3.6.1.6.3.15.1.1.3.0", this.unknownUserCount);
      throw new SnmpException(308, "Unknown user and engine. Packet discarded");
    case 1:
      break;
    // Level 2 needs both a privacy password and an encrypted packet; otherwise the
    // unsupported-level counter is loaded and 327 is thrown.
    case 2:
      if ((foundEid.security.privPassword.length != 0) && (encrypted))
        break;
      this.unsupportedLevelCount += 1;
      setSingleVarBind("1.3.6.1.6.3.15.1.1.1.0", this.unsupportedLevelCount);
      throw new SnmpException(327, "Security level is set to 2 but no encryption password was provided.");
    case 0:
      return;
    default:
      throw new SnmpException(308, "Unknown security level. Packet discarded");
    }

    // Levels 1 and 2 go on to these checks. A signed packet needs a local password (309). An
    // unsigned one is refused (321) when a password is set, except during discovery (action 8).
    if ((foundEid.security.authPassword.length == 0) && (authenticated))
    {
      this.unsupportedLevelCount += 1;
      setSingleVarBind("1.3.6.1.6.3.15.1.1.1.0", this.unsupportedLevelCount);
      throw new SnmpException(309, "User authentication failed (incoming packet claims to be signed but local user credentials do not provide an authentication password).");
    }

    if ((!authenticated) && (foundEid.security.authPassword.length > 0) && (this.action != 8))
    {
      throw new SnmpException(321, "An authenticated message was expected, but the received message is not signed.");
    }

    // A failed digest resets authState to 0 and bumps the wrongDigests counter before rejecting.
    // An unsigned packet let through during discovery (action 8) has no digest to verify.
    if (((authenticated) || (this.action != 8)) && (!foundEid.security.verifyMac(pdu, foundEid.authKey)))
    {
      foundEid.authState = 0;
      this.digestErrorCount += 1;
      setSingleVarBind("1.3.6.1.6.3.15.1.1.5.0", this.digestErrorCount);
      throw new SnmpException(308, "User authentication failed (signature of incoming packet could not be verified with the local user credentials).");
    }

    // After these checks, retryCount and defaultType record the authentication type in use.
    foundEid.retryCount = foundEid.security.authType;
    foundEid.security.defaultType = foundEid.security.authType;
  }

  /**
   * Entry point for received packets: every exception is stored with setLastError instead of
   * reaching the caller.
   */
  public void processIncomingPacket(byte[] pdu, String addr, int port)
  {
    try
    {
      handleIncomingPacket(pdu, addr, port);
    }
    catch (Exception ex)
    {
      setLastError(ex);
    }
  }

  private void handleIncomingPacket(byte[] pdu, String addr, int port)
  {
    boolean awaitedResponse = false;
    String addrFinal = addr;
    boolean engineFound = false;

    // The previous message is cleared first so none of its fields carry over into this one.
    this.incoming.reset(true);

    onPacketProcessed(pdu, 1, addrFinal, port);
    try
    {
      this.incoming.parse(pdu);
      validateIncomingSecurity(this.incoming, pdu, addrFinal, port);
      this.incoming.decode();
    }
    catch (Exception ex)
    {
      // A parse, security or decode error is recorded, and the message still goes to
      // dispatchPacket, which reports the error through onMessageRejected and may reply. The
      // engine learning and request matching below are skipped.
      setLastError(ex);
      this.incoming = dispatchPacket(this.incoming, pdu, addrFinal, port);
      return;
    }

    // For version 3, a known slot supplies remoteEngineId and engineTime, and an authenticated
    // message supplies the engine id directly. A failed timing check marks the engine as not
    // found.
    if (this.incoming.version == 3)
    {
      engineFound = this.incoming.engineIndex != -1;
      if (this.incoming.engineIndex >= 0)
      {
        this.remoteEngineId = ByteUtils.copyBytes(this.engines[this.incoming.engineIndex].engineId);
        this.engineTime = this.engines[this.incoming.engineIndex].engineTime;
      }
      if (this.incoming.authState > 0)
      {
        this.remoteEngineId = ByteUtils.copyBytes(this.incoming.security.engineId);
        engineFound = true;
      }
      if (checkPacketTiming(this.incoming))
      {
        engineFound = false;
      }
      boolean[] resp = new boolean[1];
      resp[0] = engineFound;
      // onAccessCheck gets the final say. When resp[0] ends true, the engine's time is stored or a
      // new engine is added, and an authenticated user without a slot is added with the keys the
      // message now carries.
      onAccessCheck(this.incoming.security.engineId, (int)this.incoming.security.getBoots(), (int)this.incoming.security.getTime(), ByteUtils.bytesToString(this.incoming.security.extraData), this.incoming.authState, addrFinal, port, this.incoming.engineIndex == -1, resp);
      engineFound = resp[0];
      if (engineFound)
      {
        // Clearing errorState lets dispatchPacket handle an accepted message normally even when
        // checkPacketTiming had flagged it.
        this.incoming.errorState = 0;
        if (this.incoming.engineIndex >= 0)
        {
          this.engines[this.incoming.engineIndex].engineTime = this.incoming.security.engineTime;
        }
        else
        {
          addEngine(this.incoming.security.engineId, (int)this.incoming.security.getBoots(), (int)this.incoming.security.getTime());
        }
        if ((this.incoming.authState > 0) && (this.incoming.userIndex == -1))
        {
          addUser(ByteUtils.bytesToString(this.incoming.security.extraData), this.incoming.security.engineId, this.incoming.security.authType, ByteUtils.bytesToString(this.incoming.security.authPassword), this.incoming.security.privType, ByteUtils.bytesToString(this.incoming.security.privPassword));
        }
      }
    }

    // While a request is pending, any PDU other than types 164 and 167 is checked against it. Each
    // mismatch calls onMessageRejected with 318, and the handler sets rejected[0] to ask for a
    // reply with action 11.
    if ((this.awaitingResponse) && (this.incoming.pduType != 164) && (this.incoming.pduType != 167))
    {
      boolean[] rejected = new boolean[1];
      rejected[0] = false;
      if ((!addrFinal.equals(super.address)) || ((port != super.port) && (!this.ignorePortMismatch)))
      {
        onMessageRejected(pdu, addrFinal, port, 318, "Message origin unknown.", rejected);
      }
      if (this.outgoing.version != this.incoming.version)
      {
        onMessageRejected(pdu, addrFinal, port, 318, "SNMP Version mismatch.", rejected);
      }
      if (this.outgoing.version < 3)
      {
        if (this.requestId != this.incoming.requestId)
        {
          onMessageRejected(pdu, addrFinal, port, 318, "SNMP RequestId mismatch.", rejected);
        }
      }
      else
      {
        if (this.messageId != this.incoming.messageId)
        {
          onMessageRejected(pdu, addrFinal, port, 318, "SNMP V3 MessageId mismatch.", rejected);
        }
        // User and engine id are compared only when both sides have one, so an empty value on
        // either side never counts as a mismatch.
        if ((this.outgoing.security.extraData.length > 0) && (this.incoming.security.extraData.length > 0) && (!ByteUtils.bytesEqual(this.outgoing.security.extraData, this.incoming.security.extraData)))
        {
          onMessageRejected(pdu, addrFinal, port, 318, "SNMP V3 User mismatch.", rejected);
        }
        if ((this.outgoing.security.engineId.length > 0) && (this.incoming.security.engineId.length > 0) && (!ByteUtils.bytesEqual(this.outgoing.security.engineId, this.incoming.security.engineId)))
        {
          onMessageRejected(pdu, addrFinal, port, 318, "SNMP V3 EngineId mismatch.", rejected);
        }
      }
      if (rejected[0])
      {
        performAction(11);
      }
    }
    // A role refusal is only recorded, so the message is still dispatched and dispatchPacket
    // reports it.
    try
    {
      checkRoleForPdu(this.incoming.pduType);
    }
    catch (Exception ex)
    {
      setLastError(ex);
    }
    this.incoming = dispatchPacket(this.incoming, pdu, addrFinal, port);
    // The wait in performAction ends here: the flag is cleared and the waiters on syncLock are
    // woken. Types 164 and 167 never end a wait.
    if ((this.awaitingResponse) && (this.incoming.pduType != 164) && (this.incoming.pduType != 167))
    {
      this.awaitingResponse = false;
      SystemUtils.notifyWaiters(super.syncLock);
      awaitedResponse = true;
    }
  }

  /**
   * Routes a message by errorState and PDU type to the on… hooks and sends at most one reply built
   * from the same message. The foundEid argument carries the sender's port. errorStates 10, 4 and
   * 2 are handled first; every other state takes the normal path by PDU type.
   */
  private SnmpMessage dispatchPacket(SnmpMessage msg, byte[] pdu, String param_addr, int foundEid)
  {
    int replyAction = 0;
    if (msg.errorState == 10)
    {
      if (msg.pduType == 160)
      {
        boolean[] configFound = new boolean[1];
        // The flag starts as bit 0x4 of messageFlags and the handler may change it; if it ends
        // true, a reply with action 11 is sent.
        configFound[0] = ((msg.messageFlags & 0x4) != 0);
        onMessageRejected(pdu, param_addr, foundEid, 10, "Malformed message.", configFound);
        if (configFound[0])
        {
          replyAction = 11;
        }
        if (replyAction != 0)
        {
          synchronized (super.syncLock)
          {
            // The reply is encoded from the received message and sent through the base setters.
            // The session's address and port now point at the sender, but its remote engine id and
            // time are kept.
            byte[] outPdu = msg.isJdkSupported(replyAction);
            super.setAddress(param_addr);
            super.setPort(foundEid);
            onPacketProcessed(outPdu, 2, param_addr, foundEid);
            sendPacket(outPdu);
          }
        }
        return msg;
      }
      onError(320, "Malformed packet. Ignored.");
      return msg;
    }

    // Unknown engine id. For type 160, onAuthorize starts from bit 0x4 and may ask for a reply
    // with action 10 carrying the counter OID with value 0. For 168, onSendComplete is called, and
    // only during discovery (action 8) does the message's engine id become remoteEngineId; the
    // hook cannot change that choice. Other types are dropped with onError.
    if (msg.errorState == 4)
    {
      if (msg.pduType == 160)
      {
        boolean[] configFound = new boolean[1];
        configFound[0] = ((msg.messageFlags & 0x4) != 0);
        onAuthorize(msg.security.engineId, (int)msg.security.getBoots(), (int)msg.security.getTime(), ByteUtils.bytesToString(msg.security.extraData), msg.authState, param_addr, foundEid, configFound);
        if (configFound[0])
        {
          replyAction = 10;
          setSingleVarBind("1.3.6.1.6.3.15.1.1.4.0", 0);
        }
      }
      else if (msg.pduType == 168)
      {
        boolean[] configFound = new boolean[1];
        configFound[0] = (this.action == 8);
        onSendComplete(msg.security.engineId, (int)msg.security.getBoots(), (int)msg.security.getTime(), ByteUtils.bytesToString(msg.security.extraData), msg.authState, param_addr, foundEid);
        if (configFound[0])
        {
          this.remoteEngineId = ByteUtils.copyBytes(msg.security.engineId);
        }
      }
      else
      {
        onError(320, "Invalid or unknown EngineId in packet. Packet ignored.");
        return msg;
      }
      if (replyAction != 0)
      {
        synchronized (super.syncLock)
        {
          byte[] outPdu = msg.isJdkSupported(replyAction);
          super.setAddress(param_addr);
          super.setPort(foundEid);
          onPacketProcessed(outPdu, 2, param_addr, foundEid);
          sendPacket(outPdu);
        }
      }
      return msg;
    }

    // Timing failure, handled like the case above. Type 160 may be answered with action 10 through
    // onTimeliness; for 168 during action 9, the message's engine time is adopted, raised to 1 if
    // it is 0.
    if (msg.errorState == 2)
    {
      if (msg.pduType == 160)
      {
        boolean[] configFound = new boolean[1];
        configFound[0] = ((msg.messageFlags & 0x4) != 0);
        onTimeliness(msg.security.engineId, (int)msg.security.getBoots(), (int)msg.security.getTime(), ByteUtils.bytesToString(msg.security.extraData), msg.authState, param_addr, foundEid, configFound);
        if (configFound[0])
        {
          replyAction = 10;
          setSingleVarBind("1.3.6.1.6.3.15.1.1.2.0", 0);
        }
      }
      else if (msg.pduType == 168)
      {
        boolean[] configFound = new boolean[1];
        configFound[0] = (this.action == 9);
        onSendFailed(msg.security.engineId, (int)msg.security.getBoots(), (int)msg.security.getTime(), ByteUtils.bytesToString(msg.security.extraData), msg.authState, param_addr, foundEid);
        if (configFound[0])
        {
          this.engineTime = msg.security.engineTime;
          if (this.engineTime == 0L)
          {
            this.engineTime += 1L;
          }
        }
      }
      else
      {
        onError(320, "Invalid packet timing parameters. Packet ignored.");
        return msg;
      }
      if (replyAction != 0)
      {
        synchronized (super.syncLock)
        {
          byte[] outPdu = msg.isJdkSupported(replyAction);
          super.setAddress(param_addr);
          super.setPort(foundEid);
          onPacketProcessed(outPdu, 2, param_addr, foundEid);
          sendPacket(outPdu);
        }
      }
      return msg;
    }
    // Error index and status are passed in arrays so handlers can change them; they are written
    // back into the message below.
    int[] errorIndex = new int[1];
    int[] errorStatus = new int[1];
    boolean[] configFound = new boolean[1];
    errorIndex[0] = msg.errorIndex;
    errorStatus[0] = msg.errorStatus;
    configFound[0] = false;
    switch (msg.pduType)
    {
    case 160:
      onGetResult(msg.requestId, mapVersionCode(msg.version), ByteUtils.bytesToString(msg.lastPayload), ByteUtils.bytesToString(msg.security.extraData), msg.authState, param_addr, foundEid, errorIndex, errorStatus, errorName(errorStatus[0]), configFound);
      break;
    case 161:
      onSetResult(msg.requestId, mapVersionCode(msg.version), ByteUtils.bytesToString(msg.lastPayload), ByteUtils.bytesToString(msg.security.extraData), msg.authState, param_addr, foundEid, errorIndex, errorStatus, errorName(errorStatus[0]), configFound);
      break;
    case 162:
      onTrapSent(msg.requestId, mapVersionCode(msg.version), ByteUtils.bytesToString(msg.lastPayload), ByteUtils.bytesToString(msg.security.extraData), msg.authState, param_addr, foundEid, errorIndex[0], errorStatus[0], errorName(errorStatus[0]));
      break;
    case 163:
      onReportResult(msg.requestId, mapVersionCode(msg.version), ByteUtils.bytesToString(msg.lastPayload), ByteUtils.bytesToString(msg.security.extraData), msg.authState, param_addr, foundEid, errorIndex, errorStatus, errorName(errorStatus[0]), configFound);
      break;
    case 164:
    case 167:
      onNotification(msg.requestId, mapVersionCode(msg.version), ByteUtils.bytesToString(msg.lastPayload), ByteUtils.bytesToString(msg.security.extraData), msg.authState, msg.getOid(), (int)msg.getTimeTicks(), msg.address, param_addr, foundEid);
    default:
      msg.errorStatus = 0;
      break;
    case 165:
      onVarBindResult(msg.requestId, mapVersionCode(msg.version), ByteUtils.bytesToString(msg.lastPayload), ByteUtils.bytesToString(msg.security.extraData), msg.authState, param_addr, foundEid, msg.nonRepeaters, msg.maxRepetitions, errorIndex, errorStatus, errorName(errorStatus[0]), configFound);
      break;
    case 166:
      onBulkResult(msg.requestId, mapVersionCode(msg.version), ByteUtils.bytesToString(msg.lastPayload), ByteUtils.bytesToString(msg.security.extraData), msg.authState, param_addr, foundEid, errorIndex, errorStatus, errorName(errorStatus[0]), configFound);
      break;
    case 168:
      onDigestCheck(msg.security.engineId, msg.security.extraData, param_addr, foundEid, configFound[0]);
      // During authenticated discovery (action 9), a message whose first varbind is one of these
      // counter OIDs ends discovery with 328 naming the cause; processIncomingPacket records that
      // exception.
      if ((this.action == 9) && (this.varBinds.size() > 0))
      {
        if (((SnmpValue)this.varBinds.get(0)).oid.equals("1.3.6.1.6.3.15.1.1.1.0"))
        {
          throw new SnmpException(328, "Discovery failed: unsupported security level.");
        }

        if (((SnmpValue)this.varBinds.get(0)).oid.equals("1.3.6.1.6.3.15.1.1.3.0"))
        {
          throw new SnmpException(328, "Discovery failed: unknown user.");
        }

        if (((SnmpValue)this.varBinds.get(0)).oid.equals("1.3.6.1.6.3.15.1.1.4.0"))
        {
          throw new SnmpException(328, "Discovery failed: unknown Engine Id.");
        }

        if (((SnmpValue)this.varBinds.get(0)).oid.equals("1.3.6.1.6.3.15.1.1.5.0"))
        {
          throw new SnmpException(328, "Discovery failed: bad digest (invalid password).");
        }

        if (((SnmpValue)this.varBinds.get(0)).oid.equals("1.3.6.1.6.3.15.1.1.6.0"))
        {
          throw new SnmpException(328, "Discovery failed: decryption error.");
        }
      }
      break;
    }

    msg.errorStatus = errorStatus[0];
    msg.errorIndex = errorIndex[0];
    // A recorded error is reported once through onMessageRejected and then cleared, and the
    // handler's flag then asks for a reply with action 11. Without an error, a set flag asks for a
    // reply with action 4.
    if (super.lastError != null)
    {
      onMessageRejected(pdu, param_addr, foundEid, super.lastError.errorCode, super.lastError.getMessage(), configFound);
      setLastError((Exception) null);
      if (configFound[0])
      {
        replyAction = 11;
      }
    }
    else if (configFound[0])
    {
      replyAction = 4;
    }

    if (replyAction != 0)
    {
      synchronized (super.syncLock)
      {
        byte[] outPdu = msg.isJdkSupported(replyAction);
        super.setAddress(param_addr);
        super.setPort(foundEid);
        onPacketProcessed(outPdu, 2, param_addr, foundEid);
        sendPacket(outPdu);
      }
    }
    return msg;
  }

  /**
   * Same wire-to-public mapping as getSnmpVersion, applied to received versions.
   */
  private int mapVersionCode(int value)
  {
    switch (value)
    {
    case 0:
      return 1;
    case 1:
      return 2;
    case 3:
      return 3;
    default:
      return 0;
    }
  }

  /**
   * Wakes the waiters on syncLock, then polls in waits of 20 until an error is recorded or
   * timeoutTimer is done.
   */
  public void waitForResponse()
  {
    SystemUtils.notifyWaiters(super.syncLock);
    while ((super.lastError == null) && (!this.timeoutTimer.isDone()))
    {
      SystemUtils.waitFor(super.syncLock, 20);
    }
  }

  /**
   * Runs the events handed over from other threads, then waits out a slice of the timeout.
   */
  public void doEvents()
  {
    // dispatch runs both before and after the wait, so events queued during it are handled before
    // performAction re-checks awaitingResponse.
    this.timeoutTimer.dispatch();
    waitRemaining();
    this.timeoutTimer.dispatch();
  }

  /**
   * After the base wait, even one that throws, the master thread re-arms timeoutTimer if it has
   * not finished.
   */
  public void awaitResponse(int timeout)
    throws SnmpException
  {
    try
    {
      super.awaitResponse(timeout);
    }
    finally
    {
      if ((SystemUtils.currentThread() == super.masterThread) && (!this.timeoutTimer.isDone()))
      {
        this.timeoutTimer.activate();
      }
    }
  }

  /**
   * The empty on… methods are hooks to override; their array parameters are out-values whose first
   * element the hook may change and the caller reads back.
   */
  public void onAuthorize(byte[] engineId, int engineBoots, int engineTime, String user, int authState, String address, int port, boolean[] shouldDiscard)
  {
  }

  public void onTimeliness(byte[] engineId, int engineBoots, int engineTime, String user, int authState, String address, int port, boolean[] shouldDiscard)
  {
  }

  /**
   * Setting shouldDiscard[0] to true makes the caller send a reply instead of staying silent.
   */
  public void onMessageRejected(byte[] pdu, String address, int port, int errorCode, String errorDesc, boolean[] shouldDiscard)
  {
  }

  public void onAuthenticationResult(byte[] engineId, int engineBoots, int engineTime, String user, String authProvider, String password, String encryptionProvider, String encryptionPassword)
  {
  }

  /**
   * allowAck[0] arrives as the session's own verdict; leaving it true lets handleIncomingPacket
   * store the engine and user, and false skips that. engine_index_is_minus1 is true when the
   * engine has no slot.
   */
  public void onAccessCheck(byte[] engineId, int engineBoots, int engineTime, String user, int authState, String address, int port, boolean engine_index_is_minus1, boolean[] allowAck)
  {
  }

  public void onError(int errorCode, String errorDesc)
  {
  }

  public void onVarBindResult(int requestId, int snmpVersion, String community, String user, int authState, String address, int port, int offset, int length, int[] errorIndex, int[] errorStatus, String errorDesc, boolean[] shouldDiscard)
  {
  }

  public void onSetResult(int requestId, int snmpVersion, String community, String user, int authState, String address, int port, int[] errorIndex, int[] errorStatus, String errorDesc, boolean[] shouldDiscard)
  {
  }

  public void onGetResult(int requestId, int snmpVersion, String community, String user, int authState, String address, int port, int[] errorIndex, int[] errorStatus, String errorDesc, boolean[] shouldDiscard)
  {
  }

  /**
   * May change authState[0] before validateIncomingSecurity applies the level.
   */
  public void onEngineLookup(String user, byte[] engineId, int[] authState)
  {
  }

  /**
   * Answers only when the user matches the outgoing user name. Kind 1 supplies the authentication
   * password and fills an unset incoming authType from getAuthProtocol; kind 2 supplies the
   * privacy password and algorithm. For other users the values from the engines table stay.
   */
  public void supplyUserCredentials(int kind, String user, byte[] engineId, String[] password, int[] mode)
  {
    if (!user.equals(getUserName()))
    {
      return;
    }
    switch (kind)
    {
    case 1:
      password[0] = getAuthPassword();
      if (this.incoming.security.authType == 0)
        this.incoming.security.authType = getAuthProtocol();
      break;
    case 2:
      password[0] = getPrivPassword();
      mode[0] = getEncryptionAlgorithm();
    }
  }

  public void onTrapInfo(String password, int authAlgorithm, String[] hash)
  {
  }

  public void onBulkResult(int requestId, int snmpVersion, String community, String user, int auth_state, String address, int port, int[] errorIndex, int[] errorStatus, String errorDesc, boolean[] shouldDiscard)
  {
  }

  /**
   * Called with direction 1 for each received packet before parsing, and with 2 for each packet
   * just before it is sent.
   */
  public void onPacketProcessed(byte[] pdu, int direction, String address, int port)
  {
  }

  public void onDigestCheck(byte[] engineId, byte[] user, String address, int port, boolean isCached)
  {
  }

  public void onSendComplete(byte[] engineId, int engineBoots, int engineTime, String user, int authState, String address, int port)
  {
  }

  public void onSendFailed(byte[] engineId, int engineBoots, int engineTime, String user, int authState, String address, int port)
  {
  }

  public void onTrapSent(int requestId, int version, String community, String user, int authState, String address, int port, int trapSpecific, int trapGeneric, String enterprise)
  {
  }

  public void onReportResult(int requestId, int version, String community, String user, int authState, String address, int port, int[] trapSpecific, int[] trapGeneric, String enterprise, boolean[] addrIsLocal)
  {
  }

  public void onNotification(int requestId, int version, String community, String user, int authState, String address, int port, String enterprise, String specific, int generic)
  {
  }

  /**
   * Builds a session with role 0, community "public", request id 1, port 161, trap port 162, time
   * window 150 and 100 fresh engine slots.
   */
  public SnmpSession(Object owner, Object abstractPrefix)
  {
    super(owner, abstractPrefix);
    this.timeoutTimer = null;
    this.engines = new SecurityProtocol[100];
    this.varBinds = new Vector();

    this.action = 0;
    this.awaitingResponse = false;
    this.requestId = 0L;
    this.messageId = 0L;
    this.role = 0;
    // Both messages must exist before setCommunity, setRequestId and performAction(0) below, which
    // write into them.
    this.outgoing = new SnmpMessage();
    if (this.outgoing != null)
    {
      this.outgoing.setSession(this);
    }
    this.incoming = new SnmpMessage();
    if (this.incoming != null)
    {
      this.incoming.setSession(this);
    }
    this.engineTime = 0L;
    this.timeWindow = 150;
    resetSysUpTime(0);
    this.trapPort = 162;
    this.forceLocalPort = true;
    this.ignorePortMismatch = false;
    this.nextEngineSlot = 0;
    setCommunity("public");
    setRequestId(1L);
    // performAction(0) takes the stop path and returns before doEvents, so timeoutTimer may still
    // be null at this point.
    performAction(0);
    setPort(161);
    // Each slot is a protocol object made for TimedOperation.jdkVersion, whose cache points back
    // at this session.
    for (int i = 0; i < 100; i++)
    {
      this.engines[i] = SecurityProtocol.createProtocol(TimedOperation.jdkVersion);
      this.engines[i].cache = this;
    }
    this.unsupportedLevelCount = 0;
    this.unknownEngineCount = 0;
    this.unknownUserCount = 0;
    this.decryptErrorCount = 0;
    this.digestErrorCount = 0;
    this.timeWindowErrorCount = 0;
    this.timeoutTimer = new TimeoutTimer(this, abstractPrefix);
    super.synchronizeEvents = true;
  }
}
