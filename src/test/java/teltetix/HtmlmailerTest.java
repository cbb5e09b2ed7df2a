package teltetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Test;

/**
 * Htmlmailer, driven through the HtmlMailClient engine it hands its calls to (behind its licence
 * check), against a loopback SMTP server that records what it receives.
 */
public class HtmlmailerTest {

  @Test
  public void sendsHtmlWithEmbeddedImageAndAttachment() throws Exception {
    File dir = Files.createTempDirectory("htmlmailer").toFile();
    File image = new File(dir, "logo.gif");
    Files.write(image.toPath(), new byte[] {'G', 'I', 'F', '8', '9', 'a', 1, 2, 3});
    File report = new File(dir, "report.txt");
    Files.write(report.toPath(), "status: ok".getBytes());
    SmtpPeer peer = new SmtpPeer();

    Htmlmailer mailer = new Htmlmailer();
    HtmlMailClient engine = new HtmlMailClient(mailer, mailer);
    engine.setRemoteHost("127.0.0.1");
    engine.setPort(peer.port());
    engine.setFrom("monitor@example.org");
    engine.setTo("admin@example.org");
    engine.setSubject("Report");
    engine.setMessageHtml("<html><body><img src=\"logo.gif\"><p>All well</p></body></html>");
    assertEquals(1, engine.images.size());
    // The caller points the image at its file, as EmailUser does with the document root.
    HTMLImage img = new HTMLImageList(engine.images, false).item(0);
    img.setFile(dir.getPath() + File.separator + img.getFile());
    new FileAttachmentList(engine.attachments, false).add(new FileAttachment(report.getPath()));
    engine.sendHtml();
    peer.join(10000);

    String data = peer.data.toString();
    assertEquals(1, peer.recipients.size());
    assertTrue(data, data.contains("Content-Type: multipart/mixed;"));
    String cid = img.getId();
    assertTrue(data, data.contains("Content-ID: <" + cid + ">"));
    String html = new String(Base64.getMimeDecoder().decode(part(data, "Content-Type: text/html")));
    assertTrue(html, html.contains("src=\"cid:" + cid + "\""));
    assertEquals("status: ok", new String(Base64.getMimeDecoder().decode(part(data, "filename=\"report.txt\""))));
    assertTrue(data, data.contains(Base64.getEncoder().encodeToString(Files.readAllBytes(image.toPath()))));
  }

  // The base64 body of the first MIME part whose headers hold the marker.
  private static String part(String data, String marker) {
    int at = data.indexOf(marker);
    int start = data.indexOf("\n\n", at) + 2;
    return data.substring(start, data.indexOf("\n--", start)).trim();
  }
}
