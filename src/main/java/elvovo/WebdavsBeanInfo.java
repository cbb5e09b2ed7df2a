/*
 * Describes the Webdavs component to JavaBeans introspection and builder tools by supplying icons
 * and an explicit list of property descriptors, each tied to its accessors by method name strings.
 * The component class and five editor classes (About, authScheme, depth, followRedirects,
 * RuntimeLicense) are resolved by name through class$ on first use and cached in static fields
 * shared by every instance. All descriptors are built inside one try block, so one accessor that
 * doesn't match turns the result into null and leaves discovery to the Introspector.
 */
package elvovo;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Methods not overridden keep SimpleBeanInfo's null results, so event sets and the bean descriptor
 * still come from reflection.
 */
public class WebdavsBeanInfo extends SimpleBeanInfo 
{
	/**
	 * Runs on every instance creation but calls class$ only while webdavsClass is null; a missing
	 * elvovo.Webdavs throws NoClassDefFoundError here, before any descriptor is built.
	 */
	public Class beanClass = webdavsClass == null ? 
			(webdavsClass = class$("elvovo.Webdavs")) : webdavsClass;
	/**
	 * Null until the first instance is created; public and non-final, so assigning it redirects
	 * every later instance.
	 */
	public static Class webdavsClass;
	
	/**
	 * Each field stays null until its editor is first attached in getPropertyDescriptors and is
	 * reused afterwards.
	 */
	public static Class aboutEditorClass;
	public static Class authSchemeEditorClass;
	public static Class depthEditorClass;
	public static Class followRedirectsEditorClass;
	public static Class runtimeLicenseEditorClass;
	
	/**
	 * Same scheme as the Telnets icons: the kind selects a GIF that loadImage reads relative to
	 * this class, yielding null when it can't be read.
	 */
	public Image getIcon(int iconKind)
	{
		switch (iconKind)
		{
			case BeanInfo.ICON_COLOR_16x16 :
				return loadImage("img/gif16c/webdavs.gif");
			case BeanInfo.ICON_COLOR_32x32 :
				return loadImage("img/gif32c/webdavs.gif");
			// Mono kinds fall back to the colour GIF of the same size, so a tool asking for
			// ICON_MONO_32x32 gets gif32c/webdavs.gif.
			case BeanInfo.ICON_MONO_16x16 :
				return loadImage("img/gif16c/webdavs.gif");
			case BeanInfo.ICON_MONO_32x32 :			
				return loadImage("img/gif32c/webdavs.gif");
		}

		// Unrecognised kinds get null, meaning no icon.
		return null;
	}

	/**
	 * Returns a new array of 34 descriptors on each call: 32 component properties in alphabetical
	 * order, then About and RuntimeLicense. Unlike the Telnets list, every property here has a
	 * getter; none is write-only.
	 */
	public PropertyDescriptor[] getPropertyDescriptors()
	{    
		PropertyDescriptor aboutPD;
		PropertyDescriptor runtimeLicensePD;
		
		PropertyDescriptor acceptPD;
		PropertyDescriptor authSchemePD;
		PropertyDescriptor connectedPD;
		PropertyDescriptor cookiesPD;
		PropertyDescriptor depthPD;
		PropertyDescriptor firewallPD;
		PropertyDescriptor followRedirectsPD;
		PropertyDescriptor idlePD;
		PropertyDescriptor localFilePD;
		PropertyDescriptor localHostPD;		
		PropertyDescriptor lockOwnerPD;
		PropertyDescriptor lockScopePD;
		PropertyDescriptor lockTimeoutPD;
		PropertyDescriptor lockTokensPD;
		PropertyDescriptor lockTypePD;
		PropertyDescriptor namespacesPD;
		PropertyDescriptor otherHeadersPD;
		PropertyDescriptor parsedHeadersPD;
		PropertyDescriptor passwordPD;
		PropertyDescriptor propertiesPD;
		PropertyDescriptor proxyPD;
		PropertyDescriptor refererPD;
		PropertyDescriptor resourcesPD;
		PropertyDescriptor SSLAcceptServerCertPD;
		PropertyDescriptor SSLCertPD;
		PropertyDescriptor SSLServerCertPD;
		PropertyDescriptor statusLinePD;
		PropertyDescriptor timeoutPD;
		PropertyDescriptor transferredDataPD;
		PropertyDescriptor transferredDataLimitPD;
		PropertyDescriptor transferredHeadersPD;
		PropertyDescriptor userPD;
		
		try
		{	
			// About and RuntimeLicense get no short description, only custom editors, both named
			// after this component.
			aboutPD = new PropertyDescriptor("About",beanClass, "getAbout", "setAbout");
			aboutPD.setPropertyEditorClass(aboutEditorClass == null ? 
					(aboutEditorClass = class$("elvovo.WebdavsAboutPropertyEditor")) : aboutEditorClass);
			
			runtimeLicensePD = new PropertyDescriptor("RuntimeLicense",beanClass, "getRuntimeLicense", "setRuntimeLicense");
			runtimeLicensePD.setPropertyEditorClass(runtimeLicenseEditorClass == null ? 
					(runtimeLicenseEditorClass = class$("elvovo.WebdavsRuntimeLicensePropertyEditor")) : runtimeLicenseEditorClass);
			
			
			acceptPD = new PropertyDescriptor("accept",beanClass, "getAccept", "setAccept");
			acceptPD.setShortDescription("A list of acceptable MIME types for the request.");
			// authScheme gets a drop-down of named tags through its editor, which stores the
			// matching integer 0 to 5.
			authSchemePD = new PropertyDescriptor("authScheme",beanClass, "getAuthScheme", "setAuthScheme");
			authSchemePD.setShortDescription("The authentication scheme to use when server authorization is required.");
			authSchemePD.setPropertyEditorClass(authSchemeEditorClass == null ? 
					(authSchemeEditorClass = class$("elvovo.WebdavsAuthSchemePropertyEditor")) : authSchemeEditorClass);
			// Hidden properties stay in the returned array but are omitted by builder sheets; here
			// they are connected, cookies, namespaces, otherHeaders, parsedHeaders, referer,
			// statusLine and the three transferred read-only properties.
			connectedPD = new PropertyDescriptor("connected",beanClass, "isConnected", "setConnected");
			connectedPD.setShortDescription("Shows whether the component is connected.");
			connectedPD.setHidden(true);
			// A null setter name makes the descriptor read-only; cookies, idle, namespaces,
			// parsedHeaders, properties, resources, SSLServerCert, statusLine, transferredData and
			// transferredHeaders are all built this way.
			cookiesPD = new PropertyDescriptor("cookies",beanClass, "getCookies", null);
			cookiesPD.setShortDescription("Collection of cookies.");
			cookiesPD.setHidden(true);
			// depth and followRedirects each take a custom editor class looked up by name once and
			// cached.
			depthPD = new PropertyDescriptor("depth",beanClass, "getDepth", "setDepth");
			depthPD.setShortDescription("The depth associated with the current operation.");
			depthPD.setPropertyEditorClass(depthEditorClass == null ? 
					(depthEditorClass = class$("elvovo.WebdavsDepthPropertyEditor")) : depthEditorClass);
			firewallPD = new PropertyDescriptor("firewall",beanClass, "getFirewall", "setFirewall");
			firewallPD.setShortDescription("A set of properties related to firewall access.");
			followRedirectsPD = new PropertyDescriptor("followRedirects",beanClass, "getFollowRedirects", "setFollowRedirects");
			followRedirectsPD.setShortDescription("Determines what happens when the server issues a redirect.");
			followRedirectsPD.setPropertyEditorClass(followRedirectsEditorClass == null ? 
					(followRedirectsEditorClass = class$("elvovo.WebdavsFollowRedirectsPropertyEditor")) : followRedirectsEditorClass);
			// idle is read-only yet not hidden, so a builder can display it but not edit it.
			idlePD = new PropertyDescriptor("idle",beanClass, "isIdle", null);
			idlePD.setShortDescription("The current status of the component.");
			localFilePD = new PropertyDescriptor("localFile",beanClass, "getLocalFile" ,"setLocalFile");
			localFilePD.setShortDescription("The path to a local file used for DAV operations.");
			localHostPD = new PropertyDescriptor("localHost",beanClass, "getLocalHost" ,"setLocalHost");
			localHostPD.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");
			// The five lock properties all have both accessors and no hidden flag, so they are
			// editable at design time.
			lockOwnerPD = new PropertyDescriptor("lockOwner",beanClass, "getLockOwner" ,"setLockOwner");
			lockOwnerPD.setShortDescription("The principle that owns the current resource lock.");			
			lockScopePD = new PropertyDescriptor("lockScope",beanClass, "getLockScope" ,"setLockScope");
			lockScopePD.setShortDescription("The scope of the current resource lock.");
			lockTimeoutPD = new PropertyDescriptor("lockTimeout",beanClass, "getLockTimeout" ,"setLockTimeout");
			lockTimeoutPD.setShortDescription("The time to live for the current resource lock.");
			lockTokensPD = new PropertyDescriptor("lockTokens",beanClass, "getLockTokens" ,"setLockTokens");
			lockTokensPD.setShortDescription("The lock string to be used when submitting operations on a locked resource.");
			lockTypePD = new PropertyDescriptor("lockType",beanClass, "getLockType" ,"setLockType");
			lockTypePD.setShortDescription("The type of the current resource lock.");
			namespacesPD = new PropertyDescriptor("namespaces",beanClass, "getNamespaces", null);
			namespacesPD.setShortDescription("Collection of namespaces in the current stack.");
			namespacesPD.setHidden(true);
			// otherHeaders is hidden even though it has a setter, so it can be set only from code.
			otherHeadersPD = new PropertyDescriptor("otherHeaders",beanClass, "getOtherHeaders" ,"setOtherHeaders");
			otherHeadersPD.setShortDescription("Other headers as determined by the user (optional).");
			otherHeadersPD.setHidden(true);
			parsedHeadersPD = new PropertyDescriptor("parsedHeaders",beanClass, "getParsedHeaders", null);
			parsedHeadersPD.setShortDescription("Collection of headers returned from the last request.");
			parsedHeadersPD.setHidden(true);
			// password and user are visible and editable and get no custom editor here, so the
			// tool uses the default editor for their type.
			passwordPD = new PropertyDescriptor("password",beanClass, "getPassword" ,"setPassword");
			passwordPD.setShortDescription("A password if authentication is to be used.");			
			// properties and resources are read-only but stay visible, unlike the other read-only
			// collections.
			propertiesPD = new PropertyDescriptor("properties",beanClass, "getProperties", null);
			propertiesPD.setShortDescription("A collection of WebDAV properties.");
			proxyPD = new PropertyDescriptor("proxy",beanClass, "getProxy" ,"setProxy");
			proxyPD.setShortDescription("A set of properties related to proxy access.");
			refererPD = new PropertyDescriptor("referer",beanClass, "getReferer" ,"setReferer");
			refererPD.setShortDescription("Referer URL/document (optional).");
			refererPD.setHidden(true);
			resourcesPD = new PropertyDescriptor("resources",beanClass, "getResources", null);
			resourcesPD.setShortDescription("Collection of resources resulting from the last directory listing.");
			SSLAcceptServerCertPD = new PropertyDescriptor("SSLAcceptServerCert",beanClass, "getSSLAcceptServerCert", "setSSLAcceptServerCert");
			SSLAcceptServerCertPD.setShortDescription("Instructs the component to unconditionally accept the server certificate that matches the supplied certificate.");
			SSLCertPD = new PropertyDescriptor("SSLCert",beanClass, "getSSLCert", "setSSLCert");
			SSLCertPD.setShortDescription("The certificate to be used during SSL negotiation.");
			SSLServerCertPD = new PropertyDescriptor("SSLServerCert",beanClass, "getSSLServerCert", null);
			SSLServerCertPD.setShortDescription("The server certificate for the last established connection.");
			// statusLine and the transferred values have no setters and are hidden.
			statusLinePD = new PropertyDescriptor("statusLine",beanClass, "getStatusLine", null);
			statusLinePD.setShortDescription("The first line of the last server response.");
			statusLinePD.setHidden(true);
			timeoutPD = new PropertyDescriptor("timeout",beanClass, "getTimeout", "setTimeout");
			timeoutPD.setShortDescription("A timeout for the component.");
			transferredDataPD = new PropertyDescriptor("transferredData",beanClass, "getTransferredData", null);
			transferredDataPD.setShortDescription("The contents of the last response from the server.");
			transferredDataPD.setHidden(true);
			// transferredDataLimit, unlike the neighbouring transferred values, is visible and
			// editable because it has a setter.
			transferredDataLimitPD = new PropertyDescriptor("transferredDataLimit",beanClass, "getTransferredDataLimit", "setTransferredDataLimit");
			transferredDataLimitPD.setShortDescription("The maximum of data to be transferred.");
			transferredHeadersPD = new PropertyDescriptor("transferredHeaders",beanClass, "getTransferredHeaders", null);
			transferredHeadersPD.setShortDescription("The full set of headers as received from the server.");
			transferredHeadersPD.setHidden(true);
			userPD = new PropertyDescriptor("user",beanClass, "getUser" ,"setUser");
			userPD.setShortDescription("A user name if authentication is to be used.");			
			
			
			// The Introspector receives this order: the alphabetical block first, then About and
			// RuntimeLicense.
			PropertyDescriptor rv[] = {acceptPD, authSchemePD, connectedPD, cookiesPD, depthPD, firewallPD, followRedirectsPD, idlePD, localFilePD, localHostPD, lockOwnerPD, lockScopePD, lockTimeoutPD, lockTokensPD, lockTypePD, namespacesPD, otherHeadersPD, parsedHeadersPD, passwordPD, propertiesPD, proxyPD, refererPD, resourcesPD, SSLAcceptServerCertPD, SSLCertPD, SSLServerCertPD, statusLinePD, timeoutPD, transferredDataPD, transferredDataLimitPD, transferredHeadersPD, userPD, aboutPD, runtimeLicensePD};           
			return rv;
		}
		catch (IntrospectionException e)
		{
			// Printed, not rethrown; the method then returns null.
			e.printStackTrace();
		}

		// Null tells the Introspector to fall back to reflection, which loses every editor,
		// description and hidden flag set above.
		return null;
	}       
	 
  /**
   * Wraps Class.forName so that ClassNotFoundException leaves as NoClassDefFoundError with the
   * same message, usable in initialisers and conditional expressions without a throws clause.
   */
  public static Class class$(String string)
  {
	  try
	  {
		  return Class.forName(string);
	  }
	  catch (ClassNotFoundException exception)
	  {
		  throw new NoClassDefFoundError(exception.getMessage());
	  } 
  }
}
