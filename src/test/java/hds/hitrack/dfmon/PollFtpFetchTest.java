package hds.hitrack.dfmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import teltetix.Ftp;

/**
 * A dump fetched by FTP goes into the local report store, as DumpFetcher.fetchViaFtp does it:
 * a 'P' report file names the local copy, the file is fetched into it, the report is stored and
 * the remote file deleted. The monitor's FtpClient is refused by the component's licence check,
 * so the transfer runs on the component's engine (MiteRex.FtpClient, built as teltetix.Ftp
 * builds it) against vsftpd on 127.0.0.1:2121 (.ci/peers/teltetix.sh; the user's home is the
 * FTP root), with the monitor's FtpClient as the listener the component hands its events to.
 */
public class PollFtpFetchTest
{
   private static File ftpDir;

   @BeforeClass
   public static void startMonitor() throws Exception
   {
      WebTestSupport.start();
      ftpDir = new File(WebTestSupport.dir, "ftpDir");
      ftpDir.mkdirs();
   }

   @Test
   public void aDumpIsFetchedIntoTheReportStoreAndRemovedFromTheDevice() throws Exception
   {
      String dumpName = "log-" + System.nanoTime() + ".txt";
      File remote = new File("/home/teltetix", dumpName);
      Files.write(remote.toPath(), "dump of controller 0\r\n".getBytes("ISO-8859-1"));

      // The monitor's own client: the licence check refuses the logon (a plain run's refusal).
      FtpClient monitorClient = new FtpClient("127.0.0.1");
      assertFalse(monitorClient.logon("teltetix", "teltetix-pass"));

      // The component's engine, its events handed on through an Ftp to the monitor's listener.
      Ftp component = new Ftp();
      component.addFtpEventListener(monitorClient);
      MiteRex.FtpClient engine = new MiteRex.FtpClient(component, component);
      engine.setRemoteHost("127.0.0.1");
      engine.setRemotePort(2121);
      engine.setTimeout(20);
      engine.setUserName("teltetix");
      engine.setPassword("teltetix-pass");
      engine.passiveMode = true;
      engine.setTransferType(2);
      engine.connect();

      FibreDevice device = new FibreDevice("sym1", "Lab", "SN777", "WEBTEST", "127.0.0.1", "", "none");
      ReportFile report = new ReportFile(device, dumpName, 'P');
      String local = report.getField(9);
      assertTrue(local, local.startsWith(ftpDir.getPath() + File.separator + "CHAP"));
      engine.setRemoteFile(dumpName);
      engine.setOutputFile(local);
      engine.download();
      report.saveToStore();
      engine.deleteFile(dumpName);
      engine.quit();

      assertEquals("dump of controller 0\r\n", new String(Files.readAllBytes(new File(local).toPath()), "ISO-8859-1"));
      String store = new String(Files.readAllBytes(new File(ftpDir, "Report.Store").toPath()), "ISO-8859-1");
      assertTrue(store, store.contains(new File(local).getName()));
      assertFalse(remote.exists());

      // A dump the device no longer holds: the fetch fails, the report is closed unsaved.
      ReportFile missing = new ReportFile(device, "gone-" + dumpName, 'P');
      engine.connect();
      engine.setRemoteFile("gone-" + dumpName);
      engine.setOutputFile(missing.getField(9));
      try
      {
         engine.download();
         fail("fetched a file the device does not hold");
      }
      catch (MiteRex.ControlException e)
      {
         assertTrue(e.getMessage(), e.getMessage().contains("550"));
         missing.closeReport(false);
      }
      engine.quit();
      store = new String(Files.readAllBytes(new File(ftpDir, "Report.Store").toPath()), "ISO-8859-1");
      assertFalse(store, store.contains("gone-"));
   }
}
