package MiteRex;

import static org.junit.Assert.*;

import org.junit.Test;

public class XmlParserTest {

  /** Records the parser's events as one line each. */
  static class Recorder implements XmlParserListener {
    StringBuffer log = new StringBuffer();
    public void fireCharacters(byte[] data) { String s = new String(data).trim(); if (s.length() > 0) log.append("text ").append(s).append('\n'); }
    public void fireComment(String text) { log.append("comment ").append(text).append('\n'); }
    public void fireEndElement(String ns, String local, String name, boolean empty) { log.append("end ").append(name).append(empty ? " empty" : "").append('\n'); }
    public void fireEndPrefixMapping(String prefix) { }
    public void fireEvalEntity(String name, String[] value) { log.append("entity ").append(name).append(' ').append(value[0]).append('\n'); }
    public void fireIgnorableWhitespace(String text) { }
    public void fireMeta(String text) { }
    public void firePI(String text) { }
    public void fireSpecialSection(String kind, String text) { log.append(kind).append(' ').append(text).append('\n'); }
    public void fireStartElement(String ns, String local, String name, boolean empty) { log.append("start ").append(ns).append(' ').append(name).append(empty ? " empty" : "").append('\n'); }
    public void fireStartPrefixMapping(String prefix, String uri) { log.append("ns ").append(prefix).append('=').append(uri).append('\n'); }
    public void fireError(int code, String description) { log.append("error ").append(code).append('\n'); }
  }

  @Test
  public void parsesEventsInOrderAndNavigatesTheTree() {
    Recorder r = new Recorder();
    XmlParser p = new XmlParser(r, null);
    p.parse("<d:multistatus xmlns:d='DAV:'><d:response><d:href>/a&amp;b</d:href><d:x k='v'/>"
        + "<!--c--><d:t><![CDATA[<raw>]]></d:t></d:response></d:multistatus>");
    assertEquals("ns d=DAV:\nstart DAV: d:multistatus\nstart DAV: d:response\nstart DAV: d:href\nentity amp &\ntext /a&b\n"
        + "end d:href\nstart DAV: d:x empty\nend d:x empty\ncomment c\nstart DAV: d:t\nCDATA <raw>\nend d:t\n"
        + "end d:response\nend d:multistatus\n", r.log.toString());
    assertEquals("multistatus", p.getName());
    assertEquals("/a&b", p.getValue("/multistatus/response/href"));
    p.navigate("response/[2]");
    assertEquals("v", p.getAttribute("k"));
    assertEquals("DAV:", p.getNamespace());
    assertEquals("/multistatus/response/x", p.getPath());
    assertEquals("<raw>", p.getValue("/multistatus/response/t"));
    assertFalse(p.hasPath("/multistatus/response/nothere"));
    p.parse("<rss version='2.0'>\r\n<channel><title>T</title><item><b>x</b><e/></item></channel></rss>");
    p.setXPath("/");
    assertEquals("2.0", p.getAttribute("version"));
    XmlNode item = p.find("channel/item");
    assertEquals("<b>x</b><e/>", p.getSourceText(item.contentStart, item.contentEnd));
    assertEquals("<item><b>x</b><e/></item>", p.getSourceText(item.startIndex, item.endIndex));
  }

  /** EvalEntity: the listener may give a predefined entity another value (XmppAgent's HTML body does). */
  @Test
  public void entityValueComesFromTheListener() {
    XmlParser p = new XmlParser(new Recorder() {
      public void fireEvalEntity(String name, String[] value) { if (name.equals("lt")) value[0] = "\u0001"; }
    }, null);
    p.parse("<b>a &lt; b &amp; c</b>");
    assertEquals("a \u0001 b & c", p.getText());
  }

  /** A stanza read apart from its stream uses the stream's prefix undeclared: taken as no namespace. */
  @Test
  public void undeclaredPrefixIsNoNamespaceUnlessRefused() {
    XmlParser p = new XmlParser(null, null);
    p.parse("<stream:error><host-unknown xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error>");
    assertEquals("stream:error", p.currentName());
    assertEquals("", p.getNamespace());
    p.navigate("[1]");
    assertEquals("urn:ietf:params:xml:ns:xmpp-streams", p.getNamespace());
    p.ignoreBadElementPrefixes = false;
    try {
      p.parse("<stream:error/>");
      fail("no error");
    } catch (ControlException e) {
      assertEquals(101, e.errorCode);
    }
  }

  @Test
  public void malformedDocumentRaises101() {
    Recorder r = new Recorder();
    XmlParser p = new XmlParser(r, null);
    try {
      p.parse("<a><b></a>");
      fail("no error");
    } catch (ControlException e) {
      assertEquals(101, e.errorCode);
    }
    assertTrue(r.log.toString().endsWith("error 101\n"));
  }

  @Test
  public void streamedInputIsHandledTagByTagAcrossPieces() {
    final StringBuffer log = new StringBuffer();
    XmlParser p = new XmlParser(null, null) {
      public void onStartElement(String ns, String local, String name, boolean empty) {
        log.append("<").append(name).append(' ').append(ns).append(' ').append(attribute("id")).append('\n');
      }
      public void onEndElement(String ns, String local, String name, boolean empty) {
        log.append("</").append(name).append(' ').append(text()).append('\n');
      }
    };
    p.write("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' i");
    assertEquals("", log.toString());
    p.write("d='s1' a='x>y'><message id='m1'><body>hi &lt;");
    p.write("3</body></message><stream:features/>");
    p.write("</stream:stream>");
    assertEquals("<stream:stream http://etherx.jabber.org/streams s1\n<message jabber:client m1\n<body jabber:client \n"
        + "</body hi <3\n</message \n<stream:features http://etherx.jabber.org/streams \n</stream:features \n"
        + "</stream:stream \n", log.toString());
    try {
      p.write("<a></b>");
      fail("no error");
    } catch (ControlException e) {
      assertEquals(101, e.errorCode);
    }
  }

  @Test
  public void pathOfAnOpenStreamedElement() {
    XmlParser p = new XmlParser(null, null);
    p.write("<a><b>");
    assertEquals("/a/b", p.getPath());
  }
}
