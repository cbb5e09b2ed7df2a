package teltetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import MiteRex.MimeMailer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/**
 * Filemailer, driven through the MimeMailer engine it hands its calls to (behind its licence
 * check): a message with two file attachments, received by a loopback SMTP server.
 */
public class FilemailerTest {

  @Test
  public void sendsMessageWithTwoAttachments() throws Exception {
    File text = File.createTempFile("report", ".txt");
    Files.write(text.toPath(), "disk 3 failed\n".getBytes("ISO-8859-1"));
    File data = File.createTempFile("dump", ".bin");
    Files.write(data.toPath(), new byte[] {0, 1, 2, (byte) 255});
    SmtpPeer peer = new SmtpPeer();
    Filemailer filemailer = new Filemailer();
    MimeMailer engine = new MimeMailer(filemailer, filemailer);
    engine.setRemoteHost("127.0.0.1");
    engine.setPort(peer.port());
    engine.setFrom("monitor@example.org");
    engine.setTo("ops@example.org");
    engine.setSubject("Logs");
    engine.setBody("see attached");
    engine.sendText2(text.getPath());
    engine.sendText2(data.getPath());
    engine.send();
    peer.join(10000);

    assertEquals(List.of("<ops@example.org>"), peer.recipients);
    String message = peer.data.toString();
    assertTrue(message, message.contains("Content-Type: multipart/mixed; boundary="));
    assertTrue(message, message.contains("\nsee attached\n"));
    assertTrue(message, message.contains("filename=\"" + text.getName() + "\""));
    assertTrue(message, message.contains("\ndisk 3 failed=0A\n"));
    assertTrue(message, message.contains("filename=\"" + data.getName() + "\""));
    assertTrue(message, message.contains("Content-Transfer-Encoding: base64\n\nAAEC/w==\n"));
  }
}
