package teltetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import MiteRex.AtomPublisher;
import MiteRex.FeedEntry;
import MiteRex.XmlNode;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;

/**
 * Atom, driven through the AtomPublisher engine it hands its calls to (behind its licence check),
 * against a small Atom server on 127.0.0.1: GET returns a feed of two entries, POST stores an entry.
 */
public class AtomTest {

  @Test
  public void readsAFeedAndPublishesAnEntry() throws Exception {
    final StringBuffer posted = new StringBuffer();
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
    server.createContext("/feed", x -> {
      String reply;
      int code = 200;
      if (x.getRequestMethod().equals("POST")) {
        posted.append(new String(x.getRequestBody().readAllBytes(), "UTF-8"));
        code = 201;
        reply = "<?xml version=\"1.0\"?><entry xmlns=\"http://www.w3.org/2005/Atom\"><id>urn:3</id><title>Array 7</title></entry>";
      } else {
        reply = "<?xml version=\"1.0\"?><feed xmlns=\"http://www.w3.org/2005/Atom\"><title>Device events</title>"
            + "<entry><id>urn:1</id><title>Array 1</title></entry><entry><id>urn:2</id><title>Array 2</title></entry></feed>";
      }
      byte[] out = reply.getBytes("UTF-8");
      x.getResponseHeaders().add("Content-Type", "application/atom+xml");
      x.sendResponseHeaders(code, out.length);
      x.getResponseBody().write(out);
      x.close();
    });
    server.start();
    String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/feed";
    Atom atom = new Atom();
    AtomPublisher engine = new AtomPublisher(atom, atom);
    engine.setTimeout(10);
    try {
      engine.loadFeed(url);
      assertEquals("Device events", new AtomChannel(engine.options).getTitle());
      AtomEntryList entries = new AtomEntryList(engine.entries, false);
      assertEquals(2, entries.size());

      FeedEntry entry = new FeedEntry();
      XmlNode title = new XmlNode();
      title.name = "title";
      title.text.append("Array 7");
      entry.root.appendChild(title);
      engine.entry = entry;
      engine.postMedia(url);
    } finally {
      server.stop(0);
    }
    assertTrue(posted.toString(), posted.indexOf("<entry") >= 0 && posted.indexOf("<title>Array 7</title>") >= 0);
    assertEquals(1, engine.entries.size());
  }
}
