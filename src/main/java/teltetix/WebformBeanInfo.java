/*
 * Describes the teltetix.Webform bean to JavaBeans introspection and visual builders: icons by
 * size, and a fixed table of named properties with their accessors, descriptions, hidden flags and
 * editor classes. Classes are looked up by name through class$ and cached in public static fields,
 * so each lookup runs once per loaded class and later instances reuse the result. Constructing an
 * instance resolves teltetix.Webform at once. getPropertyDescriptors then builds fresh descriptors
 * on every call and returns them as one array, or null if any accessor fails to match.
 */
package teltetix;

import java.beans.SimpleBeanInfo;

/**
 * Only icons and properties are supplied here; every other BeanInfo query falls through to
 * SimpleBeanInfo, which answers null, so the Introspector works those parts out by reflection on
 * Webform.
 */
public class WebformBeanInfo extends SimpleBeanInfo {

  /**
   * The 16x16 kinds share one image file and the 32x32 kinds share another, so colour and mono
   * requests of the same size get the same picture; loadImage resolves the path as a resource and
   * yields null if the file cannot be found.
   */
  public java.awt.Image getIcon(final int iconType) {
    switch(iconType) {
      case java.beans.BeanInfo.ICON_COLOR_16x16:
        return loadImage("img/gif16c/webform.gif");
      case java.beans.BeanInfo.ICON_COLOR_32x32:
        return loadImage("img/gif32c/webform.gif");
      case java.beans.BeanInfo.ICON_MONO_16x16:
        return loadImage("img/gif16c/webform.gif");
      case java.beans.BeanInfo.ICON_MONO_32x32:
        return loadImage("img/gif32c/webform.gif");
      // Any other value, such as a size other than 16 or 32, yields null, which tells a builder
      // that no icon is available for that kind.
      default:
        return null;
    }
  }
  /**
   * This is initialised per instance but goes through the shared static cache, which is already
   * null-initialised because static fields are set up before any instance field. The first
   * instance runs class$, which throws NoClassDefFoundError out of the constructor if
   * teltetix.Webform is missing; later instances copy the cached Class.
   */
  public Class webformBeanClass = (webformClassCache != null ? webformClassCache : (webformClassCache = class$("teltetix.Webform")));
  /**
   * This cache is separate from the identically named field in
   * WebformRuntimeLicensePropertyEditor, since each class keeps its own copy.
   */
  public static Class webformClassCache = null;
  /**
   * The editor caches stay null until getPropertyDescriptors first needs them. A non-null value
   * assigned from outside beforehand is used as is instead of the name lookup.
   */
  public static Class aboutEditorClass = null;
  public static Class authSchemeEditorClass = null;
  public static Class encodingEditorClass = null;
  public static Class followRedirectsEditorClass = null;
  public static Class runtimeLicenseEditorClass = null;

  /**
   * Each call builds new descriptor objects, so changes a caller makes to a returned descriptor do
   * not carry over to the next call.
   */
  public java.beans.PropertyDescriptor[] getPropertyDescriptors() {
    // Each PropertyDescriptor checks its named getter and setter against teltetix.Webform. One
    // missing or mistyped accessor throws IntrospectionException, and then no descriptors are
    // returned at all.
    try {
      /* Property #0 */
      java.beans.PropertyDescriptor property_About = new java.beans.PropertyDescriptor("About", webformBeanClass, "getAbout", "setAbout");

      // The editor is looked up by name, so a missing WebformAboutPropertyEditor raises
      // NoClassDefFoundError. That is an Error the IntrospectionException catch below does not
      // trap, so it propagates to the caller.
      property_About.setPropertyEditorClass(aboutEditorClass != null ? aboutEditorClass : (aboutEditorClass = class$("teltetix.WebformAboutPropertyEditor")));

      // RuntimeLicense gets no short description and is not hidden; its editor fetches the license
      // value each time its text is requested.
      java.beans.PropertyDescriptor property_RuntimeLicense = new java.beans.PropertyDescriptor("RuntimeLicense", webformBeanClass, "getRuntimeLicense", "setRuntimeLicense");

      property_RuntimeLicense.setPropertyEditorClass(runtimeLicenseEditorClass != null ? runtimeLicenseEditorClass : (runtimeLicenseEditorClass = class$("teltetix.WebformRuntimeLicensePropertyEditor")));

      /* Property #1 */
      java.beans.PropertyDescriptor property_accept = new java.beans.PropertyDescriptor("accept", webformBeanClass, "getAccept", "setAccept");
      property_accept.setShortDescription("A list of acceptable MIME types for the request.");

      /* Property #2 */
      java.beans.PropertyDescriptor property_authScheme = new java.beans.PropertyDescriptor("authScheme", webformBeanClass, "getAuthScheme", "setAuthScheme");
      property_authScheme.setShortDescription("The authorization scheme to be used when server authorization is to be performed.");
      // authScheme, encoding and followRedirects also get editor classes resolved on the first
      // call, and the cached Class is reused on later calls.
      property_authScheme.setPropertyEditorClass(authSchemeEditorClass != null ? authSchemeEditorClass : (authSchemeEditorClass = class$("teltetix.WebformAuthSchemePropertyEditor")));

      /* Property #3 */
      java.beans.PropertyDescriptor property_connected = new java.beans.PropertyDescriptor("connected", webformBeanClass, "isConnected", "setConnected");
      property_connected.setShortDescription("Shows whether the component is connected.");
      // Hidden properties stay in the returned array and remain settable through their setters;
      // hiding only asks tools to leave them out of property sheets, so connected is hidden yet
      // writable.
      property_connected.setHidden(true);

      /* Property #4 */
      java.beans.PropertyDescriptor property_contentType = new java.beans.PropertyDescriptor("contentType", webformBeanClass, "getContentType", "setContentType");
      property_contentType.setShortDescription("Content type for posts and puts.");
      property_contentType.setHidden(true);

      /* Property #5 */
      java.beans.PropertyDescriptor property_cookies = new java.beans.PropertyDescriptor("cookies", webformBeanClass, "getCookies", null);
      // A null write-method name makes the descriptor read-only. cookies, formVars, idle,
      // parsedHeaders, statusLine, transferredData and transferredHeaders are built this way, so a
      // setter added to Webform for any of them would not be reported here.
      property_cookies.setShortDescription("Collection of cookies.");
      property_cookies.setHidden(true);

      /* Property #6 */
      java.beans.PropertyDescriptor property_encoding = new java.beans.PropertyDescriptor("encoding", webformBeanClass, "getEncoding", "setEncoding");
      property_encoding.setShortDescription("The encoding type for the form data.");
      property_encoding.setPropertyEditorClass(encodingEditorClass != null ? encodingEditorClass : (encodingEditorClass = class$("teltetix.WebformEncodingPropertyEditor")));

      /* Property #7 */
      java.beans.PropertyDescriptor property_firewall = new java.beans.PropertyDescriptor("firewall", webformBeanClass, "getFirewall", "setFirewall");
      property_firewall.setShortDescription("A set of properties related to firewall access.");

      /* Property #8 */
      java.beans.PropertyDescriptor property_followRedirects = new java.beans.PropertyDescriptor("followRedirects", webformBeanClass, "getFollowRedirects", "setFollowRedirects");
      property_followRedirects.setShortDescription("Determines what happens when the server issues a redirect.");
      property_followRedirects.setPropertyEditorClass(followRedirectsEditorClass != null ? followRedirectsEditorClass : (followRedirectsEditorClass = class$("teltetix.WebformFollowRedirectsPropertyEditor")));

      /* Property #9 */
      java.beans.PropertyDescriptor property_formVars = new java.beans.PropertyDescriptor("formVars", webformBeanClass, "getFormVars", null);
      property_formVars.setShortDescription("Form variables for the current request.");
      property_formVars.setHidden(true);

      /* Property #10 */
      java.beans.PropertyDescriptor property_from = new java.beans.PropertyDescriptor("from", webformBeanClass, "getFrom", "setFrom");
      property_from.setShortDescription("The email address of the HTTP agent (optional).");
      property_from.setHidden(true);

      /* Property #11 */
      java.beans.PropertyDescriptor property_idle = new java.beans.PropertyDescriptor("idle", webformBeanClass, "isIdle", null);
      // idle is read through isIdle, the boolean getter form, and PropertyDescriptor requires that
      // exact method name to exist on Webform.
      property_idle.setShortDescription("The current status of the component.");

      /* Property #12 */
      java.beans.PropertyDescriptor property_localFile = new java.beans.PropertyDescriptor("localFile", webformBeanClass, "getLocalFile", "setLocalFile");
      property_localFile.setShortDescription("The path to a local file for downloading.  If the file exists, it is overwritten.");

      /* Property #13 */
      java.beans.PropertyDescriptor property_localHost = new java.beans.PropertyDescriptor("localHost", webformBeanClass, "getLocalHost", "setLocalHost");
      property_localHost.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");

      /* Property #14 */
      java.beans.PropertyDescriptor property_otherHeaders = new java.beans.PropertyDescriptor("otherHeaders", webformBeanClass, "getOtherHeaders", "setOtherHeaders");
      property_otherHeaders.setShortDescription("Other headers as determined by the user (optional).");
      property_otherHeaders.setHidden(true);

      /* Property #15 */
      java.beans.PropertyDescriptor property_parsedHeaders = new java.beans.PropertyDescriptor("parsedHeaders", webformBeanClass, "getParsedHeaders", null);
      property_parsedHeaders.setShortDescription("Collection of headers returned from the last request.");
      property_parsedHeaders.setHidden(true);

      /* Property #16 */
      java.beans.PropertyDescriptor property_password = new java.beans.PropertyDescriptor("password", webformBeanClass, "getPassword", "setPassword");
      property_password.setShortDescription("A password if authentication is to be used.");

      /* Property #17 */
      java.beans.PropertyDescriptor property_proxy = new java.beans.PropertyDescriptor("proxy", webformBeanClass, "getProxy", "setProxy");
      property_proxy.setShortDescription("A set of properties related to proxy access.");

      /* Property #18 */
      java.beans.PropertyDescriptor property_referer = new java.beans.PropertyDescriptor("referer", webformBeanClass, "getReferer", "setReferer");
      property_referer.setShortDescription("Referer URL/document (optional).");
      property_referer.setHidden(true);

      /* Property #19 */
      java.beans.PropertyDescriptor property_statusLine = new java.beans.PropertyDescriptor("statusLine", webformBeanClass, "getStatusLine", null);
      property_statusLine.setShortDescription("The first line of the last server response.");
      property_statusLine.setHidden(true);

      /* Property #20 */
      java.beans.PropertyDescriptor property_timeout = new java.beans.PropertyDescriptor("timeout", webformBeanClass, "getTimeout", "setTimeout");
      property_timeout.setShortDescription("A timeout for the component.");

      /* Property #21 */
      java.beans.PropertyDescriptor property_transferredData = new java.beans.PropertyDescriptor("transferredData", webformBeanClass, "getTransferredData", null);
      property_transferredData.setShortDescription("The contents of the last response from the server.");
      property_transferredData.setHidden(true);

      /* Property #22 */
      java.beans.PropertyDescriptor property_transferredDataLimit = new java.beans.PropertyDescriptor("transferredDataLimit", webformBeanClass, "getTransferredDataLimit", "setTransferredDataLimit");
      property_transferredDataLimit.setShortDescription("The maximum of data to be transferred.");

      /* Property #23 */
      java.beans.PropertyDescriptor property_transferredHeaders = new java.beans.PropertyDescriptor("transferredHeaders", webformBeanClass, "getTransferredHeaders", null);
      property_transferredHeaders.setShortDescription("The full set of headers as received from the server.");
      property_transferredHeaders.setHidden(true);

      /* Property #24 */
      java.beans.PropertyDescriptor property_URL = new java.beans.PropertyDescriptor("URL", webformBeanClass, "getURL", "setURL");
      property_URL.setShortDescription("The URL to post information to.");

      /* Property #25 */
      java.beans.PropertyDescriptor property_user = new java.beans.PropertyDescriptor("user", webformBeanClass, "getUser", "setUser");
      property_user.setShortDescription("A user name if authentication is to be used.");

      // Array order is what callers see: the 25 numbered properties in declaration order, then
      // About and RuntimeLicense last even though they were built first, 27 entries in all.
      java.beans.PropertyDescriptor[] propertyDescriptors = new java.beans.PropertyDescriptor[] {property_accept,
                                                                  property_authScheme,
                                                                  property_connected,
                                                                  property_contentType,
                                                                  property_cookies,
                                                                  property_encoding,
                                                                  property_firewall,
                                                                  property_followRedirects,
                                                                  property_formVars,
                                                                  property_from,
                                                                  property_idle,
                                                                  property_localFile,
                                                                  property_localHost,
                                                                  property_otherHeaders,
                                                                  property_parsedHeaders,
                                                                  property_password,
                                                                  property_proxy,
                                                                  property_referer,
                                                                  property_statusLine,
                                                                  property_timeout,
                                                                  property_transferredData,
                                                                  property_transferredDataLimit,
                                                                  property_transferredHeaders,
                                                                  property_URL,
                                                                  property_user,
                                                                  property_About,
                                                                  property_RuntimeLicense};
      return propertyDescriptors;
    } catch (java.beans.IntrospectionException e) {
      // The stack trace goes to standard error and null is returned; the BeanInfo contract treats
      // null as a request for automatic analysis, so the Introspector then derives Webform's
      // properties by reflection, without these descriptions, flags or editors.
      e.printStackTrace();
      return null;
    }
  }


  /**
   * Resolves a class by its fully qualified name with Class.forName, which also runs that class's
   * static initialisation. It turns the checked ClassNotFoundException into an unchecked
   * NoClassDefFoundError carrying only the message, so the field initialisers and conditional
   * expressions above need no try block.
   */
  public static Class class$(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
