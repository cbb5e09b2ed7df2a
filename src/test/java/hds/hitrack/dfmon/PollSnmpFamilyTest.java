package hds.hitrack.dfmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import EvdeRia.SnmpEventForwarder;
import EvdeRia.SnmpValue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A Cisco family poll against Debian's snmpd (SnmpFamilyPoll; besides the standard MIBs its
 * configuration overrides one ENTITY-MIB chassis row, index 1, and that row's
 * CISCO-ENTITY-FRU-CONTROL-MIB status).
 */
public class PollSnmpFamilyTest
{
   @BeforeClass
   public static void startMonitor() throws Exception
   {
      WebTestSupport.start();
   }

   @Test
   public void snmpdsOwnSysObjectIdIsNoCiscoSwitch() throws Exception
   {
      FibreDevice device = new FibreDevice("mds8", "Lab", "SN8", "WEBTEST", "127.0.0.1", "", "none");
      device.setTypeFlags(32);
      SnmpEventForwarder engine = new SnmpFamilyPoll().engine;
      engine.varBinds.add(new SnmpValue(device.getMibWalkStart()));
      engine.getNext();
      SnmpValue answer = (SnmpValue) engine.varBinds.get(0);
      assertEquals("1.3.6.1.2.1.1.2.0", answer.oid);
      assertFalse(device.detectType(new String(answer.value)));
      assertNull(device.getSystemData());
   }

   @Test
   public void aCiscoPollStoresTheStandInsChassisEntity() throws Exception
   {
      FibreDevice device = new FibreDevice("mds9", "Lab", "SN9", "WEBTEST", "127.0.0.1", "", "none");
      device.setTypeFlags(32);
      assertTrue(device.detectType("1.3.6.1.4.1.9.12.3.1.3.840"));
      CiscoSys sys = (CiscoSys) device.getSystemData();
      sys.setListener(new DevicePoller(9));
      SnmpFamilyPoll poll = new SnmpFamilyPoll();
      assertEquals(PollResult.allDone, poll.run(sys, 50));
      // entity discovery, the row's 14 columns, discovery end, FRU walk (2), port discovery (1)
      assertEquals(7, poll.requests);

      // One entity row, index 1, stored under the system record with snmpd's values.
      Integer[] entities = sys.getSubObjectKeys(CiscoSys.ENTITY_STATE_ENTITY, true);
      assertEquals(1, entities.length);
      assertEquals(Integer.valueOf(1), entities[0]);
      EntityMib chassis = (EntityMib) sys.getSubObject(CiscoSys.ENTITY_STATE_ENTITY, 1);
      // the row has its own data-store record, pointing at the system record's
      assertTrue(chassis.getAddress() > 0);
      assertEquals(Long.toString(sys.getAddress()), chassis.fieldToString(0));
      assertEquals("1", chassis.fieldToString(2));
      assertEquals("Chassis", chassis.fieldToString(3));
      assertEquals("yes", chassis.fieldToString(4));
      assertEquals("Supported", chassis.fieldToString(5));
      assertEquals("MDS 9148 chassis", chassis.fieldToString(7));
      assertEquals("Chassis-1", chassis.fieldToString(8));
      assertEquals("JAF1234ABCD", chassis.fieldToString(12));
      assertEquals("Cisco Systems, Inc.", chassis.fieldToString(13));
      assertEquals("DS-C9148-K9", chassis.fieldToString(14));
      // No ports (snmpd has no CISCO port table).
      assertEquals(0, sys.getSubObjectKeys(1, false).length);

      // The system record takes model and serial number from the chassis entity; the device's
      // serial field follows.
      sys.collectRows(device);
      assertEquals("DS-C9148-K9", sys.describeField(-2));
      assertEquals("JAF1234ABCD", sys.describeField(-3));
      assertEquals("JAF1234ABCD", device.getField(2));
   }
}
