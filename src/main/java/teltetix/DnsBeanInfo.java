/*
 * Describes the Dns bean to JavaBeans introspection: icons chosen by size and color, and fourteen
 * property descriptors bound by method name to Dns's getters and setters. The Dns class and each
 * custom editor class are resolved by name only on first use and cached in static fields, so later
 * calls reuse them. Most engine properties are marked hidden; idle, localHost, timeout, About and
 * RuntimeLicense stay visible in ordinary property sheets.
 */
package teltetix;

import java.awt.Image;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class DnsBeanInfo extends SimpleBeanInfo {

  /**
   * An instance field, but it goes through the shared static cache, so teltetix.Dns is loaded by
   * name at most once per class loader; a missing class surfaces as NoClassDefFoundError from
   * loadClass.
   */
  public Class beanClass = DnsBeanInfo.dnsClass == null ? (DnsBeanInfo.dnsClass = DnsBeanInfo.loadClass("teltetix.Dns")) : DnsBeanInfo.dnsClass;
/* <Hidden/> */
  protected static Class dnsClass;
/* <Hidden/> */
  protected static Class aboutEditorClass;
/* <Hidden/> */
  protected static Class queryTypeEditorClass;
/* <Hidden/> */
  protected static Class recordSourceEditorClass;
/* <Hidden/> */
  protected static Class runtimeLicenseEditorClass;

  /**
   * Monochrome requests get the same color GIF as the matching size, and any other iconKind yields
   * null.
   */
  public Image getIcon(int iconKind) {
    switch (iconKind) {
      case ICON_COLOR_16x16:
        return loadImage("img/gif16c/dns.gif");
      case ICON_COLOR_32x32:
        return loadImage("img/gif32c/dns.gif");
      case ICON_MONO_16x16:
        return loadImage("img/gif16c/dns.gif");
      case ICON_MONO_32x32:
        return loadImage("img/gif32c/dns.gif");
    }
    return null;
  }

  /**
   * Each PropertyDescriptor looks up the named methods on beanClass when it is built, so a renamed
   * getter or setter in Dns makes this throw IntrospectionException.
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      PropertyDescriptor aboutDescriptor =
        new PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
      // The About and RuntimeLicense editors replace the default text editing for these two
      // properties.
      aboutDescriptor.setPropertyEditorClass(aboutEditorClass == null ? (aboutEditorClass = loadClass("teltetix.DnsAboutPropertyEditor")) : aboutEditorClass);
      PropertyDescriptor runtimeLicenseDescriptor =
        new PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense");
      runtimeLicenseDescriptor.setPropertyEditorClass(runtimeLicenseEditorClass == null ? (runtimeLicenseEditorClass = loadClass("teltetix.DnsRuntimeLicensePropertyEditor")) : runtimeLicenseEditorClass);
      PropertyDescriptor DNSPort =
        new PropertyDescriptor("DNSPort", beanClass, "getDNSPort", "setDNSPort");
      DNSPort.setShortDescription("The port to connect to on the DNS Server.");
      DNSPort.setHidden(true);
      PropertyDescriptor DNSServer =
        new PropertyDescriptor("DNSServer", beanClass, "getDNSServer", "setDNSServer");
      DNSServer.setShortDescription("The address of the DNS Server.");
      DNSServer.setHidden(true);
      // A null setter name makes idle read-only; records, status and statusCode are built the same
      // way.
      PropertyDescriptor idle =
        new PropertyDescriptor("idle", beanClass, "isIdle", null);
      idle.setShortDescription("The current status of the component.");
      PropertyDescriptor localHost =
        new PropertyDescriptor("localHost", beanClass, "getLocalHost", "setLocalHost");
      localHost.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");
      PropertyDescriptor queryType =
        new PropertyDescriptor("queryType", beanClass, "getQueryType", "setQueryType");
      queryType.setShortDescription("The record type to query.");
      queryType.setHidden(true);
      // The drop-down editor maps queryType's integer codes to constant names, so the stored value
      // stays an int.
      queryType.setPropertyEditorClass(queryTypeEditorClass == null ? (queryTypeEditorClass = loadClass("teltetix.DnsQueryTypePropertyEditor")) : queryTypeEditorClass);
      PropertyDescriptor records =
        new PropertyDescriptor("records", beanClass, "getRecords", null);
      records.setShortDescription("Collection of records in the last response.");
      records.setHidden(true);
      PropertyDescriptor recordSource =
        new PropertyDescriptor("recordSource", beanClass, "getRecordSource", "setRecordSource");
      recordSource.setShortDescription("The source of records provided in the Records properties .");
      recordSource.setHidden(true);
      recordSource.setPropertyEditorClass(recordSourceEditorClass == null ? (recordSourceEditorClass = loadClass("teltetix.DnsRecordSourcePropertyEditor")) : recordSourceEditorClass);
      PropertyDescriptor recursive =
        new PropertyDescriptor("recursive", beanClass, "isRecursive", "setRecursive");
      recursive.setShortDescription("Determines whether to ask the DNSServer to recursively query other servers.");
      recursive.setHidden(true);
      PropertyDescriptor requestId =
        new PropertyDescriptor("requestId", beanClass, "getRequestId", "setRequestId");
      requestId.setShortDescription("The id of the current DNS request.");
      requestId.setHidden(true);
      PropertyDescriptor status =
        new PropertyDescriptor("status", beanClass, "getStatus", null);
      status.setShortDescription("A standard string interpretation of StatusCode .");
      status.setHidden(true);
      PropertyDescriptor statusCode =
        new PropertyDescriptor("statusCode", beanClass, "getStatusCode", null);
      statusCode.setShortDescription("The success or error code for the DNS query.");
      statusCode.setHidden(true);
      PropertyDescriptor timeout =
        new PropertyDescriptor("timeout", beanClass, "getTimeout", "setTimeout");
      timeout.setShortDescription("A timeout for the component.");
      // About and RuntimeLicense are appended after the twelve engine-backed properties.
      return new PropertyDescriptor[]{ DNSPort,DNSServer,idle,localHost,queryType,records,recordSource,recursive,requestId,status,statusCode,timeout,aboutDescriptor,runtimeLicenseDescriptor };
    }
    catch (IntrospectionException e) {
      // After printing the trace, null is returned, which the BeanInfo contract reads as a request
      // to fall back to reflection.
      e.printStackTrace();
    }
    return null;
  }

/* <Hidden/> */
  private static Class loadClass(String name) {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e) {
      // Turning ClassNotFoundException into an unchecked error lets the field initializer and the
      // caching ternaries call this without try blocks.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
