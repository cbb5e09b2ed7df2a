package MiteRex;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/**
 * ConnectionBase's connect through a firewall (Endpoint: HTTP tunnel, SOCKS5) and the engines' idle
 * timeout, driven through WhoisEngine (a line engine) against servers on loopback.
 */
public class ConnectionFirewallTest {

  /** A one-query server: answers "answer QUERY" and closes; with silent set it never answers. */
  private static ServerSocket target(final boolean silent) throws Exception {
    final ServerSocket ss = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
    new Thread() {
      public void run() {
        try {
          Socket s = ss.accept();
          String q = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
          if (silent) {
            Thread.sleep(5000);
          }
          s.getOutputStream().write(("answer " + q + "\r\n").getBytes());
          s.close();
        } catch (Exception e) {
        }
      }
    }.start();
    return ss;
  }

  /** Relays between the proxy's client and host:port until either side closes. */
  private static void relay(final Socket client, String host, int port) throws Exception {
    final Socket t = new Socket(host, port);
    new Thread() {
      public void run() {
        try {
          t.getInputStream().transferTo(client.getOutputStream());
          client.close();
        } catch (Exception e) {
        }
      }
    }.start();
    client.getInputStream().transferTo(t.getOutputStream());
    t.close();
  }

  private static String lookup(Endpoint firewall, int port) throws Exception {
    WhoisEngine w = new WhoisEngine(null, new Object());
    w.setTimeout(10);
    w.setFirewall(firewall);
    w.setRemotePort(port);
    w.setRegistrar("127.0.0.1");
    w.lookup("example.com");
    return w.getResponse();
  }

  @Test
  public void socks5ConnectsToTheTargetThroughTheProxy() throws Exception {
    ServerSocket target = target(false);
    final ServerSocket proxy = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
    final String[] requested = new String[1];
    new Thread() {
      public void run() {
        try {
          Socket c = proxy.accept();
          DataInputStream in = new DataInputStream(c.getInputStream());
          OutputStream out = c.getOutputStream();
          in.read();
          in.readFully(new byte[in.read()]);
          out.write(new byte[] {5, 0});
          byte[] head = new byte[4];
          in.readFully(head);
          byte[] ip = new byte[4];
          in.readFully(ip);
          int port = in.readUnsignedShort();
          requested[0] = InetAddress.getByAddress(ip).getHostAddress() + ":" + port;
          out.write(new byte[] {5, 0, 0, 1, 127, 0, 0, 1, (byte) (port >> 8), (byte) port});
          relay(c, "127.0.0.1", port);
        } catch (Exception e) {
        }
      }
    }.start();
    Endpoint fw = new Endpoint();
    fw.setFirewallType(3);
    fw.setHost("127.0.0.1");
    fw.setPort(proxy.getLocalPort());
    assertEquals("answer example.com\r\n", lookup(fw, target.getLocalPort()));
    assertEquals("127.0.0.1:" + target.getLocalPort(), requested[0]);
  }

  @Test
  public void tunnelSendsConnectWithTheProxyCredentials() throws Exception {
    ServerSocket target = target(false);
    final ServerSocket proxy = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
    final StringBuffer request = new StringBuffer();
    new Thread() {
      public void run() {
        try {
          Socket c = proxy.accept();
          InputStream in = c.getInputStream();
          while (request.indexOf("\r\n\r\n") < 0) {
            request.append((char) in.read());
          }
          String hostPort = request.substring(8, request.indexOf(" HTTP/"));
          c.getOutputStream().write("HTTP/1.0 200 Connection established\r\n\r\n".getBytes());
          relay(c, "127.0.0.1", Integer.parseInt(hostPort.substring(hostPort.indexOf(':') + 1)));
        } catch (Exception e) {
        }
      }
    }.start();
    Endpoint fw = new Endpoint();
    fw.setFirewallType(1);
    fw.setHost("127.0.0.1");
    fw.setPort(proxy.getLocalPort());
    fw.setUser("proxyuser");
    fw.setPassword("secret");
    assertEquals("answer example.com\r\n", lookup(fw, target.getLocalPort()));
    assertTrue(request.toString(), request.toString().startsWith("CONNECT 127.0.0.1:" + target.getLocalPort() + " HTTP/1.0\r\n"));
    // base64 of "proxyuser:secret"
    assertTrue(request.toString(), request.toString().contains("Proxy-authorization: basic cHJveHl1c2VyOnNlY3JldA==\r\n"));
  }

  @Test
  public void anIdleWaitEndsWithTimeout201() throws Exception {
    ServerSocket target = target(true);
    WhoisEngine w = new WhoisEngine(null, new Object());
    w.setTimeout(1);
    w.setRemotePort(target.getLocalPort());
    w.setRegistrar("127.0.0.1");
    long start = System.currentTimeMillis();
    try {
      w.lookup("example.com");
      fail("no timeout");
    } catch (ControlException e) {
      assertEquals(201, e.errorCode);
    }
    assertTrue(System.currentTimeMillis() - start < 4000);
  }

  @Test
  public void tunnelRefusedWithA5xxStatusFailsTheConnect() throws Exception {
    final ServerSocket proxy = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
    new Thread() {
      public void run() {
        try {
          Socket c = proxy.accept();
          c.getOutputStream().write("HTTP/1.0 502 Bad Gateway\r\n\r\n".getBytes());
          Thread.sleep(5000);
          c.close();
        } catch (Exception e) {
        }
      }
    }.start();
    WhoisEngine w = new WhoisEngine(null, new Object());
    w.setTimeout(2);
    Endpoint fw = new Endpoint();
    fw.setFirewallType(1);
    fw.setHost("127.0.0.1");
    fw.setPort(proxy.getLocalPort());
    w.setFirewall(fw);
    w.setRemotePort(43);
    w.setRegistrar("127.0.0.1");
    try {
      w.lookup("example.com");
      fail("connected through a refusing proxy");
    } catch (ControlException e) {
      assertEquals(ConnectionBase.ERR_FIREWALL, e.errorCode);
    }
  }

  /** With a line delimiter set, a last line the server closes without ending still ends the lookup. */
  @Test
  public void anUnendedLastLineStillEndsTheLookup() throws Exception {
    final ServerSocket ss = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
    new Thread() {
      public void run() {
        try {
          Socket s = ss.accept();
          new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
          s.getOutputStream().write("answer\r\nno line end".getBytes());
          s.close();
        } catch (Exception e) {
        }
      }
    }.start();
    WhoisEngine w = new WhoisEngine(null, new Object());
    w.setTimeout(5);
    w.setDelimiter("\r\n".getBytes());
    w.setRemotePort(ss.getLocalPort());
    w.setRegistrar("127.0.0.1");
    w.lookup("example.com");
    assertTrue(w.getResponse(), w.getResponse().startsWith("answer"));
  }
}
