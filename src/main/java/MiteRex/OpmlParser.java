/*
 * Walks an OPML document and reports its parts to the owner through FeedEvents callbacks. parse
 * resets the shared XmlParser, loads the text, and checks that the root is opml. It then sends
 * each head child's name and inner text as metadata. Next it visits outline elements under body
 * depth-first, reporting each one before its children. All navigation moves one XPath cursor
 * inside xmlParser, so each descent by setXPath is paired with setXPath("..") to return to the
 * parent before the next sibling is tried.
 */
package MiteRex;

public class OpmlParser extends ParserBase {
    public static final int ERROR_MISSING_ROOT = 800;
    public static final int ERROR_PARSE_FAILED = 801;
    private XmlParser xmlParser = null;
    private FeedEvents listener = null;

    /**
     * If owner does not implement FeedEvents, listener stays null and the walk still runs, but
     * every notification is dropped.
     */
    public OpmlParser(Object owner, Object socketLock) {
        super(socketLock);
        if (owner instanceof FeedEvents) {
            listener = (FeedEvents) owner;
        }
        xmlParser = new XmlParser(null, socketLock);
    }

    /**
     * setup runs first so that cursor and DOM state from any earlier document are discarded before
     * the new input is loaded.
     */
    public void parse(String str) throws ControlException {
        setup();
        xmlParser.setBuildDom(true);
        xmlParser.input(str);
        parseDocument();
    }

    public String getValue(String str) throws ControlException {
        return xmlParser.getValue(str);
    }

    /**
     * Only resets and configures the parser; it loads no input and walks nothing.
     */
    public void begin() throws ControlException {
        setup();
    }

    private void setup() throws ControlException {
        // The reset must come before the flags are set, or those settings could be cleared along
        // with the old state.
        xmlParser.reset();
        xmlParser.setBuildDom(true);
        xmlParser.setValidate(true);
    }

    private void parseDocument() throws ControlException {
        // "/" puts the cursor on the document element, so isAt checks the root's name; the match
        // is exact and case-sensitive, so a root named "OPML" is rejected.
        xmlParser.setXPath("/");
        if (!isAt("opml")) {
            throw new ControlException(ERROR_MISSING_ROOT, "Missing OPML root element.");
        }
        if (xmlParser.hasXPath("head")) {
            xmlParser.setXPath("head");
            // Only the direct children of head are reported, each as a name plus its inner text.
            java.util.Vector children = xmlParser.getChildren();
            for (int i = 0; i < children.size(); i++) {
                XmlNode xmlNode = (XmlNode) children.get(i);
                notifyMetadata(xmlNode.getName(), xmlNode.getInnerText());
            }
            xmlParser.setXPath("..");
        }
        if (xmlParser.hasXPath("body")) {
            xmlParser.setXPath("body");
            // Children are addressed 1-based in the form "[n]". The size is read again on each
            // pass, which is correct only because setXPath("..") has already moved the cursor back
            // to body. Children that are not outline elements are entered and left without being
            // reported.
            for (int child = 1; child <= xmlParser.getChildren().size(); child++) {
                xmlParser.setXPath("[" + child + "]");
                if (isAt("outline")) {
                    parseOutline(0);
                }
                xmlParser.setXPath("..");
            }
            xmlParser.setXPath("..");
        }
    }

    /**
     * level is the nesting depth, 0 for outlines directly under body. Known attributes not present
     * stay "". Any other attribute contributes only its name to a comma list, for example
     * "foo,bar"; its value is dropped.
     */
    private void parseOutline(int level) throws ControlException {
        StringBuffer stringBuffer = new StringBuffer();
        String text = "";
        String type = "";
        String title = "";
        String url = "";
        String xmlUrl = "";
        String htmlUrl = "";
        String created = "";
        String description = "";
        // Reads the attributes of the element under the cursor. If a known name were to appear
        // twice, the later value would overwrite the earlier one.
        for (int attributeIndex = 0; attributeIndex < xmlParser.currentAttributes.size(); attributeIndex++) {
            XmlAttribute xmlAttribute = (XmlAttribute) xmlParser.currentAttributes.elementAt(attributeIndex);
            if (xmlAttribute.name.equals("text")) {
                text = xmlAttribute.value;
            } else if (xmlAttribute.name.equals("type")) {
                type = xmlAttribute.value;
            } else if (xmlAttribute.name.equals("title")) {
                title = xmlAttribute.value;
            } else if (xmlAttribute.name.equals("url")) {
                url = xmlAttribute.value;
            } else if (xmlAttribute.name.equals("xmlUrl")) {
                xmlUrl = xmlAttribute.value;
            } else if (xmlAttribute.name.equals("htmlUrl")) {
                htmlUrl = xmlAttribute.value;
            } else if (xmlAttribute.name.equals("created")) {
                created = xmlAttribute.value;
            } else if (xmlAttribute.name.equals("description")) {
                description = xmlAttribute.value;
            } else {
                if (stringBuffer.length() > 0) {
                    stringBuffer.append(",");
                }
                stringBuffer.append(xmlAttribute.name);
            }
        }
        // The outline is reported before its children (pre-order). Example: body holds outline A,
        // which holds B, so A is sent with level 0 and then B with level 1.
        notifyOutline(level, text, type, title, url, xmlUrl, htmlUrl, created, description, stringBuffer.toString());
        // Same 1-based child loop as under body. It relies on each setXPath("[n]") being followed
        // by setXPath("..") so that getChildren is asked of this outline.
        for (int child = 1; child <= xmlParser.getChildren().size(); child++) {
            xmlParser.setXPath("[" + child + "]");
            if (isAt("outline")) {
                parseOutline(level + 1);
            }
            xmlParser.setXPath("..");
        }
    }

    private boolean isAt(String str) throws ControlException {
        return xmlParser.getElementName().equals(str);
    }

    /**
     * Public, so callers can send metadata without a parse; nothing happens when there is no
     * listener.
     */
    public void notifyMetadata(String name, String value) {
        if (listener != null) {
            listener.fireOPMLHeader(name, value);
        }
    }

    public void notifyOutline(int level, String text, String type, String title, String url, String xmlUrl, String htmlUrl, String created, String description, String otherAttributes) {
        if (listener != null) {
            listener.fireOPMLOutline(level, text, type, title, url, xmlUrl, htmlUrl, created, description, otherAttributes);
        }
    }
}
