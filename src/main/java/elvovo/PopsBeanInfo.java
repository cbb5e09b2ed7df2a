/*
 * Describes the Pops bean to JavaBeans introspection and builder tools: an icon for each supported
 * kind, and a fixed set of property descriptors that name their getter and setter on Pops by
 * string. The bean class and four custom editor classes are resolved by name through loadClass.
 * Each is cached in a static field after its first lookup and reused by later instances and calls.
 * getPropertyDescriptors builds a new array on every call. If any named accessor is absent from
 * Pops, the whole array is dropped and null is returned.
 */
package elvovo;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class PopsBeanInfo extends SimpleBeanInfo {
  /**
   * Runs on every construction, after the static fields already exist, so the forward reference to
   * popsClass is legal. Only the first instance does the lookup. Because loadClass turns
   * ClassNotFoundException into NoClassDefFoundError, a missing Pops class makes construction fail
   * instead of leaving beanClass null.
   */
  public Class beanClass = (popsClass != null) ? popsClass : (popsClass = loadClass("elvovo.Pops"));

  /**
   * Shared cache for the bean class; stays null until the first instance is built.
   */
  public static Class popsClass;
  /**
   * Editor class caches, each filled the first time getPropertyDescriptors reaches the descriptor
   * that needs it.
   */
  public static Class aboutEditorClass;
  public static Class authMechanismEditorClass;
  public static Class runtimeLicenseEditorClass;
  public static Class sslStartModeEditorClass;

  /**
   * Mono kinds load the same colour GIF as the colour kind of the same size. loadImage resolves
   * the path as a resource relative to this class and may return null if the resource cannot be
   * loaded.
   */
  public Image getIcon(int iconKind) {
    switch (iconKind) {
      case BeanInfo.ICON_COLOR_16x16:
        return loadImage("img/gif16c/pops.gif");

      case BeanInfo.ICON_COLOR_32x32:
        return loadImage("img/gif32c/pops.gif");

      case BeanInfo.ICON_MONO_16x16:
        return loadImage("img/gif16c/pops.gif");

      case BeanInfo.ICON_MONO_32x32:
        return loadImage("img/gif32c/pops.gif");

      // Any other kind value yields null, meaning no icon is offered for it.
      default:
        return null;
    }
  }

  /**
   * Each PropertyDescriptor constructor looks up the named methods on beanClass. A null method
   * name makes the property read-only or write-only. The first lookup that fails throws
   * IntrospectionException, and every descriptor after it is skipped.
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      // About and RuntimeLicense have capitalised names and custom editors but no short
      // description.
      PropertyDescriptor about = new PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
      about.setPropertyEditorClass((aboutEditorClass != null) ? aboutEditorClass : (aboutEditorClass = loadClass("elvovo.PopsAboutPropertyEditor")));

      PropertyDescriptor runtimeLicense = new PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense");
      runtimeLicense.setPropertyEditorClass((runtimeLicenseEditorClass != null) ? runtimeLicenseEditorClass : (runtimeLicenseEditorClass = loadClass("elvovo.PopsRuntimeLicensePropertyEditor")));

      PropertyDescriptor authMechanism = new PropertyDescriptor("authMechanism", beanClass, "getAuthMechanism", "setAuthMechanism");
      authMechanism.setShortDescription("The authentication mechanism to be used when connecting to the mail server.");
      authMechanism.setPropertyEditorClass((authMechanismEditorClass != null) ? authMechanismEditorClass : (authMechanismEditorClass = loadClass("elvovo.PopsAuthMechanismPropertyEditor")));

      // Write-only because there is no getter. It is marked hidden so builder tools can keep it
      // off normal property sheets.
      PropertyDescriptor command = new PropertyDescriptor("command", beanClass, null, "setCommand");
      command.setShortDescription("Can be used to send additional commands directly to the server.");
      command.setHidden(true);

      // The boolean getter uses the is prefix and is named explicitly here.
      PropertyDescriptor connected = new PropertyDescriptor("connected", beanClass, "isConnected", "setConnected");
      connected.setShortDescription("Shows whether the component is connected.");
      connected.setHidden(true);

      PropertyDescriptor firewall = new PropertyDescriptor("firewall", beanClass, "getFirewall", "setFirewall");
      firewall.setShortDescription("A set of properties related to firewall access.");

      // Read-only: the null write method means tools can show the status but not set it.
      PropertyDescriptor idle = new PropertyDescriptor("idle", beanClass, "isIdle", null);
      idle.setShortDescription("The current status of the component.");

      PropertyDescriptor includeHeaders = new PropertyDescriptor("includeHeaders", beanClass, "isIncludeHeaders", "setIncludeHeaders");
      includeHeaders.setShortDescription("Instructs the component to include the headers in the MessageText and LocalFile.");

      PropertyDescriptor lastReply = new PropertyDescriptor("lastReply", beanClass, "getLastReply", null);
      lastReply.setShortDescription("The last reply from the server.");

      PropertyDescriptor localFile = new PropertyDescriptor("localFile", beanClass, "getLocalFile", "setLocalFile");
      localFile.setShortDescription("The path to a local file for downloading the message body.  If the file exists, it is overwritten (optional).");

      PropertyDescriptor localHost = new PropertyDescriptor("localHost", beanClass, "getLocalHost", "setLocalHost");
      localHost.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");

      // Hidden like command and connected, though it still has both accessors.
      PropertyDescriptor mailPort = new PropertyDescriptor("mailPort", beanClass, "getMailPort", "setMailPort");
      mailPort.setShortDescription("The server port for POP (default 110).");
      mailPort.setHidden(true);

      PropertyDescriptor mailServer = new PropertyDescriptor("mailServer", beanClass, "getMailServer", "setMailServer");
      mailServer.setShortDescription("The name or address of a mail server (internet post office server).");

      PropertyDescriptor maxLines = new PropertyDescriptor("maxLines", beanClass, "getMaxLines", "setMaxLines");
      maxLines.setShortDescription("The maximum number of message lines besides headers to retrieve.");

      // Of the message* descriptors, only messageNumber has a setter; the others pass a null write
      // method, so tools can only read them.
      PropertyDescriptor messageCc = new PropertyDescriptor("messageCc", beanClass, "getMessageCc", null);
      messageCc.setShortDescription("The value of the Cc header of the last retrieved message.");

      PropertyDescriptor messageCount = new PropertyDescriptor("messageCount", beanClass, "getMessageCount", null);
      messageCount.setShortDescription("The number of messages waiting in the mailbox.");

      PropertyDescriptor messageDate = new PropertyDescriptor("messageDate", beanClass, "getMessageDate", null);
      messageDate.setShortDescription("The value of the Date: header of the last retrieved message.");

      PropertyDescriptor messageFrom = new PropertyDescriptor("messageFrom", beanClass, "getMessageFrom", null);
      messageFrom.setShortDescription("The value of the From header of the last retrieved message.");

      PropertyDescriptor messageHeaders = new PropertyDescriptor("messageHeaders", beanClass, "getMessageHeaders", null);
      messageHeaders.setShortDescription("Collection of the message headers as retrieved from the server.");

      PropertyDescriptor messageHeadersString = new PropertyDescriptor("messageHeadersString", beanClass, "getMessageHeadersString", null);
      messageHeadersString.setShortDescription("A string representation of the full headers of the message as retrieved from the server.");

      PropertyDescriptor messageNumber = new PropertyDescriptor("messageNumber", beanClass, "getMessageNumber", "setMessageNumber");
      messageNumber.setShortDescription("Current (selected) message.");

      PropertyDescriptor messageRecipients = new PropertyDescriptor("messageRecipients", beanClass, "getMessageRecipients", null);
      messageRecipients.setShortDescription("A collection of recipients for the current message.");
      messageRecipients.setHidden(true);

      PropertyDescriptor messageReplyTo = new PropertyDescriptor("messageReplyTo", beanClass, "getMessageReplyTo", null);
      messageReplyTo.setShortDescription("The value of the Reply-To header of the last retrieved message.");

      PropertyDescriptor messageSize = new PropertyDescriptor("messageSize", beanClass, "getMessageSize", null);
      messageSize.setShortDescription("The size in bytes of the current message.");

      PropertyDescriptor messageSubject = new PropertyDescriptor("messageSubject", beanClass, "getMessageSubject", null);
      messageSubject.setShortDescription("The value of the Subject header of the last retrieved message.");

      PropertyDescriptor messageText = new PropertyDescriptor("messageText", beanClass, "getMessageText", null);
      messageText.setShortDescription("The full text of the message as retrieved from the server.");

      PropertyDescriptor messageTo = new PropertyDescriptor("messageTo", beanClass, "getMessageTo", null);
      messageTo.setShortDescription("The value of the To header of the last retrieved message.");

      PropertyDescriptor messageUID = new PropertyDescriptor("messageUID", beanClass, "getMessageUID", null);
      messageUID.setShortDescription("The unique id of the message as specified by the server.");

      PropertyDescriptor password = new PropertyDescriptor("password", beanClass, "getPassword", "setPassword");
      password.setShortDescription("The password for the mailbox user.");

      // The SSL properties use upper-case names matching their getSSL/setSSL accessors.
      // SSLServerCert is read-only.
      PropertyDescriptor sslAcceptServerCert = new PropertyDescriptor("SSLAcceptServerCert", beanClass, "getSSLAcceptServerCert", "setSSLAcceptServerCert");
      sslAcceptServerCert.setShortDescription("Instructs the component to unconditionally accept the server certificate that matches the supplied certificate.");

      PropertyDescriptor sslCert = new PropertyDescriptor("SSLCert", beanClass, "getSSLCert", "setSSLCert");
      sslCert.setShortDescription("The certificate to be used during SSL negotiation.");

      PropertyDescriptor sslServerCert = new PropertyDescriptor("SSLServerCert", beanClass, "getSSLServerCert", null);
      sslServerCert.setShortDescription("The server certificate for the last established connection.");

      PropertyDescriptor sslStartMode = new PropertyDescriptor("SSLStartMode", beanClass, "getSSLStartMode", "setSSLStartMode");
      sslStartMode.setShortDescription("Determines how the component starts the SSL negotiation.");
      sslStartMode.setPropertyEditorClass((sslStartModeEditorClass != null) ? sslStartModeEditorClass : (sslStartModeEditorClass = loadClass("elvovo.PopsSSLStartModePropertyEditor")));

      PropertyDescriptor timeout = new PropertyDescriptor("timeout", beanClass, "getTimeout", "setTimeout");
      timeout.setShortDescription("A timeout for the component.");

      PropertyDescriptor totalSize = new PropertyDescriptor("totalSize", beanClass, "getTotalSize", null);
      totalSize.setShortDescription("Cumulative size in bytes of messages in the mailbox (including headers).");

      PropertyDescriptor user = new PropertyDescriptor("user", beanClass, "getUser", "setUser");
      user.setShortDescription("The user ID for the mailbox.");

      // The array order is the order reported to callers. The first 34 descriptors are
      // alphabetical by name, ignoring case, and About and RuntimeLicense come last, 36 in all. A
      // descriptor built above but left out here would not be reported.
      PropertyDescriptor[] pds = new PropertyDescriptor[] {authMechanism, command, connected, firewall, idle, includeHeaders, lastReply, localFile, localHost, mailPort, mailServer, maxLines, messageCc, messageCount, messageDate, messageFrom, messageHeaders, messageHeadersString, messageNumber, messageRecipients, messageReplyTo, messageSize, messageSubject, messageText, messageTo, messageUID, password, sslAcceptServerCert, sslCert, sslServerCert, sslStartMode, timeout, totalSize, user, about, runtimeLicense};

      return pds;
    }
    catch (IntrospectionException e) {
      // The error is printed and swallowed. A null result tells the Introspector to analyse Pops
      // by reflection instead, so these descriptions, hidden flags and editors are not used.
      e.printStackTrace();

      return null;
    }
  }

  /**
   * Wraps the checked exception in an unchecked Error, so the field initializer and editor lookups
   * need no try block. The IntrospectionException handler does not catch it.
   */
  public static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new java.lang.NoClassDefFoundError(e.getMessage());
    }
  }

}
