package MiteRex;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.Test;

/**
 * LdapSession against a small LDAP server on loopback (in the test): it answers a bind with the
 * password "secret", a search with one entry, and any other request with success, and records the
 * operations it receives.
 */
public class LdapSessionTest {

  static byte[] el(int tag, byte[]... parts) {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    for (byte[] p : parts) b.write(p, 0, p.length);
    Asn1Stream s = new Asn1Stream();
    s.writeElement(b.toByteArray(), tag);
    return s.toByteArray();
  }

  static byte[] str(String v) {
    return el(4, StringUtil.utf8Bytes(v));
  }

  static byte[] code(int v) {
    return el(10, new byte[] {(byte) v});
  }

  static class Server extends Thread {
    final ServerSocket socket;
    final StringBuffer ops = new StringBuffer();

    Server() throws Exception {
      socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
      setDaemon(true);
      start();
    }

    public void run() {
      try (Socket s = socket.accept()) {
        s.setSoTimeout(10000);
        InputStream in = s.getInputStream();
        OutputStream out = s.getOutputStream();
        Asn1Stream buffer = new Asn1Stream(ProtocolBase.EMPTY_BYTES);
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; buffer.compact()) {
          byte[] chunk = new byte[n];
          System.arraycopy(b, 0, chunk, 0, n);
          buffer.append(chunk);
          while (buffer.hasMessage()) {
            Asn1Stream msg = buffer.nextMessage();
            byte[] id = el(2, new byte[] {(byte) msg.getInteger(0)});
            Asn1Stream op = msg.getElement(1);
            ops.append(Integer.toHexString(op.tag)).append(' ');
            if (op.tag == 0x60) {
              boolean ok = StringUtil.utf8String(op.getBytes(2)).equals("secret");
              out.write(el(0x30, id, el(0x61, code(ok ? 0 : 49), str(""), str(""))));
            } else if (op.tag == 0x63) {
              ops.append(StringUtil.utf8String(op.getBytes(0))).append(' ');
              out.write(el(0x30, id, el(0x64, str("cn=ann,dc=test"), el(0x30,
                  el(0x30, str("cn"), el(0x31, str("ann"))), el(0x30, str("mail"), el(0x31, str("a@test"), str("b@test")))))));
              out.write(el(0x30, id, el(0x65, code(0), str(""), str(""))));
            } else if (op.tag == 0x42) {
              return;
            } else if (op.tag != 0x50) { // an abandon gets no reply
              out.write(el(0x30, id, el((op.tag | 0x20) + 1, code(0), str(""), str(""))));
            }
            out.flush();
          }
        }
      } catch (Exception e) {
        ops.append(e);
      }
    }
  }

  @Test
  public void bindsSearchesAndChangesEntries() throws Exception {
    Server server = new Server();
    LdapSession ldap = new LdapSession(null, new Object());
    ldap.setTimeout(10);
    ldap.setRemoteHost("127.0.0.1");
    ldap.setRemotePort(server.socket.getLocalPort());
    ldap.dn = "cn=admin,dc=test";
    ldap.password = "wrong";
    ldap.connect(); // the bind request
    assertEquals(49, ldap.resultCode);
    ldap.password = "secret";
    ldap.connect();
    assertEquals(0, ldap.resultCode);

    ldap.dn = "dc=test";
    ldap.setFilter("(&(objectClass=person)(cn=a*))"); // the search request
    assertEquals(0, ldap.resultCode);
    assertEquals("ann", ldap.getAttributeValue("cn"));
    assertEquals(3, ldap.getAttributeCount()); // the second mail value is stored under ""

    ldap.dn = "cn=bob,dc=test";
    ldap.attributes.clear();
    ldap.addAttribute(new LdapAttribute("cn", "bob"));
    ldap.bind(); // the add request
    ldap.attributes.clear();
    ldap.addAttribute(new LdapAttribute("mail", "bob@test", 2));
    ldap.modify();
    ldap.unbind(); // the delete request
    ldap.add(); // the unbind request
    server.join(5000);
    assertEquals("60 60 63 dc=test 68 66 4a 42 ", server.ops.toString());
  }

  @Test
  public void abandonIsSentWithoutWaitingForAReply() throws Exception {
    Server server = new Server();
    LdapSession ldap = new LdapSession(null, new Object());
    ldap.setTimeout(10);
    ldap.setRemoteHost("127.0.0.1");
    ldap.setRemotePort(server.socket.getLocalPort());
    ldap.password = "secret";
    ldap.connect();
    ldap.setScope(1); // the abandon request, as teltetix.Ldap.abandon sends it
    ldap.add(); // the unbind request
    server.join(5000);
    assertEquals("60 50 42 ", server.ops.toString());
  }

  @Test
  public void theLdapComponentReadsBackItsPageSize() throws Exception {
    teltetix.Ldap ldap = new teltetix.Ldap();
    ldap.setPageSize(5);
    ldap.setSearchDerefAliases(teltetix.Ldap.sdaAlways);
    assertEquals(5, ldap.getPageSize());
    assertEquals(teltetix.Ldap.sdaAlways, ldap.getSearchDerefAliases());
  }

  @Test
  public void searchFilterValueMayHoldAnEscapedParenthesis() throws Exception {
    Server server = new Server();
    LdapSession ldap = new LdapSession(null, new Object());
    ldap.setTimeout(10);
    ldap.setRemoteHost("127.0.0.1");
    ldap.setRemotePort(server.socket.getLocalPort());
    ldap.dn = "cn=admin,dc=test";
    ldap.password = "secret";
    ldap.connect();
    ldap.dn = "dc=test";
    ldap.setFilter("(cn=a\\29b)"); // the value "a)b"
    assertEquals("ann", ldap.getAttributeValue("cn"));
  }
}
