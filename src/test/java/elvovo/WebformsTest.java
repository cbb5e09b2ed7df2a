package elvovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.sun.net.httpserver.HttpsServer;

import EvnoTo.ObjectPair;

/**
 * Webforms posts a URL-encoded form to an HTTPS server in the test (keytool certificate); the
 * server certificate is reported. The component's engine submits, behind the licence check.
 */
public class WebformsTest {

  @Test(timeout = 30000)
  public void postsFormOverHttps() throws Exception {
    final String[] got = new String[2];
    HttpsServer server = LoopbackPeers.httpsServer(ex -> {
      got[0] = ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Content-Type");
      got[1] = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
      ex.sendResponseHeaders(200, 2);
      ex.getResponseBody().write("ok".getBytes());
      ex.close();
    });
    try {
      Webforms webforms = new Webforms();
      final boolean[] asked = new boolean[1];
      webforms.addWebformsEventListener(new DefaultWebformsEventListener() {
        public void SSLServerAuthentication(WebformsSSLServerAuthenticationEvent e) {
          asked[0] = true;
          e.accept = true;
        }
      });
      Field f = Webforms.class.getDeclaredField("engine");
      f.setAccessible(true);
      ObjectPair engine = (ObjectPair) f.get(webforms);
      engine.setAttribute("device", "array 1");
      engine.setAttribute("state", "a&b");
      engine.writeText(LoopbackPeers.url(server, "/form"));
      assertTrue(asked[0]);
      assertEquals("POST application/x-www-form-urlencoded", got[0]);
      assertEquals("device=array+1&state=a%26b", got[1]);
      assertEquals("ok", new String(webforms.getTransferredData()));
    } finally {
      server.stop(0);
    }
  }
}
