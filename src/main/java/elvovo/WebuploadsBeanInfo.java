/*
 * Describes the Webuploads bean to JavaBeans introspection. getIcon maps each standard icon kind
 * to an image resource. getPropertyDescriptors builds one descriptor per bean property, naming its
 * getter and setter and adding short descriptions, hidden flags and, for four properties, custom
 * editor classes. Bean and editor classes are looked up by name through classForName and kept in
 * public static fields, so all instances share one lookup. A missing class surfaces as
 * NoClassDefFoundError rather than a checked exception. The descriptor array is rebuilt on every
 * call.
 */
package elvovo;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

/**
 * BeanInfo for elvovo.Webuploads. Builder tools use it to get the icons and the list of
 * properties. Each property editor class is loaded by name the first time it is needed and then
 * kept in a static field.
 */
public class WebuploadsBeanInfo extends java.beans.SimpleBeanInfo {
	// Bean class is resolved lazily and cached in a static field.
	public Class webuploadsClass = WebuploadsBeanInfo.webuploadsClassCache == null ? (WebuploadsBeanInfo.webuploadsClassCache = classForName("elvovo.Webuploads")) : WebuploadsBeanInfo.webuploadsClassCache;

	/**
	 * Both 16-pixel kinds load the gif16c image and both 32-pixel kinds load the gif32c image.
	 * SimpleBeanInfo.loadImage resolves the path as a resource relative to this class and yields
	 * null if the image cannot be loaded.
	 */
	@Override
	public java.awt.Image getIcon(int iconKind) {
		switch (iconKind)
		{
			case BeanInfo.ICON_COLOR_16x16:
				return loadImage("img/gif16c/webuploads.gif");
			case BeanInfo.ICON_COLOR_32x32:
				return loadImage("img/gif32c/webuploads.gif");
			case BeanInfo.ICON_MONO_16x16:
				return loadImage("img/gif16c/webuploads.gif");
			case BeanInfo.ICON_MONO_32x32:
				return loadImage("img/gif32c/webuploads.gif");
		}

		// Any iconKind outside the four standard constants gets no icon.
		return null;
	}

	@Override
	public PropertyDescriptor[] getPropertyDescriptors() {
		// The PropertyDescriptor constructor looks up the named getter and setter on
		// webuploadsClass and throws IntrospectionException if one cannot be found. A single
		// renamed accessor on the bean therefore sends the whole method to the catch block, so no
		// descriptors are returned.
		try {

			// About and RuntimeLicense carry only an editor class and no short description, and
			// they are placed last in the returned array.
			PropertyDescriptor pdAbout = new PropertyDescriptor("About",
			        webuploadsClass, "getAbout", "setAbout");
			// The editor class is fetched once and then reused from the static field: when the
			// field is null, the assignment inside the ternary both stores the looked-up class and
			// yields it.
			pdAbout.setPropertyEditorClass(aboutEditorClass == null ? aboutEditorClass = classForName("elvovo.WebuploadsAboutPropertyEditor") : aboutEditorClass);
			PropertyDescriptor pdRuntimeLicense = new PropertyDescriptor("RuntimeLicense",
			        webuploadsClass, "getRuntimeLicense", "setRuntimeLicense");
			pdRuntimeLicense.setPropertyEditorClass(runtimeLicenseEditorClass == null ? runtimeLicenseEditorClass = classForName("elvovo.WebuploadsRuntimeLicensePropertyEditor") : runtimeLicenseEditorClass);
			PropertyDescriptor pdAccept = new PropertyDescriptor("accept",
			        webuploadsClass, "getAccept", "setAccept");
			pdAccept.setShortDescription("A list of acceptable MIME types for the request.");
			PropertyDescriptor pdAuthScheme = new PropertyDescriptor("authScheme",
			        webuploadsClass, "getAuthScheme", "setAuthScheme");
			pdAuthScheme.setShortDescription("The authentication scheme to use when server authorization is required.");
			pdAuthScheme.setPropertyEditorClass(authSchemeEditorClass == null ? authSchemeEditorClass = classForName("elvovo.WebuploadsAuthSchemePropertyEditor") : authSchemeEditorClass);
			// connected is marked hidden; JavaBeans treats hidden features as meant for tool use
			// only, not for display to people.
			PropertyDescriptor pdConnected = new PropertyDescriptor("connected",
			        webuploadsClass, "isConnected", "setConnected");
			pdConnected.setShortDescription("Shows whether the component is connected.");
			pdConnected.setHidden(true);
			PropertyDescriptor pdContentType = new PropertyDescriptor("contentType",
			        webuploadsClass, "getContentType", "setContentType");
			pdContentType.setShortDescription("Content type for posts and puts.");
			pdContentType.setHidden(true);
			// A null write method name makes the descriptor read-only. cookies, fileVars,
			// formVars, idle, parsedHeaders, SSLServerCert, statusLine, transferredData and
			// transferredHeaders are all built this way.
			PropertyDescriptor pdCookies = new PropertyDescriptor("cookies",
			        webuploadsClass, "getCookies", null);
			pdCookies.setShortDescription("Collection of cookies.");
			pdCookies.setHidden(true);
			PropertyDescriptor pdFileVars = new PropertyDescriptor("fileVars",
			        webuploadsClass, "getFileVars", null);
			pdFileVars.setShortDescription("File variables for the current request.");
			pdFileVars.setHidden(true);
			PropertyDescriptor pdFirewall = new PropertyDescriptor("firewall",
			        webuploadsClass, "getFirewall", "setFirewall");
			pdFirewall.setShortDescription("A set of properties related to firewall access.");
			PropertyDescriptor pdFollowRedirects = new PropertyDescriptor("followRedirects",
			        webuploadsClass, "getFollowRedirects", "setFollowRedirects");
			pdFollowRedirects.setShortDescription("Determines what happens when the server issues a redirect.");
			// Unlike the other three editor lookups, this one qualifies the static field with the
			// class name; the caching works the same way.
			pdFollowRedirects.setPropertyEditorClass(WebuploadsBeanInfo.followRedirectsEditorClass == null ? WebuploadsBeanInfo.followRedirectsEditorClass = classForName("elvovo.WebuploadsFollowRedirectsPropertyEditor") : WebuploadsBeanInfo.followRedirectsEditorClass);
			PropertyDescriptor pdFormVars = new PropertyDescriptor("formVars",
			        webuploadsClass, "getFormVars", null);
			pdFormVars.setShortDescription("Form variables for the current request.");
			pdFormVars.setHidden(true);
			PropertyDescriptor pdFrom = new PropertyDescriptor("from",
			        webuploadsClass, "getFrom", "setFrom");
			pdFrom.setShortDescription("The email address of the HTTP agent (optional).");
			pdFrom.setHidden(true);
			// idle is read through isIdle, the boolean getter form, just as connected is read
			// through isConnected.
			PropertyDescriptor pdIdle = new PropertyDescriptor("idle",
			        webuploadsClass, "isIdle", null);
			pdIdle.setShortDescription("The current status of the component.");
			PropertyDescriptor pdLocalFile = new PropertyDescriptor("localFile",
			        webuploadsClass, "getLocalFile", "setLocalFile");
			pdLocalFile.setShortDescription("The path to a local file for downloading.  If the file exists, it is overwritten.");
			PropertyDescriptor pdLocalHost = new PropertyDescriptor("localHost",
			        webuploadsClass, "getLocalHost", "setLocalHost");
			pdLocalHost.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");
			PropertyDescriptor pdOtherHeaders = new PropertyDescriptor("otherHeaders",
			        webuploadsClass, "getOtherHeaders", "setOtherHeaders");
			pdOtherHeaders.setShortDescription("Other headers as determined by the user (optional).");
			pdOtherHeaders.setHidden(true);
			PropertyDescriptor pdParsedHeaders = new PropertyDescriptor("parsedHeaders",
			        webuploadsClass, "getParsedHeaders", null);
			pdParsedHeaders.setShortDescription("Collection of headers returned from the last request.");
			pdParsedHeaders.setHidden(true);
			PropertyDescriptor pdPassword = new PropertyDescriptor("password",
			        webuploadsClass, "getPassword", "setPassword");
			pdPassword.setShortDescription("A password if authentication is to be used.");
			PropertyDescriptor pdProxy = new PropertyDescriptor("proxy",
			        webuploadsClass, "getProxy", "setProxy");
			pdProxy.setShortDescription("A set of properties related to proxy access.");
			PropertyDescriptor pdReferer = new PropertyDescriptor("referer",
			        webuploadsClass, "getReferer", "setReferer");
			pdReferer.setShortDescription("Referer URL/document (optional).");
			pdReferer.setHidden(true);
			PropertyDescriptor pdSSLAcceptServerCert = new PropertyDescriptor("SSLAcceptServerCert",
			        webuploadsClass, "getSSLAcceptServerCert", "setSSLAcceptServerCert");
			pdSSLAcceptServerCert.setShortDescription("Instructs the component to unconditionally accept the server certificate that matches the supplied certificate.");
			PropertyDescriptor pdSSLCert = new PropertyDescriptor("SSLCert",
			        webuploadsClass, "getSSLCert", "setSSLCert");
			pdSSLCert.setShortDescription("The certificate to be used during SSL negotiation.");
			PropertyDescriptor pdSSLServerCert = new PropertyDescriptor("SSLServerCert",
			        webuploadsClass, "getSSLServerCert", null);
			pdSSLServerCert.setShortDescription("The server certificate for the last established connection.");
			PropertyDescriptor pdStatusLine = new PropertyDescriptor("statusLine",
			        webuploadsClass, "getStatusLine", null);
			pdStatusLine.setShortDescription("The first line of the last server response.");
			pdStatusLine.setHidden(true);
			PropertyDescriptor pdTimeout = new PropertyDescriptor("timeout",
			        webuploadsClass, "getTimeout", "setTimeout");
			pdTimeout.setShortDescription("A timeout for the component.");
			PropertyDescriptor pdTransferredData = new PropertyDescriptor("transferredData",
			        webuploadsClass, "getTransferredData", null);
			pdTransferredData.setShortDescription("The contents of the last response from the server.");
			pdTransferredData.setHidden(true);
			PropertyDescriptor pdTransferredDataLimit = new PropertyDescriptor("transferredDataLimit",
			        webuploadsClass, "getTransferredDataLimit", "setTransferredDataLimit");
			pdTransferredDataLimit.setShortDescription("The maximum of data to be transferred.");
			PropertyDescriptor pdTransferredHeaders = new PropertyDescriptor("transferredHeaders",
			        webuploadsClass, "getTransferredHeaders", null);
			pdTransferredHeaders.setShortDescription("The full set of headers as received from the server.");
			pdTransferredHeaders.setHidden(true);
			PropertyDescriptor pdURL = new PropertyDescriptor("URL",
			        webuploadsClass, "getURL", "setURL");
			pdURL.setShortDescription("The URL to post information to.");
			PropertyDescriptor pdUser = new PropertyDescriptor("user",
			        webuploadsClass, "getUser", "setUser");
			pdUser.setShortDescription("A user name if authentication is to be used.");

			// The ordinary entries run in case-insensitive alphabetical order of property name,
			// and About and RuntimeLicense are appended after them. That gives 28 ordinary
			// descriptors plus those two, 30 entries in all.
			return (new PropertyDescriptor[] {
				pdAccept,
				pdAuthScheme,
				pdConnected,
				pdContentType,
				pdCookies,
				pdFileVars,
				pdFirewall,
				pdFollowRedirects,
				pdFormVars,
				pdFrom,
				pdIdle,
				pdLocalFile,
				pdLocalHost,
				pdOtherHeaders,
				pdParsedHeaders,
				pdPassword,
				pdProxy,
				pdReferer,
				pdSSLAcceptServerCert,
				pdSSLCert,
				pdSSLServerCert,
				pdStatusLine,
				pdTimeout,
				pdTransferredData,
				pdTransferredDataLimit,
				pdTransferredHeaders,
				pdURL,
				pdUser,
				pdAbout,
				pdRuntimeLicense
				});

		} catch (IntrospectionException e) {
			e.printStackTrace();
		}
		// Reached only after an IntrospectionException. Under the BeanInfo contract, null tells
		// the introspector to fall back to automatic analysis of the bean's methods.
		return null;
	}

	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so callers
	 * need no throws clause. The IntrospectionException handler does not catch it, so it escapes
	 * getPropertyDescriptors. It also runs while webuploadsClass is initialised, so a missing bean
	 * class makes construction of this BeanInfo fail.
	 */
	public static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new java.lang.NoClassDefFoundError(ex.getMessage());
		}
	}

	/**
	 * Shared by all instances and null until the first instance is constructed.
	 */
	public static Class webuploadsClassCache;
	/**
	 * The editor class caches stay null until getPropertyDescriptors first runs.
	 */
	public static Class aboutEditorClass;
	public static Class authSchemeEditorClass;
	public static Class followRedirectsEditorClass;
	public static Class runtimeLicenseEditorClass;
}
