/*
 * Describes the Ipinfo bean to builder tools: icons by requested kind, and an explicit list of
 * property descriptors with accessor names, editors and tooltips. The constructor fixes beanClass
 * to Ipinfo, and every descriptor is bound to it, so each named getter and setter must exist on
 * Ipinfo with fitting types. The classes for Ipinfo and both property editors are looked up by
 * name once and kept in static fields shared by all instances.
 */
package teltetix;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class IpinfoBeanInfo extends SimpleBeanInfo {
  public Class beanClass;
  public static Class ipinfoClass;
  public static Class aboutEditorClass;
  public static Class runtimeLicenseEditorClass;

  public IpinfoBeanInfo() {
    // Resolves Ipinfo on the first construction, and later instances reuse the static field.
    beanClass = ipinfoClass != null ? ipinfoClass : (ipinfoClass = classForName("teltetix.Ipinfo"));
  }

  public Image getIcon(int iconKind) {

    // Monochrome requests get the colour image of the same size, because both kinds map to the
    // same gif16c or gif32c file.
    switch (iconKind) {
      case BeanInfo.ICON_COLOR_16x16:
        // SimpleBeanInfo.loadImage resolves the path as a resource relative to this class, so the
        // img directory must sit beside it in the teltetix package.
        return loadImage("img/gif16c/ipinfo.gif");
      case BeanInfo.ICON_COLOR_32x32:
        return loadImage("img/gif32c/ipinfo.gif");
      case BeanInfo.ICON_MONO_16x16:
        return loadImage("img/gif16c/ipinfo.gif");
      case BeanInfo.ICON_MONO_32x32:
        return loadImage("img/gif32c/ipinfo.gif");
    }
    // Any other iconKind yields null, telling the tool that no icon of that kind exists.
    return null;
  }

  public java.beans.PropertyDescriptor[] getPropertyDescriptors() {
    try {
      // About names both getAbout and setAbout, so a tool treats it as editable and opens
      // IpinfoAboutPropertyEditor, even though setAbout discards the value.
      PropertyDescriptor aboutPd = new PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
      aboutPd.setPropertyEditorClass(aboutEditorClass != null ? aboutEditorClass : (aboutEditorClass = classForName("teltetix.IpinfoAboutPropertyEditor")));

      PropertyDescriptor licensePD = new PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense");
      // The RuntimeLicense text shown comes from IpinfoRuntimeLicensePropertyEditor, which
      // refetches the license from LicenseChecker on each read.
      licensePD.setPropertyEditorClass(runtimeLicenseEditorClass != null ? runtimeLicenseEditorClass : (runtimeLicenseEditorClass = classForName("teltetix.IpinfoRuntimeLicensePropertyEditor")));


      // A null write method makes a property read-only. Among the Ipinfo properties, only
      // adapterIndex, hostAddress, hostName and pendingRequests get setters below. Any named
      // method that is missing or has the wrong type makes a constructor throw
      // IntrospectionException, which abandons the whole list.
      PropertyDescriptor adaptercount =
          new PropertyDescriptor("adapterCount", beanClass, "getAdapterCount", null);
      adaptercount.setShortDescription("The number of adapters in the system.");
      PropertyDescriptor adapterdescription =
          new PropertyDescriptor("adapterDescription", beanClass, "getAdapterDescription", null);
      adapterdescription.setShortDescription("The description of the adapter identified by AdapterIndex .");
      PropertyDescriptor adapterdeviceindex =
          new PropertyDescriptor("adapterDeviceIndex", beanClass, "getAdapterDeviceIndex", null);
      adapterdeviceindex.setShortDescription("The system index of the adapter identified by AdapterIndex .");
      // Boolean properties name an is-prefixed getter explicitly, which the introspector accepts
      // as the read method for a boolean type.
      PropertyDescriptor adapterdhcpenabled =
          new PropertyDescriptor("adapterDHCPEnabled", beanClass, "isAdapterDHCPEnabled", null);
      adapterdhcpenabled.setShortDescription("Shows whether or not the adapter identified by AdapterIndex has DHCP Enabled.");
      PropertyDescriptor adapterdhcpserver =
          new PropertyDescriptor("adapterDHCPServer", beanClass, "getAdapterDHCPServer", null);
      adapterdhcpserver.setShortDescription("The DHCP server of the adapter identified by AdapterIndex .");
      PropertyDescriptor adaptergateway =
          new PropertyDescriptor("adapterGateway", beanClass, "getAdapterGateway", null);
      adaptergateway.setShortDescription("The default gateway of the adapter identified by AdapterIndex .");
      // Writing adapterIndex from a tool calls setAdapterIndex, which can throw TelteTixException
      // from the engine.
      PropertyDescriptor adapterindex =
          new PropertyDescriptor("adapterIndex", beanClass, "getAdapterIndex", "setAdapterIndex");
      adapterindex.setShortDescription("Sets the current adapter.");
      PropertyDescriptor adapteripaddress =
          new PropertyDescriptor("adapterIPAddress", beanClass, "getAdapterIPAddress", null);
      adapteripaddress.setShortDescription("The IP address of the adapter identified by AdapterIndex .");
      PropertyDescriptor adapterleaseexpires =
          new PropertyDescriptor("adapterLeaseExpires", beanClass, "getAdapterLeaseExpires", null);
      adapterleaseexpires.setShortDescription("The expiration date and time of the lease obtained by the adapter identified by AdapterIndex .");
      PropertyDescriptor adapterleaseobtained =
          new PropertyDescriptor("adapterLeaseObtained", beanClass, "getAdapterLeaseObtained", null);
      adapterleaseobtained.setShortDescription("The date and time of when the current lease was obtained by the adapter identified by AdapterIndex .");
      PropertyDescriptor adaptername =
          new PropertyDescriptor("adapterName", beanClass, "getAdapterName", null);
      adaptername.setShortDescription("The name of the adapter identified by AdapterIndex .");
      PropertyDescriptor adapterotheripaddresses =
          new PropertyDescriptor("adapterOtherIPAddresses", beanClass, "getAdapterOtherIPAddresses", null);
      adapterotheripaddresses.setShortDescription("Other IP addresses leased by the adapter specified by AdapterIndex , if any.");
      PropertyDescriptor adapterphysicaladdress =
          new PropertyDescriptor("adapterPhysicalAddress", beanClass, "getAdapterPhysicalAddress", null);
      adapterphysicaladdress.setShortDescription("The physical address of the adapter identified by AdapterIndex .");
      PropertyDescriptor adapterprimarywinsserver =
          new PropertyDescriptor("adapterPrimaryWINSServer", beanClass, "getAdapterPrimaryWINSServer", null);
      adapterprimarywinsserver.setShortDescription("The primary WINS server of the adapter identified by AdapterIndex .");
      PropertyDescriptor adaptersecondarywinsserver =
          new PropertyDescriptor("adapterSecondaryWINSServer", beanClass, "getAdapterSecondaryWINSServer", null);
      adaptersecondarywinsserver.setShortDescription("The secondary WINS server of the adapter identified by AdapterIndex .");
      PropertyDescriptor adaptersubnetmask =
          new PropertyDescriptor("adapterSubnetMask", beanClass, "getAdapterSubnetMask", null);
      adaptersubnetmask.setShortDescription("The subnet of the adapter identified by AdapterIndex .");
      PropertyDescriptor adaptertype =
          new PropertyDescriptor("adapterType", beanClass, "getAdapterType", null);
      adaptertype.setShortDescription("The type of adapter identified by AdapterIndex .");
      PropertyDescriptor adapterusehaswins =
          new PropertyDescriptor("adapterUsesWINS", beanClass, "isAdapterUsesWINS", null);
      adapterusehaswins.setShortDescription("Shows whether or not the adapter identified by AdapterIndex uses WINS.");
      PropertyDescriptor arpproxy =
          new PropertyDescriptor("ARPProxy", beanClass, "isARPProxy", null);
      arpproxy.setShortDescription("Shows whether the local computer is acting as an ARP proxy.");
      PropertyDescriptor dhcpscope =
          new PropertyDescriptor("DHCPScope", beanClass, "getDHCPScope", null);
      dhcpscope.setShortDescription("The DHCP Scope of the DHCP server.");
      PropertyDescriptor dnsenabled =
          new PropertyDescriptor("DNSEnabled", beanClass, "isDNSEnabled", null);
      dnsenabled.setShortDescription("Shows whether DNS is enabled on the local computer.");
      PropertyDescriptor dnsserver =
          new PropertyDescriptor("DNSServer", beanClass, "getDNSServer", null);
      dnsserver.setShortDescription("The address of the DNS Server.");
      PropertyDescriptor domainname =
          new PropertyDescriptor("domainName", beanClass, "getDomainName", null);
      domainname.setShortDescription("The current network domain on which the system resides.");
      // This property is writable, and a write queues a name lookup rather than storing the value.
      PropertyDescriptor hostaddress =
          new PropertyDescriptor("hostAddress", beanClass, "getHostAddress", "setHostAddress");
      hostaddress.setShortDescription("An Internet Address in dotted format.  When set, it initiates a search for the corresponding host name.");
      PropertyDescriptor hostaliases =
          new PropertyDescriptor("hostAliases", beanClass, "getHostAliases", null);
      hostaliases.setShortDescription("Other names corresponding to the host with name HostName.");
      PropertyDescriptor hostname =
          new PropertyDescriptor("hostName", beanClass, "getHostName", "setHostName");
      hostname.setShortDescription("The Domain Name of an Internet host.  When set, it initiates a search for the corresponding address(es).");
      PropertyDescriptor localhost =
          new PropertyDescriptor("localHost", beanClass, "getLocalHost", null);
      localhost.setShortDescription("The name of the local host.");
      PropertyDescriptor nodetype =
          new PropertyDescriptor("nodeType", beanClass, "getNodeType", null);
      nodetype.setShortDescription("The type of node for the system.");
      PropertyDescriptor otheraddresses =
          new PropertyDescriptor("otherAddresses", beanClass, "getOtherAddresses", null);
      otheraddresses.setShortDescription("Other addresses for the host identified by HostName (for multihomed hosts).");
      PropertyDescriptor otherdnsservers =
          new PropertyDescriptor("otherDNSServers", beanClass, "getOtherDNSServers", null);
      otherdnsservers.setShortDescription("Other DNS servers configured for the host machine.");
      // Hidden descriptors stay in the array, but tools usually leave them out of ordinary
      // property sheets.
      otherdnsservers.setHidden(true);
      PropertyDescriptor pendingrequests =
          new PropertyDescriptor("pendingRequests", beanClass, "getPendingRequests", "setPendingRequests");
      pendingrequests.setShortDescription("The number of requests awaiting for completion.");
      PropertyDescriptor requestid =
          new PropertyDescriptor("requestId", beanClass, "getRequestId", null);
      requestid.setShortDescription("The handle of the last request.");
      PropertyDescriptor routingenabled =
          new PropertyDescriptor("routingEnabled", beanClass, "isRoutingEnabled", null);
      routingenabled.setShortDescription("Shows whether routing is enabled on the local computer.");
      routingenabled.setHidden(true);

      // Tools receive the properties in this array's order, with About and RuntimeLicense last. A
      // descriptor built above but left out of this array would not be exposed, because explicit
      // descriptors replace automatic discovery.
      PropertyDescriptor rv[] = {adaptercount, adapterdescription, adapterdeviceindex, adapterdhcpenabled, adapterdhcpserver, adaptergateway, adapterindex, adapteripaddress, adapterleaseexpires, adapterleaseobtained, adaptername, adapterotheripaddresses, adapterphysicaladdress, adapterprimarywinsserver, adaptersecondarywinsserver, adaptersubnetmask, adaptertype, adapterusehaswins, arpproxy, dhcpscope, dnsenabled, dnsserver, domainname, hostaddress, hostaliases, hostname, localhost, nodetype, otheraddresses, otherdnsservers, pendingrequests, requestid, routingenabled, aboutPd, licensePD};
      return rv;
    } catch (IntrospectionException e) {
      // On an introspection failure, the stack trace is printed and null is returned. Under the
      // BeanInfo contract, null makes the Introspector fall back to analysing Ipinfo
      // automatically.
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Same helper as in Ipinfo: a missing class becomes a NoClassDefFoundError.
   */
  public static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
