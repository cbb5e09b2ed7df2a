package EvnoTo;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.junit.Test;

/**
 * The TCP engine as the TCP component drives it: connect to a loopback server, data cut at the
 * line end, sending, and the remote side closing.
 */
public class SocketEngineTest {

  static class Events implements TcpEventListener {
    final Vector lines = new Vector();
    int connected = -1;
    int disconnected = -1;

    public void fireConnected(int code, String description) { connected = code; }
    public void fireConnectionStatus(String event, int code, String description) { }
    public void fireDataIn(byte[] text, boolean eol) { lines.add(new String(text) + (eol ? "|" : "")); }
    public void fireDisconnected(int code, String description) { disconnected = code; }
    public void fireError(int code, String description) { }
    public void fireReadyToSend() { }
  }

  @Test(timeout = 20000)
  public void linesInSendAndRemoteClose() throws Exception {
    final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    final String[] got = new String[1];
    Thread peer = new Thread() {
      public void run() {
        try (Socket s = server.accept()) {
          OutputStream out = s.getOutputStream();
          out.write("one\r\ntwo\r\nthr".getBytes());
          out.flush();
          InputStream in = s.getInputStream();
          byte[] b = new byte[5];
          int n = 0;
          while (n < 5) n += in.read(b, n, 5 - n);
          got[0] = new String(b);
          out.write("ee\r\n".getBytes());
          out.flush();
          Thread.sleep(300);
        } catch (Exception e) {
          got[0] = e.toString();
        }
      }
    };
    peer.start();
    Events events = new Events();
    DefaultConnection engine = new DefaultConnection(events, new Object());
    engine.setSSLStartMode(3);
    engine.setEOL("\r\n".getBytes());
    engine.setRemoteHost("127.0.0.1");
    engine.setRemotePort(server.getLocalPort());
    engine.setTimeoutSetting(10);
    engine.setConnected(true);
    assertEquals(0, events.connected);
    engine.send("hello".getBytes());
    long end = System.currentTimeMillis() + 10000;
    while (events.disconnected < 0 && System.currentTimeMillis() < end) engine.doEvents();
    peer.join(5000);
    server.close();
    assertEquals("hello", got[0]);
    assertEquals("[one|, two|, three|]", events.lines.toString());
    assertEquals(0, events.disconnected);
  }
  @Test(timeout = 30000)
  public void tunnelRefusedByProxyIsAFirewallError() throws Exception {
    final ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    Thread peer = new Thread() {
      public void run() {
        try (Socket s = proxy.accept()) {
          StringBuilder head = new StringBuilder();
          for (int b; !head.toString().endsWith("\r\n\r\n") && (b = s.getInputStream().read()) >= 0; ) head.append((char) b);
          s.getOutputStream().write("HTTP/1.0 503 Service Unavailable\r\n\r\n".getBytes());
          s.getOutputStream().flush();
          s.getInputStream().read();
        } catch (Exception e) {
        }
      }
    };
    peer.start();
    DefaultConnection engine = new DefaultConnection(new Events(), new Object());
    engine.setSSLStartMode(3);
    engine.setRemoteHost("127.0.0.1");
    engine.setRemotePort(9);
    engine.setTimeoutSetting(10);
    FirewallSettings fw = new FirewallSettings();
    fw.setFirewallType(SSLFirewallControl.FIREWALL_HTTP_TUNNEL);
    fw.setHost("127.0.0.1");
    fw.setPort(proxy.getLocalPort());
    engine.setFirewall(fw);
    try {
      engine.setConnected(true);
      engine.releaseOperation();
      fail("no error");
    } catch (TelteTixException e) {
      assertEquals(e.getMessage(), SSLFirewallControl.FIREWALL_ERROR, e.errorCode);
    } finally {
      proxy.close();
    }
  }
  @Test(timeout = 30000)
  public void tlsHandshakeWithServerCertificateOffered() throws Exception {
    java.io.File dir = java.nio.file.Files.createTempDirectory("evnoto-tls").toFile();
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
    final ServerSocket server = ctx.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    Thread peer = new Thread() {
      public void run() {
        try (Socket s = server.accept()) {
          s.getOutputStream().write("secure\r\n".getBytes());
          s.getOutputStream().flush();
          Thread.sleep(300);
        } catch (Exception e) {
        }
      }
    };
    peer.start();
    final Vector offered = new Vector();
    class TlsEvents extends Events implements SslEventListener {
      public void fireSSLStatus(String message) { }
      public void fireSSLServerAuthentication(byte[] cert, String subject, String issuer, String status, boolean[] accept) {
        offered.add(subject);
        accept[0] = true;
      }
    }
    TlsEvents events = new TlsEvents();
    DefaultConnection engine = new DefaultConnection(events, new Object());
    engine.setSSLStartMode(1);
    engine.setEOL("\r\n".getBytes());
    engine.setRemoteHost("127.0.0.1");
    engine.setRemotePort(server.getLocalPort());
    engine.setTimeoutSetting(15);
    engine.setConnected(true);
    assertEquals(0, events.connected);
    long end = System.currentTimeMillis() + 15000;
    while (events.lines.isEmpty() && System.currentTimeMillis() < end) engine.doEvents();
    peer.join(5000);
    server.close();
    assertEquals("[CN=127.0.0.1]", offered.toString());
    assertEquals("[secure|]", events.lines.toString());
  }
}
