package EvnoTo;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;

/**
 * The XML parser as the RSS engine uses it: OpmlReader reads an OPML file (head fields, nested
 * outlines), and an RSS item cut from a parsed feed keeps its raw markup and namespaces.
 */
public class XmlTest {

  static class Sink implements FeedEventSink {
    Vector calls = new Vector();
    public void relayOPMLHeader(String field, String value) { calls.add(field + "=" + value); }
    public void relayOPMLOutline(int depth, String text, String type, String a, String b, String c, String d,
        String e, String f, String custom) { calls.add(depth + ":" + text + ":" + custom); }
  }

  private static String file(String text) throws Exception {
    File f = File.createTempFile("opml", ".xml");
    f.deleteOnExit();
    Files.write(f.toPath(), text.getBytes("UTF-8"));
    return f.getPath();
  }

  @Test
  public void opmlFileIsRead() throws Exception {
    Sink sink = new Sink();
    new OpmlReader(sink, null).parse(file("<?xml version=\"1.0\"?>\r\n<opml version=\"1.0\"><head><title>Feeds</title>"
        + "</head>\r\n<body><outline text=\"News\" foo=\"1\"><outline text=\"Local &amp; more\"/></outline>"
        + "<other/></body></opml>"));
    assertEquals("[title=Feeds, 0:News:foo, 1:Local & more:]", sink.calls.toString());
  }

  @Test
  public void wrongRootAndBadXmlAreRefused() throws Exception {
    try {
      new OpmlReader(new Sink(), null).parse(file("<rss><head/></rss>"));
      fail();
    } catch (TelteTixException e) {
      assertEquals(800, e.errorCode);
    }
    try {
      new OpmlReader(new Sink(), null).parse(file("<opml><body></opml>"));
      fail();
    } catch (TelteTixException e) {
      assertEquals(603, e.errorCode);
    }
  }

  @Test
  public void rssItemKeepsItsMarkup() throws Exception {
    XmlParser p = new XmlParser(null, null);
    p.parseText("<rss xmlns:dc=\"urn:dc\"><channel>\n<item><title>T</title><dc:creator>me</dc:creator></item>\n"
        + "</channel></rss>", true);
    p.navigate("channel/item");
    RssFeedItem item = new RssFeedItem(p, p.root.firstChild.firstChild, true);
    assertEquals("<item xmlns:dc=\"urn:dc\"><title>T</title><dc:creator>me</dc:creator></item>", item.getXml());
    RssFeedItem copy = new RssFeedItem();
    copy.loadXml(item.getXml());
    assertEquals("T", copy.getTitle());
    assertEquals("me", copy.getValue("dc:creator"));
  }

  @Test
  public void savedTreeLoadsBackWithItsNesting() throws Exception {
    XmlParser p = new XmlParser(null, null);
    p.parseText("<a><b x=\"1\"><c>t</c></b><d/></a>", true);
    String f = file("");
    new DataFileWriter().saveToFile(p, f);
    XmlParser q = new XmlParser(null, null);
    new BinaryFileReader().load(q, f);
    assertTrue(q.hasPath("/a/b/c") && q.hasPath("/a/d") && !q.hasPath("/a/b/d"));
    q.navigate("/a/b/c");
    assertEquals("t", q.getText());
  }
}
