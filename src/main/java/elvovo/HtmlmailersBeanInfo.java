/*
 * Describes the elvovo.Htmlmailers bean to java.beans introspection and builder tools by supplying
 * icons by size and a fixed list of property descriptors. Each descriptor binds a property name to
 * explicitly named accessor methods on the bean class and carries a short description. Some
 * descriptors are also hidden or tied to a custom property editor class. The bean class and the
 * editor classes are resolved by name through classForName and kept in static fields, so later
 * calls and instances reuse the first lookup. If any named accessor cannot be found, the whole
 * descriptor list is dropped and null is returned.
 */
package elvovo;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class HtmlmailersBeanInfo
  extends SimpleBeanInfo {

  /**
   * Set as each instance is built. The first instance loads the bean class by name and stores it
   * in the static cache, and later instances reuse it. Reading the static field here is valid even
   * though it is declared below, because static fields are set during class initialization, before
   * any instance initializer runs. A missing class surfaces from the constructor as
   * NoClassDefFoundError.
   */
  public Class htmlmailersClass = htmlmailersClassCache != null ? 
     htmlmailersClassCache : (htmlmailersClassCache = classForName("elvovo.Htmlmailers"));

  /**
   * Shared cache for the bean class; it stays null until the first instance is constructed.
   */
  public static Class htmlmailersClassCache = null;

  /**
   * Lazily filled caches for the editor classes attached in getPropertyDescriptors. Each is loaded
   * on its first use and reused by every later call and instance.
   */
  public static Class aboutEditorClass = null;
  public static Class authMechanismEditorClass = null;
  public static Class importanceEditorClass = null;
  public static Class priorityEditorClass = null;
  public static Class runtimeLicenseEditorClass = null;
  public static Class sslStartModeEditorClass = null;
  public static Class sensitivityEditorClass = null;

  
  /**
   * Maps each of the four standard BeanInfo icon kinds to a GIF resource, which
   * SimpleBeanInfo.loadImage resolves relative to this class.
   */
  public Image getIcon(int iconKind) {
    switch (iconKind) {
      case BeanInfo.ICON_COLOR_16x16:
        return
            loadImage("img/gif16c/htmlmailers.gif");
      case BeanInfo.ICON_COLOR_32x32:
        return
            loadImage("img/gif32c/htmlmailers.gif");
      // Monochrome requests get the same colour images as the matching size; only the 16 or 32
      // pixel directory differs between cases.
      case BeanInfo.ICON_MONO_16x16:
        return
            loadImage("img/gif16c/htmlmailers.gif");
      case BeanInfo.ICON_MONO_32x32:
        return
            loadImage("img/gif32c/htmlmailers.gif");
    }
    // Any other iconKind gets null, which tells the tool that no icon is available.
    return null;
  }

  /**
   * Builds a new array on every call. Each PropertyDescriptor names its getter and setter
   * explicitly, so introspection checks those exact methods on the bean class. A null setter name
   * makes a property read-only, and a null getter name makes it write-only.
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      // About and RuntimeLicense are created first but placed at the end of the returned array. A
      // missing editor class throws NoClassDefFoundError, which the IntrospectionException handler
      // below does not catch.
      PropertyDescriptor AboutDescriptor = new PropertyDescriptor("About", htmlmailersClass, "getAbout", "setAbout");
      AboutDescriptor.setPropertyEditorClass(aboutEditorClass != null ? 
         aboutEditorClass : (aboutEditorClass = classForName("elvovo.HtmlmailersAboutPropertyEditor")));
    
      PropertyDescriptor RuntimeLicenseDescriptor = new PropertyDescriptor("RuntimeLicense", htmlmailersClass, "getRuntimeLicense", "setRuntimeLicense");
      RuntimeLicenseDescriptor.setPropertyEditorClass(runtimeLicenseEditorClass != null ? 
         runtimeLicenseEditorClass : (runtimeLicenseEditorClass = classForName("elvovo.HtmlmailersRuntimeLicensePropertyEditor")));
    
      // Read-only because no setter is named, and hidden, so builder tools keep it off the normal
      // property sheet.
      PropertyDescriptor attachmentsDescriptor = new PropertyDescriptor("attachments", htmlmailersClass, "getAttachments", null);
      attachmentsDescriptor.setShortDescription("The paths of files to attach to the message."); 
      attachmentsDescriptor.setHidden(true);

      PropertyDescriptor authMechanismDescriptor = new PropertyDescriptor("authMechanism", htmlmailersClass, "getAuthMechanism", "setAuthMechanism");
      authMechanismDescriptor.setShortDescription("The authentication mechanism to be used when connecting to the mail server."); 
      authMechanismDescriptor.setPropertyEditorClass(authMechanismEditorClass != null ? 
         authMechanismEditorClass : (authMechanismEditorClass = classForName("elvovo.HtmlmailersAuthMechanismPropertyEditor")));

      PropertyDescriptor bCcDescriptor = new PropertyDescriptor("BCc", htmlmailersClass, "getBCc", "setBCc");
      bCcDescriptor.setShortDescription("A comma separated list of addresses for blind carbon copies (optional)."); 

      PropertyDescriptor ccDescriptor = new PropertyDescriptor("cc", htmlmailersClass, "getCc", "setCc");
      ccDescriptor.setShortDescription("A comma separated list of addresses for carbon copies (optional)."); 

      // Write-only: the getter name is null, so tools can set this property but cannot read it
      // back.
      PropertyDescriptor commandDescriptor = new PropertyDescriptor("command", htmlmailersClass, null, "setCommand");
      commandDescriptor.setShortDescription("Can be used to send additional commands directly to the server."); 
      commandDescriptor.setHidden(true);

      // Uses the is-prefixed boolean getter name, as idle and parseHTML do.
      PropertyDescriptor connectedDescriptor = new PropertyDescriptor("connected", htmlmailersClass, "isConnected", "setConnected");
      connectedDescriptor.setShortDescription("Shows whether the component is connected."); 
      connectedDescriptor.setHidden(true);

      PropertyDescriptor deliveryNotificationToDescriptor = new PropertyDescriptor("deliveryNotificationTo", htmlmailersClass, "getDeliveryNotificationTo", "setDeliveryNotificationTo");
      deliveryNotificationToDescriptor.setShortDescription("Email address to send a delivery notification to."); 

      PropertyDescriptor firewallDescriptor = new PropertyDescriptor("firewall", htmlmailersClass, "getFirewall", "setFirewall");
      firewallDescriptor.setShortDescription("A set of properties related to firewall access."); 

      PropertyDescriptor fromDescriptor = new PropertyDescriptor("from", htmlmailersClass, "getFrom", "setFrom");
      fromDescriptor.setShortDescription("The email address of the sender (required)."); 

      PropertyDescriptor hTMLFileDescriptor = new PropertyDescriptor("HTMLFile", htmlmailersClass, "getHTMLFile", "setHTMLFile");
      hTMLFileDescriptor.setShortDescription("The path to a local HTML file."); 

      // Read-only like attachments, but not hidden, so tools still display it; images, lastReply,
      // messageRecipients and SSLServerCert follow the same pattern.
      PropertyDescriptor idleDescriptor = new PropertyDescriptor("idle", htmlmailersClass, "isIdle", null);
      idleDescriptor.setShortDescription("The current status of the component."); 

      PropertyDescriptor imagesDescriptor = new PropertyDescriptor("images", htmlmailersClass, "getImages", null);
      imagesDescriptor.setShortDescription("The embedded images in the HTML message."); 

      PropertyDescriptor importanceDescriptor = new PropertyDescriptor("importance", htmlmailersClass, "getImportance", "setImportance");
      importanceDescriptor.setShortDescription("Importance of the mail message (optional)."); 
      importanceDescriptor.setPropertyEditorClass(importanceEditorClass != null ? 
         importanceEditorClass : (importanceEditorClass = classForName("elvovo.HtmlmailersImportancePropertyEditor")));

      PropertyDescriptor lastReplyDescriptor = new PropertyDescriptor("lastReply", htmlmailersClass, "getLastReply", null);
      lastReplyDescriptor.setShortDescription("The last reply from the server."); 

      PropertyDescriptor localHostDescriptor = new PropertyDescriptor("localHost", htmlmailersClass, "getLocalHost", "setLocalHost");
      localHostDescriptor.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted."); 

      PropertyDescriptor mailPortDescriptor = new PropertyDescriptor("mailPort", htmlmailersClass, "getMailPort", "setMailPort");
      mailPortDescriptor.setShortDescription("The server port for SMTP (default 25)."); 
      mailPortDescriptor.setHidden(true);

      PropertyDescriptor mailServerDescriptor = new PropertyDescriptor("mailServer", htmlmailersClass, "getMailServer", "setMailServer");
      mailServerDescriptor.setShortDescription("The name or address of a mail server (mail relay)."); 

      PropertyDescriptor messageDateDescriptor = new PropertyDescriptor("messageDate", htmlmailersClass, "getMessageDate", "setMessageDate");
      messageDateDescriptor.setShortDescription("The Date of the mail message (optional)."); 
      messageDateDescriptor.setHidden(true);

      PropertyDescriptor messageHTMLDescriptor = new PropertyDescriptor("messageHTML", htmlmailersClass, "getMessageHTML", "setMessageHTML");
      messageHTMLDescriptor.setShortDescription("The HTML version of the message."); 

      PropertyDescriptor messageIdDescriptor = new PropertyDescriptor("messageId", htmlmailersClass, "getMessageId", "setMessageId");
      messageIdDescriptor.setShortDescription("The MessageId for the message."); 
      messageIdDescriptor.setHidden(true);

      PropertyDescriptor messageRecipientsDescriptor = new PropertyDescriptor("messageRecipients", htmlmailersClass, "getMessageRecipients", null);
      messageRecipientsDescriptor.setShortDescription("The collection of recipients of the message."); 

      PropertyDescriptor messageTextDescriptor = new PropertyDescriptor("messageText", htmlmailersClass, "getMessageText", "setMessageText");
      messageTextDescriptor.setShortDescription("The plain text version of the message."); 

      PropertyDescriptor otherHeadersDescriptor = new PropertyDescriptor("otherHeaders", htmlmailersClass, "getOtherHeaders", "setOtherHeaders");
      otherHeadersDescriptor.setShortDescription("An RFC 822 compliant string consisting of extra headers."); 
      otherHeadersDescriptor.setHidden(true);

      PropertyDescriptor parseHTMLDescriptor = new PropertyDescriptor("parseHTML", htmlmailersClass, "isParseHTML", "setParseHTML");
      parseHTMLDescriptor.setShortDescription("Controls the behavior of the MessageHTML property."); 

      PropertyDescriptor passwordDescriptor = new PropertyDescriptor("password", htmlmailersClass, "getPassword", "setPassword");
      passwordDescriptor.setShortDescription("A password for logon to the MailServer."); 
      passwordDescriptor.setHidden(true);

      PropertyDescriptor priorityDescriptor = new PropertyDescriptor("priority", htmlmailersClass, "getPriority", "setPriority");
      priorityDescriptor.setShortDescription("Priority of the mail message (optional)."); 
      priorityDescriptor.setPropertyEditorClass(priorityEditorClass != null ? 
         priorityEditorClass : (priorityEditorClass = classForName("elvovo.HtmlmailersPriorityPropertyEditor")));

      PropertyDescriptor readReceiptToDescriptor = new PropertyDescriptor("readReceiptTo", htmlmailersClass, "getReadReceiptTo", "setReadReceiptTo");
      readReceiptToDescriptor.setShortDescription("Email address to send a read receipt to."); 

      PropertyDescriptor replyToDescriptor = new PropertyDescriptor("replyTo", htmlmailersClass, "getReplyTo", "setReplyTo");
      replyToDescriptor.setShortDescription("A mail address to reply to (optional)."); 

      PropertyDescriptor sendToDescriptor = new PropertyDescriptor("sendTo", htmlmailersClass, "getSendTo", "setSendTo");
      sendToDescriptor.setShortDescription("A comma separated list of addresses for destinations (required)."); 

      PropertyDescriptor sensitivityDescriptor = new PropertyDescriptor("sensitivity", htmlmailersClass, "getSensitivity", "setSensitivity");
      sensitivityDescriptor.setShortDescription("Sensitivity of the mail message (optional)."); 
      sensitivityDescriptor.setPropertyEditorClass(sensitivityEditorClass != null ? 
         sensitivityEditorClass : (sensitivityEditorClass = classForName("elvovo.HtmlmailersSensitivityPropertyEditor")));

      PropertyDescriptor sSLAcceptServerCertDescriptor = new PropertyDescriptor("SSLAcceptServerCert", htmlmailersClass, "getSSLAcceptServerCert", "setSSLAcceptServerCert");
      sSLAcceptServerCertDescriptor.setShortDescription("Instructs the component to unconditionally accept the server certificate that matches the supplied certificate."); 

      PropertyDescriptor sSLCertDescriptor = new PropertyDescriptor("SSLCert", htmlmailersClass, "getSSLCert", "setSSLCert");
      sSLCertDescriptor.setShortDescription("The certificate to be used during SSL negotiation."); 

      PropertyDescriptor sSLServerCertDescriptor = new PropertyDescriptor("SSLServerCert", htmlmailersClass, "getSSLServerCert", null);
      sSLServerCertDescriptor.setShortDescription("The server certificate for the last established connection."); 

      PropertyDescriptor sSLStartModeDescriptor = new PropertyDescriptor("SSLStartMode", htmlmailersClass, "getSSLStartMode", "setSSLStartMode");
      sSLStartModeDescriptor.setShortDescription("Determines how the component starts the SSL negotiation."); 
      sSLStartModeDescriptor.setPropertyEditorClass(sslStartModeEditorClass != null ? 
         sslStartModeEditorClass : (sslStartModeEditorClass = classForName("elvovo.HtmlmailersSSLStartModePropertyEditor")));

      PropertyDescriptor subjectDescriptor = new PropertyDescriptor("subject", htmlmailersClass, "getSubject", "setSubject");
      subjectDescriptor.setShortDescription("The subject of the mail message (optional)."); 

      PropertyDescriptor timeoutDescriptor = new PropertyDescriptor("timeout", htmlmailersClass, "getTimeout", "setTimeout");
      timeoutDescriptor.setShortDescription("A timeout for the component."); 

      PropertyDescriptor userDescriptor = new PropertyDescriptor("user", htmlmailersClass, "getUser", "setUser");
      userDescriptor.setShortDescription("A user id to login as in the MailServer."); 
      userDescriptor.setHidden(true);

      // Returns 39 descriptors, one for each descriptor built above. This order is the order tools
      // receive, with About and RuntimeLicense last.
      return new PropertyDescriptor[] { attachmentsDescriptor, authMechanismDescriptor, bCcDescriptor, ccDescriptor, commandDescriptor, connectedDescriptor, deliveryNotificationToDescriptor, firewallDescriptor, fromDescriptor, hTMLFileDescriptor, idleDescriptor, imagesDescriptor, importanceDescriptor, lastReplyDescriptor, localHostDescriptor, mailPortDescriptor, mailServerDescriptor, messageDateDescriptor, messageHTMLDescriptor, messageIdDescriptor, messageRecipientsDescriptor, messageTextDescriptor, otherHeadersDescriptor, parseHTMLDescriptor, passwordDescriptor, priorityDescriptor, readReceiptToDescriptor, replyToDescriptor, sendToDescriptor, sensitivityDescriptor, sSLAcceptServerCertDescriptor, sSLCertDescriptor, sSLServerCertDescriptor, sSLStartModeDescriptor, subjectDescriptor, timeoutDescriptor, userDescriptor, AboutDescriptor, RuntimeLicenseDescriptor };
    }
    catch (IntrospectionException e) {
      // Reached when a named accessor is missing on the bean class or has an unsuitable signature,
      // and one such failure discards every descriptor. For a BeanInfo, a null result tells the
      // Introspector to fall back to its own reflection-based analysis of the properties.
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError, so callers such as field
   * initializers need no checked-exception handling. The error keeps only the original message,
   * not the exception as its cause.
   */
  public static Class classForName(String cls) {
    try {
      return Class.forName(cls);
    }
    catch (ClassNotFoundException e) {
      throw new java.lang.NoClassDefFoundError(e.getMessage());
    }
  }

}
