/*
 * Describes the Syslog bean to JavaBeans tools in the same way as SoapBeanInfo. The four icon
 * kinds map to two GIF resources, and getPropertyDescriptors returns seven descriptors with
 * explicit accessor names. The five network properties carry short descriptions, while About and
 * RuntimeLicense carry only editor classes, which are resolved by name and cached in static
 * fields.
 */
package teltetix;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class SyslogBeanInfo extends SimpleBeanInfo{

  /**
   * Resolved once and cached in the static syslogClass. A missing Syslog class makes creating this
   * BeanInfo fail with NoClassDefFoundError.
   */
  public Class beanClass = syslogClass==null?(syslogClass = classForName("teltetix.Syslog")):syslogClass;

  public Image getIcon(int p0){
    switch (p0){
    case BeanInfo.ICON_COLOR_16x16:
      return loadImage("img/gif16c/syslog.gif");
    case BeanInfo.ICON_COLOR_32x32:
      return loadImage("img/gif32c/syslog.gif");
    case BeanInfo.ICON_MONO_16x16:
      return loadImage("img/gif16c/syslog.gif");
    case BeanInfo.ICON_MONO_32x32:
      return loadImage("img/gif32c/syslog.gif");
    }
    return null;
  }

  /**
   * All seven properties are read-write and none is hidden. An IntrospectionException from any
   * descriptor, such as one for a renamed accessor, discards the whole list.
   */
  public PropertyDescriptor[] getPropertyDescriptors(){
    try{
      PropertyDescriptor about = null;
      about = new PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
      about.setPropertyEditorClass(aboutEditorClass==null?(aboutEditorClass = classForName("teltetix.SyslogAboutPropertyEditor")):aboutEditorClass);

      PropertyDescriptor runtimeLicense = null;
      runtimeLicense = new PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense");
      runtimeLicense.setPropertyEditorClass(runtimeLicenseEditorClass==null?(runtimeLicenseEditorClass = classForName("teltetix.SyslogRuntimeLicensePropertyEditor")):runtimeLicenseEditorClass);


      PropertyDescriptor active = new PropertyDescriptor("active", beanClass, "isActive", "setActive");
      active.setShortDescription("Enables or disables sending and receiving of data.");

      PropertyDescriptor localHost = new PropertyDescriptor("localHost", beanClass, "getLocalHost", "setLocalHost");
      localHost.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");

      PropertyDescriptor localPort = new PropertyDescriptor("localPort", beanClass, "getLocalPort", "setLocalPort");
      localPort.setShortDescription("The port in the local host where Syslog binds.");

      PropertyDescriptor remoteHost = new PropertyDescriptor("remoteHost", beanClass, "getRemoteHost", "setRemoteHost");
      remoteHost.setShortDescription("Sets a specific host for outgoing log packets.");

      PropertyDescriptor remotePort = new PropertyDescriptor("remotePort", beanClass, "getRemotePort", "setRemotePort");
      remotePort.setShortDescription("Sets a specific port for outgoing log packets.");


      return new PropertyDescriptor[] { active, localHost, localPort, remoteHost, remotePort, about, runtimeLicense };
    }catch (IntrospectionException ex){
      ex.printStackTrace();
      // Null tells the Introspector to derive Syslog's properties by reflection, so the
      // descriptions and editors set here are lost.
      return null;
    }
  }
  public static Class classForName(String s){
    try{
      return Class.forName(s);
    }catch (ClassNotFoundException cnfe){
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }
  public static Class syslogClass;
  /**
   * Editor class caches, filled on the first getPropertyDescriptors call and shared by all
   * instances.
   */
  public static Class aboutEditorClass, runtimeLicenseEditorClass;
}
