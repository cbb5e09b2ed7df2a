/*
 * Describes the Mibbrowser bean to JavaBeans introspection: which properties it exposes, which of
 * them are read-only, which custom editors display them, and which icons stand for it. The bean
 * class and each editor class are looked up by name the first time they are needed, then cached in
 * public static fields that every instance shares. getPropertyDescriptors builds a new array on
 * each call. If any accessor cannot be resolved, it prints the stack trace and returns null.
 */
package pelmelor;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class MibbrowserBeanInfo extends SimpleBeanInfo {
  /**
   * Resolved when the instance is built: the first instance loads pelmelor.Mibbrowser through
   * class$ and caches it in the static mibbrowserClass for later instances. A missing class
   * surfaces as NoClassDefFoundError from construction.
   */
  public Class beanClass = (mibbrowserClass == null) ? (mibbrowserClass = class$("pelmelor.Mibbrowser")) : mibbrowserClass;

  /**
   * A PropertyDescriptor constructor throws IntrospectionException when a named getter or setter
   * does not exist on beanClass. One such failure discards every descriptor and leads to the null
   * return below.
   */
  public PropertyDescriptor [] getPropertyDescriptors() {
    try {
      PropertyDescriptor _about = new PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
      _about.setPropertyEditorClass((aboutEditorClass == null) ? (aboutEditorClass = class$("pelmelor.MibbrowserAboutPropertyEditor")) : aboutEditorClass);
      PropertyDescriptor _runtimeLicense = new PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense");
      _runtimeLicense.setPropertyEditorClass((runtimeLicenseEditorClass == null) ? (runtimeLicenseEditorClass = class$("pelmelor.MibbrowserRuntimeLicensePropertyEditor")) : runtimeLicenseEditorClass);
      // The only descriptor here besides About and RuntimeLicense that has a setter; its getter
      // uses the boolean "is" prefix.
      PropertyDescriptor _exactMatch = new PropertyDescriptor("exactMatch", beanClass, "isExactMatch", "setExactMatch");
      _exactMatch.setShortDescription("Controls the way the OID matching is done (complete or partial).");
      // A null setter name makes the property read-only; every node* descriptor below is built the
      // same way.
      PropertyDescriptor _nodeAccess = new PropertyDescriptor("nodeAccess", beanClass, "getNodeAccess", null);
      _nodeAccess.setShortDescription("The access permissions for the selected node.");
      // Shows the integer access code as one of the access tag names instead of a bare number.
      _nodeAccess.setPropertyEditorClass(nodeAccessEditorClass == null ? (nodeAccessEditorClass = class$("pelmelor.MibbrowserNodeAccessPropertyEditor")) : nodeAccessEditorClass);
      PropertyDescriptor _nodeDescription = new PropertyDescriptor("nodeDescription", beanClass, "getNodeDescription", null);
      _nodeDescription.setShortDescription("Textual description of the selected node.");
      PropertyDescriptor _nodeFileName = new PropertyDescriptor("nodeFileName", beanClass, "getNodeFileName", null);
      _nodeFileName.setShortDescription("The absolute path of the file where the selected node is declared.");
      PropertyDescriptor _nodeFullLabel = new PropertyDescriptor("nodeFullLabel", beanClass, "getNodeFullLabel", null);
      _nodeFullLabel.setShortDescription("The full label of the selected node.");
      PropertyDescriptor _nodeIndex = new PropertyDescriptor("nodeIndex", beanClass, "getNodeIndex", null);
      _nodeIndex.setShortDescription("The index of the node in a table.");
      PropertyDescriptor _nodeLabel = new PropertyDescriptor("nodeLabel", beanClass, "getNodeLabel", null);
      _nodeLabel.setShortDescription("The label of the selected node.");
      PropertyDescriptor _nodeModuleName = new PropertyDescriptor("nodeModuleName", beanClass, "getNodeModuleName", null);
      _nodeModuleName.setShortDescription("The name of the module where the selected node is declared.");
      PropertyDescriptor _nodeOid = new PropertyDescriptor("nodeOid", beanClass, "getNodeOid", null);
      _nodeOid.setShortDescription("The Object ID of the selected node.");
      PropertyDescriptor _nodeSubId = new PropertyDescriptor("nodeSubId", beanClass, "getNodeSubId", null);
      _nodeSubId.setShortDescription("The SubId of the currently selected node.");
      PropertyDescriptor _nodeSyntax = new PropertyDescriptor("nodeSyntax", beanClass, "getNodeSyntax", null);
      _nodeSyntax.setShortDescription("The syntax of the selected node.");
      _nodeSyntax.setPropertyEditorClass(nodeSyntaxEditorClass == null ? (nodeSyntaxEditorClass = class$("pelmelor.MibbrowserNodeSyntaxPropertyEditor")) : nodeSyntaxEditorClass);
      PropertyDescriptor _nodeSyntaxString = new PropertyDescriptor("nodeSyntaxString", beanClass, "getNodeSyntaxString", null);
      _nodeSyntaxString.setShortDescription("The node syntax of the selected node in text format.");
      PropertyDescriptor _nodeType = new PropertyDescriptor("nodeType", beanClass, "getNodeType", null);
      _nodeType.setShortDescription("The type of the selected node.");
      _nodeType.setPropertyEditorClass(nodeTypeEditorClass == null ? (nodeTypeEditorClass = class$("pelmelor.MibbrowserNodeTypePropertyEditor")) : nodeTypeEditorClass);
      PropertyDescriptor _nodeTypeString = new PropertyDescriptor("nodeTypeString", beanClass, "getNodeTypeString", null);
      _nodeTypeString.setShortDescription("The node type of the selected node in text format.");
      // About and RuntimeLicense are created first but placed last, after exactMatch and the node
      // properties in alphabetical order.
      return new PropertyDescriptor[] { _exactMatch, _nodeAccess, _nodeDescription, _nodeFileName, _nodeFullLabel, _nodeIndex, _nodeLabel, _nodeModuleName, _nodeOid, _nodeSubId, _nodeSyntax, _nodeSyntaxString, _nodeType, _nodeTypeString, _about, _runtimeLicense };
    }
    catch (IntrospectionException _ie) {
      _ie.printStackTrace();
    }
    // Reached only after an IntrospectionException. Under the BeanInfo contract, a null result
    // tells the introspector to fall back to automatic analysis.
    return null;
  }

  /**
   * Caches filled lazily by the ternaries above without locking. Concurrent first uses may each
   * call Class.forName, and each stores the same Class.
   */
  public static Class mibbrowserClass;
  public static Class aboutEditorClass;
  public static Class nodeAccessEditorClass;
  public static Class nodeSyntaxEditorClass;
  public static Class nodeTypeEditorClass;
  public static Class runtimeLicenseEditorClass;

  /**
   * The mono and colour requests of each size share one GIF, and any other icon kind yields null.
   * loadImage resolves the path as a resource relative to this class.
   */
  public Image getIcon(int i) {
    switch (i) {
    case BeanInfo.ICON_MONO_16x16:
    case BeanInfo.ICON_COLOR_16x16:
      return loadImage("img/gif16c/mibbrowser.gif");
    case BeanInfo.ICON_MONO_32x32:
    case BeanInfo.ICON_COLOR_32x32:
      return loadImage("img/gif32c/mibbrowser.gif");
    }
    return null;
  }

  /**
   * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the same
   * message, so the lookup can sit inside field initialisers and expressions.
   */
  public static Class class$(String s) {
    try { return Class.forName(s); }
    catch (ClassNotFoundException _x) { throw new NoClassDefFoundError(_x.getMessage()); }
  }
}
