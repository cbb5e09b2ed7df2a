package elvovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Vector;

import javax.net.ssl.SSLServerSocket;

import org.junit.Test;

import EvnoTo.SnppPagerSession;

/**
 * Snpps pages through an SNPP server over implicit TLS in the test (127.0.0.1, port 0, keytool
 * certificate): the server certificate is reported and the page goes out. The component's engine
 * sends, behind the licence check.
 */
public class SnppsTest {

  @Test(timeout = 30000)
  public void sendsPageOverTls() throws Exception {
    final SSLServerSocket server = (SSLServerSocket) LoopbackPeers.serverContext().getServerSocketFactory()
        .createServerSocket(0, 1, InetAddress.getLoopbackAddress());
    final Vector<String> commands = new Vector<String>();
    Thread peer = new Thread(() -> {
      try (Socket s = server.accept()) {
        s.setSoTimeout(10000);
        OutputStream out = s.getOutputStream();
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
        out.write("220 SNPP ready\r\n".getBytes());
        for (String line; (line = in.readLine()) != null; ) {
          commands.add(line);
          out.write((line.equals("QUIT") ? "221 bye\r\n" : "250 OK\r\n").getBytes());
          out.flush();
          if (line.equals("QUIT")) break;
        }
      } catch (Exception e) {
        commands.add(e.toString());
      }
    });
    peer.start();

    Snpps snpps = new Snpps();
    final String[] subject = new String[1];
    snpps.addSnppsEventListener(new DefaultSnppsEventListener() {
      public void SSLServerAuthentication(SnppsSSLServerAuthenticationEvent e) {
        subject[0] = e.certSubject;
        e.accept = true;
      }
    });
    snpps.setServerName("127.0.0.1");
    snpps.setServerPort(server.getLocalPort());
    snpps.setSSLStartMode(Snpps.sslImplicit);
    snpps.setPagerId("5551234");
    snpps.setMessage("disk array alert");
    Field f = Snpps.class.getDeclaredField("engine");
    f.setAccessible(true);
    SnppPagerSession engine = (SnppPagerSession) f.get(snpps);
    engine.send();
    assertEquals("250 OK", snpps.getLastReply());
    engine.startAction(2);
    peer.join(10000);
    server.close();
    assertEquals("[PAGE 5551234, DATA, disk array alert, ., SEND, QUIT]", commands.toString());
    assertTrue(subject[0], subject[0].contains("127.0.0.1"));
  }
}
