package MiteRex;

/**
 * Walks an OPML DOM. Each head child is reported as metadata, and each outline is reported
 * depth-first. When the owner is not a FeedEvents, there is no listener and events are dropped.
 */
public class OpmlParser extends ParserBase {
    public static final int ERROR_MISSING_ROOT = 800;
    public static final int ERROR_PARSE_FAILED = 801;
    private XmlParser xmlParser = null;
    private FeedEvents listener = null;

    public OpmlParser(Object owner, Object socketLock) {
        super(socketLock);
        if (owner instanceof FeedEvents) {
            listener = (FeedEvents) owner;
        }
        xmlParser = new XmlParser(null, socketLock);
    }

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
     * Only resets the parser; nothing is parsed until input arrives.
     */
    public void begin() throws ControlException {
        setup();
    }

    private void setup() throws ControlException {
        xmlParser.reset();
        xmlParser.setBuildDom(true);
        xmlParser.setValidate(true);
    }

    private void parseDocument() throws ControlException {
        xmlParser.setXPath("/");
        // Any root other than "opml" (case-sensitive) fails with 800 before any event fires.
        if (!isAt("opml")) {
            throw new ControlException(ERROR_MISSING_ROOT, "Missing OPML root element.");
        }
        if (xmlParser.hasXPath("head")) {
            xmlParser.setXPath("head");
            java.util.Vector children = xmlParser.getChildren();
            for (int i = 0; i < children.size(); i++) {
                XmlNode xmlNode = (XmlNode) children.get(i);
                notifyMetadata(xmlNode.getName(), xmlNode.getInnerText());
            }
            xmlParser.setXPath("..");
        }
        if (xmlParser.hasXPath("body")) {
            xmlParser.setXPath("body");
            // XPath child indices are 1-based "[n]". Every step down is paired with ".." so the
            // loop always resumes at body.
            for (int i2 = 1; i2 <= xmlParser.getChildren().size(); i2++) {
                xmlParser.setXPath("[" + i2 + "]");
                if (isAt("outline")) {
                    parseOutline(0);
                }
                xmlParser.setXPath("..");
            }
            xmlParser.setXPath("..");
        }
    }

    /**
     * i is the nesting depth, 0 for outlines directly under body. Known attributes not present
     * stay "". Any other attribute contributes only its name to a comma list, for example
     * "foo,bar"; its value is dropped.
     */
    private void parseOutline(int i) throws ControlException {
        StringBuffer stringBuffer = new StringBuffer();
        String str = "";
        String str2 = "";
        String str3 = "";
        String str4 = "";
        String str5 = "";
        String str6 = "";
        String str7 = "";
        String str8 = "";
        for (int i2 = 0; i2 < xmlParser.currentAttributes.size(); i2++) {
            XmlAttribute xmlAttribute = (XmlAttribute) xmlParser.currentAttributes.elementAt(i2);
            if (xmlAttribute.name.equals("text")) {
                str = xmlAttribute.value;
            } else if (xmlAttribute.name.equals("type")) {
                str2 = xmlAttribute.value;
            } else if (xmlAttribute.name.equals("title")) {
                str3 = xmlAttribute.value;
            } else if (xmlAttribute.name.equals("url")) {
                str4 = xmlAttribute.value;
            } else if (xmlAttribute.name.equals("xmlUrl")) {
                str5 = xmlAttribute.value;
            } else if (xmlAttribute.name.equals("htmlUrl")) {
                str6 = xmlAttribute.value;
            } else if (xmlAttribute.name.equals("created")) {
                str7 = xmlAttribute.value;
            } else if (xmlAttribute.name.equals("description")) {
                str8 = xmlAttribute.value;
            } else {
                if (stringBuffer.length() > 0) {
                    stringBuffer.append(",");
                }
                stringBuffer.append(xmlAttribute.name);
            }
        }
        notifyOutline(i, str, str2, str3, str4, str5, str6, str7, str8, stringBuffer.toString());
        // Recurses one level deeper for nested outlines; non-outline children are skipped but
        // still stepped back out of.
        for (int i3 = 1; i3 <= xmlParser.getChildren().size(); i3++) {
            xmlParser.setXPath("[" + i3 + "]");
            if (isAt("outline")) {
                parseOutline(i + 1);
            }
            xmlParser.setXPath("..");
        }
    }

    private boolean isAt(String str) throws ControlException {
        return xmlParser.getElementName().equals(str);
    }

    public void notifyMetadata(String str, String str2) {
        if (listener != null) {
            listener.fireOPMLHeader(str, str2);
        }
    }

    public void notifyOutline(int i, String str, String str2, String str3, String str4, String str5, String str6, String str7, String str8, String str9) {
        if (listener != null) {
            listener.fireOPMLOutline(i, str, str2, str3, str4, str5, str6, str7, str8, str9);
        }
    }
}
