/*
 * Describes the elvovo.Soaps bean to JavaBeans tools. It supplies a GIF icon per size and fifty
 * property descriptors, each naming its getter and setter on the bean class, a short description
 * and whether it is hidden. Five of the properties also get a custom editor class. The bean class
 * and each editor class are resolved by name the first time they are needed and cached in static
 * fields shared by all instances. getPropertyDescriptors builds new descriptor objects on every
 * call, and only the class lookups are reused.
 */
package elvovo;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Extends SimpleBeanInfo, whose other descriptor methods, such as those for events and methods,
 * return null and leave those features to the Introspector.
 */
public class SoapsBeanInfo extends SimpleBeanInfo {

  /**
   * Runs before any constructor body. The first instance resolves elvovo.Soaps and caches it
   * in soapsClass, and later instances reuse that value.
   */
  public Class beanClass = (soapsClass == null ? (soapsClass = classForName("elvovo.Soaps")) : soapsClass);

  /**
   * Static, so the lookup made by the first instance's beanClass initializer serves every later
   * instance.
   */
  public static Class soapsClass;
  /**
   * Editor classes for About, AuthScheme, FollowRedirects, RuntimeLicense and ValueFormat. Each is
   * set on the first getPropertyDescriptors call and only read after that.
   */
  public static Class aboutEditorClass;
  public static Class authSchemeEditorClass;
  public static Class followRedirectsEditorClass;
  public static Class runtimeLicenseEditorClass;
  public static Class valueFormatEditorClass;


  /**
   * The colour and mono kinds of one size share a GIF. loadImage resolves the path as a resource
   * relative to this class and gives null if the resource is missing.
   */
  public Image getIcon(int iconKind) {
    switch (iconKind) {
      case BeanInfo.ICON_COLOR_16x16:
        return loadImage("img/gif16c/soaps.gif");
      case BeanInfo.ICON_COLOR_32x32:
        return loadImage("img/gif32c/soaps.gif");
      case BeanInfo.ICON_MONO_16x16:
        return loadImage("img/gif16c/soaps.gif");
      case BeanInfo.ICON_MONO_32x32:
        return loadImage("img/gif32c/soaps.gif");
    }
    // Reached for any icon kind other than the four handled above.
    return null;
  }

  /**
   * Each PropertyDescriptor constructor checks its named accessors on beanClass at once. If any
   * one is missing or mismatched, an IntrospectionException jumps to the handler and none of the
   * fifty descriptors is returned.
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
  try {
      PropertyDescriptor aAbout = new PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
      // Only the editor class is recorded here; a tool makes an instance of it when it edits
      // About.
      aAbout.setPropertyEditorClass((aboutEditorClass == null ? (aboutEditorClass = classForName("elvovo.SoapsAboutPropertyEditor")) : aboutEditorClass));

      PropertyDescriptor aRuntimeLicense = new PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense");
      aRuntimeLicense.setPropertyEditorClass((runtimeLicenseEditorClass == null ? (runtimeLicenseEditorClass = classForName("elvovo.SoapsRuntimeLicensePropertyEditor")) : runtimeLicenseEditorClass));

      // Properties with both a getter and a setter are read-write in a builder, and the
      // descriptors below that pass null for one accessor narrow that.
      PropertyDescriptor aAccept = new PropertyDescriptor("accept", beanClass, "getAccept", "setAccept");
      aAccept.setShortDescription("A list of acceptable MIME types for the request.");
      PropertyDescriptor aActionURI = new PropertyDescriptor("actionURI", beanClass, "getActionURI", "setActionURI");
      aActionURI.setShortDescription("The value of the SOAP-Action header.");
      PropertyDescriptor aAuthScheme = new PropertyDescriptor("authScheme", beanClass, "getAuthScheme", "setAuthScheme");
      aAuthScheme.setShortDescription("The authentication scheme to use when server authorization is required.");
      // The editor for authScheme shows scheme names instead of the stored integer, for example
      // authDigest for 1.
      aAuthScheme.setPropertyEditorClass((authSchemeEditorClass == null ? (authSchemeEditorClass = classForName("elvovo.SoapsAuthSchemePropertyEditor")) : authSchemeEditorClass));

      // setHidden keeps a property off ordinary property sheets while leaving it available to
      // tools and code.
      PropertyDescriptor aConnected = new PropertyDescriptor("connected", beanClass, "isConnected", "setConnected");
      aConnected.setShortDescription("Shows whether the component is connected.");
      aConnected.setHidden(true);
      PropertyDescriptor aContentType = new PropertyDescriptor("contentType", beanClass, "getContentType", "setContentType");
      aContentType.setShortDescription("Content type for SOAP request data.");
      aContentType.setHidden(true);
      // A null write method makes cookies read-only, and the same applies to every later
      // descriptor that passes null, such as the fault and X properties.
      PropertyDescriptor aCookies = new PropertyDescriptor("cookies", beanClass, "getCookies", null);
      aCookies.setShortDescription("Collection of cookies.");
      aCookies.setHidden(true);
      // faultActor, faultCode and faultString are read-only but, unlike most response details, are
      // not hidden.
      PropertyDescriptor aFaultActor = new PropertyDescriptor("faultActor", beanClass, "getFaultActor", null);
      aFaultActor.setShortDescription("Actor of any faults returned by the SOAP server.");
      PropertyDescriptor aFaultCode = new PropertyDescriptor("faultCode", beanClass, "getFaultCode", null);
      aFaultCode.setShortDescription("Code of any faults returned by the SOAP server.");
      PropertyDescriptor aFaultString = new PropertyDescriptor("faultString", beanClass, "getFaultString", null);
      aFaultString.setShortDescription("Textual description of any faults returned by the SOAP server.");
      PropertyDescriptor aFirewall = new PropertyDescriptor("firewall", beanClass, "getFirewall", "setFirewall");
      aFirewall.setShortDescription("A set of properties related to firewall access.");
      PropertyDescriptor aFollowRedirects = new PropertyDescriptor("followRedirects", beanClass, "getFollowRedirects", "setFollowRedirects");
      aFollowRedirects.setShortDescription("Determines what happens when the server issues a redirect.");
      // Like authScheme, followRedirects has its own editor class, resolved once and then reused.
      aFollowRedirects.setPropertyEditorClass((followRedirectsEditorClass == null ? (followRedirectsEditorClass = classForName("elvovo.SoapsFollowRedirectsPropertyEditor")) : followRedirectsEditorClass));

      PropertyDescriptor aIdle = new PropertyDescriptor("idle", beanClass, "isIdle", null);
      aIdle.setShortDescription("The current status of the component.");
      PropertyDescriptor aIfModifiedSince = new PropertyDescriptor("ifModifiedSince", beanClass, "getIfModifiedSince", "setIfModifiedSince");
      aIfModifiedSince.setShortDescription("A date determining the maximum age of the desired document.");
      aIfModifiedSince.setHidden(true);
      PropertyDescriptor aLocalFile = new PropertyDescriptor("localFile", beanClass, "getLocalFile", "setLocalFile");
      aLocalFile.setShortDescription("The path to a local file for downloading.  If the file exists, it is overwritten.");
      PropertyDescriptor aLocalHost = new PropertyDescriptor("localHost", beanClass, "getLocalHost", "setLocalHost");
      aLocalHost.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");
      PropertyDescriptor aMethod = new PropertyDescriptor("method", beanClass, "getMethod", "setMethod");
      aMethod.setShortDescription("The remote Method.");
      PropertyDescriptor aMethodURI = new PropertyDescriptor("methodURI", beanClass, "getMethodURI", "setMethodURI");
      aMethodURI.setShortDescription("The URI corresponding to the SOAP Method.");
      // namespaces, params and parsedHeaders each have a getter but no setter, and all three are
      // hidden.
      PropertyDescriptor aNamespaces = new PropertyDescriptor("namespaces", beanClass, "getNamespaces", null);
      aNamespaces.setShortDescription("A collection of namespaces in the current stack.");
      aNamespaces.setHidden(true);
      PropertyDescriptor aOtherHeaders = new PropertyDescriptor("otherHeaders", beanClass, "getOtherHeaders", "setOtherHeaders");
      aOtherHeaders.setShortDescription("Other headers as determined by the user (optional).");
      aOtherHeaders.setHidden(true);
      PropertyDescriptor aParams = new PropertyDescriptor("params", beanClass, "getParams", null);
      aParams.setShortDescription("A collection of parameters for the SOAP Method.");
      aParams.setHidden(true);
      PropertyDescriptor aParsedHeaders = new PropertyDescriptor("parsedHeaders", beanClass, "getParsedHeaders", null);
      aParsedHeaders.setShortDescription("Collection of headers returned from the last request.");
      aParsedHeaders.setHidden(true);
      PropertyDescriptor aPassword = new PropertyDescriptor("password", beanClass, "getPassword", "setPassword");
      aPassword.setShortDescription("A password if authentication is to be used.");
      PropertyDescriptor aPragma = new PropertyDescriptor("pragma", beanClass, "getPragma", "setPragma");
      aPragma.setShortDescription("A browser/server specific header line (optional).");
      aPragma.setHidden(true);
      PropertyDescriptor aProxy = new PropertyDescriptor("proxy", beanClass, "getProxy", "setProxy");
      aProxy.setShortDescription("A set of properties related to proxy access.");
      PropertyDescriptor aReferer = new PropertyDescriptor("referer", beanClass, "getReferer", "setReferer");
      aReferer.setShortDescription("Referer URL/document (optional).");
      aReferer.setHidden(true);
      // returnValue has no setter, so a builder can show it but not change it.
      PropertyDescriptor aReturnValue = new PropertyDescriptor("returnValue", beanClass, "getReturnValue", null);
      aReturnValue.setShortDescription("Value returned by the SOAP Method.");
      PropertyDescriptor aSOAPEncoding = new PropertyDescriptor("SOAPEncoding", beanClass, "getSOAPEncoding", "setSOAPEncoding");
      aSOAPEncoding.setShortDescription("The type of SOAP Encoding used for SOAP requests.");
      PropertyDescriptor aSOAPHeader = new PropertyDescriptor("SOAPHeader", beanClass, "getSOAPHeader", "setSOAPHeader");
      aSOAPHeader.setShortDescription("Contents of the optional SOAP header sent to the server.");
      aSOAPHeader.setHidden(true);
      // SOAPPacket is read-write and hidden. XPath below is described as a path into it.
      PropertyDescriptor aSOAPPacket = new PropertyDescriptor("SOAPPacket", beanClass, "getSOAPPacket", "setSOAPPacket");
      aSOAPPacket.setShortDescription("Full contents of the SOAP packet.");
      aSOAPPacket.setHidden(true);
      PropertyDescriptor aSSLAcceptServerCert = new PropertyDescriptor("SSLAcceptServerCert", beanClass, "getSSLAcceptServerCert", "setSSLAcceptServerCert");
      aSSLAcceptServerCert.setShortDescription("Instructs the component to unconditionally accept the server certificate that matches the supplied certificate.");
      PropertyDescriptor aSSLCert = new PropertyDescriptor("SSLCert", beanClass, "getSSLCert", "setSSLCert");
      aSSLCert.setShortDescription("The certificate to be used during SSL negotiation.");
      PropertyDescriptor aSSLServerCert = new PropertyDescriptor("SSLServerCert", beanClass, "getSSLServerCert", null);
      aSSLServerCert.setShortDescription("The server certificate for the last established connection.");
      // statusLine is read-only and hidden like the other details of the last response.
      PropertyDescriptor aStatusLine = new PropertyDescriptor("statusLine", beanClass, "getStatusLine", null);
      aStatusLine.setShortDescription("The first line of the last server response.");
      aStatusLine.setHidden(true);
      PropertyDescriptor aTimeout = new PropertyDescriptor("timeout", beanClass, "getTimeout", "setTimeout");
      aTimeout.setShortDescription("A timeout for the component.");
      PropertyDescriptor aTransferredData = new PropertyDescriptor("transferredData", beanClass, "getTransferredData", null);
      aTransferredData.setShortDescription("The contents of the last response from the server.");
      aTransferredData.setHidden(true);
      // transferredDataLimit is the only visible, writable property among the transfer properties.
      // transferredData and transferredHeaders around it are read-only and hidden.
      PropertyDescriptor aTransferredDataLimit = new PropertyDescriptor("transferredDataLimit", beanClass, "getTransferredDataLimit", "setTransferredDataLimit");
      aTransferredDataLimit.setShortDescription("The maximum of data to be transferred.");
      PropertyDescriptor aTransferredHeaders = new PropertyDescriptor("transferredHeaders", beanClass, "getTransferredHeaders", null);
      aTransferredHeaders.setShortDescription("The full set of headers as received from the server.");
      aTransferredHeaders.setHidden(true);
      PropertyDescriptor aURL = new PropertyDescriptor("URL", beanClass, "getURL", "setURL");
      aURL.setShortDescription("The URL to fetch.");
      PropertyDescriptor aUser = new PropertyDescriptor("user", beanClass, "getUser", "setUser");
      aUser.setShortDescription("A user name if authentication is to be used.");
      PropertyDescriptor aValueFormat = new PropertyDescriptor("valueFormat", beanClass, "getValueFormat", "setValueFormat");
      aValueFormat.setShortDescription("Format of data returned or set.");
      // valueFormat is the last of the five properties in this method that get an editor class.
      aValueFormat.setPropertyEditorClass((valueFormatEditorClass == null ? (valueFormatEditorClass = classForName("elvovo.SoapsValueFormatPropertyEditor")) : valueFormatEditorClass));

      // XPath is the only X property with a setter. The others report on the element that XPath
      // selects, and of them only XAttributes is hidden.
      PropertyDescriptor aXAttributes = new PropertyDescriptor("XAttributes", beanClass, "getXAttributes", null);
      aXAttributes.setShortDescription("A collection of attributes of the current element.");
      aXAttributes.setHidden(true);
      PropertyDescriptor aXChildren = new PropertyDescriptor("XChildren", beanClass, "getXChildren", null);
      aXChildren.setShortDescription("The number of children of the element pointed to by XPath.");
      PropertyDescriptor aXElement = new PropertyDescriptor("XElement", beanClass, "getXElement", null);
      aXElement.setShortDescription("The name of the element pointed to by XPath.");
      PropertyDescriptor aXNamespace = new PropertyDescriptor("XNamespace", beanClass, "getXNamespace", null);
      aXNamespace.setShortDescription("The namespace of the element pointed to by XPath.");
      PropertyDescriptor aXParent = new PropertyDescriptor("XParent", beanClass, "getXParent", null);
      aXParent.setShortDescription("The parent of the element pointed to by XPath.");
      PropertyDescriptor aXPath = new PropertyDescriptor("XPath", beanClass, "getXPath", "setXPath");
      aXPath.setShortDescription("A path into the SOAPPacket received by the server.");
      PropertyDescriptor aXPrefix = new PropertyDescriptor("XPrefix", beanClass, "getXPrefix", null);
      aXPrefix.setShortDescription("The prefix of the element pointed to by XPath.");
      PropertyDescriptor aXText = new PropertyDescriptor("XText", beanClass, "getXText", null);
      aXText.setShortDescription("The text of the element pointed to by XPath.");
    
      // About and RuntimeLicense are built first but listed last, after the component properties.
      PropertyDescriptor[] rtn =  {
          aAccept,
          aActionURI,
          aAuthScheme,
          aConnected,
          aContentType,
          aCookies,
          aFaultActor,
          aFaultCode,
          aFaultString,
          aFirewall,
          aFollowRedirects,
          aIdle,
          aIfModifiedSince,
          aLocalFile,
          aLocalHost,
          aMethod,
          aMethodURI,
          aNamespaces,
          aOtherHeaders,
          aParams,
          aParsedHeaders,
          aPassword,
          aPragma,
          aProxy,
          aReferer,
          aReturnValue,
          aSOAPEncoding,
          aSOAPHeader,
          aSOAPPacket,
          aSSLAcceptServerCert,
          aSSLCert,
          aSSLServerCert,
          aStatusLine,
          aTimeout,
          aTransferredData,
          aTransferredDataLimit,
          aTransferredHeaders,
          aURL,
          aUser,
          aValueFormat,
          aXAttributes,
          aXChildren,
          aXElement,
          aXNamespace,
          aXParent,
          aXPath,
          aXPrefix,
          aXText,
          aAbout,
          aRuntimeLicense
      
      };
      return rtn;

    } catch (IntrospectionException ex) {
      // The stack trace is printed and null returned. By the BeanInfo contract, a null array means
      // the Introspector derives the properties by automatic analysis of the bean class.
      ex.printStackTrace();
      return null;
    }
  }


  /**
   * Wraps the checked ClassNotFoundException in NoClassDefFoundError, an Error that needs no
   * throws clause, so the field initializer and the cache expressions can call it inline. Because
   * it is an Error, the IntrospectionException handler does not catch it, and a missing editor
   * class aborts getPropertyDescriptors.
   */
  public static Class classForName(String s) {
    try {
      return Class.forName(s);
    }
    catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }


}
