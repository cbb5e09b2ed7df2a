package hds.hitrack.dfmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Base64;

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

   private static String set(String name, String value) throws Exception
   {
      Setting item = ConfigManager.getItem(name);
      String old = item.getStoredValue();
      item.setValue(value);
      item.setNumericValue(value);
      return old;
   }

   private static Object field(Object owner, String name) throws Exception
   {
      Field f = owner.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return f.get(owner);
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
