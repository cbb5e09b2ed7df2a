package hds.hitrack.dfmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Call-home delivery of a report (issue 15 job 3). The monitor's own code builds the message and
 * hands it to the library component; the component's licence check refuses, so the test hands
 * the call on to the component's engine, as the component would, and a loopback peer records
 * what arrives.
 */
public class ReportCallHomeTest
{
   @BeforeClass
   public static void startMonitor() throws Exception
   {
      WebTestSupport.start();
   }

   static String set(String name, String value) throws Exception
   {
      Setting item = ConfigManager.getItem(name);
      String old = item.getStoredValue();
      item.setValue(value);
      item.setNumericValue(value);
      return old;
   }

   /** Sets a config item; one the monitor only reads with a default is added, as the file would (null removes it). */
   @SuppressWarnings("unchecked")
   static String put(String name, String value) throws Exception
   {
      Field f = ConfigManager.class.getDeclaredField("items");
      f.setAccessible(true);
      Map<String, Setting> items = (Map<String, Setting>) f.get(null);
      Setting old = items.get(name.toUpperCase());
      if (value == null)
         items.remove(name.toUpperCase());
      else if (old == null)
         items.put(name.toUpperCase(), new StringParameter(name, value));
      if (value != null)
         set(name, value);
      return old == null ? null : old.getStoredValue();
   }

   private static Object field(Object owner, String name) throws Exception
   {
      Field f = owner.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return f.get(owner);
   }

   /**
    * An incident report of a Cisco switch, as its system record writes it; saved to the report
    * store (which starts the call-home thread) or not.
    */
   static ReportFile report(String name, String serial, String trouble, boolean save) throws Exception
   {
      FibreDevice device = new FibreDevice(name, "Lab", serial, "WEBTEST", "127.0.0.1", "", "none");
      device.setTypeFlags(32);
      assertTrue(device.detectType("1.3.6.1.4.1.9.12.3.1.3.840"));
      ReportFile report = new ReportFile(device, 'I');
      report.writeText(device.buildXmlReport('I'));
      report.setOffset(device.getSortIndex());
      report.writeText("<SystemArea>" + trouble + "</SystemArea>\r\n</Report>\r\n");
      report.closeReport(save);
      return report;
   }

   @Test
   public void aDeviceReportMailReachesTheMailServer() throws Exception
   {
      SmtpServer peer = new SmtpServer();
      String[][] items = {{"MAILUSER_SOURCE", "monitor@localhost"}, {"MAILUSER_USERLIST", "ops@localhost"},
            {"MAILUSER_LOCALIFACE", "-any-"}, {"MAILUSER_DESTINATION", "127.0.0.1:" + peer.server.getLocalPort()}};
      String[] saved = new String[items.length];
      for (int i = 0; i < items.length; i++)
         saved[i] = set(items[i][0], items[i][1]);
      try
      {
         FibreDevice device = new FibreDevice("mds9", "Lab", "SN12345", "WEBTEST", "127.0.0.1", "", "none");
         device.setTypeFlags(32);
         assertTrue(device.detectType("1.3.6.1.4.1.9.12.3.1.3.840"));
         device.setField(5, "Fan 2 Failed");
         EmailUser user = new EmailUser(device);
         user.send();
         // The mail is built and handed over; Htmlmailer's licence check refuses it.
         assertTrue(user.getStatus(), user.getStatus().startsWith("FAILED TO SEND HTML EMAIL: No valid license"));

         // Htmlmailer.send hands on to its engine once the check has passed.
         Object engine = field(field(user, "mailer"), "engine");
         ((teltetix.HtmlMailClient) engine).sendHtml();
         peer.join(10000);

         assertEquals("ops@localhost", peer.recipient.replaceAll("[<>]", ""));
         String data = peer.data.toString();
         assertTrue(data, data.contains("Subject: Hi-Track reported error at 'mds9'"));
         String html = new String(Base64.getMimeDecoder().decode(part(data, "Content-Type: text/html")), "ISO-8859-1");
         assertTrue(html, html.contains("Report Trigger: \t<strong>Fan 2 Failed</strong>"));
      }
      finally
      {
         for (int i = 0; i < items.length; i++)
            set(items[i][0], saved[i]);
      }
   }

   @Test
   public void aReportIsPutToTheHttpsServer() throws Exception
   {
      char[] pass = "dfmon-test".toCharArray();
      File store = new File(Files.createTempDirectory("callhome").toFile(), "server.p12");
      Process p = new ProcessBuilder("keytool", "-genkeypair", "-alias", "server", "-keyalg", "RSA",
            "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
            "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", new String(pass))
            .redirectErrorStream(true).start();
      p.getInputStream().readAllBytes();
      assertEquals(0, p.waitFor());
      KeyStore ks = KeyStore.getInstance("PKCS12");
      try (java.io.InputStream in = new java.io.FileInputStream(store))
      {
         ks.load(in, pass);
      }
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      kmf.init(ks, pass);
      SSLContext ctx = SSLContext.getInstance("TLS");
      ctx.init(kmf.getKeyManagers(), null, null);
      HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
      server.setHttpsConfigurator(new HttpsConfigurator(ctx));
      final StringBuilder got = new StringBuilder();
      server.createContext("/", ex -> {
         synchronized (got)
         {
            got.append(ex.getRequestMethod() + " " + ex.getRequestURI() + " "
                  + ex.getRequestHeaders().getFirst("Authorization") + "\n"
                  + new String(ex.getRequestBody().readAllBytes(), "ISO-8859-1"));
         }
         ex.sendResponseHeaders(201, -1);
         ex.close();
      });
      server.start();

      String[][] items = {{"httpsPort", "" + server.getAddress().getPort()}, {"ftpUserName", "site1"},
            {"ftpPassword", "secret"}, {"ftpLocalInterface", "-any-"}, {"CallHomeEnabled", "yes"},
            {"FTPsoHost", ""}, {"FTPSocksId", "ACME FTP"},
            {"HttpsCertRE", ".*CN=127\\.0\\.0\\.1.*"}};
      String[] saved = new String[items.length];
      File ftpDir = new File(WebTestSupport.dir, "ftpDir");
      ftpDir.mkdirs();
      String savedLog = Transport.logFile;
      Transport.logFile = new File(ftpDir, "httpsLog").getPath();
      try
      {
         for (int i = 0; i < items.length; i++)
            saved[i] = put(items[i][0], items[i][1]);
         ReportFile report = report("mds8", "SN54321", "Fan 2 Failed", false);

         HttpsTransport transport = new HttpsTransport("127.0.0.1");
         assertTrue(transport.connect());
         // The upload goes to the component, whose licence check refuses: the history shows it.
         assertFalse(transport.sendFile(report));
         String history = new String(Files.readAllBytes(new File(Transport.logFile).toPath()), "UTF-8");
         assertTrue(history, history.contains("<Code>SEND FAIL</Code>"));

         // Https.put hands on to its engine, set up by connect() (URL, user, password, auth scheme,
         // the transport as listener accepting the certificate by HttpsCertRE); the upload names
         // userName/remote name under the agent's URL. The report goes as written: sendFile's
         // HTTPS copy (XferType rewritten) is deleted once the refused upload returns.
         elvovo.Https https = (elvovo.Https) field(transport, "httpsClient");
         EvnoTo.MailTransport engine = (EvnoTo.MailTransport) field(https, "engine");
         assertEquals("https://127.0.0.1:" + server.getAddress().getPort() + "/", https.getURL());
         // (the remote name carries a sequence number that each getField(8) counts on)
         String name = report.getField(8);
         engine.setAttachedFile(report.getField(9));
         engine.put(https.getURL() + "site1/" + name + "/");
         String text;
         synchronized (got)
         {
            text = got.toString();
         }
         assertTrue(text, text.startsWith("PUT /site1/" + name + "/ Basic "
               + Base64.getEncoder().encodeToString("site1:secret".getBytes())));
         assertTrue(text, text.contains("<XferType>FTP   </XferType>"));
         assertTrue(text, text.contains("<SystemArea>Fan 2 Failed</SystemArea>"));
      }
      finally
      {
         server.stop(0);
         Transport.logFile = savedLog;
         for (int i = 0; i < items.length; i++)
            put(items[i][0], saved[i]);
      }
   }

   // The body of the first MIME part whose headers hold the marker.
   private static String part(String data, String marker)
   {
      int at = data.indexOf(marker);
      assertTrue(data, at >= 0);
      int start = data.indexOf("\n\n", at) + 2;
      return data.substring(start, data.indexOf("\n--", start)).trim();
   }

   /** A loopback SMTP server: accepts one session and records the recipient and the message data. */
   static final class SmtpServer extends Thread
   {
      final ServerSocket server;
      final StringBuilder data = new StringBuilder();
      String recipient = "";

      SmtpServer() throws Exception
      {
         server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
         server.setSoTimeout(10000);
         setDaemon(true);
         start();
      }

      public void run()
      {
         try (ServerSocket ss = server; Socket s = ss.accept())
         {
            s.setSoTimeout(10000);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
            OutputStream out = s.getOutputStream();
            out.write("220 peer ready\r\n".getBytes());
            for (String line; (line = in.readLine()) != null; )
            {
               String cmd = line.toUpperCase();
               if (cmd.startsWith("RCPT TO:"))
                  recipient = line.substring(8).trim();
               else if (cmd.equals("DATA"))
               {
                  out.write("354 go on\r\n".getBytes());
                  for (String d; (d = in.readLine()) != null && !d.equals("."); )
                     data.append(d.startsWith("..") ? d.substring(1) : d).append("\n");
               }
               else if (cmd.equals("QUIT"))
               {
                  out.write("221 bye\r\n".getBytes());
                  break;
               }
               out.write("250 ok\r\n".getBytes());
            }
         }
         catch (Exception e)
         {
         }
      }
   }
}
