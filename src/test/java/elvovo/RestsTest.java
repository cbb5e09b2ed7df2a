package elvovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.sun.net.httpserver.HttpsServer;

import EvnoTo.PopConnection;

/**
 * Rests gets an XML resource from an HTTPS server in the test (keytool certificate) and walks it by
 * XPath, then the responses to a POST, PUT and DELETE, and two JSON documents in a row. The
 * component's engine requests and parses, behind the licence check (Rests.get hands the URL to the
 * engine's getResource).
 */
public class RestsTest {

  @Test(timeout = 30000)
  public void getsXmlOverHttps() throws Exception {
    final String[] sentType = new String[1];
    HttpsServer server = LoopbackPeers.httpsServer(ex -> {
      String m = ex.getRequestMethod();
      sentType[0] = ex.getRequestHeaders().getFirst("Content-Type");
      boolean json = ex.getRequestURI().getPath().endsWith(".json");
      byte[] out = (json ? "{ \"method\": \"" + m + "\" }" : m.equals("GET") ? "<devices><device id=\"a1\"><name>array</name></device></devices>" : "<r>" + m + "</r>").getBytes(StandardCharsets.UTF_8);
      ex.getResponseHeaders().add("Content-Type", json ? "application/json" : "application/xml");
      ex.sendResponseHeaders(200, out.length);
      ex.getResponseBody().write(out);
      ex.close();
    });
    try {
      Rests rests = new Rests();
      final boolean[] asked = new boolean[1];
      rests.addRestsEventListener(new DefaultRestsEventListener() {
        public void SSLServerAuthentication(RestsSSLServerAuthenticationEvent e) {
          asked[0] = true;
          e.accept = true;
        }
      });
      Field f = Rests.class.getDeclaredField("engine");
      f.setAccessible(true);
      PopConnection engine = (PopConnection) f.get(rests);
      engine.getResource(LoopbackPeers.url(server, "/devices"));
      assertTrue(asked[0]);
      rests.setXPath("/devices/device/name");
      assertEquals("array", rests.getXText());
      assertEquals("name", rests.getXElement());
      // The responses to Rests.post, put and delete are parsed as a GET's is.
      engine.post(LoopbackPeers.url(server, "/devices"));
      assertEquals("text/xml", sentType[0]); // Rests' own content type, not the GET response's
      rests.setXPath("/r");
      assertEquals("POST", rests.getXText());
      engine.put(LoopbackPeers.url(server, "/devices"));
      rests.setXPath("/r");
      assertEquals("PUT", rests.getXText());
      engine.delete(LoopbackPeers.url(server, "/devices/a1"));
      rests.setXPath("/r");
      assertEquals("DELETE", rests.getXText());
      // A second JSON document is read as a new one, not added to the first.
      engine.getResource(LoopbackPeers.url(server, "/d.json"));
      engine.post(LoopbackPeers.url(server, "/d.json"));
      rests.setXPath("/json/method");
      assertEquals("\"POST\"", rests.getXSubTree());
    } finally {
      server.stop(0);
    }
  }
}
