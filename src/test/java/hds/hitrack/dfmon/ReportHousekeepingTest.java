package hds.hitrack.dfmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Housekeeping drops call-home history entries older than CallHomeDisplayTime and says so; the
 * daily report (after which housekeeping runs) is made once a day, and not on a backup monitor.
 */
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

   private static void set(Object owner, String name, Object value) throws Exception
   {
      Field field = owner.getClass().getDeclaredField(name);
      field.setAccessible(true);
      field.set(owner, value);
   }

   private static int reports(File ftpDir)
   {
      return ftpDir.list((d, name) -> name.endsWith(".htdf_cfg")).length;
   }

   @Test
   public void aStoreLineCutShortLeavesTheNextReportToItsFile() throws Exception
   {
      WebTestSupport.start();
      File ftpDir = new File(WebTestSupport.dir, "ftpDir");
      ftpDir.mkdirs();
      File cut = new File(ftpDir, "CHA_cut.dfst_df600");
      File next = new File(ftpDir, "CHA_next.dfst_df600");
      assertTrue(cut.createNewFile() && next.createNewFile());
      // The first line ends mid-record, as after an interrupted append.
      try (FileWriter store = new FileWriter(new File(ftpDir, "Report.Store")))
      {
         store.write(cut.getPath() + ",P,1000,WEBTEST,SN1\n"
               + next.getPath() + ",P,1000,WEBTEST,SN2,DF600,1,Trace,0,binary,df600,\n");
      }
      Field pending = ReportFile.class.getDeclaredField("pendingReports");
      pending.setAccessible(true);
      java.util.List<?> reports = (java.util.List<?>) pending.get(null);
      ReportFile.loadReportStore();
      try
      {
         assertTrue(next.exists());
         boolean found = false;
         for (ReportFile r : ReportFile.getPendingReports())
            found |= "SN2".equals(r.getField(ReportFile.codeFour)) && next.getPath().equals(r.getField(ReportFile.codeNine));
         assertTrue(found);
      }
      finally
      {
         reports.removeIf(r -> String.valueOf(((ReportFile) r).getField(ReportFile.codeNine)).startsWith(ftpDir.getPath()));
         new File(ftpDir, "Report.Store").delete();
         next.delete();
      }
   }

   @Test
   public void theDailyReportIsMadeOnceADayAndNotOnABackup() throws Exception
   {
      WebTestSupport.start();
      File ftpDir = new File(WebTestSupport.dir, "ftpDir");
      ftpDir.mkdirs();
      Transport.register(new FtpConnection("127.0.0.1"));
      new FibreDevice("daily1", "Lab", "SN1", "WEBTEST", "127.0.0.1", "", "none");
      HitDFmon monitor = HitDFmon.INSTANCE;
      Method initSchedule = HitDFmon.class.getDeclaredMethod("initSchedule");
      Method check = HitDFmon.class.getDeclaredMethod("checkDailyReport");
      initSchedule.setAccessible(true);
      check.setAccessible(true);
      initSchedule.invoke(monitor);
      set(monitor, "dailyCallMinutes", 0);
      // without poll groups, as an idle monitor
      set(monitor, "idleMode", true);

      set(PrimaryPoller.instance, "state", StandbyState.BACKUP);
      check.invoke(monitor);
      assertEquals(0, reports(ftpDir));

      set(PrimaryPoller.instance, "state", StandbyState.IDLE);
      set(monitor, "lastReportDay", -1);
      check.invoke(monitor);
      // a header file and a report per site
      int made = reports(ftpDir);
      assertTrue(made >= 2);

      // Again the same day, and after a restart (the day is kept in the data store): no report.
      check.invoke(monitor);
      initSchedule.invoke(monitor);
      set(monitor, "dailyCallMinutes", 0);
      check.invoke(monitor);
      assertEquals(made, reports(ftpDir));
   }
}
