/*
 * Describes Mime to JavaBeans tools. It supplies icons by size and a fixed list of property
 * descriptors; read-only properties get a null setter name, and the About and RuntimeLicense
 * properties get custom editors. The returned array lists the component's own properties first and
 * those two last.
 */
package teltetix;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class MimeBeanInfo extends SimpleBeanInfo {
  /**
   * Every descriptor is resolved against this class, so each named getter and setter must exist on
   * Mime as a public method.
   */
  public Class beanClass = Mime.class;

  public MimeBeanInfo() {
  }

  public java.awt.Image getIcon(int iconType) {
    switch (iconType) {
      case BeanInfo.ICON_COLOR_16x16:
        return loadImage("img/gif16c/mime.gif");
      case BeanInfo.ICON_COLOR_32x32:
        return loadImage("img/gif32c/mime.gif");
      // Mono requests are served with the same colour GIFs as the matching colour sizes; any other
      // icon type returns null, meaning no icon.
      case BeanInfo.ICON_MONO_16x16:
        return loadImage("img/gif16c/mime.gif");
      case BeanInfo.ICON_MONO_32x32:
        return loadImage("img/gif32c/mime.gif");
      default:
        return null;
    }
  }

  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      PropertyDescriptor about = new PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
      about.setPropertyEditorClass(MimeAboutPropertyEditor.class);
      PropertyDescriptor runtimeLicense = new PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense");
      runtimeLicense.setPropertyEditorClass(MimeRuntimeLicensePropertyEditor.class);

      PropertyDescriptor boundary = new PropertyDescriptor("boundary", beanClass, "getBoundary", "setBoundary");
      boundary.setShortDescription("The boundary separating the MIME parts. Maximum length of 80 bytes.");
      PropertyDescriptor contentType = new PropertyDescriptor("contentType", beanClass, "getContentType", "setContentType");
      contentType.setShortDescription("The value of the content-type header of the message which was encoded/decoded.");
      PropertyDescriptor contentTypeAttr = new PropertyDescriptor("contentTypeAttr", beanClass, "getContentTypeAttr", "setContentTypeAttr");
      contentTypeAttr.setShortDescription("The attributes for content-type header of the message which was encoded/decoded.");
      // Mime has three setMessage overloads. PropertyDescriptor picks the one whose single
      // parameter matches getMessage's return type, byte[].
      PropertyDescriptor message = new PropertyDescriptor("message", beanClass, "getMessage", "setMessage");
      message.setShortDescription("Contains the encoded message text or a path to a file which contains the encoded message text.");
      // A hidden property is left out of ordinary property sheets but can still be read and
      // written in code.
      message.setHidden(true);
      // The null write-method name makes messageHeaders read-only; parts below is read-only in the
      // same way.
      PropertyDescriptor messageHeaders = new PropertyDescriptor("messageHeaders", beanClass, "getMessageHeaders", null);
      messageHeaders.setShortDescription("The headers of the MIME message.");
      PropertyDescriptor messageHeadersString = new PropertyDescriptor("messageHeadersString", beanClass, "getMessageHeadersString", "setMessageHeadersString");
      messageHeadersString.setShortDescription("String version of the MIME message headers.");
      PropertyDescriptor parts = new PropertyDescriptor("parts", beanClass, "getParts", null);
      parts.setShortDescription("Contains information about all parts of a MIME message.");

      return new PropertyDescriptor[] {boundary, contentType, contentTypeAttr, message, messageHeaders, messageHeadersString, parts, about, runtimeLicense};
    }
    catch (IntrospectionException e) {
      e.printStackTrace();
      return null;
    }
  }

}
