/*
 * Models an XML element that is itself a Vector of child XmlElements, with a name, a text value,
 * an attribute list and a modified flag. Callers address children by path strings: "child" gives
 * its value and "child@attr" gives an attribute, and setText creates a missing child on first use.
 * writeTo writes recursively: the open tag, the value escaped or raw, each child, then the close
 * tag, and it clears modified. Elements named "image/..." or "textinput/..." (the latter matched
 * case-insensitively) are skipped by every writer here, leaving those values to the owning
 * element. parseFrom fills an element from a parsed node.
 */
package MiteRex;

public class XmlElement extends java.util.Vector implements Cloneable {
    public String name = "";
    public String value = "";
    /**
     * setText sets this on the element it is called on, not on the child it changes. writeTo and
     * reset clear it.
     */
    public boolean modified = false;
    public java.util.Vector attributes = new java.util.Vector();
    public java.util.Vector tags = new java.util.Vector();
    public static final int FORMAT_ESCAPED = 0;
    public static final int FORMAT_RAW = 1;
    /**
     * 0 means the value is escaped when written; any other value writes it raw. Both constructors
     * start at 0.
     */
    public int format;

    public XmlElement(String name, String value) {
        this.format = 0;
        this.name = name;
        this.value = value;
    }

    public XmlElement(XmlParser xmlParser, XmlNode xmlNode, boolean isChild) throws ControlException {
        this.format = 0;
        parseFrom(xmlParser, xmlNode, isChild);
    }

    public void parseFrom(XmlParser xmlParser, XmlNode xmlNode, boolean isChild) throws ControlException {
        name = xmlNode.getName();
        XmlNode xmlNode2 = xmlNode.parent;
        // Children of image and textinput are stored with a path prefix
        if (xmlNode2 != null && xmlNode2.getName().toLowerCase().equals("image")) {
            name = "image/" + name;
        } else {
            // image is matched case-insensitively, but textinput only in lowercase.
            if (xmlNode2 != null && xmlNode2.getName().equals("textinput")) {
                name = "textInput/" + name;
            }
        }
        // Shares the node's attribute Vector rather than copying it, so setAttribute also changes
        // the node's list.
        attributes = xmlNode.attributes;
        // This is only a capacity hint: 16 by default, or the node's source span for a child.
        int i = 16;
        if (isChild) {
            i = xmlNode.endIndex - xmlNode.startIndex;
        }
        StringBuffer stringBuffer = new StringBuffer(i);
        // The value is the node's text. For a child, the raw source of each of its children
        // follows, so nested markup is kept verbatim instead of becoming separate elements.
        stringBuffer.append(xmlNode.text.toString());
        if (isChild) {
            for (XmlNode child = xmlNode.firstChild; child != null; child = child.nextSibling) {
                stringBuffer.append(xmlParser.getSourceText(child.startIndex, child.endIndex));
            }
        }
        value = stringBuffer.toString();
    }

    /**
     * Counts only direct children with this exact name and returns the count as a decimal string
     * ("0" when there are none).
     */
    public String countNamed(String name) {
        int count = 0;
        for (int i = 0; i < size(); i++) {
            if (getChild(i).name.equals(name)) {
                count++;
            }
        }
        return "" + count;
    }

    public String getText(String path) {
        String[] parts = StringUtil.split(path, "@");
        XmlElement child = findChild(parts[0]);
        // Returns "" when the child is missing, but null when the child exists without the named
        // attribute.
        return child == null ? "" : parts.length > 1 ? child.getAttribute(parts[1]) : child.value;
    }

    public void setText(String path, String text) {
        XmlElement xmlElement;
        String[] parts = StringUtil.split(path, "@");
        XmlElement child = findChild(parts[0]);
        if (child == null) {
            child = new XmlElement(parts[0], "");
            // A new child is appended at the end, so children keep the order in which they were
            // first set.
            add(child);
        }
        if (parts.length > 1) {
            child.setAttribute(parts[1], text);
            xmlElement = this;
        } else {
            child.value = text;
            xmlElement = this;
        }
        xmlElement.modified = true;
    }

    public String getAttribute(String attributeName) {
        XmlAttribute attribute = findAttribute(attributeName);
        if (attribute == null) {
            return null;
        }
        return attribute.value;
    }

    private XmlAttribute findAttribute(String attributeName) {
        for (int i = 0; i < attributes.size(); i++) {
            if (((XmlAttribute) attributes.elementAt(i)).name.equals(attributeName)) {
                return (XmlAttribute) attributes.elementAt(i);
            }
        }
        return null;
    }

    public void setAttribute(String attributeName, String attributeValue) {
        XmlAttribute attribute = findAttribute(attributeName);
        if (attribute == null) {
            attribute = new XmlAttribute();
            // A new attribute is appended with the given name and value, so attributes are written
            // in order of first set.
            attributes.add(attribute);
            attribute.name = attributeName;
        }
        attribute.value = attributeValue;
    }

    public XmlElement getChild(int i) {
        return (XmlElement) elementAt(i);
    }

    public XmlElement findChild(String str) {
        for (int i = 0; i < size(); i++) {
            XmlElement child = getChild(i);
            if (child.name.equals(str)) {
                return child;
            }
            // "name[n]" selects the element n positions after this one
            if (str.startsWith(child.name) && str.endsWith("]")) {
                // Example: with children title, link, link, the path "link[1]" fails the exact
                // test at index 1 and picks index 1+1=2. A non-numeric index throws
                // NumberFormatException, and an index past the end throws from elementAt.
                return getChild(Integer.parseInt(str.substring(str.indexOf("[") + 1, str.length() - 1)) + i);
            }
        }
        return null;
    }

    public void writeOpenTag(StringBuffer stringBuffer) {
        if (name.startsWith("image/")) {
            return;
        }
        if (name.toLowerCase().startsWith("textinput/")) {
            return;
        }
        stringBuffer.append("<" + name);
        writeAttributes(stringBuffer);
        // With no value and no children, the tag closes itself as "<name .../>" followed by CRLF.
        if (!hasContent()) {
            stringBuffer.append("/>\r\n");
        } else {
            // Text follows ">" on the same line; an element that has only children starts them on
            // a new line.
            stringBuffer.append(value.length() > 0 ? ">" : ">\r\n");
        }
    }

    public boolean hasContent() {
        return value.length() > 0 || size() > 0;
    }

    public void writeAttributes(StringBuffer stringBuffer) {
        for (int i = 0; i < attributes.size(); i++) {
            XmlAttribute xmlAttribute = (XmlAttribute) attributes.elementAt(i);
            stringBuffer.append(" ");
            if (xmlAttribute.prefix.length() > 0) {
                stringBuffer.append(xmlAttribute.prefix + ":");
            }
            stringBuffer.append(xmlAttribute.name + "=\"" + escapeXml(xmlAttribute.value, true) + "\"");
        }
    }

    /**
     * A close tag is written only for content, matching the self-closing open tag.
     */
    public void writeCloseTag(StringBuffer stringBuffer) {
        if (name.startsWith("image/")) {
            return;
        }
        if (name.toLowerCase().startsWith("textinput/")) {
            return;
        }
        if (hasContent()) {
            stringBuffer.append("</" + name + ">\r\n");
        }
    }

    /**
     * Returns the value and the children's XML without this element's own tags.
     */
    public String toXmlString() {
        StringBuffer stringBuffer = new StringBuffer();
        writeBody(stringBuffer);
        return stringBuffer.toString();
    }

    public void writeBody(StringBuffer stringBuffer) {
        if (name.startsWith("image/")) {
            return;
        }
        if (name.toLowerCase().startsWith("textinput/")) {
            return;
        }
        if (hasContent()) {
            // Text escaping leaves double quotes alone; only attribute values get &quot;.
            stringBuffer.append(format == 0 ? escapeXml(value, false) : value);
            for (int i = 0; i < size(); i++) {
                // Children are written through writeTo, so each child's modified flag is cleared
                // too.
                getChild(i).writeTo(stringBuffer);
            }
        }
    }

    /**
     * Replaces only &, < and >, plus " when z is true. Example with z true: a<b&"c" becomes
     * a&lt;b&amp;&quot;c&quot;. Apostrophes pass through, because attribute values are written
     * inside double quotes.
     */
    private static String escapeXml(String str, boolean z) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            char charAt = str.charAt(i);
            switch (charAt) {
                case '\t':
                case '\n':
                case '\r':
                case ' ':
                    stringBuffer.append(charAt);
                    break;
                case '\"':
                    if (z) {
                        stringBuffer.append("&quot;");
                        break;
                    } else {
                        stringBuffer.append(charAt);
                        break;
                    }
                case '&':
                    stringBuffer.append("&amp;");
                    break;
                case '<':
                    stringBuffer.append("&lt;");
                    break;
                case '>':
                    stringBuffer.append("&gt;");
                    break;
                default:
                    stringBuffer.append(charAt);
                    break;
            }
        }
        return stringBuffer.toString();
    }

    public void writeTo(StringBuffer stringBuffer) {
        writeOpenTag(stringBuffer);
        writeBody(stringBuffer);
        writeCloseTag(stringBuffer);
        // The flag is cleared only after the whole subtree has been appended.
        modified = false;
    }

    public void reset() {
        clear();
        attributes.clear();
        tags.clear();
        // The name is kept except "item", which is blanked. format is left unchanged.
        if (name.equals("item")) {
            name = "";
        }
        value = "";
        modified = false;
    }

    public Object clone() {
        // Vector.clone copies only the array of child references, so children are shared. The
        // attributes and tags Vectors are also shared with the original, because field references
        // are copied as they are.
        return super.clone();
    }
}
