/*
 * Describes the teltetix.Atom bean to JavaBeans introspection by returning icons for the four
 * standard icon kinds and a fixed set of property descriptors. The descriptors pair a property
 * name with the getter and setter names on Atom, add a short description, and in some cases mark
 * the property hidden or attach a custom editor class. Bean, Atom and editor classes are resolved
 * by name through class$ and cached in public static fields, so each is looked up at most once per
 * field unless the field is cleared. If any descriptor cannot be built, the method returns null
 * rather than a partial list.
 */
package teltetix;

import java.awt.Image;
import java.beans.BeanInfo;

/**
 * Bean metadata for teltetix.Atom: icons plus explicit property descriptors, so builder tools see
 * only the properties listed here, with the editors and hidden flags set below.
 */
public class AtomBeanInfo extends java.beans.SimpleBeanInfo {
  /**
   * Evaluated per instance at construction; the first AtomBeanInfo created resolves teltetix.Atom
   * by name and stores it in the shared static cache, and later instances reuse that cached Class.
   */
  public java.lang.Class beanClass = atomClass ==null ? ( atomClass =class$("teltetix.Atom")) : atomClass;
  /**
   * Shared cache behind beanClass; null until the first instance is constructed, and public so
   * outside code can read or replace it.
   */
  public static java.lang.Class atomClass;

  /**
   * Lazy caches for the custom property editor classes; each starts null and is filled the first
   * time getPropertyDescriptors needs that editor.
   */
  public static java.lang.Class aboutEditorClass;
  public static java.lang.Class authSchemeEditorClass;
  public static java.lang.Class followRedirectsEditorClass;
  public static java.lang.Class runtimeLicenseEditorClass;

  /**
   * Maps each BeanInfo icon constant to a GIF loaded through SimpleBeanInfo.loadImage, which
   * resolves the path relative to this class as a resource.
   */
  public Image getIcon(int iconType) {
    switch(iconType) {
      case BeanInfo.ICON_COLOR_16x16:
        return loadImage("img/gif16c/atom.gif");
      case BeanInfo.ICON_COLOR_32x32:
        return loadImage("img/gif32c/atom.gif");
      case BeanInfo.ICON_MONO_16x16:
        // Monochrome requests are answered with the same color images as the matching color size,
        // so a tool asking for ICON_MONO_16x16 gets img/gif16c/atom.gif.
        return loadImage("img/gif16c/atom.gif");
      case BeanInfo.ICON_MONO_32x32:
        return loadImage("img/gif32c/atom.gif");
    }
    // Any other iconType value yields null, meaning no icon is offered for that kind.
    return null;
  }

  /**
   * Builds a fresh array of 30 descriptors on every call. Because an array is returned,
   * introspection uses exactly these properties instead of discovering them from Atom's methods by
   * reflection.
   */
  public java.beans.PropertyDescriptor[] getPropertyDescriptors() {
    try {
      // The PropertyDescriptor constructor checks that the named getter and setter exist on
      // beanClass with matching types; a missing or mismatched method raises
      // IntrospectionException and abandons the whole list.
      java.beans.PropertyDescriptor prop0 = new java.beans.PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
        // The ternary resolves the editor class on first use and stores it, so later calls skip
        // Class.forName; an editor class that cannot be found surfaces as NoClassDefFoundError
        // from class$.
        prop0.setPropertyEditorClass( aboutEditorClass == null ? (aboutEditorClass = class$("teltetix.AtomAboutPropertyEditor")) : aboutEditorClass);
      java.beans.PropertyDescriptor prop1 = new java.beans.PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense");
        prop1.setPropertyEditorClass( runtimeLicenseEditorClass == null ? (runtimeLicenseEditorClass = class$("teltetix.AtomRuntimeLicensePropertyEditor")) : runtimeLicenseEditorClass);
      java.beans.PropertyDescriptor prop2 = new java.beans.PropertyDescriptor("accept", beanClass, "getAccept", "setAccept");
        prop2.setShortDescription("A list of acceptable MIME types for the request.");
      // A null setter name makes the property read-only, which is how atomData, cookies, entries,
      // idle, namespaces, parsedHeaders, transferredData and transferredHeaders are exposed.
      java.beans.PropertyDescriptor prop3 = new java.beans.PropertyDescriptor("atomData", beanClass, "getAtomData", null);
        prop3.setShortDescription("The complete content of the Atom resource.");
        // Hidden properties remain in the descriptor list and stay reachable in code; the flag
        // only tells builder tools not to show them to users.
        prop3.setHidden(true);
      java.beans.PropertyDescriptor prop4 = new java.beans.PropertyDescriptor("authScheme", beanClass, "getAuthScheme", "setAuthScheme");
        prop4.setShortDescription("The authorization scheme to be used when server authorization is to be performed.");
        prop4.setPropertyEditorClass( authSchemeEditorClass == null ? (authSchemeEditorClass = class$("teltetix.AtomAuthSchemePropertyEditor")) : authSchemeEditorClass);
      java.beans.PropertyDescriptor prop5 = new java.beans.PropertyDescriptor("channel", beanClass, "getChannel", "setChannel");
        prop5.setShortDescription("The feed elements of an atom feed.");
        prop5.setHidden(true);
      java.beans.PropertyDescriptor prop6 = new java.beans.PropertyDescriptor("connected", beanClass, "isConnected", "setConnected");
        prop6.setShortDescription("Shows whether the component is connected.");
        prop6.setHidden(true);
      java.beans.PropertyDescriptor prop7 = new java.beans.PropertyDescriptor("contentType", beanClass, "getContentType", "setContentType");
        prop7.setShortDescription("Content type for posts and puts.");
        prop7.setHidden(true);
      java.beans.PropertyDescriptor prop8 = new java.beans.PropertyDescriptor("cookies", beanClass, "getCookies", null);
        prop8.setShortDescription("Collection of cookies.");
        prop8.setHidden(true);
      java.beans.PropertyDescriptor prop9 = new java.beans.PropertyDescriptor("entries", beanClass, "getEntries", null);
        prop9.setShortDescription("A collection of entries in the current Atom feed.");
      java.beans.PropertyDescriptor prop10 = new java.beans.PropertyDescriptor("firewall", beanClass, "getFirewall", "setFirewall");
        prop10.setShortDescription("A set of properties related to firewall access.");
      java.beans.PropertyDescriptor prop11 = new java.beans.PropertyDescriptor("followRedirects", beanClass, "getFollowRedirects", "setFollowRedirects");
        prop11.setShortDescription("Determines what happens when the server issues a redirect.");
        prop11.setPropertyEditorClass( followRedirectsEditorClass == null ? (followRedirectsEditorClass = class$("teltetix.AtomFollowRedirectsPropertyEditor")) : followRedirectsEditorClass);
      java.beans.PropertyDescriptor prop12 = new java.beans.PropertyDescriptor("idle", beanClass, "isIdle", null);
        prop12.setShortDescription("The current status of the component.");
      java.beans.PropertyDescriptor prop13 = new java.beans.PropertyDescriptor("ifModifiedSince", beanClass, "getIfModifiedSince", "setIfModifiedSince");
        prop13.setShortDescription("A date determining the maximum age of the desired document.");
        prop13.setHidden(true);
      java.beans.PropertyDescriptor prop14 = new java.beans.PropertyDescriptor("localFile", beanClass, "getLocalFile", "setLocalFile");
        prop14.setShortDescription("The path to a local file for downloading.  If the file exists, it is overwritten.");
      java.beans.PropertyDescriptor prop15 = new java.beans.PropertyDescriptor("localHost", beanClass, "getLocalHost", "setLocalHost");
        prop15.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");
      java.beans.PropertyDescriptor prop16 = new java.beans.PropertyDescriptor("namespaces", beanClass, "getNamespaces", null);
        prop16.setShortDescription("A collection of namespaces in the current namespace stack.");
        prop16.setHidden(true);
      java.beans.PropertyDescriptor prop17 = new java.beans.PropertyDescriptor("otherHeaders", beanClass, "getOtherHeaders", "setOtherHeaders");
        prop17.setShortDescription("Other headers as determined by the user (optional).");
        prop17.setHidden(true);
      java.beans.PropertyDescriptor prop18 = new java.beans.PropertyDescriptor("parsedHeaders", beanClass, "getParsedHeaders", null);
        prop18.setShortDescription("Collection of headers returned from the last request.");
        prop18.setHidden(true);
      java.beans.PropertyDescriptor prop19 = new java.beans.PropertyDescriptor("password", beanClass, "getPassword", "setPassword");
        prop19.setShortDescription("A password if authentication is to be used.");
      java.beans.PropertyDescriptor prop20 = new java.beans.PropertyDescriptor("proxy", beanClass, "getProxy", "setProxy");
        prop20.setShortDescription("A set of properties related to proxy access.");
      java.beans.PropertyDescriptor prop21 = new java.beans.PropertyDescriptor("referer", beanClass, "getReferer", "setReferer");
        prop21.setShortDescription("Referer URL/document (optional).");
        prop21.setHidden(true);
      java.beans.PropertyDescriptor prop22 = new java.beans.PropertyDescriptor("slug", beanClass, "getSlug", "setSlug");
        prop22.setShortDescription("A header added to the HTTP request.");
      java.beans.PropertyDescriptor prop23 = new java.beans.PropertyDescriptor("timeout", beanClass, "getTimeout", "setTimeout");
        prop23.setShortDescription("A timeout for the component.");
      java.beans.PropertyDescriptor prop24 = new java.beans.PropertyDescriptor("transferredData", beanClass, "getTransferredData", null);
        prop24.setShortDescription("The contents of the last response from the server.");
        prop24.setHidden(true);
      java.beans.PropertyDescriptor prop25 = new java.beans.PropertyDescriptor("transferredDataLimit", beanClass, "getTransferredDataLimit", "setTransferredDataLimit");
        prop25.setShortDescription("The maximum of data to be transferred.");
      java.beans.PropertyDescriptor prop26 = new java.beans.PropertyDescriptor("transferredHeaders", beanClass, "getTransferredHeaders", null);
        prop26.setShortDescription("The full set of headers as received from the server.");
        prop26.setHidden(true);
      java.beans.PropertyDescriptor prop27 = new java.beans.PropertyDescriptor("updateEntry", beanClass, "getUpdateEntry", "setUpdateEntry");
        prop27.setShortDescription("An Atom entry to be updated, deleted or created.");
      java.beans.PropertyDescriptor prop28 = new java.beans.PropertyDescriptor("updateFile", beanClass, "getUpdateFile", "setUpdateFile");
        prop28.setShortDescription("A resource to be updated, deleted or created.");
      java.beans.PropertyDescriptor prop29 = new java.beans.PropertyDescriptor("user", beanClass, "getUser", "setUser");
        prop29.setShortDescription("A user name if authentication is to be used.");
      // The array order is the order returned to callers: prop2 through prop29 first, then About
      // and RuntimeLicense last.
      java.beans.PropertyDescriptor[] pds = new java.beans.PropertyDescriptor[] {prop2, prop3, prop4, prop5, prop6, prop7, prop8, prop9, prop10, prop11, prop12, prop13, prop14, prop15, prop16, prop17, prop18, prop19, prop20, prop21, prop22, prop23, prop24, prop25, prop26, prop27, prop28, prop29, prop0, prop1};

      return pds;
    } catch (java.beans.IntrospectionException e) {
      e.printStackTrace();
      // Returning null follows the BeanInfo convention that the Introspector should fall back to
      // its own reflection-based property analysis.
      return null;
    }
  }

  /**
   * Wraps Class.forName so field initializers and inline ternaries can load classes without a try
   * block: the checked ClassNotFoundException becomes an unchecked NoClassDefFoundError carrying
   * the same message.
   */
  public static Class class$(String s) {
    try {
      return Class.forName(s);
    } catch(ClassNotFoundException e) {
      throw new java.lang.NoClassDefFoundError(e.getMessage());
    }
  }
}
