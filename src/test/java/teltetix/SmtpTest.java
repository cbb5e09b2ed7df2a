package teltetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import MiteRex.SmtpClient;

import java.util.List;

import org.junit.Test;

/**
 * Smtp, driven through the SmtpClient engine it hands its calls to (behind its licence check),
 * against a loopback SMTP server that records what it receives.
 */
public class SmtpTest {

  @Test
  public void sendsMessageToTwoRecipients() throws Exception {
    SmtpPeer peer = new SmtpPeer();
    final StringBuffer trail = new StringBuffer();
    Smtp smtp = new Smtp();
    smtp.addSmtpEventListener(new DefaultSmtpEventListener() {
      public void PITrail(SmtpPITrailEvent e) {
        trail.append(e.direction).append(' ').append(e.message).append('\n');
      }
    });
    SmtpClient engine = new SmtpClient(smtp, smtp);
    engine.setRemoteHost("127.0.0.1");
    engine.setPort(peer.port());
    engine.setFrom("monitor@example.org");
    engine.setTo("one@example.org, two@example.org");
    engine.setSubject("Daily report");
    engine.setContentName("line one\r\n.line two\r\n");
    engine.sendMail();
    peer.join(10000);

    assertEquals(List.of("<one@example.org>", "<two@example.org>"), peer.recipients);
    assertEquals("<monitor@example.org>", peer.from);
    String data = peer.data.toString();
    assertTrue(data, data.contains("Subject: Daily report\n"));
    assertTrue(data, data.contains("To: one@example.org, two@example.org\n"));
    assertTrue(data, data.contains("\n\nline one\n.line two\n"));
    assertTrue(trail.toString(), trail.indexOf("RCPT TO") >= 0);
  }
}
