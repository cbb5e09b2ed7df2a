/*
 * Describes the Htmlmailer bean to JavaBeans builder tools: which icon to show and an explicit
 * list of properties, each with a short description, a hidden flag or a custom editor class. The
 * constructor resolves the bean class once and keeps it in a static field, so later instances skip
 * the lookup. getPropertyDescriptors builds every descriptor against that class and loads each
 * editor class on first use through loadClass, caching it in its own static field. Because a
 * BeanInfo that returns descriptors replaces reflection, only the properties named here are shown
 * to a tool.
 */
package teltetix;

import java.awt.Image;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * BeanInfo for teltetix.Htmlmailer that builder tools read instead of reflecting on the class. The
 * static Class fields are filled on first use and then reused by every instance.
 */
public class HtmlmailerBeanInfo extends SimpleBeanInfo {
	/**
	 * Set only by the constructor and read by getPropertyDescriptors, which needs it to find every
	 * named getter and setter.
	 */
	public Class beanClass;
	/**
	 * These static caches stay null until the first lookup of their class, then are shared by all
	 * instances. The check-and-assign on each one is not synchronized, so two threads may each
	 * load the same class.
	 */
	public static Class htmlmailerClass;
	public static Class aboutEditorClass;
	public static Class authMechanismEditorClass;
	public static Class importanceEditorClass;
	public static Class priorityEditorClass;
	public static Class runtimeLicenseEditorClass;
	public static Class sensitivityEditorClass;

	/**
	 * After construction, beanClass is the Htmlmailer class, whether it came from the cache or
	 * from a fresh Class.forName.
	 */
	public HtmlmailerBeanInfo() {
		// Fails with NoClassDefFoundError, not IntrospectionException, if teltetix.Htmlmailer
		// cannot be loaded.
		beanClass = htmlmailerClass != null ? htmlmailerClass : (htmlmailerClass = loadClass("teltetix.Htmlmailer"));
	}

	/**
	 * Monochrome requests reuse the colour images of the same size. loadImage resolves each path
	 * relative to this class's location, and it returns null if the resource is absent.
	 */
	public Image getIcon(int iconType) {
		switch (iconType) {
			case ICON_COLOR_16x16:
				return loadImage("img/gif16c/htmlmailer.gif");
			case ICON_COLOR_32x32:
				return loadImage("img/gif32c/htmlmailer.gif");
			// ICON_MONO_16x16 shares the gif16c file with ICON_COLOR_16x16, so a tool asking for
			// either gets the same image.
			case ICON_MONO_16x16:
				return loadImage("img/gif16c/htmlmailer.gif");
			case ICON_MONO_32x32:
				return loadImage("img/gif32c/htmlmailer.gif");
		}
		// Any iconType outside the four constants gives null, which tells the tool that no icon is
		// available.
		return null;
	}

	/**
	 * Each PropertyDescriptor constructor looks up the named methods on beanClass and throws
	 * IntrospectionException if any is missing. That exception abandons the whole list rather than
	 * skipping one property. A null method name marks the property read-only or write-only.
	 */
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			// About and RuntimeLicense are built first so their editors load early, but they go
			// last in the returned array.
			PropertyDescriptor _aboutDescription = new PropertyDescriptor("About",beanClass, "getAbout", "setAbout");
			// A missing editor class raises NoClassDefFoundError from loadClass, which the
			// IntrospectionException handler below does not catch.
			_aboutDescription.setPropertyEditorClass(aboutEditorClass != null ? aboutEditorClass : (aboutEditorClass = loadClass("teltetix.HtmlmailerAboutPropertyEditor")));
			PropertyDescriptor _runtimeLicenseDescription = new PropertyDescriptor("RuntimeLicense",beanClass, "getRuntimeLicense", "setRuntimeLicense");
			_runtimeLicenseDescription.setPropertyEditorClass(runtimeLicenseEditorClass != null ? runtimeLicenseEditorClass : (runtimeLicenseEditorClass = loadClass("teltetix.HtmlmailerRuntimeLicensePropertyEditor")));
			// The null setter makes attachments read-only, and setHidden keeps it out of a tool's
			// normal property sheet.
			PropertyDescriptor _attachmentsDescription = new PropertyDescriptor("attachments", beanClass, "getAttachments", null);
			_attachmentsDescription.setShortDescription("The paths of files to attach to the message.");
			_attachmentsDescription.setHidden(true);
			// authMechanism uses its own editor class, presumably to offer a fixed set of choices
			// instead of free text.
			PropertyDescriptor _authMechanismDescription = new PropertyDescriptor("authMechanism", beanClass, "getAuthMechanism", "setAuthMechanism");
			_authMechanismDescription.setShortDescription("The authentication mechanism to be used when connecting to the mail server.");
			_authMechanismDescription.setPropertyEditorClass(authMechanismEditorClass != null ? authMechanismEditorClass : (authMechanismEditorClass = loadClass("teltetix.HtmlmailerAuthMechanismPropertyEditor")));
			PropertyDescriptor _bCcDescription = new PropertyDescriptor("BCc", beanClass, "getBCc", "setBCc");
			_bCcDescription.setShortDescription("A comma separated list of addresses for blind carbon copies (optional).");
			PropertyDescriptor _ccDescription = new PropertyDescriptor("cc", beanClass, "getCc", "setCc");
			_ccDescription.setShortDescription("A comma separated list of addresses for carbon copies (optional).");
			// The null getter makes command write-only, so a tool can set it but never display its
			// current value.
			PropertyDescriptor _commandDescription = new PropertyDescriptor("command", beanClass, null, "setCommand");
			_commandDescription.setShortDescription("Can be used to send additional commands directly to the server.");
			_commandDescription.setHidden(true);
			// connected has both a getter and a setter, so a tool could change the connection
			// state; hiding it keeps that out of the normal view.
			PropertyDescriptor _connectedDescription = new PropertyDescriptor("connected", beanClass, "isConnected", "setConnected");
			_connectedDescription.setShortDescription("Shows whether the component is connected.");
			_connectedDescription.setHidden(true);
			PropertyDescriptor _deliveryNotificationToDescription = new PropertyDescriptor("deliveryNotificationTo", beanClass, "getDeliveryNotificationTo", "setDeliveryNotificationTo");
			_deliveryNotificationToDescription.setShortDescription("Email address to send a delivery notification to.");
			PropertyDescriptor _firewallDescription = new PropertyDescriptor("firewall", beanClass, "getFirewall", "setFirewall");
			_firewallDescription.setShortDescription("A set of properties related to firewall access.");
			PropertyDescriptor _fromDescription = new PropertyDescriptor("from", beanClass, "getFrom", "setFrom");
			_fromDescription.setShortDescription("The email address of the sender (required).");
			PropertyDescriptor _hTMLFileDescription = new PropertyDescriptor("HTMLFile", beanClass, "getHTMLFile", "setHTMLFile");
			_hTMLFileDescription.setShortDescription("The path to a local HTML file.");
			// idle, images, lastReply and messageRecipients pass null as the setter, so all four
			// are read-only.
			PropertyDescriptor _idleDescription = new PropertyDescriptor("idle", beanClass, "isIdle", null);
			_idleDescription.setShortDescription("The current status of the component.");
			PropertyDescriptor _imagesDescription = new PropertyDescriptor("images", beanClass, "getImages", null);
			_imagesDescription.setShortDescription("The embedded images in the HTML message.");
			PropertyDescriptor _importanceDescription = new PropertyDescriptor("importance", beanClass, "getImportance", "setImportance");
			_importanceDescription.setShortDescription("Importance of the mail message (optional).");
			_importanceDescription.setPropertyEditorClass(importanceEditorClass != null ? importanceEditorClass : (importanceEditorClass = loadClass("teltetix.HtmlmailerImportancePropertyEditor")));
			PropertyDescriptor _lastReplyDescription = new PropertyDescriptor("lastReply", beanClass, "getLastReply", null);
			_lastReplyDescription.setShortDescription("The last reply from the server.");
			PropertyDescriptor _localHostDescription = new PropertyDescriptor("localHost", beanClass, "getLocalHost", "setLocalHost");
			_localHostDescription.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");
			// mailPort is hidden, so in a normal property sheet the port can only be seen through
			// code.
			PropertyDescriptor _mailPortDescription = new PropertyDescriptor("mailPort", beanClass, "getMailPort", "setMailPort");
			_mailPortDescription.setShortDescription("The server port for SMTP (default 25).");
			_mailPortDescription.setHidden(true);
			PropertyDescriptor _mailServerDescription = new PropertyDescriptor("mailServer", beanClass, "getMailServer", "setMailServer");
			_mailServerDescription.setShortDescription("The name or address of a mail server (mail relay).");
			PropertyDescriptor _messageDateDescription = new PropertyDescriptor("messageDate", beanClass, "getMessageDate", "setMessageDate");
			_messageDateDescription.setShortDescription("The Date of the mail message (optional).");
			_messageDateDescription.setHidden(true);
			PropertyDescriptor _messageHTMLDescription = new PropertyDescriptor("messageHTML", beanClass, "getMessageHTML", "setMessageHTML");
			_messageHTMLDescription.setShortDescription("The HTML version of the message.");
			PropertyDescriptor _messageIdDescription = new PropertyDescriptor("messageId", beanClass, "getMessageId", "setMessageId");
			_messageIdDescription.setShortDescription("The MessageId for the message.");
			_messageIdDescription.setHidden(true);
			PropertyDescriptor _messageRecipientsDescription = new PropertyDescriptor("messageRecipients", beanClass, "getMessageRecipients", null);
			_messageRecipientsDescription.setShortDescription("The collection of recipients of the message.");
			PropertyDescriptor _messageTextDescription = new PropertyDescriptor("messageText", beanClass, "getMessageText", "setMessageText");
			_messageTextDescription.setShortDescription("The plain text version of the message.");
			PropertyDescriptor _otherHeadersDescription = new PropertyDescriptor("otherHeaders", beanClass, "getOtherHeaders", "setOtherHeaders");
			_otherHeadersDescription.setShortDescription("An RFC 822 compliant string consisting of extra headers.");
			_otherHeadersDescription.setHidden(true);
			PropertyDescriptor _parseHTMLDescription = new PropertyDescriptor("parseHTML", beanClass, "isParseHTML", "setParseHTML");
			_parseHTMLDescription.setShortDescription("Controls the behavior of the MessageHTML property.");
			// password and user are both hidden, so credentials do not appear in a normal property
			// sheet.
			PropertyDescriptor _passwordDescription = new PropertyDescriptor("password", beanClass, "getPassword", "setPassword");
			_passwordDescription.setShortDescription("A login password to login with in the MailServer .");
			_passwordDescription.setHidden(true);
			PropertyDescriptor _priorityDescription = new PropertyDescriptor("priority", beanClass, "getPriority", "setPriority");
			_priorityDescription.setShortDescription("Priority of the mail message (optional).");
			// Like importance and sensitivity, priority gets a dedicated editor class that is
			// cached in its own static field.
			_priorityDescription.setPropertyEditorClass(priorityEditorClass != null ? priorityEditorClass : (priorityEditorClass = loadClass("teltetix.HtmlmailerPriorityPropertyEditor")));
			PropertyDescriptor _readReceiptToDescription = new PropertyDescriptor("readReceiptTo", beanClass, "getReadReceiptTo", "setReadReceiptTo");
			_readReceiptToDescription.setShortDescription("Email address to send a read receipt to.");
			PropertyDescriptor _replyToDescription = new PropertyDescriptor("replyTo", beanClass, "getReplyTo", "setReplyTo");
			_replyToDescription.setShortDescription("A mail address to reply to (optional).");
			PropertyDescriptor _sendToDescription = new PropertyDescriptor("sendTo", beanClass, "getSendTo", "setSendTo");
			_sendToDescription.setShortDescription("A comma separated list of addresses for destinations (required).");
			PropertyDescriptor _sensitivityDescription = new PropertyDescriptor("sensitivity", beanClass, "getSensitivity", "setSensitivity");
			_sensitivityDescription.setShortDescription("Sensitivity of the mail message (optional).");
			_sensitivityDescription.setPropertyEditorClass(sensitivityEditorClass != null ? sensitivityEditorClass : (sensitivityEditorClass = loadClass("teltetix.HtmlmailerSensitivityPropertyEditor")));
			PropertyDescriptor _subjectDescription = new PropertyDescriptor("subject", beanClass, "getSubject", "setSubject");
			_subjectDescription.setShortDescription("The subject of the mail message (optional).");
			PropertyDescriptor _timeoutDescription = new PropertyDescriptor("timeout", beanClass, "getTimeout", "setTimeout");
			_timeoutDescription.setShortDescription("A timeout for the component.");
			PropertyDescriptor _userDescription = new PropertyDescriptor("user", beanClass, "getUser", "setUser");
			_userDescription.setShortDescription("A user id to login as in the MailServer .");
			_userDescription.setHidden(true);
			// The array follows the construction order, which is mostly alphabetical, with About
			// and RuntimeLicense appended at the end. The position of each entry in this array is
			// the order a tool lists the properties.
			return new PropertyDescriptor[] { _attachmentsDescription, _authMechanismDescription, _bCcDescription, _ccDescription, _commandDescription, _connectedDescription, _deliveryNotificationToDescription, _firewallDescription, _fromDescription, _hTMLFileDescription, _idleDescription, _imagesDescription, _importanceDescription, _lastReplyDescription, _localHostDescription, _mailPortDescription, _mailServerDescription, _messageDateDescription, _messageHTMLDescription, _messageIdDescription, _messageRecipientsDescription, _messageTextDescription, _otherHeadersDescription, _parseHTMLDescription, _passwordDescription, _priorityDescription, _readReceiptToDescription, _replyToDescription, _sendToDescription, _sensitivityDescription, _subjectDescription, _timeoutDescription, _userDescription, _aboutDescription, _runtimeLicenseDescription };
		}
		catch (IntrospectionException ex) {
			// The stack trace is printed only to standard error; callers see nothing but the null
			// result.
			ex.printStackTrace();
			// For a BeanInfo, a null result tells the Introspector to find the properties by
			// reflection. When that happens, the descriptions, hidden flags and editors above are
			// all dropped.
			return null;
		}
	}

	/**
	 * Shared by the constructor and by every lazy editor lookup. It resolves the name through
	 * Class.forName, which uses the loader of this class, and it initializes the class it loads.
	 */
	public static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException ex) {
			// The checked ClassNotFoundException is wrapped in an unchecked Error. That lets the
			// constructor and the field initializers call loadClass without declaring it, but the
			// failure then passes through any catch for IntrospectionException.
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

}
