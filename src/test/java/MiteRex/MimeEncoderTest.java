package MiteRex;

import static org.junit.Assert.*;

import org.junit.Test;

/** The MIME engine's parser and writer on messages made here. */
public class MimeEncoderTest {

  private static MimeEncoder parse(String message) {
    MimeEncoder parser = new MimeEncoder(null, new Object());
    parser.setMessageBytes(StringUtil.toBytes(message));
    parser.encodeBytes();
    return parser;
  }

  @Test
  public void decodesAMultipartMessageMadeByHand() {
    MimeEncoder m = parse("MIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=\"xyz\"\r\n\r\n"
        + "preamble\r\n--xyz\r\nContent-Type: text/plain; charset=us-ascii\r\n"
        + "Content-Transfer-Encoding: quoted-printable\r\n\r\nCaf=C3=A9 =3D ok\r\n"
        + "--xyz\r\nContent-Type: application/octet-stream\r\nContent-Transfer-Encoding: base64\r\n"
        + "Content-Disposition: attachment; filename=\"a.bin\"\r\n\r\nAAEC/w==\r\n--xyz--\r\n");
    assertEquals("xyz", m.getBoundary());
    assertEquals(2, m.getPartCount());
    assertEquals("text/plain", m.getPartContentType(0));
    assertEquals("Caf\u00c3\u00a9 = ok", StringUtil.toText(m.getPartData(0)));
    assertEquals("a.bin", m.getPartFileName(1));
    assertArrayEquals(new byte[] {0, 1, 2, (byte) 255}, m.getPartData(1));
  }

  @Test
  public void writtenMessageReadsBack() {
    MimeEncoder writer = new MimeEncoder(null, new Object());
    writer.config("IncludeHeaders=true");
    MimePart text = new MimePart();
    text.setData(StringUtil.toBytes("line one = \u00e9\r\n.line two"));
    MimePart file = new MimePart();
    file.setData(new byte[] {71, 73, 70, 0, -1});
    file.setContentDisposition("attachment");
    file.setFilename("dot.gif");
    writer.parts.add(text);
    writer.parts.add(file);
    writer.decodeBytes();
    MimeEncoder m = parse(StringUtil.toText(writer.getMessageBytes()));
    assertEquals(writer.getBoundary(), m.getBoundary());
    assertEquals(2, m.getPartCount());
    assertEquals("quoted-printable", m.getPart(0).encoding);
    assertEquals("line one = \u00e9\r\n.line two", StringUtil.toText(m.getPartData(0)));
    assertEquals("base64", m.getPart(1).encoding);
    assertEquals("dot.gif", m.getPartFileName(1));
    assertArrayEquals(new byte[] {71, 73, 70, 0, -1}, m.getPartData(1));
  }

  @Test
  public void aPartWithoutItsClosingBoundaryIsReported() {
    try {
      parse("Content-Type: multipart/mixed; boundary=\"xyz\"\r\n\r\n--xyz\r\nContent-Type: text/plain\r\n\r\n"
          + "cut off here\r\n--xy");
      fail("no error for a broken boundary");
    } catch (ControlException e) {
      assertEquals(MimeEncoder.ERR_NO_MIME_BOUNDARY, e.errorCode);
    }
  }
}
