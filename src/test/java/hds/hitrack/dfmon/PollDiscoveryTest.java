package hds.hitrack.dfmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A Cisco switch poll fed what the SNMP engine answers: the discovery steps run in their order
 * (entities, FRUs, ports), each discovered row is stored, and the walk ends when the port table does.
 */
public class PollDiscoveryTest
{
   @BeforeClass
   public static void startMonitor() throws Exception
   {
      WebTestSupport.start();
   }

   private static PollResult answer(SnmpDevice sys, String oid, String value)
   {
      return sys.processResponse(oid, value.getBytes());
   }

   @Test
   public void entitiesThenPortsAreDiscoveredAndStored()
   {
      FibreDevice device = new FibreDevice("mds3", "Lab", "SN3", "WEBTEST", "127.0.0.1", "", "none");
      device.setTypeFlags(32);
      assertTrue(device.detectType("1.3.6.1.4.1.9.12.3.1.3.840"));
      CiscoSys sys = (CiscoSys) device.getSystemData();
      sys.setListener(new DevicePoller(3));

      String entity = EntityMib.entityRecord.getPathString();
      assertEquals(PollResult.carryOn, answer(sys, entity + ".2.22", "Supervisor Module"));
      assertEquals(PollResult.carryOn, answer(sys, entity + ".7.22", "slot1"));
      EntityMib module = (EntityMib) sys.getSubObject(0, 22);
      assertNotNull(module);
      assertEquals("Supervisor Module", module.fieldToString(EntityMib.slotDescription));

      // Past the entity table: no sensors were found, so the FRU walk starts, and an answer past
      // the FRU subtree moves on to the ports.
      assertEquals(PollResult.carryOn, answer(sys, "1.3.6.1.2.1.48.1.1", "x"));
      assertEquals(PollResult.carryOn, answer(sys, "1.3.6.1.2.1.48.1.2", "x"));
      // The module's FRU power status 12 (on, inline power failed) takes the name one entry higher.
      String fru = CiscoMdsFru.ENTITY_CLASS_CHILD.getPathString();
      assertEquals(PollResult.carryOn, answer(sys, fru + ".2.22", "12"));
      assertEquals("On, Inline Power Fail", module.getComponent(false).fieldToString(CiscoMdsFru.FRU_OPER_INDEX));
      assertEquals(PollResult.carryOn, answer(sys, "1.3.6.1.6.1.1", "x"));

      String port = CiscoPortRecord.PORT_ENTRY.getPathString();
      assertEquals(PollResult.carryOn, answer(sys, port + ".2.7", "1"));
      assertEquals(PollResult.carryOn, answer(sys, port + ".5.7", "29"));
      CiscoPortRecord record = (CiscoPortRecord) sys.getSubObject(1, 7);
      assertNotNull(record);
      assertEquals(29, record.getFieldValue(5));

      // An answer that is no longer a later port row ends the poll.
      answer(sys, port + ".27.7", "last");
      assertEquals(PollResult.allDone, answer(sys, port + ".2.3", "1"));
   }

   @Test
   public void aSoftwareDeviceIsScheduledByItsPollGroup() throws Exception
   {
      HdiDevice hdi = new HdiDevice("hdi1", "Lab", "WEBTEST", "127.0.0.1", "");
      PollGroup.initInstances();
      try {
         // The software group (WCTL) takes it at its first device scan and sets its next poll.
         long end = System.currentTimeMillis() + 10000;
         while (hdi.currentStatus.getNextStartTime() == 0 && System.currentTimeMillis() < end)
            Thread.sleep(50);
         assertTrue(hdi.currentStatus.getNextStartTime() > 0);
      } finally {
         PollGroup.disableAll();
      }
   }
}
