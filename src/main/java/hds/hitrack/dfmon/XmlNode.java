package hds.hitrack.dfmon;

import java.util.ArrayList;
import java.util.List;

/**
 * One element of an XML document as XmlParser builds it: its tag name, its character data, its
 * attributes and its child elements in document order.
 */
final class XmlNode
{
   String tagName;
   String text = "";
   XmlNode parent;

   private final List<String> attributeNames = new ArrayList<String>();
   private final List<String> attributeValues = new ArrayList<String>();
   private final List<XmlNode> children = new ArrayList<XmlNode>();

   XmlNode(String tagName)
   {
      this.tagName = tagName;
   }

   /** Adds character data of this element (the parser may hand it over in pieces). */
   void dump(String chars)
   {
      text = text + chars;
   }

   void initAttributes(int count)
   {
      attributeNames.clear();
      attributeValues.clear();
   }

   void setAttribute(String name, String value)
   {
      attributeNames.add(name);
      attributeValues.add(value);
   }

   /** The attribute's value, or "" when the element has no such attribute. */
   String getAttribute(String name)
   {
      int i = attributeNames.indexOf(name);
      return i < 0 ? "" : attributeValues.get(i);
   }

   void addChild(XmlNode child)
   {
      child.parent = this;
      children.add(child);
   }

   /** The first child element with this tag name, or null. */
   XmlNode getChild(String name)
   {
      for (XmlNode child : children)
         if (child.tagName.equals(name))
            return child;
      return null;
   }

   XmlNode[] getChildrenNamed(String name)
   {
      List<XmlNode> result = new ArrayList<XmlNode>();
      for (XmlNode child : children)
         if (child.tagName.equals(name))
            result.add(child);
      return result.toArray(new XmlNode[result.size()]);
   }

   /** The tag names of the child elements, each once, in document order. */
   String[] getChildNames()
   {
      List<String> result = new ArrayList<String>();
      for (XmlNode child : children)
         if (!result.contains(child.tagName))
            result.add(child.tagName);
      return result.toArray(new String[result.size()]);
   }
}
