/*
 * Describes the Xmlp bean to JavaBeans introspection by supplying its icons and an explicit set of
 * property descriptors. Builders and the Introspector call getIcon and getPropertyDescriptors;
 * both are stateless apart from the shared beanClass field. Each descriptor names its accessors
 * explicitly, sets the tooltip text and hides internal properties, and two properties get custom
 * editors.
 */
package teltetix;

import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class XmlpBeanInfo extends SimpleBeanInfo {
  /**
   * Every descriptor is built against whatever class this field holds when getPropertyDescriptors
   * runs, since the field is public and can be reassigned.
   */
  public Class beanClass = teltetix.Xmlp.class;

  /**
   * loadImage resolves each path as a resource relative to this class and yields null if it is
   * missing; the mono kinds reuse the colour images, and any other kind gets null, meaning no
   * icon.
   */
  public java.awt.Image getIcon(int iconKind) {
    switch (iconKind) {
      case BeanInfo.ICON_COLOR_16x16:
        return loadImage("img/gif16c/xmlp.gif");
      case BeanInfo.ICON_COLOR_32x32:
        return loadImage("img/gif32c/xmlp.gif");
      case BeanInfo.ICON_MONO_16x16:
        return loadImage("img/gif16c/xmlp.gif");
      case BeanInfo.ICON_MONO_32x32:
        return loadImage("img/gif32c/xmlp.gif");
    }
    return null;
  }

  /**
   * Each PropertyDescriptor constructor checks by reflection that the named getter and setter
   * exist on beanClass. One missing method throws IntrospectionException, which discards every
   * descriptor, not just the bad one.
   */
  public java.beans.PropertyDescriptor[] getPropertyDescriptors() {
    try {
      PropertyDescriptor ctrl_About = new PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
      // About and RuntimeLicense are edited through custom editors instead of the default editor
      // for their type.
      ctrl_About.setPropertyEditorClass(teltetix.XmlpAboutPropertyEditor.class);
      PropertyDescriptor ctrl_RuntimeLicense = new PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense");
      ctrl_RuntimeLicense.setPropertyEditorClass(teltetix.XmlpRuntimeLicensePropertyEditor.class);
      // Boolean properties name an is-prefixed getter, so the getter names are passed explicitly
      // rather than derived.
      PropertyDescriptor p___buildDOM = new PropertyDescriptor("buildDOM", beanClass, "isBuildDOM", "setBuildDOM");
      p___buildDOM.setShortDescription("When True, an internal object model of the XML document is created.");
      PropertyDescriptor p___extraNameChars = new PropertyDescriptor("extraNameChars", beanClass, "getExtraNameChars", "setExtraNameChars");
      p___extraNameChars.setShortDescription("Extra characters for the parser to consider as name characters.");
      // Hidden properties stay readable and writable in code but are kept out of builder property
      // sheets.
      p___extraNameChars.setHidden(true);
      PropertyDescriptor p___extraSpaceChars = new PropertyDescriptor("extraSpaceChars", beanClass, "getExtraSpaceChars", "setExtraSpaceChars");
      p___extraSpaceChars.setShortDescription("Extra characters for the parser to consider as white space.");
      p___extraSpaceChars.setHidden(true);
      PropertyDescriptor p___flushOnEOL = new PropertyDescriptor("flushOnEOL", beanClass, "isFlushOnEOL", "setFlushOnEOL");
      p___flushOnEOL.setShortDescription("If set, the parser flushes its text buffer after every line of text.");
      // A null write method makes the property read-only, as for every descriptor here built with
      // only a getter.
      PropertyDescriptor p___namespaces = new PropertyDescriptor("namespaces", beanClass, "getNamespaces", null);
      p___namespaces.setShortDescription("Collection of namespaces in the current namespace stack.");
      p___namespaces.setHidden(true);
      PropertyDescriptor p___offset = new PropertyDescriptor("offset", beanClass, "getOffset", null);
      p___offset.setShortDescription("Current offset of the document being parsed.");
      p___offset.setHidden(true);
      PropertyDescriptor p___validate = new PropertyDescriptor("validate", beanClass, "isValidate", "setValidate");
      p___validate.setShortDescription("When True, the parser checks that the document consists of well-formed XML.");
      PropertyDescriptor p___XAttributes = new PropertyDescriptor("XAttributes", beanClass, "getXAttributes", null);
      p___XAttributes.setShortDescription("A collection of attributes of the current element.");
      p___XAttributes.setHidden(true);
      PropertyDescriptor p___XChildren = new PropertyDescriptor("XChildren", beanClass, "getXChildren", null);
      p___XChildren.setShortDescription("Collection of child elements of the current element.");
      p___XChildren.setHidden(true);
      PropertyDescriptor p___XElement = new PropertyDescriptor("XElement", beanClass, "getXElement", null);
      p___XElement.setShortDescription("The name of the current element.");
      PropertyDescriptor p___XNamespace = new PropertyDescriptor("XNamespace", beanClass, "getXNamespace", null);
      p___XNamespace.setShortDescription("The namespace of the current element.");
      PropertyDescriptor p___XParent = new PropertyDescriptor("XParent", beanClass, "getXParent", null);
      p___XParent.setShortDescription("The parent of the current element.");
      PropertyDescriptor p___XPath = new PropertyDescriptor("XPath", beanClass, "getXPath", "setXPath");
      p___XPath.setShortDescription("Provides a way to point to a specific element in the document.");
      PropertyDescriptor p___XPrefix = new PropertyDescriptor("XPrefix", beanClass, "getXPrefix", null);
      p___XPrefix.setShortDescription("The prefix of the current element.");
      PropertyDescriptor p___XSubTree = new PropertyDescriptor("XSubTree", beanClass, "getXSubTree", null);
      p___XSubTree.setShortDescription("A snapshot of the current element in the document.");
      PropertyDescriptor p___XText = new PropertyDescriptor("XText", beanClass, "getXText", null);
      p___XText.setShortDescription("The text of the current element.");
      // Array order is the order a builder lists the properties, so the two editor-backed
      // properties come last.
      PropertyDescriptor[] pds = new PropertyDescriptor[]{
        p___buildDOM,
        p___extraNameChars,
        p___extraSpaceChars,
        p___flushOnEOL,
        p___namespaces,
        p___offset,
        p___validate,
        p___XAttributes,
        p___XChildren,
        p___XElement,
        p___XNamespace,
        p___XParent,
        p___XPath,
        p___XPrefix,
        p___XSubTree,
        p___XText,
        ctrl_About,
        ctrl_RuntimeLicense
      };
      return pds;
    }
    catch (java.beans.IntrospectionException ex) {
      ex.printStackTrace();
      // Under the BeanInfo contract a null array tells the Introspector to fall back to automatic
      // reflection over Xmlp.
      return null;
    }
  }
}
