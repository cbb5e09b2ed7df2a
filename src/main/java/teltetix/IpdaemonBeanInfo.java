/*
 * Describes the Ipdaemon bean to java.beans introspection: it supplies icons by size and a fixed
 * set of property descriptors bound to Ipdaemon's getter and setter names, with custom editors for
 * the About and RuntimeLicense properties. Each descriptor checks that its named methods exist
 * when it is built, so renaming an accessor in Ipdaemon makes getPropertyDescriptors fail.
 */
package teltetix;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class IpdaemonBeanInfo extends SimpleBeanInfo {
  /**
   * Loaded when the BeanInfo is constructed, through the shared static cache, and used for every
   * descriptor.
   */
  public Class beanClass = (ipdaemonClassCache != null) ? ipdaemonClassCache:(ipdaemonClassCache = loadClass("teltetix.Ipdaemon"));

  /**
   * Mono requests get the same colour image as their matching size; any other icon type returns
   * null, meaning no icon.
   */
  public Image getIcon(int iconType) {
    switch(iconType) {
      case BeanInfo.ICON_COLOR_16x16:
        return loadImage("img/gif16c/ipdaemon.gif");
      case BeanInfo.ICON_COLOR_32x32:
        return loadImage("img/gif32c/ipdaemon.gif");
      case BeanInfo.ICON_MONO_16x16:
        return loadImage("img/gif16c/ipdaemon.gif");
      case BeanInfo.ICON_MONO_32x32:
        return loadImage("img/gif32c/ipdaemon.gif");
      default:
        return null;
    }
  }

  public PropertyDescriptor[] getPropertyDescriptors() {
    try {

      // About and RuntimeLicense are built first but listed last in the returned array; their
      // editor classes are loaded by name and cached in static fields.
      PropertyDescriptor prop_About = new PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
      prop_About.setPropertyEditorClass((aboutEditorClassCache != null) ? aboutEditorClassCache : (aboutEditorClassCache = loadClass("teltetix.IpdaemonAboutPropertyEditor")));

      PropertyDescriptor prop_RuntimeLicense = new PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense");
      prop_RuntimeLicense.setPropertyEditorClass((runtimeLicenseEditorClassCache != null) ? runtimeLicenseEditorClassCache : (runtimeLicenseEditorClassCache = loadClass("teltetix.IpdaemonRuntimeLicensePropertyEditor")));

      PropertyDescriptor prop_ConnectionBacklog = new PropertyDescriptor("connectionBacklog", beanClass, "getConnectionBacklog", "setConnectionBacklog");
      prop_ConnectionBacklog.setShortDescription("The maximum number of pending connections maintained by the TCP/IP subsystem.");
      // Hidden properties stay in the array and stay settable; the flag tells builder tools to
      // keep them out of ordinary property sheets.
      prop_ConnectionBacklog.setHidden(true);

      // A null setter name makes connections read-only; Ipdaemon has no setConnections.
      PropertyDescriptor prop_Connections = new PropertyDescriptor("connections", beanClass, "getConnections", null);
      prop_Connections.setShortDescription("A collection of currently connected clients.");


      PropertyDescriptor prop_DefaultEOL = new PropertyDescriptor("defaultEOL", beanClass, "getDefaultEOL", "setDefaultEOL");
      prop_DefaultEOL.setShortDescription("A default EOL value to be used by incoming connections.");
      prop_DefaultEOL.setHidden(true);

      PropertyDescriptor prop_DefaultMaxLineLength = new PropertyDescriptor("defaultMaxLineLength", beanClass, "getDefaultMaxLineLength", "setDefaultMaxLineLength");
      prop_DefaultMaxLineLength.setShortDescription("The default maximum line length value for inbound connections.");


      PropertyDescriptor prop_DefaultSingleLineMode = new PropertyDescriptor("defaultSingleLineMode", beanClass, "isDefaultSingleLineMode", "setDefaultSingleLineMode");
      prop_DefaultSingleLineMode.setShortDescription("Tells the component whether or not to treat new connections as line-oriented.");


      PropertyDescriptor prop_DefaultTimeout = new PropertyDescriptor("defaultTimeout", beanClass, "getDefaultTimeout", "setDefaultTimeout");
      prop_DefaultTimeout.setShortDescription("An initial timeout value to be used by incoming connections.");


      PropertyDescriptor prop_KeepAlive = new PropertyDescriptor("keepAlive", beanClass, "isKeepAlive", "setKeepAlive");
      prop_KeepAlive.setShortDescription("When True, KEEPALIVE packets are enabled (for long connections).");


      PropertyDescriptor prop_Linger = new PropertyDescriptor("linger", beanClass, "isLinger", "setLinger");
      prop_Linger.setShortDescription("When set to True, connections are terminated gracefully.");


      PropertyDescriptor prop_Listening = new PropertyDescriptor("listening", beanClass, "isListening", "setListening");
      prop_Listening.setShortDescription("If True, the component accepts incoming connections on LocalPort.");
      prop_Listening.setHidden(true);

      PropertyDescriptor prop_LocalHost = new PropertyDescriptor("localHost", beanClass, "getLocalHost", "setLocalHost");
      prop_LocalHost.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");


      PropertyDescriptor prop_LocalPort = new PropertyDescriptor("localPort", beanClass, "getLocalPort", "setLocalPort");
      prop_LocalPort.setShortDescription("The TCP port in the local host where the component listens.");


      return new PropertyDescriptor[] {
        prop_ConnectionBacklog,
        prop_Connections,
        prop_DefaultEOL,
        prop_DefaultMaxLineLength,
        prop_DefaultSingleLineMode,
        prop_DefaultTimeout,
        prop_KeepAlive,
        prop_Linger,
        prop_Listening,
        prop_LocalHost,
        prop_LocalPort,
        prop_About,
        prop_RuntimeLicense
      };
    }
    catch(IntrospectionException ex) {
      // Any missing accessor lands here; returning null from a BeanInfo tells the Introspector to
      // analyse the class by reflection instead.
      ex.printStackTrace();
      return null;
    }
  }

  public static Class aboutEditorClassCache;
  public static Class runtimeLicenseEditorClassCache;
  public static Class ipdaemonClassCache;
  public static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException x) {
      throw new NoClassDefFoundError(x.getMessage());
    }
  }
}
