/*
 * Describes the teltetix.Rss bean to builder tools through the java.beans introspection hooks.
 * getIcon maps an icon kind to a bundled GIF. getPropertyDescriptors ties each exposed property to
 * named accessor methods on Rss and adds short descriptions, hidden flags and custom editor
 * classes. Rss and the editor classes are resolved by name through classForName and stored in
 * static fields, so later lookups reuse the stored Class. A missing accessor makes the descriptor
 * list null, while a missing class surfaces as an Error.
 */
package teltetix;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Bean metadata for teltetix.Rss: icons, and property descriptors with their editors, hidden flags
 * and short descriptions.
 */
public class RssBeanInfo extends SimpleBeanInfo {
	
  /**
   * Each instance reads the shared static cache and loads teltetix.Rss only if no earlier use has
   * stored it.
   */
  public Class rssBeanClass = rssClassCache == null ? (rssClassCache = classForName("teltetix.Rss")) : rssClassCache;
	
  /**
   * Static caches shared by every instance. Each starts null and is filled the first time its
   * class is needed, either by the rssBeanClass initializer or by getPropertyDescriptors.
   */
  public static Class rssClassCache;
  public static Class aboutEditorClass;
  public static Class authSchemeEditorClass;
  public static Class followRedirectsEditorClass;
  public static Class rssVersionEditorClass;
  public static Class runtimeLicenseEditorClass;

  /**
   * Returns an image through SimpleBeanInfo.loadImage, which resolves the path as a resource
   * relative to this class. The 16x16 kinds use the img/gif16c file and the 32x32 kinds use the
   * img/gif32c file.
   */
  public Image getIcon(int iconKind) {
    switch (iconKind) {
      case BeanInfo.ICON_COLOR_16x16:
        return loadImage("img/gif16c/rss.gif");
      case BeanInfo.ICON_COLOR_32x32:
        return loadImage("img/gif32c/rss.gif");
      // The monochrome kinds return the same color images as the color kinds, because no separate
      // monochrome files are referenced.
      case BeanInfo.ICON_MONO_16x16:
        return loadImage("img/gif16c/rss.gif");
      case BeanInfo.ICON_MONO_32x32:
        return loadImage("img/gif32c/rss.gif");
    }
    // Any other iconKind, such as a value outside the four BeanInfo constants, gets null, which
    // tells the caller that no icon is available.
    return null;
  }

  /**
   * Builds a fresh array on each call. The descriptors are not cached; only the editor Class
   * objects are.
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      // Each descriptor names its getter and setter explicitly. The PropertyDescriptor constructor
      // looks them up on rssBeanClass at this point and throws IntrospectionException if a name
      // matches no method, which ends the whole method through the catch below.
      PropertyDescriptor aboutPropertyDescriptor = new PropertyDescriptor("About", rssBeanClass, "getAbout", "setAbout");
      aboutPropertyDescriptor.setPropertyEditorClass(aboutEditorClass == null ? (aboutEditorClass = classForName("teltetix.RssAboutPropertyEditor")) : aboutEditorClass);
      PropertyDescriptor runtimeLicensePropertyDescriptor = new PropertyDescriptor("RuntimeLicense", rssBeanClass, "getRuntimeLicense", "setRuntimeLicense");
      runtimeLicensePropertyDescriptor.setPropertyEditorClass(runtimeLicenseEditorClass == null ? (runtimeLicenseEditorClass = classForName("teltetix.RssRuntimeLicensePropertyEditor")) : runtimeLicenseEditorClass);
  
      // Properties from here on carry short descriptions for tool tips, while About and
      // RuntimeLicense above get only custom editors.
      PropertyDescriptor accept = new PropertyDescriptor("accept", rssBeanClass, "getAccept", "setAccept");
      accept.setShortDescription("A list of acceptable MIME types for the request.");
      PropertyDescriptor authScheme = new PropertyDescriptor("authScheme", rssBeanClass, "getAuthScheme", "setAuthScheme");
      authScheme.setShortDescription("The authorization scheme to be used when server authorization is to be performed.");
      authScheme.setPropertyEditorClass(authSchemeEditorClass == null ? (authSchemeEditorClass = classForName("teltetix.RssAuthSchemePropertyEditor")) : authSchemeEditorClass);
      PropertyDescriptor channel = new PropertyDescriptor("channel", rssBeanClass, "getChannel", "setChannel");
      channel.setShortDescription("The channel of an rss feed.");
      // Hidden descriptors stay in the returned array but are flagged so that builders leave them
      // off ordinary property sheets.
      channel.setHidden(true);
      PropertyDescriptor connected = new PropertyDescriptor("connected", rssBeanClass, "isConnected", "setConnected");
      connected.setShortDescription("Shows whether the component is connected.");
      connected.setHidden(true);
      // A null write method name makes the property read-only. The eight such properties are
      // cookies, idle, items, namespaces, parsedHeaders, RSSData, transferredData and
      // transferredHeaders.
      PropertyDescriptor cookies = new PropertyDescriptor("cookies", rssBeanClass, "getCookies", null);
      cookies.setShortDescription("Collection of cookies.");
      cookies.setHidden(true);
      PropertyDescriptor firewall = new PropertyDescriptor("firewall", rssBeanClass, "getFirewall", "setFirewall");
      firewall.setShortDescription("A set of properties related to firewall access.");
      PropertyDescriptor followRedirects = new PropertyDescriptor("followRedirects", rssBeanClass, "getFollowRedirects", "setFollowRedirects");
      followRedirects.setShortDescription("Determines what happens when the server issues a redirect.");
      followRedirects.setPropertyEditorClass(followRedirectsEditorClass == null ? (followRedirectsEditorClass = classForName("teltetix.RssFollowRedirectsPropertyEditor")) : followRedirectsEditorClass);
      PropertyDescriptor idle = new PropertyDescriptor("idle", rssBeanClass, "isIdle", null);
      idle.setShortDescription("The current status of the component.");
      PropertyDescriptor ifModifiedSince = new PropertyDescriptor("ifModifiedSince", rssBeanClass, "getIfModifiedSince", "setIfModifiedSince");
      ifModifiedSince.setShortDescription("A date determining the maximum age of the desired document.");
      ifModifiedSince.setHidden(true);
      PropertyDescriptor items = new PropertyDescriptor("items", rssBeanClass, "getItems", null);
      items.setShortDescription("A collection of items in the current RSS feed.");
      PropertyDescriptor localFile = new PropertyDescriptor("localFile", rssBeanClass, "getLocalFile", "setLocalFile");
      localFile.setShortDescription("The path to a local file for downloading.  If the file exists, it is overwritten.");
      PropertyDescriptor localHost = new PropertyDescriptor("localHost", rssBeanClass, "getLocalHost", "setLocalHost");
      localHost.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");
      PropertyDescriptor namespaces = new PropertyDescriptor("namespaces", rssBeanClass, "getNamespaces", null);
      namespaces.setShortDescription("A collection of namespaces in the current namespace stack.");
      namespaces.setHidden(true);
      PropertyDescriptor otherHeaders = new PropertyDescriptor("otherHeaders", rssBeanClass, "getOtherHeaders", "setOtherHeaders");
      otherHeaders.setShortDescription("Other headers as determined by the user (optional).");
      otherHeaders.setHidden(true);
      PropertyDescriptor parsedHeaders = new PropertyDescriptor("parsedHeaders", rssBeanClass, "getParsedHeaders", null);
      parsedHeaders.setShortDescription("Collection of headers returned from the last request.");
      parsedHeaders.setHidden(true);
      PropertyDescriptor password = new PropertyDescriptor("password", rssBeanClass, "getPassword", "setPassword");
      password.setShortDescription("A password if authentication is to be used.");
      PropertyDescriptor proxy = new PropertyDescriptor("proxy", rssBeanClass, "getProxy", "setProxy");
      proxy.setShortDescription("A set of properties related to proxy access.");
      PropertyDescriptor referer = new PropertyDescriptor("referer", rssBeanClass, "getReferer", "setReferer");
      referer.setShortDescription("Referer URL/document (optional).");
      referer.setHidden(true);
      PropertyDescriptor rSSData = new PropertyDescriptor("RSSData", rssBeanClass, "getRSSData", null);
      rSSData.setShortDescription("The complete text of the RSS XML file.");
      rSSData.setHidden(true);
      PropertyDescriptor rSSVersion = new PropertyDescriptor("RSSVersion", rssBeanClass, "getRSSVersion", "setRSSVersion");
      rSSVersion.setShortDescription("The RSS protocol version of the current RSS feed.");
      rSSVersion.setPropertyEditorClass(rssVersionEditorClass == null ? (rssVersionEditorClass = classForName("teltetix.RssRSSVersionPropertyEditor")) : rssVersionEditorClass);
      PropertyDescriptor timeout = new PropertyDescriptor("timeout", rssBeanClass, "getTimeout", "setTimeout");
      timeout.setShortDescription("A timeout for the component.");
      PropertyDescriptor transferredData = new PropertyDescriptor("transferredData", rssBeanClass, "getTransferredData", null);
      transferredData.setShortDescription("The contents of the last response from the server.");
      transferredData.setHidden(true);
      PropertyDescriptor transferredDataLimit = new PropertyDescriptor("transferredDataLimit", rssBeanClass, "getTransferredDataLimit", "setTransferredDataLimit");
      transferredDataLimit.setShortDescription("The maximum of data to be transferred.");
      PropertyDescriptor transferredHeaders = new PropertyDescriptor("transferredHeaders", rssBeanClass, "getTransferredHeaders", null);
      transferredHeaders.setShortDescription("The full set of headers as received from the server.");
      transferredHeaders.setHidden(true);
      PropertyDescriptor user = new PropertyDescriptor("user", rssBeanClass, "getUser", "setUser");
      user.setShortDescription("A user name if authentication is to be used.");
      // Twenty-seven descriptors are returned, with About and RuntimeLicense placed last even
      // though they are built first.
      return new PropertyDescriptor[] {accept, authScheme, channel, connected, cookies, firewall, followRedirects, idle, ifModifiedSince, items, localFile, localHost, namespaces, otherHeaders, parsedHeaders, password, proxy, referer, rSSData, rSSVersion, timeout, transferredData, transferredDataLimit, transferredHeaders, user, aboutPropertyDescriptor, runtimeLicensePropertyDescriptor};
    }
    catch (IntrospectionException e) {
      // Returning null instead of a partial array makes the Introspector fall back to plain
      // reflection on Rss, so none of the descriptions, hidden flags or editors above apply.
      e.printStackTrace();
      return null;
    }
  }

	/**
	 * Loads a class by its fully qualified name with Class.forName, which uses this class's loader
	 * and initializes the loaded class.
	 */
	public static Class classForName(String name) {
		try {
			return Class.forName(name);
		}
		catch (ClassNotFoundException e) {
			// ClassNotFoundException becomes NoClassDefFoundError, an unchecked Error, so callers
			// need no throws clause. Because it is not an IntrospectionException, it passes
			// straight out of getPropertyDescriptors instead of producing null.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
