/*
 * Describes the Webupload bean to java.beans introspection and GUI builder tools by supplying
 * icons and an explicit list of property descriptors. Each descriptor carries a short description
 * and, where set, a hidden flag or a custom editor. The constructor resolves the bean class once,
 * and getPropertyDescriptors binds every descriptor to that class by getter and setter name, so
 * each named accessor must exist on it. Class objects for the bean and the editors are looked up
 * by name through class$ and kept in static fields, so later instances and calls reuse the first
 * lookup.
 */
package teltetix;

public class WebuploadBeanInfo extends java.beans.SimpleBeanInfo {
  
  /**
   * Per-instance copy of the cached bean class; getPropertyDescriptors passes it to each
   * PropertyDescriptor constructor, which looks up the named accessor methods on it.
   */
  public Class beanClass = null;
  /**
   * Filled on first construction and reused afterwards; the null check and the assignment are not
   * synchronized, so concurrent first constructions may each perform the lookup.
   */
  public static Class webuploadClassCache = null;
  
  public WebuploadBeanInfo() {
    super();
    // If teltetix.Webupload cannot be found, class$ throws NoClassDefFoundError, so construction
    // fails instead of leaving beanClass null.
    beanClass = (webuploadClassCache == null) ? webuploadClassCache = class$("teltetix.Webupload") : webuploadClassCache;
  }
  
  /**
   * Caches of the custom editor classes, each resolved by name the first time its descriptor is
   * built and then reused by every later call and instance.
   */
  public static Class aboutEditorClass = null;
  public static Class authSchemeEditorClass = null;
  public static Class followRedirectsEditorClass = null;
  public static Class runtimeLicenseEditorClass = null;
  
    /**
     * Maps the four standard BeanInfo icon kinds to images loaded by SimpleBeanInfo.loadImage as
     * resources relative to this class; 16x16 kinds use the gif16c folder and 32x32 kinds the
     * gif32c folder.
     */
    public java.awt.Image getIcon(int iconKind) {
        switch(iconKind) {
          case ICON_COLOR_16x16:
            return loadImage("img/gif16c/webupload.gif"); 
          case ICON_COLOR_32x32:
            return loadImage("img/gif32c/webupload.gif");
          // Monochrome requests get the same image as the color kind of the same size, so
          // ICON_MONO_16x16 and ICON_COLOR_16x16 both yield img/gif16c/webupload.gif.
          case ICON_MONO_16x16:
            return loadImage("img/gif16c/webupload.gif");
          case ICON_MONO_32x32:
            return loadImage("img/gif32c/webupload.gif");
          // Any other kind value returns null, which under the BeanInfo contract means no icon is
          // available.
          default:
            return null;
        }
    }
    /**
     * Builds 27 descriptors, prop0 to prop26, resolving each getter and setter name on beanClass;
     * if any name does not match a suitable public method, the PropertyDescriptor constructor
     * throws IntrospectionException and no array is returned.
     */
    public java.beans.PropertyDescriptor[] getPropertyDescriptors() {
    try {
      java.beans.PropertyDescriptor prop0 = new java.beans.PropertyDescriptor("About",beanClass, "getAbout", "setAbout" );
      // class$ reports a missing editor class as NoClassDefFoundError, an Error rather than an
      // IntrospectionException, so it propagates out of this method instead of reaching the catch
      // below.
      prop0.setPropertyEditorClass((aboutEditorClass == null) ? aboutEditorClass  = class$("teltetix.WebuploadAboutPropertyEditor") : aboutEditorClass);
      java.beans.PropertyDescriptor prop1 = new java.beans.PropertyDescriptor("RuntimeLicense",beanClass, "getRuntimeLicense", "setRuntimeLicense" );
      prop1.setPropertyEditorClass((runtimeLicenseEditorClass == null) ? runtimeLicenseEditorClass  = class$("teltetix.WebuploadRuntimeLicensePropertyEditor") : runtimeLicenseEditorClass);
      java.beans.PropertyDescriptor prop2 = new java.beans.PropertyDescriptor("accept", beanClass, "getAccept", "setAccept");
      prop2.setShortDescription("A list of acceptable MIME types for the request.");
      java.beans.PropertyDescriptor prop3 = new java.beans.PropertyDescriptor("authScheme", beanClass, "getAuthScheme", "setAuthScheme");
      prop3.setShortDescription("The authorization scheme to be used when server authorization is to be performed.");
      prop3.setPropertyEditorClass((authSchemeEditorClass == null) ? authSchemeEditorClass  = class$("teltetix.WebuploadAuthSchemePropertyEditor") : authSchemeEditorClass);
      // Hidden descriptors stay in the returned array but are marked for tool use only, so a
      // builder's property sheet normally omits them; several properties below follow the same
      // pattern.
      java.beans.PropertyDescriptor prop4 = new java.beans.PropertyDescriptor("connected", beanClass, "isConnected", "setConnected");
      prop4.setShortDescription("Shows whether the component is connected.");
      prop4.setHidden(true);
      java.beans.PropertyDescriptor prop5 = new java.beans.PropertyDescriptor("contentType", beanClass, "getContentType", "setContentType");
      prop5.setShortDescription("Content type for posts and puts.");
      prop5.setHidden(true);
      // A null write method name makes the property read-only; fileVars, formVars, idle,
      // parsedHeaders, statusLine, transferredData and transferredHeaders are built the same way.
      java.beans.PropertyDescriptor prop6 = new java.beans.PropertyDescriptor("cookies", beanClass, "getCookies", null);
      prop6.setShortDescription("Collection of cookies.");
      prop6.setHidden(true);
      java.beans.PropertyDescriptor prop7 = new java.beans.PropertyDescriptor("fileVars", beanClass, "getFileVars", null);
      prop7.setShortDescription("File variables for the current request.");
      prop7.setHidden(true);
      java.beans.PropertyDescriptor prop8 = new java.beans.PropertyDescriptor("firewall", beanClass, "getFirewall", "setFirewall");
      prop8.setShortDescription("A set of properties related to firewall access.");
      java.beans.PropertyDescriptor prop9 = new java.beans.PropertyDescriptor("followRedirects", beanClass, "getFollowRedirects", "setFollowRedirects");
      prop9.setShortDescription("Determines what happens when the server issues a redirect.");
      prop9.setPropertyEditorClass((followRedirectsEditorClass == null) ? followRedirectsEditorClass  = class$("teltetix.WebuploadFollowRedirectsPropertyEditor") : followRedirectsEditorClass);
      java.beans.PropertyDescriptor prop10 = new java.beans.PropertyDescriptor("formVars", beanClass, "getFormVars", null);
      prop10.setShortDescription("Form variables for the current request.");
      prop10.setHidden(true);
      java.beans.PropertyDescriptor prop11 = new java.beans.PropertyDescriptor("from", beanClass, "getFrom", "setFrom");
      prop11.setShortDescription("The email address of the HTTP agent (optional).");
      prop11.setHidden(true);
      java.beans.PropertyDescriptor prop12 = new java.beans.PropertyDescriptor("idle", beanClass, "isIdle", null);
      prop12.setShortDescription("The current status of the component.");
      java.beans.PropertyDescriptor prop13 = new java.beans.PropertyDescriptor("localFile", beanClass, "getLocalFile", "setLocalFile");
      prop13.setShortDescription("The path to a local file for downloading.  If the file exists, it is overwritten.");
      java.beans.PropertyDescriptor prop14 = new java.beans.PropertyDescriptor("localHost", beanClass, "getLocalHost", "setLocalHost");
      prop14.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");
      java.beans.PropertyDescriptor prop15 = new java.beans.PropertyDescriptor("otherHeaders", beanClass, "getOtherHeaders", "setOtherHeaders");
      prop15.setShortDescription("Other headers as determined by the user (optional).");
      prop15.setHidden(true);
      java.beans.PropertyDescriptor prop16 = new java.beans.PropertyDescriptor("parsedHeaders", beanClass, "getParsedHeaders", null);
      prop16.setShortDescription("Collection of headers returned from the last request.");
      prop16.setHidden(true);
      java.beans.PropertyDescriptor prop17 = new java.beans.PropertyDescriptor("password", beanClass, "getPassword", "setPassword");
      prop17.setShortDescription("A password if authentication is to be used.");
      java.beans.PropertyDescriptor prop18 = new java.beans.PropertyDescriptor("proxy", beanClass, "getProxy", "setProxy");
      prop18.setShortDescription("A set of properties related to proxy access.");
      java.beans.PropertyDescriptor prop19 = new java.beans.PropertyDescriptor("referer", beanClass, "getReferer", "setReferer");
      prop19.setShortDescription("Referer URL/document (optional).");
      prop19.setHidden(true);
      java.beans.PropertyDescriptor prop20 = new java.beans.PropertyDescriptor("statusLine", beanClass, "getStatusLine", null);
      prop20.setShortDescription("The first line of the last server response.");
      prop20.setHidden(true);
      java.beans.PropertyDescriptor prop21 = new java.beans.PropertyDescriptor("timeout", beanClass, "getTimeout", "setTimeout");
      prop21.setShortDescription("A timeout for the component.");
      java.beans.PropertyDescriptor prop22 = new java.beans.PropertyDescriptor("transferredData", beanClass, "getTransferredData", null);
      prop22.setShortDescription("The contents of the last response from the server.");
      prop22.setHidden(true);
      java.beans.PropertyDescriptor prop23 = new java.beans.PropertyDescriptor("transferredDataLimit", beanClass, "getTransferredDataLimit", "setTransferredDataLimit");
      prop23.setShortDescription("The maximum of data to be transferred.");
      java.beans.PropertyDescriptor prop24 = new java.beans.PropertyDescriptor("transferredHeaders", beanClass, "getTransferredHeaders", null);
      prop24.setShortDescription("The full set of headers as received from the server.");
      prop24.setHidden(true);
      java.beans.PropertyDescriptor prop25 = new java.beans.PropertyDescriptor("URL", beanClass, "getURL", "setURL");
      prop25.setShortDescription("The URL to post information to.");
      java.beans.PropertyDescriptor prop26 = new java.beans.PropertyDescriptor("user", beanClass, "getUser", "setUser");
      prop26.setShortDescription("A user name if authentication is to be used.");
        // Order is prop2 through prop26 in creation order, followed by About (prop0) and
        // RuntimeLicense (prop1) at the end.
        java.beans.PropertyDescriptor rtn[] = { 
        prop2, prop3, prop4, prop5, prop6, prop7, prop8, prop9, prop10, prop11, prop12, prop13, prop14, prop15, prop16, prop17,
        prop18, prop19, prop20, prop21, prop22, prop23, prop24, prop25, prop26, prop0, prop1
          };
        return rtn;
    }
    catch (java.beans.IntrospectionException e) {
      // The failure is only printed; execution then falls through to the null return.
      e.printStackTrace();
    }
      // Reached only after an IntrospectionException; a null array tells the Introspector to
      // discover properties by reflection, so the descriptions, hidden flags and editors set above
      // are lost.
      return null;
    }
  /**
   * Resolves a class by name through Class.forName and turns the checked ClassNotFoundException
   * into an unchecked NoClassDefFoundError with the same message, so callers can use it inside
   * conditional expressions without a try block.
   */
  public static Class class$(String className) {
   try {
    return Class.forName(className);
   } catch (ClassNotFoundException e) {
    throw new NoClassDefFoundError(e.getMessage());
   }
  }
}
