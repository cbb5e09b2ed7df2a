/*
 * Describes Rexec to JavaBeans builder tools. getIcon picks one of two GIF images by icon size.
 * getPropertyDescriptors builds one descriptor per bean property, binds each to Rexec accessors by
 * method name, attaches short descriptions, hides some properties and gives About and
 * RuntimeLicense custom editors. Class objects are resolved by name on first use and cached in
 * static fields, so later calls reuse them.
 */
package teltetix;

public class RexecBeanInfo extends java.beans.SimpleBeanInfo {
  
  
  public java.awt.Image getIcon(int type) {
    switch (type) {
      case java.beans.BeanInfo.ICON_COLOR_16x16:
        return loadImage("img/gif16c/rexec.gif");
      case java.beans.BeanInfo.ICON_COLOR_32x32:
        return loadImage("img/gif32c/rexec.gif");
      // Mono requests get the same color images as the color case of matching size; any other type
      // falls through to null.
      case java.beans.BeanInfo.ICON_MONO_16x16:
        return loadImage("img/gif16c/rexec.gif");
      case java.beans.BeanInfo.ICON_MONO_32x32:
        return loadImage("img/gif32c/rexec.gif");
    }
    return null;
  }
  
  public static Class aboutPropertyEditorClass;
  public static Class runtimeLicensePropertyEditorClass;
  /**
   * Resolved when the BeanInfo is constructed, from the static cache declared below; declaration
   * order does not matter because static fields exist before any instance is built.
   */
  public Class beanClass = rexecClass == null ? (rexecClass = classForName("teltetix.Rexec")) : rexecClass;
  public static Class rexecClass;

  public java.beans.PropertyDescriptor[] getPropertyDescriptors() {

    try {
      
      // Each constructor looks up the named getter and setter on Rexec and throws
      // IntrospectionException if one is missing, which abandons the whole array.
      java.beans.PropertyDescriptor _about = new java.beans.PropertyDescriptor
          ("About", beanClass, "getAbout", "setAbout");
      // A missing editor class becomes NoClassDefFoundError, which the IntrospectionException
      // handler below does not catch.
      _about.setPropertyEditorClass(aboutPropertyEditorClass == null ? (aboutPropertyEditorClass = classForName("teltetix.RexecAboutPropertyEditor")) : aboutPropertyEditorClass);

      java.beans.PropertyDescriptor _runtimeLicense = new java.beans.PropertyDescriptor
          ("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense");
      _runtimeLicense.setPropertyEditorClass(runtimeLicensePropertyEditorClass == null ? (runtimeLicensePropertyEditorClass = classForName("teltetix.RexecRuntimeLicensePropertyEditor")) : runtimeLicensePropertyEditorClass);

      // A null setter name makes the property read-only; bytesSent, EOF, errorMessage, stderr and
      // stdout are built this way.
      java.beans.PropertyDescriptor _bytesSent = new java.beans.PropertyDescriptor
          ("bytesSent", beanClass, "getBytesSent", null);
	_bytesSent.setShortDescription("The number of bytes actually sent after an assignment to Stdin.");
      // Hidden properties are marked for tool use only and are kept out of ordinary property
      // sheets.
      _bytesSent.setHidden(true);

      java.beans.PropertyDescriptor _command = new java.beans.PropertyDescriptor
          ("command", beanClass, "getCommand", "setCommand");
	_command.setShortDescription("The command to be sent to the remote host.");

      java.beans.PropertyDescriptor _connected = new java.beans.PropertyDescriptor
          ("connected", beanClass, "isConnected", "setConnected");
	_connected.setShortDescription("Shows whether the component is connected.");
      _connected.setHidden(true);

      java.beans.PropertyDescriptor _EOF = new java.beans.PropertyDescriptor
          ("EOF", beanClass, "isEOF", null);
	_EOF.setShortDescription("If True, the connection has closed, and there is no buffered data available.");

      // getEOL returns byte[], so the write method matched is the byte[] overload of setEOL rather
      // than the String one.
      java.beans.PropertyDescriptor _EOL = new java.beans.PropertyDescriptor
          ("EOL", beanClass, "getEOL", "setEOL");
	_EOL.setShortDescription("Used to break the stdout data stream into chunks separated by its value.");
      _EOL.setHidden(true);

      java.beans.PropertyDescriptor _errEOL = new java.beans.PropertyDescriptor
          ("errEOL", beanClass, "getErrEOL", "setErrEOL");
	_errEOL.setShortDescription("Used to break the stderr data stream into chunks separated by its value.");
      _errEOL.setHidden(true);

      java.beans.PropertyDescriptor _errorMessage = new java.beans.PropertyDescriptor
          ("errorMessage", beanClass, "getErrorMessage", null);
	_errorMessage.setShortDescription("The error message returned when any of the steps prior to command execution fail.");

      java.beans.PropertyDescriptor _firewall = new java.beans.PropertyDescriptor
          ("firewall", beanClass, "getFirewall", "setFirewall");
	_firewall.setShortDescription("A set of properties related to firewall access.");

      java.beans.PropertyDescriptor _localHost = new java.beans.PropertyDescriptor
          ("localHost", beanClass, "getLocalHost", "setLocalHost");
	_localHost.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");

      java.beans.PropertyDescriptor _localPort = new java.beans.PropertyDescriptor
          ("localPort", beanClass, "getLocalPort", "setLocalPort");
	_localPort.setShortDescription("The TCP port in the local host where the component binds.");
      _localPort.setHidden(true);

      java.beans.PropertyDescriptor _remoteHost = new java.beans.PropertyDescriptor
          ("remoteHost", beanClass, "getRemoteHost", "setRemoteHost");
	_remoteHost.setShortDescription("The address of the remote host.  Domain names are resolved to IP addresses.");

      java.beans.PropertyDescriptor _remotePassword = new java.beans.PropertyDescriptor
          ("remotePassword", beanClass, "getRemotePassword", "setRemotePassword");
	_remotePassword.setShortDescription("The password of the user on the remote host.");

      java.beans.PropertyDescriptor _remotePort = new java.beans.PropertyDescriptor
          ("remotePort", beanClass, "getRemotePort", "setRemotePort");
	_remotePort.setShortDescription("The remote exec service port (default is 512).");
      _remotePort.setHidden(true);

      java.beans.PropertyDescriptor _remoteUser = new java.beans.PropertyDescriptor
          ("remoteUser", beanClass, "getRemoteUser", "setRemoteUser");
	_remoteUser.setShortDescription("The id of the user on the remote host.");

      java.beans.PropertyDescriptor _stderr = new java.beans.PropertyDescriptor
          ("stderr", beanClass, "getStderr", null);
	_stderr.setShortDescription("Returns the standard error output (stderr) from the remote application.");
      _stderr.setHidden(true);

      // Write-only: with no getter name, stdin gets no read method and only setStdin is bound.
      java.beans.PropertyDescriptor _stdin = new java.beans.PropertyDescriptor
          ("stdin", beanClass, null, "setStdin");
	_stdin.setShortDescription("A string of data to be sent to the remote host while connected.");
      _stdin.setHidden(true);

      java.beans.PropertyDescriptor _stdout = new java.beans.PropertyDescriptor
          ("stdout", beanClass, "getStdout", null);
	_stdout.setShortDescription("Provides the standard output (stdout) from the remote application.");
      _stdout.setHidden(true);

      java.beans.PropertyDescriptor _timeout = new java.beans.PropertyDescriptor
          ("timeout", beanClass, "getTimeout", "setTimeout");
	_timeout.setShortDescription("A timeout for the component.");

      // About and RuntimeLicense are built first but placed last; the other entries follow
      // case-insensitive alphabetical order of their property names.
      java.beans.PropertyDescriptor[] rv = {_bytesSent, _command, _connected, _EOF, _EOL, _errEOL,
          _errorMessage, _firewall, _localHost, _localPort, _remoteHost, _remotePassword, _remotePort, _remoteUser,
          _stderr, _stdin, _stdout, _timeout, _about, _runtimeLicense};
      return rv;
    } catch (java.beans.IntrospectionException e) {
      // On a failed lookup the stack trace is printed and null is returned, which under the
      // BeanInfo contract lets the Introspector fall back to plain reflection over Rexec.
      e.printStackTrace();
    }
    return null;
  }   
   /**
    * Turns the checked ClassNotFoundException into NoClassDefFoundError so the lookup can sit in
    * field initializers and conditional expressions without a throws clause.
    */
   public static Class classForName(String s) {
     try {
       return Class.forName(s);
     } catch( ClassNotFoundException ex ) {
       throw new NoClassDefFoundError( ex.getMessage() );
     }
   }
}
