package elvovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.sun.net.httpserver.HttpsServer;

import EvnoTo.RssClient;

/**
 * Rsss reads a feed from an HTTPS server in the test (keytool certificate) and builds it again with
 * a new first item. The component's engine downloads and parses, behind the licence check.
 */
public class RsssTest {

  @Test(timeout = 30000)
  public void readsFeedOverHttps() throws Exception {
    HttpsServer server = LoopbackPeers.httpsServer(ex -> {
      byte[] out = ("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>News</title>"
          + "<copyright>(c) 2010 Example</copyright>"
          + "<item><title>One</title><link>http://127.0.0.1/1</link></item></channel></rss>")
          .getBytes(StandardCharsets.UTF_8);
      ex.getResponseHeaders().add("Content-Type", "application/rss+xml");
      ex.sendResponseHeaders(200, out.length);
      ex.getResponseBody().write(out);
      ex.close();
    });
    try {
      Rsss rsss = new Rsss();
      final boolean[] asked = new boolean[1];
      rsss.addRsssEventListener(new DefaultRsssEventListener() {
        public void SSLServerAuthentication(RsssSSLServerAuthenticationEvent e) {
          asked[0] = true;
          e.accept = true;
        }
      });
      Field f = Rsss.class.getDeclaredField("engine");
      f.setAccessible(true);
      RssClient engine = (RssClient) f.get(rsss);
      engine.parseRss(LoopbackPeers.url(server, "/feed"));
      assertTrue(asked[0]);
      assertEquals("News", rsss.getChannel().getTitle());
      assertEquals("(c) 2010 Example", rsss.getChannel().getCopyright());
      rsss.getChannel().setCopyright("(c) 2011 Example");
      assertEquals("News", rsss.getChannel().getTitle());
      assertEquals(1, rsss.getItems().size());
      assertEquals("One", rsss.getItems().item(0).getTitle());
      engine.insertItemAt(0, "Two", "second", "http://127.0.0.1/2");
      String xml = rsss.getRSSData();
      assertTrue(xml, xml.indexOf("<title>Two</title>") < xml.indexOf("<title>One</title>"));
      assertTrue(xml, xml.indexOf("<copyright>(c) 2011 Example</copyright>") > 0);
    } finally {
      server.stop(0);
    }
  }
}
