package hds.hitrack.dfmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import devices.dfarray.DfArray;
import devices.dfarray.DfArrayStandIn;

/**
 * One poll of each DF storage array family (issue 14 jobs 1 and 3): the device as the import makes
 * it, polled by DfDeviceSession (the DF poll group's worker) over TCP against the array stand-in
 * stubs/devices/dfarray on 127.0.0.1, whose port the DFport setting gives. The poll stores the
 * status, the page-code record with the components and the controller port in the data store;
 * the family's display page shows them; a failed drive raises the alarm and the report trigger.
 */
public class PollDfArrayTest
{
   private static DfArrayStandIn array;
   private static String cookie;
   private static String oldIface, oldPort, oldStore;
   private static int sessions = 40;
   private static final List<DfDevice> made = new ArrayList<DfDevice>();

   @BeforeClass
   public static void start() throws Exception
   {
      WebTestSupport.start();
      cookie = WebTestSupport.logon("Administrator", "acme");
      array = new DfArrayStandIn(0, DfArray.df800());
      oldPort = ReportCallHomeTest.put("DFport", String.valueOf(array.getPort()));
      oldStore = ReportCallHomeTest.put("FileStore", new File(WebTestSupport.dir, "FileStore").getPath());
      // The session binds its socket to the addresses of the port's interface (DefaultIFace).
      oldIface = ReportCallHomeTest.put("DefaultIFace", "lo:127.0.0.1");
      if (PollGroup.deviceControl == null) {
         PollGroup.initInstances();
         PollGroup.disableAll();
      }
   }

   @AfterClass
   public static void stop() throws Exception
   {
      ReportCallHomeTest.put("DefaultIFace", oldIface);
      ReportCallHomeTest.put("DFport", oldPort);
      ReportCallHomeTest.put("FileStore", oldStore);
      array.close();
      // Poll groups started by later tests should not poll these at a port that is gone.
      for (DfDevice device : made)
         device.markDeleted();
   }

   /** A DF device as DeviceFileIo imports it (name, location, site, type, port A, port B; no account). */
   private static DfDevice newArray(String name, String type, String address)
   {
      DfDevice device = new DfDevice(name, "Lab", "WEBTEST", type, address, "");
      device.setField(17, "None");
      device.setField(15, type);
      made.add(device);
      return device;
   }

   private static DfDevice newArray(String name, String type)
   {
      return newArray(name, type, "127.0.0.1");
   }

   /** One poll, as the poll thread hands a queued device to its session. */
   private static void poll(DfDevice device)
   {
      DfDeviceSession session = new DfDeviceSession(sessions++);
      session.deviceRecord = device;
      session.onRecordQueued(device);
   }

   private static void assertPolledOkay(DfDevice device, String serial, Class<?> layout)
   {
      assertEquals(device.getField(4) + " / " + device.getField(5), 1, device.getStatusFlags() & 0xf);
      assertEquals("Okay", device.getField(4));
      assertEquals(serial, device.getField(2));
      assertTrue(device.getDate2(8).getTime() > 0);
      PageCodeBase page = device.getPageCode();
      assertTrue(layout.isInstance(page));
      assertTrue(page.getAddress() > 0);
      assertSame(page, DataStoreRegistry.getRecordAt(page.getAddress()));
      assertEquals(0x33, page.getData()[0]);
      assertNotNull(device.getPageData(0x30));
      // The controller port the poll went through is marked as answering.
      assertEquals(32, device.getPort(1).getFlags() & 0xf0);
   }

   /** A device added through the web form as a user adds it, with the default DF account. */
   private static DfDevice addByForm(String type, String name) throws Exception
   {
      String added = WebTestSupport.post("/CGI-ADD", "SUBMIT=Add&REF=0&TYPEID=" + type + "&NAME=" + name
            + "&LOCATION=Lab&SITE_ID=WEBTEST&SERIAL=&IP1=127.0.0.1&IP2=&NIC1=lo:127.0.0.1&NIC2="
            + "&SECURITYID=AMS2000+Default&TELNETID=none&CER=Default&ENABLED=enabled", cookie);
      String ref = WebTestSupport.find(added, "top\\.currentDevice\\.reference=(\\d+);");
      assertNotNull(added, ref);
      DfDevice device = (DfDevice) DataStoreRegistry.getRecordAt(Long.parseLong(ref));
      made.add(device);
      return device;
   }

   private static String display(String cgi, DfDevice device) throws Exception
   {
      return WebTestSupport.get("/" + cgi + "?REF=" + device.getReference(), cookie);
   }

   @Test
   public void anAms2000PollStoresItsPageLayout() throws Exception
   {
      array.array = DfArray.df800();
      DfDevice device = newArray("ams1", "ams2k");
      poll(device);

      assertPolledOkay(device, "85011234", DfPageLayout.class);
      assertEquals("ams2k", device.getField(15));
      assertEquals("DF800M", device.getField(16).trim());
      PageCodeBase page = device.getPageCode();
      assertEquals(97, page.getFlags(7, 1, 1, device.getPageData(0x30)));    // drive 0 of unit 0: normal
      assertEquals(33, page.getFlagsNoData(16, 1, 2));                       // host port 0B installed, fine
      assertEquals(545, page.getFlagsNoData(16, 1, 3));                      // port 0C not installed
      String html = display(DeviceType.findByKey("ams2k").getCgiName(), device);
      assertTrue(html, html.contains("85011234") && html.contains("disk_green.gif"));
   }

   @Test
   public void anAms2000AddedByTheFormLogsOnWithTheDefaultAccount() throws Exception
   {
      // The array holds the account the secret store adds as the default DF account.
      array.array = DfArray.df800();
      array.array.account = "hitrack";
      array.array.password = "examplecorp";
      DfDevice device = addByForm("ams2k", "amsForm1");
      poll(device);
      assertPolledOkay(device, "85011234", DfPageLayout.class);
      assertEquals("DF800M", device.getField(16).trim());

      // A wrong password: the logon is refused, and the array serves no page without a session.
      array.array.password = "other";
      device = addByForm("ams2k", "amsForm2");
      poll(device);
      assertEquals(2, device.getStatusFlags() & 0xf);
      assertEquals("Illegal Request", device.getField(4));
   }

   @Test
   public void aSimpleTraceAfterAnIncidentAndFromThePageEndsInATraceReport() throws Exception
   {
      File ftpDir = new File(WebTestSupport.dir, "ftpDir");
      ftpDir.mkdirs();
      array.startWeb(80);   // the array's web side, where SimpleTrace asks
      // A WMS (SimpleTrace's model 176), whose trace the page CGI-DFSIMPLETRACE starts.
      array.array = DfArray.df700();
      DfDevice wms = newArray("wms2", "wms");
      poll(wms);
      // A 9500V whose drive fails: the incident starts its trace (AutoSimpleTrace).
      array.array = DfArray.df600();
      DfDevice df = newArray("df5", "df");
      poll(df);
      array.array.failedDrive = 3;
      poll(df);
      assertEquals("Drive", df.getField(4));
      String page = WebTestSupport.post("/CGI-DFSIMPLETRACE", "ref=" + wms.getReference(), cookie);
      assertTrue(page, page.contains("background activity"));

      File[] traces = {};
      for (int i = 0; i < 30 && traces.length < 2; i++, Thread.sleep(1000))
         traces = ftpDir.listFiles((dir, name) -> name.endsWith(".dfst_df600") || name.endsWith(".dfst_df700"));
      assertEquals(2, traces.length);
      for (File trace : traces)   // the trace the stand-in makes from the array it holds
         assertTrue(new String(Files.readAllBytes(trace.toPath())).contains("60141003 microcode 0765/A\r\n"
                                                                            + "failed drive: unit 0 HDU 3"));

      // An AMS2000 added through the form (its type set after construction) whose drive fails:
      // the incident starts its trace, and the device stays monitored.
      array.array = DfArray.df800();
      array.array.account = "hitrack";
      array.array.password = "examplecorp";
      DfDevice ams = addByForm("ams2k", "amsForm3");
      poll(ams);
      array.array.failedDrive = 3;
      poll(ams);
      assertEquals(4, ams.getStatusFlags() & 0xf);
      assertEquals("Drive", ams.getField(4));
      for (int i = 0; i < 30 && (traces = ftpDir.listFiles((dir, name) -> name.endsWith(".dfst_df800"))).length < 1; i++)
         Thread.sleep(1000);
      assertEquals(1, traces.length);
      assertTrue(new String(Files.readAllBytes(traces[0].toPath())).contains("failed drive: unit 0 HDU 3"));
   }

   @Test
   public void anSmsPollReadsItsBlockedDrivePage() throws Exception
   {
      array.array = DfArray.sms();
      DfDevice device = newArray("sms1", "sms");
      poll(device);

      assertPolledOkay(device, "88022004", DfPageLayout.class);
      assertEquals("sms", device.getField(15));
      // The SA model's poll also reads page 3E/CF into the DF800 file store, in a file named after
      // the serial, which the first poll learns only after that read; the next poll finds it.
      poll(device);
      assertEquals(1, device.getStatusFlags() & 0xf);
      byte[] blocked = device.getConfigControl().readPage(0x3ECF00);
      assertNotNull(blocked);
      assertEquals(19632, blocked.length);
   }

   @Test
   public void aWmsPollThenAFailedDriveRaisesTheAlarm() throws Exception
   {
      array.array = DfArray.df700();
      DfDevice device = newArray("wms1", "wms");
      poll(device);

      assertPolledOkay(device, "75012007", DfLayout.class);
      assertEquals(0x61, device.getPageCode().getFlags(7, 1, 1, null));
      String html = display(DeviceType.findByKey("wms").getCgiName(), device);
      assertTrue(html, html.contains("75012007") && html.contains("Error Status"));

      array.array.failedDrive = 3;
      poll(device);
      assertEquals(4, device.getStatusFlags() & 0xf);
      assertEquals("Drive", device.getField(4));
      assertEquals("drive[ Unit: 0 HDU: 3]", device.getField(5));
      assertTrue(device.getDate2(11).getTime() > 0);   // reported
   }

   @Test
   public void a9500PollFindsItsTypeByThePageLength() throws Exception
   {
      array.array = DfArray.df600();
      DfDevice device = newArray("df1", "df");
      assertEquals(0, device.getStatusFlags() & 0xff0);
      poll(device);

      assertEquals(DfDevice.TYPE_DF600, device.getStatusFlags() & 0xff0);
      assertEquals("DF600F", device.getField(16).trim());
      assertPolledOkay(device, "60141003", DeviceConfigPage.class);
      assertEquals(97, device.getPageCode().getFlags(7, 1, 1, null));
      String html = display(DeviceType.findByKey("df").getCgiName(), device);
      assertTrue(html, html.contains("60141003"));
   }

   @Test
   public void the9200And9580PagesAreTakenAsValid() throws Exception
   {
      // Their page records (SdramConfig, PortTable) check page 33 against their own lengths.
      array.array = DfArray.df500();
      DfDevice device = newArray("df2", "df");
      poll(device);

      assertEquals(DfDevice.TYPE_DF500, device.getStatusFlags() & 0xff0);
      assertPolledOkay(device, "5207", SdramConfig.class);
      assertEquals(97, device.getPageCode().getFlags(7, 1, 1, null));
      String html = display(DeviceType.findByKey("df").getCgiName(), device);
      assertTrue(html, html.contains("5207"));

      array.array = DfArray.df600h();
      device = newArray("df3", "df");
      poll(device);
      assertEquals(DfDevice.TYPE_DF600H, device.getStatusFlags() & 0xff0);
      assertPolledOkay(device, "6014D60H", PortTable.class);
      assertEquals(97, device.getPageCode().getFlags(7, 1, 1, null));
   }

   @Test
   public void anArrayThatDoesNotAnswerIsMarkedNoRoute() throws Exception
   {
      DfDevice device = newArray("ams9", "ams2k", "127.0.0.2");   // no array listens there
      poll(device);

      assertEquals(2, device.getStatusFlags() & 0xf);
      assertEquals("No Route", device.getField(4));
      assertEquals("Did Not Connect", device.getField(5));
      assertEquals(16, device.getPort(1).getFlags() & 0xf0);
   }

   @Test
   public void aDualPortArrayWhosePortADoesNotAnswerIsPolledThroughPortB() throws Exception
   {
      array.array = DfArray.df800();
      DfDevice device = new DfDevice("ams8", "Lab", "WEBTEST", "ams2k", "127.0.0.2", "127.0.0.1");
      device.setField(17, "None");
      made.add(device);
      poll(device);

      assertEquals(device.getField(4), "Okay", device.getField(4));
      assertEquals(16, device.getPort(1).getFlags() & 0xf0);
      assertEquals(32, device.getPort(2).getFlags() & 0xf0);
      assertEquals('B', device.getPageCode().code);   // the page came through port B
   }
}
