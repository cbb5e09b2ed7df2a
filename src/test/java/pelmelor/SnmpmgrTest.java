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

    public void response(SnmpmgrResponseEvent e) {
      responses++;
      lastErrorStatus = e.errorStatus;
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
  public void componentRefusesWithoutLicence() {
    try {
      new Snmpmgr().sendGetRequest();
      fail("the licence check must refuse");
    } catch (Exception e) {
      assertTrue(e.getMessage(), e.getMessage().contains("valid license"));
    }
  }
}
