/*
 * Describes the Pop bean to the JavaBeans Introspector and to builder tools. getIcon maps an icon
 * kind to a GIF resource path. getPropertyDescriptors builds one descriptor per exposed property
 * and attaches short descriptions, hidden flags and, for three properties, editor classes. Classes
 * are resolved by name through class$ and kept in public static fields, so a lookup that succeeds
 * is not repeated. The beanClass field initializer runs at construction, so beanClass is set
 * before getPropertyDescriptors can use it.
 */
package teltetix;

import java.awt.Image;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Bean metadata for teltetix.Pop. It supplies the icons and an explicit property list, so builder
 * tools don't discover properties by plain reflection.
 */
public class PopBeanInfo extends SimpleBeanInfo {

  /**
   * Resolves teltetix.Pop once into the shared static cache, and later instances reuse it. If the
   * class is absent, NoClassDefFoundError is thrown while this bean info is being constructed.
   */
  public Class beanClass
    = popClassCache != null ? popClassCache : (popClassCache = class$("teltetix.Pop"));

  /**
   * Stays null until the first PopBeanInfo is constructed. From then on, beanClass's initializer
   * in every later instance reads this shared value instead of calling class$ again.
   */
  static public Class popClassCache = null;
  /**
   * The editor class caches are filled lazily on the first getPropertyDescriptors call. If class$
   * throws, the assignment never happens and the field stays null, so the next call retries the
   * lookup.
   */
  static public Class aboutEditorClass = null;
  static public Class authMechanismEditorClass = null;
  static public Class runtimeLicenseEditorClass = null;



  /**
   * Builds the resource path from the icon size only. 16x16 kinds give img/gif16c/pop.gif and
   * 32x32 kinds give img/gif32c/pop.gif, so a mono request returns the same image as the color
   * request of that size. SimpleBeanInfo.loadImage resolves the path relative to this class and
   * returns null if the image can't be loaded.
   */
  public Image getIcon(int type) {
    String iconPath = "img/gif";
    String imgName = null;
    switch(type) {
      case ICON_COLOR_16x16:
        iconPath += "16c";
        imgName = "pop.gif";
        break;
      case ICON_COLOR_32x32:
        iconPath += "32c";
        imgName = "pop.gif";
        break;
      case ICON_MONO_16x16:
        iconPath += "16c";
        imgName = "pop.gif";
        break;
      case ICON_MONO_32x32:
        iconPath += "32c";
        imgName = "pop.gif";
        break;
      // Any other type value yields null, meaning no icon is available for that kind.
      default:
        return null; // not supported
    }
    return loadImage(iconPath + "/" + imgName);
  }


  /**
   * Each named accessor is checked against beanClass when its descriptor is built. If any one is
   * missing or has the wrong signature, IntrospectionException jumps to the catch and the whole
   * array is lost, not just that property. Passing null as the read or write method name makes a
   * property write-only or read-only. A missing editor class raises NoClassDefFoundError from
   * class$. That is an Error, so this catch does not intercept it and it propagates to the caller.
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      PropertyDescriptor _AboutDescription = new PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
      _AboutDescription.setPropertyEditorClass((aboutEditorClass != null) ? aboutEditorClass : (aboutEditorClass = class$("teltetix.PopAboutPropertyEditor"))); // this line of code implies dependency on a PropertyEditor

      PropertyDescriptor _RuntimeLicenseDescription = new PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense");
      _RuntimeLicenseDescription.setPropertyEditorClass((runtimeLicenseEditorClass != null) ? runtimeLicenseEditorClass : (runtimeLicenseEditorClass = class$("teltetix.PopRuntimeLicensePropertyEditor"))); // this line of code implies dependency on a PropertyEditor

      // authMechanism is the only property here with both a short description and a custom editor;
      // About and RuntimeLicense get editors but no description.
      PropertyDescriptor _authMechanismDescription = new PropertyDescriptor("authMechanism", beanClass, "getAuthMechanism", "setAuthMechanism");
      _authMechanismDescription.setShortDescription("The authentication mechanism to be used when connecting to the mail server.");
      _authMechanismDescription.setPropertyEditorClass((authMechanismEditorClass != null) ? authMechanismEditorClass : (authMechanismEditorClass = class$("teltetix.PopAuthMechanismPropertyEditor"))); // this line of code implies dependency on a PropertyEditor

      // No read method is given, so command is write-only. Tools can set it but never read back a
      // current value, and it is also flagged hidden.
      PropertyDescriptor _commandDescription = new PropertyDescriptor("command", beanClass, null, "setCommand");
      _commandDescription.setShortDescription("Can be used to send additional commands directly to the server.");
      _commandDescription.setHidden(true);

      // The descriptor names isConnected exactly, so a boolean getter renamed on Pop makes this
      // constructor throw and empties the whole descriptor list.
      PropertyDescriptor _connectedDescription = new PropertyDescriptor("connected", beanClass, "isConnected", "setConnected");
      _connectedDescription.setShortDescription("Shows whether the component is connected.");
      _connectedDescription.setHidden(true);

      PropertyDescriptor _firewallDescription = new PropertyDescriptor("firewall", beanClass, "getFirewall", "setFirewall");
      _firewallDescription.setShortDescription("A set of properties related to firewall access.");

      // The null write method makes idle read-only. The same pattern holds for lastReply,
      // totalSize and every message* property except messageNumber.
      PropertyDescriptor _idleDescription = new PropertyDescriptor("idle", beanClass, "isIdle", null);
      _idleDescription.setShortDescription("The current status of the component.");

      PropertyDescriptor _includeHeadersDescription = new PropertyDescriptor("includeHeaders", beanClass, "isIncludeHeaders", "setIncludeHeaders");
      _includeHeadersDescription.setShortDescription("Instructs the component to include the headers in the MessageText and LocalFile .");

      PropertyDescriptor _lastReplyDescription = new PropertyDescriptor("lastReply", beanClass, "getLastReply", null);
      _lastReplyDescription.setShortDescription("The last reply from the server.");

      PropertyDescriptor _localFileDescription = new PropertyDescriptor("localFile", beanClass, "getLocalFile", "setLocalFile");
      _localFileDescription.setShortDescription("The path to a local file for downloading the message body.  If the file exists, it is overwritten. (optional)");

      PropertyDescriptor _localHostDescription = new PropertyDescriptor("localHost", beanClass, "getLocalHost", "setLocalHost");
      _localHostDescription.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");

      // mailPort stays readable and writable but is hidden. It is one of four hidden properties
      // here, with command, connected and messageRecipients.
      PropertyDescriptor _mailPortDescription = new PropertyDescriptor("mailPort", beanClass, "getMailPort", "setMailPort");
      _mailPortDescription.setShortDescription("The server port for POP (default 110).");
      _mailPortDescription.setHidden(true);

      PropertyDescriptor _mailServerDescription = new PropertyDescriptor("mailServer", beanClass, "getMailServer", "setMailServer");
      _mailServerDescription.setShortDescription("The name or address of a mail server (internet post office server).");

      PropertyDescriptor _maxLinesDescription = new PropertyDescriptor("maxLines", beanClass, "getMaxLines", "setMaxLines");
      _maxLinesDescription.setShortDescription("The maximum number of message lines besides headers to retrieve.");

      PropertyDescriptor _messageCcDescription = new PropertyDescriptor("messageCc", beanClass, "getMessageCc", null);
      _messageCcDescription.setShortDescription("The value of the Cc header of the last retrieved message.");

      PropertyDescriptor _messageCountDescription = new PropertyDescriptor("messageCount", beanClass, "getMessageCount", null);
      _messageCountDescription.setShortDescription("The number of messages waiting in the mailbox.");

      PropertyDescriptor _messageDateDescription = new PropertyDescriptor("messageDate", beanClass, "getMessageDate", null);
      _messageDateDescription.setShortDescription("The value of the Date: header of the last retrieved message.");

      PropertyDescriptor _messageFromDescription = new PropertyDescriptor("messageFrom", beanClass, "getMessageFrom", null);
      _messageFromDescription.setShortDescription("The value of the From header of the last retrieved message.");

      PropertyDescriptor _messageHeadersDescription = new PropertyDescriptor("messageHeaders", beanClass, "getMessageHeaders", null);
      _messageHeadersDescription.setShortDescription("Collection of the message headers as retrieved from the server.");

      PropertyDescriptor _messageHeadersStringDescription = new PropertyDescriptor("messageHeadersString", beanClass, "getMessageHeadersString", null);
      _messageHeadersStringDescription.setShortDescription("A string representation of the full headers of the message as retrieved from the server.");

      // messageNumber is the only message* property given a setter; the other message* descriptors
      // pass null for the write method.
      PropertyDescriptor _messageNumberDescription = new PropertyDescriptor("messageNumber", beanClass, "getMessageNumber", "setMessageNumber");
      _messageNumberDescription.setShortDescription("Current (selected) message.");

      PropertyDescriptor _messageRecipientsDescription = new PropertyDescriptor("messageRecipients", beanClass, "getMessageRecipients", null);
      _messageRecipientsDescription.setShortDescription("A collection of recipients for the current message.");
      _messageRecipientsDescription.setHidden(true);

      PropertyDescriptor _messageReplyToDescription = new PropertyDescriptor("messageReplyTo", beanClass, "getMessageReplyTo", null);
      _messageReplyToDescription.setShortDescription("The value of the Reply-To header of the last retrieved message.");

      PropertyDescriptor _messageSizeDescription = new PropertyDescriptor("messageSize", beanClass, "getMessageSize", null);
      _messageSizeDescription.setShortDescription("The size in bytes of the current message.");

      PropertyDescriptor _messageSubjectDescription = new PropertyDescriptor("messageSubject", beanClass, "getMessageSubject", null);
      _messageSubjectDescription.setShortDescription("The value of the Subject header of the last retrieved message.");

      PropertyDescriptor _messageTextDescription = new PropertyDescriptor("messageText", beanClass, "getMessageText", null);
      _messageTextDescription.setShortDescription("The full text of the message as retrieved from the server.");

      PropertyDescriptor _messageToDescription = new PropertyDescriptor("messageTo", beanClass, "getMessageTo", null);
      _messageToDescription.setShortDescription("The value of the To header of the last retrieved message.");

      PropertyDescriptor _messageUIDDescription = new PropertyDescriptor("messageUID", beanClass, "getMessageUID", null);
      _messageUIDDescription.setShortDescription("The unique id of the message as specified by the server.");

      PropertyDescriptor _passwordDescription = new PropertyDescriptor("password", beanClass, "getPassword", "setPassword");
      _passwordDescription.setShortDescription("The password for the mailbox user.");

      PropertyDescriptor _timeoutDescription = new PropertyDescriptor("timeout", beanClass, "getTimeout", "setTimeout");
      _timeoutDescription.setShortDescription("A timeout for the component.");

      PropertyDescriptor _totalSizeDescription = new PropertyDescriptor("totalSize", beanClass, "getTotalSize", null);
      _totalSizeDescription.setShortDescription("Cumulative size in bytes of messages in the mailbox (including headers).");

      PropertyDescriptor _userDescription = new PropertyDescriptor("user", beanClass, "getUser", "setUser");
      _userDescription.setShortDescription("The user id for the mailbox.");

      // Every descriptor built above appears here exactly once, 32 in all: 30 in alphabetical
      // order, then About and RuntimeLicense.
      return new PropertyDescriptor[] { 
            _authMechanismDescription,
            _commandDescription,
            _connectedDescription,
            _firewallDescription,
            _idleDescription,
            _includeHeadersDescription,
            _lastReplyDescription,
            _localFileDescription,
            _localHostDescription,
            _mailPortDescription,
            _mailServerDescription,
            _maxLinesDescription,
            _messageCcDescription,
            _messageCountDescription,
            _messageDateDescription,
            _messageFromDescription,
            _messageHeadersDescription,
            _messageHeadersStringDescription,
            _messageNumberDescription,
            _messageRecipientsDescription,
            _messageReplyToDescription,
            _messageSizeDescription,
            _messageSubjectDescription,
            _messageTextDescription,
            _messageToDescription,
            _messageUIDDescription,
            _passwordDescription,
            _timeoutDescription,
            _totalSizeDescription,
            _userDescription,
            _AboutDescription,
            _RuntimeLicenseDescription,
         };
    } catch (IntrospectionException ex) {
      // SimpleBeanInfo allows a null result, which tells the Introspector to fall back to
      // automatic analysis. Any single bad accessor therefore drops all the descriptions, hidden
      // flags and editors defined here.
      ex.printStackTrace();
      return null;
    }
  }


  /**
   * Resolves a class through Class.forName with this class's loader. It converts the checked
   * ClassNotFoundException into NoClassDefFoundError, which carries the same message. That lets
   * the lookup sit inside field initializers and conditional expressions without a throws clause.
   */
  public static Class class$(String s) {
    try { return Class.forName(s); }
    catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
  }

}
