package hds.hitrack.dfmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The rules a status change goes through before a call-home (the report trigger and the throttle),
 * and the call-home thread's retry of a failed delivery.
 */
public class ReportThrottleTest
{
   @Test
   public void throttleRefusesANormalCallAtTheDailyLimitButNotAPriorityOne()
   {
      List tickets = new LinkedList();
      for (int i = 0; i < 5; i++)
      {
         CallHomeThrottle ticket = new CallHomeThrottle(false);
         assertTrue(ticket.allowSend(tickets));
         tickets.add(ticket);
      }
      assertFalse(new CallHomeThrottle(false).allowSend(tickets));
      assertTrue(new CallHomeThrottle(true).allowSend(tickets));
   }

   @Test
   public void theFirstErrorReplacesTheWarningsAndTrimCutsAtAComma()
   {
      ReportTrigger trigger = new ReportTrigger();
      trigger.addWarning("Fan 1 Degraded");
      assertEquals("Warning: Fan 1 Degraded", trigger.text.toString());

      trigger.addError("Fan 2 Failed");
      trigger.addError("Port 3 Down");
      assertEquals("Fan 2 Failed, Port 3 Down", trigger.text.toString());
      assertEquals(2, trigger.errorCount);

      trigger.trimTo(12);
      assertEquals("Fan 2 Failed (more...)", trigger.text.toString());
   }

   /**
    * The throttle only refuses; a failed delivery is retried by the call-home thread (Transport.run,
    * started when a report is saved): CallHomeCount attempts, CallHomeRetry seconds apart, each
    * trying the enabled agents in list order. In a plain run every agent's component refuses its
    * licence, so each attempt fails; the history shows every try, and the report stays pending
    * unless it is older than a day.
    */
   @Test
   public void aFailedDeliveryIsRetriedByTheCallHomeThread() throws Exception
   {
      WebTestSupport.start();
      // (a discarded report is kept in TransportSaveDir, here the monitor's own folder)
      String[][] items = {{"CallHomeRetry", "1"}, {"CallHomeCount", "2"}, {"CallHomeEnabled", "yes"},
            {"ftpPort", "2121"}, {"ftpUserName", "site1"}, {"ftpPassword", "secret"}, {"ftpAccount", ""},
            {"FTPSocksId", "None"}, {"FtpSslId", "None"}, {"ftpPassive", "yes"}, {"ftpLocalInterface", "-any-"},
            {"FTPsoHost", ""}, {"FTPsoPort", "1080"}, {"httpsPort", "8443"},
            {"TransportSaveDir", new File(WebTestSupport.dir, "ftpDir/saved").getPath()},
            {"MAILUSER_SOURCE", "monitor@localhost"}, {"MAILUSER_USERLIST", "ops@localhost"}};
      String[] saved = new String[items.length];
      new File(WebTestSupport.dir, "ftpDir").mkdirs();
      String savedLog = Transport.logFile;
      Transport.logFile = new File(WebTestSupport.dir, "ftpDir/retryLog").getPath();
      Vector savedAgents = (Vector) Transport.agents.clone();
      ReportFile report = null;
      try
      {
         for (int i = 0; i < items.length; i++)
            saved[i] = ReportCallHomeTest.put(items[i][0], items[i][1]);
         Transport.agents.clear();
         FtpConnection off = new FtpConnection("127.0.0.2");
         off.enabled = false;
         Transport.register(off);
         Transport.register(new FtpConnection("127.0.0.1"));
         Transport.register(new HttpsTransport("127.0.0.1"));
         for (int i = 0; i < 100 && Transport.isRunning(); i++)
            Thread.sleep(100);
         List mails = (List) ReportFtpCallHomeTest.field(new EmailUser(1), "throttleList");
         int mailed = mails.size();
         // A report left from two days ago, then a new one: saving it starts the call-home thread.
         ReportFile stale = ReportCallHomeTest.report("mds4", "SN98765", "Fan 4 Failed", false);
         Field made = ReportFile.class.getDeclaredField("timestamp");
         made.setAccessible(true);
         made.setLong(stale, System.currentTimeMillis() - 2 * 86400000L);
         report = ReportCallHomeTest.report("mds5", "SN87654", "Fan 5 Failed", true);
         for (int i = 0; i < 300 && Transport.isRunning(); i++)
            Thread.sleep(100);
         assertFalse(Transport.isRunning());

         String history = new String(Files.readAllBytes(new File(Transport.logFile).toPath()), "UTF-8");
         List<String> tries = new ArrayList<String>();
         Matcher m = Pattern.compile("(?s)<AgentDest>([^<]*)</AgentDest>\\s*<Code>([^<]*)</Code>").matcher(history);
         while (m.find())
            tries.add(m.group(1) + " " + m.group(2));
         assertEquals(Arrays.asList("127.0.0.1:2121/site1 CONNECT FAIL", "127.0.0.1:8443/site1 SEND FAIL",
               "127.0.0.1:2121/site1 CONNECT FAIL", "127.0.0.1:8443/site1 SEND FAIL"), tries);
         assertTrue(history, history.contains("<Name>" + stale.getField(5) + "</Name>"));
         // After the last attempt the undelivered reports older than a day are dropped.
         assertEquals(Arrays.asList(report), Arrays.asList(ReportFile.getPendingReports()));
         assertTrue(Transport.getStatusSummary(), Transport.getStatusSummary().startsWith("Idle"));
         // and the user is mailed the transport history once (Htmlmailer refuses it in a plain run).
         assertEquals(mailed + 1, mails.size());

         // The transport history page (also what the failure mail carries): agents in call order,
         // the report awaiting. Its table is read by Xmlp, refused in a plain run; behind the check
         // the parser's engine, given the file's lines as the page gives them, fills the rows.
         StringBuffer html = new StringBuffer();
         TransportHistoryPage page = new TransportHistoryPage(html);
         page.writeBody();
         assertTrue(html.toString(), html.toString().matches("(?s).*<td>127.0.0.2:2121/site1</td><td>no</td>.*"
               + "<td>127.0.0.1:2121/site1</td><td>yes</td>.*<td>127.0.0.1:8443/site1</td><td>yes</td>.*"
               + "Incident Reports.*<td>SN87654</td>.*"));
         teltetix.XmlpEngine engine = (teltetix.XmlpEngine) ReportFtpCallHomeTest.field(
               ReportFtpCallHomeTest.field(page, "parser"), "engine");
         for (String line : Files.readAllLines(new File(Transport.logFile).toPath()))
            engine.input(line);
         engine.flush();
         List rows = (List) ReportFtpCallHomeTest.field(page, "rows");
         assertEquals(4, rows.size());
         assertEquals("[HTTPS, 127.0.0.1:8443/site1, SEND FAIL, Failed to Upload file , Cisco Incident]",
               Arrays.asList((String[]) rows.get(0)).subList(2, 7).toString());
      }
      finally
      {
         if (report != null)
            report.discard();
         Transport.agents.clear();
         Transport.agents.addAll(savedAgents);
         Transport.logFile = savedLog;
         for (int i = 0; i < items.length; i++)
            ReportCallHomeTest.put(items[i][0], saved[i]);
      }
   }

   /** An agent's runtime error ends the call-home thread as not running, so a later report starts a new one. */
   @Test
   public void aCallHomeThreadEndedByAnAgentErrorIsStartedAgain() throws Exception
   {
      WebTestSupport.start();
      String saved = ReportCallHomeTest.put("CallHomeEnabled", "yes");
      new File(WebTestSupport.dir, "ftpDir").mkdirs();
      Vector savedAgents = (Vector) Transport.agents.clone();
      ReportFile report = null;
      try
      {
         Transport.agents.clear();
         Transport broken = new Transport() {
            boolean sendAllFiles() { throw new IllegalStateException("agent failed"); }
         };
         broken.enabled = true;
         Transport.register(broken);
         for (int i = 0; i < 100 && Transport.isRunning(); i++)
            Thread.sleep(100);
         report = ReportCallHomeTest.report("mds6", "SN55555", "Fan 6 Failed", true);
         for (int i = 0; i < 100 && Transport.isRunning(); i++)
            Thread.sleep(100);
         assertFalse(Transport.isRunning());
      }
      finally
      {
         if (report != null)
            report.discard();
         Transport.agents.clear();
         Transport.agents.addAll(savedAgents);
         ReportCallHomeTest.put("CallHomeEnabled", saved);
      }
   }
}
