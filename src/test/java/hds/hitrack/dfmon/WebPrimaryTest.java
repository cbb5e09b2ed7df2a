package hds.hitrack.dfmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/** A backup monitor's call is registered, listed on the backup page and aged out. */
public class WebPrimaryTest
{
   @BeforeClass
   public static void startService() throws Exception
   {
      WebTestSupport.start();
   }

   @Test
   public void backupCallIsRegisteredListedAndAgedOut() throws Exception
   {
      String url = "http://127.0.0.1:9/";
      String answer = WebTestSupport.get("/CGI-PRIMARY?type=backup&callUrl=" + url
            + "&siteId=BACKUP1&period=60&callTime=" + System.currentTimeMillis()
            + "&start=null&lastResponse=null&takeOver=null&restore=null", null);
      assertTrue(answer, answer.contains("<Primary Type=\"basic\""));
      assertEquals(1, PrimaryCallerHandler.backups.size());
      BackupStatus entry = (BackupStatus) PrimaryCallerHandler.backups.get(0);
      assertEquals(url, entry.backupName);

      String cookie = WebTestSupport.logon("Administrator", "acme");
      String list = WebTestSupport.get("/CGI-BACKUP", cookie);
      assertTrue(list, list.contains(url));

      // Silent for more than 30 periods: the entry is removed and the monitor is no primary.
      entry.lastReceived = new Date(0L);
      PrimaryCallerHandler.maintain();
      assertEquals(0, PrimaryCallerHandler.backups.size());
      assertEquals(StandbyState.IDLE, PrimaryPoller.instance.getState());
   }
}
