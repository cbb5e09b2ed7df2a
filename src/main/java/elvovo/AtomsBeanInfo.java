/*
 * Describes the elvovo.Atoms bean to introspection-based tools. getPropertyDescriptors builds one
 * descriptor per property, binds each to its getter and setter by method name, and adds a short
 * description. It hides some properties from property sheets and attaches custom editors to four
 * of them, while getIcon picks a GIF by icon size. The Atoms class and the editor classes are
 * loaded by name and kept in public static fields, so later instances and calls reuse them. A
 * missing class surfaces as NoClassDefFoundError, and an accessor name that does not resolve on
 * Atoms makes getPropertyDescriptors return null.
 */
package elvovo;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * BeanInfo for elvovo.Atoms, giving builder tools its properties, editors and icons.
 */
public class AtomsBeanInfo extends SimpleBeanInfo {

  /**
   * Set when each instance is constructed. The first AtomsBeanInfo loads elvovo.Atoms and stores
   * it in the static cachedAtomsClass through the assignment inside the conditional, and later
   * instances copy the cached value.
   */
  public Class atomsClass = elvovo.AtomsBeanInfo.cachedAtomsClass == null ? elvovo.AtomsBeanInfo.cachedAtomsClass =
   loadClass("elvovo.Atoms") : elvovo.AtomsBeanInfo.cachedAtomsClass;

  /**
   * Wraps ClassNotFoundException in NoClassDefFoundError, which is an unchecked Error. The field
   * initialiser and the editor lookups therefore need no try block of their own, and the
   * IntrospectionException handler below does not catch it.
   */
  private static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Mono requests get the same colour GIFs as colour requests of the same size: both 16x16 types
   * load from gif16c and both 32x32 types from gif32c. loadImage is the SimpleBeanInfo helper that
   * loads the path as a resource of this class.
   */
  public Image getIcon(int iconType) {
    switch (iconType) {
      case BeanInfo.ICON_COLOR_16x16:
        return loadImage("img/gif16c/atoms.gif");
      case BeanInfo.ICON_COLOR_32x32:
        return loadImage("img/gif32c/atoms.gif");
      case BeanInfo.ICON_MONO_16x16:
        return loadImage("img/gif16c/atoms.gif");
      case BeanInfo.ICON_MONO_32x32:
        return loadImage("img/gif32c/atoms.gif");
    }
    // Any other icon type code yields null, which BeanInfo treats as no icon of that kind.
    return null;
  }

  /**
   * Builds a new array on every call, so tools that call it repeatedly each get their own
   * descriptors.
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      // The PropertyDescriptor constructor checks that the named getter and setter exist on
      // atomsClass with matching types. If either is missing it throws IntrospectionException, and
      // the whole array is lost, not just that entry.
      PropertyDescriptor aboutDesc = new PropertyDescriptor("About", atomsClass, "getAbout", "setAbout");
      // Editor classes are cached in static fields the same way as the Atoms class, so each is
      // looked up by name once and then reused.
      aboutDesc.setPropertyEditorClass(aboutEditorClass == null ? aboutEditorClass =
       loadClass("elvovo.AtomsAboutPropertyEditor") : aboutEditorClass);
      // The RuntimeLicense editor fetches the license from Dispatcher each time its text is read.
      PropertyDescriptor runtimeLicenseDesc = new PropertyDescriptor("RuntimeLicense", atomsClass, "getRuntimeLicense", "setRuntimeLicense");
      runtimeLicenseDesc.setPropertyEditorClass(runtimeLicenseEditorClass == null ? runtimeLicenseEditorClass =
       loadClass("elvovo.AtomsRuntimeLicensePropertyEditor") : runtimeLicenseEditorClass);

      PropertyDescriptor accept = new PropertyDescriptor("accept", atomsClass, "getAccept", "setAccept");
      accept.setShortDescription("A list of acceptable MIME types for the request.");

      PropertyDescriptor atomData = new PropertyDescriptor("atomData", atomsClass, "getAtomData", "setAtomData");
      atomData.setShortDescription("The complete content of the Atom resource.");
      // Hidden descriptors are still returned. setHidden only tells tools not to show the property
      // to users.
      atomData.setHidden(true);

      // authScheme is stored as an int, and its editor shows it as one of six named choices.
      PropertyDescriptor authScheme = new PropertyDescriptor("authScheme", atomsClass, "getAuthScheme", "setAuthScheme");
      authScheme.setShortDescription("The authentication scheme to use when server authorization is required.");
      authScheme.setPropertyEditorClass(authSchemeEditorClass == null ? authSchemeEditorClass =
       loadClass("elvovo.AtomsAuthSchemePropertyEditor") : authSchemeEditorClass);

      PropertyDescriptor channel = new PropertyDescriptor("channel", atomsClass, "getChannel", "setChannel");
      channel.setShortDescription("The feed elements of a feed.");

      // A boolean property, so its getter follows the is-prefix convention and isConnected is
      // named explicitly.
      PropertyDescriptor connected = new PropertyDescriptor("connected", atomsClass, "isConnected", "setConnected");
      connected.setShortDescription("Shows whether the component is connected.");
      connected.setHidden(true);

      PropertyDescriptor contentType = new PropertyDescriptor("contentType", atomsClass, "getContentType", "setContentType");
      contentType.setShortDescription("Content type for posts and puts.");
      contentType.setHidden(true);

      // A null setter name makes the property read-only, and only the getter is checked. The same
      // applies to entries, idle, namespaces, parsedHeaders, SSLServerCert, transferredData and
      // transferredHeaders.
      PropertyDescriptor cookies = new PropertyDescriptor("cookies", atomsClass, "getCookies", null);
      cookies.setShortDescription("Collection of cookies.");
      cookies.setHidden(true);

      PropertyDescriptor entries = new PropertyDescriptor("entries", atomsClass, "getEntries", null);
      entries.setShortDescription("A collection of entries in the current Atom feed.");

      PropertyDescriptor firewall = new PropertyDescriptor("firewall", atomsClass, "getFirewall", "setFirewall");
      firewall.setShortDescription("A set of properties related to firewall access.");

      PropertyDescriptor followRedirects = new PropertyDescriptor("followRedirects", atomsClass, "getFollowRedirects", "setFollowRedirects");
      followRedirects.setShortDescription("Determines what happens when the server issues a redirect.");
      // followRedirects gets a three-choice editor in the same way as authScheme.
      followRedirects.setPropertyEditorClass(followRedirectsEditorClass == null ? followRedirectsEditorClass =
       loadClass("elvovo.AtomsFollowRedirectsPropertyEditor") : followRedirectsEditorClass);

      PropertyDescriptor idle = new PropertyDescriptor("idle", atomsClass, "isIdle", null);
      idle.setShortDescription("The current status of the component.");

      PropertyDescriptor ifModifiedSince = new PropertyDescriptor("ifModifiedSince", atomsClass, "getIfModifiedSince", "setIfModifiedSince");
      ifModifiedSince.setShortDescription("A date determining the maximum age of the desired document.");
      ifModifiedSince.setHidden(true);

      PropertyDescriptor localFile = new PropertyDescriptor("localFile", atomsClass, "getLocalFile", "setLocalFile");
      localFile.setShortDescription("The path to a local file for downloading.  If the file exists, it is overwritten.");

      PropertyDescriptor localHost = new PropertyDescriptor("localHost", atomsClass, "getLocalHost", "setLocalHost");
      localHost.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");

      PropertyDescriptor namespaces = new PropertyDescriptor("namespaces", atomsClass, "getNamespaces", null);
      namespaces.setShortDescription("A collection of namespaces in the current namespace stack.");
      namespaces.setHidden(true);

      PropertyDescriptor otherHeaders = new PropertyDescriptor("otherHeaders", atomsClass, "getOtherHeaders", "setOtherHeaders");
      otherHeaders.setShortDescription("Other headers as determined by the user (optional).");
      otherHeaders.setHidden(true);

      PropertyDescriptor parsedHeaders = new PropertyDescriptor("parsedHeaders", atomsClass, "getParsedHeaders", null);
      parsedHeaders.setShortDescription("Collection of headers returned from the last request.");
      parsedHeaders.setHidden(true);

      PropertyDescriptor password = new PropertyDescriptor("password", atomsClass, "getPassword", "setPassword");
      password.setShortDescription("A password if authentication is to be used.");

      PropertyDescriptor proxy = new PropertyDescriptor("proxy", atomsClass, "getProxy", "setProxy");
      proxy.setShortDescription("A set of properties related to proxy access.");

      PropertyDescriptor referer = new PropertyDescriptor("referer", atomsClass, "getReferer", "setReferer");
      referer.setShortDescription("Referer URL/document (optional).");
      referer.setHidden(true);

      PropertyDescriptor slug = new PropertyDescriptor("slug", atomsClass, "getSlug", "setSlug");
      slug.setShortDescription("A header added to the HTTP request.");

      PropertyDescriptor SSLAcceptServerCert = new PropertyDescriptor("SSLAcceptServerCert", atomsClass, "getSSLAcceptServerCert", "setSSLAcceptServerCert");
      SSLAcceptServerCert.setShortDescription("Instructs the component to unconditionally accept the server certificate that matches the supplied certificate.");

      PropertyDescriptor SSLCert = new PropertyDescriptor("SSLCert", atomsClass, "getSSLCert", "setSSLCert");
      SSLCert.setShortDescription("The certificate to be used during SSL negotiation.");

      PropertyDescriptor SSLServerCert = new PropertyDescriptor("SSLServerCert", atomsClass, "getSSLServerCert", null);
      SSLServerCert.setShortDescription("The server certificate for the last established connection.");

      PropertyDescriptor timeout = new PropertyDescriptor("timeout", atomsClass, "getTimeout", "setTimeout");
      timeout.setShortDescription("A timeout for the component.");

      PropertyDescriptor transferredData = new PropertyDescriptor("transferredData", atomsClass, "getTransferredData", null);
      transferredData.setShortDescription("The contents of the last response from the server.");
      transferredData.setHidden(true);

      PropertyDescriptor transferredDataLimit = new PropertyDescriptor("transferredDataLimit", atomsClass, "getTransferredDataLimit", "setTransferredDataLimit");
      transferredDataLimit.setShortDescription("The maximum of data to be transferred.");

      PropertyDescriptor transferredHeaders = new PropertyDescriptor("transferredHeaders", atomsClass, "getTransferredHeaders", null);
      transferredHeaders.setShortDescription("The full set of headers as received from the server.");
      transferredHeaders.setHidden(true);

      PropertyDescriptor updateEntry = new PropertyDescriptor("updateEntry", atomsClass, "getUpdateEntry", "setUpdateEntry");
      updateEntry.setShortDescription("An Atom entry to be updated, deleted or created.");

      PropertyDescriptor updateFile = new PropertyDescriptor("updateFile", atomsClass, "getUpdateFile", "setUpdateFile");
      updateFile.setShortDescription("A resource to be updated, deleted or created.");

      PropertyDescriptor user = new PropertyDescriptor("user", atomsClass, "getUser", "setUser");
      user.setShortDescription("A user name if authentication is to be used.");

      // Tools see the properties in this order. About and RuntimeLicense come last, although they
      // are built first.
      return new PropertyDescriptor[] {
      accept,
      atomData,
      authScheme,
      channel,
      connected,
      contentType,
      cookies,
      entries,
      firewall,
      followRedirects,
      idle,
      ifModifiedSince,
      localFile,
      localHost,
      namespaces,
      otherHeaders,
      parsedHeaders,
      password,
      proxy,
      referer,
      slug,
      SSLAcceptServerCert,
      SSLCert,
      SSLServerCert,
      timeout,
      transferredData,
      transferredDataLimit,
      transferredHeaders,
      updateEntry,
      updateFile,
      user,
      aboutDesc,
      runtimeLicenseDesc
      };
    } catch (IntrospectionException e) {
      // Introspection failure is only printed, and the method falls through to return null.
      e.printStackTrace();
    }
    // BeanInfo lets null mean that no explicit descriptors are given, so the Introspector falls
    // back to reflecting on Atoms itself.
    return null;
  }

  /**
   * These fields are public and shared across instances, so any code in the same class loader can
   * read or preset them. A non-null preset is used instead of loading by name.
   */
  public static Class cachedAtomsClass;
  public static Class aboutEditorClass;
  public static Class authSchemeEditorClass;
  public static Class followRedirectsEditorClass;
  public static Class runtimeLicenseEditorClass;
}
