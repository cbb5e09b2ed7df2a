/*
 * Describes the Rcp bean to builder tools by supplying 16- and 32-pixel icons and one property
 * descriptor per bean property. Each descriptor binds a name to an Rcp getter and setter, and
 * custom editors are attached for the About, RuntimeLicense and protocol properties. The Class
 * objects for Rcp and the editors are looked up by name once and cached in static fields.
 */
package teltetix;

import java.awt.Image;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class RcpBeanInfo extends SimpleBeanInfo {
  /**
   * Resolved when an instance is created; if teltetix.Rcp is missing, NoClassDefFoundError is
   * raised from here.
   */
  public Class beanClass = (rcpClass == null ? rcpClass = classForName("teltetix.Rcp") : rcpClass);
  /**
   * Mono and color requests of the same size return the same image. Any other iconType yields
   * null, meaning no icon is available.
   */
  public java.awt.Image getIcon(int iconType) {
    switch (iconType) {
      case java.beans.BeanInfo.ICON_MONO_16x16:
        return loadImage("img/gif16c/rcp.gif");
      case java.beans.BeanInfo.ICON_COLOR_16x16:
        return loadImage("img/gif16c/rcp.gif");
      case java.beans.BeanInfo.ICON_MONO_32x32:
        return loadImage("img/gif32c/rcp.gif");
      case java.beans.BeanInfo.ICON_COLOR_32x32:
        return loadImage("img/gif32c/rcp.gif");
      default:
        return null;
    }
  }

  public static Class rcpClass;
  /**
   * Wraps Class.forName so lookups can be written inline; ClassNotFoundException becomes
   * NoClassDefFoundError.
   */
  public static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Editor classes are cached after the first getPropertyDescriptors call.
   */
  public static Class rcpAboutEditorClass;
  public static Class rcpProtocolEditorClass;
  public static Class rcpRuntimeLicenseEditorClass;

  /**
   * Each PropertyDescriptor constructor checks by reflection that the named getter and setter
   * exist on Rcp. If any is missing, the IntrospectionException is printed and null is returned,
   * so the Introspector falls back to its own reflection instead of this list.
   */
  public PropertyDescriptor[] getPropertyDescriptors() {

    try {

      PropertyDescriptor _about;
      _about = new PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
      // About is display-only: its editor is RcpAboutPropertyEditor, and the Rcp setter ignores
      // any value written to it.
      _about.setPropertyEditorClass( (rcpAboutEditorClass == null) ? rcpAboutEditorClass = classForName("teltetix.RcpAboutPropertyEditor") : rcpAboutEditorClass);

      PropertyDescriptor _runtimeLicense;
      _runtimeLicense = new PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense");
      _runtimeLicense.setPropertyEditorClass( (rcpRuntimeLicenseEditorClass == null) ? rcpRuntimeLicenseEditorClass = classForName("teltetix.RcpRuntimeLicensePropertyEditor") : rcpRuntimeLicenseEditorClass);

      PropertyDescriptor _fileMode;
      _fileMode = new PropertyDescriptor("fileMode", beanClass, "getFileMode", "setFileMode");
      _fileMode.setShortDescription("The file mode for the RemoteFile .");

      PropertyDescriptor _firewall;
      _firewall = new PropertyDescriptor("firewall", beanClass, "getFirewall", "setFirewall");
      _firewall.setShortDescription("A set of properties related to firewall access.");

      PropertyDescriptor _idle;
      // A null setter makes idle read-only.
      _idle = new PropertyDescriptor("idle", beanClass, "isIdle", null);
      _idle.setShortDescription("The current status of the component.");

      PropertyDescriptor _localFile;
      _localFile = new PropertyDescriptor("localFile", beanClass, "getLocalFile", "setLocalFile");
      _localFile.setShortDescription("The file on the local host.");

      PropertyDescriptor _localHost;
      _localHost = new PropertyDescriptor("localHost", beanClass, "getLocalHost", "setLocalHost");
      _localHost.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");

      PropertyDescriptor _localPort;
      _localPort = new PropertyDescriptor("localPort", beanClass, "getLocalPort", "setLocalPort");
      _localPort.setShortDescription("The TCP port in the local host where the component binds.");
      // Hidden properties stay on the bean, but builder tools normally keep them out of the
      // ordinary property sheet; remotePort below is treated the same way.
      _localPort.setHidden(true);

      PropertyDescriptor _password;
      _password = new PropertyDescriptor("password", beanClass, "getPassword", "setPassword");
      _password.setShortDescription("The password associated with User .");

      PropertyDescriptor _protocol;
      _protocol = new PropertyDescriptor("protocol", beanClass, "getProtocol", "setProtocol");
      _protocol.setShortDescription("Sets the protocol to use for the transfer.");
      // Replaces the default int editor with RcpProtocolPropertyEditor, which is loaded by name.
      _protocol.setPropertyEditorClass( (rcpProtocolEditorClass == null) ? rcpProtocolEditorClass = classForName("teltetix.RcpProtocolPropertyEditor") : rcpProtocolEditorClass);

      PropertyDescriptor _remoteFile;
      _remoteFile = new PropertyDescriptor("remoteFile", beanClass, "getRemoteFile", "setRemoteFile");
      _remoteFile.setShortDescription("The file on the remote host.");

      PropertyDescriptor _remoteHost;
      _remoteHost = new PropertyDescriptor("remoteHost", beanClass, "getRemoteHost", "setRemoteHost");
      _remoteHost.setShortDescription("The remote host to connect to.");

      PropertyDescriptor _remotePort;
      _remotePort = new PropertyDescriptor("remotePort", beanClass, "getRemotePort", "setRemotePort");
      _remotePort.setShortDescription("The port for the service (REXEC or RSHELL).");
      _remotePort.setHidden(true);

      PropertyDescriptor _timeout;
      _timeout = new PropertyDescriptor("timeout", beanClass, "getTimeout", "setTimeout");
      _timeout.setShortDescription("A timeout for the component.");

      PropertyDescriptor _user;
      _user = new PropertyDescriptor("user", beanClass, "getUser", "setUser");
      _user.setShortDescription("The identification of the remote user for a transfer.");

      // Every descriptor built above appears exactly once here, with About and RuntimeLicense
      // placed last.
      PropertyDescriptor ret[] = {
        _fileMode,
        _firewall,
        _idle,
        _localFile,
        _localHost,
        _localPort,
        _password,
        _protocol,
        _remoteFile,
        _remoteHost,
        _remotePort,
        _timeout,
        _user,
        _about,
        _runtimeLicense
      };
      return ret;
    }
    catch (IntrospectionException e) {
      e.printStackTrace();
      return null;
    }
  }
}
