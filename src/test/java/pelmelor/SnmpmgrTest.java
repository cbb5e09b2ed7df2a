package pelmelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import EvdeRia.SnmpEventForwarder;
import EvdeRia.SnmpException;
import EvdeRia.SnmpValue;
import org.junit.Test;

/**
 * Snmpmgr's jobs against Debian's snmpd on 127.0.0.1:16161 (.ci/peers/snmp.sh). The tests start
 * behind the licence check: they drive the engine Snmpmgr hands its calls to, built as Snmpmgr
 * builds it, with the component itself receiving the events.
 */
public class SnmpmgrTest {

  private static final String LOCATION = "1.3.6.1.2.1.1.6.0";

  static class Recorder extends DefaultSnmpmgrEventListener {
    int responses;
    int lastErrorStatus = -1;
    String trapOid;

    public void response(SnmpmgrResponseEvent e) {
      responses++;
      lastErrorStatus = e.errorStatus;
    }

    public void trap(SnmpmgrTrapEvent e) {
      trapOid = e.trapOID;
    }
  }

  private final Snmpmgr mgr = new Snmpmgr();
  private final Recorder recorder = new Recorder();

  private SnmpEventForwarder engine(int version) throws Exception {
    mgr.addSnmpmgrEventListener(recorder);
    SnmpEventForwarder engine = new SnmpEventForwarder(mgr, mgr);
    engine.setAddress("127.0.0.1");
    engine.setPort(16161);
    engine.setTimeout(5);
    engine.setSnmpVersion(version);
    return engine;
  }

  @Test
  public void getV2cReturnsTheValueAndFiresResponse() throws Exception {
    SnmpEventForwarder engine = engine(2);
    engine.varBinds.add(new SnmpValue(LOCATION));
    engine.get();
    assertEquals("loopback-test", engine.getValue(LOCATION));
    assertEquals(1, recorder.responses);
    assertEquals(0, recorder.lastErrorStatus);
  }

  @Test
  public void walkV1CollectsTheSystemGroup() throws Exception {
    SnmpEventForwarder engine = engine(1);
    engine.collectSubtree("1.3.6.1.2.1.1");
    assertTrue(engine.varBinds.size() >= 5);
    assertEquals("loopback-test", engine.getValue(LOCATION));
  }

  @Test
  public void getV3AuthPrivAfterDiscovery() throws Exception {
    SnmpEventForwarder engine = engine(3);
    engine.setUserName("tester");
    engine.setAuthProtocol(1);
    engine.setAuthPassword("testerauth");
    engine.setEncryptionAlgorithm(1);
    engine.setPrivPassword("testerpriv");
    engine.startDiscovery();
    engine.varBinds.add(new SnmpValue(LOCATION));
    engine.get();
    assertEquals("loopback-test", engine.getValue(LOCATION));
  }

  @Test
  public void getBulkV2cReturnsTheRepetitions() throws Exception {
    SnmpEventForwarder engine = engine(2);
    engine.varBinds.add(new SnmpValue("1.3.6.1.2.1.1.4"));
    engine.sendInform(0, 3);
    assertEquals(3, engine.varBinds.size());
    assertEquals("loopback-test", engine.getValue(LOCATION));
  }

  @Test
  public void getBulkWithTheSetRepetitionsSendsABulkRequest() throws Exception {
    SnmpEventForwarder engine = engine(2);
    engine.varBinds.add(new SnmpValue("1.3.6.1.2.1.1.4"));
    engine.outgoing.maxRepetitions = 3;
    engine.getBulk();
    assertEquals(3, engine.varBinds.size());
    assertEquals("loopback-test", engine.getValue(LOCATION));
  }

  @Test
  public void setV2cWritesSysNameWithTheWriteCommunity() throws Exception {
    SnmpEventForwarder engine = engine(2);
    engine.setCommunity("private");
    String name = "sn-" + System.nanoTime();
    engine.varBinds.add(new SnmpValue("1.3.6.1.2.1.1.5.0", name.getBytes("US-ASCII"), SnmpValue.OCTET_STRING));
    engine.set();
    assertEquals(0, recorder.lastErrorStatus);
    engine.setCommunity("public");
    engine.varBinds.clear();
    engine.varBinds.add(new SnmpValue("1.3.6.1.2.1.1.5.0"));
    engine.get();
    assertEquals(name, engine.getValue("1.3.6.1.2.1.1.5.0"));
  }

  @Test
  public void missingOidV1ReportsNoSuchName() throws Exception {
    SnmpEventForwarder engine = engine(1);
    engine.varBinds.add(new SnmpValue("1.3.6.1.2.1.1.99.0"));
    engine.get();
    assertEquals(2, engine.getErrorStatus());
    assertEquals(2, recorder.lastErrorStatus);
  }

  @Test
  public void badOidLeavesTheEngineReadyForTheNextGet() throws Exception {
    SnmpEventForwarder engine = engine(2);
    engine.varBinds.add(new SnmpValue("1.3.6.1.2.1.1.x.0"));
    try {
      engine.get();
      fail("a bad OID must be refused");
    } catch (SnmpException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("Invalid OID"));
    }
    engine.varBinds.clear();
    engine.varBinds.add(new SnmpValue(LOCATION));
    engine.get();
    assertEquals("loopback-test", engine.getValue(LOCATION));
  }

  @Test
  public void trapFromSnmptrapFiresTrapEvent() throws Exception {
    SnmpEventForwarder engine = engine(2);
    engine.setLocalHost("127.0.0.1");
    engine.setLocalPort(0);
    engine.setActive(true);
    try {
      Process p = new ProcessBuilder("snmptrap", "-v2c", "-c", "public", "127.0.0.1:" + engine.getLocalPort(), "",
          "1.3.6.1.6.3.1.1.5.4").inheritIO().start();
      assertEquals(0, p.waitFor());
      for (int i = 0; i < 100 && recorder.trapOid == null; i++) {
        engine.doEvents();
        Thread.sleep(50);
      }
      assertEquals("1.3.6.1.6.3.1.1.5.4", recorder.trapOid);
    } finally {
      engine.setActive(false);
    }
  }

  @Test
  public void wrongCommunityTimesOut() throws Exception {
    SnmpEventForwarder engine = engine(2);
    engine.setCommunity("wrong");
    engine.setTimeout(1);
    engine.varBinds.add(new SnmpValue(LOCATION));
    try {
      engine.get();
      fail("no answer expected");
    } catch (SnmpException e) {
      assertEquals(201, e.errorCode);
    }
  }

  @Test
  public void splitWithTrimmingTrimsTheLastPieceToo() {
    assertEquals("[a, b, c]",
        java.util.Arrays.toString(EvdeRia.ByteUtils.splitStringTrimmed(" a , b , c ", ",", true)));
    assertEquals("[a, b]",
        java.util.Arrays.toString(EvdeRia.ByteUtils.splitStringTrimmed(" a , b , ", ",", true)));
  }

  @Test
  public void componentRefusesWithoutLicence() {
    try {
      new Snmpmgr().sendGetRequest();
      fail("the licence check must refuse");
    } catch (Exception e) {
      assertTrue(e.getMessage(), e.getMessage().contains("valid license"));
    }
  }
}
