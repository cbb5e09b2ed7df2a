/*
 * Describes the Netcode bean to JavaBeans introspection by supplying icons for each icon kind and
 * a fixed list of property descriptors. Each descriptor names its getter and setter, and some also
 * carry a short description, a hidden flag or an editor class. Class objects are found by name
 * through classForName and kept in static fields, so later lookups reuse the cached value.
 */
package teltetix;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Bean info for teltetix.Netcode. Builder tools read its icons and property descriptors.
 */
public class NetcodeBeanInfo extends SimpleBeanInfo {
// Class objects are resolved lazily and cached in these fields
public Class beanClass = netcodeClass == null ?
  (netcodeClass = classForName("teltetix.Netcode")) :
  netcodeClass;
/**
 * Shared by every instance; the beanClass initializer fills it on first construction and later
 * instances reuse it.
 */
public static Class netcodeClass;
public static Class aboutEditorClass;
public static Class formatEditorClass;
public static Class runtimeLicenseEditorClass;

/**
 * Mono kinds return the same images as the colour kinds; any other kind gives null, meaning no
 * icon. loadImage resolves the path relative to this class's resources.
 */
public Image getIcon(int iconKind) {
  switch (iconKind) {
    case BeanInfo.ICON_COLOR_16x16:
      return loadImage("img/gif16c/netcode.gif");
    case BeanInfo.ICON_COLOR_32x32:
      return loadImage("img/gif32c/netcode.gif");
    case BeanInfo.ICON_MONO_16x16:
      return loadImage("img/gif16c/netcode.gif");
    case BeanInfo.ICON_MONO_32x32:
      return loadImage("img/gif32c/netcode.gif");
    default:
      return null;
  }
}

/**
 * If any descriptor cannot be built, for example because a named accessor is missing on the bean
 * class, the whole result becomes null. The Introspector then falls back to plain reflection
 * instead of using a partial list.
 */
public PropertyDescriptor[] getPropertyDescriptors() {
  PropertyDescriptor[] pds;
  try {
    PropertyDescriptor _about = new PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
    _about.setPropertyEditorClass(aboutEditorClass == null ? (aboutEditorClass = classForName("teltetix.NetcodeAboutPropertyEditor")) : aboutEditorClass);

    PropertyDescriptor _runtimeLicense = new PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense");
    _runtimeLicense.setPropertyEditorClass(runtimeLicenseEditorClass == null ? (runtimeLicenseEditorClass = classForName("teltetix.NetcodeRuntimeLicensePropertyEditor")) : runtimeLicenseEditorClass);

    PropertyDescriptor decodedData = new PropertyDescriptor("decodedData", beanClass, "getDecodedData", "setDecodedData");
    decodedData.setShortDescription("The decoded data.");
    // Hidden properties are left out of a builder's property sheet but remain accessible through
    // code.
    decodedData.setHidden(true);

    PropertyDescriptor decodedFile = new PropertyDescriptor("decodedFile", beanClass, "getDecodedFile", "setDecodedFile");
    decodedFile.setShortDescription("The filename of the decoded data.");

    PropertyDescriptor encodedData = new PropertyDescriptor("encodedData", beanClass, "getEncodedData", "setEncodedData");
    encodedData.setShortDescription("The encoded data.");
    encodedData.setHidden(true);

    PropertyDescriptor encodedFile = new PropertyDescriptor("encodedFile", beanClass, "getEncodedFile", "setEncodedFile");
    encodedFile.setShortDescription("Filename of the encoded data.");

    // A null setter name makes fileCnt read-only.
    PropertyDescriptor fileCnt = new PropertyDescriptor("fileCnt", beanClass, "getFileCnt", null);
    fileCnt.setShortDescription("Shows the number of encoded files the component has read from or written into.");

    PropertyDescriptor fileName = new PropertyDescriptor("fileName", beanClass, "getFileName", "setFileName");
    fileName.setShortDescription("The destination filename for the encoded data.");

    PropertyDescriptor format = new PropertyDescriptor("format", beanClass, "getFormat", "setFormat");
    format.setShortDescription("The type of encoding to be used.");
    format.setPropertyEditorClass(formatEditorClass == null ? (formatEditorClass = classForName("teltetix.NetcodeFormatPropertyEditor")) : formatEditorClass);

    PropertyDescriptor mode = new PropertyDescriptor("mode", beanClass, "getMode", "setMode");
    mode.setShortDescription("The UNIX-style filemode when uuencoding / uudecoding.");

    PropertyDescriptor overwrite = new PropertyDescriptor("overwrite", beanClass, "isOverwrite", "setOverwrite");
    overwrite.setShortDescription("Controls whether created file(s) should overwrite already existing file(s).");

    PropertyDescriptor progressStep = new PropertyDescriptor("progressStep", beanClass, "getProgressStep", "setProgressStep");
    progressStep.setShortDescription("Controls the granularity at which the Progress event is fired.  Values 0-100.");

    pds = new PropertyDescriptor[] {
      decodedData,
      decodedFile,
      encodedData,
      encodedFile,
      fileCnt,
      fileName,
      format,
      mode,
      overwrite,
      progressStep,
      _about,
      _runtimeLicense,
    };
  }
  catch (IntrospectionException e) {
    e.printStackTrace();
    pds = null;
  }
  return pds;
}

/**
 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so it can be
 * called from field initializers. Such a failure is not caught by getPropertyDescriptors, which
 * only catches IntrospectionException.
 */
public static Class classForName(String className) {
  try {
    return Class.forName(className);
  }
  catch (ClassNotFoundException ex) {
    throw new NoClassDefFoundError(ex.getMessage());
  }
}

}
