package teltetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import MiteRex.HostResolver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Ipinfo's lookups, driven through the HostResolver engine it hands them to (behind its licence
 * check): each lookup runs on its own thread and ends in a RequestComplete event.
 */
public class IpinfoTest {

  private final List<IpinfoRequestCompleteEvent> done = new ArrayList<IpinfoRequestCompleteEvent>();

  private HostResolver engine() throws Exception {
    Ipinfo ipinfo = new Ipinfo();
    ipinfo.addIpinfoEventListener(new DefaultIpinfoEventListener() {
      public void requestComplete(IpinfoRequestCompleteEvent e) {
        done.add(e);
      }
    });
    return new HostResolver(ipinfo, ipinfo);
  }

  private IpinfoRequestCompleteEvent await(HostResolver engine, int count) throws Exception {
    long end = System.currentTimeMillis() + 10000;
    while (done.size() < count && System.currentTimeMillis() < end) {
      engine.waitBriefly();
    }
    assertEquals(count, done.size());
    return done.get(count - 1);
  }

  @Test
  public void resolvesNameAndAddress() throws Exception {
    HostResolver engine = engine();
    engine.queueAddressLookup("localhost");
    IpinfoRequestCompleteEvent e = await(engine, 1);
    assertEquals(0, e.statusCode);
    assertEquals(1, e.requestId);
    assertTrue(engine.getAddress(), engine.getAddress().equals("127.0.0.1") || engine.getAddress().equals("0:0:0:0:0:0:0:1"));

    engine.queueNameLookup("127.0.0.1");
    e = await(engine, 2);
    assertEquals(0, e.statusCode);
    assertEquals(java.net.InetAddress.getByName("127.0.0.1").getHostName(), engine.getHostName());
    assertEquals(0, engine.getQueueSize());
  }

  @Test
  public void reportsUnknownHost() throws Exception {
    HostResolver engine = engine();
    engine.queueAddressLookup("no-such-host.invalid");
    IpinfoRequestCompleteEvent e = await(engine, 1);
    assertTrue(e.statusCode != 0);
    assertEquals("", engine.getAddress());
  }
}
