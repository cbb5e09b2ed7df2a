/*
 * Supplies bean builder tools with metadata for teltetix.Imap. It picks an icon by icon kind, and
 * each call to getPropertyDescriptors builds a fixed array of property descriptors. Each
 * descriptor binds a property name to named accessor methods on the cached Imap class, where null
 * stands for a missing reader or writer, and many descriptors are marked hidden. Editor classes
 * for three properties are loaded by name on first use and kept in static fields that all
 * instances share. classForName turns a missing class into an error instead of a checked
 * exception.
 */
package teltetix;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Describes teltetix.Imap to bean builder tools: its icons and its property list. Features not
 * overridden here keep SimpleBeanInfo's defaults.
 */
public class ImapBeanInfo extends SimpleBeanInfo {

   /**
    * Every instance reads the shared static cache, so later instances reuse the Class loaded by
    * the first. If teltetix.Imap cannot be loaded, construction fails with NoClassDefFoundError.
    */
   public Class imapClass = imapClassCache != null ? imapClassCache : (imapClassCache = classForName("teltetix.Imap"));

   /**
    * The static field is not synchronized, so two instances built at the same time may both run
    * classForName. Class.forName returns the same Class for the same loader, so this race only
    * repeats the lookup.
    */
   public static Class imapClassCache;

   /**
    * Each mono kind returns the color image of the same size: ICON_MONO_16x16 loads the same file
    * as ICON_COLOR_16x16, and the two 32-pixel kinds share a file too. loadImage resolves the path
    * against this class's package resources and returns null if the file is not found.
    */
   public Image getIcon(int iconKind) {
      switch (iconKind) {
      case BeanInfo.ICON_COLOR_16x16:
         return loadImage("img/gif16c/imap.gif");
      case BeanInfo.ICON_COLOR_32x32:
         return loadImage("img/gif32c/imap.gif");
      case BeanInfo.ICON_MONO_16x16:
         return loadImage("img/gif16c/imap.gif");
      case BeanInfo.ICON_MONO_32x32:
         return loadImage("img/gif32c/imap.gif");
      }

      // Any value outside the four BeanInfo icon constants ends up here, and null tells the caller
      // that no icon is available.
      return null;
   }

   /**
    * These are filled lazily by getPropertyDescriptors with the editor classes for About,
    * authMechanism and RuntimeLicense. They stay null until the first call and are then shared by
    * all instances.
    */
   public static Class aboutEditorClass;
   public static Class authMechanismEditorClass;
   public static Class runtimeLicenseEditorClass;

   /**
    * Builds new descriptors on every call, and only the editor classes are cached. The
    * PropertyDescriptor constructor checks each named method against imapClass. If any accessor is
    * renamed or removed, it throws IntrospectionException and the whole array is lost, not just
    * that one entry.
    */
   public PropertyDescriptor[] getPropertyDescriptors() {
      try {

         // About and RuntimeLicense get custom editor classes but no short description and no
         // hidden flag.
         PropertyDescriptor pdAbout =  new PropertyDescriptor("About", imapClass, "getAbout", "setAbout");
         // The conditional loads the editor class only while the static field is null, then reuses
         // it. A missing editor class throws NoClassDefFoundError, which the
         // IntrospectionException handler below does not catch.
         pdAbout.setPropertyEditorClass(aboutEditorClass != null ? aboutEditorClass : (aboutEditorClass = classForName("teltetix.ImapAboutPropertyEditor")));
         PropertyDescriptor runtimeLicense =  new PropertyDescriptor("RuntimeLicense", imapClass, "getRuntimeLicense", "setRuntimeLicense");
         runtimeLicense.setPropertyEditorClass(runtimeLicenseEditorClass != null ? runtimeLicenseEditorClass : (runtimeLicenseEditorClass = classForName("teltetix.ImapRuntimeLicensePropertyEditor")));

         // Each descriptor from here on follows the same steps: build it from a reader name and a
         // writer name, set its tooltip text with setShortDescription, and call setHidden(true)
         // where the property is kept out of the default view.
         PropertyDescriptor authMechanism =  new PropertyDescriptor("authMechanism", imapClass, "getAuthMechanism", "setAuthMechanism");
         authMechanism.setShortDescription("The authentication mechanism to be used when connecting to the mail server.");
         authMechanism.setPropertyEditorClass(authMechanismEditorClass != null ? authMechanismEditorClass : (authMechanismEditorClass = classForName("teltetix.ImapAuthMechanismPropertyEditor")));
         PropertyDescriptor autoDecodeParts =  new PropertyDescriptor("autoDecodeParts", imapClass, "isAutoDecodeParts", "setAutoDecodeParts");
         autoDecodeParts.setShortDescription("Determines whether to automatically decode message parts.");
         // A null reader name makes command write-only, and the constructor accepts this as long
         // as setCommand exists on Imap.
         PropertyDescriptor command =  new PropertyDescriptor("command", imapClass, null, "setCommand");
         command.setShortDescription("Can be used to send additional commands directly to the server.");
         command.setHidden(true);
         PropertyDescriptor connected =  new PropertyDescriptor("connected", imapClass, "isConnected", "setConnected");
         connected.setShortDescription("Shows whether the component is connected.");
         connected.setHidden(true);
         PropertyDescriptor endByte =  new PropertyDescriptor("endByte", imapClass, "getEndByte", "setEndByte");
         endByte.setShortDescription("The byte index of the position where the transfer should end.");
         endByte.setHidden(true);
         PropertyDescriptor firewall =  new PropertyDescriptor("firewall", imapClass, "getFirewall", "setFirewall");
         firewall.setShortDescription("A set of properties related to firewall access.");
         // A null writer name makes idle read-only. lastReply, mailboxFlags, messageCount and most
         // of the message getters below follow the same pattern.
         PropertyDescriptor idle =  new PropertyDescriptor("idle", imapClass, "isIdle", null);
         idle.setShortDescription("The current status of the component.");
         PropertyDescriptor lastReply =  new PropertyDescriptor("lastReply", imapClass, "getLastReply", null);
         lastReply.setShortDescription("The last reply from the server.");
         PropertyDescriptor localFile =  new PropertyDescriptor("localFile", imapClass, "getLocalFile", "setLocalFile");
         localFile.setShortDescription("The path to a local file for downloading the message body.  If the file exists, it is overwritten (optional).");
         PropertyDescriptor localHost =  new PropertyDescriptor("localHost", imapClass, "getLocalHost", "setLocalHost");
         localHost.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");
         PropertyDescriptor mailbox =  new PropertyDescriptor("mailbox", imapClass, "getMailbox", "setMailbox");
         mailbox.setShortDescription("Name of the mailbox selected on the server.");
         PropertyDescriptor mailboxFlags =  new PropertyDescriptor("mailboxFlags", imapClass, "getMailboxFlags", null);
         mailboxFlags.setShortDescription("Defined flags in the selected mailbox.");
         mailboxFlags.setHidden(true);
         PropertyDescriptor mailboxList =  new PropertyDescriptor("mailboxList", imapClass, "getMailboxList", null);
         mailboxList.setShortDescription("Collection of mailboxes listed by the server.");
         mailboxList.setHidden(true);
         PropertyDescriptor mailPort =  new PropertyDescriptor("mailPort", imapClass, "getMailPort", "setMailPort");
         mailPort.setShortDescription("The port of the IMAP server (default is 143).");
         mailPort.setHidden(true);
         PropertyDescriptor mailServer =  new PropertyDescriptor("mailServer", imapClass, "getMailServer", "setMailServer");
         mailServer.setShortDescription("The name or address of the mail server (IMAP server).");
         PropertyDescriptor messageContentEncoding =  new PropertyDescriptor("messageContentEncoding", imapClass, "getMessageContentEncoding", null);
         messageContentEncoding.setShortDescription("The ContentEncoding of the selected message.");
         messageContentEncoding.setHidden(true);
         PropertyDescriptor messageContentType =  new PropertyDescriptor("messageContentType", imapClass, "getMessageContentType", null);
         messageContentType.setShortDescription("The ContentType of the message.");
         messageContentType.setHidden(true);
         PropertyDescriptor messageCount =  new PropertyDescriptor("messageCount", imapClass, "getMessageCount", null);
         messageCount.setShortDescription("The total number of messages on the Mailbox .");
         PropertyDescriptor messageDate =  new PropertyDescriptor("messageDate", imapClass, "getMessageDate", null);
         messageDate.setShortDescription("The time the message was created.");
         messageDate.setHidden(true);
         PropertyDescriptor messageDeliveryTime =  new PropertyDescriptor("messageDeliveryTime", imapClass, "getMessageDeliveryTime", null);
         messageDeliveryTime.setShortDescription("The time the message was delivered to the mail server.");
         messageDeliveryTime.setHidden(true);
         PropertyDescriptor messageFlags =  new PropertyDescriptor("messageFlags", imapClass, "getMessageFlags", "setMessageFlags");
         messageFlags.setShortDescription("Contains the flags of the current message.");
         messageFlags.setHidden(true);
         PropertyDescriptor messageFrom =  new PropertyDescriptor("messageFrom", imapClass, "getMessageFrom", null);
         messageFrom.setShortDescription("The address of the author of the message.");
         messageFrom.setHidden(true);
         PropertyDescriptor messageHeaders =  new PropertyDescriptor("messageHeaders", imapClass, "getMessageHeaders", null);
         messageHeaders.setShortDescription("Collection of RFC822-encoded headers of the message.");
         messageHeaders.setHidden(true);
         // messageHeadersString has a setter but messageHeaders is read-only, so among the bean
         // properties the headers can be set only through the string form.
         PropertyDescriptor messageHeadersString =  new PropertyDescriptor("messageHeadersString", imapClass, "getMessageHeadersString", "setMessageHeadersString");
         messageHeadersString.setShortDescription("String version of RFC822-encoded headers of the message.");
         messageHeadersString.setHidden(true);
         PropertyDescriptor messageId =  new PropertyDescriptor("messageId", imapClass, "getMessageId", null);
         messageId.setShortDescription("The message id of the current message.");
         messageId.setHidden(true);
         PropertyDescriptor messageInfo =  new PropertyDescriptor("messageInfo", imapClass, "getMessageInfo", null);
         messageInfo.setShortDescription("Collection of messages retrieved by FetchMessageInfo .");
         messageInfo.setHidden(true);
         PropertyDescriptor messageInReplyTo =  new PropertyDescriptor("messageInReplyTo", imapClass, "getMessageInReplyTo", null);
         messageInReplyTo.setShortDescription("The unique message ID of the message this one is in reply to.");
         messageInReplyTo.setHidden(true);
         PropertyDescriptor messageNetId =  new PropertyDescriptor("messageNetId", imapClass, "getMessageNetId", null);
         messageNetId.setShortDescription("The globally unique id of the message.");
         messageNetId.setHidden(true);
         PropertyDescriptor messageParts =  new PropertyDescriptor("messageParts", imapClass, "getMessageParts", null);
         messageParts.setShortDescription("Collection of message parts collected by FetchMessageInfo .");
         messageParts.setHidden(true);
         PropertyDescriptor messageRecipients =  new PropertyDescriptor("messageRecipients", imapClass, "getMessageRecipients", null);
         messageRecipients.setShortDescription("Collection of recipients for the current message.");
         messageRecipients.setHidden(true);
         PropertyDescriptor messageReplyTo =  new PropertyDescriptor("messageReplyTo", imapClass, "getMessageReplyTo", null);
         messageReplyTo.setShortDescription("Email address(s) where replies to the message should be sent.");
         messageReplyTo.setHidden(true);
         PropertyDescriptor messageSender =  new PropertyDescriptor("messageSender", imapClass, "getMessageSender", null);
         messageSender.setShortDescription("The address of the sender of the message.");
         messageSender.setHidden(true);
         PropertyDescriptor messageSet =  new PropertyDescriptor("messageSet", imapClass, "getMessageSet", "setMessageSet");
         messageSet.setShortDescription("The set of messages to operate on.");
         PropertyDescriptor messageSize =  new PropertyDescriptor("messageSize", imapClass, "getMessageSize", null);
         messageSize.setShortDescription("The size of the selected message.");
         messageSize.setHidden(true);
         PropertyDescriptor messageSubject =  new PropertyDescriptor("messageSubject", imapClass, "getMessageSubject", null);
         messageSubject.setShortDescription("The subject of the message.");
         messageSubject.setHidden(true);
         PropertyDescriptor messageText =  new PropertyDescriptor("messageText", imapClass, "getMessageText", "setMessageText");
         messageText.setShortDescription("The body of the retrieved message");
         messageText.setHidden(true);
         PropertyDescriptor password =  new PropertyDescriptor("password", imapClass, "getPassword", "setPassword");
         password.setShortDescription("The password used to authenticate to the MailServer .");
         PropertyDescriptor peekMode =  new PropertyDescriptor("peekMode", imapClass, "isPeekMode", "setPeekMode");
         peekMode.setShortDescription("When set to True, the message Seen flag is not changed during reading.");
         peekMode.setHidden(true);
         PropertyDescriptor recentMessageCount =  new PropertyDescriptor("recentMessageCount", imapClass, "getRecentMessageCount", null);
         recentMessageCount.setShortDescription("Number of new messages on the Mailbox .");
         PropertyDescriptor sortCriteria =  new PropertyDescriptor("sortCriteria", imapClass, "getSortCriteria", "setSortCriteria");
         sortCriteria.setShortDescription("Sort criteria to use for message retrieval operations.");
         PropertyDescriptor startByte =  new PropertyDescriptor("startByte", imapClass, "getStartByte", "setStartByte");
         startByte.setShortDescription("The byte index of the position where the transfer should start.");
         startByte.setHidden(true);
         PropertyDescriptor timeout =  new PropertyDescriptor("timeout", imapClass, "getTimeout", "setTimeout");
         timeout.setShortDescription("A timeout for the component.");
         // Reader names come from the arguments, not from the property name, so boolean properties
         // such as UIDMode name their is-prefixed getters explicitly.
         PropertyDescriptor UIDMode =  new PropertyDescriptor("UIDMode", imapClass, "isUIDMode", "setUIDMode");
         UIDMode.setShortDescription("If true, permanent message id-s are used instead of the default temporary id-s.");
         UIDMode.setHidden(true);
         PropertyDescriptor UIDValidity =  new PropertyDescriptor("UIDValidity", imapClass, "getUIDValidity", null);
         UIDValidity.setShortDescription("The UIDValidity parameter sent from the server in response to SelectMailbox command.");
         UIDValidity.setHidden(true);
         PropertyDescriptor user =  new PropertyDescriptor("user", imapClass, "getUser", "setUser");
         user.setShortDescription("The user name used to authenticate to the MailServer .");


         // This array holds forty-seven descriptors in the order given here. pdAbout and
         // runtimeLicense are built first but placed last. A descriptor built above but left out
         // of this list is never returned.
         return new PropertyDescriptor[] {
               authMechanism, autoDecodeParts, command, connected, endByte, firewall, idle, lastReply, localFile, localHost, mailbox, mailboxFlags, mailboxList, mailPort, mailServer, messageContentEncoding, messageContentType, messageCount, messageDate, messageDeliveryTime, messageFlags, messageFrom, messageHeaders, messageHeadersString, messageId, messageInfo, messageInReplyTo, messageNetId, messageParts, messageRecipients, messageReplyTo, messageSender, messageSet, messageSize, messageSubject, messageText, password, peekMode, recentMessageCount, sortCriteria, startByte, timeout, UIDMode, UIDValidity, user, pdAbout, runtimeLicense

         };

      } catch (IntrospectionException e) {
         // Returning null lets the introspector fall back to automatic analysis of teltetix.Imap
         // instead of failing.
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Loads a class by name, rethrowing a missing class as NoClassDefFoundError.
    */
   public static Class classForName(String clsName) {
      // ClassNotFoundException is checked, so rethrowing it as the unchecked NoClassDefFoundError
      // lets this method be called inside field initializers and conditional expressions. Only the
      // message is carried over, not the cause.
      try {
         return Class.forName(clsName);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
