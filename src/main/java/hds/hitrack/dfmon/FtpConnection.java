package hds.hitrack.dfmon;

import elvovo.Firewall;
import elvovo.Ftps;
import elvovo.FtpsConnectionStatusEvent;
import elvovo.FtpsDirListEvent;
import elvovo.FtpsEndTransferEvent;
import elvovo.FtpsErrorEvent;
import elvovo.FtpsEventListener;
import elvovo.FtpsPITrailEvent;
import elvovo.FtpsSSLServerAuthenticationEvent;
import elvovo.FtpsSSLStatusEvent;
import elvovo.FtpsStartTransferEvent;
import elvovo.FtpsTransferEvent;
import elvovo.ElvoVoException;

import java.net.InetAddress;
import java.util.Date;
import java.util.TooManyListenersException;
import java.util.Vector;

/** An individual FTP Host defined by a call-home Agent. */
 final class FtpConnection
               extends  Transport
               implements FtpsEventListener  {

  private static final int TIMEOUT_MILLIS = 15000;
  private static final String MASKED_PASSWORD = "*****";
  /**
   * Shared by every FTP agent. connect() reloads the port range, SSL name and feature/option sets
   * only when the configuration was written after this time. It also reloads them on the first
   * connect, while portRangeConfig is still null.
   */
  private static Date lastConfigTime = new Date(0L);
  private static String portRangeConfig = null;
  private static String featureSet = "";
  private static String optionSet = "";
  /**
   * An agent has SSL selected exactly when its sslId equals this name. The form checkbox and
   * configure() both rely on that equality.
   */
  private static String sslName = "ACME FTP";

  private String userName;
  private String password;
  private String account;
  private String socksId;
  private String sslId;
  private String socksHost;
  private int    socksPort;
  private int    sslStartMode;
  private String host;
  private String localInterface;
  private InetAddress boundAddress;
  private int    port;
  private boolean passive;
  private boolean uploadMode;   /* true if files are Uploaded, false if Appended */

  private Ftps ftpsClient;


  /**
   * Reads every setting from configuration. Any CodedException disables call-home, and the fields
   * after the failing key stay null or zero.
   */
  FtpConnection(){
    try {
      port = Integer.parseInt( ConfigManager.getTextOrThrow("ftpPort"));

      host = ConfigManager.getTextOrThrow("ftpHost");
      userName = ConfigManager.getTextOrThrow("ftpUserName");
      password = ConfigManager.getTextOrThrow("ftpPassword");
      account = ConfigManager.getTextOrThrow("ftpAccount");

      socksId = ConfigManager.getTextOrThrow("FTPSocksId");
      sslId = ConfigManager.getTextOrThrow("ftpSslId");

      enabled = ConfigManager.getTextOrThrow("CallHomeEnabled").equalsIgnoreCase("yes");

      passive = ConfigManager.getTextOrThrow("ftpPassive").equalsIgnoreCase("yes");
      localInterface = ConfigManager.getStringOrThrow("DefaultIFace");
      boundAddress = null;

      // We no longer use firewall profiles, but expect these to be set directly...
      socksHost = ConfigManager.getTextOrThrow("FTPsoHost" );
      socksPort = Integer.parseInt( ConfigManager.getTextOrThrow("FTPsoPort" ));
      sslStartMode = ConfigManager.getIntOrDefault("FTPsslStartMode", 0);

    } catch (CodedException e){
      // Disabling here keeps a half-configured agent from being used.
      enabled = false;
      Logger.log(601, "UNABLE TO CREATE FTP CLIENT - "+ e);
    }
  }


  /** Build call home agent for the given host. */
  FtpConnection( String hostName) {
    // Unlike the no-argument constructor, a missing account becomes "" and an unset local
    // interface falls back to DefaultIFace.
    try {
      port = ConfigManager.getIntOrThrow( "ftpPort" );
      host = hostName;
      userName = ConfigManager.getStringOrThrow( "ftpUserName" );
      password = ConfigManager.getStringOrThrow( "ftpPassword" );
      account = ConfigManager.getStringOrDefault( "ftpAccount", "" );

      socksId = ConfigManager.getStringOrThrow( "FTPSocksId" );
      sslId = ConfigManager.getStringOrThrow( "FtpSslId" );

      enabled = ConfigManager.getStringOrThrow( "CallHomeEnabled"
                                                      ).equalsIgnoreCase( "yes" );
      passive = ConfigManager.getStringOrThrow( "ftpPassive"
                                             ).equalsIgnoreCase( "yes" );
      localInterface = ConfigManager.getStringOrThrow( "ftpLocalInterface" );
      // "NOT_SET" means no FTP-specific interface was stored, so the general DefaultIFace setting
      // is used.
      if( localInterface.equals( "NOT_SET" )){
     // Reference the old setting
        localInterface = ConfigManager.getStringOrThrow("DefaultIFace");
      }
      boundAddress = null;

      // We no longer use firewall profiles, but expect these to be set directly...
      socksHost = ConfigManager.getStringOrThrow( "FTPsoHost" );
      socksPort = ConfigManager.getIntOrThrow( "FTPsoPort" );
      sslStartMode = ConfigManager.getIntOrDefault( "FTPsslStartMode", 0 );

    } catch (CodedException e) {
      enabled = false;
      Logger.log( 15602, "FAILED TO CONFIGURE FTP CLIENT - " + e );
    }
  }


  /** Replace all TBS characters with the CRLF magic pair.
   * @param value - original value with embeddded TBS characters.
   * @param tbs - TBS character(s) to replace with CRLF magic pair.
   * @return String with TBS characters replaced by CRLF
   */
  private String replaceWithCrlf( String value, String tbs){
    // Null or empty tbs returns value unchanged. Every occurrence is replaced; e.g. tbs "~" turns
    // "a~b" into "a\r\nb".
    if( tbs == null  ||  tbs.length() < 1) return value; // Nothing to do...
    return value.replace( tbs, "\r\n");
  }


  /** Apply a configuration form to this connection. */
  @Override
  SettingValue configure( HttpRequest request){

    // Fields are assigned as they are parsed. So an early return for formError or
    // PasswordsNotMatched keeps the host, interface, port and user changes made before it.
    boolean updated = false;
    String  newParam = null;
    int     newValue = 0;

    newParam = request.getParam("cfg_ftphost");
    if( newParam != null  &&  ! host.equals( newParam)){
      updated = true;
      host = newParam;
    }

    // Parse local Interface
    newParam= request.getParam("cfg_ftpliface");
    if( newParam != null  &&  !localInterface.equals( newParam)){
      updated = true;
      localInterface = newParam;
    }

    newParam = request.getParam("cfg_ftpport");
    if( newParam != null){
      // An unparseable port keeps the current value, so it does not count as an update.
      try { newValue = Integer.parseInt( newParam);}
      catch( Exception e) { newValue = port; }

      if( newValue != port)   { updated = true; port = newValue; }
    }

    // Parse User ID
    newParam= request.getParam("cfg_ftpuser");
    if( newParam != null  &&  !userName.equals( newParam)){
      updated = true;
      userName = newParam;
    }

    String pass1 = request.getParam("cfg_ftppass1");
    String pass2 = request.getParam("cfg_ftppass2");
    // Both password boxes must be posted, even when unchanged.
    if( pass1 == null  || pass2 == null){
      return new SettingValue( "formError");

    }
    // To Change Password, Both Fields must agree !
    if( ( ( pass1.length() > 0)  &&  !pass1.equals(MASKED_PASSWORD) )
       |( (pass2.length() > 0)  &&  !pass2.equals(MASKED_PASSWORD) ) ){
      if( !pass1.equals(pass2)){
        return new SettingValue( "PasswordsNotMatched");
      }
      updated = true;
      password = pass1;
    }

    String checkParam = request.getParam("cfg_ftpPassive");
    // An unchecked checkbox posts no parameter, so null means not selected.
    boolean selected = "on".equalsIgnoreCase( checkParam );
    if( selected != passive) { updated = true; passive = selected; }

    // SOCKS fields are only read when SOCKS is already in use, matching the fields writeForm
    // outputs.
    if( usesSocks()){
      // Parse SOCKS (our version of a firewall)
      newParam = request.getParam("cfg_ftpsockshost");
      if( newParam != null   &&  !socksHost.equals( newParam) ){
        updated = true;
        socksHost = newParam;
      }

      newParam = request.getParam("cfg_ftpsocksport");
      if( newParam != null){
        try { newValue = Integer.parseInt( newParam);}
        catch( Exception e) { newValue = socksPort; }
        if( newValue != socksPort){ updated = true; socksPort = newValue; }
      }
    } // Process SOCKS options...

    // Parse SSL connection type
    checkParam = request.getParam("cfg_ftpSslId");
    boolean sslInUse = "on".equalsIgnoreCase( checkParam );
    // Turning SSL off stores "None" rather than an empty id.
    boolean currentState = sslName.equals( sslId );
    if( sslInUse != currentState){
      updated = true;
      if( sslInUse ){
        sslId = sslName;
      } else {
        sslId = "None";
      }
    }

    // Parse modified proxy entry (if any)
    ProxySettings proxySettings = new ProxySettings( request.getParam("cfg_proxyName"), false);
    // socksId is replaced only when the proxy form reports a change.
    if( proxySettings.updateFromRequest( request ) ){
      updated = true;
      socksId = proxySettings.getProxyName();
    }

    // save the base call home callType configuration
    if( super.configure( request).boolValue)  updated = true;

    return new SettingValue( updated);
  }


  /** True when socks field is set for FTP connectivity. */
  private boolean usesSocks(){
    // Needs a non-empty host and a non-negative port. A stored record under socksId of any type
    // but 3 turns SOCKS off, while no stored record leaves it on.
    if( socksHost == null  ||  socksHost.length() < 1) return false;
    if( socksPort < 0) return false;

    SecurityConfig fw = SecretStore.getItem( socksId );
    if( fw != null  &&  fw.getType() != 3 ) return false;

    return true;
  }
  

  /** Connect to this server prior to sending files . */
  @Override
  boolean connect(){

    // A blank id becomes "None" so the SecretStore lookups below use a fixed name.
    if( socksId == null  ||  socksId.trim().length() < 1) {
      socksId = "None";
    }

    String tbs = ConfigManager.getStringOrDefault( "escapeCRLF", "");

    SecurityConfig socksRecord = SecretStore.getItem( socksId );
    SecurityConfig sslRec = SecretStore.getItem( sslId );

    // Directly configured SOCKS host and port override the stored record with a temporary one.
    if( usesSocks() ){
      socksRecord = new SecuritySocks("tempName", socksHost, socksPort);
    }

    if( ConfigManager.isBeforeLastWrite( lastConfigTime ) || portRangeConfig == null){
      lastConfigTime = new Date();
      int portStart = ConfigManager.getIntOrDefault( "ActivePortStart", 50000);
      int portEnd = ConfigManager.getIntOrDefault( "ActivePortEnd", 50024);
      // With the defaults this gives "PortRange=50000-50024".
      portRangeConfig = "PortRange=" + portStart + '-'
                                     + portEnd;
      Logger.log( 15121, "Define "+ portRangeConfig );

      sslName = ConfigManager.getStringOrDefault( "FtpSslName", sslName );
      featureSet = ConfigManager.getStringOrDefault( "FeatureSet", "").toLowerCase();
      optionSet = ConfigManager.getStringOrDefault( "FtpOptionSet", "").toLowerCase();
    }
    // Recomputed on every connect from the cached, lower-cased sets. "ftpput" anywhere in either
    // set selects upload; otherwise files are appended.
    uploadMode = ( (featureSet.indexOf("ftpput") >= 0) ||
                    (optionSet.indexOf("ftpput") >= 0) );

    try {

      // Both records are checked before a client is built, so a missing one aborts with no history
      // entry.
      if( socksRecord == null ) {
        Logger.log( 15603, "SOCKS SECURITY INTERFACE " +
                      socksId +" NOT FOUND");
        return false;
      }

      if( sslRec == null) {
        Logger.log( 15604, "SSL SECURITY INTERFACE " +
                      sslId +" NOT FOUND");
        return false;
      }


      // A fresh client per connect, with this object receiving its events through the listener
      // methods below.
      ftpsClient = new Ftps();
      ftpsClient.setRuntimeLicense( ConfigManager.buildKey(1));
      ftpsClient.addFtpsEventListener( this );

      String suites = ConfigManager.getStringOrDefault( "CipherSuites", "" );
      if( suites.length() > 0 ){
        ftpsClient.config( "SSLEnabledCipherSuites=" + suites );
      }

      // Applied to every new client, since the range is cached only in this static string.
      ftpsClient.config( portRangeConfig ); // Specify range of acceptable listening ports

      ftpsClient.setRemoteHost( replaceWithCrlf( host, tbs ) );
      // Port 21 is not passed on; any other port is set explicitly.
      if( port != 21 ){
        ftpsClient.setRemotePort( port );
      }
      ftpsClient.setUser( replaceWithCrlf( userName, tbs ) );
      ftpsClient.setPassword( replaceWithCrlf( password, tbs ) );
      // The account is only sent when non-empty.
      if( account.length() > 0) {
        ftpsClient.setAccount( replaceWithCrlf( account, tbs ) );
      }
      ftpsClient.setPassive( passive );

      if(( !passive )
        &&  ConfigManager.isFlagSet( 2 )){
        String range = ftpsClient.config( "PortRange");
        Logger.log( 15422, "Using "+ range );
      }


      // A type 5 record supplies its own firewall; any other type uses the shared SecretStore
      // firewall.
      if( socksRecord.getType() == 5){
        ftpsClient.setFirewall( ((SecuritySocks)socksRecord).toFirewall());
      } else {
        //socksField not Anonymous, means Use Common Firewall...
        ftpsClient.setFirewall( SecretStore.firewall );
      }

      if( ConfigManager.isFlagSet( 2 ) ){
        Firewall curfw = ftpsClient.getFirewall();
        // The firewall password is never logged, only the mask.
        Logger.log( 15419, "Firewall:: Host: " + curfw.getHost()
                         + ", Type: " + curfw.getFirewallType()
                         + ", Port: " + curfw.getPort()
                         + ", User: " + curfw.getUser()
                         + ", Password: " + MASKED_PASSWORD );
      }
      // Only an SSL record of type 7 uses the configured start mode (default 0); every other
      // record uses mode 3.
      if( sslRec.getType() == 7) {
        ftpsClient.setSSLStartMode( sslStartMode );
      } else {
        ftpsClient.setSSLStartMode( 3 );
      }
      InetAddress[] addressList = HostIpEntry.selectAddresses(localInterface, boundAddress);

      // With "-any-" or without "uselocal" in the option set, an unbound logon is tried first. If
      // it fails, the explicit addresses below are still tried.
      if( (  localInterface != null && localInterface.equalsIgnoreCase("-any-"))
         || ( optionSet.indexOf("uselocal")<0)) try {
        ftpsClient.setLocalHost("");
        ftpsClient.logon();
        return true;
      } catch( ElvoVoException eb) {
        Logger.log( 15610, "Failed to connect using any local interface " + eb );
      }

      // Addresses are tried in order, logging off before each retry after the first. The first
      // success is kept in boundAddress and handed to selectAddresses on the next connect.
      for( int ix = 0; ix < addressList.length; ix++) try {
        if( ( ix > 0) ) {
          ftpsClient.logoff();
        }
        ftpsClient.setLocalHost(addressList[ix].getHostAddress());
        ftpsClient.logon();
        boundAddress = addressList[ix];
        return true;
      } catch( ElvoVoException listInner ){
        if( ConfigManager.isFlagSet( 2 ) ){
          Logger.log( 15410, "Failed to connect using local interface " + addressList[ix].getHostAddress() );
        }
      }

    } catch( ElvoVoException all ) {
      Logger.log( 15505, "Failed to find FTP server - " + all );
      writeHistoryEntry( "CONNECT FAIL", "failed to find FTP server", null);
      return false;

    } catch( TooManyListenersException e){
      Logger.log( 15608, "TOO MANY FTP LISTENERS");
      writeHistoryEntry( "CONNECT FAIL", "Too Many FTP Listeners", null);
      return false;
    }

    // Reached when every address failed or the list was empty.
    writeHistoryEntry( "CONNECT FAIL", "No FTP Command Connection", null);
    return false;
  }  // End connect()..


  /** Number of connections this agent makes through the given interface. */
  @Override
  protected int sendCount(String iface){
    if( iface == null) return 0;
    // Only the SOCKS id this agent uses counts as one connection.
    if( iface.equals( socksId )) {
      return 1;       // one connection using this SOCKS server
    } else {
      return 0;       // not Relevant for simple Ethernet
    }
  }  // End sendCount()..


  /** Close the appropriate FTP connections. */
  @Override
  void finishSend(){
    try {
      // Closes the client made by the last connect(). A failure is only logged.
      ftpsClient.logoff();
    } catch ( ElvoVoException ex) {
      Logger.log( 15506, "Failed to DisConnect: "+ex );
    }
  }


  /** Describe the Destination of this call home. */
  @Override
  String getDestination(){
    return HtmlService.escapeHtml(host + ':' + port + '/' + userName);
  }


  /** Write The form for this Call_home agent */
  @Override
  void writeForm( StringBuffer  html ){

    String passField = "NOT_SET";
    try {
      // Set field to value currently stored in the configuration
      passField = ConfigManager.getTextOrThrow( "FTPpassword" );
    } catch (CodedException e) {
      passField = "NOT_SET";
    }

    // When the in-memory password matches the stored one, both boxes are left empty; otherwise
    // both show the mask. configure() treats either as unchanged.
    if( passField.equals( password ) ){
      // Remove password indication, so it will be reset if form is Submitted.
      passField = "";
    } else {
      // Not set yet, clear previous attempt, and display initial mask
      passField = MASKED_PASSWORD;
    }

    html.append( "<p>Detail configuration for FTP Agent selected in list above.</p>");

    html.append( "<p><table>\n");

    // Host
    html.append( "<tr> <th>HDS Host:</th>");
    html.append( "<td><input type=\"text\" name=\"cfg_ftphost\" value=\"" + HtmlService.escapeHtml( host ));
    html.append( "\" size=\"40\"></input></td></tr>\n");

    html.append("<th>Local Interface:</th> <td><select name=\"cfg_ftpliface\">");
    html.append( NetworkInterfaceOptions.buildInterfaceOptions( localInterface ) );
    html.append( "</select></td></tr>\n");

    // FTP Port
    html.append( "<tr> <th>Port:</th>");
    html.append( "<td><input type=\"text\" name=\"cfg_ftpport\" value=\"" + port);
    html.append( "\" size=\"6\" maxlength=\"6\"></input></td></tr>\n");

    // UserName
    html.append( "<tr> <th>UserName:</th>");
    html.append( "<td><input type=\"text\" name=\"cfg_ftpuser\" value=\"" + HtmlService.escapeHtml( userName ));
    html.append(  "\" size=\"40\"></input></td></tr>\n");

    // UserName - Password
    html.append( "<tr> <th>Host Password:</th>");
    html.append( "<td><input type=\"password\" name=\"cfg_ftppass1\" value=\"" + passField + "\"");
    html.append(  " size=\"20\"></input>");
    html.append( "<input type=\"password\" name=\"cfg_ftppass2\" value=\"" + passField + "\"");
    html.append(  " size=\"20\"></input></td></tr>\n");

    // Passive Mode, use SSL...
    html.append( "<tr> <th>Modes:</th>");
    html.append( "<td>Passive: <input type=\"checkbox\" name=\"cfg_ftppassive\"");
    if( passive ) {
      html.append(  " checked ");
    }
    html.append(  "></input>");

    // UsingSSL...
    html.append( "Use SSL:" );
    html.append( "<input type=\"checkbox\" name=\"cfg_ftpSslId\""
                + "onClick=\"top.setFtpSslPort(this.form)\"" );
    if( sslName.equals( sslId )){
      html.append( " checked ");
    }
    html.append( "></input></td></tr>\n");

    // SOCKS fields appear only when SOCKS is in use; otherwise the proxy form is written, which
    // configure() reads back through cfg_proxyName.
    if( usesSocks()){
      // Socks Host
      html.append( "<tr> <th>SOCKS Host:</th>");
      html.append( "<td><input type=\"text\" name=\"cfg_ftpsockshost\" value=\"" + HtmlService.escapeHtml( socksHost ));
      html.append( "\" size=\"40\"></input></td></tr>\n");

      // Socks Port
      html.append( "<tr> <th>SOCKS Port:</th>");
      html.append( "<td><input type=\"text\" name=\"cfg_ftpsocksport\" value=\"" + socksPort);
      html.append( "\" size=\"6\" maxlength=\"6\"></input></td></tr>\n");

    } else{
      // Insert Proxy form template
      ProxySettings currentProxy = new ProxySettings( socksId, false );
      html.append( currentProxy.toHtmlForm() );
    }
    super.writeForm( html);

    html.append( "<p>Passwords must be entered twice, in adjacent boxes, where required.</p>\n");
  } // end writeForm()...


  /** Return Configuration data for display in a common table. */
  @Override
  String getTypeName(){

    StringBuilder tmp = new  StringBuilder( 80 );
    tmp.append( "FTP" );
    if( enabled ) {   tmp.append( ":            "); }
    else {                    tmp.append( " (disabled): "); }

    tmp.append( host );
    tmp.append( " (" + userName + ':' + port
                + '/' + MASKED_PASSWORD );

    if( account != null  &&  account.length() > 0 ){
      tmp.append( ':' + account );
    }
    tmp.append( ") "+ localInterface );

    if( socksId != null  &&  socksId.length() > 0 ){
      tmp.append( " socksId("+ socksId + ')' );
    }

    if( sslId != null  &&  sslId.length() > 0 ) {
      tmp.append( " sslId(" + sslId + ')' );
    }

    if( passive) {
      tmp.append( " passive");
    } else {
      tmp.append( " active");
    }
    return tmp.toString();
  }


  /** Return more specific Type code. 
   * With FTP, this will reflect if it is a secure connection at this host...
  **/
  @Override
  String getCallType(){
    return sslId;
  }

  /** Name of destination Host or directory for this agent. */
  @Override
  String getAgentName(){
    return host;
  }

  /** Type of Destination Host Used in History Entries. */
  @Override
  String getAgentType(){
    return "FTP";
  }


  /** Send file to designated recipients. */
  @Override
  boolean sendFile( ReportFile report){

    String localPath  = report.getField( 9 );
    String remotePath = report.getField( 8 );
    // A remote name with no dot gets ".<SiteID>" appended; e.g. "report" with SiteID "A1" becomes
    // "report.A1". A dot anywhere in the path, even in a directory name, prevents this.
    if( remotePath.indexOf( '.') < 0) {
      remotePath = remotePath +'.'+ ConfigManager.getStringOrDefault( "SiteID", "NOT_SET");
    }
    try {

      // Relies on a successful connect() having created ftpsClient.
      ftpsClient.setTransferMode( 2 );
      ftpsClient.setLocalFile( localPath );
      ftpsClient.setRemoteFile( remotePath );
      if( uploadMode ) {
        ftpsClient.upload();
      } else {
        ftpsClient.append();
      }

    } catch( ElvoVoException ex) {
      Logger.log( 15507, "Failed to Upload report ["+localPath +"]: "+ ex);
      writeHistoryEntry( "SEND FAIL","Failed to Upload file ", report);
      return false;
    }
    Logger.log( 15109, "File Transfer of "+ localPath
                                          +" to "+ remotePath
                                          +" Successful" );
    writeHistoryEntry( "SEND OK","File Transfer Successful", report);
    return true;
  }


  /** Write  Static configuration Data as properties. */
  @Override
  void collectInto( Vector vec ){
    String tmp = null;
    String On_Off = "no";
    if( enabled)  On_Off = "yes";

    if( passive)          tmp = "yes";
    else                  tmp = "no";
    vec.addElement( "FTPport          = "+ port);
    vec.addElement( "FTPuserName      = "+ userName);
    vec.addElement( "FTPpassword      = "+ password);
    vec.addElement( "FTPpassive       = "+ tmp);    // Yes or No
    vec.addElement( "FTPlocalInterface= "+ localInterface);

    // SOCKS host and port are written only while SOCKS is in use.
    if( usesSocks() ){
      vec.addElement( "FTPsoHost        = "+ socksHost);
      vec.addElement( "FTPsoPort        = "+ socksPort);
    }
    vec.addElement( "FTPSocksId       = "+ socksId);
    vec.addElement( "FTPSslId         = "+ sslId );
    vec.addElement( "CallHomeEnabled  = "+ On_Off);
    vec.addElement( "FTPhost          = "+ host );
  }


  /** Called to indicate an event has occurred during the connection.
   * @param args - Information that comes with the event.
   */
  public void connectionStatus( FtpsConnectionStatusEvent args) {
    if( ConfigManager.isFlagSet( 2 ) ) {
      Logger.log(15411, "FTP Connection Event: " + args.connectionEvent +
                            ", " + args.description +
                            " [" + args.statusCode + ']');
    }
  }

  /** Called for each directory entry on the FTP server. Not used. */
  public void dirList( FtpsDirListEvent args) {
  }

  /** Called when a file transfer has ended. */
  public void endTransfer( FtpsEndTransferEvent args) {
    if( ConfigManager.isFlagSet( 2 ) ) {
      Logger.log( 15412, "FTP Transfer Completed" );
    }
  }


  /** Called every time a communication error occurs; logs the error code and description. */
  public void error( FtpsErrorEvent args) {
    Logger.log( 15513, "FTP Error: ("+ args.errorCode +") - "+ args.description );
  }


  /** For PITrail Events, log if Verbose Flag is set */
  public void PITrail( FtpsPITrailEvent args) {

    if(  ConfigManager.isFlagSet( 2 ) ){
      int logCode = 15499;
      // Direction 0 and 1 get their own codes and everything else gets 15416, so the initial 15499
      // is always replaced.
      switch( args.direction ){
        case 0:
          logCode = 15415; break;
        case 1:
          logCode = 15414; break;
        default: logCode = 15416;
      }
      Logger.log(logCode, args.message);
    }

  }

  /** Fired immediately after the server's SSL certificate is received.*/
  public void SSLServerAuthentication( FtpsSSLServerAuthenticationEvent args) {
    if( ConfigManager.isFlagSet( 2 )) {
    Logger.log(15417, "SSL Authenticate:  Issuer: " + args.certIssuer +
                          ",  Subject: " + args.certSubject +
                          ",  Status: " + args.status +
                          ",  Accept? " + args.accept);
    }
  }

  /** Called to relay SSL status changes. */
  public void SSLStatus( FtpsSSLStatusEvent args) {
    if( ConfigManager.isFlagSet( 2 ) ) {
      Logger.log(418, "SSL Status: " + args.message);
    }
  }

  /** Called when a file transfer has started. */
  public void startTransfer( FtpsStartTransferEvent args) {
    // Logged even when flag 2 is not set, unlike the end of a transfer.
    Logger.log( 15420, "FTP Transfer Started" );
  }

  /** Fires once for every block of text transferred in ASCII transfer modes.
   * Not used by this application.
   */
  public void transfer( FtpsTransferEvent args) {
  }
} // End CallHome FTP Socket agent...
