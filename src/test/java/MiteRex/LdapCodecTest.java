package MiteRex;

import static org.junit.Assert.*;

import org.junit.Test;

public class LdapCodecTest {

  private static byte[] hex(String s) {
    s = s.replace(" ", "");
    byte[] b = new byte[s.length() / 2];
    for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
    return b;
  }

  @Test
  public void searchFilterIsEncodedAsBer() {
    byte[] f = new LdapFilter(StringUtil.utf8Bytes("(&(cn=J*o*n)(!(sn>=M))(x=*))"), 0).encode();
    assertArrayEquals(hex("A0 1F A4 0F 04 02 63 6E 30 09 80 01 4A 81 01 6F 82 01 6E"
        + " A2 09 A5 07 04 02 73 6E 04 01 4D 87 01 78"), f);
    // without outer parentheses: one equality match
    assertArrayEquals(hex("A3 07 04 02 63 6E 04 01 61"), new LdapFilter(StringUtil.utf8Bytes("cn=a"), 0).encode());
    try {
      new LdapFilter(StringUtil.utf8Bytes("(cn=a"), 0).encode();
      fail("no error");
    } catch (ControlException e) {
      assertEquals(LdapSession.ERR_INVALID_ARG, e.errorCode);
    }
  }

  @Test
  public void receivedBytesAreReadMessageByMessage() {
    Asn1Stream buffer = new Asn1Stream(ProtocolBase.EMPTY_BYTES);
    buffer.append(hex("30 0E 02 01 07 61 09 0A 01 31 04 00"));
    assertFalse(buffer.hasMessage());
    buffer.append(hex("04 02 6E 6F 30"));
    assertTrue(buffer.hasMessage());
    Asn1Stream msg = buffer.nextMessage();
    assertEquals(7, msg.getInteger(0));
    Asn1Stream result = msg.getElement(1);
    assertEquals(0x61, result.tag);
    assertEquals(49, result.getInteger(0));
    assertEquals(0, result.getBytes(1).length);
    assertEquals("no", StringUtil.utf8String(result.getBytes(2)));
    try {
      result.getElement(3);
      fail("no error");
    } catch (ControlException e) {
      assertEquals(447, e.errorCode);
    }
    buffer.compact();
    assertFalse(buffer.hasMessage());
  }
}
