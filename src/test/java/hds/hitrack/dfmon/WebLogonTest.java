package hds.hitrack.dfmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class WebLogonTest
{
   @BeforeClass
   public static void startService() throws Exception
   {
      WebTestSupport.start();
   }

   @Test
   public void logonKeepsTheSessionUntilLogoff() throws Exception
   {
      assertNull(WebTestSupport.logon("Administrator", "wrong"));
      String cookie = WebTestSupport.logon("Administrator", "acme");
      assertNotNull(cookie);

      String about = WebTestSupport.get("/CGI-ABOUT", cookie);
      assertTrue(about, about.startsWith("HTTP/1.1 200"));
      assertTrue(about, about.contains("<td>Administrator</td>"));

      // Showing the logon form again ends the session; the cookie then leads to the logon page.
      WebTestSupport.get("/CGI-LOGON", cookie);
      assertTrue(WebTestSupport.get("/CGI-ABOUT", cookie).contains("Logon to Hi-Track Monitor"));
   }

   @Test
   public void wrongPasswordIsRejected() throws Exception
   {
      String answer = WebTestSupport.post("/CGI-LOGON", "SecretId=Monitor&pword=nope", null);
      assertTrue(answer, answer.contains("Logon Rejected"));
      assertEquals(null, WebTestSupport.find(answer, "(Set-Cookie)"));
   }

   @Test
   public void userWithoutTheRightIsRefused() throws Exception
   {
      // The Monitor account holds no configuration right (256).
      String cookie = WebTestSupport.logon("Monitor", "acme");
      String answer = WebTestSupport.post("/CGI-BASECFG", "pageName=baseCfg", cookie);
      assertTrue(answer, answer.contains("Not Allowed"));
      // The refusal also ends the session.
      assertTrue(WebTestSupport.get("/CGI-ABOUT", cookie).contains("Logon to Hi-Track Monitor"));
   }
}
