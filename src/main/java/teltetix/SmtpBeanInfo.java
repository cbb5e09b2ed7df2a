/*
 * Supplies JavaBeans introspection data for teltetix.Smtp. getIcon maps each of the four standard
 * icon kinds to a GIF resource. getPropertyDescriptors builds one descriptor per property with
 * explicit accessor names, short descriptions, hidden flags and six custom editor classes. The
 * bean class and the editor classes are resolved by name through class$ and kept in static fields,
 * so later instances reuse the same Class objects. A missing editor class escapes
 * getPropertyDescriptors as NoClassDefFoundError rather than producing a null result, because only
 * IntrospectionException is caught there.
 */
package teltetix;

import java.awt.Image;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Bean metadata for teltetix.Smtp. It lists the properties a builder tool shows, their short
 * descriptions, which ones are hidden, and custom editors for five of them.
 */
public class SmtpBeanInfo extends SimpleBeanInfo {
	/**
	 * This is resolved through the shared static cache, so the lookup runs once per JVM. If
	 * teltetix.Smtp cannot be loaded, class$ throws NoClassDefFoundError and constructing this
	 * BeanInfo fails.
	 */
	public Class beanClass = (smtpClassCache == null) ? (smtpClassCache = class$("teltetix.Smtp")) : smtpClassCache;
	/**
	 * Shared by every instance and filled by the beanClass initializer on first construction; it
	 * stays null until then.
	 */
	public static Class smtpClassCache = null;
	/**
	 * Each editor-class cache from here down starts null. getPropertyDescriptors fills it the
	 * first time that editor is attached, and later calls reuse the stored Class.
	 */
	public static Class aboutEditorClass = null;
	public static Class authMechanismEditorClass = null;
	public static Class importanceEditorClass = null;
	public static Class priorityEditorClass = null;
	public static Class runtimeLicenseEditorClass = null;
	public static Class sensitivityEditorClass = null;

	/**
	 * Images are resources loaded by SimpleBeanInfo.loadImage relative to this class, so a file
	 * that cannot be found gives null rather than an exception.
	 */
	public Image getIcon(int iconType) {
		switch (iconType) {
			case java.beans.BeanInfo.ICON_COLOR_16x16:
				return loadImage("img/gif16c/smtp.gif");
			case java.beans.BeanInfo.ICON_COLOR_32x32:
				return loadImage("img/gif32c/smtp.gif");
			// The monochrome kinds return the same files as the colour kind of the same size.
			case java.beans.BeanInfo.ICON_MONO_16x16:
				return loadImage("img/gif16c/smtp.gif");
			case java.beans.BeanInfo.ICON_MONO_32x32:
				return loadImage("img/gif32c/smtp.gif");
		}
		// Any iconType other than the four BeanInfo constants falls through the switch to here.
		return null;
	}

	/**
	 * Every descriptor names its accessors explicitly. If a named method is missing from
	 * teltetix.Smtp, IntrospectionException is thrown, the trace is printed and null is returned.
	 * The Introspector then falls back to plain reflection instead of using a partial list.
	 */
	public PropertyDescriptor[] getPropertyDescriptors() {
		// Descriptors are created one after another. If any constructor throws, the rest are never
		// built and the partly built set is dropped by the catch below.
		try {
			// The name is stored as given. Because the accessor names are passed explicitly, the
			// capital letter does not have to match a name derived from getAbout.
			PropertyDescriptor about = new PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
			// The editor class is resolved lazily through its static cache. If it cannot be
			// loaded, class$ throws NoClassDefFoundError, which is not an IntrospectionException
			// and so propagates to the caller.
			Class aboutEC = (aboutEditorClass == null) ? (aboutEditorClass = class$("teltetix.SmtpAboutPropertyEditor")) : aboutEditorClass;
			about.setPropertyEditorClass(aboutEC);
			PropertyDescriptor runtimeLicense = new PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense");
			Class runtimeLicenseEC = (runtimeLicenseEditorClass == null) ? (runtimeLicenseEditorClass = class$("teltetix.SmtpRuntimeLicensePropertyEditor")) : runtimeLicenseEditorClass;
			runtimeLicense.setPropertyEditorClass(runtimeLicenseEC);
			// Boolean properties name an is-prefixed getter, here isAllowExtensions; connected and
			// idle follow the same pattern.
			PropertyDescriptor allowExtensions = new PropertyDescriptor("allowExtensions", beanClass, "isAllowExtensions", "setAllowExtensions");
			allowExtensions.setShortDescription("A switch allowing the component to use ESMTP features (SMTP extensions).");
			// A hidden descriptor is still returned in the array; the flag only tells tools to
			// keep it out of the normal user-facing list.
			allowExtensions.setHidden(true);
			PropertyDescriptor authMechanism = new PropertyDescriptor("authMechanism", beanClass, "getAuthMechanism", "setAuthMechanism");
			authMechanism.setShortDescription("The authentication mechanism to be used when connecting to the mail server.");
			Class authMechanismEC = (authMechanismEditorClass == null) ? (authMechanismEditorClass = class$("teltetix.SmtpAuthMechanismPropertyEditor")) : authMechanismEditorClass;
			authMechanism.setPropertyEditorClass(authMechanismEC);
			// Tools see descriptor names exactly as written: this one is BCc with two capitals,
			// while the next is registered as lower-case cc.
			PropertyDescriptor BCc = new PropertyDescriptor("BCc", beanClass, "getBCc", "setBCc");
			BCc.setShortDescription("A comma separated list of addresses for blind carbon copies (optional).");
			PropertyDescriptor Cc = new PropertyDescriptor("cc", beanClass, "getCc", "setCc");
			Cc.setShortDescription("A comma separated list of addresses for carbon copies (optional).");
			// A null read method makes command write-only, so a tool can only assign it through
			// setCommand.
			PropertyDescriptor command = new PropertyDescriptor("command", beanClass, null, "setCommand");
			command.setShortDescription("Can be used to send additional commands directly to the server.");
			command.setHidden(true);
			PropertyDescriptor connected = new PropertyDescriptor("connected", beanClass, "isConnected", "setConnected");
			connected.setShortDescription("Shows whether the component is connected.");
			connected.setHidden(true);
			PropertyDescriptor deliveryNotificationTo = new PropertyDescriptor("deliveryNotificationTo", beanClass, "getDeliveryNotificationTo", "setDeliveryNotificationTo");
			deliveryNotificationTo.setShortDescription("Email address to send a delivery notification to.");
			PropertyDescriptor firewall = new PropertyDescriptor("firewall", beanClass, "getFirewall", "setFirewall");
			firewall.setShortDescription("A set of properties related to firewall access.");
			PropertyDescriptor from = new PropertyDescriptor("from", beanClass, "getFrom", "setFrom");
			from.setShortDescription("The email address of the sender (required).");
			// A null write method makes idle read-only; lastReply, messageHeaders,
			// messageHeadersString and messageRecipients are built the same way.
			PropertyDescriptor idle = new PropertyDescriptor("idle", beanClass, "isIdle", null);
			idle.setShortDescription("The current status of the component.");
			PropertyDescriptor importance = new PropertyDescriptor("importance", beanClass, "getImportance", "setImportance");
			importance.setShortDescription("Importance of the mail message (optional).");
			Class importanceEC = (importanceEditorClass == null) ? (importanceEditorClass = class$("teltetix.SmtpImportancePropertyEditor")) : importanceEditorClass;
			importance.setPropertyEditorClass(importanceEC);
			PropertyDescriptor lastReply = new PropertyDescriptor("lastReply", beanClass, "getLastReply", null);
			lastReply.setShortDescription("The last reply from the server.");
			PropertyDescriptor localHost = new PropertyDescriptor("localHost", beanClass, "getLocalHost", "setLocalHost");
			localHost.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");
			// mailPort is hidden, as are messageDate, messageId, otherHeaders, password and user
			// below, along with allowExtensions, command and connected above.
			PropertyDescriptor mailPort = new PropertyDescriptor("mailPort", beanClass, "getMailPort", "setMailPort");
			mailPort.setShortDescription("The server port for SMTP (default 25).");
			mailPort.setHidden(true);
			PropertyDescriptor mailServer = new PropertyDescriptor("mailServer", beanClass, "getMailServer", "setMailServer");
			mailServer.setShortDescription("The name or address of a mail server (mail relay).");
			PropertyDescriptor messageDate = new PropertyDescriptor("messageDate", beanClass, "getMessageDate", "setMessageDate");
			messageDate.setShortDescription("The Date of the mail message (optional).");
			messageDate.setHidden(true);
			PropertyDescriptor messageHeaders = new PropertyDescriptor("messageHeaders", beanClass, "getMessageHeaders", null);
			messageHeaders.setShortDescription("Collection of RFC822-encoded headers of the message.");
			messageHeaders.setHidden(true);
			PropertyDescriptor messageHeadersString = new PropertyDescriptor("messageHeadersString", beanClass, "getMessageHeadersString", null);
			messageHeadersString.setShortDescription("String representation of RFC822-encoded headers of the message.");
			PropertyDescriptor messageId = new PropertyDescriptor("messageId", beanClass, "getMessageId", "setMessageId");
			messageId.setShortDescription("The MessageId for the message.");
			messageId.setHidden(true);
			PropertyDescriptor messageRecipients = new PropertyDescriptor("messageRecipients", beanClass, "getMessageRecipients", null);
			messageRecipients.setShortDescription("The collection of recipients of the message.");
			PropertyDescriptor messageText = new PropertyDescriptor("messageText", beanClass, "getMessageText", "setMessageText");
			messageText.setShortDescription("The full text of the message to send (without headers).");
			PropertyDescriptor otherHeaders = new PropertyDescriptor("otherHeaders", beanClass, "getOtherHeaders", "setOtherHeaders");
			otherHeaders.setShortDescription("An RFC 822 compliant string consisting of extra headers.");
			otherHeaders.setHidden(true);
			PropertyDescriptor password = new PropertyDescriptor("password", beanClass, "getPassword", "setPassword");
			password.setShortDescription("A login password to login with in the MailServer .");
			password.setHidden(true);
			PropertyDescriptor priority = new PropertyDescriptor("priority", beanClass, "getPriority", "setPriority");
			priority.setShortDescription("Priority of the mail message (optional).");
			Class priorityEC = (priorityEditorClass == null) ? (priorityEditorClass = class$("teltetix.SmtpPriorityPropertyEditor")) : priorityEditorClass;
			priority.setPropertyEditorClass(priorityEC);
			PropertyDescriptor readReceiptTo = new PropertyDescriptor("readReceiptTo", beanClass, "getReadReceiptTo", "setReadReceiptTo");
			readReceiptTo.setShortDescription("Email address to send a read receipt to.");
			PropertyDescriptor replyTo = new PropertyDescriptor("replyTo", beanClass, "getReplyTo", "setReplyTo");
			replyTo.setShortDescription("A mail address to reply to (optional).");
			PropertyDescriptor returnPath = new PropertyDescriptor("returnPath", beanClass, "getReturnPath", "setReturnPath");
			returnPath.setShortDescription("Sets the Return-Path to be used for sending email.");
			PropertyDescriptor sendTo = new PropertyDescriptor("sendTo", beanClass, "getSendTo", "setSendTo");
			sendTo.setShortDescription("A comma separated list of addresses for destinations (required).");
			PropertyDescriptor sensitivity = new PropertyDescriptor("sensitivity", beanClass, "getSensitivity", "setSensitivity");
			sensitivity.setShortDescription("Sensitivity of the mail message (optional).");
			Class sensitivityEC = (sensitivityEditorClass == null) ? (sensitivityEditorClass = class$("teltetix.SmtpSensitivityPropertyEditor")) : sensitivityEditorClass;
			sensitivity.setPropertyEditorClass(sensitivityEC);
			PropertyDescriptor subject = new PropertyDescriptor("subject", beanClass, "getSubject", "setSubject");
			subject.setShortDescription("The subject of the mail message (optional).");
			PropertyDescriptor timeout = new PropertyDescriptor("timeout", beanClass, "getTimeout", "setTimeout");
			timeout.setShortDescription("A timeout for the component.");
			PropertyDescriptor user = new PropertyDescriptor("user", beanClass, "getUser", "setUser");
			user.setShortDescription("A user id to login as in the MailServer .");
			user.setHidden(true);
			// The array holds 34 descriptors: 32 properties first, then About and RuntimeLicense
			// at the end, even though those two are built first. Adding a property means creating
			// its descriptor above and also listing it here, because a descriptor left out of this
			// array is never reported.
			return new PropertyDescriptor[] {allowExtensions, authMechanism, BCc, Cc, command, connected, deliveryNotificationTo, firewall, from, idle, importance, lastReply, localHost, mailPort, mailServer, messageDate, messageHeaders, messageHeadersString, messageId, messageRecipients, messageText, otherHeaders, password, priority, readReceiptTo, replyTo, returnPath, sendTo, sensitivity, subject, timeout, user, about, runtimeLicense};
		}
		catch (IntrospectionException e) {
			// The trace goes to standard error, and control then falls through to the null return.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Wraps a failed name lookup in NoClassDefFoundError carrying the original message. Because
	 * that is an unchecked Error, the field initializer and the lazy lookups above need no try
	 * block.
	 */
	public static Class class$(String n) {
		try {
			return Class.forName(n);
		}
		catch (ClassNotFoundException x) {
			throw new NoClassDefFoundError(x.getMessage());
		}
	}
}
