package hds.hitrack.dfmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import MiteRex.TelnetClient;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import devices.tl1.OpticalSwitch;

/**
 * The ADVA optical switch family (EquipmentDevice), polled by TL1 over telnet, against the TL1
 * stand-in (stubs/devices/tl1). A poll's connect goes to teltetix.Telnet, whose licence check
 * refuses: the device is marked "Connect Failed". Behind the check, the engine the component hands
 * its calls to (TelnetClient, with the session's own Telnet as listener) carries each TL1 command
 * of the poll to the stand-in, and the reply reaches the monitor's Tl1Session through the
 * component's events, where the command parses it.
 */
public class PollTl1Test
{
   private static String cookie;
   private static OpticalSwitch optical;

   @BeforeClass
   public static void start() throws Exception
   {
      WebTestSupport.start();
      cookie = WebTestSupport.logon("Administrator", "acme");
      optical = new OpticalSwitch(0, "advaOps", "adva-pass");
      // The telnet id, as the security page adds one (type 10), with its password.
      SecretStore.addItemOfType(10, "advaOps");
      ((TelnetSecurity) SecretStore.getItem("advaOps")).setField(2, "adva-pass");
   }

   @AfterClass
   public static void stop() throws Exception
   {
      SecretStore.removeItem("advaOps");
      optical.close();
   }

   @SuppressWarnings("unchecked")
   private static <T> T field(Object owner, String name) throws Exception
   {
      Field f = owner.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return (T) f.get(owner);
   }

   /** A Tl1Session whose component was refused, and the engine behind it, connected to the stand-in. */
   private static final class Exchange
   {
      final Tl1Session session = new Tl1Session();
      final TelnetClient engine;

      Exchange(EquipmentDevice adva) throws Exception
      {
         // Telnet.connect: no licence.
         assertFalse(session.connect(adva.getPort(1)));
         teltetix.Telnet telnet = field(session, "telnet");
         engine = new TelnetClient(telnet, telnet);
         // The component connects to port 2025 of the device's address; the stand-in listens on its own.
         engine.connect(adva.getPort(1).getIpAddress(), optical.getPort());
         for (long end = System.currentTimeMillis() + 10000; !(Boolean) field(session, "connected"); Thread.sleep(20))
         {
            assertTrue("not connected", System.currentTimeMillis() < end);
            engine.processEvents();
         }
      }

      /** Tl1Session.sendCommand, with the engine sending what the refused Telnet.send was given. */
      void send(AlarmCommand command) throws Exception
      {
         assertFalse(session.sendCommand(command));
         engine.sendData(command.buildRequest());
         for (long end = System.currentTimeMillis() + 10000; !(Boolean) field(session, "responseReceived"); Thread.sleep(20))
         {
            assertTrue("no TL1 response", System.currentTimeMillis() < end);
            engine.processEvents();
         }
         command.handleResponse();
      }
   }

   private static String form(String submit, long ref, String name)
   {
      return "SUBMIT=" + submit + "&REF=" + ref + "&TYPEID=adva&NAME=" + name + "&LOCATION=Lab&SITE_ID=WEBTEST"
            + "&SERIAL=&IP1=127.0.0.1&IP2=&NIC1=&NIC2=&SECURITYID=none&TELNETID=advaOps&CER=Default&ENABLED=enabled";
   }

   private static EquipmentDevice addDevice(String name) throws Exception
   {
      String added = WebTestSupport.post("/CGI-ADD", form("Add", 0, name), cookie);
      String ref = WebTestSupport.find(added, "top\\.currentDevice\\.reference=(\\d+);");
      assertNotNull(added, ref);
      return (EquipmentDevice) DataStoreRegistry.getRecordAt(Long.parseLong(ref));
   }

   @Test
   public void onePollStoresEquipmentAlarmsAndStatus() throws Exception
   {
      EquipmentDevice adva = addDevice("fspLab1");
      assertEquals("advaOps", adva.getField(EquipmentDevice.USER_ID_FIELD));

      // One poll by the software poll group's poller: the connect is refused by the licence check.
      FileStoreDevice poller = new FileStoreDevice(98);
      poller.deviceRecord = adva;
      poller.onRecordQueued(adva);
      assertEquals("Connect Failed", adva.getField(4));
      assertEquals(2, adva.getStatusFlags() & 0xf);

      // Behind the check: the poll's commands in the order accepts sends them.
      Exchange tl1 = new Exchange(adva);
      TelnetCredentials logon = new TelnetCredentials("advaOps");
      tl1.send(logon);
      assertEquals(TelnetCredentials.STATE_LOGGED_IN, logon.state);
      AlarmList alarms = new AlarmList();
      tl1.send(alarms);
      assertEquals(AlarmList.STATE_ALARMS, alarms.state);
      assertEquals(1, alarms.getAlarmCount());
      EquipmentQuery query = new EquipmentQuery();
      tl1.send(query);
      assertEquals(4, query.getRecords().size());
      tl1.send(new TelnetCredentials());
      tl1.engine.disconnect();
      assertTrue(optical.commands.get(optical.commands.size() - 1), optical.commands.get(optical.commands.size() - 1).startsWith("CANC-USER:"));

      // The rows go to the device as a first poll's loadAlarms / loadEquipment put them: each row
      // is written to the data store under the device.
      Alarm fan = (Alarm) alarms.getAlarms().get(0);
      fan.setOwner(adva);
      adva.getAlarms().add(fan);
      for (Object item : query.getRecords())
      {
         adva.getEquipment().add(item);
         ((Equipment) item).attachTo(adva);
      }
      Method siteName = EquipmentDevice.class.getDeclaredMethod("updateSiteName");
      siteName.setAccessible(true);
      siteName.invoke(adva);
      assertEquals("OS7A000123", adva.getField(2));

      assertTrue(fan.getAddress() > 0);
      assertEquals(Long.toString(adva.getAddress()), fan.getField(Alarm.PARENT_INDEX));
      assertEquals("FAN-1-1", fan.getField(Alarm.ACCESS_ID_INDEX));
      assertEquals("Fan failure", fan.getField(Alarm.DESCRIPTION_INDEX));
      assertTrue(fan.isActive());
      long age = System.currentTimeMillis() - fan.getTimestamp().getTime();
      assertTrue("alarm age " + age, age >= 3590000L && age < 3700000L);

      Equipment fanUnit = (Equipment) query.getRecords().get(2);
      assertTrue(fanUnit.getAddress() > 0);
      assertEquals("FAN-1-1", fanUnit.getFieldValue(Equipment.SLOT_EQUIPMENT_TYPE));
      assertEquals("OOS-AU", fanUnit.getFieldValue(Equipment.SLOT_SECONDARY_STATE));
      assertEquals("FLT", fanUnit.getFieldValue(Equipment.SLOT_EQUIPMENT_ID));
      assertEquals("OS7F009876", fanUnit.getFieldValue(Equipment.SLOT_SOFTWARE_REV));
      assertTrue(fanUnit.isFaultedAndDirty());
      Equipment module = (Equipment) query.getRecords().get(3);
      assertEquals("C21", module.getFieldValue(Equipment.SLOT_ALIAS));
      assertFalse(module.isFaulted());

      // The failed fan and its alarm: the device failed with the fan as its status text, and one
      // incident report listing the equipment and the alarm.
      File ftpDir = new File(WebTestSupport.dir, "ftpDir");
      ftpDir.mkdirs();
      assertTrue(adva.reportErrors());
      assertEquals(4, adva.getStatusFlags() & 0xf);
      assertEquals("Equipment(FAN-1-1:FAN7)", adva.getField(4));
      assertEquals("Equipment(FAN-1-1:FAN7), Alarm(Fan failure)", adva.getField(5));
      assertFalse(fan.isActive());
      File[] reports = ftpDir.listFiles((dir, name) -> name.startsWith("CHAI") && name.endsWith(".ADVA"));
      try
      {
         assertEquals(1, reports.length);
         String report = new String(Files.readAllBytes(reports[0].toPath()), "ISO-8859-1");
         assertTrue(report, report.contains("<ReportType>Incident</ReportType>") && report.contains("OS7F009876")
               && report.contains("Fan failure"));
      }
      finally
      {
         // The report leaves the call-home queue (kept in TransportSaveDir, as ReportThrottleTest sets
         // it), and the call-home thread it started (with no agent to send to) stops.
         String saveDir = ReportCallHomeTest.put("TransportSaveDir", new File(ftpDir, "saved").getPath());
         for (ReportFile r : ReportFile.getPendingReports())
            if (r.toString().endsWith(".ADVA]"))
               r.discard();
         ReportCallHomeTest.put("TransportSaveDir", saveDir);
         Transport.stop();
      }

      String page = WebTestSupport.get("/CGI-ADVADISPLAY?ref=" + adva.getAddress(), cookie);
      assertTrue(page, page.contains("fspLab1") && page.contains("OS7A000123") && page.contains("OS7F009876")
            && page.contains("Fan failure"));
      delete(adva);
   }

   private static void delete(EquipmentDevice adva) throws Exception
   {
      String deleted = WebTestSupport.post("/CGI-DELMOD", form("Delete", adva.getAddress(), adva.getField(0)), cookie);
      assertTrue(deleted, deleted.contains("Deleted"));
   }

   @Test
   public void aRefusedLogonIsDeniedWithPlna() throws Exception
   {
      EquipmentDevice adva = addDevice("fspLab2");
      ((TelnetSecurity) SecretStore.getItem("advaOps")).setField(2, "wrong");
      try
      {
         Exchange tl1 = new Exchange(adva);
         TelnetCredentials logon = new TelnetCredentials("advaOps");
         tl1.send(logon);
         assertEquals(TelnetCredentials.STATE_PLNA, logon.state);
         // Each body line is read to its CR LF, so the comment line after PLNA is read too.
         assertEquals("/* Login Not Active */", logon.commentText);
         tl1.engine.disconnect();
      }
      finally
      {
         ((TelnetSecurity) SecretStore.getItem("advaOps")).setField(2, "adva-pass");
         delete(adva);
      }
   }

   @Test
   public void aFanThatFailsAfterTheFirstPollIsReported()
   {
      // A poll copies each row onto the item the last poll stored (loadEquipment): the fan is
      // fine at the first poll and failed at the next, so it counts in the incident.
      HashMap none = new HashMap();
      Equipment fan = new Equipment(new String[] {"FAN-1-1", "FAN7", "IS", "", ""}, none);
      fan.copyFrom(new Equipment(new String[] {"FAN-1-1", "FAN7", "OOS-AU", "", "FLT"}, none));
      assertTrue(fan.isFaultedAndDirty());
   }

   /** A reply's bytes are read to their end and no further. */
   @Test
   public void aShortReplyIsReadToItsEnd()
   {
      Tl1Session session = new Tl1Session();
      teltetix.TelnetDataInEvent reply = new teltetix.TelnetDataInEvent(this);
      reply.text = "M  1 COMPLD".getBytes();
      session.dataIn(reply);
      StringBuilder read = new StringBuilder();
      while (session.hasRemaining())
         read.append((char) session.readByte());
      assertEquals("M  1 COMPLD", read.toString());
   }

   /** A ';' the delimiters expect ends its field, and the block is read no further. */
   @Test
   public void anExpectedSemicolonEndsTheBlock()
   {
      Tl1Session session = new Tl1Session();
      teltetix.TelnetDataInEvent reply = new teltetix.TelnetDataInEvent(this);
      reply.text = "a,b;\r\n".getBytes();
      session.dataIn(reply);
      AlarmList list = new AlarmList();
      list.setSession(session);
      assertEquals("[a, b]", java.util.Arrays.toString(list.readFields(new char[] {',', ';'})));
      assertEquals('\r', session.readByte());
   }
}
