package pelmelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import EvdeRia.SnmpCacheEventForwarder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Snmptrapmgr receives traps and informs sent by Debian's snmptrap and snmpinform (package snmp,
 * .ci/peers/snmp.sh). The tests start behind the licence check, on the engine Snmptrapmgr builds,
 * with the component receiving the events.
 */
public class SnmptrapmgrTest {

  private final BlockingQueue<SnmptrapmgrTrapEvent> traps = new ArrayBlockingQueue<SnmptrapmgrTrapEvent>(4);
  private final BlockingQueue<SnmptrapmgrInformRequestEvent> informs =
      new ArrayBlockingQueue<SnmptrapmgrInformRequestEvent>(4);
  private final BlockingQueue<SnmptrapmgrCacheEntryEvent> cacheEntries =
      new ArrayBlockingQueue<SnmptrapmgrCacheEntryEvent>(4);
  private final Snmptrapmgr mgr = new Snmptrapmgr();
  private SnmpCacheEventForwarder engine;

  @Before
  public void start() throws Exception {
    mgr.addSnmptrapmgrEventListener(new DefaultSnmptrapmgrEventListener() {
      public void trap(SnmptrapmgrTrapEvent e) {
        traps.offer(e);
      }
      public void informRequest(SnmptrapmgrInformRequestEvent e) {
        e.respond = true;
        informs.offer(e);
      }
      public void cacheEntry(SnmptrapmgrCacheEntryEvent e) {
        cacheEntries.offer(e);
      }
    });
    engine = new SnmpCacheEventForwarder(mgr, mgr);
    engine.setLocalHost("127.0.0.1");
    engine.setLocalPort(0);
    engine.setActive(true);
  }

  @After
  public void stop() {
    engine.setActive(false);
  }

  /** Runs a net-snmp tool against the engine's port, given as "%". */
  private void run(String... command) throws Exception {
    List<String> args = new ArrayList<String>(Arrays.asList(command));
    args.set(args.indexOf("%"), "127.0.0.1:" + engine.getLocalPort());
    assertEquals(0, new ProcessBuilder(args).inheritIO().start().waitFor());
  }

  private SnmptrapmgrTrapEvent nextTrap() throws Exception {
    SnmptrapmgrTrapEvent e = traps.poll(10, TimeUnit.SECONDS);
    assertNotNull("no trap event", e);
    return e;
  }

  /** showCache's step behind the check: each cached engine and user comes out as a CacheEntry. */
  @Test
  public void showCacheGivesTheEngineBootsTimeAndUser() throws Exception {
    engine.addEngine("engine-1".getBytes(), 3, 100);
    engine.addUser("alice", "engine-1".getBytes(), 1, "authpass1", 1, "privpass1");
    engine.resyncEngines();
    SnmptrapmgrCacheEntryEvent e = cacheEntries.poll(10, TimeUnit.SECONDS);
    assertNotNull("no cache entry event", e);
    assertEquals("alice", e.user);
    assertEquals(3, e.engineBoots);
    assertTrue("engine time " + e.engineTime, e.engineTime >= 100 && e.engineTime < 200);
  }

  @Test
  public void v2cTrapFromSnmptrapFiresTrapEvent() throws Exception {
    run("snmptrap", "-v2c", "-c", "public", "%", "", "1.3.6.1.6.3.1.1.5.3");
    SnmptrapmgrTrapEvent e = nextTrap();
    assertEquals("1.3.6.1.6.3.1.1.5.3", e.trapOID);
    assertEquals("public", e.community);
  }

  @Test
  public void v1TrapFromSnmptrapFiresTrapEvent() throws Exception {
    run("snmptrap", "-v1", "-c", "public", "%", "1.3.6.1.4.1.99999", "127.0.0.1", "6", "17", "");
    SnmptrapmgrTrapEvent e = nextTrap();
    // A v1 trap's OID is its enterprise followed by the generic and specific numbers.
    assertEquals("1.3.6.1.4.1.99999.6.17", e.trapOID);
    assertEquals(1, e.SNMPVersion);
  }

  /** The engine learns snmptrap's engine id, boots and time (-Z) and its user, as addEngine/addUser. */
  @Test
  public void v3AuthPrivTrapFromSnmptrapFiresTrapEvent() throws Exception {
    byte[] engineId = {(byte) 0x80, 0, 0, 0, 1, 2, 3, 4};
    engine.addEngine(engineId, 1, 100);
    engine.addUser("trapuser", engineId, 1, "trapuserauth", 1, "trapuserpriv");
    run("snmptrap", "-v3", "-e", "0x8000000001020304", "-Z", "1,100", "-u", "trapuser", "-l", "authPriv", "-a", "MD5", "-A",
        "trapuserauth", "-x", "DES", "-X", "trapuserpriv", "%", "", "1.3.6.1.6.3.1.1.5.3");
    SnmptrapmgrTrapEvent e = nextTrap();
    assertEquals("1.3.6.1.6.3.1.1.5.3", e.trapOID);
    assertEquals("trapuser", e.user);
    assertEquals(2, e.securityLevel);
  }

  @Test
  public void informFromSnmpinformIsAnswered() throws Exception {
    // snmpinform exits 0 only once the listener's answer (respond = true) came back.
    run("snmpinform", "-v2c", "-c", "public", "-r0", "-t5", "%", "", "1.3.6.1.6.3.1.1.5.3");
    SnmptrapmgrInformRequestEvent e = informs.poll(10, TimeUnit.SECONDS);
    assertNotNull("no inform event", e);
    assertEquals("public", e.community);
  }
}
