package hds.hitrack.dfmon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The dial-up agent on the serial stand-in: with no serial port on the machine (javax.comm.ports
 * unset) its dial-out fails and the failure is recorded in the call-home history; with a port on
 * a socat pty pair whose far end the dial-up stand-in (modem and call center) serves, the queued
 * report's zip reaches the center and the center's daily call time becomes DailyCall.
 */
public class ReportDialUpTest
{
   @BeforeClass
   public static void startMonitor() throws Exception
   {
      WebTestSupport.start();
   }

   private static String set(String name, String value) throws Exception
   {
      Setting item = ConfigManager.getItem(name);
      String old = item.getStoredValue();
      item.setValue(value);
      item.setNumericValue(value);
      return old;
   }

   @Test
   public void withNoSerialPortTheDialFailureIsRecorded() throws Exception
   {
      File log = new File(Files.createTempDirectory("polldial").toFile(), "logFile");
      String savedLog = Transport.logFile;
      String number = set("DialUpNumber", "5551234");
      String enabled = set("CallHomeEnabled", "yes");
      Transport.logFile = log.getPath();
      System.clearProperty("javax.comm.ports");
      try
      {
         DialUpAgent agent = new DialUpAgent();
         assertFalse(agent.sendAllFiles());
         String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
         assertTrue(text, text.contains("<Code>DIAL FAILED</Code>"));
         assertTrue(text, text.contains("<Text>No Ports Match</Text>"));
      }
      finally
      {
         Transport.logFile = savedLog;
         set("DialUpNumber", number);
         set("CallHomeEnabled", enabled);
      }
   }

   @Test
   public void aReportIsSentThroughTheModemToTheCallCenter() throws Exception
   {
      File dir = Files.createTempDirectory("dialup").toFile();
      File mon = new File(dir, "ttyMon"), modem = new File(dir, "ttyModem");
      Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + mon, "pty,raw,echo=0,link=" + modem).start();
      String[][] items = {{"DialUpComPort", mon.getPath()}, {"CallHomeEnabled", "yes"}, {"DailyCall", "570"}};
      String[] saved = new String[items.length];
      String savedLog = Transport.logFile;
      Transport.logFile = new File(dir, "logFile").getPath();
      try
      {
         for (int i = 0; i < 100 && !(mon.exists() && modem.exists()); i++)
            Thread.sleep(50);
         Thread center = new Thread(new devices.dialup.DialUpStandIn(modem.getPath(), dir, 480));
         center.setDaemon(true);
         center.start();
         System.setProperty("javax.comm.ports", mon.getPath());
         for (int i = 0; i < items.length; i++)
         {
            saved[i] = ConfigManager.getTextOrThrow(items[i][0]);
            set(items[i][0], items[i][1]);
         }
         new File(Transport.ftpDirectory).mkdirs();
         // (a sent report is kept in TransportSaveDir, here the monitor's own folder)
         ReportCallHomeTest.put("TransportSaveDir", new File(Transport.ftpDirectory, "saved").getPath());
         ReportCallHomeTest.report("mds4", "SN54321", "Fan 4 Failed", true);

         // The agent as ConfigManager creates it from a DialUpNumber line (init ATZ, end ATH).
         assertTrue(new DialUpAgent("ATDT5551234").sendAllFiles());
         String text = new String(Files.readAllBytes(new File(Transport.logFile).toPath()), "UTF-8");
         assertTrue(text, text.contains("<Code>Send Successful</Code>"));
         assertArrayEquals(Files.readAllBytes(new File(Transport.ftpDirectory, Transport.zipFileName).toPath()),
                           Files.readAllBytes(new File(dir, "dfmon.zip").toPath()));
         assertEquals(480, ConfigManager.getIntOrThrow("DailyCall"));
      }
      finally
      {
         socat.destroy();
         System.clearProperty("javax.comm.ports");
         Transport.logFile = savedLog;
         for (int i = 0; i < items.length; i++)
            if (saved[i] != null)
               set(items[i][0], saved[i]);
      }
   }
}
