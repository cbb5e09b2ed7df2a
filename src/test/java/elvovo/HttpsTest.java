package elvovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import EvnoTo.MailTransport;
import EvnoTo.TelteTixException;

/**
 * Https against an HTTPS server on 127.0.0.1 whose certificate keytool made for this run. The jobs
 * run behind the licence check: the component is set up through its own setters and its engine
 * does the request, as the component's get/post do after the check.
 */
public class HttpsTest {
  private static HttpsServer server;
  private static String url;

  @BeforeClass
  public static void startServer() throws Exception {
    server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(LoopbackPeers.serverContext()));
    server.createContext("/echo", ex -> {
      String body = ex.getRequestMethod() + " X-Test=" + ex.getRequestHeaders().getFirst("X-Test")
          + " Cookie=" + ex.getRequestHeaders().getFirst("Cookie") + " body="
          + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
      byte[] out = body.getBytes(StandardCharsets.ISO_8859_1);
      ex.getResponseHeaders().add("Set-Cookie", "sid=42; path=/");
      ex.sendResponseHeaders(200, out.length);
      ex.getResponseBody().write(out);
      ex.close();
    });
    server.start();
    url = "https://127.0.0.1:" + server.getAddress().getPort() + "/echo";
  }

  @AfterClass
  public static void stopServer() {
    server.stop(0);
  }

  static MailTransport engine(Https https) throws Exception {
    Field f = Https.class.getDeclaredField("engine");
    f.setAccessible(true);
    return (MailTransport) f.get(https);
  }

  /** Records what the server reported and accepts its certificate when told to. */
  static class Listener extends DefaultHttpsEventListener {
    final boolean trust;
    String certSubject;
    String cookie;
    int status;

    Listener(boolean trust) {
      this.trust = trust;
    }

    public void SSLServerAuthentication(HttpsSSLServerAuthenticationEvent e) {
      certSubject = e.certSubject;
      if (trust) e.accept = true;
    }

    public void setCookie(HttpsSetCookieEvent e) {
      cookie = e.name + "=" + e.value;
    }

    public void status(HttpsStatusEvent e) {
      status = e.statusCode;
    }
  }

  @Test
  public void getAndPostWithHeadersAndCookies() throws Exception {
    Https https = new Https();
    Listener l = new Listener(true);
    https.addHttpsEventListener(l);
    https.setOtherHeaders("X-Test: yes");
    engine(https).get(url);
    String got = new String(https.getTransferredData(), StandardCharsets.ISO_8859_1);
    assertTrue(got, got.startsWith("GET X-Test=yes"));
    assertEquals(200, l.status);
    assertEquals("sid=42", l.cookie);
    assertTrue(l.certSubject, l.certSubject.contains("127.0.0.1"));
    assertTrue(https.getSSLServerCert().getSubject(), https.getSSLServerCert().getSubject().contains("127.0.0.1"));

    // A second component, as a caller that keeps the cookie would: it goes back in the request.
    Https poster = new Https();
    poster.addHttpsEventListener(new Listener(true));
    poster.getCookies().add(https.getCookies().item(0));
    poster.setOtherHeaders("X-Test: yes");
    poster.setPostData("a=1&b=2");
    engine(poster).post(url);
    got = new String(poster.getTransferredData(), StandardCharsets.ISO_8859_1);
    assertTrue(got, got.startsWith("POST X-Test=yes Cookie=sid=42 body=a=1&b=2"));
  }

  @Test
  public void untrustedCertificateIsRefused() throws Exception {
    Https https = new Https();
    Listener l = new Listener(false);
    https.addHttpsEventListener(l);
    try {
      engine(https).get(url);
      fail("an untrusted certificate was accepted");
    } catch (TelteTixException e) {
      assertTrue(l.certSubject, l.certSubject.contains("127.0.0.1"));
    }
  }

  @Test
  public void firewallTunnelIsHonoured() throws Exception {
    int[] tunnels = new int[1];
    try (java.net.ServerSocket proxy = LoopbackPeers.connectProxy(tunnels)) {
      Https https = new Https();
      https.addHttpsEventListener(new Listener(true));
      Firewall fw = new Firewall();
      fw.setFirewallType(Firewall.fwTunnel);
      fw.setHost("127.0.0.1");
      fw.setPort(proxy.getLocalPort());
      https.setFirewall(fw);
      engine(https).get(url);
      assertTrue(new String(https.getTransferredData(), StandardCharsets.ISO_8859_1).startsWith("GET"));
      assertEquals(1, tunnels[0]);
    }
  }

  @Test
  public void proxySettingIsHonoured() throws Exception {
    int[] tunnels = new int[1];
    try (java.net.ServerSocket server = LoopbackPeers.connectProxy(tunnels)) {
      Https https = new Https();
      https.addHttpsEventListener(new Listener(true));
      Proxy proxy = new Proxy();
      proxy.setServer("127.0.0.1");
      proxy.setPort(server.getLocalPort());
      https.setProxy(proxy);
      engine(https).get(url);
      assertTrue(new String(https.getTransferredData(), StandardCharsets.ISO_8859_1).startsWith("GET"));
      assertEquals(1, tunnels[0]);
    }
  }
}
