package hds.hitrack.dfmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What a poll result does to a device: a device failure raises an incident whose report file
 * carries the header and the system record as the code lays them out; no answer marks the
 * device as a communication failure.
 */
public class PollIncidentTest
{
   private static File ftpDir;

   @BeforeClass
   public static void startMonitor() throws Exception
   {
      WebTestSupport.start();
      ftpDir = new File(WebTestSupport.dir, "ftpDir");
      ftpDir.mkdirs();
   }

   private static FibreDevice newCiscoSwitch(String name)
   {
      FibreDevice device = new FibreDevice(name, "Lab", "SN12345", "WEBTEST", "127.0.0.1", "", "none");
      device.setTypeFlags(32);
      // The poll's first answer, sysObjectID, confirms the type the device was added with.
      assertTrue(device.detectType("1.3.6.1.4.1.9.12.3.1.3.840"));
      return device;
   }

   @Test
   public void aDeviceFailureWritesAnIncidentReport() throws Exception
   {
      FibreDevice device = newCiscoSwitch("mds1");
      assertTrue(device.getSystemData() instanceof CiscoSys);
      DevicePoller poller = new DevicePoller(0);
      poller.deviceRecord = device;

      assertTrue(poller.reportIncident(4, "Fan 1 Failed", "Fan 1 Failed"));
      assertEquals(4, device.getStatusFlags() & 0xf);
      assertEquals("Fan 1 Failed", device.getField(4));

      File[] reports = ftpDir.listFiles((dir, name) -> name.startsWith("CHAI"));
      assertEquals(1, reports.length);
      String text = new String(Files.readAllBytes(reports[0].toPath()), "ISO-8859-1");
      assertTrue(text, text.startsWith("HTKA"));
      assertEquals("WEBTEST", text.substring(16, 23));
      assertTrue(text, text.substring(23, 63).startsWith("mds1"));
      assertEquals('F', text.charAt(143));
      assertTrue(text, text.contains("CSYA"));
   }

   @Test
   public void theMailedReportCarriesTheDevicesOwnFamilyPage() throws Exception
   {
      Method append = EmailUser.class.getDeclaredMethod("appendReport", StringBuffer.class);
      append.setAccessible(true);
      Object[][] families = {{0x60, "1.3.6.1.4.1.3764.1.10.1", "Adic Library Display"},
                             {0x40, "1.3.6.1.4.1.289.1", "McData Device Display"}};
      for (Object[] family : families) {
         FibreDevice device = new FibreDevice("lib" + family[0], "Lab", "SN1", "WEBTEST", "127.0.0.1", "", "none");
         device.setTypeFlags((Integer) family[0]);
         assertTrue(device.detectType((String) family[1]));
         StringBuffer mail = new StringBuffer();
         append.invoke(new EmailUser(device), mail);
         assertTrue(mail.toString(), mail.toString().contains((String) family[2]));
      }
   }

   @Test
   public void theMailedCiscoPageFormsNameTheDevice() throws Exception
   {
      Method append = EmailUser.class.getDeclaredMethod("appendReport", StringBuffer.class);
      append.setAccessible(true);
      FibreDevice device = newCiscoSwitch("mds4");
      device.setDate2(8);   // polled
      CiscoSys sys = (CiscoSys) device.getSystemData();
      EntityMib supply = new EntityMib(5, sys);
      sys.addSubObject(0, supply);
      supply.fields[EntityMib.slotClass].setValue(EntityMib.powerSupplyLabel);
      supply.getComponent(true).fields[CiscoMdsFru.FRU_OPER_INDEX].setValue("Absent");
      StringBuffer mail = new StringBuffer();
      append.invoke(new EmailUser(device), mail);
      // The absent supply's Monitor button names the mailed device.
      assertTrue(mail.toString(), mail.toString().contains("name=\"devref\" value=\"" + device.getAddress() + "\""));
   }

   @Test
   public void noAnswerMarksACommunicationFailure()
   {
      FibreDevice device = newCiscoSwitch("mds2");
      DevicePoller poller = new DevicePoller(1);
      poller.deviceRecord = device;

      // NotifyCommError is "No" by default, so nothing is reported.
      assertFalse(poller.reportIncident(2, "No Response", "SNMP Timeout"));
      assertEquals(2, device.getStatusFlags() & 0xf);
      assertEquals("No Response", device.getField(4));
      assertEquals("SNMP Timeout", device.getField(5));
   }
}
