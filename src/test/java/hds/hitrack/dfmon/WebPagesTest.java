package hds.hitrack.dfmon;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The information pages, the static files of the document root and the 404 answer. */
public class WebPagesTest
{
   private static String cookie;

   @BeforeClass
   public static void startService() throws Exception
   {
      WebTestSupport.start();
      cookie = WebTestSupport.logon("Administrator", "acme");
   }

   private static void assertPage(String path, String text) throws Exception
   {
      String answer = WebTestSupport.get(path, cookie);
      assertTrue(path + ": " + answer, answer.startsWith("HTTP/1.1 200") && answer.contains(text));
   }

   @Test
   public void informationPagesAreServed() throws Exception
   {
      assertPage("/CGI-BACKUP", "Define As Backup");
      assertPage("/CGI-DEBUG", "Debug / Trace Settings");
      assertPage("/CGI-THREADDISPLAY", "<title>");
      assertPage("/CGI-CALLHOMEHISTORY", "<title>");
      assertPage("/CGI-USERSESSIONS", "<td>Administrator</td>");
      assertPage("/CGI-ABOUT", "About Hi-Track Monitor");
   }

   @Test
   public void theEmailTestGoesToTheMailer() throws Exception
   {
      assertPage("/CGI-TESTEMAIL?ref=2", "No Server or Mail Receipients defined");
      for (String[] item : new String[][] {{"MAILUSER_SOURCE", "monitor@localhost"},
            {"MAILUSER_USERLIST", "ops@localhost"}, {"MAILUSER_LOCALIFACE", "-any-"}}) {
         ConfigManager.getItem(item[0]).setValue(item[1]);
         ConfigManager.getItem(item[0]).setNumericValue(item[1]);
      }
      // The transport history mail is built and handed to the mail component, whose licence
      // check refuses.
      assertPage("/CGI-TESTEMAIL?ref=2", "FAILED TO SEND HTML EMAIL: No valid license");
   }

   @Test
   public void aHeaderWithoutSpaceAfterTheColonKeepsItsValue() throws Exception
   {
      try (java.net.Socket s = new java.net.Socket("127.0.0.1", WebTestSupport.port))
      {
         s.setSoTimeout(20000);
         s.getOutputStream().write(("GET /CGI-USERSESSIONS HTTP/1.0\r\nCookie:"
               + HtmlService.sessionCookieName + "=" + cookie + "\r\n\r\n").getBytes("ISO-8859-1"));
         String answer = new String(s.getInputStream().readAllBytes(), "ISO-8859-1");
         assertTrue(answer, answer.contains("<td>Administrator</td>"));
      }
   }

   @Test
   public void staticFileAndMissingFile() throws Exception
   {
      assertPage("/dfStyle.css", ".statusGood");
      String missing = WebTestSupport.get("/noSuchFile.css", cookie);
      assertTrue(missing, missing.startsWith("HTTP/1.1 404"));
   }

   @Test
   public void clientsThatSendNothingDoNotHoldTheService() throws Exception
   {
      // As many idle connections as the service has workers (HTMLparallel, 3 by default).
      java.net.Socket[] idle = new java.net.Socket[3];
      try
      {
         for (int i = 0; i < idle.length; i++)
            idle[i] = new java.net.Socket("127.0.0.1", WebTestSupport.port);
         assertPage("/dfStyle.css", ".statusGood");
      }
      finally
      {
         for (java.net.Socket s : idle)
            if (s != null)
               s.close();
      }
   }
}
