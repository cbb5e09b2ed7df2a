package MiteRex;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class XmppAgent extends SecureChannel implements XmlParserListener
{
  public static final int ERROR_PROTOCOL = 600;
  public static final int ERROR_DISCONNECTED = 601;
  public static final int ERROR_CHANGE_WHILE_CONNECTED = 602;
  public static final int ERROR_INVALID_XML = 603;
  public static final int ERROR_INVALID_RESPONSE = 604;
  public static final int ERROR_TLS_REQUIRED = 605;
  public static final int ERROR_SSL_REQUIRED = 606;
  public static final int ERROR_AUTH_FAILED = 607;

  private static String CLOSE_STREAM_TAG = "</stream:stream>";
  private static byte[] CLOSE_STREAM_BYTES =
    StringUtil.toBytes( CLOSE_STREAM_TAG );

  private XmppStreamHandler plainSender = null;
  private XmppStreamHandler sslSender = null;
  private XmlParser plainReceiver = null;
  private XmlParser sslReceiver = null;

  private boolean connectionOpen = false;
  private boolean streamOpened = false;

  private static final String[] EMPTY_STRINGS = new String[0];

  private static final String[] SASL_RESULTS = new String[] {
    "success", "challenge", "failure"
  };
  private static final String[] SASL_NAMESPACES = new String[] {
    "urn:ietf:params:xml:ns:xmpp-sasl", "urn:ietf:params:xml:ns:xmpp-sasl",
    "urn:ietf:params:xml:ns:xmpp-sasl",
  };
  private static final String[] SASL_OUTCOMES = new String[] {
    "success", "failure"
  };
  private static final String[] SASL_OUTCOME_NAMESPACES = new String[] {
    "urn:ietf:params:xml:ns:xmpp-sasl", "urn:ietf:params:xml:ns:xmpp-sasl",
  };
  private static final String[] STREAM_ERROR_TAGS = new String[] {
    "stream:error"
  };
  private static final String[] STREAM_NAMESPACES = new String[] {
    "http://etherx.jabber.org/streams"
  };

  private int streamVersion = 0;
  private boolean bindSupported = false;
  private boolean sessionSupported = false;
  private boolean mechanismsDone = false;
  private boolean tlsAvailable = false;
  private Jid localJid = new Jid( "", "", "" );
  // Connection attempts of the login in progress.
  private int attemptCount = 0;
  public String authorizationIdentity = "";
  private String host = "";
  private String server = "";
  private boolean gmailHost = false;
  public String serverOverride = "";
  public String password = "";
  private String digestKey = "";
  private String streamId = "";

  private static final String[] SHOW_VALUES = new String[] {
    "offline", "chat", "away", "xa", "dnd"
  };
  private static final String[] STATUS_TEXTS = new String[] {
    "Offline.",
    "Available for Chat.",
    "Away.",
    "Extended Away.",
    "Do Not Disturb."
  };
  public int presenceIndex = 1;
  public String presenceStatus = XmppAgent.STATUS_TEXTS[1];
  public boolean available = false;

  private static final String[] AUTH_METHODS = new String[] {
    "SASL/DIGEST-MD5",
    "AuthIQ/Digest",
    "SASL/PLAIN",
    "AuthIQ/Plaintext",
  };
  private String[] authMethods = AUTH_METHODS;
  private String[] iqAuthMethods = new String[] {
    "AuthIQ/Digest",
    "AuthIQ/Plaintext"
  };

  private Vector serverFeatures = new Vector();

  public Hashtable userFields = new Hashtable();
  public Vector buddies = new Vector();

  public static final String[] SUBSCRIPTION_TYPES = new String[] {
    "none", "to", "from", "both", "remove"
  };

  private StringBuffer statusBuffer = new StringBuffer();
  public String threadId = "";
  public String subjectText = "";
  public String bodyText = "";
  public String htmlText = "";
  public String messageXml = "";

  private StringBuffer plainTextBuffer = null;
  private StringBuffer markupBuffer = null;
  private boolean parseHtml = false;
  private boolean preformatted = false;

  private static final String[] MESSAGE_TYPES = new String[] {
    "normal", "chat", "groupchat", "headline", "error"
  };
  public static final int MESSAGE_NORMAL = 0;
  public static final int MESSAGE_CHAT = 1;
  public static final int MESSAGE_GROUPCHAT = 2;
  public static final int MESSAGE_HEADLINE = 3;
  public static final int MESSAGE_ERROR = 4;
  public int messageType = MESSAGE_NORMAL;

  private int iqCounter = 0;
  private int messageCounter = 0;
  private String lastId = "";
  private boolean featuresReceived = false;
  private boolean awaitingResponse = false;
  private String[] expectedTags = null;
  private String[] expectedNamespaces = null;

  private XmppListener listener = null;

  public static String[] parseAuthMethods( String s )
  {
    if( s.equals( "*" ) ) return AUTH_METHODS;

    String[] tmp = StringUtil.split( s, ",", true );
    Vector v = new Vector();
    for( int i = 0; i < tmp.length; ++i )
    {
      String s1 = tmp[i];
      for( int j = 0; j < AUTH_METHODS.length; ++j )
      {
        if( s1.equalsIgnoreCase( AUTH_METHODS[j] ) )
          v.add( AUTH_METHODS[j] );
      }
    }
    return (String[])v.toArray( new String[0] );
  }

  public XmppAgent( Object listener, Object connContext )
  {
    super( listener, connContext );

    if( listener instanceof XmppListener )
      this.listener = (XmppListener)listener;

    textCodec.charset = "utf-8";
    super.textCodec.setCharset( "utf-8" );

    plainSender = new XmppStreamHandler( null, connContext );
    sslSender = new XmppStreamHandler( this, connContext );
    plainReceiver = new XmlParser( null, connContext );
    sslReceiver = new XmlParser( this, connContext );
    try
    {
      initDefaults();
    }
    catch( ControlException e ) { }
  }

  public void setListener( Object listener )
  {
    if( listener instanceof XmppListener )
      this.listener = (XmppListener)listener;
    super.setListeners( listener );
  }

  public UserField userField( String name, boolean create )
    throws ControlException
  {
    UserField retval = (UserField)MapUtil.lookup( userFields, name );
    if( ( retval == null ) && create )
    {
      retval = new UserField( name, "" );
      MapUtil.store( userFields, name, retval );
    }
    return retval;
  }

  public String getFullJid() 
  {
    String user = localJid.user;
    String domain = "";
    if( serverOverride.length() > 0 ) domain = serverOverride;
    else if( !host.equalsIgnoreCase( getServerName() ) ) domain = host;
    else if( !server.equalsIgnoreCase( getServerHost() ) )
      domain = server;

    if( domain.length() > 0 )
      user += "@" + domain;
    return user;
  }

  public String getUserName() 
  {
    return localJid.user;
  }

  public void setUserName( String s ) throws ControlException 
  {
    if( isConnected() )
      throw 
        new ControlException( 602, "Cannot change User while connected." );

    setJid( s, serverOverride, getResource() );
  }

  public String getDomain() 
  {
    if( host.length() > 0 ) return host;
    return localJid.domain;
  }

  public void setDomain( String s ) throws ControlException 
  {
    host = ( s != null ) ? s : "";
  }

  public String getServerName() 
  {
    if( server.length() > 0 ) return server;
    return getServerHost();
  }

  public void setServerName( String s ) throws ControlException 
  {
    server = ( s != null ) ? s : "";
    gmailHost = false;
  }

  public void setServerOverride( String s ) throws ControlException 
  {
    serverOverride = ( s != null ) ? s : "";
  }

  public String getResource() 
  {
    return localJid.resource;
  }

  public void setResource( String s ) throws ControlException 
  {
    if( isConnected() )
      throw new ControlException( 602, "Cannot change Resource while connected." );

    setJid( getUserName(), getDomain(), s );
  }

  public Jid newJid( String address )
  {
    return new Jid( address, getDomain() );
  }

  public String getPasswordValue()
  {
    return localJid.jid;
  }

  public void setJid( String user, String domain, String resource )
  {
    localJid.reset();
    localJid.set( user, domain, resource );
  }

  public void setPresenceIndex( int i ) throws ControlException
  {
    setPresence( i, STATUS_TEXTS[i] );
  }

  public void setAvailable( boolean b )
  {
    if( isConnected() )
    {
      if( b )
      {
        sendXml( "<presence/>" );
        setPresence( presenceIndex, presenceStatus );
      }
      else if( available )
        sendXml( "<presence type='unavailable'/>" );
    }
    available = b;
  }

  public void setPresenceText( String s ) throws ControlException
  {
    setPresence( presenceIndex, s ); 
  }

  public String getAuthMethods()
  {
    if( authMethods == AUTH_METHODS ) return "*";
    return StringUtil.join( authMethods, "," );
  }

  public void setAuthMethods( String s ) throws ControlException
  {
    String[] parsed = parseAuthMethods( s );
    if( parsed.length == 0 )
    {
      throw new ControlException( 
        202,
        "Invalid argument: authentication method list contained no " +
        "recognizable methods." );
    }
    authMethods = parsed;
  }

  public String getIqAuthMethods()
  {
    return StringUtil.join( iqAuthMethods, "," );
  }

  public void setIqAuthMethods( String s ) throws ControlException
  {
    iqAuthMethods = parseAuthMethods( s );
  }

  public String getServerHost() 
  {
    return super.remoteHost;
  }

  public void setServerHost( String s ) throws ControlException 
  {
    setRemoteHost( s );
    if( s.equalsIgnoreCase( "talk.google.com" ) || 
        s.equalsIgnoreCase( "talkx.l.google.com" ) )
    {
      setServerName( "gmail.com" );
      gmailHost = true;
    }
    else if( gmailHost )
    {
      setServerName( "" );
      gmailHost = false;
    }
  }

  public int getServerPort() 
  {
    return super.remotePort;
  }

  public void setServerPort( int i ) throws ControlException 
  {
    setRemotePort( i );
  }

  public String getStatusText() 
  {
    return statusBuffer.toString();
  }

  public void setStatusBuffer( String s ) 
  {
    synchronized( super.lock )
    {
      statusBuffer.setLength( 0 );
      statusBuffer.append( ( s != null ) ? s : "" );
    }
  }

  public void setThreadId( String s ) 
  {
    synchronized( super.lock )
    {
      threadId = s;
    }
  }

  public void setSubjectText( String s ) 
  {
    synchronized( super.lock )
    {
      subjectText = s;
    }
  }

  public void setMessageType( int i ) 
  {
    synchronized( super.lock )
    {
      messageType = i;
    }
  }


  public void setBody( String s ) throws ControlException
  {
    if( parseHtml )
    {
      markupBuffer = new StringBuffer();
      plainTextBuffer = new StringBuffer();
      sslReceiver.parse( s );
      htmlText = markupBuffer.toString();
      bodyText = plainTextBuffer.toString();
    }
    else htmlText = s;
  }


  public BuddyEntry getBuddy( int i ) throws ControlException
  {
    checkBuddyIndex( i );
    return (BuddyEntry)buddies.elementAt( i );
  }

  private void setBuddy( int i, BuddyEntry b ) throws ControlException
  {
    checkBuddyIndex( i );
    buddies.setElementAt( b, i );
  }

  private void checkBuddyIndex( int i ) throws ControlException
  {
    if( ( i < 0 ) || ( i >= buddies.size() ) )
    {
      throw new ControlException( 
        202, "Invalid XMPPBuddyIndex." );
    }
    else if( buddies.elementAt( i ) == null )
      buddies.setElementAt( new BuddyEntry(), i );
  }

  public int getBuddyCount()
  {
    return buddies.size();
  }

  public void saveRosterItem( BuddyEntry b ) throws ControlException
  {
    addBuddy( b.getJid(), b.name, b.groups );
  }

  public void removeBuddyAt( int i ) throws ControlException
  {
    removeBuddy( getBuddy( i ).getJid(), "", "" );
  }

  public String readHeader( NameValuePair nvp ) throws ControlException 
  {
    if( nvp.matchesName( "MessageXML" ) )
    {
      if( nvp.valueless ) return messageXml;
    }
    else if( nvp.matchesName( "ParseHTML" ) )
    {
      if( nvp.valueless ) return "" + parseHtml;
      parseHtml = nvp.asBoolean();
    }
    else if( nvp.matchesName( "AuthorizationIdentity" ) ) 
    {
      if( nvp.valueless ) return authorizationIdentity;
      authorizationIdentity = nvp.value;
    }
    else if( nvp.matchesName( "DefaultAuthMethods" ) )
    {
      if( nvp.valueless ) return getIqAuthMethods();
      setIqAuthMethods( nvp.value );
    }
    else return super.readHeader( nvp );
    return "";
  }

  public void login( String username, String password ) throws ControlException
  {
    localJid.domain = "";
    setUserName( username );
    this.password = password;
    prepareWait();
    try
    {
      connectAndLogin();
    }
    catch( ControlException e )
    {
      disconnect();
      throw e;
    }
  }

  private void initDefaults() throws ControlException 
  {
    setResource( "IP*Works! XMPP Agent" );
    setGracefulClose( true );
    setTimeout( 20 );
    setServerHost( "" );
    setSslWaitMode( !sslDisabled ? 2 : 3 );
    setServerPort( 
      !sslDisabled && ( sslWaitMode == 1 ) ?
        5223 : 5222 );

    resetState();
  }

  private void resetState() throws ControlException 
  {
    sslSender.reset();
    sslSender.setAutoFlush( false );
    sslSender.ended = true;

    plainSender.reset();
    plainSender.setAutoFlush( false );
    plainSender.ended = true;

    plainReceiver.reset();
    plainReceiver.setNamespaceAware( true );
    plainReceiver.setStrict( true );

    streamId = "";
    streamVersion = 0;
    bindSupported = false;
    sessionSupported = false;
    tlsAvailable = false;
    mechanismsDone = false;
    featuresReceived = false;

    iqCounter = 0;
    lastId = "";
    responseLine = "";
    awaitingResponse = false;
    connectionOpen = false;
    streamOpened = false;

    serverFeatures.setSize( 0 );
  }

  public void setConnected( boolean newVal )
  {
    if( newVal ) connectAndLogin();
    else if( isConnected() )
      super.setConnected( false );
  }

  public void connectAndLogin() throws ControlException 
  {
    synchronized( super.lock )
    {
      resetState();
      attemptCount = 0;

      firePITrail( 2, "Connecting to server." );
      changeState( true, true );

      switch( sslWaitMode )
      {
        case 0:
          if( super.remotePort == 5222 )
            break;
        case 1:
          startSsl();
          break;
        default:
          break;
      }
      

      firePITrail( 2, "Opening XML streams." );
      openStream();

      switch( sslWaitMode )
      {
        case 0:
          if( super.remotePort != 5222 )
            break;
        case 2:
          if( !tlsAvailable )
          {
            throw new ControlException(
              ERROR_SSL_REQUIRED,
              "User requires SSL, but the server does not support it." );
          }
          startTls();
          break;
        default:
          break;
      }
      authenticate();
      if( bindSupported )
      {
        firePITrail( 2, "Binding resource." );
        bindResource();
      }
      if( sessionSupported )
      {
        firePITrail( 2, "Initiating IM session." );
        startSession();
      }
      requestRoster();

      firePITrail( 2, "Setting status to 'available'." );
      setAvailable( true );
      firePITrail( 2, "Login complete." );

      endAction();
    }
  }

  public void disconnect() throws ControlException 
  {
    synchronized( super.lock )
    {
      if( isConnected() )
      {
        try
        {
          prepareWait();
          if( connectionOpen ) setAvailable( false );
          closeStream();
        }
        finally
        {
          super.disconnect();
          while( isConnected() ) waitForEvent();
          flushTimer = 0;
        }
      }
    }
  }

  // Opens the client XML stream to the server and waits until the
  // server's stream header and stream features have been received.
  public void openStream() throws ControlException 
  {
    sendXml(
      "<?xml version='1.0'?>" +
      "<stream:stream" +
        " to='" + escapeXml( getServerName() ) + "'" +
        " xmlns='jabber:client'" +
        " xmlns:stream='" + "http://etherx.jabber.org/streams" + "'" +
        " version='1.0'>" );
    connectionOpen = true;
    synchronized( super.lock )
    {
      while( !streamOpened || !featuresReceived )
        waitForEvent();
    }
  }

  public void closeStream() throws ControlException 
  {
    if( connectionOpen )
    {
      plainSender.ended = false;
      sslSender.ended = false;
      sendXml( CLOSE_STREAM_TAG );
      connectionOpen = false;
    }
  }

  public void fetchRegistrationForm( String serverHostName ) 
    throws ControlException 
  {
    synchronized( super.lock )
    {
      boolean needDisconnect = !isConnected();
      if( needDisconnect )
      {
        resetState();
        prepareWait();
        setServerHost( serverHostName );
        changeState( true, true );
        openStream();
      }
      String iq = "<iq" +
        " type='get'" +
        " to='" + escapeXml( getServerName() ) + "'" +
        " id='" + nextIqId() + "'>" +
        "<query xmlns='jabber:iq:register'/>" +
      "</iq>";
      try
      {
        sendExpecting( iq, "iq", "", false );
      }
      finally
      {
        if( needDisconnect ) disconnect();
      }
    }
  }

  private void parseRegisterFields() throws ControlException 
  {
    try
    {
      userFields.clear();
      plainReceiver.navigate( "/iq/query" );
      int len = plainReceiver.children().size();
      for( int i = 1; i <= len; ++i )
      {
        plainReceiver.navigate( "/iq/query/[" + i + "]" );
        String s = plainReceiver.currentName();
        if( !s.equalsIgnoreCase( "instructions" ) &&
            !isElementInNamespace( "x", "jabber:x:data" ) )
        {
          MapUtil.store( userFields, s, new UserField( s, plainReceiver.text() ) );
        }
      }
    }
    catch( ControlException e )
    {
      throw new ControlException( 
        ERROR_INVALID_XML, "XML data is invalid: " + e.getMessage() );
    }
  }

  public void addUserField( String name, String value )
    throws ControlException 
  {
    MapUtil.store( userFields, name, new UserField( name, value ) );
  }

  public void registerAccount( String serverHostName ) throws ControlException 
  {
    synchronized( super.lock )
    {
      boolean needDisconnect = !isConnected();
      if( needDisconnect )
      {
        resetState();
        prepareWait();
        setServerHost( serverHostName );
        changeState( true, true );
        openStream();
      }

      UserField uf = userField( "username", true );
      if( uf.value.length() == 0 ) uf.value = localJid.user;
      uf = userField( "password", true );
      if( uf.value.length() == 0 ) uf.value = password;

      StringBuffer fields = new StringBuffer();
      Cursor c = MapUtil.keys( userFields );
      while( c.moveNext() )
      {
        UserField f = (UserField)MapUtil.lookup( userFields, c.current() );
        if( f.value.length() > 0 )
          fields.append( "<" + f.name + ">" + escapeXml( f.value ) + "</" + f.name + ">" );
      }
      String iq = "<iq" +
        " type='set'" +
        " to='" + escapeXml( getServerName() ) + "'" +
        " id='" + nextIqId() + "'>" +
        "<query xmlns='jabber:iq:register'>" +
          fields.toString() +
        "</query>" +
      "</iq>";
      try
      {
        sendExpecting( iq, "iq", "", false );
      }
      finally
      {
        if( needDisconnect ) disconnect();
      }
    }
  }

  public void unregisterAccount() throws ControlException 
  {
    sendAndAwait(
      "<iq type='set' id='" + nextIqId() + "'>" +
        "<query xmlns='jabber:iq:register'>" +
          "<remove/>" +
        "</query>" +
      "</iq>",
      STREAM_ERROR_TAGS,
      STREAM_NAMESPACES,
      true );
    setConnected( false );
  }

  public void authenticateIq( boolean digest, boolean plaintext ) 
    throws ControlException 
  {
    sendIq(
      "<iq type='get' id='" + nextIqId() + "'>" +
        "<query xmlns='jabber:iq:auth'>" +
          "<username>" + escapeXml( getUserName() ) + "</username>" +
        "</query>" +
      "</iq>" );

    plainReceiver.navigate( "/iq/query/" );
    boolean digestChild = plainReceiver.hasChild( "digest" );
    boolean passwordChild = plainReceiver.hasChild( "password" );
    if( !digestChild && !passwordChild )
    {
      throw new ControlException( 
        ERROR_AUTH_FAILED,
        "Cannot authenticate using known IQ authentication methods." );
    }
    else if( !plaintext && !digestChild )
    {
      throw new ControlException( 
        ERROR_AUTH_FAILED,
        "Cannot authenticate using digest IQ authentication." );
    }
    else if( !digest && !passwordChild )
    {
      throw new ControlException( 
        ERROR_AUTH_FAILED,
        "Cannot authenticate using plaintext IQ authentication." );
    }

    int len = plainReceiver.children().size();
    StringBuffer iq = new StringBuffer();
    iq.append( "<iq type='set' id='" + nextIqId() + "'>" );
    iq.append( "<query xmlns='jabber:iq:auth'>" );
    for( int i = 1; i <= len; ++i )
    {
      plainReceiver.navigate( "[" + i + "]" );
      if( isElement( "resource" ) ) 
      {
        if( getResource().length() > 0 )
        {
          iq.append( "<resource>" + escapeXml( getResource() ) + "</resource>" );
        }
        else iq.append( "<resource/>" );
      }
      else if( isElement( "username" ) )
      {
        iq.append( "<username>" + escapeXml( getUserName() ) + "</username>" );
      }
      else if( isElement( "digest" ) && digest )
      {
        iq.append( "<digest>" + computeDigest() + "</digest>" );
      }
      else if( isElement( "password" ) && ( !digest || !digestChild ) ) 
      {
        iq.append( "<password>" + escapeXml( password ) + "</password>" );
      }
      else
      {
        if( plainReceiver.text().length() > 0 )
        {
          String tmp = plainReceiver.currentName();
          iq.append( "<" + tmp + ">" + escapeXml( plainReceiver.text() ) + "</" + tmp + ">" );
        }
      }
      plainReceiver.navigate( ".." );
    }
    iq.append( "</query>" );
    iq.append( "</iq>" );
    sendIq( iq.toString() );
  }

  private void authenticateSasl( String mechanism ) throws ControlException 
  {
    firePITrail( 2, "Authenticating using " + mechanism + "." );
    if( mechanism.equalsIgnoreCase( "SASL/PLAIN" ) )
    {
      String response = StringUtil.encode( 
        1, 
        new SignedRequestBuilder().buildCredentials(
          getFullJid(),
          password,
          authorizationIdentity ) );
      sendAndAwait(
        "<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>" +
          response +
        "</auth>",
        SASL_OUTCOMES,
        SASL_OUTCOME_NAMESPACES,
        false );
    }
    else if( mechanism.equalsIgnoreCase( "SASL/DIGEST-MD5" ) )
    {
      sendExpecting( 
        "<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='DIGEST-MD5'/>",
        "challenge",
        "urn:ietf:params:xml:ns:xmpp-sasl",
        false );
      DigestAuth digest = new DigestAuth();
      digest.cipherId = 1;
      digest.digestUri = "xmpp/" + getServerName();
      digest.processChallenge( plainReceiver.text() );

      String response = digest.buildCredentials(
          getUserName(),
          password,
          authorizationIdentity );
      sendAndAwait( 
        "<response xmlns='urn:ietf:params:xml:ns:xmpp-sasl'>" +
          response.replaceAll( "\r\n", "" ) +
        "</response>", 
        SASL_RESULTS,
        SASL_NAMESPACES,
        false );

      if( isElementInNamespace( "challenge", "urn:ietf:params:xml:ns:xmpp-sasl" ) )
      {
        digest.processChallenge( plainReceiver.text() );
        digestKey = digest.rspAuth;
        sendAndAwait( 
          "<response xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>",
          SASL_OUTCOMES,
          SASL_OUTCOME_NAMESPACES,
          false );
      }
    }

    if( isElementInNamespace( "failure", "urn:ietf:params:xml:ns:xmpp-sasl" ) )
    {
      throw new ControlException( 
        ERROR_AUTH_FAILED,
        "SASL authentication failed." );
    }
    else if( isElementInNamespace( "success", "urn:ietf:params:xml:ns:xmpp-sasl" ) )
    {
      firePITrail( 2, "SASL authentication succeeded. Reopening XML streams." );
      resetState();
      openStream();
    }
    else throw new ControlException( 
      ERROR_INVALID_RESPONSE,
      "Invalid server response during SASL authentication." );
  }

  private void authenticate() throws ControlException 
  {
    for( int i = 0; i < authMethods.length; ++i )
    {
      for( int j = 0; j < serverFeatures.size(); ++j )
      {
        if( StringUtil.sameIgnoreCase( 
              authMethods[i], (String)serverFeatures.elementAt( j ) ) )
        {
          if( StringUtil.sameIgnoreCase( authMethods[i], "SASL/DIGEST-MD5" ) ||
              StringUtil.sameIgnoreCase( authMethods[i], "SASL/PLAIN" ) )
          {
            authenticateSasl( authMethods[i] );
          }
          else if( StringUtil.sameIgnoreCase( authMethods[i], "AuthIQ/Digest" ) ||
              StringUtil.sameIgnoreCase( authMethods[i], "AuthIQ/Plaintext" ) )
          {
            authenticateIq( 
              StringUtil.sameIgnoreCase( authMethods[i], "AuthIQ/Digest" ),
              StringUtil.sameIgnoreCase( authMethods[i], "AuthIQ/Plaintext" ) );
          }
          return;
        }
      }
    }

    // Try IQ auth
    boolean digest = false;
    boolean plaintext = false;
    for( int i = 0; i < authMethods.length; ++i )
    {
      if( StringUtil.sameIgnoreCase( authMethods[i], "AuthIQ/Digest" ) )
        digest = true;
      else if( StringUtil.sameIgnoreCase( authMethods[i], "AuthIQ/Plaintext" ) )
        plaintext = true;
    }
    if( digest || plaintext ) authenticateIq( digest, plaintext );
    else
    {
      throw new ControlException( 
        ERROR_AUTH_FAILED,
        "Cannot authenticate using current AuthMethods." );
    }
  }

  public void bindResource() throws ControlException 
  {
    String iq = "<iq type='set' id='" + nextIqId() + "'>";
    String resourceXml = "";
    String tmp = getResource();
    if( tmp.length() > 0 )
    {
      resourceXml = "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'>" +
        "<resource>" + escapeXml( tmp ) + "</resource>" +
        "</bind>";
    }
    else
    {
      resourceXml = "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/>";
    }
    sendIq( iq + resourceXml + "</iq>" );
  }

  public void startSession() throws ControlException 
  {
    sendIq(
      "<iq type='set' id ='" + nextIqId() + "'>" +
        "<session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>" +
      "</iq>" );
  }

  public void requestRoster() throws ControlException 
  {
    firePITrail( 2, "Retrieving roster (buddy list)." );
    sendIq(
      "<iq id='" + nextIqId() + "' type='get'>" +
        "<query xmlns='jabber:iq:roster'/>" +
      "</iq>" );
  }

  public String sendMessage( String to ) throws ControlException 
  {
    synchronized( super.lock )
    {
      boolean needDisconnect = !isConnected();
      String toXml = " to='" + escapeXml( newJid( to ).jid ) + "'";
      String fromXml = " from='" + escapeXml( getPasswordValue() ) + "'";
      String typeXml = " type='" + MESSAGE_TYPES[messageType] + "'";
      String id = "XMPPMessage" + nextMessageId();
      String tmp1 = "";
      String tmp2 = "";
      String tmp3 = "";
      if( threadId.length() > 0 )
        tmp1 = "<thread>" + escapeXml( threadId ) + "</thread>";
      if( subjectText.length() > 0 )
        tmp2 = "<subject>" + escapeXml( subjectText ) + "</subject>";
      if( bodyText.length() > 0 )
        tmp3 = "<body>" + escapeXml( bodyText ) + "</body>";
      else if( htmlText.length() > 0 )
        tmp3 = "<body/>";

      String message = "<message" + toXml + fromXml + typeXml + " id='" + id +
          "'>" + tmp1 + tmp2 + tmp3 +
          htmlText + statusBuffer.toString() +
        "</message>";

      threadId = "";
      subjectText = "";
      htmlText = "";
      bodyText = "";
      statusBuffer.setLength( 0 );

      if( needDisconnect ) connectAndLogin();
      sendXml( message );
      if( needDisconnect )
      {
        waitForEvent();
        disconnect();
      }

      return id;
    }
  }

  public void sendRaw( String s ) throws ControlException 
  {
    sendXml( s );
  }

  public void approveSubscription( String to ) throws ControlException 
  {
    String toAddress = escapeXml( newJid( to ).address );
    sendXml( "<presence to='" + toAddress + "' type='subscribed'/>" );
    sendXml( "<presence to='" + toAddress + "'/>" );
  }

  public void denySubscription( String to ) throws ControlException 
  {
    sendXml(
      "<presence to='" + escapeXml( newJid( to ).address ) + "' type='unsubscribed'/>" );
  }

  public void requestSubscription( String to ) throws ControlException 
  {
    sendXml(
      "<presence to='" + escapeXml( newJid( to ).address ) + "' type='subscribe'/>" );
  }

  public void cancelSubscription( String to ) throws ControlException 
  {
    sendXml( "<presence to='"+escapeXml( newJid( to ).address ) + "' type='unsubscribe'/>" );
  }

  private void pushRosterItem( BuddyEntry b ) throws ControlException 
  {
    StringBuffer groupXml = new StringBuffer();
    if( b.groups.length() > 0 )
    {
      StringTokenizer st = new StringTokenizer( b.groups, "," );
      while( st.hasMoreTokens() )
        groupXml.append( "<group>" + escapeXml( st.nextToken() ) + "</group>" );
    }
      
    sendIq(
      "<iq from='" + escapeXml( getPasswordValue() ) + "' type='set' id='" + nextIqId() + "'>" +
        "<query xmlns='jabber:iq:roster'>" +
          "<item jid='" + escapeXml( b.jid.address ) + "'" +
          ( ( b.name.length() > 0 ) ? " name='" + escapeXml( b.name ) + "'" : "" ) +
          ( ( b.nickname.length() > 0 ) ? " nickname='" + escapeXml( b.nickname ) + "'" : "" ) +
          ">" +
          groupXml.toString() +
          "</item>" +
        "</query>" +
      "</iq>" );
  }

  private BuddyEntry findBuddy( Jid j ) throws ControlException 
  {
    for( int i = 0; i < getBuddyCount(); ++i )
    {
      if( getBuddy( i ).equals( j ) )
        return getBuddy( i );
    }
    return null;
  }

  public void addBuddy( String to, String nickname, String group )
    throws ControlException 
  {
    Jid j = newJid( to );
    BuddyEntry b = findBuddy( j );
    if( b != null )
    {
      StringTokenizer st = new StringTokenizer( b.groups, "," );
      while( st.hasMoreTokens() )
      {
        String tmp = st.nextToken();
        if( group.indexOf( tmp ) < 0 ) group += "," + tmp;
      }
      b.groups = group;
    }
    else
    {
      b = new BuddyEntry();
      b.jid = j;
      b.name = nickname;
      b.groups = group;
    }
    pushRosterItem( b ); 
  }

  public void removeBuddy( String to, String nickname, String group )
    throws ControlException 
  {
    Jid j = newJid( to );
    BuddyEntry b = findBuddy( j );
    if( b == null ) return;

    if( group.length() > 0 )
    {
      StringBuffer sb = new StringBuffer();
      StringTokenizer st = new StringTokenizer( b.groups, "," );
      while( st.hasMoreTokens() )
      {
        String tmp = st.nextToken();
        if( group.indexOf( tmp ) == -1 )
          sb.append( tmp + ( st.hasMoreTokens() ? "," : "" ) );
      }
      b.groups = sb.toString();
      pushRosterItem( b ); 
    }
    else
    {
      sendIq(
        "<iq from ='" + escapeXml( getPasswordValue() ) + "' type='set' id='" + nextIqId() + "'>" +
          "<query xmlns='jabber:iq:roster'>" +
            "<item jid='" + escapeXml( j.address ) + "' subscription='remove'/>" +
          "</query>" +
        "</iq>" );
    }
  }

  public void changePassword( String newPassword ) 
  {
    sendIq(
      "<iq from='" + escapeXml( getPasswordValue() ) + "' type='set' id='" + nextIqId() + "'>" +
        "<query xmlns='jabber:iq:register'>" +
          "<username>" + escapeXml( localJid.user ) + "</username>" +
          "<password>" + escapeXml( newPassword ) + "</password>" +
        "</query>" +
      "</iq>" );
  }

  public void setPresence( int index, String presence ) throws ControlException 
  {
    presenceIndex = index;
    presenceStatus = presence;
    if( isConnected() ) sendPresence();
  }

  public void probePresence( String to ) throws ControlException
  {
    sendXml( "<presence type='probe' to='" + escapeXml( newJid( to ).jid ) + "'/>" );
  }

  private void setExpectedReplies( String[] expectedTags, String[] expectedNS )
  {
    this.expectedTags = expectedTags;
    this.expectedNamespaces = expectedNS;
    awaitingResponse = true;
    prepareWait();
  }

  private boolean checkIqResult() throws ControlException
  {
    plainReceiver.navigate( "/" );
    if( isElement( "iq" ) )
    {
      String id = plainReceiver.attribute( "id" );
      String type = plainReceiver.attribute( "type" );
      if( id.equalsIgnoreCase( lastId ) ) 
        return type.equalsIgnoreCase( "result" ) || type.equalsIgnoreCase( "error" );
    }
    return false;
  }

  private void checkIqError() throws ControlException
  {
    plainReceiver.navigate( "/" );
    if( isElement( "iq" ) )
    {
      String type = plainReceiver.attribute( "type" );
      if( type.equalsIgnoreCase( "result" ) ) return;
      else if( type.equalsIgnoreCase( "error" ) ) 
        handleIqError();
    }
  }

  private String nextIqId()
  {
    lastId = StringUtil.toHex( StringUtil.encode( 8,
      StringUtil.intToBytes( ++iqCounter ) ) );
    return lastId;
  }

  private String nextMessageId()
  {
    lastId = StringUtil.toHex( StringUtil.encode( 8,
      StringUtil.intToBytes( ++messageCounter ) ) );
    return lastId;
  }

  private void sendExpecting( String xml, String tag, String ns,
    boolean errorOk ) throws ControlException 
  {
    sendAndAwait( xml, new String[] { tag }, new String[] { ns }, errorOk );
  }

  private void sendAndAwait( String xml, String[] tags, String[] namespaces,
    boolean errorOk ) throws ControlException 
  {
    synchronized( super.lock )
    {
      setExpectedReplies( tags, namespaces );
      sendXml( xml );
      while( awaitingResponse && isConnected() ) waitForEvent();
    }
    if( !isConnected() &&
        ( tags != STREAM_ERROR_TAGS ) &&
        ( namespaces != STREAM_NAMESPACES ) )
    {
      plainReceiver.navigate( "/" );
      if( isElement( "stream:error" ) )
        handleStreamError( true );
      else checkIqError();

      if( !errorOk )
      {
        throw new ControlException( ERROR_DISCONNECTED, "Server disconnected." );
      }
      else resetState();
    }
    flushTimer = 0;
  }

  private void sendIq( String xml ) throws ControlException 
  {
    sendAndAwait( xml, EMPTY_STRINGS, EMPTY_STRINGS, false );
  }

  private void sendXml( String xml ) throws ControlException 
  {
    throwPendingError();
    try
    {
      plainSender.write( xml );
    }
    finally
    {
      plainSender.reset();
    }
    if( isConnected() )
    {
      firePITrail( 0, xml );
      responseLine = "";
      sendData( textCodec.encode( xml ) );
    }
  }

  private void sendPresence() throws ControlException
  {
    sendXml( "<presence>" +
      "<show>" + SHOW_VALUES[presenceIndex] + "</show>" +
      "<status>" + escapeXml( presenceStatus ) + "</status>" +
      "</presence>" );
  }

  private void handleStreamError( boolean disconnect )
  {
    int code = ERROR_PROTOCOL;
    String msg = "XMPP protocol error.";

    plainReceiver.navigate( "/" );
    if( plainReceiver.children().size() > 0 )
    {
      plainReceiver.navigate( "[1]" );
      msg = plainReceiver.currentName();
      plainReceiver.navigate( ".." );
    }

    if( plainReceiver.hasChild( "str:text" ) )
    {
      plainReceiver.navigate( "str:text" );
      StringBuffer sb = new StringBuffer();
      if( msg.length() > 0 ) sb.append( msg ).append( ": " );
      sb.append( plainReceiver.text() );
      msg = sb.toString();
      plainReceiver.navigate( ".." );
    }

    reportError( new ControlException( code, msg ) );
    disconnectQuietly();
    if( disconnect ) throwPendingError();
  }

  private void handleIqError() throws ControlException
  {
    String errorText = "";
    String errorMsg = "XMPP protocol error";
    try
    {
      plainReceiver.navigate( "error" );
      String code = plainReceiver.attribute( "code" );
      if( code.length() > 0 ) errorMsg += " (" + code + ")";
      if( plainReceiver.hasChild( "text" ) ) plainReceiver.navigate( "text" );
      errorText = plainReceiver.text();
      if( errorText.length() > 0 ) errorMsg += ": " + errorText;
      else errorMsg += ".";
    }
    catch( ControlException e )
    {
      throw new ControlException( 
        ERROR_INVALID_XML, "XML data is invalid: " + e.getMessage() );
    }
    throw new ControlException( ERROR_PROTOCOL, errorMsg );
  }

  private void parseStreamFeatures() throws ControlException
  {
    if( streamVersion >= 1 )
    {
      for( int i = 1; i <= plainReceiver.children().size(); ++i )
      {
        plainReceiver.navigate( "[" + i + "]" );
        if( isElementInNamespace(
          "mechanisms", "urn:ietf:params:xml:ns:xmpp-sasl" ) )
        {
          for( int j = 1;
               ( j <= plainReceiver.children().size() ) && !mechanismsDone;
               ++j )
          {
            plainReceiver.navigate( "mechanism[" + j + "]" );
            serverFeatures.add( "SASL/" + plainReceiver.text() );
            plainReceiver.navigate( ".." );
          }
        }
        else if( isElementInNamespace( 
          "auth", "jabber:iq:auth" ) ) 
        {
          serverFeatures.add( "AuthIQ/Plaintext" );
          serverFeatures.add( "AuthIQ/Digest" );
        }
        else if( 
          isElementInNamespace( "bind", "urn:ietf:params:xml:ns:xmpp-bind" ) )
        {
          bindSupported = true; 
        }
        else if( 
          isElementInNamespace( "session", "urn:ietf:params:xml:ns:xmpp-session" ) )
        {
          sessionSupported = true; 
        }
        else if( 
          isElementInNamespace( "starttls", "urn:ietf:params:xml:ns:xmpp-tls" ) )
        {
          if( plainReceiver.hasChild( "required" ) )
          {
            if( sslDisabled )
            {
              throw new ControlException( 
                ERROR_TLS_REQUIRED,
                "TLS required but component is operating in plaintext " +
                "mode." );
            }
            else if( sslWaitMode == 3 )
            {
              throw new ControlException( 
                ERROR_TLS_REQUIRED, 
                "TLS required but SSL has been disabled." );
            }
          }
          if( !sslDisabled && ( sslWaitMode != 3 ) )
            tlsAvailable = true;
        }
        plainReceiver.navigate( ".." );
      }
    }
    featuresReceived = true;
  }

  /**
   * Checks whether the current element has the given name.
   * The namespace is not checked.
   */
  private boolean isElement( String name ) throws ControlException 
  {
    return isElementInNamespace( name, "" );
  }

  /**
   * Checks whether the current element has the given name and the given NS.
   * If the given namespace is empty, the namespace is not checked.
   */
  private boolean isElementInNamespace( String name, String ns )
    throws ControlException 
  {
    if( ( ns.length() > 0 ) && !plainReceiver.namespace().equals( ns ) ) return false;

    return plainReceiver.currentName().equals( name );
  }

  private void startTls() throws ControlException 
  {
    sendExpecting( 
      "<starttls xmlns='urn:ietf:params:xml:ns:xmpp-tls'/>",
      "proceed",
      "urn:ietf:params:xml:ns:xmpp-tls",
      false );
    firePITrail( 2, "Starting TLS negotiation." );
    startSsl();
    firePITrail( 2, "TLS negotiation succeeded. Reopening XML streams." );
    resetState();
    openStream();
  }

  public void markConnecting()
  {
    super.sslWaitMode = 3;
  }

  private void parsePresence() throws ControlException 
  {
    String from = plainReceiver.attribute( "from" );
    plainReceiver.attribute( "to" );
    String type = plainReceiver.attribute( "type" );
    if( type.equalsIgnoreCase( "error" ) )
    {
      handleIqError();
    }
    else if( type.equalsIgnoreCase( "subscribe" ) )
    {
      boolean[] handled = new boolean[] { false };
      fireSubscriptionRequest( from, handled );
      if( handled[0] ) approveSubscription( from );
      else denySubscription( from );
    }
    else
    {
      int newStatus = type.equalsIgnoreCase( "unavailable" ) ? 0 : 1;
      String newStatusText = "";
      int len = plainReceiver.children().size();
      for( int i = 1; i <= len; ++i )
      {
        plainReceiver.navigate( "[" + i + "]" );
        String childName = plainReceiver.currentName();
        if( childName.equalsIgnoreCase( "show" ) )
        {
          String show = plainReceiver.text();
          for( int j = 0; j < SHOW_VALUES.length; ++j )
          {
            if( show.equalsIgnoreCase( SHOW_VALUES[j] ) )
            {
              newStatus = j;
              if( newStatusText.length() == 0 )
                newStatusText = STATUS_TEXTS[j];
            }
          }
        }
        else if( childName.equalsIgnoreCase( "status" ) )
        {
          newStatusText = plainReceiver.text();
        }
        plainReceiver.navigate( ".." );
      }

      if( newStatusText.length() == 0 ) newStatusText = STATUS_TEXTS[newStatus];
      firePresence( from, newStatus, newStatusText );
    }
  }

  private void parseMessage() throws ControlException 
  {
    String from = plainReceiver.attribute( "from" );
    plainReceiver.attribute( "to" );
    String id = plainReceiver.attribute( "id" );
    String type = plainReceiver.attribute( "type" );
    int typeIndex = MESSAGE_NORMAL;
    for( int i = 0; i < MESSAGE_TYPES.length; ++i )
    {
      if( type.equalsIgnoreCase( MESSAGE_TYPES[i] ) )
      {
        typeIndex = i;
        break;
      }
    }

    if( typeIndex == MESSAGE_ERROR )
    {
      plainReceiver.navigate( "error" );
      int code = 700;
      try
      {
        code = Integer.parseInt( plainReceiver.attribute( "code" ) );
      }
      catch( NumberFormatException e ) { }
      fireError( code, plainReceiver.errorText() );
    }
    else
    {
      String subject = "";
      String thread = "";
      String body = "";
      String html = "";
      StringBuffer xml = new StringBuffer();
      int len = plainReceiver.children().size();
      for( int i = 1; i <= len; ++i )
      {
        plainReceiver.navigate( "/message/[" + i + "]" );
        String s = plainReceiver.currentName();
        if( s.equalsIgnoreCase( "body" ) )
        {
          body = plainReceiver.text();
        }
        else if( s.equalsIgnoreCase( "thread" ) )
        {
          thread = plainReceiver.text();
        }
        else if( s.equalsIgnoreCase( "html" ) )
        {
          html = plainReceiver.content();
        }
        else if( s.equalsIgnoreCase( "subject" ) )
        {
          subject = plainReceiver.text();
        }
        else xml.append( plainReceiver.content() );
      }
      synchronized( super.lock )
      {
        messageXml = responseLine;
        fireMessageIn( id, from, typeIndex, subject, thread, body, html, xml.toString() );
        messageXml = "";
      }
    }
  }

  private void parseIq() throws ControlException 
  {
    String id = "";
    String type = "";
    id = plainReceiver.attribute( "id" );
    type = plainReceiver.attribute( "type" );

    // Notify client. If event is consumed by client we are done.
    boolean[] processed = new boolean[] { false };
    fireIQ( responseLine, id, type, processed );
    if( processed[0] ) return;

    if( type.equalsIgnoreCase( "error" ) )
      handleIqError();

    try
    {
      if( plainReceiver.children().size() > 0 ) 
      {
        plainReceiver.navigate( "[1]" );
        if( isElement( "query" ) && ( plainReceiver.childCount() > 0 ) )
        {
          String ns = plainReceiver.namespace();
          if( ns.equals( "jabber:iq:roster" ) )
            parseRosterResult( type );
          else if( ns.equals( "jabber:iq:register" ) )
            parseRegisterFields();
        }
        else if( isElementInNamespace( "bind", "urn:ietf:params:xml:ns:xmpp-bind" ) )
        {
          plainReceiver.navigate( "jid" );
          setJid( plainReceiver.text(), "", "" );
        }
      }
    }
    catch( Exception e )
    {
      if( type.equalsIgnoreCase( "set" ) && ( id.length() > 0 ) )
      {
        sendXml( "<iq from='" + escapeXml( getPasswordValue() ) + "' to='" + escapeXml( getServerName() ) + "' id='" + 
            escapeXml( id ) + "' type='error'/>" );
      }
      return; // silently ignore error
    }

    if( type.equalsIgnoreCase( "result" ) ) return;
    if( type.equalsIgnoreCase( "set" ) && ( id.length() > 0 ) )
    {
      sendXml( "<iq from='" + escapeXml( getPasswordValue() ) + "' to='" + escapeXml( getServerName() ) + "' id='" + 
          escapeXml( id ) + "' type='result'/>" );
    }
  }

  private void parseRosterResult( String resultType )
    throws ControlException 
  {
    int len = plainReceiver.children().size();

    if( resultType.equalsIgnoreCase( "result" ) ) buddies.clear();

    for( int i = 0; i < len; ++i )
    {
      BuddyEntry b = parseRosterItem( i );
      if( resultType.equalsIgnoreCase( "result" ) )
        buddies.add( b );
      else if( resultType.equalsIgnoreCase( "set" ) ) 
        updateRosterItem( b );
    }

    fireSync();
  }

  private BuddyEntry parseRosterItem( int i ) throws ControlException 
  {
    BuddyEntry b = new BuddyEntry();
    plainReceiver.navigate( "[" + ( ++i ) + "]" );
    if( !isElement( "item" ) )
    {
      throw new ControlException( 
        ERROR_INVALID_XML,
        "XML data is invalid: expected \"item\" tag but found \"" +
          plainReceiver.currentName() + "\"." );
    }
    b.jid = newJid( plainReceiver.attribute( "jid" ) );
    b.name = plainReceiver.attribute( "name" );
    b.ask = plainReceiver.attribute( "ask" );
    b.nickname = plainReceiver.attribute( "nickname" );
    String tmp = plainReceiver.attribute( "subscription" );
    for( int j = 0; j < SUBSCRIPTION_TYPES.length; ++j )
    {
      if( tmp.equalsIgnoreCase( SUBSCRIPTION_TYPES[j] ) )
      {
        b.subscription = j;
        break;
      }
    }
    int len = plainReceiver.children().size();
    for( int j = 1; j <= len; ++j )
    {
      plainReceiver.navigate( "[" + j + "]" );
      if( !isElement( "group" ) ) 
      {
        throw new ControlException( 
          ERROR_INVALID_XML, "XML data is invalid: expected \"group\" tag " +
          "but found \"" + plainReceiver.currentName() + "\"." );
      }
      b.groups += ( j > 1 ? "," : "" ) + plainReceiver.text();
      plainReceiver.navigate( ".." );
    }
    plainReceiver.navigate( ".." );
    return b;
  }

  private void updateRosterItem( BuddyEntry b ) throws ControlException 
  {
    int i = 0;
    while( i < getBuddyCount() )
    {
      if( getBuddy( i ).equals( b ) ) break;
      else ++i;
    }
    if( b.subscription != 4 )
    {
      if( i == getBuddyCount() )
        buddies.add( new BuddyEntry() );

      setBuddy( i, b );
      fireBuddyUpdate( i );
    }
    else if( i != buddies.size() )
    {
      setBuddy( i, b );
      fireBuddyUpdate( i );
      buddies.removeElementAt( i );
    }
  }

  private String computeDigest() throws ControlException 
  {
    return StringUtil.toHex( 
      StringUtil.encode( 8, 
        StringUtil.encode( 
          7,
          StringUtil.toBytes( streamId + password ) ) ) );
  }

  public void processReceived( byte[] buf, boolean secure )
  {
    try
    {
      sslSender.write( textCodec.decode( buf ) );
    }
    catch( ControlException e ) { reportError( e ); }
  }

  public void onStreamStart( String rootName ) 
  {
    firePITrail( 1, rootName );
    streamId = sslSender.attribute( "id" );
    if( sslSender.attribute( "version" ).equals( "1.0" ) )
    {
      streamVersion = 1;
    }
    else
    {
      serverFeatures.add( "AuthIQ/Plaintext" );
      serverFeatures.add( "AuthIQ/Digest" );
      featuresReceived = true;
    }
    streamOpened = true;
  }

  public void onStreamEnd( String rootName ) 
  {
    firePITrail( 1, rootName );
    closeStream();
  }

  ///////////////////////////////////////////////////////////////////
  //
  //    Handle events from parser (incoming data)
  //
  ///////////////////////////////////////////////////////////////////

  public void processStreamElement( String line ) 
  {
    responseLine = line;
    firePITrail( 1, line );
    plainReceiver.load( line, true );
    String name = plainReceiver.currentName();
    String localName = plainReceiver.localName(); // For namespace-prefixed stream xml
    String namespace = plainReceiver.namespace();

    if( name.equalsIgnoreCase( "stream:features" ) ) 
    {
      parseStreamFeatures(); 
    }
    else if( name.equalsIgnoreCase( "presence" ) )
    {
      parsePresence();
    }
    else if( name.equalsIgnoreCase( "message" ) )
    {
      parseMessage();
    }
    else if( name.equalsIgnoreCase( "iq" ) )
    {
      parseIq();
    }
    else if( localName.equalsIgnoreCase( "stream:stream" ) )
    {
      throw new ControlException( 
        ERROR_INVALID_XML,
        "XML data is invalid: encountered unknown root element tag " +
          "\"" + plainReceiver.currentName() + "\"." );
    }

    // Wakeup client when expected response is found
    boolean done = false;
    if( awaitingResponse )
    {
      if( ( expectedTags != null && expectedTags.length > 0 ) ||
          ( expectedNamespaces != null && expectedNamespaces.length > 0 ) )
      {
        for( int i = 0; ( i < expectedNamespaces.length ) && !done; ++i )
        {
          if( namespace.equalsIgnoreCase( expectedNamespaces[i] ) )
            done = name.equalsIgnoreCase( expectedTags[i] );
        }
      }
      else done = checkIqResult();

      if( done )
      {
        expectedNamespaces = null;
        expectedTags = null;
      }
      awaitingResponse = !done;
    }

    if( !done && name.equalsIgnoreCase( "stream:error" ) )
    {
      handleStreamError( false );
    }

    MapUtil.notifyWaiters( lock );
  }

  ///////////////////////////////////////////////////////////////////
  //
  //    Forward events to the listener
  //
  ///////////////////////////////////////////////////////////////////

  public void notifyConnectionStatus( String connectionEvent, int statusCode, String description, String extra )
  {
    fireConnectionStatus( connectionEvent, statusCode, description, extra );
  }

  public void notifyConnected( int statusCode, String description )
  {
    fireConnected( statusCode, description );
  }

  public void notifyDisconnected( int statusCode, String description )
  {
    fireDisconnected( statusCode, description );
  }

  public void fireBuddyUpdate( int index )
  {
    if( listener != null ) listener.fireBuddyUpdate( index );
  }

  public void fireConnectionStatus( String connectionEvent, int statusCode, String description, String extra )
  {
    if( listener != null ) listener.fireConnectionStatus( connectionEvent, statusCode, description );
  }

  public void fireConnected( int statusCode, String description )
  {
    if( listener != null ) listener.fireConnected( statusCode, description );
  }

  public void fireDisconnected( int statusCode, String description )
  {
    if( listener != null ) listener.fireDisconnected( statusCode, description );
  }

  public void fireError( int errorCode, String errorDescription )
  {
    if( listener != null ) listener.fireError( errorCode, errorDescription );
  }

  public void fireMessageIn( String messageId, String remoteAddress,
                             int type, String subject, String threadId,
                             String body, String html, String messageXml )
  {
    if( listener != null )
    {
      Jid j = new Jid( remoteAddress );
      listener.fireMessageIn( messageId, j.user, j.domain,
        j.resource, type, subject, threadId, body, html, messageXml );
    }
  }

  public void firePITrail( int direction, String content )
  {
    if( listener != null ) listener.firePITrail( direction, content );
  }

  public void fireIQ( String xml, String id, String type, boolean[] handled )
  {
    if( listener != null ) listener.fireIQ( xml, id, type, handled );
  }

  public void fireSync()
  {
    if( listener != null ) listener.fireSync();
  }

  public void firePresence( String address, int type,
                            String status )
  {
    if( listener != null ) 
    {
      Jid j = new Jid( address );
      listener.firePresence( j.user, j.domain, j.resource, type, status );
    }
  }

  public void fireSubscriptionRequest( String address,
                                       boolean[] handled )
  {
    if( listener != null ) 
    {
      Jid j = new Jid( address );
      listener.fireSubscriptionRequest( j.user, j.domain, handled );
    }
  }

  private String escapeXml( String s )
  {
    StringBuffer sb = new StringBuffer();
    char c;
    for( int i = 0; i < s.length(); ++i )
    {
      c = s.charAt( i );
      switch( c ) 
      {
        case '&':
          sb.append( "&amp;" );
          break;
        case '\'':
          sb.append( "&apos;" );
          break;
        case '"':
          sb.append( "&quot;" );
          break;
        case '<':
          sb.append( "&lt;" );
          break;
        case '>':
          sb.append( "&gt;" );
          break;
        default:
          sb.append( c );
          break;
      }
    }
    return sb.toString();
  }

  private static void appendText( StringBuffer dest, String src )
  {
    if( dest != null ) dest.append( src );
  }

  private static void appendChar( StringBuffer dest, char c )
  {
    if( dest != null ) dest.append( c );
  }

  // fireEvalEntity maps these entity references to control characters,
  // which are turned back into text and markup here:
  //
  //  '\u0001'  <
  //  '\u0002'  >
  //  '\u0003'  &
  //  '\u0004'  (non-breaking space)
  //  '\u0005'  "
  //
  public void fireCharacters( byte[] cdata )
  {
    boolean gotSpace = ( bodyText.length() > 0 &&
      ( bodyText.charAt( bodyText.length() - 1 ) == ' ' ||
        bodyText.charAt( bodyText.length() - 1 ) == '\n' ) );
    char c;
    for( int i = 0; i < cdata.length; ++i )
    {
      c = (char)( cdata[i] & 0xFF );
      switch( c )
      {
        case '\u0001': // &lt; entity
          appendChar( plainTextBuffer, '<' ); 
          gotSpace = false; 
          appendText( markupBuffer, "&lt;" ); 
          break;
        case '\u0002': // &gt; entity
          appendChar( plainTextBuffer, '>' ); 
          gotSpace = false; 
          appendText( markupBuffer, "&gt;" ); 
          break;
        case '\u0003': // &amp; entity
          appendChar( plainTextBuffer, '&' ); 
          gotSpace = false;
          appendText( markupBuffer, "&amp;" ); 
          break;
        case '\u0004': // &nbsp; entity
          appendChar( plainTextBuffer, ' ' ); 
          gotSpace = true;
          appendText( markupBuffer, "&nbsp;" ); 
          break;
        case '\u0005': // &quot; entity
          appendChar( plainTextBuffer, '"' ); 
          gotSpace = false;
          appendText( markupBuffer, "&quot;" ); 
          break;
        case '\n':
        case '\r':
        case '\t':
        case ' ':
          appendChar( markupBuffer, c );
          if( preformatted )
          {
            appendChar( plainTextBuffer, c );
            gotSpace = true;
          }
          else if( !gotSpace ) 
          { 
            appendChar( plainTextBuffer, ' ' ); 
            gotSpace = true;
          }
          break;
        default:
          appendChar( plainTextBuffer, c );
          gotSpace = false;
          appendChar( markupBuffer, c );
          break;
      }
    }
  }

  public void fireStartPrefixMapping( String prefix, String uri ) { }
  public void fireEndPrefixMapping( String prefix ) { }
  public void fireIgnorableWhitespace( String chars ) 
  {
    if( bodyText.length() > 0 && bodyText.charAt( bodyText.length() - 1 ) != ' ' &&
        bodyText.charAt( bodyText.length() - 1 ) != '\n' ) 
    {
      appendChar( plainTextBuffer, ' ' );
    }
    appendText( markupBuffer, chars );
  }

  public void fireEvalEntity( String entityName, String[] value ) 
  {
    if( entityName.equalsIgnoreCase( "lt" ) )
    {
      value[0] = "\u0001";
    }
    else if( entityName.equalsIgnoreCase( "gt" ) )
    {
      value[0] = "\u0002";
    }
    else if( entityName.equalsIgnoreCase( "amp" ) )
    {
      value[0] = "\u0003";
    }
    else if( entityName.equalsIgnoreCase( "nbsp" ) )
    {
      value[0] = "\u0004";
    }
    else if( entityName.equalsIgnoreCase( "quot" ) )
    {
      value[0] = "\u0005";
    }
  }
  public void fireStartElement( String namespace,
                                String localName,
                                String name,
                                boolean isEmpty )
  {
    appendText( markupBuffer, "<" + name );
    boolean inlineImage = name.equalsIgnoreCase( "IMG" );
    boolean inlineScript = name.equalsIgnoreCase( "LINK" );
    boolean inlineStyle = name.equalsIgnoreCase( "BODY" );
    if( name.equalsIgnoreCase( "PRE" ) )
      preformatted = true;
    for( int i = 0; i < sslReceiver.attributes.size(); ++i )
    {
      XmlAttribute xat = (XmlAttribute)sslReceiver.attributes.elementAt( i );
      String aname = xat.name;
      String aval = xat.value;
      appendText( markupBuffer, " " + aname );
      if( aval.length() > 0 )
      {
        boolean ssi = ( aval.indexOf( "://" ) >= 0 );
        // Values containing a double quote are quoted with apostrophes
        char quote = ( aval.indexOf( "\"" ) >= 0 ) ? '\'' : '"';
        appendText( markupBuffer, "=" + quote );
        char[] cchar = aval.toCharArray();
        for( int k = 0; k < cchar.length; ++k )
        {
          switch( cchar[k] )
          {
            case '\u0001': // &lt; entity
              appendText( markupBuffer, "&lt;" ); 
              break;
            case '\u0002': // &gt; entity
              appendText( markupBuffer, "&gt;" ); 
              break;
            case '\u0003': // &amp; entity
              appendText( markupBuffer, "&amp;" ); 
              break;
            case '\u0004': // &nbsp; entity
              appendText( markupBuffer, "&nbsp;" ); 
              break;
            case '\u0005': // &quot; entity
              appendText( markupBuffer, "&quot;" ); 
              break;
            default:
              appendChar( markupBuffer, cchar[k] );
              break;
          }
        }
        appendChar( markupBuffer, quote );
      }
    }
    appendText( markupBuffer, ">" );
    if( name.equalsIgnoreCase( "P" ) )
      appendText( plainTextBuffer, "\r\n\r\n" );
    else if( name.equalsIgnoreCase( "BR" ) ||
             name.equalsIgnoreCase( "LI" ) ||
             name.equalsIgnoreCase( "DT" ) ||
             name.equalsIgnoreCase( "DD" ) ||
             name.equalsIgnoreCase( "UL" ) ||              
             name.equalsIgnoreCase( "H1" ) ||
             name.equalsIgnoreCase( "H2" ) ||
             name.equalsIgnoreCase( "H3" ) ||
             name.equalsIgnoreCase( "H4" ) ||
             name.equalsIgnoreCase( "H5" ) ||
             name.equalsIgnoreCase( "H6" ) ||
             name.equalsIgnoreCase( "H7" ) ||
             name.equalsIgnoreCase( "H8" ) ||
             name.equalsIgnoreCase( "H9" ) ||
             name.equalsIgnoreCase( "DIV" ) )
      appendText( plainTextBuffer, "\r\n" );
  }

  public void fireEndElement( String namespace,
                              String localName,
                              String name,
                              boolean isEmpty )
  {
    if( name.equalsIgnoreCase( "PRE" ) )
      preformatted = false;
    appendText( markupBuffer, "</" + name + ">" );
  }

  public void firePI( String contents ) 
  {
    appendText( markupBuffer, "<?" + contents + ">" );
  }

  public void fireComment( String comment ) 
  {
    appendText( markupBuffer, "<!--" + comment + "-->" );
  }

  public void fireSpecialSection( String type, String contents )
  {
    appendText( markupBuffer, "<![ " + type + " [" + contents + "]]>" );
  }

  public void fireMeta( String info )
  {
    appendText( markupBuffer, "<!" + info + ">" );
  }
}
