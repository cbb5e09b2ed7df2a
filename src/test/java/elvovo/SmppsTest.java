package elvovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Vector;

import javax.net.ssl.SSLServerSocket;

import org.junit.Test;

import EvnoTo.SslSettings;
import EvnoTo.TelteTixException;

/**
 * Smpps binds to an SMPP server over implicit TLS in the test (127.0.0.1, port 0, keytool
 * certificate), submits a message and unbinds; a refused bind fails with the server's status. The
 * component's engine does it, behind the licence check.
 */
public class SmppsTest {

  @Test(timeout = 30000)
  public void submitsMessageOverTls() throws Exception {
    final SSLServerSocket server = (SSLServerSocket) LoopbackPeers.serverContext().getServerSocketFactory()
        .createServerSocket(0, 1, InetAddress.getLoopbackAddress());
    final Vector<String> pdus = new Vector<String>();
    Thread peer = smsc(server, pdus, 0);
    SslSettings engine = engine(server);
    engine.connect("monitor", "secret");
    engine.addRecipientWithType(0, "5551234");
    assertEquals("m-17", engine.sendMessage("disk alert"));
    engine.writeBytes("raw data!".getBytes()); // Smpps.sendData: a data_sm with a message_payload TLV
    engine.disconnect();
    peer.join(10000);
    server.close();
    assertTrue(pdus.toString(), pdus.get(0).startsWith("9:monitor|secret|"));
    // esm_class, protocol_id, priority_flag, two empty times, four octets, then sm_length in one octet
    assertTrue(pdus.toString(), pdus.get(1).startsWith("4:|") && pdus.get(1).contains("5550001|")
        && pdus.get(1).matches("(?s).*5551234\\|.{3}\\|\\|.{4}\ndisk alert"));
    assertTrue(pdus.toString(), pdus.get(2).startsWith("259:") && pdus.get(2).endsWith("\u0004$|\traw data!"));
    assertEquals("6:", pdus.get(3));
  }

  @Test(timeout = 30000)
  public void refusedBindEndsWithTheSmscStatus() throws Exception {
    final SSLServerSocket server = (SSLServerSocket) LoopbackPeers.serverContext().getServerSocketFactory()
        .createServerSocket(0, 1, InetAddress.getLoopbackAddress());
    Thread peer = smsc(server, new Vector<String>(), 0x0E);
    SslSettings engine = engine(server);
    try {
      engine.connect("monitor", "wrong");
      fail("bound with a wrong password");
    } catch (TelteTixException e) {
      assertEquals("SMPP protocol error: invalid password.", e.getMessage());
    }
    engine.disconnect();
    peer.join(10000);
    server.close();
  }

  // An SMSC on the server socket: answers each PDU (bind with bindStatus) until unbind, noting them in pdus.
  private static Thread smsc(final SSLServerSocket server, final Vector<String> pdus, final int bindStatus) {
    Thread peer = new Thread(() -> {
      try (Socket s = server.accept()) {
        s.setSoTimeout(10000);
        DataInputStream in = new DataInputStream(s.getInputStream());
        DataOutputStream out = new DataOutputStream(s.getOutputStream());
        for (int cmd = 0; cmd != 6; ) {
          byte[] body = new byte[in.readInt() - 16];
          cmd = in.readInt();
          in.readInt();
          int seq = in.readInt();
          in.readFully(body);
          pdus.add(cmd + ":" + new String(body, "ISO-8859-1").replace('\0', '|'));
          byte[] reply = cmd == 4 ? "m-17\0".getBytes() : cmd == 2 ? "smsc\0".getBytes() : new byte[0];
          out.writeInt(16 + reply.length);
          out.writeInt(cmd | 0x80000000);
          out.writeInt(cmd == 9 ? bindStatus : 0);
          out.writeInt(seq);
          out.write(reply);
          out.flush();
        }
      } catch (Exception e) {
        pdus.add(e.toString());
      }
    });
    peer.start();
    return peer;
  }

  // The engine of an Smpps set for the server (implicit TLS, its certificate accepted).
  private static SslSettings engine(SSLServerSocket server) throws Exception {
    Smpps smpps = new Smpps();
    smpps.addSmppsEventListener(new DefaultSmppsEventListener() {
      public void SSLServerAuthentication(SmppsSSLServerAuthenticationEvent e) {
        e.accept = true;
      }
    });
    smpps.setSMPPServer("127.0.0.1");
    smpps.setSMPPPort(server.getLocalPort());
    smpps.setSSLStartMode(Smpps.sslImplicit);
    smpps.setSenderAddress("5550001");
    Field f = Smpps.class.getDeclaredField("engine");
    f.setAccessible(true);
    return (SslSettings) f.get(smpps);
  }
}
