package elvovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.util.List;
import java.util.Vector;

import javax.net.ssl.SSLServerSocket;

import org.junit.Test;

import EvnoTo.PopClient;

/**
 * Pops logs in to a POP3 server over implicit TLS in the test (127.0.0.1, port 0, keytool
 * certificate), lists the messages and retrieves one (headers parsed, dot-unstuffed text). The
 * component's engine does it, behind the licence check.
 */
public class PopsTest {
  private static final String MESSAGE = "From: ops@example.org\r\nTo: monitor@example.org\r\n"
      + "Subject: =?UTF-8?B?w4RsYXJt?=\r\n\r\nArray 1 failed.\r\n..hidden\r\n.\r\n";

  @Test(timeout = 30000)
  public void listsAndRetrievesOverTls() throws Exception {
    final SSLServerSocket server = (SSLServerSocket) LoopbackPeers.serverContext().getServerSocketFactory()
        .createServerSocket(0, 1, InetAddress.getLoopbackAddress());
    final List<String> commands = new Vector<String>();
    Thread peer = new Thread(() -> {
      try (Socket s = server.accept()) {
        s.setSoTimeout(10000);
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
        OutputStream out = s.getOutputStream();
        out.write("+OK POP3 ready\r\n".getBytes());
        for (String line; (line = in.readLine()) != null; ) {
          commands.add(line);
          String reply = line.startsWith("PASS") && !line.equals("PASS secret") ? "-ERR denied"
              : line.equals("STAT") ? "+OK 2 400" : line.equals("LIST") ? "+OK\r\n1 120\r\n2 280\r\n."
              : line.equals("RETR 1") ? "+OK 120 octets\r\n" + MESSAGE.substring(0, MESSAGE.length() - 2)
              : line.equals("QUIT") ? "+OK bye" : "+OK";
          out.write((reply + "\r\n").getBytes("ISO-8859-1"));
          out.flush();
          if (line.equals("QUIT")) break;
        }
      } catch (Exception e) {
        commands.add(e.toString());
      }
    });
    peer.start();

    Pops pops = new Pops();
    final StringBuilder sizes = new StringBuilder();
    pops.addPopsEventListener(new DefaultPopsEventListener() {
      public void SSLServerAuthentication(PopsSSLServerAuthenticationEvent e) {
        e.accept = true;
      }

      public void messageList(PopsMessageListEvent e) {
        sizes.append(e.messageNumber).append(':').append(e.messageSize).append(' ');
      }
    });
    pops.setMailServer("127.0.0.1");
    pops.setMailPort(server.getLocalPort());
    pops.setSSLStartMode(Pops.sslImplicit);
    pops.setUser("monitor");
    pops.setPassword("secret");
    Field f = Pops.class.getDeclaredField("engine");
    f.setAccessible(true);
    PopClient engine = (PopClient) f.get(pops);
    engine.ensureSSLProvider();
    assertEquals(2, pops.getMessageCount());
    engine.sendSocks4aConnect();
    assertEquals("1:120 2:280 ", sizes.toString());
    pops.setMessageNumber(1);
    engine.sendHttpConnectWithAuth();
    assertEquals("\u00c4larm", pops.getMessageSubject());
    assertEquals("monitor@example.org", pops.getMessageRecipients().item(0).getAddress());
    assertEquals("Array 1 failed.\r\n.hidden\r\n", pops.getMessageText());
    engine.disconnect();
    peer.join(10000);
    server.close();
    assertEquals("[USER monitor, PASS secret, STAT, LIST, RETR 1, QUIT]", commands.toString());
  }
}
