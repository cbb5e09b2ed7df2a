package pelmelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import EvdeRia.SnmpTrapNotifier;
import EvdeRia.SnmpValue;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Snmpagent answers Debian's snmpget, snmpwalk and snmpset (package snmp, .ci/peers/snmp.sh) with the
 * values its listener gives in the events. The tests start behind the licence check, on the engine
 * Snmpagent builds, with the component receiving the events.
 */
public class SnmpagentTest {

  private static final String BASE = "1.3.6.1.4.1.99999.";
  /** The listener's objects, keyed so that the TreeMap keeps OID order for these two-digit arcs. */
  private final TreeMap<String, String> objects = new TreeMap<String, String>();
  private final Snmpagent agent = new Snmpagent();
  private SnmpTrapNotifier engine;

  @Before
  public void start() throws Exception {
    objects.put(BASE + "1.0", "alpha");
    objects.put(BASE + "2.0", "beta");
    agent.addSnmpagentEventListener(new DefaultSnmpagentEventListener() {
      public void getRequest(SnmpagentGetRequestEvent e) {
        SnmpValue v = (SnmpValue) engine.varBinds.get(0);
        v.type = SnmpValue.OCTET_STRING;
        v.setValue(objects.get(v.oid).getBytes());
        e.respond = true;
      }

      public void getNextRequest(SnmpagentGetNextRequestEvent e) {
        SnmpValue v = (SnmpValue) engine.varBinds.get(0);
        Map.Entry<String, String> next = objects.higherEntry(v.oid);
        if (next == null) {
          v.type = SnmpValue.END_OF_MIB_VIEW;
          v.setValue(new byte[0]);
        } else {
          v.setOid(next.getKey());
          v.type = SnmpValue.OCTET_STRING;
          v.setValue(next.getValue().getBytes());
        }
        e.respond = true;
      }

      public void getBulkRequest(SnmpagentGetBulkRequestEvent e) {
        String oid = ((SnmpValue) engine.varBinds.get(0)).oid;
        engine.varBinds.clear();
        for (Map.Entry<String, String> next : objects.tailMap(oid, false).entrySet()) {
          if (engine.varBinds.size() == e.maxRepetitions) break;
          SnmpValue v = new SnmpValue(next.getKey());
          v.type = SnmpValue.OCTET_STRING;
          v.setValue(next.getValue().getBytes());
          engine.varBinds.add(v);
        }
        e.respond = true;
      }

      public void setRequest(SnmpagentSetRequestEvent e) {
        SnmpValue v = (SnmpValue) engine.varBinds.get(0);
        objects.put(v.oid, new String(v.value));
        e.respond = true;
      }
    });
    engine = new SnmpTrapNotifier(agent, agent);
    engine.setSnmpVersion(2);
    engine.setLocalHost("127.0.0.1");
    engine.setLocalPort(0);
    engine.setActive(true);
  }

  @After
  public void stop() {
    engine.setActive(false);
  }

  private String run(String... command) throws Exception {
    Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
    InputStream in = p.getInputStream();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int b; (b = in.read()) != -1;) {
      out.write(b);
    }
    assertEquals(out.toString(), 0, p.waitFor());
    return out.toString().trim();
  }

  @Test
  public void answersSnmpgetWithTheListenersValue() throws Exception {
    assertEquals("beta", run("snmpget", "-v2c", "-c", "public", "-r0", "-t5", "-Oqv",
        "127.0.0.1:" + engine.getLocalPort(), BASE + "2.0").replace("\"", ""));
  }

  @Test
  public void answersSnmpwalkThroughGetNext() throws Exception {
    // snmpwalk ends at the listener's endOfMibView, which it prints as a last line.
    String walk = run("snmpwalk", "-v2c", "-c", "public", "-r0", "-t5", "-Ofnq", "127.0.0.1:" + engine.getLocalPort(),
            "1.3.6.1.4.1.99999");
    assertTrue(walk, walk.startsWith(".1.3.6.1.4.1.99999.1.0 \"alpha\"\n.1.3.6.1.4.1.99999.2.0 \"beta\"\n"));
  }

  @Test
  public void answersSnmpbulkgetWithTheListenersRows() throws Exception {
    assertEquals(".1.3.6.1.4.1.99999.1.0 \"alpha\"\n.1.3.6.1.4.1.99999.2.0 \"beta\"", run("snmpbulkget", "-v2c", "-c",
        "public", "-r0", "-t5", "-Cn0", "-Cr2", "-Ofnq", "127.0.0.1:" + engine.getLocalPort(), "1.3.6.1.4.1.99999"));
  }

  @Test
  public void snmpsetReachesTheListener() throws Exception {
    run("snmpset", "-v2c", "-c", "private", "-r0", "-t5", "127.0.0.1:" + engine.getLocalPort(), BASE + "1.0", "s",
        "gamma");
    assertEquals("gamma", objects.get(BASE + "1.0"));
  }

  @Test
  public void sendsATrapThatSnmptrapdLogs() throws Exception {
    File log = new File("/tmp/snmptrapd.log");
    String specific = "99999.0." + (System.nanoTime() % 100000);
    engine.setCommunity("public");
    engine.getConfigValue("TrapPort=16162");
    engine.sendTrap("127.0.0.1", "1.3.6.1.4.1." + specific);
    for (int i = 0; i < 100 && !new String(Files.readAllBytes(log.toPath())).contains(specific); i++) {
      Thread.sleep(50);
    }
    assertTrue(new String(Files.readAllBytes(log.toPath())).contains(specific));
  }
}
