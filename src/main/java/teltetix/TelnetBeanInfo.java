/*
 * Describes the Telnet bean to JavaBeans introspection. It names icon resources for each icon kind
 * and lists twenty-two property descriptors, each with its accessor method names, short
 * description and hidden flag. The About and RuntimeLicense properties get their own property
 * editor classes. Those classes, like the Telnet class, are loaded by name once and cached in
 * static fields.
 */
package teltetix;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class TelnetBeanInfo extends SimpleBeanInfo {

/**
 * Resolved through the static cache when this BeanInfo is constructed; if the Telnet class is
 * missing, construction fails with NoClassDefFoundError.
 */
public java.lang.Class beanClass = (telnetClass==null?telnetClass = loadClass("teltetix.Telnet"):telnetClass);

public Image getIcon(int type) {
    // Monochrome requests get the same color GIFs as the color sizes, and any other type gets
    // null. SimpleBeanInfo.loadImage resolves each path as a resource relative to this class.
    switch (type) {
      case BeanInfo.ICON_COLOR_16x16:
        return loadImage("img/gif16c/telnet.gif");
      case BeanInfo.ICON_COLOR_32x32:
        return loadImage("img/gif32c/telnet.gif");
      case BeanInfo.ICON_MONO_16x16:
        return loadImage("img/gif16c/telnet.gif");
      case BeanInfo.ICON_MONO_32x32:
        return loadImage("img/gif32c/telnet.gif");
    }
    return null;

  }

  public PropertyDescriptor[] getPropertyDescriptors() {
    try {

    // Each descriptor names its accessors explicitly. The PropertyDescriptor constructor checks
    // that they exist on the bean class and throws IntrospectionException when one does not.
    PropertyDescriptor p_About = new PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
    // About and RuntimeLicense are edited by dedicated editor classes instead of the default
    // editor for their type.
    p_About.setPropertyEditorClass((aboutEditorClass==null?aboutEditorClass = loadClass("teltetix.TelnetAboutPropertyEditor"):aboutEditorClass));
    PropertyDescriptor p_RuntimeLicense = new PropertyDescriptor("RuntimeLicense", beanClass, 
      "getRuntimeLicense", "setRuntimeLicense");
    p_RuntimeLicense.setPropertyEditorClass((runtimeLicenseEditorClass==null?runtimeLicenseEditorClass = loadClass("teltetix.TelnetRuntimeLicensePropertyEditor"):runtimeLicenseEditorClass));
    PropertyDescriptor acceptData = new PropertyDescriptor("acceptData", beanClass, "isAcceptData", "setAcceptData");
    acceptData.setShortDescription("Enables or disables data reception (the DataIn event).");
    // Hidden properties are left out of ordinary builder property sheets but stay usable from
    // code.
    acceptData.setHidden(true);                                                                                                                       
    // A null write method makes bytesSent read-only. The descriptors below with a null read
    // method, such as command and dataToSend, are write-only actions.
    PropertyDescriptor bytesSent = new PropertyDescriptor("bytesSent", beanClass, "getBytesSent", null);
    bytesSent.setShortDescription("The number of bytes actually sent after an assignment to DataToSend .");
    bytesSent.setHidden(true);                                                                                                               
    PropertyDescriptor command = new PropertyDescriptor("command", beanClass, null, "setCommand");
    command.setShortDescription("A single character Telnet command code to be sent to the server.");
    command.setHidden(true);                                                                                                               
    PropertyDescriptor connected = new PropertyDescriptor("connected", beanClass, "isConnected", "setConnected");
    connected.setShortDescription("Triggers a connection or disconnection.");
    connected.setHidden(true);                                                                                                               
    PropertyDescriptor dataToSend = new PropertyDescriptor("dataToSend", beanClass, null, "setDataToSend");
    dataToSend.setShortDescription("A string of data to be sent to the remote host.");
    dataToSend.setHidden(true);                                                                                                               
    PropertyDescriptor dontOption = new PropertyDescriptor("dontOption", beanClass, null, "setDontOption");
    dontOption.setShortDescription("A single character Telnet option code to be sent to the server with the Telnet DONT command.");
    dontOption.setHidden(true);                                                                                                               
    PropertyDescriptor doOption = new PropertyDescriptor("doOption", beanClass, null, "setDoOption");
    doOption.setShortDescription("A single character Telnet option code to be sent to the server with the Telnet DO command.");
    doOption.setHidden(true);                                                                                                               
    PropertyDescriptor doSubOption = new PropertyDescriptor("doSubOption", beanClass, null, "setDoSubOption");
    doSubOption.setShortDescription("A Telnet suboption to send to the server with the suboption command.");
    doSubOption.setHidden(true);                                                                                                               
    PropertyDescriptor firewall = new PropertyDescriptor("firewall", beanClass, "getFirewall", "setFirewall");
    firewall.setShortDescription("A set of properties related to firewall access.");
    PropertyDescriptor keepAlive = new PropertyDescriptor("keepAlive", beanClass, "isKeepAlive", "setKeepAlive");
    keepAlive.setShortDescription("When True, KEEPALIVE packets are enabled (for long connections).");
    PropertyDescriptor linger = new PropertyDescriptor("linger", beanClass, "isLinger", "setLinger");
    linger.setShortDescription("When set to True, connections are terminated gracefully.");
    PropertyDescriptor localHost = new PropertyDescriptor("localHost", beanClass, "getLocalHost", "setLocalHost");
    localHost.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");
    PropertyDescriptor localPort = new PropertyDescriptor("localPort", beanClass, "getLocalPort", "setLocalPort");
    localPort.setShortDescription("The TCP port in the local host where IPPort binds.");
    PropertyDescriptor remoteHost = new PropertyDescriptor("remoteHost", beanClass, "getRemoteHost", "setRemoteHost");
    remoteHost.setShortDescription("The address of the remote host.  Domain names are resolved to IP addresses.");
    PropertyDescriptor remotePort = new PropertyDescriptor("remotePort", beanClass, "getRemotePort", "setRemotePort");
    remotePort.setShortDescription("The Telnet port in the remote host (default is 23).");
    remotePort.setHidden(true);                                                                                                               
    PropertyDescriptor timeout = new PropertyDescriptor("timeout", beanClass, "getTimeout", "setTimeout");
    timeout.setShortDescription("A timeout for the component.");
    PropertyDescriptor transparent = new PropertyDescriptor("transparent", beanClass, "isTransparent", "setTransparent");
    transparent.setShortDescription("When True, Telnet command processing is disabled.");
    PropertyDescriptor urgentData = new PropertyDescriptor("urgentData", beanClass, null, "setUrgentData");
    urgentData.setShortDescription("A string of data to be sent urgently (out-of-band) to the remote host.");
    urgentData.setHidden(true);                                                                                                               
    PropertyDescriptor willOption = new PropertyDescriptor("willOption", beanClass, null, "setWillOption");
    willOption.setShortDescription("A single character Telnet option code to be sent to the server with the Telnet WILL command.");
    willOption.setHidden(true);                                                                                                               
    PropertyDescriptor wontOption = new PropertyDescriptor("wontOption", beanClass, null, "setWontOption");
    wontOption.setShortDescription("A single character Telnet option code to be sent to the server with the Telnet WONT command.");
    wontOption.setHidden(true);                                                                                                               
    // The twenty protocol properties come first, then About and RuntimeLicense.
    return new PropertyDescriptor [] { acceptData,bytesSent,command,connected,dataToSend,dontOption,doOption,doSubOption,firewall,keepAlive,linger,localHost,localPort,remoteHost,remotePort,timeout,transparent,urgentData,willOption,wontOption,p_About,       
      p_RuntimeLicense};
    } catch (IntrospectionException ex) {
      // On IntrospectionException the stack trace is printed and null is returned, which makes the
      // Introspector fall back to its own analysis of the bean class.
      ex.printStackTrace();
      return null;
    }
  }

/**
 * Lazily filled caches for the classes loaded by name above. Each is set on first use and reused
 * afterwards.
 */
public static Class telnetClass;
public static Class aboutEditorClass;
public static Class runtimeLicenseEditorClass;

  // Loads a class by name, turning a missing class into NoClassDefFoundError.
  public static Class loadClass(String className) {
    // Same conversion as Telnet.loadClass: a missing class surfaces as NoClassDefFoundError.
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException x) {
      throw new NoClassDefFoundError(x.getMessage());
    }
  }



}
