package teltetix;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import MiteRex.RcpClient;

import org.junit.Test;

/**
 * Rcp, driven through RcpClient (the engine it hands its calls to), against a small rexec server on
 * loopback that runs the rcp protocol: one file received, one file sent.
 */
public class RcpTest {

  private final StringBuffer header = new StringBuffer();

  /** Reads the rexec header (stderr port, user, password, command); returns the command. */
  private String readHeader(InputStream in) throws Exception {
    int zeros = 0;
    while (zeros < 4) {
      int c = in.read();
      if (c == 0) {
        zeros++;
      }
      header.append(c == 0 ? '|' : (char) c);
    }
    return header.substring(header.lastIndexOf("|", header.length() - 2) + 1, header.length() - 1);
  }

  @Test
  public void receivesAndSendsAFile() throws Exception {
    final ServerSocket ss = new ServerSocket(0, 2, InetAddress.getByName("127.0.0.1"));
    final ByteArrayOutputStream stored = new ByteArrayOutputStream();
    Thread peer = new Thread() {
      public void run() {
        try {
          for (int round = 0; round < 2; round++) {
            Socket s = ss.accept();
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            String command = readHeader(in);
            out.write(0);
            if (command.startsWith("rcp -f ")) {
              in.read();
              out.write("C0644 5 f.txt\n".getBytes());
              in.read();
              out.write("hello".getBytes());
              out.write(0);
              in.read();
            } else {
              out.write(0);
              StringBuffer line = new StringBuffer();
              for (int c; (c = in.read()) != '\n'; ) {
                line.append((char) c);
              }
              stored.write((line + "|").getBytes());
              out.write(0);
              int size = Integer.parseInt(line.toString().split(" ")[1]);
              for (int i = 0; i < size; i++) {
                stored.write(in.read());
              }
              in.read();
              out.write(0);
            }
            out.flush();
            s.close();
          }
        } catch (Exception e) {
        }
      }
    };
    peer.start();
    Rcp rcp = new Rcp();
    final StringBuffer progress = new StringBuffer();
    rcp.addRcpEventListener(new DefaultRcpEventListener() {
      public void progress(RcpProgressEvent e) { progress.append(e.percentDone).append(' '); }
    });
    RcpClient engine = new RcpClient(rcp, rcp);
    engine.setTimeout(5);
    engine.setRemoteHost("127.0.0.1");
    engine.setRemotePort(ss.getLocalPort());
    engine.setUser("bob");
    engine.setPassword("pw");
    File local = File.createTempFile("rcp", ".txt");
    engine.setLocalFile(local.getPath());
    engine.setRemoteFile("f.txt");
    engine.receiveFile();
    assertEquals("hello", new String(Files.readAllBytes(local.toPath())));

    Files.write(local.toPath(), "sent data".getBytes());
    engine.setRemoteFile("/tmp/g.txt");
    engine.sendFile();
    peer.join(5000);
    assertEquals("C0600 9 g.txt|sent data", stored.toString());
    assertTrue(header.toString(), header.toString().contains("|bob|pw|rcp -f f.txt|"));
    assertTrue(progress.toString(), progress.toString().endsWith("100 "));
  }
}
