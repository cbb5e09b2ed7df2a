package teltetix;

import static org.junit.Assert.assertEquals;

import MiteRex.SslEventSink;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/**
 * Netclock, driven through the engine it hands its calls to (behind its licence check), against a
 * time (RFC 868) server on 127.0.0.1 that answers with a fixed time.
 */
public class NetclockTest {

  @Test
  public void getsTheTimeFromATimeServer() throws Exception {
    final long unixSeconds = 1577934245L; // 2020-01-02 03:04:05 UTC
    final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    Thread peer = new Thread() {
      public void run() {
        try (Socket s = server.accept()) {
          long seconds = unixSeconds + 2208988800L;
          OutputStream out = s.getOutputStream();
          out.write(new byte[] {(byte) (seconds >> 24), (byte) (seconds >> 16), (byte) (seconds >> 8), (byte) seconds});
          out.flush();
        } catch (Exception e) {
        }
      }
    };
    peer.setDaemon(true);
    peer.start();

    Netclock netclock = new Netclock();
    SslEventSink engine = new SslEventSink(netclock, netclock);
    engine.timeServer = "127.0.0.1";
    engine.timePort = server.getLocalPort();
    engine.setTimeout(10);
    engine.getTime();
    server.close();
    assertEquals(new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date(unixSeconds * 1000)), engine.serverTime);
  }
}
