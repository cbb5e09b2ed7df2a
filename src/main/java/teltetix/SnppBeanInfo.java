/*
 * Supplies introspection data for teltetix.Snpp. getIcon maps the four standard icon kinds to snpp
 * GIF resources, and getPropertyDescriptors returns fourteen descriptors with explicit accessor
 * names. The bean class and the two editor classes are resolved by name once and held in static
 * fields that all instances share.
 */
package teltetix;

import java.awt.Image;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Bean metadata for teltetix.Snpp, laid out like the Smtp one. It lists the properties, their
 * descriptions, hidden flags and the custom About and RuntimeLicense editors.
 */
public class SnppBeanInfo extends SimpleBeanInfo {
	/**
	 * This runs on every construction but calls class$ only while the shared cache is null. If
	 * Snpp cannot be loaded, construction fails with NoClassDefFoundError.
	 */
	public Class beanClass = (snppClassCache == null) ? (snppClassCache = class$("teltetix.Snpp")) : snppClassCache;
	public static Class snppClassCache = null;
	public static Class aboutEditorClass = null;
	public static Class runtimeLicenseEditorClass = null;

	/**
	 * The monochrome kinds reuse the file of the colour kind of the same size. Unknown kinds
	 * return null, and so does a resource that cannot be found.
	 */
	public Image getIcon(int iconType) {
		switch (iconType) {
			case java.beans.BeanInfo.ICON_COLOR_16x16:
				return loadImage("img/gif16c/snpp.gif");
			case java.beans.BeanInfo.ICON_COLOR_32x32:
				return loadImage("img/gif32c/snpp.gif");
			case java.beans.BeanInfo.ICON_MONO_16x16:
				return loadImage("img/gif16c/snpp.gif");
			case java.beans.BeanInfo.ICON_MONO_32x32:
				return loadImage("img/gif32c/snpp.gif");
		}
		return null;
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		// An IntrospectionException, such as one from an accessor name that Snpp lacks, abandons
		// the whole set and leads to a null return.
		try {
			PropertyDescriptor about = new PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
			Class aboutEC = (aboutEditorClass == null) ? (aboutEditorClass = class$("teltetix.SnppAboutPropertyEditor")) : aboutEditorClass;
			about.setPropertyEditorClass(aboutEC);
			PropertyDescriptor runtimeLicense = new PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense");
			Class runtimeLicenseEC = (runtimeLicenseEditorClass == null) ? (runtimeLicenseEditorClass = class$("teltetix.SnppRuntimeLicensePropertyEditor")) : runtimeLicenseEditorClass;
			runtimeLicense.setPropertyEditorClass(runtimeLicenseEC);
			// This is backed by Snpp.getCallerId and setCallerId, which read and set the
			// component's callId field.
			PropertyDescriptor callerId = new PropertyDescriptor("callerId", beanClass, "getCallerId", "setCallerId");
			callerId.setShortDescription("The id of the caller.");
			// With no read method, command is write-only. Snpp.setCommand passes the string to the
			// component's sendCommand, so a tool writing this property issues a command.
			PropertyDescriptor command = new PropertyDescriptor("command", beanClass, null, "setCommand");
			command.setShortDescription("Can be used to send additional commands directly to the server.");
			command.setHidden(true);
			// Setting connected through a tool calls Snpp.setConnected, which connects on true and
			// disconnects on false.
			PropertyDescriptor connected = new PropertyDescriptor("connected", beanClass, "isConnected", "setConnected");
			connected.setShortDescription("Shows whether the component is connected.");
			connected.setHidden(true);
			PropertyDescriptor firewall = new PropertyDescriptor("firewall", beanClass, "getFirewall", "setFirewall");
			firewall.setShortDescription("A set of properties related to firewall access.");
			// idle and lastReply are read-only because their write method is null.
			PropertyDescriptor idle = new PropertyDescriptor("idle", beanClass, "isIdle", null);
			idle.setShortDescription("The current status of the component.");
			PropertyDescriptor lastReply = new PropertyDescriptor("lastReply", beanClass, "getLastReply", null);
			lastReply.setShortDescription("The last reply from the server.");
			PropertyDescriptor localHost = new PropertyDescriptor("localHost", beanClass, "getLocalHost", "setLocalHost");
			localHost.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");
			PropertyDescriptor message = new PropertyDescriptor("message", beanClass, "getMessage", "setMessage");
			message.setShortDescription("The message being sent (alphanumeric).");
			PropertyDescriptor pagerId = new PropertyDescriptor("pagerId", beanClass, "getPagerId", "setPagerId");
			pagerId.setShortDescription("The id number of the pager to send a Message to.");
			// In Snpp, serverName reads and sets the component's remote host.
			PropertyDescriptor serverName = new PropertyDescriptor("serverName", beanClass, "getServerName", "setServerName");
			serverName.setShortDescription("The name or address of the SNPP server.");
			PropertyDescriptor serverPort = new PropertyDescriptor("serverPort", beanClass, "getServerPort", "setServerPort");
			serverPort.setShortDescription("The server port for SNPP (default 444).");
			serverPort.setHidden(true);
			PropertyDescriptor timeout = new PropertyDescriptor("timeout", beanClass, "getTimeout", "setTimeout");
			timeout.setShortDescription("A timeout for the component.");
			// The array has fourteen entries, with About and RuntimeLicense last. A descriptor
			// built above but left out of this array is never reported.
			return new PropertyDescriptor[] {callerId, command, connected, firewall, idle, lastReply, localHost, message, pagerId, serverName, serverPort, timeout, about, runtimeLicense};
		}
		catch (IntrospectionException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * This works the same way as class$ in SmtpBeanInfo: a ClassNotFoundException becomes
	 * NoClassDefFoundError with the original message.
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
