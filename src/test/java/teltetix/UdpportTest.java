package teltetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import MiteRex.UdpControl;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Udpport, driven through the UdpControl engine it hands its calls to (behind its licence check),
 * against a datagram socket on 127.0.0.1 that answers each datagram.
 */
public class UdpportTest {

  @Test
  public void sendsAndReceivesDatagrams() throws Exception {
    final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    Udpport udpport = new Udpport();
    udpport.addUdpportEventListener(new DefaultUdpportEventListener() {
      public void dataIn(UdpportDataInEvent e) { received.add(new String(e.datagram) + " from " + e.sourcePort); }
      public void readyToSend(UdpportReadyToSendEvent e) { received.add("ready"); }
    });
    UdpControl engine = new UdpControl(udpport, udpport);
    try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
      peer.setSoTimeout(10000);
      engine.setRemoteHost("127.0.0.1");
      engine.setRemotePort(peer.getLocalPort());
      engine.setActive(true);
      assertEquals("ready", received.remove(0));
      engine.sendBytes("status?".getBytes());
      DatagramPacket in = new DatagramPacket(new byte[100], 100);
      peer.receive(in);
      assertEquals("status?", new String(in.getData(), 0, in.getLength()));
      byte[] answer = "status ok".getBytes();
      peer.send(new DatagramPacket(answer, answer.length, in.getSocketAddress()));
      long end = System.currentTimeMillis() + 10000;
      while (received.isEmpty()) {
        if (System.currentTimeMillis() > end) {
          fail("no DataIn");
        }
        Thread.sleep(20);
      }
      assertEquals("status ok from " + peer.getLocalPort(), received.get(0));
    } finally {
      engine.setActive(false);
    }
  }
}
