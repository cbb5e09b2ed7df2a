package MiteRex;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * The NTLM exchange the engines' NTLM authentication runs (MD4 password hash, DES responses): a
 * type 1 message, then the type 3 answer to a server challenge, checked against MS-NLMP.
 */
public class NtlmAuthenticatorTest {

  // MS-NLMP 4.2.2.1.2: NTOWFv1("Password")
  private static final String NT_HASH = "a4f49c406510bdcab6824ee7c30fd852";

  private static byte[] hex(String s) {
    byte[] b = new byte[s.length() / 2];
    for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
    return b;
  }

  /** DESL: the 16-byte hash padded to 21 bytes keys DES three times over the 8 bytes. */
  private static byte[] desl(byte[] hash, byte[] data) throws Exception {
    byte[] k = Arrays.copyOf(hash, 21);
    byte[] out = new byte[24];
    for (int n = 0; n < 3; n++) {
      byte[] key = new byte[8];
      for (int i = 0; i < 8; i++) {
        int bits = 0;
        for (int j = 0; j < 7; j++) bits = (bits << 1) | ((k[7 * n + (7 * i + j) / 8] >> (7 - (7 * i + j) % 8)) & 1);
        key[i] = (byte) (bits << 1);
      }
      Cipher c = Cipher.getInstance("DES/ECB/NoPadding");
      c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
      System.arraycopy(c.doFinal(data), 0, out, 8 * n, 8);
    }
    return out;
  }

  private static byte[] field(ByteBuffer msg, int at) {
    int len = msg.getShort(at) & 0xFFFF;
    int offset = msg.getInt(at + 4);
    return Arrays.copyOfRange(msg.array(), offset, offset + len);
  }

  @Test
  public void answersChallengeWithNtlm2SessionResponse() throws Exception {
    NtlmAuthenticator ntlm = new NtlmAuthenticator(false);
    ByteBuffer type1 = ByteBuffer.wrap(ntlm.authenticate("", "User", "Domain", "Password", "", new byte[0])).order(ByteOrder.LITTLE_ENDIAN);
    assertEquals("NTLMSSP\0", new String(type1.array(), 0, 8, "US-ASCII"));
    assertEquals(1, type1.getInt(8));
    assertTrue((type1.getInt(12) & 0x80000) != 0);

    byte[] challenge = hex("0123456789abcdef");
    ByteBuffer type2 = ByteBuffer.allocate(56).order(ByteOrder.LITTLE_ENDIAN);
    type2.put("NTLMSSP\0".getBytes("US-ASCII")).putInt(2).putShort((short) 0).putShort((short) 0).putInt(56);
    type2.putInt(0x1 | 0x200 | 0x80000).put(challenge);
    ByteBuffer type3 = ByteBuffer.wrap(ntlm.authenticate("", "User", "Domain", "Password", "", type2.array())).order(ByteOrder.LITTLE_ENDIAN);

    assertEquals(3, type3.getInt(8));
    assertArrayEquals("Domain".getBytes("UTF-16LE"), field(type3, 28));
    assertArrayEquals("User".getBytes("UTF-16LE"), field(type3, 36));
    byte[] lm = field(type3, 12);
    assertEquals(24, lm.length);
    byte[] clientNonce = Arrays.copyOf(lm, 8);
    assertArrayEquals(new byte[16], Arrays.copyOfRange(lm, 8, 24));
    MessageDigest md5 = MessageDigest.getInstance("MD5");
    md5.update(challenge);
    byte[] sessionHash = Arrays.copyOf(md5.digest(clientNonce), 8);
    assertArrayEquals(desl(hex(NT_HASH), sessionHash), field(type3, 20));
  }

  @Test
  public void refusesAChallengeThatIsNoNtlmMessage() {
    NtlmAuthenticator ntlm = new NtlmAuthenticator(false);
    ntlm.authenticate("", "User", "Domain", "Password", "", new byte[0]);
    try {
      ntlm.authenticate("", "User", "Domain", "Password", "", "HTTP/1.1 401\0xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx".getBytes());
      fail("a bad signature was taken");
    } catch (ControlException e) {
      assertTrue(e.getMessage().indexOf("invalid signature") > 0);
    }
  }

  /** A server that offers NTLM without extended session security gets the plain NT response. */
  @Test
  public void answersPlainNtlmChallengeWithNtResponse() throws Exception {
    NtlmAuthenticator ntlm = new NtlmAuthenticator(false);
    ntlm.authenticate("", "User", "Domain", "Password", "", new byte[0]);
    byte[] challenge = hex("0123456789abcdef");
    ByteBuffer type2 = ByteBuffer.allocate(56).order(ByteOrder.LITTLE_ENDIAN);
    type2.put("NTLMSSP\0".getBytes("US-ASCII")).putInt(2).putShort((short) 0).putShort((short) 0).putInt(56);
    type2.putInt(0x1 | 0x200).put(challenge);
    ByteBuffer type3 = ByteBuffer.wrap(ntlm.authenticate("", "User", "Domain", "Password", "", type2.array())).order(ByteOrder.LITTLE_ENDIAN);

    assertEquals(0, type3.getInt(60) & 0x80000);
    assertArrayEquals(desl(hex(NT_HASH), challenge), field(type3, 20));
  }
}
