package EvnoTo;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/**
 * The MIME engine (MimeMultipart, the mail and form engines' encoder): a message is written with
 * a base64 and a plain part and read back, headers and bodies; a missing boundary is refused.
 */
public class MimeTest {

  static class Events implements MimeListener {
    Vector headers = new Vector();
    int progress = -1;
    public void onPartHeader(int partIndex, String name, byte[] value) {
      headers.add(partIndex + ":" + name + "=" + StringUtil.toText(value));
    }
    public void onProgress(int percentDone) { progress = percentDone; }
  }

  @Test
  public void messageIsWrittenAndReadBack() throws Exception {
    MimeMultipart out = new MimeMultipart(null, null);
    out.applyConfig("IncludeHeaders=true");
    MimePart text = new MimePart();
    text.setContentType("text/plain");
    text.setEncoding("base64");
    text.setData("Hello = world\r\nsecond line".getBytes("ISO-8859-1"));
    MimePart file = new MimePart();
    file.setContentType("application/octet-stream");
    file.setDisposition("attachment");
    java.io.File f = java.io.File.createTempFile("part", ".bin");
    f.deleteOnExit();
    java.nio.file.Files.write(f.toPath(), new byte[] {1, 2, 3});
    file.setFileName(f.getPath());
    out.addPart(text);
    out.addPart(file);
    out.saveToBytes();
    byte[] message = out.getData();

    Events events = new Events();
    MimeMultipart in = new MimeMultipart(events, null);
    in.setData(message);
    in.loadFromBytes();
    assertEquals(out.getBoundary(), in.getBoundary());
    assertEquals(2, in.getPartCount());
    assertEquals("text/plain", in.getPartContentType(0));
    assertEquals("base64", in.getPartEncoding(0));
    assertEquals(f.getName(), in.initFactory(1).getFileName());
    assertTrue(events.headers.contains("-1:MIME-Version=1.0"));
    assertEquals(100, events.progress);
    in.encodeToStorage(in.initFactory(0), false);
    assertEquals("Hello = world\r\nsecond line", StringUtil.toText(in.getPartRawData(0)));
    assertArrayEquals(new byte[] {1, 2, 3}, in.getPartData(1));
  }

  @Test
  public void receivedPartWithFileNameIsReadFromMessage() throws Exception {
    MimeMultipart in = new MimeMultipart(null, null);
    in.setData(("Content-Type: multipart/mixed; boundary=\"b1\"\r\n\r\n\r\n--b1\r\nContent-Type: text/plain\r\n"
        + "Content-Disposition: attachment; filename=\"report.txt\"\r\n\r\nArray 1 failed.\r\n--b1--\r\n").getBytes("ISO-8859-1"));
    in.loadFromBytes();
    assertEquals("report.txt", in.initFactory(0).getFileName());
    in.encodeToStorage(in.initFactory(0), false);
    assertEquals("Array 1 failed.", StringUtil.toText(in.getPartRawData(0)));
  }

  @Test
  public void unterminatedPartIsRefused() throws Exception {
    MimeMultipart in = new MimeMultipart(null, null);
    in.setData(("Content-Type: multipart/mixed; boundary=\"b1\"\r\n\r\n\r\n--b1\r\n"
        + "Content-Type: text/plain\r\n\r\nno end").getBytes("ISO-8859-1"));
    try {
      in.loadFromBytes();
      fail();
    } catch (TelteTixException e) {
      assertEquals(MimeMultipart.ERR_NO_BOUNDARY, e.errorCode);
    }
  }
}
