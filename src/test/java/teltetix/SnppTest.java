package teltetix;

import static org.junit.Assert.assertEquals;

import MiteRex.AdicComponent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Snpp, driven through the AdicComponent engine it hands its calls to (behind its licence check),
 * against a small SNPP server on 127.0.0.1 that records the commands it receives.
 */
public class SnppTest {

  @Test
  public void sendsAPageToAPagerId() throws Exception {
    final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    final List<String> commands = Collections.synchronizedList(new ArrayList<String>());
    Thread peer = new Thread() {
      public void run() {
        try (Socket s = server.accept()) {
          s.setSoTimeout(10000);
          BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
          OutputStream out = s.getOutputStream();
          out.write("220 SNPP gateway ready\r\n".getBytes());
          for (String line; (line = in.readLine()) != null; ) {
            if (line.equals("DATA")) {
              out.write("354 Begin input; end with <CRLF>.<CRLF>\r\n".getBytes());
              StringBuilder message = new StringBuilder();
              for (String d; (d = in.readLine()) != null && !d.equals("."); ) {
                message.append(d);
              }
              line = "DATA " + message;
            }
            commands.add(line);
            out.write((line.equals("QUIT") ? "221 bye\r\n" : "250 ok\r\n").getBytes());
            if (line.equals("QUIT")) {
              break;
            }
          }
        } catch (Exception e) {
        }
      }
    };
    peer.setDaemon(true);
    peer.start();

    Snpp snpp = new Snpp();
    AdicComponent engine = new AdicComponent(snpp, snpp);
    engine.setTimeout(10);
    engine.setRemoteHost("127.0.0.1");
    engine.setPort(server.getLocalPort());
    engine.setPagerId("5551234");
    engine.setMessage("array 7 degraded");
    engine.send();
    assertEquals("250 ok", engine.getText());
    engine.disconnect();
    server.close();
    assertEquals(List.of("PAGE 5551234", "DATA array 7 degraded", "SEND", "QUIT"), commands);
  }
}
