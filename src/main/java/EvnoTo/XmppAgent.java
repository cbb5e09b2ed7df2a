package EvnoTo;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *  The class which supports the protocol interface for XMPP operations.
 *
 */
public class XmppAgent extends ProtocolClient implements XmlSink, StreamListener
{
    public static final int ERROR_PROTOCOL = 600;
    public static final int ERROR_DISCONNECTED = 601;
    public static final int ERROR_ILLEGAL_STATE = 602;
    public static final int ERROR_INVALID_XML = 603;
    public static final int ERROR_INVALID_RESPONSE = 604;
    public static final int ERROR_TLS_REQUIRED = 605;
    public static final int ERROR_SSL_REQUIRED = 606;
    public static final int ERROR_AUTH_FAILED = 607;
    private static String STREAM_END_TAG;
    private static byte[] STREAM_END_BYTES;
    private XmlStreamHandler sender;
    private XmlStreamHandler receiver;
    private XmlParser xmlNavigator;
    private XmlParser htmlConverter;
    private boolean streamOpened;
    private boolean rootReceived;
    private int retryCount = 0;
    private static final String[] EMPTY_STRINGS;
    private static final String[] SASL_RESULTS;
    private static final String[] SASL_NAMESPACES;
    private static final String[] SASL_SUCCESS_FAILURE;
    private static final String[] SASL_RESULT_NAMESPACES;
    private static final String[] STREAM_ERROR_TAG;
    private static final String[] STREAMS_NAMESPACE;
    private int xmppVersion;
    private boolean bindAvailable;
    private boolean sessionAvailable;
    private boolean mechanismsFound;
    private boolean tlsSupported;
    private Jid jid;
    public String authorizationIdentity;
    private String server;
    private String host;
    private boolean gmailMode;
    public String domain2;
    public String password;
    private String serverSignature;
    private String streamId;
    private static final String[] PRESENCE_SHOWS;
    private static final String[] PRESENCE_STATUSES;
    public int presenceShow;
    public String presenceStatus;
    public boolean available;
    private static final String[] AUTH_METHODS;
    private String[] authMethods;
    private String[] iqAuthMethods;
    private Vector serverMechanisms;
    public Hashtable roster;
    public Vector buddies;
    public static final String[] SUBSCRIPTION_TYPES;
    private StringBuffer statusText;
    public String thread;
    public String subject;
    public String body;
    public String bodyXml;
    public String messageXml;
    private StringBuffer plainText;
    private StringBuffer htmlText;
    private boolean parseHtml;
    private boolean preformatted;
    private static final String[] MESSAGE_TYPES;
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_CHAT = 1;
    public static final int TYPE_GROUPCHAT = 2;
    public static final int TYPE_HEADLINE = 3;
    public static final int TYPE_ERROR = 4;
    public int messageType;
    private int idCounter;
    private int messageIdCounter;
    private String lastId;
    private boolean featuresReceived;
    private boolean awaitingResponse;
    private String[] expectedNames;
    private String[] expectedValues;
    private ImEventListener listener;
    
    public static String[] toSocksAddress(final String location) {
        if (location.equals("*")) {
            return XmppAgent.AUTH_METHODS;
        }
        final String[] implRecords = StringUtil.tokenize(location, ",", true);
        final Vector ret = new Vector();
        for (int i = 0; i < implRecords.length; ++i) {
            final String method = implRecords[i];
            for (int j = 0; j < XmppAgent.AUTH_METHODS.length; ++j) {
                if (method.equalsIgnoreCase(XmppAgent.AUTH_METHODS[j])) {
                    ret.add(XmppAgent.AUTH_METHODS[j]);
                }
            }
        }
        return (String[])ret.toArray(new String[0]);
    }
    
    public XmppAgent(Object addressOrAgent, final Object eventTarget) {
        super(addressOrAgent, eventTarget);
        sender = null;
        receiver = null;
        xmlNavigator = null;
        htmlConverter = null;
        streamOpened = false;
        rootReceived = false;
        xmppVersion = 0;
        bindAvailable = false;
        sessionAvailable = false;
        tlsSupported = false;
        mechanismsFound = false;
        jid = new Jid("", "", "");
        authorizationIdentity = "";
        server = "";
        host = "";
        gmailMode = false;
        domain2 = "";
        password = "";
        serverSignature = "";
        streamId = "";
        presenceShow = 1;
        presenceStatus = XmppAgent.PRESENCE_STATUSES[1];
        available = false;
        authMethods = XmppAgent.AUTH_METHODS;
        iqAuthMethods = new String[] { "AuthIQ/Digest", "AuthIQ/Plaintext" };
        serverMechanisms = new Vector();
        roster = new Hashtable();
        buddies = new Vector();
        statusText = new StringBuffer();
        thread = "";
        subject = "";
        body = "";
        bodyXml = "";
        messageXml = "";
        plainText = null;
        htmlText = null;
        parseHtml = false;
        preformatted = false;
        messageType = 0;
        idCounter = 0;
        messageIdCounter = 0;
        lastId = "";
        featuresReceived = false;
        awaitingResponse = false;
        expectedNames = null;
        expectedValues = null;
        listener = null;
        if (addressOrAgent instanceof ImEventListener) {
            listener = (ImEventListener)addressOrAgent;
        }
        codec.charset = "utf-8";
        codec.setCharset("utf-8");
        sender = new XmlStreamHandler(null, eventTarget);
        receiver = new XmlStreamHandler(this, eventTarget);
        xmlNavigator = new XmlParser(null, eventTarget);
        htmlConverter = new XmlParser(this, eventTarget);
        try {
            initialize();
        }
        catch (TelteTixException ex) {}
    }
    
    public void attachEventTarget(final Object eventTarget) {
        if (eventTarget instanceof ImEventListener) {
            listener = (ImEventListener)eventTarget;
        }
        super.attachEventTarget(eventTarget);
    }
    
    public RegistrationField getField(final String name, final boolean create) throws TelteTixException {
        RegistrationField field = (RegistrationField)ConnectionLock.get(roster, name);
        if (field == null && create) {
            field = new RegistrationField(name, "");
            ConnectionLock.put(roster, name, field);
        }
        return field;
    }
    
    public String ensureSSLProvider() {
        String ret = jid.user;
        String domain = "";
        if (domain2.length() > 0) {
            domain = domain2;
        }
        else if (!server.equalsIgnoreCase(this.sendHttpConnectWithAuth())) {
            domain = server;
        }
        else if (!host.equalsIgnoreCase(this.sendSocks5Connect())) {
            domain = host;
        }
        if (domain.length() > 0) {
            ret = ret + "@" + domain;
        }
        return ret;
    }
    
    public String sendHttpConnect() {
        return jid.user;
    }
    
    public void setUsername(final String username) throws TelteTixException {
        if (this.isConnected()) {
            throw new TelteTixException(602, "Cannot change User while connected.");
        }
        this.setJid(username, domain2, this.sendSocks4Connect());
    }
    
    public String getAuthScheme() {
        String dom = server;
        if (dom.length() > 0) {
            return dom;
        }
        dom = jid.domain;
        return dom;
    }
    
    public void setServer(final String newServer) throws TelteTixException {
        server = ((newServer != null) ? newServer : "");
    }
    
    public String sendHttpConnectWithAuth() {
        if (host.length() > 0) {
            return host;
        }
        return this.sendSocks5Connect();
    }
    
    public void setHost(final String newHost) throws TelteTixException {
        host = ((newHost != null) ? newHost : "");
        gmailMode = false;
    }
    
    public void setDomain(final String newDomain) throws TelteTixException {
        domain2 = ((newDomain != null) ? newDomain : "");
    }
    
    public String sendSocks4Connect() {
        return jid.resource;
    }
    
    public void setResource(final String newResource) throws TelteTixException {
        if (this.isConnected()) {
            throw new TelteTixException(602, "Cannot change Resource while connected.");
        }
        this.setJid(this.sendHttpConnect(), this.getAuthScheme(), newResource);
    }
    
    public Jid toJid(final String address) {
        return new Jid(address, this.getAuthScheme());
    }
    
    public String sendSocks4aConnect() {
        return jid.full;
    }
    
    public void setJid(final String user, final String server, final String resource) {
        jid.clear();
        jid.parse(user, server, resource);
    }
    
    public void setPresenceIndex(final int newPresence) throws TelteTixException {
        this.setPresence(newPresence, XmppAgent.PRESENCE_STATUSES[newPresence]);
    }
    
    public void setAvailable(final boolean newAvailable) {
        if (this.isConnected()) {
            if (newAvailable) {
                this.writeXml("<presence/>");
                this.setPresence(presenceShow, presenceStatus);
            }
            else if (available) {
                this.writeXml("<presence type='unavailable'/>");
            }
        }
        available = newAvailable;
    }
    
    public void setPresenceStatus(final String newStatus) throws TelteTixException {
        this.setPresence(presenceShow, newStatus);
    }
    
    public String sendSocks5Greeting() {
        if (authMethods == XmppAgent.AUTH_METHODS) {
            return "*";
        }
        return StringUtil.join(authMethods, ",");
    }
    
    public void setAuthMethods(final String newAuthMethods) throws TelteTixException {
        authMethods = toSocksAddress(newAuthMethods);
        if (authMethods.length == 0) {
            throw new TelteTixException(202, "Invalid argument: authentication method list contained no recognizable methods.");
        }
    }
    
    public String sendSocks5Auth() {
        return StringUtil.join(iqAuthMethods, ",");
    }
    
    public void setIqAuthMethods(final String newIqAuthMethods) throws TelteTixException {
        iqAuthMethods = toSocksAddress(newIqAuthMethods);
    }
    
    public String sendSocks5Connect() {
        return super.remoteHost;
    }
    
    public void setConnectHost(final String newConnectHost) throws TelteTixException {
        this.setRemoteHost(newConnectHost);
        if (newConnectHost.equalsIgnoreCase("talk.google.com") || newConnectHost.equalsIgnoreCase("talkx.l.google.com")) {
            this.setHost("gmail.com");
            gmailMode = true;
        }
        else if (gmailMode) {
            this.setHost("");
            gmailMode = false;
        }
    }
    
    public int sendSocks5Command() {
        return super.remotePort;
    }
    
    public void setPort4(final int newPort) throws TelteTixException {
        this.setRemotePort(newPort);
    }
    
    public String sendSocks5Bind() {
        return statusText.toString();
    }
    
    public void setStatusText(final String newStatusText) {
        synchronized (lock) {
            statusText.setLength(0);
            statusText.append((newStatusText == null) ? "" : newStatusText);
        }
    }
    
    public void setThread(final String newThread) {
        synchronized (lock) {
            thread = newThread;
        }
    }
    
    public void setSubject(final String newSubject) {
        synchronized (lock) {
            subject = newSubject;
        }
    }
    
    public void setMessageType(final int newMessageType) {
        synchronized (lock) {
            messageType = newMessageType;
        }
    }
    
    public void setBody(final String newBody) throws TelteTixException {
        if (parseHtml) {
            plainText = new StringBuffer();
            htmlText = new StringBuffer();
            htmlConverter.parse(newBody);
            bodyXml = htmlText.toString();
            body = plainText.toString();
        }
        else {
            bodyXml = newBody;
        }
    }
    
    public Presence getBuddy(final int index) throws TelteTixException {
        this.ensureBuddy(index);
        return (Presence)buddies.elementAt(index);
    }
    
    private void setBuddy(final int index, final Presence newBuddy) throws TelteTixException {
        this.ensureBuddy(index);
        buddies.setElementAt(newBuddy, index);
    }
    
    private void ensureBuddy(final int index) throws TelteTixException {
        if (index < 0 || index >= buddies.size()) {
            throw new TelteTixException(202, "Invalid XMPPBuddyIndex.");
        }
        if (buddies.elementAt(index) == null) {
            buddies.setElementAt(new Presence(), index);
        }
    }
    
    public int applySSLSettings() {
        return buddies.size();
    }
    
    public void updateBuddy(final Presence buddy) throws TelteTixException {
        this.addBuddy(buddy.getFullJid(), buddy.type, buddy.from);
    }
    
    public void removeBuddyAt(final int index) throws TelteTixException {
        this.removeBuddy(this.getBuddy(index).getFullJid(), "", "");
    }
    
    public String applyOption(final ConfigProperty option) throws TelteTixException {
        if (option.matches("MessageXML")) {
            if (option.isQuery) {
                return messageXml;
            }
        }
        else if (option.matches("ParseHTML")) {
            if (option.isQuery) {
                return String.valueOf(parseHtml);
            }
            parseHtml = option.toBoolean();
        }
        else if (option.matches("AuthorizationIdentity")) {
            if (option.isQuery) {
                return authorizationIdentity;
            }
            authorizationIdentity = option.value;
        }
        else {
            if (!option.matches("DefaultAuthMethods")) {
                return super.applyOption(option);
            }
            if (option.isQuery) {
                return this.sendSocks5Auth();
            }
            this.setIqAuthMethods(option.value);
        }
        return "";
    }
    
    public void connect(final String user, final String password) throws TelteTixException {
        jid.domain = "";
        this.setUsername(user);
        this.password = password;
        this.reset();
        try {
            this.onFirewallReady();
        }
        catch (TelteTixException ex) {
            this.disconnect();
            throw ex;
        }
    }
    
    private void initialize() throws TelteTixException {
        this.setResource("IP*Works! XMPP Agent");
        this.setKeepAlive(true);
        this.setTimeout(20);
        this.setConnectHost("");
        this.setSslStartMode(!sslDisabled ? 2 : 3);
        this.setPort4(!sslDisabled && waitMode == 1 ? 5223 : 5222);
        this.resetState();
    }
    
    private void resetState() throws TelteTixException {
        receiver.reset();
        receiver.setValidate(false);
        receiver.enabled = true;
        sender.reset();
        sender.setValidate(false);
        sender.enabled = true;
        xmlNavigator.reset();
        xmlNavigator.setBuildDom(true);
        xmlNavigator.setValidate(true);
        streamId = "";
        xmppVersion = 0;
        bindAvailable = false;
        sessionAvailable = false;
        tlsSupported = false;
        mechanismsFound = false;
        featuresReceived = false;
        idCounter = 0;
        lastId = "";
        super.response = "";
        awaitingResponse = false;
        streamOpened = false;
        rootReceived = false;
        serverMechanisms.setSize(0);
    }
    
    public void open(final boolean doLogin) {
        if (doLogin) {
            this.onFirewallReady();
        }
        else if (this.isConnected()) {
            super.open(false);
        }
    }
    
    public void onFirewallReady() throws TelteTixException {
        synchronized (lock) {
            this.resetState();
            retryCount = 0;
            this.onStatus(2, "Connecting to server.");
            this.setEol(ByteConstants.EMPTY);
            super.open(true);
            switch (waitMode) {
                case 0: {
                    if (super.remotePort == 5222) {
                        break;
                    }
                }
                case 1: {
                    this.startSSLHandshake();
                    break;
                }
            }
            this.onStatus(2, "Opening XML streams.");
            this.onRemoteReady();
            switch (waitMode) {
                case 0: {
                    if (super.remotePort != 5222) {
                        break;
                    }
                }
                case 2: {
                    if (!tlsSupported) {
                        throw new TelteTixException(606, "User requires SSL, but the server does not support it.");
                    }
                    this.startTls();
                    break;
                }
            }
            this.authenticate();
            if (bindAvailable) {
                this.onStatus(2, "Binding resource.");
                this.bindResource();
            }
            if (sessionAvailable) {
                this.onStatus(2, "Initiating IM session.");
                this.startSession();
            }
            this.requestRoster();
            this.onStatus(2, "Setting status to 'available'.");
            this.setAvailable(true);
            this.onStatus(2, "Login complete.");
            this.endAction();
        }
    }
    
    public void disconnect() throws TelteTixException {
        synchronized (lock) {
            if (this.isConnected()) {
                try {
                    this.reset();
                    this.setAvailable(false);
                    this.closeStream();
                }
                finally {
                    super.disconnect();
                    while (this.isConnected()) {
                        this.doEvents();
                    }
                    deadline = 0L;
                }
            }
        }
    }
    
    public void onRemoteReady() throws TelteTixException {
        this.writeXml("<?xml version='1.0'?><stream:stream to='" + this.sendHttpConnectWithAuth() + "'" + " xmlns='jabber:client'" + " xmlns:stream='" + "http://etherx.jabber.org/streams" + "'" + " version='1.0'>");
        streamOpened = true;
        synchronized (lock) {
            while (!rootReceived || !featuresReceived) {
                this.doEvents();
            }
        }
    }
    
    public void closeStream() throws TelteTixException {
        if (streamOpened) {
            sender.enabled = false;
            receiver.enabled = false;
            this.writeXml(XmppAgent.STREAM_END_TAG);
            streamOpened = false;
        }
    }
    
    public void requestRegistration(final String newHost) throws TelteTixException {
        synchronized (lock) {
            final boolean connected = !this.isConnected();
            if (connected) {
                this.resetState();
                this.reset();
                this.setConnectHost(newHost);
                this.setEol(ByteConstants.EMPTY);
            super.open(true);
                this.onRemoteReady();
            }
            final String lastQuery = "<iq type='get' to='" + this.sendHttpConnectWithAuth() + "' id='" + this.nextIqId() + "'>" + "<query xmlns='" + "jabber:iq:register" + "'/>" + "</iq>";
            try {
                this.sendAwaiting(lastQuery, "iq", "", false);
            }
            finally {
                if (connected) {
                    this.disconnect();
                }
            }
        }
    }
    
    private void parseRegistrationFields() throws TelteTixException {
        try {
            roster.clear();
            xmlNavigator.setXPath("/iq/query");
            for (int count = xmlNavigator.getChildren().size(), i = 1; i <= count; ++i) {
                xmlNavigator.setXPath("/iq/query/[" + i + "]");
                final String name = xmlNavigator.getTagName();
                if (!name.equalsIgnoreCase("instructions")) {
                    if (!this.isElementInNamespace("x", "jabber:x:data")) {
                        final RegistrationField data = new RegistrationField(name, xmlNavigator.getText());
                        ConnectionLock.put(roster, name, data);
                    }
                }
            }
        }
        catch (TelteTixException ex) {
            final String message = "XML data is invalid: " + TelteTixException.messageOf(ex);
            throw new TelteTixException(603, message);
        }
    }
    
    public void addField(final String key, final String label) throws TelteTixException {
        final RegistrationField field = new RegistrationField(key, label);
        ConnectionLock.put(roster, key, field);
    }
    
    public void submitRegistration(final String newHost) throws TelteTixException {
        synchronized (lock) {
            final boolean connected = !this.isConnected();
            if (connected) {
                this.resetState();
                this.reset();
                this.setConnectHost(newHost);
                this.setEol(ByteConstants.EMPTY);
            super.open(true);
                this.onRemoteReady();
            }
            final RegistrationField username = this.getField("username", true);
            if (username.value.length() == 0) {
                username.value = jid.user;
            }
            final RegistrationField pass = this.getField("password", true);
            if (pass.value.length() == 0) {
                pass.value = password;
            }
            final StringBuffer fields = new StringBuffer();
            for (Enumerator e = ConnectionLock.keys(roster); e.advance(); ) {
                final String key = (String) e.current();
                final RegistrationField field = (RegistrationField)ConnectionLock.get(roster, key);
                if (field.value.length() > 0) {
                    fields.append("<" + field.name + ">" + this.escapeXml(field.value) + "</" + field.name + ">");
                }
            }
            final String iq = "<iq type='set' to='" + this.sendHttpConnectWithAuth() + "' id='" + this.nextIqId() + "'>" + "<query xmlns='jabber:iq:register'>" + fields.toString() + "</query>" + "</iq>";
            try {
                this.sendAwaiting(iq, "iq", "", false);
            }
            finally {
                if (connected) {
                    this.disconnect();
                }
            }
        }
    }
    
    public void removeRegistration() throws TelteTixException {
        this.sendAndWaitFor("<iq type='set' id='" + this.nextIqId() + "'>" + "<query xmlns='jabber:iq:register'>" + "<remove/>" + "</query>" + "</iq>", XmppAgent.STREAM_ERROR_TAG, XmppAgent.STREAMS_NAMESPACE, true);
        this.disconnect();
    }
    
    public void sendIqAuthentication(final boolean useDigest, final boolean usePlainText) throws TelteTixException {
        final String authRequest = "<iq type='get' id='" + this.nextIqId() + "'>" + "<query xmlns='" + "jabber:iq:auth" + "'>" + "<username>" + this.sendHttpConnect() + "</username>" + "</query>" + "</iq>";
        this.sendStanza(authRequest);
        xmlNavigator.setXPath("/iq/query/");
        final boolean hasDigest = xmlNavigator.hasChild("digest");
        final boolean hasPassword = xmlNavigator.hasChild("password");
        if (!hasDigest && !hasPassword) {
            throw new TelteTixException(607, "Cannot authenticate using known IQ authentication methods.");
        }
        if (!usePlainText && !hasDigest) {
            throw new TelteTixException(607, "Cannot authenticate using digest IQ authentication.");
        }
        if (!useDigest && !hasPassword) {
            throw new TelteTixException(607, "Cannot authenticate using plaintext IQ authentication.");
        }
        final int count = xmlNavigator.getChildren().size();
        final StringBuffer authResponse = new StringBuffer();
        authResponse.append("<iq type='set' id='" + this.nextIqId() + "'>");
        authResponse.append("<query xmlns='jabber:iq:auth'>");
        for (int i = 1; i <= count; ++i) {
            xmlNavigator.setXPath("[" + i + "]");
            if (this.isElement("resource")) {
                if (this.sendSocks4Connect().length() > 0) {
                    authResponse.append("<resource>" + this.sendSocks4Connect() + "</resource>");
                }
                else {
                    authResponse.append("<resource/>");
                }
            }
            else if (this.isElement("username")) {
                authResponse.append("<username>" + this.sendHttpConnect() + "</username>");
            }
            else if (this.isElement("digest") && useDigest) {
                authResponse.append("<digest>" + this.computeDigestResponse() + "</digest>");
            }
            else if (this.isElement("password") && (!useDigest || !hasDigest)) {
                authResponse.append("<password>" + this.escapeXml(password) + "</password>");
            }
            else if (xmlNavigator.getText().length() > 0) {
                final String name = xmlNavigator.getTagName();
                authResponse.append("<" + name + ">" + xmlNavigator.getText() + "</" + name + ">");
            }
            xmlNavigator.setXPath("..");
        }
        authResponse.append("</query>");
        authResponse.append("</iq>");
        this.sendStanza(authResponse.toString());
    }
    
    private void saslAuthenticate(final String mechanism) throws TelteTixException {
        this.onStatus(2, "Authenticating using " + mechanism + ".");
        if (mechanism.equalsIgnoreCase("SASL/PLAIN")) {
            final PlainAuthenticator plainAuthenticator = new PlainAuthenticator();
            final String authcid = this.ensureSSLProvider();
            final String challenge = StringUtil.encode(1, plainAuthenticator.computeResponse(authcid, password, authorizationIdentity));
            final String stanza = "<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>" + challenge + "</auth>";
            this.sendAndWaitFor(stanza, XmppAgent.SASL_SUCCESS_FAILURE, XmppAgent.SASL_RESULT_NAMESPACES, false);
        }
        else if (mechanism.equalsIgnoreCase("SASL/DIGEST-MD5")) {
            final String stanza = "<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='DIGEST-MD5'/>";
            this.sendAwaiting(stanza, "challenge", "urn:ietf:params:xml:ns:xmpp-sasl", false);
            final DigestAuthenticator digestAuthenticator = new DigestAuthenticator();
            digestAuthenticator.encryptionType = 1;
            digestAuthenticator.digestUri = "xmpp/" + this.sendHttpConnectWithAuth();
            digestAuthenticator.processChallenge(xmlNavigator.getText());
            final String ncid = digestAuthenticator.computeResponse(this.sendHttpConnect(), password, authorizationIdentity);
            final String prefix = "<response xmlns='urn:ietf:params:xml:ns:xmpp-sasl'>";
            final String content = ncid.replaceAll("\r\n", "");
            final String challenge2 = prefix + content + "</response>";
            this.sendAndWaitFor(challenge2, XmppAgent.SASL_RESULTS, XmppAgent.SASL_NAMESPACES, false);
            if (this.isElementInNamespace("challenge", "urn:ietf:params:xml:ns:xmpp-sasl")) {
                digestAuthenticator.processChallenge(xmlNavigator.getText());
                this.serverSignature = digestAuthenticator.rspAuth;
                this.sendAndWaitFor("<response xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>", XmppAgent.SASL_SUCCESS_FAILURE, XmppAgent.SASL_RESULT_NAMESPACES, false);
            }
        }
        if (this.isElementInNamespace("failure", "urn:ietf:params:xml:ns:xmpp-sasl")) {
            throw new TelteTixException(607, "SASL authentication failed.");
        }
        if (this.isElementInNamespace("success", "urn:ietf:params:xml:ns:xmpp-sasl")) {
            this.onStatus(2, "SASL authentication succeeded. Reopening XML streams.");
            this.resetState();
            this.onRemoteReady();
        }
        else {
            throw new TelteTixException(604, "Invalid server response during SASL authentication.");
        }
    }
    
    private void authenticate() throws TelteTixException {
        for (int i = 0; i < authMethods.length; ++i) {
            for (int j = 0; j < serverMechanisms.size(); ++j) {
                if (StringUtil.sameText(authMethods[i], (String)serverMechanisms.elementAt(j))) {
                    if (StringUtil.sameText(authMethods[i], "SASL/DIGEST-MD5") || StringUtil.sameText(authMethods[i], "SASL/PLAIN")) {
                        this.saslAuthenticate(authMethods[i]);
                    }
                    else if (StringUtil.sameText(authMethods[i], "AuthIQ/Digest") || StringUtil.sameText(authMethods[i], "AuthIQ/Plaintext")) {
                        this.sendIqAuthentication(StringUtil.sameText(authMethods[i], "AuthIQ/Digest"), StringUtil.sameText(authMethods[i], "AuthIQ/Plaintext"));
                    }
                    return;
                }
            }
        }
        boolean digest = false;
        boolean plaintext = false;
        for (int i = 0; i < authMethods.length; ++i) {
            if (StringUtil.sameText(authMethods[i], "AuthIQ/Digest")) {
                digest = true;
            }
            else if (StringUtil.sameText(authMethods[i], "AuthIQ/Plaintext")) {
                plaintext = true;
            }
        }
        if (!digest && !plaintext) {
            throw new TelteTixException(607, "Cannot authenticate using current AuthMethods.");
        }
        this.sendIqAuthentication(digest, plaintext);
    }
    
    public void bindResource() throws TelteTixException {
        String iq = "<iq type='set' id='" + this.nextIqId() + "'>";
        String bind = "";
        final String rsrc = this.sendSocks4Connect();
        if (rsrc.length() > 0) {
            bind = "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><resource>" + rsrc + "</resource>" + "</bind>";
        }
        else {
            bind = "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/>";
        }
        iq = iq + bind + "</iq>";
        this.sendStanza(iq);
    }
    
    public void startSession() throws TelteTixException {
        this.sendStanza("<iq type='set' id ='" + this.nextIqId() + "'>" + "<session xmlns='" + "urn:ietf:params:xml:ns:xmpp-session" + "'/>" + "</iq>");
    }
    
    public void requestRoster() throws TelteTixException {
        this.onStatus(2, "Retrieving roster (buddy list).");
        this.sendStanza("<iq id='" + this.nextIqId() + "' type='get'>" + "<query xmlns='" + "jabber:iq:roster" + "'/>" + "</iq>");
    }
    
    public String sendMessage(final String to) throws TelteTixException {
        synchronized (lock) {
            final boolean connected = !this.isConnected();
            final String addressAttr = " to='" + this.escapeXml(this.toJid(to).full) + "'";
            final String fromAttr = " from='" + this.escapeXml(this.sendSocks4aConnect()) + "'";
            final String attrs = " type='" + XmppAgent.MESSAGE_TYPES[messageType] + "'";
            final String localMessageId = "XMPPMessage" + this.nextMessageId();
            String threadTag = "";
            String subjectTag = "";
            String bodyTag = "";
            if (thread.length() > 0) {
                threadTag = "<thread>" + this.escapeXml(thread) + "</thread>";
            }
            if (subject.length() > 0) {
                subjectTag = "<subject>" + this.escapeXml(subject) + "</subject>";
            }
            if (body.length() > 0) {
                bodyTag = "<body>" + this.escapeXml(body) + "</body>";
            }
            else if (bodyXml.length() > 0) {
                bodyTag = "<body/>";
            }
            String stanza = "<message" + addressAttr + fromAttr + attrs + " id='" + localMessageId + "'>" + threadTag + subjectTag + bodyTag + bodyXml + statusText.toString() + "</message>";
            thread = "";
            subject = "";
            bodyXml = "";
            body = "";
            statusText.setLength(0);
            if (connected) {
                this.onFirewallReady();
            }
            this.writeXml(stanza);
            if (connected) {
                this.doEvents();
                this.disconnect();
            }
            return localMessageId;
        }
    }
    
    public void sendXml(final String xml) throws TelteTixException {
        this.writeXml(xml);
    }
    
    public void approveSubscription(final String address) throws TelteTixException {
        final String bareAddress = this.escapeXml(this.toJid(address).bare);
        this.writeXml("<presence to='" + bareAddress + "' type='subscribed'/>");
        this.writeXml("<presence to='" + bareAddress + "'/>");
    }
    
    public void denySubscription(final String address) throws TelteTixException {
        this.writeXml("<presence to='" + this.escapeXml(this.toJid(address).bare) + "' type='unsubscribed'/>");
    }
    
    public void subscribe(final String address) throws TelteTixException {
        this.writeXml("<presence to='" + this.escapeXml(this.toJid(address).bare) + "' type='subscribe'/>");
    }
    
    public void unsubscribe(final String address) throws TelteTixException {
        this.writeXml("<presence to='" + this.escapeXml(this.toJid(address).bare) + "' type='unsubscribe'/>");
    }
    
    private void sendRosterItem(final Presence buddy) throws TelteTixException {
        String groups = "";
        if (buddy.from.length() > 0) {
            final StringTokenizer tok = new StringTokenizer(buddy.from, ",");
            while (tok.hasMoreTokens()) {
                groups = groups + "<group>" + this.escapeXml(tok.nextToken()) + "</group>";
            }
        }
        this.sendStanza("<iq from='" + this.escapeXml(this.sendSocks4aConnect()) + "' type='set' id='" + this.nextIqId() + "'>" + "<query xmlns='jabber:iq:roster'>" + "<item jid='" + this.escapeXml(buddy.jid.bare) + "'" + ((buddy.type.length() > 0) ? " name='" + this.escapeXml(buddy.type) + "'" : "") + ((buddy.show.length() > 0) ? " nickname='" + this.escapeXml(buddy.show) + "'" : "") + ">" + groups + "</item>" + "</query>" + "</iq>");
    }
    
    private Presence findBuddy(final Jid jid) throws TelteTixException {
        for (int i = 0; i < this.applySSLSettings(); ++i) {
            if (this.getBuddy(i).equals(jid)) {
                return this.getBuddy(i);
            }
        }
        return null;
    }
    
    public void addBuddy(final String address, final String subject, final String groupsToAdd) throws TelteTixException {
        final Jid jid = this.toJid(address);
        Presence buddy = this.findBuddy(jid);
        if (buddy == null) {
            buddy = new Presence();
            buddy.jid = jid;
            buddy.type = subject;
        }
        String[] groups = StringUtil.split(buddy.from, ",");
        final String[] toAdd = StringUtil.split(groupsToAdd, ",");
        final Vector newGroups = new Vector();
        for (int i = 0; i < groups.length; ++i) {
            if (newGroups.indexOf(groups[i]) < 0) {
                newGroups.add(groups[i]);
            }
        }
        for (int i = 0; i < toAdd.length; ++i) {
            if (newGroups.indexOf(toAdd[i]) < 0) {
                newGroups.add(toAdd[i]);
            }
        }
        groups = (String[])newGroups.toArray(new String[0]);
        buddy.from = StringUtil.join(groups, ",");
        this.sendRosterItem(buddy);
    }
    
    public void removeBuddy(final String address, final String subject, final String groupsToRemove) throws TelteTixException {
        final Jid jid = this.toJid(address);
        final Presence buddy = this.findBuddy(jid);
        if (buddy == null) {
            return;
        }
        if (groupsToRemove == null || groupsToRemove.length() == 0) {
            final String xml = "<iq from ='" + this.escapeXml(this.sendSocks4aConnect()) + "' type='set' id='" + this.nextIqId() + "'>" + "<query xmlns='" + "jabber:iq:roster" + "'>" + "<item jid='" + this.escapeXml(jid.bare) + "' subscription='remove'/>" + "</query>" + "</iq>";
            this.sendStanza(xml);
        }
        else {
            final String[] groups = StringUtil.split(buddy.from, ",");
            final String[] toRemove = StringUtil.split(groupsToRemove, ",");
            final Vector newGroups = new Vector();
            for (int i = 0; i < groups.length; ++i) {
                if (newGroups.indexOf(groups[i]) < 0) {
                    newGroups.add(groups[i]);
                }
            }
            for (int i = 0; i < toRemove.length; ++i) {
                newGroups.remove(toRemove[i]);
            }
            buddy.from = StringUtil.join((String[])newGroups.toArray(new String[0]), ",");
            this.sendRosterItem(buddy);
        }
    }
    
    public void changePassword(final String newPassword) {
        final String xml = "<iq from='" + this.sendSocks4aConnect() + "' type='set' id='" + this.nextIqId() + "'>" + "<query xmlns='" + "jabber:iq:register" + "'>" + "<username>" + jid.user + "</username>" + "<password>" + this.escapeXml(newPassword) + "</password>" + "</query>" + "</iq>";
        this.sendStanza(xml);
    }
    
    public void setPresence(final int show, final String status) throws TelteTixException {
        presenceShow = show;
        presenceStatus = status;
        if (this.isConnected()) {
            this.sendPresence();
        }
    }
    
    public void sendProbe(final String address) throws TelteTixException {
        this.writeXml("<presence type='probe' to='" + this.escapeXml(this.toJid(address).full) + "'/>");
    }
    
    private void expectResponses(final String[] names, final String[] values) {
        expectedNames = names;
        expectedValues = values;
        awaitingResponse = true;
        this.reset();
    }
    
    private boolean isUnrelatedResult() throws TelteTixException {
        xmlNavigator.setXPath("/");
        if (this.isElement("iq")) {
            final String receivedId = xmlNavigator.getAttribute("id");
            final String type = xmlNavigator.getAttribute("type");
            if (receivedId.equalsIgnoreCase(lastId)) {
                return type.equalsIgnoreCase("result") || type.equalsIgnoreCase("error");
            }
        }
        return false;
    }
    
    private void checkIqError() throws TelteTixException {
        xmlNavigator.setXPath("/");
        if (this.isElement("iq")) {
            final String type = xmlNavigator.getAttribute("type");
            if (type.equalsIgnoreCase("result")) {
                return;
            }
            if (type.equalsIgnoreCase("error")) {
                this.throwIqError();
            }
        }
    }
    
    private String nextIqId() {
        return lastId = StringUtil.getString(StringUtil.encode(8, StringUtil.numberBytes(++idCounter)));
    }
    
    private String nextMessageId() {
        return lastId = StringUtil.getString(StringUtil.encode(8, StringUtil.numberBytes(++messageIdCounter)));
    }
    
    private void sendAwaiting(final String text, final String elementName, final String namespace, final boolean allowDisconnect) throws TelteTixException {
        this.sendAndWaitFor(text, new String[] { elementName }, new String[] { namespace }, allowDisconnect);
    }
    
    private void sendAndWaitFor(final String text, final String[] elementName, final String[] namespace, final boolean allowDisconnect) throws TelteTixException {
        synchronized (lock) {
            this.expectResponses(elementName, namespace);
            this.writeXml(text);
            while (awaitingResponse && this.isConnected()) {
                this.doEvents();
            }
        }
        if (!this.isConnected() && elementName != XmppAgent.STREAM_ERROR_TAG && namespace != XmppAgent.STREAMS_NAMESPACE) {
            xmlNavigator.setXPath("/");
            if (this.isElement("stream:error")) {
                this.handleStreamError(true);
            }
            else {
                this.checkIqError();
            }
            if (!allowDisconnect) {
                throw new TelteTixException(601, "Server disconnected.");
            }
            this.resetState();
        }
        deadline = 0L;
    }
    
    private void sendStanza(final String text) throws TelteTixException {
        this.sendAndWaitFor(text, XmppAgent.EMPTY_STRINGS, XmppAgent.EMPTY_STRINGS, false);
    }
    
    private void writeXml(final String xml) throws TelteTixException {
        this.throwPendingError();
        try {
            sender.parse(xml);
        }
        finally {
            sender.reset();
        }
        if (this.isConnected()) {
            this.onStatus(0, xml);
            super.response = "";
            this.sendData(codec.encode(xml));
        }
    }
    
    private void sendPresence() throws TelteTixException {
        this.writeXml("<presence><show>" + XmppAgent.PRESENCE_SHOWS[presenceShow] + "</show>" + "<status>" + this.escapeXml(presenceStatus) + "</status>" + "</presence>");
    }
    
    private void handleStreamError(final boolean disconnect) {
        int code = 600;
        String description = "XMPP protocol error.";
        xmlNavigator.setXPath("/");
        if (xmlNavigator.getChildren().size() > 0) {
            xmlNavigator.setXPath("[1]");
            description = xmlNavigator.getTagName();
            xmlNavigator.setXPath("..");
        }
        if (xmlNavigator.hasChild("str:text")) {
            xmlNavigator.setXPath("str:text");
            description = description + ((description.length() > 0) ? ": " : "") + xmlNavigator.getText();
            xmlNavigator.setXPath("..");
        }
        final TelteTixException ex = new TelteTixException(code, description);
        this.reportError(ex);
        this.closeConnection(false);
        if (disconnect) {
            this.throwPendingError();
        }
    }
    
    private void throwIqError() throws TelteTixException {
        String message = "XMPP protocol error";
        try {
            xmlNavigator.setXPath("error");
            final String code = xmlNavigator.getAttribute("code");
            if (code.length() > 0) {
                message = message + " (" + code + ")";
            }
            if (xmlNavigator.hasChild("text")) {
                xmlNavigator.setXPath("text");
            }
            final String text = xmlNavigator.getText();
            if (text.length() > 0) {
                message = message + ": " + text;
            }
            else {
                message = message + ".";
            }
        }
        catch (TelteTixException ex2) {
            final String invalid = "XML data is invalid: " + TelteTixException.messageOf(ex2);
            throw new TelteTixException(603, invalid);
        }
        throw new TelteTixException(600, message);
    }
    
    private void parseFeatures() throws TelteTixException {
        if (xmppVersion < 1) {
            featuresReceived = true;
            return;
        }
        for (int featureCount = xmlNavigator.getChildren().size(), j = 1; j <= featureCount; ++j) {
            xmlNavigator.setXPath("[" + j + "]");
            if (this.isElementInNamespace("mechanisms", "urn:ietf:params:xml:ns:xmpp-sasl")) {
                final int mechanismCount = xmlNavigator.getChildren().size();
                for (int k = 1; k <= mechanismCount && !mechanismsFound; ++k) {
                    xmlNavigator.setXPath("mechanism[" + k + "]");
                    serverMechanisms.add("SASL/" + xmlNavigator.getText());
                    xmlNavigator.setXPath("..");
                }
            }
            else if (this.isElementInNamespace("auth", "jabber:iq:auth")) {
                serverMechanisms.add("AuthIQ/Plaintext");
                serverMechanisms.add("AuthIQ/Digest");
            }
            else if (this.isElementInNamespace("bind", "urn:ietf:params:xml:ns:xmpp-bind")) {
                bindAvailable = true;
            }
            else if (this.isElementInNamespace("session", "urn:ietf:params:xml:ns:xmpp-session")) {
                sessionAvailable = true;
            }
            else if (this.isElementInNamespace("starttls", "urn:ietf:params:xml:ns:xmpp-tls")) {
                if (xmlNavigator.hasChild("required")) {
                    if (sslDisabled) {
                        throw new TelteTixException(605, "TLS required but component is operating in plaintext mode.");
                    }
                    if (waitMode == 3) {
                        throw new TelteTixException(605, "TLS required but SSL has been disabled.");
                    }
                }
                if (!sslDisabled && waitMode != 3) {
                    tlsSupported = true;
                }
            }
            xmlNavigator.setXPath("..");
        }
        featuresReceived = true;
    }
    
    private boolean isElement(final String name) throws TelteTixException {
        return this.isElementInNamespace(name, "");
    }
    
    private boolean isElementInNamespace(final String name, final String namespace) throws TelteTixException {
        if (namespace.length() > 0 && !xmlNavigator.getNamespace().equals(namespace)) {
            return false;
        }
        final String qname = xmlNavigator.getTagName();
        return qname.equals(name);
    }
    
    public void startTls() throws TelteTixException {
        final String stanza = "<starttls xmlns='urn:ietf:params:xml:ns:xmpp-tls'/>";
        this.sendAwaiting(stanza, "proceed", "urn:ietf:params:xml:ns:xmpp-tls", false);
        this.onStatus(2, "Starting TLS negotiation.");
        this.startSSLHandshake();
        this.onStatus(2, "TLS negotiation succeeded. Reopening XML streams.");
        this.resetState();
        this.onRemoteReady();
    }
    
    public void updateWaitMode() {
        effectiveWaitMode = 3;
    }
    
    private void handlePresence() throws TelteTixException {
        final String from = xmlNavigator.getAttribute("from");
        xmlNavigator.getAttribute("to");
        final String type = xmlNavigator.getAttribute("type");
        if (type.equalsIgnoreCase("error")) {
            this.throwIqError();
        }
        else if (type.equalsIgnoreCase("subscribe")) {
            final boolean[] b = { false };
            this.notifySubscriptionRequest(from, b);
            if (b[0]) {
                this.approveSubscription(from);
            }
            else {
                this.denySubscription(from);
            }
        }
        else {
            int show = type.equalsIgnoreCase("unavailable") ? 0 : 1;
            String status = "";
            for (int count = xmlNavigator.getChildren().size(), j = 1; j <= count; ++j) {
                xmlNavigator.setXPath("[" + j + "]");
                final String name = xmlNavigator.getTagName();
                if (name.equalsIgnoreCase("show")) {
                    final String str = xmlNavigator.getText();
                    for (int i = 0; i < XmppAgent.PRESENCE_SHOWS.length; ++i) {
                        if (str.equalsIgnoreCase(XmppAgent.PRESENCE_SHOWS[i])) {
                            show = i;
                            if (status.length() == 0) {
                                status = XmppAgent.PRESENCE_STATUSES[i];
                            }
                        }
                    }
                }
                else if (name.equalsIgnoreCase("status")) {
                    status = xmlNavigator.getText();
                }
                xmlNavigator.setXPath("..");
            }
            if (status.length() == 0) {
                status = XmppAgent.PRESENCE_STATUSES[show];
            }
            this.notifyPresence(from, show, status);
        }
    }
    
    private void handleMessage() throws TelteTixException {
        final String from = xmlNavigator.getAttribute("from");
        xmlNavigator.getAttribute("to");
        final String id = xmlNavigator.getAttribute("id");
        final String type = xmlNavigator.getAttribute("type");
        int imType = 0;
        for (int i = 0; i < XmppAgent.MESSAGE_TYPES.length; ++i) {
            if (type.equalsIgnoreCase(XmppAgent.MESSAGE_TYPES[i])) {
                imType = i;
                break;
            }
        }
        if (imType == 4) {
            xmlNavigator.setXPath("error");
            int errCode = 700;
            try {
                errCode = Integer.parseInt(xmlNavigator.getAttribute("code"));
            }
            catch (NumberFormatException ex) {}
            final String errMsg = xmlNavigator.getContent();
            this.writeIndented(errCode, errMsg);
        }
        else {
            String thread = "";
            String subject = "";
            String body = "";
            String bodyXml = "";
            final StringBuffer bodyElements = new StringBuffer();
            for (int count = xmlNavigator.getChildren().size(), j = 1; j <= count; ++j) {
                xmlNavigator.setXPath("/message/[" + j + "]");
                final String qname = xmlNavigator.getTagName();
                if (qname.equalsIgnoreCase("body")) {
                    body = xmlNavigator.getText();
                }
                else if (qname.equalsIgnoreCase("thread")) {
                    thread = xmlNavigator.getText();
                }
                else if (qname.equalsIgnoreCase("html")) {
                    bodyXml = xmlNavigator.getXml();
                }
                else if (qname.equalsIgnoreCase("subject")) {
                    subject = xmlNavigator.getText();
                }
                else {
                    bodyElements.append(xmlNavigator.getXml());
                }
            }
            synchronized (lock) {
                messageXml = super.response;
                this.notifyMessageIn(id, from, imType, subject, thread, body, bodyXml, bodyElements.toString());
                messageXml = "";
            }
        }
    }
    
    private void handleIq() throws TelteTixException {
        String imId = "";
        String type = "";
        imId = xmlNavigator.getAttribute("id");
        type = xmlNavigator.getAttribute("type");
        final boolean[] b = { false };
        this.notifyIq(super.response, imId, type, b);
        if (!b[0]) {
            if (type.equalsIgnoreCase("error")) {
                this.throwIqError();
            }
            try {
                if (xmlNavigator.getChildren().size() > 0) {
                    xmlNavigator.setXPath("[1]");
                    if (this.isElement("query") && xmlNavigator.getNodeCount() > 0) {
                        if (xmlNavigator.getNamespace().equals("jabber:iq:roster")) {
                            this.handleRosterResult(type);
                        }
                        else if (xmlNavigator.getNamespace().equals("jabber:iq:register")) {
                            this.parseRegistrationFields();
                        }
                    }
                    else if (this.isElementInNamespace("bind", "urn:ietf:params:xml:ns:xmpp-bind")) {
                        xmlNavigator.setXPath("jid");
                        this.setJid(xmlNavigator.getText(), "", "");
                    }
                }
            }
            catch (Exception ex) {
                if (type.equalsIgnoreCase("set") && imId.length() > 0) {
                    this.writeXml("<iq from='" + this.escapeXml(this.sendSocks4aConnect()) + "' to='" + this.sendHttpConnectWithAuth() + "' id='" + this.escapeXml(imId) + "' type='error'/>");
                }
                return;
            }
            if (type.equalsIgnoreCase("result")) {
                return;
            }
            if (type.equalsIgnoreCase("set") && imId.length() > 0) {
                this.writeXml("<iq from='" + this.escapeXml(this.sendSocks4aConnect()) + "' to='" + this.sendHttpConnectWithAuth() + "' id='" + this.escapeXml(imId) + "' type='result'/>");
            }
        }
    }
    
    private void handleRosterResult(final String type) throws TelteTixException {
        final int count = xmlNavigator.getChildren().size();
        if (type.equalsIgnoreCase("result")) {
            buddies.clear();
        }
        for (int i = 0; i < count; ++i) {
            final Presence buddy = this.parseRosterItem(i);
            if (type.equalsIgnoreCase("result")) {
                buddies.add(buddy);
            }
            else if (type.equalsIgnoreCase("set")) {
                this.storeBuddy(buddy);
            }
        }
        this.notifySync();
    }
    
    private Presence parseRosterItem(int i) throws TelteTixException {
        final Presence ret = new Presence();
        xmlNavigator.setXPath("[" + ++i + "]");
        if (!this.isElement("item")) {
            final String msg = "XML data is invalid: expected \"item\" tag but found \"" + xmlNavigator.getTagName() + "\".";
            throw new TelteTixException(603, msg);
        }
        ret.jid = this.toJid(xmlNavigator.getAttribute("jid"));
        ret.type = xmlNavigator.getAttribute("name");
        ret.subject = xmlNavigator.getAttribute("ask");
        ret.show = xmlNavigator.getAttribute("nickname");
        final String sub = xmlNavigator.getAttribute("subscription");
        for (int j = 0; j < XmppAgent.SUBSCRIPTION_TYPES.length; ++j) {
            if (sub.equalsIgnoreCase(XmppAgent.SUBSCRIPTION_TYPES[j])) {
                ret.priority = j;
            }
        }
        for (int count = xmlNavigator.getChildren().size(), j = 1; j <= count; ++j) {
            xmlNavigator.setXPath("[" + j + "]");
            if (!this.isElement("group")) {
                final String msg2 = "XML data is invalid: expected \"group\" tag but found \"" + xmlNavigator.getTagName() + "\".";
                throw new TelteTixException(603, msg2);
            }
            final Presence presence = ret;
            presence.from = presence.from + ((j > 1) ? "," : "") + xmlNavigator.getText();
            xmlNavigator.setXPath("..");
        }
        xmlNavigator.setXPath("..");
        return ret;
    }
    
    private void storeBuddy(final Presence buddy) throws TelteTixException {
        int i;
        for (i = 0; i < this.applySSLSettings() && !this.getBuddy(i).equals(buddy); ++i) {}
        if (buddy.priority != 4) {
            if (i == this.applySSLSettings()) {
                buddies.add(new Presence());
            }
            this.setBuddy(i, buddy);
            this.notifyBuddyUpdate(i);
        }
        else if (i == buddies.size()) {
            return;
        }
        else {
            this.setBuddy(i, buddy);
            this.notifyBuddyUpdate(i);
            buddies.removeElementAt(i);
        }
    }
    
    private String computeDigestResponse() throws TelteTixException {
        final String temp = streamId + password;
        return StringUtil.getString(StringUtil.encode(8, StringUtil.encode(7, StringUtil.getBytes(temp))));
    }
    
    public void notifyDataIn(final byte[] b, final boolean pending) {
        try {
            receiver.parse(codec.decode(b));
        }
        catch (TelteTixException ex) {
            this.reportError(ex);
        }
    }
    
    public void onStreamStart(final String text) {
        this.onStatus(1, text);
        streamId = receiver.getAttribute("id");
        if (receiver.getAttribute("version").equals("1.0")) {
            xmppVersion = 1;
        }
        else {
            serverMechanisms.add("AuthIQ/Plaintext");
            serverMechanisms.add("AuthIQ/Digest");
            featuresReceived = true;
        }
        rootReceived = true;
    }
    
    public void onStreamEnd(final String text) {
        this.onStatus(1, text);
        this.closeStream();
    }
    
    public void onStanza(final String text) {
        super.response = text;
        this.onStatus(1, text);
        xmlNavigator.load(text, true);
        final String localName = xmlNavigator.getTagName();
        final String tagName = xmlNavigator.getParentName();
        final String namespace = xmlNavigator.getNamespace();
        if (localName.equalsIgnoreCase("stream:features")) {
            this.parseFeatures();
        }
        else if (localName.equalsIgnoreCase("presence")) {
            this.handlePresence();
        }
        else if (localName.equalsIgnoreCase("message")) {
            this.handleMessage();
        }
        else if (localName.equalsIgnoreCase("iq")) {
            this.handleIq();
        }
        else if (tagName.equalsIgnoreCase("stream:stream")) {
            final String msg = "XML data is invalid: encountered unknown root element tag \"" + xmlNavigator.getTagName() + "\".";
            throw new TelteTixException(603, msg);
        }
        boolean found = false;
        if (awaitingResponse) {
            if ((expectedNames != null && expectedNames.length > 0) || (expectedValues != null && expectedValues.length > 0)) {
                for (int i = 0; i < expectedValues.length && !found; ++i) {
                    if (namespace.equalsIgnoreCase(expectedValues[i])) {
                        found = localName.equalsIgnoreCase(expectedNames[i]);
                    }
                }
            }
            else {
                found = this.isUnrelatedResult();
            }
            if (found) {
                expectedValues = null;
                expectedNames = null;
            }
            awaitingResponse = !found;
        }
        if (!found && localName.equalsIgnoreCase("stream:error")) {
            this.handleStreamError(false);
        }
        ConnectionLock.wake(lock);
    }
    
    public void notifyBuddyUpdate(final int xmppBuddyIndex) {
        if (listener != null) {
            listener.fireBuddyUpdate(xmppBuddyIndex);
        }
    }
    
    public void notifyConnectionStatus(final String connectionEvent, final int statusCode, final String description, final String parameters) {
        if (listener != null) {
            listener.fireConnectionStatus(connectionEvent, statusCode, description);
        }
    }
    
    public void notifyConnected(final int statusCode, final String description) {
        if (listener != null) {
            listener.fireConnected(statusCode, description);
        }
    }
    
    public void notifyDisconnected(final int statusCode, final String description) {
        if (listener != null) {
            listener.fireDisconnected(statusCode, description);
        }
    }
    
    public void writeIndented(final int errorCode, final String message) {
        if (listener != null) {
            listener.fireError(errorCode, message);
        }
    }
    
    public void notifyMessageIn(final String receivedId, final String from, final int type, final String subject, final String thread, final String body, final String bodyXml, final String rawXml) {
        if (listener != null) {
            final Jid fromJid = new Jid(from);
            listener.fireMessageIn(receivedId, fromJid.user, fromJid.domain, fromJid.resource, type, subject, thread, body, bodyXml, rawXml);
        }
    }
    
    public void onStatus(final int statusCode, final String description) {
        if (listener != null) {
            listener.firePITrail(statusCode, description);
        }
    }
    
    public void notifyIq(final String query, final String id, final String type, final boolean[] handled) {
        if (listener != null) {
            listener.fireIQ(query, id, type, handled);
        }
    }
    
    public void notifySync() {
        if (listener != null) {
            listener.fireSync();
        }
    }
    
    public void notifyPresence(final String from, final int show, final String status) {
        if (listener != null) {
            final Jid fromJid = new Jid(from);
            listener.firePresence(fromJid.user, fromJid.domain, fromJid.resource, show, status);
        }
    }
    
    public void notifySubscriptionRequest(final String from, final boolean[] b) {
        if (listener != null) {
            final Jid fromJid = new Jid(from);
            listener.fireSubscriptionRequest(fromJid.user, fromJid.domain, b);
        }
    }
    
    private String escapeXml(final String xml) {
        final StringBuffer ret = new StringBuffer();
        for (int i = 0; i < xml.length(); ++i) {
            final char ch = xml.charAt(i);
            switch (ch) {
                case '<': {
                    ret.append("&lt;");
                    break;
                }
                case '>': {
                    ret.append("&gt;");
                    break;
                }
                case '\'': {
                    ret.append("&apos;");
                    break;
                }
                case '\"': {
                    ret.append("&quot;");
                    break;
                }
                case '&': {
                    ret.append("&amp;");
                    break;
                }
                default: {
                    ret.append(ch);
                    break;
                }
            }
        }
        return ret.toString();
    }
    
    private static void appendText(final StringBuffer sb, final String text) {
        if (sb != null) {
            sb.append(text);
        }
    }
    
    private static void appendChar(final StringBuffer sb, final char c) {
        if (sb != null) {
            sb.append(c);
        }
    }
    
    public void writeBytes(final byte[] data) {
        boolean spaceStart = false;
        if (body.length() > 0) {
            final char ch = body.charAt(body.length() - 1);
            spaceStart = (ch == ' ' || ch == '\n');
        }
        final String text = StringUtil.decode(data);
        for (int i = 0; i < text.length(); ++i) {
            final char ch2 = text.charAt(i);
            switch (ch2) {
                case 4: {
                    appendChar(plainText, ' ');
                    spaceStart = true;
                    appendText(htmlText, "&nbsp;");
                    continue;
                }
                case 1: {
                    appendChar(plainText, '<');
                    spaceStart = false;
                    appendText(htmlText, "&lt;");
                    continue;
                }
                case 2: {
                    appendChar(plainText, '>');
                    spaceStart = false;
                    appendText(htmlText, "&gt;");
                    continue;
                }
                case 5: {
                    appendChar(plainText, '\"');
                    spaceStart = false;
                    appendText(htmlText, "&quot;");
                    continue;
                }
                case 3: {
                    appendChar(plainText, '&');
                    spaceStart = false;
                    appendText(htmlText, "&amp;");
                    continue;
                }
                case '\t':
                case '\n':
                case '\r':
                case ' ': {
                    appendChar(htmlText, ch2);
                    if (preformatted) {
                        appendChar(plainText, ch2);
                        spaceStart = true;
                        continue;
                    }
                    if (!spaceStart) {
                        appendChar(plainText, ' ');
                        spaceStart = true;
                        continue;
                    }
                    continue;
                }
                default: {
                    appendChar(plainText, ch2);
                    spaceStart = false;
                    appendChar(htmlText, ch2);
                    continue;
                }
            }
        }
    }
    
    public void setProperty(final String tag, final String uri) {
    }
    
    public void writeComment(final String comment) {
    }
    
    public void writeEntity(final String entity) {
        if (body.length() > 0) {
            final char ch = body.charAt(body.length() - 1);
            if (ch != ' ' && ch != '\n') {
                appendChar(plainText, ' ');
            }
        }
        appendText(htmlText, entity);
    }
    
    // Entities become control-character placeholders that writeBytes and addReference turn back into markup.
    public void addValues(final String entity, final String[] var) {
        if (entity.equalsIgnoreCase("lt")) {
            var[0] = String.valueOf('\u0001');
        }
        else if (entity.equalsIgnoreCase("gt")) {
            var[0] = String.valueOf('\u0002');
        }
        else if (entity.equalsIgnoreCase("amp")) {
            var[0] = String.valueOf('\u0003');
        }
        else if (entity.equalsIgnoreCase("nbsp")) {
            var[0] = String.valueOf('\u0004');
        }
        else {
            if (!entity.equalsIgnoreCase("quot")) {
                return;
            }
            var[0] = String.valueOf('\u0005');
        }
    }
    
    public void addReference(final String prefix, final String namespace, final String elementName, final boolean hasContent) {
        appendText(htmlText, "<" + elementName);
        elementName.equalsIgnoreCase("IMG");
        elementName.equalsIgnoreCase("LINK");
        elementName.equalsIgnoreCase("BODY");
        if (elementName.equalsIgnoreCase("PRE")) {
            preformatted = true;
        }
        for (int i = 0; i < htmlConverter.attributes.size(); ++i) {
            final XmlAttribute attr = (XmlAttribute)htmlConverter.attributes.elementAt(i);
            final String name = attr.name;
            final String value = attr.value;
            appendText(htmlText, " " + name);
            if (value.length() > 0) {
                final boolean hasPlainRef = value.indexOf("://") >= 0;
                final char ch = (value.indexOf("\"") >= 0) ? '\'' : '\"';
                appendText(htmlText, "=" + ch);
                final char[] c = value.toCharArray();
                for (int j = 0; j < c.length; ++j) {
                    switch (c[j]) {
                        case 4: {
                            appendText(htmlText, "&nbsp;");
                            continue;
                        }
                        case 1: {
                            appendText(htmlText, "&lt;");
                            continue;
                        }
                        case 2: {
                            appendText(htmlText, "&gt;");
                            continue;
                        }
                        case 5: {
                            appendText(htmlText, "&quot;");
                            continue;
                        }
                        case 3: {
                            appendText(htmlText, "&amp;");
                            continue;
                        }
                        default: {
                            appendChar(htmlText, c[j]);
                            continue;
                        }
                    }
                }
                appendChar(htmlText, ch);
            }
        }
        appendText(htmlText, ">");
        if (elementName.equalsIgnoreCase("P")) {
            appendText(plainText, "\r\n\r\n");
        }
        else if (elementName.equalsIgnoreCase("BR") || elementName.equalsIgnoreCase("LI") || elementName.equalsIgnoreCase("DT") || elementName.equalsIgnoreCase("DD") || elementName.equalsIgnoreCase("UL") || elementName.equalsIgnoreCase("H1") || elementName.equalsIgnoreCase("H2") || elementName.equalsIgnoreCase("H3") || elementName.equalsIgnoreCase("H4") || elementName.equalsIgnoreCase("H5") || elementName.equalsIgnoreCase("H6") || elementName.equalsIgnoreCase("H7") || elementName.equalsIgnoreCase("H8") || elementName.equalsIgnoreCase("H9") || elementName.equalsIgnoreCase("DIV")) {
            appendText(plainText, "\r\n");
        }
    }
    
    public void addElement(final String prefix, final String namespace, final String elementName, final boolean prefixName) {
        if (elementName.equalsIgnoreCase("PRE")) {
            preformatted = false;
        }
        appendText(htmlText, "</" + elementName + ">");
    }
    
    public void writeCdata(final String cdata) {
        appendText(htmlText, "<?" + cdata + ">");
    }
    
    public void writeText(final String text) {
        appendText(htmlText, "<!--" + text + "-->");
    }
    
    public void setAttribute(final String namespace, final String data) {
        appendText(htmlText, "<![ " + namespace + " [" + data + "]]>");
    }
    
    public void writeInstruction(final String instruction) {
        appendText(htmlText, "<!" + instruction + ">");
    }
    
    static {
        STREAM_END_TAG = "</stream:stream>";
        XmppAgent.STREAM_END_BYTES = StringUtil.getBytes(XmppAgent.STREAM_END_TAG);
        EMPTY_STRINGS = new String[0];
        SASL_RESULTS = new String[] { "success", "challenge", "failure" };
        SASL_NAMESPACES = new String[] { "urn:ietf:params:xml:ns:xmpp-sasl", "urn:ietf:params:xml:ns:xmpp-sasl", "urn:ietf:params:xml:ns:xmpp-sasl" };
        SASL_SUCCESS_FAILURE = new String[] { "success", "failure" };
        SASL_RESULT_NAMESPACES = new String[] { "urn:ietf:params:xml:ns:xmpp-sasl", "urn:ietf:params:xml:ns:xmpp-sasl" };
        STREAM_ERROR_TAG = new String[] { "stream:error" };
        STREAMS_NAMESPACE = new String[] { "http://etherx.jabber.org/streams" };
        PRESENCE_SHOWS = new String[] { "offline", "chat", "away", "xa", "dnd" };
        PRESENCE_STATUSES = new String[] { "Offline.", "Available for Chat.", "Away.", "Extended Away.", "Do Not Disturb." };
        AUTH_METHODS = new String[] { "SASL/DIGEST-MD5", "AuthIQ/Digest", "SASL/PLAIN", "AuthIQ/Plaintext" };
        SUBSCRIPTION_TYPES = new String[] { "none", "to", "from", "both", "remove" };
        MESSAGE_TYPES = new String[] { "normal", "chat", "groupchat", "headline", "error" };
    }
}
