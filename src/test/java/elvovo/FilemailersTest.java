package elvovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import EvnoTo.MimeMessageSender;

/**
 * Filemailers sends a text with two file attachments over implicit TLS to an SMTP server in the
 * test (127.0.0.1, port 0, keytool certificate): the message arrives as multipart MIME with both
 * files Base64-encoded. The component's engine encodes and sends, behind the licence check.
 */
public class FilemailersTest {

  @Test(timeout = 30000)
  public void sendsTwoAttachmentsOverTls() throws Exception {
    File a = File.createTempFile("report", ".csv");
    File b = File.createTempFile("trace", ".log");
    Files.write(a.toPath(), "device,state\r\narray1,failed\r\n".getBytes());
    Files.write(b.toPath(), new byte[] {0, 1, 2, (byte) 255});
    ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    List<String> lines = new Vector<String>();
    Thread peer = LoopbackPeers.smtpServer(ss, true, lines);
    try {
      Filemailers mailer = new Filemailers();
      mailer.addFilemailersEventListener(new DefaultFilemailersEventListener() {
        public void SSLServerAuthentication(FilemailersSSLServerAuthenticationEvent e) {
          e.accept = true;
        }
      });
      mailer.setMailServer("127.0.0.1");
      mailer.setMailPort(ss.getLocalPort());
      mailer.setSSLStartMode(Filemailers.sslImplicit);
      mailer.setFrom("monitor@example.org");
      mailer.setSendTo("ops@example.org");
      mailer.setSubject("Daily report");
      mailer.setMessageText("Two files attached.");
      mailer.setUser("monitor");
      mailer.setPassword("secret");
      mailer.setAuthMechanism(Filemailers.amCRAMMD5);
      mailer.setTimeout(15);
      Field f = Filemailers.class.getDeclaredField("engine");
      f.setAccessible(true);
      MimeMessageSender engine = (MimeMessageSender) f.get(mailer);
      engine.toSocksAddress(a.getPath());
      engine.toSocksAddress(b.getPath());
      engine.ensureSSLProvider();
      peer.join(10000);
      String all = String.join("\n", lines);
      assertTrue(all, all.contains("Content-Type: multipart/mixed"));
      assertTrue(all, all.contains(Base64.getEncoder().encodeToString("Two files attached.".getBytes())));
      assertTrue(all, all.contains(a.getName()) && all.contains(b.getName()));
      assertTrue(all, all.contains(Base64.getEncoder().encodeToString(Files.readAllBytes(a.toPath()))));
      assertTrue(all, all.contains(Base64.getEncoder().encodeToString(new byte[] {0, 1, 2, (byte) 255})));
      assertTrue(all, all.endsWith("\n.\nQUIT"));
      assertTrue(all, all.contains("AUTH CRAM-MD5"));
      assertEquals(Filemailers.amCRAMMD5, mailer.getAuthMechanism());
      assertEquals(15, mailer.getTimeout());
    } finally {
      ss.close();
      a.delete();
      b.delete();
    }
  }
}
