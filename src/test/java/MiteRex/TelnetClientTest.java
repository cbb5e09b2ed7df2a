package MiteRex;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/**
 * TelnetClient's byte rules on a loopback connection: data bytes 255 (IAC) are doubled and sub-options
 * framed in IAC SB ... IAC SE on the way out; doubled IACs and sub-options are undone on the way in.
 */
public class TelnetClientTest {

  private final ByteArrayOutputStream dataIn = new ByteArrayOutputStream();
  private volatile byte[] subOption = null;

  @Test
  public void escapesAndFramesBothWays() throws Exception {
    final ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    final ByteArrayOutputStream received = new ByteArrayOutputStream();
    Thread peer = new Thread() {
      public void run() {
        try (Socket s = ss.accept()) {
          s.getOutputStream().write(new byte[] {'a', -1, -1, 'b', -1, -6, 24, 1, -1, -16, 'c'});
          s.setSoTimeout(5000);
          InputStream in = s.getInputStream();
          while (received.size() < 9) {
            received.write(in.read());
          }
        } catch (Exception e) {
        }
      }
    };
    peer.start();
    TelnetListener listener = new TelnetListener() {
      public void fireCommand(int command) {}
      public void fireConnected(int statusCode, String description) {}
      public void fireConnectionStatus(String event, int statusCode, String description) {}
      public void fireDataIn(byte[] data) { dataIn.write(data, 0, data.length); }
      public void fireDisconnected(int statusCode, String description) {}
      public void fireDoDo(int option) {}
      public void fireDont(int option) {}
      public void fireError(int errorCode, String description) {}
      public void fireReadyToSend() {}
      public void fireSubOption(byte[] data) { subOption = data; }
      public void fireWill(int option) {}
      public void fireWont(int option) {}
    };
    TelnetClient telnet = new TelnetClient(listener, new Object());
    telnet.setTimeout(10);
    telnet.connect("127.0.0.1", ss.getLocalPort());
    long end = System.currentTimeMillis() + 5000;
    while (dataIn.size() < 3 && System.currentTimeMillis() < end) {
      telnet.processEvents();
    }
    assertArrayEquals(new byte[] {'a', -1, 'b', 'c'}, dataIn.toByteArray());
    assertArrayEquals(new byte[] {24, 1}, subOption);
    // a sub-option split across two reads arrives whole, and none of it as data
    telnet.processReceived(new byte[] {'d', -1, -6, 24}, false);
    telnet.processReceived(new byte[] {2, -1, -16}, false);
    assertArrayEquals(new byte[] {'a', -1, 'b', 'c', 'd'}, dataIn.toByteArray());
    assertArrayEquals(new byte[] {24, 2}, subOption);

    telnet.sendData(new byte[] {'x', -1});
    telnet.sendSubOption(new byte[] {24, 0});
    peer.join(5000);
    assertArrayEquals(new byte[] {'x', -1, -1, -1, -6, 24, 0, -1, -16}, received.toByteArray());
    telnet.disconnect();
  }
}
