/*
 * Describes the JavaBeans properties and palette icons of the class loaded by the name
 * elvovo.Smtps, so a builder tool or java.beans.Introspector can list and edit them.
 * getPropertyDescriptors builds one descriptor per property. Each descriptor is bound by name to
 * its getter and setter and may get a tool-tip text, a hidden flag or an editor class. Every class
 * it uses is resolved once through classForName and kept in a static field, which later calls and
 * later instances reuse.
 */
package elvovo;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

/**
 * Extends SimpleBeanInfo, so each BeanInfo query not overridden here returns null, and the
 * Introspector derives that information, such as events and methods, by reflection.
 */
public class SmtpsBeanInfo extends java.beans.SimpleBeanInfo {
  /**
   * Static fields are initialised before any instance initialiser runs, so this check sees
   * smtpsClass even though it is declared further down. The first instance resolves the class and
   * caches it, and later instances reuse it. If the class cannot be loaded, NoClassDefFoundError
   * stops construction of the BeanInfo.
   */
  public Class beanClass = (smtpsClass == null ? (smtpsClass = classForName("elvovo.Smtps")) : smtpsClass);

  /**
   * Maps the four standard icon kinds onto two image resources chosen by size only. loadImage
   * looks each one up relative to this class and yields null if the resource is missing.
   */
  public java.awt.Image getIcon(int iconType) {
    switch (iconType) {
      case java.beans.BeanInfo.ICON_COLOR_16x16:
        return loadImage("img/gif16c/smtps.gif");
      case java.beans.BeanInfo.ICON_COLOR_32x32:
        return loadImage("img/gif32c/smtps.gif");
      // The monochrome kinds reuse the colour images, so ICON_MONO_16x16 returns the same picture
      // as ICON_COLOR_16x16.
      case java.beans.BeanInfo.ICON_MONO_16x16:
        return loadImage("img/gif16c/smtps.gif");
      case java.beans.BeanInfo.ICON_MONO_32x32:
        return loadImage("img/gif32c/smtps.gif");
    }
    // Any other iconType falls through to null, which means no icon is available.
    return null;
  }

  /**
   * Each PropertyDescriptor constructor checks by reflection that the named methods exist on
   * beanClass with matching types. A null method name makes the property read-only or write-only.
   * A new array is built on each call, so a caller may modify it without affecting later calls.
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      //Begin Component Originated Properties
      PropertyDescriptor op_About = new PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
      // Uses the same lazy caching as beanClass. A missing editor class raises
      // NoClassDefFoundError rather than IntrospectionException, so the catch at the end of this
      // method does not intercept it.
      op_About.setPropertyEditorClass(aboutEditorClass == null ? (aboutEditorClass = classForName("elvovo.SmtpsAboutPropertyEditor")) : aboutEditorClass);
      PropertyDescriptor op_RuntimeLicense = new PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense");
      op_RuntimeLicense.setPropertyEditorClass(runtimeLicenseEditorClass == null ? (runtimeLicenseEditorClass = classForName("elvovo.SmtpsRuntimeLicensePropertyEditor")) : runtimeLicenseEditorClass);
      // The getter name is given explicitly, so the is-prefixed form isAllowExtensions is the
      // method looked up.
      PropertyDescriptor op_AllowExtensions = new PropertyDescriptor("allowExtensions", beanClass, "isAllowExtensions", "setAllowExtensions");
      op_AllowExtensions.setShortDescription("A switch allowing the component to use ESMTP features (SMTP extensions).");
      // The hidden flag marks a feature for tool use only, so a property sheet should not show it.
      // The getter and setter still work from code.
      op_AllowExtensions.setHidden(true);
      PropertyDescriptor op_AuthMechanism = new PropertyDescriptor("authMechanism", beanClass, "getAuthMechanism", "setAuthMechanism");
      op_AuthMechanism.setShortDescription("The authentication mechanism to be used when connecting to the mail server.");
      op_AuthMechanism.setPropertyEditorClass(authMechanismEditorClass == null ? (authMechanismEditorClass = classForName("elvovo.SmtpsAuthMechanismPropertyEditor")) : authMechanismEditorClass);
      PropertyDescriptor op_BCc = new PropertyDescriptor("BCc", beanClass, "getBCc", "setBCc");
      op_BCc.setShortDescription("A comma separated list of addresses for blind carbon copies (optional).");
      PropertyDescriptor op_CC = new PropertyDescriptor("cc", beanClass, "getCc", "setCc");
      op_CC.setShortDescription("A comma separated list of addresses for carbon copies (optional).");
      // A null read method makes command write-only: a tool can set it but never read a current
      // value.
      PropertyDescriptor op_Command = new PropertyDescriptor("command", beanClass, null, "setCommand");
      op_Command.setShortDescription("Can be used to send additional commands directly to the server.");
      op_Command.setHidden(true);
      PropertyDescriptor op_Connected = new PropertyDescriptor("connected", beanClass, "isConnected", "setConnected");
      op_Connected.setShortDescription("Shows whether the component is connected.");
      op_Connected.setHidden(true);
      PropertyDescriptor op_DeliveryNotificationTo = new PropertyDescriptor("deliveryNotificationTo", beanClass, "getDeliveryNotificationTo", "setDeliveryNotificationTo");
      op_DeliveryNotificationTo.setShortDescription("Email address to send a delivery notification to.");
      PropertyDescriptor op_Firewall = new PropertyDescriptor("firewall", beanClass, "getFirewall", "setFirewall");
      op_Firewall.setShortDescription("A set of properties related to firewall access.");
      PropertyDescriptor op_From = new PropertyDescriptor("from", beanClass, "getFrom", "setFrom");
      op_From.setShortDescription("The email address of the sender (required).");
      // Has no setter, so it is read-only. The same holds for lastReply, messageHeaders,
      // messageHeadersString, messageRecipients and SSLServerCert.
      PropertyDescriptor op_Idle = new PropertyDescriptor("idle", beanClass, "isIdle", null);
      op_Idle.setShortDescription("The current status of the component.");
      PropertyDescriptor op_Importance = new PropertyDescriptor("importance", beanClass, "getImportance", "setImportance");
      op_Importance.setShortDescription("Importance of the mail message (optional).");
      op_Importance.setPropertyEditorClass(importanceEditorClass == null ? (importanceEditorClass = classForName("elvovo.SmtpsImportancePropertyEditor")) : importanceEditorClass);
      PropertyDescriptor op_LastReply = new PropertyDescriptor("lastReply", beanClass, "getLastReply", null);
      op_LastReply.setShortDescription("The last reply from the server.");
      PropertyDescriptor op_LocalHost = new PropertyDescriptor("localHost", beanClass, "getLocalHost", "setLocalHost");
      op_LocalHost.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");
      PropertyDescriptor op_MailPort = new PropertyDescriptor("mailPort", beanClass, "getMailPort", "setMailPort");
      op_MailPort.setShortDescription("The server port for SMTP (default 25).");
      op_MailPort.setHidden(true);
      PropertyDescriptor op_MailServer = new PropertyDescriptor("mailServer", beanClass, "getMailServer", "setMailServer");
      op_MailServer.setShortDescription("The name or address of a mail server (mail relay).");
      PropertyDescriptor op_MessageDate = new PropertyDescriptor("messageDate", beanClass, "getMessageDate", "setMessageDate");
      op_MessageDate.setShortDescription("The Date of the mail message (optional).");
      op_MessageDate.setHidden(true);
      // Both hidden and read-only, so a tool neither shows it nor edits it.
      PropertyDescriptor op_MessageHeaders = new PropertyDescriptor("messageHeaders", beanClass, "getMessageHeaders", null);
      op_MessageHeaders.setShortDescription("Collection of RFC822-encoded headers of the message.");
      op_MessageHeaders.setHidden(true);
      PropertyDescriptor op_MessageHeadersString = new PropertyDescriptor("messageHeadersString", beanClass, "getMessageHeadersString", null);
      op_MessageHeadersString.setShortDescription("String representation of RFC822-encoded headers of the message.");
      PropertyDescriptor op_MessageId = new PropertyDescriptor("messageId", beanClass, "getMessageId", "setMessageId");
      op_MessageId.setShortDescription("The MessageId for the message.");
      op_MessageId.setHidden(true);
      PropertyDescriptor op_MessageRecipients = new PropertyDescriptor("messageRecipients", beanClass, "getMessageRecipients", null);
      op_MessageRecipients.setShortDescription("The collection of recipients of the message.");
      PropertyDescriptor op_MessageText = new PropertyDescriptor("messageText", beanClass, "getMessageText", "setMessageText");
      op_MessageText.setShortDescription("The full text of the message to send (without headers).");
      PropertyDescriptor op_OtherHeaders = new PropertyDescriptor("otherHeaders", beanClass, "getOtherHeaders", "setOtherHeaders");
      op_OtherHeaders.setShortDescription("An RFC 822 compliant string consisting of extra headers.");
      op_OtherHeaders.setHidden(true);
      PropertyDescriptor op_Password = new PropertyDescriptor("password", beanClass, "getPassword", "setPassword");
      op_Password.setShortDescription("A password for logon to the MailServer.");
      op_Password.setHidden(true);
      PropertyDescriptor op_Priority = new PropertyDescriptor("priority", beanClass, "getPriority", "setPriority");
      op_Priority.setShortDescription("Priority of the mail message (optional).");
      op_Priority.setPropertyEditorClass(priorityEditorClass == null ? (priorityEditorClass = classForName("elvovo.SmtpsPriorityPropertyEditor")) : priorityEditorClass);
      PropertyDescriptor op_ReadReceiptTo = new PropertyDescriptor("readReceiptTo", beanClass, "getReadReceiptTo", "setReadReceiptTo");
      op_ReadReceiptTo.setShortDescription("Email address to send a read receipt to.");
      PropertyDescriptor op_ReplyTo = new PropertyDescriptor("replyTo", beanClass, "getReplyTo", "setReplyTo");
      op_ReplyTo.setShortDescription("A mail address to reply to (optional).");
      PropertyDescriptor op_ReturnPath = new PropertyDescriptor("returnPath", beanClass, "getReturnPath", "setReturnPath");
      op_ReturnPath.setShortDescription("Sets the Return-Path to be used for sending email.");
      PropertyDescriptor op_SendTo = new PropertyDescriptor("sendTo", beanClass, "getSendTo", "setSendTo");
      op_SendTo.setShortDescription("A comma separated list of addresses for destinations (required).");
      PropertyDescriptor op_Sensitivity = new PropertyDescriptor("sensitivity", beanClass, "getSensitivity", "setSensitivity");
      op_Sensitivity.setShortDescription("Sensitivity of the mail message (optional).");
      op_Sensitivity.setPropertyEditorClass(sensitivityEditorClass == null ? (sensitivityEditorClass = classForName("elvovo.SmtpsSensitivityPropertyEditor")) : sensitivityEditorClass);
      PropertyDescriptor op_SSLAcceptServerCert = new PropertyDescriptor("SSLAcceptServerCert", beanClass, "getSSLAcceptServerCert", "setSSLAcceptServerCert");
      op_SSLAcceptServerCert.setShortDescription("Instructs the component to unconditionally accept the server certificate that matches the supplied certificate.");
      PropertyDescriptor op_SSLCert = new PropertyDescriptor("SSLCert", beanClass, "getSSLCert", "setSSLCert");
      op_SSLCert.setShortDescription("The certificate to be used during SSL negotiation.");
      PropertyDescriptor op_SSLServerCert = new PropertyDescriptor("SSLServerCert", beanClass, "getSSLServerCert", null);
      op_SSLServerCert.setShortDescription("The server certificate for the last established connection.");
      PropertyDescriptor op_SSLStartMode = new PropertyDescriptor("SSLStartMode", beanClass, "getSSLStartMode", "setSSLStartMode");
      op_SSLStartMode.setShortDescription("Determines how the component starts the SSL negotiation.");
      op_SSLStartMode.setPropertyEditorClass(sslStartModeEditorClass == null ? (sslStartModeEditorClass = classForName("elvovo.SmtpsSSLStartModePropertyEditor")) : sslStartModeEditorClass);
      PropertyDescriptor op_Subject = new PropertyDescriptor("subject", beanClass, "getSubject", "setSubject");
      op_Subject.setShortDescription("The subject of the mail message (optional).");
      PropertyDescriptor op_Timeout = new PropertyDescriptor("timeout", beanClass, "getTimeout", "setTimeout");
      op_Timeout.setShortDescription("A timeout for the component.");
      PropertyDescriptor op_User = new PropertyDescriptor("user", beanClass, "getUser", "setUser");
      op_User.setShortDescription("A user id to login as in the MailServer.");
      op_User.setHidden(true);
      //End Component Originated Properties
      PropertyDescriptor[] result = { op_AllowExtensions, op_AuthMechanism, op_BCc, op_CC, op_Command, op_Connected, op_DeliveryNotificationTo, op_Firewall, op_From, op_Idle, op_Importance, op_LastReply, op_LocalHost, op_MailPort, op_MailServer, op_MessageDate, op_MessageHeaders, op_MessageHeadersString, op_MessageId, op_MessageRecipients, op_MessageText, op_OtherHeaders, op_Password, op_Priority, op_ReadReceiptTo, op_ReplyTo, op_ReturnPath, op_SendTo, op_Sensitivity, op_SSLAcceptServerCert, op_SSLCert, op_SSLServerCert, op_SSLStartMode, op_Subject, op_Timeout, op_User, op_About, op_RuntimeLicense };
      // Holds all 38 descriptors built above. About and RuntimeLicense are placed last even though
      // they are created first.
      return result;
    }
    catch (IntrospectionException e) {
      // A single getter or setter name that does not match beanClass makes the whole method fail.
      // The stack trace is printed and null is returned, and the Introspector then derives every
      // property by reflection. That loses all descriptions, hidden flags and editors.
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Static caches shared by all instances. Each starts null and is filled on first use by the
   * ternary at its use site. The checks are unsynchronised, so two threads may both call
   * classForName, and each then stores what Class.forName returns for the same name.
   */
  public static Class smtpsClass = null;
  public static Class aboutEditorClass = null;
  public static Class authMechanismEditorClass = null;
  public static Class importanceEditorClass = null;
  public static Class priorityEditorClass = null;
  public static Class runtimeLicenseEditorClass = null;
  public static Class sslStartModeEditorClass = null;
  public static Class sensitivityEditorClass = null;

  /**
   * Loads and initialises the named class through Class.forName. A ClassNotFoundException becomes
   * NoClassDefFoundError, an Error, so call sites need no checked-exception handling.
   */
  public static Class classForName(String className) {
    try {
      return Class.forName(className);
    }
    catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
