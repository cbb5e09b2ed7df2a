package hds.hitrack.dfmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The device command page sets a Cisco module out of service and back in service. */
public class WebCommandTest
{
   private static String cookie;

   @BeforeClass
   public static void startService() throws Exception
   {
      WebTestSupport.start();
      cookie = WebTestSupport.logon("Administrator", "acme");
   }

   @Test
   public void moduleIsSetOutOfServiceAndBack() throws Exception
   {
      String added = WebTestSupport.post("/CGI-ADD", "SUBMIT=Add&REF=0&TYPEID=cisco&NAME=webCisco&LOCATION=Lab"
            + "&SITE_ID=WEBTEST&SERIAL=SN2&IP1=127.0.0.1&IP2=&NIC1=&NIC2=&SECURITYID=none&TELNETID=none"
            + "&CER=Default", cookie);
      String ref = WebTestSupport.find(added, "top\\.currentDevice\\.reference=(\\d+);");
      assertNotNull(added, ref);
      // The first poll would detect the switch by its sysObjectID, as here; then it has system data.
      FibreDevice device = (FibreDevice) DataStoreRegistry.getRecordAt(Long.parseLong(ref));
      assertTrue(device.detectType("1.3.6.1.4.1.9.1.1"));
      CiscoSys sys = (CiscoSys) device.getSystemData();
      EntityMib module = new EntityMib(5, sys);
      sys.addSubObject(0, module);
      CiscoMdsFru fru = module.getComponent(true);

      String answer = WebTestSupport.post("/CGI-ASYNCSNMP", "DEVREF=" + ref + "&CMD=setoos&MODULE=5", cookie);
      assertTrue(answer, answer.contains("Command Accepted"));
      assertEquals("Absent", fru.fieldToString(2));

      WebTestSupport.post("/CGI-ASYNCSNMP", "DEVREF=" + ref + "&CMD=setins&MODULE=5", cookie);
      assertEquals("Off Admin", fru.fieldToString(2));
   }
}
