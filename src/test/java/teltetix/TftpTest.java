package teltetix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import MiteRex.TftpClient;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Tftp, driven through the TftpClient engine it hands its calls to (behind its licence check),
 * against tftpd-hpa on 127.0.0.1:6969 (.ci/peers/teltetix.sh).
 */
public class TftpTest {

  @Test
  public void putsAndGetsAFile() throws Exception {
    File dir = Files.createTempDirectory("tftp").toFile();
    File local = new File(dir, "up.bin");
    byte[] data = new byte[1300];
    for (int i = 0; i < data.length; i++) {
      data[i] = (byte) (i * 7);
    }
    Files.write(local.toPath(), data);
    String name = "teltetix-" + System.nanoTime() + ".bin";

    Tftp tftp = new Tftp();
    final StringBuffer events = new StringBuffer();
    tftp.addTftpEventListener(new DefaultTftpEventListener() {
      public void startTransfer(TftpStartTransferEvent e) { events.append("start ").append(e.direction).append(';'); }
      public void endTransfer(TftpEndTransferEvent e) { events.append("end ").append(e.direction).append(';'); }
    });
    TftpClient engine = new TftpClient(tftp, tftp);
    engine.setServerHost("127.0.0.1");
    engine.port = 6969;
    engine.SetLocalFile(local.getPath());
    engine.SetRemoteFile(name);
    engine.putFile();

    File back = new File(dir, "down.bin");
    engine.SetLocalFile(back.getPath());
    engine.getFile();
    assertArrayEquals(data, Files.readAllBytes(back.toPath()));
    assertEquals("start 0;end 0;start 1;end 1;", events.toString());
  }
}
