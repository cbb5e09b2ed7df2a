/*
 * Describes the Netclock bean to builder tools. getPropertyDescriptors builds ten descriptors from
 * explicit getter and setter names and adds short descriptions, hidden flags and custom editors
 * for About, RuntimeLicense and protocol. getIcon picks a GIF by icon kind. Because accessors are
 * matched by method name, renaming a Netclock accessor makes the whole method return null.
 */
package teltetix;

/**
 * A Bean information class for the teltetix.Netclock class
 * providing additional javabeans support, such as property
 * descriptors and icons.
*/
public class NetclockBeanInfo extends java.beans.SimpleBeanInfo
{
   /**
    * Instance field filled from the static cache, so every descriptor below is resolved against
    * the Netclock class.
    */
   public Class beanClass = (netclockClass != null) ? netclockClass : (netclockClass = teltetix.NetclockBeanInfo.loadClass("teltetix.Netclock"));
   public static Class netclockClass;
   public static Class aboutEditorClass;
   public static Class protocolEditorClass;
   public static Class runtimeLicenseEditorClass;

   /**
   * Get the property descriptors for this class.
   */
   public java.beans.PropertyDescriptor[] getPropertyDescriptors()
   {
      try {


         // Accessors are found through the explicit method names, so the capitalized property
         // names here change only the names, not method lookup.
         java.beans.PropertyDescriptor about = new java.beans.PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
         // Custom editor classes are loaded by name once and cached in static fields shared by
         // every NetclockBeanInfo.
         about.setPropertyEditorClass((aboutEditorClass != null) ? aboutEditorClass : (aboutEditorClass = teltetix.NetclockBeanInfo.loadClass("teltetix.NetclockAboutPropertyEditor")));
         java.beans.PropertyDescriptor runtimeLicense = new java.beans.PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense");
         runtimeLicense.setPropertyEditorClass((runtimeLicenseEditorClass != null) ? runtimeLicenseEditorClass : (runtimeLicenseEditorClass = teltetix.NetclockBeanInfo.loadClass("teltetix.NetclockRuntimeLicensePropertyEditor")));



         // A null write method makes the property read-only; idle, localTime and serverTime are
         // built this way.
         java.beans.PropertyDescriptor idle = new java.beans.PropertyDescriptor("idle", beanClass, "isIdle", null);
         idle.setShortDescription("The current status of the component.");

         java.beans.PropertyDescriptor localHost = new java.beans.PropertyDescriptor("localHost", beanClass, "getLocalHost", "setLocalHost");
         localHost.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");

         java.beans.PropertyDescriptor localTime = new java.beans.PropertyDescriptor("localTime", beanClass, "getLocalTime", null);
         localTime.setShortDescription("The time returned by the TimeServer converted to local time.");
         // Hidden properties (localTime, serverTime and timePort) are flagged for tool use only
         // and are normally left off property sheets.
         localTime.setHidden(true);

         java.beans.PropertyDescriptor protocol = new java.beans.PropertyDescriptor("protocol", beanClass, "getProtocol", "setProtocol");
         protocol.setShortDescription("The protocol used by the component.");
         protocol.setPropertyEditorClass((protocolEditorClass != null) ? protocolEditorClass : (protocolEditorClass = teltetix.NetclockBeanInfo.loadClass("teltetix.NetclockProtocolPropertyEditor")));

         java.beans.PropertyDescriptor serverTime = new java.beans.PropertyDescriptor("serverTime", beanClass, "getServerTime", null);
         serverTime.setShortDescription("The time returned by the TimeServer .");
         serverTime.setHidden(true);

         java.beans.PropertyDescriptor timeout = new java.beans.PropertyDescriptor("timeout", beanClass, "getTimeout", "setTimeout");
         timeout.setShortDescription("A timeout for the component.");

         java.beans.PropertyDescriptor timePort = new java.beans.PropertyDescriptor("timePort", beanClass, "getTimePort", "setTimePort");
         timePort.setShortDescription("The UDP port where the remote Time server is listening.");
         timePort.setHidden(true);

         java.beans.PropertyDescriptor timeServer = new java.beans.PropertyDescriptor("timeServer", beanClass, "getTimeServer", "setTimeServer");
         timeServer.setShortDescription("The time server to request the time from.");


         // Tools receive the descriptors in this order, with About and RuntimeLicense last.
         java.beans.PropertyDescriptor rv[] =
         {
            idle,
            localHost,
            localTime,
            protocol,
            serverTime,
            timeout,
            timePort,
            timeServer,
            about,
            runtimeLicense

         };
         return rv;
      }
      catch (java.beans.IntrospectionException ex) {
         // A missing accessor lands here; the trace is printed and null is returned instead of a
         // partial array.
         ex.printStackTrace();
      }
      return null;
   }

   public static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

   /**
   * Get the icons associated with this class.
   */
   public java.awt.Image getIcon(int type)
   {
      // Mono requests get the same colour GIFs as colour requests of the same size. loadImage
      // resolves the paths as resources relative to this class, and unknown types return null.
      switch (type)
      {
         case java.beans.BeanInfo.ICON_COLOR_16x16:
            return loadImage("img/gif16c/netclock.gif");
         case java.beans.BeanInfo.ICON_COLOR_32x32:
            return loadImage("img/gif32c/netclock.gif");
         case java.beans.BeanInfo.ICON_MONO_16x16:
            return loadImage("img/gif16c/netclock.gif");
         case java.beans.BeanInfo.ICON_MONO_32x32:
            return loadImage("img/gif32c/netclock.gif");
      }
      return null;
   }
}
