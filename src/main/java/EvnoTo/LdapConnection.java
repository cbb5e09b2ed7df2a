/*
 * Encodes LDAP requests as ASN.1 streams and decodes the replies, on top of the connection and
 * event machinery of ProtocolClient. Public methods set fields such as baseDn, attributes, the
 * filter and controls, then call performAction with an action code. runAction allows only one
 * action at a time through lock and currentAction, and binds first when not connected. It then
 * calls sendRequest and sendMessage, which encode and send the message and, when deadline is
 * nonzero, wait on an EventHandler. Incoming bytes reach notifyDataIn. It splits them into
 * messages, switches on each reply's tag, fills resultCode, matchedDn, errorMessage, attributes
 * and references, fires listener events and marks the handler done. Paged searches re-send
 * themselves from the returned cookie.
 */
package EvnoTo;

import java.util.StringTokenizer;
import java.util.Vector;

public class LdapConnection extends ProtocolClient {
  //constants
  public static final int ERROR_BASE = 7000;
  public static final int ERROR_NOT_READY = 331;
  public static final int ERROR_NOT_SUPPORTED = 332;
  public static final int ERROR_INVALID_STATE = 333;
  public static final int ERROR_ABORTED = 334;
  public static final int ERROR_NOT_FOUND = 335;
  public static final int ERROR_PROTOCOL = 336;

  public static final int ERROR_SSL_BASE = 7301;

  //locals
  private int bindStage = 0;
  /**
   * Stored as ASCII bytes so they can be written as octet strings and compared byte by byte, with
   * ByteBuilder.matches, against response control types and extended response names.
   */
  private static final byte[] PAGED_RESULTS_OID =
    StringUtil.asciiBytes("1.2.840.113556.1.4.319");
  private static final byte[] SORT_REQUEST_OID =
    StringUtil.asciiBytes("1.2.840.113556.1.4.473");
  private static final byte[] START_TLS_OID =
    StringUtil.asciiBytes("1.3.6.1.4.1.1466.20037");

  // Variables for tracking the current state of the instance
  public int protocolVersion = 2;
  /**
   * Nonzero while an action runs. runAction rejects a second action while it is set,
   * sendSocks5Greeting reports idle when it is 0, and buildAttributeList checks it for modify (4).
   */
  public int currentAction = 0;

  /**
   * Holds the message id that an abandon request (action 9) names, not a search scope.
   */
  private int scope = 0;

  /**
   * sendMessage post-increments this for every message, paging re-sends included. sendRequest
   * reads it before that increment, so the EventHandler carries the id the reply will echo.
   */
  public int messageId = 1;
  /**
   * -1 means no cap. parseEntries stops storing once attributes.size() reaches the cap, but it
   * still reads the rest of the values.
   */
  private int maxAttributes = -1;

  /**
   * Acts as both input and output. Add, modify, compare and search encode it, and each search
   * entry replaces it through parseEntries.
   */
  public Vector attributes = new Vector();  //will contain elements of type LdapAttribute

  /**
   * parseSearchResults clears it on each reply that carries referrals. A final result replaces it
   * with an empty Vector after the listener is notified.
   */
  public Vector references = new Vector();  //will contain elements of type LdapReference

  /**
   * When true, each search reference also fires notifySearchResult with the reference text.
   */
  private boolean searchReferences = false;

  public String baseDn = "";
  public String newRdn = "";
  /**
   * Written as the boolean of a modifyDN request. renameDeleteOld sets it to true and
   * renameKeepOld sets it to false, and neither restores it afterwards.
   */
  public boolean critical = true;
  /**
   * Written into modifyDN only when non-empty. The rename variants clear it in a finally block so
   * later modifyDN requests omit it.
   */
  private String newSuperior = "";
  public String password = "";
  /**
   * resultCode, errorMessage and matchedDn are cleared at the start of every action and filled in
   * by notifyDataIn from the server's reply.
   */
  public int resultCode = 0;
  public String errorMessage = "";
  public String matchedDn = "";
  public int sizeLimit = 0;
  private String filterExpression = "";
  public boolean retrieveAttributes = true;
  public int derefPolicy = 2;
  public int timeLimit = 0;
  public int hopLimit = 0;
  /**
   * Keeps raw bytes across notifyDataIn calls, so a message split over several reads waits until
   * it is complete.
   */
  private Asn1Stream responseParser = new Asn1Stream(ByteConstants.EMPTY);
  public String controlSpec = "";
  /**
   * A tag of 0 means no sort control. setSortKeys rebuilds it, and sendMessage attaches it to
   * searches only.
   */
  private Asn1Stream sortControl = new Asn1Stream();
  public int pageSize = 0;
  /**
   * Holds the cookie from the last paged search reply. It is emptied at the start of each action,
   * in setPageSize, and before each search-done reply is read.
   */
  private byte[] pagingCookie = ByteConstants.EMPTY;
  /**
   * A tag of 0 means paging is off. applySSLSettings rebuilds it from pageSize and pagingCookie.
   */
  private Asn1Stream pagingControl = new Asn1Stream();
  /**
   * Hold the name and value of an extended request. An extended reply overwrites both with the
   * name and value it returns, or with empty arrays when they are absent.
   */
  private byte[] requestName = ByteConstants.EMPTY;
  private byte[] requestValue = ByteConstants.EMPTY;
  /**
   * When set, notifyDataIn skips any message whose id differs from the pending handler's, or that
   * arrives after the handler is done.
   */
  private boolean ignoreUnidentified = false;
  /**
   * Parallel lists: the type at index i pairs with the value at index i. sendMessage clears them
   * before each send, so a query reflects only the latest exchange.
   */
  private Vector responseControlTypes = new Vector();
  private Vector responseControlValues = new Vector();
  /**
   * Parallel type and value lists. Each pair is added as a non-critical control to every outgoing
   * message.
   */
  private Vector requestControlTypes = new Vector();
  private Vector requestControlValues = new Vector();

  /** The request the running action waits for. */
  private EventHandler eventHandler = null;
  private LdapEventListener listener = null; //Local, typed registration for receiving events

  // Constructor
  public LdapConnection(Object eventTarget, Object context) {
    // The superclass constructor runs first so that isSSLListener is already set when the default
    // port is chosen.
    super(eventTarget, context);
    if (eventTarget instanceof LdapEventListener) {
      this.listener = (LdapEventListener) eventTarget;
    }

    int defaultPort = 389; //LDAP port; 636 when secured
    // 636 is used when isSSLListener is set, 389 otherwise. A TelteTixException from setRemotePort
    // is swallowed so construction goes on.
    try {
      if (isSSLListener) {
        defaultPort = 636;
      }
      setRemotePort(defaultPort);
    }
      catch(TelteTixException e) { }

    setTimeoutSetting(60);
    super.state2 = 389;
  }

  // Register the given object as the event handler
  public void attachEventTarget(Object eventTarget) {
    if (eventTarget instanceof LdapEventListener) {
      this.listener = (LdapEventListener) eventTarget;
    }
    super.attachEventTarget(eventTarget);
  }

  // Returns the value of the first attribute with the given name, or an empty string.
  public String toSocksAddress(String addrString) {
    // Linear scan with a case-sensitive equals on the name. Only the first match counts, and its
    // value bytes are decoded to text.
    for (int i = 0; i < this.attributes.size(); i++) {
      if ( ( ( (LdapAttribute) attributes.elementAt(i)).name).equals(addrString)) {
        return StringUtil.decodeText( ( (LdapAttribute) attributes.elementAt(i)).value);
      }
    }
    return "";
  }

  // Sends an abandon request for the given message id.
  public void setScope(int scope) throws TelteTixException {
    // Abandon gets no reply, so sendMessage does not wait for one even when a handler exists.
    this.scope = scope;
    performAction(9);
  }

  // API Methods
  // Sends an add request for the current entry and its attributes.
  public void ensureSSLProvider() throws TelteTixException {
    performAction(6);
  }

  // Sends a bind request, connecting first if needed.
  public void sendHttpConnect() throws TelteTixException {
    performAction(1);
  }

  // Sends a compare request using the first attribute.
  public void getAuthScheme() throws TelteTixException {
    performAction(8);
  }

  // Sends a delete request for the current entry.
  public void sendHttpConnectWithAuth() throws TelteTixException {
    performAction(7);
  }

  // Sends a modify request for the current entry and its attributes.
  public void sendSocks4Connect() throws TelteTixException {
    performAction(4);
  }

  // Sends a modifyDN request with the given new RDN.
  public void rename(String newRdn) throws TelteTixException {
    this.newRdn = newRdn;
    performAction(5);
  }

  // Sends a modifyDN request with the given new superior and the flag set.
  public void renameDeleteOld(String newRdn) throws TelteTixException {
    newSuperior = newRdn;
    critical = true;
    try {
      performAction(5);
    }
    finally {
      newSuperior = "";
    }
  }

  // Sends a modifyDN request with the given new superior and the flag cleared.
  public void renameKeepOld(String newRdn) throws TelteTixException {
    newSuperior = newRdn;
    critical = false;
    try {
      performAction(5);
    }
    finally {
      newSuperior = "";
    }
  }

  // Sends a search request; the filter is wrapped in parentheses if needed.
  public void search(String filter) throws TelteTixException {
    // Example: "cn=a" becomes "(cn=a)", "(cn=a)" is kept as is, and null gives an empty filter.
    if (filter == null) {
      this.filterExpression = "";
    }
    else if (filter.startsWith("(") && filter.endsWith(")")) {
      this.filterExpression = filter;
    }
    else {
      this.filterExpression = "(" + filter + ")";
    }

    performAction(3);
  }

  // Sends an unbind request if connected.
  public void sendSocks4aConnect() throws TelteTixException {
    performAction(2);
  }

  /**
   * Performs the specified extended LDAP operation.
   *
   \param oid Object Identifier.
   \param value Request data.

  */
  public void extended(String oid, byte[] value) throws TelteTixException {

    // The OID is stored as UTF-8 bytes and the value array is kept as given. Both are written as
    // octet strings by action 10.
    this.requestName = StringUtil.utf8Bytes(oid);
    this.requestValue = value;

    performAction(10);
  }

  /**
   * Applies or queries the specified option on this instance.
   *
   \param p ConfigProperty containing an option to apply to the instance.

  */
  public String applyOption(ConfigProperty p) throws TelteTixException {
    // For each option, a query returns the current value as text. Otherwise the value is set and
    // "" is returned. Names not handled here go to the superclass.
    if (p.isNamed("IgnoreUnidentifiedPackets")) {
      if (!p.query) {
        this.ignoreUnidentified = p.getBoolean();
        return "";
      }
      else {
        return "" + (this.ignoreUnidentified);
      }
    }
    else if (p.isNamed("RequestControls")) {
      if (!p.query) {
        // Replaces both request lists. See parseControls for the text format.
        parseControls(p.value, this.requestControlTypes, this.requestControlValues);
        return "";
      }
      else {
        return formatControls(this.requestControlTypes, this.requestControlValues);
      }
    }
    else if (p.isNamed("ResponseControls")) {
      if (!p.query) {
        parseControls(p.value, this.responseControlTypes, this.responseControlValues);
        return "";
      }
      else {
        return formatControls(this.responseControlTypes, this.responseControlValues);
      }
    }
    else if (p.isNamed("MaxAttributes")) {
      if (!p.query) {
        // Setting -1 removes the cap used by parseEntries.
        this.maxAttributes = p.getInt();
        return "";
      }
      else {
        return "" + (this.maxAttributes);
      }
    }
    else {
      return super.applyOption(p);
    }
  }

  // Processes any buffered response data once auto-read is on.
  public void setAutoRead(boolean autoReadValue) {
    // notifyDataIn returns early while autoRead is off and leaves bytes in responseParser. Calling
    // it with an empty array once auto-read is on processes those pending messages.
    super.setAutoRead(autoReadValue);
    if (super.autoRead) {
      notifyDataIn(ByteConstants.EMPTY, false);
    }
  }

  /**
   * True only when no action is in progress.
   */
  public boolean sendSocks5Greeting() {
    return (this.currentAction == 0);
  }

  // Connects; in connect mode 2 a StartTLS extended request is negotiated first.
  public void waitIdle() throws TelteTixException {
    // In wait mode 2 a StartTLS extended request is sent right after open. bindStage is 1 while
    // the reply is pending, and notifyDataIn sets it to 2 after starting the handshake. The loop
    // ends only when bindStage changes or the connection drops, which throws ERROR_PROTOCOL.
    super.waitIdle();
    // LDAP messages are binary: no line cutting.
    setEol(ByteConstants.EMPTY);
    open(true);
    if (this.waitMode == 2)
    {
      requestName = START_TLS_OID;
      requestValue = ByteConstants.EMPTY;
      bindStage = 1;
      // Auto-read must be on so notifyDataIn parses the StartTLS reply during the wait loop below.
      setAutoRead(true);
      sendRequest(10);
      while (bindStage == 1) {
        if (!isConnected2()) {
          throw new TelteTixException(ERROR_PROTOCOL, "Protocol error.");
        }
        waitRemaining();
      }
    }
  }

  // This method can be used to reset the control to desired initial state.
  public void reset() {
    super.reset();
    // Clears the superclass wait state as well, so each action starts without a leftover wait.
    this.waitState = 0;
  }

  public void performAction(int actionCode) throws TelteTixException {
    runAction(actionCode);
  }

  // Execute the indicated requested action.
  private void runAction(int actionCode) throws TelteTixException {

    // Code 0 cancels through interrupt without taking the lock or checking currentAction.
    if (actionCode == 0) {
      interrupt();
      return;
    }

    synchronized (lock) {
      // The busy check and the later assignment of currentAction happen under the same lock, so
      // two callers cannot both start an action.
      if (this.currentAction != 0) {
        throw new TelteTixException(ERROR_ABORTED, "Busy performing current action.");
      }
      reset();
      if (this.deadline == 0) {
        popMasterThread();
      }
      // Any action other than bind and unbind binds first when disconnected. The nested call runs
      // while currentAction is still 0 and resets it in its own finally, so the outer action can
      // then claim it.
      if (!isConnected2() && actionCode != 1 &&
          actionCode != 2) {
        runAction(1);
      }
      this.currentAction = actionCode;
    }
    // Results of the previous action are cleared here, so listeners and getters only see data from
    // this action.
    this.matchedDn = "";
    this.errorMessage = "";
    this.resultCode = 0;
    this.pagingCookie = ByteConstants.EMPTY;

    //Perform the requested action
    try {
      switch (actionCode) {
        case 1:
          // The bind forces auto-read on so its reply is parsed during the wait. The caller's
          // auto-read setting is restored even if connecting or sending fails.
          boolean oldAutoRead = super.autoRead;
          try {
            if (!isConnected2()) {
              waitIdle();
            }
            setAutoRead(true);
            sendRequest(actionCode);
          }
          finally {
            setAutoRead(oldAutoRead);
          }
          break;
        case 2:
          // Unbind is sent only on a live connection and the socket is closed right after, since
          // no reply comes.
          if (isConnected2()) {
            sendRequest(actionCode);
            open(false);
          }
          break;
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
          sendRequest(actionCode);
          break;
        default:
          break;
      }
    }
    finally {
      synchronized (lock) {
        try {
          // When lastError carries code 201, a reconnect through connectInternal is tried and its
          // failure ignored. releaseOperation runs whenever there is an error.
          if (this.lastError != null){
            if (this.lastError.errorCode == 201) {
              try {
                connectInternal(false, true);
              }
              catch (TelteTixException ex) {}
            }
            releaseOperation();
          }
        }
        finally {
          // In the inner finally, so the instance is freed for the next action even if the error
          // handling above throws.
          this.currentAction = 0;
          if (this.deadline != 0) {
            popMasterThread();
          }
        }
      }
    }

  }

  //Helper functions
  private void sendRequest(int actionCode) throws TelteTixException {
    // A handler exists only when deadline is nonzero, and it carries the id this message will use.
    // Without one, sendMessage returns right after writing and the reply is handled later,
    // asynchronously, by notifyDataIn.
    eventHandler = (this.deadline != 0 ? new EventHandler(this.messageId) : null);
    sendMessage(actionCode, eventHandler);
  }

  private void sendMessage(int actionCode, EventHandler eh) throws
      TelteTixException {
    //reset control types and values
    this.responseControlTypes.setSize(0);
    this.responseControlValues.setSize(0);

    Asn1Stream msg = new Asn1Stream();
    Asn1Stream op = new Asn1Stream();
    Asn1Stream child;
    msg.writeInteger(messageId++);
    switch (actionCode) {
      case 1:
        //bind request
        op.writeInteger(this.protocolVersion);
        op.writeOctets(StringUtil.utf8Bytes(this.baseDn));
        // The password goes into the bind as a tagged primitive after the DN. An empty password
        // still writes the element.
        op.writeTagged(StringUtil.utf8Bytes(password), 0x80);
        op.tag = 96;
        break;
      case 2:
        //unbind request
        op.writeTagOnly(66);
        break;
      case 5:
        //modifyDN request
        op.writeOctets(StringUtil.utf8Bytes(this.baseDn));
        op.writeOctets(StringUtil.utf8Bytes(this.newRdn));
        op.writeBoolean(this.critical);
        if (this.newSuperior.length() != 0) {
          op.writeOctets(StringUtil.utf8Bytes(this.newSuperior));
        }
        op.tag = 108;
        break;
      case 7:
        //delete request
        op.writeTagged(StringUtil.utf8Bytes(baseDn), 74);
        break;
      case 8:
        //compare request
        child = new Asn1Stream();
        // Compare uses the name and value of attribute 0. With an empty list, attributeAt throws
        // error 202 before anything is sent.
        child.writeOctets(StringUtil.utf8Bytes(attributeAt(0).name));
        child.writeOctets(attributeAt(0).value);
        child.seal();
        op.writeOctets(StringUtil.utf8Bytes(this.baseDn));
        op.writeNested(child);
        op.tag = 110;
        break;
      case 4:
        //modify request
        op.writeOctets(StringUtil.utf8Bytes(baseDn));
        op.writeNested(buildAttributeList(true));
        op.tag = 102;
        break;
      case 3:
        // Search fields are written in this order: base DN, deref policy, size limit, time limit,
        // hop limit, then the types-only flag, which is the inverse of retrieveAttributes.
        op.writeOctets(StringUtil.utf8Bytes(this.baseDn));
        op.writeEnum(this.derefPolicy);
        op.writeEnum(this.sizeLimit);
        op.writeInteger(this.timeLimit);
        op.writeInteger(this.hopLimit);
        op.writeBoolean(!retrieveAttributes);

        //add filter
        byte[] fe = StringUtil.utf8Bytes(this.filterExpression);
        ByteBuilder filter = new ByteBuilder();

        for (int i = 0; i < fe.length; i++) {
          // A backslash starts an escape. The value AuthRequest.hexValue reads from i+1 is
          // appended as one byte, and i += 2 plus the loop's increment skips the backslash and
          // both digits. For example, "\41" uses three input bytes and adds one.
          if (fe[i] == '\\') {
            // escaped byte written as two hex digits
            filter.append(AuthRequest.hexValue(fe, i + 1));
            i += 2;
          }
          else {
            filter.append((int) fe[i]);
          }
        }
        op.writeRaw(new PackedBytes(filter.toByteArray(), 0).encode());
        child = new Asn1Stream();
        // The requested attribute list is built from the names of the current attributes.
        // parseEntries replaces that list after each entry, so a second search asks for the names
        // in the last entry received unless the list is reset.
        for (int i = 0; i < attributeCount(); i++) {
          child.writeOctets(StringUtil.utf8Bytes(attributeAt(i).name));
        }
        child.seal();
        op.writeNested(child);
        op.tag = 99;
        break;
      case 6:
        //add request
        op.writeOctets(StringUtil.utf8Bytes(this.baseDn));
        op.writeNested(buildAttributeList(false));
        op.tag = 104;
        break;
      case 9:
        //abandon request
        op.writeTaggedInt(scope, 80);
        break;
      case 10:
        //extended request
        op.tag = 119;
        op.writeOctets(requestName);
        op.writeOctets(requestValue);
        break;
      default:
        break;
    }

    msg.writeNested(op);

    //write controls
    Asn1Stream controls = null;
    // add paged results control
    if (actionCode == 3 && (pagingControl.tag != 0 ||
                                        sortControl.tag != 0)) {
      controls = new Asn1Stream();
      controls.writeNested(this.pagingControl);
      controls.writeNested(this.sortControl);
    }
    // entry request controls
    if (requestControlTypes.size() > 0) {
      if (controls == null) {
        controls = new Asn1Stream();
      }
      for (int i = 0; i < requestControlTypes.size(); i++) {
        Asn1Stream cv = new Asn1Stream();
        cv.writeOctets( (byte[]) requestControlTypes.elementAt(i));
        // Request controls are always sent non-critical. A control with an empty value leaves out
        // the value element.
        cv.writeBoolean(false); //mark as non-critical control
        byte[] requestControlValue = (byte[])requestControlValues.elementAt(i);
        if (requestControlValue.length > 0) {
          cv.writeOctets(requestControlValue);
        }
        cv.seal();
        controls.writeNested(cv);
      }
    }

    if (controls != null) {
      // The controls element gets tag 160 and is added only when at least one control exists.
      controls.tag = 160;
      msg.writeNested(controls);
    }

    msg.seal();

    sendBytes(msg.toBytes());

    // Unbind and abandon get no reply, so they never wait. The loop ends when notifyDataIn marks the handler
    // done; a dropped connection throws ERROR_PROTOCOL.
    if (actionCode != 2 && actionCode != 9 && eh != null) {
      while (!eh.done) {
        if (!isConnected2()) {
          throw new TelteTixException(ERROR_PROTOCOL, "Protocol error.");
        }
        waitRemaining();
      }
    }
  }

  /**
   * An entry with a non-empty name starts a new attribute, and entries with empty names add more
   * values to the one before. For example, [mail=a, ""=b, cn=c] gives mail{a,b} and cn{c}. The
   * loop runs to attributeCount() inclusive, so the last group is flushed when i equals the count.
   * The first entry needs a name, because values is null until a named entry creates it.
   */
  private Asn1Stream buildAttributeList(boolean includeName) throws
      TelteTixException {
    Asn1Stream result = new Asn1Stream();
    Asn1Stream attributes = null;
    Asn1Stream values = null;
    int attr = -1;
    for (int i = 0; i <= attributeCount(); i++) {
      if ( (i == attributeCount()) || (attributeAt(i).name.length() > 0)) {
        if (values != null) { //end current att list
          // update current record
          values.endSet();
          attributes.writeNested(values);
          attributes.seal();
          if (attr != -1) {
            // For modify, includeName is true and each group is wrapped with the attribute's type
            // as a tagged integer ahead of the attribute.
            Asn1Stream partial = new Asn1Stream();
            partial.writeTaggedInt(attr, 10);
            partial.writeNested(attributes);
            partial.seal();
            result.writeNested(partial);
          }
          else {
            result.writeNested(attributes);
          }
        }
        //init each record
        attributes = new Asn1Stream();
        values = new Asn1Stream();
        if (i < attributeCount()) {
          attributes.writeOctets(StringUtil.utf8Bytes( (attributeAt(i)).name));
          attr = (includeName ? (attributeAt(i)).type : -1);
        }
      }
      if (i < attributeCount()) {
        byte[] w = (attributeAt(i)).value;
        // Values are skipped only during modify, for groups of type 1, when the value is null or
        // empty. Such a group is sent with an empty value set.
        if (currentAction != 4 || attr != 1 || w != null && w.length > 0) {
          values.writeOctets(w);
        }
      }
    }
    result.seal();
    return result;
  }

  /**
   * Turns a search entry's attribute list into attributes, in the same layout buildAttributeList
   * reads. The first value of each attribute is paired with its name, and later values become
   * empty-name entries. An attribute without values gets an empty value. Error 447 from getChild
   * ends the walk, and any other error propagates.
   */
  private void parseEntries(Asn1Stream values) throws TelteTixException {
    Asn1Stream t;
    Asn1Stream val;
    this.attributes = new Vector();
    int index2;
    int j = 0;
    while (true) {
      try {
        t = values.getChild(j);
      }
      catch (TelteTixException ex) {
        if (ex.errorCode != 447) {
          throw ex;
        }
        return;
      }
      val = t.getChild(1);
      byte[] value = ByteConstants.EMPTY;
      try {
        value = val.getBytes(0);
      }
      catch (TelteTixException ex1) {}
      // The cap counts every stored entry, continuation values included. Once it is reached, later
      // names are dropped as well.
      if (maxAttributes == -1 || attributes.size() < maxAttributes) {
        attributes.add(new LdapAttribute(StringUtil.decodeText(t.getBytes(0)),
                                         value, 0));
      }
      index2 = 1;

      try {
        while (true) {
          if (this.maxAttributes != -1 &&
              attributes.size() >= this.maxAttributes) {
            // When capped, each value is still read so that index2 advances to the error that ends
            // the inner loop.
            val.getBytes(index2++);
            continue;
          }
          attributes.add(new LdapAttribute("", val.getBytes(index2++), 0));
        }
      }
      catch (TelteTixException ex2) {
        if (ex2.errorCode != 447) {
          throw ex2;
        }
      }
      j++;
    }

  }

  // Returns a reference to a record, containing information about each LDAP attribute that has been discovered.
  public LdapAttribute attributeAt(int i) throws TelteTixException {
    // Throws error 202 for an index outside 0 to attributeCount()-1.
    checkAttributeIndex(i);
    return (LdapAttribute) this.attributes.elementAt(i);
  }

  // Throws a LDAPAttribute Index bounds checking exception, if necessary.
  public void checkAttributeIndex(int i) throws TelteTixException {
    if (i < 0 || i >= this.attributes.size()) {
      throw new TelteTixException(202,"Invalid LDAPAttributeIndex.");
    }
  }

  public int attributeCount () {
    return attributes.size();
  }

  // Adds an element to the end of LDAPAttributeList.
  public void addAttribute(LdapAttribute attribute) {
    attributes.add(attribute);
  }

  // Removes a LDAPAttribute element from LDAPAttributeList at position.
  public void removeAttribute(int i) {
    this.attributes.removeElementAt(i);
  }

  // Returns a reference to a record, containing information about each LDAP referral that has been discovered.
  public LdapReference referenceAt(int i) throws TelteTixException {
    checkReferenceIndex(i);
    return (LdapReference) this.references.elementAt(i);
  }

  // Throws a LDAPReference Index bounds checking exception, if necessary.
  public void checkReferenceIndex(int i) throws TelteTixException {
    // Besides checking bounds, this fills a null slot with an empty LdapReference, so referenceAt
    // returns null for no valid index.
    if (i < 0 || i >= this.references.size()) {
      throw new TelteTixException(202,"Invalid LDAPReferenceIndex.");
    }
    if (references.elementAt(i) == null) {
      LdapReference l = new LdapReference();
      references.setElementAt(l,i);
    }
  }

  public int sendSocks5Connect () {
    return references.size();
  }

  public void setBaseDn(String newValue) {
    // Each of these setters stores "" for null, so the encoders can call utf8Bytes without a null
    // check.
    this.baseDn = newValue != null ? newValue : "";
  }

  // Specifies the NewRDN applied in a modifyDN request
  public void setNewRdn(String newValue) {
    this.newRdn = newValue != null ? newValue : "";
  }

  // Specifies optional password for Authentication.
  public void setPassword(String newValue) {
    this.password = newValue != null ? newValue : "";
  }

  public String sendSocks5Command () {
    return super.remoteHost;
  }

  // Passes the value on to the superclass setter.
  public void setFilter(String newValue) throws TelteTixException {
      // Stores the text as given, with no parentheses added; null becomes "".
      this.filterExpression = newValue != null ? newValue : "";
  }

  public int sendSocks5Bind () {
    return super.remotePort;
  }

  public void setPort3(int newValue) throws TelteTixException {
    setRemotePort(newValue);
  }

  /**
   * The format is whitespace-separated "type value" pairs, with each value decoded through
   * AuthRequest using codec 8. A trailing type without a value gets an empty value. Both lists are
   * cleared first, so each call replaces the previous set.
   */
  public void parseControls(String s, Vector types, Vector values) throws TelteTixException {
    StringTokenizer st = new StringTokenizer(s);
    AuthRequest auth = new AuthRequest(null,lock);
    auth.codec = 8;
    types.setSize(0);
    values.setSize(0);
    while (st.hasMoreTokens()) {
      String type = st.nextToken();
      byte[] value = ByteConstants.EMPTY;
      if (st.hasMoreTokens()) {
        auth.setCoded(StringUtil.asciiBytes(st.nextToken()));
        auth.decode();
        value = auth.decoded;
      }
      types.addElement(StringUtil.asciiBytes(type));
      values.addElement(value);
    }
  }

  /**
   * Builds the reverse of parseControls: "type value" pairs separated by spaces, with values
   * encoded through codec 8 and "-" written for an empty encoding.
   */
  public String formatControls(Vector types, Vector values) throws TelteTixException {
    StringBuffer sb = new StringBuffer();
    AuthRequest auth = new AuthRequest(null,lock);
    auth.codec = 8;
    for (int i = 0; i < types.size(); i++) {
      auth.setPlain( (byte[]) values.elementAt(i));
      auth.encode();
      if (i > 0) {
        sb.append(' ');
      }
      sb.append(StringUtil.utf8Bytes( (byte[]) types.elementAt(i)));
      sb.append(' ');
      byte[] v = auth.encoded;
      sb.append( (v.length > 0 ? StringUtil.utf8Bytes(v) : "-"));
    }
    return sb.toString();
  }

  // Contains sort keys for results, separated by spaces
  public void setSortKeys(String newValue) throws TelteTixException {
    sortControl = new Asn1Stream();
    controlSpec = StringUtil.trimText(newValue);
    if (controlSpec.length() == 0) {
      return;
    }
    StringTokenizer st = new StringTokenizer(StringUtil.trimText(controlSpec));
    Asn1Stream sks = new Asn1Stream();
    while (st.hasMoreTokens()) {
      String rule = null;
      Asn1Stream rs;
      String key = st.nextToken();
      boolean desc = key.startsWith("-");
      if (desc) {
        key = key.substring(1);
      }
      int slash = key.indexOf("/");
      if (slash != -1) {
        rule = key.substring(slash + 1);
        key = key.substring(0, slash);
      }
      rs = new Asn1Stream();
      rs.writeOctets(textCodec.encode(key));
      if (rule != null) {
        rs.writeTagged(textCodec.encode(rule), 128);
      }
      rs.writeBoolean(desc, 129);
      rs.seal();
      sks.writeNested(rs);
    }
    sks.seal();
    sortControl.writeOctets(SORT_REQUEST_OID);
    sortControl.writeBoolean(false);
    sortControl.writeOctets(sks.toBytes());
    sortControl.seal();
  }

  // Rebuilds the paged results control from the page size and cookie.
  public void applySSLSettings() throws TelteTixException {
    // pageSize 0 leaves the control empty with tag 0, so searches carry no paging control.
    // notifyDataIn calls this again after storing a new cookie, so the next request asks for the
    // following page.
    pagingControl = new Asn1Stream();
    if (pageSize == 0) {
      return;
    }
    Asn1Stream ps = new Asn1Stream();
    ps.writeInteger(pageSize);
    ps.writeOctets(pagingCookie);
    ps.seal();
    pagingControl.writeOctets(PAGED_RESULTS_OID);
    pagingControl.writeBoolean(false);
    pagingControl.writeOctets(ps.toBytes());
    pagingControl.seal();
  }

  public void setPageSize(int newValue) throws TelteTixException {
      this.pageSize = newValue;
      // The cookie is cleared so the next search starts from the first page.
      this.pagingCookie = ByteConstants.EMPTY;
      applySSLSettings();
  }

  public static String resultCodeMessage(int code) {
    // Codes not listed return "", so errorMessage can stay empty for them.
    switch(code){
      case 0:
        return "[ok]";
      case 1:
        return "[operations error]";
      case 2:
        return "[protocol error]";
      case 3:
        return "[time limit exceeded]";
      case 4:
        return "[size limit exceeded]";
      case 5:
        return "[false]";
      case 6:
        return "[true]";
      case 7:
        return "[auth method not supported]";
      case 8:
        return "[strong auth required]";
      case 16:
        return "[no such attribute]";
      case 17:
        return "[undefined attribute type]";
      case 18:
        return "[inappropriate matching]";
      case 19:
        return "[constraint violation]";
      case 20:
        return "[attribute or value exists]";
      case 21:
        return "[invalid attribute syntax]";
      case 32:
        return "[no such object]";
      case 33:
        return "[alias problem]";
      case 34:
        return "[invalid dn syntax]";
      case 35:
        return "[is leaf]";
      case 36:
        return "[alias dereferencing problem]";
      case 48:
        return "[inappropriate authentication]";
      case 49:
        return "[invalid credentials]";
      case 50:
        return "[insufficient access rights]";
      case 51:
        return "[busy]";
      case 52:
        return "[unavailable]";
      case 53:
        return "[unwilling to perform]";
      case 54:
        return "[loop detect]";
      case 64:
        return "[naming violation]";
      case 65:
        return "[object class violation]";
      case 66:
        return "[not allowed on non leaf]";
      case 67:
        return "[not allowed on rdn]";
      case 68:
        return "[entry already exists]";
      case 69:
        return "[object class mods prohibited]";
      case 80:
        return "[other]";
      default:
        return "";
    }
  }

  public void parseResponseControls(Asn1Stream cs) {
    // Each control gives its type from index 0. When the child at index 1 has elementCount 1, the
    // value is taken from index 2 instead. The loop stops at the first child that cannot be read,
    // and errors inside a single control are ignored.
    int index = 0;
    Asn1Stream control = null;
    while(true) {
      control = null;
      try {
        Asn1Stream c = cs.getChild(index);
        byte[] type = c.getBytes(0);
        int j = 1;
        try {
          control = c.getChild(j);
        }
        catch (TelteTixException e) {}
        if (control != null && control.elementCount == 1) {
          j++;
          try {
            control = c.getChild(j);
          }
          catch (TelteTixException e) {}
        }
        byte[] value = ByteConstants.EMPTY;
        if (control != null) {
          value = c.getBytes(j);
        }
        try {
          if (ByteBuilder.matches(type,PAGED_RESULTS_OID)){
            //paged results control: read the cookie
            control.parseHeader();
            pagingCookie = control.getBytes(1);
            if (pagingControl.tag == 0) {
              responseControlTypes.addElement(type);
              responseControlValues.addElement(value);
            }
          }
          else {
            responseControlTypes.addElement(type);
            responseControlValues.addElement(value);
          }
        }
        catch (TelteTixException ex) {}
      }
      catch(TelteTixException ex){
        break;
      }
      index++;
    }
  }

  /**
   * Reads consecutive octet strings as referrals into references, which is cleared first, and
   * stops at the first failure. Events fire only for action code 115. Result messages call it with
   * 101, so their referrals are stored without notice.
   */
  private void parseSearchResults(int actionCode, Asn1Stream results, int msgId){
    int idx = 0;
    String ref;
    try {
      references.clear();
      while (true) {
        ref = StringUtil.decodeText(results.getBytes(idx));
        references.add(new LdapReference(ref));
        if (actionCode == 115) {
          notifySearchReference(msgId,ref);
          if (this.searchReferences) {
            notifySearchResult(msgId,ref);
          }
        }
        idx++;
      }
    }
    catch(TelteTixException ex2) {}
  }

  // The DataIn event handler.
  public void notifyDataIn(byte[] response, boolean endOfRecord) {
    responseParser.writeRaw(response);
    try {
      while (responseParser.hasMore()) {
        // Returning here skips responseParser.close, so unread messages stay buffered until
        // setAutoRead turns reading back on.
        if (!super.autoRead) {
          return;
        }
        Asn1Stream op = responseParser.nextElement();
        int messageId = op.getInt(0);

        if (ignoreUnidentified) {
          // This filter applies only while a handler is pending. Asynchronous sends have no
          // handler, so their messages are never skipped.
          if (eventHandler != null &&
              (eventHandler.messageId != messageId || eventHandler.done)) {
            continue;
          }
        }

        Asn1Stream result = op.getChild(1);
        int t = result.tag;
        switch(t) {
          case 100:
            // A search entry: the DN is stored in matchedDn, its attributes replace the list, and
            // the DN is passed to the listener.
            matchedDn = StringUtil.decodeText(result.getBytes(0));
            parseEntries(result.getChild(1));
            notifySearchResult(messageId,matchedDn);
            break;
          case 97:
          case 101:
          case 103:
          case 105:
          case 107:
          case 109:
          case 111:
            resultCode = result.getInt(0);
            matchedDn = StringUtil.decodeText(result.getBytes(1));
            errorMessage = StringUtil.decodeText(result.getBytes(2));
            if (errorMessage.length() == 0){
              errorMessage = resultCodeMessage(resultCode);
            }
            try {
              parseSearchResults(101,result.getChild(3),messageId);
            }
            catch (Exception ex4) {}
            // The search-done reply (101) is finished by the second switch, which handles paging.
            // Other results fire notifyResult and end the wait here.
            if (t != 101) {
              notifyResult(messageId,matchedDn,resultCode,errorMessage);
              references = new Vector();
              if (eventHandler != null) {
                  eventHandler.done = true;
              }
            }
            break;
          case 115:
            parseSearchResults(115,result,messageId);
            break;
          case 120:
            //parse the response
            resultCode = result.getInt(0);
            matchedDn = StringUtil.decodeText(result.getBytes(1));
            errorMessage = StringUtil.decodeText(result.getBytes(2));
            if (errorMessage.length() == 0){
              errorMessage = resultCodeMessage(resultCode);
            }
            try {
              requestName = result.getBytes(3);
            }
            catch (TelteTixException ex5) {
              requestName = ByteConstants.EMPTY;
            }
            try {
              requestValue = result.getBytes(4);
            }
            catch (TelteTixException ex6) {
              requestValue = ByteConstants.EMPTY;
            }
            // bindStage 1 means this reply answers the StartTLS request from waitIdle. An empty or
            // matching name with result 0 starts the handshake and sets bindStage to 2, which ends
            // the wait loop. The name and value are then cleared so the exchange leaves nothing
            // behind.
            if (bindStage == 1) {
              if (requestName.length != 0 && !ByteBuilder.matches(requestName, START_TLS_OID)) {
                reportError(
                    (Exception) new TelteTixException(ERROR_PROTOCOL,
                                                     "Protocol error."));
              }
              else if (this.resultCode != 0) {
                  reportError((Exception) new TelteTixException(ERROR_PROTOCOL,
                      "Cannot establish secure connection. Server error code [" + this.resultCode + "]"));
              }
              else {
                startSSLHandshake();
                bindStage = 2;
              }
              requestName = requestValue = ByteConstants.EMPTY;
            }
            else {
              notifyExtendedResponse(messageId,matchedDn,resultCode,errorMessage,textCodec.decode(requestName),
                                     requestValue);
            }
            if (eventHandler != null) {
                eventHandler.done = true;
            }
            break;
          default:
            // An unknown reply tag stores 336 as the result code, reports a protocol error and
            // closes the connection.
            this.resultCode = 336;
            errorMessage = "unknown response type: " + result.tag + ".";
            reportError(new TelteTixException(ERROR_PROTOCOL, "LDAP protocol error. " + errorMessage));
            closeConnection(false);
            break;
        }

        switch(t) {
          case 101:
            // The cookie is cleared first, so a reply without a paging control counts as the last
            // page.
            this.pagingCookie = ByteConstants.EMPTY;
            try {
              parseResponseControls(op.getChild(2));
            }
            catch (TelteTixException ex6) {}
            // A non-empty cookie means more pages. The listener can set handled[0] to stop.
            // Otherwise, with paging on, the control is rebuilt with the new cookie and the search
            // is sent again without a handler, while eventHandler stays pending until the last
            // page. For example, pageSize 100 with 250 entries sends the search three times.
            if (this.pagingCookie.length > 0) {
              boolean[] handled = {
                  false};
              notifySearchPage(messageId, matchedDn, resultCode, errorMessage,
                               handled);
              if (this.pagingControl.tag != 0 && !handled[0]) {
                applySSLSettings();
                sendMessage(3, null);
              }
              else if (eventHandler != null) {
                eventHandler.done = true;
              }
            } else {
              notifySearchComplete(messageId,matchedDn,resultCode,errorMessage);
              references = new Vector();
              if (eventHandler != null) {
                  eventHandler.done = true;
              }
            }
            break;
          case 97:
          case 103:
          case 105:
          case 107:
          case 109:
          case 111:
            try {
              parseResponseControls(op.getChild(2));
            }
            catch (TelteTixException ex7) {}
            break;
        }
      }
    }
    catch(TelteTixException ex2) {
      // Any decode failure goes to handleError. Parsing stops there, but the buffer is still
      // closed below.
      handleError(ex2);
    }
    responseParser.close();
  }

  public void notifyConnected(int statusCode, String description) {
    // Each notify method forwards to the typed listener when one is registered and does nothing
    // otherwise.
    if (this.listener != null) {
      this.listener.fireConnected(statusCode, description);
    }
  }

  public void notifyConnectionStatus(String connectionEvent, int statusCode, String description, String parameters) {
      // The parameters argument is not passed to the listener.
      if (this.listener != null) { this.listener.fireConnectionStatus(connectionEvent, statusCode, description); }
  }

  public void notifyDisconnected(int statusCode, String description) {
    if (this.listener != null) {
      this.listener.fireDisconnected(statusCode, description);
    }
  }

  public void writeIndented(int errorCode, String errorMessage) {
    // Forwards the error code and message to the listener's fireError.
    if (this.listener != null) {
      this.listener.fireError(errorCode, errorMessage);
    }
  }

  public void notifyResult(int messageId, String matchedDn, int resultCode, String errorMessage) {
    if (this.listener != null) {
      this.listener.fireResult(messageId, matchedDn, resultCode, errorMessage);
    }
  }

  public void notifySearchResult(int messageId, String dn) {
    if (this.listener != null) {
      this.listener.fireSearchResult(messageId, dn);
    }
  }

  public void notifySearchReference(int messageId, String reference) {
    if (this.listener != null) {
      this.listener.fireSearchResultReference(messageId, reference);
    }
  }

  public void notifySearchComplete(int messageId, String matchedDn, int resultCode, String errorMessage) {
    if (this.listener != null) {
      this.listener.fireSearchComplete(messageId, matchedDn, resultCode,
                                       errorMessage);
    }
  }

  public void notifySearchPage(int messageId, String matchedDn, int resultCode, String errorMessage, boolean[] doContinue) {
    if (this.listener != null) {
      this.listener.fireSearchPage(messageId, matchedDn, resultCode,
                                   errorMessage, doContinue);
    }
  }

  public void notifyExtendedResponse(int messageId, String matchedDn, int resultCode, String errorMessage, String extendedOid, byte[] extendedValue) {
    if (this.listener != null) {
      this.listener.fireExtendedResponse(messageId, matchedDn, resultCode,
                                         errorMessage, extendedOid,
                                         extendedValue);
    }
  }


}
