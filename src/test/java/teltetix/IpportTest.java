package teltetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import MiteRex.ConnectionBase;
import MiteRex.TcpConnection;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Ipport, driven through the ConnectionBase engine it hands its calls to (behind its licence
 * check), against an echo server on 127.0.0.1 that upper-cases what it receives.
 */
public class IpportTest {

  @Test
  public void connectsSendsAndReceivesDataAsEvents() throws Exception {
    final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    Thread peer = new Thread() {
      public void run() {
        try (Socket s = server.accept()) {
          InputStream in = s.getInputStream();
          OutputStream out = s.getOutputStream();
          for (int b; (b = in.read()) >= 0; ) {
            out.write(Character.toUpperCase(b));
            out.flush();
          }
        } catch (Exception e) {
        }
      }
    };
    peer.setDaemon(true);
    peer.start();

    final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    final StringBuffer data = new StringBuffer();
    Ipport ipport = new Ipport();
    ipport.addIpportEventListener(new DefaultIpportEventListener() {
      public void connected(IpportConnectedEvent e) { events.add("connected " + e.statusCode); }
      public void dataIn(IpportDataInEvent e) { data.append(new String(e.text)); }
      public void disconnected(IpportDisconnectedEvent e) { events.add("disconnected"); }
    });
    ConnectionBase engine = new ConnectionBase(ipport, ipport);
    engine.setTimeout(10);
    engine.connect("127.0.0.1", server.getLocalPort());
    assertTrue(engine.isConnected());
    engine.sendData("hello\r\n".getBytes());
    long end = System.currentTimeMillis() + 10000;
    while (data.indexOf("HELLO\r\n") < 0) {
      if (System.currentTimeMillis() > end) {
        fail("no echo in \"" + data + "\"");
      }
      engine.processEvents();
    }
    engine.disconnect();
    server.close();
    assertEquals("connected 0", events.get(0));
    assertEquals("HELLO\r\n", data.toString());
  }

  @Test(timeout = 10000)
  public void blockingConnectAndDisconnectWaitForTheNewState() throws Exception {
    ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    ConnectionBase engine = new ConnectionBase(null, new Object());
    TcpConnection connection = engine.connection;
    connection.setRemoteHost("127.0.0.1");
    connection.setRemotePort(server.getLocalPort());
    synchronized (engine.lock) {
      connection.changeConnection(true, true);
      assertTrue(connection.isConnected());
      connection.changeConnection(false, true);
      assertEquals(0, TcpConnection.stateOf(connection));
    }
    server.close();
  }
}
