/*
 * Describes Mx to JavaBeans tools. It supplies icons by size and a fixed list of property
 * descriptors; idle, mailServer and status are read-only, while DNSPort, DNSServer and requestId
 * are hidden. The About and RuntimeLicense properties get custom editors and are placed last in
 * the returned array.
 */
package teltetix;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class MxBeanInfo extends SimpleBeanInfo {
  /**
   * All descriptors are resolved against this class, so every getter and setter named below must
   * be a public method of Mx.
   */
  public Class beanClass = Mx.class;

  public MxBeanInfo() {
  }

  public java.awt.Image getIcon(int iconType) {
    switch (iconType) {
      case BeanInfo.ICON_COLOR_16x16:
        return loadImage("img/gif16c/mx.gif");
      case BeanInfo.ICON_COLOR_32x32:
        return loadImage("img/gif32c/mx.gif");
      // Mono requests reuse the colour GIFs of the same size; any other icon type returns null,
      // meaning no icon.
      case BeanInfo.ICON_MONO_16x16:
        return loadImage("img/gif16c/mx.gif");
      case BeanInfo.ICON_MONO_32x32:
        return loadImage("img/gif32c/mx.gif");
      default:
        return null;
    }
  }

  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      PropertyDescriptor about = new PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
      about.setPropertyEditorClass(MxAboutPropertyEditor.class);
      PropertyDescriptor runtimeLicense = new PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense");
      runtimeLicense.setPropertyEditorClass(MxRuntimeLicensePropertyEditor.class);

      PropertyDescriptor DNSPort = new PropertyDescriptor("DNSPort", beanClass, "getDNSPort", "setDNSPort");
      DNSPort.setShortDescription("The port where the DNS server is listening.");
      // Hidden properties are left out of ordinary property sheets but stay readable and writable
      // in code.
      DNSPort.setHidden(true);
      PropertyDescriptor DNSServer = new PropertyDescriptor("DNSServer", beanClass, "getDNSServer", "setDNSServer");
      DNSServer.setShortDescription("The address of the DNS Server.");
      DNSServer.setHidden(true);
      // A boolean property read through isIdle; the null setter name makes it read-only.
      PropertyDescriptor idle = new PropertyDescriptor("idle", beanClass, "isIdle", null);
      idle.setShortDescription("The current status of the component.");
      PropertyDescriptor localHost = new PropertyDescriptor("localHost", beanClass, "getLocalHost", "setLocalHost");
      localHost.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");
      // Read-only like idle; the getter reads the core's mailServer field.
      PropertyDescriptor mailServer = new PropertyDescriptor("mailServer", beanClass, "getMailServer", null);
      mailServer.setShortDescription("Mail server with lowest precedence value (lowest cost to reach).");
      PropertyDescriptor requestId = new PropertyDescriptor("requestId", beanClass, "getRequestId", "setRequestId");
      requestId.setShortDescription("Identifies each request.");
      requestId.setHidden(true);
      PropertyDescriptor status = new PropertyDescriptor("status", beanClass, "getStatus", null);
      status.setShortDescription("Status of the request: empty while in progress, 'OK' or error message upon completion.");
      PropertyDescriptor timeout = new PropertyDescriptor("timeout", beanClass, "getTimeout", "setTimeout");
      timeout.setShortDescription("A timeout for the component.");

      return new PropertyDescriptor[] {DNSPort, DNSServer, idle, localHost, mailServer, requestId, status, timeout, about, runtimeLicense};
    }
    catch (IntrospectionException e) {
      e.printStackTrace();
      return null;
    }
  }

}
