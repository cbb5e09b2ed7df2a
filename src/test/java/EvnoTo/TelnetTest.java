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
 * The Telnet engine (the Telnets component's) on loopback: option commands from the server are
 * told apart from the text (an escaped 255 stays text), and the client's WILL reaches the server.
 */
public class TelnetTest {

  static class Events implements TelnetListener {
    final Vector log = new Vector();
    final StringBuffer text = new StringBuffer();
    public void fireCommand(int c) { log.add("command " + c); }
    public void fireConnected(int code, String d) { log.add("connected " + code); }
    public void fireConnectionStatus(String e, int code, String d) { }
    public void fireDataIn(byte[] t) { synchronized (text) { for (int i = 0; i < t.length; i++) text.append((char) (t[i] & 0xff)); } }
    public void fireDisconnected(int code, String d) { log.add("disconnected " + code); }
    public void fireDoDo(int option) { log.add("do " + option); }
    public void fireDont(int option) { log.add("dont " + option); }
    public void fireError(int code, String d) { log.add("error " + code + " " + d); }
    public void fireReadyToSend() { }
    public void fireSubOption(byte[] t) { log.add("sub " + t.length); }
    public void fireWill(int option) { log.add("will " + option); }
    public void fireWont(int option) { log.add("wont " + option); }
    public void fireSSLServerAuthentication(byte[] c, String s, String i, String st, boolean[] a) { }
    public void fireSSLStatus(String m) { }
  }

  @Test(timeout = 30000)
  public void optionsAndText() throws Exception {
    final ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    final byte[] got = new byte[3];
    Thread server = new Thread() {
      public void run() {
        try (Socket s = ss.accept()) {
          OutputStream out = s.getOutputStream();
          // IAC DO ECHO(1), "login: ", an escaped 255, IAC WILL SUPPRESS-GO-AHEAD(3)
          out.write(new byte[] {(byte) 255, (byte) 253, 1, 'l', 'o', 'g', 'i', 'n', ':', ' ', (byte) 255, (byte) 255, (byte) 255, (byte) 251, 3});
          out.flush();
          InputStream in = s.getInputStream();
          int n = 0;
          while (n < 3) n += in.read(got, n, 3 - n);
          Thread.sleep(300);
        } catch (Exception e) {
        }
      }
    };
    server.start();
    Events events = new Events();
    SimpleTelnetClient telnet = new SimpleTelnetClient(events, new Object());
    telnet.setSSLStartMode(3);
    telnet.setRemoteHost("127.0.0.1");
    telnet.setRemotePort(ss.getLocalPort());
    telnet.setTimeoutSetting(10);
    telnet.open(true);
    long end = System.currentTimeMillis() + 10000;
    while (!events.log.contains("will 3") && System.currentTimeMillis() < end) telnet.doEvents();
    telnet.sendWill(1);
    end = System.currentTimeMillis() + 10000;
    while (!events.log.toString().contains("disconnected") && System.currentTimeMillis() < end) telnet.doEvents();
    server.join(5000);
    ss.close();
    assertTrue(events.log.toString(), events.log.contains("do 1"));
    assertTrue(events.log.toString(), events.log.contains("will 3"));
    synchronized (events.text) {
      assertEquals("login: \u00ff", events.text.toString());
    }
    assertArrayEquals(new byte[] {(byte) 255, (byte) 251, 1}, got);
  }

  @Test
  public void subOptionSplitAcrossTwoReads() {
    Events events = new Events();
    SimpleTelnetClient telnet = new SimpleTelnetClient(events, new Object());
    telnet.notifyDataIn(new byte[] {'a', (byte) 255, (byte) 250, 24, 1}, false);
    telnet.notifyDataIn(new byte[] {2, (byte) 255, (byte) 240}, false);
    assertEquals("a", events.text.toString());
    assertEquals("[sub 3]", events.log.toString());
  }
}
