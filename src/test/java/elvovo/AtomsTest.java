package elvovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.sun.net.httpserver.HttpsServer;

import EvnoTo.HttpStreamBase;

/**
 * Atoms reads an Atom feed from an HTTPS server in the test (keytool certificate) and posts a new
 * entry to it; the entry the server returns is read back. The component's engine does the
 * requests, behind the licence check.
 */
public class AtomsTest {

  @Test(timeout = 30000)
  public void readsFeedAndPostsEntryOverHttps() throws Exception {
    final String[] posted = new String[1];
    HttpsServer server = LoopbackPeers.httpsServer(ex -> {
      byte[] out;
      if (ex.getRequestMethod().equals("POST")) {
        posted[0] = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        out = ("<entry xmlns=\"http://www.w3.org/2005/Atom\"><id>urn:e2</id><title>Fan alert</title></entry>")
            .getBytes(StandardCharsets.UTF_8);
      } else {
        out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><feed xmlns=\"http://www.w3.org/2005/Atom\">"
            + "<title>Alerts</title><author><name>Monitor</name></author><link href=\"https://127.0.0.1/feed\"/>"
            + "<entry><id>urn:e1</id><title>Array alert</title></entry></feed>").getBytes(StandardCharsets.UTF_8);
      }
      ex.getResponseHeaders().add("Content-Type", "application/atom+xml");
      ex.sendResponseHeaders(ex.getRequestMethod().equals("POST") ? 201 : 200, out.length);
      ex.getResponseBody().write(out);
      ex.close();
    });
    try {
      Atoms atoms = new Atoms();
      atoms.addAtomsEventListener(new DefaultAtomsEventListener() {
        public void SSLServerAuthentication(AtomsSSLServerAuthenticationEvent e) {
          e.accept = true;
        }
      });
      Field f = Atoms.class.getDeclaredField("engine");
      f.setAccessible(true);
      HttpStreamBase engine = (HttpStreamBase) f.get(atoms);
      engine.parseRss(LoopbackPeers.url(server, "/feed"));
      assertEquals("Alerts", atoms.getChannel().getTitle());
      assertEquals("Monitor", atoms.getChannel().getAuthorName());
      assertEquals("https://127.0.0.1/feed", atoms.getChannel().getLinkHref());
      assertEquals(1, atoms.getEntries().size());
      assertEquals("Array alert", ((AtomEntry) atoms.getEntries().get(0)).entry.getTitle());
      engine.entryTree = new EvnoTo.AtomEntry("Fan alert", "Fan 2 stopped.");
      engine.postEntry(LoopbackPeers.url(server, "/feed"));
      assertTrue(posted[0], posted[0].contains("<entry") && posted[0].contains("<title type=\"text\">Fan alert</title>")
          && posted[0].contains("Fan 2 stopped."));
      assertEquals("urn:e2", engine.entryTree.getId());
    } finally {
      server.stop(0);
    }
  }
}
