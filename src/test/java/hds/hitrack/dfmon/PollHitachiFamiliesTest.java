package hds.hitrack.dfmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import EvdeRia.SnmpValue;

import devices.hdds.HddsLogServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.zip.ZipInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * One poll of each Hitachi SNMP family (HCAP, HCP, HNAS, HDDS, Symphony) against Debian's snmpd
 * serving the stand-in data of stubs/devices/snmp/ (SnmpFamilyPoll: behind Snmpmgr's licence
 * check), then the family's display page; and the HDDS log fetch over HTTPS from its stand-in
 * (stubs/devices/hdds).
 */
public class PollHitachiFamiliesTest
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
   public void anHcapPollStoresSystemNodeAndStorage() throws Exception
   {
      FibreDevice device = SnmpFamilyPoll.confirmed("hcap1", "SN-hcap1", 112, "1.3.6.1.4.1.19312.1");
      ArchivasSys sys = (ArchivasSys) device.getSystemData();
      assertEquals(0, SnmpFamilyPoll.pollToEnd(device, 40).errorCount);
      assertEquals("Ok", sys.describeField(ArchivasSys.INDEX_RUN_STATE));
      assertEquals("2.6.1", sys.describeField(ArchivasSys.INDEX_ARC_VERSION));

      assertEquals(1, sys.getSubObjectKeys(ArchivasSys.KIND_0, true).length);
      FibreSubObject node = sys.getSubObject(ArchivasSys.KIND_0, 1);
      assertTrue(node.getAddress() > 0);
      assertEquals(Long.toString(sys.getAddress()), node.fieldToString(ArchivasNode.PARENT_INDEX));
      assertEquals("10.0.0.11", node.fieldToString(ArchivasNode.NODE_IP_INDEX));
      assertEquals("Available", node.fieldToString(ArchivasNode.STATUS_INDEX));
      FibreSubObject storage = sys.getSubObject(ArchivasSys.KIND_1, 1);
      assertEquals("disk-1", storage.fieldToString(ArchivasStorage.ROW_SIX));
      assertEquals("Available", storage.fieldToString(ArchivasStorage.ROW_SEVEN));
      assertEquals(0, sys.getSubObjectKeys(ArchivasSys.KIND_2, true).length);

      String page = page("CGI-ARCHIVASDISPLAY", device);
      assertTrue(page, page.contains("HCAP (Archivas) Display") && page.contains("10.0.0.11"));
   }

   @Test
   public void theValidLimitCountsTheSubObjectsFieldsToo() throws Exception
   {
      // The HCAP system record has 17 of its 41 fields set (41%); with its node and storage rows
      // 34 of 58 (58%), above a ValidLimit of 50.
      FibreDevice device = SnmpFamilyPoll.confirmed("hcap2", "SN-hcap2", 112, "1.3.6.1.4.1.19312.1");
      SnmpFamilyPoll.pollToEnd(device, 40);
      File limit = new File(WebTestSupport.dir, "valid.config");
      Files.write(limit.toPath(), "ValidLimit = 50\n".getBytes());
      ConfigManager.load(limit.getPath());
      ConfigManager.load(WebTestSupport.config.getPath());
      assertTrue(device.getSystemData().isValid(device));
   }

   @Test
   public void anHcpPollStoresSystemNodeStorageAndTenant() throws Exception
   {
      FibreDevice device = SnmpFamilyPoll.confirmed("hcp1", "SN-hcp1", 624, "1.3.6.1.4.1.116.5.46.1");
      HcpSys sys = (HcpSys) device.getSystemData();
      assertEquals(0, SnmpFamilyPoll.pollToEnd(device, 40).errorCount);
      assertEquals("5.0.1", sys.describeField(HcpSys.TAG_VERSION));
      assertEquals("HCP-10452", sys.describeField(HcpSys.IDX_1));
      assertEquals("Completed", sys.describeField(HcpSys.IDX_13));

      FibreSubObject node = sys.getSubObject(HcpSys.LEVEL_0, 1);
      assertTrue(node.getAddress() > 0);
      assertEquals("10.0.1.11", node.fieldToString(2));
      assertEquals("Available", sys.getSubObject(HcpSys.LEVEL_1, 1).fieldToString(7));
      assertEquals("finance", sys.getSubObject(HcpSys.LEVEL_3, 1).fieldToString(2));
      // No replication link: the walk past the (empty) replication table ends the poll.
      assertEquals(0, sys.getSubObjectKeys(HcpSys.LEVEL_2, true).length);

      String page = page("CGI-HCPDISPLAY", device);
      assertTrue(page, page.contains("HCP Display") && page.contains("10.0.1.11") && page.contains("finance"));
   }

   @Test
   public void anHnasPollStoresClusterPowerSensorsFanAndNodes() throws Exception
   {
      FibreDevice device = SnmpFamilyPoll.confirmed("hnas1", "SN-hnas1", 128, "1.3.6.1.4.1.11096.6");
      TitanSys sys = (TitanSys) device.getSystemData();
      assertEquals(0, SnmpFamilyPoll.pollToEnd(device, 60).errorCount);
      assertEquals("hnas-lab", sys.describeField(2));
      assertEquals("Active Standby", sys.describeField(4));
      assertEquals("MMB-3100", sys.describeField(13));

      // Power, temperature and fan rows are indexed by cluster and unit (1.1).
      Integer[] power = sys.getSubObjectKeys(TitanSys.POWER_TYPE, true);
      assertEquals(1, power.length);
      FibreSubObject psu = sys.getSubObject(TitanSys.POWER_TYPE, power[0]);
      assertTrue(psu.getAddress() > 0);
      assertEquals("Ok", psu.fieldToString(2));
      Integer[] temp = sys.getSubObjectKeys(TitanSys.TEMPERATURE_TYPE, true);
      assertEquals("38", sys.getSubObject(TitanSys.TEMPERATURE_TYPE, temp[0]).fieldToString(TitanTemp.VALUE));
      Integer[] fans = sys.getSubObjectKeys(TitanSys.FANS_TYPE, true);
      assertEquals("4200", sys.getSubObject(TitanSys.FANS_TYPE, fans[0]).fieldToString(4));
      assertEquals("Online", sys.getSubObject(TitanSys.CLUSTER_PNODE_TYPE, 1).fieldToString(4));
      assertEquals("evs-files", sys.getSubObject(TitanSys.CLUSTER_VNODE_TYPE, 1).fieldToString(2));

      String page = page("CGI-TITANDISPLAY", device);
      assertTrue(page, page.contains("Platform Display") && page.contains("4200") && page.contains("evs-files"));
   }

   @Test
   public void anHddsPollStoresStatusServerStorageLicenceAndMessage() throws Exception
   {
      // An HDDS server answers with net-snmp's sysObjectID, as snmpd itself does.
      FibreDevice device = SnmpFamilyPoll.confirmed("hdds1", "SN-hdds1", 368, "1.3.6.1.4.1.8072.3.2.10");
      HddsEs1LogFetch sys = (HddsEs1LogFetch) device.getSystemData();
      // The new message (severity below 400) is reported once: an error, and its date is kept.
      ReportTrigger report = SnmpFamilyPoll.pollToEnd(device, 40);
      assertTrue(report.flagged);
      assertEquals(1, report.errorCount);
      assertEquals(DfUtils.DASH_DATE_TIME.parse("2026-12-17 06:55:00"), sys.getLatestMessageDate());
      assertEquals(0, sys.collectRows(device).errorCount);

      FibreSubObject status = sys.getSubObject(HddsEs1LogFetch.LIST_STATUS, 1);
      assertTrue(status.getAddress() > 0);
      assertEquals("Running", status.fieldToString(HddsEs1Status.RUN_STATUS_INDEX));
      // The device's serial number comes from the status row.
      assertEquals("HDDW20417", device.getField(2));
      assertEquals("Web Server", sys.getSubObject(HddsEs1LogFetch.LIST_SERVER, 1).fieldToString(3));
      assertEquals("85011234", sys.getSubObject(HddsEs1LogFetch.LIST_STORAGE, 1).fieldToString(5));
      assertEquals("Valid", sys.getSubObject(HddsEs1LogFetch.LIST_LICENCE, 1).fieldToString(3));
      assertEquals("Index update finished",
            sys.getSubObject(HddsEs1LogFetch.LIST_MESSAGE, 1).fieldToString(HddsMessageRecord.FIELD_TEXT));

      String page = page("CGI-HDDSES1DISPLAY", device);
      assertTrue(page, page.contains("Hitachi Data Discovery Workspace Display") && page.contains("Index update finished"));
   }

   @Test
   public void anHddsMessageWithADateInAnotherFormatIsNotReported() throws Exception
   {
      FibreDevice device = SnmpFamilyPoll.confirmed("hdds3", "SN-hdds3", 368, "1.3.6.1.4.1.8072.3.2.10");
      HddsEs1LogFetch sys = (HddsEs1LogFetch) device.getSystemData();
      HddsMessageRecord message = new HddsMessageRecord(1, sys);
      message.fields[HddsMessageRecord.FIELD_DATE].setValue("17/12/2026 06:55");
      ReportTrigger report = new ReportTrigger();
      message.writeTo(report);
      assertEquals(0, report.errorCount);
   }

   @Test
   public void aSymphonyPollStoresChassisAndEachKindOfModule() throws Exception
   {
      FibreDevice device = SnmpFamilyPoll.confirmed("sym1", "SN-sym1", 176, "1.3.6.1.4.1.116.5.39.1");
      SymphonySys sys = (SymphonySys) device.getSystemData();
      sys.setListener(new DevicePoller(9));
      // SymphonySys marks a slot's row as asked (2 -> 1) after its request has gone out; the
      // refused send skips that step, so the loop does it as the sent request would have.
      Field pending = SymphonySys.class.getDeclaredField("pendingRequests");
      pending.setAccessible(true);
      SnmpFamilyPoll poll = new SnmpFamilyPoll();
      for (; poll.result == PollResult.carryOn && poll.requests < 40; poll.requests++)
      {
         SnmpValue[] answers = poll.fetch(sys);
         if (answers == null)
         {
            poll.result = sys.getErrorResult();
            break;
         }
         int[] slots = (int[]) pending.get(sys);
         for (int i = 1; slots != null && i < slots.length; i++)
            if (slots[i] == 2)
            {
               slots[i] = 1;
               break;
            }
         for (SnmpValue answer : answers)
            if (poll.result == PollResult.carryOn)
               poll.result = sys.processResponse(answer.oid, answer.value);
      }
      assertEquals(PollResult.allDone, poll.result);
      device.setDate2(8);
      assertEquals(0, sys.collectRows(device).errorCount);

      assertEquals("BS-LAB", sys.describeField(9));
      // The serial number is stored without spaces, and becomes the device's.
      assertEquals("SYM40213", device.getField(2));
      assertEquals("Redundant", sys.describeField(14));
      // One row of each kind (blade, management module, switch, IOA, fan, PS, PCI, PCI riser).
      for (int kind = 0; kind < 8; kind++)
      {
         assertEquals(1, sys.getSubObjectKeys(kind, true).length);
         assertTrue(sys.getSubObject(kind, 1).getAddress() > 0);
      }
      assertEquals("BRD10001", sys.getSubObject(0, 1).fieldToString(SymphonyBlade.IDX_BOARD_SERIAL));
      assertEquals("Normal", sys.getSubObject(0, 1).fieldToString(SymphonyBlade.IDX_STATUS));
      assertEquals("Active", sys.getSubObject(1, 1).fieldToString(ManagementModule.MODULE_EXTRA));
      assertEquals("Power-On", sys.getSubObject(7, 1).fieldToString(PciRiser.POWER_FIELD));

      String page = page("CGI-SYMPHONY", device);
      assertTrue(page, page.contains("Symphony Blade Server Display") && page.contains("BRD10001"));
   }

   @Test
   public void anHddsLogIsFetchedOverHttpsIntoTheReportStore() throws Exception
   {
      FibreDevice device = SnmpFamilyPoll.confirmed("hdds2", "SN-hdds2", 368, "1.3.6.1.4.1.8072.3.2.10");
      HddsEs1LogFetch sys = (HddsEs1LogFetch) device.getSystemData();
      // A plain run: the fetch thread's Https is refused by its licence check, the fetch fails.
      assertTrue(sys.startCollection());
      for (int i = 0; i < 100 && !sys.isFinished(); i++)
         Thread.sleep(100);
      assertEquals("failed", sys.describeField(HddsEs1LogFetch.FIELD_STATE));

      // Behind the check: the thread's two requests (prepare; retrieve into the log's report
      // file), sent by the component's engine to the stand-in, the monitor's listener reading them.
      File dir = Files.createTempDirectory("hdds").toFile();
      File store = new File(dir, "hdds.p12");
      dir.deleteOnExit();
      store.deleteOnExit();
      Process keytool = new ProcessBuilder("keytool", "-genkeypair", "-alias", "hdds", "-keyalg", "RSA",
            "-validity", "2", "-dname", "CN=127.0.0.1", "-storetype", "PKCS12", "-keystore", store.getPath(),
            "-storepass", "hdds-test").redirectErrorStream(true).start();
      keytool.getInputStream().readAllBytes();
      assertEquals(0, keytool.waitFor());
      KeyStore keys = KeyStore.getInstance("PKCS12");
      try (InputStream in = new FileInputStream(store))
      {
         keys.load(in, "hdds-test".toCharArray());
      }
      HddsLogServer server = new HddsLogServer(0, keys, "hdds-test".toCharArray(), "crawler started\r\n".getBytes("ISO-8859-1"));
      try
      {
         elvovo.Https https = new elvovo.Https();
         HttpsEventLogger listener = new HttpsEventLogger(55000, 64);
         https.addHttpsEventListener(listener);
         // The device's certificate trusted, as an operator would set it up.
         https.setSSLAcceptServerCert(new elvovo.Certificate(keys.getCertificate("hdds").getEncoded()));
         Field f = elvovo.Https.class.getDeclaredField("engine");
         f.setAccessible(true);
         EvnoTo.MailTransport engine = (EvnoTo.MailTransport) f.get(https);
         String url = "https://127.0.0.1:" + server.getPort() + "/hddw/Hddwras";

         new File(WebTestSupport.dir, "ftpDir").mkdirs();
         https.setLocalFile(null);
         engine.get(url + "Prepare");
         assertEquals(200, listener.getStatusCode());
         assertTrue(new String(https.getTransferredData()).toUpperCase().contains("HDDWRASRETRIEVE"));
         ReportFile logFile = new ReportFile(device, "HddsEs1Log", 'I');
         logFile.closeReport(false);
         https.setLocalFile(logFile.getField(9));
         engine.get(url + "Retrieve");
         assertEquals(200, listener.getStatusCode());
         logFile.saveToStore();

         File local = new File(logFile.getField(9));
         try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Files.readAllBytes(local.toPath()))))
         {
            assertEquals("ras.log", zip.getNextEntry().getName());
            assertEquals("crawler started\r\n", new String(zip.readAllBytes(), "ISO-8859-1"));
         }
         String reports = new String(Files.readAllBytes(new File(WebTestSupport.dir, "ftpDir/Report.Store").toPath()), "ISO-8859-1");
         assertTrue(reports, reports.contains(local.getName()));
         // (the stored log would go to call-home: taken out again, the call-home thread let finish)
         logFile.discard();
         for (int i = 0; i < 100 && Transport.isRunning(); i++)
            Thread.sleep(100);
      }
      finally
      {
         server.stop();
      }
   }
}
