/*
 * Describes the elvovo.Filemailers bean to JavaBeans introspection. It supplies icons by size and
 * a fixed set of property descriptors, each naming the property's getter and setter, its short
 * description, whether builder tools should hide it and, for some, an editor class. The bean class
 * and the editor classes are loaded by name through classForName on first use and cached in the
 * static Class fields declared at the end. A missing class therefore shows up as
 * NoClassDefFoundError only when that class is first needed.
 */
package elvovo;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * A beaninfo for the Filemailers class.
 *
 */
public class FilemailersBeanInfo extends SimpleBeanInfo {
	/**
	 * If the static cache is empty, elvovo.Filemailers is loaded and stored there; otherwise the
	 * cached value is reused. Every descriptor below is built against this class, so each getter
	 * and setter it names must exist on it.
	 */
	public Class beanClass = (filemailersClass == null ? (filemailersClass = classForName("elvovo.Filemailers")) : filemailersClass);

	/**
	 * Maps the four standard BeanInfo icon kinds to two GIF resources: both 16x16 kinds share one
	 * file, and both 32x32 kinds share another. loadImage looks the path up as a resource relative
	 * to this class and yields null when it cannot load it.
	 */
	public Image getIcon(int iconKind) {
		switch (iconKind) {
			case BeanInfo.ICON_COLOR_16x16:
				return loadImage("img/gif16c/filemailers.gif");
			case BeanInfo.ICON_COLOR_32x32:
				return loadImage("img/gif32c/filemailers.gif");
			case BeanInfo.ICON_MONO_16x16:
				return loadImage("img/gif16c/filemailers.gif");
			case BeanInfo.ICON_MONO_32x32:
				return loadImage("img/gif32c/filemailers.gif");
		}
		// Any other iconKind gets null, which the BeanInfo contract reads as no icon available for
		// that kind.
		return null;
	}

	/**
	 * Builds a new array on each call, with one descriptor per property and 35 in all. The
	 * PropertyDescriptor constructor looks up each named method on beanClass. If any accessor
	 * cannot be found, it throws IntrospectionException and no descriptors are returned at all.
	 */
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			// About and RuntimeLicense get no short description, only custom editor classes. They
			// are built first but placed at the end of the returned array.
			PropertyDescriptor _about = new PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
			// Same lazy pattern as beanClass: the editor class is loaded on first use and cached
			// in its static field, which every instance of this BeanInfo shares.
			_about.setPropertyEditorClass(aboutEditorClass == null ? (aboutEditorClass = classForName("elvovo.FilemailersAboutPropertyEditor")) : aboutEditorClass);
			PropertyDescriptor _runtimeLicense = new PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense");
			_runtimeLicense.setPropertyEditorClass(runtimeLicenseEditorClass == null ? (runtimeLicenseEditorClass = classForName("elvovo.FilemailersRuntimeLicensePropertyEditor")) : runtimeLicenseEditorClass);

			// A null setter name makes the property read-only, so attachments can only be read
			// through getAttachments.
			PropertyDescriptor _attachments = new PropertyDescriptor("attachments", beanClass, "getAttachments", null);
			_attachments.setShortDescription("The paths of files to attach to the message.");
			// setHidden marks a property as meant for tool use only, so builder tools normally
			// leave it off their property sheets. The same holds for every property hidden below.
			_attachments.setHidden(true);

			PropertyDescriptor _authMechanism = new PropertyDescriptor("authMechanism", beanClass, "getAuthMechanism", "setAuthMechanism");
			_authMechanism.setShortDescription("The authentication mechanism to be used when connecting to the mail server.");
			_authMechanism.setPropertyEditorClass(authMechanismEditorClass == null ? (authMechanismEditorClass = classForName("elvovo.FilemailersAuthMechanismPropertyEditor")) : authMechanismEditorClass);

			PropertyDescriptor _bCc = new PropertyDescriptor("BCc", beanClass, "getBCc", "setBCc");
			_bCc.setShortDescription("A comma separated list of addresses for blind carbon copies (optional).");

			PropertyDescriptor _cc = new PropertyDescriptor("cc", beanClass, "getCc", "setCc");
			_cc.setShortDescription("A comma separated list of addresses for carbon copies (optional).");

			// A null getter name makes command write-only: a value can be set through the bean but
			// never read back.
			PropertyDescriptor _command = new PropertyDescriptor("command", beanClass, null, "setCommand");
			_command.setShortDescription("Can be used to send additional commands directly to the server.");
			_command.setHidden(true);

			// The getter uses the boolean is-prefix form, and a setter is also named, so connected
			// is read-write even though it is hidden.
			PropertyDescriptor _connected = new PropertyDescriptor("connected", beanClass, "isConnected", "setConnected");
			_connected.setShortDescription("Shows whether the component is connected.");
			_connected.setHidden(true);

			PropertyDescriptor _deliveryNotificationTo = new PropertyDescriptor("deliveryNotificationTo", beanClass, "getDeliveryNotificationTo", "setDeliveryNotificationTo");
			_deliveryNotificationTo.setShortDescription("Email address to send a delivery notification to.");

			PropertyDescriptor _firewall = new PropertyDescriptor("firewall", beanClass, "getFirewall", "setFirewall");
			_firewall.setShortDescription("A set of properties related to firewall access.");

			PropertyDescriptor _from = new PropertyDescriptor("from", beanClass, "getFrom", "setFrom");
			_from.setShortDescription("The email address of the sender (required).");

			// Like idle, the lastReply, messageRecipients and SSLServerCert descriptors below name
			// no setter and are read-only.
			PropertyDescriptor _idle = new PropertyDescriptor("idle", beanClass, "isIdle", null);
			_idle.setShortDescription("The current status of the component.");

			PropertyDescriptor _importance = new PropertyDescriptor("importance", beanClass, "getImportance", "setImportance");
			_importance.setShortDescription("Importance of the mail message (optional).");
			_importance.setPropertyEditorClass(importanceEditorClass == null ? (importanceEditorClass = classForName("elvovo.FilemailersImportancePropertyEditor")) : importanceEditorClass);

			PropertyDescriptor _lastReply = new PropertyDescriptor("lastReply", beanClass, "getLastReply", null);
			_lastReply.setShortDescription("The last reply from the server.");

			PropertyDescriptor _localHost = new PropertyDescriptor("localHost", beanClass, "getLocalHost", "setLocalHost");
			_localHost.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");

			PropertyDescriptor _mailPort = new PropertyDescriptor("mailPort", beanClass, "getMailPort", "setMailPort");
			_mailPort.setShortDescription("The server port for SMTP (default 25).");
			_mailPort.setHidden(true);

			PropertyDescriptor _mailServer = new PropertyDescriptor("mailServer", beanClass, "getMailServer", "setMailServer");
			_mailServer.setShortDescription("The name or address of a mail server (mail relay).");

			PropertyDescriptor _messageDate = new PropertyDescriptor("messageDate", beanClass, "getMessageDate", "setMessageDate");
			_messageDate.setShortDescription("The Date of the mail message (optional).");
			_messageDate.setHidden(true);

			PropertyDescriptor _messageId = new PropertyDescriptor("messageId", beanClass, "getMessageId", "setMessageId");
			_messageId.setShortDescription("The MessageId for the message.");
			_messageId.setHidden(true);

			PropertyDescriptor _messageRecipients = new PropertyDescriptor("messageRecipients", beanClass, "getMessageRecipients", null);
			_messageRecipients.setShortDescription("The collection of recipients of the message.");

			PropertyDescriptor _messageText = new PropertyDescriptor("messageText", beanClass, "getMessageText", "setMessageText");
			_messageText.setShortDescription("The full text of the message to send (without headers).");

			PropertyDescriptor _otherHeaders = new PropertyDescriptor("otherHeaders", beanClass, "getOtherHeaders", "setOtherHeaders");
			_otherHeaders.setShortDescription("An RFC 822 compliant string consisting of extra headers.");
			_otherHeaders.setHidden(true);

			PropertyDescriptor _password = new PropertyDescriptor("password", beanClass, "getPassword", "setPassword");
			_password.setShortDescription("A password for logon to the MailServer.");
			_password.setHidden(true);

			PropertyDescriptor _priority = new PropertyDescriptor("priority", beanClass, "getPriority", "setPriority");
			_priority.setShortDescription("Priority of the mail message (optional).");
			_priority.setPropertyEditorClass(priorityEditorClass == null ? (priorityEditorClass = classForName("elvovo.FilemailersPriorityPropertyEditor")) : priorityEditorClass);

			PropertyDescriptor _readReceiptTo = new PropertyDescriptor("readReceiptTo", beanClass, "getReadReceiptTo", "setReadReceiptTo");
			_readReceiptTo.setShortDescription("Email address to send a read receipt to.");

			PropertyDescriptor _replyTo = new PropertyDescriptor("replyTo", beanClass, "getReplyTo", "setReplyTo");
			_replyTo.setShortDescription("A mail address to reply to (optional).");

			PropertyDescriptor _sendTo = new PropertyDescriptor("sendTo", beanClass, "getSendTo", "setSendTo");
			_sendTo.setShortDescription("A comma separated list of addresses for destinations (required).");

			PropertyDescriptor _sensitivity = new PropertyDescriptor("sensitivity", beanClass, "getSensitivity", "setSensitivity");
			_sensitivity.setShortDescription("Sensitivity of the mail message (optional).");
			_sensitivity.setPropertyEditorClass(sensitivityEditorClass == null ? (sensitivityEditorClass = classForName("elvovo.FilemailersSensitivityPropertyEditor")) : sensitivityEditorClass);

			PropertyDescriptor _SSLAcceptServerCert = new PropertyDescriptor("SSLAcceptServerCert", beanClass, "getSSLAcceptServerCert", "setSSLAcceptServerCert");
			_SSLAcceptServerCert.setShortDescription("Instructs the component to unconditionally accept the server certificate that matches the supplied certificate.");

			PropertyDescriptor _SSLCert = new PropertyDescriptor("SSLCert", beanClass, "getSSLCert", "setSSLCert");
			_SSLCert.setShortDescription("The certificate to be used during SSL negotiation.");

			PropertyDescriptor _SSLServerCert = new PropertyDescriptor("SSLServerCert", beanClass, "getSSLServerCert", null);
			_SSLServerCert.setShortDescription("The server certificate for the last established connection.");

			PropertyDescriptor _SSLStartMode = new PropertyDescriptor("SSLStartMode", beanClass, "getSSLStartMode", "setSSLStartMode");
			_SSLStartMode.setShortDescription("Determines how the component starts the SSL negotiation.");
			_SSLStartMode.setPropertyEditorClass(sslStartModeEditorClass == null ? (sslStartModeEditorClass = classForName("elvovo.FilemailersSSLStartModePropertyEditor")) : sslStartModeEditorClass);

			PropertyDescriptor _subject = new PropertyDescriptor("subject", beanClass, "getSubject", "setSubject");
			_subject.setShortDescription("The subject of the mail message (optional).");

			PropertyDescriptor _timeout = new PropertyDescriptor("timeout", beanClass, "getTimeout", "setTimeout");
			_timeout.setShortDescription("A timeout for the component.");

			PropertyDescriptor _user = new PropertyDescriptor("user", beanClass, "getUser", "setUser");
			_user.setShortDescription("A user id to login as in the MailServer.");
			_user.setHidden(true);

			// Each descriptor built above appears exactly once, with the mailer properties first
			// and the About and RuntimeLicense entries last.
			return new PropertyDescriptor[] {_attachments, _authMechanism, _bCc, _cc, _command, _connected, _deliveryNotificationTo, _firewall, _from, _idle, _importance, _lastReply, _localHost, _mailPort, _mailServer, _messageDate, _messageId, _messageRecipients, _messageText, _otherHeaders, _password, _priority, _readReceiptTo, _replyTo, _sendTo, _sensitivity, _SSLAcceptServerCert, _SSLCert, _SSLServerCert, _SSLStartMode, _subject, _timeout, _user, _about, _runtimeLicense};
		} catch(IntrospectionException ex) {
			// On IntrospectionException the trace is printed and null is returned. Under the
			// BeanInfo contract, null tells the Introspector to fall back to its own reflection
			// over the bean class. A NoClassDefFoundError from classForName is not caught here and
			// propagates to the caller.
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Loads a class by its fully qualified name with Class.forName, which initializes the class
	 * and uses the class loader that loaded this class.
	 */
	public static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			// Turns the checked ClassNotFoundException into an unchecked Error, so the lazy field
			// initializers and the descriptor setup can call this without a try block. Only the
			// message of the original exception is kept, not the exception itself as a cause.
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	/**
	 * The Class object for elvovo.Filemailers.
	 *
	 */
	public static Class filemailersClass;

	/**
	 * The Class object for elvovo.FilemailersAboutPropertyEditor.
	 *
	 */
	public static Class aboutEditorClass;

	/**
	 * The Class object for elvovo.FilemailersAuthMechanismPropertyEditor.
	 *
	 */
	public static Class authMechanismEditorClass;

	/**
	 * The Class object for elvovo.FilemailersImportancePropertyEditor.
	 *
	 */
	public static Class importanceEditorClass;

	/**
	 * The Class object for elvovo.FilemailersPriorityPropertyEditor.
	 *
	 */
	public static Class priorityEditorClass;

	/**
	 * The Class object for elvovo.FilemailersRuntimeLicensePropertyEditor.
	 *
	 */
	public static Class runtimeLicenseEditorClass;

	/**
	 * The Class object for elvovo.FilemailersSSLStartModePropertyEditor.
	 *
	 */
	public static Class sslStartModeEditorClass;

	/**
	 * The Class object for elvovo.FilemailersSensitivityPropertyEditor.
	 *
	 */
	public static Class sensitivityEditorClass;
}
