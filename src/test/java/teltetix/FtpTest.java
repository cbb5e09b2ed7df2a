package teltetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import MiteRex.ControlException;
import MiteRex.FtpClient;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Ftp, driven through the FtpClient engine it hands its calls to (behind its licence check),
 * against vsftpd on 127.0.0.1:2121 (.ci/peers/teltetix.sh, user teltetix).
 */
public class FtpTest {

  private final List<String> listing = new ArrayList<String>();

  private FtpClient engine(String password) {
    Ftp ftp = new Ftp();
    try {
      ftp.addFtpEventListener(new DefaultFtpEventListener() {
        public void dirList(FtpDirListEvent e) {
          listing.add(e.fileName + (e.isDir ? "/" : "") + " " + e.fileSize);
        }
      });
    } catch (java.util.TooManyListenersException e) {
      throw new AssertionError(e);
    }
    FtpClient engine = new FtpClient(ftp, ftp);
    engine.setRemoteHost("127.0.0.1");
    engine.setRemotePort(2121);
    engine.setUserName("teltetix");
    engine.setPassword(password);
    return engine;
  }

  @Test
  public void logsInListsUploadsAndDownloads() throws Exception {
    File dir = Files.createTempDirectory("ftp").toFile();
    File local = new File(dir, "up.txt");
    Files.write(local.toPath(), "ftp upload\n".getBytes());
    String name = "teltetix-" + System.nanoTime() + ".txt";

    FtpClient engine = engine("teltetix-pass");
    engine.connect();
    engine.setOutputFile(local.getPath());
    engine.setRemoteFile(name);
    engine.upload();
    engine.setRemoteFile("");
    engine.list();
    assertTrue(listing.toString(), listing.contains(name + " 11"));

    File back = new File(dir, "down.txt");
    engine.setOutputFile(back.getPath());
    engine.setRemoteFile(name);
    engine.download();
    engine.deleteFile(name);
    engine.quit();
    assertEquals("ftp upload\n", new String(Files.readAllBytes(back.toPath())));
  }

  @Test
  public void badPasswordIsAnError() throws Exception {
    FtpClient engine = engine("wrong");
    try {
      engine.connect();
      fail("logged in with a bad password");
    } catch (ControlException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("530"));
    }
  }
}
