package hds.hitrack.dfmon;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
}
