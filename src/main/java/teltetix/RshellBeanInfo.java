/*
 * Describes the Rshell bean to JavaBeans introspection so builder tools can list, describe, hide
 * and edit its properties. getPropertyDescriptors binds each property name to Rshell's accessor
 * methods by name, and attaches custom editor classes to About and RuntimeLicense. getIcon maps
 * the four standard icon kinds onto two image resources. Class objects are resolved through
 * classForName and cached in the static fields, so later uses skip the name lookup.
 */
package teltetix;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class RshellBeanInfo extends SimpleBeanInfo {

  /**
   * Resolved when each BeanInfo instance is built; if Rshell cannot be loaded, construction fails
   * with NoClassDefFoundError instead of an IntrospectionException.
   */
  public Class beanClass = rshellClass == null ? rshellClass = classForName("teltetix.Rshell") : rshellClass;
  
  
  public Image getIcon(int iconType) {
    // Both mono kinds reuse the color images of the same size, and any other iconType falls
    // through to null, meaning no icon is offered.
    switch (iconType) {
      case BeanInfo.ICON_COLOR_16x16:
        // SimpleBeanInfo.loadImage looks the path up as a resource relative to this class and
        // yields null when it is absent.
        return loadImage("img/gif16c/rshell.gif");
      case BeanInfo.ICON_COLOR_32x32:
        return loadImage("img/gif32c/rshell.gif");
      case BeanInfo.ICON_MONO_16x16:
        return loadImage("img/gif16c/rshell.gif");
      case BeanInfo.ICON_MONO_32x32:
        return loadImage("img/gif32c/rshell.gif");
    }
    return null;
  }

  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      // Each descriptor checks its method names against beanClass by reflection; one missing or
      // mismatched name throws IntrospectionException and aborts the whole array.
      PropertyDescriptor about = new PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
      about.setPropertyEditorClass(aboutEditorClass == null ? aboutEditorClass = classForName("teltetix.RshellAboutPropertyEditor") : aboutEditorClass);
      PropertyDescriptor runtimeLicense = new PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense");
      runtimeLicense.setPropertyEditorClass(licenseEditorClass == null ? licenseEditorClass = classForName("teltetix.RshellRuntimeLicensePropertyEditor") : licenseEditorClass);
      
      // A null write method makes the property read-only; stdin below is the reverse, with a null
      // read method making it write-only.
      PropertyDescriptor bytesSent = new PropertyDescriptor("bytesSent", beanClass, "getBytesSent", null);
      bytesSent.setShortDescription("The number of bytes actually sent after an assignment to Stdin.");
      // Hidden properties stay usable from code but are meant to be left out of a tool's normal
      // property list.
      bytesSent.setHidden(true);
      PropertyDescriptor command = new PropertyDescriptor("command", beanClass, "getCommand", "setCommand");
      command.setShortDescription("The command to be sent to the remote host.");
      PropertyDescriptor connected = new PropertyDescriptor("connected", beanClass, "isConnected", "setConnected");
      connected.setShortDescription("Shows whether the component is connected.");
      connected.setHidden(true);
      PropertyDescriptor EOF = new PropertyDescriptor("EOF", beanClass, "isEOF", null);
      EOF.setShortDescription("If True, the connection has closed, and there is no buffered data available.");
      
      // Rshell overloads setEOL, so the descriptor matches the setter whose parameter type equals
      // getEOL's return type, byte[].
      PropertyDescriptor EOL = new PropertyDescriptor("EOL", beanClass, "getEOL", "setEOL");
      EOL.setShortDescription("Used to break the stdout data stream into chunks separated by its value.");
      EOL.setHidden(true);
      PropertyDescriptor errEOL = new PropertyDescriptor("errEOL", beanClass, "getErrEOL", "setErrEOL");
      errEOL.setShortDescription("Used to break the stderr data stream into chunks separated by its value.");
      errEOL.setHidden(true);
      PropertyDescriptor errorMessage = new PropertyDescriptor("errorMessage", beanClass, "getErrorMessage", null);
      errorMessage.setShortDescription("The error message returned when any of the steps prior to command execution fail.");
      PropertyDescriptor firewall = new PropertyDescriptor("firewall", beanClass, "getFirewall", "setFirewall");
      firewall.setShortDescription("A set of properties related to firewall access.");
      PropertyDescriptor localHost = new PropertyDescriptor("localHost", beanClass, "getLocalHost", "setLocalHost");
      localHost.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");
      PropertyDescriptor localPort = new PropertyDescriptor("localPort", beanClass, "getLocalPort", "setLocalPort");
      localPort.setShortDescription("The TCP port in the local host where the component binds.");
      localPort.setHidden(true);
      PropertyDescriptor localUser = new PropertyDescriptor("localUser", beanClass, "getLocalUser", "setLocalUser");
      localUser.setShortDescription("The id of the user on the local machine.");
      PropertyDescriptor remoteHost = new PropertyDescriptor("remoteHost", beanClass, "getRemoteHost", "setRemoteHost");
      remoteHost.setShortDescription("The address of the remote host.  Domain names are resolved to IP addresses.");
      PropertyDescriptor remotePort = new PropertyDescriptor("remotePort", beanClass, "getRemotePort", "setRemotePort");
      remotePort.setShortDescription("The remote shell service port (default is 514).");
      remotePort.setHidden(true);
      PropertyDescriptor remoteUser = new PropertyDescriptor("remoteUser", beanClass, "getRemoteUser", "setRemoteUser");
      remoteUser.setShortDescription("The id of the user on the remote host.");
      
      PropertyDescriptor stderr = new PropertyDescriptor("stderr", beanClass, "getStderr", null);
      stderr.setShortDescription("Returns the standard error output (stderr) from the remote application.");
      stderr.setHidden(true);
      
      PropertyDescriptor stdin = new PropertyDescriptor("stdin", beanClass, null, "setStdin");
      stdin.setShortDescription("A string of data to be sent to the remote host while connected.");
      stdin.setHidden(true);
      PropertyDescriptor stdout = new PropertyDescriptor("stdout", beanClass, "getStdout", null);
      stdout.setShortDescription("Provides the standard output (stdout) from the remote application.");
      stdout.setHidden(true);
      
      PropertyDescriptor timeout = new PropertyDescriptor("timeout", beanClass, "getTimeout", "setTimeout");
      timeout.setShortDescription("A timeout for the component.");

      // Tools show properties in this array's order, with the About and RuntimeLicense entries
      // placed last.
      return new PropertyDescriptor[] {bytesSent ,command ,connected ,EOF ,
          EOL ,errEOL ,errorMessage ,firewall ,
          localHost ,localPort ,localUser ,remoteHost ,
          remotePort ,remoteUser ,stderr ,stdin ,stdout ,
          timeout ,  about, runtimeLicense };

    }
    catch (IntrospectionException e) {
      // The trace goes to standard error, and per the BeanInfo contract, null tells the
      // Introspector to fall back to reflection-based analysis of Rshell.
      e.printStackTrace();
      return null;
    }
  }
  
  /**
   * Turning ClassNotFoundException into an Error lets this run inside field initializers and
   * expressions without checked-exception handling.
   */
  public static Class classForName(String className) throws NoClassDefFoundError {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  /**
   * Static caches shared by all instances, filled on first use by the null-check-then-assign
   * expressions above.
   */
  public static Class rshellClass;
  public static Class aboutEditorClass;
  public static Class licenseEditorClass;
}
