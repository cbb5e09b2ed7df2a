/*
 * Describes the Udpport bean to builder tools through the standard SimpleBeanInfo hooks. getIcon
 * maps the four icon kinds onto two image resources, and getPropertyDescriptors builds eleven
 * descriptors against the class held in beanClass. Class lookups go through classForName, and
 * their results are kept in static fields so later instances and calls reuse them.
 */
package teltetix;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Bean metadata for teltetix.Udpport as seen by builder tools: icons, property names, accessors,
 * descriptions and editors.
 */
public class UdpportBeanInfo extends SimpleBeanInfo {
  @Override()
  public Image getIcon(int iconType) {
    // Both 16x16 kinds share one image and both 32x32 kinds share the other; any other iconType
    // returns null, meaning no icon is offered.
    switch (iconType) {
      case BeanInfo.ICON_MONO_16x16:
          return loadImage("img/gif16c/udpport.gif");
      case BeanInfo.ICON_COLOR_32x32:
          return loadImage("img/gif32c/udpport.gif");
      case BeanInfo.ICON_COLOR_16x16:
          return loadImage("img/gif16c/udpport.gif");
      case BeanInfo.ICON_MONO_32x32:
          return loadImage("img/gif32c/udpport.gif");
      default:
          return null;
    }
  }

  @Override()
  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      PropertyDescriptor about_pd = new PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
      // The conditional assignment stores the first lookup in the static cache, so later calls
      // skip Class.forName.
      about_pd.setPropertyEditorClass(
        aboutEditorClassCache == null ?
            (aboutEditorClassCache = classForName("teltetix.UdpportAboutPropertyEditor"))
          : aboutEditorClassCache);

      PropertyDescriptor runtimeLicense_pd = new PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense");
      runtimeLicense_pd.setPropertyEditorClass(
        runtimeLicenseEditorClassCache == null ?
            (runtimeLicenseEditorClassCache = classForName("teltetix.UdpportRuntimeLicensePropertyEditor"))
          : runtimeLicenseEditorClassCache);

      // Hidden descriptors are still returned, but builder tools are expected to keep them off
      // their property sheets.
      PropertyDescriptor acceptData_pd = new PropertyDescriptor("acceptData", beanClass, "isAcceptData", "setAcceptData");
      acceptData_pd.setShortDescription("Enables or disables data reception (the DataIn event).");
      acceptData_pd.setHidden(true);

      PropertyDescriptor active_pd = new PropertyDescriptor("active", beanClass, "isActive", "setActive");
      active_pd.setShortDescription("Enables or disables sending and receiving of data.");
      active_pd.setHidden(true);

      // A null read-method name makes dataToSend write-only.
      PropertyDescriptor dataToSend_pd = new PropertyDescriptor("dataToSend", beanClass, null, "setDataToSend");
      dataToSend_pd.setShortDescription("A string of data to be sent to the remote host.  Write-only property.");
      dataToSend_pd.setHidden(true);

      PropertyDescriptor dontRoute_pd = new PropertyDescriptor("dontRoute", beanClass, "isDontRoute", "setDontRoute");
      dontRoute_pd.setShortDescription("If set to True, forces the socket to send data directly to interface (no routing).");
      dontRoute_pd.setHidden(true);

      PropertyDescriptor localHost_pd = new PropertyDescriptor("localHost", beanClass, "getLocalHost", "setLocalHost");
      localHost_pd.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");

      PropertyDescriptor localPort_pd = new PropertyDescriptor("localPort", beanClass, "getLocalPort", "setLocalPort");
      localPort_pd.setShortDescription("The UDP port in the local host where UDPPort binds.");

      PropertyDescriptor remoteHost_pd = new PropertyDescriptor("remoteHost", beanClass, "getRemoteHost", "setRemoteHost");
      remoteHost_pd.setShortDescription("The address of the remote host.  Domain names are resolved to IP addresses.");

      PropertyDescriptor remotePort_pd = new PropertyDescriptor("remotePort", beanClass, "getRemotePort", "setRemotePort");
      remotePort_pd.setShortDescription("The UDP port in the remote host.");

      PropertyDescriptor timeToLive_pd = new PropertyDescriptor("timeToLive", beanClass, "getTimeToLive", "setTimeToLive");
      timeToLive_pd.setShortDescription("The maximum number of subnets that a datagram can traverse.");

      // Tools receive the descriptors in this order, with About and RuntimeLicense last.
      return new PropertyDescriptor[] { acceptData_pd, active_pd, dataToSend_pd, dontRoute_pd, localHost_pd, localPort_pd, remoteHost_pd, remotePort_pd, timeToLive_pd, about_pd, runtimeLicense_pd };
    } catch (IntrospectionException ex) {
      // One missing accessor aborts the whole set; returning null tells the Introspector to fall
      // back to reflection.
      ex.printStackTrace();
      return null;
    }
  }

  /**
   * Static fields are initialized before any instance field, so the cache is already in a defined
   * state when this initializer runs, despite being declared below it.
   */
  public Class beanClass = (udpportClassCache == null ? (udpportClassCache = classForName("teltetix.Udpport")) : udpportClassCache);
  public static Class udpportClassCache;
  public static Class aboutEditorClassCache;
  public static Class runtimeLicenseEditorClassCache;

  /**
   * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the lookup
   * can sit inside field initializers and conditional expressions; only the message is carried
   * over.
   */
  public static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
