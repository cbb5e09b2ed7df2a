/*
 * Splits an XML stream into stream-start, stanza and stream-end events for a StreamListener,
 * tracking element depth. Each character is appended to a buffer before the parser sees it. When
 * the root opens or closes, or a direct child of the root closes, the buffered text goes to the
 * listener and the buffer is cleared. With a null listener there is no buffer, no depth tracking
 * and no events.
 */
package EvnoTo;

public class XmlStreamHandler extends XmlParser {

  private StreamListener listener = null;
  private int depth = 0;
  private StringBuffer text = null;
  /** While enabled the stream's text is read; a closed stream reads nothing. */
  public boolean enabled = true;

  public XmlStreamHandler(StreamListener listener, Object sender) {
    super(null, sender);
    this.listener = listener;
    if (listener != null) {
      text = new StringBuffer();
    }
  }

  public void characters(char c) throws TelteTixException {
    if (text != null) {
      text.append(c);
    }
    // The character is buffered before parseBuffered runs, so any event raised during that call
    // already sees it in getText.
    super.characters(c);
    parseBuffered();
  }

  /** The stream is read a character at a time, as it comes (it never closes while the session lasts). */
  public void parse(String text) throws TelteTixException {
    // Input arriving while disabled is neither buffered nor parsed.
    if (!enabled) return;
    for (int i = 0; i < text.length(); i++) {
      characters(text.charAt(i));
    }
  }

  public void reset() {
    depth = 0;
    if (text != null) {
      // Clearing depth and text here lets a new stream start again at depth 0.
      text.setLength(0);
    }
    super.reset();
  }

  public String getText() {
    if (text == null) return "";
    return text.toString();
  }
  
  public void startElement(String namespace, String localName, String qName, boolean hasAttributes) {
    if (listener != null) {
      if (depth == 0) {
        if (localName.equalsIgnoreCase("stream") && namespace.equalsIgnoreCase("http://etherx.jabber.org/streams")) {
          listener.onStreamStart(getText());
          // Clearing after the start event keeps the opening tag out of the first stanza's text.
          text.setLength(0);
        } else {
          // depth is still incremented after this error, so later elements are counted as nested.
          reportError(new TelteTixException(603, "XML data is invalid: expected \"stream\" open tag but found \"" + localName + "\"."));
        }
      }
      depth++;
    }
  }

  public void endElement(String namespace, String localName, String qName, boolean hasAttributes) {
    if (listener != null) {
      depth--;
      if (depth == 0) {
        if (localName.equalsIgnoreCase("stream") && namespace.equalsIgnoreCase("http://etherx.jabber.org/streams")) {
          listener.onStreamEnd(getText());
          text.setLength(0);
        } else {
          reportError(new TelteTixException(603, "XML data is invalid: expected \"stream\" close tag but found \"" + localName + "\"."));
        }
      } else if (depth == 1) {
        // Depth 1 after the decrement means a direct child of the root just closed. Example: in
        // <stream><message><body/></message>, closing body leaves depth 2 and does nothing, while
        // closing message reaches 1 and fires onStanza.
        listener.onStanza(getText());
        text.setLength(0);
      }
    }
  }
}
