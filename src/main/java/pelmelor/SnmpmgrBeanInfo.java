/*
 * Describes the manager bean to JavaBeans introspection with icons chosen by size and a property
 * list in which each descriptor binds a name to getter and setter methods on pelmelor.Snmpmgr by
 * reflection. Custom editors are attached to About, RuntimeLicense, authenticationProtocol,
 * encryptionAlgorithm and SNMPVersion. Each editor class is loaded by name once and then kept in a
 * static field. Ten descriptors are marked hidden. Four are read-only because they have no setter:
 * objects and the three error properties.
 */
package pelmelor;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class SnmpmgrBeanInfo extends SimpleBeanInfo {
  /**
   * Reads the static cache and loads the bean class only when the cache is still null; the
   * assignment inside the conditional both stores and returns it.
   */
  public Class beanClass = (beanClassCache == null) ?
      beanClassCache = classForName("pelmelor.Snmpmgr") : beanClassCache;

  /**
   * Shared by every instance and null until the first instance is built.
   */
  public static Class beanClassCache;
  
  /**
   * Editor classes are cached the same way, each loaded the first time getPropertyDescriptors
   * reaches it, so a later call skips Class.forName.
   */
  public static Class aboutEditorClass;
  public static Class authProtocolEditorClass;
  public static Class encryptionEditorClass;
  public static Class runtimeLicenseEditorClass;
  
  public static Class snmpVersionEditorClass;
  
  
  /**
   * The 16x16 kinds load from img/gif16c and the 32x32 kinds from img/gif32c through loadImage,
   * which resolves the path relative to this class; an unknown kind returns null, meaning no icon.
   */
  public Image getIcon(int iconKind) {
    switch (iconKind) {
      case BeanInfo.ICON_COLOR_16x16:
        return loadImage("img/gif16c/snmpmgr.gif");
      case BeanInfo.ICON_COLOR_32x32:
        return loadImage("img/gif32c/snmpmgr.gif");
      case BeanInfo.ICON_MONO_16x16:
        return loadImage("img/gif16c/snmpmgr.gif");
      case BeanInfo.ICON_MONO_32x32:
        return loadImage("img/gif32c/snmpmgr.gif");
      default:
        return null;      
    }
  }

  /**
   * Every constructor checks by reflection that the named accessor methods exist on beanClass and
   * throws IntrospectionException if one does not, so renaming a bean method sends this call to
   * the catch block. There the stack trace is printed and null is returned, which makes the
   * Introspector fall back on its own analysis instead of this list.
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      // The capitalized name is kept as given because the accessor names are passed explicitly
      // rather than derived from it.
      PropertyDescriptor about = new PropertyDescriptor("About", beanClass,
          "getAbout", "setAbout");
      // The About editor fills registration details through the license manager.
      about.setPropertyEditorClass(
          (aboutEditorClass == null) ?
              aboutEditorClass =
                  classForName("pelmelor.SnmpmgrAboutPropertyEditor") :
              aboutEditorClass);
      
      PropertyDescriptor runtimeLicense = new PropertyDescriptor("RuntimeLicense", beanClass,
          "getRuntimeLicense", "setRuntimeLicense");
      runtimeLicense.setPropertyEditorClass(
          (runtimeLicenseEditorClass == null) ?
              runtimeLicenseEditorClass =
                  classForName("pelmelor.SnmpmgrRuntimeLicensePropertyEditor") :
              runtimeLicenseEditorClass);

      
      // Boolean properties use the is prefix for their getters, as with acceptData, active and
      // storeWalkObjects.
      PropertyDescriptor acceptData = new PropertyDescriptor("acceptData",
          beanClass, "isAcceptData", "setAcceptData");
      acceptData.setShortDescription("Enables or disables data reception.");
      acceptData.setHidden(true);
      
      PropertyDescriptor active = new PropertyDescriptor("active",
          beanClass, "isActive", "setActive");
      active.setShortDescription("Enables or disables sending and receiving of SNMP packets.");
      active.setHidden(true);
      
      // Not hidden and given no editor, so it appears in the ordinary sheet with the default
      // String editor.
      PropertyDescriptor authenticationPassword = new PropertyDescriptor("authenticationPassword",
          beanClass, "getAuthenticationPassword", "setAuthenticationPassword");
      authenticationPassword.setShortDescription("The password used for SNMPv3 authentication.");
      
      PropertyDescriptor authenticationProtocol = new PropertyDescriptor("authenticationProtocol",
          beanClass, "getAuthenticationProtocol", "setAuthenticationProtocol");
      authenticationProtocol.setShortDescription("The authentication protocol used for SNMPv3 packets.");
      authenticationProtocol.setHidden(true);
      // The editor maps values 1 and 2 to their tag names and shows any other value as blank.
      authenticationProtocol.setPropertyEditorClass((authProtocolEditorClass == null) ?
          authProtocolEditorClass =
              classForName("pelmelor.SnmpmgrAuthenticationProtocolPropertyEditor") :
          authProtocolEditorClass);
      
      PropertyDescriptor community = new PropertyDescriptor("community",
          beanClass, "getCommunity", "setCommunity");
      community.setShortDescription("The community string used to authenticate SNMP packets.");

      PropertyDescriptor encryptionAlgorithm = new PropertyDescriptor("encryptionAlgorithm",
          beanClass, "getEncryptionAlgorithm", "setEncryptionAlgorithm");
      encryptionAlgorithm.setShortDescription("The encryption algorithm used for SNMPv3 packets.");
      encryptionAlgorithm.setHidden(true);
      // Loaded by name like the other editors and cached in encryptionEditorClass.
      encryptionAlgorithm.setPropertyEditorClass((encryptionEditorClass == null) ?
          encryptionEditorClass =
              classForName("pelmelor.SnmpmgrEncryptionAlgorithmPropertyEditor") :
          encryptionEditorClass);
      
      PropertyDescriptor encryptionPassword = new PropertyDescriptor("encryptionPassword",
          beanClass, "getEncryptionPassword", "setEncryptionPassword");
      encryptionPassword.setShortDescription("The password used for SNMPv3 privacy.");
      
      // Passing null as the setter name makes errorDescription read-only, and errorIndex and
      // errorStatus below are built the same way.
      PropertyDescriptor errorDescription = new PropertyDescriptor("errorDescription",
          beanClass, "getErrorDescription", null);
      errorDescription.setShortDescription("Description of the status code for the last SNMP packet received by the component.");
      errorDescription.setHidden(true);

      PropertyDescriptor errorIndex = new PropertyDescriptor("errorIndex",
          beanClass, "getErrorIndex", null);
      errorIndex.setShortDescription("Index of the first variable (object) that caused an error from the last SNMP response.");
      errorIndex.setHidden(true);
      
      PropertyDescriptor errorStatus = new PropertyDescriptor("errorStatus",
          beanClass, "getErrorStatus", null);
      errorStatus.setShortDescription("Status code for the last SNMP packet received by the component.");
      errorStatus.setHidden(true);
      
      PropertyDescriptor localEngineId = new PropertyDescriptor("localEngineId",
          beanClass, "getLocalEngineId", "setLocalEngineId");
      localEngineId.setShortDescription("The Engine Id of the SNMP Manager.");
      localEngineId.setHidden(true);
      
      PropertyDescriptor localHost = new PropertyDescriptor("localHost",
          beanClass, "getLocalHost", "setLocalHost");
      localHost.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");
            
      PropertyDescriptor localPort = new PropertyDescriptor("localPort",
          beanClass, "getLocalPort", "setLocalPort");
      localPort.setShortDescription("The UDP port in the local host where the SNMP Manager is bound to.");

      // The null setter makes objects read-only.
      PropertyDescriptor objects = new PropertyDescriptor("objects",
          beanClass, "getObjects", null);
      objects.setShortDescription("The objects in the current request.");
      
      // remoteEngineBoots and remoteEngineTime stay visible while remoteEngineId is hidden.
      PropertyDescriptor remoteEngineBoots = new PropertyDescriptor("remoteEngineBoots",
          beanClass, "getRemoteEngineBoots", "setRemoteEngineBoots");
      remoteEngineBoots.setShortDescription("The remote engine boots (SNMPv3).");
      
      PropertyDescriptor remoteEngineId = new PropertyDescriptor("remoteEngineId",
          beanClass, "getRemoteEngineId", "setRemoteEngineId");
      remoteEngineId.setShortDescription("The Engine Id of the remote agent.");
      remoteEngineId.setHidden(true);

      PropertyDescriptor remoteEngineTime = new PropertyDescriptor("remoteEngineTime",
          beanClass, "getRemoteEngineTime", "setRemoteEngineTime");
      remoteEngineTime.setShortDescription("The remote engine time (SNMPv3).");

      PropertyDescriptor remoteHost = new PropertyDescriptor("remoteHost",
          beanClass, "getRemoteHost", "setRemoteHost");
      remoteHost.setShortDescription("The address of the remote host.  Domain names are resolved to IP addresses.");

      PropertyDescriptor remotePort = new PropertyDescriptor("remotePort",
          beanClass, "getRemotePort", "setRemotePort");
      remotePort.setShortDescription("The UDP port where the remote SNMP agent is listening.");
      
      PropertyDescriptor requestId = new PropertyDescriptor("requestId",
          beanClass, "getRequestId", "setRequestId");
      requestId.setShortDescription("The request-id to mark outgoing packets with.");
      requestId.setHidden(true);
      
      PropertyDescriptor SNMPVersion = new PropertyDescriptor("SNMPVersion",
          beanClass, "getSNMPVersion", "setSNMPVersion");
      SNMPVersion.setShortDescription("Version of SNMP used for outgoing requests.");
      // This editor class is separate from the one the agent's BeanInfo attaches to its own
      // SNMPVersion property.
      SNMPVersion.setPropertyEditorClass((snmpVersionEditorClass == null) ?
          snmpVersionEditorClass =
              classForName("pelmelor.SnmpmgrSNMPVersionPropertyEditor") :
          snmpVersionEditorClass);
      
      PropertyDescriptor storeWalkObjects = new PropertyDescriptor("storeWalkObjects",
          beanClass, "isStoreWalkObjects", "setStoreWalkObjects");
      storeWalkObjects.setShortDescription("Tells the component whether or not to store returned objects.");
      
      PropertyDescriptor timeout = new PropertyDescriptor("timeout",
          beanClass, "getTimeout", "setTimeout");
      timeout.setShortDescription("A timeout for the component.");
            
      PropertyDescriptor user = new PropertyDescriptor("user",
          beanClass, "getUser", "setUser");
      user.setShortDescription("The user name used for SNMPv3 authentication.");

      PropertyDescriptor walkLimit = new PropertyDescriptor("walkLimit",
          beanClass, "getWalkLimit", "setWalkLimit");
      walkLimit.setShortDescription("The limit of oid's returned in a walk.");
      
      // Twenty-seven descriptors, one for each local created above; a property left out of this
      // array is not described by this BeanInfo.
      return new PropertyDescriptor[] {acceptData, active, authenticationPassword,
          authenticationProtocol, community, encryptionAlgorithm,
          encryptionPassword, errorDescription, errorIndex, errorStatus,
          localEngineId, localHost, localPort, objects, remoteEngineBoots,
          remoteEngineId, remoteEngineTime, remoteHost, remotePort, requestId,
          SNMPVersion, storeWalkObjects, timeout, user, walkLimit, about,
          runtimeLicense};
    } catch (IntrospectionException ex) {
      // The trace goes to standard error, and the null return is the only signal the caller gets.
      ex.printStackTrace();
      return null;
    }
  }


  /**
   * Converts ClassNotFoundException into the unchecked NoClassDefFoundError, keeping its message,
   * so it can be called inside field initializers and conditional expressions.
   */
  public static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

}
