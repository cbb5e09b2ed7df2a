package EvnoTo;

import static org.junit.Assert.*;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Vector;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The HTTP engine (the HTTPS component's) against the JDK's loopback HTTP server: a GET with a
 * Content-Length body, a chunked body, a POST, a redirect followed, and an error status.
 */
public class HttpTest {

  static class Events extends SocketEngineTest.Events implements MailHandler {
    final Vector headers = new Vector();
    int status = -1;
    public void fireEndTransfer(int d) { }
    public void fireHeader(String field, String value) { headers.add(field); }
    public void fireRedirect(String location, boolean[] accept) { }
    public void fireSetCookie(String n, String v, String e, String d, String p, boolean s) { }
    public void fireStartTransfer(int d) { }
    public void fireStatus(String version, int code, String description) { status = code; }
    public void fireTransfer(int d, long b, int p, byte[] t) { }
    public void fireSSLServerAuthentication(byte[] c, String s, String i, String st, boolean[] a) { }
    public void fireSSLStatus(String m) { }
  }

  private static void reply(HttpExchange x, int status, String body, boolean chunked) throws java.io.IOException {
    byte[] b = body.getBytes("UTF-8");
    x.sendResponseHeaders(status, chunked ? 0 : b.length);
    try (OutputStream out = x.getResponseBody()) {
      out.write(b);
    }
  }

  @Test(timeout = 30000)
  public void getPostRedirectAndError() throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
    server.createContext("/fixed", new HttpHandler() {
      public void handle(HttpExchange x) throws java.io.IOException { reply(x, 200, "fixed body", false); }
    });
    server.createContext("/chunked", new HttpHandler() {
      public void handle(HttpExchange x) throws java.io.IOException { reply(x, 200, "chunked body", true); }
    });
    server.createContext("/echo", new HttpHandler() {
      public void handle(HttpExchange x) throws java.io.IOException {
        reply(x, 200, x.getRequestMethod() + ":" + new String(x.getRequestBody().readAllBytes(), "UTF-8"), false);
      }
    });
    server.createContext("/moved", new HttpHandler() {
      public void handle(HttpExchange x) throws java.io.IOException {
        x.getResponseHeaders().add("Location", "/fixed");
        reply(x, 302, "", false);
      }
    });
    server.start();
    String base = "http://127.0.0.1:" + server.getAddress().getPort();
    try {
      Events events = new Events();
      MailTransport http = new MailTransport(events, new Object());
      http.setTimeoutSetting(10);
      http.get(base + "/fixed");
      assertEquals(200, events.status);
      assertEquals("fixed body", new String(http.getTransferredData(), "UTF-8"));
      http.get(base + "/chunked");
      assertEquals("chunked body", new String(http.getTransferredData(), "UTF-8"));
      http.setPostData("a=1".getBytes());
      http.post(base + "/echo");
      assertEquals("POST:a=1", new String(http.getTransferredData(), "UTF-8"));
      http.followRedirects = 1;
      http.get(base + "/moved");
      assertEquals("fixed body", new String(http.getTransferredData(), "UTF-8"));
      try {
        http.get(base + "/missing");
        fail("no error");
      } catch (TelteTixException e) {
        assertEquals(HttpConnection.ERR_HTTP, e.errorCode);
        assertTrue(e.getMessage(), e.getMessage().contains("404"));
      }
    } finally {
      server.stop(0);
    }
  }
  @Test(timeout = 60000)
  public void httpsGetWithServerCertificateAccepted() throws Exception {
    java.io.File dir = java.nio.file.Files.createTempDirectory("evnoto-https").toFile();
    java.io.File ks = new java.io.File(dir, "server.p12");
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "s",
        "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
        "-keystore", ks.getPath(), "-storepass", "secret", "-keypass", "secret").redirectErrorStream(true).start();
    p.getInputStream().readAllBytes();
    assertEquals(0, p.waitFor());
    java.security.KeyStore store = java.security.KeyStore.getInstance("PKCS12");
    try (java.io.FileInputStream in = new java.io.FileInputStream(ks)) {
      store.load(in, "secret".toCharArray());
    }
    javax.net.ssl.KeyManagerFactory kmf = javax.net.ssl.KeyManagerFactory.getInstance("SunX509");
    kmf.init(store, "secret".toCharArray());
    javax.net.ssl.SSLContext ctx = javax.net.ssl.SSLContext.getInstance("TLS");
    ctx.init(kmf.getKeyManagers(), null, null);
    com.sun.net.httpserver.HttpsServer server = com.sun.net.httpserver.HttpsServer.create(
        new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
    server.setHttpsConfigurator(new com.sun.net.httpserver.HttpsConfigurator(ctx));
    server.createContext("/secure", new HttpHandler() {
      public void handle(HttpExchange x) throws java.io.IOException { reply(x, 200, "secure body", false); }
    });
    server.start();
    try {
      final Vector offered = new Vector();
      Events events = new Events() {
        public void fireSSLServerAuthentication(byte[] c, String subject, String i, String st, boolean[] a) {
          offered.add(subject);
          a[0] = true;
        }
      };
      MailTransport http = new MailTransport(events, new Object());
      http.setTimeoutSetting(20);
      http.get("https://127.0.0.1:" + server.getAddress().getPort() + "/secure");
      assertEquals("[CN=127.0.0.1]", offered.toString());
      assertEquals("secure body", new String(http.getTransferredData(), "UTF-8"));
    } finally {
      server.stop(0);
    }
  }
  @Test(timeout = 30000)
  public void redirectToOtherHostSendsNoCredentials() throws Exception {
    final Vector auth = new Vector();
    HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.2"), 0), 0);
    other.createContext("/who", new HttpHandler() {
      public void handle(HttpExchange x) throws java.io.IOException {
        auth.add(String.valueOf(x.getRequestHeaders().getFirst("Authorization")));
        reply(x, 200, "other", false);
      }
    });
    other.start();
    final String target = "http://127.0.0.2:" + other.getAddress().getPort() + "/who";
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
    server.createContext("/away", new HttpHandler() {
      public void handle(HttpExchange x) throws java.io.IOException {
        x.getResponseHeaders().add("Location", target);
        reply(x, 302, "", false);
      }
    });
    server.start();
    try {
      MailTransport http = new MailTransport(new Events(), new Object());
      http.setTimeoutSetting(10);
      http.followRedirects = 1;
      http.setUser("monitor");
      http.setPassword("secret");
      http.get("http://127.0.0.1:" + server.getAddress().getPort() + "/away");
      assertEquals("other", new String(http.getTransferredData(), "UTF-8"));
      assertEquals("[null]", auth.toString());
    } finally {
      server.stop(0);
      other.stop(0);
    }
  }
}
