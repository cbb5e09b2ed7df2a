/*
 * Reads an OPML document through an XmlParser and reports it as callbacks: each child of head
 * becomes an onHead call with its name and text, and each outline under body, plus the outline
 * children of outlines, becomes an onOutline call with its nesting level and attributes. parse
 * resets the shared parser into strict, whitespace-ignoring mode, opens the file and walks the
 * tree by moving the parser's current position with navigate. Every step down into an element is
 * matched by a ".." step back, so the position is restored after each subtree. The callbacks
 * forward to a FeedEventSink only when the constructor's target is one.
 */
package EvnoTo;

import java.util.Vector;

/* **************************************************************************
 * Provides read-only support for Outline Processor Markup Language (OPML).
 ****************************************************************************/
public class OpmlReader extends RecordingSession
{
  /* ************************************************************************
   * Constants
  **************************************************************************/
  public static final int ERROR_MISSING_ROOT             = 800;
  public static final int ERROR_INVALID_OPML             = 801;

  /* ************************************************************************
   * Private Data Members
  **************************************************************************/
  private XmlParser parser = null;
  private FeedEventSink handler = null;

  /* ************************************************************************
   * Constructors
  **************************************************************************/
  public OpmlReader(Object target, Object eventTarget) {
    super(eventTarget);
    // Targets that are not an FeedEventSink still parse, but onHead and onOutline then report
    // nothing.
    if (target instanceof FeedEventSink) {
      this.handler = (FeedEventSink) target;
    } 
    // Created once and reused for every parse, which is why parse and begin start by resetting it.
    parser = new XmlParser(null, eventTarget);
  }

  /* ************************************************************************
   * Public Methods
  **************************************************************************/
  public void parse(String OPML_file) throws TelteTixException {
    resetParser();
    parser.setIgnoreWhitespace(true);
    parser.open(OPML_file);
    // Callbacks fire synchronously during this walk, so parse returns only after the last
    // onOutline call.
    parseBody();
  }
  
  /**
   * Returns value for XML path.
   * @param name The element name (attributes can be specified with
   * an '@' sign).
  */
  public String getValue(String name) throws TelteTixException {    
    // Resolved against whatever document the parser currently holds, so call it after parse.
    return parser.getText(name);
  }
  
  public void begin() throws TelteTixException {
    // Only resets; no document is loaded and no callback fires.
    resetParser();
  }

  /* ************************************************************************
   * Internal Methods
  **************************************************************************/
  private void resetParser() throws TelteTixException {
    parser.reset();
    parser.setIgnoreWhitespace(true);
    parser.setStrict(true);
  }
  
  private void parseBody() throws TelteTixException {
    // parse head and body elements
    parser.navigate("/");

    // Checked at the root with a case-sensitive name match, before any callback fires.
    if (!isElement("opml"))
      throw new TelteTixException(ERROR_MISSING_ROOT, "Missing OPML root element.");
    
    // head elements
    if (parser.hasChild("head")) {
      parser.navigate("head");
      Vector headElements = parser.getChildren();

      // Head children are reported in document order, one onHead call each.
      for (int x = 0; x < headElements.size(); x++) {
        ElementData element = (ElementData) headElements.get(x);
        onHead(element.getName(), element.getText());
      }
      // Returns to the opml element so body is looked up from the same level as head.
      parser.navigate("..");
    }
    
    // body elements
    if (parser.hasChild("body")) {      
      parser.navigate("body");
      // Children are addressed by 1-based position, as in [1], [2]; the count is read again on
      // each pass.
      for (int x = 1; x <= parser.getChildren().size(); x++) {
        
        parser.navigate("[" + x + "]");

        // Non-outline children are skipped together with any outlines nested inside them.
        if (isElement("outline")){
          parseOutline(0);
        }
        // The step back runs for every child, outline or not, so the next index is taken relative
        // to body.
        parser.navigate("..");
      }      
      parser.navigate("..");
    }    
  }
  
  private void parseOutline(int level) throws TelteTixException {
    // <outline>s
    StringBuffer customAttributes = new StringBuffer();
    // Attributes that are absent reach onOutline as empty strings.
    String text = "", type = "", title = "", url = "", xmlUrl = "", htmlUrl = "", created = "", description = "";
    XmlAttribute attr;

    for (int x = 0; x < parser.attributes.size(); x++) {      
      attr = (XmlAttribute) parser.attributes.elementAt(x);

      // Names match case-sensitively; if a name is seen twice, the last value wins.
      if (attr.name.equals("text")) {
        text = attr.value;
      } else if (attr.name.equals("type")) {
        type = attr.value;
      } else if (attr.name.equals("title")) {
        title = attr.value;
      } else if (attr.name.equals("url")) {
        url = attr.value;
      } else if (attr.name.equals("xmlUrl")) {
        xmlUrl = attr.value;
      } else if (attr.name.equals("htmlUrl")) {
        htmlUrl = attr.value;
      } else if (attr.name.equals("created")) {
        created = attr.value;
      } else if (attr.name.equals("description")) {
        description = attr.value;
      } else {
        // Unknown attributes contribute only their names, joined by commas without spaces; e.g.
        // attributes text, a and b give "a,b".
        if (customAttributes.length() > 0) {
          customAttributes.append(",");
        }
        customAttributes.append(attr.name);
      }
    }

    // The parent is reported before its children, giving a pre-order walk: body > A > B reports A
    // at level 0, then B at level 1.
    onOutline(level, text, type, title, url, xmlUrl, htmlUrl, created, description, customAttributes.toString());

    for (int x = 1; x <= parser.getChildren().size(); x++) {
      parser.navigate("[" + x + "]");
      if (isElement("outline")) {
        parseOutline(level + 1);
      }
      parser.navigate("..");
    }
  }
  
  /**
   * Compares the name at the parser's current position exactly, case included.
   */
  private boolean isElement(String name) throws TelteTixException {
    return parser.getCurrentName().equals(name);
  }
  
  /* ************************************************************************
   * Internal Triggers
  **************************************************************************/
  public void onHead(String key, String value) {
    if (handler != null) handler.relayOPMLHeader(key, value);
  }

  public void onOutline(int nestLevel,
                        String text,
                        String type,
                        String title,
                        String url,
                        String xmlUrl,
                        String htmlUrl,
                        String created,
                        String description,
                        String customAttributes) {

    if (handler != null)
      handler.relayOPMLOutline(nestLevel,
                         text,
                         type,
                         title,
                         url,
                         xmlUrl,
                         htmlUrl,
                         created,
                         description,
                         customAttributes);
  }
}
