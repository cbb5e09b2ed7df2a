package elvovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Vector;

import javax.net.ssl.SSLServerSocket;

import org.junit.Test;

import EvnoTo.SslSettings;

/**
 * Smpps binds to an SMPP server over implicit TLS in the test (127.0.0.1, port 0, keytool
 * certificate), submits a message and unbinds. The component's engine does it, behind the licence
 * check.
 */
public class SmppsTest {

  @Test(timeout = 30000)
  public void submitsMessageOverTls() throws Exception {
    final SSLServerSocket server = (SSLServerSocket) LoopbackPeers.serverContext().getServerSocketFactory()
        .createServerSocket(0, 1, InetAddress.getLoopbackAddress());
    final Vector<String> pdus = new Vector<String>();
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
          out.writeInt(0);
          out.writeInt(seq);
          out.write(reply);
          out.flush();
        }
      } catch (Exception e) {
        pdus.add(e.toString());
      }
    });
    peer.start();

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
    SslSettings engine = (SslSettings) f.get(smpps);
    engine.connect("monitor", "secret");
    engine.addRecipientWithType(0, "5551234");
    assertEquals("m-17", engine.sendMessage("disk alert"));
    engine.disconnect();
    peer.join(10000);
    server.close();
    assertTrue(pdus.toString(), pdus.get(0).startsWith("9:monitor|secret|"));
    assertTrue(pdus.toString(), pdus.get(1).startsWith("4:|") && pdus.get(1).contains("5550001|")
        && pdus.get(1).contains("5551234|") && pdus.get(1).endsWith("disk alert"));
    assertEquals("6:", pdus.get(2));
  }
}
