package hds.hitrack.dfmon;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;

/** Housekeeping drops call-home history entries older than CallHomeDisplayTime and says so. */
public class ReportHousekeepingTest
{
   @Test
   public void oldCallHomeEntriesAreDeletedAndTheDeletionIsRecorded() throws Exception
   {
      File dir = Files.createTempDirectory("pollhk").toFile();
      File log = new File(dir, "logFile");
      String saved = Transport.logFile;
      Transport.logFile = log.getPath();
      try
      {
         try (FileWriter old = new FileWriter(log))
         {
            old.write("<ACTION date=\"2000/01/01\" time=\"00:00\" timestamp=\"946684800000\">\n"
                  + "<Code>OLD ENTRY</Code>\n</ACTION>\n \n");
         }
         new Transport().writeHistoryEntry("CONNECT FAIL", "failed to find FTP server", null);

         Transport.deleteOldEntries();

         String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
         assertFalse(text, text.contains("OLD ENTRY"));
         assertTrue(text, text.contains("<Code>CONNECT FAIL</Code>"));
         assertTrue(text, text.contains("<Code>Delete Log Entries</Code>"));
         assertTrue(text, text.contains("1 Entries older than 24 hours removed"));
      }
      finally
      {
         Transport.logFile = saved;
      }
   }
}
