/*
 * Describes pelmelor.Snmptrapmgr to bean builder tools by supplying icons and property
 * descriptors. The bean class and the two property editor classes are loaded by name once and kept
 * in static fields, so later instances and calls reuse them.
 */
package pelmelor;

import java.awt.Image;

/**
 * Bean metadata for pelmelor.Snmptrapmgr, used by builder tools through the java.beans
 * Introspector.
 */
public class SnmptrapmgrBeanInfo
      extends java.beans.SimpleBeanInfo {

    /**
     * The first instance loads the bean class and stores it in the static cache, and later
     * instances copy the cached reference.
     */
    public Class beanClass = snmptrapmgrClassCache == null ? (snmptrapmgrClassCache = classForName("pelmelor.Snmptrapmgr")) : snmptrapmgrClassCache;

    /**
     * Static caches filled lazily by the ternaries below, so each name lookup runs only while its
     * field is still null.
     */
    public static Class snmptrapmgrClassCache;
    public static Class aboutEditorClass;
    public static Class runtimeLicenseEditorClass;

    /**
     * Mono requests return the same colour GIFs as their colour counterparts, and any other icon
     * kind yields null.
     */
    public Image getIcon(int iconKind) {
        switch (iconKind) {
            case java.beans.BeanInfo.ICON_COLOR_32x32:
                return loadImage("img/gif32c/snmptrapmgr.gif");
            case java.beans.BeanInfo.ICON_COLOR_16x16:
                return loadImage("img/gif16c/snmptrapmgr.gif");
            case java.beans.BeanInfo.ICON_MONO_32x32:
                return loadImage("img/gif32c/snmptrapmgr.gif");
            case java.beans.BeanInfo.ICON_MONO_16x16:
                return loadImage("img/gif16c/snmptrapmgr.gif");
            default:
        }
        return null;
    }

    /**
     * Builds nine descriptors whose accessors must exist on the bean class, or the constructor
     * throws IntrospectionException. Editor classes are resolved lazily through the static caches.
     */
    public java.beans.PropertyDescriptor[] getPropertyDescriptors() {
        try {
            java.beans.PropertyDescriptor about = new java.beans.PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
            about.setPropertyEditorClass((aboutEditorClass == null ? (aboutEditorClass = classForName("pelmelor.SnmptrapmgrAboutPropertyEditor")) : aboutEditorClass));
            java.beans.PropertyDescriptor runtimeLicense = new java.beans.PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense");
            runtimeLicense.setPropertyEditorClass((runtimeLicenseEditorClass == null ? (runtimeLicenseEditorClass = classForName("pelmelor.SnmptrapmgrRuntimeLicensePropertyEditor")) : runtimeLicenseEditorClass));
            java.beans.PropertyDescriptor acceptData = new java.beans.PropertyDescriptor("acceptData", beanClass, "isAcceptData", "setAcceptData");
            acceptData.setShortDescription("Enables or disables data reception.");
            // Hidden properties still exist on the bean but are kept out of normal tool property
            // sheets.
            acceptData.setHidden(true);
            java.beans.PropertyDescriptor active = new java.beans.PropertyDescriptor("active", beanClass, "isActive", "setActive");
            active.setShortDescription("Enables or disables sending and receiving of SNMP packets.");
            active.setHidden(true);
            java.beans.PropertyDescriptor localEngineId = new java.beans.PropertyDescriptor("localEngineId", beanClass, "getLocalEngineId", "setLocalEngineId");
            localEngineId.setShortDescription("The Engine Id (for SNMPv3).");
            localEngineId.setHidden(true);
            java.beans.PropertyDescriptor localHost = new java.beans.PropertyDescriptor("localHost", beanClass, "getLocalHost", "setLocalHost");
            localHost.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");
            java.beans.PropertyDescriptor localPort = new java.beans.PropertyDescriptor("localPort", beanClass, "getLocalPort", "setLocalPort");
            localPort.setShortDescription("The UDP port in the local host where the component is bound to.");
            // A null setter name makes objects read-only.
            java.beans.PropertyDescriptor objects = new java.beans.PropertyDescriptor("objects", beanClass, "getObjects", null);
            objects.setShortDescription("The objects in the current request.");
            java.beans.PropertyDescriptor requestId = new java.beans.PropertyDescriptor("requestId", beanClass, "getRequestId", "setRequestId");
            requestId.setShortDescription("The request-id to mark outgoing packets with.");
            requestId.setHidden(true);

          // Array order sets the order tools list the properties, with About and RuntimeLicense
          // placed last.
          java.beans.PropertyDescriptor[] pds = new java.beans.PropertyDescriptor[] {
                acceptData,
                active,
                localEngineId,
                localHost,
                localPort,
                objects,
                requestId,
                about,
                runtimeLicense,
            };
          return pds;
        } catch (java.beans.IntrospectionException ex) {
          // On a failed descriptor the trace is printed and the method falls through to return
          // null, so tools get no property list at all.
          ex.printStackTrace();
        }
        return null;
    }

  /**
   * Turns a checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the field
   * initializers and ternaries above need no try blocks.
   */
  public static Class classForName(String s){
    try{
      return Class.forName(s);
    }catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
