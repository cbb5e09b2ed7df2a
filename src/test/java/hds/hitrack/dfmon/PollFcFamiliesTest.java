package hds.hitrack.dfmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import EvdeRia.SnmpEventForwarder;
import EvdeRia.SnmpValue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Polls of the FC-MGMT families (Inrange FC9000, QLogic switch), the QLogic ISR router and the
 * NetApp filer against Debian's snmpd (SnmpFamilyPoll; stand-in data in stubs/devices/snmp/
 * fc.conf, qlogic.conf, netapp.conf), each on a device whose type is confirmed as the poller does
 * it (detectType on the device's sysObjectID); the generic switch and the MIB walk device, which
 * have no system record of their own.
 */
public class PollFcFamiliesTest
{
   private static String cookie;

   @BeforeClass
   public static void startMonitor() throws Exception
   {
      WebTestSupport.start();
      cookie = WebTestSupport.logon("Administrator", "acme");
   }

   /** A device of the given type whose sysObjectID confirms it, with its system record. */
   private static SnmpDevice confirmed(String name, int type, String sysObjectId)
   {
      return SnmpFamilyPoll.confirmed(name, name, type, sysObjectId).getSystemData();
   }

   private static FibreDevice deviceOf(SnmpDevice sys)
   {
      sys.findDevice();
      return sys.device;
   }

   @Test
   public void anInrangePollStoresTheConnectionUnitItsRevisionsAndSensors() throws Exception
   {
      FcConnUnit unit = (FcConnUnit) confirmed("fc9k1", FibreDevice.DEVICE_TYPE_48, "1.3.6.1.4.824.1");
      unit.setListener(new DevicePoller(11));
      SnmpFamilyPoll poll = new SnmpFamilyPoll();
      assertEquals(PollResult.allDone, poll.run(unit, 100));

      assertEquals("FCS 2400 Director", unit.describeField(4));
      assertEquals("FC24A0117", unit.describeField(5));
      assertEquals("Online", unit.describeField(12));
      assertEquals("Ok", unit.describeField(13));
      assertEquals("1 days, 01:00:00.00", unit.describeField(10));
      assertEquals("Inrange", unit.describeField(-1));

      Integer[] revisions = unit.getSubObjectKeys(0, true);
      assertEquals(2, revisions.length);
      FibreSubObject firmware = unit.getSubObject(0, 1);
      assertTrue(firmware.getAddress() > 0);
      assertEquals(Long.toString(unit.getAddress()), firmware.fieldToString(FcConnRevision.PARENT_ADDRESS_FIELD));
      assertEquals("5.1.2", firmware.fieldToString(FcConnRevision.REVISION_ID_FIELD));
      assertEquals("Boot PROM", unit.getSubObject(0, 2).fieldToString(FcConnRevision.DESCRIPTION_FIELD));

      assertEquals(2, unit.getSubObjectKeys(1, true).length);
      FibreSubObject fan = unit.getSubObject(1, 2);
      assertTrue(fan.getAddress() > 0);
      assertEquals("Fan 2", fan.fieldToString(FcConnSensor.NAME_FIELD));
      assertEquals("Failed", fan.fieldToString(FcConnSensor.STATUS_FIELD));
      assertEquals("Fan", fan.fieldToString(FcConnSensor.TYPE_FIELD));

      // The failed fan is the poll's one error; the device's serial is bytes 5..7 of the unit WWN.
      FibreDevice device = deviceOf(unit);
      ReportTrigger report = unit.collectRows(device);
      assertEquals(1, report.errorCount);
      assertEquals("010203", device.getField(2));

      device.setDate2(8);   // the poller's mark of a poll that ended allDone

      String page = WebTestSupport.get("/CGI-FCDISPLAY?ref=" + device.getAddress(), cookie);
      assertTrue(page, page.contains("Fibre Channel Device Display") && page.contains("Fan 2"));
   }

   @Test
   public void aQlogicIsrPollStoresTheSystemItsPortsAndSensors() throws Exception
   {
      QlogicIsrSysRecord isr = (QlogicIsrSysRecord) confirmed("isr1", FibreDevice.DEVICE_TYPE_560, "1.3.6.1.4.1.3873.1.9");
      isr.setListener(new DevicePoller(12));
      SnmpFamilyPoll poll = new SnmpFamilyPoll();
      assertEquals(PollResult.allDone, poll.run(isr, 100));
      // system request, then per table: discovery get-next + one get of the row's other columns
      assertEquals(16, poll.requests);
      assertEquals("ISR6142A0042", isr.describeField(QlogicIsrSysRecord.SERIAL_FIELD));
      assertEquals("2.4.3.2", isr.describeField(QlogicIsrSysRecord.SW_VERSION_FIELD));

      // sensors (0), network ports (1), FC ports (2): two rows each, each in the data store
      for (int slot = 0; slot < 3; slot++)
      {
         assertEquals(2, isr.getSubObjectKeys(slot, true).length);
         FibreSubObject row = isr.getSubObject(slot, 2);
         assertTrue(row.getAddress() > 0);
         assertEquals(Long.toString(isr.getAddress()), row.fieldToString(0));
      }
      assertEquals("Fan 1 Blade 1", isr.getSubObject(0, 2).fieldToString(QlogicIsrSensor.TYPE_FIELD));
      assertEquals("Normal", isr.getSubObject(0, 2).fieldToString(QlogicIsrSensor.STATE_FIELD));
      assertEquals("00:c0:dd:12:34:51", isr.getSubObject(1, 1).fieldToString(QlogicIsrNwPort.FIELD_MAC));
      assertEquals("Up", isr.getSubObject(2, 1).fieldToString(QlogicFcPort.FIELD_STATUS));
      assertEquals("Down", isr.getSubObject(2, 2).fieldToString(QlogicFcPort.FIELD_STATUS));

      // An up port is no problem, the down FC port is the one warning; the serial becomes the device's.
      FibreDevice device = deviceOf(isr);
      ReportTrigger report = isr.collectRows(device);
      assertEquals(0, report.errorCount);
      assertEquals(1, report.warningCount);
      assertEquals("ISR6142A0042", device.getField(2));

      device.setDate2(8);
      String page = WebTestSupport.get("/CGI-QISRDISPLAY?ref=" + device.getAddress(), cookie);
      assertTrue(page, page.contains("FC Port Table") && page.contains("<td class=statusGood>Up</td>")
            && page.contains("192.0.2.12"));
   }

   @Test
   public void aNetAppPollStoresTheFilersStatus() throws Exception
   {
      NetAppReport filer = (NetAppReport) confirmed("na1", FibreDevice.DEVICE_TYPE_80, "1.3.6.1.4.1.789.2.3");
      filer.setListener(new DevicePoller(13));
      SnmpFamilyPoll poll = new SnmpFamilyPoll();
      assertEquals(PollResult.allDone, poll.run(filer, 100));
      // the walk of enterprises.789 ends on the last autosupport scalar: one request per value
      assertEquals(29, poll.requests);
      assertEquals("FAS3140", filer.describeField(-2));
      assertEquals("3000012345", filer.describeField(NetAppReport.SERIAL));
      assertEquals("Ok", filer.describeField(NetAppReport.GLOBAL_STATUS));
      assertEquals("Can takeover", filer.describeField(NetAppReport.CF_STATE));
      assertEquals("1", filer.describeField(NetAppReport.FAILED_FANS_COUNT));
      assertEquals("Fan 3 in shelf 1 failed.", filer.describeField(NetAppReport.FAN_DETAIL));
      assertEquals("0", filer.describeField(NetAppReport.AUTOCALLS_FAILED));

      // No problems on a first poll; the device keeps the serial it was given.
      FibreDevice device = deviceOf(filer);
      ReportTrigger report = filer.collectRows(device);
      assertEquals(0, report.errorCount + report.warningCount);
      assertEquals("na1", device.getField(2));

      device.setDate2(8);
      String page = WebTestSupport.get("/CGI-NADISPLAY?ref=" + device.getAddress(), cookie);
      assertTrue(page, page.contains("NetApp Device Display") && page.contains("Fan 3 in shelf 1 failed."));
   }

   @Test
   public void aQlogicSwitchPollTakesTheUnitsSerialNumber() throws Exception
   {
      FcConnUnit unit = (FcConnUnit) confirmed("ql1", FibreDevice.DEVICE_TYPE_304, "1.3.6.1.4.1.1663.1.1.1.1.11");
      unit.setListener(new DevicePoller(14));
      assertEquals(PollResult.allDone, new SnmpFamilyPoll().run(unit, 100));
      assertEquals(2, unit.getSubObjectKeys(1, true).length);

      // A QLogic unit's serial number (connUnitSn), not the WWN bytes, becomes the device's.
      FibreDevice device = deviceOf(unit);
      assertEquals("Qlogic", unit.describeField(-1));
      unit.collectRows(device);
      assertEquals("FC24A0117", device.getField(2));

      device.setDate2(8);
      String page = WebTestSupport.get("/CGI-FCDISPLAY?ref=" + device.getAddress(), cookie);
      assertTrue(page, page.contains("Qlogic Device Display") && page.contains("Chassis temp"));
   }

   @Test
   public void aRouterAnsweringAsASwitchIsNotMonitoredAndBothTypesAreNamed() throws Exception
   {
      FibreDevice device = new FibreDevice("isr2", "Lab", "SN4", "WEBTEST", "127.0.0.1", "", "none");
      device.setTypeFlags(FibreDevice.DEVICE_TYPE_560);
      assertFalse(device.detectType("1.3.6.1.4.1.1663.1.1.1.1.11"));
      assertEquals("Type Not Matched", device.getField(4));
      assertEquals(3, device.getStatusFlags() & 0xf);
      Logger.flush();
      StringBuilder log = new StringBuilder();
      for (File f : WebTestSupport.dir.listFiles())
         if (f.getName().startsWith("HiTrack") && f.getName().endsWith(".log"))
            log.append(new String(Files.readAllBytes(f.toPath()), "ISO-8859-1"));
      assertTrue(log.toString(), log.indexOf("defined as a Qlogic ISR Router, but is responding as a QLogic Switch") >= 0);
   }

   @Test
   public void aGenericSwitchIsConfirmedButHasNoSystemRecordToPoll() throws Exception
   {
      FibreDevice device = new FibreDevice("generic1", "Lab", "SN1", "WEBTEST", "127.0.0.1", "", "none");
      device.setTypeFlags(0);
      assertEquals("Generic Switch", DeviceType.findByCode(device.getStatusFlags()).getDescription());
      // snmpd's own sysObjectID (net-snmp) names no known switch: the generic type matches it,
      // but no system record exists for it, so the poller gives up ("Failed to Determine Type").
      SnmpEventForwarder engine = new SnmpFamilyPoll().engine;
      engine.varBinds.add(new SnmpValue(device.getMibWalkStart()));
      engine.getNext();
      assertTrue(device.detectType(new String(((SnmpValue) engine.varBinds.get(0)).value)));
      assertNull(device.getSystemData());
      // Its page (CGI-FCDISPLAY) takes the type as not valid there and answers with the error page.
      String page = WebTestSupport.get("/CGI-FCDISPLAY?ref=" + device.getAddress(), cookie);
      assertTrue(page, page.contains("Fibre Channel Device Display") && page.contains("LOGIC ERROR!"));
   }

   @Test
   public void aMibWalkDeviceWalksFromItsLocationAndShowsTheLastOid() throws Exception
   {
      FibreDevice device = new FibreDevice("mibwalk", "1.3.6.1.2.1.1", "SN2", "WEBTEST", "127.0.0.1", "", "none");
      device.setTypeFlags(DeviceType.findByKey("walk").getCode());
      assertNull(device.getSystemData());
      String oid = device.getMibWalkStart();
      assertEquals("1.3.6.1.2.1.1", oid);
      assertEquals("MIB WALKER", device.getField(0));
      // The poller's walk: each get-next answer's OID becomes the device's location (its value is logged).
      SnmpEventForwarder engine = new SnmpFamilyPoll().engine;
      String value = null;
      for (int step = 0; step < 6; step++)
      {
         engine.varBinds.clear();
         engine.varBinds.add(new SnmpValue(oid));
         engine.getNext();
         SnmpValue answer = (SnmpValue) engine.varBinds.get(0);
         oid = answer.oid;
         value = new String(answer.value);
         device.setField(1, oid);
      }
      assertEquals("1.3.6.1.2.1.1.6.0", device.getField(1));
      assertEquals("loopback-test", value);
      // Renamed, the device walks no more: a later poll starts at sysObjectID to detect its type.
      assertEquals("1.3.6.1.2.1.1.2", device.getMibWalkStart());

      // A start location that is no OID starts the walk at sysObjectID.
      FibreDevice other = new FibreDevice("MibWalk", "Lab", "SN3", "WEBTEST", "127.0.0.1", "", "none");
      assertEquals("1.3.6.1.2.1.1.2", other.getMibWalkStart());
   }
}
