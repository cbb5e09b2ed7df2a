/*
 * Represents an RSS item as an XmlElement whose fields are reached by paths: "name" gives a
 * child's text and "name@attr" gives one of that child's attributes. It also caches the item's XML
 * text in content. An item can be built from title, description and link, from a parsed node whose
 * source text is kept as content, or from XML text through setXml. getXml returns the cached text
 * until the item is modified, then serializes it again through writeTo, which clears the flag.
 * setGuid, setPermaLink and isPermaLink keep the guid's isPermaLink attribute and a local flag in
 * step.
 */
package MiteRex;

public class RssItem extends XmlElement implements Cloneable {
    /**
     * These path constants use the same "child" and "child@attribute" forms that the getters and
     * setters pass to getText and setText.
     */
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";
    public static final String LINK = "link";
    public static final String AUTHOR = "author";
    public static final String COMMENTS = "comments";
    public static final String PUB_DATE = "pubDate";
    public static final String SOURCE = "source";
    public static final String SOURCE_URL = "source@url";
    public static final String CATEGORY = "category";
    public static final String CATEGORY_DOMAIN = "category@domain";
    public static final String GUID = "guid";
    public static final String GUID_IS_PERMA_LINK = "guid@isPermaLink";
    public static final String ENCLOSURE_LENGTH = "enclosure@length";
    public static final String ENCLOSURE_TYPE = "enclosure@type";
    public static final String ENCLOSURE_URL = "enclosure@url";
    /**
     * The cached XML. It is "" for a newly built item until getXml first serializes it.
     */
    private String content = "";
    /**
     * Defaults to true. It holds the permalink choice while there is no guid to carry the
     * attribute.
     */
    private boolean isPermaLinkFlag = true;

    public RssItem() {
        this("", "", "");
    }

    public RssItem(String title, String description) {
        this(title, description, "");
    }

    /**
     * Creates title, description and link children in that order, even when they are empty, and
     * leaves the item modified.
     */
    public RssItem(String title, String description, String link) {
        super("item", "");
        super.modified = true;
        setTitle(title);
        setDescription(description);
        setLink(link);
    }

    public RssItem(XmlParser xmlParser, XmlNode xmlNode, boolean isChild) {
        super(xmlParser, xmlNode, isChild);
        // Rebuilds the item wrapper around the node's original inner source. Each namespace
        // becomes an xmlns attribute, with an empty prefix giving the default one. Example: prefix
        // "dc" with uri U yields <item xmlns:dc="U">, followed by the source text and </item>.
        StringBuffer stringBuffer = new StringBuffer("<item");
        java.util.Vector vector = xmlNode.namespaces;
        for (int i = 0; i < vector.size(); i++) {
            Namespace namespace = (Namespace) vector.elementAt(i);
            if (namespace.prefix.length() > 0) {
                stringBuffer.append(" xmlns:" + namespace.prefix + "=\"" + namespace.uri + "\"");
            } else {
                stringBuffer.append(" xmlns=\"" + namespace.uri + "\"");
            }
        }
        // contentStart and contentEnd bound the node's inner text in the parser's source, so the
        // item's children are copied verbatim.
        stringBuffer.append(">" + xmlParser.getSourceText(xmlNode.contentStart, xmlNode.contentEnd) + "</item>");
        content = stringBuffer.toString();
    }

    public String getXml() throws ControlException {
        // Items built from a parsed node start unmodified, so getXml returns their source text
        // until a setter runs. After that, writeTo rebuilds the text and clears modified, and
        // later calls reuse it.
        if (super.modified) {
            StringBuffer stringBuffer = new StringBuffer();
            writeTo(stringBuffer);
            content = stringBuffer.toString();
        }
        return content;
    }

    public void setXml(String str) throws ControlException {
        // reset clears children and attributes and, because the name is "item", blanks the name;
        // parseFrom then sets the name again from the root.
        reset();
        XmlParser xmlParser = new XmlParser(this, new Object());
        xmlParser.parse(str, true);
        XmlNode xmlNode = xmlParser.root;
        // With isChild false, the root's value is only its own text. Its child elements are added
        // separately below.
        parseFrom(xmlParser, xmlNode, false);
        // Each direct child becomes an XmlElement whose value is its own text followed by the raw
        // source of its children.
        for (XmlNode xmlNode2 = xmlNode.firstChild; xmlNode2 != null; xmlNode2 = xmlNode2.nextSibling) {
            XmlElement xmlElement = new XmlElement(xmlParser, xmlNode2, true);
            if (xmlElement != null) {
                add(xmlElement);
            }
        }
        // Forces the next getXml to serialize the new children instead of returning the old cached
        // content.
        super.modified = true;
    }

    public String getAuthor() throws ControlException {
        return super.getText("author");
    }

    public String getCategory() throws ControlException {
        return super.getText("category");
    }

    public String getCategoryDomain() throws ControlException {
        return super.getText("category@domain");
    }

    public String getComments() throws ControlException {
        return super.getText("comments");
    }

    public String getDescription() throws ControlException {
        return super.getText("description");
    }

    public String getEnclosureLength() throws ControlException {
        return super.getText("enclosure@length");
    }

    public String getEnclosureType() throws ControlException {
        return super.getText("enclosure@type");
    }

    public String getEnclosureUrl() throws ControlException {
        return super.getText("enclosure@url");
    }

    public String getGuid() throws ControlException {
        return super.getText("guid");
    }

    public boolean isPermaLink() throws ControlException {
        // The flag changes only when the attribute is present and non-empty. Only the exact string
        // "true" counts as true, so "TRUE" gives false. A missing guid ("") or a missing attribute
        // (null) leaves the last flag in place.
        String permaLink = super.getText("guid@isPermaLink");
        if (permaLink != null && permaLink.length() > 0) {
            isPermaLinkFlag = permaLink.equals("true");
        }
        return isPermaLinkFlag;
    }

    public String getLink() throws ControlException {
        return super.getText("link");
    }

    public String getPubDate() throws ControlException {
        return super.getText("pubDate");
    }

    public String getSource() throws ControlException {
        return super.getText("source");
    }

    public String getSourceUrl() throws ControlException {
        return super.getText("source@url");
    }

    public String getTitle() throws ControlException {
        return super.getText("title");
    }

    public void setAuthor(String author) throws ControlException {
        super.setText("author", author);
    }

    public void setCategory(String category) throws ControlException {
        super.setText("category", category);
    }

    public void setCategoryDomain(String categoryDomain) throws ControlException {
        super.setText("category@domain", categoryDomain);
    }

    public void setComments(String comments) throws ControlException {
        super.setText("comments", comments);
    }

    public void setDescription(String description) throws ControlException {
        super.setText("description", description);
    }

    public void setEnclosureLength(String length) throws ControlException {
        super.setText("enclosure@length", length);
    }

    public void setEnclosureType(String type) throws ControlException {
        super.setText("enclosure@type", type);
    }

    public void setEnclosureUrl(String url) throws ControlException {
        super.setText("enclosure@url", url);
    }

    public void setGuid(String guid) throws ControlException {
        super.setText("guid", guid);
        // An empty guid sets the attribute to "" rather than removing it. Otherwise the attribute
        // is written from the current flag.
        if (guid.length() == 0) {
            super.setText("guid@isPermaLink", "");
        } else {
            super.setText("guid@isPermaLink", isPermaLinkFlag ? "true" : "false");
        }
    }

    public void setPermaLink(boolean permaLink) throws ControlException {
        isPermaLinkFlag = permaLink;
        // With no guid yet, only the flag is stored, and a later setGuid writes it. Example:
        // setPermaLink(false) then setGuid("x") leaves isPermaLink="false".
        if (getGuid().length() > 0) {
            super.setText("guid@isPermaLink", permaLink ? "true" : "false");
        }
    }

    public void setLink(String link) throws ControlException {
        super.setText("link", link);
    }

    public void setPubDate(String pubDate) throws ControlException {
        super.setText("pubDate", pubDate);
    }

    public void setSource(String source) throws ControlException {
        super.setText("source", source);
    }

    public void setSourceUrl(String sourceUrl) throws ControlException {
        super.setText("source@url", sourceUrl);
    }

    public void setTitle(String title) throws ControlException {
        super.setText("title", title);
    }

    /**
     * Starts from a new RssItem, removes the empty title, description and link children it already
     * holds, then appends this item's children.
     */
    public Object clone() {
        // Because the copy comes from the constructor, its content is "", its flag is true and it
        // is marked modified. Its first getXml therefore serializes the copied children, and
        // isPermaLink reads the flag again from any copied guid attribute.
        java.util.Vector clone = new RssItem();
        clone.removeAllElements();
        for (int i = 0; i < size(); i++) {
            if (elementAt(i) instanceof Cloneable) {
                clone.add(((XmlElement) elementAt(i)).clone());
            } else {
                clone.add(elementAt(i));
            }
        }
        return clone;
    }
}
