/*
 * Describes the elvovo.Smpps bean to JavaBeans introspection. getPropertyDescriptors builds one
 * descriptor per exposed property, binds it to named accessor methods on beanClass, adds a short
 * description, hides some properties and attaches a custom editor to six of them. Every class
 * lookup goes through classForName, and each result is cached in a public static field so later
 * calls reuse it. getIcon maps the four standard icon kinds to two GIF resources.
 */
package elvovo;

import java.awt.Image;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class SmppsBeanInfo extends SimpleBeanInfo {
  /**
   * Resolves elvovo.Smpps once and caches it in the static field; if the class is absent,
   * classForName throws NoClassDefFoundError and this BeanInfo cannot be constructed.
   */
  public Class beanClass = (smppsClass == null ?
                             (smppsClass = classForName("elvovo.Smpps")) : smppsClass);
  /**
   * Shared by the beanClass initializer of every instance: once the first instance resolves it,
   * later instances skip the lookup.
   */
  public static Class smppsClass;
  /**
   * Each editor field starts null and is filled the first time getPropertyDescriptors needs that
   * editor. A failed lookup throws before the assignment, so the field stays null and the next
   * call tries again.
   */
  public static Class aboutEditorClass;
  public static Class messagePriorityEditorClass;
  public static Class runtimeLicenseEditorClass;
  public static Class smppVersionEditorClass;
  public static Class sslStartModeEditorClass;
  public static Class serviceTypeEditorClass;

  /**
   * Returns 24 descriptors. It returns null if any accessor name cannot be matched on beanClass,
   * because the PropertyDescriptor constructor then throws IntrospectionException. A missing
   * editor class raises NoClassDefFoundError instead, which this catch does not handle, so that
   * error reaches the caller.
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      // About and RuntimeLicense use capitalised names and get no short description. They are
      // built first but placed last in the returned array.
      PropertyDescriptor _about = new PropertyDescriptor ( "About", beanClass, "getAbout", "setAbout" );
      _about.setPropertyEditorClass((aboutEditorClass == null ?
                             (aboutEditorClass = classForName("elvovo.SmppsAboutPropertyEditor")) : aboutEditorClass));
      PropertyDescriptor _runtimeLicense = new PropertyDescriptor ( "RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense" );
      _runtimeLicense.setPropertyEditorClass((runtimeLicenseEditorClass == null ?
                             (runtimeLicenseEditorClass = classForName("elvovo.SmppsRuntimeLicensePropertyEditor")) : runtimeLicenseEditorClass));
      // Passing null as the write method makes the property read-only. connected, idle, messageId,
      // recipients and SSLServerCert are built this way.
      PropertyDescriptor _connected = new PropertyDescriptor ( "connected", beanClass, "isConnected", null );
      _connected.setShortDescription ( "This property indicates whether or not the component is bound." );
      // A hidden property stays in the returned array, but builder tools normally keep it out of
      // their visible property list. Only connected and messageId are marked this way.
      _connected.setHidden ( true );
      PropertyDescriptor _firewall = new PropertyDescriptor ( "firewall", beanClass, "getFirewall", "setFirewall" );
      _firewall.setShortDescription ( "A set of properties related to firewall access." );
      PropertyDescriptor _idle = new PropertyDescriptor ( "idle", beanClass, "isIdle", null );
      _idle.setShortDescription ( "The current status of the component." );
      PropertyDescriptor _localHost = new PropertyDescriptor ( "localHost", beanClass, "getLocalHost", "setLocalHost" );
      _localHost.setShortDescription ( "The name of the local host or user-assigned IP interface through which connections are initiated or accepted." );
      PropertyDescriptor _messageExpiration = new PropertyDescriptor ( "messageExpiration", beanClass, "getMessageExpiration", "setMessageExpiration" );
      _messageExpiration.setShortDescription ( "This property denotes the validity period of the current message." );
      PropertyDescriptor _messageId = new PropertyDescriptor ( "messageId", beanClass, "getMessageId", null );
      _messageId.setShortDescription ( "This is the id of the most recently sent message." );
      _messageId.setHidden ( true );
      PropertyDescriptor _messagePriority = new PropertyDescriptor ( "messagePriority", beanClass, "getMessagePriority", "setMessagePriority" );
      _messagePriority.setShortDescription ( "This is the priority level of the current message." );
      // The editor class is resolved only when this descriptor is built, so a missing editor fails
      // here rather than when the BeanInfo is constructed.
      _messagePriority.setPropertyEditorClass((messagePriorityEditorClass == null ?
                             (messagePriorityEditorClass = classForName("elvovo.SmppsMessagePriorityPropertyEditor")) : messagePriorityEditorClass));
      PropertyDescriptor _password = new PropertyDescriptor ( "password", beanClass, "getPassword", "setPassword" );
      _password.setShortDescription ( "This is the user's password." );
      PropertyDescriptor _recipients = new PropertyDescriptor ( "recipients", beanClass, "getRecipients", null );
      _recipients.setShortDescription ( "A list of message recipients." );
      PropertyDescriptor _scheduledDelivery = new PropertyDescriptor ( "scheduledDelivery", beanClass, "getScheduledDelivery", "setScheduledDelivery" );
      _scheduledDelivery.setShortDescription ( "This value tells the server when to deliver the current message." );
      PropertyDescriptor _senderAddress = new PropertyDescriptor ( "senderAddress", beanClass, "getSenderAddress", "setSenderAddress" );
      _senderAddress.setShortDescription ( "The address of the ESME." );
      PropertyDescriptor _serviceType = new PropertyDescriptor ( "serviceType", beanClass, "getServiceType", "setServiceType" );
      _serviceType.setShortDescription ( "This indicates the type of service for the current message." );
      _serviceType.setPropertyEditorClass((serviceTypeEditorClass == null ?
                             (serviceTypeEditorClass = classForName("elvovo.SmppsServiceTypePropertyEditor")) : serviceTypeEditorClass));
      PropertyDescriptor _SMPPPort = new PropertyDescriptor ( "SMPPPort", beanClass, "getSMPPPort", "setSMPPPort" );
      _SMPPPort.setShortDescription ( "The server port for secure SMPP (default 3551)." );
      PropertyDescriptor _SMPPServer = new PropertyDescriptor ( "SMPPServer", beanClass, "getSMPPServer", "setSMPPServer" );
      _SMPPServer.setShortDescription ( "This is the SMPP entity to which the component will connect." );
      PropertyDescriptor _SMPPVersion = new PropertyDescriptor ( "SMPPVersion", beanClass, "getSMPPVersion", "setSMPPVersion" );
      _SMPPVersion.setShortDescription ( "This is the SMPP version to be used throughout the connection." );
      _SMPPVersion.setPropertyEditorClass((smppVersionEditorClass == null ?
                             (smppVersionEditorClass = classForName("elvovo.SmppsSMPPVersionPropertyEditor")) : smppVersionEditorClass));
      PropertyDescriptor _SSLAcceptServerCert = new PropertyDescriptor ( "SSLAcceptServerCert", beanClass, "getSSLAcceptServerCert", "setSSLAcceptServerCert" );
      _SSLAcceptServerCert.setShortDescription ( "Instructs the component to unconditionally accept the server certificate that matches the supplied certificate." );
      PropertyDescriptor _SSLCert = new PropertyDescriptor ( "SSLCert", beanClass, "getSSLCert", "setSSLCert" );
      _SSLCert.setShortDescription ( "The certificate to be used during SSL negotiation." );
      PropertyDescriptor _SSLServerCert = new PropertyDescriptor ( "SSLServerCert", beanClass, "getSSLServerCert", null );
      _SSLServerCert.setShortDescription ( "The server certificate for the last established connection." );
      PropertyDescriptor _SSLStartMode = new PropertyDescriptor ( "SSLStartMode", beanClass, "getSSLStartMode", "setSSLStartMode" );
      _SSLStartMode.setShortDescription ( "Determines how the component starts the SSL negotiation." );
      _SSLStartMode.setPropertyEditorClass((sslStartModeEditorClass == null ?
                             (sslStartModeEditorClass = classForName("elvovo.SmppsSSLStartModePropertyEditor")) : sslStartModeEditorClass));
      PropertyDescriptor _systemType = new PropertyDescriptor ( "systemType", beanClass, "getSystemType", "setSystemType" );
      _systemType.setShortDescription ( "This is a string representing the type of system during a connection." );
      PropertyDescriptor _timeout = new PropertyDescriptor ( "timeout", beanClass, "getTimeout", "setTimeout" );
      _timeout.setShortDescription ( "A timeout for the component." );
      PropertyDescriptor _userId = new PropertyDescriptor ( "userId", beanClass, "getUserId", "setUserId" );
      _userId.setShortDescription ( "This value is used for identification with the SMPP service." );
      PropertyDescriptor ret[] = { _connected, _firewall, _idle, _localHost, _messageExpiration, _messageId, _messagePriority, _password, _recipients, _scheduledDelivery, _senderAddress, _serviceType, _SMPPPort, _SMPPServer, _SMPPVersion, _SSLAcceptServerCert, _SSLCert, _SSLServerCert, _SSLStartMode, _systemType, _timeout, _userId, _about, _runtimeLicense };
      return ret;
    }
    catch (IntrospectionException ex) {
      // Returning null from getPropertyDescriptors tells introspection to fall back to automatic
      // reflection analysis of the bean's properties.
      ex.printStackTrace();
      return null;
    }
  }

  /**
   * Colour and monochrome requests of the same size load the same GIF; for example,
   * ICON_MONO_32x32 loads img/gif32c/smpps.gif. loadImage resolves the path relative to this class
   * and yields null if the resource is missing. Any other iconKind returns null.
   */
  public Image getIcon(int iconKind) {
    switch (iconKind) {
      case java.beans.BeanInfo.ICON_COLOR_16x16 : 
        return loadImage("img/gif16c/smpps.gif");
      case java.beans.BeanInfo.ICON_COLOR_32x32:
        return loadImage("img/gif32c/smpps.gif");
      case java.beans.BeanInfo.ICON_MONO_16x16:
        return loadImage("img/gif16c/smpps.gif");
      case java.beans.BeanInfo.ICON_MONO_32x32:
        return loadImage("img/gif32c/smpps.gif");
      default:
        return null;
    }
  }

  /**
   * Converts the checked ClassNotFoundException into the unchecked NoClassDefFoundError, keeping
   * its message. This lets the lookup sit inside field initializers and conditional expressions
   * that cannot declare checked exceptions.
   */
  public static Class classForName(String className) {
  try {
    return Class.forName(className);
    }
    catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
