package hds.hitrack.dfmon;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The dial-up agent on the serial stand-in: with no serial port on the machine (javax.comm.ports
 * unset) its dial-out fails and the failure is recorded in the call-home history.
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
}
