/*
 * Describes the Mcast bean to java.beans introspection and builder tools. getIcon picks an image
 * resource by icon kind, and getPropertyDescriptors returns one descriptor per Mcast property,
 * binding each to its getter and setter by name and adding a short description and, for some, a
 * hidden flag. The About and RuntimeLicense properties are bound to their own property editor
 * classes. Each class is resolved by name through loadClass and kept in a static field after the
 * first lookup.
 */
package teltetix;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class McastBeanInfo extends SimpleBeanInfo
{
  /**
   * Filled at construction from the static cache; the first instance triggers the Class.forName
   * lookup, and a missing class surfaces as NoClassDefFoundError from the constructor.
   */
  public Class beanClass = mcastClassCache == null ? (mcastClassCache = loadClass("teltetix.Mcast")) : mcastClassCache;

  public java.awt.Image getIcon(int iconKind)
  {
    // The colour and mono kinds of one size load the same gif, 16x16 from gif16c and 32x32 from
    // gif32c; an unknown kind falls through to null, and loadImage also returns null when the
    // resource is absent.
    switch (iconKind)
    {
      case BeanInfo.ICON_COLOR_16x16:
      {
        java.awt.Image img = loadImage("img/gif16c/mcast.gif");
       return img;
      }
      case BeanInfo.ICON_COLOR_32x32:
      {
        java.awt.Image img = loadImage("img/gif32c/mcast.gif");
        return img;
      }
      case BeanInfo.ICON_MONO_16x16:
      {
        java.awt.Image img = loadImage("img/gif16c/mcast.gif");
        return img;
      }
      case BeanInfo.ICON_MONO_32x32:
      {
        java.awt.Image img = loadImage("img/gif32c/mcast.gif");
        return img;
      }
    }
    return null;
  }

  public PropertyDescriptor[] getPropertyDescriptors()
  {
    // Each PropertyDescriptor looks up its named accessors on beanClass, so renaming or changing
    // the signature of a Mcast getter or setter makes a constructor throw IntrospectionException,
    // which is printed and turns the whole result into null rather than a partial array.
    try
    {
                        PropertyDescriptor aboutPd = new PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
                        // Registering the editor class lets a builder tool show the about text
                        // through McastAboutPropertyEditor rather than as a plain string field.
                        aboutPd.setPropertyEditorClass(aboutEditorClass == null ? (aboutEditorClass = loadClass("teltetix.McastAboutPropertyEditor")) : aboutEditorClass);
                        PropertyDescriptor runtimeLicensePd = new PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense");
                        runtimeLicensePd.setPropertyEditorClass(runtimeLicenseEditorClass == null ? (runtimeLicenseEditorClass = loadClass("teltetix.McastRuntimeLicensePropertyEditor")) : runtimeLicenseEditorClass);

      PropertyDescriptor acceptDataPd = new PropertyDescriptor("acceptData", beanClass, "isAcceptData", "setAcceptData");
      acceptDataPd.setShortDescription("Enables or disables data reception (the DataIn event).");
      // Hidden properties stay out of builder property sheets but remain ordinary bean accessors
      // for code.
      acceptDataPd.setHidden(true);

      PropertyDescriptor activePd = new PropertyDescriptor("active", beanClass, "isActive", "setActive");
      activePd.setShortDescription("Enables or disables sending and receiving of data.");
      activePd.setHidden(true);

      // Passing null as the read method name makes the property write-only, matching Mcast, which
      // has setDataToSend overloads but no getter.
      PropertyDescriptor dataToSendPd = new PropertyDescriptor("dataToSend", beanClass, null, "setDataToSend");
      dataToSendPd.setShortDescription("A string of data to be sent to the remote host. Write-only property.");
      dataToSendPd.setHidden(true);

      PropertyDescriptor localHostPd = new PropertyDescriptor("localHost", beanClass, "getLocalHost", "setLocalHost");
      localHostPd.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");

      PropertyDescriptor localPortPd = new PropertyDescriptor("localPort", beanClass, "getLocalPort", "setLocalPort");
      localPortPd.setShortDescription("The UDP port in the local host where MCast binds.");

      PropertyDescriptor loopbackPd = new PropertyDescriptor("loopback", beanClass, "isLoopback", "setLoopback");
      loopbackPd.setShortDescription("Enables or disables loopback of data sent to the multicast group.");
      loopbackPd.setHidden(true);

      PropertyDescriptor multicastGroupPd = new PropertyDescriptor("multicastGroup", beanClass, "getMulticastGroup", "setMulticastGroup");
      multicastGroupPd.setShortDescription("Multicast group to join or leave.");

      // receiveInterface and sendInterface both read and write the engine's single local interface
      // in Mcast, so setting one changes what the other returns.
      PropertyDescriptor receiveInterfacePd = new PropertyDescriptor("receiveInterface", beanClass, "getReceiveInterface", "setReceiveInterface");
      receiveInterfacePd.setShortDescription("The interface to receive multicast packets with. If empty, default is used.");
      receiveInterfacePd.setHidden(true);

      PropertyDescriptor remoteHostPd = new PropertyDescriptor("remoteHost", beanClass, "getRemoteHost", "setRemoteHost");
      remoteHostPd.setShortDescription("The address of the remote host (multicast group).");

      PropertyDescriptor remotePortPd = new PropertyDescriptor("remotePort", beanClass, "getRemotePort", "setRemotePort");
      remotePortPd.setShortDescription("The UDP port in the remote host.");

      PropertyDescriptor sendInterfacePd = new PropertyDescriptor("sendInterface", beanClass, "getSendInterface", "setSendInterface");
      sendInterfacePd.setShortDescription("The interface to send multicast packets from. If empty, default is used.");
      sendInterfacePd.setHidden(true);

      PropertyDescriptor timeToLivePd = new PropertyDescriptor("timeToLive", beanClass, "getTimeToLive", "setTimeToLive");
      timeToLivePd.setShortDescription("The maximum number of subnets that a multicast datagram can traverse.");

                        // Tools list properties in this order; the trailing comma after the last
                        // element is legal in a Java array initializer.
                        PropertyDescriptor rv[] = 
                        {
                                acceptDataPd,
                                activePd,
                                dataToSendPd,
                                localHostPd,
                                localPortPd,
                                loopbackPd,
                                multicastGroupPd,
                                receiveInterfacePd,
                                remoteHostPd,
                                remotePortPd,
                                sendInterfacePd,
                                timeToLivePd,
                                aboutPd, runtimeLicensePd,
                        };
                return rv;
                }
    catch (IntrospectionException ex) { ex.printStackTrace(); }

                return null;
      }

/**
 * Static caches shared by all instances and filled on first use by the conditional expressions;
 * nothing synchronizes them, so two threads may both call loadClass the first time.
 */
public static Class mcastClassCache;

public static Class aboutEditorClass;
public static Class runtimeLicenseEditorClass;

/**
 * Wrapping ClassNotFoundException in NoClassDefFoundError, an unchecked Error, lets the lazy
 * lookups sit in field initializers and expressions without a throws clause.
 */
public static Class loadClass(String classToLoad)
{
  try
  {
    return Class.forName(classToLoad);
  }
  catch (ClassNotFoundException e)
  {
    throw new NoClassDefFoundError(e.getMessage());
  }
}

}
