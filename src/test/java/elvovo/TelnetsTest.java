package elvovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLServerSocket;

import org.junit.Test;

import EvnoTo.SimpleTelnetClient;

/**
 * Telnets against a TLS telnet peer in the test (127.0.0.1, port 0, keytool certificate): the peer
 * asks DO TERMINAL-TYPE and prompts; the client answers WILL through the component and sends a line.
 * The component's engine connects and runs the events, behind the licence check.
 */
public class TelnetsTest {
  private static final int IAC = 255, DO = 253, WILL = 251, TERMINAL_TYPE = 24;

  @Test
  public void negotiatesOptionsOverTls() throws Exception {
    final SSLServerSocket server = (SSLServerSocket) LoopbackPeers.serverContext().getServerSocketFactory()
        .createServerSocket(0, 1, InetAddress.getLoopbackAddress());
    final ByteArrayOutputStream received = new ByteArrayOutputStream();
    Thread peer = new Thread(() -> {
      try (Socket s = server.accept()) {
        s.setSoTimeout(10000);
        OutputStream out = s.getOutputStream();
        out.write(new byte[] {(byte) IAC, (byte) DO, TERMINAL_TYPE});
        out.write("login: ".getBytes());
        out.flush();
        InputStream in = s.getInputStream();
        for (int b; !received.toString("ISO-8859-1").endsWith("\r\n") && (b = in.read()) >= 0; ) received.write(b);
      } catch (Exception e) {
        // the test below fails on what was received
      }
    });
    peer.start();

    final Telnets telnets = new Telnets();
    final StringBuilder data = new StringBuilder();
    final int[] asked = new int[1];
    telnets.addTelnetsEventListener(new DefaultTelnetsEventListener() {
      public void SSLServerAuthentication(TelnetsSSLServerAuthenticationEvent e) {
        e.accept = true;
      }

      public void doDo(TelnetsDoDoEvent e) {
        asked[0] = e.optionCode;
        try {
          telnets.setWillOption(e.optionCode);
        } catch (ElvoVoException ex) {
          throw new RuntimeException(ex);
        }
      }

      public void dataIn(TelnetsDataInEvent e) {
        data.append(new String(e.text));
      }
    });
    telnets.setRemotePort(server.getLocalPort());
    telnets.setSSLStartMode(Telnets.sslImplicit);
    Field f = Telnets.class.getDeclaredField("telnetCore");
    f.setAccessible(true);
    SimpleTelnetClient core = (SimpleTelnetClient) f.get(telnets);
    core.toSocksAddress("127.0.0.1");
    long deadline = System.currentTimeMillis() + 10000;
    while (!data.toString().contains("login: ") && System.currentTimeMillis() < deadline) core.waitShort();
    assertEquals(TERMINAL_TYPE, asked[0]);
    core.sendBytes("user\r\n".getBytes());
    peer.join(10000);
    server.close();
    String got = received.toString("ISO-8859-1");
    assertTrue(got, got.startsWith(new String(new byte[] {(byte) IAC, (byte) WILL, TERMINAL_TYPE}, "ISO-8859-1")));
    assertTrue(got, got.endsWith("user\r\n"));
  }
}
