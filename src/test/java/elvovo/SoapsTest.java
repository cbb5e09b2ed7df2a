package elvovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.sun.net.httpserver.HttpsServer;

import EvnoTo.SoapClient;

/**
 * Soaps calls a SOAP method on an HTTPS server in the test (keytool certificate): the envelope and
 * SOAPAction go out, the server certificate is reported, the return value is read. The component's
 * engine sends the request, behind the licence check.
 */
public class SoapsTest {

  @Test(timeout = 30000)
  public void callsMethodOverHttps() throws Exception {
    final String[] got = new String[2];
    HttpsServer server = LoopbackPeers.httpsServer(ex -> {
      got[0] = ex.getRequestHeaders().getFirst("SOAPAction");
      got[1] = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      byte[] out = ("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
          + "<m:AddResponse xmlns:m=\"urn:calc\"><sum>3</sum></m:AddResponse></s:Body></s:Envelope>")
          .getBytes(StandardCharsets.UTF_8);
      ex.getResponseHeaders().add("Content-Type", "text/xml");
      ex.sendResponseHeaders(200, out.length);
      ex.getResponseBody().write(out);
      ex.close();
    });
    try {
      Soaps soaps = new Soaps();
      final String[] subject = new String[1];
      soaps.addSoapsEventListener(new DefaultSoapsEventListener() {
        public void SSLServerAuthentication(SoapsSSLServerAuthenticationEvent e) {
          subject[0] = e.certSubject;
          e.accept = true;
        }
      });
      soaps.setURL(LoopbackPeers.url(server, "/calc"));
      soaps.setMethod("Add");
      soaps.setMethodURI("urn:calc");
      Field f = Soaps.class.getDeclaredField("engine");
      f.setAccessible(true);
      SoapClient engine = (SoapClient) f.get(soaps);
      engine.addParameter("a", "1");
      engine.addParameter("b", "2");
      engine.resetDecompression();
      assertEquals("urn:calc#Add", got[0]);
      assertTrue(got[1], got[1].contains("<a>1</a>") && got[1].contains("<b>2</b>"));
      assertEquals("3", soaps.getReturnValue());
      assertTrue(subject[0], subject[0].contains("127.0.0.1"));
    } finally {
      server.stop(0);
    }
  }
}
