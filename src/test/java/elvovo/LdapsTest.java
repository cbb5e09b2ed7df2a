package elvovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.util.List;
import java.util.Vector;

import javax.net.ssl.SSLServerSocket;

import org.junit.Test;

import EvnoTo.ConnectionManagerImpl;

/**
 * Ldaps over implicit TLS against an LDAP server in the test (127.0.0.1, port 0, keytool
 * certificate) that answers in BER: binds, searches (the entry's attributes read back), adds,
 * modifies and deletes an entry. The component's engine does it, behind the licence check.
 */
public class LdapsTest {

  private static byte[] tlv(int tag, byte[]... parts) {
    ByteArrayOutputStream c = new ByteArrayOutputStream();
    for (byte[] p : parts) c.write(p, 0, p.length);
    ByteArrayOutputStream o = new ByteArrayOutputStream();
    o.write(tag);
    int n = c.size();
    if (n < 128) o.write(n); else { o.write(0x82); o.write(n >> 8); o.write(n); }
    o.write(c.toByteArray(), 0, n);
    return o.toByteArray();
  }

  private static byte[] str(String s) {
    return tlv(0x04, s.getBytes());
  }

  private static byte[] result(int id, int tag) {
    return tlv(0x30, tlv(0x02, new byte[] {(byte) id}), tlv(tag, tlv(0x0a, new byte[] {0}), str(""), str("")));
  }

  @Test(timeout = 30000)
  public void bindsSearchesAddsModifiesDeletesOverTls() throws Exception {
    final SSLServerSocket server = (SSLServerSocket) LoopbackPeers.serverContext().getServerSocketFactory()
        .createServerSocket(0, 1, InetAddress.getLoopbackAddress());
    final List<String> ops = new Vector<String>();
    Thread peer = new Thread(() -> {
      try (Socket s = server.accept()) {
        s.setSoTimeout(10000);
        DataInputStream in = new DataInputStream(s.getInputStream());
        OutputStream out = s.getOutputStream();
        while (true) {
          in.readUnsignedByte();
          int len = in.readUnsignedByte();
          if (len > 127) { int n = len & 0x7f; len = 0; for (int i = 0; i < n; i++) len = (len << 8) | in.readUnsignedByte(); }
          byte[] msg = new byte[len];
          in.readFully(msg);
          int id = msg[2];
          int op = msg[3] & 0xff;
          String hex = new java.math.BigInteger(1, msg).toString(16);
          ops.add(Integer.toHexString(op) + (op == 0x63 && hex.contains("010100a30c0402636e0406617272617931") ? " (cn=array1)" : ""));
          if (op == 0x42) break;
          if (op == 0x50) continue; // an abandon gets no reply
          if (op == 0x63) {
            out.write(tlv(0x30, tlv(0x02, new byte[] {(byte) id}), tlv(0x64, str("cn=array1,dc=example,dc=org"),
                tlv(0x30, tlv(0x30, str("cn"), tlv(0x31, str("array1"))), tlv(0x30, str("ipHostNumber"), tlv(0x31, str("127.0.0.1")))))));
            out.write(result(id, 0x65));
          } else {
            out.write(result(id, op == 0x60 ? 0x61 : op == 0x68 ? 0x69 : op == 0x66 ? 0x67 : 0x6b));
          }
          out.flush();
        }
      } catch (Exception e) {
        ops.add(e.toString());
      }
    });
    peer.start();

    Ldaps ldaps = new Ldaps();
    final List<String> found = new Vector<String>();
    ldaps.addLdapsEventListener(new DefaultLdapsEventListener() {
      public void SSLServerAuthentication(LdapsSSLServerAuthenticationEvent e) {
        e.accept = true;
      }

      public void searchResult(LdapsSearchResultEvent e) {
        found.add(e.DN);
      }
    });
    ldaps.setServerName("127.0.0.1");
    ldaps.setServerPort(server.getLocalPort());
    ldaps.setSSLStartMode(Ldaps.sslImplicit);
    ldaps.setDN("cn=monitor,dc=example,dc=org");
    ldaps.setPassword("secret");
    Field f = Ldaps.class.getDeclaredField("engine");
    f.setAccessible(true);
    ConnectionManagerImpl engine = (ConnectionManagerImpl) f.get(ldaps);
    engine.sendHttpConnect();
    assertEquals(0, ldaps.getResultCode());
    ldaps.setDN("dc=example,dc=org");
    engine.search("(cn=array1)");
    assertEquals("[cn=array1,dc=example,dc=org]", found.toString());
    assertEquals("127.0.0.1", new String(ldaps.getAttributes().item(1).getValue()));
    ldaps.setDN("cn=array2,dc=example,dc=org");
    ldaps.getAttributes().clear();
    ldaps.getAttributes().add(new LDAPAttribute("cn", "array2"));
    engine.ensureSSLProvider();
    ldaps.getAttributes().clear();
    ldaps.getAttributes().add(new LDAPAttribute("description", "failed disk", 2));
    engine.sendSocks4Connect();
    engine.sendHttpConnectWithAuth();
    engine.setScope(2); // the abandon, as Ldaps.abandon sends it
    engine.sendSocks4aConnect();
    peer.join(10000);
    server.close();
    assertEquals("[60, 63 (cn=array1), 68, 66, 4a, 50, 42]", ops.toString());
  }
}
