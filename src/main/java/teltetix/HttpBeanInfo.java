/*
 * Describes the teltetix.Http bean to JavaBeans builder tools by returning icons for each icon
 * kind and a fixed array of property descriptors with short descriptions, hidden flags and custom
 * editor classes. The bean class and each editor class are loaded by name the first time they are
 * needed and cached in static fields, so later BeanInfo instances reuse the loaded classes. Class
 * loading goes through classForName, so a missing class surfaces as NoClassDefFoundError instead
 * of being skipped.
 */
package teltetix;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class HttpBeanInfo extends SimpleBeanInfo {

  /**
   * Resolved when the instance is constructed, loading teltetix.Http only if the static cache is
   * still null. Every descriptor below binds its accessor names against this class.
   */
  public Class httpBeanClass = (httpClassCache == null) ? (httpClassCache = classForName("teltetix.Http")) : httpClassCache;
  /**
   * These static caches start null. Each is filled by its first lookup and then reused by every
   * instance.
   */
  public static Class httpClassCache;
  public static Class aboutEditorClass;
  public static Class authSchemeEditorClass;
  public static Class followRedirectsEditorClass;
  public static Class runtimeLicenseEditorClass;

  /**
   * The monochrome kinds return the same colour images as the colour kinds of equal size. Any
   * other kind yields null, meaning no icon.
   */
  public Image getIcon(int iconKind) {
    switch (iconKind) {
      case BeanInfo.ICON_COLOR_16x16:
        return loadImage("img/gif16c/http.gif");
      case BeanInfo.ICON_COLOR_32x32:
        return loadImage("img/gif32c/http.gif");
      case BeanInfo.ICON_MONO_16x16:
        return loadImage("img/gif16c/http.gif");
      case BeanInfo.ICON_MONO_32x32:
        return loadImage("img/gif32c/http.gif");
      default:
        return null;
    }
  }

  /**
   * A fresh array is built on every call. Each PropertyDescriptor constructor checks that the
   * named getter and setter exist on the bean class with matching types. If any check fails, the
   * IntrospectionException path is taken and the whole method returns null, which the Introspector
   * treats as having no explicit descriptors, so it falls back to reflection.
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      // About and RuntimeLicense get custom editors but no short description and no hidden flag.
      // They are built first but placed last in the returned array.
      PropertyDescriptor propAbout = new PropertyDescriptor("About", httpBeanClass, "getAbout", "setAbout");
      propAbout.setPropertyEditorClass((aboutEditorClass == null) ? (aboutEditorClass =  classForName("teltetix.HttpAboutPropertyEditor")) : aboutEditorClass);
      PropertyDescriptor propRuntimeLicense = new PropertyDescriptor("RuntimeLicense", httpBeanClass, "getRuntimeLicense", "setRuntimeLicense");
      propRuntimeLicense.setPropertyEditorClass((runtimeLicenseEditorClass == null) ? (runtimeLicenseEditorClass =  classForName("teltetix.HttpRuntimeLicensePropertyEditor")) : runtimeLicenseEditorClass);
      PropertyDescriptor propAccept = new PropertyDescriptor("accept", httpBeanClass, "getAccept", "setAccept");
      propAccept.setShortDescription("A list of acceptable MIME types for the request.");
      PropertyDescriptor propAllowHTTPCompression = new PropertyDescriptor("allowHTTPCompression", httpBeanClass, "isAllowHTTPCompression", "setAllowHTTPCompression");
      propAllowHTTPCompression.setShortDescription("This property enables HTTP compression for receiving data.");
      PropertyDescriptor propAttachedFile = new PropertyDescriptor("attachedFile", httpBeanClass, "getAttachedFile", "setAttachedFile");
      propAttachedFile.setShortDescription("A file to append to PostData if the POST or PUT methods are used.");
      // Hidden properties remain usable from code but are flagged so that builder property sheets
      // can leave them out.
      propAttachedFile.setHidden(true);
      PropertyDescriptor propAuthScheme = new PropertyDescriptor("authScheme", httpBeanClass, "getAuthScheme", "setAuthScheme");
      propAuthScheme.setShortDescription("The authorization scheme to be used when server authorization is to be performed.");
      propAuthScheme.setPropertyEditorClass((authSchemeEditorClass == null) ? (authSchemeEditorClass =  classForName("teltetix.HttpAuthSchemePropertyEditor")) : authSchemeEditorClass);
      PropertyDescriptor propConnected = new PropertyDescriptor("connected", httpBeanClass, "isConnected", "setConnected");
      propConnected.setShortDescription("Shows whether the component is connected.");
      propConnected.setHidden(true);
      PropertyDescriptor propContentType = new PropertyDescriptor("contentType", httpBeanClass, "getContentType", "setContentType");
      propContentType.setShortDescription("Content type for posts and puts.");
      propContentType.setHidden(true);
      // A null setter name makes the property read-only. The same is done for idle, parsedHeaders,
      // statusLine, transferredData and transferredHeaders.
      PropertyDescriptor propCookies = new PropertyDescriptor("cookies", httpBeanClass, "getCookies", null);
      propCookies.setShortDescription("Collection of cookies.");
      propCookies.setHidden(true);
      PropertyDescriptor propFirewall = new PropertyDescriptor("firewall", httpBeanClass, "getFirewall", "setFirewall");
      propFirewall.setShortDescription("A set of properties related to firewall access.");
      PropertyDescriptor propFollowRedirects = new PropertyDescriptor("followRedirects", httpBeanClass, "getFollowRedirects", "setFollowRedirects");
      propFollowRedirects.setShortDescription("Determines what happens when the server issues a redirect.");
      // followRedirects, authScheme, About and RuntimeLicense are the only properties given an
      // editor class. All other properties use the default editor for their type.
      propFollowRedirects.setPropertyEditorClass((followRedirectsEditorClass == null) ? (followRedirectsEditorClass =  classForName("teltetix.HttpFollowRedirectsPropertyEditor")) : followRedirectsEditorClass);
      PropertyDescriptor propFrom = new PropertyDescriptor("from", httpBeanClass, "getFrom", "setFrom");
      propFrom.setShortDescription("The email address of the HTTP agent (optional).");
      propFrom.setHidden(true);
      PropertyDescriptor propHTTPMethod = new PropertyDescriptor("HTTPMethod", httpBeanClass, "getHTTPMethod", "setHTTPMethod");
      propHTTPMethod.setShortDescription("The HTTP method used for the request.");
      propHTTPMethod.setHidden(true);
      PropertyDescriptor propIdle = new PropertyDescriptor("idle", httpBeanClass, "isIdle", null);
      propIdle.setShortDescription("The current status of the component.");
      PropertyDescriptor propIfModifiedSince = new PropertyDescriptor("ifModifiedSince", httpBeanClass, "getIfModifiedSince", "setIfModifiedSince");
      propIfModifiedSince.setShortDescription("A date determining the maximum age of the desired document.");
      propIfModifiedSince.setHidden(true);
      PropertyDescriptor propLocalFile = new PropertyDescriptor("localFile", httpBeanClass, "getLocalFile", "setLocalFile");
      propLocalFile.setShortDescription("The path to a local file for downloading.  If the file exists, it is overwritten.");
      PropertyDescriptor propLocalHost = new PropertyDescriptor("localHost", httpBeanClass, "getLocalHost", "setLocalHost");
      propLocalHost.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");
      PropertyDescriptor propOtherHeaders = new PropertyDescriptor("otherHeaders", httpBeanClass, "getOtherHeaders", "setOtherHeaders");
      propOtherHeaders.setShortDescription("Other headers as determined by the user (optional).");
      propOtherHeaders.setHidden(true);
      PropertyDescriptor propParsedHeaders = new PropertyDescriptor("parsedHeaders", httpBeanClass, "getParsedHeaders", null);
      propParsedHeaders.setShortDescription("Collection of headers returned from the last request.");
      propParsedHeaders.setHidden(true);
      PropertyDescriptor propPassword = new PropertyDescriptor("password", httpBeanClass, "getPassword", "setPassword");
      propPassword.setShortDescription("A password if authentication is to be used.");
      PropertyDescriptor propPostData = new PropertyDescriptor("postData", httpBeanClass, "getPostData", "setPostData");
      propPostData.setShortDescription("The data to post with the URL if the POST method is used.");
      propPostData.setHidden(true);
      PropertyDescriptor propPragma = new PropertyDescriptor("pragma", httpBeanClass, "getPragma", "setPragma");
      propPragma.setShortDescription("A browser/server specific header line (optional).");
      propPragma.setHidden(true);
      PropertyDescriptor propProxy = new PropertyDescriptor("proxy", httpBeanClass, "getProxy", "setProxy");
      propProxy.setShortDescription("A set of properties related to proxy access.");
      PropertyDescriptor propRange = new PropertyDescriptor("range", httpBeanClass, "getRange", "setRange");
      propRange.setShortDescription("The byte-range to be sent to the server.");
      PropertyDescriptor propReferer = new PropertyDescriptor("referer", httpBeanClass, "getReferer", "setReferer");
      propReferer.setShortDescription("Referer URL/document (optional).");
      propReferer.setHidden(true);
      PropertyDescriptor propStatusLine = new PropertyDescriptor("statusLine", httpBeanClass, "getStatusLine", null);
      propStatusLine.setShortDescription("The first line of the last server response.");
      propStatusLine.setHidden(true);
      PropertyDescriptor propTimeout = new PropertyDescriptor("timeout", httpBeanClass, "getTimeout", "setTimeout");
      propTimeout.setShortDescription("A timeout for the component.");
      PropertyDescriptor propTransferredData = new PropertyDescriptor("transferredData", httpBeanClass, "getTransferredData", null);
      propTransferredData.setShortDescription("The contents of the last response from the server.");
      propTransferredData.setHidden(true);
      PropertyDescriptor propTransferredDataLimit = new PropertyDescriptor("transferredDataLimit", httpBeanClass, "getTransferredDataLimit", "setTransferredDataLimit");
      propTransferredDataLimit.setShortDescription("The maximum of data to be transferred.");
      PropertyDescriptor propTransferredHeaders = new PropertyDescriptor("transferredHeaders", httpBeanClass, "getTransferredHeaders", null);
      propTransferredHeaders.setShortDescription("The full set of headers as received from the server.");
      propTransferredHeaders.setHidden(true);
      // Property names such as URL and HTTPMethod are passed as written. Because explicit getter
      // and setter names are supplied, method lookup does not depend on how the property name is
      // capitalised.
      PropertyDescriptor propurl = new PropertyDescriptor("URL", httpBeanClass, "getURL", "setURL");
      propurl.setShortDescription("The URL to fetch.");
      PropertyDescriptor propURLPath = new PropertyDescriptor("URLPath", httpBeanClass, "getURLPath", "setURLPath");
      propURLPath.setShortDescription("The path for the URL.");
      propURLPath.setHidden(true);
      PropertyDescriptor propURLPort = new PropertyDescriptor("URLPort", httpBeanClass, "getURLPort", "setURLPort");
      propURLPort.setShortDescription("The port for the URL.");
      propURLPort.setHidden(true);
      PropertyDescriptor propURLScheme = new PropertyDescriptor("URLScheme", httpBeanClass, "getURLScheme", "setURLScheme");
      propURLScheme.setShortDescription("The scheme for the URL.");
      propURLScheme.setHidden(true);
      PropertyDescriptor propURLServer = new PropertyDescriptor("URLServer", httpBeanClass, "getURLServer", "setURLServer");
      propURLServer.setShortDescription("The server for the URL.");
      propURLServer.setHidden(true);
      PropertyDescriptor propUser = new PropertyDescriptor("user", httpBeanClass, "getUser", "setUser");
      propUser.setShortDescription("A user name if authentication is to be used.");

      // Builder tools receive the properties in this order, which matches the order they were
      // built except for About and RuntimeLicense at the end.
      PropertyDescriptor descriptors[] = {propAccept, propAllowHTTPCompression, propAttachedFile,
          propAuthScheme, propConnected, propContentType, propCookies, propFirewall,
          propFollowRedirects, propFrom, propHTTPMethod, propIdle, propIfModifiedSince,
          propLocalFile, propLocalHost, propOtherHeaders, propParsedHeaders, propPassword,
          propPostData, propPragma, propProxy, propRange, propReferer, propStatusLine,
          propTimeout, propTransferredData, propTransferredDataLimit, propTransferredHeaders,
          propurl, propURLPath, propURLPort, propURLScheme, propURLServer, propUser,
          propAbout, propRuntimeLicense};
      return descriptors;
    }
    catch (IntrospectionException ex) {
      ex.printStackTrace();
      // Returning null rather than a partial array means one bad accessor name drops every custom
      // description, editor and hidden flag.
      return null;
    }
  }

  /**
   * Lets the lazy field initialisers stay single expressions by turning the checked
   * ClassNotFoundException into an unchecked NoClassDefFoundError with the same message.
   */
  public static Class classForName(String name) {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
