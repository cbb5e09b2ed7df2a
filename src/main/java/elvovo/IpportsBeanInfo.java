/*
 * Describes the elvovo.Ipports bean to JavaBeans tools. getIcon picks an image resource by icon
 * kind, and getPropertyDescriptors builds the full descriptor set, attaching short descriptions,
 * hidden flags and custom editor classes. Classes are loaded by name through class$ and kept in
 * static fields, so each is looked up once and then reused by later calls and instances. The
 * Ipports class itself is resolved when a BeanInfo is constructed, before any descriptor is built.
 */
package elvovo;

import java.awt.Image;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class IpportsBeanInfo extends SimpleBeanInfo
{
    /**
     * Reads the static cache if it is already set; otherwise it loads elvovo.Ipports and stores it
     * there. A missing class therefore surfaces as NoClassDefFoundError from the constructor
     * rather than as a checked exception.
     */
    public Class ipportsClass = (ipportsClassCache != null) ? ipportsClassCache : (ipportsClassCache = class$("elvovo.Ipports"));


    public Image getIcon(int iconKind)
    {
        // Kinds follow the BeanInfo constants: 1 and 3 are the 16x16 color and mono kinds, and 2
        // and 4 are the 32x32 ones, so mono requests get the same color images. Any other value
        // returns null, as does loadImage when the resource cannot be loaded.
        switch (iconKind)
        {
            case 1:
                return loadImage("img/gif16c/ipports.gif");
            case 2:
                return loadImage("img/gif32c/ipports.gif");
            case 3:
                return loadImage("img/gif16c/ipports.gif");
            case 4:
                return loadImage("img/gif32c/ipports.gif");
        }
        return null;
    }

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        try
        {
            // Each descriptor names its getter and setter explicitly. If either method is missing
            // on Ipports, the constructor throws IntrospectionException and the whole array is
            // abandoned.
            PropertyDescriptor _pd_about = new PropertyDescriptor("About", ipportsClass, "getAbout", "setAbout");
            _pd_about.setPropertyEditorClass((aboutEditorClass != null) ? aboutEditorClass : (aboutEditorClass = class$("elvovo.IpportsAboutPropertyEditor")));

            PropertyDescriptor _pd_runtimeLicense = new PropertyDescriptor("RuntimeLicense", ipportsClass, "getRuntimeLicense", "setRuntimeLicense");
            _pd_runtimeLicense.setPropertyEditorClass((runtimeLicenseEditorClass != null) ? runtimeLicenseEditorClass : (runtimeLicenseEditorClass = class$("elvovo.IpportsRuntimeLicensePropertyEditor")));

            PropertyDescriptor _pd_acceptData = new PropertyDescriptor("acceptData", ipportsClass, "isAcceptData", "setAcceptData");
            _pd_acceptData.setShortDescription("Enables or disables data reception (the DataIn event).");
            // Hidden properties stay usable from code but are meant to be left off tool property
            // sheets; six of the twenty descriptors are hidden.
            _pd_acceptData.setHidden(true);

            // A null write method name makes bytesSent read-only; SSLServerCert below is read-only
            // the same way.
            PropertyDescriptor _pd_bytesSent = new PropertyDescriptor("bytesSent", ipportsClass, "getBytesSent", null);
            _pd_bytesSent.setShortDescription("The number of bytes actually sent after an assignment to DataToSend.");
            _pd_bytesSent.setHidden(true);

            PropertyDescriptor _pd_connected = new PropertyDescriptor("connected", ipportsClass, "isConnected", "setConnected");
            _pd_connected.setShortDescription("Triggers a connection or disconnection.");
            _pd_connected.setHidden(true);

            // This is the reverse case: a null read method name makes dataToSend write-only, so
            // tools can set it but never display it.
            PropertyDescriptor _pd_dataToSend = new PropertyDescriptor("dataToSend", ipportsClass, null, "setDataToSend");
            _pd_dataToSend.setShortDescription("A string of data to be sent to the remote host.");
            _pd_dataToSend.setHidden(true);

            PropertyDescriptor _pd_EOL = new PropertyDescriptor("EOL", ipportsClass, "getEOL", "setEOL");
            _pd_EOL.setShortDescription("Used to break the incoming data stream into chunks separated by EOL.");
            _pd_EOL.setHidden(true);

            PropertyDescriptor _pd_firewall = new PropertyDescriptor("firewall", ipportsClass, "getFirewall", "setFirewall");
            _pd_firewall.setShortDescription("A set of properties related to firewall access.");

            PropertyDescriptor _pd_keepAlive = new PropertyDescriptor("keepAlive", ipportsClass, "isKeepAlive", "setKeepAlive");
            _pd_keepAlive.setShortDescription("When True, KEEPALIVE packets are enabled (for long connections).");

            PropertyDescriptor _pd_linger = new PropertyDescriptor("linger", ipportsClass, "isLinger", "setLinger");
            _pd_linger.setShortDescription("When set to True, connections are terminated gracefully.");

            PropertyDescriptor _pd_localHost = new PropertyDescriptor("localHost", ipportsClass, "getLocalHost", "setLocalHost");
            _pd_localHost.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");

            PropertyDescriptor _pd_localPort = new PropertyDescriptor("localPort", ipportsClass, "getLocalPort", "setLocalPort");
            _pd_localPort.setShortDescription("The TCP port in the local host where IPPort binds.");

            PropertyDescriptor _pd_remoteHost = new PropertyDescriptor("remoteHost", ipportsClass, "getRemoteHost", "setRemoteHost");
            _pd_remoteHost.setShortDescription("The address of the remote host.  Domain names are resolved to IP addresses.");

            PropertyDescriptor _pd_remotePort = new PropertyDescriptor("remotePort", ipportsClass, "getRemotePort", "setRemotePort");
            _pd_remotePort.setShortDescription("The TCP port in the remote host.");

            PropertyDescriptor _pd_singleLineMode = new PropertyDescriptor("singleLineMode", ipportsClass, "isSingleLineMode", "setSingleLineMode");
            _pd_singleLineMode.setShortDescription("Special mode for line-oriented protocols.");
            _pd_singleLineMode.setHidden(true);

            PropertyDescriptor _pd_SSLAcceptServerCert = new PropertyDescriptor("SSLAcceptServerCert", ipportsClass, "getSSLAcceptServerCert", "setSSLAcceptServerCert");
            _pd_SSLAcceptServerCert.setShortDescription("Instructs the component to unconditionally accept the server certificate that matches the supplied certificate.");

            PropertyDescriptor _pd_SSLCert = new PropertyDescriptor("SSLCert", ipportsClass, "getSSLCert", "setSSLCert");
            _pd_SSLCert.setShortDescription("The certificate to be used during SSL negotiation.");

            PropertyDescriptor _pd_SSLServerCert = new PropertyDescriptor("SSLServerCert", ipportsClass, "getSSLServerCert", null);
            _pd_SSLServerCert.setShortDescription("The server certificate for the last established connection.");

            PropertyDescriptor _pd_SSLStartMode = new PropertyDescriptor("SSLStartMode", ipportsClass, "getSSLStartMode", "setSSLStartMode");
            _pd_SSLStartMode.setShortDescription("Determines how the component starts the SSL negotiation.");
            // SSLStartMode, About and RuntimeLicense are the only properties given a custom editor
            // class. Each editor class is loaded by name on first use and cached in a static
            // field.
            _pd_SSLStartMode.setPropertyEditorClass((sslStartModeEditorClass != null) ? sslStartModeEditorClass : (sslStartModeEditorClass = class$("elvovo.IpportsSSLStartModePropertyEditor")));

            PropertyDescriptor _pd_timeout = new PropertyDescriptor("timeout", ipportsClass, "getTimeout", "setTimeout");
            _pd_timeout.setShortDescription("A timeout for the component.");

            // Tools receive the descriptors in this order; About and RuntimeLicense are built
            // first but placed last.
            PropertyDescriptor[] _pds = new PropertyDescriptor[] {
                _pd_acceptData,
                _pd_bytesSent,
                _pd_connected,
                _pd_dataToSend,
                _pd_EOL,
                _pd_firewall,
                _pd_keepAlive,
                _pd_linger,
                _pd_localHost,
                _pd_localPort,
                _pd_remoteHost,
                _pd_remotePort,
                _pd_singleLineMode,
                _pd_SSLAcceptServerCert,
                _pd_SSLCert,
                _pd_SSLServerCert,
                _pd_SSLStartMode,
                _pd_timeout,
                _pd_about,
                _pd_runtimeLicense
            };
            return _pds;
        }
        catch (IntrospectionException exc)
        {
            // Returning null from getPropertyDescriptors tells the Introspector to fall back to
            // automatic analysis of Ipports, so one failing descriptor drops all the descriptions,
            // hidden flags and editors.
            exc.printStackTrace();
            return null;
        }
    }

    /* Loads a class by name; a missing class becomes a NoClassDefFoundError. */
    public static Class class$(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException exc)
        {
            // Rethrowing as an Error lets class$ be called from field initializers and expressions
            // that cannot declare ClassNotFoundException.
            throw new NoClassDefFoundError(exc.getMessage());
        }
    }

    /**
     * These lazily filled class caches are shared by all instances; each is null until the first
     * lookup of its class.
     */
    public static Class ipportsClassCache;
    public static Class aboutEditorClass;
    public static Class runtimeLicenseEditorClass;
    public static Class sslStartModeEditorClass;
}
