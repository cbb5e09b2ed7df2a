/*
 * Splits an incoming XMPP stream for an XmppAgent. Each character is copied into a text buffer and
 * fed to the XML parser, and element events track nesting depth. The outer stream tags pass the
 * buffered text to onStreamStart and onStreamEnd. Each element that closes back to depth 1 passes
 * its raw text to processStreamElement, and the buffer is cleared after each hand-off. Without a
 * handler there is no buffer and events are ignored.
 */
package MiteRex;

public class XmppStreamHandler extends XmlParser {

  private XmppAgent handler;
  private int depth;
  private StringBuffer text;

  public XmppStreamHandler(XmppAgent handler, Object parent) {
    super(null, parent);
    this.handler = handler;
    this.depth = 0;
    if (handler != null) {this.text = new StringBuffer();}
  }

  public void onChar(char ch) throws ControlException {
    // Appended before the parser sees the character, so the text handed over by an element event
    // includes the character that completed the tag.
    if (text != null) {text.append(ch); }
    super.onChar(ch);
    processInput();
  }

  public void reset() {
    depth = 0;
    if (text != null) {text.setLength(0);}
    super.reset();
  }

  public String getText() {
    if (text == null) {return "";}
    return text.toString();
  }

  public void onStartElement(String namespace, String localName, String name, boolean hasAttributes) {
    if (handler == null) {return;}
    if (depth == 0) {
      if (localName.equalsIgnoreCase("stream") 
        && namespace.equalsIgnoreCase("http://etherx.jabber.org/streams")) {      
        handler.onStreamStart(getText());
        text.setLength(0);
      } else {
        String message = "XML data is invalid: expected \"stream\" open tag but found " +
        "\"" + localName + "\".";
        reportError(new ControlException(603, message));
      }
    }
    depth++;
  }

  public void onEndElement(String namespace, String localName, String name, boolean hasAttributes) {
    if (handler == null) {return;}
    // For <stream><message>...</message>, depth goes 0 to 1 to 2 and back to 1 at the message
    // close, which delivers that stanza.
    depth--;
    if (depth == 0) {
      if (localName.equalsIgnoreCase("stream") 
        && namespace.equalsIgnoreCase("http://etherx.jabber.org/streams")) {
        handler.onStreamEnd(getText());
        text.setLength(0);
      } else {
        String message = "XML data is invalid: expected \"stream\" close tag but found " +
        "\"" + localName + "\".";
        reportError(new ControlException(603, message));
      }
    } else if (depth == 1) {
      // A complete top-level stanza has been read.
      handler.processStreamElement(getText());
      text.setLength(0);
    }
  }
}
