/*
 * Describes teltetix.Rest to builder tools through the java.beans introspection API. The
 * constructor resolves the Rest class, getIcon returns a small or large image, and
 * getPropertyDescriptors builds a descriptor for each exposed accessor pair, with tooltip text,
 * hidden flags and editor classes. Classes are loaded by name through class$ and kept in static
 * fields, so later lookups reuse them. The descriptors bind to restClass, which the constructor
 * must set before getPropertyDescriptors runs.
 */
package teltetix;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * BeanInfo for teltetix.Rest. It supplies icons and an explicit property list. Events and methods
 * keep SimpleBeanInfo's null answers, so introspection falls back to reflection for those.
 */
public class RestBeanInfo extends SimpleBeanInfo 
{

  /**
   * Class that every descriptor binds its getter and setter names to; each instance gets it from
   * the shared cache.
   */
  public Class restClass;

  /**
   * Shared cache of teltetix.Rest, filled by the first constructor call that finds it null and
   * copied by later ones.
   */
  public static Class restClassCache;

  /**
   * The editor class caches start null and are filled on the first getPropertyDescriptors call
   * that reaches them. All later calls and instances then reuse them.
   */
  public static Class aboutEditorClass;

  /**
   * Editor attached to authScheme.
   */
  public static Class authSchemeEditorClass;

  /**
   * Editor attached to followRedirects, which shows its three int values as tag names.
   */
  public static Class followRedirectsEditorClass;

  /**
   * Editor attached to RuntimeLicense.
   */
  public static Class runtimeLicenseEditorClass;

  /**
   * The first construction loads Rest and stores it in both the static cache and this instance;
   * later constructions only copy the cached value.
   */
  public RestBeanInfo() 
  {
    // If teltetix.Rest cannot be loaded, class$ throws NoClassDefFoundError out of this constructor
    // rather than leaving restClass null.
    restClass = restClassCache == null ? (restClassCache = class$("teltetix.Rest")) : restClassCache;
  }

  /**
   * Chooses only by size, so colour and monochrome requests of the same size get the same image.
   * Any other icon kind gets null, which tells tools there is no icon of that kind.
   */
  public Image getIcon(int iconType) 
  {
    switch (iconType)
    {
      case BeanInfo.ICON_COLOR_16x16: 
      // loadImage looks the path up as a resource relative to this class and yields null if it is
      // missing, so a missing file means no icon rather than an error.
      case BeanInfo.ICON_MONO_16x16:  return loadImage("img/gif16c/rest.gif");
      case BeanInfo.ICON_COLOR_32x32: 
      case BeanInfo.ICON_MONO_32x32:  return loadImage("img/gif32c/rest.gif");
    }

    return null;
  }

  /**
   * Builds a fresh array on every call. Each PropertyDescriptor constructor looks up the named
   * getter and setter on restClass, and a null setter name makes that property read-only. If any
   * one lookup fails, the whole method prints the trace and returns null, so every description,
   * editor and hidden flag below is lost, not just the broken one.
   */
  public PropertyDescriptor[] getPropertyDescriptors() 
  {

    try 
    {
      // About and RuntimeLicense get editors but no short description. Their names are used
      // exactly as given, capital letter included.
      PropertyDescriptor _about = new PropertyDescriptor("About", restClass, "getAbout", "setAbout");
      // A missing editor class makes class$ throw NoClassDefFoundError rather than
      // IntrospectionException, so that failure escapes the catch below.
      _about.setPropertyEditorClass(aboutEditorClass == null ? (aboutEditorClass = class$("teltetix.RestAboutPropertyEditor")) : aboutEditorClass);

      PropertyDescriptor _runtimeLicense = new PropertyDescriptor("RuntimeLicense", restClass, "getRuntimeLicense", "setRuntimeLicense");
      // On the first call runtimeLicenseEditorClass is null, so class$ loads the editor and the
      // assignment both stores and yields it. On a second call the field is non-null and the
      // lookup is skipped.
      _runtimeLicense.setPropertyEditorClass(runtimeLicenseEditorClass == null ? (runtimeLicenseEditorClass = class$("teltetix.RestRuntimeLicensePropertyEditor")) : runtimeLicenseEditorClass);

      PropertyDescriptor _accept = new PropertyDescriptor("accept", restClass, "getAccept", "setAccept");
      _accept.setShortDescription("A list of acceptable MIME types for the request.");

      PropertyDescriptor _authScheme = new PropertyDescriptor("authScheme", restClass, "getAuthScheme", "setAuthScheme");
      _authScheme.setShortDescription("The authorization scheme to be used when server authorization is to be performed.");
      _authScheme.setPropertyEditorClass(authSchemeEditorClass == null ? (authSchemeEditorClass = class$("teltetix.RestAuthSchemePropertyEditor")) : authSchemeEditorClass);

      // Boolean properties name their is-prefixed getters explicitly here, so nothing is derived
      // from the property name.
      PropertyDescriptor _buildDOM = new PropertyDescriptor("buildDOM", restClass, "isBuildDOM", "setBuildDOM");
      _buildDOM.setShortDescription("When True, an internal object model of the XML document is created.");

      PropertyDescriptor _connected = new PropertyDescriptor("connected", restClass, "isConnected", "setConnected");
      _connected.setShortDescription("Shows whether the component is connected.");
      // Hidden descriptors stay in the returned array. The flag only asks tools to leave them out
      // of property sheets, and code can still use the property.
      _connected.setHidden(true);

      PropertyDescriptor _contentType = new PropertyDescriptor("contentType", restClass, "getContentType", "setContentType");
      _contentType.setShortDescription("Content type for posts and puts.");
      _contentType.setHidden(true);

      // Passing a null write method name makes cookies read-only; the other getter-only properties
      // below follow the same pattern.
      PropertyDescriptor _cookies = new PropertyDescriptor("cookies", restClass, "getCookies", null);
      _cookies.setShortDescription("Collection of cookies.");
      _cookies.setHidden(true);

      PropertyDescriptor _firewall = new PropertyDescriptor("firewall", restClass, "getFirewall", "setFirewall");
      _firewall.setShortDescription("A set of properties related to firewall access.");

      PropertyDescriptor _followRedirects = new PropertyDescriptor("followRedirects", restClass, "getFollowRedirects", "setFollowRedirects");
      _followRedirects.setShortDescription("Determines what happens when the server issues a redirect.");
      // Ties followRedirects to the tag editor, so tools show frNever, frAlways or frSameScheme
      // instead of 0, 1 or 2.
      _followRedirects.setPropertyEditorClass(followRedirectsEditorClass == null ? (followRedirectsEditorClass = class$("teltetix.RestFollowRedirectsPropertyEditor")) : followRedirectsEditorClass);

      PropertyDescriptor _from = new PropertyDescriptor("from", restClass, "getFrom", "setFrom");
      _from.setShortDescription("The email address of the HTTP agent (optional).");
      _from.setHidden(true);

      PropertyDescriptor _httpMethod = new PropertyDescriptor("HTTPMethod", restClass, "getHTTPMethod", "setHTTPMethod");
      _httpMethod.setShortDescription("The HTTP method used for the request.");
      _httpMethod.setHidden(true);

      // idle is read-only but not hidden, so it shows in property sheets as a value with no
      // setter.
      PropertyDescriptor _idle = new PropertyDescriptor("idle", restClass, "isIdle", null);
      _idle.setShortDescription("The current status of the component.");

      PropertyDescriptor _ifModifiedSince = new PropertyDescriptor("ifModifiedSince", restClass, "getIfModifiedSince", "setIfModifiedSince");
      _ifModifiedSince.setShortDescription("A date determining the maximum age of the desired document.");
      _ifModifiedSince.setHidden(true);

      PropertyDescriptor _localFile = new PropertyDescriptor("localFile", restClass, "getLocalFile", "setLocalFile");
      _localFile.setShortDescription("The path to a local file for downloading.  If the file exists, it is overwritten.");

      PropertyDescriptor _localHost = new PropertyDescriptor("localHost", restClass, "getLocalHost", "setLocalHost");
      _localHost.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");

      PropertyDescriptor _namespaces = new PropertyDescriptor("namespaces", restClass, "getNamespaces", null);
      _namespaces.setShortDescription("A collection of namespaces in the current stack.");
      _namespaces.setHidden(true);

      PropertyDescriptor _otherHeaders = new PropertyDescriptor("otherHeaders", restClass, "getOtherHeaders", "setOtherHeaders");
      _otherHeaders.setShortDescription("Other headers as determined by the user (optional).");
      _otherHeaders.setHidden(true);

      PropertyDescriptor _parsedHeaders = new PropertyDescriptor("parsedHeaders", restClass, "getParsedHeaders", null);
      _parsedHeaders.setShortDescription("Collection of headers returned from the last request.");
      _parsedHeaders.setHidden(true);

      PropertyDescriptor _password = new PropertyDescriptor("password", restClass, "getPassword", "setPassword");
      _password.setShortDescription("A password if authentication is to be used.");

      PropertyDescriptor _postData = new PropertyDescriptor("postData", restClass, "getPostData", "setPostData");
      _postData.setShortDescription("The data to post with the URL if the POST method is used.");
      _postData.setHidden(true);

      PropertyDescriptor _proxy = new PropertyDescriptor("proxy", restClass, "getProxy", "setProxy");
      _proxy.setShortDescription("A set of properties related to proxy access.");

      PropertyDescriptor _referer = new PropertyDescriptor("referer", restClass, "getReferer", "setReferer");
      _referer.setShortDescription("Referer URL/document (optional).");
      _referer.setHidden(true);

      PropertyDescriptor _statusLine = new PropertyDescriptor("statusLine", restClass, "getStatusLine", null);
      _statusLine.setShortDescription("The first line of the last server response.");
      _statusLine.setHidden(true);

      PropertyDescriptor _timeout = new PropertyDescriptor("timeout", restClass, "getTimeout", "setTimeout");
      _timeout.setShortDescription("A timeout for the component.");

      PropertyDescriptor _transferredData = new PropertyDescriptor("transferredData", restClass, "getTransferredData", null);
      _transferredData.setShortDescription("The contents of the last response from the server.");
      _transferredData.setHidden(true);

      PropertyDescriptor _transferredDataLimit = new PropertyDescriptor("transferredDataLimit", restClass, "getTransferredDataLimit", "setTransferredDataLimit");
      _transferredDataLimit.setShortDescription("The maximum of data to be transferred.");

      PropertyDescriptor _transferredHeaders = new PropertyDescriptor("transferredHeaders", restClass, "getTransferredHeaders", null);
      _transferredHeaders.setShortDescription("The full set of headers as received from the server.");
      _transferredHeaders.setHidden(true);

      PropertyDescriptor _URL = new PropertyDescriptor("URL", restClass, "getURL", "setURL");
      _URL.setShortDescription("The URL to post information to.");

      PropertyDescriptor _user = new PropertyDescriptor("user", restClass, "getUser", "setUser");
      _user.setShortDescription("A user name if authentication is to be used.");

      PropertyDescriptor _validate = new PropertyDescriptor("validate", restClass, "isValidate", "setValidate");
      _validate.setShortDescription("When True, the parser checks that the document consists of well-formed XML.");

      PropertyDescriptor _XAttributes = new PropertyDescriptor("XAttributes", restClass, "getXAttributes", null);
      _XAttributes.setShortDescription("A collection of attributes of the current element.");
      _XAttributes.setHidden(true);

      PropertyDescriptor _XChildren = new PropertyDescriptor("XChildren", restClass, "getXChildren", null);
      _XChildren.setShortDescription("Collection of child elements of the current element.");
      _XChildren.setHidden(true);

      // Unlike XAttributes and XChildren, the read-only XElement, XNamespace, XParent, XPrefix,
      // XSubTree and XText are left visible.
      PropertyDescriptor _XElement = new PropertyDescriptor("XElement", restClass, "getXElement", null);
      _XElement.setShortDescription("The name of the current element.");

      PropertyDescriptor _XErrorPath = new PropertyDescriptor("XErrorPath", restClass, "getXErrorPath", "setXErrorPath");
      _XErrorPath.setShortDescription("An XPath to check in the server response for errors.");

      PropertyDescriptor _XNamespace = new PropertyDescriptor("XNamespace", restClass, "getXNamespace", null);
      _XNamespace.setShortDescription("The namespace of the current element.");

      PropertyDescriptor _XParent = new PropertyDescriptor("XParent", restClass, "getXParent", null);
      _XParent.setShortDescription("The parent of the current element.");

      PropertyDescriptor _XPath = new PropertyDescriptor("XPath", restClass, "getXPath", "setXPath");
      _XPath.setShortDescription("Provides a way to point to a specific element in the document.");

      PropertyDescriptor _XPrefix = new PropertyDescriptor("XPrefix", restClass, "getXPrefix", null);
      _XPrefix.setShortDescription("The prefix of the current element.");

      PropertyDescriptor _XSubTree = new PropertyDescriptor("XSubTree", restClass, "getXSubTree", null);
      _XSubTree.setShortDescription("A snapshot of the current element in the document.");

      PropertyDescriptor _XText = new PropertyDescriptor("XText", restClass, "getXText", null);
      _XText.setShortDescription("The text of the current element.");

      // Order here is the order of the returned array; About and RuntimeLicense are built first
      // but placed last.
      PropertyDescriptor pd[] = {_accept, 
                                 _authScheme,
                                 _buildDOM,
                                 _connected,
                                 _contentType,
                                 _cookies,
                                 _firewall,
                                 _followRedirects,
                                 _from,
                                 _httpMethod,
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
      
      // Once introspection gets this array it uses it instead of reflecting over Rest's
      // properties. An accessor pair added to Rest therefore reaches tools only if a descriptor is
      // added here too.
      return pd;
    } 
    catch (IntrospectionException e) 
    {
      e.printStackTrace();
      // A null result makes the Introspector fall back to reflection for properties, as it already
      // does for events and methods.
      return null;
    }
  }

  /**
   * Loads and initializes a class through Class.forName. It turns the checked
   * ClassNotFoundException into an unchecked NoClassDefFoundError with the same message, so
   * callers can use it inside assignments and conditional expressions without a try block.
   */
  public static Class class$(String className)
  {
    try 
    {
      return Class.forName(className);
    } 
    catch (ClassNotFoundException ex) 
    {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
