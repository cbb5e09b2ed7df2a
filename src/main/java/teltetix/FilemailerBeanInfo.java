/*
 * Describes the Filemailer bean to builder tools: getIcon picks one of two GIF resources by icon
 * kind, and getPropertyDescriptors builds a fixed set of property descriptors. Each descriptor is
 * bound to the bean's getter and setter names, and some get custom editor classes or are marked
 * hidden. The bean class and the editor classes are resolved by name through loadClass and cached
 * in static fields, so later uses reuse the class found the first time. A failed class lookup
 * escapes as NoClassDefFoundError, while a descriptor that cannot be bound makes the whole
 * property list null.
 */
package teltetix;

/**
 * Bean metadata for teltetix.Filemailer: the icons and the property list that bean builder tools
 * show.
 */
public class FilemailerBeanInfo extends java.beans.SimpleBeanInfo {
  /**
   * Resolved when each BeanInfo instance is created; the first instance fills the static
   * filemailerClass cache and later instances reuse it. If the class cannot be found, loadClass
   * throws NoClassDefFoundError during construction.
   */
  public Class beanClass = (filemailerClass == null) ? (filemailerClass = loadClass("teltetix.Filemailer")) : filemailerClass;
  /**
   * Lazily filled class caches: each stays null until its first use here, then holds what
   * loadClass returned, so the ternary checks below skip Class.forName on later calls.
   */
  public static Class filemailerClass;
  public static Class aboutEditorClass;
  public static Class authMechanismEditorClass;
  public static Class importanceEditorClass;
  public static Class priorityEditorClass;
  public static Class runtimeLicenseEditorClass;
  public static Class sensitivityEditorClass;

  /**
   * Colour and mono kinds of the same size load the same file, one for 16 pixels and one for 32;
   * loadImage resolves the path relative to this class, and any other kind value falls through to
   * null.
   */
  public java.awt.Image getIcon(int iconKind) {
    switch (iconKind) {
      case java.beans.BeanInfo.ICON_COLOR_16x16:
        return loadImage("img/gif16c/filemailer.gif");
      case java.beans.BeanInfo.ICON_COLOR_32x32:
        return loadImage("img/gif32c/filemailer.gif");
      case java.beans.BeanInfo.ICON_MONO_16x16:
        return loadImage("img/gif16c/filemailer.gif");
      case java.beans.BeanInfo.ICON_MONO_32x32:
        return loadImage("img/gif32c/filemailer.gif");
    }
    return null;
  }


  /**
   * Each PropertyDescriptor constructor looks up the named accessor methods on beanClass and
   * throws IntrospectionException if one is missing, so one bad name makes this method print the
   * trace and return null rather than a partial array. A null read name gives a write-only
   * property (command), and a null write name gives a read-only one (attachments, idle, lastReply,
   * messageRecipients).
   */
  public java.beans.PropertyDescriptor[] getPropertyDescriptors() {
    try {
      // About and RuntimeLicense are built first but placed last in the returned array; tools
      // receive the array order, not the construction order.
      java.beans.PropertyDescriptor About = new java.beans.PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
      // The editor class is resolved on the first call and then cached; a missing editor class
      // throws NoClassDefFoundError, which the IntrospectionException handler below does not
      // catch.
      About.setPropertyEditorClass((aboutEditorClass == null) ? (aboutEditorClass = loadClass("teltetix.FilemailerAboutPropertyEditor")) : aboutEditorClass);

      java.beans.PropertyDescriptor RuntimeLicense = new java.beans.PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense");
      RuntimeLicense.setPropertyEditorClass((runtimeLicenseEditorClass == null) ? (runtimeLicenseEditorClass = loadClass("teltetix.FilemailerRuntimeLicensePropertyEditor")) : runtimeLicenseEditorClass);

      java.beans.PropertyDescriptor attachments = new java.beans.PropertyDescriptor("attachments", beanClass, "getAttachments", null);
      attachments.setShortDescription("The paths of files to attach to the message.");
      // Hidden descriptors still appear in the returned array; setHidden only flags them so tools
      // can leave them out of property sheets.
      attachments.setHidden(true);
      java.beans.PropertyDescriptor authMechanism = new java.beans.PropertyDescriptor("authMechanism", beanClass, "getAuthMechanism", "setAuthMechanism");
      authMechanism.setShortDescription("The authentication mechanism to be used when connecting to the mail server.");
      authMechanism.setPropertyEditorClass((authMechanismEditorClass == null) ? (authMechanismEditorClass = loadClass("teltetix.FilemailerAuthMechanismPropertyEditor")) : authMechanismEditorClass);

      java.beans.PropertyDescriptor BCc = new java.beans.PropertyDescriptor("BCc", beanClass, "getBCc", "setBCc");
      BCc.setShortDescription("A comma separated list of addresses for blind carbon copies (optional).");
      // The property name is lower-case cc, matched by getCc and setCc, while the BCc property
      // above keeps its capitalised name.
      java.beans.PropertyDescriptor Cc = new java.beans.PropertyDescriptor("cc", beanClass, "getCc", "setCc");
      Cc.setShortDescription("A comma separated list of addresses for carbon copies (optional).");
      // With no getter, command can only be written.
      java.beans.PropertyDescriptor command = new java.beans.PropertyDescriptor("command", beanClass, null, "setCommand");
      command.setShortDescription("Can be used to send additional commands directly to the server.");
      command.setHidden(true);
      java.beans.PropertyDescriptor connected = new java.beans.PropertyDescriptor("connected", beanClass, "isConnected", "setConnected");
      connected.setShortDescription("Shows whether the component is connected.");
      connected.setHidden(true);
      java.beans.PropertyDescriptor deliveryNotificationTo = new java.beans.PropertyDescriptor("deliveryNotificationTo", beanClass, "getDeliveryNotificationTo", "setDeliveryNotificationTo");
      deliveryNotificationTo.setShortDescription("Email address to send a delivery notification to.");
      java.beans.PropertyDescriptor firewall = new java.beans.PropertyDescriptor("firewall", beanClass, "getFirewall", "setFirewall");
      firewall.setShortDescription("A set of properties related to firewall access.");
      java.beans.PropertyDescriptor from = new java.beans.PropertyDescriptor("from", beanClass, "getFrom", "setFrom");
      from.setShortDescription("The email address of the sender (required).");
      java.beans.PropertyDescriptor idle = new java.beans.PropertyDescriptor("idle", beanClass, "isIdle", null);
      idle.setShortDescription("The current status of the component.");
      java.beans.PropertyDescriptor importance = new java.beans.PropertyDescriptor("importance", beanClass, "getImportance", "setImportance");
      importance.setShortDescription("Importance of the mail message (optional).");
      importance.setPropertyEditorClass((importanceEditorClass == null) ? (importanceEditorClass = loadClass("teltetix.FilemailerImportancePropertyEditor")) : importanceEditorClass);

      java.beans.PropertyDescriptor lastReply = new java.beans.PropertyDescriptor("lastReply", beanClass, "getLastReply", null);
      lastReply.setShortDescription("The last reply from the server.");
      java.beans.PropertyDescriptor localHost = new java.beans.PropertyDescriptor("localHost", beanClass, "getLocalHost", "setLocalHost");
      localHost.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");
      java.beans.PropertyDescriptor mailPort = new java.beans.PropertyDescriptor("mailPort", beanClass, "getMailPort", "setMailPort");
      mailPort.setShortDescription("The server port for SMTP (default 25).");
      mailPort.setHidden(true);
      java.beans.PropertyDescriptor mailServer = new java.beans.PropertyDescriptor("mailServer", beanClass, "getMailServer", "setMailServer");
      mailServer.setShortDescription("The name or address of a mail server (mail relay).");
      java.beans.PropertyDescriptor messageDate = new java.beans.PropertyDescriptor("messageDate", beanClass, "getMessageDate", "setMessageDate");
      messageDate.setShortDescription("The Date of the mail message (optional).");
      messageDate.setHidden(true);
      java.beans.PropertyDescriptor messageId = new java.beans.PropertyDescriptor("messageId", beanClass, "getMessageId", "setMessageId");
      messageId.setShortDescription("The MessageId for the message.");
      messageId.setHidden(true);
      java.beans.PropertyDescriptor messageRecipients = new java.beans.PropertyDescriptor("messageRecipients", beanClass, "getMessageRecipients", null);
      messageRecipients.setShortDescription("The collection of recipients of the message.");
      java.beans.PropertyDescriptor messageText = new java.beans.PropertyDescriptor("messageText", beanClass, "getMessageText", "setMessageText");
      messageText.setShortDescription("The full text of the message to send (without headers).");
      java.beans.PropertyDescriptor otherHeaders = new java.beans.PropertyDescriptor("otherHeaders", beanClass, "getOtherHeaders", "setOtherHeaders");
      otherHeaders.setShortDescription("An RFC 822 compliant string consisting of extra headers.");
      otherHeaders.setHidden(true);
      java.beans.PropertyDescriptor password = new java.beans.PropertyDescriptor("password", beanClass, "getPassword", "setPassword");
      password.setShortDescription("A login password to login with in the MailServer .");
      password.setHidden(true);
      java.beans.PropertyDescriptor priority = new java.beans.PropertyDescriptor("priority", beanClass, "getPriority", "setPriority");
      priority.setShortDescription("Priority of the mail message (optional).");
      priority.setPropertyEditorClass((priorityEditorClass == null) ? (priorityEditorClass = loadClass("teltetix.FilemailerPriorityPropertyEditor")) : priorityEditorClass);

      java.beans.PropertyDescriptor readReceiptTo = new java.beans.PropertyDescriptor("readReceiptTo", beanClass, "getReadReceiptTo", "setReadReceiptTo");
      readReceiptTo.setShortDescription("Email address to send a read receipt to.");
      java.beans.PropertyDescriptor replyTo = new java.beans.PropertyDescriptor("replyTo", beanClass, "getReplyTo", "setReplyTo");
      replyTo.setShortDescription("A mail address to reply to (optional).");
      java.beans.PropertyDescriptor sendTo = new java.beans.PropertyDescriptor("sendTo", beanClass, "getSendTo", "setSendTo");
      sendTo.setShortDescription("A comma separated list of addresses for destinations (required).");
      java.beans.PropertyDescriptor sensitivity = new java.beans.PropertyDescriptor("sensitivity", beanClass, "getSensitivity", "setSensitivity");
      sensitivity.setShortDescription("Sensitivity of the mail message (optional).");
      sensitivity.setPropertyEditorClass((sensitivityEditorClass == null) ? (sensitivityEditorClass = loadClass("teltetix.FilemailerSensitivityPropertyEditor")) : sensitivityEditorClass);

      java.beans.PropertyDescriptor subject = new java.beans.PropertyDescriptor("subject", beanClass, "getSubject", "setSubject");
      subject.setShortDescription("The subject of the mail message (optional).");
      java.beans.PropertyDescriptor timeout = new java.beans.PropertyDescriptor("timeout", beanClass, "getTimeout", "setTimeout");
      timeout.setShortDescription("A timeout for the component.");
      java.beans.PropertyDescriptor user = new java.beans.PropertyDescriptor("user", beanClass, "getUser", "setUser");
      user.setShortDescription("A user id to login as in the MailServer .");
      user.setHidden(true);
      // Thirty-one descriptors, mostly in alphabetical order by property name, with About and
      // RuntimeLicense appended at the end.
      return new java.beans.PropertyDescriptor[]{attachments, authMechanism, BCc, Cc, command, connected, deliveryNotificationTo, firewall, from, idle, importance, lastReply, localHost, mailPort, mailServer, messageDate, messageId, messageRecipients, messageText, otherHeaders, password, priority, readReceiptTo, replyTo, sendTo, sensitivity, subject, timeout, user, About, RuntimeLicense};
    }
    catch (java.beans.IntrospectionException e) {e.printStackTrace();}
    // Reached only after an IntrospectionException; a null result tells the Introspector to fall
    // back to its own reflection of the bean's properties.
    return null;
  }

  // Resolves a class by name, rethrowing a missing class as NoClassDefFoundError.
  public static Class loadClass(String className) {
    try {
      // Class.forName uses this class's loader and initialises the class; turning
      // ClassNotFoundException into an unchecked error lets the call sit inside field initialisers
      // and ternaries without a throws clause.
      return Class.forName(className);
    }
    catch (ClassNotFoundException cnfe) {throw new NoClassDefFoundError(cnfe.getMessage());}
  }

}
