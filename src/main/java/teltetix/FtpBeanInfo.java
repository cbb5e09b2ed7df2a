/*
 * Describes the Ftp bean to JavaBeans introspection by mapping each public property to Ftp's
 * accessor methods and supplying icons by kind. Property descriptors are built fresh on each
 * getPropertyDescriptors call, some hidden and three given custom editor classes. Classes are
 * looked up by name through loadClass and kept in static fields, so later calls reuse the cached
 * Class objects.
 */
package teltetix;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class FtpBeanInfo extends SimpleBeanInfo {

	/**
	 * Resolved when an FtpBeanInfo is constructed; the result goes into the static ftpClass, so
	 * later instances skip the Class.forName lookup.
	 */
	public Class beanClass = (ftpClass == null) ? 
		(ftpClass = loadClass("teltetix.Ftp")) : ftpClass;
	
	public static Class ftpClass;
	/**
	 * The three editor caches stay null until getPropertyDescriptors first needs them.
	 */
	public static Class aboutEditorClass;
	public static Class runtimeLicenseEditorClass;
	public static Class transferModeEditorClass;

	/**
	 * Returns the component icons
	**/
	public Image getIcon(int iconKind) {
		// Both mono kinds return the same color images as their color counterparts.
		switch (iconKind)
		{
			case BeanInfo.ICON_COLOR_16x16:
				// SimpleBeanInfo.loadImage resolves the path as a resource relative to this class
				// and yields null if it cannot be loaded.
				return loadImage("img/gif16c/ftp.gif");
			case BeanInfo.ICON_COLOR_32x32:
				return loadImage("img/gif32c/ftp.gif");
			case BeanInfo.ICON_MONO_16x16:
				return loadImage("img/gif16c/ftp.gif");
			case BeanInfo.ICON_MONO_32x32:
				return loadImage("img/gif32c/ftp.gif");
		}
		
		// Reached for any kind other than the four BeanInfo icon constants.
		return null;
	}
    
	/**
	 * Lists the component's property descriptors.
	 **/
	public PropertyDescriptor[] getPropertyDescriptors()
	{
		try
		{
			// Ftp.setAbout ignores its argument, so this property only shows the text from
			// getAbout through the editor.
			PropertyDescriptor pd0 = new PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
			pd0.setPropertyEditorClass(FtpBeanInfo.aboutEditorClass == null ? (FtpBeanInfo.aboutEditorClass = loadClass("teltetix.FtpAboutPropertyEditor")) : FtpBeanInfo.aboutEditorClass);
			
			// Binds the license property to its own editor; Ftp.setRuntimeLicense treats "-" as a
			// request to clear the stored value.
			PropertyDescriptor pd1 = new PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense");
			pd1.setPropertyEditorClass(FtpBeanInfo.runtimeLicenseEditorClass == null ? (FtpBeanInfo.runtimeLicenseEditorClass = loadClass("teltetix.FtpRuntimeLicensePropertyEditor")) : FtpBeanInfo.runtimeLicenseEditorClass);
			
			
			PropertyDescriptor pd2 = new PropertyDescriptor("account", beanClass, "getAccount", "setAccount");
			pd2.setShortDescription("The user Account to login with.");
			// A null read method makes command write-only, and each assignment sends a command to
			// the server through setCommand.
			PropertyDescriptor pd3 = new PropertyDescriptor("command", beanClass, null, "setCommand");
			pd3.setShortDescription("Can be used to send additional commands directly to the server.");
			pd3.setHidden(true);
			PropertyDescriptor pd4 = new PropertyDescriptor("connected", beanClass, "isConnected", "setConnected");
			pd4.setShortDescription("Shows whether the component is connected.");
			pd4.setHidden(true);
			// A null write method makes dirList read-only; fileExists, fileSize, fileTime, idle
			// and lastReply follow the same pattern.
			PropertyDescriptor pd5 = new PropertyDescriptor("dirList", beanClass, "getDirList", null);
			pd5.setShortDescription("Collection of entries resulting in the last directory listing.");
			pd5.setHidden(true);
			PropertyDescriptor pd6 = new PropertyDescriptor("fileExists", beanClass, "isFileExists", null);
			pd6.setShortDescription("Returns true if the file specified by RemoteFile exists on the remote server.");
			pd6.setHidden(true);
			PropertyDescriptor pd7 = new PropertyDescriptor("fileSize", beanClass, "getFileSize", null);
			pd7.setShortDescription("The size of the file pointed to by RemoteFile .");
			pd7.setHidden(true);
			PropertyDescriptor pd8 = new PropertyDescriptor("fileTime", beanClass, "getFileTime", null);
			pd8.setShortDescription("The last modification time of the file pointed to by RemoteFile .");
			pd8.setHidden(true);
			PropertyDescriptor pd9 = new PropertyDescriptor("firewall", beanClass, "getFirewall", "setFirewall");
			pd9.setShortDescription("A set of properties related to firewall access.");
			PropertyDescriptor pd10 = new PropertyDescriptor("idle", beanClass, "isIdle", null);
			pd10.setShortDescription("The current status of the component.");
			PropertyDescriptor pd11 = new PropertyDescriptor("lastReply", beanClass, "getLastReply", null);
			pd11.setShortDescription("The last reply from the server.");
			PropertyDescriptor pd12 = new PropertyDescriptor("localFile", beanClass, "getLocalFile", "setLocalFile");
			pd12.setShortDescription("The path to a local file for download/upload.  If the file exists, it is overwritten.");
			PropertyDescriptor pd13 = new PropertyDescriptor("localHost", beanClass, "getLocalHost", "setLocalHost");
			pd13.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");
			PropertyDescriptor pd14 = new PropertyDescriptor("overwrite", beanClass, "isOverwrite", "setOverwrite");
			pd14.setShortDescription("Whether or not the component should overwrite files during transfer.");
			PropertyDescriptor pd15 = new PropertyDescriptor("passive", beanClass, "isPassive", "setPassive");
			pd15.setShortDescription("Controls whether to direct the server into passive mode.  Recommended if behind a firewall.");
			PropertyDescriptor pd16 = new PropertyDescriptor("password", beanClass, "getPassword", "setPassword");
			pd16.setShortDescription("The password to login with.");
			PropertyDescriptor pd17 = new PropertyDescriptor("remoteFile", beanClass, "getRemoteFile", "setRemoteFile");
			pd17.setShortDescription("The name of the remote file for uploading, downloading, etc.");
			PropertyDescriptor pd18 = new PropertyDescriptor("remoteHost", beanClass, "getRemoteHost", "setRemoteHost");
			pd18.setShortDescription("The domain name or IP address of the FTP server.");
			PropertyDescriptor pd19 = new PropertyDescriptor("remotePath", beanClass, "getRemotePath", "setRemotePath");
			pd19.setShortDescription("The current path in the FTP server.");
			PropertyDescriptor pd20 = new PropertyDescriptor("remotePort", beanClass, "getRemotePort", "setRemotePort");
			pd20.setShortDescription("The port for the FTP service (default is 21).");
			// Hidden properties stay fully usable from code; the flag only asks builder tools not
			// to display them.
			pd20.setHidden(true);
			PropertyDescriptor pd21 = new PropertyDescriptor("startByte", beanClass, "getStartByte", "setStartByte");
			pd21.setShortDescription("The byte index in RemoteFile and LocalFile from which to start the transmission.");
			pd21.setHidden(true);
			PropertyDescriptor pd22 = new PropertyDescriptor("timeout", beanClass, "getTimeout", "setTimeout");
			pd22.setShortDescription("A timeout for the component.");
			PropertyDescriptor pd23 = new PropertyDescriptor("transferMode", beanClass, "getTransferMode", "setTransferMode");
            pd23.setShortDescription("The transfer mode (ASCII or Binary).  If the value is 0 (default), the initial server mode will be used.");
            // transferMode holds the ints 0, 1 or 2 defined as constants on Ftp, so a dedicated
            // editor is registered for it.
            pd23.setPropertyEditorClass(FtpBeanInfo.transferModeEditorClass == null ? (FtpBeanInfo.transferModeEditorClass = loadClass("teltetix.FtpTransferModePropertyEditor")) : FtpBeanInfo.transferModeEditorClass);
			PropertyDescriptor pd24 = new PropertyDescriptor("user", beanClass, "getUser", "setUser");
			pd24.setShortDescription("The user id to login as.");

			// The array holds all 25 descriptors, with About and RuntimeLicense moved after user,
			// so tools that keep array order list them last.
			return new PropertyDescriptor[] {
				pd2, pd3, pd4, pd5, pd6, pd7, pd8, pd9, pd10, pd11, pd12, pd13, pd14, pd15, pd16, pd17, pd18, pd19, pd20, pd21, pd22, pd23, pd24, pd0, pd1
			};
        }
		catch (IntrospectionException e)
		{
			// Thrown when a named accessor is missing or mismatched, for example after renaming an
			// Ftp getter without updating its descriptor here. BeanInfo lets a null result mean
			// the introspector should analyse the class itself.
			e.printStackTrace();
			return null;
		}
	}
	
        
	/**
	 * Converting ClassNotFoundException to NoClassDefFoundError makes a missing class escape the
	 * IntrospectionException handler as an Error.
	 */
	public static Class loadClass(String className){
		try{
			return Class.forName(className);
		}catch(ClassNotFoundException e){
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
