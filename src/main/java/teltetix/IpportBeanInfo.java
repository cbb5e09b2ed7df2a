/*
 * Describes Ipport to JavaBeans introspection with icons and an explicit property list that names
 * each getter and setter. A null read or write method makes dataToSend write-only and bytesSent
 * read-only. Several properties are hidden from property sheets, and About and RuntimeLicense get
 * custom editor classes. Class objects are loaded by name through loadClass and cached in static
 * fields on first use.
 */
package teltetix;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class IpportBeanInfo extends SimpleBeanInfo {

  /**
   * Evaluated for each BeanInfo instance, but because of the static cache Class.forName runs only
   * while ipportClass is still null.
   */
  public Class beanClass = ((ipportClass == null) ? (ipportClass = loadClass("teltetix.Ipport"))  : ipportClass);

  /**
   * The mono kinds return the same colour images as the colour kinds. loadImage resolves the path
   * as a resource relative to this class, and any other kind gives null.
   */
  public Image getIcon(int iconKind) {
  switch (iconKind) {
  case BeanInfo.ICON_COLOR_16x16:
  return loadImage("img/gif16c/ipport.gif");

  case BeanInfo.ICON_COLOR_32x32:
  return loadImage("img/gif32c/ipport.gif");

  case BeanInfo.ICON_MONO_16x16:
  return loadImage("img/gif16c/ipport.gif");

  case BeanInfo.ICON_MONO_32x32:
  return loadImage("img/gif32c/ipport.gif");

  default:
  return null;
  }
  }

  static public Class ipportClass = null; 
  static public Class aboutEditorClass= null; 
  static public Class runtimeLicenseEditorClass = null; 
  
  /**
   * Each PropertyDescriptor constructor checks that the named methods exist on beanClass, so
   * renaming an Ipport accessor makes this throw IntrospectionException and fall into the catch
   * below.
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      PropertyDescriptor _About = new PropertyDescriptor("About", beanClass, "getAbout", "setAbout" );
      // Editor classes are loaded by name and cached; a missing class surfaces as
      // NoClassDefFoundError, which the IntrospectionException handler does not catch.
      _About.setPropertyEditorClass((aboutEditorClass == null) ? (aboutEditorClass = loadClass("teltetix.IpportAboutPropertyEditor")) : aboutEditorClass);
      PropertyDescriptor _RuntimeLicense = new PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense" );
      _RuntimeLicense.setPropertyEditorClass((runtimeLicenseEditorClass == null) ? (runtimeLicenseEditorClass = loadClass("teltetix.IpportRuntimeLicensePropertyEditor")) : runtimeLicenseEditorClass);
      PropertyDescriptor _acceptData = new PropertyDescriptor("acceptData", beanClass, "isAcceptData", "setAcceptData" );
      _acceptData.setShortDescription("Enables or disables data reception (the DataIn event).");
          _acceptData.setHidden(true);               // Change to false to show in object inspector.
     // A null write method name makes bytesSent read-only.
     PropertyDescriptor _bytesSent = new PropertyDescriptor("bytesSent", beanClass, "getBytesSent", null );
      _bytesSent.setShortDescription("The number of bytes actually sent after an assignment to DataToSend .");
          _bytesSent.setHidden(true);               // Change to false to show in object inspector.
     PropertyDescriptor _connected = new PropertyDescriptor("connected", beanClass, "isConnected", "setConnected" );
      _connected.setShortDescription("Triggers a connection or disconnection.");
          _connected.setHidden(true);               // Change to false to show in object inspector.
     // A null read method name makes dataToSend write-only.
     PropertyDescriptor _dataToSend = new PropertyDescriptor("dataToSend", beanClass, null, "setDataToSend" );
      _dataToSend.setShortDescription("A string of data to be sent to the remote host.");
           _dataToSend.setHidden(true);               // Change to false to show in object inspector.
      PropertyDescriptor _EOL = new PropertyDescriptor("EOL", beanClass, "getEOL", "setEOL" );
      _EOL.setShortDescription("Used to break the incoming data stream into chunks separated by EOL.");
           _EOL.setHidden(true);               // Change to false to show in object inspector.
          PropertyDescriptor _firewall = new PropertyDescriptor("firewall", beanClass, "getFirewall", "setFirewall" );
      _firewall.setShortDescription("A set of properties related to firewall access.");
     PropertyDescriptor _keepAlive = new PropertyDescriptor("keepAlive", beanClass, "isKeepAlive", "setKeepAlive" );
      _keepAlive.setShortDescription("When True, KEEPALIVE packets are enabled (for long connections).");
     
     PropertyDescriptor _linger = new PropertyDescriptor("linger", beanClass, "isLinger", "setLinger" );
      _linger.setShortDescription("When set to True, connections are terminated gracefully.");
     PropertyDescriptor _localHost = new PropertyDescriptor("localHost", beanClass, "getLocalHost", "setLocalHost" );
      _localHost.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");
     PropertyDescriptor _localPort = new PropertyDescriptor("localPort", beanClass, "getLocalPort", "setLocalPort" );
      _localPort.setShortDescription("The TCP port in the local host where IPPort binds.");
     
     PropertyDescriptor _remoteHost = new PropertyDescriptor("remoteHost", beanClass, "getRemoteHost", "setRemoteHost" );
      _remoteHost.setShortDescription("The address of the remote host.  Domain names are resolved to IP addresses.");
     PropertyDescriptor _remotePort = new PropertyDescriptor("remotePort", beanClass, "getRemotePort", "setRemotePort" );
      _remotePort.setShortDescription("The TCP port in the remote host.");
     
     PropertyDescriptor _singleLineMode = new PropertyDescriptor("singleLineMode", beanClass, "isSingleLineMode", "setSingleLineMode" );
      _singleLineMode.setShortDescription("Special mode for line-oriented protocols.");
          _singleLineMode.setHidden(true);               // Change to false to show in object inspector.
     PropertyDescriptor _timeout = new PropertyDescriptor("timeout", beanClass, "getTimeout", "setTimeout" );
      _timeout.setShortDescription("A timeout for the component.");
     
               
      return new PropertyDescriptor[] { _acceptData, _bytesSent, _connected, _dataToSend, _EOL, _firewall, _keepAlive, _linger, _localHost, _localPort, _remoteHost, _remotePort, _singleLineMode, _timeout,_About,_RuntimeLicense,};
    }
    catch( IntrospectionException e) {
      // Returning null tells the Introspector to fall back to its own reflection-based analysis of
      // Ipport.
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Same conversion as in Ipport: a missing class becomes NoClassDefFoundError.
   */
  public static Class loadClass(String name) {
    try {
      return Class.forName(name);
    }
    catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
