package teltetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import MiteRex.UdpControl;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Mcast, driven through the UdpControl engine it hands its calls to (behind its licence check):
 * it joins a group on the loopback interface and receives what another member sends there.
 */
public class McastTest {

  @Test
  public void joinsGroupAndReceivesWhatAnotherMemberSends() throws Exception {
    final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    Mcast mcast = new Mcast();
    mcast.addMcastEventListener(new DefaultMcastEventListener() {
      public void dataIn(McastDataInEvent e) {
        received.add(new String(e.datagram) + " from " + e.sourceAddress);
      }
    });
    UdpControl engine = new UdpControl(mcast, mcast);
    engine.setActive(true);
    try {
      int port = engine.getLocalPort();
      engine.setLocalInterface("127.0.0.1");
      engine.joinGroup("239.255.42.99");
      assertEquals("239.255.42.99", engine.groupAddress);

      InetAddress group = InetAddress.getByName("239.255.42.99");
      try (MulticastSocket member = new MulticastSocket(0)) {
        member.setInterface(InetAddress.getByName("127.0.0.1"));
        byte[] data = "status up".getBytes();
        long end = System.currentTimeMillis() + 10000;
        while (received.isEmpty()) {
          if (System.currentTimeMillis() > end) {
            fail("nothing received from the group");
          }
          member.send(new DatagramPacket(data, data.length, group, port));
          Thread.sleep(100);
        }
      }
      assertEquals("status up from 127.0.0.1", received.get(0));
    } finally {
      engine.setActive(false);
    }
  }
}
