/*
 * Describes the Whois bean to java.beans introspection through icons for the four standard kinds
 * and nine property descriptors, with custom editors on About and RuntimeLicense. The constructor
 * resolves the Whois class once into a static cache. Each descriptor is bound to that class by
 * getter and setter name, so renaming an accessor on the bean without updating the name here makes
 * getPropertyDescriptors return null.
 */
package teltetix;

public class WhoisBeanInfo extends java.beans.SimpleBeanInfo {
  
  public Class beanClass = null;
  
  public WhoisBeanInfo() {
    super();
    beanClass = (whoisClass == null) ? whoisClass = class$("teltetix.Whois") : whoisClass;
  }
  
  public static Class whoisClass = null;
  public static Class aboutEditorClass = null;
  public static Class runtimeLicenseEditorClass = null;
  
    public java.awt.Image getIcon(int iconKind) {
        switch(iconKind) {
          case ICON_COLOR_16x16:
            return loadImage("img/gif16c/whois.gif"); 
          case ICON_COLOR_32x32:
            return loadImage("img/gif32c/whois.gif");
          // Monochrome kinds reuse the color image of the same size.
          case ICON_MONO_16x16:
            return loadImage("img/gif16c/whois.gif");
          case ICON_MONO_32x32:
            return loadImage("img/gif32c/whois.gif");
          default:
            return null;
        }
    }
    /**
     * domainInfo and idle get a null setter name, which makes them read-only; an accessor name
     * that does not resolve on beanClass raises IntrospectionException, which is printed, and the
     * method returns null so the Introspector falls back to reflection.
     */
    public java.beans.PropertyDescriptor[] getPropertyDescriptors() {
    try {
      java.beans.PropertyDescriptor prop0 = new java.beans.PropertyDescriptor("About",beanClass, "getAbout", "setAbout" );
      prop0.setPropertyEditorClass((aboutEditorClass == null) ? aboutEditorClass  = class$("teltetix.WhoisAboutPropertyEditor") : aboutEditorClass);
      java.beans.PropertyDescriptor prop1 = new java.beans.PropertyDescriptor("RuntimeLicense",beanClass, "getRuntimeLicense", "setRuntimeLicense" );
      prop1.setPropertyEditorClass((runtimeLicenseEditorClass == null) ? runtimeLicenseEditorClass  = class$("teltetix.WhoisRuntimeLicensePropertyEditor") : runtimeLicenseEditorClass);
      java.beans.PropertyDescriptor prop2 = new java.beans.PropertyDescriptor("defaultServer", beanClass, "getDefaultServer", "setDefaultServer");
      prop2.setShortDescription("The default server from which to retrieve registrar information.");
      java.beans.PropertyDescriptor prop3 = new java.beans.PropertyDescriptor("domainInfo", beanClass, "getDomainInfo", null);
      prop3.setShortDescription("The information that is returned by the Server .");
      java.beans.PropertyDescriptor prop4 = new java.beans.PropertyDescriptor("firewall", beanClass, "getFirewall", "setFirewall");
      prop4.setShortDescription("A set of properties related to firewall access.");
      java.beans.PropertyDescriptor prop5 = new java.beans.PropertyDescriptor("idle", beanClass, "isIdle", null);
      prop5.setShortDescription("The current status of the component.");
      java.beans.PropertyDescriptor prop6 = new java.beans.PropertyDescriptor("localHost", beanClass, "getLocalHost", "setLocalHost");
      prop6.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");
      java.beans.PropertyDescriptor prop7 = new java.beans.PropertyDescriptor("server", beanClass, "getServer", "setServer");
      prop7.setShortDescription("The server to request domain information from.");
      java.beans.PropertyDescriptor prop8 = new java.beans.PropertyDescriptor("timeout", beanClass, "getTimeout", "setTimeout");
      prop8.setShortDescription("A timeout for the component.");
        // About and RuntimeLicense come last, after the seven ordinary properties.
        java.beans.PropertyDescriptor rtn[] = { 
        prop2, prop3, prop4, prop5, prop6, prop7, prop8, prop0, prop1
          };
        return rtn;
    }
    catch (java.beans.IntrospectionException e) {
      e.printStackTrace();
    }
      return null;
    }
  public static Class class$(String className) {
   try {
    return Class.forName(className);
   } catch (ClassNotFoundException e) {
    throw new NoClassDefFoundError(e.getMessage());
   }
  }
}
