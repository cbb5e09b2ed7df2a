package teltetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import MiteRex.ConnectionManager;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Ipdaemon, driven through the ConnectionManager engine it hands its calls to (behind its licence
 * check): two clients connect on 127.0.0.1, their data is echoed back, and one is disconnected.
 */
public class IpdaemonTest {

  private final List<String> connected = Collections.synchronizedList(new ArrayList<String>());
  private final List<String> disconnected = Collections.synchronizedList(new ArrayList<String>());
  private final java.util.Map<String, String> firstData = new java.util.concurrent.ConcurrentHashMap<String, String>();

  // Reads count bytes (fewer at end of stream), letting the engine deliver its events meanwhile.
  private static String read(ConnectionManager engine, Socket s, int count) throws Exception {
    InputStream in = s.getInputStream();
    s.setSoTimeout(20);
    StringBuilder sb = new StringBuilder();
    long end = System.currentTimeMillis() + 10000;
    while (sb.length() < count && System.currentTimeMillis() < end) {
      try {
        int b = in.read();
        if (b < 0) {
          break;
        }
        sb.append((char) b);
      } catch (java.net.SocketTimeoutException e) {
        engine.processEvents();
      }
    }
    return sb.toString();
  }

  private void await(ConnectionManager engine, List<String> list, int size) throws Exception {
    long end = System.currentTimeMillis() + 10000;
    while (list.size() < size) {
      if (System.currentTimeMillis() > end) {
        fail("expected " + size + " events in " + list);
      }
      engine.processEvents();
    }
  }

  @Test
  public void echoesTwoClientsAndDisconnectsOne() throws Exception {
    Ipdaemon ipdaemon = new Ipdaemon();
    final ConnectionManager engine = new ConnectionManager(ipdaemon, ipdaemon);
    ipdaemon.addIpdaemonEventListener(new DefaultIpdaemonEventListener() {
      public void connected(IpdaemonConnectedEvent e) { connected.add(e.connectionId); }
      public void dataIn(IpdaemonDataInEvent e) {
        firstData.putIfAbsent(new String(e.text), e.connectionId);
        try {
          engine.sendBytes(e.connectionId, e.text);
        } catch (Exception ex) {
          throw new RuntimeException(ex);
        }
      }
      public void disconnected(IpdaemonDisconnectedEvent e) { disconnected.add(e.connectionId); }
    });
    engine.setLocalHost("127.0.0.1");
    engine.setLocalPort(0);
    engine.setListening(true);
    try (Socket one = new Socket(InetAddress.getByName("127.0.0.1"), engine.getLocalPort());
         Socket two = new Socket(InetAddress.getByName("127.0.0.1"), engine.getLocalPort())) {
      await(engine, connected, 2);
      one.getOutputStream().write("ping one".getBytes());
      two.getOutputStream().write("ping two".getBytes());
      assertEquals("ping one", read(engine, one, 8));
      assertEquals("ping two", read(engine, two, 8));

      String idOne = firstData.get("ping one");
      for (Object o : new ConnectionMap(engine.connections, true).entrySet()) {
        java.util.Map.Entry e = (java.util.Map.Entry) o;
        assertEquals(engine.connections.get(e.getKey()), ((Connection) e.getValue()).impl);
      }
      engine.closeConnection(idOne);
      await(engine, disconnected, 1);
      assertEquals(idOne, disconnected.get(0));
      assertEquals("", read(engine, one, 1));
      two.getOutputStream().write("still here".getBytes());
      assertEquals("still here", read(engine, two, 10));
    } finally {
      engine.setListening(false);
    }
  }
}
