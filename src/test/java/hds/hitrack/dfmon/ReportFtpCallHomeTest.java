package hds.hitrack.dfmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Call-home delivery of a report by FTP and FTPS (issue 15 job 3). The monitor's FTP agent
 * (FtpConnection, created for a host as ConfigManager creates it from an FTPhost line) reaches elvovo.Ftps, whose
 * licence check refuses, and the call-home history records it. Then connect() and sendFile go on
 * behind the check: their licensed calls (the port range, the logon, the append) run on the
 * component's engine (EvnoTo.FtpEngine), the rest on the component, and the report reaches vsftpd
 * on 127.0.0.1:2121 (.ci/peers/teltetix.sh; the user's home /home/teltetix is the FTP root).
 */
public class ReportFtpCallHomeTest
{
   @BeforeClass
   public static void startMonitor() throws Exception
   {
      WebTestSupport.start();
   }

   static Object field(Object owner, String name) throws Exception
   {
      Class<?> c = owner.getClass();
      while (true)
      {
         try
         {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
         }
         catch (NoSuchFieldException e)
         {
            c = c.getSuperclass();
            if (c == null)
               throw e;
         }
      }
   }

   /**
    * connect() behind the check: refused at its first licensed call, the port range (a setting of
    * the engine's own), it goes on from there as it does for an agent without SOCKS, account or
    * bound interface: the start mode is the agent's for an SSL record of type 7, else 3.
    */
   static EvnoTo.FtpEngine connectBehindTheCheck(FtpConnection agent) throws Exception
   {
      elvovo.Ftps ftps = (elvovo.Ftps) field(agent, "ftpsClient");
      EvnoTo.FtpEngine engine = (EvnoTo.FtpEngine) field(ftps, "engine");
      engine.config((String) field(agent, "portRangeConfig"));
      ftps.setRemoteHost((String) field(agent, "host"));
      ftps.setRemotePort((Integer) field(agent, "port"));
      ftps.setUser((String) field(agent, "userName"));
      ftps.setPassword((String) field(agent, "password"));
      ftps.setPassive((Boolean) field(agent, "passive"));
      ftps.setFirewall(SecretStore.firewall);
      boolean ssl = SecretStore.getItem((String) field(agent, "sslId")).getType() == 7;
      ftps.setSSLStartMode(ssl ? (Integer) field(agent, "sslStartMode") : 3);
      ftps.setLocalHost("");
      engine.logon();
      return engine;
   }

   @Test
   public void aReportIsSentToTheFtpServer() throws Exception
   {
      String[][] items = {{"ftpPort", "2121"}, {"ftpUserName", "teltetix"}, {"ftpPassword", "teltetix-pass"},
            {"ftpAccount", ""}, {"FTPSocksId", "None"}, {"FtpSslId", "None"}, {"CallHomeEnabled", "yes"},
            {"ftpPassive", "yes"}, {"ftpLocalInterface", "-any-"}, {"FTPsoHost", ""}, {"FTPsoPort", "1080"}};
      String[] saved = new String[items.length];
      File ftpDir = new File(WebTestSupport.dir, "ftpDir");
      ftpDir.mkdirs();
      String savedLog = Transport.logFile;
      Transport.logFile = new File(ftpDir, "ftpLog-" + System.nanoTime()).getPath();
      File arrived = null;
      try
      {
         for (int i = 0; i < items.length; i++)
            saved[i] = ReportCallHomeTest.put(items[i][0], items[i][1]);
         ReportFile report = ReportCallHomeTest.report("mds7", "SN65432", "Fan 3 Failed", false);

         FtpConnection agent = new FtpConnection("127.0.0.1");
         assertTrue(agent.getTypeName(), agent.getTypeName().startsWith("FTP:            127.0.0.1 (teltetix:2121/"));
         // The agent's own call: Ftps' licence check refuses, the history records the failed connect.
         assertFalse(agent.connect());
         String history = new String(Files.readAllBytes(new File(Transport.logFile).toPath()), "UTF-8");
         assertTrue(history, history.contains("<Code>CONNECT FAIL</Code>"));
         assertTrue(history, history.contains("failed to find FTP server"));
         assertFalse((Boolean) field(agent, "uploadMode"));

         // Behind the check; sendFile sets the transfer up on the component (binary, the report,
         // its remote name) and appends, as uploadMode is off: refused, the engine does the append.
         EvnoTo.FtpEngine engine = connectBehindTheCheck(agent);
         assertFalse(agent.sendFile(report));
         engine.append();
         engine.logoff();

         arrived = new File("/home/teltetix", ((elvovo.Ftps) field(agent, "ftpsClient")).getRemoteFile());
         assertTrue(arrived.getPath(), arrived.exists());
         String sent = new String(Files.readAllBytes(new File(report.getField(9)).toPath()), "ISO-8859-1");
         String got = new String(Files.readAllBytes(arrived.toPath()), "ISO-8859-1");
         assertEquals(sent, got);
         assertTrue(got, got.contains("<SystemArea>Fan 3 Failed</SystemArea>"));
      }
      finally
      {
         if (arrived != null)
            arrived.delete();
         Transport.logFile = savedLog;
         for (int i = 0; i < items.length; i++)
            ReportCallHomeTest.put(items[i][0], saved[i]);
      }
   }

   /**
    * FTPS: the agent's SSL setting FtpSslId names the secret store's SSL record ("ACME FTP", type
    * 7), so connect() gives the component the start mode FTPsslStartMode (2: explicit TLS, as
    * vsftpd on 127.0.0.1:2990 of .ci/peers/elvovo.sh speaks; home /home/elvovo). The agent leaves
    * the server certificate to the engine's verdict (the JVM's trust store, here holding vsftpd's).
    */
   @Test
   public void aReportIsSentToTheFtpsServer() throws Exception
   {
      String[][] items = {{"ftpPort", "2990"}, {"ftpUserName", "elvovo"}, {"ftpPassword", "elvovo-pass"},
            {"ftpAccount", ""}, {"FTPSocksId", "None"}, {"FtpSslId", "ACME FTP"}, {"FTPsslStartMode", "2"},
            {"CallHomeEnabled", "yes"}, {"ftpPassive", "yes"}, {"ftpLocalInterface", "-any-"},
            {"FTPsoHost", ""}, {"FTPsoPort", "1080"}};
      String[] saved = new String[items.length];
      File trust = new File(Files.createTempDirectory("ftps").toFile(), "trust.p12");
      Process p = new ProcessBuilder("keytool", "-importcert", "-noprompt", "-alias", "vsftpd", "-file",
            "/var/lib/elvovo-ftps/cert.pem", "-storetype", "PKCS12", "-keystore", trust.getPath(),
            "-storepass", "dfmon-test").redirectErrorStream(true).start();
      p.getInputStream().readAllBytes();
      assertEquals(0, p.waitFor());
      System.setProperty("javax.net.ssl.trustStore", trust.getPath());
      System.setProperty("javax.net.ssl.trustStorePassword", "dfmon-test");
      File ftpDir = new File(WebTestSupport.dir, "ftpDir");
      ftpDir.mkdirs();
      String savedLog = Transport.logFile;
      Transport.logFile = new File(ftpDir, "ftpsLog-" + System.nanoTime()).getPath();
      File arrived = null;
      try
      {
         for (int i = 0; i < items.length; i++)
            saved[i] = ReportCallHomeTest.put(items[i][0], items[i][1]);
         ReportFile report = ReportCallHomeTest.report("mds6", "SN76543", "PSU 1 Failed", false);
         FtpConnection agent = new FtpConnection("127.0.0.1");
         assertEquals("ACME FTP", agent.getCallType());
         // Its form shows "Use SSL" ticked: the agent's SSL name is the record's.
         StringBuffer form = new StringBuffer();
         agent.writeForm(form);
         assertTrue(form.toString(), form.toString().contains("\"cfg_ftpSslId\"onClick=\"top.setFtpSslPort(this.form)\" checked "));
         // The SSL record is found, the component made; its licence check refuses the connect.
         assertFalse(agent.connect());

         EvnoTo.FtpEngine engine = connectBehindTheCheck(agent);
         elvovo.Ftps ftps = (elvovo.Ftps) field(agent, "ftpsClient");
         // sendFile sets the transfer up on the component (binary, the report, its remote name)
         // and appends: refused, recorded; the engine then does the append.
         assertFalse(agent.sendFile(report));
         engine.append();
         engine.logoff();

         arrived = new File("/home/elvovo", ftps.getRemoteFile());
         assertTrue(arrived.getPath(), arrived.exists());
         String sent = new String(Files.readAllBytes(new File(report.getField(9)).toPath()), "ISO-8859-1");
         assertEquals(sent, new String(Files.readAllBytes(arrived.toPath()), "ISO-8859-1"));
         assertTrue(sent, sent.contains("<SystemArea>PSU 1 Failed</SystemArea>"));
         String history = new String(Files.readAllBytes(new File(Transport.logFile).toPath()), "UTF-8");
         assertTrue(history, history.matches("(?s).*<AgentType>FTP</AgentType>\\s*<AgentDest>127.0.0.1:2990/elvovo"
               + "</AgentDest>\\s*<Code>CONNECT FAIL</Code>.*<Code>SEND FAIL</Code>.*<Name>"
               + report.getField(5) + "</Name>.*Incident</ReportType>.*"));
      }
      finally
      {
         System.clearProperty("javax.net.ssl.trustStore");
         System.clearProperty("javax.net.ssl.trustStorePassword");
         if (arrived != null)
            arrived.delete();
         Transport.logFile = savedLog;
         for (int i = 0; i < items.length; i++)
            ReportCallHomeTest.put(items[i][0], saved[i]);
      }
   }
}
