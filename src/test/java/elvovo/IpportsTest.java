package elvovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLServerSocket;

import org.junit.Test;

import EvnoTo.DefaultConnection;

/**
 * Ipports as a TLS client of a line server in the test (127.0.0.1, port 0, keytool certificate):
 * the server certificate is reported, a line goes out and the answer comes back in DataIn. The
 * component's engine does the work, behind the licence check.
 */
public class IpportsTest {

  @Test
  public void exchangesDataOverTls() throws Exception {
    final SSLServerSocket server = (SSLServerSocket) LoopbackPeers.serverContext().getServerSocketFactory()
        .createServerSocket(0, 1, InetAddress.getLoopbackAddress());
    Thread peer = new Thread(() -> {
      try (Socket s = server.accept()) {
        s.setSoTimeout(10000);
        String line = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
        PrintStream out = new PrintStream(s.getOutputStream());
        out.print("echo " + line + "\r\n");
        out.flush();
        s.getInputStream().read();
      } catch (Exception e) {
        // the client side below fails on what came back
      }
    });
    peer.start();

    Ipports ipports = new Ipports();
    final StringBuilder data = new StringBuilder();
    final String[] subject = new String[1];
    ipports.addIpportsEventListener(new DefaultIpportsEventListener() {
      public void SSLServerAuthentication(IpportsSSLServerAuthenticationEvent e) {
        subject[0] = e.certSubject;
        e.accept = true;
      }

      public void dataIn(IpportsDataInEvent e) {
        data.append(new String(e.text));
      }
    });
    ipports.setSSLStartMode(Ipports.sslImplicit);
    ipports.setEOL("\r\n");
    Field f = Ipports.class.getDeclaredField("engine");
    f.setAccessible(true);
    DefaultConnection engine = (DefaultConnection) f.get(ipports);
    engine.connect("127.0.0.1", server.getLocalPort());
    long deadline = System.currentTimeMillis() + 10000;
    while (!engine.isConnected2() && System.currentTimeMillis() < deadline) engine.doEvents();
    engine.sendLine("hello");
    while (data.indexOf("echo hello") < 0 && System.currentTimeMillis() < deadline) engine.doEvents();
    assertEquals("echo hello", data.toString().trim());
    assertTrue(subject[0], subject[0].contains("127.0.0.1"));
    engine.disconnect();
    peer.join(10000);
    server.close();
  }
}
