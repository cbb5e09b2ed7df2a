/*
 * Describes the Rsss bean to Java Beans tools by supplying icons and a fixed array of thirty
 * property descriptors, each bound by name to getter and setter methods on the Rsss class. The
 * Rsss class and the custom editor classes are loaded by name on first use and cached in static
 * fields, so later instances reuse them. getPropertyDescriptors builds a fresh array on every
 * call, and if any single descriptor cannot be resolved the whole call returns null.
 */
package elvovo;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class RsssBeanInfo extends SimpleBeanInfo {
  /**
   * Static cached Class objects shared by all instances; each starts null and is set by the first
   * lookup of its class name.
   */
  public static java.lang.Class rsssClass;
  /**
   * Class every descriptor is resolved against; set once per instance by the constructor.
   */
  public Class beanClass;
  public static java.lang.Class aboutEditorClass;
  public static java.lang.Class authSchemeEditorClass;
  public static java.lang.Class followRedirectsEditorClass;
  public static java.lang.Class rsssVersionEditorClass;
  public static java.lang.Class runtimeLicenseEditorClass;

  /**
   * The first construction loads elvovo.Rsss by name; if that class is absent, the failure
   * surfaces here as NoClassDefFoundError.
   */
  public RsssBeanInfo() {
    beanClass = (rsssClass == null) ? (rsssClass = loadClass("elvovo.Rsss")) : rsssClass;
  }

  /**
   * Turns the checked ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so the
   * conditional expressions that call it need no try block; only the message is carried over.
   */
  public static Class loadClass(String s) {
    try {
      return Class.forName(s);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Mono requests get the same color GIF as the color request of the same size, and any other
   * constant returns null. loadImage resolves each path as a resource relative to this class.
   */
  public Image getIcon(int i) {
    switch (i) {
      case BeanInfo.ICON_COLOR_16x16:
        return loadImage("img/gif16c/rsss.gif");
      case BeanInfo.ICON_COLOR_32x32:
        return loadImage("img/gif32c/rsss.gif");
      case BeanInfo.ICON_MONO_16x16:
        return loadImage("img/gif16c/rsss.gif");
      case BeanInfo.ICON_MONO_32x32:
        return loadImage("img/gif32c/rsss.gif");
    }
    return null;
  }

  /**
   * Slots 0 to 27 follow the case-insensitive alphabetical order of the property names. About and
   * RuntimeLicense are built first but take slots 28 and 29, so all thirty slots are filled before
   * the return.
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      PropertyDescriptor[] pds = new PropertyDescriptor[30];

      // The constructor looks up getAbout and setAbout on beanClass; if either is missing it
      // throws IntrospectionException, and the catch below then returns null for the whole array.
      PropertyDescriptor About = new PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
      // The editor class is resolved once into aboutEditorClass and reused by every later call.
      About.setPropertyEditorClass((aboutEditorClass == null) ? (aboutEditorClass = loadClass("elvovo.RsssAboutPropertyEditor")) : aboutEditorClass);
      pds[28] = About;

      PropertyDescriptor RuntimeLicense = new PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense");
      RuntimeLicense.setPropertyEditorClass((runtimeLicenseEditorClass == null) ? (runtimeLicenseEditorClass = loadClass("elvovo.RsssRuntimeLicensePropertyEditor")) : runtimeLicenseEditorClass);
      pds[29] = RuntimeLicense;

      // Descriptors with no editor class set are left to whatever editor the tool finds for the
      // property type.
      PropertyDescriptor Accept = new PropertyDescriptor("accept", beanClass, "getAccept", "setAccept");
      Accept.setShortDescription("A list of acceptable MIME types for the request.");
      pds[0] = Accept;

      // The attached editor shows authScheme as names such as "authBasic" instead of the raw
      // integers 0 to 5.
      PropertyDescriptor AuthScheme = new PropertyDescriptor("authScheme", beanClass, "getAuthScheme", "setAuthScheme");
      AuthScheme.setShortDescription("The authentication scheme to use when server authorization is required.");
      AuthScheme.setPropertyEditorClass((authSchemeEditorClass == null) ? (authSchemeEditorClass = loadClass("elvovo.RsssAuthSchemePropertyEditor")) : authSchemeEditorClass);
      pds[1] = AuthScheme;

      PropertyDescriptor Channel = new PropertyDescriptor("channel", beanClass, "getChannel", "setChannel");
      Channel.setShortDescription("The channel data for the feed.");
      pds[2] = Channel;

      // A boolean-style property whose getter is isConnected. setHidden(true) marks it for tool
      // use only, so property sheets can leave it out.
      PropertyDescriptor Connected = new PropertyDescriptor("connected", beanClass, "isConnected", "setConnected");
      Connected.setShortDescription("Shows whether the component is connected.");
      Connected.setHidden(true);
      pds[3] = Connected;

      // The null setter name makes cookies read-only: the descriptor has no write method.
      PropertyDescriptor Cookies = new PropertyDescriptor("cookies", beanClass, "getCookies", null);
      Cookies.setShortDescription("Collection of cookies.");
      Cookies.setHidden(true);
      pds[4] = Cookies;

      PropertyDescriptor Firewall = new PropertyDescriptor("firewall", beanClass, "getFirewall", "setFirewall");
      Firewall.setShortDescription("A set of properties related to firewall access.");
      pds[5] = Firewall;

      PropertyDescriptor FollowRedirects = new PropertyDescriptor("followRedirects", beanClass, "getFollowRedirects", "setFollowRedirects");
      FollowRedirects.setShortDescription("Determines what happens when the server issues a redirect.");
      // followRedirects gets its own editor, loaded and cached the same way as the others.
      FollowRedirects.setPropertyEditorClass((followRedirectsEditorClass == null) ? (followRedirectsEditorClass = loadClass("elvovo.RsssFollowRedirectsPropertyEditor")) : followRedirectsEditorClass);
      pds[6] = FollowRedirects;

      // Also read-only, and read through the isIdle getter.
      PropertyDescriptor Idle = new PropertyDescriptor("idle", beanClass, "isIdle", null);
      Idle.setShortDescription("The current status of the component.");
      pds[7] = Idle;

      PropertyDescriptor IfModifiedSince = new PropertyDescriptor("ifModifiedSince", beanClass, "getIfModifiedSince", "setIfModifiedSince");
      IfModifiedSince.setShortDescription("A date determining the maximum age of the desired document.");
      IfModifiedSince.setHidden(true);
      pds[8] = IfModifiedSince;

      PropertyDescriptor Items = new PropertyDescriptor("items", beanClass, "getItems", null);
      Items.setShortDescription("A collection of items in the current RSS feed.");
      pds[9] = Items;

      PropertyDescriptor LocalFile = new PropertyDescriptor("localFile", beanClass, "getLocalFile", "setLocalFile");
      LocalFile.setShortDescription("The path to a local file for downloading.  If the file exists, it is overwritten.");
      pds[10] = LocalFile;

      PropertyDescriptor LocalHost = new PropertyDescriptor("localHost", beanClass, "getLocalHost", "setLocalHost");
      LocalHost.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");
      pds[11] = LocalHost;

      PropertyDescriptor Namespaces = new PropertyDescriptor("namespaces", beanClass, "getNamespaces", null);
      Namespaces.setShortDescription("A collection of namespaces in the current namespace stack.");
      Namespaces.setHidden(true);
      pds[12] = Namespaces;

      PropertyDescriptor OtherHeaders = new PropertyDescriptor("otherHeaders", beanClass, "getOtherHeaders", "setOtherHeaders");
      OtherHeaders.setShortDescription("Other headers as determined by the user (optional).");
      OtherHeaders.setHidden(true);
      pds[13] = OtherHeaders;

      PropertyDescriptor ParsedHeaders = new PropertyDescriptor("parsedHeaders", beanClass, "getParsedHeaders", null);
      ParsedHeaders.setShortDescription("Collection of headers returned from the last request.");
      ParsedHeaders.setHidden(true);
      pds[14] = ParsedHeaders;

      PropertyDescriptor Password = new PropertyDescriptor("password", beanClass, "getPassword", "setPassword");
      Password.setShortDescription("A password if authentication is to be used.");
      pds[15] = Password;

      PropertyDescriptor Proxy = new PropertyDescriptor("proxy", beanClass, "getProxy", "setProxy");
      Proxy.setShortDescription("A set of properties related to proxy access.");
      pds[16] = Proxy;

      PropertyDescriptor Referer = new PropertyDescriptor("referer", beanClass, "getReferer", "setReferer");
      Referer.setShortDescription("Referer URL/document (optional).");
      Referer.setHidden(true);
      pds[17] = Referer;

      PropertyDescriptor RSSData = new PropertyDescriptor("RSSData", beanClass, "getRSSData", "setRSSData");
      RSSData.setShortDescription("The complete text of the RSS XML file.");
      RSSData.setHidden(true);
      pds[18] = RSSData;

      // RSSVersion is edited through RsssRSSVersionPropertyEditor, which is cached in
      // rsssVersionEditorClass.
      PropertyDescriptor RSSVersion = new PropertyDescriptor("RSSVersion", beanClass, "getRSSVersion", "setRSSVersion");
      RSSVersion.setShortDescription("The RSS protocol version of the current RSS feed.");
      RSSVersion.setPropertyEditorClass((rsssVersionEditorClass == null) ? (rsssVersionEditorClass = loadClass("elvovo.RsssRSSVersionPropertyEditor")) : rsssVersionEditorClass);
      pds[19] = RSSVersion;

      PropertyDescriptor SSLAcceptServerCert = new PropertyDescriptor("SSLAcceptServerCert", beanClass, "getSSLAcceptServerCert", "setSSLAcceptServerCert");
      SSLAcceptServerCert.setShortDescription("Instructs the component to unconditionally accept the server certificate that matches the supplied certificate.");
      pds[20] = SSLAcceptServerCert;

      PropertyDescriptor SSLCert = new PropertyDescriptor("SSLCert", beanClass, "getSSLCert", "setSSLCert");
      SSLCert.setShortDescription("The certificate to be used during SSL negotiation.");
      pds[21] = SSLCert;

      // Read-only, like every descriptor here built with a null setter.
      PropertyDescriptor SSLServerCert = new PropertyDescriptor("SSLServerCert", beanClass, "getSSLServerCert", null);
      SSLServerCert.setShortDescription("The server certificate for the last established connection.");
      pds[22] = SSLServerCert;

      PropertyDescriptor Timeout = new PropertyDescriptor("timeout", beanClass, "getTimeout", "setTimeout");
      Timeout.setShortDescription("A timeout for the component.");
      pds[23] = Timeout;

      PropertyDescriptor TransferredData = new PropertyDescriptor("transferredData", beanClass, "getTransferredData", null);
      TransferredData.setShortDescription("The contents of the last response from the server.");
      TransferredData.setHidden(true);
      pds[24] = TransferredData;

      PropertyDescriptor TransferredDataLimit = new PropertyDescriptor("transferredDataLimit", beanClass, "getTransferredDataLimit", "setTransferredDataLimit");
      TransferredDataLimit.setShortDescription("The maximum of data to be transferred.");
      pds[25] = TransferredDataLimit;

      PropertyDescriptor TransferredHeaders = new PropertyDescriptor("transferredHeaders", beanClass, "getTransferredHeaders", null);
      TransferredHeaders.setShortDescription("The full set of headers as received from the server.");
      TransferredHeaders.setHidden(true);
      pds[26] = TransferredHeaders;

      PropertyDescriptor User = new PropertyDescriptor("user", beanClass, "getUser", "setUser");
      User.setShortDescription("A user name if authentication is to be used.");
      pds[27] = User;

      // Every index from 0 to 29 has been assigned, so a non-null result contains no null entries.
      return pds;
    }
    catch (IntrospectionException e) {
      // The failure is printed to standard error and null is returned, which BeanInfo consumers
      // take as a request to fall back to automatic introspection.
      e.printStackTrace();
      return null;
    }
  }

}
