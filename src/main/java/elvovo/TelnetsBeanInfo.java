/*
 * Describes the Telnets component to JavaBeans introspection and builder tools by supplying icons
 * and an explicit list of property descriptors, each naming its getter and setter as strings
 * instead of leaving the Introspector to discover them. The component class and the three custom
 * editor classes are resolved by name through class$ on first use and cached in static fields, so
 * every instance after the first reuses the same Class objects. getPropertyDescriptors builds the
 * list in one try block, so either every descriptor is built or the method returns null.
 */
package elvovo;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * SimpleBeanInfo returns null from every method not overridden here, so events, methods and the
 * bean descriptor still come from automatic analysis.
 */
public class TelnetsBeanInfo extends SimpleBeanInfo 
{
	/**
	 * Instance field whose initializer runs the lazy static lookup: the first instance resolves
	 * elvovo.Telnets with Class.forName and stores it in telnetsClass, and later instances reuse
	 * it. A missing class surfaces as NoClassDefFoundError while this BeanInfo is constructed, not
	 * as an IntrospectionException.
	 */
	public Class beanClass = telnetsClass == null ? 
			(telnetsClass = class$("elvovo.Telnets")) : telnetsClass;
	/**
	 * Shared by all instances and null until the first one is built; because it is public and
	 * non-final, any assignment changes the class that later instances describe.
	 */
	public static Class telnetsClass;
	
	/**
	 * Each editor class is looked up by name only when getPropertyDescriptors first needs it, then
	 * kept here for every later call.
	 */
	public static Class aboutEditorClass;
	public static Class runtimeLicenseEditorClass;
	public static Class sslStartModeEditorClass;
	
	/**
	 * Each recognised kind maps to a GIF resource that SimpleBeanInfo.loadImage reads relative to
	 * this class; a resource that can't be read yields null.
	 */
	public Image getIcon(int iconKind)
	{
		switch (iconKind)
		{
			case BeanInfo.ICON_COLOR_16x16 :
				return loadImage("img/gif16c/telnets.gif");
			case BeanInfo.ICON_COLOR_32x32 :
				return loadImage("img/gif32c/telnets.gif");
			// Monochrome requests reuse the colour images of the matching size, so a 16x16 mono
			// request gets the same file as ICON_COLOR_16x16.
			case BeanInfo.ICON_MONO_16x16 :
				return loadImage("img/gif16c/telnets.gif");
			case BeanInfo.ICON_MONO_32x32 :			
				return loadImage("img/gif32c/telnets.gif");
		}

		// Any other kind value gets null, which tells the tool that no icon is available.
		return null;
	}

	/**
	 * Builds fresh descriptors on every call and returns a new array of 26: the 24 component
	 * properties in alphabetical order, then About and RuntimeLicense. A single accessor name that
	 * doesn't match the bean aborts the whole list.
	 */
	public PropertyDescriptor[] getPropertyDescriptors()
	{    
		PropertyDescriptor aboutPD;
		PropertyDescriptor runtimeLicensePD;
		
		PropertyDescriptor acceptDataPD;
		PropertyDescriptor bytesSentPD;
		PropertyDescriptor commandPD;
		PropertyDescriptor connectedPD;
		PropertyDescriptor dataToSendPD;
		PropertyDescriptor dontOptionPD;
		PropertyDescriptor doOptionPD;
		PropertyDescriptor doSubOptionPD;
		PropertyDescriptor firewallPD;
		PropertyDescriptor keepAlivePD;
		PropertyDescriptor lingerPD;
		PropertyDescriptor localHostPD;		
		PropertyDescriptor localPortPD;
		PropertyDescriptor remoteHostPD;		
		PropertyDescriptor remotePortPD;
		PropertyDescriptor SSLAcceptServerCertPD;
		PropertyDescriptor SSLCertPD;
		PropertyDescriptor SSLServerCertPD;
		PropertyDescriptor SSLStartModePD;		
		PropertyDescriptor timeoutPD;
		PropertyDescriptor transparentPD;
		PropertyDescriptor urgentDataPD;
		PropertyDescriptor willOptionPD;
		PropertyDescriptor wontOptionPD;
		
		try
		{	
			// The capitalised names About and RuntimeLicense become the displayed property names,
			// and their values are shown through the custom editors set here rather than the
			// default editor for their type.
			aboutPD = new PropertyDescriptor("About",beanClass, "getAbout", "setAbout");
			aboutPD.setPropertyEditorClass(aboutEditorClass == null ? 
					(aboutEditorClass = class$("elvovo.TelnetsAboutPropertyEditor")) : aboutEditorClass);
			
			runtimeLicensePD = new PropertyDescriptor("RuntimeLicense",beanClass, "getRuntimeLicense", "setRuntimeLicense");
			runtimeLicensePD.setPropertyEditorClass(runtimeLicenseEditorClass == null ? 
					(runtimeLicenseEditorClass = class$("elvovo.TelnetsRuntimeLicensePropertyEditor")) : runtimeLicenseEditorClass);
						
			// With explicit method names the read method is found by the exact name given, here
			// isAcceptData, so the property name and the accessor spelling are tied only by these
			// strings.
			acceptDataPD = new PropertyDescriptor("acceptData",beanClass, "isAcceptData", "setAcceptData");
			acceptDataPD.setShortDescription("Enables or disables data reception (the DataIn event).");
			// A hidden descriptor is still returned to the Introspector, but builder property
			// sheets leave it out; most hidden entries here are runtime actions or live connection
			// state.
			acceptDataPD.setHidden(true);
			
			// A null write method name makes the descriptor read-only, so a builder can show
			// bytesSent but never set it.
			bytesSentPD = new PropertyDescriptor("bytesSent",beanClass, "getBytesSent", null);
			bytesSentPD.setShortDescription("The number of bytes actually sent after an assignment to DataToSend.");
			bytesSentPD.setHidden(true);
			// A null read method name makes the descriptor write-only; command, dataToSend,
			// urgentData and the four option properties have only setters.
			commandPD = new PropertyDescriptor("command",beanClass, null ,"setCommand");
			commandPD.setShortDescription("A single character Telnet command code to be sent to the server.");
			commandPD.setHidden(true);
			
			// connected has both accessors, yet it is hidden, so it can be set only from code.
			connectedPD = new PropertyDescriptor("connected",beanClass, "isConnected", "setConnected");
			connectedPD.setShortDescription("Triggers a connection or disconnection.");
			connectedPD.setHidden(true);
			dataToSendPD = new PropertyDescriptor("dataToSend",beanClass, null ,"setDataToSend");
			dataToSendPD.setShortDescription("A string of data to be sent to the remote host.");
			dataToSendPD.setHidden(true);
			dontOptionPD = new PropertyDescriptor("dontOption",beanClass, null ,"setDontOption");
			dontOptionPD.setShortDescription("A single character Telnet option code to be sent to the server with the Telnet DONT command.");
			dontOptionPD.setHidden(true);
			doOptionPD = new PropertyDescriptor("doOption",beanClass, null ,"setDoOption");
			doOptionPD.setShortDescription("A single character Telnet option code to be sent to the server with the Telnet DO command.");
			doOptionPD.setHidden(true);
			doSubOptionPD = new PropertyDescriptor("doSubOption",beanClass, null ,"setDoSubOption");
			doSubOptionPD.setShortDescription("A Telnet SubOption to send to the server with the SubOption command.");
			doSubOptionPD.setHidden(true);
			// Descriptors without setHidden stay visible, so firewall, keepAlive, linger,
			// localHost, localPort and timeout appear in the design-time sheet.
			firewallPD = new PropertyDescriptor("firewall",beanClass, "getFirewall", "setFirewall");
			firewallPD.setShortDescription("A set of properties related to firewall access.");
			keepAlivePD = new PropertyDescriptor("keepAlive",beanClass, "isKeepAlive", "setKeepAlive");
			keepAlivePD.setShortDescription("When True, KEEPALIVE packets are enabled (for long connections).");
			lingerPD = new PropertyDescriptor("linger",beanClass, "isLinger", "setLinger");
			lingerPD.setShortDescription("When set to True, connections are terminated gracefully.");
			
			localHostPD = new PropertyDescriptor("localHost",beanClass, "getLocalHost" ,"setLocalHost");
			localHostPD.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");			
			localPortPD = new PropertyDescriptor("localPort",beanClass, "getLocalPort" ,"setLocalPort");
			localPortPD.setShortDescription("The TCP port in the local host where IPPort binds.");
			remoteHostPD = new PropertyDescriptor("remoteHost",beanClass, "getRemoteHost" ,"setRemoteHost");
			remoteHostPD.setShortDescription("The address of the remote host.  Domain names are resolved to IP addresses.");
			remotePortPD = new PropertyDescriptor("remotePort",beanClass, "getRemotePort", "setRemotePort");
			remotePortPD.setShortDescription("The secure Telnet port in the remote host (default is 992).");
			// remotePort has both accessors but is hidden, unlike the visible remoteHost next to
			// it.
			remotePortPD.setHidden(true);
			
			SSLAcceptServerCertPD = new PropertyDescriptor("SSLAcceptServerCert",beanClass, "getSSLAcceptServerCert", "setSSLAcceptServerCert");
			SSLAcceptServerCertPD.setShortDescription("Instructs the component to unconditionally accept the server certificate that matches the supplied certificate.");
			SSLCertPD = new PropertyDescriptor("SSLCert",beanClass, "getSSLCert", "setSSLCert");
			SSLCertPD.setShortDescription("The certificate to be used during SSL negotiation.");
			// Like bytesSent, SSLServerCert has no setter and is read-only.
			SSLServerCertPD = new PropertyDescriptor("SSLServerCert",beanClass, "getSSLServerCert", null);
			SSLServerCertPD.setShortDescription("The server certificate for the last established connection.");
			SSLStartModePD = new PropertyDescriptor("SSLStartMode",beanClass, "getSSLStartMode", "setSSLStartMode");
			SSLStartModePD.setShortDescription("Determines how the component starts the SSL negotiation.");
			// Apart from About and RuntimeLicense, SSLStartMode is the only property here with a
			// custom editor, resolved by name and cached in the same lazy way.
			SSLStartModePD.setPropertyEditorClass(sslStartModeEditorClass == null ? 
					(sslStartModeEditorClass = class$("elvovo.TelnetsSSLStartModePropertyEditor")) : sslStartModeEditorClass);
			timeoutPD = new PropertyDescriptor("timeout",beanClass, "getTimeout", "setTimeout");
			timeoutPD.setShortDescription("A timeout for the component.");
			transparentPD = new PropertyDescriptor("transparent",beanClass, "isTransparent", "setTransparent");
			transparentPD.setShortDescription("When True, Telnet command processing is disabled.");
			urgentDataPD = new PropertyDescriptor("urgentData",beanClass, null ,"setUrgentData");
			urgentDataPD.setShortDescription("A string of data to be sent urgently (out-of-band) to the remote host.");
			urgentDataPD.setHidden(true);
			willOptionPD = new PropertyDescriptor("willOption",beanClass, null ,"setWillOption");
			willOptionPD.setShortDescription("A single character Telnet option code to be sent to the server with the Telnet WILL command.");
			willOptionPD.setHidden(true);
			wontOptionPD = new PropertyDescriptor("wontOption",beanClass, null ,"setWontOption");
			wontOptionPD.setShortDescription("A single character Telnet option code to be sent to the server with the Telnet WONT command.");
			wontOptionPD.setHidden(true);
			
			
			// The order of this array is the order the Introspector receives; About and
			// RuntimeLicense follow the alphabetical block.
			PropertyDescriptor rv[] = {acceptDataPD, bytesSentPD, commandPD, connectedPD, dataToSendPD, dontOptionPD, doOptionPD, doSubOptionPD, firewallPD, keepAlivePD, lingerPD, localHostPD, localPortPD, remoteHostPD, remotePortPD, SSLAcceptServerCertPD, SSLCertPD, SSLServerCertPD, SSLStartModePD, timeoutPD, transparentPD, urgentDataPD, willOptionPD, wontOptionPD, aboutPD, runtimeLicensePD};           
			return rv;
		}
		catch (IntrospectionException e)
		{
			// The exception is printed but not rethrown, so execution falls through to the null
			// return.
			e.printStackTrace();
		}

		// Null tells the Introspector to discover properties by reflection, so a mismatched
		// accessor name drops every custom editor, description and hidden flag rather than
		// failing.
		return null;
	}       
	 
  /**
   * Class.forName loads and initialises the class through this class's loader; the checked
   * ClassNotFoundException becomes NoClassDefFoundError, which carries only the message, so field
   * initialisers and inline expressions can call this without a throws clause.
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
