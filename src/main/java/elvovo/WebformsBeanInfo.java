/*
 * Supplies JavaBeans design-time metadata for the elvovo.Webforms class: icons chosen by requested
 * type, and a fixed list of property descriptors carrying accessor names, short descriptions,
 * hidden flags and custom editor classes. Every Class object it needs is resolved by name through
 * class$ and cached in a static field on first use, so repeated calls skip the lookup.
 * getPropertyDescriptors builds all descriptors in one try block, so a single failing accessor
 * lookup drops the entire list and returns null.
 */
package elvovo;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

public class WebformsBeanInfo extends java.beans.SimpleBeanInfo {
	
	/**
	 * Resolved when each instance is created, reusing the static cache after the first; if
	 * elvovo.Webforms cannot be loaded, class$ throws NoClassDefFoundError from construction.
	 */
	public Class beanClass = (webformsClassRef == null ? (webformsClassRef = class$("elvovo.Webforms")) : webformsClassRef);
	public static Class webformsClassRef;
	
	/**
	 * Editor classes stay null until getPropertyDescriptors first needs them, then hold the
	 * resolved Class for later calls.
	 */
	public static Class aboutEditorClass;
	public static Class authSchemeEditorClass;
	public static Class encodingEditorClass;
	public static Class followRedirectsEditorClass;
	public static Class runtimeLicenseEditorClass;
	
	/**
	 * Monochrome requests get the same color images as their size counterparts; loadImage resolves
	 * the paths as resources relative to this class, so the gif files must sit under the elvovo
	 * package path.
	 */
	public java.awt.Image getIcon(int iconType) {
		switch (iconType) {
			case BeanInfo.ICON_COLOR_16x16:  return loadImage("img/gif16c/webforms.gif");
			case BeanInfo.ICON_COLOR_32x32:	 return loadImage("img/gif32c/webforms.gif");
			case BeanInfo.ICON_MONO_16x16:   return loadImage("img/gif16c/webforms.gif");
			case BeanInfo.ICON_MONO_32x32:   return loadImage("img/gif32c/webforms.gif");
		}
		// Any icon type outside the four constants yields null, meaning no icon is offered.
		return null;
	}
	
	/**
	 * Each PropertyDescriptor constructor checks reflectively that the named getter and setter
	 * exist on beanClass with matching types; a missing one raises IntrospectionException, which
	 * abandons every descriptor built so far.
	 */
	public PropertyDescriptor[] getPropertyDescriptors() {
    	try {
	    	// About and RuntimeLicense get custom editors but no short description, unlike the
	    	// properties that follow.
	    	PropertyDescriptor about = new PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
	    	// The ternary both tests and assigns the static cache, so the first call pays the
	    	// Class.forName cost and later calls reuse the stored Class.
	    	about.setPropertyEditorClass(aboutEditorClass == null ? (aboutEditorClass = class$("elvovo.WebformsAboutPropertyEditor")) : aboutEditorClass);
	    	
	    	PropertyDescriptor runtimeLicense = new PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense");
	    	// RuntimeLicense is edited through WebformsRuntimeLicensePropertyEditor, which reloads
	    	// its value from the Webforms class whenever text is requested.
	    	runtimeLicense.setPropertyEditorClass(runtimeLicenseEditorClass == null ? (runtimeLicenseEditorClass = class$("elvovo.WebformsRuntimeLicensePropertyEditor")) : runtimeLicenseEditorClass);
	    	
	    	PropertyDescriptor accept = new PropertyDescriptor("accept", beanClass, "getAccept", "setAccept");
	    	accept.setShortDescription("A list of acceptable MIME types for the request.");
	    	PropertyDescriptor authScheme = new PropertyDescriptor("authScheme", beanClass, "getAuthScheme", "setAuthScheme");
	    	authScheme.setShortDescription("The authentication scheme to use when server authorization is required.");
	    	authScheme.setPropertyEditorClass(authSchemeEditorClass == null ? (authSchemeEditorClass = class$("elvovo.WebformsAuthSchemePropertyEditor")) : authSchemeEditorClass);
	    	// Connected has a write method yet is hidden, whereas idle below is read-only but
	    	// stays visible in property sheets.
	    	PropertyDescriptor connected = new PropertyDescriptor("connected", beanClass, "isConnected", "setConnected");
			connected.setShortDescription("Shows whether the component is connected.");
    		// Hidden properties stay in the returned array but are flagged so builder tools can
    		// leave them out of ordinary property sheets.
    		connected.setHidden(true);
	    	PropertyDescriptor contentType = new PropertyDescriptor("contentType", beanClass, "getContentType", "setContentType");
	    	contentType.setShortDescription("Content type for posts and puts.");
    		contentType.setHidden(true);
	    	// Passing null as the write method name makes the property read-only; formVars, idle,
	    	// parsedHeaders, SSLServerCert, statusLine, transferredData and transferredHeaders are
	    	// built the same way.
	    	PropertyDescriptor cookies = new PropertyDescriptor("cookies", beanClass, "getCookies", null);
	    	cookies.setShortDescription("Collection of cookies.");
    		cookies.setHidden(true);
	    	PropertyDescriptor encoding = new PropertyDescriptor("encoding", beanClass, "getEncoding", "setEncoding");
	    	encoding.setShortDescription("The encoding type for the form data.");
	    	// Like authScheme and followRedirects, encoding pairs a description with a custom
	    	// editor resolved lazily through class$.
	    	encoding.setPropertyEditorClass(encodingEditorClass == null ? (encodingEditorClass = class$("elvovo.WebformsEncodingPropertyEditor")) : encodingEditorClass);
	    	PropertyDescriptor firewall = new PropertyDescriptor("firewall", beanClass, "getFirewall", "setFirewall");
	    	firewall.setShortDescription("A set of properties related to firewall access.");
	    	PropertyDescriptor followRedirects = new PropertyDescriptor("followRedirects", beanClass, "getFollowRedirects", "setFollowRedirects");
	    	followRedirects.setShortDescription("Determines what happens when the server issues a redirect.");
	    	followRedirects.setPropertyEditorClass(followRedirectsEditorClass == null ? (followRedirectsEditorClass = class$("elvovo.WebformsFollowRedirectsPropertyEditor")) : followRedirectsEditorClass);
	    	PropertyDescriptor formVars = new PropertyDescriptor("formVars", beanClass, "getFormVars", null);
	    	formVars.setShortDescription("Form variables for the current request.");
    		formVars.setHidden(true);
	    	PropertyDescriptor from = new PropertyDescriptor("from", beanClass, "getFrom", "setFrom");
	    	from.setShortDescription("The email address of the HTTP agent (optional).");
    		from.setHidden(true);
	    	PropertyDescriptor idle = new PropertyDescriptor("idle", beanClass, "isIdle", null);
	    	idle.setShortDescription("The current status of the component.");
	    	PropertyDescriptor localFile = new PropertyDescriptor("localFile", beanClass, "getLocalFile", "setLocalFile");
	    	localFile.setShortDescription("The path to a local file for downloading.  If the file exists, it is overwritten.");
	    	PropertyDescriptor localHost = new PropertyDescriptor("localHost", beanClass, "getLocalHost", "setLocalHost");
	    	localHost.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");
	    	PropertyDescriptor otherHeaders = new PropertyDescriptor("otherHeaders", beanClass, "getOtherHeaders", "setOtherHeaders");
	    	otherHeaders.setShortDescription("Other headers as determined by the user (optional).");
    		otherHeaders.setHidden(true);
	    	PropertyDescriptor parsedHeaders = new PropertyDescriptor("parsedHeaders", beanClass, "getParsedHeaders", null);
	    	parsedHeaders.setShortDescription("Collection of headers returned from the last request.");
    		parsedHeaders.setHidden(true);
	    	PropertyDescriptor password = new PropertyDescriptor("password", beanClass, "getPassword", "setPassword");
	    	password.setShortDescription("A password if authentication is to be used.");
	    	PropertyDescriptor proxy = new PropertyDescriptor("proxy", beanClass, "getProxy", "setProxy");
	    	proxy.setShortDescription("A set of properties related to proxy access.");
	    	PropertyDescriptor referer = new PropertyDescriptor("referer", beanClass, "getReferer", "setReferer");
	    	referer.setShortDescription("Referer URL/document (optional).");
    		referer.setHidden(true);
	    	PropertyDescriptor SSLAcceptServerCert = new PropertyDescriptor("SSLAcceptServerCert", beanClass, "getSSLAcceptServerCert", "setSSLAcceptServerCert");
	    	SSLAcceptServerCert.setShortDescription("Instructs the component to unconditionally accept the server certificate that matches the supplied certificate.");
	    	PropertyDescriptor SSLCert = new PropertyDescriptor("SSLCert", beanClass, "getSSLCert", "setSSLCert");
	    	SSLCert.setShortDescription("The certificate to be used during SSL negotiation.");
	    	PropertyDescriptor SSLServerCert = new PropertyDescriptor("SSLServerCert", beanClass, "getSSLServerCert", null);
	    	SSLServerCert.setShortDescription("The server certificate for the last established connection.");
	    	PropertyDescriptor statusLine = new PropertyDescriptor("statusLine", beanClass, "getStatusLine", null);
	    	statusLine.setShortDescription("The first line of the last server response.");
    		statusLine.setHidden(true);
	    	PropertyDescriptor timeout = new PropertyDescriptor("timeout", beanClass, "getTimeout", "setTimeout");
	    	timeout.setShortDescription("A timeout for the component.");
	    	PropertyDescriptor transferredData = new PropertyDescriptor("transferredData", beanClass, "getTransferredData", null);
	    	transferredData.setShortDescription("The contents of the last response from the server.");
    		transferredData.setHidden(true);
	    	PropertyDescriptor transferredDataLimit = new PropertyDescriptor("transferredDataLimit", beanClass, "getTransferredDataLimit", "setTransferredDataLimit");
	    	transferredDataLimit.setShortDescription("The maximum of data to be transferred.");
	    	PropertyDescriptor transferredHeaders = new PropertyDescriptor("transferredHeaders", beanClass, "getTransferredHeaders", null);
	    	transferredHeaders.setShortDescription("The full set of headers as received from the server.");
    		transferredHeaders.setHidden(true);
	    	PropertyDescriptor URL = new PropertyDescriptor("URL", beanClass, "getURL", "setURL");
	    	URL.setShortDescription("The URL to post information to.");
	    	PropertyDescriptor user = new PropertyDescriptor("user", beanClass, "getUser", "setUser");
	    	user.setShortDescription("A user name if authentication is to be used.");
	    	
	    	// About and RuntimeLicense are created first but placed last in the array, and the
	    	// array order is what builder tools receive.
	    	return new PropertyDescriptor[] { accept, authScheme, connected, contentType, cookies, encoding, firewall, followRedirects, formVars, from, idle, 
	    		localFile, localHost, otherHeaders, parsedHeaders, password, proxy, referer, SSLAcceptServerCert, SSLCert, SSLServerCert, statusLine, timeout, transferredData, 
	    		transferredDataLimit, transferredHeaders, URL, user, about, runtimeLicense };
    	} catch (IntrospectionException e) { e.printStackTrace(); }
    	// Reached only after an IntrospectionException; a null result tells the JavaBeans
    	// Introspector to fall back to its own reflective analysis of the bean.
    	return null;
	}
	
	/* Returns the class for a given string, suitable for propertyEditorClass methods. */
	public static Class class$(String className) {
		// Wraps the checked ClassNotFoundException in the unchecked NoClassDefFoundError, so the
		// field initializer and conditional expressions that call this need no try block; the
		// error keeps the original exception's message.
		try { return Class.forName(className); }
    	catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    }
}
