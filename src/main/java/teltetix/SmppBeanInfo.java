/*
 * Describes the Smpp bean to java.beans introspection. The constructor resolves the Smpp class
 * into beanClass, getPropertyDescriptors builds a descriptor for each property against that class
 * with explicit getter and setter names, and getIcon supplies the images. The property editor
 * classes are loaded by name once and cached in static fields that all instances share. Each
 * descriptor needs beanClass, so the constructor must run before getPropertyDescriptors.
 */
package teltetix;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class SmppBeanInfo extends SimpleBeanInfo {

	/**
	 * Set to the Smpp class by the constructor; each PropertyDescriptor looks up its named methods
	 * on this class.
	 */
	public Class beanClass = null;

	public java.awt.Image getIcon(int iconType) {
		switch (iconType) {
			case BeanInfo.ICON_COLOR_16x16:
				return loadImage("img/gif16c/smpp.gif");
			case BeanInfo.ICON_COLOR_32x32:
				return loadImage("img/gif32c/smpp.gif");
			// Monochrome requests get the same color images as the matching color sizes.
			case BeanInfo.ICON_MONO_16x16:
				return loadImage("img/gif16c/smpp.gif");
			case BeanInfo.ICON_MONO_32x32:
				return loadImage("img/gif32c/smpp.gif");
		}
		// Any other iconType yields no image.
		return null;
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		try {

			// About and RuntimeLicense get custom editors and no short description; their accessor
			// names are given explicitly.
			PropertyDescriptor aboutPd = 
				new PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
			aboutPd.setPropertyEditorClass(aboutEditorClass==null?aboutEditorClass = classForName("teltetix.SmppAboutPropertyEditor"):aboutEditorClass);

			PropertyDescriptor runtimeLicensePd = 
				new PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense");
			runtimeLicensePd.setPropertyEditorClass(runtimeLicenseEditorClass==null?runtimeLicenseEditorClass = classForName("teltetix.SmppRuntimeLicensePropertyEditor"):runtimeLicenseEditorClass);

			// A null setter name makes connected read-only, and the same holds for idle, messageId
			// and recipients. connected and messageId are also hidden.
			PropertyDescriptor connectedPd = new PropertyDescriptor("connected", beanClass, "isConnected",  null);
			connectedPd.setShortDescription("This property indicates whether or not the component is bound.");
			connectedPd.setHidden(true);


			PropertyDescriptor firewallPd = new PropertyDescriptor("firewall", beanClass, "getFirewall",  "setFirewall");
			firewallPd.setShortDescription("A set of properties related to firewall access.");

			PropertyDescriptor idlePd = new PropertyDescriptor("idle", beanClass, "isIdle",  null);
			idlePd.setShortDescription("The current status of the component.");

			PropertyDescriptor localHostPd = new PropertyDescriptor("localHost", beanClass, "getLocalHost",  "setLocalHost");
			localHostPd.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");

			PropertyDescriptor messageExpirationPd = new PropertyDescriptor("messageExpiration", beanClass, "getMessageExpiration",  "setMessageExpiration");
			messageExpirationPd.setShortDescription("This property denotes the validity period of the current message.");

			PropertyDescriptor messageIdPd = new PropertyDescriptor("messageId", beanClass, "getMessageId",  null);
			messageIdPd.setShortDescription("This is the id of the most recently sent message.");
			messageIdPd.setHidden(true);

			PropertyDescriptor messagePriorityPd = new PropertyDescriptor("messagePriority", beanClass, "getMessagePriority",  "setMessagePriority");
			messagePriorityPd.setShortDescription("This is the priority level of the current message.");
			// Editor classes are resolved on first use and kept in static fields. A missing class
			// surfaces as NoClassDefFoundError, which the catch below does not handle.
			messagePriorityPd.setPropertyEditorClass(messagePriorityEditorClass==null?messagePriorityEditorClass = classForName("teltetix.SmppMessagePriorityPropertyEditor"):messagePriorityEditorClass);

			PropertyDescriptor passwordPd = new PropertyDescriptor("password", beanClass, "getPassword",  "setPassword");
			passwordPd.setShortDescription("This is the user's password.");

			PropertyDescriptor recipientsPd = new PropertyDescriptor("recipients", beanClass, "getRecipients",  null);
			recipientsPd.setShortDescription("A list of message recipients.");

			PropertyDescriptor scheduledDeliveryPd = new PropertyDescriptor("scheduledDelivery", beanClass, "getScheduledDelivery",  "setScheduledDelivery");
			scheduledDeliveryPd.setShortDescription("This value tells the server when to deliver the current message.");

			PropertyDescriptor senderAddressPd = new PropertyDescriptor("senderAddress", beanClass, "getSenderAddress",  "setSenderAddress");
			senderAddressPd.setShortDescription("The address of the ESME.");

			PropertyDescriptor serviceTypePd = new PropertyDescriptor("serviceType", beanClass, "getServiceType",  "setServiceType");
			serviceTypePd.setShortDescription("This indicates the type of service for the current message.");
			serviceTypePd.setPropertyEditorClass(serviceTypeEditorClass==null?serviceTypeEditorClass = classForName("teltetix.SmppServiceTypePropertyEditor"):serviceTypeEditorClass);

			PropertyDescriptor SMPPPortPd = new PropertyDescriptor("SMPPPort", beanClass, "getSMPPPort",  "setSMPPPort");
			SMPPPortPd.setShortDescription("The server port for SMPP (default 2775).");

			PropertyDescriptor SMPPServerPd = new PropertyDescriptor("SMPPServer", beanClass, "getSMPPServer",  "setSMPPServer");
			SMPPServerPd.setShortDescription("This is the SMPP entity to which the component will connect.");

			PropertyDescriptor SMPPVersionPd = new PropertyDescriptor("SMPPVersion", beanClass, "getSMPPVersion",  "setSMPPVersion");
			SMPPVersionPd.setShortDescription("This is the SMPP version to be used throughout the connection.");
			SMPPVersionPd.setPropertyEditorClass(smppVersionEditorClass==null?smppVersionEditorClass = classForName("teltetix.SmppSMPPVersionPropertyEditor"):smppVersionEditorClass);

			PropertyDescriptor systemTypePd = new PropertyDescriptor("systemType", beanClass, "getSystemType",  "setSystemType");
			systemTypePd.setShortDescription("This is a string representing the type of system during a connection.");

			PropertyDescriptor timeoutPd = new PropertyDescriptor("timeout", beanClass, "getTimeout",  "setTimeout");
			timeoutPd.setShortDescription("A timeout for the component.");

			PropertyDescriptor userIdPd = new PropertyDescriptor("userId", beanClass, "getUserId",  "setUserId");
			userIdPd.setShortDescription("This value is used for identification with the SMPP service.");

			// Returns all 20 descriptors, with About and RuntimeLicense placed last.
			PropertyDescriptor rv[] =  {	connectedPd, firewallPd, idlePd, localHostPd, messageExpirationPd, messageIdPd, messagePriorityPd, passwordPd, recipientsPd, scheduledDeliveryPd, senderAddressPd, serviceTypePd, SMPPPortPd, SMPPServerPd, SMPPVersionPd, systemTypePd, timeoutPd, userIdPd, aboutPd, runtimeLicensePd };
			return rv;
		}
		catch (IntrospectionException e) {
			// PropertyDescriptor throws IntrospectionException when a named method is not found on
			// beanClass. In that case the trace is printed and null is returned, which java.beans
			// treats as having no explicit property information.
			e.printStackTrace();
			return null;
		}
	}

	public static Class smppClass;
	public static Class aboutEditorClass;
	public static Class messagePriorityEditorClass;
	public static Class runtimeLicenseEditorClass;
	public static Class smppVersionEditorClass;
	public static Class serviceTypeEditorClass;

	/**
	 Loads a class by name, rethrowing ClassNotFoundException as NoClassDefFoundError.
	**/
	public static Class classForName(String s) {
		try {
			return Class.forName(s);
		}
		catch (ClassNotFoundException  e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	public  SmppBeanInfo () {
		// Uses the cached class when one is present, and otherwise loads teltetix.Smpp by name.
		beanClass  = smppClass==null?smppClass = classForName("teltetix.Smpp"):smppClass;
	}
}
