package EvnoTo;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;

import org.junit.Test;

/**
 * The RSS engine (Rsss' engine) reads a feed from the JDK's loopback HttpServer: channel, items,
 * namespaces, version and the prolog's processing instruction; the feed written back keeps them.
 */
public class RssTest {

  @Test
  public void feedIsReadAndWritten() throws Exception {
    final byte[] feed = ("<?xml version=\"1.0\"?>\n<?xml-stylesheet href=\"s.xsl\"?>\n<rss version=\"2.0\" xmlns:dc=\"urn:dc\"><channel>"
        + "<title>News</title><link>http://x/</link><description>d</description>"
        + "<item><title>One</title><dc:creator>me</dc:creator></item><item><title>Two</title></item>"
        + "</channel></rss>").getBytes("UTF-8");
    HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    s.createContext("/", x -> {
      x.getResponseHeaders().add("Content-Type", "application/rss+xml");
      x.sendResponseHeaders(200, feed.length);
      x.getResponseBody().write(feed);
      x.close();
    });
    s.start();
    try {
      RssFeed rss = new RssFeed(null, new Object());
      rss.parseRss("http://127.0.0.1:" + s.getAddress().getPort() + "/feed");
      assertEquals("News", rss.channel.getTitle());
      assertEquals(2, rss.sendHttpConnect());
      assertEquals("One", ((RssFeedItem) rss.items.get(0)).getTitle());
      assertEquals("urn:dc", rss.getNamespace(rss.findNamespace("dc")).uri);
      rss.addItem("Three");
      String xml = rss.ensureSSLProvider();
      assertTrue(xml, xml.startsWith("<?xml-stylesheet href=\"s.xsl\"?>"));
      assertTrue(xml, xml.indexOf("<rss version=\"2.0\" xmlns:dc=\"urn:dc\">") > 0);
      assertTrue(xml, xml.indexOf("<title>Three</title>") < xml.indexOf("<title>One</title>"));
      assertTrue(xml, xml.indexOf("<dc:creator>me</dc:creator>") > 0);
    } finally {
      s.stop(0);
    }
  }
}
