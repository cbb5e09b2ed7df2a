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
 * Call-home delivery of a report by FTP (issue 15 job 3). The monitor's FTP agent (FtpConnection,
 * created for a host as ConfigManager creates it from an FTPhost line) reaches elvovo.Ftps, whose
 * licence check refuses, and the call-home history records it. Then the component's engine
 * (EvnoTo.FtpEngine, a MiteRex.FtpClient), set up as connect() sets up the component, sends the
 * report as sendFile hands it on (transfer mode 2, local file field 9, remote name field 8 plus
 * ".SiteID" when it has no dot, append unless "ftpput" is set) to vsftpd on 127.0.0.1:2121
 * (.ci/peers/teltetix.sh; the user's home /home/teltetix is the FTP root).
 */
public class ReportFtpCallHomeTest
{
   @BeforeClass
   public static void startMonitor() throws Exception
   {
      WebTestSupport.start();
   }

   private static Object field(Object owner, String name) throws Exception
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
         FibreDevice device = new FibreDevice("mds7", "Lab", "SN65432", "WEBTEST", "127.0.0.1", "", "none");
         device.setTypeFlags(32);
         assertTrue(device.detectType("1.3.6.1.4.1.9.12.3.1.3.840"));
         // A report as a device's system record writes it.
         ReportFile report = new ReportFile(device, 'I');
         report.writeText(device.buildXmlReport('I'));
         report.setOffset(device.getSortIndex());
         report.writeText("<SystemArea>Fan 3 Failed</SystemArea>\r\n</Report>\r\n");
         report.closeReport(false);

         FtpConnection agent = new FtpConnection("127.0.0.1");
         assertTrue(agent.getTypeName(), agent.getTypeName().startsWith("FTP:            127.0.0.1 (teltetix:2121/"));
         // The agent's own call: Ftps' licence check refuses, the history records the failed connect.
         assertFalse(agent.connect());
         String history = new String(Files.readAllBytes(new File(Transport.logFile).toPath()), "UTF-8");
         assertTrue(history, history.contains("<Code>CONNECT FAIL</Code>"));
         assertTrue(history, history.contains("failed to find FTP server"));
         assertFalse((Boolean) field(agent, "uploadMode"));

         // Behind the check: the component's engine, as connect() sets up the component
         // (host, port other than 21, user, password, passive, SSL record "None" -> start mode 3).
         elvovo.Ftps ftps = (elvovo.Ftps) field(agent, "ftpsClient");
         EvnoTo.FtpEngine engine = (EvnoTo.FtpEngine) field(ftps, "engine");
         engine.setRemoteHost("127.0.0.1");
         engine.setRemotePort(2121);
         engine.setUser("teltetix");
         engine.setPassword("teltetix-pass");
         engine.usePassive = true;
         engine.setSSLStartMode(3);
         engine.setTimeout(20);
         engine.setLocalHost("");
         engine.logon();
         // sendFile: remote name field 8 (".SiteID" added when it has no dot), local file field 9,
         // append as uploadMode is off. (field 8 counts a sequence on each call, so it is read once.)
         String localPath = report.getField(9);
         String remotePath = report.getField(8);
         if (remotePath.indexOf('.') < 0)
            remotePath = remotePath + '.' + ConfigManager.getStringOrDefault("SiteID", "NOT_SET");
         arrived = new File("/home/teltetix", remotePath);
         engine.setTransferMode(2);
         engine.setLocalFile(localPath);
         engine.setRemoteFile(remotePath);
         engine.append();
         engine.logoff();

         assertTrue(arrived.getPath(), arrived.exists());
         String sent = new String(Files.readAllBytes(new File(localPath).toPath()), "ISO-8859-1");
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
}
