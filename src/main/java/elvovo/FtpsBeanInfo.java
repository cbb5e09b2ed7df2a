/*
 * Describes the elvovo.Ftps bean to JavaBeans tools. It supplies icons and a fixed array of
 * property descriptors, each bound to named getter and setter methods on the Ftps class.
 * Descriptors carry short descriptions, hidden flags and, for four properties, custom editor
 * classes. Class objects are loaded by name through classForName and kept in static fields, so
 * later calls reuse them instead of looking them up again. A builder tool calls getIcon and
 * getPropertyDescriptors independently, and neither relies on state left by the other.
 */
package elvovo;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class FtpsBeanInfo extends SimpleBeanInfo {
  /**
   * Filled from the shared static cache: the first instance loads elvovo.Ftps and stores it in
   * ftpsClassCache, and later instances reuse it. If the class cannot be found, classForName
   * throws NoClassDefFoundError while the instance is being constructed.
   */
  public Class ftpsBeanClass = (ftpsClassCache == null) ? (ftpsClassCache = classForName("elvovo.Ftps")) : ftpsClassCache;
  public static Class ftpsClassCache;
  /**
   * Editor classes for About, RuntimeLicense, SSLStartMode and TransferMode are loaded on first
   * use in getPropertyDescriptors and cached here for later calls.
   */
  public static Class aboutEditorClass;
  public static Class runtimeLicenseEditorClass;
  public static Class sslStartModeEditorClass;
  public static Class transferModeEditorClass;

  /**
   * Returns the same color GIF for the color and mono request of each size: the 16x16 types get
   * the gif16c image and the 32x32 types get the gif32c one. loadImage resolves the path relative
   * to this class, and any other iconType gets null, meaning no icon.
   */
  public Image getIcon(int iconType) {
    switch (iconType) {
      case BeanInfo.ICON_COLOR_16x16:
        return loadImage("img/gif16c/ftps.gif");
      case BeanInfo.ICON_COLOR_32x32:
        return loadImage("img/gif32c/ftps.gif");
      case BeanInfo.ICON_MONO_16x16:
        return loadImage("img/gif16c/ftps.gif");
      case BeanInfo.ICON_MONO_32x32:
        return loadImage("img/gif32c/ftps.gif");
      default:
          return null;
    }
  }
  /**
   * Builds new descriptors on every call. Each PropertyDescriptor constructor checks that the
   * named read and write methods exist on the Ftps class. A null method name makes a property
   * write-only (command) or read-only (dirList, fileExists, fileSize, fileTime, idle, lastReply,
   * SSLServerCert).
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      PropertyDescriptor _about = new PropertyDescriptor("About", ftpsBeanClass, "getAbout", "setAbout");
      // A missing editor class raises NoClassDefFoundError from classForName, not
      // IntrospectionException, so the catch at the end of this method does not handle it.
      _about.setPropertyEditorClass(aboutEditorClass == null ? (aboutEditorClass = classForName("elvovo.FtpsAboutPropertyEditor")) : aboutEditorClass);
      PropertyDescriptor _runtimeLicense = new PropertyDescriptor("RuntimeLicense", ftpsBeanClass, "getRuntimeLicense", "setRuntimeLicense");
      _runtimeLicense.setPropertyEditorClass(runtimeLicenseEditorClass == null ? (runtimeLicenseEditorClass = classForName("elvovo.FtpsRuntimeLicensePropertyEditor")) : runtimeLicenseEditorClass);
      PropertyDescriptor _account = new PropertyDescriptor("account", ftpsBeanClass, "getAccount", "setAccount");
      _account.setShortDescription("The user Account to login with.");
      // With no read method, tools can set command but never display its current value.
      PropertyDescriptor _command = new PropertyDescriptor("command", ftpsBeanClass, null, "setCommand");
      _command.setShortDescription("Can be used to send additional commands directly to the server.");
      // setHidden asks tools to leave a property off the design-time sheet. The hidden properties
      // are command, connected, dirList, fileExists, fileSize, fileTime, remotePort and startByte;
      // idle and lastReply stay visible.
      _command.setHidden(true);
      PropertyDescriptor _connected = new PropertyDescriptor("connected", ftpsBeanClass, "isConnected", "setConnected");
      _connected.setShortDescription("Shows whether the component is connected.");
      _connected.setHidden(true);
      PropertyDescriptor _dirList = new PropertyDescriptor("dirList", ftpsBeanClass, "getDirList", null);
      _dirList.setShortDescription("Collection of entries resulting in the last directory listing.");
      _dirList.setHidden(true);
      PropertyDescriptor _fileExists = new PropertyDescriptor("fileExists", ftpsBeanClass, "isFileExists", null);
      _fileExists.setShortDescription("Returns true if the file specified by RemoteFile exists on the remote server.");
      _fileExists.setHidden(true);
      PropertyDescriptor _fileSize = new PropertyDescriptor("fileSize", ftpsBeanClass, "getFileSize", null);
      _fileSize.setShortDescription("The size of the file pointed to by RemoteFile.");
      _fileSize.setHidden(true);
      PropertyDescriptor _fileTime = new PropertyDescriptor("fileTime", ftpsBeanClass, "getFileTime", null);
      _fileTime.setShortDescription("The last modification time of the file pointed to by RemoteFile.");
      _fileTime.setHidden(true);
      PropertyDescriptor _firewall = new PropertyDescriptor("firewall", ftpsBeanClass, "getFirewall", "setFirewall");
      _firewall.setShortDescription("A set of properties related to firewall access.");
      PropertyDescriptor _idle = new PropertyDescriptor("idle", ftpsBeanClass, "isIdle", null);
      _idle.setShortDescription("The current status of the component.");
      PropertyDescriptor _lastReply = new PropertyDescriptor("lastReply", ftpsBeanClass, "getLastReply", null);
      _lastReply.setShortDescription("The last reply from the server.");
      PropertyDescriptor _localFile = new PropertyDescriptor("localFile", ftpsBeanClass, "getLocalFile", "setLocalFile");
      _localFile.setShortDescription("The path to a local file for download/upload.  If the file exists, it is overwritten.");
      PropertyDescriptor _localHost = new PropertyDescriptor("localHost", ftpsBeanClass, "getLocalHost", "setLocalHost");
      _localHost.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");
      PropertyDescriptor _overwrite = new PropertyDescriptor("overwrite", ftpsBeanClass, "isOverwrite", "setOverwrite");
      _overwrite.setShortDescription("Whether or not the component should overwrite files during transfer.");
      PropertyDescriptor _passive = new PropertyDescriptor("passive", ftpsBeanClass, "isPassive", "setPassive");
      _passive.setShortDescription("Controls whether to direct the server into passive mode.  Recommended if behind a firewall.");
      PropertyDescriptor _password = new PropertyDescriptor("password", ftpsBeanClass, "getPassword", "setPassword");
      _password.setShortDescription("The password to login with.");
      PropertyDescriptor _remoteFile = new PropertyDescriptor("remoteFile", ftpsBeanClass, "getRemoteFile", "setRemoteFile");
      _remoteFile.setShortDescription("The name of the remote file for uploading, downloading, etc.");
      PropertyDescriptor _remoteHost = new PropertyDescriptor("remoteHost", ftpsBeanClass, "getRemoteHost", "setRemoteHost");
      _remoteHost.setShortDescription("The domain name or IP address of the FTP server.");
      PropertyDescriptor _remotePath = new PropertyDescriptor("remotePath", ftpsBeanClass, "getRemotePath", "setRemotePath");
      _remotePath.setShortDescription("The current path in the FTP server.");
      PropertyDescriptor _remotePort = new PropertyDescriptor("remotePort", ftpsBeanClass, "getRemotePort", "setRemotePort");
      _remotePort.setShortDescription("The port for the FTP service (default is 21).");
      _remotePort.setHidden(true);
      PropertyDescriptor _SSLAcceptServerCert = new PropertyDescriptor("SSLAcceptServerCert", ftpsBeanClass, "getSSLAcceptServerCert", "setSSLAcceptServerCert");
      _SSLAcceptServerCert.setShortDescription("Instructs the component to unconditionally accept the server certificate that matches the supplied certificate.");
      PropertyDescriptor _SSLCert = new PropertyDescriptor("SSLCert", ftpsBeanClass, "getSSLCert", "setSSLCert");
      _SSLCert.setShortDescription("The certificate to be used during SSL negotiation.");
      PropertyDescriptor _SSLServerCert = new PropertyDescriptor("SSLServerCert", ftpsBeanClass, "getSSLServerCert", null);
      _SSLServerCert.setShortDescription("The server certificate for the last established connection.");
      PropertyDescriptor _SSLStartMode = new PropertyDescriptor("SSLStartMode", ftpsBeanClass, "getSSLStartMode", "setSSLStartMode");
      _SSLStartMode.setShortDescription("Determines how the component starts the SSL negotiation.");
      _SSLStartMode.setPropertyEditorClass(sslStartModeEditorClass == null ? (sslStartModeEditorClass = classForName("elvovo.FtpsSSLStartModePropertyEditor")) : sslStartModeEditorClass);
      PropertyDescriptor _startByte = new PropertyDescriptor("startByte", ftpsBeanClass, "getStartByte", "setStartByte");
      _startByte.setShortDescription("The byte index in RemoteFile and LocalFile from which to start the transmission.");
      _startByte.setHidden(true);
      PropertyDescriptor _timeout = new PropertyDescriptor("timeout", ftpsBeanClass, "getTimeout", "setTimeout");
      _timeout.setShortDescription("A timeout for the component.");
      PropertyDescriptor _transferMode = new PropertyDescriptor("transferMode", ftpsBeanClass, "getTransferMode", "setTransferMode");
      _transferMode.setShortDescription("The transfer mode (ASCII or Binary).  If the value is 0 (default), the initial server mode will be used.");
      _transferMode.setPropertyEditorClass(transferModeEditorClass == null ? (transferModeEditorClass = classForName("elvovo.FtpsTransferModePropertyEditor")) : transferModeEditorClass);
      PropertyDescriptor _user = new PropertyDescriptor("user", ftpsBeanClass, "getUser", "setUser");
      _user.setShortDescription("The user id to login as.");

      // About and RuntimeLicense are built first but placed last, after the 27 ordinary
      // properties, giving 29 descriptors in all. Order-preserving tools list them at the end.
      return new PropertyDescriptor[]{ _account, _command, _connected, _dirList, _fileExists, _fileSize, _fileTime, _firewall, _idle, _lastReply, _localFile, _localHost, _overwrite, _passive, _password, _remoteFile, _remoteHost, _remotePath, _remotePort, _SSLAcceptServerCert, _SSLCert, _SSLServerCert, _SSLStartMode, _startByte, _timeout, _transferMode, _user, _about, _runtimeLicense };
    }
    catch (IntrospectionException e) {
      e.printStackTrace();
      // Under the BeanInfo contract, null tells the Introspector to discover properties by
      // reflection instead, so none of the descriptions, hidden flags or editors above take
      // effect.
      return null;
    }
  }
  /**
   * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError, keeping its
   * message, so field initializers and inline ternaries can call this without a try block.
   */
  public static Class classForName(String s) { try { return Class.forName(s); } catch (ClassNotFoundException e1) { throw new NoClassDefFoundError(e1.getMessage()); } }
}
