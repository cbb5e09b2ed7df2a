package elvovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import EvnoTo.TelteTixException;
import EvnoTo.HtmlMailer;

/**
 * Htmlmailers sends an HTML file with an embedded image over STARTTLS to an SMTP server in the test
 * (127.0.0.1, port 0, keytool certificate): the img src becomes a cid: reference, the message is
 * multipart/related with the text/plain and text/html alternatives and the image part under that
 * Content-ID. The component's engine sends, behind the licence check.
 */
public class HtmlmailersTest {

  @Test(timeout = 30000)
  public void sendsHtmlWithEmbeddedImageOverStartTls() throws Exception {
    File dir = Files.createTempDirectory("htmlmailers").toFile();
    byte[] gif = "GIF89a\001\000\001\000\200\000\000\377\377\377\000\000\000,".getBytes("ISO-8859-1");
    Files.write(new File(dir, "logo.gif").toPath(), gif);
    File html = new File(dir, "mail.html");
    Files.write(html.toPath(), "<html><body><p>Array 1 <b>failed</b> &amp; was reset.<br><img src=\"logo.gif\" alt=logo></p></body></html>".getBytes("ISO-8859-1"));
    ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    List<String> lines = new Vector<String>();
    Thread peer = LoopbackPeers.smtpServer(ss, false, lines);
    Htmlmailers mailer = new Htmlmailers();
    final String[] subject = new String[1];
    mailer.addHtmlmailersEventListener(new DefaultHtmlmailersEventListener() {
      public void SSLServerAuthentication(HtmlmailersSSLServerAuthenticationEvent e) {
        subject[0] = e.certSubject;
        e.accept = true;
      }
    });
    mailer.setMailServer("127.0.0.1");
    mailer.setMailPort(ss.getLocalPort());
    mailer.setSSLStartMode(Htmlmailers.sslExplicit);
    mailer.setFrom("monitor@example.org");
    mailer.setSendTo("ops@example.org");
    mailer.setSubject("Array alert");
    mailer.setHTMLFile(html.getAbsolutePath());
    mailer.setUser("monitor");
    mailer.setPassword("secret");
    mailer.setAuthMechanism(Htmlmailers.amCRAMMD5);
    mailer.setTimeout(15);
    assertEquals(1, mailer.getImages().size());
    String cid = mailer.getImages().item(0).getId();
    Field f = Htmlmailers.class.getDeclaredField("engine");
    f.setAccessible(true);
    ((HtmlMailer) f.get(mailer)).ensureSSLProvider();
    peer.join(10000);
    ss.close();
    String all = String.join("\n", lines);
    assertTrue(subject[0], subject[0].contains("127.0.0.1"));
    assertTrue(all, all.indexOf("STARTTLS") < all.indexOf("EHLO", all.indexOf("STARTTLS")));
    assertTrue(all, all.contains("RCPT TO: <ops@example.org>\nDATA"));
    assertTrue(all, all.contains("Content-Type: multipart/related"));
    assertTrue(all, all.contains("Content-Type: multipart/alternative"));
    assertTrue(part(all, "text/plain").contains("Array 1 failed & was reset."));
    assertTrue(part(all, "text/html").contains("<br><img src=\"cid:" + cid + "\" alt=\"logo\"></p>"));
    assertTrue(all, all.contains("Content-Type: image/gif\nContent-Transfer-Encoding: base64\nContent-Disposition: inline; filename=\"logo.gif\"\nContent-ID: <" + cid + ">\n\n" + Base64.getEncoder().encodeToString(gif)));
    assertEquals("221 bye", mailer.getLastReply());
    assertTrue(all, all.contains("AUTH CRAM-MD5"));
    assertEquals(Htmlmailers.amCRAMMD5, mailer.getAuthMechanism());
    assertEquals(15, mailer.getTimeout());
  }

  @Test(timeout = 10000)
  public void missingImageFileFailsBeforeConnecting() throws Exception {
    Htmlmailers mailer = new Htmlmailers();
    mailer.setMailServer("127.0.0.1");
    mailer.setFrom("monitor@example.org");
    mailer.setSendTo("ops@example.org");
    mailer.setMessageHTML("<p>See <img src=\"/nonexistent/htmlmailers/chart.gif\"></p>");
    Field f = Htmlmailers.class.getDeclaredField("engine");
    f.setAccessible(true);
    try {
      ((HtmlMailer) f.get(mailer)).ensureSSLProvider();
      fail("sent without its image");
    } catch (TelteTixException e) {
      assertEquals(303, e.errorCode);
    }
    assertFalse(mailer.isConnected());
  }

  // the decoded body of the Base64 part of that content type
  private static String part(String all, String type) throws Exception {
    int start = all.indexOf("\n\n", all.indexOf("Content-Type: " + type)) + 2;
    return new String(Base64.getMimeDecoder().decode(all.substring(start, all.indexOf("\n--", start))), "ISO-8859-1");
  }
}
