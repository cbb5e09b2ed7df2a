package hds.hitrack.dfmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.BeforeClass;
import org.junit.Test;

/** The device list, the add / modify / delete form and a family's display page. */
public class WebDeviceTest
{
   private static String cookie;

   @BeforeClass
   public static void startService() throws Exception
   {
      WebTestSupport.start();
      cookie = WebTestSupport.logon("Administrator", "acme");
   }

   private static String form(String submit, String ref, String name)
   {
      return "SUBMIT=" + submit + "&REF=" + ref + "&TYPEID=bd&NAME=" + name + "&LOCATION=Lab&SITE_ID=WEBTEST"
           + "&SERIAL=SN1&IP1=127.0.0.1&IP2=&NIC1=&NIC2=&SECURITYID=none&TELNETID=none&CER=Default"
           + "&ENABLED=enabled";
   }

   @Test
   public void missingRequiredFieldIsReported() throws Exception
   {
      String answer = WebTestSupport.post("/CGI-ADD", "SUBMIT=Add&TYPEID=bd&NAME=x", cookie);
      assertTrue(answer, answer.contains("Form Error"));
   }

   @Test
   public void addShowEditDelete() throws Exception
   {
      String added = WebTestSupport.post("/CGI-ADD", form("Add", "0", "webSwitch1"), cookie);
      String ref = WebTestSupport.find(added, "top\\.currentDevice\\.reference=(\\d+);");
      assertNotNull(added, ref);
      assertTrue(WebTestSupport.get("/CGI-SUMMARY", cookie).contains("webSwitch1"));
      // The stored record, as a restart reads it, keeps the type the form gave.
      try (RandomAccessFile store = new RandomAccessFile(new File(WebTestSupport.dir, "DFFILE.STORE"), "r"))
      {
         store.seek(Long.parseLong(ref));
         store.readChar();
         FibreDevice stored = new FibreDevice(store);
         assertEquals("bd", stored.getField(15));
         assertEquals("brocade", DeviceType.findByCode(stored.getStatusFlags()).getName());
      }

      String display = WebTestSupport.get("/CGI-BROCADEDISPLAY?ref=" + ref, cookie);
      assertTrue(display, display.contains("Brocade Device Display") && display.contains("webSwitch1"));

      String edit = WebTestSupport.get("/CGI-SHOWDEVICE?REF=" + ref, cookie);
      assertTrue(edit, edit.contains("new top.Device(") && edit.contains("'webSwitch1'"));
      String modified = WebTestSupport.post("/CGI-DELMOD", form("Modify", ref, "webSwitch2"), cookie);
      assertTrue(modified, modified.contains("webSwitch2"));

      String deleted = WebTestSupport.post("/CGI-DELMOD", form("Delete", ref, "webSwitch2"), cookie);
      assertTrue(deleted, deleted.contains("Deleted"));
      assertFalse(WebTestSupport.get("/CGI-SUMMARY", cookie).contains("webSwitch2"));
   }
}
