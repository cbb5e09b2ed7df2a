/*
 * Sends report files to a remote server over HTTPS as one kind of Transport, and lets an operator
 * edit its settings through an HTML form. Settings are read at construction, changed by configure
 * from request parameters, and shown back by writeForm, getTypeName and collectInto. connect must
 * run before sendFile, because it builds the HTTPS client, chooses the auth scheme, proxy or
 * firewall and local address, and may fetch a pre-authentication page. sendFile copies the report
 * to a temporary file while rewriting a transfer-type marker, uploadFile then PUTs that copy, and
 * finishSend sets the client unconnected. The same instance is registered as the client's event
 * listener, so its handlers log events and may accept a rejected server certificate that matches a
 * configured pattern.
 */
package hds.hitrack.dfmon;

import elvovo.Firewall;
import elvovo.Https;
import elvovo.HttpsConnectedEvent;
import elvovo.HttpsConnectionStatusEvent;
import elvovo.HttpsDisconnectedEvent;
import elvovo.HttpsEndTransferEvent;
import elvovo.HttpsErrorEvent;
import elvovo.HttpsEventListener;
import elvovo.HttpsHeaderEvent;
import elvovo.HttpsRedirectEvent;
import elvovo.HttpsSSLServerAuthenticationEvent;
import elvovo.HttpsSSLStatusEvent;
import elvovo.HttpsSetCookieEvent;
import elvovo.HttpsStartTransferEvent;
import elvovo.HttpsStatusEvent;
import elvovo.HttpsTransferEvent;
import elvovo.ElvoVoException;
import elvovo.Proxy;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.Date;
import java.util.TooManyListenersException;
import java.util.Vector;

final class HttpsTransport extends Transport
implements HttpsEventListener {
   /**
    * Shown instead of the real password in forms and logs; configure treats a box holding exactly
    * this text as unchanged.
    */
   private static final String passwordMask = "*****";
   /**
    * Default for missing settings; writeForm and the certificate check also compare against it to
    * mean "not configured".
    */
   private static final String unsetValue = "NOT_SET";
   private static final int defaultPort = 53000;
   /**
    * These three caches are static, so they are shared by every instance and read from Settings
    * only on first use; later edits to those settings are not seen until restart.
    */
   private static String localFlag = null;
   private static String preAuthMode = null;
   private static String certRegex = null;
   private String host;
   static final String protocolName = "HTTPS";
   private int port;
   private String userName;
   private String password;
   /**
    * Name of the security configuration looked up through Initializer; also reported by
    * getCallType and matched in sendCount.
    */
   private String socksId;
   private String socksHost;
   /**
    * A negative port turns SOCKS off in isSocksEnabled; the lenient constructor defaults it to -1.
    */
   private int socksPort;
   private String authScheme;
   private String localInterface;
   /**
    * Remembers the address that last succeeded in connect and is passed back to
    * HostIpEntry.selectAddresses on the next attempt.
    */
   private InetAddress localAddress;
   /**
    * Stays null until connect succeeds far enough to build a client, so finishSend and uploadFile
    * depend on a prior connect.
    */
   private Https httpsClient;
   /**
    * The array index is the code passed to setAuthScheme, so the order matters; index 0, "basic",
    * is also the fallback for unknown names.
    */
   private static final String[] authSchemes =
      {"basic", "digest", "proprietary", "none", "ntlm"};


   /**
    * Strict constructor: each setting must exist, and the first ConfigException disables the
    * transport, leaving fields not yet read at their Java defaults (null or 0).
    */
   HttpsTransport() {
      try {
         port = Integer.parseInt(Settings.getTextOrThrow("httpsPort"));
         host = Settings.getTextOrThrow("httpsHost");
         userName = Settings.getTextOrThrow("ftpUserName");
         password = Settings.getTextOrThrow("ftpPassword");
         socksId = Settings.getTextOrThrow("FTPSocksId");
         authScheme = Settings.getTextOrThrow("HttpsAuthScheme");
         enabled = Settings.getTextOrThrow("CallHomeEnabled").equalsIgnoreCase(
         "yes");
         localInterface = Settings.getStringOrThrow("DefaultIFace");
         localAddress = null;
         socksHost = Settings.getTextOrThrow("FTPsoHost");
         socksPort = Integer.parseInt(Settings.getTextOrThrow("FTPsoPort"));
      } catch (ConfigException e) {
         enabled = false;
         Log.log(53601, "UNABLE TO CREATE HTTP(s) CLIENT - " + e);
      }
   }


   /**
    * Lenient constructor: the host is supplied and every other value falls back to a default, so
    * it is only disabled when CallHomeEnabled is not "yes" (the default is "no").
    */
   HttpsTransport(String aHost) {
      port = Settings.getIntOrDefault("httpsPort", 80);
      host = aHost;
      userName = Settings.getStringOrDefault("ftpUserName", unsetValue);
      password = Settings.getStringOrDefault("ftpPassword", unsetValue);
      socksId = Settings.getStringOrDefault("FTPSocksId", "");
      authScheme = Settings.getStringOrDefault("HttpsAuthScheme", "basic");
      enabled = Settings.getStringOrDefault("CallHomeEnabled", "no")
      .equalsIgnoreCase("yes");
      localInterface = Settings.getStringOrDefault("ftpLocalInterface",
      unsetValue);
      // ftpLocalInterface takes precedence; DefaultIFace is consulted only when that setting is
      // absent.
      if (localInterface.equals(unsetValue)) {
         localInterface = Settings.getStringOrDefault("DefaultIFace",
         "No Local IF");
      }
      localAddress = null;
      socksHost = Settings.getStringOrDefault("FTPsoHost", "");
      socksPort = Settings.getIntOrDefault("FTPsoPort", -1);
   }

//----------- worker methods
   private String replaceNewlineMarker(String content, String marker) {
      // A null or empty marker leaves content as is; otherwise each marker becomes CR LF, e.g.
      // with marker "~", "a~b" becomes "a", CR, LF, "b".
      if (marker != null && marker.length() >= 1)
         return content.replace(marker, "\r\n");

      return content;
   }

//------------ service method

   @Override
   SettingValue configure(HttpRequest service) {

      // An absent parameter leaves its field alone; each real change sets modified, which becomes
      // the returned SettingValue unless an error value is returned first.
      boolean modified = false;
      String aHost = service.getParam("cfg_httpshost");
      if (aHost != null && !host.equals(aHost)) {
         host = aHost;
         modified = true;
      }
      String interfaceName = service.getParam("cfg_httpsliface");
      if (interfaceName != null &&
      !localInterface.equals(interfaceName)) {
         localInterface = interfaceName;
         modified = true;
      }
      // A non-numeric port falls back to the current port, so it registers as no change rather
      // than an error.
      String portValue = service.getParam("cfg_httpsport");
      if (portValue != null) {
         int portNumber;
         try {
            portNumber = Integer.parseInt(portValue);
         } catch (Exception e) {
            portNumber = port;
         }
         if (portNumber != port) {
            port = portNumber;
            modified = true;
         }
      }
      String someText = service.getParam("cfg_ftpuser");
      if (someText != null && !userName.equals(someText)) {
         userName = someText;
         modified = true;
      }
      String pass1 = service.getParam("cfg_ftppass1");
      String pass2 = service.getParam("cfg_ftppass2");
      // Both password boxes must be present; returning "formError" here skips the proxy, SOCKS and
      // superclass steps, though host, interface, port and user changes above already stay
      // applied.
      if (pass1 == null || pass2 == null) {
         return new SettingValue("formError");
      }

      // A change is attempted only when either box holds something other than empty or the mask;
      // then both must match. For example, "" and "" or the mask in both is no change, while "x"
      // and the mask yields PasswordsNotMatched.
      if (pass1.length() > 0 && !pass1.equals(passwordMask) ||
      pass2.length() > 0 && !pass2.equals(passwordMask)) {
         if (!pass1.equals(pass2))
            return new SettingValue("PasswordsNotMatched");

         password = pass1;
         modified = true;
      }

      // When updateFromRequest reports true, the selected proxy's name becomes the new socksId.
      ProxySettings selectedProxy =
         new ProxySettings(service.getParam("cfg_proxyName"), true);
      if (selectedProxy.updateFromRequest(service)) {
         socksId = selectedProxy.getProxyName();
         modified = true;
      }


      // Runs after socksId may have changed above, so the SOCKS fields are read only if the
      // updated configuration still enables SOCKS, matching the branch writeForm used.
      if (isSocksEnabled()) {
         someText = service.getParam("cfg_ftpsockshost");
         if (someText != null && !socksHost.equals(someText)) {
            socksHost = someText;
            modified = true;
         }
         portValue = service.getParam("cfg_ftpsocksport");
         if (portValue != null) {
            int socksPortNumber;
            try {
               socksPortNumber = Integer.parseInt(portValue);
            } catch (Exception e) {
               socksPortNumber = socksPort;
            }
            if (socksPortNumber != socksPort) {
               socksPort = socksPortNumber;
               modified = true;
            }
         }
      }

      // The superclass handles its own form fields; its change flag is ORed into ours.
      if (super.configure(service).boolValue)
         modified = true;

      return new SettingValue(modified);
   }


   /**
    * True only when a SOCKS host is set, the port is non-negative, and socksId either names no
    * security configuration or one whose type is 3.
    */
   private boolean isSocksEnabled() {
      if (socksHost == null || socksHost.length() < 1)
         return false;
      if (socksPort < 0)
         return false;

      SecurityConfig security = Initializer.getItem(socksId);
      if (security == null || security.getType() == 3) {
         return true;
      }
      return false;
   }

//------------- overrides of Transport

   @Override
   boolean connect() {
      // The newline marker is re-read on every connect and applied to host, user and password
      // below.
      String escape = Settings.getStringOrDefault("escapeCRLF", "");
      SecurityConfig security = Initializer.getItem(socksId);

      // Host/port SOCKS settings override any configuration found under socksId by building a
      // temporary SecuritySocks.
      if (isSocksEnabled()) { // build SOCKS settings from host/port
         security = new SecuritySocks("tempName", socksHost, socksPort);
      }

      try {
         // Null means socksId names no known configuration and SOCKS is not enabled; connect fails
         // before a client is built.
         if (security == null) {
            Log.log(53603, "SOCKS SECURITY INTERFACE " +
            socksId + " NOT FOUND");
            return false;
         }
         // A fresh client is created on each connect with this instance as listener; registration
         // can throw TooManyListenersException, handled below.
         httpsClient = new Https();
         httpsClient.addHttpsEventListener(this);
         httpsClient.setRuntimeLicense(Settings.buildKey(1));

         int authCode = 0;  // basic

         // Case-insensitive match, e.g. "NTLM" gives code 4; an unknown name keeps code 0
         // ("basic").
         for (int i = 0; i < authSchemes.length; i++) {
            if (authSchemes[i].equalsIgnoreCase(authScheme)) {
               authCode = i;
               break;
            }
         }
         if (authCode != 0) {
            Log.log(117, "Using Scheme: " +
            authSchemes[authCode]);
         }
         httpsClient.setAuthScheme(authCode);
         String cipherSuites = Settings.getStringOrDefault("CipherSuites", "");
         // Cipher suites are passed to the client only when the setting is non-empty.
         if (cipherSuites.length() > 0) {
            httpsClient.config("SSLEnabledCipherSuites=" + cipherSuites);
         }
         StringBuilder urlPath;
         urlPath = new StringBuilder(40);
         urlPath.append("https://");
         urlPath.append(replaceNewlineMarker(host, escape));
         if (port != 443) { // specify non-default port
            urlPath.append(':');
            urlPath.append(port);
         }
         urlPath.append('/');

         httpsClient.setURL(urlPath.toString());
         httpsClient.setUser(replaceNewlineMarker(userName, escape));
         httpsClient.setPassword(replaceNewlineMarker(password, escape));

//-------------- perhaps we need to overcome a firewall

         switch (security.getType()) {
            // Type 8 configurations are cast to ProxySecurity and converted to a proxy; the debug
            // log masks the password.
            case 8:
               httpsClient.setProxy(((ProxySecurity)security).toProxy());
               if (Settings.isFlagSet(0)) {
                  Proxy proxy = httpsClient.getProxy();
                  if (proxy == null)
                     Log.log(53405, "HTTPs Proxy:: NULL");
                  else
                     Log.log(53405, "HTTPs Proxy:: Host: " +
                        proxy.getServer() + ", Port: " + proxy.getPort() + ", User: " +
                        proxy.getUser() + ", Password: " + passwordMask +
                        ", SSL?: " + proxy.getSSL() + ", AuthScheme: " + proxy.getAuthScheme());
               }
               break;
            // Type 5 configurations are cast to SecuritySocks and converted to a firewall.
            case 5:
               httpsClient.setFirewall(((SecuritySocks)security).toFirewall());
               if (Settings.isFlagSet(0)) {
                  Firewall fw = httpsClient.getFirewall();
                  Log.log(53405, "Firewall:: Host: " +
                     fw.getHost() + ", Type: " + fw.getFirewallType() + ", Port: " +
                     fw.getPort() + ", User: " + fw.getUser() + ", Password: " +
                     passwordMask);
               }
               break;
            default:
               // Any other type uses the shared firewall held by Initializer.
               httpsClient.setFirewall(Initializer.firewall);
               break;
         }

         // now connect to servers, ensure that we bind to our chosen
         // local interface and address.  Use routing flag

         boolean connected = false;
         if (localFlag == null)
            localFlag = Settings.getStringOrDefault("HttpsLocal", "false");

         // Candidate local addresses are tried in turn until one is accepted.
         InetAddress addresses[] =
            HostIpEntry.selectAddresses(localInterface, localAddress);


         // Stops at the first address whose setLocalHost does not throw; when HttpsLocal is not
         // "true" the first address is accepted without binding, yet still remembered. An empty
         // list leaves connected false and connect returns false.
         for (int i = 0; !connected && i < addresses.length; i++) {
            try {
               if ("true".equalsIgnoreCase(localFlag)) {
                  httpsClient.setLocalHost(addresses[i].getHostAddress());
               }
               localAddress = addresses[i]; // remember success
               connected = true;
            } catch (ElvoVoException ex) {
               if (Settings.isFlagSet(2))
                  Log.log(53406, "Failed to connect using local interface " +
                  addresses[i].getHostAddress());
            }
         }

         if (!connected)
            return connected;

         // optionally request a pre-authentication page from the server
         if (preAuthMode == null)
            preAuthMode =
               Settings.getStringOrDefault("HttpsPreAuth", "No").toLowerCase();
         // && binds tighter than ||, so "yes" always pre-authenticates, while "conditional" does
         // so only when the security type is not 3.
         if ("yes".equals(preAuthMode) ||
         "conditional".equals(preAuthMode) &&
         security.getType() != 3) {
            String preAuthUrl = urlPath.toString() + "Preauth.htm";
            Log.log(53117, "Pre-Authenticate this transport: " + preAuthUrl);
            try {
               httpsClient.setLocalFile(null);
               // Exceptions from the GET are swallowed; the status line is still logged and
               // connect returns true regardless.
               httpsClient.get(preAuthUrl);
            } catch (ElvoVoException e) {
            }
            Log.log(53118, "Pre-Authenticate Status: " +
            httpsClient.getStatusLine());
         }
         return true;

      } catch (ElvoVoException e) {
         // Client failures and listener registration failures are both logged and recorded in the
         // send history before connect returns false.
         Log.log(53507, "Failed to find HTTPs server - " + e);
         writeHistoryEntry("CONNECT FAIL", "failed to find HTTPs server", null);
      } catch (java.util.TooManyListenersException e) {
         Log.log(53608, "TOO MANY HTTPs LISTENERS");
         writeHistoryEntry("CONNECT FAIL", "Too Many HTTPs Listeners", null);
      }

      return false;

   }

//------------ support methods for create pulldown (security config)

   @Override
   protected int sendCount(String key) {
      // Reports 1 when the given security configuration name is the one this transport uses,
      // otherwise 0; a null key counts 0.
      if (key == null)
         return 0;
      if (key.equals(socksId))
         return 1;
      else
         return 0;
   }

//------------- other overrides

   @Override
   void finishSend() {
      // Errors while setting the client unconnected are only logged.
      try {
         httpsClient.setConnected(false);
      } catch (ElvoVoException ex3) {
         Log.log(53509, "Failed to DisConnect: " + ex3);
      }
   }


   @Override
   String getDestination() {
      // For example, host "srv", port 443 and user "u1" give "srv:443/u1", HTML-escaped.
      return HtmlService.escapeHtml(host + ':' + port + '/' + userName);
   }

// ----------------- configuration support

   @Override
   void writeForm(StringBuffer buffer) {
      String showPassword;
      try {
         // Password boxes start empty when the current password equals the FTPpassword setting and
         // hold the mask otherwise; configure treats either as no change, so resubmitting an
         // untouched form keeps the password.
         showPassword = Settings.getTextOrThrow("FTPpassword");
      }
      catch (ConfigException e) {
         showPassword = unsetValue;
      }
      if (showPassword.equals(password))
         showPassword = "";
      else
         showPassword = passwordMask;

      buffer.append(
         "<p>Detail configuration for HTTP(s) Agent selected in list above.</p>");
      buffer.append("<p><table>\n");
      buffer.append("<tr> <th>HDS Host:</th>");
      // Input names match the parameters configure reads, so a posted form maps back onto these
      // fields.
      buffer.append("<td><input type=\"text\" name=\"cfg_httpshost\" value=\"" +
      HtmlService.escapeHtml(host));
      buffer.append("\" size=\"40\"></input></td></tr>\n");
      buffer.append("<th>Local Interface:</th> <td><select name=\"cfg_httpsliface\">");
      buffer.append(NetworkInterfaceOptions.buildInterfaceOptions(localInterface));
      buffer.append("</select></td></tr>\n");
      buffer.append("<tr> <th>Port:</th>");
      buffer.append("<td><input type=\"text\" name=\"cfg_httpsport\" value=\"" +
      port);
      buffer.append("\" size=\"6\" maxlength=\"6\"></input></td></tr>\n");
      buffer.append("<tr> <th>UserName:</th>");
      buffer.append("<td><input type=\"text\" name=\"cfg_ftpuser\" value=\"" +
      HtmlService.escapeHtml(userName));
      buffer.append("\" size=\"40\"></input></td></tr>\n");
      buffer.append("<tr> <th>Password:</th>");
      buffer.append("<td><input type=\"password\" name=\"cfg_ftppass1\" value=\"" +
      showPassword + "\"");
      buffer.append(" size=\"20\"></input>");
      buffer.append(
         "<input type=\"password\" name=\"cfg_ftppass2\" value=\"" + showPassword + "\"");
      buffer.append(" size=\"20\"></input></td></tr>\n");

      // Shows direct SOCKS host/port fields when they are in use, otherwise the proxy selection
      // form, mirroring configure.
      if (isSocksEnabled()) {
         buffer.append("<tr> <th>Proxy Host:</th>");
         buffer.append(
            "<td><input type=\"text\" name=\"cfg_ftpsockshost\" value=\"" +
            HtmlService.escapeHtml(socksHost));
         buffer.append("\" size=\"40\"></input></td></tr>\n");
         buffer.append("<tr> <th>Proxy Port:</th>");
         buffer.append(
            "<td><input type=\"text\" name=\"cfg_ftpsocksport\" value=\"" +
            socksPort);
         buffer.append("\" size=\"6\" maxlength=\"6\"></input></td></tr>\n");
      } else {
         buffer.append(new ProxySettings(socksId, true).toHtmlForm());
      }

      super.writeForm(buffer);
      buffer.append(
         "<p>Passwords must be entered twice, in adjacent boxes, where required.</p>\n");
   }


   @Override
   String getTypeName() {
      StringBuilder buffer = new StringBuilder(80);
      buffer.append(protocolName);
      if (enabled)
         buffer.append(":          ");
      else
         buffer.append(" (disabled): ");
      buffer.append(host);
      buffer.append(" (" + userName + ':' + port + '/' + passwordMask + ')');
      buffer.append(' ' + localInterface);
      if (socksId != null && socksId.length() > 0) {
         buffer.append(" proxyId(" + socksId + ')');
      }
      return buffer.toString();
   }


   @Override
   String getCallType() {
      return socksId;
   }


   @Override
   String getAgentName() {
      return host;
   }


   @Override
   String getAgentType() {
      return protocolName;
   }


   @Override
   boolean sendFile(ReportFile reportFile) {
      // Field 9 holds the local path of the report; field 8, read later, holds the remote name.
      String attachedFile = reportFile.getField(9);
      File attached = new File(attachedFile);

      // The copy goes into ftpDirectory under a name built from the current time, so it is
      // distinct from the attached report.
      String destinationFile = "https" +
         DateUtil.formatDate(new Date(), DateUtil.COMPACT_TIME) + ".tmp";	       // timestamped temporary name

      String full_destination = ftpDirectory + File.separatorChar + destinationFile;
      File destination = new File(full_destination);

      try (InputStream inStream = new BufferedInputStream(new FileInputStream(attached));
         OutputStream outStream =
            new BufferedOutputStream(new FileOutputStream(destination))) {
         Log.log(53110, "Copying " + attachedFile + " to " +
         full_destination);
         // The first getOffset bytes are copied unchanged in a single read; the transfer-type
         // marker is expected right after them.
         int skipCount = reportFile.getOffset();
         if (skipCount > 0) {
            byte[] buffer  = new byte[skipCount];
            outStream.write(buffer, 0, inStream.read(buffer));
         }
      // this *should* be the start of normal data
         String failedMarker = null;
         byte[] characters = new byte[1000];
         // The marker is checked only when there is an offset, and only on the first chunk after
         // it.
         boolean markerExpected = skipCount > 0;

         // Copies in 1000-byte chunks while available() reports data, stopping after the first
         // chunk that fails the marker check.
         while (inStream.available() > 0 && failedMarker == null) {
            int numberRead = inStream.read(characters);
            if (markerExpected) {
               markerExpected = false; // expect at most once per report
               // Binary reports must start with 'F' here, which is overwritten with 'H'.
               if (reportFile.isBinary()) {
                  if (characters[0] == (byte)'F')
                     characters[0] = 'H';
                  else
                     failedMarker = "FAILED BINARY MARKER [" +
                     (char)characters[0] + ']';
               } else {  // allow for XML tags
                  // Text reports must start with the 27-character FTP tag; the HTTPS tag is also
                  // 27 characters, so the swap keeps the length and byte count the same.
                  String lineStart =
                     new String(characters, 0, "<XferType>FTP   </XferType>".length());
                  byte[] replacement = new byte[0];
                  if ("<XferType>FTP   </XferType>".equals(lineStart))
                     replacement = "<XferType>HTTPS </XferType>".getBytes();
                  else
                     failedMarker = "FAILED XML MARKER [" + lineStart + ']';

                  // On a failed marker the replacement is empty, so the chunk is written unaltered
                  // before the loop ends.
                  for (int i = 0; i < replacement.length; i++) {
                     characters[i] = replacement[i];
                  }
               }
            }
            outStream.write(characters, 0, numberRead);
         }
         inStream.close();
         outStream.flush();
         outStream.close();
         // A failed marker deletes the partial copy and skips the upload.
         if (failedMarker != null) {
            Log.log(53611, failedMarker);
            destination.delete();
            return false;
         }
      } catch (IOException ex3) {
         // Any I/O failure also deletes the temporary copy and reports failure without uploading.
         Log.log(53612,
            "FAILED TO COPY REPORT FILE: " + ex3);
         destination.delete();
         return false;
      }

   // logging
      String remoteFile = reportFile.getField(8);

      // A remote name without a dot gets the site ID appended, e.g. "rep" with SiteID "S1" becomes
      // "rep.S1".
      if (remoteFile.indexOf('.') < 0)
          remoteFile += '.' + Settings.getStringOrDefault("SiteID", "NOT_SET");

      // The remote path is the user name followed by the remote file name, e.g. "u1/rep.S1".
      boolean xFerOK = uploadFile(full_destination,
      userName + '/' + remoteFile);
      if (xFerOK) {
         Log.log(53113, "File Transfer of " + full_destination +
         " (" + attachedFile + ") to " + remoteFile + " Successful"
        );
         writeHistoryEntry("SEND OK", "File Transfer Successful", reportFile);
      } else {
         writeHistoryEntry("SEND FAIL", "Failed to Upload file ", reportFile);
      }
   // ditch the temporary copy of the attached report
      if (destination.delete()) {  // deleting worked
         Log.log(53114,
            "Temporary Report " + full_destination + " deleted");
      } else {
         Log.log(53615,
            "FAILED TO DELETE TEMPORARY REPORT " +
            full_destination);
      }

      return xFerOK;
   }


//-------------

   private boolean uploadFile(String sourcePath, String destination) {
      try {

         // Uses the client built by connect and attaches the temporary copy as the request body
         // source.
         httpsClient.setAttachedFile(sourcePath);

         StringBuilder httpsPath = new StringBuilder();
         httpsPath.append("https://");
         httpsPath.append(host);
         if (port != 443) {
            httpsPath.append(':').append(port);
         }
         httpsPath.append('/');
         httpsPath.append(destination);
         httpsPath.append('/');

         httpsClient.put(httpsPath.toString());
         // Success means put raised no exception; failures are logged and give false.
         return true;
      } catch (ElvoVoException e) {
         Log.log(53516,
            "Failed to Upload report [" + sourcePath + "]: " + e);

      }
      return false;
   }

//------------- support for state report

   @Override
   void collectInto(Vector content) {
      Object passWord = null;
      Object unused = null;
      String enable;
      if (enabled)
         enable = "yes";
      else
         enable = "no";
      // Adds "name = value" lines for the state report; SOCKS host and port appear only when
      // isSocksEnabled holds.
      content.addElement("HTTPsPort        = " + port);
      content.addElement("FTPuserName      = " + userName);
      content.addElement("FTPpassword      = " + password);
      content.addElement("FTPlocalInterface= " + localInterface);
      if (isSocksEnabled()) {
         content.addElement("FTPsoHost        = " + socksHost);
         content.addElement("FTPsoPort        = " + socksPort);
      }
      content.addElement("FTPSocksId       = " + socksId);
      content.addElement("CallHomeEnabled  = " + enable);
      content.addElement("HTTPsHost        = " + host);
   }


//------------ log event handlers


   public void connected(HttpsConnectedEvent e) {
      // Most handlers log only when Settings flag 2 is set; error and redirect log
      // unconditionally.
      if (Settings.isFlagSet(2))
         Log.log(53420, "Connected: " + e.description +
         " (" + e.statusCode + ')');
   }

   public void connectionStatus(HttpsConnectionStatusEvent e) {
      if (Settings.isFlagSet(2)) {
         Log.log(53421, "ConnectStatus: " + e.description +
         " (" + e.statusCode + ')');
      }
   }

   public void disconnected(HttpsDisconnectedEvent e) {
      if (Settings.isFlagSet(2)) {
         Log.log(53422, "Disconnected: " + e.description +
         " (" + e.statusCode + ')');
      }
   }


   public void endTransfer(HttpsEndTransferEvent e) {
      if (Settings.isFlagSet(2)) {
         // Direction 0 is logged as client and 1 as server; any other value is logged raw under
         // its own code.
         switch (e.direction) {
            case 0:
               Log.log(53423, "End Client Transfer");
               break;
            case 1:
               Log.log(53423, "End Server Transfer");
               break;
            default:
               Log.log(53424, "End Transfer: " + e.direction);
               break;
         }
      }
   }

   public void error(HttpsErrorEvent e) {
      Log.log(53625, "ERROR: " + e.description +
      " (" + e.errorCode + ')');
   }

   public void header(HttpsHeaderEvent e) {
      if (Settings.isFlagSet(2)) {
         Log.log(53426, "Header: " + e.field + "=" + e.value);
      }
   }

   public void redirect(HttpsRedirectEvent e) {
      Log.log(53227, "Redirect " +
      (e.accept ? "accept" : "REJECT") + " location: " + e.location);

   }

   /**
    * Cookies set by the server are ignored.
    */
   public void setCookie(HttpsSetCookieEvent e) {
   }


   public void SSLServerAuthentication(HttpsSSLServerAuthenticationEvent e) {
      if (Settings.isFlagSet(2)) {
         Log.log(53429, "SSL Authentication: " +
         (e.accept ? "Accepted!" : "REJECTED") +
         "  Issuer(" + e.certIssuer + ") Subject(" + e.certSubject +
         ") Status(" + e.status + ')');
      }

      // Only a rejected certificate is reconsidered: issuer and subject are joined and matched in
      // full with String.matches against HttpsCertRE, e.g. "CN=A" and "CN=B" give "CN=ACN=B",
      // which ".*CN=B" accepts.
      if (!e.accept) {
         String subject = e.certIssuer + e.certSubject;
         if (certRegex == null) {
            certRegex= Settings.getStringOrDefault("HttpsCertRE", unsetValue);
         }
         if (!unsetValue.equals(certRegex) && subject.matches(certRegex)) {
            // Setting accept on the event overrides the client's rejection; with no pattern
            // configured nothing is overridden.
            e.accept = true;
            Log.log(53130, "Certificate accepted");
         }
      }
   }

   public void SSLStatus(HttpsSSLStatusEvent e) {
      if (Settings.isFlagSet(2)) {
         Log.log(53431, "SSL Status: " +
         e.message);
      }

   }

   public void startTransfer(HttpsStartTransferEvent e) {
      if (Settings.isFlagSet(2)) {
         switch (e.direction) {
            case 0:
               Log.log(53432, "Start Client Transfer");
               break;
            case 1:
               Log.log(53432, "Start SERVER Transfer");
               break;
            default:
               Log.log(53433, "Start Transfer: " + e.direction);
               break;
         }
      }
   }

   public void status(HttpsStatusEvent e) {
      if (Settings.isFlagSet(2)) {
         Log.log(53434, "Status: Description(" + e.description +
         ") HTTPversion(" + e.HTTPVersion + ") status(" +
         e.statusCode + ')');
      }
   }

   public void transfer(HttpsTransferEvent e) {
      if (Settings.isFlagSet(2)) {
         Log.log(53435, "Transfer " + e.bytesTransferred +
         " bytes " + (e.direction == 0 ? "from" : "TO") + " client");
         // and dump text received if desired
         if (e.direction == 1 && Settings.isFlagSet(1024)) {
            Log.log(53436, new String(e.text));
         }
      }
   }
}
