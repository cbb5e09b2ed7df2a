package hds.hitrack.dfmon;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import javax.net.ServerSocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/// This class is an HTTP event listener, i.e. a web server. This class
/// listens for incoming connections and provides HTTP server functions
/// to communicate with a single remote client. Static web pages are
/// served from the document root directory specified in the
/// configuration file.
final class HtmlService implements PollTask, HttpRequest
{
   private static final int defaultPort = 23000;
   private static final SimpleDateFormat httpDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zz");
   static final String  sessionCookieName = "Maryland";

   private static DecimalFormat threadNumberFormat = new DecimalFormat("HT00");
   private static int           cacheControlAge = 0;
   private static int servicePort;
   private static ServerSocket serverSocket;
   private static Vector       threads;
   private static String       serviceIp;
   private static String       docRoot = null;

   private boolean    formResponse;
   private String     host;
   private String     requestMethod;
   private String     requestPath;
   private String     httpVersion;
   private String     threadName;
   private String[]   formValues;

   private InetAddress clientAddress;
   private Hashtable   params;
   private Thread      worker;
   private StringBuffer sendLog;

   private java.io.BufferedReader   reader;
   private PrintWriter          writer;
   private Socket               socket;

   private Session      session;
   private UserAccount  account;

//   ---------------------------------------------------------------------------
private HtmlService(String name)
{
   this.threadName = name;
   this.params = new Hashtable(20, 0.75F);
   this.formValues = new String[6];
   this.sendLog = new StringBuffer(80);
   isStopped();
}
//   ------------------------------------------------------------------------
  /// Creates a new {@link HtmlPage} object which generates a web page
  /// for the requested URL.
  ///
  /// \param fileName
  ///    The URL which corresponds to the page to be generated.
  ///
  /// \return
  ///    The newly created CGI page generation object. If there does not
  ///    exist a built-in HTML provider for the requested file, then the
  ///    null reference is returned.
private HtmlPage createCgiPage(String fileName)
{
   HtmlPage page = null;
   if (!fileName.startsWith("/CGI"))
      return null;

      if (fileName.equals("/CGI-ABOUT"))       page = new AboutPage(this);
else if (fileName.equals("/CGI-ADD"))         page = new DeviceForm(this);
else if (fileName.equals("/CGI-ADICDISPLAY")) page = new AdicDisplayPage(this);
else if (fileName.equals("/CGI-ADVADISPLAY")) page = new EquipmentDevicePage(this);
else if (fileName.equals("/CGI-ARCHIVASDISPLAY")) page = new HcapDisplayPage(this);
else if (fileName.equals("/CGI-ASYNCSNMP"))   page = new DeviceCommandPage(this);
else if (fileName.equals("/CGI-BACKUP"))      page = new BackupPage(this);
else if (fileName.equals("/CGI-BASECFG"))     page = new ConfigPage(this);
else if (fileName.equals("/CGI-BENNINGDISPLAY")) page = new BenningDisplayReport(this);
else if (fileName.equals("/CGI-BROCADEDISPLAY")) page = new BrocadeDeviceDisplay(this);
else if (fileName.equals("/CGI-C2NASDISPLAY")) page = new DeviceReport(this);
else if (fileName.equals("/CGI-CALLHOMEHISTORY")) page = new TransportHistoryPage(this);
else if (fileName.equals("/CGI-CISCODISPLAY")) page = new CiscoDevicePage(this);
else if (fileName.equals("/CGI-DEBUG"))       page = new DebugTracePage(this);
else if (fileName.equals("/CGI-DELMOD"))      page = new DeviceForm(this);
else if (fileName.equals("/CGI-DEVDETAIL"))   page = new DeviceDetailPage(this);
else if (fileName.equals("/CGI-DEVSOFTDETAIL"))  page = new SoftwareComponentDetailPage(this);
else if (fileName.equals("/CGI-DF800DISPLAY")) page = new DfStatusReport(this);
else if (fileName.equals("/CGI-DFSIMPLETRACE")) page = new SimpleTrace(this);
else if (fileName.equals("/CGI-FCDISPLAY"))   page = new CgiFcDisplay(this);
else if (fileName.equals("/CGI-HCPDISPLAY"))  page = new HcpDisplay(this);
else if (fileName.equals("/CGI-HDDSES1DISPLAY")) page = new DiscoveryDisplayPage(this);
else if (fileName.equals("/CGI-LOAD"))        page = new LoadReport(this);
else if (fileName.equals("/CGI-LOGON"))       page = new LogonPage(this);
else if (fileName.equals("/CGI-MCDDISPLAY"))  page = new McDataDeviceDisplay(this);
else if (fileName.equals("/CGI-MCDEOSDISPLAY")) page = new McDataDisplayReport(this);
else if (fileName.equals("/CGI-MCDNISHANDISPLAY")) page = new IpsDisplayPage(this);
else if (fileName.equals("/CGI-MENUHEAD"))    page = new CgiMenuHead(this);
else if (fileName.equals("/CGI-NADISPLAY"))   page = new NetAppDisplay(this);
else if (fileName.equals("/CGI-QISRDISPLAY")) page = new QlogicDisplay(this);
else if (fileName.equals("/CGI-PRIMARY"))     page = new PrimaryCallerHandler(this);
else if (fileName.equals("/CGI-SHOWDEVICE"))  page = new CgiDeviceSelect(this);
else if (fileName.equals("/CGI-SHOWLAYOUTS")) page = new LayoutsPage(this);
else if (fileName.equals("/CGI-HDIDISPLAY"))  page = new ControllerPage(this);
else if (fileName.equals("/CGI-SYMPHONY"))    page = new HardwareStatusPage(this);
else if (fileName.equals("/CGI-SUMMARY"))     page = new DeviceSummary(this);
else if (fileName.equals("/CGI-TESTEMAIL"))   page = new EmailTest(this);
else if (fileName.equals("/CGI-TIMEZONE"))    page = new CgiTimeZone(this);
else if (fileName.equals("/CGI-TITANDISPLAY")) page = new HnasPlatformReport(this);
else if (fileName.equals("/CGI-THREADDISPLAY")) page = new ThreadActivityPage(this);
else if (fileName.equals("/CGI-USERMANAGE"))  page = new UserManagementPage(this);
else if (fileName.equals("/CGI-USERSESSIONS")) page = new UserSessionPage(this);
  return page;
}
//   ---------------------------------------------------------------------------
/// Sets the session's page title for the known static form files.
private void setPageTitle(String resource)
{
   String pageTitle = null;
   if (resource.equals("addBase.jlml"))           pageTitle = new String("Add Device (base)");
   else if (resource.equals("addDFDevice.jlml"))  pageTitle = new String("Add DF Storage Device");
   else if (resource.equals("addFibre.jlml"))     pageTitle = new String("Add Fibre Device");
   else if (resource.equals("baseCfg.jlml"))      pageTitle = new String("Configuration");
   else if (resource.startsWith("ModDel"))        pageTitle = new String("Device Management");
   else return;
   if (pageTitle == null)
      return;
   this.session.setUser(pageTitle);
}
//   ---------------------------------------------------------------------------
public boolean            isReady()
{
   return false;
}
//   ------------------------------------------------------------------------
/// Checks if the HTTP service daemon thread has stopped executing.
///
/// \return
///   0 - (false) The thread is still running.
///   1 - (true) The thread has finished and is no longer executing code.
public boolean            isFinished()
{
   if (this.worker.isAlive())
      return false;
   return true;
}
//   ---------------------------------------------------------------------------
private void processRequest()
{
   String         abbrPath = "";

   formResponse = false;

   if (!this.requestPath.endsWith(".css"))
       if (!this.requestPath.endsWith(".gif"))
          Logger.log(23119, "reqCmd(" + this.requestMethod + ") URL(" + this.requestPath +')');

   // Check to see if the user is logged into a (non-timed out) session.
   this.account = null;
   this.session = Session.find(getCookie(sessionCookieName));
   if (this.session == null)
   {
      // There is no active session, the only allowed requests are
      //   - The logo image (clicking on it shows the logon page)
      //   - The stylesheet CSS file needed by the logon page
      //   - The logon page itself
      //   - Primary caller page
      if ((!requestPath.equals("/hdslogo.gif")) &&
          (!requestPath.equals("/dfStyle.css")) &&
          (!requestPath.equals("/CGI-LOGON"))   &&
          (!requestPath.startsWith("/CGI-PRIMARY")))
      {
         this.requestPath = "/CGI-LOGON";
         this.requestMethod = "GET";
      }
   }
   else
   {
      this.account = this.session.getOwner();
   }

   if ((this.requestPath.length() < 1) || this.requestPath.equals("/"))
       this.requestPath = "/CGI-SUMMARY";
   // parse parameters, leave expected URL in path
   int i = this.requestPath.indexOf((int)'?');
   if (i > 0)
   {
      String     query = this.requestPath.substring(i + 1);
      this.requestPath = this.requestPath.substring(0, i);
      parseQuery(query);
   }
   // Handle CGI pages (i.e. pages generated by the server)
   HtmlPage page;
   if (this.requestMethod.equals("GET"))
   {
      page = createCgiPage(this.requestPath);
      if (page == null)
      {
         // no built-in page, so serve a file from the document root
         serveFile(this.requestPath);
      }
   }
   else
   {
      // other request methods are only served by built-in pages
      page = createCgiPage(this.requestPath);
      if (page == null)
         send404(this.requestPath);
   }
   if (page != null)
   {
      if (this.session != null)
         session.setUser(page.getTitle());
      page.writeBody();
   }

   try {
      writer.flush();
      socket.close();
      if (ConfigManager.isFlagSet(4))
         Logger.log(23436, "Disconnecting");
   } catch (InterruptedIOException dummy) {
       throw new ThreadTerminationException(true);
   } catch (IOException ioe2) {
       Logger.log(23622, "FAILED TO DISCONNECT - " + ioe2);
   }
}
//   ---------------------------------------------------------------------------
/// Parses HTTP parameters in the form of name=value pairs in the query
/// string portion of the URL.
private void parseQuery(String query)
{
   StringBuffer  pName;
   StringBuffer  pValue;
   int           i = 0, op;
   char          ch;
   boolean       pNameState;
   String        hexChars = "0123456789ABCDEF";

   if (ConfigManager.isFlagSet(4))
      Logger.log(23428, query);
   pName = new StringBuffer();
   pValue = new StringBuffer();
   pNameState = true;
   try {
   while (i < query.length())
   {
      ch = query.charAt(i++);
      switch (ch)
      {
      case '&':
         pNameState = true;
         params.put(pName.toString().toUpperCase(), pValue.toString());
         if (ConfigManager.isFlagSet(4))
            Logger.log(23425, "pName: " + pName.toString().toUpperCase() + "   pValue: " + pValue.toString());
         pName.setLength(0);
         pValue.setLength(0);
         break;
      case '=':
         pNameState = false;
         break;
      case '+':
         if (pNameState)
             pName.append(' ');
         else
             pValue.append(' ');
         break;
      case '%':
         op = Integer.parseInt(query.substring(i, i+2), 16);
         i += 2;
         ch = (char)op;
         if (pNameState)
             pName.append(ch);
         else
             pValue.append(ch);
         break;
      default:
         if (pNameState)
             pName.append(ch);
         else
             pValue.append(ch);
         break;
      }
   }
   params.put(pName.toString().toUpperCase(), pValue.toString());
   if (ConfigManager.isFlagSet(4))
      Logger.log(23425, "pName: " + pName.toString().toUpperCase() + "   pValue: " + pValue.toString());
  } catch (Exception e) {
      String exName = e.getClass().getName();
      if ("java.io.InterruptedIOException".equals(exName))
         throw new ThreadTerminationException(true);
      if ("java.lang.InterruptedException".equals(exName))
         throw new ThreadTerminationException(true);
      Logger.log(23608, "PARAMETER DECODE FAILED - " + e);
   }
}
//   ---------------------------------------------------------------------------
static String escapeHtml(String s)
{
   String  charsToConv = "<>&";
   StringBuffer b = new StringBuffer(s.length() + 100);
   for (int j = 0; j < s.length(); ++j)
   {
      char ch = s.charAt(j);
      if (charsToConv.indexOf(ch) < 0)
         b.append(ch);
      else
      {
         b.append('&');
         b.append('#');
         b.append((int)ch);
         b.append(';');
      }
   }
   return b.toString();
}
//   ------------------------------------------------------------------------
/// Retrieves the host name of the HTTP client, if available. If the
/// host name is not available, then the host's IP address is returned.
String     getClientHost()
{
   return this.clientAddress.getHostName();
}
//   ---------------------------------------------------------------------------
private String getCookie(String name)
{
   String cookies = null;
   StringTokenizer t = null;
   StringTokenizer st;
   String cName, cValue;

   cookies = getParam("COOKIE");
   if (cookies == null)
      return null;
   t = new StringTokenizer(cookies,";");
   while (t.hasMoreElements())
   {
      st = new StringTokenizer(t.nextToken().trim(), "=");
      if (st.countTokens() != 2)
         continue;
      cName = st.nextToken();
      cValue = st.nextToken();
      if (ConfigManager.isFlagSet(4))
         Logger.log(23429, "getCookie: " + cName + "=" + cValue);
      if (cName.equalsIgnoreCase(name))
         return cValue;
   }
   return null;
}
//   ---------------------------------------------------------------------------
/// Retrieves the HTTP request method which was used in the current
/// HTTP request, as sent in the request line (e.g. "GET" or "POST").
String getRequestMethod()
{
   return this.requestMethod;
}
//   ---------------------------------------------------------------------------
static String getLocalUrl()
{
   InetAddress inetAddr;
   try {
      inetAddr = InetAddress.getLocalHost();
      return new String("http://" + inetAddr.getHostName() + ':' + servicePort + '/');
   } catch (UnknownHostException uhe) {
      Logger.log(23737, "FAILED TO GET LOCAL HOST ADDRESS - " + uhe);
   }
   return new String("http://" + serverSocket.getInetAddress().getHostName() + ':' + servicePort + '/');
}
//   ---------------------------------------------------------------------------
public String getParam(String pName)
{
   pName = pName.toUpperCase();
   String valu = (String)params.get(pName);
   if (ConfigManager.isFlagSet(4))
      Logger.log(23416, "GetParam (" + pName +") = " + valu);
   if (valu == null)
      return null;
   return valu.trim();
}
//   ------------------------------------------------------------------------
/// Creates the server socket used by this HTTP service. If the
/// configuration file names a certificate, then a secure server
/// socket will be created
private static ServerSocket createServerSocket(int depth)
{
   SecuritySsl  sslParms = null;
   SecurityConfig iParms;

   try {
      String certName = ConfigManager.getStringOrDefault("HTTPsCertName", "");

      if (certName.length() < 1)
         return new ServerSocket(servicePort, depth, InetAddress.getByName(serviceIp));

      iParms = SecretStore.getItem(certName);
      if (iParms == null)
         HitDFmon.reportError(23900,"No SecurityInterface matches name: " + certName);
      else if (iParms.getType() != 7)
         HitDFmon.reportError(23900,"SecurityInterface name " + certName + " is not a KeyStore");
      else sslParms = (SecuritySsl) iParms;

      KeyStore keyStore = KeyStore.getInstance("JKS");
      java.io.FileInputStream keyIn = new java.io.FileInputStream(sslParms.describeField(1));
      try {
         keyStore.load(keyIn, sslParms.describeField(2).toCharArray());
      } finally {
         keyIn.close();
      }
      KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
      kmf.init(keyStore, sslParms.describeField(5).toCharArray());
      SSLContext sc = SSLContext.getInstance("SSLv3");
      sc.init(kmf.getKeyManagers(), null, null);
      ServerSocketFactory ssf = sc.getServerSocketFactory();
      Logger.log(23100, "Creating SSLl Server Socket");
      return (SSLServerSocket)ssf.createServerSocket(servicePort, depth, InetAddress.getByName(serviceIp));
   } catch (InterruptedIOException ioe) {
      throw new ThreadTerminationException(true);
   } catch (Exception e) {
      HitDFmon.reportError(23909,"HTTP SERVICE DAEMON FAILURE - " + e);
   }
   return null;
}
//   ---------------------------------------------------------------------------
Session getSession()
{
   return this.session;
}
//   ---------------------------------------------------------------------------
public long getElapsedMillis()
{
   int numPart = 9;
   try {
      Number n = threadNumberFormat.parse(this.threadName);
      numPart = n.intValue();
   } catch (ParseException e) {
       // default already set
   }
   return 0x100000 + numPart;
}
//   ---------------------------------------------------------------------------
/// Retrieves the user account which is currently logged on to the
/// client service session.
///
/// \return
///   The account information for the user which is associated with
///   the logon session (cookie) in the current HTTP request. If the
///   cookie is invalid or expired, the null reference is returned.
UserAccount getAccount()
{
   return this.account;
}
//   ---------------------------------------------------------------------------
public String getParameter(String pName)
{
   return getParam(pName);
}
//   ---------------------------------------------------------------------------
String[]      getParamNamesWithPrefix(String prefix)
{
   Vector results = null;

   prefix = prefix.toUpperCase();
   String  key;
   Enumeration e = params.keys();
   while (e.hasMoreElements())
   {
      key = (String)e.nextElement();
      if (key.startsWith(prefix))
      {
         if (results == null)
            results = new Vector(2);
         results.addElement(key);
      }
   }
   if (results == null)
      return null;

   return (String[])results.toArray(new String[results.size()]);
}
//   ---------------------------------------------------------------------------
private String  formatHttpDate(Date d)
{
   String result;
   synchronized (httpDateFormat) {
      result = httpDateFormat.format(d);
   }
   return result;
}
//   ---------------------------------------------------------------------------
static void initService()
{
   int offerDepth;
   int parallel;

   final int defaultDepth = 3;
   final int defaultParallel = 3;
   TimeZone  gmtZone = TimeZone.getTimeZone("GMT");
   HtmlService.httpDateFormat.setTimeZone(gmtZone);
   
   try {
      HtmlService.servicePort    = ConfigManager.getIntOrThrow("HTMLservicePort");
      HtmlService.serviceIp      = ConfigManager.getStringOrThrow("HTMLserviceIP");
      offerDepth                 = ConfigManager.getIntOrDefault("HTMLofferDepth", defaultDepth);
      parallel                   = ConfigManager.getIntOrDefault("HTMLparallel", defaultParallel);
      HtmlService.docRoot        = ConfigManager.getStringOrDefault("HTMLdocRoot", "Documents");
      HtmlService.cacheControlAge= ConfigManager.getIntOrDefault("HTTPcacheControl", HtmlService.cacheControlAge);

      HtmlService.serviceIp = HtmlService.serviceIp.trim();
      HtmlService.serverSocket = HtmlService.createServerSocket(offerDepth);
      
      Logger.log(23101, "Offered HTML Service on TCP port " + HtmlService.servicePort);

      HtmlService.threads = new Vector(parallel);
      for (int i = 0; i < parallel; i++)
      {
         HtmlService.threads.addElement(new HtmlService(HtmlService.threadNumberFormat.format(i+1)));
      }
   } catch (CodedException e) {
      HitDFmon.reportError(23909,"HTTP SERVICE DAEMON FAILURE - " + e);
   }
}
//   ---------------------------------------------------------------------------
boolean isResponseForm()
{
   return this.formResponse;
}
//   ---------------------------------------------------------------------------
private void send404(String pName)
{
   Logger.log(23638, "URL not available: " + pName);
   writeStatusLine(404);
   writeHeader("Cache-Control", "no-cache");
   send("\n<html><head>\n<title>Hi-Track Monitor:");
   send(Integer.toString(404));
   send("</title>\n" +
        "<LINK REL=STYLESHEET TYPE=\"text/css\" HREF=\"dfStyle.css\">\n" +
        "</head><body>\n");
   send("<h2>404 - Resource Not Found</h2>\n");
   send("<p>The URL '");
   send(escapeHtml(pName));
   send("' could not be found on the this server</p>\n");
   send("<p><a href=\"CGI-SUMMARY\">Display the Device Summary Page</a></p>\n");
   send("<hr></body></html>");
}
//   ---------------------------------------------------------------------------
/// Handles HTTP requests for files (pages) which have physical HTML
/// formatted content. Files ending in '.jlml' are passed through a
/// filter; other files are sent unchanged unless the browser's cached
/// copy is still current.
///
/// \param pName
///    The name of the resource requested by the external client.
///    This parameter specifies an asset as a resource relative to the
///    server's document root directory.
private void serveFile(String pName)
{
   FileInputStream  inStream = null;
   FileJlFilter     jlFilter = null;
   StringBuffer     prompt;
   int              i;
   String           pageUrl;
   boolean          cacheReady = false;

   setPageTitle(pName);
   try {
      if (pName.startsWith(".") || pName.indexOf("..") >= 0)
         pName = new String("IllegalReference");
      // Add root to the request URL.
      prompt = new StringBuffer(String.valueOf(docRoot));
      prompt.append("/");
      prompt.append(pName);
      pageUrl = prompt.toString().replace('/', File.separatorChar);
      if (ConfigManager.isFlagSet(4))
         Logger.log(23423, "FullName = " + pageUrl);

      // Determine if the file's date-time and use the client's
      // to determine if a valid file version is cached in the client.
      // If so, let the client use the locally cached file.
      File pageFile = new File(pageUrl);
      Date fileDate = new Date(pageFile.lastModified());  // YES, this returns number of mSec since the 1970 epoch
      if (pageFile.exists())
      {
         if (pageUrl.endsWith(".jlml"))
         {
            StringBuffer readablePageName = new StringBuffer(40);

            for (i = 0; i < pName.length(); i++)
            {
              char ch = pName.charAt(i);
              if ((ch == '/'))
                  continue;
              if ((ch == '.'))
                break;
              if ((readablePageName.length() == 0) && (ch >= 'a') && (ch <= 'z'))
                 ch = (char)(ch - ' ');  // capitalize the first letter
              if ((readablePageName.length() > 0) && (ch >= 'A') && (ch <= 'Z'))
                 readablePageName.append(' ');  // separate each capitalized word with one space
              readablePageName.append(ch);
            }
            if (session != null)
               session.setUser(readablePageName.toString());
            jlFilter = null;
            try {
              jlFilter = new FileJlFilter(pageFile, this, formValues, params);
            } catch (Exception e) {
              Logger.log(23639, "FILEFILTER FAILED: " + e);
            }
            if (jlFilter == null)
            {
               // the filter could not be created
               send404(pName);
               return;
            }
            writeStatusLine(200);
            writeHeader("Cache-Control", "no-cache");
            send("\r\n");
            jlFilter.loadConfig();
            cacheReady = true;
         }
         // If the browser sent a date, then use client cache if it is
         // more recent that the page file in the server.
         if (!cacheReady)
         {
            String  clientsDateStr = (String)this.params.get("IF-MODIFIED-SINCE");
            if (clientsDateStr != null)
            {
               synchronized(httpDateFormat)
               {
                  try {
                     Date clientsDate = new Date(0);
                     clientsDate = httpDateFormat.parse(clientsDateStr);
                     if (clientsDate == null)
                     {
                        clientsDate = new Date(0);
                        Logger.log(23640, "NULL DATE");
                        Logger.log(23641, "File Date: " + DateUtil.formatDate(fileDate, DateUtil.SLASH_DATE_TIME) +
                                   ", Browser String: '" + clientsDateStr);
                     }
                     else
                     {
                        if (fileDate.before(clientsDate) || fileDate.equals(clientsDate))
                        {
                           writeStatusLine(304);
                           writeHeader("Last-Modified:", formatHttpDate(fileDate));
                           send("\r\n");
                           cacheReady = true;
                           if (ConfigManager.isFlagSet(4))
                              Logger.log(23432, '(' + pName + ") Use file cache in browser");
                        }
                     }
                  } catch (Exception e) {
                      String exName = e.getClass().getName();
                      if ("java.io.InterruptedIOException".equals(exName))
                         throw new ThreadTerminationException(true);
                      if ("java.lang.InterruptedException".equals(exName))
                         throw new ThreadTerminationException(true);
                     if (ConfigManager.isFlagSet(4))
                        Logger.log(23633, "Failed to Convert Browser Date-[" + clientsDateStr + "]: " + e);
                  }
               }
            }
         }

         // If the browser does not have the same copy of the file cached, send the file.
         if (!cacheReady)
         {
            writeStatusLine(200);
            writeHeader("Last-Modified:", formatHttpDate(fileDate));
            writeHeader("Content-Length:", Long.toString(pageFile.length()));
            if (cacheControlAge != 0)
            {
               int age;
               if (cacheControlAge > 0)
                  age = cacheControlAge * 60;
               else
                  age = -1 * cacheControlAge;
               writeHeader("Cache-Control", "max-age=" + age);
            }
            writer.print("\r\n");
            writer.flush();

            inStream = new FileInputStream(pageFile);
            java.io.BufferedOutputStream outSocket =
                new java.io.BufferedOutputStream(socket.getOutputStream());
            byte[] buffer = new byte[3000];
            int byteCount;
            do
            {
               byteCount = inStream.read(buffer, 0, buffer.length);
               if (byteCount > 0)
                 outSocket.write(buffer, 0, byteCount);
            } while (byteCount > 0);
            outSocket.flush();
            inStream.close();
         }
      }
      else
      {
         send404(pName);
      }
   } catch (Exception e) {
      String exName = e.getClass().getName();
      if ("java.io.InterruptedIOException".equals(exName))
         throw new ThreadTerminationException(true);
      if ("java.lang.InterruptedException".equals(exName))
         throw new ThreadTerminationException(true);
      send404(pName);
      Logger.log(23634, "Cannot Supply File: " + e);
   }
   try {
       if (inStream != null)
           inStream.close();
   } catch (InterruptedIOException e1) {
       throw new ThreadTerminationException(true);
   } catch (IOException e) {
       // ignore
   }
}
//   ---------------------------------------------------------------------------
/*package*/ void readRequest()
{
   String s;
   int i, state = 1;
   String fieldName = "";
   String fieldValue;

   while (state < 5)
   {
      try {
         s = reader.readLine();
         if (s == null)
         {
            Logger.log(23242, "Read Disconnect");
            return;
         }
      } catch (java.net.SocketTimeoutException ioe3) {
         Logger.log(23643, "FAILED TO READ SOCKET - " + ioe3);
         return;
      } catch (InterruptedIOException ioe1) {
          throw new ThreadTerminationException(true);
      } catch (IOException ioe2) {
         Logger.log(23643, "FAILED TO READ SOCKET - " + ioe2);
         return;
      }
      if (ConfigManager.isFlagSet(4))
         Logger.log(23444, "Received [" + state + "] " + s);
      switch (state)
      {
      case 1:
         StringTokenizer st = new StringTokenizer(s);
         if (st.countTokens() < 3)
         {
           Logger.log(23614, "HTTP Client Function Error - " + s);
           state = 5;
         }
         else
         {
            this.requestMethod = st.nextToken();
            this.requestPath = st.nextToken();
            this.httpVersion = st.nextToken();
            state = 2;
         }
         break;
      case 2:
         fieldName = null;
         i = s.indexOf(':');
         if (i < 2)   //  Null header termination line indicates end of all headers
         {
            fieldValue = getParameter("Content-Length");
            if (fieldValue == null)
                state = 6;
            else
            {
                try {
                    i = Integer.parseInt(fieldValue, 10);
                } catch (NumberFormatException e) {
                    Logger.log(23614, "HTTP Client Function Error - " + fieldValue);
                    return;
                }
                char[] cc = new char[3000];
                StringBuffer body = new StringBuffer(Math.max(0, Math.min(i, cc.length)));
                try {
                    while (body.length() < i)
                    {
                        int n = reader.read(cc, 0, Math.min(cc.length, i - body.length()));
                        if (n < 0)
                            break;
                        body.append(cc, 0, n);
                    }
                } catch (IOException e) {
                    Logger.log(23645, "READ FAILED!" + e);
                }
                fieldValue = body.toString();
                Logger.log(23146, "CGI Post: " + fieldValue.length() + " chars");
                parseQuery(fieldValue);
                state = 6;
            }
         }
         else
         {
            fieldName = s.substring(0, i);
            fieldValue = s.substring(i+1).trim();
            params.put(fieldName.toUpperCase(), fieldValue);
         }
         break;
      }
   }
   if (state > 5 )
     processRequest();
}
//   ---------------------------------------------------------------------------
void        writeStatusLine(int responseCode)
{
   String reason;
   String version = "HTTP/1.1";
   String status;

   reason = null;
   switch (responseCode)
   {
   case 100:                     reason = "Continue"; break;
   case 200:                     reason = "OK"; break;
   case 304:                     reason = "Not Modified"; break;
   case 404:                     reason = "Not Found"; break;
   default:                      reason = "*unknown*"; break;
   }
   status = version + ' ' + responseCode + ' ' + reason + "\r\n";
   send(status);
   writeHeader("Server:", "HDS Hi-Track Server/1.1");
   writeHeader("Date:", formatHttpDate(new Date()));
   writeHeader("Connection:", "Close");
}
//   ---------------------------------------------------------------------------
/// Sends a jlml form to the remote client which requested submission.
/// The caller is responsible for populating internal values in the
/// HtmlService object prior to calling this method. This method
/// serves a jlml file which has the same file name as specified by
/// the 'formName' parameter in the server's root directory. The
/// jlml filename has '.jlml' appended the name of the form, and is
/// located in the server's root directory.
///
/// \param formName
///   The name of a form to be selected from the local HTTP layout
///   root directory. The file name searched will have '.jlml' appended
///   to this name. The name must not contain any characters which
///   are illegal for file names in a local file system.
public void responseForm(String formName)
{
   Logger.log(23106, "responseForm: " + formName);
   formResponse = true;
   serveFile(formName + ".jlml");
}
//   ---------------------------------------------------------------------------
void        responseFormWithValues(String formName, String[] defaults)
{
   formValues = defaults;
   responseForm(formName);
}
//   ---------------------------------------------------------------------------
void        writeHeader(String key, String value)
{
   send(key);
   if (!key.endsWith(":"))
     send(":");
   send(" ");
   send(value);
   send("\r\n");
}
//  ---------------------------------------------------------------------------
  /// Body of the http service daemon thread.
  /// The daemon thread is responsible for accepting and processing of
  /// all external HTTP requests which that are directed to the
  /// monitor's service port. The monitor's service port is defined in
  /// the configuration file.
public void run()
{
   int failures = 0;

   try {
      Logger.log(23104, "Starting HTTP Service Thread");
      HitDFmon.taskMonitor.register(this);
      formValues = new String[10];
      while (failures < 6)
      {
         try {
            this.socket = this.serverSocket.accept();
            this.socket.setSoLinger(true, 3);
            // A client that sends nothing for 10 seconds is dropped, so it can't hold this worker.
            this.socket.setSoTimeout(10000);
             this.reader = new java.io.BufferedReader(new java.io.InputStreamReader(this.socket.getInputStream()));
             this.writer = new PrintWriter(this.socket.getOutputStream());
             this.clientAddress = this.socket.getInetAddress();
             if (ConfigManager.isFlagSet(4))
               Logger.log(23112, "HTTP Service Connection from " + this.clientAddress);
             this.params.clear();
             for (int i = 0; i < this.formValues.length; i++)
               this.formValues[i] = null;
            readRequest();
            this.socket.close();
            failures = 0;
         } catch (InterruptedIOException ioException) {
            throw new ThreadTerminationException(true);
         } catch (IOException ioe) {
            Logger.log(23605, "ACCEPT() FAILED, " + ioe);
            // Protect against network faults which cause immediate return.
            failures++;
         }
      }
      Logger.log(23107, "Thread Ending!");
   } catch (ThreadTerminationException ex1) {
       Logger.log(23600, "Caught MTTE: " + ex1);
   } catch (RuntimeException ex2) {
       Logger.logException(23610, ex2, "THREAD FAILED! - " + ex2);
   }
}
//   ---------------------------------------------------------------------------
/*package*/ void  send(String s)
{
   if (ConfigManager.isFlagSet(4))
   {
      sendLog.append(s);
      if (s.endsWith("\r\n") || s.endsWith("\n"))
      {
        int lineTerm = 1;       // length of the line terminator
        if (s.endsWith("\r\n")) lineTerm++;
        Logger.log(23447, "Send: '" + sendLog.substring(0, sendLog.length() - lineTerm).toString() + "'");
        sendLog.setLength(0);
      }
   }
   writer.write(s);
}
//   ---------------------------------------------------------------------------
  /// Allows setting of form values associated with the current
  /// HTML request. Form values can only be set before the
  /// associated form is generated. This method is intended for
  /// use by CGI programs to inject values which are used on a
  /// subsequent displayed form.
  ///
  /// \param index
  ///    This parameter specifies the index relating to a form field.
  ///    An index beyond the form values is ignored.
void        setFormValue(int index, String value)
{
  if (this.formValues == null)
     return;
  if (this.formValues.length <= index)
     return;
  this.formValues[index] = value;
}
//    ---------------------------------------------------------------------------
public boolean isStopped()
{
   try {
      this.worker = new Thread(this, threadName);
      this.worker.setDaemon(true);
      this.worker.start();
      Logger.log(23102, "Created HTTP Service Thread [" + this.threadName + ']');
      return true;
   } catch (IllegalThreadStateException e) {
      HitDFmon.reportError(23903,"FAILED TO START HTML SERVICE THREAD [" + this.threadName + "], EXCEPTION = " + e);
   }
   return false;
}
//   ---------------------------------------------------------------------------
}
