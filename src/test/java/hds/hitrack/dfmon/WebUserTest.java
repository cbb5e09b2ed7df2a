package hds.hitrack.dfmon;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** User management: a user is added, gets a new password and logs on with it. */
public class WebUserTest
{
   @BeforeClass
   public static void startService() throws Exception
   {
      WebTestSupport.start();
   }

   @Test
   public void addUserAndResetPassword() throws Exception
   {
      String cookie = WebTestSupport.logon("Administrator", "acme");
      String page = WebTestSupport.post("/CGI-USERMANAGE", "newUser=webUser", cookie);
      assertTrue(page, page.contains("webUser"));
      assertNull(WebTestSupport.logon("webUser", "acme"));   // no built-in password before it is set

      // The detail row is the new user: its password is set through the detail form.
      String mismatch = WebTestSupport.post("/CGI-USERMANAGE", "Password=one&Password_confirm=two", cookie);
      assertTrue(mismatch, mismatch.contains("Passwords Not Matched"));
      WebTestSupport.post("/CGI-USERMANAGE", "Password=secret7&Password_confirm=secret7", cookie);

      assertNull(WebTestSupport.logon("webUser", "acme"));
      assertNotNull(WebTestSupport.logon("webUser", "secret7"));
   }

   @Test
   public void eachProxyTypeShowsItsOwnHelp() throws Exception
   {
      String cookie = WebTestSupport.logon("Administrator", "acme");
      // Type 5 is the proxy (SecuritySocks), type 8 the caching proxy (ProxySecurity).
      String page = WebTestSupport.post("/CGI-USERMANAGE", "typelist=5", cookie);
      assertTrue(page, page.contains("<p>Proxy control."));
      page = WebTestSupport.post("/CGI-USERMANAGE", "typelist=8", cookie);
      assertTrue(page, page.contains("<p>Caching Proxy control."));
   }

   @Test
   public void aStoreThatCannotBeWrittenIsReported() throws Exception
   {
      Setting store = ConfigManager.getItem("SecretStore");
      String name = store.getNumericText();
      store.setNumericValue(new File(WebTestSupport.dir, "noSuchFolder/secret.store").getPath());
      try {
         SecretStore.save();
      } finally {
         store.setNumericValue(name);
      }
      Logger.flush();
      StringBuilder log = new StringBuilder();
      for (File f : WebTestSupport.dir.listFiles())
         if (f.getName().startsWith("HiTrack") && f.getName().endsWith(".log"))
            log.append(new String(Files.readAllBytes(f.toPath()), "ISO-8859-1"));
      assertTrue(log.toString(), log.indexOf("SecretStore save failed") >= 0);
   }
}
