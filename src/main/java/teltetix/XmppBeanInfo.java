/*
 * Describes teltetix.Xmpp to bean builder tools. getIcon maps each icon kind to a GIF resource.
 * getPropertyDescriptors builds a descriptor for each bean property, names its accessors, marks
 * message and status fields hidden and attaches editor classes. The bean class and the editor
 * classes are found by name through loadClass and kept in static fields, so later calls reuse the
 * first lookup.
 */
package teltetix;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * BeanInfo for teltetix.Xmpp. It gives builder tools the icons, the visible and hidden properties,
 * and the custom editors for About, RuntimeLicense, messageType and presence.
 */
public class XmppBeanInfo extends SimpleBeanInfo {

	/**
	 * Loaded through the shared static cache when the BeanInfo is constructed. If teltetix.Xmpp is
	 * absent, construction fails with NoClassDefFoundError from loadClass.
	 */
	public Class beanClass = (xmppClassCache == null ? (xmppClassCache = loadClass("teltetix.Xmpp")) : xmppClassCache);
	
	/**
	 * Shared by every instance; the beanClass initializer fills it on first construction, and
	 * later instances reuse it.
	 */
	public static Class xmppClassCache = null;
	
	/**
	 * Editor classes are looked up lazily the first time getPropertyDescriptors runs; a missing
	 * class then surfaces as NoClassDefFoundError, which the IntrospectionException handler does
	 * not catch.
	 */
	public static Class aboutEditorClass = null;
	public static Class messageTypeEditorClass = null;
	public static Class presenceEditorClass = null;
	public static Class runtimeLicenseEditorClass = null;

	/**
	 * Both mono kinds return the same color GIFs as their color counterparts, and any other kind
	 * gives null; loadImage itself returns null when the resource is not found relative to this
	 * class.
	 */
	public java.awt.Image getIcon(int iconKind) {
		switch ( iconKind ) {
		case BeanInfo.ICON_COLOR_16x16:
			return loadImage ( "img/gif16c/xmpp.gif" );
		case BeanInfo.ICON_COLOR_32x32:
			return loadImage ( "img/gif32c/xmpp.gif" );
		case BeanInfo.ICON_MONO_16x16:
			return loadImage ( "img/gif16c/xmpp.gif" );
		case BeanInfo.ICON_MONO_32x32:
			return loadImage ( "img/gif32c/xmpp.gif" );
		}
		return null;
	}

	// Property Descriptors
	public PropertyDescriptor[] getPropertyDescriptors() {
		// Each PropertyDescriptor checks that its named accessors exist on beanClass, so one
		// missing method fails the whole call rather than just that property.
		try {
			// About and RuntimeLicense are built first but placed at the end of the returned
			// array, after the twenty-three ordinary properties.
			PropertyDescriptor ppAbout = new PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
			ppAbout.setPropertyEditorClass(aboutEditorClass == null ? (aboutEditorClass = loadClass("teltetix.XmppAboutPropertyEditor")) : aboutEditorClass);

			// Neither About nor RuntimeLicense gets a short description, only a custom editor
			// class.
			PropertyDescriptor ppRuntimeLicense = new PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense");
			ppRuntimeLicense.setPropertyEditorClass(runtimeLicenseEditorClass == null ? (runtimeLicenseEditorClass = loadClass("teltetix.XmppRuntimeLicensePropertyEditor")) : runtimeLicenseEditorClass);

			/* <Properties> */
			PropertyDescriptor ppauthDomain = new PropertyDescriptor("authDomain", beanClass, "getAuthDomain", "setAuthDomain");
			ppauthDomain.setShortDescription("The domain under which the user will be authenticated.");
			
			PropertyDescriptor ppauthMethods = new PropertyDescriptor("authMethods", beanClass, "getAuthMethods", "setAuthMethods");
			ppauthMethods.setShortDescription("Controls how the component authenticates itself with the XMPP server.");
			
			// A null write method name makes buddies read-only to the builder tool.
			PropertyDescriptor ppbuddies = new PropertyDescriptor("buddies", beanClass, "getBuddies", null);
			ppbuddies.setShortDescription("Collection of buddies in the buddy list.");
			
			// The descriptor looks up exactly this name, so the bean must declare isConnected, not
			// getConnected.
			PropertyDescriptor ppconnected = new PropertyDescriptor("connected", beanClass, "isConnected", "setConnected");
			ppconnected.setShortDescription("This indicates the component's login status.");
			// Hidden properties stay in the returned array and remain settable; setHidden only
			// flags them so tools can leave them out of the property sheet.
			ppconnected.setHidden(true);
			
			PropertyDescriptor ppfirewall = new PropertyDescriptor("firewall", beanClass, "getFirewall", "setFirewall");
			ppfirewall.setShortDescription("A set of properties related to firewall access.");
			
			PropertyDescriptor ppIMPort = new PropertyDescriptor("IMPort", beanClass, "getIMPort", "setIMPort");
			// The 5222 in this text is only a description; this class sets no default port.
			ppIMPort.setShortDescription("The server port for XMPP (default 5222).");
			
			PropertyDescriptor ppIMServer = new PropertyDescriptor("IMServer", beanClass, "getIMServer", "setIMServer");
			ppIMServer.setShortDescription("This is the instant messaging server.");
			
			PropertyDescriptor pplocalHost = new PropertyDescriptor("localHost", beanClass, "getLocalHost", "setLocalHost");
			pplocalHost.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");
			
			PropertyDescriptor ppmessageHTML = new PropertyDescriptor("messageHTML", beanClass, "getMessageHTML", "setMessageHTML");
			ppmessageHTML.setShortDescription("This is the HTML version of the current message.");
			ppmessageHTML.setHidden(true);
			
			PropertyDescriptor ppmessageOtherData = new PropertyDescriptor("messageOtherData", beanClass, "getMessageOtherData", "setMessageOtherData");
			ppmessageOtherData.setShortDescription("This properties contains extra data elements for the current message.");
			ppmessageOtherData.setHidden(true);
			
			PropertyDescriptor ppmessageSubject = new PropertyDescriptor("messageSubject", beanClass, "getMessageSubject", "setMessageSubject");
			ppmessageSubject.setShortDescription("This is the subject of the current message.");
			ppmessageSubject.setHidden(true);
			
			PropertyDescriptor ppmessageText = new PropertyDescriptor("messageText", beanClass, "getMessageText", "setMessageText");
			ppmessageText.setShortDescription("This is the plain text of the current message.");
			ppmessageText.setHidden(true);
			
			PropertyDescriptor ppmessageThread = new PropertyDescriptor("messageThread", beanClass, "getMessageThread", "setMessageThread");
			ppmessageThread.setShortDescription("This is the thread name of the current message.");
			ppmessageThread.setHidden(true);
			
			// messageType and presence are the only hidden properties that also get an editor
			// class.
			PropertyDescriptor ppmessageType = new PropertyDescriptor("messageType", beanClass, "getMessageType", "setMessageType");
			ppmessageType.setShortDescription("This is the type of the current message.");
			ppmessageType.setHidden(true);
			ppmessageType.setPropertyEditorClass(messageTypeEditorClass == null ? (messageTypeEditorClass = loadClass("teltetix.XmppMessageTypePropertyEditor")) : messageTypeEditorClass);
			
			PropertyDescriptor pppassword = new PropertyDescriptor("password", beanClass, "getPassword", "setPassword");
			pppassword.setShortDescription("This is the user's password.");
			
			PropertyDescriptor pppresence = new PropertyDescriptor("presence", beanClass, "getPresence", "setPresence");
			pppresence.setShortDescription("This is the availability of the this entity.");
			pppresence.setHidden(true);
			pppresence.setPropertyEditorClass(presenceEditorClass == null ? (presenceEditorClass = loadClass("teltetix.XmppPresencePropertyEditor")) : presenceEditorClass);
			
			PropertyDescriptor ppresource = new PropertyDescriptor("resource", beanClass, "getResource", "setResource");
			ppresource.setShortDescription("This is the resource for the current session.");
			
			PropertyDescriptor ppserverDomain = new PropertyDescriptor("serverDomain", beanClass, "getServerDomain", "setServerDomain");
			ppserverDomain.setShortDescription("The XMPP server's domain.");
			
			PropertyDescriptor ppstatus = new PropertyDescriptor("status", beanClass, "getStatus", "setStatus");
			ppstatus.setShortDescription("Description of the availability of this entity.");
			ppstatus.setHidden(true);
			
			PropertyDescriptor pptimeout = new PropertyDescriptor("timeout", beanClass, "getTimeout", "setTimeout");
			pptimeout.setShortDescription("A timeout for the component.");
			
			PropertyDescriptor ppuser = new PropertyDescriptor("user", beanClass, "getUser", "setUser");
			ppuser.setShortDescription("The user portion of this entity's Jabber ID.");
			
			PropertyDescriptor ppuserDomain = new PropertyDescriptor("userDomain", beanClass, "getUserDomain", "setUserDomain");
			ppuserDomain.setShortDescription("Gets or sets the domain value used for Jabber IDs");
			
			// userInfo is both read-only, with no setter named, and hidden.
			PropertyDescriptor ppuserInfo = new PropertyDescriptor("userInfo", beanClass, "getUserInfo", null);
			ppuserInfo.setShortDescription("Collection of named registration fields.");
			ppuserInfo.setHidden(true);
			
			/* </Properties> */
			
			return new PropertyDescriptor [] {
				/* <Property Descriptors> */
				ppauthDomain,
				ppauthMethods,
				ppbuddies,
				ppconnected,
				ppfirewall,
				ppIMPort,
				ppIMServer,
				pplocalHost,
				ppmessageHTML,
				ppmessageOtherData,
				ppmessageSubject,
				ppmessageText,
				ppmessageThread,
				ppmessageType,
				pppassword,
				pppresence,
				ppresource,
				ppserverDomain,
				ppstatus,
				pptimeout,
				ppuser,
				ppuserDomain,
				ppuserInfo,
				/* </Property Descriptors> */
				
				ppAbout,
				ppRuntimeLicense
			};
		} 
		catch(IntrospectionException e) {
			// Any IntrospectionException is printed and turned into null, which under the BeanInfo
			// contract means no explicit property information, so introspection falls back to
			// automatic analysis rather than failing.
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError so lookups can sit inside
	 * field initializers and conditional expressions without a try block.
	 */
	private static Class loadClass(String name) {
		try {
			return Class.forName(name);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
