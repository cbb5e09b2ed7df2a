package EvnoTo;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.junit.Test;

/**
 * The TCP engine as the TCP component drives it: connect to a loopback server, data cut at the
 * line end, sending, and the remote side closing.
 */
public class SocketEngineTest {

  static class Events implements TcpEventListener {
    final Vector lines = new Vector();
    int connected = -1;
    int disconnected = -1;

    public void fireConnected(int code, String description) { connected = code; }
    public void fireConnectionStatus(String event, int code, String description) { }
    public void fireDataIn(byte[] text, boolean eol) { lines.add(new String(text) + (eol ? "|" : "")); }
    public void fireDisconnected(int code, String description) { disconnected = code; }
    public void fireError(int code, String description) { }
    public void fireReadyToSend() { }
  }

  @Test(timeout = 20000)
  public void linesInSendAndRemoteClose() throws Exception {
    final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    final String[] got = new String[1];
    Thread peer = new Thread() {
      public void run() {
        try (Socket s = server.accept()) {
          OutputStream out = s.getOutputStream();
          out.write("one\r\ntwo\r\nthr".getBytes());
          out.flush();
          InputStream in = s.getInputStream();
          byte[] b = new byte[5];
          int n = 0;
          while (n < 5) n += in.read(b, n, 5 - n);
          got[0] = new String(b);
          out.write("ee\r\n".getBytes());
          out.flush();
          Thread.sleep(300);
        } catch (Exception e) {
          got[0] = e.toString();
        }
      }
    };
    peer.start();
    Events events = new Events();
    DefaultConnection engine = new DefaultConnection(events, new Object());
    engine.setSSLStartMode(3);
    engine.setEOL("\r\n".getBytes());
    engine.setRemoteHost("127.0.0.1");
    engine.setRemotePort(server.getLocalPort());
    engine.setTimeoutSetting(10);
    engine.setConnected(true);
    assertEquals(0, events.connected);
    engine.send("hello".getBytes());
    long end = System.currentTimeMillis() + 10000;
    while (events.disconnected < 0 && System.currentTimeMillis() < end) engine.doEvents();
    peer.join(5000);
    server.close();
    assertEquals("hello", got[0]);
    assertEquals("[one|, two|, three|]", events.lines.toString());
    assertEquals(0, events.disconnected);
  }
}
