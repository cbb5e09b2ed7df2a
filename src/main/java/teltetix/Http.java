package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ByteUtil;
import MiteRex.ConnectionBase;
import MiteRex.ControlException;
import MiteRex.Endpoint;
import MiteRex.HttpClient;
import MiteRex.HttpClientListener;
import MiteRex.SecureChannel;
import MiteRex.ProtocolBase;
import MiteRex.ProxySettings;

public class Http implements HttpClientListener, java.io.Serializable
{
   private transient String cachedName = null;

   public String getAbout(){
      return AboutPropertyEditor.getAboutText();
   }

   /**
    * Ignores its argument. The About text comes only from AboutPropertyEditor.
    */
   public void setAbout(String s){
   }

   /**
    * These values must match authValues in HttpAuthSchemePropertyEditor, which maps the same names
    * to 0 through 4.
    */
   public static final int

  	/**    The client uses basic (cleartext) authentication with the specified User and Password.    */
      authBasic = 0,

  	/**    The digest scheme is used for authentication with the specified User and Password.    */
      authDigest = 1,

  	/**    A proprietary authentication scheme is used.    */
      authProprietary = 2,

  	/**    No client authentication is performed.    */
      authNone = 3,

  	/**    The NTLM scheme is used for authentication with the specified User and Password.    */
      authNtlm = 4;


   /**
    * The numbering is not in declaration order: frNever is 0, frAlways 1 and frSameScheme 2.
    */
   public static final int

  	/**    GET and HEAD requests are automatically redirected.    */
      frAlways = 1,

  	/**    No GET and HEAD requests are automatically redirected.    */
      frNever = 0,

  	/**    GET and HEAD requests are redirected but only if the new URL is in the same scheme (HTTP or HTTPS) as the original URL.    */
      frSameScheme = 2;


   private transient HttpClient client = null;
   /**
    * Transient, so a deserialized instance starts with no listener and its fire methods deliver
    * nothing until one is added.
    */
   private transient HttpEventListener eventListener = null;

   private String runtimeLicense = null;
   private boolean licenseChecked = false;

   public Http()
   {
      // Defaults are applied in order inside one try. If a setter throws ControlException, the
      // remaining defaults are skipped and the exception is dropped.
      try
      {
         this.client = new HttpClient(this, this);

         ((ProtocolBase)this.client).initializing = true;

         // Passes the JavaBeans design-time GUI flag through to the client.
         this.client.setGuiAvailable(java.beans.Beans.isGuiAvailable());

         this.client.setAccept("");
         this.client.allowCompression = false;

         // 0 is authBasic.
         this.client.setAuthScheme(0);

         // 0 is frNever. The field is written directly, bypassing any setter.
         this.client.redirectMode = 0;

         this.client.setOutputFile("");

         this.client.setPassword("");

         this.client.setRange("");

         this.client.setTimeout(60);

         // 65536 bytes, the 64K default named in getTransferredDataLimit.
         this.client.setTransferredDataLimit(65536l);

         this.client.setUrl("");

         this.client.setUserName("");

      }
      catch (ControlException e)
      {

      }

      ((ProtocolBase)this.client).initializing = false;
   }

   // *** Begin property getters/setters ***

   /**
     * Specifies the value of the Accept header field in HTTP requests.
     */
   public String getAccept()
   {
      return this.client.accept;
   }

   /**
    * ControlException is wrapped in TelteTixException here and in the other setters, so callers see
    * only the public exception type.
    */
   public void setAccept(String val) throws TelteTixException
   {
      try
      {
         this.client.setAccept(val);
      }
      catch (ControlException ex)
      {
         throw new TelteTixException(ex);
      }
   }

   /**
     * Controls whether the control allows the server to send back compressed
     * contents. Set to False by the constructor.
     */
   public boolean isAllowHTTPCompression()
   {
      return this.client.allowCompression;
   }

   public void setAllowHTTPCompression(boolean val) throws TelteTixException
   {
      // Writes the field directly. This class does no validation, and nothing here throws despite
      // the throws clause.
      this.client.allowCompression = val;
   }

   /**
     * Specifies the file uploaded in a PUT or POST request. This property must be 
     * set before a PUT or POST method is called. 
     */
   public String getAttachedFile()
   {
      return ((SecureChannel)this.client).inputFile;
   }

   public void setAttachedFile(String val) throws TelteTixException
   {
      try
      {
         this.client.setInputFile(val);
      }
      catch (ControlException ex)
      {
         throw new TelteTixException(ex);
      }
   }

   /**
     * Specifies the authentication scheme to be used for authenticating the client
     * (authBasic by default, or authDigest, authProprietary, authNone, authNtlm).
     */
   public int getAuthScheme()
   {
      return this.client.getAuthScheme();
   }

   public void setAuthScheme(int val) throws TelteTixException
   {
      try
      {
         this.client.setAuthScheme(val);
      }
      catch (ControlException ex)
      {
         throw new TelteTixException(ex);
      }
   }

   /**
     * The connection status of the control:
     *
     * - False
     *  Disconnected.
     * - True
     *  Connected to the HTTP Server.
     */
   public boolean isConnected()
   {
      return this.client.isConnected();
   }

   public void setConnected(boolean val) throws TelteTixException
   {
      try
      {
         this.client.setConnected(val);
      }
      catch (ControlException ex)
      {
         throw new TelteTixException(ex);
      }
   }

   /**
     * Specifies the MIME content type associated with PostData on POST requests.
     */
   public String getContentType()
   {
      return this.client.getContentType();
   }

   public void setContentType(String val) throws TelteTixException
   {
      try
      {
         this.client.setContentType(val);
      }
      catch (ControlException ex)
      {
         throw new TelteTixException(ex);
      }
   }

   /**
     * The HTTP cookies received during the interaction with the web server. 
     */
   public HTTPCookieList getCookies()
   {
      // A new wrapper is built on every call over the client's cookie collection.
      return new HTTPCookieList(this.client.cookies, false);
   }


   /**
     * This property contains the firewall information for the component. 
     */
   public Firewall getFirewall()
   {
      Endpoint val = ((ConnectionBase)this.client).firewall;
      // Returns null when the client has no firewall, so callers must null-check.
      if (val == null)
      {
         return null;
      }

      // A new wrapper is built on every call over the client's current endpoint.
      return new Firewall(val);
      
   }

   public void setFirewall(Firewall firewall) throws TelteTixException
   {
      try
      {
         // Null is passed through to clear the firewall. Otherwise the wrapper's delegate is
         // handed to the client.
         this.client.setFirewall(firewall == null ? null : firewall.delegate);
      }
      catch (ControlException ex)
      {
         throw new TelteTixException(ex);
      }
   }


   /**
     * Controls whether the control will automatically follow redirects issued 
     * by the server for GET and HEAD requests. Set to frNever by the constructor.
     */
   public int getFollowRedirects()
   {
      return this.client.redirectMode;
   }

   public void setFollowRedirects(int val) throws TelteTixException
   {
      // Written directly with no range check. Values other than frNever, frAlways and frSameScheme
      // reach the client unchanged.
      this.client.redirectMode = val;
   }

   /**
     * Specifies the e-mail address of the client user or process, sent in the
     * From header.
     */
   public String getFrom()
   {
      return this.client.from;
   }

   public void setFrom(String val) throws TelteTixException
   {
      try
      {
         this.client.setFrom(val);
      }
      catch (ControlException ex)
      {
         throw new TelteTixException(ex);
      }
   }

   /**
     * The HTTP method used when connecting to the server.
     */
   public String getHTTPMethod()
   {
      return this.client.method;
   }

   public void setHTTPMethod(String val) throws TelteTixException
   {
      try
      {
         this.client.setMethod(val);
      }
      catch (ControlException ex)
      {
         throw new TelteTixException(ex);
      }
   }

   /**
     * This property returns whether the control is busy or not. 
     */
   public boolean isIdle()
   {
      return this.client.isIdle();
   }

   /**
     * The date and time specifying the <i>If-Modified-Since</i> header 
     * used in a GET or HEAD request.
     */
   public String getIfModifiedSince()
   {
      return this.client.ifModifiedSince;
   }

   public void setIfModifiedSince(String val) throws TelteTixException
   {
      try
      {
         this.client.setIfModifiedSince(val);
      }
      catch (ControlException ex)
      {
         throw new TelteTixException(ex);
      }
   }

   /**
     * Specifies the name of the local file into which the data is saved. This 
     * property must be set before a GET method is called. 
     */
   public String getLocalFile()
   {
      return this.client.getOutputFile();
   }

   public void setLocalFile(String val) throws TelteTixException
   {
      try
      {
         this.client.setOutputFile(val);
      }
      catch (ControlException ex)
      {
         throw new TelteTixException(ex);
      }
   }

   /**
     * If there is more than one IP address assigned to the local host computer, 
     * this property can be used to specify the local address for the control. 
     */
   public String getLocalHost()
   {
      return this.client.getLocalHost();
   }

   public void setLocalHost(String val) throws TelteTixException
   {
      try
      {
         this.client.setLocalHost(val);
      }
      catch (ControlException ex)
      {
         throw new TelteTixException(ex);
      }
   }

   /**
     * Additional header fields to be sent in an HTTP request. Multiple values can 
     * be assigned to this property by separating them with newline characters. 
     */
   public String getOtherHeaders()
   {
      return this.client.getExtraHeaders();
   }

   public void setOtherHeaders(String val) throws TelteTixException
   {
      try
      {
         this.client.setExtraHeaders(val);
      }
      catch (ControlException ex)
      {
         throw new TelteTixException(ex);
      }
   }

   /**
     * This property contains the HTTP headers parsed into a HeaderList. 
     */
   public HeaderList getParsedHeaders()
   {
      // A new wrapper is built on every call over the client's header collection.
      return new HeaderList(this.client.headers, true);
   }


   /**
     * If authentication is used, this property contains the password of the client. 
     */
   public String getPassword()
   {
      return this.client.getPassword();
   }

   public void setPassword(String val) throws TelteTixException
   {
      try
      {
         this.client.setPassword(val);
      }
      catch (ControlException ex)
      {
         throw new TelteTixException(ex);
      }
   }

   /**
     * Contains additional data to be sent to the server. This property can be 
     * assigned either a string containing any kind of data, or a binary buffer. 
     */
   public byte[] getPostData()
   {
      // Returns the client's field directly, not a clone.
      return this.client.postData;
   }

   public void setPostData(byte[] val) throws TelteTixException
   {
      try
      {
         // The caller's array is cloned, so changing it afterwards does not alter the data given
         // to the client. Null passes through as null.
         this.client.setPostData((val == null) ? null : val.clone());
      }
      catch (ControlException ex)
      {
         throw new TelteTixException(ex);
      }
   }

   /**
     * You can specify the value for the Pragma header field in HTTP requests 
     * with this property. 
     */
   public String getPragma()
   {
      return this.client.pragma;
   }

   public void setPragma(String val) throws TelteTixException
   {
      try
      {
         this.client.setPragma(val);
      }
      catch (ControlException ex)
      {
         throw new TelteTixException(ex);
      }
   }

   /**
     * The Proxy property contains information about the proxy server. 
     */
   public Proxy getProxy()
   {
      ProxySettings val = this.client.proxy;
      if (val == null)
      {
         return null;
      }

      // A new wrapper is built on every call. It is null when no proxy settings are present.
      return new Proxy(val);
      
   }

   public void setProxy(Proxy Proxy) throws TelteTixException
   {
      // Assigns the settings object directly, not through a client setter, so no ControlException
      // is possible. Null clears the proxy.
      this.client.proxy = Proxy == null ? null : Proxy.settings;
   }

   /**
     * You can specify an optional Range header field in HTTP GET request headers 
     * with this property. 
     */
   public String getRange()
   {
      return this.client.rangeHeader;
   }

   public void setRange(String val) throws TelteTixException
   {
      try
      {
         this.client.setRange(val);
      }
      catch (ControlException ex)
      {
         throw new TelteTixException(ex);
      }
   }

   /**
     * Specifies the value of the Referer header sent in requests. 
     */
   public String getReferer()
   {
      return this.client.referer;
   }

   public void setReferer(String val) throws TelteTixException
   {
      try
      {
         this.client.setReferer(val);
      }
      catch (ControlException ex)
      {
         throw new TelteTixException(ex);
      }
   }

   /**
     * The status line of the last HTTP response. 
     */
   public String getStatusLine()
   {
      return this.client.statusLine;
   }

   /**
     * The timeout for operations. Set to 60 by the constructor.
     */
   public int getTimeout()
   {
      return this.client.timeout;
   }

   public void setTimeout(int val) throws TelteTixException
   {
      try
      {
         this.client.setTimeout(val);
      }
      catch (ControlException ex)
      {
         throw new TelteTixException(ex);
      }
   }

   /**
     * Contains the entity body of the HTTP response. 
     */
   public byte[] getTransferredData()
   {
      return this.client.getResponseBody();
   }


   /**
     * The limit on the amount of transferred data. By default, this 
     * is set to 64K. 
     */
   public long getTransferredDataLimit()
   {
      return this.client.transferredDataLimit;
   }

   public void setTransferredDataLimit(long val) throws TelteTixException
   {
      try
      {
         this.client.setTransferredDataLimit(val);
      }
      catch (ControlException ex)
      {
         throw new TelteTixException(ex);
      }
   }

   /**
     * This property contains the HTTP headers from the last response. 
     */
   public String getTransferredHeaders()
   {
      return this.client.getResponseText();
   }


   public String getURL()
   {
      return this.client.url;
   }

   public void setURL(String val) throws TelteTixException
   {
      try
      {
         this.client.setUrl(val);
      }
      catch (ControlException ex)
      {
         throw new TelteTixException(ex);
      }
   }

   /**
     * Specifies the URL Path from the URL being requested. 
     */
   public String getURLPath()
   {
      return this.client.path;
   }

   public void setURLPath(String val) throws TelteTixException
   {
      try
      {
         this.client.setPath(val);
      }
      catch (ControlException ex)
      {
         throw new TelteTixException(ex);
      }
   }

   /**
     * Specifies the URL Port from the URL being requested. 
     */
   public int getURLPort()
   {
      return this.client.port;
   }

   public void setURLPort(int val) throws TelteTixException
   {
      // Written directly with no range check.
      this.client.port = val;
   }

   /**
     * Specifies the URL Scheme from the URL being requested. 
     */
   public String getURLScheme()
   {
      return this.client.scheme;
   }

   public void setURLScheme(String val) throws TelteTixException
   {
      try
      {
         this.client.setScheme(val);
      }
      catch (ControlException ex)
      {
         throw new TelteTixException(ex);
      }
   }

   /**
     * Specifies the URL Server from the URL being requested. 
     */
   public String getURLServer()
   {
      return this.client.host;
   }

   public void setURLServer(String val) throws TelteTixException
   {
      try
      {
         this.client.setHost(val);
      }
      catch (ControlException ex)
      {
         throw new TelteTixException(ex);
      }
   }

   /**
     * If authentication is used, this property contains the user name of the
     * client. 
     */
   public String getUser()
   {
      return this.client.getUserName();
   }

   public void setUser(String val) throws TelteTixException
   {
      try
      {
         this.client.setUserName(val);
      }
      catch (ControlException ex)
      {
         throw new TelteTixException(ex);
      }
   }


   // *** End property getters/setters ***

   public void setPostData(byte[] bytes, int count, int originalSize) throws TelteTixException
   {
      try
      {
         // count is the offset and originalSize the length of the part of bytes that is posted.
         this.client.setPostData(ByteUtil.subArray(bytes, count, originalSize));
      }
      catch (ControlException cex)
      {
         throw new TelteTixException(cex);
      }
   }

   public void setPostData(String value) throws TelteTixException
   {
      try
      {
         // String.getBytes() uses the platform default charset, so non-ASCII text may encode
         // differently on different JVMs. A null value throws NullPointerException, which is not
         // wrapped in TelteTixException.
         this.client.setPostData(value.getBytes());
      }
      catch (ControlException cex)
      {
         throw new TelteTixException(cex);
      }
   }

   // *** Begin method implementations ***

   /**
     * Returns the run-time license key, or an empty string if none is available.  
     */
   public String getRuntimeLicense()
   {
      // A non-empty key, whether cached or set, is returned without asking LicenseChecker again.
      if(this.runtimeLicense!=null && this.runtimeLicense.length()>0) return this.runtimeLicense; 
      try{
         int runtimeKeyUnlocked[] = new int[1];
         // Any exception here is ignored, so failure leaves runtimeLicense as it was, possibly
         // null. The getter then returns an empty string.
         runtimeLicense = LicenseChecker.fetchLicense(18, httpClass==null?(httpClass=classForName("teltetix.Http")):httpClass, runtimeKeyUnlocked);         
      }catch(Exception e){}


      return (runtimeLicense == null)? "" : runtimeLicense;
   }

   /**
     * Sets the run-time license key; "-" clears it.  
     */
   public void setRuntimeLicense(String runtimelicense)
   {
      // Null or empty input leaves the stored key unchanged. For example, setRuntimeLicense("")
      // keeps a previously set key.
      if(runtimelicense!=null&&runtimelicense.length()>0) {
         this.runtimeLicense = runtimelicense;
      }
      // "-" is non-empty, so the line above stores it first and this line then resets it to null.
      // The next getRuntimeLicense call queries LicenseChecker again.
      if("-".equals(runtimelicense)) this.runtimeLicense=null;

   }

   /**
     * Adds a cookie to the HTTP request.
     */
   public void addCookie(String name, String value) throws TelteTixException
   {
      try
      {
         // Check the license
         if(!licenseChecked) {
            LicenseChecker.verifyLicense(18, httpClass==null?
               (httpClass=classForName("teltetix.Http")):httpClass, runtimeLicense);
            licenseChecked = true;//check only once.
         }
         this.client.setCookie(name, value);
      }
      catch (ControlException ex)
      {
         throw new TelteTixException(ex);
      }
   }


   /**
     * Returns or sets config information for the control. 
     */
   public String config(String configurationString) throws TelteTixException
   {
      try
      {
         // Check the license.
         if(!licenseChecked) {
            LicenseChecker.verifyLicense(18, httpClass==null?
               (httpClass=classForName("teltetix.Http")):httpClass, runtimeLicense);
            licenseChecked = true;//check only once.
         }
         return this.client.config(configurationString);
      }
      catch (ControlException ex)
      {
         throw new TelteTixException(ex);
      }
   }

   /**
     * Deletes the resource pointed to by the URL parameter. 
     */
   public void delete(String uRL) throws TelteTixException
   {
      try
      {
         // Check the license.
         if(!licenseChecked) {
            LicenseChecker.verifyLicense(18, httpClass==null?
               (httpClass=classForName("teltetix.Http")):httpClass, runtimeLicense);
            licenseChecked = true;//check only once.
         }
         this.client.delete(uRL);
      }
      catch (ControlException ex)
      {
         throw new TelteTixException(ex);
      }
   }

    /**
     * Processes pending events.
     */
   public void doEvents()  throws TelteTixException
   {
      try
      {
         //Check the license
         if(!licenseChecked) {
            LicenseChecker.verifyLicense(18, httpClass==null?
               (httpClass=classForName("teltetix.Http")):httpClass, runtimeLicense);
            licenseChecked = true;//check only once.
         }
         this.client.processEvents();
      }
      catch (ControlException ex)
      {
         throw new TelteTixException(ex);
      }
   }

    /**
     * Downloads resource identified by the URL parameter. 
     */
   public void get(String uRL) throws TelteTixException
   {
      try
      {
         // Check the license.
         if(!licenseChecked) {
            LicenseChecker.verifyLicense(18, httpClass==null?
               (httpClass=classForName("teltetix.Http")):httpClass, runtimeLicense);
            licenseChecked = true;//check only once.
         }
         this.client.get(uRL);
      }
      catch (ControlException ex)
      {
         throw new TelteTixException(ex);
      }
   }

    /**
     * Retrieves a copy of the headers for the resource identified by the URL parameter. 
     */
   public void head(String uRL) throws TelteTixException
   {
      try
      {
         // Check the license.
         if(!licenseChecked) {
            LicenseChecker.verifyLicense(18, httpClass==null?
               (httpClass=classForName("teltetix.Http")):httpClass, runtimeLicense);
            licenseChecked = true;//check only once.
         }
         this.client.head(uRL);
      }
      catch (ControlException ex)
      {
         throw new TelteTixException(ex);
      }
   }

    /**
     * Interrupts the current action. 
     */
   public void interrupt() throws TelteTixException
   {
      try
      {
         // Check the license.
         if(!licenseChecked) {
            LicenseChecker.verifyLicense(18, httpClass==null?
               (httpClass=classForName("teltetix.Http")):httpClass, runtimeLicense);
            licenseChecked = true;//check only once.
         }
         this.client.interrupt();
      }
      catch (ControlException ex)
      {
         throw new TelteTixException(ex);
      }
   }

    /**
     * Posts the data to the URL. 
     */
   public void post(String uRL) throws TelteTixException
   {
      try
      {
         // Check the license.
         if(!licenseChecked) {
            LicenseChecker.verifyLicense(18, httpClass==null?
               (httpClass=classForName("teltetix.Http")):httpClass, runtimeLicense);
            licenseChecked = true;//check only once.
         }
         this.client.post(uRL);
      }
      catch (ControlException ex)
      {
         throw new TelteTixException(ex);
      }
   }

    /**
     * Uploads resource identified by the URL parameter to the server. 
     */
   public void put(String uRL) throws TelteTixException
   {
      try
      {
         // Check the license.
         if(!licenseChecked) {
            LicenseChecker.verifyLicense(18, httpClass==null?
               (httpClass=classForName("teltetix.Http")):httpClass, runtimeLicense);
            licenseChecked = true;//check only once.
         }
         this.client.put(uRL);
      }
      catch (ControlException ex)
      {
         throw new TelteTixException(ex);
      }
   }

    /**
     * This method resets the headers the control sends in its requests. 
     */
   public void resetHeaders() throws TelteTixException
   {
      try
      {
         // Check the license.
         if(!licenseChecked) {
            LicenseChecker.verifyLicense(18, httpClass==null?
               (httpClass=classForName("teltetix.Http")):httpClass, runtimeLicense);
            licenseChecked = true;//check only once.
         }
         this.client.resetHeaders();
      }
      catch (ControlException ex)
      {
         throw new TelteTixException(ex);
      }
   }

    /**
     * Sets the output stream. 
     */
   public void setDownloadStream(java.io.OutputStream s) throws TelteTixException
   {
      try
      {
         //Check the license
         if(!licenseChecked) {
            LicenseChecker.verifyLicense(18, httpClass==null?
               (httpClass=classForName("teltetix.Http")):httpClass, runtimeLicense);
            licenseChecked = true;//check only once.
         }
         this.client.setDownloadStream(s);
      }
      catch (ControlException ex)
      {
         throw new TelteTixException(ex);
      }
   }

    /**
     * Sets the input stream for data to be uploaded to the server. 
     */
   public void setUploadStream(java.io.InputStream i) throws TelteTixException
   {
      try
      {
         //Check the license
         if(!licenseChecked) {
            LicenseChecker.verifyLicense(18, httpClass==null?
               (httpClass=classForName("teltetix.Http")):httpClass, runtimeLicense);
            licenseChecked = true;//check only once.
         }
         this.client.setUploadStream(i);
      }
      catch (ControlException ex)
      {
         throw new TelteTixException(ex);
      }
   }


   // **** End method implementations ****


   // **** Begin serialization code ****

   public void writeObject(java.io.ObjectOutputStream o) throws java.io.IOException
   {
      
   }

   public void readObject(java.io.ObjectInputStream i) throws java.io.IOException, ClassNotFoundException
   {
      
   }


   // **** End serialization code ****

   // **** Begin eventfiring code ****

   public void fireConnected(int statusCode, String description)
   {
      HttpEventListener listener = eventListener;
      if (listener != null)
      {
         HttpConnectedEvent event = new HttpConnectedEvent(this);

         event.statusCode = statusCode;

         event.description = description;

         try
         {
            listener.connected(event);

            ;
         }

         catch (java.lang.Throwable ex)
         {

            // Any Throwable from the listener, including Errors, becomes a ControlException with
            // code -1. The listener's error handler then receives it, and after that it goes to
            // the client.
            ControlException cex = new ControlException(ex, -1, "External application error: " + ex.getMessage());

            HttpErrorEvent errev = new HttpErrorEvent(this);
            errev.errorCode = cex.errorCode;
            errev.description = cex.getMessage();
            listener.error(errev);

            this.client.reportError(cex);
         }

      }
   }

   public void fireConnectionStatus(String connectionEvent, int statusCode, String description)
   {
      HttpEventListener listener = eventListener;
      if (listener != null)
      {
         HttpConnectionStatusEvent event = new HttpConnectionStatusEvent(this);

         event.connectionEvent = connectionEvent;

         event.statusCode = statusCode;

         event.description = description;

         try
         {
            listener.connectionStatus(event);

            ;
         }

         catch (java.lang.Throwable ex)
         {

            ControlException cex = new ControlException(ex, -1, "External application error: " + ex.getMessage());

            HttpErrorEvent errev = new HttpErrorEvent(this);
            errev.errorCode = cex.errorCode;
            errev.description = cex.getMessage();
            listener.error(errev);

            this.client.reportError(cex);
         }

      }
   }

   public void fireDisconnected(int statusCode, String description)
   {
      HttpEventListener listener = eventListener;
      if (listener != null)
      {
         HttpDisconnectedEvent event = new HttpDisconnectedEvent(this);

         event.statusCode = statusCode;

         event.description = description;

         try
         {
            listener.disconnected(event);

            ;
         }

         catch (java.lang.Throwable ex)
         {

            ControlException cex = new ControlException(ex, -1, "External application error: " + ex.getMessage());

            HttpErrorEvent errev = new HttpErrorEvent(this);
            errev.errorCode = cex.errorCode;
            errev.description = cex.getMessage();
            listener.error(errev);

            this.client.reportError(cex);
         }

      }
   }

   public void fireEndTransfer(int direction)
   {
      HttpEventListener listener = eventListener;
      if (listener != null)
      {
         HttpEndTransferEvent event = new HttpEndTransferEvent(this);

         event.direction = direction;

         try
         {
            listener.endTransfer(event);

            ;
         }

         catch (java.lang.Throwable ex)
         {

            ControlException cex = new ControlException(ex, -1, "External application error: " + ex.getMessage());

            HttpErrorEvent errev = new HttpErrorEvent(this);
            errev.errorCode = cex.errorCode;
            errev.description = cex.getMessage();
            listener.error(errev);

            this.client.reportError(cex);
         }

      }
   }

   public void fireError(int errorCode, String description)
   {
      HttpEventListener listener = eventListener;
      if (listener != null)
      {
         HttpErrorEvent event = new HttpErrorEvent(this);

         event.errorCode = errorCode;

         event.description = description;

         try
         {
            listener.error(event);

            ;
         }

         catch (java.lang.Throwable ex)
         {

            // Unlike the other fire methods, this one does not pass the failure back to the error
            // listener, since that listener is the one that just threw. It only reports to the
            // client.
            ControlException cex = new ControlException(ex, -1, "External application error: " + ex.getMessage());

            this.client.reportError(cex);
         }

      }
   }

   public void fireHeader(String field, String value)
   {
      HttpEventListener listener = eventListener;
      if (listener != null)
      {
         HttpHeaderEvent event = new HttpHeaderEvent(this);

         event.field = field;

         event.value = value;

         try
         {
            listener.header(event);

            ;
         }

         catch (java.lang.Throwable ex)
         {

            ControlException cex = new ControlException(ex, -1, "External application error: " + ex.getMessage());

            HttpErrorEvent errev = new HttpErrorEvent(this);
            errev.errorCode = cex.errorCode;
            errev.description = cex.getMessage();
            listener.error(errev);

            this.client.reportError(cex);
         }

      }
   }

   /**
    * The accept flag travels in a one-element array so the listener's choice can flow back to the
    * caller. The caller must pass an array of length at least 1. The value is copied in before the
    * listener runs and copied back afterwards, including when the listener threw.
    */
   public void fireRedirect(String location, boolean[] accept)
   {
      HttpEventListener listener = eventListener;
      if (listener != null)
      {
         HttpRedirectEvent event = new HttpRedirectEvent(this);

         event.location = location;

         event.accept = accept[0];

         try
         {
            listener.redirect(event);

            ;
         }

         catch (java.lang.Throwable ex)
         {

            ControlException cex = new ControlException(ex, -1, "External application error: " + ex.getMessage());

            HttpErrorEvent errev = new HttpErrorEvent(this);
            errev.errorCode = cex.errorCode;
            errev.description = cex.getMessage();
            listener.error(errev);

            this.client.reportError(cex);
         }

         // Runs after the catch block, so a listener that changed event.accept and then threw
         // still has its change returned.
         accept[0] = event.accept;
      }
   }

   public void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure)
   {
      HttpEventListener listener = eventListener;
      if (listener != null)
      {
         HttpSetCookieEvent event = new HttpSetCookieEvent(this);

         event.name = name;

         event.value = value;

         event.expires = expires;

         event.domain = domain;

         event.path = path;

         event.secure = secure;

         try
         {
            listener.setCookie(event);

            ;
         }

         catch (java.lang.Throwable ex)
         {

            ControlException cex = new ControlException(ex, -1, "External application error: " + ex.getMessage());

            HttpErrorEvent errev = new HttpErrorEvent(this);
            errev.errorCode = cex.errorCode;
            errev.description = cex.getMessage();
            listener.error(errev);

            this.client.reportError(cex);
         }

      }
   }

   public void fireStartTransfer(int direction)
   {
      HttpEventListener listener = eventListener;
      if (listener != null)
      {
         HttpStartTransferEvent event = new HttpStartTransferEvent(this);

         event.direction = direction;

         try
         {
            listener.startTransfer(event);

            ;
         }

         catch (java.lang.Throwable ex)
         {

            ControlException cex = new ControlException(ex, -1, "External application error: " + ex.getMessage());

            HttpErrorEvent errev = new HttpErrorEvent(this);
            errev.errorCode = cex.errorCode;
            errev.description = cex.getMessage();
            listener.error(errev);

            this.client.reportError(cex);
         }

      }
   }

   public void fireStatus(String HTTPVersion, int statusCode, String description)
   {
      HttpEventListener listener = eventListener;
      if (listener != null)
      {
         HttpStatusEvent event = new HttpStatusEvent(this);

         event.HTTPVersion = HTTPVersion;

         event.statusCode = statusCode;

         event.description = description;

         try
         {
            listener.status(event);

            ;
         }

         catch (java.lang.Throwable ex)
         {

            ControlException cex = new ControlException(ex, -1, "External application error: " + ex.getMessage());

            HttpErrorEvent errev = new HttpErrorEvent(this);
            errev.errorCode = cex.errorCode;
            errev.description = cex.getMessage();
            listener.error(errev);

            this.client.reportError(cex);
         }

      }
   }

   /**
    * text is passed to the listener as the same array reference, not a copy.
    */
   public void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] text)
   {
      HttpEventListener listener = eventListener;
      if (listener != null)
      {
         HttpTransferEvent event = new HttpTransferEvent(this);

         event.direction = direction;

         event.bytesTransferred = bytesTransferred;

         event.percentDone = percentDone;

         event.text = text;

         try
         {
            listener.transfer(event);

            ;
         }

         catch (java.lang.Throwable ex)
         {

            ControlException cex = new ControlException(ex, -1, "External application error: " + ex.getMessage());

            HttpErrorEvent errev = new HttpErrorEvent(this);
            errev.errorCode = cex.errorCode;
            errev.description = cex.getMessage();
            listener.error(errev);

            this.client.reportError(cex);
         }

      }
   }


   public synchronized void addHttpEventListener(HttpEventListener listener) throws java.util.TooManyListenersException
   {

      // Holds a single listener. A second add replaces the first instead of raising
      // TooManyListenersException.
      this.eventListener = listener;
   }

   public synchronized void removeHttpEventListener(HttpEventListener listener)
   {

      if (this.eventListener == listener)
         this.eventListener = null;
   }

   // **** End eventfiring code ****
   
   public static Class httpClass = null;

  /**
   * Turns the checked ClassNotFoundException into NoClassDefFoundError, so the lazy httpClass
   * initializers can run inside expressions without a throws clause.
   */
  public static Class classForName(String className) {
    try{
      return Class.forName(className);
    }catch(ClassNotFoundException e){
      throw new NoClassDefFoundError(e.getMessage());
    }
  }



}
