/*
 * Describes the Tftp bean to JavaBeans introspection by supplying icons and a fixed list of
 * property descriptors, each binding a property name to Tftp's getter and setter. The About and
 * RuntimeLicense properties get Tftp-specific editor classes, which are loaded by name and cached
 * in static fields. All class lookups go through classForName, so a missing class surfaces as
 * NoClassDefFoundError rather than being caught.
 */
package teltetix;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class TftpBeanInfo extends SimpleBeanInfo {
	/**
	 * Each instance reads the static cache, so only the first BeanInfo created loads teltetix.Tftp
	 * and later ones reuse that Class.
	 */
	public Class beanClass = tftpClass == null ? tftpClass = classForName("teltetix.Tftp") : tftpClass;
	public java.awt.Image getIcon(int iconType) {
		switch (iconType) {
			case ICON_COLOR_16x16: return loadImage("img/gif16c/tftp.gif");
			case ICON_COLOR_32x32: return loadImage("img/gif32c/tftp.gif");
			// Mono requests get the same color images as the matching color sizes, and any other
			// icon type gets null.
			case ICON_MONO_16x16: return loadImage("img/gif16c/tftp.gif");
			case ICON_MONO_32x32: return loadImage("img/gif32c/tftp.gif");
			default: return null;
		}
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			PropertyDescriptor _about = new PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
			// The editor class is resolved on the first call and kept in aboutEditorClass, so
			// later calls skip Class.forName.
			_about.setPropertyEditorClass(aboutEditorClass == null ? aboutEditorClass = classForName("teltetix.TftpAboutPropertyEditor") : aboutEditorClass);
			PropertyDescriptor RuntimeLicenseDescriptor = new PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense");
			RuntimeLicenseDescriptor.setPropertyEditorClass(runtimeLicenseEditorClass == null ? runtimeLicenseEditorClass = classForName("teltetix.TftpRuntimeLicensePropertyEditor") : runtimeLicenseEditorClass);

			// A null write method makes idle a read-only property.
			PropertyDescriptor p_idle = new PropertyDescriptor("idle", beanClass, "isIdle", null);
			p_idle.setShortDescription("The current status of the component.");
			PropertyDescriptor p_LocalFile = new PropertyDescriptor("localFile", beanClass, "getLocalFile", "setLocalFile");
			p_LocalFile.setShortDescription("The file on the local host to transfer the data to/from.");
			PropertyDescriptor p_LocalHost = new PropertyDescriptor("localHost", beanClass, "getLocalHost", "setLocalHost");
			p_LocalHost.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");
			PropertyDescriptor p_MaxRetransmits = new PropertyDescriptor("maxRetransmits", beanClass, "getMaxRetransmits", "setMaxRetransmits");
			p_MaxRetransmits.setShortDescription("The number of times to retry sending a failed packet before disconnecting.");
			PropertyDescriptor p_RemoteFile = new PropertyDescriptor("remoteFile", beanClass, "getRemoteFile", "setRemoteFile");
			p_RemoteFile.setShortDescription("The file on the remote host.");
			PropertyDescriptor p_RetransmitTimeout = new PropertyDescriptor("retransmitTimeout", beanClass, "getRetransmitTimeout", "setRetransmitTimeout");
			p_RetransmitTimeout.setShortDescription("Maximum time in seconds to wait for a reply packet from the server before retransmitting the last packet.");
			PropertyDescriptor p_TFTPPort = new PropertyDescriptor("TFTPPort", beanClass, "getTFTPPort", "setTFTPPort");
			p_TFTPPort.setShortDescription("The UDP port where the remote TFTP server is listening.");
			// Hidden keeps TFTPPort out of ordinary property sheets while it stays readable and
			// writable through its accessors.
			p_TFTPPort.setHidden(true);
			PropertyDescriptor p_TFTPServer = new PropertyDescriptor("TFTPServer", beanClass, "getTFTPServer", "setTFTPServer");
			p_TFTPServer.setShortDescription("The address of the TFTP server to exchange files with.");
			PropertyDescriptor p_Timeout = new PropertyDescriptor("timeout", beanClass, "getTimeout", "setTimeout");
			p_Timeout.setShortDescription("A timeout for the component.");

			return new PropertyDescriptor[] {
				p_idle, p_LocalFile, p_LocalHost, p_MaxRetransmits, p_RemoteFile, p_RetransmitTimeout, p_TFTPPort, p_TFTPServer, p_Timeout, _about, RuntimeLicenseDescriptor
			};
		}
		catch (IntrospectionException ex) {
			// A descriptor naming a method that Tftp lacks throws IntrospectionException, so one
			// bad entry discards the whole array. Returning null tells the Introspector to fall
			// back to plain reflection.
			ex.printStackTrace();
			return null;
		}
	}
	public static Class tftpClass;
	public static Class aboutEditorClass;
	public static Class runtimeLicenseEditorClass;
	public static Class classForName(String clsName) {
		try {
			return Class.forName(clsName);
		}
		catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

}
