package teltetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import MiteRex.SmppClient;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Smpp, driven through the SmppClient engine it hands its calls to (behind its licence check),
 * against a small SMPP server in the test: bind, submit_sm, query_sm, unbind.
 */
public class SmppTest {

  private static void pdu(DataOutputStream out, int id, int seq, byte[] body) throws IOException {
    out.writeInt(16 + body.length);
    out.writeInt(id);
    out.writeInt(0);
    out.writeInt(seq);
    out.write(body);
    out.flush();
  }

  @Test
  public void bindsSubmitsAndGetsTheMessageStatus() throws Exception {
    final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    final List<String> received = new ArrayList<String>();
    Thread peer = new Thread(() -> {
      try (Socket s = server.accept()) {
        DataInputStream in = new DataInputStream(s.getInputStream());
        DataOutputStream out = new DataOutputStream(s.getOutputStream());
        while (true) {
          int length = in.readInt(), id = in.readInt(), status = in.readInt(), seq = in.readInt();
          byte[] body = new byte[length - 16];
          in.readFully(body);
          received.add(Integer.toHexString(id) + " " + new String(body, "ISO-8859-1").replace('\0', '|'));
          if (id == 9) pdu(out, 0x80000009, seq, "SMSC\0".getBytes());
          else if (id == 4) pdu(out, 0x80000004, seq, "msg42\0".getBytes());
          else if (id == 3) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            b.writeBytes("msg42\u0000261217050600000+\u0000".getBytes());
            b.write(2);
            b.write(0);
            pdu(out, 0x80000003, seq, b.toByteArray());
          } else if (id == 6) {
            pdu(out, 0x80000006, seq, new byte[0]);
            break;
          }
        }
      } catch (Exception e) {
      }
    });
    peer.start();
    final List<String> events = new ArrayList<String>();
    Smpp smpp = new Smpp();
    smpp.addSmppEventListener(new DefaultSmppEventListener() {
      public void messageStatus(SmppMessageStatusEvent e) { events.add(e.messageId + " " + e.messageState + " " + e.finalDate); }
    });
    SmppClient engine = new SmppClient(smpp, smpp);
    engine.setHost("127.0.0.1");
    engine.setPort(server.getLocalPort());
    engine.setTimeout(10);
    engine.bind("user", "secret");
    engine.setRecipient("5551234");
    assertEquals("msg42", engine.submitText("disk array degraded"));
    engine.queryMessage("msg42");
    engine.disconnect();
    peer.join(5000);
    assertEquals(List.of("msg42 2 261217050600000+"), events);
    assertEquals("9 user|secret|", received.get(0).substring(0, 14));
    String submit = received.get(1);
    assertTrue(submit, submit.startsWith("4 ") && submit.contains("5551234|") && submit.endsWith("disk array degraded"));
    assertEquals("6 ", received.get(3));
  }
}
