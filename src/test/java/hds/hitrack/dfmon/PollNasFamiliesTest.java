package hds.hitrack.dfmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.KeyStore;

import org.junit.BeforeClass;
import org.junit.Test;

import devices.nas.NasNode;

/**
 * One poll of each HTTPS software family (issue 14 job 1): Hitachi Essential NAS (NasDevice) and
 * HDI (HdiDevice), each against two stand-in cluster nodes (stubs/devices/nas). The device's
 * fetches go to elvovo.Https, whose licence check refuses: the device is marked "Poll Error".
 * The component's engine then fetches what the refused calls asked for into the device's local
 * store, with the device's HttpsEventLogger as listener; the device reads those files through
 * XmlParser, whose teltetix.Xmlp refuses as well, so its engine parses them for the monitor's
 * XmlParser as the component would. A second entry for the same device is marked a duplicate.
 */
public class PollNasFamiliesTest
{
   private static String cookie;

   @BeforeClass
   public static void startService() throws Exception
   {
      WebTestSupport.start();
      cookie = WebTestSupport.logon("Administrator", "acme");
   }

   @SuppressWarnings("unchecked")
   private static <T> T field(Object owner, String name) throws Exception
   {
      for (Class<?> c = owner.getClass(); ; c = c.getSuperclass())
      {
         try
         {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
         }
         catch (NoSuchFieldException e)
         {
            if (c.getSuperclass() == null)
               throw e;
         }
      }
   }

   private static String form(String submit, String ref, String key, NasNode n0, NasNode n1)
   {
      return "SUBMIT=" + submit + "&REF=" + ref + "&TYPEID=" + key + "&NAME=" + key + "Lab1&LOCATION=Lab"
            + "&SITE_ID=WEBTEST&SERIAL=&IP1=127.0.0.1:" + n0.getPort() + "&IP2=127.0.0.1:" + n1.getPort()
            + "&NIC1=&NIC2=&SECURITYID=none&TELNETID=none&CER=Default&ENABLED=enabled";
   }

   /** Parses a fetched file as XmlParser does: refused by Xmlp's check, then through its engine. */
   private static XmlNode parse(String path) throws Exception
   {
      XmlParser parser = new XmlParser(path);
      assertFalse(parser.isLoaded());
      teltetix.XmlpEngine engine = field(field(parser, "xmlp"), "engine");
      try (BufferedReader in = new BufferedReader(new FileReader(path)))
      {
         for (String s; (s = in.readLine()) != null; )
            engine.input(s);
      }
      engine.flush();
      assertNotNull(parser.getRoot());
      return parser.getRoot();
   }

   private static String status(XmlNode config, String name, String index)
   {
      for (XmlNode n : config.getChildrenNamed(name))
         if (index.equals(n.getChild("Index").text))
            return n.getChild("Status").text;
      return null;
   }

   private void pollFamily(String key, String page, String remoteField) throws Exception
   {
      NasNode n0 = new NasNode(0, 0, "NAS71004210");
      NasNode n1 = new NasNode(0, 1, "NAS71004211");
      n1.setStatus("Fan", "2", "Failed");
      n1.logEvent("Error", "fan", "Fan 2 failed");
      File store = Files.createTempDirectory("filestore").toFile();
      // The JVM's trust store holds the nodes' certificate (the device's listener accepts no other).
      File trust = new File(store, "trust.p12");
      KeyStore ks = KeyStore.getInstance("PKCS12");
      ks.load(null, null);
      ks.setCertificateEntry("nas", NasNode.certificate());
      try (FileOutputStream out = new FileOutputStream(trust))
      {
         ks.store(out, "trust".toCharArray());
      }
      String[][] props = {{"javax.net.ssl.trustStore", trust.getPath()}, {"javax.net.ssl.trustStorePassword", "trust"},
            {"javax.net.ssl.trustStoreType", "PKCS12"}};
      String[] savedProps = new String[props.length];
      for (int i = 0; i < props.length; i++)
         savedProps[i] = System.setProperty(props[i][0], props[i][1]);
      String savedDir = FileStoreDevice.fileStoreDir;
      String savedStore = ReportCallHomeTest.put("FileStore", store.getPath());
      String ref = null, ref2 = null;
      try
      {
         // The software poll group's poller (its constructor reads the FileStore setting).
         FileStoreDevice poller = new FileStoreDevice(99);
         String added = WebTestSupport.post("/CGI-ADD", form("Add", "0", key, n0, n1), cookie);
         ref = WebTestSupport.find(added, "top\\.currentDevice\\.reference=(\\d+);");
         assertNotNull(added, ref);
         LocalDirectoryStore device = (LocalDirectoryStore) DataStoreRegistry.getRecordAt(Long.parseLong(ref));

         // One poll: each fetch reaches Https.get, whose licence check refuses.
         poller.deviceRecord = device;
         poller.onRecordQueued(device);
         assertEquals("Poll Error", device.getField(4));
         assertEquals(2, device.getStatusFlags() & 0xf);

         // Https.get hands on to its engine: the same URLs (controller i % 2) into the same files.
         elvovo.Https https = field(device, "httpsClient");
         EvnoTo.MailTransport engine = field(https, "engine");
         HttpsEventLogger listener = field(device, "httpsListener");
         String[] remote = field(device, remoteField);
         String[] local = field(device, "localPaths");
         for (int i = 0; i < 4; i++)
         {
            IpAddressPort addr = new IpAddressPort(device.getPort(i % 2 + 1).getIpAddress(), 443);
            engine.setLocalFile(local[i]);
            engine.get("https://" + addr.host + ':' + addr.port + '/' + remote[i]);
            assertEquals(200, listener.getStatusCode());
         }
         assertEquals(new File(device.getDirectoryName(), "p1_hwstatus.xml").getAbsoluteFile(),
               new File(local[1]).getAbsoluteFile());

         XmlNode hw = parse(local[1]);
         assertEquals("1", hw.getChild("Unit").getChild("ClusterNodeId").text);
         assertEquals("NAS71004211", hw.getChild("Unit").getChild("SerialNumber").text);
         assertEquals("Failed", status(hw.getChild("Config"), "Fan", "2"));
         assertEquals("OK", status(parse(local[0]).getChild("Config"), "Fan", "2"));
         XmlNode[] events = parse(local[3]).getChildrenNamed("Event");
         assertEquals("Fan 2 failed", events[events.length - 1].getChild("Desc").text);

         String display = WebTestSupport.get(page + "?ref=" + ref, cookie);
         assertTrue(display, display.contains(key + "Lab1") && display.contains("Poll Error"));

         // A second entry for the same addresses is marked a duplicate and not fetched.
         String again = WebTestSupport.post("/CGI-ADD", form("Add", "0", key, n0, n1), cookie);
         ref2 = WebTestSupport.find(again, "top\\.currentDevice\\.reference=(\\d+);");
         LocalDirectoryStore copy = (LocalDirectoryStore) DataStoreRegistry.getRecordAt(Long.parseLong(ref2));
         poller.deviceRecord = copy;
         poller.onRecordQueued(copy);
         assertEquals("Duplicate", copy.getField(4));
         assertEquals(3, copy.getStatusFlags() & 0xf);
         assertFalse(new File(copy.getDirectoryName()).exists());
      }
      finally
      {
         for (String r : new String[] {ref, ref2})
            if (r != null)
               WebTestSupport.post("/CGI-DELMOD", form("Delete", r, key, n0, n1), cookie);
         ReportCallHomeTest.put("FileStore", savedStore);
         FileStoreDevice.fileStoreDir = savedDir;
         LocalDirectoryStore.deleteRecursive(store.getPath());
         for (int i = 0; i < props.length; i++)
            if (savedProps[i] == null)
               System.clearProperty(props[i][0]);
            else
               System.setProperty(props[i][0], savedProps[i]);
         n0.stop();
         n1.stop();
      }
   }

   @Test
   public void anEssentialNasPollFetchesItsNodesFilesIntoTheLocalStore() throws Exception
   {
      pollFamily("enas", "/CGI-C2NASDISPLAY", "remotePaths");
   }

   @Test
   public void anHdiPollFetchesItsNodesFilesIntoTheLocalStore() throws Exception
   {
      pollFamily("hdi", "/CGI-HDIDISPLAY", "cgiPaths");
   }
}
