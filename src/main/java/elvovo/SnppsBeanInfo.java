/*
 * Describes the elvovo.Snpps bean to JavaBeans tools. It supplies a GIF icon per size and property
 * descriptors that name each property's getter and setter, a short description, whether it is
 * hidden and, for three properties, a custom editor class. The bean class and the editor classes
 * are resolved by name the first time they are needed and kept in static fields, so later calls
 * skip the lookup. classForName turns a missing class into an Error, which escapes the
 * IntrospectionException handler in getPropertyDescriptors.
 */
package elvovo;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class SnppsBeanInfo extends SimpleBeanInfo {

  /**
   * Runs before any constructor body. The first instance resolves elvovo.Snpps and caches it
   * in the static field, and later instances reuse that value.
   */
  public Class beanClass = (snppsClass == null ? (snppsClass = classForName("elvovo.Snpps")) : snppsClass);

  /**
   * Static, so the value set by the first instance's beanClass initializer serves every later
   * instance.
   */
  public static Class snppsClass;
  /**
   * Editor classes for About, RuntimeLicense and SSLStartMode, each resolved on the first
   * getPropertyDescriptors call and reused after that.
   */
  public static Class aboutEditorClass;
  public static Class runtimeLicenseEditorClass;
  public static Class sslStartModeEditorClass;

  /**
   * Colour and mono requests of one size share a GIF, and loadImage returns null if that resource
   * cannot be found.
   */
  public Image getIcon(int iconKind) {
    switch (iconKind) {
      case BeanInfo.ICON_COLOR_16x16:
        return loadImage("img/gif16c/snpps.gif");
      case BeanInfo.ICON_COLOR_32x32:
        return loadImage("img/gif32c/snpps.gif");
      case BeanInfo.ICON_MONO_16x16:
        return loadImage("img/gif16c/snpps.gif");
      case BeanInfo.ICON_MONO_32x32:
        return loadImage("img/gif32c/snpps.gif");
    }
    // Reached for any icon kind other than the four handled above.
    return null;
  }

  /**
   * Each PropertyDescriptor constructor looks up its named accessors on beanClass at once. If one
   * is missing, IntrospectionException skips to the handler and no descriptor is returned. Fresh
   * descriptors are built on every call, and only the class lookups are cached.
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
  try {
      PropertyDescriptor aAbout = new PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
      aAbout.setPropertyEditorClass((aboutEditorClass == null ? (aboutEditorClass = classForName("elvovo.SnppsAboutPropertyEditor")) : aboutEditorClass));

      PropertyDescriptor aRuntimeLicense = new PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense");
      aRuntimeLicense.setPropertyEditorClass((runtimeLicenseEditorClass == null ? (runtimeLicenseEditorClass = classForName("elvovo.SnppsRuntimeLicensePropertyEditor")) : runtimeLicenseEditorClass));

      PropertyDescriptor aCallerId = new PropertyDescriptor("callerId", beanClass, "getCallerId", "setCallerId");
      aCallerId.setShortDescription("The id of the caller.");
      // Passing null as the read method makes command write-only.
      PropertyDescriptor aCommand = new PropertyDescriptor("command", beanClass, null,"setCommand");
      aCommand.setShortDescription("Can be used to send additional commands directly to the server.");
      // Hidden properties stay off ordinary property sheets but remain available to tools and
      // code.
      aCommand.setHidden(true);
      PropertyDescriptor aConnected = new PropertyDescriptor("connected", beanClass, "isConnected", "setConnected");
      aConnected.setShortDescription("Shows whether the component is connected.");
      aConnected.setHidden(true);
      PropertyDescriptor aFirewall = new PropertyDescriptor("firewall", beanClass, "getFirewall", "setFirewall");
      aFirewall.setShortDescription("A set of properties related to firewall access.");
      // A null write method makes idle read-only, and lastReply and SSLServerCert below follow the
      // same pattern.
      PropertyDescriptor aIdle = new PropertyDescriptor("idle", beanClass, "isIdle", null);
      aIdle.setShortDescription("The current status of the component.");
      PropertyDescriptor aLastReply = new PropertyDescriptor("lastReply", beanClass, "getLastReply", null);
      aLastReply.setShortDescription("The last reply from the server.");
      PropertyDescriptor aLocalHost = new PropertyDescriptor("localHost", beanClass, "getLocalHost", "setLocalHost");
      aLocalHost.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");
      PropertyDescriptor aMessage = new PropertyDescriptor("message", beanClass, "getMessage", "setMessage");
      aMessage.setShortDescription("The message being sent (alphanumeric).");
      PropertyDescriptor aPagerId = new PropertyDescriptor("pagerId", beanClass, "getPagerId", "setPagerId");
      aPagerId.setShortDescription("The Id number of the pager to send a Message to.");
      PropertyDescriptor aServerName = new PropertyDescriptor("serverName", beanClass, "getServerName", "setServerName");
      aServerName.setShortDescription("The name or address of the SNPP server.");
      PropertyDescriptor aServerPort = new PropertyDescriptor("serverPort", beanClass, "getServerPort", "setServerPort");
      // The default named in the description is not applied here, since the descriptor only names
      // the accessors.
      aServerPort.setShortDescription("The server port for SNPP (default 444).");
      aServerPort.setHidden(true);
      PropertyDescriptor aSSLAcceptServerCert = new PropertyDescriptor("SSLAcceptServerCert", beanClass, "getSSLAcceptServerCert", "setSSLAcceptServerCert");
      aSSLAcceptServerCert.setShortDescription("Instructs the component to unconditionally accept the server certificate that matches the supplied certificate.");
      PropertyDescriptor aSSLCert = new PropertyDescriptor("SSLCert", beanClass, "getSSLCert", "setSSLCert");
      aSSLCert.setShortDescription("The certificate to be used during SSL negotiation.");
      PropertyDescriptor aSSLServerCert = new PropertyDescriptor("SSLServerCert", beanClass, "getSSLServerCert", null);
      aSSLServerCert.setShortDescription("The server certificate for the last established connection.");
      PropertyDescriptor aSSLStartMode = new PropertyDescriptor("SSLStartMode", beanClass, "getSSLStartMode", "setSSLStartMode");
      aSSLStartMode.setShortDescription("Determines how the component starts the SSL negotiation.");
      // SSLStartMode is the only component property here with its own editor class.
      aSSLStartMode.setPropertyEditorClass((sslStartModeEditorClass == null ? (sslStartModeEditorClass = classForName("elvovo.SnppsSSLStartModePropertyEditor")) : sslStartModeEditorClass));

      PropertyDescriptor aTimeout = new PropertyDescriptor("timeout", beanClass, "getTimeout", "setTimeout");
      aTimeout.setShortDescription("A timeout for the component.");
    
      // About and RuntimeLicense are built first but placed last, after the component properties.
      PropertyDescriptor[] rtn =  {
          aCallerId,
          aCommand,
          aConnected,
          aFirewall,
          aIdle,
          aLastReply,
          aLocalHost,
          aMessage,
          aPagerId,
          aServerName,
          aServerPort,
          aSSLAcceptServerCert,
          aSSLCert,
          aSSLServerCert,
          aSSLStartMode,
          aTimeout,
          aAbout,
          aRuntimeLicense
      
      };
      return rtn;

    } catch (IntrospectionException ex) {
      ex.printStackTrace();
      // By the BeanInfo contract, a null array tells the Introspector to find properties by
      // automatic analysis of the bean class.
      return null;
    }
  }


  /**
   * Wraps the checked ClassNotFoundException in NoClassDefFoundError and carries over its message.
   * An Error needs no throws clause, so the field initializer and the inline cache expressions can
   * call this method.
   */
  public static Class classForName(String s) {
    try {
      return Class.forName(s);
    }
    catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }


}
