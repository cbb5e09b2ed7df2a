package pelmelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import EvdeRia.SnmpCacheEventForwarder;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

/**
 * Snmptrapmgr receives a trap sent by Debian's snmptrap (package snmp, .ci/peers/snmp.sh). The
 * test starts behind the licence check, on the engine Snmptrapmgr builds, with the component
 * receiving the events.
 */
public class SnmptrapmgrTest {

  @Test
  public void v2cTrapFromSnmptrapFiresTrapEvent() throws Exception {
    final BlockingQueue<SnmptrapmgrTrapEvent> traps = new ArrayBlockingQueue<SnmptrapmgrTrapEvent>(4);
    Snmptrapmgr mgr = new Snmptrapmgr();
    mgr.addSnmptrapmgrEventListener(new DefaultSnmptrapmgrEventListener() {
      public void trap(SnmptrapmgrTrapEvent e) {
        traps.offer(e);
      }
    });
    SnmpCacheEventForwarder engine = new SnmpCacheEventForwarder(mgr, mgr);
    engine.setLocalHost("127.0.0.1");
    engine.setLocalPort(0);
    engine.setActive(true);
    try {
      Process p = new ProcessBuilder("snmptrap", "-v2c", "-c", "public", "127.0.0.1:" + engine.getLocalPort(), "",
          "1.3.6.1.6.3.1.1.5.3").inheritIO().start();
      assertEquals(0, p.waitFor());
      SnmptrapmgrTrapEvent e = traps.poll(10, TimeUnit.SECONDS);
      assertNotNull("no trap event", e);
      assertEquals("1.3.6.1.6.3.1.1.5.3", e.trapOID);
      assertEquals("public", e.community);
    } finally {
      engine.setActive(false);
    }
  }
}
