/*
 * Describes the teltetix.Webdav bean to JavaBeans tools: getIcon maps each icon kind to a GIF
 * resource, and getPropertyDescriptors builds a new set of 31 descriptors on every call.
 * Descriptor setup names each getter and setter explicitly, marks nine properties hidden and nine
 * read-only, and attaches custom editors to five of them. The bean class and the editor classes
 * are found by name on first use and cached in public static fields shared by all instances.
 */
package teltetix;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class WebdavBeanInfo extends SimpleBeanInfo {
  /**
   * Instance field set when each BeanInfo is constructed. Only the first construction does the
   * Class.forName lookup; later ones reuse the static cache, and a missing class fails
   * construction with NoClassDefFoundError.
   */
  public Class beanClass = webdavClass == null ? (webdavClass = classForName("teltetix.Webdav")) : webdavClass;

  /**
   * SimpleBeanInfo.loadImage resolves each path as a resource relative to this class and gives
   * null if the file cannot be loaded.
   */
  public Image getIcon(int iconKind) {
    switch (iconKind) {
      case BeanInfo.ICON_COLOR_16x16:
        return loadImage("img/gif16c/webdav.gif");
      case BeanInfo.ICON_COLOR_32x32:
        return loadImage("img/gif32c/webdav.gif");
      case BeanInfo.ICON_MONO_16x16:
        // Mono kinds reuse the color GIF of the same size, so ICON_MONO_16x16 and ICON_COLOR_16x16
        // return the same image file.
        return loadImage("img/gif16c/webdav.gif");
      case BeanInfo.ICON_MONO_32x32:
        return loadImage("img/gif32c/webdav.gif");
    }
    // Any other iconKind value means there is no icon for that kind.
    return null;
  }

  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      // Each constructor looks up the named accessor methods on beanClass and throws
      // IntrospectionException if one is missing, which aborts the whole method through the catch
      // below.
      PropertyDescriptor about = new PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
      // The editor class is looked up once and stored in aboutEditorClass. A missing class throws
      // NoClassDefFoundError, which the IntrospectionException handler does not catch.
      about.setPropertyEditorClass(aboutEditorClass == null ? (aboutEditorClass = classForName("teltetix.WebdavAboutPropertyEditor")) : aboutEditorClass);

      PropertyDescriptor runtimeLicense = new PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense");
      // RuntimeLicense uses the same cached-lookup idiom with its own static field.
      runtimeLicense.setPropertyEditorClass(runtimeLicenseEditorClass == null ? (runtimeLicenseEditorClass = classForName("teltetix.WebdavRuntimeLicensePropertyEditor")) : runtimeLicenseEditorClass);


      PropertyDescriptor accept = new PropertyDescriptor("accept", beanClass, "getAccept", "setAccept");
      accept.setShortDescription("A list of acceptable MIME types for the request.");

      PropertyDescriptor authScheme = new PropertyDescriptor("authScheme", beanClass, "getAuthScheme", "setAuthScheme");
      authScheme.setShortDescription("The authorization scheme to be used when server authorization is to be performed.");
      // authScheme values are edited as tag names through WebdavAuthSchemePropertyEditor, with 0
      // shown as authBasic through 4 shown as authNtlm.
      authScheme.setPropertyEditorClass(authSchemeEditorClass == null ? (authSchemeEditorClass = classForName("teltetix.WebdavAuthSchemePropertyEditor")) : authSchemeEditorClass);

      PropertyDescriptor connected = new PropertyDescriptor("connected", beanClass, "isConnected", "setConnected");
      connected.setShortDescription("Shows whether the component is connected.");
      // setHidden marks the property as meant for tool use rather than human display; it does not
      // block the accessors.
      connected.setHidden(true);

      // A null write method name makes the descriptor read-only, so cookies has no setter here.
      PropertyDescriptor cookies = new PropertyDescriptor("cookies", beanClass, "getCookies", null);
      cookies.setShortDescription("Collection of cookies.");
      cookies.setHidden(true);

      PropertyDescriptor depth = new PropertyDescriptor("depth", beanClass, "getDepth", "setDepth");
      depth.setShortDescription("The depth associated with the current operation.");
      // depth and followRedirects get their editors by the same cached lookup as authScheme.
      depth.setPropertyEditorClass(depthEditorClass == null ? (depthEditorClass = classForName("teltetix.WebdavDepthPropertyEditor")) : depthEditorClass);

      PropertyDescriptor firewall = new PropertyDescriptor("firewall", beanClass, "getFirewall", "setFirewall");
      firewall.setShortDescription("A set of properties related to firewall access.");

      PropertyDescriptor followRedirects = new PropertyDescriptor("followRedirects", beanClass, "getFollowRedirects", "setFollowRedirects");
      followRedirects.setShortDescription("Determines what happens when the server issues a redirect.");
      followRedirects.setPropertyEditorClass(followRedirectsEditorClass == null ? (followRedirectsEditorClass = classForName("teltetix.WebdavFollowRedirectsPropertyEditor")) : followRedirectsEditorClass);

      // The boolean read method uses the is prefix, and the null setter leaves idle read-only.
      PropertyDescriptor idle = new PropertyDescriptor("idle", beanClass, "isIdle", null);
      idle.setShortDescription("The current status of the component.");

      PropertyDescriptor localFile = new PropertyDescriptor("localFile", beanClass, "getLocalFile", "setLocalFile");
      localFile.setShortDescription("The path to a local file used for DAV operations.");

      PropertyDescriptor localHost = new PropertyDescriptor("localHost", beanClass, "getLocalHost", "setLocalHost");
      localHost.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");

      PropertyDescriptor lockOwner = new PropertyDescriptor("lockOwner", beanClass, "getLockOwner", "setLockOwner");
      lockOwner.setShortDescription("The principle that owns the current resource lock.");

      PropertyDescriptor lockScope = new PropertyDescriptor("lockScope", beanClass, "getLockScope", "setLockScope");
      lockScope.setShortDescription("The scope of the current resource lock.");

      PropertyDescriptor lockTimeout = new PropertyDescriptor("lockTimeout", beanClass, "getLockTimeout", "setLockTimeout");
      lockTimeout.setShortDescription("The time to live for the current resource lock.");

      PropertyDescriptor lockTokens = new PropertyDescriptor("lockTokens", beanClass, "getLockTokens", "setLockTokens");
      lockTokens.setShortDescription("The lock string to be used when submitting operations on a locked resource.");

      PropertyDescriptor lockType = new PropertyDescriptor("lockType", beanClass, "getLockType", "setLockType");
      lockType.setShortDescription("The type of the current resource lock.");

      PropertyDescriptor namespaces = new PropertyDescriptor("namespaces", beanClass, "getNamespaces", null);
      namespaces.setShortDescription("Collection of namespaces in the current stack.");
      namespaces.setHidden(true);

      PropertyDescriptor otherHeaders = new PropertyDescriptor("otherHeaders", beanClass, "getOtherHeaders", "setOtherHeaders");
      otherHeaders.setShortDescription("Other headers as determined by the user (optional).");
      // otherHeaders stays writable but hidden, unlike the read-only hidden properties around it.
      otherHeaders.setHidden(true);

      PropertyDescriptor parsedHeaders = new PropertyDescriptor("parsedHeaders", beanClass, "getParsedHeaders", null);
      parsedHeaders.setShortDescription("Collection of headers returned from the last request.");
      parsedHeaders.setHidden(true);

      PropertyDescriptor password = new PropertyDescriptor("password", beanClass, "getPassword", "setPassword");
      password.setShortDescription("A password if authentication is to be used.");

      PropertyDescriptor properties = new PropertyDescriptor("properties", beanClass, "getProperties", null);
      properties.setShortDescription("A collection of WebDAV properties.");

      PropertyDescriptor proxy = new PropertyDescriptor("proxy", beanClass, "getProxy", "setProxy");
      proxy.setShortDescription("A set of properties related to proxy access.");

      PropertyDescriptor referer = new PropertyDescriptor("referer", beanClass, "getReferer", "setReferer");
      referer.setShortDescription("Referer URL/document (optional).");
      referer.setHidden(true);

      PropertyDescriptor resources = new PropertyDescriptor("resources", beanClass, "getResources", null);
      resources.setShortDescription("Collection of resources resulting from the last directory listing.");

      PropertyDescriptor statusLine = new PropertyDescriptor("statusLine", beanClass, "getStatusLine", null);
      statusLine.setShortDescription("The first line of the last server response.");
      statusLine.setHidden(true);

      PropertyDescriptor timeout = new PropertyDescriptor("timeout", beanClass, "getTimeout", "setTimeout");
      timeout.setShortDescription("A timeout for the component.");

      PropertyDescriptor transferredData = new PropertyDescriptor("transferredData", beanClass, "getTransferredData", null);
      transferredData.setShortDescription("The contents of the last response from the server.");
      transferredData.setHidden(true);

      PropertyDescriptor transferredDataLimit = new PropertyDescriptor("transferredDataLimit", beanClass, "getTransferredDataLimit", "setTransferredDataLimit");
      transferredDataLimit.setShortDescription("The maximum of data to be transferred.");

      PropertyDescriptor transferredHeaders = new PropertyDescriptor("transferredHeaders", beanClass, "getTransferredHeaders", null);
      transferredHeaders.setShortDescription("The full set of headers as received from the server.");
      transferredHeaders.setHidden(true);

      PropertyDescriptor user = new PropertyDescriptor("user", beanClass, "getUser", "setUser");
      user.setShortDescription("A user name if authentication is to be used.");


      // About and RuntimeLicense are placed after the other 29 properties, which are in
      // alphabetical order; every descriptor built above appears exactly once.
      return (new PropertyDescriptor[] {accept, authScheme, connected, cookies, depth, firewall,
          followRedirects, idle, localFile, localHost, lockOwner, lockScope, lockTimeout,
          lockTokens, lockType, namespaces, otherHeaders, parsedHeaders, password, properties, proxy,
          referer, resources, statusLine, timeout, transferredData, transferredDataLimit, transferredHeaders,
          user, about, runtimeLicense});
    }
    catch (IntrospectionException e) {
      //Unexpected exception
      e.printStackTrace();
      // Printing the trace and returning null drops all descriptors at once; under the BeanInfo
      // contract, a null array tells the Introspector to analyze the bean class itself.
      return null;
    }
  }

  /**
   * Per-class caches, each null until first looked up. This webdavClass is separate from the
   * fields of the same name in the property editor classes.
   */
  public static Class webdavClass;
  public static Class aboutEditorClass;
  public static Class authSchemeEditorClass;
  public static Class depthEditorClass;
  public static Class followRedirectsEditorClass;
  public static Class runtimeLicenseEditorClass;

  /**
   * Class.forName uses the loader that loaded WebdavBeanInfo. Turning the checked
   * ClassNotFoundException into an Error lets the lookup sit inside field initializers and
   * conditional expressions with no throws clause.
   */
  public static Class classForName(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
