/*
 * Describes the elvovo.Imaps component to JavaBeans builder tools. getIcon maps a requested icon
 * kind to an image resource. getPropertyDescriptors builds one descriptor per exposed property: it
 * names the accessor methods on Imaps, attaches a short description, hides runtime-only properties
 * and sets custom editor classes on four of them. Classes are resolved by name through
 * classForName and cached in static fields, the Imaps class when an instance is constructed and
 * each editor class when descriptor building first reaches it. If any named accessor is missing,
 * the whole array is given up and null is returned.
 */
package elvovo;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * A customized {@link BeanInfo} for the Imaps component.
 */
public class ImapsBeanInfo extends SimpleBeanInfo {

  // Bean descriptor information.
  public Class beanClass = ImapsBeanInfo.imapsClassCache == null ? (ImapsBeanInfo.imapsClassCache = classForName("elvovo.Imaps")) : ImapsBeanInfo.imapsClassCache;

  /**
   * Shared by every instance through the beanClass initializer: the first ImapsBeanInfo resolves
   * elvovo.Imaps and stores it here, and later instances reuse the stored Class. If Imaps cannot
   * be found, constructing an ImapsBeanInfo fails with NoClassDefFoundError.
   */
  public static Class imapsClassCache;

  /**
   * These four editor-class fields stay null until getPropertyDescriptors reaches the matching
   * descriptor, which resolves the class and stores it so later calls skip the lookup. If an
   * IntrospectionException aborts an earlier descriptor, the later fields remain null.
   */
  public static Class aboutEditorClass;
  public static Class authMechanismEditorClass;
  public static Class runtimeLicenseEditorClass;
  public static Class sslStartModeEditorClass;

  /**
   * Returns the icon image of the requested kind.
   *
   * @param iconKind The kind of icon requested.
   * @return The icon image (16x16 color, 32x32 color, 16x16 mono, or 32x32 mono), or null for an unknown kind.
   */
  public Image getIcon(int iconKind) {
    // Starting from null means any kind other than the four BeanInfo constants returns null, which
    // a BeanInfo uses to report that no icon is available.
    Image img = null;
    switch (iconKind) {
      case BeanInfo.ICON_COLOR_16x16:
        // SimpleBeanInfo.loadImage resolves the path as a resource relative to this class and
        // yields null if the resource cannot be loaded, so a missing file also produces a null
        // icon.
        img = loadImage("img/gif16c/imaps.gif");
        break;
      case BeanInfo.ICON_COLOR_32x32:
        img = loadImage("img/gif32c/imaps.gif");
        break;
      // The mono kinds load the same resources as the color kind of the same size. For example,
      // ICON_MONO_32x32 and ICON_COLOR_32x32 both return img/gif32c/imaps.gif.
      case BeanInfo.ICON_MONO_16x16:
        img = loadImage("img/gif16c/imaps.gif");
        break;
      case BeanInfo.ICON_MONO_32x32:
        img = loadImage("img/gif32c/imaps.gif");
        break;
    }
    return img;
  }

  /**
   * Returns the property descriptors.
   *
   * @return The property descriptors for the component.
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
    // Every descriptor is built inside one try block. A PropertyDescriptor constructor throws
    // IntrospectionException when a named getter or setter is not found on beanClass with a
    // fitting signature, so renaming a single accessor on Imaps discards all descriptors, not just
    // that one.
    try {
      // Because the accessor names are passed explicitly, the property name is not used to derive
      // them. That lets names such as About, RuntimeLicense and the SSL and UID properties below
      // start with a capital letter without breaking the method lookup.
      PropertyDescriptor aboutPd = new PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
      // The conditional expression resolves the editor class once, stores it in its static field
      // and passes the stored Class to setPropertyEditorClass. A missing editor class raises
      // NoClassDefFoundError from classForName, and the IntrospectionException handler below does
      // not catch it.
      aboutPd.setPropertyEditorClass(aboutEditorClass == null ? (aboutEditorClass = classForName("elvovo.ImapsAboutPropertyEditor")) : aboutEditorClass);

      PropertyDescriptor runtimeLicensePd = new PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense");
      runtimeLicensePd.setPropertyEditorClass(ImapsBeanInfo.runtimeLicenseEditorClass == null ? (ImapsBeanInfo.runtimeLicenseEditorClass = classForName("elvovo.ImapsRuntimeLicensePropertyEditor")) : ImapsBeanInfo.runtimeLicenseEditorClass);

      PropertyDescriptor authMechanismPd = new PropertyDescriptor("authMechanism", beanClass, "getAuthMechanism", "setAuthMechanism");
      authMechanismPd.setShortDescription("The authentication mechanism to be used when connecting to the mail server.");
      authMechanismPd.setPropertyEditorClass(authMechanismEditorClass == null ? (authMechanismEditorClass = classForName("elvovo.ImapsAuthMechanismPropertyEditor")) : authMechanismEditorClass);

      // Boolean properties here name an is-prefixed getter, and so do connected, idle, peekMode
      // and UIDMode. The constructor checks that the getter takes no arguments and that the setter
      // takes one argument of the property's type.
      PropertyDescriptor autoDecodePartsPd = new PropertyDescriptor("autoDecodeParts", beanClass, "isAutoDecodeParts", "setAutoDecodeParts");
      autoDecodePartsPd.setShortDescription("Determines whether to automatically decode message parts.");

      // With a null read method, command is write-only: a tool can assign it but has no getter to
      // read the value back.
      PropertyDescriptor commandPd = new PropertyDescriptor("command", beanClass, null, "setCommand");
      commandPd.setShortDescription("Can be used to send additional commands directly to the server.");
      // Hidden properties are intended for programmatic use, and tools normally leave them off
      // property sheets. Here they cover runtime state such as connected and the message fields,
      // and also settings such as mailPort, peekMode and UIDMode.
      commandPd.setHidden(true);

      PropertyDescriptor connectedPd = new PropertyDescriptor("connected", beanClass, "isConnected", "setConnected");
      connectedPd.setShortDescription("Shows whether the component is connected.");
      connectedPd.setHidden(true);

      PropertyDescriptor endBytePd = new PropertyDescriptor("endByte", beanClass, "getEndByte", "setEndByte");
      endBytePd.setShortDescription("The byte index of the position where the transfer should end.");
      endBytePd.setHidden(true);

      PropertyDescriptor firewallPd = new PropertyDescriptor("firewall", beanClass, "getFirewall", "setFirewall");
      firewallPd.setShortDescription("A set of properties related to firewall access.");

      // A null write method makes idle read-only. The same pattern applies to every descriptor
      // below that passes null as its setter, such as lastReply, messageCount and SSLServerCert,
      // so tools can display these values but not edit them.
      PropertyDescriptor idlePd = new PropertyDescriptor("idle", beanClass, "isIdle", null);
      idlePd.setShortDescription("The current status of the component.");

      PropertyDescriptor lastReplyPd = new PropertyDescriptor("lastReply", beanClass, "getLastReply", null);
      lastReplyPd.setShortDescription("The last reply from the server.");

      PropertyDescriptor localFilePd = new PropertyDescriptor("localFile", beanClass, "getLocalFile", "setLocalFile");
      localFilePd.setShortDescription("The path to a local file for downloading the message body.  If the file exists, it is overwritten (optional).");

      PropertyDescriptor localHostPd = new PropertyDescriptor("localHost", beanClass, "getLocalHost", "setLocalHost");
      localHostPd.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");

      PropertyDescriptor mailboxPd = new PropertyDescriptor("mailbox", beanClass, "getMailbox", "setMailbox");
      mailboxPd.setShortDescription("Name of the mailbox selected on the server.");

      PropertyDescriptor mailboxFlagsPd = new PropertyDescriptor("mailboxFlags", beanClass, "getMailboxFlags", null);
      mailboxFlagsPd.setShortDescription("Defined flags in the selected mailbox.");
      mailboxFlagsPd.setHidden(true);

      PropertyDescriptor mailboxListPd = new PropertyDescriptor("mailboxList", beanClass, "getMailboxList", null);
      mailboxListPd.setShortDescription("Collection of mailboxes listed by the server.");
      mailboxListPd.setHidden(true);

      PropertyDescriptor mailPortPd = new PropertyDescriptor("mailPort", beanClass, "getMailPort", "setMailPort");
      mailPortPd.setShortDescription("The port of the IMAP server (default is 143).");
      mailPortPd.setHidden(true);

      PropertyDescriptor mailServerPd = new PropertyDescriptor("mailServer", beanClass, "getMailServer", "setMailServer");
      mailServerPd.setShortDescription("The name or address of the mail server (IMAP server).");

      PropertyDescriptor messageContentEncodingPd = new PropertyDescriptor("messageContentEncoding", beanClass, "getMessageContentEncoding", null);
      messageContentEncodingPd.setShortDescription("The ContentEncoding of the selected message.");
      messageContentEncodingPd.setHidden(true);

      PropertyDescriptor messageContentTypePd = new PropertyDescriptor("messageContentType", beanClass, "getMessageContentType", null);
      messageContentTypePd.setShortDescription("The ContentType of the message.");
      messageContentTypePd.setHidden(true);

      PropertyDescriptor messageCountPd = new PropertyDescriptor("messageCount", beanClass, "getMessageCount", null);
      messageCountPd.setShortDescription("The total number of messages on the Mailbox.");

      PropertyDescriptor messageDatePd = new PropertyDescriptor("messageDate", beanClass, "getMessageDate", null);
      messageDatePd.setShortDescription("The time the message was created.");
      messageDatePd.setHidden(true);

      PropertyDescriptor messageDeliveryTimePd = new PropertyDescriptor("messageDeliveryTime", beanClass, "getMessageDeliveryTime", null);
      messageDeliveryTimePd.setShortDescription("The time the message was delivered to the mail server.");
      messageDeliveryTimePd.setHidden(true);

      // messageFlags, messageHeadersString and messageText are the message properties that also
      // have setters. The other message descriptors pass null and are read-only.
      PropertyDescriptor messageFlagsPd = new PropertyDescriptor("messageFlags", beanClass, "getMessageFlags", "setMessageFlags");
      messageFlagsPd.setShortDescription("Contains the flags of the current message.");
      messageFlagsPd.setHidden(true);

      PropertyDescriptor messageFromPd = new PropertyDescriptor("messageFrom", beanClass, "getMessageFrom", null);
      messageFromPd.setShortDescription("The address of the author of the message.");
      messageFromPd.setHidden(true);

      PropertyDescriptor messageHeadersPd = new PropertyDescriptor("messageHeaders", beanClass, "getMessageHeaders", null);
      messageHeadersPd.setShortDescription("Collection of RFC822-encoded headers of the message.");
      messageHeadersPd.setHidden(true);

      PropertyDescriptor messageHeadersStringPd = new PropertyDescriptor("messageHeadersString", beanClass, "getMessageHeadersString", "setMessageHeadersString");
      messageHeadersStringPd.setShortDescription("String version of RFC822-encoded headers of the message.");
      messageHeadersStringPd.setHidden(true);

      PropertyDescriptor messageIdPd = new PropertyDescriptor("messageId", beanClass, "getMessageId", null);
      messageIdPd.setShortDescription("The message id of the current message.");
      messageIdPd.setHidden(true);

      PropertyDescriptor messageInfoPd = new PropertyDescriptor("messageInfo", beanClass, "getMessageInfo", null);
      messageInfoPd.setShortDescription("Collection of messages retrieved by FetchMessageInfo.");
      messageInfoPd.setHidden(true);

      PropertyDescriptor messageInReplyToPd = new PropertyDescriptor("messageInReplyTo", beanClass, "getMessageInReplyTo", null);
      messageInReplyToPd.setShortDescription("The unique message ID of the message this one is in reply to.");
      messageInReplyToPd.setHidden(true);

      PropertyDescriptor messageNetIdPd = new PropertyDescriptor("messageNetId", beanClass, "getMessageNetId", null);
      messageNetIdPd.setShortDescription("The globally unique id of the message.");
      messageNetIdPd.setHidden(true);

      PropertyDescriptor messagePartsPd = new PropertyDescriptor("messageParts", beanClass, "getMessageParts", null);
      messagePartsPd.setShortDescription("Collection of message parts collected by FetchMessageInfo.");
      messagePartsPd.setHidden(true);

      PropertyDescriptor messageRecipientsPd = new PropertyDescriptor("messageRecipients", beanClass, "getMessageRecipients", null);
      messageRecipientsPd.setShortDescription("Collection of recipients for the current message.");
      messageRecipientsPd.setHidden(true);

      PropertyDescriptor messageReplyToPd = new PropertyDescriptor("messageReplyTo", beanClass, "getMessageReplyTo", null);
      messageReplyToPd.setShortDescription("Email address(s) where replies to the message should be sent.");
      messageReplyToPd.setHidden(true);

      PropertyDescriptor messageSenderPd = new PropertyDescriptor("messageSender", beanClass, "getMessageSender", null);
      messageSenderPd.setShortDescription("The address of the sender of the message.");
      messageSenderPd.setHidden(true);

      // messageSet stays visible, unlike most message properties, because it is a writable input
      // that selects which messages later operations act on.
      PropertyDescriptor messageSetPd = new PropertyDescriptor("messageSet", beanClass, "getMessageSet", "setMessageSet");
      messageSetPd.setShortDescription("The set of messages to operate on.");

      PropertyDescriptor messageSizePd = new PropertyDescriptor("messageSize", beanClass, "getMessageSize", null);
      messageSizePd.setShortDescription("The size of the selected message.");
      messageSizePd.setHidden(true);

      PropertyDescriptor messageSubjectPd = new PropertyDescriptor("messageSubject", beanClass, "getMessageSubject", null);
      messageSubjectPd.setShortDescription("The subject of the message.");
      messageSubjectPd.setHidden(true);

      PropertyDescriptor messageTextPd = new PropertyDescriptor("messageText", beanClass, "getMessageText", "setMessageText");
      messageTextPd.setShortDescription("The body of the retrieved message");
      messageTextPd.setHidden(true);

      PropertyDescriptor passwordPd = new PropertyDescriptor("password", beanClass, "getPassword", "setPassword");
      passwordPd.setShortDescription("The password used to authenticate to the MailServer.");

      PropertyDescriptor peekModePd = new PropertyDescriptor("peekMode", beanClass, "isPeekMode", "setPeekMode");
      peekModePd.setShortDescription("When set to True, the message Seen flag is not changed during reading.");
      peekModePd.setHidden(true);

      PropertyDescriptor recentMessageCountPd = new PropertyDescriptor("recentMessageCount", beanClass, "getRecentMessageCount", null);
      recentMessageCountPd.setShortDescription("Number of new messages in the Mailbox.");

      PropertyDescriptor sortCriteriaPd = new PropertyDescriptor("sortCriteria", beanClass, "getSortCriteria", "setSortCriteria");
      sortCriteriaPd.setShortDescription("Sort criteria to use for message retrieval operations.");

      // SSLAcceptServerCert and SSLCert are read-write, while SSLServerCert below has only a
      // getter, because it reflects the certificate from the last connection rather than a
      // setting.
      PropertyDescriptor sslAcceptServerCertPd = new PropertyDescriptor("SSLAcceptServerCert", beanClass, "getSSLAcceptServerCert", "setSSLAcceptServerCert");
      sslAcceptServerCertPd.setShortDescription("Instructs the component to unconditionally accept the server certificate that matches the supplied certificate.");

      PropertyDescriptor sslCertPd = new PropertyDescriptor("SSLCert", beanClass, "getSSLCert", "setSSLCert");
      sslCertPd.setShortDescription("The certificate to be used during SSL negotiation.");

      PropertyDescriptor sslServerCertPd = new PropertyDescriptor("SSLServerCert", beanClass, "getSSLServerCert", null);
      sslServerCertPd.setShortDescription("The server certificate for the last established connection.");

      PropertyDescriptor sslStartModePd = new PropertyDescriptor("SSLStartMode", beanClass, "getSSLStartMode", "setSSLStartMode");
      sslStartModePd.setShortDescription("Determines how the component starts the SSL negotiation.");
      // SSLStartMode is the fourth property with a custom editor, resolved and cached the same way
      // as the editors for About, RuntimeLicense and authMechanism.
      sslStartModePd.setPropertyEditorClass(sslStartModeEditorClass == null ? (sslStartModeEditorClass = classForName("elvovo.ImapsSSLStartModePropertyEditor")) : sslStartModeEditorClass);

      // startByte and endByte are a pair of hidden read-write properties that bound a transfer by
      // byte index.
      PropertyDescriptor startBytePd = new PropertyDescriptor("startByte", beanClass, "getStartByte", "setStartByte");
      startBytePd.setShortDescription("The byte index of the position where the transfer should start.");
      startBytePd.setHidden(true);

      PropertyDescriptor timeoutPd = new PropertyDescriptor("timeout", beanClass, "getTimeout", "setTimeout");
      timeoutPd.setShortDescription("A timeout for the component.");

      PropertyDescriptor uidModePd = new PropertyDescriptor("UIDMode", beanClass, "isUIDMode", "setUIDMode");
      uidModePd.setShortDescription("If true, permanent message id-s are used instead of the default temporary id-s.");
      uidModePd.setHidden(true);

      PropertyDescriptor uidValidityPd = new PropertyDescriptor("UIDValidity", beanClass, "getUIDValidity", null);
      uidValidityPd.setShortDescription("The UIDValidity parameter sent from the server in response to SelectMailbox command.");
      uidValidityPd.setHidden(true);

      PropertyDescriptor userPd = new PropertyDescriptor("user", beanClass, "getUser", "setUser");
      userPd.setShortDescription("The user name used to authenticate to the MailServer.");

      // About and RuntimeLicense are listed last.
      return new PropertyDescriptor[] {
        authMechanismPd, autoDecodePartsPd, commandPd, connectedPd, endBytePd,
        firewallPd, idlePd, lastReplyPd, localFilePd, localHostPd, mailboxPd, mailboxFlagsPd,
        mailboxListPd, mailPortPd, mailServerPd, messageContentEncodingPd, messageContentTypePd, messageCountPd, messageDatePd,
        messageDeliveryTimePd, messageFlagsPd, messageFromPd, messageHeadersPd, messageHeadersStringPd, messageIdPd, messageInfoPd,
        messageInReplyToPd, messageNetIdPd, messagePartsPd, messageRecipientsPd, messageReplyToPd, messageSenderPd, messageSetPd,
        messageSizePd, messageSubjectPd, messageTextPd, passwordPd, peekModePd, recentMessageCountPd, sortCriteriaPd,
        sslAcceptServerCertPd, sslCertPd, sslServerCertPd, sslStartModePd, startBytePd, timeoutPd, uidModePd,
        uidValidityPd, userPd, aboutPd, runtimeLicensePd
      };
    }
    catch (IntrospectionException ex) {
      // After the stack trace is printed, null is returned. For a BeanInfo, a null descriptor
      // array tells the Introspector to discover the properties by reflection instead, so tools
      // then see the Imaps getter and setter pairs without these descriptions, hidden flags or
      // custom editors.
      ex.printStackTrace();
      return null;
    }
  }

  /**
   * Class.forName with one argument uses the class loader that defined ImapsBeanInfo. Turning the
   * checked ClassNotFoundException into an unchecked NoClassDefFoundError with the same message
   * lets this helper be called from field initializers and inline conditionals without a try
   * block.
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
