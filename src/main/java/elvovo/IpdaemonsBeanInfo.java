/*
 * Describes the Ipdaemons bean to JavaBeans introspection. It supplies an icon for each requested
 * kind, plus a fixed array of property descriptors that bind each property name to its getter and
 * setter on the bean class. The bean class and the three editor classes are loaded by name on
 * first use and cached in static fields, so later lookups skip Class.forName. If any descriptor
 * cannot be built, a stack trace is printed and the whole descriptor array comes back as null.
 */
package elvovo;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class IpdaemonsBeanInfo extends SimpleBeanInfo {

  /**
   * Filled from the static cache when each instance is created; only the first instance does the
   * lookup, and a missing class aborts construction with NoClassDefFoundError.
   */
  public Class beanClass = ipdaemonsClass==null?ipdaemonsClass=loadClass("elvovo.Ipdaemons"):ipdaemonsClass;

  /* Returns the icon used to represent the bean in toolboxes, toolbars, etc.,
     or null for an unknown icon kind. */

  public Image getIcon(int iconKind) {
    // Color and mono kinds of the same size map to the same image path, so a mono request gets the
    // color image; any other kind value falls through to null.
    switch ( iconKind ) {
      case BeanInfo.ICON_COLOR_16x16:
        return loadImage("img/gif16c/ipdaemons.gif");
      case BeanInfo.ICON_COLOR_32x32:
        return loadImage("img/gif32c/ipdaemons.gif");
      case BeanInfo.ICON_MONO_16x16:
        return loadImage("img/gif16c/ipdaemons.gif");
      case BeanInfo.ICON_MONO_32x32:
        return loadImage("img/gif32c/ipdaemons.gif");
    }
    return null;
  }
  /* Property Descriptors: 
   Specifies user-friendly names of each property,
   description provide tool tips, etc as well as actual functional setters and getters.
   */

  public PropertyDescriptor[] getPropertyDescriptors() {
    try{
      // The constructor checks that the named methods exist on beanClass; renaming a getter or
      // setter in Ipdaemons without changing it here throws IntrospectionException, which empties
      // the whole result to null.
      PropertyDescriptor _About = new PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
      _About.setPropertyEditorClass(aboutEditorClass==null?aboutEditorClass=loadClass("elvovo.IpdaemonsAboutPropertyEditor"):aboutEditorClass);
      PropertyDescriptor _RuntimeLicense = new PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense");
      _RuntimeLicense.setPropertyEditorClass(runtimeLicenseEditorClass==null?runtimeLicenseEditorClass=loadClass("elvovo.IpdaemonsRuntimeLicensePropertyEditor"):runtimeLicenseEditorClass);
      // Hidden properties stay reachable by code but builder tools may leave them out of their
      // property sheets.
      PropertyDescriptor _connectionBacklog = new PropertyDescriptor("connectionBacklog", beanClass, "getConnectionBacklog", "setConnectionBacklog");
      _connectionBacklog.setShortDescription("The maximum number of pending connections maintained by the TCP/IP subsystem.");
      _connectionBacklog.setHidden(true);
      // A null setter name makes connections read-only.
      PropertyDescriptor _connections = new PropertyDescriptor("connections", beanClass, "getConnections", null);
      _connections.setShortDescription("A collection of currently connected clients.");
      // Only the one-argument setDefaultEOL whose parameter type matches the getter's byte[]
      // return type is bound; the String and offset/length overloads are not reachable through
      // this descriptor.
      PropertyDescriptor _defaultEOL = new PropertyDescriptor("defaultEOL", beanClass, "getDefaultEOL", "setDefaultEOL");
      _defaultEOL.setShortDescription("A default EOL value to be used by incoming connections.");
      _defaultEOL.setHidden(true);
      PropertyDescriptor _defaultMaxLineLength = new PropertyDescriptor("defaultMaxLineLength", beanClass, "getDefaultMaxLineLength", "setDefaultMaxLineLength");
      _defaultMaxLineLength.setShortDescription("The default maximum line length value for inbound connections.");
      PropertyDescriptor _defaultSingleLineMode = new PropertyDescriptor("defaultSingleLineMode", beanClass, "isDefaultSingleLineMode", "setDefaultSingleLineMode");
      _defaultSingleLineMode.setShortDescription("Tells the component whether or not to treat new connections as line-oriented.");
      PropertyDescriptor _defaultTimeout = new PropertyDescriptor("defaultTimeout", beanClass, "getDefaultTimeout", "setDefaultTimeout");
      _defaultTimeout.setShortDescription("An initial timeout value to be used by incoming connections.");
      PropertyDescriptor _keepAlive = new PropertyDescriptor("keepAlive", beanClass, "isKeepAlive", "setKeepAlive");
      _keepAlive.setShortDescription("When True, KEEPALIVE packets are enabled (for long connections).");
      PropertyDescriptor _linger = new PropertyDescriptor("linger", beanClass, "isLinger", "setLinger");
      _linger.setShortDescription("When set to True, connections are terminated gracefully.");
      PropertyDescriptor _listening = new PropertyDescriptor("listening", beanClass, "isListening", "setListening");
      _listening.setShortDescription("If True, the component accepts incoming connections on LocalPort.");
      _listening.setHidden(true);
      PropertyDescriptor _localHost = new PropertyDescriptor("localHost", beanClass, "getLocalHost", "setLocalHost");
      _localHost.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");
      PropertyDescriptor _localPort = new PropertyDescriptor("localPort", beanClass, "getLocalPort", "setLocalPort");
      _localPort.setShortDescription("The TCP port in the local host where the component listens.");
      PropertyDescriptor _SSLAuthenticateClients = new PropertyDescriptor("SSLAuthenticateClients", beanClass, "isSSLAuthenticateClients", "setSSLAuthenticateClients");
      _SSLAuthenticateClients.setShortDescription("If true, the server asks the client(s) for a certificate.");
      PropertyDescriptor _SSLCert = new PropertyDescriptor("SSLCert", beanClass, "getSSLCert", "setSSLCert");
      _SSLCert.setShortDescription("The certificate to be used during SSL negotiation.");
      PropertyDescriptor _SSLStartMode = new PropertyDescriptor("SSLStartMode", beanClass, "getSSLStartMode", "setSSLStartMode");
      _SSLStartMode.setShortDescription("Determines how the component starts the SSL negotiation.");
      // SSLStartMode is an int holding one of the sslAutomatic to sslNone constants in Ipdaemons,
      // so it gets its own editor instead of a plain number field.
      _SSLStartMode.setPropertyEditorClass(sslStartModeEditorClass==null?sslStartModeEditorClass=loadClass("elvovo.IpdaemonsSSLStartModePropertyEditor"):sslStartModeEditorClass);

      // About and RuntimeLicense are built first but placed last, after the fourteen component
      // properties.
      return new PropertyDescriptor[]{
        _connectionBacklog,
        _connections,
        _defaultEOL,
        _defaultMaxLineLength,
        _defaultSingleLineMode,
        _defaultTimeout,
        _keepAlive,
        _linger,
        _listening,
        _localHost,
        _localPort,
        _SSLAuthenticateClients,
        _SSLCert,
        _SSLStartMode,
        _About,
        _RuntimeLicense,
      };
    } catch (IntrospectionException e) {
      // A null result tells the Introspector to work out the properties by its own reflection on
      // the bean class.
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Lazily filled caches shared by all instances, each set by the first expression that finds it
   * null.
   */
  public static Class ipdaemonsClass;
  public static Class aboutEditorClass;
  public static Class runtimeLicenseEditorClass;
  public static Class sslStartModeEditorClass;

  /* boiler plate for loading classes at runtime */

  public static Class loadClass(String name) {
    // A missing class is turned into the unchecked NoClassDefFoundError, so the field initializer
    // and the callers need not declare ClassNotFoundException.
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError (e.getMessage());
    }
  }

}
