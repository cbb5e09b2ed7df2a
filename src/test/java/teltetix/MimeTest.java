package teltetix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import MiteRex.ControlException;
import MiteRex.MimeEncoder;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * Mime, driven through the MimeEncoder engine it hands its calls to (behind its licence check),
 * with a Mime as the engine's listener: encodeToString is the engine's decodeBytes, decodeFromString
 * its encodeBytes, and MessageHeadersString its fileName.
 */
public class MimeTest {

  private static MimeEncoder engine() {
    Mime mime = new Mime();
    return new MimeEncoder(mime, mime);
  }

  @Test
  public void encodesPartsAndDecodesThemBack() throws Exception {
    MimeEncoder out = engine();
    MIMEPartList parts = new MIMEPartList(out.parts, false);
    MIMEPart text = new MIMEPart("line one\r\nline two".getBytes(StandardCharsets.ISO_8859_1));
    text.setContentType("text/plain");
    parts.add(text);
    byte[] binary = {0, 1, 2, (byte) 0xfe, (byte) 0xff, 13, 10};
    MIMEPart file = new MIMEPart(binary);
    file.setContentType("application/octet-stream");
    file.setContentDisposition("attachment");
    file.setFilename("data.bin");
    file.setEncoding(MIMEPart.peBase64);
    parts.add(file);
    out.setContentType("multipart/mixed");
    out.setBoundary("b-123");
    out.decodeBytes();
    String message = new String(out.getMessageBytes(), StandardCharsets.ISO_8859_1);
    assertTrue(message, message.contains("--b-123\r\n") && message.contains("--b-123--"));
    assertTrue(message, message.contains(java.util.Base64.getEncoder().encodeToString(binary)));

    String headers = out.getFileName();
    assertTrue(headers, headers.contains("boundary=\"b-123\""));
    MimeEncoder in = engine();
    in.setFileName(headers);
    in.setMessageBytes(out.getMessageBytes());
    in.encodeBytes();
    MIMEPartList back = new MIMEPartList(in.parts, false);
    assertEquals(2, back.size());
    assertEquals("line one\r\nline two", new String(back.item(0).getDecodedString(), StandardCharsets.ISO_8859_1));
    assertEquals("data.bin", back.item(1).getFilename());
    assertArrayEquals(binary, back.item(1).getDecodedString());
  }

  @Test
  public void reportsBrokenBoundary() throws Exception {
    MimeEncoder in = engine();
    in.setFileName("Content-Type: multipart/mixed; boundary=\"b-123\"\r\n\r\n");
    in.setMessageBytes("--other\r\nContent-Type: text/plain\r\n\r\nhello\r\n--other--\r\n".getBytes(StandardCharsets.ISO_8859_1));
    try {
      in.encodeBytes();
      fail("message without its boundary accepted: " + in.parts.size() + " parts");
    } catch (ControlException e) {
      assertEquals(MimeEncoder.ERR_NO_MIME_BOUNDARY, e.errorCode);
    }
  }
}
