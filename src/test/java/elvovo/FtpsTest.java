package elvovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import EvnoTo.FtpEngine;

/**
 * Ftps against vsftpd with explicit TLS on 127.0.0.1:2990 (started by .ci/peers/elvovo.sh). The
 * component is set up through its own setters; its engine does the work, behind the licence check.
 */
public class FtpsTest {

  static FtpEngine engine(Ftps ftps) throws Exception {
    Field f = Ftps.class.getDeclaredField("engine");
    f.setAccessible(true);
    return (FtpEngine) f.get(ftps);
  }

  @Test
  public void logsInOverTlsListsUploadsAndDownloads() throws Exception {
    final StringBuilder listed = new StringBuilder();
    final StringBuilder trail = new StringBuilder();
    final String[] subject = new String[1];
    Ftps ftps = new Ftps();
    ftps.addFtpsEventListener(new DefaultFtpsEventListener() {
      public void SSLServerAuthentication(FtpsSSLServerAuthenticationEvent e) {
        subject[0] = e.certSubject;
        e.accept = true;
      }

      public void dirList(FtpsDirListEvent e) {
        listed.append(e.fileName).append('\n');
      }

      public void PITrail(FtpsPITrailEvent e) {
        trail.append(e.message).append('\n');
      }
    });
    ftps.setRemoteHost("127.0.0.1");
    ftps.setRemotePort(2990);
    ftps.setUser("elvovo");
    ftps.setPassword("elvovo-pass");
    ftps.setSSLStartMode(Ftps.sslExplicit);
    ftps.setTransferMode(Ftps.tmBinary);
    FtpEngine engine = engine(ftps);
    engine.logon();
    assertTrue(subject[0], subject[0].contains("127.0.0.1"));

    File dir = Files.createTempDirectory("ftps").toFile();
    File up = new File(dir, "up.txt");
    Files.write(up.toPath(), "over TLS\n".getBytes(StandardCharsets.US_ASCII));
    String name = "elvovo-" + System.nanoTime() + ".txt";
    ftps.setOverwrite(true);
    ftps.setLocalFile(up.getPath());
    ftps.setRemoteFile(name);
    // The upload's data connection is active, on a port of the engine's own PortRange setting.
    engine.config("PortRange=50010-50019");
    ftps.setPassive(false);
    engine.upload();
    assertTrue(trail.toString(), trail.toString().contains("PORT 127,0,0,1,195,9"));
    // The next active data connections, on ports the system picks, are read as the first was.
    engine.config("PortRange=");
    engine.listDirectory();
    engine.listDirectory();
    assertTrue(listed.toString(), listed.toString().contains(name));
    ftps.setPassive(true);

    File down = new File(dir, "down.txt");
    ftps.setLocalFile(down.getPath());
    engine.download();
    assertEquals("over TLS\n", new String(Files.readAllBytes(down.toPath()), StandardCharsets.US_ASCII));
    engine.deleteFile(name);
    engine.logoff();
  }
}
