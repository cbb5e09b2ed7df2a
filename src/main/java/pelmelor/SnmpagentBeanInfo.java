/*
 * Describes the agent bean to JavaBeans introspection by supplying icons chosen by size and a
 * fixed list of property descriptors. Each descriptor binds a property name to getter and setter
 * methods on pelmelor.Snmpagent, found by reflection. About, RuntimeLicense and SNMPVersion get
 * custom editors. Each class is loaded by name on first use and kept in a static field, so later
 * calls and instances reuse it. Five descriptors are marked hidden so builder tools keep them out
 * of the ordinary property sheet.
 */
package pelmelor;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class SnmpagentBeanInfo extends SimpleBeanInfo {
  /**
   * Taken from the static cache, loading the bean class on the first construction; the assignment
   * inside the conditional both stores the class and yields it.
   */
  public Class beanClass = (beanClassCache == null) ?
      beanClassCache = classForName("pelmelor.Snmpagent") : beanClassCache;

  /**
   * Shared by every instance and null until the first instance is built.
   */
  public static Class beanClassCache;
  /**
   * Editor classes are cached the same way, each loaded on the first getPropertyDescriptors call
   * that reaches it.
   */
  public static Class aboutEditorClass;
  public static Class runtimeLicenseEditorClass;

  public static Class snmpVersionEditorClass;

  /**
   * The 16x16 kinds load from img/gif16c and the 32x32 kinds from img/gif32c, resolved by
   * loadImage relative to this class; any other kind returns null, meaning no icon.
   */
  public Image getIcon(int iconKind) {
    switch (iconKind) {
      case BeanInfo.ICON_COLOR_16x16:
        return loadImage("img/gif16c/snmpagent.gif");
      case BeanInfo.ICON_COLOR_32x32:
        return loadImage("img/gif32c/snmpagent.gif");
      case BeanInfo.ICON_MONO_16x16:
        return loadImage("img/gif16c/snmpagent.gif");
      case BeanInfo.ICON_MONO_32x32:
        return loadImage("img/gif32c/snmpagent.gif");
      default:
        return null;      
    }
  }

  /**
   * Each constructor looks up the named accessors by reflection and throws IntrospectionException
   * if one is absent, so a renamed bean method ends in the catch block. There the trace is printed
   * and null is returned, which makes the Introspector fall back on its own analysis.
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      // The capitalized name is kept as given because the accessor names are passed explicitly
      // rather than derived.
      PropertyDescriptor about = new PropertyDescriptor("About", beanClass,
          "getAbout", "setAbout");
      about.setPropertyEditorClass(
          (aboutEditorClass == null) ?
              aboutEditorClass =
                  classForName("pelmelor.SnmpagentAboutPropertyEditor") :
              aboutEditorClass);
      
      PropertyDescriptor runtimeLicense = new PropertyDescriptor("RuntimeLicense", beanClass,
          "getRuntimeLicense", "setRuntimeLicense");
      runtimeLicense.setPropertyEditorClass(
          (runtimeLicenseEditorClass == null) ?
              runtimeLicenseEditorClass =
                  classForName("pelmelor.SnmpagentRuntimeLicensePropertyEditor") :
              runtimeLicenseEditorClass);

      
      PropertyDescriptor acceptData = new PropertyDescriptor("acceptData",
          beanClass, "isAcceptData", "setAcceptData");
      acceptData.setShortDescription("Enables or disables data reception.");
      acceptData.setHidden(true);
      
      PropertyDescriptor active = new PropertyDescriptor("active",
          beanClass, "isActive", "setActive");
      active.setShortDescription("Enables or disables sending and receiving of SNMP packets.");
      active.setHidden(true);
      
      PropertyDescriptor localEngineId = new PropertyDescriptor("localEngineId",
          beanClass, "getLocalEngineId", "setLocalEngineId");
      localEngineId.setShortDescription("The Engine Id of the SNMP Agent.");
      localEngineId.setHidden(true);
      
      PropertyDescriptor localHost = new PropertyDescriptor("localHost",
          beanClass, "getLocalHost", "setLocalHost");
      localHost.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");
            
      PropertyDescriptor localPort = new PropertyDescriptor("localPort",
          beanClass, "getLocalPort", "setLocalPort");
      localPort.setShortDescription("The UDP port in the local host where the component listens.");
      
      // A null setter name makes objects read-only.
      PropertyDescriptor objects = new PropertyDescriptor("objects",
          beanClass, "getObjects", null);
      objects.setShortDescription("The objects in the current request.");
      
      PropertyDescriptor requestId = new PropertyDescriptor("requestId",
          beanClass, "getRequestId", "setRequestId");
      requestId.setShortDescription("The request-id to mark outgoing packets with.");
      requestId.setHidden(true);
      
      PropertyDescriptor SNMPVersion = new PropertyDescriptor("SNMPVersion",
          beanClass, "getSNMPVersion", "setSNMPVersion");
      SNMPVersion.setShortDescription("Version of SNMP used for outgoing requests (traps).");
      SNMPVersion.setPropertyEditorClass((snmpVersionEditorClass == null) ?
          snmpVersionEditorClass =
              classForName("pelmelor.SnmpagentSNMPVersionPropertyEditor") :
          snmpVersionEditorClass);
      
      
      PropertyDescriptor sysUpTime = new PropertyDescriptor("sysUpTime",
          beanClass, "getSysUpTime", "setSysUpTime");
      sysUpTime.setShortDescription("Time passed since the agent was initialized (in hundredths of a second).");
      sysUpTime.setHidden(true);

      // Eleven descriptors, one per local created above.
      return new PropertyDescriptor[] {acceptData, active, localEngineId,
          localHost, localPort, objects, requestId, SNMPVersion, sysUpTime,
          about, runtimeLicense};
    } catch (IntrospectionException ex) {
      ex.printStackTrace();
      return null;
    }
  }

  /**
   * Turns a missing class into NoClassDefFoundError, which is unchecked, so it can run inside
   * field initializers and conditional expressions; the original message is kept.
   */
  public static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
