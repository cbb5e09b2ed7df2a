package hds.hitrack.dfmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Polls of the Brocade and McData switch families against Debian's snmpd (SnmpFamilyPoll; stand-in
 * data in stubs/devices/snmp/brocade.conf and mcdata.conf), each on a device whose type is
 * confirmed as the poller does it (detectType on the device's sysObjectID).
 */
public class PollSwitchFamiliesTest
{
   private static String cookie;

   @BeforeClass
   public static void startMonitor() throws Exception
   {
      WebTestSupport.start();
      cookie = WebTestSupport.logon("Administrator", "acme");
   }

   @Test
   public void aBrocadePollStoresTheSwitchItsSensorsFrusAndPorts() throws Exception
   {
      FibreDevice device = SnmpFamilyPoll.confirmed("bd1", "", FibreDevice.DEVICE_TYPE_16, "1.3.6.1.4.1.1588.2.1.1.1");
      BrocadeSystem sys = (BrocadeSystem) device.getSystemData();
      sys.setListener(new DevicePoller(21));
      assertEquals(PollResult.allDone, new SnmpFamilyPoll().run(sys, 50));

      // model code 62 of the FC-MGMT revision row, then the switch's own values
      assertEquals("DCX", sys.describeField(-2));
      assertEquals("v6.4.1b", sys.describeField(BrocadeSystem.FIRMWARE_VERSION));
      assertEquals("Online", sys.describeField(BrocadeSystem.OPER_STATUS));
      assertEquals("Ok", sys.describeField(BrocadeSystem.DIAG_RESULT));

      assertEquals(2, sys.getSubObjectKeys(BrocadeSystem.MODE_SENSORS, true).length);
      FibreSubObject fan = sys.getSubObject(BrocadeSystem.MODE_SENSORS, 2);
      assertTrue(fan.getAddress() > 0);
      assertEquals("Fan", fan.fieldToString(BrocadeSensor.FIELD_TYPE));
      assertEquals("FAN #1", fan.fieldToString(BrocadeSensor.FIELD_INFO));
      FibreSubObject fru = sys.getSubObject(BrocadeSystem.MODE_FRUS, 1);
      assertTrue(fru.getAddress() > 0);
      assertEquals("60-0000213-02", fru.fieldToString(BrocadeFru.PART_NUMBER_INDEX));
      assertEquals(2, sys.getSubObjectKeys(BrocadeSystem.MODE_PORTS, true).length);
      FibreSubObject port = sys.getSubObject(BrocadeSystem.MODE_PORTS, 2);
      assertTrue(port.getAddress() > 0);
      assertEquals("No Light", port.fieldToString(BrocadePortRecord.PHYSICAL_STATE_FIELD));

      // An offline port is no error; the device takes the switch's serial number.
      assertEquals(0, sys.collectRows(device).errorCount);
      assertEquals("BRX0612K03A", device.getField(2));
      device.setDate2(8);   // the poller's mark of a poll that ended allDone
      String page = WebTestSupport.get("/CGI-BROCADEDISPLAY?ref=" + device.getAddress(), cookie);
      assertTrue(page, page.contains("Brocade Device Display") && page.contains("FAN #1"));
   }

   @Test
   public void anEf6000PollStoresTheSwitchItsFrusAndPorts() throws Exception
   {
      // defined as "McData Switch or Director"; the sysObjectID makes it an Ef6000
      FibreDevice device = SnmpFamilyPoll.confirmed("mcd1", "", FibreDevice.DEVICE_TYPE_832, "1.3.6.1.4.1.289.2.1.1.2");
      Ef6000Sys sys = (Ef6000Sys) device.getSystemData();
      sys.setListener(new DevicePoller(22));
      assertEquals(PollResult.allDone, new SnmpFamilyPoll().run(sys, 50));

      assertEquals(2, sys.getProductType());
      assertEquals("ED-6064", sys.describeField(-2));
      assertEquals("Operational", sys.describeField(Ef6000Sys.INDEX_11));
      Integer[] frus = sys.getSubObjectKeys(0, true);
      assertEquals(2, frus.length);
      FibreSubObject fan = sys.getSubObject(0, Ef6000Fru.packKey(2, Ef6000Fru.TYPE_FAN, 1));
      assertTrue(fan.getAddress() > 0);
      assertEquals("Fan", fan.fieldToString(2));
      assertEquals("FN0411A0732", fan.fieldToString(6));
      assertEquals(2, sys.getSubObjectKeys(1, true).length);
      FibreSubObject port = sys.getSubObject(1, 2);
      assertTrue(port.getAddress() > 0);
      assertEquals("Offline", port.fieldToString(Ef6000Port.OPER_STATUS_FIELD));

      assertEquals(0, sys.collectRows(device).errorCount);
      assertEquals("MCD6064A117", device.getField(2));
      device.setDate2(8);
      String page = WebTestSupport.get("/CGI-MCDDISPLAY?ref=" + device.getAddress(), cookie);
      assertTrue(page, page.contains("McData Device Display") && page.contains("FN0411A0732"));
   }

   @Test
   public void anEosPollStoresTheSwitchItsSensorBoardAndPorts() throws Exception
   {
      FibreDevice device = SnmpFamilyPoll.confirmed("eos1", "", FibreDevice.DEVICE_TYPE_832, "1.3.6.1.4.1.289.2.2.1.2.2");
      McDataEosSys sys = (McDataEosSys) device.getSystemData();
      sys.setListener(new DevicePoller(23));
      assertEquals(PollResult.allDone, new SnmpFamilyPoll().run(sys, 50));

      assertEquals("Intrepid 10000", sys.describeField(-2));
      assertEquals("i10k-lab", sys.describeField(12));
      assertEquals("Operational", sys.describeField(11));
      FibreSubObject sensor = sys.getSubObject(McDataEosSys.LEVEL_0, McdEosBoardTemp.pack(new int[] { 3, 1, 1 }));
      assertTrue(sensor.getAddress() > 0);
      assertEquals("Nominal", sensor.fieldToString(2));
      assertEquals("41", sensor.fieldToString(3));
      FibreSubObject board = sys.getSubObject(McDataEosSys.LEVEL_2, McdEosBoard.packIndex(new int[] { 3, 1 }));
      assertTrue(board.getAddress() > 0);
      assertEquals("Control Processor", board.fieldToString(McdEosBoard.FIELD_DESCRIPTION));
      assertEquals(2, sys.getSubObjectKeys(McDataEosSys.LEVEL_3, true).length);
      FibreSubObject port = sys.getSubObject(McDataEosSys.LEVEL_3, 2);
      assertTrue(port.getAddress() > 0);
      assertEquals("Optics Not Present", port.fieldToString(McdEosPort.STATUS_FIELD));

      sys.collectRows(device);
      assertEquals("I10K0731A2", device.getField(2));
      device.setDate2(8);
      String page = WebTestSupport.get("/CGI-MCDEOSDISPLAY?ref=" + device.getAddress(), cookie);
      assertTrue(page, page.contains("McData E/OSn Device Display") && page.contains("Control Processor"));
   }

   @Test
   public void anEosFruIsReportedAtThePositionOfItsLabel() throws Exception
   {
      FibreDevice device = SnmpFamilyPoll.confirmed("eos2", "", FibreDevice.DEVICE_TYPE_832, "1.3.6.1.4.1.289.2.2.1.2.2");
      McdEosFru fru = new McdEosFru(McdEosFru.pack(new int[] { 9, 2 }), device.getSystemData().getAddress());
      assertEquals("FRU [9, 1]", fru.toString());
      assertEquals("<Fru Code=\"Power Supply\" Position=\"1\">", new String(fru.toBytes()).split("\r\n")[0]);
      fru.resolveParent();
      device.setDate2(8);
      String page = WebTestSupport.get("/CGI-MCDEOSDISPLAY?ref=" + device.getAddress(), cookie);
      assertTrue(page, page.contains("Power Supply [1]"));
   }

   @Test
   public void aNishanPollStoresTheSwitchItsSensorsCardAndPorts() throws Exception
   {
      FibreDevice device = SnmpFamilyPoll.confirmed("ips1", "", FibreDevice.DEVICE_TYPE_832, "1.3.6.1.4.1.4369.1.3.2.1.2");
      McdIpsSysRecord sys = (McdIpsSysRecord) device.getSystemData();
      sys.setListener(new DevicePoller(24));
      assertEquals(PollResult.allDone, new SnmpFamilyPoll().run(sys, 80));

      // snmpd's own sysObjectID names no IPS model
      assertEquals("Unknown", sys.describeField(-2));
      assertEquals("38", sys.describeField(McdIpsSysRecord.FIELD_TEMPERATURE));
      assertEquals("P2", sys.describeField(McdIpsSysRecord.FIELD_CHASSIS_TYPE));
      FibreSubObject voltage = sys.getSubObject(McdIpsSysRecord.KIND_VOLTAGE, 1);
      assertTrue(voltage.getAddress() > 0);
      assertEquals("3.3V rail", voltage.fieldToString(VoltageSensor.DESCRIPTION));
      assertEquals(2, sys.getSubObjectKeys(McdIpsSysRecord.KIND_FAN, true).length);
      assertEquals("Fan 2", sys.getSubObject(McdIpsSysRecord.KIND_FAN, 2).fieldToString(2));
      assertEquals("Up", sys.getSubObject(McdIpsSysRecord.KIND_PS, 1).fieldToString(2));
      FibreSubObject card = sys.getSubObject(McdIpsSysRecord.KIND_CARD, 1);
      assertTrue(card.getAddress() > 0);
      assertEquals("CB0417A03", card.fieldToString(McDataCard.slotSerial));
      assertEquals(2, sys.getSubObjectKeys(McdIpsSysRecord.KIND_PORT, true).length);
      FibreSubObject port = sys.getSubObject(McdIpsSysRecord.KIND_PORT, 2);
      assertTrue(port.getAddress() > 0);
      assertEquals("No Signal", port.fieldToString(McDataPort.operStatusField));

      sys.collectRows(device);
      assertEquals("IPS3300-0419", device.getField(2));
      device.setDate2(8);
      String page = WebTestSupport.get("/CGI-MCDNISHANDISPLAY?ref=" + device.getAddress(), cookie);
      assertTrue(page, page.contains("McData IPS Display") && page.contains("CB0417A03"));
   }
}
