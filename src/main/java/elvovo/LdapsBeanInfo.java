/*
 * Describes the elvovo.Ldaps bean to JavaBeans introspection. getIcon picks a 16- or 32-pixel
 * image for the requested kind. getPropertyDescriptors builds a descriptor for each exposed
 * property, links it to its getter and setter on beanClass, and sets its short description, hidden
 * flag or custom editor. The Ldaps class and the four editor classes are found by name through
 * classForName and cached in static fields, and later lookups reuse a filled field. beanClass is
 * set by its field initializer, so it is ready before any method runs.
 */
package elvovo;

import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

public class LdapsBeanInfo extends java.beans.SimpleBeanInfo {
	/**
	 * Set when each instance is created. The static cache means Class.forName runs only while the
	 * cache is still null. If elvovo.Ldaps cannot be loaded, this throws NoClassDefFoundError.
	 */
	public Class beanClass = (ldapsClass == null) ? (ldapsClass = classForName("elvovo.Ldaps")) : ldapsClass;
	public static Class ldapsClass;
	/**
	 * Editor class caches. Each is filled the first time getPropertyDescriptors reaches its
	 * descriptor. If the lookup throws NoClassDefFoundError, the field stays null and the next
	 * call tries again.
	 */
	public static Class aboutEditorClass;
	public static Class runtimeLicenseEditorClass;
	public static Class sslStartModeEditorClass;
	public static Class searchDerefAliasesEditorClass;
	public static Class searchScopeEditorClass;

	/**
	 * The mono kinds return the same GIFs as the color kinds of the same size, because only color
	 * images are referenced. Any other int gets null. loadImage resolves the path as a resource
	 * relative to this class and yields null if the resource is missing.
	 */
	public java.awt.Image getIcon(int iconKind) {
		switch (iconKind) {
			case BeanInfo.ICON_MONO_16x16:
				return loadImage("img/gif16c/ldaps.gif");
			case BeanInfo.ICON_MONO_32x32:
				return loadImage("img/gif32c/ldaps.gif");
			case BeanInfo.ICON_COLOR_16x16:
				return loadImage("img/gif16c/ldaps.gif");
			case BeanInfo.ICON_COLOR_32x32:
				return loadImage("img/gif32c/ldaps.gif");
			default:
				return null;
		}

	}

	/**
	 * Builds a new array on every call. Each PropertyDescriptor constructor looks up the named
	 * getter, and the setter when one is given, on beanClass. One failed lookup ends the whole
	 * method in the catch below, so no partial array is ever returned.
	 */
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			// About and RuntimeLicense get only a custom editor class, with no description and no
			// hidden flag.
			PropertyDescriptor About = new PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
			About.setPropertyEditorClass((aboutEditorClass == null) ? (aboutEditorClass = classForName("elvovo.LdapsAboutPropertyEditor")) : aboutEditorClass);

			PropertyDescriptor RuntimeLicense = new PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense");
			RuntimeLicense.setPropertyEditorClass((runtimeLicenseEditorClass == null) ? (runtimeLicenseEditorClass = classForName("elvovo.LdapsRuntimeLicensePropertyEditor")) : runtimeLicenseEditorClass);

			// setHidden only marks the descriptor. It stays in the returned array and keeps its
			// read and write methods. Tools that honor the flag may leave it out of a property
			// sheet.
			PropertyDescriptor acceptData = new PropertyDescriptor("acceptData", beanClass, "isAcceptData", "setAcceptData");
			acceptData.setShortDescription("Enables or disables data reception from the server.");
			acceptData.setHidden(true);

			// A null setter name gives a read-only property with no write method. idle,
			// references, resultCode, resultDescription, resultDN and SSLServerCert are built the
			// same way.
			PropertyDescriptor attributes = new PropertyDescriptor("attributes", beanClass, "getAttributes", null);
			attributes.setShortDescription("Attributes for the current entry.");
			attributes.setHidden(true);

			PropertyDescriptor connected = new PropertyDescriptor("connected", beanClass, "isConnected", "setConnected");
			connected.setShortDescription("Shows whether the component is connected.");
			connected.setHidden(true);

			PropertyDescriptor deleteOldRDN = new PropertyDescriptor("deleteOldRDN", beanClass, "isDeleteOldRDN", "setDeleteOldRDN");
			deleteOldRDN.setShortDescription("Controls whether the old RDN (Relative Distinguished Name) should be deleted.");
			deleteOldRDN.setHidden(true);

			PropertyDescriptor DN = new PropertyDescriptor("DN", beanClass, "getDN", "setDN");
			DN.setShortDescription("The Distinguished Name used as the base for LDAP operations.");

			PropertyDescriptor firewall = new PropertyDescriptor("firewall", beanClass, "getFirewall", "setFirewall");
			firewall.setShortDescription("A set of properties related to firewall access.");

			PropertyDescriptor idle = new PropertyDescriptor("idle", beanClass, "isIdle", null);
			idle.setShortDescription("The current status of the component.");

			PropertyDescriptor LDAPVersion = new PropertyDescriptor("LDAPVersion", beanClass, "getLDAPVersion", "setLDAPVersion");
			LDAPVersion.setShortDescription("The version of LDAP used.");
			LDAPVersion.setHidden(true);

			PropertyDescriptor localHost = new PropertyDescriptor("localHost", beanClass, "getLocalHost", "setLocalHost");
			localHost.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");

			PropertyDescriptor messageId = new PropertyDescriptor("messageId", beanClass, "getMessageId", "setMessageId");
			messageId.setShortDescription("The message Id for the next LDAP request.");
			messageId.setHidden(true);

			PropertyDescriptor pageSize = new PropertyDescriptor("pageSize", beanClass, "getPageSize", "setPageSize");
			pageSize.setShortDescription("The maximum number of results per page for the Search method.");

			// Hidden like the others above. The getter is still registered, so anything walking
			// the descriptors can read the value through it.
			PropertyDescriptor password = new PropertyDescriptor("password", beanClass, "getPassword", "setPassword");
			password.setShortDescription("The password used to authenticate to the LDAP server.");
			password.setHidden(true);

			PropertyDescriptor references = new PropertyDescriptor("references", beanClass, "getReferences", null);
			references.setShortDescription("Collection of References returned from the server.");
			references.setHidden(true);

			PropertyDescriptor resultCode = new PropertyDescriptor("resultCode", beanClass, "getResultCode", null);
			resultCode.setShortDescription("The result code returned in the last server response.");

			PropertyDescriptor resultDescription = new PropertyDescriptor("resultDescription", beanClass, "getResultDescription", null);
			resultDescription.setShortDescription("The descriptive text returned in the last server response (if any).");

			PropertyDescriptor resultDN = new PropertyDescriptor("resultDN", beanClass, "getResultDN", null);
			resultDN.setShortDescription("The Distinguished Name returned in the last server response (if any).");

			// setPropertyEditorClass only records the class. An editor instance is created later,
			// for example through createPropertyEditor, so a faulty editor class shows up only at
			// that point.
			PropertyDescriptor searchDerefAliases = new PropertyDescriptor("searchDerefAliases", beanClass, "getSearchDerefAliases", "setSearchDerefAliases");
			searchDerefAliases.setShortDescription("Controls alias dereferencing during searching.");
			searchDerefAliases.setPropertyEditorClass((searchDerefAliasesEditorClass == null) ? (searchDerefAliasesEditorClass = classForName("elvovo.LdapsSearchDerefAliasesPropertyEditor")) : searchDerefAliasesEditorClass);

			PropertyDescriptor searchReturnValues = new PropertyDescriptor("searchReturnValues", beanClass, "isSearchReturnValues", "setSearchReturnValues");
			searchReturnValues.setShortDescription("Controls whether the search operation returns values of  attributes, or only types.");

			PropertyDescriptor searchScope = new PropertyDescriptor("searchScope", beanClass, "getSearchScope", "setSearchScope");
			searchScope.setShortDescription("Controls the scope of LDAP search operations.");
			searchScope.setPropertyEditorClass((searchScopeEditorClass == null) ? (searchScopeEditorClass = classForName("elvovo.LdapsSearchScopePropertyEditor")) : searchScopeEditorClass);

			PropertyDescriptor searchSizeLimit = new PropertyDescriptor("searchSizeLimit", beanClass, "getSearchSizeLimit", "setSearchSizeLimit");
			searchSizeLimit.setShortDescription("Maximum number of entries that can be returned by the next search  operation.");

			PropertyDescriptor searchTimeLimit = new PropertyDescriptor("searchTimeLimit", beanClass, "getSearchTimeLimit", "setSearchTimeLimit");
			searchTimeLimit.setShortDescription("A time limit for the next search operation (in seconds).");

			PropertyDescriptor serverName = new PropertyDescriptor("serverName", beanClass, "getServerName", "setServerName");
			serverName.setShortDescription("The name or address of the LDAP server.");

			PropertyDescriptor serverPort = new PropertyDescriptor("serverPort", beanClass, "getServerPort", "setServerPort");
			serverPort.setShortDescription("The server port for the LDAP connection (default is 636).");
			serverPort.setHidden(true);

			PropertyDescriptor sortAttributes = new PropertyDescriptor("sortAttributes", beanClass, "getSortAttributes", "setSortAttributes");
			sortAttributes.setShortDescription("A string of attribute names to sort on with optional relative matching rules.");

			PropertyDescriptor SSLAcceptServerCert = new PropertyDescriptor("SSLAcceptServerCert", beanClass, "getSSLAcceptServerCert", "setSSLAcceptServerCert");
			SSLAcceptServerCert.setShortDescription("Instructs the component to unconditionally accept the server certificate that matches the supplied certificate.");

			PropertyDescriptor SSLCert = new PropertyDescriptor("SSLCert", beanClass, "getSSLCert", "setSSLCert");
			SSLCert.setShortDescription("The certificate to be used during SSL negotiation.");

			PropertyDescriptor SSLServerCert = new PropertyDescriptor("SSLServerCert", beanClass, "getSSLServerCert", null);
			SSLServerCert.setShortDescription("The server certificate for the last established connection.");

			PropertyDescriptor SSLStartMode = new PropertyDescriptor("SSLStartMode", beanClass, "getSSLStartMode", "setSSLStartMode");
			SSLStartMode.setShortDescription("Determines how the component starts the SSL negotiation.");
			SSLStartMode.setPropertyEditorClass((sslStartModeEditorClass == null) ? (sslStartModeEditorClass = classForName("elvovo.LdapsSSLStartModePropertyEditor")) : sslStartModeEditorClass);

			PropertyDescriptor timeout = new PropertyDescriptor("timeout", beanClass, "getTimeout", "setTimeout");
			timeout.setShortDescription("A timeout for the component.");

			// All 31 descriptors built above appear here exactly once, in the order callers
			// receive them. About and RuntimeLicense come last even though they are built first. A
			// descriptor left out of this array is not reported, even if it was built.
			PropertyDescriptor[] pds = new PropertyDescriptor[] {acceptData, attributes, connected, deleteOldRDN, DN, firewall, idle, LDAPVersion, localHost, messageId, pageSize, password, references, resultCode, resultDescription, resultDN, searchDerefAliases, searchReturnValues, searchScope, searchSizeLimit, searchTimeLimit, serverName, serverPort, sortAttributes, SSLAcceptServerCert, SSLCert, SSLServerCert, SSLStartMode, timeout, About, RuntimeLicense};
			return pds;
		}
		catch (java.beans.IntrospectionException e) {
			// The stack trace goes to standard error and the method returns null. Under the
			// BeanInfo contract, null tells the Introspector to discover properties by reflection
			// instead. That result has none of the descriptions, hidden flags or editors set
			// above.
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Returns the class object for the provided class name.
	 */
	public static Class classForName(String className) {
		// Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
		// same message. This lets the call sit inside field initializers and conditional
		// expressions without a try block. Class.forName also runs the static initializer of the
		// loaded class.
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
