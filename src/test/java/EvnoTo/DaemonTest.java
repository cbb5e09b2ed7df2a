package EvnoTo;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.Vector;

import org.junit.Test;

/**
 * The TCP server engine (the TCP daemon component's) on loopback: a client connects, its line
 * comes in as DataIn, a reply is sent on its connection id, and its closing is reported.
 */
public class DaemonTest {

  static class Events implements ClientEventListener {
    final Vector log = new Vector();
    volatile String id = null;
    public void fireConnected(String id, int code, String message) { this.id = id; log.add("connected " + code); }
    public void fireConnectionRequest(String host, int port, boolean[] accept) { log.add("request " + host); }
    public void fireDataIn(String id, byte[] text, boolean eol) { log.add("in " + new String(text) + (eol ? "|" : "")); }
    public void fireDisconnected(String id, int code, String message) { log.add("disconnected " + code); }
    public void fireError(int code, String message) { log.add("error " + code + " " + message); }
    public void fireReadyToSend(String id) { }
    public void fireSSLClientAuthentication(String id, byte[] cert, String subject, String issuer, String serial, boolean[] accept) { }
    public void fireSSLStatus(String id, String message) { }
  }

  @Test(timeout = 30000)
  public void acceptLineReplyClose() throws Exception {
    Events events = new Events();
    SslEventForwarder daemon = new SslEventForwarder(events, new Object());
    daemon.setSSLStartMode(3);
    daemon.dataIn = "\r\n".getBytes();
    daemon.setLocalHost("127.0.0.1");
    daemon.setLocalPort(0);
    daemon.setListening(true);
    int port = daemon.getLocalPort();
    try (Socket client = new Socket("127.0.0.1", port)) {
      client.getOutputStream().write("hello daemon\r\n".getBytes());
      long end = System.currentTimeMillis() + 10000;
      while ((events.id == null || !events.log.contains("in hello daemon|")) && System.currentTimeMillis() < end) daemon.doEvents();
      assertNotNull(events.log.toString(), events.id);
      daemon.send(events.id, "welcome\r\n".getBytes());
      BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
      assertEquals("welcome", in.readLine());
    }
    long end = System.currentTimeMillis() + 10000;
    while (!events.log.toString().contains("disconnected") && System.currentTimeMillis() < end) daemon.doEvents();
    daemon.shutdown();
    assertTrue(events.log.toString(), events.log.contains("in hello daemon|"));
    assertTrue(events.log.toString(), events.log.toString().contains("disconnected"));
  }
}
