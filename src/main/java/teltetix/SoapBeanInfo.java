/*
 * Describes the Soap bean to JavaBeans introspection and to visual builders. getIcon maps each of
 * the four standard icon kinds to a GIF resource. getPropertyDescriptors builds one descriptor per
 * property from explicit accessor names and attaches short descriptions, hidden flags and, for
 * five properties, a custom editor class. The bean class and the editor classes are looked up by
 * name through classForName and cached in static fields, so all instances share them after the
 * first lookup. If any descriptor cannot be built, the method returns null instead of a partial
 * list.
 */
package teltetix;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Extends SimpleBeanInfo, so every BeanInfo query not overridden here, such as events or methods,
 * returns null and leaves that part to the Introspector's automatic analysis.
 */
public class SoapBeanInfo extends SimpleBeanInfo
{

  /**
   * teltetix.Soap is resolved by name once and cached in the static soapClass. If the class is
   * absent, classForName throws NoClassDefFoundError, so creating this BeanInfo fails.
   */
  public Class beanClass = soapClass==null?(soapClass = classForName("teltetix.Soap")):soapClass;

  /**
   * Color and mono requests of the same size share one image: both 16x16 kinds load the gif16c
   * file and both 32x32 kinds load the gif32c file. loadImage resolves the relative path as a
   * resource next to this class, so a missing file yields null. Any other icon kind also falls
   * through to null.
   */
  public Image getIcon(int p0){
    switch (p0)
    {
    case BeanInfo.ICON_COLOR_16x16:
      return loadImage("img/gif16c/soap.gif");
    case BeanInfo.ICON_COLOR_32x32:
      return loadImage("img/gif32c/soap.gif");
    case BeanInfo.ICON_MONO_16x16:
      return loadImage("img/gif16c/soap.gif");
    case BeanInfo.ICON_MONO_32x32:
      return loadImage("img/gif32c/soap.gif");
    }
    return null;
  }  

  /**
   * Every descriptor names its read and write methods explicitly, so no bean-style name derivation
   * is involved. The PropertyDescriptor constructor checks each named method against beanClass and
   * throws IntrospectionException if one is missing or the types disagree, and a single such
   * failure aborts the whole list.
   */
  public PropertyDescriptor[] getPropertyDescriptors(){
    try{
      // About and RuntimeLicense get no short description, only an editor class. They are built
      // first but placed at the end of the returned array.
      PropertyDescriptor about = new PropertyDescriptor("About", beanClass,
        "getAbout",
        "setAbout");
      // The editor class is resolved by name on the first call and kept in aboutEditorClass, and
      // later calls from any instance reuse the cached Class. A missing editor class surfaces as
      // NoClassDefFoundError, which the IntrospectionException handler below does not catch.
      about.setPropertyEditorClass( aboutEditorClass==null?(aboutEditorClass = classForName("teltetix.SoapAboutPropertyEditor")):aboutEditorClass);

      PropertyDescriptor runtimeLicense = new PropertyDescriptor("RuntimeLicense", beanClass,
        "getRuntimeLicense",
        "setRuntimeLicense");
      runtimeLicense.setPropertyEditorClass(runtimeLicenseEditorClass==null?(runtimeLicenseEditorClass = classForName("teltetix.SoapRuntimeLicensePropertyEditor")):runtimeLicenseEditorClass);
      // The local variable is spelled aaccept, but the property name reported to tools is accept.
      PropertyDescriptor aaccept = new PropertyDescriptor("accept", beanClass,
        "getAccept",
        "setAccept");
      aaccept.setShortDescription("A list of acceptable MIME types for the request.");
      
      PropertyDescriptor actionURI = new PropertyDescriptor("actionURI", beanClass,
        "getActionURI",
        "setActionURI");
      actionURI.setShortDescription("The value of the SOAP-Action header.");
      
      PropertyDescriptor authScheme = new PropertyDescriptor("authScheme", beanClass,
        "getAuthScheme",
        "setAuthScheme");
      authScheme.setShortDescription("The authorization scheme to be used when server authorization is to be performed.");
      authScheme.setPropertyEditorClass( authSchemeEditorClass==null?(authSchemeEditorClass = classForName("teltetix.SoapAuthSchemePropertyEditor")):authSchemeEditorClass);

      // connected uses an is-prefixed read method. Hidden descriptors stay in the returned array;
      // setHidden only tells builders not to show them in ordinary property sheets.
      PropertyDescriptor connected = new PropertyDescriptor("connected", beanClass,
        "isConnected",
        "setConnected");
      connected.setShortDescription("Shows whether the component is connected.");
      connected.setHidden(true);          
      PropertyDescriptor contentType = new PropertyDescriptor("contentType", beanClass,
        "getContentType",
        "setContentType");
      contentType.setShortDescription("Content type for SOAP request data.");
      contentType.setHidden(true);
      
      // A null write method makes cookies read-only. The same pattern marks every descriptor below
      // that passes only a getter, such as the fault fields, idle, params and most of the X
      // element properties.
      PropertyDescriptor cookies = new PropertyDescriptor("cookies", beanClass,
        "getCookies", null);
      cookies.setShortDescription("Collection of cookies.");
      cookies.setHidden(true);

      PropertyDescriptor faultActor = new PropertyDescriptor("faultActor", beanClass,
        "getFaultActor", null);
      faultActor.setShortDescription("Actor of any faults returned by the SOAP server.");

      PropertyDescriptor faultCode = new PropertyDescriptor("faultCode", beanClass,
        "getFaultCode", null);
      faultCode.setShortDescription("Code of any faults returned by the SOAP server.");

      PropertyDescriptor faultString = new PropertyDescriptor("faultString", beanClass,
        "getFaultString", null);
      faultString.setShortDescription("Textual description of any faults returned by the SOAP server.");

      PropertyDescriptor firewall = new PropertyDescriptor("firewall", beanClass,
        "getFirewall",
        "setFirewall");
      firewall.setShortDescription("A set of properties related to firewall access.");
      
      PropertyDescriptor followRedirects = new PropertyDescriptor("followRedirects", beanClass,
        "getFollowRedirects",
        "setFollowRedirects");
      followRedirects.setShortDescription("Determines what happens when the server issues a redirect.");
      followRedirects.setPropertyEditorClass( followRedirectsEditorClass==null?(followRedirectsEditorClass = classForName("teltetix.SoapFollowRedirectsPropertyEditor")):followRedirectsEditorClass);

      PropertyDescriptor idle = new PropertyDescriptor("idle", beanClass,
        "isIdle", null);
      idle.setShortDescription("The current status of the component.");
      
      PropertyDescriptor ifModifiedSince = new PropertyDescriptor("ifModifiedSince", beanClass,
        "getIfModifiedSince",
        "setIfModifiedSince");
      ifModifiedSince.setShortDescription("A date determining the maximum age of the desired document.");
      ifModifiedSince.setHidden(true);
      
      PropertyDescriptor localFile = new PropertyDescriptor("localFile", beanClass,
        "getLocalFile",
        "setLocalFile");
      localFile.setShortDescription("The path to a local file for downloading.  If the file exists, it is overwritten.");
      
      PropertyDescriptor localHost = new PropertyDescriptor("localHost", beanClass,
        "getLocalHost",
        "setLocalHost");
      localHost.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");
      
      PropertyDescriptor method = new PropertyDescriptor("method", beanClass,
        "getMethod",
        "setMethod");
      method.setShortDescription("The remote Method .");
      
      PropertyDescriptor methodURI = new PropertyDescriptor("methodURI", beanClass,
        "getMethodURI",
        "setMethodURI");
      methodURI.setShortDescription("The URI corresponding to the SOAP Method .");
      
      PropertyDescriptor namespaces = new PropertyDescriptor("namespaces", beanClass,
        "getNamespaces", null);
      namespaces.setShortDescription("A collection of namespaces in the current stack.");
      namespaces.setHidden(true);      
      PropertyDescriptor otherHeaders = new PropertyDescriptor("otherHeaders", beanClass,
        "getOtherHeaders",
        "setOtherHeaders");
      otherHeaders.setShortDescription("Other headers as determined by the user (optional).");
      otherHeaders.setHidden(true);
      
      PropertyDescriptor params = new PropertyDescriptor("params", beanClass,
        "getParams", null);
      params.setShortDescription("A collection of parameters for the SOAP Method .");
      params.setHidden(true);      
      PropertyDescriptor parsedHeaders = new PropertyDescriptor("parsedHeaders", beanClass,
        "getParsedHeaders", null);
      parsedHeaders.setShortDescription("Collection of headers returned from the last request.");
      parsedHeaders.setHidden(true);      
      
      PropertyDescriptor password = new PropertyDescriptor("password", beanClass,
        "getPassword",
        "setPassword");
      password.setShortDescription("A password if authentication is to be used.");
      
      PropertyDescriptor pragma = new PropertyDescriptor("pragma", beanClass,
        "getPragma",
        "setPragma");
      pragma.setShortDescription("A browser/server specific header line (optional).");
      pragma.setHidden(true);
      PropertyDescriptor proxy = new PropertyDescriptor("proxy", beanClass,
        "getProxy",
        "setProxy");
      proxy.setShortDescription("A set of properties related to proxy access.");
      
      PropertyDescriptor referer = new PropertyDescriptor("referer", beanClass,
        "getReferer",
        "setReferer");
      referer.setShortDescription("Referer URL/document (optional).");
      referer.setHidden(true);
      PropertyDescriptor returnValue = new PropertyDescriptor("returnValue", beanClass,
        "getReturnValue", null);
      returnValue.setShortDescription("Value returned by the SOAP Method .");

      // Names that begin with two capitals, like SOAPEncoding, URL or XPath, are kept exactly as
      // written, which matches what Introspector.decapitalize would derive from the getter name.
      PropertyDescriptor SOAPEncoding = new PropertyDescriptor("SOAPEncoding", beanClass,
        "getSOAPEncoding",
        "setSOAPEncoding");
      SOAPEncoding.setShortDescription("The type of SOAP Encoding used for SOAP requests.");
      
      PropertyDescriptor SOAPHeader = new PropertyDescriptor("SOAPHeader", beanClass,
        "getSOAPHeader",
        "setSOAPHeader");
      SOAPHeader.setShortDescription("Contents of the optional SOAP header sent to the server.");
      SOAPHeader.setHidden(true);
      
      PropertyDescriptor SOAPPacket = new PropertyDescriptor("SOAPPacket", beanClass,
        "getSOAPPacket",
        "setSOAPPacket");
      SOAPPacket.setShortDescription("Full contents of the SOAP packet.");
      SOAPPacket.setHidden(true);
      
      PropertyDescriptor statusLine = new PropertyDescriptor("statusLine", beanClass,
        "getStatusLine", null);
      statusLine.setShortDescription("The first line of the last server response.");
      statusLine.setHidden(true);
      PropertyDescriptor timeout = new PropertyDescriptor("timeout", beanClass,
        "getTimeout",
        "setTimeout");
      timeout.setShortDescription("A timeout for the component.");
      
      PropertyDescriptor transferredData = new PropertyDescriptor("transferredData", beanClass,
        "getTransferredData", null);
      transferredData.setShortDescription("The contents of the last response from the server.");
      transferredData.setHidden(true);
      PropertyDescriptor transferredDataLimit = new PropertyDescriptor("transferredDataLimit", beanClass,
        "getTransferredDataLimit",
        "setTransferredDataLimit");
      transferredDataLimit.setShortDescription("The maximum of data to be transferred.");
      
      PropertyDescriptor transferredHeaders = new PropertyDescriptor("transferredHeaders", beanClass,
        "getTransferredHeaders", null);
      transferredHeaders.setShortDescription("The full set of headers as received from the server.");
      transferredHeaders.setHidden(true);
      PropertyDescriptor URL = new PropertyDescriptor("URL", beanClass,
        "getURL",
        "setURL");
      URL.setShortDescription("The URL to fetch.");
      
      PropertyDescriptor user = new PropertyDescriptor("user", beanClass,
        "getUser",
        "setUser");
      user.setShortDescription("A user name if authentication is to be used.");
      
      PropertyDescriptor valueFormat = new PropertyDescriptor("valueFormat", beanClass,
        "getValueFormat",
        "setValueFormat");
      valueFormat.setShortDescription("Format of data returned or set.");
      valueFormat.setPropertyEditorClass( valueFormatEditorClass==null?(valueFormatEditorClass = classForName("teltetix.SoapValueFormatPropertyEditor")):valueFormatEditorClass);

      // The X properties form one group: XPath, which has a setter, selects an element, and the
      // read-only properties from XAttributes through XText report on the element it currently
      // points to.
      PropertyDescriptor XAttributes = new PropertyDescriptor("XAttributes", beanClass,
        "getXAttributes", null);
      XAttributes.setShortDescription("A collection of attributes of the current element.");
      XAttributes.setHidden(true);      
      PropertyDescriptor XChildren = new PropertyDescriptor("XChildren", beanClass,
        "getXChildren", null);
      XChildren.setShortDescription("The number of children of the element pointed to by XPath .");
      
      PropertyDescriptor XElement = new PropertyDescriptor("XElement", beanClass,
        "getXElement", null);
      XElement.setShortDescription("The name of the element pointed to by XPath .");
      
      PropertyDescriptor XNamespace = new PropertyDescriptor("XNamespace", beanClass,
        "getXNamespace", null);
      XNamespace.setShortDescription("The namespace of the element pointed to by XPath .");
      
      PropertyDescriptor XParent = new PropertyDescriptor("XParent", beanClass,
        "getXParent", null);
      XParent.setShortDescription("The parent of the element pointed to by XPath .");
      
      PropertyDescriptor XPath = new PropertyDescriptor("XPath", beanClass,
        "getXPath",
        "setXPath");
      XPath.setShortDescription("A path into the SOAPPacket received by the server.");
      
      PropertyDescriptor XPrefix = new PropertyDescriptor("XPrefix", beanClass,
        "getXPrefix", null);
      XPrefix.setShortDescription("The prefix of the element pointed to by XPath .");
      
      PropertyDescriptor XText = new PropertyDescriptor("XText", beanClass,
        "getXText", null);
      XText.setShortDescription("The text of the element pointed to by XPath .");
      

      // The array holds all 47 descriptors built above: the protocol properties in roughly
      // alphabetical order, then about and runtimeLicense. Because a non-null array is returned,
      // the Introspector uses these descriptors instead of deriving Soap's own properties from its
      // methods.
      return new PropertyDescriptor[] { aaccept, 
      actionURI, 
      authScheme, 
      connected, 
      contentType, 
      cookies, 
      faultActor, 
      faultCode, 
      faultString, 
      firewall, 
      followRedirects, 
      idle, 
      ifModifiedSince, 
      localFile, 
      localHost, 
      method, 
      methodURI, 
      namespaces, 
      otherHeaders, 
      params, 
      parsedHeaders, 
      password, 
      pragma, 
      proxy, 
      referer, 
      returnValue, 
      SOAPEncoding, 
      SOAPHeader, 
      SOAPPacket, 
      statusLine, 
      timeout, 
      transferredData, 
      transferredDataLimit, 
      transferredHeaders, 
      URL, 
      user, 
      valueFormat, 
      XAttributes, 
      XChildren, 
      XElement, 
      XNamespace, 
      XParent, 
      XPath, 
      XPrefix, 
      XText, 
      about, 
      runtimeLicense
      };
    }catch (IntrospectionException ex){
      // Under the BeanInfo contract, null makes the Introspector fall back to deriving properties
      // by reflection. As a result, one bad accessor name drops every description, hidden flag and
      // editor at once.
      ex.printStackTrace();
      return null;
    }
  }
  /**
   * Converts the checked ClassNotFoundException into NoClassDefFoundError with the original
   * message, so the lookup can sit inside field initializers and conditional expressions without a
   * try block.
   */
  public static Class classForName(String s)
  {
    try
    {
      return Class.forName(s);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  /**
   * Holds the resolved teltetix.Soap class; null until first needed.
   */
  public static Class soapClass;
  /**
   * Caches for the five editor classes used by getPropertyDescriptors. Each stays null until its
   * property is first described and is then shared by every instance.
   */
  public static Class aboutEditorClass, authSchemeEditorClass, followRedirectsEditorClass, runtimeLicenseEditorClass, valueFormatEditorClass;
}
