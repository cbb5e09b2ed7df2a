package EvnoTo;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.Test;

/**
 * The FTP engine (the FTPS component's) against a small loopback FTP server in passive mode:
 * log on, upload, list, download, delete, and a refused log on.
 */
public class FtpTest {

  static class Events implements IpComponent {
    final Vector trail = new Vector();
    final Vector names = new Vector();
    public void fireConnectionStatus(String event, int code, String description) { }
    public void fireDirList(String entry, String name, boolean isDir, long size, String time) { names.add(name); }
    public void fireEndTransfer(int direction) { }
    public void fireError(int code, String description) { trail.add("error " + code + " " + description); }
    public void firePITrail(int direction, String message) { trail.add(direction + " " + message); }
    public void fireStartTransfer(int direction) { }
    public void fireTransfer(int direction, long bytes, int percent, byte[] text) { }
    public void fireSSLServerAuthentication(byte[] cert, String subject, String issuer, String status, boolean[] accept) { }
    public void fireSSLStatus(String message) { }
  }

  /** One FTP session: USER/PASS, TYPE, PASV, STOR, LIST, NLST, RETR, SIZE, DELE, PWD, QUIT. */
  static Thread server(final ServerSocket ss, final Map files) {
    Thread t = new Thread() {
      public void run() {
        try (Socket s = ss.accept()) {
          OutputStream out = s.getOutputStream();
          BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
          ServerSocket data = null;
          reply(out, "220 test ftp ready");
          for (String line; (line = in.readLine()) != null; ) {
            String cmd = line.split(" ")[0].toUpperCase();
            String arg = line.indexOf(' ') < 0 ? "" : line.substring(line.indexOf(' ') + 1);
            if (cmd.equals("USER")) reply(out, "331 password please");
            else if (cmd.equals("PASS")) reply(out, arg.equals("secret") ? "230 logged on" : "530 login incorrect");
            else if (cmd.equals("PASV")) {
              data = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
              int p = data.getLocalPort();
              reply(out, "227 Entering Passive Mode (127,0,0,1," + (p / 256) + "," + (p % 256) + ")");
            } else if (cmd.equals("STOR") || cmd.equals("RETR") || cmd.equals("LIST") || cmd.equals("NLST")) {
              reply(out, "150 data connection");
              try (Socket d = data.accept()) {
                if (cmd.equals("STOR")) files.put(arg, new String(d.getInputStream().readAllBytes(), "ISO-8859-1"));
                else {
                  StringBuffer sb = new StringBuffer();
                  if (cmd.equals("RETR")) sb.append(files.get(arg));
                  else for (Object n : files.keySet()) sb.append(cmd.equals("LIST") ? "-rw-r--r--    1 0        0              14 Jan 01 12:00 " + n + "\r\n" : n + "\r\n");
                  d.getOutputStream().write(sb.toString().getBytes("ISO-8859-1"));
                }
              }
              data.close();
              reply(out, "226 transfer complete");
            } else if (cmd.equals("DELE")) { files.remove(arg); reply(out, "250 deleted"); }
            else if (cmd.equals("QUIT")) { reply(out, "221 bye"); break; }
            else if (cmd.equals("SIZE")) reply(out, files.containsKey(arg) ? "213 " + ((String) files.get(arg)).length() : "550 no such file");
            else if (cmd.equals("PWD")) reply(out, "257 \"/\" is current directory");
            else reply(out, "200 OK");
          }
        } catch (Exception e) {
          files.put("server error", e.toString());
        }
      }
    };
    t.start();
    return t;
  }

  static void reply(OutputStream out, String line) throws Exception {
    out.write((line + "\r\n").getBytes("ISO-8859-1"));
    out.flush();
  }

  static FtpEngine engine(Events events, ServerSocket ss, String password) {
    FtpEngine ftp = new FtpEngine(events, new Object());
    ftp.setRemoteHost("127.0.0.1");
    ftp.setRemotePort(ss.getLocalPort());
    ftp.setSSLStartMode(3);
    ftp.setUser("evnoto");
    ftp.setPassword(password);
    ftp.usePassive = true;
    ftp.setTimeoutSetting(10);
    return ftp;
  }

  @Test(timeout = 30000)
  public void uploadListDownloadDelete() throws Exception {
    ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    Map files = new HashMap();
    Thread t = server(ss, files);
    Events events = new Events();
    FtpEngine ftp = engine(events, ss, "secret");
    try {
      ftp.logon();
      ftp.setTransferMode(FtpClient.TYPE_BINARY);
      ftp.setRemoteFile("a.txt");
      ftp.setUploadStream(new ByteArrayInputStream("data over FTP\n".getBytes()));
      ftp.upload();
      assertEquals("data over FTP\n", files.get("a.txt"));
      ftp.setRemoteFile("");
      ftp.listDirectoryLong();
      assertEquals("[a.txt]", events.names.toString());
      ByteArrayOutputStream got = new ByteArrayOutputStream();
      ftp.setRemoteFile("a.txt");
      ftp.setDownloadStream(got);
      ftp.download();
      assertEquals("data over FTP\n", got.toString());
      ftp.deleteFile("a.txt");
      assertTrue(files.isEmpty());
      ftp.logoff();
    } catch (TelteTixException e) {
      fail(e.errorCode + " " + e.getMessage() + " trail " + events.trail);
    }
    t.join(5000);
    ss.close();
  }

  @Test(timeout = 30000)
  public void refusedLogonIsAProtocolError() throws Exception {
    ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    Thread t = server(ss, new HashMap());
    FtpEngine ftp = engine(new Events(), ss, "wrong");
    try {
      ftp.logon();
      fail("logged on");
    } catch (TelteTixException e) {
      assertEquals(FtpClient.ERROR_PROTOCOL, e.errorCode);
      assertTrue(e.getMessage(), e.getMessage().contains("530"));
    }
    ftp.disconnect();
    ss.close();
    t.join(5000);
  }
  @Test(timeout = 30000)
  public void refusedDownloadKeepsExistingLocalFile() throws Exception {
    ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    Map files = new HashMap();
    files.put("a.txt", "remote data\n");
    Thread t = server(ss, files);
    java.io.File local = java.io.File.createTempFile("evnoto-ftp", ".txt");
    FtpEngine ftp = engine(new Events(), ss, "secret");
    try {
      ftp.logon();
      ftp.overwrite = false;
      ftp.setLocalFile(local.getPath());
      ftp.setRemoteFile("a.txt");
      try {
        ftp.download();
        fail("downloaded over an existing file");
      } catch (TelteTixException e) {
        assertEquals(FtpClient.ERROR_FILE_EXISTS, e.errorCode);
      }
      assertTrue(local.exists());
      ftp.logoff();
    } finally {
      local.delete();
      ss.close();
      t.join(5000);
    }
  }
}
