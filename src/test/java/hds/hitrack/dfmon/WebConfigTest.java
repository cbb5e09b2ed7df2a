package hds.hitrack.dfmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The configuration pages: a change is saved to the config file and read back, a stale form is
 * refused; the time zone form; the record layouts.
 */
public class WebConfigTest
{
   private static String cookie;

   @BeforeClass
   public static void startService() throws Exception
   {
      WebTestSupport.start();
      cookie = WebTestSupport.logon("Administrator", "acme");
   }

   @Test
   public void changeIsSavedAndReadBack() throws Exception
   {
      String form = WebTestSupport.get("/baseCfg.jlml", cookie);
      String check = WebTestSupport.find(form, "name=\"cfg_CheckValue\" value=\"(\\d+)\"");
      assertNotNull(form, check);
      String answer = WebTestSupport.post("/CGI-BASECFG",
            "pageName=baseCfg&cfg_CheckValue=" + check + "&cfg_SiteId=NEWSITE&file_SiteId=1", cookie);
      assertTrue(answer, answer.contains("value=\"NEWSITE\""));
      assertEquals("NEWSITE", ConfigManager.getStringOrDefault("SiteId", ""));
      String file = new String(Files.readAllBytes(WebTestSupport.config.toPath()));
      assertTrue(file, file.contains("SiteId = NEWSITE"));

      // The same form sent again is refused: its check value is used up.
      answer = WebTestSupport.post("/CGI-BASECFG",
            "pageName=baseCfg&cfg_CheckValue=" + check + "&cfg_SiteId=OTHER&file_SiteId=1", cookie);
      assertTrue(answer, answer.contains("Configuration Changed"));
      assertEquals("NEWSITE", ConfigManager.getStringOrDefault("SiteId", ""));
   }

   @Test
   public void aTransportAgentIsCreatedEditedAndSaved() throws Exception
   {
      Transport.agents.clear();
      String form = WebTestSupport.get("/configDta.jlml", cookie);
      String check = WebTestSupport.find(form, "name=\"cfg_CheckValue\" value=\"(\\d+)\"");
      String answer = WebTestSupport.post("/CGI-BASECFG",
            "pageName=configDta&cfg_CheckValue=" + check + "&chaNewType=dialup&submit=Create", cookie);
      String select = WebTestSupport.find(answer, "name=\"CHA-SELECT\" value=\"([^\"]*)\"");
      assertEquals("1 COM1:", select);
      check = WebTestSupport.find(answer, "name=\"cfg_CheckValue\" value=\"(\\d+)\"");
      answer = WebTestSupport.post("/CGI-BASECFG", "pageName=configDta&cfg_CheckValue=" + check
            + "&CHA-SELECT=1+COM1%3A&chaindex=1&cfg_duphone=5551234&submit=Submit", cookie);
      assertTrue(answer, answer.contains("COM1:5551234"));
      String file = new String(Files.readAllBytes(WebTestSupport.config.toPath()));
      assertTrue(file, file.trim().endsWith("DialUpNumber     = 5551234"));
      Transport.agents.clear();
   }

   @Test
   public void timeZoneIsSaved() throws Exception
   {
      String answer = WebTestSupport.post("/CGI-TIMEZONE", "Cfg_tzDefault=no&Cfg_TimeZoneName=UTC", cookie);
      assertTrue(answer, answer.contains("<option value=\"UTC\" selected"));
      String file = new String(Files.readAllBytes(WebTestSupport.config.toPath()));
      assertTrue(file, file.contains("TimeZoneName = UTC"));
   }

   @Test
   public void theDefaultTimeZoneIsAppliedAtOnce() throws Exception
   {
      WebTestSupport.post("/CGI-TIMEZONE", "Cfg_tzDefault=no&Cfg_TimeZoneName=JST", cookie);
      assertEquals("JST", java.util.TimeZone.getDefault().getID());
      WebTestSupport.post("/CGI-TIMEZONE", "Cfg_tzDefault=yes&Cfg_TimeZoneName=", cookie);
      assertEquals(System.getProperty("user.timezone"), java.util.TimeZone.getDefault().getID());
   }

   @Test
   public void layoutsShowTheDataStoreRecords() throws Exception
   {
      String answer = WebTestSupport.get("/CGI-SHOWLAYOUTS?Display=datastore&Device=bd", cookie);
      assertTrue(answer, answer.contains("DataStore Record Formats") && answer.contains("DataStore Layout"));
      answer = WebTestSupport.get("/CGI-SHOWLAYOUTS?Display=report&Device=ben", cookie);
      assertTrue(answer, answer.contains("XML Report Layout: Alarm"));
   }

   @Test
   public void theManagementModuleReportNamesItsBoardFields() throws Exception
   {
      String answer = WebTestSupport.get("/CGI-SHOWLAYOUTS?Display=report&Device=hsbs", cookie);
      String module = answer.substring(answer.indexOf("Layout: ManagementModule"), answer.indexOf("Layout: Switch"));
      // In the order of the other Symphony modules (Blade, IOA).
      assertTrue(module, module.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").contains("Product Name max. length=40"
            + " Manufacturer max. length=40 Board Product Name max. length=40 Board Serial max. length=40 Status"));
   }
}
