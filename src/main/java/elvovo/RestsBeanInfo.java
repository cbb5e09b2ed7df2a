/*
 * Describes the Rests bean to JavaBeans builder tools by supplying icons and a fixed table of
 * property descriptors. Each descriptor binds a property name to named getter and setter methods
 * on the Rests class, with a short description, a hidden flag or a custom editor class. Classes
 * are resolved by name through loadClass and cached in static fields on first use, so later
 * lookups reuse the stored Class. Tools reach getPropertyDescriptors through introspection, and if
 * any single descriptor cannot be built, the whole table is replaced by null.
 */
package elvovo;

import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class RestsBeanInfo extends SimpleBeanInfo {

  /**
   * Evaluated when each instance is constructed. The static restsClass cache means only the first
   * instance calls Class.forName, and a missing elvovo.Rests surfaces as NoClassDefFoundError from
   * the constructor.
   */
  public java.lang.Class beanClass = (restsClass == null ? (restsClass = loadClass("elvovo.Rests")) : restsClass);

  /**
   * The numeric kinds match the BeanInfo constants: 1 and 3 are the 16x16 color and mono kinds,
   * and 2 and 4 are the 32x32 ones. Color and mono requests get the same GIF, so only the size
   * picks the file.
   */
  public java.awt.Image getIcon(int iconKind) {
    switch (iconKind) {
      case 1: 
        // loadImage resolves the path as a resource relative to this class and yields null when
        // the resource is absent, so a missing GIF gives no icon rather than an error.
        return loadImage("img/gif16c/rests.gif");
      case 2: 
        return loadImage("img/gif32c/rests.gif");
      case 3: 
        return loadImage("img/gif16c/rests.gif");
      case 4: 
        return loadImage("img/gif32c/rests.gif");
      default:
        // Any other kind, such as 0 or 5, has no icon.
        return null;
    }
  }


  /**
   * Builds every descriptor inside one try block. If Rests lacks even one named getter or setter,
   * the IntrospectionException skips the return, and the method yields null for the whole table,
   * not just for that entry.
   */
  public java.beans.PropertyDescriptor[] getPropertyDescriptors() {
    try {

      // About and RuntimeLicense get editor classes but no short description. Their editors are
      // loaded through the same lazy static caches as the other editor classes.
      PropertyDescriptor _about = new PropertyDescriptor("About", beanClass, "getAbout", "setAbout"); _about.setPropertyEditorClass((aboutEditorClass == null ? (aboutEditorClass = loadClass("elvovo.RestsAboutPropertyEditor")) : aboutEditorClass));

      PropertyDescriptor _runtimeLicense = new PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense"); _runtimeLicense.setPropertyEditorClass((runtimeLicenseEditorClass == null ? (runtimeLicenseEditorClass = loadClass("elvovo.RestsRuntimeLicensePropertyEditor")) : runtimeLicenseEditorClass));


      
                      
                            // Each descriptor names its accessors explicitly, so
                            // PropertyDescriptor looks them up on beanClass by those exact names
                            // instead of deriving them from the property name. An accessor renamed
                            // in Rests must be renamed here too.
                            PropertyDescriptor _accept = new PropertyDescriptor("accept", beanClass, "getAccept", "setAccept");
              _accept.setShortDescription("A list of acceptable MIME types for the request.");
              
                            PropertyDescriptor _authScheme = new PropertyDescriptor("authScheme", beanClass, "getAuthScheme", "setAuthScheme");
              _authScheme.setShortDescription("The authentication scheme to use when server authorization is required.");
              // The editor shows the value as one of its named tags, such as authDigest, and casts
              // the value to Integer, so the property's value must be an int.
              _authScheme.setPropertyEditorClass((authSchemeEditorClass == null ? (authSchemeEditorClass = loadClass("elvovo.RestsAuthSchemePropertyEditor")) : authSchemeEditorClass));

              
                                                // buildDOM, connected, idle and validate name
                                                // is-prefixed getters, so Rests needs a no-argument
                                                // method with each of those exact names.
                                                PropertyDescriptor _buildDOM = new PropertyDescriptor("buildDOM", beanClass, "isBuildDOM", "setBuildDOM");
              _buildDOM.setShortDescription("When True, an internal object model of the XML document is created.");
              
                                                PropertyDescriptor _connected = new PropertyDescriptor("connected", beanClass, "isConnected", "setConnected");
              _connected.setShortDescription("Shows whether the component is connected.");
                // A hidden descriptor stays in the table and can still be read through
                // introspection. setHidden only asks tools to keep it out of ordinary property
                // sheets.
                _connected.setHidden(true);
                              
                            PropertyDescriptor _contentType = new PropertyDescriptor("contentType", beanClass, "getContentType", "setContentType");
              _contentType.setShortDescription("Content type for posts and puts.");
                _contentType.setHidden(true);
                              
                            // A null write method name makes the property read-only. This
                            // descriptor and fifteen others in the table are built this way.
                            PropertyDescriptor _cookies = new PropertyDescriptor("cookies", beanClass, "getCookies", null);
              _cookies.setShortDescription("Collection of cookies.");
                _cookies.setHidden(true);
                              
                            PropertyDescriptor _firewall = new PropertyDescriptor("firewall", beanClass, "getFirewall", "setFirewall");
              _firewall.setShortDescription("A set of properties related to firewall access.");
              
                            PropertyDescriptor _followRedirects = new PropertyDescriptor("followRedirects", beanClass, "getFollowRedirects", "setFollowRedirects");
              _followRedirects.setShortDescription("Determines what happens when the server issues a redirect.");
              // The editor maps 0, 1 and 2 to frNever, frAlways and frSameScheme and casts the
              // value to Integer.
              _followRedirects.setPropertyEditorClass((followRedirectsEditorClass == null ? (followRedirectsEditorClass = loadClass("elvovo.RestsFollowRedirectsPropertyEditor")) : followRedirectsEditorClass));
              
                            PropertyDescriptor _from = new PropertyDescriptor("from", beanClass, "getFrom", "setFrom");
              _from.setShortDescription("The email address of the HTTP agent (optional).");
                _from.setHidden(true);
                              
                            PropertyDescriptor _HTTPMethod = new PropertyDescriptor("HTTPMethod", beanClass, "getHTTPMethod", "setHTTPMethod");
              _HTTPMethod.setShortDescription("The HTTP method used for the request.");
                _HTTPMethod.setHidden(true);
                              
                            // idle has no setter and is not hidden, so tools list it as a visible
                            // read-only property.
                            PropertyDescriptor _idle = new PropertyDescriptor("idle", beanClass, "isIdle", null);
              _idle.setShortDescription("The current status of the component.");
                              
                            PropertyDescriptor _ifModifiedSince = new PropertyDescriptor("ifModifiedSince", beanClass, "getIfModifiedSince", "setIfModifiedSince");
              _ifModifiedSince.setShortDescription("A date determining the maximum age of the desired document.");
                _ifModifiedSince.setHidden(true);
                              
                            PropertyDescriptor _localFile = new PropertyDescriptor("localFile", beanClass, "getLocalFile", "setLocalFile");
              _localFile.setShortDescription("The path to a local file for downloading.  If the file exists, it is overwritten.");
              
                                                PropertyDescriptor _localHost = new PropertyDescriptor("localHost", beanClass, "getLocalHost", "setLocalHost");
              _localHost.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");
              
                            PropertyDescriptor _namespaces = new PropertyDescriptor("namespaces", beanClass, "getNamespaces", null);
              _namespaces.setShortDescription("A collection of namespaces in the current stack.");
                _namespaces.setHidden(true);
                              
                            PropertyDescriptor _otherHeaders = new PropertyDescriptor("otherHeaders", beanClass, "getOtherHeaders", "setOtherHeaders");
              _otherHeaders.setShortDescription("Other headers as determined by the user (optional).");
                _otherHeaders.setHidden(true);
                              
                            PropertyDescriptor _parsedHeaders = new PropertyDescriptor("parsedHeaders", beanClass, "getParsedHeaders", null);
              _parsedHeaders.setShortDescription("Collection of headers returned from the last request.");
                _parsedHeaders.setHidden(true);
                              
                            PropertyDescriptor _password = new PropertyDescriptor("password", beanClass, "getPassword", "setPassword");
              _password.setShortDescription("A password if authentication is to be used.");
              
                            PropertyDescriptor _postData = new PropertyDescriptor("postData", beanClass, "getPostData", "setPostData");
              _postData.setShortDescription("The data to post with the URL if the POST method is used.");
                _postData.setHidden(true);
                              
                            PropertyDescriptor _proxy = new PropertyDescriptor("proxy", beanClass, "getProxy", "setProxy");
              _proxy.setShortDescription("A set of properties related to proxy access.");
              
                            PropertyDescriptor _referer = new PropertyDescriptor("referer", beanClass, "getReferer", "setReferer");
              _referer.setShortDescription("Referer URL/document (optional).");
                _referer.setHidden(true);
                              
                            PropertyDescriptor _SSLAcceptServerCert = new PropertyDescriptor("SSLAcceptServerCert", beanClass, "getSSLAcceptServerCert", "setSSLAcceptServerCert");
              _SSLAcceptServerCert.setShortDescription("Instructs the component to unconditionally accept the server certificate that matches the supplied certificate.");
              
                            PropertyDescriptor _SSLCert = new PropertyDescriptor("SSLCert", beanClass, "getSSLCert", "setSSLCert");
              _SSLCert.setShortDescription("The certificate to be used during SSL negotiation.");
              
                            // SSLServerCert is read-only, while SSLCert and SSLAcceptServerCert
                            // both take setters.
                            PropertyDescriptor _SSLServerCert = new PropertyDescriptor("SSLServerCert", beanClass, "getSSLServerCert", null);
              _SSLServerCert.setShortDescription("The server certificate for the last established connection.");
                              
                            PropertyDescriptor _statusLine = new PropertyDescriptor("statusLine", beanClass, "getStatusLine", null);
              _statusLine.setShortDescription("The first line of the last server response.");
                _statusLine.setHidden(true);
                              
                            PropertyDescriptor _timeout = new PropertyDescriptor("timeout", beanClass, "getTimeout", "setTimeout");
              _timeout.setShortDescription("A timeout for the component.");
              
                            PropertyDescriptor _transferredData = new PropertyDescriptor("transferredData", beanClass, "getTransferredData", null);
              _transferredData.setShortDescription("The contents of the last response from the server.");
                _transferredData.setHidden(true);
                              
                            // transferredDataLimit is visible and writable, unlike transferredData
                            // just above, which is read-only and hidden.
                            PropertyDescriptor _transferredDataLimit = new PropertyDescriptor("transferredDataLimit", beanClass, "getTransferredDataLimit", "setTransferredDataLimit");
              _transferredDataLimit.setShortDescription("The maximum of data to be transferred.");
              
                            PropertyDescriptor _transferredHeaders = new PropertyDescriptor("transferredHeaders", beanClass, "getTransferredHeaders", null);
              _transferredHeaders.setShortDescription("The full set of headers as received from the server.");
                _transferredHeaders.setHidden(true);
                              
                            PropertyDescriptor _URL = new PropertyDescriptor("URL", beanClass, "getURL", "setURL");
              _URL.setShortDescription("The URL to post information to.");
              
                            PropertyDescriptor _user = new PropertyDescriptor("user", beanClass, "getUser", "setUser");
              _user.setShortDescription("A user name if authentication is to be used.");
              
                            PropertyDescriptor _validate = new PropertyDescriptor("validate", beanClass, "isValidate", "setValidate");
              _validate.setShortDescription("When True, the parser checks that the document consists of well-formed XML.");
              
                            // Among the X-prefixed descriptors, only XErrorPath and XPath have
                            // setters; every other one is read-only, and of those only XAttributes
                            // and XChildren are hidden.
                            PropertyDescriptor _XAttributes = new PropertyDescriptor("XAttributes", beanClass, "getXAttributes", null);
              _XAttributes.setShortDescription("A collection of attributes of the current element.");
                _XAttributes.setHidden(true);
                              
                            PropertyDescriptor _XChildren = new PropertyDescriptor("XChildren", beanClass, "getXChildren", null);
              _XChildren.setShortDescription("Collection of child elements of the current element.");
                _XChildren.setHidden(true);
                              
                            PropertyDescriptor _XElement = new PropertyDescriptor("XElement", beanClass, "getXElement", null);
              _XElement.setShortDescription("The name of the current element.");
                              
                            PropertyDescriptor _XErrorPath = new PropertyDescriptor("XErrorPath", beanClass, "getXErrorPath", "setXErrorPath");
              _XErrorPath.setShortDescription("An XPath to check in the server response for errors.");
              
                            PropertyDescriptor _XNamespace = new PropertyDescriptor("XNamespace", beanClass, "getXNamespace", null);
              _XNamespace.setShortDescription("The namespace of the current element.");
                              
                            PropertyDescriptor _XParent = new PropertyDescriptor("XParent", beanClass, "getXParent", null);
              _XParent.setShortDescription("The parent of the current element.");
                              
                            PropertyDescriptor _XPath = new PropertyDescriptor("XPath", beanClass, "getXPath", "setXPath");
              _XPath.setShortDescription("Provides a way to point to a specific element in the response.");
              
                            PropertyDescriptor _XPrefix = new PropertyDescriptor("XPrefix", beanClass, "getXPrefix", null);
              _XPrefix.setShortDescription("The prefix of the current element.");
                              
                            PropertyDescriptor _XSubTree = new PropertyDescriptor("XSubTree", beanClass, "getXSubTree", null);
              _XSubTree.setShortDescription("A snapshot of the current element in the document.");
                              
                            PropertyDescriptor _XText = new PropertyDescriptor("XText", beanClass, "getXText", null);
              _XText.setShortDescription("The text of the current element.");
                              
    
      // The array holds 43 descriptors: the 41 ordinary properties in the order they were built,
      // then About and RuntimeLicense last. Reordering changes the order tools receive them in,
      // but not which accessors are bound.
      return new PropertyDescriptor[] {

        _accept,
        _authScheme,
        _buildDOM,
        _connected,
        _contentType,
        _cookies,
        _firewall,
        _followRedirects,
        _from,
        _HTTPMethod,
        _idle,
        _ifModifiedSince,
        _localFile,
        _localHost,
        _namespaces,
        _otherHeaders,
        _parsedHeaders,
        _password,
        _postData,
        _proxy,
        _referer,
        _SSLAcceptServerCert,
        _SSLCert,
        _SSLServerCert,
        _statusLine,
        _timeout,
        _transferredData,
        _transferredDataLimit,
        _transferredHeaders,
        _URL,
        _user,
        _validate,
        _XAttributes,
        _XChildren,
        _XElement,
        _XErrorPath,
        _XNamespace,
        _XParent,
        _XPath,
        _XPrefix,
        _XSubTree,
        _XText,

      _about,
      _runtimeLicense};


    } catch (java.beans.IntrospectionException e) {
      // By the BeanInfo contract, a null array tells the Introspector to fall back on plain
      // reflection for Rests. In that case every description, hidden flag and editor class above
      // is lost, not just the one that failed.
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Turns a missing class into NoClassDefFoundError. That Error is not caught by the
   * IntrospectionException handler, so a missing editor class escapes getPropertyDescriptors
   * instead of producing null.
   */
  private static java.lang.Class loadClass(java.lang.String s) {
    try {
      return java.lang.Class.forName(s);
    } catch (java.lang.ClassNotFoundException x) {
      throw new java.lang.NoClassDefFoundError(x.getMessage());
    }
  }


        /**
         * Lazy caches for loadClass results. Each stays null until it is first needed and is then
         * shared by every instance of this class.
         */
        private static java.lang.Class restsClass;
        /**
         * Each custom editor has its own cache field, so adding an editor means adding a field and
         * a matching lazy lookup in getPropertyDescriptors.
         */
        private static java.lang.Class aboutEditorClass;
          private static java.lang.Class authSchemeEditorClass;
        private static java.lang.Class followRedirectsEditorClass;
      private static java.lang.Class runtimeLicenseEditorClass;

}
