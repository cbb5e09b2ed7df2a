package teltetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import MiteRex.TelnetClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Telnet, driven through the TelnetClient engine it hands its calls to (behind its licence check),
 * against a small telnet server on 127.0.0.1 that negotiates options and answers one command.
 */
public class TelnetTest {

  private static final int IAC = 255, DO = 253, DONT = 254, WILL = 251, WONT = 252;

  @Test
  public void negotiatesSendsCommandAndReceivesReply() throws Exception {
    final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    final ByteArrayOutputStream received = new ByteArrayOutputStream();
    Thread peer = new Thread() {
      public void run() {
        try (Socket s = server.accept()) {
          OutputStream out = s.getOutputStream();
          InputStream in = s.getInputStream();
          out.write(new byte[] {(byte) IAC, (byte) DO, 24, (byte) IAC, (byte) WILL, 1});
          out.write("login: ".getBytes());
          out.flush();
          StringBuilder line = new StringBuilder();
          for (int b; (b = in.read()) >= 0; ) {
            received.write(b);
            if (b == IAC) {
              received.write(in.read());
              received.write(in.read());
              continue;
            }
            if (b == '\n') {
              out.write(("reply:" + line.toString().trim() + "\r\n").getBytes());
              out.flush();
              line.setLength(0);
            } else {
              line.append((char) b);
            }
          }
        } catch (Exception e) {
        }
      }
    };
    peer.start();

    final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    final StringBuffer data = new StringBuffer();
    Telnet telnet = new Telnet();
    final TelnetClient engine = new TelnetClient(telnet, telnet);
    telnet.addTelnetEventListener(new DefaultTelnetEventListener() {
      public void doDo(TelnetDoDoEvent e) {
        events.add("do " + e.optionCode);
        try {
          engine.sendWont(e.optionCode);
        } catch (Exception ex) {
          events.add("error " + ex);
        }
      }
      public void will(TelnetWillEvent e) {
        events.add("will " + e.optionCode);
        try {
          engine.sendDo(e.optionCode);
        } catch (Exception ex) {
          events.add("error " + ex);
        }
      }
      public void dataIn(TelnetDataInEvent e) {
        data.append(new String(e.text));
      }
    });
    engine.connect("127.0.0.1", server.getLocalPort());
    waitFor(engine, data, "login:");
    engine.sendData("hello\r\n".getBytes());
    waitFor(engine, data, "reply:hello");
    engine.disconnect();
    server.close();

    assertEquals(List.of("do 24", "will 1"), events);
    byte[] sent = received.toByteArray();
    assertEquals(List.of(IAC, WONT, 24, IAC, DO, 1), List.of(sent[0] & 255, sent[1] & 255, (int) sent[2], sent[3] & 255, sent[4] & 255, (int) sent[5]));
    assertTrue(new String(sent, 6, sent.length - 6).startsWith("hello"));
  }

  static void waitFor(TelnetClient engine, StringBuffer data, String text) throws Exception {
    long end = System.currentTimeMillis() + 10000;
    while (data.indexOf(text) < 0) {
      if (System.currentTimeMillis() > end) {
        fail("no \"" + text + "\" in \"" + data + "\"");
      }
      engine.processEvents();
      Thread.sleep(20);
    }
  }
}
