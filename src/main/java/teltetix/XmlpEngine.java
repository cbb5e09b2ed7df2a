package teltetix;

import MiteRex.ControlException;
import MiteRex.Namespace;
import MiteRex.XmlAttribute;
import MiteRex.XmlNode;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.DefaultHandler2;

/**
 * The parser behind Xmlp: text given to input is buffered and parsed by the JDK's SAX parser on
 * flush (with flushOnEOL, also when an input ends a line; or by parseFile), and the parser's
 * callbacks go to the owning Xmlp's fire methods in document order. The text may hold several
 * top-level elements, as an appended log does. With buildDOM set, the elements are also kept as a
 * tree of XmlNode that XPath walks after the parse. Errors are thrown as ControlException.
 */
public class XmlpEngine {

  private Xmlp owner;

  public boolean buildDOM = true;
  public boolean validate = true;
  public boolean flushOnEOL = false;
  public String extraNameChars = "";
  public String extraSpaceChars = "";
  public int offset = 0;
  public StringBuffer pending = new StringBuffer();
  public Vector namespaces = new Vector();

  // Top-level elements of the last parse, as children of one holder node.
  public XmlNode document = new XmlNode();
  // The current element: the one being parsed while events fire, else the one XPath points to.
  public XmlNode current = null;
  public String xpath = "";

  // Wraps the text so that several top-level elements parse as one document.
  private static final String WRAPPER = "xmlp-document-wrapper";

  public XmlpEngine(Xmlp owner) {
    this.owner = owner;
  }

  public void input(String text) {
    pending.append(text);
    if (flushOnEOL && (text.endsWith("\n") || text.endsWith("\r"))) {
      flush();
    }
  }

  // Parses all text given to input since the last flush or reset.
  public void flush() {
    String text = pending.toString();
    pending.setLength(0);
    parse(text);
  }

  public void parseFile(String fileName) {
    byte[] data;
    try {
      FileInputStream in = new FileInputStream(fileName);
      try {
        data = in.readAllBytes();
      } finally {
        in.close();
      }
      String latin = new String(data, "ISO-8859-1");
      Matcher m = Pattern.compile("^<\\?xml[^>]*?encoding\\s*=\\s*[\"']([A-Za-z0-9._-]+)[\"']").matcher(latin);
      String charset = m.find() && Charset.isSupported(m.group(1)) ? m.group(1) : "UTF-8";
      if (latin.startsWith("\u00FE\u00FF") || latin.startsWith("\u00FF\u00FE")) {
        charset = "UTF-16";
      }
      String decoded = new String(data, charset);
      parse(decoded.startsWith("\uFEFF") ? decoded.substring(1) : decoded);
    } catch (IOException e) {
      throw new ControlException(303, "Can not read file " + fileName + ": " + e.getMessage());
    }
  }

  public void reset() {
    pending.setLength(0);
    namespaces.clear();
    document = new XmlNode();
    current = null;
    xpath = "";
    offset = 0;
  }

  public String getXParent() {
    return current == null || current.parent == null || current.parent == document ? "" : current.parent.getName();
  }

  public Vector getXChildren() {
    Vector children = new Vector();
    for (XmlNode n = current == null ? null : current.firstChild; n != null; n = n.nextSibling) {
      children.add(n);
    }
    return children;
  }

  public String getXSubTree() {
    StringBuffer sb = new StringBuffer();
    if (current != null) {
      writeTree(current, sb);
    }
    return sb.toString();
  }

  /**
   * "/" is the document, "/a/b[2]" an absolute path (indexes count from 1 among same-named
   * siblings), "b" a child of the current element and ".." its parent. An element that is not
   * there is error 203 and leaves the current element as it was.
   */
  public void setXPath(String val) {
    try {
      XmlNode node = val.startsWith("/") ? document : current;
      String[] steps = val.split("/");
      for (int i = 0; i < steps.length && node != null; i++) {
        String step = steps[i];
        if (step.length() == 0 || step.equals(".")) {
          continue;
        }
        if (step.equals("..")) {
          node = node.parent;
          continue;
        }
        int index = 1;
        int bracket = step.indexOf('[');
        if (bracket > 0 && step.endsWith("]")) {
          index = Integer.parseInt(step.substring(bracket + 1, step.length() - 1));
          step = step.substring(0, bracket);
        }
        XmlNode found = null;
        for (XmlNode n = node.firstChild; n != null && found == null; n = n.nextSibling) {
          if ((step.equals("*") || step.equals(n.getName())) && --index == 0) {
            found = n;
          }
        }
        node = found;
      }
      if (node == null) {
        throw new ControlException(203, "XPath not found: " + val);
      }
      current = node == document ? null : node;
      xpath = val;
    } catch (NumberFormatException e) {
      throw new ControlException(203, "Bad XPath: " + val);
    }
  }

  /**
   * A leading XML declaration or DOCTYPE stays ahead of the wrapper element that lets several
   * top-level elements through; the wrapper itself fires no events. Malformed text is error 101
   * (with line and column), raised after the events before the fault have fired.
   */
  private void parse(String text) {
    int start = 0;
    String head = "";
    String trimmed = text.trim();
    int lead = text.indexOf(trimmed);
    if (trimmed.startsWith("<?xml")) {
      start = text.indexOf("?>", lead) + 2;
      head = text.substring(0, start);
    }
    int doctype = text.indexOf("<!DOCTYPE", start);
    // Only comments and processing instructions may stand before a leading DOCTYPE.
    if (doctype >= 0 && text.substring(start, doctype).replaceAll("(?s)<!--.*?-->|<\\?.*?\\?>", "").trim().length() == 0) {
      int end = text.indexOf('>', doctype);
      int subset = text.indexOf('[', doctype);
      if (subset >= 0 && subset < end) {
        end = text.indexOf('>', text.indexOf(']', subset));
      }
      start = end + 1;
      head = text.substring(0, start);
    }
    String body = text.substring(start);
    String doc = head + "<" + WRAPPER + ">" + body + "</" + WRAPPER + ">";
    int scope = namespaces.size();
    document = new XmlNode();
    current = null;
    xpath = "";
    Handler handler = new Handler();
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(true);
      factory.setFeature("http://xml.org/sax/features/namespace-prefixes", false);
      SAXParser parser = factory.newSAXParser();
      parser.setProperty("http://xml.org/sax/properties/lexical-handler", handler);
      parser.parse(new InputSource(new StringReader(doc)), handler);
    } catch (SAXParseException e) {
      handler.flushPending(false);
      // The column counts from the document as given, not from the wrapper put ahead of it.
      int column = e.getColumnNumber() - (e.getLineNumber() == 1 + countLines(head) ? WRAPPER.length() + 2 : 0);
      throw new ControlException(101, "Malformed XML at line " + e.getLineNumber() + ", column " + column + ": " + e.getMessage());
    } catch (SAXException e) {
      if (e.getException() instanceof ControlException) {
        throw (ControlException) e.getException();
      }
      throw new ControlException(101, "Malformed XML: " + e.getMessage());
    } catch (Exception e) {
      throw new ControlException(e);
    } finally {
      namespaces.setSize(scope);
      offset += text.length();
    }
    current = document.firstChild;
    if (current != null) {
      xpath = "/" + current.getName();
    }
  }

  private static int countLines(String s) {
    int n = 0;
    for (int i = s.indexOf('\n'); i >= 0; i = s.indexOf('\n', i + 1)) {
      n++;
    }
    return n;
  }

  private static String prefixOf(String qName) {
    int colon = qName.indexOf(':');
    return colon < 0 ? "" : qName.substring(0, colon);
  }

  private static String escape(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  private static void writeTree(XmlNode node, StringBuffer sb) {
    String name = node.getPrefix().length() > 0 ? node.getPrefix() + ":" + node.getName() : node.getName();
    sb.append('<').append(name);
    for (int i = 0; i < node.attributes.size(); i++) {
      XmlAttribute a = (XmlAttribute) node.attributes.get(i);
      sb.append(' ').append(a.prefix.length() > 0 ? a.prefix + ":" + a.name : a.name).append("=\"").append(escape(a.value)).append('"');
    }
    if (node.firstChild == null && node.text.length() == 0) {
      sb.append("/>");
      return;
    }
    sb.append('>').append(escape(node.text.toString()));
    for (XmlNode n = node.firstChild; n != null; n = n.nextSibling) {
      writeTree(n, sb);
    }
    sb.append("</").append(name).append('>');
  }

  /**
   * Turns SAX callbacks into Xmlp events. A start tag is held back until the next callback, so
   * that StartElement can tell whether the element is empty.
   */
  private class Handler extends DefaultHandler2 {
    private int depth = 0;
    // The wrapper element, the one at this depth, fires no events.
    private final int skip = 1;
    private XmlNode open = null;
    private String[] startTag = null;
    private StringBuffer cdata = null;

    void flushPending(boolean isEmpty) {
      if (startTag != null) {
        String[] t = startTag;
        startTag = null;
        owner.fireStartElement(t[0], t[1], t[2], isEmpty);
      }
    }

    public void startPrefixMapping(String prefix, String uri) {
      flushPending(false);
      Namespace entry = new Namespace(uri, prefix);
      namespaces.add(entry);
      owner.fireStartPrefixMapping(prefix, uri);
    }

    public void endPrefixMapping(String prefix) {
      for (int i = namespaces.size() - 1; i >= 0; i--) {
        if (((Namespace) namespaces.get(i)).prefix.equals(prefix)) {
          namespaces.remove(i);
          break;
        }
      }
      owner.fireEndPrefixMapping(prefix);
    }

    public void startElement(String uri, String localName, String qName, Attributes atts) {
      flushPending(false);
      depth++;
      if (depth <= skip) {
        return;
      }
      XmlNode node = new XmlNode();
      node.name = localName;
      node.namespace = uri;
      node.prefix = prefixOf(qName);
      for (int i = 0; i < atts.getLength(); i++) {
        XmlAttribute a = new XmlAttribute();
        a.name = atts.getLocalName(i).length() > 0 ? atts.getLocalName(i) : atts.getQName(i);
        a.namespace = atts.getURI(i);
        a.prefix = prefixOf(atts.getQName(i));
        a.value = atts.getValue(i);
        node.attributes.add(a);
      }
      XmlNode parent = open == null ? document : open;
      node.parent = parent;
      if (buildDOM || parent == document) {
        if (parent.firstChild == null) {
          parent.firstChild = node;
        } else {
          XmlNode last = parent.firstChild;
          while (last.nextSibling != null) {
            last = last.nextSibling;
          }
          last.nextSibling = node;
        }
      }
      open = node;
      current = node;
      startTag = new String[] {uri, localName, qName};
    }

    public void endElement(String uri, String localName, String qName) {
      boolean isEmpty = startTag != null;
      flushPending(true);
      depth--;
      if (depth < skip) {
        return;
      }
      current = open;
      owner.fireEndElement(uri, localName, qName, isEmpty);
      open = open.parent == document ? null : open.parent;
      current = open;
    }

    public void characters(char[] ch, int start, int length) {
      if (depth <= skip) {
        return;
      }
      flushPending(false);
      if (cdata != null) {
        cdata.append(ch, start, length);
        return;
      }
      String text = new String(ch, start, length);
      open.text.append(text);
      owner.fireCharacters(text.getBytes());
    }

    public void ignorableWhitespace(char[] ch, int start, int length) {
      flushPending(false);
      owner.fireIgnorableWhitespace(new String(ch, start, length));
    }

    public void processingInstruction(String target, String data) {
      flushPending(false);
      owner.firePI(data == null || data.length() == 0 ? target : target + " " + data);
    }

    public void skippedEntity(String name) {
      flushPending(false);
      String[] value = new String[] {""};
      owner.fireEvalEntity(name, value);
      if (open != null && value[0] != null && value[0].length() > 0) {
        open.text.append(value[0]);
        owner.fireCharacters(value[0].getBytes());
      }
    }

    public void comment(char[] ch, int start, int length) {
      flushPending(false);
      owner.fireComment(new String(ch, start, length));
    }

    public void startCDATA() {
      flushPending(false);
      cdata = new StringBuffer();
    }

    public void endCDATA() {
      String text = cdata.toString();
      cdata = null;
      if (open != null) {
        open.text.append(text);
      }
      owner.fireSpecialSection("CDATA", text);
    }

    public void startDTD(String name, String publicId, String systemId) {
      owner.fireMeta("DOCTYPE " + name + (publicId != null ? " PUBLIC \"" + publicId + "\"" : "") + (systemId != null ? (publicId == null ? " SYSTEM" : "") + " \"" + systemId + "\"" : ""));
    }

    public InputSource resolveEntity(String name, String publicId, String baseURI, String systemId) {
      // External DTDs and entities are not fetched; they read as empty.
      return new InputSource(new StringReader(""));
    }

    public void warning(SAXParseException e) {
      owner.fireError(202, e.getMessage());
    }

    public void error(SAXParseException e) throws SAXException {
      // Validity errors (not well-formedness ones) are reported and parsing goes on.
      owner.fireError(201, e.getMessage());
    }
  }

}
