/*
 * Sends LDAP-style requests encoded as ASN.1 over the secure channel and turns the replies into
 * public fields and listener callbacks. A public operation sets a field such as dn, filterString
 * or scope and calls execute with an action number. runAction runs one action at a time and
 * connects first when needed. encodeAndSend then builds the message from messageId, the operation
 * body and any controls, sends it and, if a PendingRequest exists, pumps doEvents until
 * processReceived marks the request completed. processReceived fills resultCode, matchedDn,
 * errorMessage, attributes and references, fires listener events and, for paged searches, sends
 * the follow-up requests itself. The field state links complete() and processReceived during the
 * start-TLS exchange.
 */
package MiteRex;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * LDAP client session built on SecureChannel. Each public operation runs through execute(), which
 * allows one action at a time, connects first if needed and, when timeout is non-zero, blocks
 * until the response with the matching message id arrives (an unbind or an abandon has none).
 */
public class LdapSession extends SecureChannel {
    public static final int ERROR_BASE = 7000;

    /**
     * These match the literal codes used below: runAction throws 334 when busy, and the protocol
     * checks throw 336.
     */
    public static final int ERR_NOT_CONNECTED = 331;
    public static final int ERR_CONNECT_FAILED = 332;
    public static final int ERR_TIMEOUT = 333;
    public static final int ERR_INVALID_ARG = 334;
    public static final int ERR_SEND_FAILED = 335;
    public static final int ERR_RECEIVE_FAILED = 336;
    public static final int ERR_PROTOCOL = 7301;

    /**
     * Kept as ASCII bytes so they can be written directly as octet strings and compared with
     * ByteBuffer.equal against OIDs read from responses.
     */
    private static final byte[] PAGED_RESULTS_OID = StringUtil.asciiBytes("1.2.840.113556.1.4.319");
    private static final byte[] SORT_REQUEST_OID = StringUtil.asciiBytes("1.2.840.113556.1.4.473");
    private static final byte[] START_TLS_OID = StringUtil.asciiBytes("1.3.6.1.4.1.1466.20037");

    /**
     * 0 means no handshake is in progress, 1 means complete() is waiting for the extended
     * response, and 2 means that response succeeded. processReceived reads this to decide whether
     * an extended response finishes the handshake or goes to the listener.
     */
    private int state = 0;

    public int protocolVersion = 2;
    public int actionType = 0;
    private int scope = 0;
    /**
     * encodeAndSend writes the current value and then increments it, including for paged
     * follow-ups. sendRequest builds its PendingRequest before that increment, so the ids match.
     * Example: with messageId 5 the request waits on id 5, the PDU carries 5 and the field becomes
     * 6.
     */
    public int messageId = 1;
    /**
     * -1 means no cap. Otherwise it caps the total number of LdapAttribute entries
     * parseSearchEntries keeps for one search entry. It is set through the MaxAttributes header.
     */
    private int maxAttributes = -1;
    /**
     * Serves both directions: encodeAndSend reads it to build requests, and parseSearchEntries
     * replaces it with a new Vector for each decoded entry.
     */
    public Vector attributes = new Vector();
    public Vector references = new Vector();
    public String dn = "";
    public String searchBase = "";
    public boolean typesOnly = true;
    /**
     * Non-empty only while searchWithAttrsOnly or searchWithValues runs, because both clear it in
     * a finally block. Any other action 5 therefore omits it.
     */
    private String filter = "";
    public String password = "";
    public int resultCode = 0;
    public String errorMessage = "";
    public String matchedDn = "";
    public int pageSize = 0;
    /**
     * setFilter always stores this in parentheses. Action 3 hands it to LdapFilter for encoding.
     */
    private String filterString = "";
    public boolean referralsEnabled = true;
    public int derefPolicy = 2;
    public int sizeLimit = 0;
    public int timeLimit = 0;
    /**
     * Gathers received bytes across processReceived calls until whole messages are available, so a
     * message split over several reads is decoded only once it is complete.
     */
    private Asn1Stream readBuffer = new Asn1Stream(ProtocolBase.EMPTY_BYTES);
    public String controlSpec = "";
    private Asn1Stream sortControl = new Asn1Stream();
    /**
     * Doubles as the page size written into the paging control. 0 leaves pagingControl empty,
     * which turns paging off.
     */
    public int pagingCookieSize = 0;
    /**
     * Holds the cookie from the last paged search result. buildControls copies it into the next
     * page request, and setPageSize clears it so paging restarts from the first page.
     */
    private byte[] responseCookie = ProtocolBase.EMPTY_BYTES;
    /**
     * A tag of 0 is treated as "no control". encodeAndSend attaches paging and sort controls only
     * to type 3, and only when one of the two tags is non-zero.
     */
    private Asn1Stream pagingControl = new Asn1Stream();
    private byte[] extOid = ProtocolBase.EMPTY_BYTES;
    private byte[] extValue = ProtocolBase.EMPTY_BYTES;
    /**
     * When true, processReceived stops reading at a message that does not belong to the current
     * pending request.
     */
    private boolean ignoreUnidentified = false;
    /**
     * Each pair of vectors is parallel: the OID bytes at index i belong with the value bytes at
     * the same index.
     */
    private Vector responseControls = new Vector();
    private Vector responseControlValues = new Vector();
    private Vector requestControls = new Vector();
    private Vector requestControlValues = new Vector();
    private ResultListener listener = null;
    /**
     * Non-null only when timeout is non-zero. Its completed flag is what the wait loop in
     * encodeAndSend polls.
     */
    private PendingRequest pendingRequest = null;

    public LdapSession(Object listener, Object state) {
        super(listener, state);

        if (listener instanceof ResultListener) {
            this.listener = (ResultListener) listener;
        }

        try {
            // The default port depends on the listener: 636 when it is an SslComponent, 389
            // otherwise. A ControlException here is swallowed so construction does not fail on it.
            setRemotePort(listener instanceof SslComponent ? 636 : 389);
        } catch (ControlException ex) {
            // ignore
        }

        setTimeout(60);

        expectedStatus = 389;
    }

    /**
     * The typed listener changes only when the new object is a ResultListener; otherwise the
     * previous one stays. The superclass receives the object either way.
     */
    public void setListener(Object listener) {
        if (listener instanceof ResultListener) {
            this.listener = (ResultListener) listener;
        }
        super.setListeners(listener);
    }

    /**
     * Returns the first attribute whose type matches exactly (case-sensitive). It returns "" when
     * none matches, so a missing attribute and an empty value look the same. Continuation values
     * stored with an empty type are reached only by asking for "".
     */
    public String getAttributeValue(String name) {
        for (int j = 0; j < attributes.size(); j++) {
            if (((LdapAttribute) attributes.elementAt(j)).attributeType.equals(name)) {
                return StringUtil.bytesToString(((LdapAttribute) attributes.elementAt(j)).value);
            }
        }
        return "";
    }

    /**
     * Action 9 is one of the two types encodeAndSend returns from right after sending, so this
     * call does not wait for a reply.
     */
    public void setScope(int scope) throws ControlException {
        this.scope = scope;
        execute(9);
    }

    public void bind() throws ControlException {
        execute(6);
    }

    public void connect() throws ControlException {
        execute(1);
    }

    public void search() throws ControlException {
        execute(8);
    }

    public void unbind() throws ControlException {
        execute(7);
    }

    public void modify() throws ControlException {
        execute(4);
    }

    /**
     * Runs action 5 while filter is "", so the request carries no filter string.
     */
    public void setSearchBase(String searchBase) throws ControlException {
        this.searchBase = searchBase;
        execute(5);
    }

    /**
     * The finally block clears filter even if execute throws, so the value never carries over into
     * a later action 5.
     */
    public void searchWithAttrsOnly(String filter) throws ControlException {
        this.filter = filter;
        this.typesOnly = true;
        try {
            execute(5);
        } finally {
            this.filter = "";
        }
    }

    public void searchWithValues(String filter) throws ControlException {
        this.filter = filter;
        this.typesOnly = false;
        try {
            execute(5);
        } finally {
            this.filter = "";
        }
    }

    /**
     * Wraps the text in parentheses unless it already starts with "(" and ends with ")". Example:
     * "cn=a" becomes "(cn=a)". "(a)(b)" is kept as is, because only the first and last characters
     * are checked. null gives "". Action 3 then sends the search.
     */
    public void setFilter(String filter) throws ControlException {
        if (filter == null) {
            filterString = "";
        } else {
            if (filter.startsWith("(") && filter.endsWith(")")) {
                filterString = filter;
            } else {
                filterString = "(" +
                filter + ")";
            }
        }
        execute(3);
    }

    public void add() throws ControlException {
        execute(2);
    }

    /**
     * The value array is stored by reference. A later extended response overwrites both extOid and
     * extValue with the server's fields.
     */
    public void extendedRequest(String oid, byte[] value) throws ControlException {
        extOid = StringUtil.toBytes(oid);
        extValue = value;
        execute(10);
    }

    /**
     * For each of the four known names, a value sets the setting and returns "", and a valueless
     * pair returns the current setting as text. Setting RequestControls or ResponseControls
     * replaces the whole list. Any other name goes to the superclass.
     */
    public String readHeader(NameValuePair nameValuePair) throws ControlException {

        if (nameValuePair.matchesName("IgnoreUnidentifiedPackets")) {
            if (!nameValuePair.valueless) {
                ignoreUnidentified = nameValuePair.asBoolean();
                return "";
            }
            return "" +
                    ignoreUnidentified;
        }
        if (nameValuePair.matchesName("RequestControls")) {
            if (!nameValuePair.valueless) {
                parseControlSpec(nameValuePair.value, requestControls, requestControlValues);
                return "";
            }
            return formatControls(requestControls, requestControlValues);
        }
        if (nameValuePair.matchesName("ResponseControls")) {
            if (!nameValuePair.valueless) {
                parseControlSpec(nameValuePair.value, responseControls, responseControlValues);
                return "";
            }
            return formatControls(responseControls, responseControlValues);
        }
        if (nameValuePair.matchesName("MaxAttributes")) {
            if (!nameValuePair.valueless) {
                maxAttributes = nameValuePair.asInt();
                return "";
            }
            return "" +
                    maxAttributes;
        }
        return super.readHeader(nameValuePair);
    }

    /**
     * processReceived returns early while eventsEnabled is false and leaves complete messages in
     * readBuffer. Enabling it here therefore re-runs processReceived with no new bytes, so those
     * buffered messages are handled at once.
     */
    public void setUseSsl(boolean useSsl) {
        super.setEventsEnabled(useSsl);
        if (super.eventsEnabled) {
            processReceived(ProtocolBase.EMPTY_BYTES, false);
        }
    }

    public boolean isIdle() {
        return this.actionType == 0;
    }

    public void complete() throws ControlException {
        super.complete();

        // In this mode the start-TLS extended request is sent right after connecting. The loop
        // waits until processReceived moves state from 1 to 2 after a successful reply, or to 0
        // after a failed one, whose error is then thrown. If the link drops first, error 336 is
        // thrown.
        if (sslStartMode == 2) {
            extOid = START_TLS_OID;
            extValue = ProtocolBase.EMPTY_BYTES;
            state = 1;
            setUseSsl(true);
            sendRequest(10);
            while (state == 1) {
                if (!isConnected()) {
                    throw new ControlException(336, "Protocol error.");
                }
                doEvents();
            }
            // If state is 0 and no lastError was recorded, complete() returns normally.
            if (state != 2 && lastError != null) {
                throwPendingError();
            }
        }
    }

    public void reset() {
        super.reset();
        // super.reset() runs first, and then handshakeState is put back to its default.
        handshakeState = HANDSHAKE_DEFAULT;
    }

    public void execute(int action) throws ControlException {
        runAction(action);
    }

    /**
     * Action 0 interrupts the running action (as the EvnoTo twin does). Any other action claims
     * actionType under the lock, so a second call made while one is running fails with 334 instead
     * of interleaving requests.
     */
    private void runAction(int action) throws ControlException {

        if (action == 0) {
            interrupt();
            return;
        }

        // The busy check and the claim of actionType happen under one lock, so two threads cannot
        // both start an action.
        synchronized (lock) {
            if (this.actionType != 0) {
                throw new ControlException(334, "Busy performing current action.");
            }

            // Called before every action, including the nested connect below.
            reset();

            // With timeout 0, events are reset before the action. Otherwise they are reset after
            // it, in the finally block.
            if (timeout == 0) {
                resetEvents();
            }

            // For actions other than 1 and 2, action 1 runs first while the lock is still held.
            // The nested call passes the busy check because actionType is still 0, and its own
            // finally resets actionType to 0 before this call claims it.
            if (!isConnected()
            && action != 1 && action != 2) {
                runAction(1);
            }

            this.actionType = action;
        }

        // Results from the previous action are cleared, so the fields reflect only this action's
        // replies.
        matchedDn = "";
        errorMessage = "";
        resultCode = 0;
        responseCookie = ProtocolBase.EMPTY_BYTES;

        try {
            switch (action) {
            case 1:
                // eventsEnabled is forced on while connecting so the reply is processed, and the
                // finally block restores the caller's setting even when sending fails.
                boolean oldSslEnabled = super.eventsEnabled;

                try {
                    if (!isConnected()) {
                        complete();
                    }
                    setUseSsl(true);
                    sendRequest(action);
                } finally {
                    setUseSsl(oldSslEnabled);
                }
                break;

            case 2:
                if (isConnected()) {
                    sendRequest(action);
                    changeState(false, false);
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
                sendRequest(action);
                break;
            }
        } finally {
            // Error 201 first closes the connection, ignoring any close failure, and then the
            // stored error is thrown. The inner finally clears actionType even when that throw
            // happens, so the session does not stay busy.
            synchronized (lock) {
                try {
                    if (lastError != null) {
                        if (lastError.errorCode == 201) {
                            try {
                                closeConnection(false, true);
                            } catch (ControlException e) {
                            }
                        }
                        throwPendingError();
                    }
                } finally {
                    this.actionType = 0;

                    if (timeout != 0) {
                        resetEvents();
                    }
                }
            }
        }
    }

    /**
     * With timeout 0 no PendingRequest is made, encodeAndSend returns right after sending, and
     * results arrive only through listener events.
     */
    private void sendRequest(int type) throws ControlException {
        pendingRequest = (timeout != 0)
        ? new PendingRequest(messageId)
        : null;

        encodeAndSend(type, pendingRequest);
    }

    private void encodeAndSend(int type, PendingRequest request) throws ControlException {
        // Response controls are cleared for each request, so they hold only controls from replies
        // to the latest one.
        responseControls.setSize(0);
        responseControlValues.setSize(0);

        Asn1Stream pdu = new Asn1Stream();
        Asn1Stream operation = new Asn1Stream();
        Asn1Stream attrList = new Asn1Stream();

        pdu.writeInteger(messageId++);

        switch (type) {
        // Each case writes the operation fields in wire order and sets operation.tag. Cases 2, 7
        // and 9 instead write a single tagged primitive and leave operation.tag unset.
        case 1: {
            operation.writeInteger(protocolVersion);
            operation.writeOctetString(StringUtil.utf8Bytes(dn));
            operation.writeTaggedBytes(StringUtil.utf8Bytes(password), 128);
            operation.tag = 96;
            break;
        }
        case 2: {
            operation.writeNull(66);
            break;
        }
        case 3: {
            operation.writeOctetString(StringUtil.utf8Bytes(dn));
            operation.writeEnumerated(derefPolicy);
            operation.writeEnumerated(pageSize);
            operation.writeInteger(sizeLimit);
            operation.writeInteger(timeLimit);
            // The negation of referralsEnabled is sent, so true goes on the wire when referrals
            // are disabled.
            operation.writeBoolean(!referralsEnabled);

            // LdapFilter decodes the "\XX" escapes of each value after parsing the filter.
            operation.append(new LdapFilter(StringUtil.utf8Bytes(filterString), 0).encode());

            // Only attribute types are listed here; values are ignored. With no attributes, an
            // empty sequence is still written.
            for (int i = 0; i < getAttributeCount(); i++) {
                attrList.writeOctetString(StringUtil.utf8Bytes(getAttribute(i).attributeType));
            }

            attrList.endSequence();
            operation.append(attrList);
            operation.tag = 99;
            break;
        }
        case 4: {
            operation.writeOctetString(StringUtil.utf8Bytes(dn));
            // true makes each attribute group carry its modOp.
            operation.append(buildAttributeList(true));
            operation.tag = 102;

            break;
        }

        case 5: {
            operation.writeOctetString(StringUtil.utf8Bytes(dn));
            operation.writeOctetString(StringUtil.utf8Bytes(searchBase));
            operation.writeBoolean(typesOnly);

            if (filter.length() != 0) {
                operation.writeOctetString(StringUtil.utf8Bytes(filter));
            }
            operation.tag = 108;
            break;
        }
        case 6: {
            operation.writeOctetString(StringUtil.utf8Bytes(dn));
            operation.append(buildAttributeList(false));
            operation.tag = 104;
            break;
        }
        case 7: {
            operation.writeTaggedBytes(StringUtil.utf8Bytes(dn), 74);
            break;
        }
        case 8: {
            // Only attribute 0 is used, both its type and its value. getAttribute throws 202 when
            // the list is empty.
            attrList.writeOctetString(StringUtil.utf8Bytes(getAttribute(0).attributeType));
            attrList.writeOctetString(getAttribute(0).value);
            attrList.endSequence();

            operation.writeOctetString(StringUtil.utf8Bytes(dn));
            operation.append(attrList);
            operation.tag = 110;
            break;
        }
        case 9: {
            operation.writeTaggedInteger(scope, 80);
            break;
        }
        case 10: {
            operation.tag = 119;
            operation.writeOctetString(extOid);
            operation.writeOctetString(extValue);
            break;
        }}

        pdu.append(operation);
        Asn1Stream controls = null;

        // Paging and sort controls go only with type 3. Request controls are added to every
        // request type.
        if (type == 3
        && (pagingControl.tag != 0
        || sortControl.tag != 0)) {
            controls = new Asn1Stream();
            controls.append(pagingControl);
            controls.append(sortControl);
        }

        if (requestControls.size() > 0) {

            if (controls == null) {
                controls = new Asn1Stream();
            }

            // Each control is written as its OID and a criticality of false, plus its value only
            // when the value is non-empty.
            for (int i = 0; i < requestControls.size(); i++) {
                Asn1Stream ctrl = new Asn1Stream();
                ctrl.writeOctetString((byte[]) requestControls.elementAt(i));
                ctrl.writeBoolean(false);

                byte[] ctrlValue = (byte[]) requestControlValues.elementAt(i);

                if (ctrlValue.length > 0) {
                    ctrl.writeOctetString(ctrlValue);
                }

                ctrl.endSequence();
                controls.append(ctrl);
            }
        }

        if (controls != null) {
            controls.tag = 160;
            pdu.append(controls);
        }

        pdu.endSequence();
        byte[] data = pdu.toByteArray();
        sendData(data);

        if (type == 2 || type == 9) {
            return; // nothing to wait for: an unbind or an abandon gets no reply
        }

        // request is null when timeout is 0 and for paged follow-ups, so those calls do not block.
        // Otherwise doEvents runs until processReceived sets completed. If the connection drops
        // first, 336 is thrown.
        while (request != null
        && !request.completed) {
            if (!isConnected()) {
                throw new ControlException(336, "Protocol error.");
            }
            doEvents();
        }
    }

    /**
     * Groups consecutive attributes: a non-empty type starts a new group, and following entries
     * with an empty type add values to it. The loop runs one step past the end to close the last
     * group. Example: (cn,a), ("",b), (sn,c) gives cn with values a and b, then sn with c. The
     * first attribute must have a non-empty type, because values go into the current group.
     */
    private Asn1Stream buildAttributeList(boolean includeChanges) throws ControlException {
        Asn1Stream attributeList = new Asn1Stream();
        Asn1Stream curAsn1Stream2 = null;
        Asn1Stream curAsn1Stream3 = null;
        int curIndex = -1;

        for (int i = 0; i <= getAttributeCount(); i++) {
            if (i == getAttributeCount()
            || getAttribute(i).attributeType.length() > 0) {
                if (curAsn1Stream3 != null) {

                    curAsn1Stream3.endSet();
                    curAsn1Stream2.append(curAsn1Stream3);

                    curAsn1Stream2.endSequence();

                    // With includeChanges, each group is wrapped together with the modOp of its
                    // first attribute, written as a tagged integer.
                    if (curIndex != -1) {
                        Asn1Stream wrappedAsn1Stream = new Asn1Stream();
                        wrappedAsn1Stream.writeTaggedInteger(curIndex, 10);
                        wrappedAsn1Stream.append(curAsn1Stream2);
                        wrappedAsn1Stream.endSequence();
                        attributeList.append(wrappedAsn1Stream);
                    }
                    else {
                        attributeList.append(curAsn1Stream2);
                    }
                }

                curAsn1Stream2 = new Asn1Stream();
                curAsn1Stream3 = new Asn1Stream();

                if (i < getAttributeCount()) {
                    curAsn1Stream2.writeOctetString(StringUtil.utf8Bytes(getAttribute(i).attributeType));
                    curIndex = (includeChanges)
                    ? getAttribute(i).modOp
                    : -1;
                }
            }

            if (i < getAttributeCount()) {
                byte[] value = getAttribute(i).value;

                // A value is left out only for action 4 when the group's modOp is 1 and the value
                // is null or empty. Such a group is sent with an empty value set.
                if (actionType != 4
                || curIndex != 1
                || (value != null
                && value.length > 0)) {
                    curAsn1Stream3.writeOctetString(value);
                }
            }
        }

        attributeList.endSequence();
        return attributeList;
    }

    /**
     * Decodes the entry's attribute list into the same layout buildAttributeList reads: the first
     * value of each attribute is stored with its type, and the remaining values with an empty
     * type. A missing first value becomes empty bytes. Error 447 from getElement or getBytes marks
     * the end of a list.
     */
    private void parseSearchEntries(Asn1Stream searchResults) throws ControlException {
        attributes = new Vector();

        for (int i = 0; ; i++) {
            Asn1Stream entryObject;
            try {
                entryObject = searchResults.getElement(i);
            }
            catch (ControlException ex) {
                if (ex.errorCode == 447) {
                    return;
                }
                throw ex;
            }

            Asn1Stream attributeList = entryObject.getElement(1);

            byte[] value = ProtocolBase.EMPTY_BYTES;

            try {
                value = attributeList.getBytes(0);
            }
            catch (ControlException ex) {
            }

            // Example with maxAttributes 2 and cn holding a, b and c: (cn,a) and ("",b) are kept,
            // and c is dropped.
            if (maxAttributes == -1
            || attributes.size() < maxAttributes) {
                attributes.add(new LdapAttribute(StringUtil.utf8String(entryObject.getBytes(0)), value, 0));
            }

            int j = 1;

            try {
                while (true) {
                    if (maxAttributes == -1
                    || attributes.size() < maxAttributes) {
                        attributes.add(new LdapAttribute("", attributeList.getBytes(j++), 0));
                    }
                    else {
                        // Values over the cap are still read, so the index keeps moving until 447
                        // ends the inner loop.
                        attributeList.getBytes(j++);
                    }
                }
            }
            catch (ControlException ex) {
                if (ex.errorCode != 447) {
                    throw ex;
                }
            }
        }
    }

    public LdapAttribute getAttribute(int index) throws ControlException {
        checkAttributeIndex(index);
        return (LdapAttribute) attributes.elementAt(index);
    }

    public void checkAttributeIndex(int index) throws ControlException {
        // Out-of-range indexes throw 202 rather than the Vector's own exception.
        if (index < 0 || index >= attributes.size()) {
            throw new ControlException(202, "Invalid LDAPAttributeIndex.");
        }
    }

    public int getAttributeCount() {
        return attributes.size();
    }

    public void addAttribute(LdapAttribute attribute) {
        attributes.add(attribute);
    }

    public void removeAttribute(int index) {
        attributes.removeElementAt(index);
    }

    public LdapReference getReference(int index) throws ControlException {
        ensureReference(index);
        return (LdapReference) references.elementAt(index);
    }

    public void ensureReference(int index) throws ControlException {
        if (index < 0 || index >= references.size()) {
            throw new ControlException(202, "Invalid LDAPReferenceIndex.");
        }

        // A null slot is filled lazily with a new LdapReference, so callers always get an object
        // back.
        if (references.elementAt(index) == null) {
            references.setElementAt(new LdapReference(), index);
        }
    }

    public int getReferenceCount() {
        return references.size();
    }

    public void setDn(String dn) {
        // null is stored as "" so the encoders always have a string to convert.
        this.dn = dn != null ? dn : "";
    }

    public void setSearchBaseDn(String searchBaseDn) {
        searchBase = searchBaseDn != null ? searchBaseDn : "";
    }

    public void setPassword(String password) {
        this.password = password != null
        ? password
        : "";
    }

    public String getHostName() {
        return super.remoteHost;
    }

    public void setHost(String host) throws ControlException {
        setRemoteHost(host);
    }

    public int getPort() {
        return super.remotePort;
    }

    public void setPort(int port) throws ControlException {
        setRemotePort(port);
    }

    /**
     * Reads whitespace-separated pairs: an OID, then a value decoded by BerWriter. A final OID
     * without a value is dropped. Both vectors are cleared first, so the spec replaces the whole
     * list. The parameters take whichever vectors are passed, request or response.
     */
    public void parseControlSpec(String controlSpec, Vector requestControls,
    Vector requestControlValues) throws
    ControlException {

        StringTokenizer st = new StringTokenizer(controlSpec);

        BerWriter writer = new BerWriter(null, lock);
        writer.format = 8;

        requestControls.setSize(0);
        requestControlValues.setSize(0);

        while (st.hasMoreTokens()) {
            String oid = (st.nextToken());

            if (st.hasMoreTokens()) {
                String value = st.nextToken();
                writer.setEncoded(StringUtil.asciiBytes(value));
                writer.transform(1);
                requestControls.addElement(StringUtil.asciiBytes(oid));
                requestControlValues.addElement(writer.decoded);
            }
            else {
                break;
            }
        }
    }

    /**
     * Inverse of parseControlSpec: writes "oid value" pairs separated by single spaces, with "-"
     * for an empty value. Example: two controls, the second without a value, give "o1 v1 o2 -".
     */
    public String formatControls(Vector controls, Vector controlValues) throws ControlException {
        StringBuffer sb = new StringBuffer();

        BerWriter writer = new BerWriter(null, lock);
        writer.format = 8;

        for (int i = 0; i < controls.size(); i++) {
            writer.setDecoded((byte[]) controlValues.elementAt(i));
            writer.transform(2);

            if (i > 0) {
                sb.append(' ');
            }

            sb.append(StringUtil.asciiString((byte[]) controls.elementAt(i)));
            sb.append(' ');

            byte[] value = writer.encoded;
            sb.append((value.length > 0) ? StringUtil.asciiString(value) : "-");
        }

        return sb.toString();
    }

    public void setControls(String controlSpec) throws ControlException {
        // sortControl is reset before parsing, so an empty spec leaves its tag at 0 and no sort
        // control is sent.
        sortControl = new Asn1Stream();

        this.controlSpec = StringUtil.normalize(controlSpec);

        if (this.controlSpec.length() == 0) {
            return;
        }

        StringTokenizer st = new StringTokenizer(StringUtil.normalize(this.controlSpec));
        Asn1Stream attrList = new Asn1Stream();

        while (st.hasMoreTokens()) {
            String rule = null;
            String attribute = st.nextToken();
            // Each token is one sort key. A leading "-" sets the reverse flag, and text after "/"
            // becomes the rule. Example: "-sn/r cn" gives sn with rule r and reverse true, then cn
            // with no rule and reverse false.
            boolean reverse = attribute.startsWith("-");

            if (reverse) {
                attribute = attribute.substring(1);
            }

            int slash = attribute.indexOf("/");

            if (slash != -1) {
                rule = attribute.substring(slash + 1);
                attribute = attribute.substring(0, slash);
            }

            Asn1Stream sk = new Asn1Stream();
            sk.writeOctetString(textCodec.encode(attribute));

            if (rule != null) {
                sk.writeTaggedBytes(textCodec.encode(rule), 128);
            }

            // The reverse flag is written for every key, including when it is false.
            sk.writeTaggedBoolean(reverse, 129);
            sk.endSequence();
            attrList.append(sk);
        }

        attrList.endSequence();

        sortControl.writeOctetString(SORT_REQUEST_OID);
        sortControl.writeBoolean(false);
        sortControl.writeOctetString(attrList.toByteArray());
        sortControl.endSequence();
    }

    /**
     * Rebuilds pagingControl from pagingCookieSize and the current responseCookie. processReceived
     * calls this before each follow-up page so the server's latest cookie is sent back.
     */
    public void buildControls() throws ControlException {
        pagingControl = new Asn1Stream();

        if (pagingCookieSize == 0) {
            return;
        }

        Asn1Stream cookie = new Asn1Stream();
        cookie.writeInteger(pagingCookieSize);
        cookie.writeOctetString(responseCookie);
        cookie.endSequence();
        pagingControl.writeOctetString(PAGED_RESULTS_OID);
        pagingControl.writeBoolean(false);
        pagingControl.writeOctetString(cookie.toByteArray());
        pagingControl.endSequence();
    }

    public void setPageSize(int newPageSize) throws ControlException {
        pagingCookieSize = newPageSize;
        responseCookie = ProtocolBase.EMPTY_BYTES;

        buildControls();
    }

    /**
     * Used when a reply carries an empty message. Codes not listed give "", so errorMessage then
     * stays empty.
     */
    public static String describeResultCode(int resultCode) {
        switch (resultCode) {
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
        }

        return "";
    }

    /**
     * Reads each control as an OID, then an optional boolean (valueType 1), then an optional
     * value; a missing value becomes empty bytes. The loop ends at the first control whose OID or
     * elements cannot be read. Errors raised while storing one control are ignored.
     */
    public void handleResponses(Asn1Stream controls) {
        Asn1Stream control = null;

        for (int i = 0; ; ++i) {
            byte[] oid, value;
            control = null;

            try {
                Asn1Stream control2 = controls.getElement(i);
                oid = control2.getBytes(0);

                int j = 1;
                try {
                    control = control2.getElement(j);
                }
                catch (ControlException ex) {
                }

                if (control != null
                && control.valueType == 1) {
                    try {
                        control = control2.getElement(++j);
                    }
                    catch (ControlException ex) {
                    }
                }

                value = (control != null)
                ? control2.getBytes(j)
                : ProtocolBase.EMPTY_BYTES;

            }
            catch (ControlException e) {
                return;
            }

            try {
                // For the paging OID, the value is decoded and its element 1 becomes
                // responseCookie. The control is listed in responseControls only when no paging
                // request control is set.
                if (ByteBuffer.equal(oid, PAGED_RESULTS_OID)) {
                    control.decode();
                    responseCookie = control.getBytes(1);

                    if (pagingControl.tag == 0) {
                        responseControls.addElement(oid);
                        responseControlValues.addElement(value);
                    }
                }
                else {
                    responseControls.addElement(oid);
                    responseControlValues.addElement(value);
                }
            }
            catch (ControlException e) {
            }
        }
    }

    /**
     * Appends one LdapReference per element until getBytes throws. Existing references are not
     * cleared here.
     */
    private void parseReferences(Asn1Stream value) {
        try {
            for (int i = 0; ; i++) {
                references.add(new LdapReference(StringUtil.utf8String(value.getBytes(i))));
            }
        }
        catch (ControlException ex1) {
        }
    }

    public void processReceived(byte[] received, boolean readUnknown) {
        readBuffer.append(received);

        try {
            while (readBuffer.hasMessage()) {
                // This return, like the one below, skips readBuffer.compact(), so the unread
                // messages stay buffered for a later call.
                if (!super.eventsEnabled) {
                    return;
                }

                Asn1Stream msg = readBuffer.nextMessage();
                int uid = msg.getInteger(0);

                // Applies only while a PendingRequest exists. A message with another id, or one
                // arriving after the request completed, stops processing of everything still
                // buffered.
                if (ignoreUnidentified) {
                    if (pendingRequest != null
                    && (pendingRequest.messageId != uid
                    || pendingRequest.completed)) {
                        return;
                    }
                }

                Asn1Stream message = msg.getElement(1);
                int op = message.tag;

                // These tags share one result layout: code, matched DN, message, and optional
                // referrals in element 3. Each of them except 101 completes the pending request
                // and clears references.
                switch (op) {
                case 97:
                case 101:
                case 103:
                case 105:
                case 107:
                case 109:
                case 111:
                    resultCode = message.getInteger(0);
                    matchedDn = StringUtil.utf8String(message.getBytes(1));
                    errorMessage = StringUtil.utf8String(message.getBytes(2));

                    if (errorMessage.length() == 0) {
                        errorMessage = describeResultCode(resultCode);
                    }

                    try {
                        parseReferences(message.getElement(3));
                    }
                    catch (Exception ex) {
                    }

                    if (op != 101) { // 101 is finished in the second switch
                        notifyResult(uid, matchedDn, resultCode, errorMessage);
                        references = new Vector();
                        if (pendingRequest != null) {
                            pendingRequest.completed = true;
                        }}

                    break;

                // attributes is replaced for each entry, so a listener must read it inside the
                // callback.
                case 100:
                    matchedDn = StringUtil.utf8String(message.getBytes(0));

                    parseSearchEntries(message.getElement(1));

                    notifySearchResult(uid, matchedDn);
                    break;

                case 115:
                    parseReferences(message);
                    notifySearchResultReference(uid, "");

                    // References are kept only for the duration of the callback.
                    references.setSize(0);
                    break;

                case 120:
                    resultCode = message.getInteger(0);
                    matchedDn = StringUtil.utf8String(message.getBytes(1));
                    errorMessage = StringUtil.utf8String(message.getBytes(2));

                    if (errorMessage.length() == 0) {
                        errorMessage = describeResultCode(resultCode);
                    }

                    try {
                        extOid = message.getBytes(3);
                    }
                    catch (ControlException ex) {
                        extOid = ProtocolBase.EMPTY_BYTES;
                    }

                    try {
                        extValue = message.getBytes(4);
                    }
                    catch (ControlException ex) {
                        extValue = ProtocolBase.EMPTY_BYTES;
                    }

                    // During the handshake the response must carry no OID or the start-TLS OID,
                    // and a result of 0. Otherwise the error is stored and state returns to 0,
                    // which ends the wait in complete(). On success SSL starts and state becomes
                    // 2.
                    if (state == 1) {
                        if (extOid.length != 0
                        && !ByteBuffer.equal(extOid,
                        START_TLS_OID)) {
                            setLastError(new ControlException(336, "Protocol error."));
                            state = 0;
                        }
                        else if (resultCode != 0) {
                            String portError = "Cannot establish secure connection. Server error code [" +
                            resultCode + "]";

                            setLastError((new ControlException(336, portError)));
                            state = 0;
                        }
                        else {
                            startSsl();
                            state = 2;
                        }

                        extOid = extValue = ProtocolBase.EMPTY_BYTES;
                    }
                    else {
                        notifyExtendedResponse(uid, matchedDn, resultCode, errorMessage,
                        textCodec.decode(extOid), extValue);
                    }

                    if (pendingRequest != null) {
                        pendingRequest.completed = true;
                    }

                    break;

                // An unknown tag is reported but does not complete the pending request, and the
                // next buffered message is still processed.
                default:
                    this.resultCode = 336;
                    this.errorMessage = "unknown response type: " +
                    message.tag + ".";

                    String fmtErrorMessage = "LDAP protocol error. " +
                    this.errorMessage;

                    setLastError(new ControlException(336, fmtErrorMessage));
                    reportError(lastError);
                    break;
                }

                // Response controls are read for the result tags. A reply without element 2 is
                // ignored.
                switch (op) {
                case 97:
                case 103:
                case 105:
                case 107:
                case 109:
                case 111:
                    try {
                        handleResponses(msg.getElement(2));
                    }
                    catch (ControlException ex) {
                    }
                    break;

                case 101: {
                    // Cleared first, so a reply without a paging cookie counts as the last page.
                    responseCookie = ProtocolBase.EMPTY_BYTES;
                    try {
                        handleResponses(msg.getElement(2));
                    }
                    catch (ControlException ex) {
                    }

                    if (responseCookie.length > 0) {
                        // A one-element array lets the listener ask to stop paging from inside the
                        // callback.
                        boolean[] stop = new boolean[]{false};

                        notifySearchPage(uid, matchedDn, resultCode, errorMessage, stop);

                        if (pagingControl.tag == 0
                        || stop[0]) {
                            if (pendingRequest != null) {
                                pendingRequest.completed = true;
                            }
                        }
                        else {
                            // The follow-up search reuses the current dn, filterString and
                            // attributes. It sends null as its request so this handler does not
                            // block, while the original pendingRequest stays open until a page
                            // arrives with an empty cookie or paging stops.
                            buildControls();
                            encodeAndSend(3, null);
                        }

                    }
                    else {
                        notifySearchComplete(uid, matchedDn, resultCode, errorMessage);
                        references = new Vector();
                        if (pendingRequest != null) {
                            pendingRequest.completed = true;
                        }
                    }
                    break;
                }}
            }
        }
        catch (ControlException ex) {
            // Any decoding error is reported and ends processing of the remaining messages for
            // this call, but the buffer is still compacted.
            reportError(ex);

        }
        readBuffer.compact();
    }

    /**
     * Each notify method forwards only when a ResultListener was set; otherwise the event is
     * dropped.
     */
    public void notifyConnected(int errorCode, String message) {
        if (listener != null) {
            listener.fireConnected(errorCode, message);
        }
    }

    public void notifyConnectionStatus(String connectionEvent, int statusCode, String description, String intermediaryAddr) {
        if (listener != null) {
            // intermediaryAddr is not passed on.
            listener.fireConnectionStatus(connectionEvent, statusCode, description);
        }
    }

    public void notifyDisconnected(int statusCode, String description) {
        if (listener != null) {
            listener.fireDisconnected(statusCode, description);
        }
    }

    public void fireError(int errorCode, String description) {
        if (listener != null) {
            listener.fireError(errorCode, description);
        }
    }

    public void notifyResult(int uid, String matchedDN, int resultCode, String diagnosticMessage) {
        if (listener != null) {
            listener.fireResult(uid, matchedDN, resultCode, diagnosticMessage);
        }
    }

    public void notifySearchResult(int uid, String objectName) {
        if (listener != null) {
            listener.fireSearchResult(uid, objectName);
        }
    }

    public void notifySearchResultReference(int uid, String objectName) {
        if (listener != null) {
            listener.fireSearchResultReference(uid, objectName);
        }
    }

    public void notifySearchComplete(int uid, String matchedDN, int resultCode, String diagnosticMessage) {
        if (listener != null) {
            listener.fireSearchComplete(uid, matchedDN, resultCode, diagnosticMessage);
        }
    }

    /**
     * With no listener, stop stays false, so paging carries on whenever a paging control is set.
     */
    public void notifySearchPage(int uid, String matchedDN, int resultCode, String diagnosticMessage, boolean[] stop) {
        if (listener != null) {
            listener.fireSearchPage(uid, matchedDN, resultCode, diagnosticMessage, stop);
        }
    }

    public void notifyExtendedResponse(int uid, String matchedDN, int resultCode, String diagnosticMessage,
    String responseName, byte[] responseValue) {
        if (listener != null) {
            listener.fireExtendedResponse(uid, matchedDN, resultCode, diagnosticMessage,
            responseName, responseValue);
        }
    }
}
