package elvovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import EvnoTo.ConnectionSession;

/**
 * Smtps sends a message over STARTTLS to an SMTP server in the test (127.0.0.1, port 0, keytool
 * certificate): the server certificate is reported, the envelope, headers and dot-stuffed text
 * arrive. The component's engine connects and sends, behind the licence check.
 */
public class SmtpsTest {

  @Test(timeout = 30000)
  public void sendsMessageOverStartTls() throws Exception {
    ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    List<String> lines = new Vector<String>();
    Thread peer = LoopbackPeers.smtpServer(ss, false, lines);
    Smtps smtps = new Smtps();
    final String[] subject = new String[1];
    smtps.addSmtpsEventListener(new DefaultSmtpsEventListener() {
      public void SSLServerAuthentication(SmtpsSSLServerAuthenticationEvent e) {
        subject[0] = e.certSubject;
        e.accept = true;
      }
    });
    smtps.setMailServer("127.0.0.1");
    smtps.setMailPort(ss.getLocalPort());
    smtps.setSSLStartMode(Smtps.sslExplicit);
    smtps.setFrom("Monitor <monitor@example.org>");
    smtps.setSendTo("Ops <ops@example.org>, admin@example.org");
    smtps.setSubject("Array alert");
    smtps.setMessageText("Array 1 failed.\r\n.hidden line\r\n");
    Field f = Smtps.class.getDeclaredField("engine");
    f.setAccessible(true);
    ConnectionSession engine = (ConnectionSession) f.get(smtps);
    engine.ensureSSLProvider();
    peer.join(10000);
    ss.close();
    String all = String.join("\n", lines);
    assertTrue(subject[0], subject[0].contains("127.0.0.1"));
    assertTrue(all, all.indexOf("STARTTLS") < all.indexOf("EHLO"));
    assertTrue(all, all.contains("MAIL FROM: <monitor@example.org>\nRCPT TO: <ops@example.org>\nRCPT TO: <admin@example.org>\nDATA"));
    assertTrue(all, all.contains("To: Ops <ops@example.org>, admin@example.org\nFrom: Monitor <monitor@example.org>\nSubject: Array alert"));
    assertTrue(all, all.contains("\n\nArray 1 failed.\n..hidden line\n\n.\nQUIT"));
    assertEquals("221 bye", smtps.getLastReply());
  }
}
