package teltetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import MiteRex.SyslogClient;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Syslog, driven through the SyslogClient engine it hands its calls to (behind its licence check),
 * against a syslog peer on 127.0.0.1 (a datagram socket in the test).
 */
public class SyslogTest {

  @Test
  public void sendsAMessageAndReceivesOneAsPacketIn() throws Exception {
    final List<SyslogPacketInEvent> packets = Collections.synchronizedList(new ArrayList<SyslogPacketInEvent>());
    Syslog syslog = new Syslog();
    syslog.addSyslogEventListener(new DefaultSyslogEventListener() {
      public void packetIn(SyslogPacketInEvent e) {
        packets.add(e);
      }
    });
    SyslogClient engine = new SyslogClient(syslog, syslog);
    try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
      peer.setSoTimeout(10000);
      engine.setLocalPort(0);
      engine.setRemoteHost("127.0.0.1");
      engine.setRemotePort(peer.getLocalPort());
      engine.log(4, 2, "disk failed");
      DatagramPacket in = new DatagramPacket(new byte[1024], 1024);
      peer.receive(in);
      String sent = new String(in.getData(), 0, in.getLength());
      assertTrue(sent, sent.matches("<34>[A-Z][a-z]{2} [ 1-3]\\d \\d\\d:\\d\\d:\\d\\d \\S+ disk failed"));

      byte[] packet = "<13>Dec  5 10:20:30 router1 link up".getBytes();
      peer.send(new DatagramPacket(packet, packet.length, InetAddress.getByName("127.0.0.1"), engine.getLocalPort()));
      long end = System.currentTimeMillis() + 10000;
      while (packets.isEmpty()) {
        if (System.currentTimeMillis() > end) {
          fail("no PacketIn");
        }
        Thread.sleep(20);
      }
    } finally {
      engine.setActive(false);
    }
    SyslogPacketInEvent e = packets.get(0);
    assertEquals(1, e.facilityCode);
    assertEquals(5, e.severityCode);
    assertEquals("User-level", e.facility);
    assertTrue(e.conforms);
    assertEquals("Dec  5 10:20:30", e.timestamp);
    assertEquals("router1", e.hostname);
    assertEquals("link up", e.message);
    assertEquals("127.0.0.1", e.sourceAddress);
  }
}
