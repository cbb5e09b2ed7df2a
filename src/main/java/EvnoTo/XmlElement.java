/*
 * A tree node that is itself a Vector of child XmlElements, with a name, a text value and an
 * attribute list; it is loaded from the parser's ElementData, read and edited through short paths,
 * and serialized back to XML text. A path is a child name, optionally followed by "@attr" for an
 * attribute or "[n]" for an offset among children. write emits the start tag, the escaped value,
 * each child recursively and the end tag, then clears modified. Children of image and textinput
 * elements are loaded with "image/" or "textInput/" prefixes and are left out when writing.
 */
package EvnoTo;

import java.util.Vector;

/* **************************************************************************
 * CLASS: XmlElement
 * Simple parse tree for XML data. Tree only contains elements and attributes,
 * as well as data.
 *
****************************************************************************/
public class XmlElement extends Vector {
  
  /* ************************************************************************
   * Public Properties
  **************************************************************************/
  public String name = "";       // element or attribute name
  public String value = "";      // for elements --- the data between the tags
                                 // for attributes --- the attribute value
  public boolean modified = false;  // element modified?
  
  /**
   * load replaces this with the ElementData's own list, so setAttribute then edits that same list.
   */
  public Vector attributes = new Vector();
  /**
   * Cleared by reset but not filled here; child elements are this Vector's own entries.
   */
  public Vector children = new Vector();
  
  public static final int ESCAPE_XML = 0;
  public static final int ESCAPE_RAW = 1;
  /**
   * ESCAPE_RAW writes value unescaped; attribute values are escaped in both modes.
   */
  public int escapeMode = ESCAPE_XML;      // Default escape mode.
  /* ************************************************************************
   * Public Methods
  **************************************************************************/
  public XmlElement(String name, String value) {
    this.name = name;
    this.value = value;
  }
  
  public XmlElement(XmlParser parser, ElementData element, boolean deep)
      throws TelteTixException {
    load(parser, element, deep);
  }
  
  public void load(XmlParser parser, ElementData element, boolean deep)
      throws TelteTixException {
    this.name = element.getName();
    ElementData parent = element.owner;
    // The image check ignores case, while textinput must match exactly; a title under image
    // becomes "image/title".
    if (parent != null && parent.getName().toLowerCase().equals("image")) {
      this.name = "image/" + this.name;
    } else if (parent != null && parent.getName().equals("textinput")) {
      this.name = "textInput/" + this.name;
    }
    
    this.attributes = element.attributes;
    ElementData child;

    // Only a capacity hint; in deep mode it is the span of the whole element.
    int len = 16; //we expect at least a small length
    if (deep) {
      len = element.end - element.start;  
    } 
    
    StringBuffer buf = new StringBuffer(len);      
    buf.append(element.text.toString());
    
    // Deep mode appends the raw source text of each child's data span after the element's own
    // text, in sibling order.
    if (deep) {
      for (child = element.firstChild; child != null; child = child.nextSibling) {
        String childStr = parser.getRawText(child.dataStart, child.dataEnd);
        buf.append(childStr);
      }
    } 
    
    this.value = buf.toString();    
  }
  
  public String countChildrenNamed(String name) 
  {   
    int count = 0;
    for (int x = 0; x < size(); x++) {
      XmlElement e = this.getChild(x);
      if (e.name.equals(name))
        count++;
    }          
    // Returned as text, for example "2"; names match exactly.
    return count + "";
  }

  public String getValue(String path) {
    String name;
    String[] names = StringUtil.split(path, "@");
    name = names[0];
    
    XmlElement e  = findChild(name);
    // A missing child gives ""; a present child without the attribute gives null.
    if (e == null) return "";
    if (names.length > 1) {
      return e.getAttribute(names[1]);
    } else {
      return e.value;
    }    
  }
  
  public void setValue(String path, String value) {
    String name;
    String[] names = StringUtil.split(path, "@");
    name = names[0];
    
    XmlElement e  = findChild(name);
    
    // A missing child is created and appended at the end, so setting a path always succeeds; only
    // this element, not the child, is marked modified.
    if (e == null) {
      e = new XmlElement(name, "");
      this.add(e);
    }
    
    if (names.length > 1) {
      e.setAttribute(names[1], value);
    } else {
      e.value = value;
    }
    
    this.modified = true;
  }

  public String getAttribute(String name) {
    XmlAttribute attr = findAttribute(name);
    if (attr == null) return null;
    return attr.value;
  }
    
  private XmlAttribute findAttribute(String name) {
    for (int x = 0; x < attributes.size(); x++) {
      if (((XmlAttribute) attributes.elementAt(x)).name.equals(name)) {
        return (XmlAttribute) attributes.elementAt(x);                
      }
    }
    return null;
  }
  
  public void setAttribute(String name, String value) {
    XmlAttribute attr = findAttribute(name);

    // A new attribute is appended after the existing ones.
    if (attr == null) {
      attr = new XmlAttribute();
      attr.name = name;
      this.attributes.add(attr);
    }
    attr.value = value;
  }

  public XmlElement getChild(int n) {      
    return (XmlElement) this.elementAt(n); 
  }

  public XmlElement findChild(String name) {      
    for (int x = 0; x < this.size(); x++) {
      XmlElement child = getChild(x);
      if (child.name.equals(name)) {
        return child;
      } else if (name.startsWith(child.name) && name.endsWith("]")) {
        // return child by index !
        int startIndex = name.indexOf("[") + 1;
        // For "item[2]" the text between [ and ] is an offset from the first child whose name
        // "item[2]" starts with: if that child sits at position 3, position 5 is returned.
        // Children are tested in order, so an earlier child whose name is a shorter prefix can
        // match first, and a non-numeric index throws NumberFormatException.
        String index = name.substring(startIndex, name.length() - 1);
        return getChild(x + Integer.parseInt(index));
      }
    }
    return null;
  }

  public void writeStartTag(StringBuffer b)
  {    
    // The lowercase check also matches the "textInput/" names set by load.
    if (name.startsWith("image/") || name.toLowerCase().startsWith("textinput/")) {
      //write nothing
      return;
    }

    // Closes with ">" when there is a value, ">\r\n" when there are only children, and "/>\r\n"
    // when there is neither.
    b.append("<" + name);
    writeAttributes(b);

    if (hasContent())
      b.append(value.length() > 0 ? ">" : ">\r\n");  
    else
      b.append("/>\r\n");
  }
  
  public boolean hasContent() {
    return value.length() > 0 || this.size() > 0;
  }
  
  public void writeAttributes(StringBuffer b) {
    XmlAttribute attr;
    
    for (int x = 0; x < this.attributes.size(); x++) {
      attr = (XmlAttribute) attributes.elementAt(x);
      b.append(" ");
      
      if (attr.prefix.length() > 0) {
        b.append(attr.prefix + ":");
      }
      
      // Values are always enclosed in double quotes, so attr=true turns " into &quot;.
      b.append(attr.name + "=\"" + escape(attr.value, true) + "\"");
    }
  }
  
  public void writeEndTag(StringBuffer b) {
    if (name.startsWith("image/") || name.toLowerCase().startsWith("textinput/")) {
      //write nothing
      return;
    }
      
    // The end tag is written exactly when the start tag was not self-closed, keeping tags paired.
    if (hasContent())
      b.append("</" + name + ">\r\n");
  }
  
  public String toXmlString() {
    StringBuffer b = new StringBuffer();
    // Writes only the value and children, without this element's own tags.
    writeContent(b);
    return b.toString();
  }
  
  public void writeContent(StringBuffer b) {
    if (name.startsWith("image/") || name.toLowerCase().startsWith("textinput/"))
      return;
    
    if (hasContent()) {
      
      b.append((escapeMode == ESCAPE_XML) ? escape(value, false) : value);

      for (int x = 0; x < this.size(); x++) {
        getChild(x).write(b);
      }      
    }
  }
  
  /**
   * Escapes &, < and > always and " only for attribute values; apostrophes pass through. E.g. a<b
   * & "c" becomes a&lt;b &amp; "c" in text and a&lt;b &amp; &quot;c&quot; in attributes.
   */
  private static String escape(String s, boolean attr) {
    StringBuffer result = new StringBuffer();
    
    for (int x = 0; x < s.length(); x++) {
      char c = s.charAt(x);
      
      switch(c) {
        case '&':
          result.append("&amp;");
          break;
        case '<':
          result.append("&lt;");
          break;
        case '>':
          result.append("&gt;");
          break;
        case '\r':
        case '\n':
        case ' ':
        case '\t':
          result.append(c);
          break;
        case '"':
          if (attr) {
            result.append("&quot;");
          } else {
            result.append(c);
          }
          break;
        default:          
          result.append(c);
      }
    }
    return result.toString();
  }
  
  public void write(StringBuffer b) {
    writeStartTag(b);
    writeContent(b);
    writeEndTag(b);
    
    // Children cleared their own flags in their write calls, except prefixed ones that were
    // skipped.
    this.modified = false;
  }

  /* ************************************************************************
   * Internal Methods
  **************************************************************************/  
  
  public void reset() 
  {
    this.clear();
    this.attributes.clear();
    this.children.clear();
    // Only the name "item" is blanked; other elements keep their name.
    if (this.name.equals("item")) {
      this.name = "";
    }
    this.value = "";
    this.modified = false;
  }
    
  public Object clone() {
    // Vector.clone copies the element array but shares the child objects, and the attributes and
    // children fields point to the same lists as this element.
    XmlElement element = (XmlElement) super.clone();
    return element;
  }
  
}
