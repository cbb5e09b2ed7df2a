package teltetix;

import static org.junit.Assert.assertEquals;

import MiteRex.RssFeed;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Rss, driven through the RssFeed engine it hands its calls to (behind its licence check), against a
 * small HTTP server on 127.0.0.1 serving an RSS 2.0 channel (GetFeed is the engine's appendXml); ReadOPML's
 * engine call (setExtension) parses the OPML document it is given.
 */
public class RssTest {

  private static final String RSS = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Device alerts</title>"
      + "<link>http://monitor.example/</link><description>Alerts</description>"
      + "<item><title>Array 1 degraded</title><link>http://monitor.example/1</link></item>"
      + "<item><title>Switch 4 down</title><link>http://monitor.example/2</link></item></channel></rss>";
  private static final String OPML = "<?xml version=\"1.0\"?><opml version=\"1.0\"><head><title>Feeds</title></head>"
      + "<body><outline text=\"Alerts\" type=\"rss\" xmlUrl=\"http://monitor.example/rss\"/></body></opml>";

  @Test
  public void readsAChannelWithItemsAndAnOpmlOutline() throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
    server.createContext("/rss", x -> {
      byte[] out = RSS.getBytes("UTF-8");
      x.getResponseHeaders().add("Content-Type", "text/xml");
      x.sendResponseHeaders(200, out.length);
      x.getResponseBody().write(out);
      x.close();
    });
    server.start();
    final List<String> outline = Collections.synchronizedList(new ArrayList<String>());
    Rss rss = new Rss();
    rss.addRssEventListener(new DefaultRssEventListener() {
      public void OPMLHeader(RssOPMLHeaderEvent e) { outline.add(e.field + "=" + e.value); }
      public void OPMLOutline(RssOPMLOutlineEvent e) { outline.add(e.level + " " + e.text + " " + e.XMLURL); }
    });
    RssFeed engine = new RssFeed(rss, rss);
    engine.setTimeout(10);
    String base = "http://127.0.0.1:" + server.getAddress().getPort();
    try {
      engine.appendXml(base + "/rss");
      engine.setExtension(OPML);
    } finally {
      server.stop(0);
    }
    assertEquals("Device alerts", new RSSChannel(engine.channel).getTitle());
    RSSItemList items = new RSSItemList(engine.items, false);
    assertEquals(2, items.size());
    assertEquals("Switch 4 down", items.item(1).getTitle());
    assertEquals(List.of("title=Feeds", "0 Alerts http://monitor.example/rss"), outline);
  }

  @Test
  public void buildsAChannelAndAnItem() throws Exception {
    Rss rss = new Rss();
    RssFeed engine = new RssFeed(rss, rss);
    engine.insertItem("Array 1 degraded", "http://monitor.example/1", "Disk 3 failed");
    RSSItem item = new RSSItemList(engine.items, false).item(0);
    assertEquals("http://monitor.example/1 Disk 3 failed", item.getLink() + " " + item.getDescription());
    RSSChannel channel = new RSSChannel("Device alerts", "http://monitor.example/");
    assertEquals("http://monitor.example/ ", channel.getLink() + " " + channel.getDescription());
  }
}
