package elvovo;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * BeanInfo for elvovo.Https, giving builder tools its properties, editors and icons, in the shape
 * of the other components' BeanInfos.
 */
public class HttpsBeanInfo extends SimpleBeanInfo {

  public Class httpsClass = cachedHttpsClass == null ? cachedHttpsClass = loadClass("elvovo.Https") : cachedHttpsClass;
  public static Class cachedHttpsClass;
  public static Class aboutEditorClass;
  public static Class authSchemeEditorClass;

  /** Property name, getter, setter (null: read-only), hidden. */
  private static final String[][] PROPERTIES = {
    {"accept", "getAccept", "setAccept", ""}, {"allowHTTPCompression", "isAllowHTTPCompression", "setAllowHTTPCompression", ""},
    {"attachedFile", "getAttachedFile", "setAttachedFile", ""}, {"authScheme", "getAuthScheme", "setAuthScheme", ""},
    {"connected", "isConnected", "setConnected", "hidden"}, {"contentType", "getContentType", "setContentType", "hidden"},
    {"cookies", "getCookies", null, "hidden"}, {"firewall", "getFirewall", "setFirewall", ""},
    {"followRedirects", "getFollowRedirects", "setFollowRedirects", ""}, {"from", "getFrom", "setFrom", "hidden"},
    {"HTTPMethod", "getHTTPMethod", "setHTTPMethod", ""}, {"idle", "isIdle", null, ""},
    {"ifModifiedSince", "getIfModifiedSince", "setIfModifiedSince", "hidden"}, {"localFile", "getLocalFile", "setLocalFile", ""},
    {"localHost", "getLocalHost", "setLocalHost", ""}, {"otherHeaders", "getOtherHeaders", "setOtherHeaders", "hidden"},
    {"parsedHeaders", "getParsedHeaders", null, "hidden"}, {"password", "getPassword", "setPassword", ""},
    {"postData", "getPostData", "setPostData", "hidden"}, {"pragma", "getPragma", "setPragma", "hidden"},
    {"proxy", "getProxy", "setProxy", ""}, {"range", "getRange", "setRange", "hidden"},
    {"referer", "getReferer", "setReferer", "hidden"}, {"SSLAcceptServerCert", "getSSLAcceptServerCert", "setSSLAcceptServerCert", ""},
    {"SSLCert", "getSSLCert", "setSSLCert", ""}, {"SSLServerCert", "getSSLServerCert", null, ""},
    {"statusLine", "getStatusLine", null, "hidden"}, {"timeout", "getTimeout", "setTimeout", ""},
    {"transferredData", "getTransferredData", null, "hidden"}, {"transferredDataLimit", "getTransferredDataLimit", "setTransferredDataLimit", ""},
    {"transferredHeaders", "getTransferredHeaders", null, "hidden"}, {"URL", "getURL", "setURL", ""},
    {"URLPath", "getURLPath", "setURLPath", "hidden"}, {"URLPort", "getURLPort", "setURLPort", "hidden"},
    {"URLScheme", "getURLScheme", "setURLScheme", "hidden"}, {"URLServer", "getURLServer", "setURLServer", "hidden"},
    {"user", "getUser", "setUser", ""}, {"About", "getAbout", "setAbout", ""},
    {"RuntimeLicense", "getRuntimeLicense", "setRuntimeLicense", ""}
  };

  private static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  public Image getIcon(int iconType) {
    switch (iconType) {
      case BeanInfo.ICON_COLOR_16x16:
      case BeanInfo.ICON_MONO_16x16:
        return loadImage("img/gif16c/https.gif");
      case BeanInfo.ICON_COLOR_32x32:
      case BeanInfo.ICON_MONO_32x32:
        return loadImage("img/gif32c/https.gif");
    }
    return null;
  }

  /**
   * A missing accessor drops the whole set (null), and the Introspector falls back to reflection.
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      PropertyDescriptor[] result = new PropertyDescriptor[PROPERTIES.length];
      for (int i = 0; i < PROPERTIES.length; i++) {
        String[] p = PROPERTIES[i];
        result[i] = new PropertyDescriptor(p[0], httpsClass, p[1], p[2]);
        result[i].setHidden(p[3].length() > 0);
      }
      result[3].setPropertyEditorClass(authSchemeEditorClass == null ? authSchemeEditorClass =
          loadClass("elvovo.HttpsAuthSchemePropertyEditor") : authSchemeEditorClass);
      result[PROPERTIES.length - 2].setPropertyEditorClass(aboutEditorClass == null ? aboutEditorClass =
          loadClass("elvovo.HttpsAboutPropertyEditor") : aboutEditorClass);
      return result;
    } catch (IntrospectionException e) {
      e.printStackTrace();
      return null;
    }
  }
}
