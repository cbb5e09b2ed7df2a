package teltetix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import MiteRex.BerWriter;
import MiteRex.ControlException;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * Netcode's coding, driven through the BerWriter engine that Netcode hands its data to (behind its
 * licence check), with a Netcode as the engine's listener.
 */
public class NetcodeTest {

  private static final byte[] DATA = "Gr\u00fc\u00dfe <a href=\"x?y=1&z=2\"> 100% =done\r\nline two".getBytes(StandardCharsets.ISO_8859_1);

  private static BerWriter engine(int format) {
    Netcode netcode = new Netcode();
    BerWriter engine = new BerWriter(netcode, netcode);
    engine.format = format;
    return engine;
  }

  private static byte[] encode(int format, byte[] data) throws Exception {
    BerWriter engine = engine(format);
    engine.setDecodedData(data);
    engine.encode();
    return engine.encodedData;
  }

  private static byte[] decode(int format, byte[] data) throws Exception {
    BerWriter engine = engine(format);
    engine.setEncodedData(data);
    engine.decode();
    return engine.decodedData;
  }

  private static String text(byte[] data) {
    return new String(data, StandardCharsets.ISO_8859_1);
  }

  @Test
  public void encodesAndDecodesEachFormat() throws Exception {
    int[] formats = {Netcode.fmtUUEncode, Netcode.fmtBase64, Netcode.fmtQP, Netcode.fmtURL, Netcode.fmtYEncode,
        Netcode.fmtHex, Netcode.fmtHTML, Netcode.fmtUTF8};
    for (int format : formats) {
      assertArrayEquals("format " + format, DATA, decode(format, encode(format, DATA)));
    }
    byte[] ascii = "plain ASCII text".getBytes(StandardCharsets.ISO_8859_1);
    assertArrayEquals(ascii, decode(Netcode.fmtJIS, encode(Netcode.fmtJIS, ascii)));
    byte[] abc = "abc".getBytes(StandardCharsets.ISO_8859_1);
    assertEquals("YWJj", text(encode(Netcode.fmtBase64, abc)));
    assertEquals("616263", text(encode(Netcode.fmtHex, abc)));
    assertEquals("a+b%26c", text(encode(Netcode.fmtURL, "a b&c".getBytes(StandardCharsets.ISO_8859_1))));
    assertEquals("&lt;b&gt;", text(encode(Netcode.fmtHTML, "<b>".getBytes(StandardCharsets.ISO_8859_1))));
    assertEquals("Gr\u00c3\u00bc", text(encode(Netcode.fmtUTF8, "Gr\u00fc".getBytes(StandardCharsets.ISO_8859_1))));
    String uu = text(encode(Netcode.fmtUUEncode, abc));
    assertTrue(uu, uu.startsWith("begin ") && uu.contains("\r\n#86)C\r\n") && uu.endsWith("end\r\n"));
  }

  @Test
  public void hashesOneWay() throws Exception {
    byte[] abc = "abc".getBytes(StandardCharsets.ISO_8859_1);
    assertArrayEquals(java.security.MessageDigest.getInstance("MD5").digest(abc), encode(Netcode.fmtMD5Hash, abc));
    assertArrayEquals(java.security.MessageDigest.getInstance("SHA-1").digest(abc), encode(Netcode.fmtSHA1Hash, abc));
    try {
      decode(Netcode.fmtMD5Hash, abc);
      fail("hash decoded");
    } catch (ControlException e) {
      assertEquals(202, e.errorCode);
    }
  }

  @Test
  public void reportsBadInput() throws Exception {
    try {
      decode(Netcode.fmtBase64, "YWJj=Z".getBytes(StandardCharsets.ISO_8859_1));
      fail("bad base64 accepted");
    } catch (ControlException e) {
      assertEquals(203, e.errorCode);
    }
  }
}
