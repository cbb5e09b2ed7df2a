package hds.hitrack.dfmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * One poll of the Adic tape library and of the Benning UPS against Debian's snmpd serving the
 * stand-in data of stubs/devices/snmp/adic.conf and benning.conf (SnmpFamilyPoll: behind
 * Snmpmgr's licence check), then the family's display page.
 */
public class PollAdicBenningTest
{
   private static String cookie;

   @BeforeClass
   public static void startMonitor() throws Exception
   {
      WebTestSupport.start();
      cookie = WebTestSupport.logon("Administrator", "acme");
   }

   private static String page(String cgi, FibreDevice device) throws Exception
   {
      return WebTestSupport.get("/" + cgi + "?ref=" + device.getAddress(), cookie);
   }

   @Test
   public void anAdicPollStoresTheLibraryItsDrivesAndPartition() throws Exception
   {
      FibreDevice device = SnmpFamilyPoll.confirmed("i500", "", FibreDevice.DEVICE_TYPE_96, "1.3.6.1.4.1.3764.1.10.1");
      AdicSys sys = (AdicSys) device.getSystemData();
      ReportTrigger report = SnmpFamilyPoll.pollToEnd(device, 40);
      // the stand-in's second drive reports its RAS status as failed: the poll's one error
      assertEquals(1, report.errorCount);
      assertEquals("i500 Library", sys.describeField(-2));
      assertEquals("Good", sys.describeField(AdicSys.idxInformationalStatus));
      assertEquals("Warning", sys.describeField(AdicSys.idx20));
      assertEquals("LIB500A0042", device.getField(2));

      assertEquals(2, sys.getSubObjectKeys(0, true).length);
      FibreSubObject drive = sys.getSubObject(0, 2);
      assertTrue(drive.getAddress() > 0);
      assertEquals(Long.toString(sys.getAddress()), drive.fieldToString(AdicDrive.PARENT_ADDRESS));
      assertEquals("DRV0100002", drive.fieldToString(AdicDrive.SERIAL_NUMBER));
      assertEquals("Offline", drive.fieldToString(AdicDrive.STATUS));
      assertEquals("Failed", drive.fieldToString(AdicDrive.RAS_STATUS));
      assertEquals("877", drive.fieldToString(AdicDrive.DRIVE_LOADS));
      assertEquals(1, sys.getSubObjectKeys(1, true).length);
      FibreSubObject partition = sys.getSubObject(1, 1);
      assertTrue(partition.getAddress() > 0);
      assertEquals("PART0042A", partition.fieldToString(AdicPartition.IDX_SERIAL));
      assertEquals("1", partition.fieldToString(AdicPartition.IDX_NEXT_CHANGER));

      String page = page("CGI-ADICDISPLAY", device);
      assertTrue(page, page.contains("Adic Library Display") && page.contains("Module 1 Bay 2"));
   }

   @Test
   public void aBenningPollStoresTheUpsItsBypassInverterAlarmAndAux() throws Exception
   {
      FibreDevice device = SnmpFamilyPoll.confirmed("ups1", "", FibreDevice.DEVICE_TYPE_160, "1.3.6.1.4.1.1356.1");
      BenningSys sys = (BenningSys) device.getSystemData();
      ReportTrigger report = SnmpFamilyPoll.pollToEnd(device, 40);
      // the inverter's fan fault and the external alarm are the poll's errors
      assertEquals("Inverter [1] Fault, Alarm [1] Description", report.text.toString());
      assertEquals(2, report.errorCount);
      assertEquals("UPS 10kVA", sys.describeField(-2));
      assertEquals("Normal", sys.describeField(BenningSys.FIELD_POWER_FAULT));
      assertEquals("25.3", sys.describeField(BenningSys.FIELD_POWER_TEMPERATURE));
      assertEquals("1.4.2", sys.describeField(BenningSys.FIELD_SNMP_AGENT_VERSION));
      assertEquals("BEN7700123", device.getField(2));

      // one row in each table, each its own data-store record under the system record
      for (int list = 0; list < 4; list++)
      {
         assertEquals(1, sys.getSubObjectKeys(list, true).length);
         FibreSubObject row = sys.getSubObject(list, 1);
         assertTrue(row.getAddress() > 0);
         assertEquals(Long.toString(sys.getAddress()), row.fieldToString(0));
      }
      FibreSubObject bypass = sys.getSubObject(BenningSys.LIST_BYPASS, 1);
      assertEquals("Mains Operation", bypass.fieldToString(BenningBypass.STATUS_FIELD));
      assertEquals("50.0", bypass.fieldToString(BenningBypass.FREQUENCY_FIELD));
      assertEquals("16", bypass.fieldToString(BenningBypass.BYPASS_ADDRESS_FIELD));
      FibreSubObject inverter = sys.getSubObject(BenningSys.LIST_INVERTER, 1);
      assertEquals("OverTemperature Fan", inverter.fieldToString(BenningInverter.FAULT));
      FibreSubObject alarm = sys.getSubObject(BenningSys.LIST_ALARM, 1);
      assertEquals("External", alarm.fieldToString(2));
      assertEquals("2026-12-16 22:10:05", alarm.fieldToString(3));
      assertEquals("24.5", sys.getSubObject(BenningSys.LIST_AUX, 1).fieldToString(BenningAuxRecord.VALUE_FIELD));

      String page = page("CGI-BENNINGDISPLAY", device);
      assertTrue(page, page.contains("Benning DC-AC Display") && page.contains("HW-B2"));
   }
}
